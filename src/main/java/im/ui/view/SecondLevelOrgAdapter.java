/*
 * Feeds an expandable contact list whose top-level items are Users, Groups or OrganizationBeans,
 * with the mode field choosing how each row is built. In mode 3 getGroupView mixes user rows and
 * organization rows, indenting organizations by level and showing an expand arrow; in modes 0 and
 * 1 every item is shown as a Group with its avatar and an optional member count. getChildrenCount
 * returns 0 in modes 0, 1 and 3, so in those modes no child rows are requested; in other modes
 * children come from childrenMap under the organization's mId. Every built row sends clicks to the
 * one listener from setOnClickListener and carries its item as a tag on the name text.
 */
package im.ui.view;

import ak.im.module.Group;
import ak.im.module.OrganizationBean;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;
import ak.im.utils.ValueConverter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ak.im.doc.CommonStrings;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 联系人列表中组织和群组的展开列表适配器
 */
public class SecondLevelOrgAdapter extends BaseExpandableListAdapter {

    /**
     * Holder for group rows in modes 0 and 1; it keeps the bound Group so notifyGroupAvatarChanged
     * can find the visible row showing a given group.
     */
    public static class GroupViewHolder {
        LinearLayout rootLayout;
        TextView nameText;
        TextView remarkText;
        ImageView avatarImage;
        ImageView securityIcon;
        TextView memberCountText;
        Group group;
    }

    /**
     * Holder for organization rows in mode 3; user rows in that mode use
     * OrgArchRootAdapter.ChildHolder instead.
     */
    public static class OrgViewHolder {
        TextView nameText;
        TextView countText;
    }


    /**
     * The runtime type of each entry must suit the mode: modes 0 and 1 cast every entry to Group,
     * and mode 3 treats every non-User entry as an OrganizationBean.
     */
    List<Object> items;
    /**
     * Only modes 0, 1 and 3 have row layouts in getGroupView; any other value logs a warning and
     * returns the recycled view unchanged.
     */
    int mode;    //模式标识
    /**
     * Maps an organization's mId to its children; getChild and getChildrenCount cast the value to
     * ArrayList, and getChildType returns 1 only when the value is an ArrayList.
     */
    private ConcurrentHashMap<String, Object> childrenMap;
    private Context context;
    private LayoutInflater inflater;
    private View.OnClickListener itemClickListener;
    /**
     * 是否显示用户的机构和分组
     */
    boolean showOrgAndGroup;
    private String logTag = "SecondLevelOrgAdapter";
    /**
     * Read once in the constructor from the default display and applied as the root width of each
     * newly inflated group row.
     */
    private int screenWidth;

    public SecondLevelOrgAdapter(Context context, List<Object> items, int mode, ConcurrentHashMap<String, Object> childrenMap, boolean showOrgAndGroup) {
        super();
        this.items = items;
        this.mode = mode;
        this.childrenMap = childrenMap;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.showOrgAndGroup = showOrgAndGroup;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
    }

    @Override
    public Object getChild(int group, int child) {
        // The group item must be an OrganizationBean; its child list is found by mId and indexed
        // by child position.
        OrganizationBean bean = (OrganizationBean) items.get(group);
        Object o = childrenMap.get(bean.mId);
        if (o != null) {
            return ((ArrayList) o).get(child);
        }
        // With no entry in the map a warning is logged and the boxed Integer 0 is returned in
        // place of a child object.
        Log.w(logTag, "error state,pls check it");
        return 0;
    }

    /**
     * Type 1 means the organization has an ArrayList of children in childrenMap; users, groups and
     * organizations without such a list give 0, and other item types defer to the base class.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        Object object = items.get(groupPosition);
        if (object instanceof User) {
            return 0;
        }
        if (object instanceof Group) {
            return 0;
        }

        if (object instanceof OrganizationBean) {
            OrganizationBean organizationBean = (OrganizationBean) object;
            Object children = childrenMap.get(organizationBean.mId);
            if (children instanceof ArrayList) {
                return 1;
            }
            return 0;
        }
        return super.getChildType(groupPosition, childPosition);
    }

    /**
     * Must stay at least 2 to cover the values 0 and 1 returned by getChildType.
     */
    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public long getChildId(int group, int child) {
        return child;
    }

    @Override
    public View getChildView(int group, int child, boolean isExpand,
                             View convertView, ViewGroup viewGroup) {
        return null;
    }

