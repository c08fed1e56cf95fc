/*
 * Adapter for SwipeMenuListView that passes every query except getView to the wrapped
 * BeanListAdapter. getView wraps that adapter's row in a SwipeMenuItemView whose SwipeMenu type
 * depends on the row's contact. Menu taps come back from the SwipeMenuLayout through onItemClick
 * and go to the listener set by setOnSwipeItemClickListener as onMenuItemClick. createMenu is the
 * hook that fills each menu, and items (the bean list taken at construction) decides each row's
 * contact.
 */
package im.ui.view;

import ak.im.module.ChatHisBean;
import ak.im.module.Group;
import ak.im.module.User;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.AkeyChatUtils;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.List;

/**
 * Wraps a list adapter and puts each row inside a SwipeMenuItemView; everything except getView is
 * passed straight to the wrapped adapter.
 */
public class BeanSwipeMenuAdapter extends BaseAdapter implements SwipeMenuLayout.OnSwipeItemClickListener {

    /**
     * Declared as ListAdapter, but the constructor accepts only a BeanListAdapter, whose getBeans
     * supplies items.
     */
    private ListAdapter wrappedAdapter;
    private SwipeMenuListView.OnMenuItemClickListener swipeItemClickListener;
    private Context context;

    public BeanSwipeMenuAdapter(Context context,BeanListAdapter wrappedAdapter){
        this.wrappedAdapter = wrappedAdapter;
        this.context = context;
        // getView indexes this list with the same positions the wrapped adapter uses, so both must
        // describe the same rows in the same order.
        items = wrappedAdapter.getBeans();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrappedAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int i) {
        return wrappedAdapter.isEnabled(i);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        // Observers are registered on the wrapped adapter, so its notifyDataSetChanged reaches the
        // list directly.
        wrappedAdapter.registerDataSetObserver(dataSetObserver);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        wrappedAdapter.unregisterDataSetObserver(dataSetObserver);
    }

    @Override
    public int getCount() {
        return wrappedAdapter.getCount();
    }

    @Override
    public Object getItem(int i) {
        return wrappedAdapter.getItem(i);
    }

    @Override
    public long getItemId(int i) {
        return wrappedAdapter.getItemId(i);
    }

    @Override
    public boolean hasStableIds() {
        return wrappedAdapter.hasStableIds();
    }

