/*
 * Backs an animated expandable contact list in which each group is an ItemListHolder: its title
 * fills a header row and its items list supplies the child rows, each a User or a Group. The list
 * must be supplied through setData or refreshlist before any count or view is requested, and only
 * refreshlist also notifies the view. Row views are inflated once and later rebound through
 * holders stored as view tags. The stored click listeners are applied to rows as they are bound,
 * and swipe-menu clicks arrive through onItemClick and are forwarded to the registered menu
 * listener with the swiped row's position.
 */
package im.ui.view;

import ak.im.module.Group;
import ak.im.module.User;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.List;

/**
 * Acts both as the list's data source and as the relay for swipe-menu clicks.
 */
public class ExampleAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter implements SwipeMenuLayout.OnSwipeItemClickListener {
    private Context context;
    private List<ItemListHolder> groups;
    private User currentUser;
    private Group currentGroup;
    /**
     * Holds the item being bound. It is overwritten on each getRealChildView call, together with
     * currentUser or currentGroup, so these fields describe only the last bound row.
     */
    private Object currentChild = null;
    private LayoutInflater inflater;
    private View.OnLongClickListener longClickListener;
    private View.OnClickListener clickListener;
    private AnimatedExpandableListView.OnMenuItemClickListener swipeItemClickListener;

    private static class ChildViewHolder {
        ImageView headImage;
        TextView nameText;
        TextView memberNumberText;
        TextView remarkText;
        ImageView securityImage;
        ImageView alphabeticDivideImage;
    }


    private static class GroupViewHolder {
        TextView titleText;
        ImageView indicatorImage;
    }

    /**
     * These fields are scratch references reused by every getRealChildView and getGroupView call
     * instead of locals, so after a call they refer only to the most recently bound row.
     */
    View childView = null;
    ExampleAdapter.ChildViewHolder childHolder = null;
    SwipeMenuItemView extraHolder = null;
    ExampleAdapter.GroupViewHolder groupHolder = null;

    View groupView = null;

    public ExampleAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    //获取key图标
    private int getKeyIcon(User user) {
        // Returns 0 for a null user or an ID that matches no token. The checks run in order and
        // the first match wins, so an ID containing both "akey.bt" and "@" gets the bkey icon,
        // while one containing only "@" gets the ukey icon.
        if (user == null) {
            Log.w("ExampleAdapter", "user is null");
            return 0;
        }
        if (user.getBindingID() != null && user.getBindingID().contains("akey.bt")) {
            return DrawableRes2.bkey_gray;
        }
        if (user.getBindingID() != null && user.getBindingID().contains("akey.tf")) {
            return DrawableRes2.tkey_gray;
        }
        if (user.getBindingID() != null && user.getBindingID().contains("akey.sw")) {
            return DrawableRes2.skey_gray;
        }
        if (user.getBindingID() != null && (user.getBindingID().contains("akey.usb") || user.getBindingID().contains("@"))) {
            return DrawableRes2.ukey_gray;
        }
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // The item is fetched before the inflate-or-reuse branch because its type decides both the
        // long-click listener and which branch below fills the row.
        currentChild = getChild(groupPosition, childPosition);
        // A new row gets a fresh holder stored as its tag, and a recycled row reuses that holder.
        // For this reason, every view that one type branch below changes is also reset in the
        // other branch.
        if (convertView == null) {
            childView = inflater.inflate(LayoutRes2.contact_expand_item, null);
            childHolder = new ChildViewHolder();
            childHolder.nameText = (TextView) childView.findViewById(ViewIds.contact_name_txt);
            childHolder.alphabeticDivideImage = (ImageView) childView.findViewById(ViewIds.alphabetic_divide_img);
            childHolder.remarkText = (TextView) childView.findViewById(ViewIds.contact_remark_txt);
            childHolder.headImage = (ImageView) childView.findViewById(ViewIds.contact_head_img);
            childHolder.securityImage = (ImageView) childView.findViewById(ViewIds.security_img);
            childHolder.memberNumberText = (TextView) childView.findViewById(ViewIds.group_user_number);

            // The click listener is attached only when a row is inflated, not when a recycled row
            // is rebound.
            childView.setOnClickListener(clickListener);
            childView.setTag(childHolder);
        } else {
            childView = convertView;
            childHolder = (ChildViewHolder) convertView.getTag();
        }
        // The long-click listener depends on the item type, so it is set on every bind.
        childView.setOnLongClickListener(currentChild instanceof User ? longClickListener : null);
        if (currentChild instanceof User) {

            currentUser = (User) currentChild;
            // For the assistant, the display name is used without falling back to getName.
            if (AkeyChatUtils.isAKeyAssistant(currentUser.getJID())) {
                childHolder.nameText.setText(currentUser.getDisplayName());
            } else {
                if (currentUser.getDisplayName() != null) {
                    childHolder.nameText.setText(currentUser.getDisplayName());
                } else {
                    childHolder.nameText.setText(currentUser.getName());
                }
            }
            GlideImageManager.getInstance().displayUserAvatar(currentUser, childHolder.headImage);
            // A null or empty binding ID hides the icon, and so does an ID for which getKeyIcon
            // returns 0.
            if (currentUser.getBindingID() != null && currentUser.getBindingID().length() > 0) {
                int iconResId = getKeyIcon(currentUser);
                if (iconResId != 0) {
                    childHolder.securityImage.setImageResource(iconResId);
                    childHolder.securityImage.setVisibility(View.VISIBLE);
                } else {
                    childHolder.securityImage.setVisibility(View.GONE);
                }
            } else {
                childHolder.securityImage.setVisibility(View.GONE);
            }
            // A remark made only of whitespace counts as absent.
            if (currentUser.getRemark() != null && currentUser.getRemark().trim().length() != 0) {
                childHolder.remarkText.setText(currentUser.getRemark());
                childHolder.remarkText.setVisibility(View.VISIBLE);
            } else {
                childHolder.remarkText.setVisibility(View.GONE);
            }
            // This is hidden explicitly because a recycled row may have shown a group's member
            // count before.
            childHolder.memberNumberText.setVisibility(View.GONE);
        } else if(currentChild instanceof Group){
            currentGroup = (Group) currentChild;
            childHolder.nameText.setText(currentGroup.getNickName());
            if (currentGroup.isSecurity()) {
                childHolder.securityImage.setImageResource(DrawableRes2.skey_gray);
                childHolder.securityImage.setVisibility(View.VISIBLE);
            } else {
                childHolder.securityImage.setVisibility(View.GONE);
            }
            // Remarks apply only to users, so any remark left on a recycled user row is hidden
            // here.
            childHolder.remarkText.setVisibility(View.GONE);
            // The text is the size of the member name list followed by a localized suffix; for
            // example, 5 members gives "5" followed by the person_num string.
            childHolder.memberNumberText.setText(currentGroup.getMemberListName().size()+ ResourceUtils.getString(context, StringIds.person_num));
            childHolder.memberNumberText.setVisibility(View.VISIBLE);
            GlideImageManager.getInstance().displayGroupAvatar(currentGroup, childHolder.headImage);
        }
        // Tagging the name view with the bound item lets code that holds the row find which User
        // or Group it shows.
        childHolder.nameText.setTag(currentChild);
        return childView;
    }

