/*
 * Builds the row of swipe-menu buttons for one list item: one vertical LinearLayout per
 * SwipeMenuItem, sized to the item's width, with its background and an optional centered title.
 * Each button's view id is its index in the menu, and a tap on any button comes back to onClick,
 * which reports that index to the registered OnSwipeItemClickListener with this layout and its
 * menu. The owner sets position to tie the menu to a list row.
 */
package im.ui.view;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwipeMenuLayout extends LinearLayout implements View.OnClickListener {
	private int position;
	/**
	 * Only one of listView and expandableListView is set, depending on which constructor ran.
	 */
	private SwipeMenuListView listView;
	private SwipeMenu menu;
	ExpandableListView expandableListView;
	private OnSwipeItemClickListener onSwipeItemClickListener;
	private SwipeMenuItemView layout;

	public SwipeMenuLayout(SwipeMenu menu, SwipeMenuListView listView) {
		super(menu.getContext());
		this.listView = listView;
		this.menu = menu;
		createContentView();
	}

	public SwipeMenuLayout(SwipeMenu menu, ExpandableListView expandableListView) {
		super(menu.getContext());
		this.expandableListView = expandableListView;
		this.menu = menu;
		createContentView();
	}

	private void createContentView() {
		// The counter becomes each button's view id, in menu order.
		int i = 0;
		for (SwipeMenuItem item : menu.getMenuItems()) {
			addItemView(item,i++);
		}
	}

	private void addItemView(SwipeMenuItem item,int i) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				item.getWidth(), LayoutParams.MATCH_PARENT);
		LinearLayout parent = new LinearLayout(getContext());
		// Ids run from 0 to n - 1, so the third item gets id 2 and onItemClick receives 2 as
		// viewId.
		parent.setId(i);
		parent.setGravity(Gravity.CENTER);
		parent.setOrientation(LinearLayout.VERTICAL);
		parent.setLayoutParams(params);
		parent.setBackgroundDrawable(item.getBackground());
		parent.setOnClickListener(this);
		addView(parent);//加载进去
		// An item with no title gives a button that is only its background.
		if (!TextUtils.isEmpty(item.getTitle())) {
			parent.addView(createTitleView(item));
		}
	}

	//创建标题文本
	private TextView createTitleView(SwipeMenuItem item) {
		TextView tv = new TextView(getContext());
		tv.setText(item.getTitle());
		tv.setGravity(Gravity.CENTER);
		// TextView.setTextSize(float) reads the value in sp.
		tv.setTextSize(item.getTitleSize());
		tv.setTextColor(item.getTitleColor());
		return tv;
	}

	public int getMenuSize() {
		return menu.getMenuItems().size();
	}

	public interface OnSwipeItemClickListener {
		void onItemClick(SwipeMenuLayout view, SwipeMenu menu, int viewId);
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setOnSwipeItemClickListener(
			OnSwipeItemClickListener onSwipeItemClickListener) {
		this.onSwipeItemClickListener = onSwipeItemClickListener;
	}

	public OnSwipeItemClickListener getOnSwipeItemClickListener() {
		return onSwipeItemClickListener;
	}

	@Override
	public void onClick(View v) {
		// Taps are delivered only when a listener is set and the SwipeMenuItemView layout reports open.
		// setLayout must therefore be called before the first tap.
		if ((onSwipeItemClickListener != null) && (layout.isOpen()))
			onSwipeItemClickListener.onItemClick(this, menu, v.getId());
	}

	public SwipeMenu getmMenu() {
		return menu;
	}

	/**
	 * Replaces the menu reference without rebuilding the child buttons, so they keep the earlier
	 * items.
	 */
	public void setmMenu(SwipeMenu mMenu) {
		this.menu = mMenu;
	}

	public void setLayout(SwipeMenuItemView layout) {
		this.layout = layout;
	}
}