    private List<Object> items;
    /**
     * contactName and currentItem hold values from the last getView call; when an item is none of
     * User, Group or ChatHisBean, contactName keeps the previous row's name.
     */
    private String contactName;
    private Object currentItem = null;
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {


        // items is indexed with the position the wrapped adapter counts; if the bean list is
        // shorter than getCount, this throws IndexOutOfBoundsException.
        Object tmp = items.get(i);
        currentItem = tmp;
        if(tmp instanceof User){
            contactName = ((User)tmp).getName();
        }else if(tmp instanceof  Group){
            contactName = ((Group)tmp).getName();
        }else if(tmp instanceof ChatHisBean){
            contactName = ((ChatHisBean)tmp).getWith();
        }
        View view = convertView;
        SwipeMenuItemView itemView;
        // A new row gets its own SwipeMenu and SwipeMenuLayout; a recycled row keeps its own
        // unless the menu type no longer fits.
        if (view == null) {
            // The wrapped adapter gets a null convertView here, so it inflates a fresh inner row.
            view = wrappedAdapter.getView(i, view, viewGroup);
            SwipeMenu menu = new SwipeMenu(context);
            // the assistant and the current user get menu type 0, other contacts type 1
            if(AkeyChatUtils.isAKeyAssistant(contactName) || UserManager.getInstance().isUserMebyJID(contactName))
                menu.setViewType(0);
            else
                menu.setViewType(1);
            menu.setContentView(view);
            this.createMenu(menu);
            // The parent must be a SwipeMenuListView, otherwise this cast throws.
            SwipeMenuListView swipeListView = (SwipeMenuListView)viewGroup;
            SwipeMenuLayout swipeMenuLayout = new SwipeMenuLayout(menu, swipeListView);
            swipeMenuLayout.setOnSwipeItemClickListener(this);
            // The list's interpolators are passed in, so each row opens and closes with the list's
            // animations.
            itemView = new SwipeMenuItemView(view,swipeMenuLayout, swipeListView.getCloseInterpolator(),
                    swipeListView.getOpenInterpolator());
            // The layout reports this position back through onItemClick, so it must be set on
            // every bind.
            itemView.setPosition(i);
        } else {
            // Safe only because this method always returns a SwipeMenuItemView, so every recycled
            // view is one.
            itemView = (SwipeMenuItemView) view;
            // The inner content view is handed back to the wrapped adapter so it can recycle it
            // too.
            view = wrappedAdapter.getView(i, itemView.getContentView(), viewGroup);
            // rebuild the menu only when the recycled view has the wrong menu type
            if(AkeyChatUtils.isAKeyAssistant(contactName) || UserManager.getInstance().isUserMebyJID(contactName)){
                // Example: a view last bound to an ordinary contact holds type 1, so rebinding it
                // to the assistant builds a type 0 menu; when the type already matches, the old
                // menu is reused unchanged.
                if(itemView.getMenuView().getmMenu().getViewType() != 0){
                    SwipeMenu menu = new SwipeMenu(context);
                    menu.setViewType(0);
                    // The new menu's content is the freshly bound inner row, which the wrapped
                    // adapter may have recycled or replaced.
                    menu.setContentView(view);
                    createMenu(menu);
                    SwipeMenuLayout swipeMenuLayout = new SwipeMenuLayout(menu, (SwipeMenuListView)viewGroup);
                    swipeMenuLayout.setOnSwipeItemClickListener(this);
                    // The new menu layout replaces the old one while the recycled content view is
                    // kept.
                    itemView.setMenuView(swipeMenuLayout);
                }
            }else{
                if(itemView.getMenuView().getmMenu().getViewType() != 1){
                    SwipeMenu menu = new SwipeMenu(context);
                    menu.setViewType(1);
                    menu.setContentView(view);
                    createMenu(menu);
                    SwipeMenuLayout swipeMenuLayout = new SwipeMenuLayout(menu, (SwipeMenuListView)viewGroup);
                    swipeMenuLayout.setOnSwipeItemClickListener(this);
                    itemView.setMenuView(swipeMenuLayout);
                }
            }
            // A recycled row may have been left open by the row it showed before, so it is closed
            // before reuse.
            itemView.closeMenu();
            itemView.setPosition(i);
        }
        // Only adapters that implement SwipeableBaseAdapter can turn swiping off for a given
        // position.
        if(wrappedAdapter instanceof SwipeableBaseAdapter){
            // Set on every bind, so a recycled row never keeps the swipe setting of the position
            // it showed before.
            itemView.setSwipEnable(((SwipeableBaseAdapter)wrappedAdapter).getSwipEnableByPosition(i));
        }
        return itemView;
    }

    @Override
    public int getItemViewType(int i) {
        // Forwarded, so the list recycles a wrapper only for a position with the same inner view
        // type, and the inner getView gets a matching content view.
        return wrappedAdapter.getItemViewType(i);
    }

    @Override
    public int getViewTypeCount() {
        return wrappedAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return wrappedAdapter.isEmpty();
    }

    /**
     * Turns a tap inside a row's menu into a list position, menu and menu item index for the
     * outside listener.
     */
    @Override
    public void onItemClick(SwipeMenuLayout view, SwipeMenu menu, int index) {
        // Taps are dropped while no listener is set; view.getPosition is the value getView stored
        // on the last bind.
        if (swipeItemClickListener != null) {
            swipeItemClickListener.onMenuItemClick(view.getPosition(), menu, index);
        }
    }

    /**
     * @param onMenuItemClickListener {@link SwipeMenuListView.OnMenuItemClickListener}
     */
    public void setOnSwipeItemClickListener(SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener) {
        this.swipeItemClickListener = onMenuItemClickListener;
    }

    /**
     * Hook called on every menu before its SwipeMenuLayout is built; it does nothing here, so
     * menus stay empty unless a subclass overrides it.
     */
    public void createMenu(SwipeMenu menu) {
    }
}