    //获取组中子元素个数
    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Reads the list set by setData or refreshlist. This and the other list-reading methods
        // throw a NullPointerException if no list has been set yet.
        return groups.get(groupPosition).items.size();
    }

    //获取组数
    @Override
    public int getGroupCount() {
        return groups.size();
    }

    //获取组id,这里用组元素的位置作为他们的id
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    //获取子元素
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).items.get(childPosition);
    }

    //获取子元素的id
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child id is only its index within its group, so children at the same index in
        // different groups share an id.
        return childPosition;
    }

    @Override
    public ItemListHolder getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    //获取组视图
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ItemListHolder item = getGroup(groupPosition);
        if (convertView == null) {
            groupHolder = new ExampleAdapter.GroupViewHolder();
            groupView = inflater.inflate(LayoutRes2.contact_list_item,
                    parent, false);
            groupHolder.indicatorImage = (ImageView) groupView.findViewById(ViewIds.indicator);
            groupHolder.titleText = (TextView) groupView.findViewById(ViewIds.text);
            groupView.setTag(groupHolder);
        } else {
            groupView = convertView;
            groupHolder = (ExampleAdapter.GroupViewHolder) convertView.getTag();
        }
        groupHolder.titleText.setText(item.title);
        // The indicator is set on every bind because header rows are recycled: expand-more when
        // the group is open, chevron-right when it is collapsed.
        if (isExpanded) {
            groupHolder.indicatorImage.setImageResource(DrawableRes2.ic_expand_more_black_24dp);
        } else {
            groupHolder.indicatorImage.setImageResource(DrawableRes2.ic_chevron_right_black_24dp);
        }
        return groupView;
    }

    @Override
    public void onItemClick(SwipeMenuLayout closeMenu,
                            SwipeMenu menu,
                            int menuPosition) {
        // With no listener registered the click is dropped. Otherwise the row position is taken
        // from the swiped layout, and the menu and item index are passed on unchanged.
        if (null!=swipeItemClickListener) {
            swipeItemClickListener.onMenuItemClick(closeMenu.getPosition(),menu,menuPosition);

        }

    }

    public void setMenuClickOperation(){
    }

    /**
     * Replaces the list and notifies observers so that visible rows rebind. setData below swaps
     * the list without notifying.
     */
    public void refreshlist(List<ItemListHolder> mySystemInfoList) {
        this.groups = mySystemInfoList;
        notifyDataSetChanged();
    }

    public void setData(List<ItemListHolder> mySystemInfoList) {
        this.groups = mySystemInfoList;
    }

    /**
     * This listener is applied only when a child row is first inflated, so rows created before
     * this call keep the earlier listener. The long-click listener, by contrast, is applied on
     * every bind.
     */
    public void setOnClickListener(View.OnClickListener clickListener){
        this.clickListener = clickListener;
    }

    public void setOnLongClickListener(View.OnLongClickListener longClickListener){
        this.longClickListener = longClickListener;
    }


    /**
     * Receives the menu clicks forwarded by onItemClick. If it is null, those clicks are ignored.
     */
    public void setOnSwipeItemClickListener(AnimatedExpandableListView.OnMenuItemClickListener swipeItemClickListener) {
        this.swipeItemClickListener = swipeItemClickListener;
    }
}
