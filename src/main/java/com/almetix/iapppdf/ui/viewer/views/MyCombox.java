/*
 * Turns a Button into a drop-down chooser. init() styles it, shows the first string, builds a
 * ListView of all strings inside a container and adds a down arrow at the right. The first click
 * wraps that container in a PopupWindow below the button, and later clicks toggle it. Choosing a
 * row dismisses the popup, puts that string on the button and passes the row index to the
 * listener. setWidth and setHeight must come before init(), since their stored pixel values size
 * the button, rows, list, popup and arrow. The view's tag must hold an Integer row count before
 * init().
 */
package com.almetix.iapppdf.ui.viewer.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;

/**位置定位时，设置对齐方式时使用到的控件*/
public class MyCombox extends Button implements View.OnClickListener {
    /**
     * 下拉列表控件
     */
    private ListView listView;
    /**
     * 内容控件
     */
    private LinearLayout container;
    /**
     * Dropdown适配器
     */
    private ItemAdapter adapter;
    /**
     * Dropdown框
     */
    private PopupWindow popup;
    /**
     * combox的宽和高
     */
    private int layoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT, layoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * list表项点击监听
     */
    private MyCombox.ListViewItemClickListener itemClickListener;

    /**
     * 构造
     *
     * @param context
     */
    public MyCombox(Context context) {
        super(context);
    }

    /**构造*/
    public MyCombox(Context context, AttributeSet set) {
        super(context, set);
    }

    /**构造*/
    public MyCombox(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

    /**init combox*/
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi") public void init(Context context, final String[] dates) {
        final Resources resources = context.getResources();
        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(3, Color.RED); //边框
        gd.setColor(Color.parseColor("#FFFFFFFF")); //边框填充颜色
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
        setLayoutParams(p);
        setTextColor(Color.BLACK);
        setBackground(gd);
        setPadding((int)(5 * IAppPDFActivity.densityCoefficient),0,(int)(5 * IAppPDFActivity.densityCoefficient),0);

        setTextAlignment(TEXT_ALIGNMENT_CENTER);
        //combox的点击事件
        this.setOnClickListener(this);
        //设置一条默认的文字
        setDefaultText(dates);
        //设置ListView所绑定的数据源
        adapter = new ItemAdapter(context, dates);
        container = new LinearLayout(context);
        container.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        listView = new ListView(context);
        listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setPadding(0,(int)(5 * IAppPDFActivity.densityCoefficient),0,0);
        listView.setCacheColorHint(Color.BLACK);
        listView.setDividerHeight((int)(3 * IAppPDFActivity.densityCoefficient));
        // 去除垂直方向的渐隐边缘
        listView.setVerticalFadingEdgeEnabled(false);
        container.addView(listView);
        // Reads the row count from the view tag, which must already hold an Integer; the visible
        // list is capped at five rows. Example: tag 8 with height 40 gives 5*40+10 = 210 pixels,
        // and the remaining rows scroll.
        int items = (int) getTag();
        items = items > 5 ? 5 : items;
        listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, items * layoutHeight + 10));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position,
                                              long id) {
                // popup already exists here, because the list is only reachable inside it.
                popup.dismiss();
                // Reads the captured array directly, since getItem returns null.
                setText(dates[position]);
                if (itemClickListener != null)
                    itemClickListener.onItemClick(position);
            }
        });

        Drawable drawable = resources.getDrawable(android.R.drawable.arrow_down_float);
        // The arrow is sized to a third of the stored width and half of the stored height.
        drawable.setBounds(0, 0, layoutWidth / 3, layoutHeight / 2); //前两个0是距左边和上边的距离，后两个分别是宽和高
        setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * The popup is built lazily on the first click, with the same width as the button, and shown
     * at once. After that, each click hides it if it is visible or shows it again.
     */
    @SuppressWarnings("deprecation") @Override public void onClick(View v) {
        if (popup == null) {
            // 首次点击时创建下拉框，宽度与combox一致
            popup = new PopupWindow(container, layoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置背景并允许点击外部时关闭下拉框
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setFocusable(true);
            popup.setOutsideTouchable(true);
            // 下拉框显示在combox的下方
            popup.showAsDropDown(this, 0, 0);
        } else if (popup.isShowing()) {
            popup.dismiss();
        } else {
            popup.showAsDropDown(this);
        }
    }

    /**
     * ListView适配器，为了显示列表
     */
    class ItemAdapter extends BaseAdapter {
        //所要显示的数据
        private String[] items;
        private Context context;

        //初始化
        public ItemAdapter(Context context, String[] items) {
            this.items = items;
            this.context = context;
        }

        //获取要显示的数据长度
        @Override public int getCount() {
            // A null array yields an empty list instead of failing.
            return items == null ? 0 : items.length;
        }

        //获取每条的View
        @Override public View getView(int arg0, View arg1, ViewGroup arg2) {
            TextView text;
            // Reuses the recycled row when one is given. New rows take the stored item height and
            // the button's current pixel text size, so they match the button's font at the time
            // they are built.
            if (arg1 == null) {
                text = new TextView(context);
                text.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight));
                text.setGravity(Gravity.CENTER);
                text.setTextColor(Color.BLACK);
                text.setSingleLine();
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
            } else {
                text = (TextView) arg1;
            }
            text.setText(items[arg0]);
            return text;
        }

        //获得要显示的数据项
        @Override public Object getItem(int arg0) {
            // Returns null; the click handler reads the strings from the array rather than through
            // the adapter.
            return null;
        }

        //获得数据项的Id
        @Override public long getItemId(int arg0) {
            // The row position doubles as the id.
            return arg0;
        }
    }

    /**
     * 设置ListView表项点击事件的监听
     *
     * @param ls
     */
    public void setListViewOnClickListener(MyCombox.ListViewItemClickListener ls) {
        itemClickListener = ls;
    }

    /**
     * 设置combox的高，默认为WRAP_CONTENT
     *
     * @param height combox高
     */
    @Override
    public void setHeight(int height) {
        // Only stores the value for init(); TextView's own height handling is not invoked.
        layoutHeight = height;
    }

    /**
     * 设置combox的宽，默认为WRAP_CONTENT
     *
     * @param width combox宽
     */
    @Override
    public void setWidth(int width) {
        // Only stores the value for init(); TextView's own width handling is not invoked.
        layoutWidth = width;
    }

    /**
     * 设置下拉装置默认的文字，这里设计成显示第一条
     *
     * @param dates 文字列表
     */
    private void setDefaultText(final String[] dates) {
        // With a null or empty array, the button keeps whatever text it already had.
        if (dates != null && dates.length > 0) {
            setText(dates[0]);
            setSingleLine();
        }
    }

    /**
     * List的表项点击时间监听
     */
    public interface ListViewItemClickListener {
        /**
         * 发生点击时,表项的监听
         *
         * @param index 当前点击的是哪一项
         */
        void onItemClick(int index);
    }

}
