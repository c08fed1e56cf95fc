/*
 * Adapts an ExpandableListAdapter so that every child row becomes a swipeable SwipeMenuItemView,
 * while group rows and all data queries pass straight through. For a child row it first offers the
 * recycled content to the wrapped adapter. If that view comes back unchanged, the old row is
 * reused and closed; otherwise a new row, menu and SwipeMenuLayout are built around whatever
 * content came back. Data set observers are registered on the wrapped adapter, so its change
 * notifications reach the list directly.
 */
package im.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Wraps an expandable list's adapter: group rows pass through, each child row is put inside a
 * SwipeMenuItemView with the menu createMenu fills. Everything else goes to the wrapped adapter.
 */
public class SwipeMenuAdapter implements ExpandableListAdapter {
    private final Context context;
    private final ExpandableListAdapter wrappedAdapter;

    public SwipeMenuAdapter(Context context, ExpandableListAdapter wrappedAdapter) {
        this.context = context;
        this.wrappedAdapter = wrappedAdapter;
    }

    /** Hook to fill each row's menu; the base adds nothing. */
    public void createMenu(SwipeMenu menu) {
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        SwipeMenuItemView itemView = null;
        View content = null;
        if (convertView instanceof SwipeMenuItemView) {
            View recycled = ((SwipeMenuItemView) convertView).getContentView();
            // the recycled content goes back to the wrapped adapter to be rebound
            content = wrappedAdapter.getChildView(groupPosition, childPosition, isLastChild, recycled, parent);
            // Reuse needs the wrapped adapter to return the very view it was given. If it returns
            // a fresh view instead, that view is kept as content and a new row is built around it,
            // so the wrapped adapter is not asked twice.
            if (content == recycled) {
                itemView = (SwipeMenuItemView) convertView;
                // Without this, an open menu from the row's previous position would still show on
                // the new child.
                itemView.closeMenu();
            }
        }
        if (itemView == null) {
            if (content == null) {
                content = wrappedAdapter.getChildView(groupPosition, childPosition, isLastChild, null, parent);
            }
            SwipeMenu menu = new SwipeMenu(context);
            menu.setContentView(content);
            createMenu(menu);
            // The interpolators stay null unless the parent is a SwipeMenuExpandableView, and
            // SwipeMenuItemView then leaves ValueAnimator's default interpolator in place.
            Interpolator close = null, open = null;
            if (parent instanceof SwipeMenuExpandableView) {
                close = ((SwipeMenuExpandableView) parent).getCloseInterpolator();
                open = ((SwipeMenuExpandableView) parent).getOpenInterpolator();
            }
            // The cast requires parent to be an ExpandableListView; any other parent throws
            // ClassCastException here.
            itemView = new SwipeMenuItemView(content, new SwipeMenuLayout(menu, (ExpandableListView) parent), close, open);
        }
        // The position is the child index within its group only, set on every bind so that a
        // reused row reports its current child.
        itemView.setPosition(childPosition);
        return itemView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows are not wrapped, so they never swipe.
        return wrappedAdapter.getGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        wrappedAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrappedAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getGroupCount() {
        return wrappedAdapter.getGroupCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return wrappedAdapter.getChildrenCount(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return wrappedAdapter.getGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return wrappedAdapter.getChild(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return wrappedAdapter.getGroupId(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return wrappedAdapter.getChildId(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return wrappedAdapter.hasStableIds();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return wrappedAdapter.isChildSelectable(groupPosition, childPosition);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrappedAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEmpty() {
        return wrappedAdapter.isEmpty();
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        wrappedAdapter.onGroupExpanded(groupPosition);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        wrappedAdapter.onGroupCollapsed(groupPosition);
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return wrappedAdapter.getCombinedChildId(groupId, childId);
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return wrappedAdapter.getCombinedGroupId(groupId);
    }
}
