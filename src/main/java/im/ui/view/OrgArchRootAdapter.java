/*
 * An expandable list adapter whose groups are ItemListHolder sections, each with exactly one child
 * that is a whole embedded list. Groups 0 and 1 embed a ParentScrollExpandableListView over a
 * SecondLevelOrgAdapter built from that section's items. Any other group embeds a
 * MaxHeightListView over an OrgTreeAdapter built from UserManager's full org list. Each embedded
 * view is built lazily on its first getChildView and then cached, so later changes reach it
 * through notifyDataSetChanged, notifyDataChangedByChild or notifyGroupAvatarChanged. setData and
 * the listener setters must come before those first builds, because the builders read the groups
 * and capture the listeners at that point.
 */
package im.ui.view;

import ak.im.module.BaseNode;
import ak.im.module.Group;
import ak.im.module.OrgNode;
import ak.im.module.User;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.ProfileActivity;
import ak.im.ui.activity.UserInfoActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class OrgArchRootAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    /**
     * A single field shared by all header rows; it is overwritten on each getGroupView call and
     * only means something during that call.
     */
    GroupHolder groupHolder = null;
    private Context context;
    private List<ItemListHolder> groups;
    private ListView orgListView;
    private ParentScrollExpandableListView secondLevelList;
    private ParentScrollExpandableListView firstLevelList;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    /**
     * Set through notifyDataSetChanged(int); the org tree reloads only while it is 0, which is
     * also its default.
     */
    int listType;

    public OrgArchRootAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Built once from groups.get(0); if setData later replaces the groups, the cached view is
     * still returned with its old list and size.
     */
    private View buildFirstPanel() {
        if (firstLevelList == null) {
            List list = groups.get(0).items;
            ParentScrollExpandableListView elv = new ParentScrollExpandableListView(context, list.size());
            elv.setDivider(context.getResources().getDrawable(ColorRes2.transparent_absolute));
            elv.setDivider(null);
            elv.setBackgroundColor(ContextCompat.getColor(context, ColorRes2.white));
            // The click listener is captured here, so a later setOnClickListener does not reach
            // this panel.
            SecondLevelOrgAdapter adapter = new SecondLevelOrgAdapter(context, list, 0, null, true);
            adapter.setOnClickListener(clickListener);
            elv.setAdapter(adapter);
            elv.setGroupIndicator(null);
            firstLevelList = elv;
        }
        return firstLevelList;
    }

    private View buildSecondPanel() {
        if (secondLevelList == null) {
            List list = groups.get(1).items;
            ParentScrollExpandableListView elv = new ParentScrollExpandableListView(context, list.size());
            elv.setDivider(null);
            // Same as the first panel, but with section 1's items and panel index 1.
            SecondLevelOrgAdapter adapter = new SecondLevelOrgAdapter(context, list, 1, null, true);
            adapter.setOnClickListener(clickListener);
            elv.setAdapter(adapter);
            elv.setBackgroundColor(ContextCompat.getColor(context, ColorRes2.white));
            elv.setGroupIndicator(null);
            secondLevelList = elv;
        }
        return secondLevelList;
    }

    @Override
    public ItemListHolder getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public void setData(List<ItemListHolder> group) {
        groups = group;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ItemListHolder item = getGroup(groupPosition);
        if (convertView == null) {
            groupHolder = new GroupHolder();
            convertView = inflater.inflate(LayoutRes2.contact_list_item, parent, false);
            groupHolder.indicator = (ImageView) convertView.findViewById(ViewIds.indicator);
            groupHolder.titleView = (TextView) convertView.findViewById(ViewIds.text);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        groupHolder.titleView.setText(item.title);
        if (isExpanded) {
            groupHolder.indicator.setImageResource(DrawableRes2.arrow_down);
        } else {
            groupHolder.indicator.setImageResource(DrawableRes2.arrow_right);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every section has a single child, which is the embedded panel built in getChildView.
        return 1;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // There is no child model object; the position itself is returned.
        return childPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // convertView is ignored; the cached panel instance is returned on every bind for its
        // group.
        if (groupPosition == 0) {
            return buildFirstPanel();
        } else if (groupPosition == 1) {
            return buildSecondPanel();
        } else {
            return generateOrgExpandListView();
        }
    }

    @SuppressLint("CheckResult")
    public View generateOrgExpandListView() {
        if (orgListView == null) {
            ArrayList<OrgNode> mAllOrgList = UserManager.getInstance().getAllOrgList();
            int orgCount = mAllOrgList.size();
            // The org count is passed to the MaxHeightListView constructor along with the context.
            MaxHeightListView listView = new MaxHeightListView(context, orgCount);
            listView.setDivider(context.getResources().getDrawable(ColorRes2.transparent_absolute));
            OrgTreeAdapter treeAdapter = null;
            try {
                // The tree adapter constructor can throw IllegalAccessException, which is caught
                // here and printed.
                treeAdapter = new OrgTreeAdapter<>(listView, context, mAllOrgList, 0);
                // Node taps go to onNodeClick; the long-click listener is captured now, so later
                // setOnLongClickListener calls do not reach the tree.
                treeAdapter.setOnTreeNodeClickListener((node, position) -> onNodeClick(node, position));
                treeAdapter.setOnItemLongClickListener(longClickListener);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            listView.setAdapter(treeAdapter);
            orgListView = listView;
        }
        return orgListView;
    }

    /**
     * Only User nodes react: the current user's own JID opens ProfileActivity, any other user
     * opens UserInfoActivity with the JID in the "aim_user" extra. Other node objects are ignored.
     */
    private void onNodeClick(BaseNode node, int position) {
        Object obj = node.mObj;
        if (obj instanceof User) {
            User user = (User) obj;
            Intent intent = new Intent();
            if (UserManager.getInstance().isUserMebyJID(user.getJID())) {
                intent.setClass(context, ProfileActivity.class);
            } else {
                intent.putExtra("aim_user", user.getJID());
                intent.setClass(context, UserInfoActivity.class);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Panels 0 and 1 are only told to redraw and the list is not used; panel 2 hands the list to
     * the tree's refreshData. A panel that has not been built yet is skipped.
     */
    public void notifyDataChangedByChild(int panel, List<OrgNode> list) {
        if (null != firstLevelList && panel == 0) {
            BaseExpandableListAdapter adapter = (BaseExpandableListAdapter) firstLevelList.getExpandableListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        if (null != secondLevelList && panel == 1) {
            BaseExpandableListAdapter adapter = (BaseExpandableListAdapter) secondLevelList.getExpandableListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        if (orgListView != null && panel == 2) {
            OrgTreeAdapter adapter = (OrgTreeAdapter) orgListView.getAdapter();
            if(adapter!=null)adapter.refreshData(list);
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void notifyDataSetChanged() {
        // Refreshes this adapter's headers, then cascades to each built panel. The tree reloads
        // the full org list only when listType is 0 and its adapter is an OrgTreeAdapter, and a
        // null list is skipped.
        super.notifyDataSetChanged();
        if (firstLevelList != null) {
            BaseExpandableListAdapter adapter = (BaseExpandableListAdapter) firstLevelList.getExpandableListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        if (secondLevelList != null) {
            BaseExpandableListAdapter adapter = (BaseExpandableListAdapter) secondLevelList.getExpandableListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        ListAdapter adapter = null;
        if (orgListView != null) adapter = orgListView.getAdapter();
        if (orgListView != null && (adapter instanceof OrgTreeAdapter) && listType == 0) {
            OrgTreeAdapter treeAdapter = (OrgTreeAdapter) adapter;
            ArrayList<OrgNode> list = UserManager.getInstance().getAllOrgList();
            if (list != null) treeAdapter.refreshData(list);
        }
    }

    @Override
    public int getChildTypeCount() {
        // Reports three child view types to the list.
        return 3;
    }

    @Override
    public int getGroupTypeCount() {
        // Equal to the number of groups, so setData must be called before the list queries the
        // adapter.
        return groups.size();
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they stay stable only while the group order does not change.
        return true;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Stores the list type so the following full refresh can decide whether to reload the tree.
     */
    public void notifyDataSetChanged(int listType) {
        this.listType = listType;
        notifyDataSetChanged();
    }

    public void setOnLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Forwards the avatar change to the SecondLevelOrgAdapter of each built panel together with
     * its list view; the org tree panel is not notified.
     */
    public void notifyGroupAvatarChanged(Group g) {
        if (firstLevelList != null) {
            ExpandableListAdapter adapter = firstLevelList.getExpandableListAdapter();
            if (adapter != null && adapter instanceof SecondLevelOrgAdapter) {
                ((SecondLevelOrgAdapter) adapter).notifyGroupAvatarChanged(g, firstLevelList);
            }
        }
        if (secondLevelList != null) {
            ExpandableListAdapter adapter = secondLevelList.getExpandableListAdapter();
            if (adapter != null && adapter instanceof SecondLevelOrgAdapter) {
                ((SecondLevelOrgAdapter) adapter).notifyGroupAvatarChanged(g, secondLevelList);
            }
        }
    }

    public static class GroupHolder {
        TextView titleView;
        ImageView indicator;
    }

    public static class ChildHolder {
        TextView badgeText;
        ImageView statusIcon;
        TextView titleText;
        ImageView arrowView;
        ImageView avatarView;
        TextView subtitleText;
        LinearLayout rowLayout;
        TextView detailText;
    }

}