    @Override
    public int getChildrenCount(int group) {
        // Modes 0, 1 and 3 never report children, so their groups are leaves and the list never
        // asks for their child views.
        if (mode == 1 || mode == 0 || mode == 3) {
            return 0;
        }
        Object object = items.get(group);
        if (object instanceof User) {
            return 0;
        }

        // Past the User check, items are expected to be OrganizationBeans; a missing child list is
        // logged and counted as zero.
        OrganizationBean item = (OrganizationBean) object;
        Object o = childrenMap.get(item.mId);
        if (o != null) {
            return ((ArrayList) o).size();
        }
        Log.w(logTag, "error data,in child count,pls check it");
        return 0;
    }

    @Override
    public ItemListHolder getGroup(int group) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int group) {
        return group;
    }

    /**
     * One group type is declared although mode 3 builds two different layouts, so getGroupView
     * checks the recycled view's tag type itself.
     */
    @Override
    public int getGroupType(int groupPosition) {
        return 1;
    }

    @Override
    public int getGroupTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpand, View converView,
                             ViewGroup viewGroup) {
        if (mode == 3) {
            View v = converView;
            OrgViewHolder viewHolder = null;
            OrgArchRootAdapter.ChildHolder holder = null;
            Object item = items.get(groupPosition);
            // The list may pass back a view built for the other kind of row; it is dropped when
            // item-is-User differs from tag-is-ChildHolder, e.g. a User item given an organization
            // row compares true with false and gets a freshly inflated view.
            if (v != null && (item instanceof User) != (v.getTag() instanceof OrgArchRootAdapter.ChildHolder)) {
                v = null;
            }

            if (v == null) {
                if (item instanceof User) {
                    v = inflater.inflate(LayoutRes2.contact_expand_item, null);
                    holder = new OrgArchRootAdapter.ChildHolder();
                    holder.titleText = (TextView) v.findViewById(ViewIds.contact_name_txt);
                    holder.avatarView = (ImageView) v.findViewById(ViewIds.alphabetic_divide_img);
                    holder.subtitleText = (TextView) v
                            .findViewById(ViewIds.contact_remark_txt);
                    holder.arrowView = (ImageView) v.findViewById(ViewIds.contact_head_img);
                    holder.statusIcon = (ImageView) v
                            .findViewById(ViewIds.security_img);
                    holder.badgeText = (TextView) v
                            .findViewById(ViewIds.group_user_number);
                    v.setTag(holder);
                } else {
                    viewHolder = new OrgViewHolder();
                    v = inflater.inflate(LayoutRes2.select_org_item, null);
                    viewHolder.nameText = (TextView) v
                            .findViewById(ViewIds.name);
                    viewHolder.countText = (TextView) v
                            .findViewById(ViewIds.count);
                    v.setTag(viewHolder);
                }

            } else {
                if (item instanceof User) {
                    holder = (OrgArchRootAdapter.ChildHolder) v.getTag();
                } else {
                    viewHolder = (OrgViewHolder) v.getTag();
                }

            }


            if (item instanceof User) {
                User acc = (User) item;

                UserManager contactManager = UserManager.getInstance();
                // Users whose name is a key in UserManager's contacts get a localized friend
                // suffix after their name; others get the empty string, so the name shows alone.
                boolean isContact = contactManager.contactersContainsKey(acc.getName());
                String friendFlag = CommonStrings.getEmptyString();
                if (isContact) {
                    friendFlag = LocalizedStringUtil.getString(context, StringIds.friend_flag);
                }

                if (showOrgAndGroup) {
                    holder.titleText.setText(acc.getDisplayName() + friendFlag);
                } else {
                    holder.titleText.setText(acc.getDisplayNameWithoutOrgAndGroup() + friendFlag);
                }

                holder.titleText.setTag(acc);
                GlideImageManager.getInstance().displayUserAvatar(acc, holder.arrowView);
                // Status icon and badge are hidden on every user-row bind, since user rows in this
                // mode never show them.
                holder.statusIcon.setVisibility(View.GONE);

                // Blank or whitespace-only group names hide the subtitle; otherwise it is made
                // visible again because a recycled row may have hidden it.
                if (acc.getmGroup() == null || acc.getmGroup().trim().length() == 0) {
                    holder.subtitleText.setVisibility(View.GONE);
                } else {
                    holder.subtitleText.setText(acc.getmGroup());
                    holder.subtitleText.setVisibility(View.VISIBLE);
                }
                v.setOnClickListener(itemClickListener);
                holder.badgeText.setVisibility(View.GONE);
            } else {
                OrganizationBean bean = (OrganizationBean) item;

                // An empty department name falls back to a localized placeholder so the row is
                // never blank.
                if (!TextUtils.isEmpty(bean.mDepartment)) {
                    viewHolder.nameText.setText(bean.mDepartment);
                } else {
                    viewHolder.nameText.setText(LocalizedStringUtil.getString(context, StringIds.org_un_set));
                }
                viewHolder.countText.setText(String.valueOf(bean.mCount));
                // The arrow follows the bean's own expanded flag, not the isExpand argument;
                // setCompoundDrawables draws with the bounds already set, so they are sized to the
                // drawable's minimum first.
                Drawable drawable = bean.isExpanded() ? context.getResources().getDrawable(DrawableRes2.arrow_down, null)
                        : context.getResources().getDrawable(DrawableRes2.arrow_right, null);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                viewHolder.countText.setCompoundDrawables(null, null, drawable, null);

                // Indents by the pixel value of 27dp per level, e.g. level 2 gets twice that as
                // left padding; the other paddings are reset to 0.
                v.setPadding(bean.getLevel() * ValueConverter.dip2px(27.0F), 0, 0, 0);
                viewHolder.nameText.setTag(bean);
                v.setOnClickListener(itemClickListener);
            }
            return v;
        } else if (mode == 0 || mode == 1) {  //群组联系人
            // Modes 0 and 1 cast every item to Group without a type check and always use the
            // contact row layout.
            Group group = (Group) items.get(groupPosition);
            View v = converView;
            GroupViewHolder viewHolder;

            // New rows get a GroupViewHolder tag before their lookups and have their root forced
            // to the screen width; recycled rows reuse that tag.
            if (v == null) {
                v = inflater.inflate(LayoutRes2.contact_expand_item, null);
                viewHolder = new GroupViewHolder();
                v.setTag(viewHolder);
                viewHolder.nameText = (TextView) v.findViewById(ViewIds.contact_name_txt);
                viewHolder.remarkText = (TextView) v.findViewById(ViewIds.contact_remark_txt);
                viewHolder.avatarImage = (ImageView) v.findViewById(ViewIds.contact_head_img);
                viewHolder.securityIcon = (ImageView) v.findViewById(ViewIds.security_img);
                viewHolder.memberCountText = (TextView) v.findViewById(ViewIds.group_user_number);
                viewHolder.rootLayout = (LinearLayout) v.findViewById(ViewIds.root);
                ViewGroup.LayoutParams param = viewHolder.rootLayout.getLayoutParams();
                param.width = screenWidth;
                viewHolder.rootLayout.setLayoutParams(param);
            } else {
                viewHolder = (GroupViewHolder) v.getTag();
            }
            viewHolder.nameText.setText(group.getNickName());
            group.isSecurity();
            // The security icon is made invisible while keeping its space, and the remark is
            // hidden, whatever the group's state.
            viewHolder.securityIcon.setVisibility(View.INVISIBLE);
            viewHolder.nameText.setTag(group);
            viewHolder.remarkText.setVisibility(View.GONE);
            // The member count shows only when the app config allows public room counts; its text
            // is the real member count followed by a localized unit string.
            if (!AppConfigManager.getInstance().isPublicDisplayMucroomCount()) {
                viewHolder.memberCountText.setVisibility(View.GONE);
            } else {
                viewHolder.memberCountText.setText(group.getRealGroupMemberCount() + LocalizedStringUtil.getString(context, StringIds.x_p));
                viewHolder.memberCountText.setVisibility(View.VISIBLE);
            }
            v.setOnClickListener(itemClickListener);
            // Lets notifyGroupAvatarChanged match visible rows by group name.
            viewHolder.group = group;
            GlideImageManager.getInstance().displayGroupAvatar(group, viewHolder.avatarImage);
            return v;
        }
        // Any mode other than 0, 1 and 3 ends here and returns the recycled view, which may be
        // null.
        Log.w(logTag, "should not be here");
        return converView;
    }

    /**
     * Reloads the avatar of the first attached row whose holder's group name equals g's name, then
     * stops; rows not currently attached to the list pick up the change when next bound.
     */
    public void notifyGroupAvatarChanged(Group g, ParentScrollExpandableListView listView) {
        if ((g != null) && (g.getName() != null)) {
            int count = listView.getChildCount();
            View item;
            for (int i = 0; i < count; i++) {
                item = listView.getChildAt(i);
                Object tag = item.getTag();
                if (tag instanceof GroupViewHolder) {
                    GroupViewHolder holder = (GroupViewHolder) tag;
                    if (holder.group.getName().equals(g.getName())) {
                        //进行更新
                        GlideImageManager.getInstance().displayGroupAvatar(g, holder.avatarImage);
                        return;
                    }
                }
            }
        } else {
            Log.w(logTag, "g is null or name is null:" + g);
        }
    }

    public void setOnClickListener(View.OnClickListener li) {
        itemClickListener = li;
    }

    /**
     * The listener is discarded, so this adapter never gives rows a long-click handler.
     */
    public void setOnLongClickListener(View.OnLongClickListener li) {
        //不处理长按
    }

    @Override
    public boolean isChildSelectable(int group, int child) {
        return true;
    }
}
