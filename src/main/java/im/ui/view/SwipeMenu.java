/*
 * A plain holder filled once per new row. SwipeMenuAdapter stores the row's content view in it,
 * passes it to createMenu to add items and hands it to a SwipeMenuLayout; SwipeMenuItemView later
 * sums its items' widths to size the menu.
 */
package im.ui.view;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a list row shows when swiped open, with the row's content view and a menu type the
 * adapter uses to tell menus apart when rows are recycled.
 */
public class SwipeMenu {
    private final Context context;
    private final List<SwipeMenuItem> menuItems = new ArrayList<>();
    private int viewType;
    private View contentView;

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    /**
     * Returns the live list, so items added through it count the same as those added through
     * addMenuItem.
     */
    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public View getContentView() {
        return contentView;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }
}
