/*
 * Binds a mixed list of groups and plain text rows to list views and tracks which groups are
 * selected. Group rows show name, member count, avatar and status icons derived from the current
 * user's rights in the group; text rows show only the string. Selection lives in a sparse array
 * keyed by the hash of each group's simple name; it is created only by refreshList in selection
 * mode 1, so the selection calls and selection-mode binding need refreshList first. Toggling,
 * selecting all or clearing updates the array and rebinds through notifyDataSetChanged.
 */
package im.ui.view;

import ak.im.module.AKSessionBean;
import ak.im.module.Group;
import ak.im.module.ReadOnlyInfo;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.view.CircleImageView;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.ArrayList;

public class GroupListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<Object> items;
    private Context context;
    private View.OnClickListener itemClickListener = null;
    private View.OnLongClickListener itemLongClickListener = null;
    /**
     * Entries are keyed by getSimpleName().hashCode(), so two groups whose names hash alike share
     * one slot.
     */
    private SparseArray<Group> selectedGroups;
    /**
     * 0 means no selection UI; refreshList builds the selection set only for 1, while getView
     * shows select icons for any nonzero value.
     */
    private short selectionMode = 0;
    /**
     * When set, only groups where the user is owner or manager can be selected; the others show a
     * cannot-select label instead of the icon.
     */
    private boolean restrictSelection = false;
    /**
     * Enables the read-only badge logic in getView; set through setNeedShowOnlyRead.
     */
    private boolean onlyReadMode = false;

    /**
     * The list is used as given, so changes the caller makes to it show up at the next rebind.
     */
    public GroupListAdapter(Context context, ArrayList<Object> groups){
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = groups;
    }
    public GroupListAdapter(Context context,ArrayList<Object> items,short selectionMode, boolean selectOnlyAdmin){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.selectionMode = selectionMode;
        this.restrictSelection = selectOnlyAdmin;
    }

    // 1: not selected, 2: selected
    private short getSelectionState(Group g){
        if(g == null)
            return 1;
        // A group counts as selected exactly when its name hash has an entry.
        if(selectedGroups.get(g.getSimpleName().hashCode()) == null)
            return 1;
        return  2;
    }

    /**
     * Requires the selection set to exist, which only refreshList in mode 1 provides.
     */
    public void deselectAll(){
        selectedGroups.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Groups use type 0 and everything else type 1, so a recycled convertView always carries the
     * holder kind that getView casts its tag to.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof Group?0 :1;
    }

    /**
     * Inflates or reuses a row per item type, then resets every toggled view for the bound item,
     * since recycled rows keep the previous item's visibility and listeners.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        GroupItemHolder holder = null;
        TextItemHolder tHolder = null;
        boolean isGroupItem = false;
        Object itemInfo = getItem(position);
        isGroupItem = itemInfo instanceof Group;
        if(view == null) {
            if(isGroupItem){
                view = inflater.inflate(LayoutRes2.group_item,null);
                holder = new GroupItemHolder();
                holder.groupName = (TextView)view.findViewById(ViewIds.group_name);
                holder.memberCount = (TextView)view.findViewById(ViewIds.group_member_num);
                holder.avatar = (CircleImageView)view.findViewById(ViewIds.group_avatar_img);
                holder.selectIcon = view.findViewById(ViewIds.iv_select);
                holder.pureVoiceIcon = (ImageView)view.findViewById(ViewIds.iv_pure_voice);
                holder.disableSendIcon = (ImageView)view.findViewById(ViewIds.iv_disable_send_msg);
                holder.readOnlyStatus = view.findViewById(ViewIds.only_read_status);
                holder.cantSelectLabel = view.findViewById(ViewIds.cant_select);
                view.setTag(holder);
            }else{
                view = inflater.inflate(LayoutRes2.txt_item,null);
                tHolder = new TextItemHolder();
                tHolder.title = (TextView)view.findViewById(ViewIds.tv_title);
                view.setTag(tHolder);
            }
        }else{
            if(isGroupItem)
                holder = (GroupItemHolder) view.getTag();
            else{
                tHolder = (TextItemHolder)view.getTag();
            }
        }
        if(isGroupItem) {
            Group g = (Group) itemInfo;
            String grpName = g.getNickName();
            // Sending is disabled when the user is muted, or when only owners may speak and the
            // user is neither owner nor manager; such rows are grayed, show a disabled icon and
            // are not clickable.
            boolean disableSendMsg = g.isMemberBanSpeak(AppConfigManager.getInstance().getUsername()) ||
                    (!g.isOwnerOrManager(AppConfigManager.getInstance().getUsername()) && g.isOnlyOwnerVoice());
            // Reset on every bind because a recycled row may still show the label from a
            // restricted group.
            holder.cantSelectLabel.setVisibility(View.GONE);
            holder.groupName.setText(grpName);
            holder.groupName.setTextColor(context.getResources().getColor(disableSendMsg?ColorRes2.lightgray:ColorRes2.darkgray));
            //判断是否已经隐藏群成员
            if (GroupManager.getInstance().isLimitedByMemberHideProperty(g.getSimpleName())){
                // The member count is hidden when the group limits it; otherwise the localized
                // format receives the size of the member map.
                holder.memberCount.setVisibility(View.GONE);
            } else {
                holder.memberCount.setText(String.format(LocalizedStringUtil.getString(context, StringIds.people),g.getMemberMap().size()));
                holder.memberCount.setVisibility(View.VISIBLE);
            }

            if(selectionMode == 0) {
                holder.selectIcon.setVisibility(View.INVISIBLE);
            }else{
                // Admin status here uses UserManager's own user name, while the mute checks above
                // use AppConfigManager's user name.
                boolean isAdmin = g.isOwnerOrManager(UserManager.getInstance().getUserMe().getName());
                if(restrictSelection && !isAdmin){
                    holder.selectIcon.setVisibility(View.GONE);
                    holder.cantSelectLabel.setVisibility(View.VISIBLE);
                }else {
                    // A muted group still gets its state image set, but the icon stays invisible.
                    holder.selectIcon.setVisibility(disableSendMsg?View.INVISIBLE:View.VISIBLE);
                    short state = getSelectionState(g);
                    if (state == 1) {
                        holder.selectIcon.setImageResource(DrawableRes2.ic_user_unselect);
                    } else if (state == 2) {
                        holder.selectIcon.setImageResource(DrawableRes2.ic_user_selected);
                    }else{
                        holder.selectIcon.setImageResource(DrawableRes2.ic_user_unselect);
                    }
                }
            }
            if(disableSendMsg){
                holder.disableSendIcon.setVisibility(View.VISIBLE);
            }else{
                holder.disableSendIcon.setVisibility(View.GONE);
            }
            if (itemLongClickListener != null){
                view.setOnLongClickListener(itemLongClickListener);
            }
            holder.groupName.setTag(g);
            GlideImageManager.getInstance().displayGroupAvatar(g,holder.avatar);

            if(itemClickListener != null){
                view.setOnClickListener(itemClickListener);
            }
            // Must come after setOnClickListener, which makes a view clickable again, so that
            // disabled rows end up not clickable.
            view.setClickable(!disableSendMsg);

            // Audio-only groups always hide the select icon, and in any selection mode the row is
            // not clickable, overriding the settings above.
            if(g.isOnlyAudio()){
                holder.pureVoiceIcon.setVisibility(View.VISIBLE);// 纯语音
                if(selectionMode != 0)
                    view.setClickable(false);
                holder.selectIcon.setVisibility(View.INVISIBLE);
            }else{
                holder.pureVoiceIcon.setVisibility(View.GONE);
            }
            boolean isReadOnly;
            AKSessionBean akSession = SessionManager.getInstance().getAKSession(g.getName());
            // With onlyReadMode on, the badge shows when read-only is open and forced in the app
            // config; otherwise it follows the session's read status, and stays off when there is
            // no session.
            if (onlyReadMode) {
                ReadOnlyInfo readOnlyInfo = AppConfigManager.getInstance().getReadOnlyInfo();
                if (readOnlyInfo != null && readOnlyInfo.isFunc_open() &&
                        readOnlyInfo.isForceUse()) {
                    isReadOnly = true;
                } else {
                    isReadOnly = akSession != null ? akSession.isReadStatus() : false;
                }
            }else {
                Log.i("GroupsAdapter", "akSession is null and group is " + g.getName());
                isReadOnly = false;
            }
            holder.readOnlyStatus.setVisibility(isReadOnly?View.VISIBLE:View.GONE);
        }else{
            // Any non-group item is cast to String, so the list may hold only groups and strings.
            String name = (String)itemInfo;
            tHolder.title.setText(name);
        }
        return view;
    }

    class GroupItemHolder{
        private TextView groupName;
        private TextView memberCount;
        private CircleImageView avatar;
        private ImageView selectIcon;
        private ImageView pureVoiceIcon;
        private ImageView disableSendIcon;
        private TextView readOnlyStatus;
        private TextView cantSelectLabel;
    }

    public class TextItemHolder{
        TextView title;
    }

    /**
     * Swaps in the new list; in mode 1 it also adds every Group from the user manager's selected
     * list, keeping entries already present rather than clearing them.
     */
    public void refreshList(ArrayList<Object> items) {
        this.items = items;
        if (this.selectionMode == 1){
            if (selectedGroups == null)
                selectedGroups = new SparseArray<Group>();
            for (Object obj:UserManager.getInstance().getSelectedUserList()){
                if (obj instanceof Group){
                    Group g = (Group)obj;
                    selectedGroups.put(g.getSimpleName().hashCode(), g);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Skips string rows and groups where the user is muted; no admin, owner-voice or audio-only
     * check is made here, unlike in getView.
     */
    public void selectAll(){
        for(Object obj: items){
            if(obj instanceof String){
                continue;
            }
            Group g = (Group)obj;
            if(!g.isMemberBanSpeak(AppConfigManager.getInstance().getUsername())) {
                selectedGroups.put(g.getSimpleName().hashCode(), g);
            }
        }
        notifyDataSetChanged();
    }

    public void setNeedShowOnlyRead(boolean onlyRead) {
        this.onlyReadMode = onlyRead;
    }

    public void setOnClickListener(View.OnClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener){
        this.itemLongClickListener = onLongClickListener;
    }

    /**
     * 返回这个group当前是否处于被选的状态
     * @param g
     * @return
     */
    public boolean switchSelectedState(Group g){
        // Toggles the group and returns true when it was just added, false when it was removed or
        // g is null.
        if(g == null){
            Log.w("GroupsAdapter", " g is null");
            return false;
        }
        short state = getSelectionState(g);
        //如果当前的状态是没有被选择，则加入进去
        if(state == 1){
            selectedGroups.put(g.getSimpleName().hashCode(),g);
        }else{
            //如果是被选的状态，将其移除
            selectedGroups.remove(g.getSimpleName().hashCode());
        }
        notifyDataSetChanged();
        return (state == 1);
    }
}
