/*
 * Feeds a two-level expandable list of group chats. Header i shows groupNames.get(i) with an arrow
 * for its expanded state, and its children are the Group objects in childGroups.get(i). The group
 * count comes from groupNames and the children come from childGroups, so the two lists must stay
 * the same length and index-aligned. Both lists are stored as passed in. Header and child views
 * are reused through view holders kept in the view tags, and every ID is just a position.
 */
package im.ui.view;

import ak.im.module.Group;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ViewIds;

import java.util.ArrayList;

public class ContactExpandableAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private ArrayList<String> groupNames;
    private ArrayList<ArrayList<Group>> childGroups;
    private Context context;

    public ContactExpandableAdapter(Context con, ArrayList<String> groupNames,
                                    ArrayList<ArrayList<Group>> childGroups) {
        this.context = con;
        inflater = LayoutInflater.from(con);
        this.groupNames = groupNames;
        this.childGroups = childGroups;
    }


    /**
     * 获取指定组中的指定子元素数据。
     */
    @Override
    public Group getChild(int groupPosition, int childPosition) {
        // Both indexes go straight into the lists, so a position past either list throws
        // IndexOutOfBoundsException.
        return childGroups.get(groupPosition).get(childPosition);
    }

    /**
     * 获取指定组中的指定子元素ID。
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The ID is the child's position inside its group, so the same ID repeats across groups.
        return childPosition;
    }

    /**
     * 获取显示指定组中的指定子元素数据视图。
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder;
        Group group = getChild(groupPosition, childPosition);
        // The first call inflates the row and caches its views in a holder; later calls take the
        // holder back from the tag.
        if (convertView == null) {
            viewHolder = new ChildViewHolder();
            convertView = inflater.inflate(LayoutRes2.new_contact_fragment_item, null);
            viewHolder.sizeView = (TextView) convertView.findViewById(ViewIds.size);
            viewHolder.headImageView = (ImageView) convertView.findViewById(ViewIds.head_img);
            viewHolder.iconView = (ImageView) convertView.findViewById(ViewIds.icon);
            viewHolder.nameView = (TextView) convertView.findViewById(ViewIds.name);
            viewHolder.catalogView = (TextView) convertView.findViewById(ViewIds.catalog);
            viewHolder.rootView = convertView.findViewById(ViewIds.root);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ChildViewHolder) convertView.getTag();
        }

        // A reused row may keep the visibility set by an earlier bind, so visibility is reset on
        // every bind; the catalog view stays hidden.
        viewHolder.catalogView.setVisibility(View.GONE);
        viewHolder.iconView.setVisibility(View.GONE);
        viewHolder.sizeView.setVisibility(View.GONE);

        // The icon and member count show only when the config flag for displaying room counts is
        // on. The count text is set even when it is hidden.
        viewHolder.iconView.setVisibility(AppConfigManager.getInstance().isPublicDisplayMucroomCount() ? View.VISIBLE : View.GONE);
        viewHolder.sizeView.setVisibility(AppConfigManager.getInstance().isPublicDisplayMucroomCount() ? View.VISIBLE : View.GONE);
        // The number shown is the size of the group's member map.
        viewHolder.sizeView.setText(String.valueOf(group.getMemberMap().size()));

        GlideImageManager.getInstance().displayGroupAvatar(group,viewHolder.headImageView);
        viewHolder.nameView.setText(group.getNickName());
        return convertView;
    }

    /**
     * 获取指定组中的子元素个数。
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return childGroups.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        // The header has a single text view, which shows the group name.
        String group = getGroup(groupPosition);
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = inflater.inflate(LayoutRes2.new_group_head_layout, null);
            holder.countView = (TextView) convertView.findViewById(ViewIds.Join_size);
            holder.joinImageView= (ImageView) convertView.findViewById(ViewIds.join_img);

            convertView.setTag(holder);
        }else{
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.countView.setText(group);
        // 是否已展开
        holder.joinImageView.setImageResource( isExpanded ? DrawableRes2.down_sv_black
                : DrawableRes2.right_sv_black);

        return convertView;
    }



    /**
     * 子元素是否可选中。
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver child clicks.
        return true;
    }

    /**
     * 分组和子元素的ID是否稳定。
     */
    @Override
    public boolean hasStableIds() {
        // Stable IDs tell the list it may match rows by ID across data changes.
        return true;
    }

    class ChildViewHolder{
        public TextView nameView;
        public ImageView headImageView;
        public TextView sizeView;
        public ImageView iconView;
        public TextView catalogView;
        public View rootView;
    }

    class GroupViewHolder{
        TextView countView;
        ImageView joinImageView;
    }
}
