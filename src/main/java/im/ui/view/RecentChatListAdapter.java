/*
 * Binds recent chat history records to list rows. Each record is resolved by its chat type into a
 * contact, the private cloud, the feedback user or a group, and a reused row holder is filled with
 * its name, avatar, badges and a read-only label. In multi-choose mode each row shows a check
 * image whose state comes from UserManager's selection list. updateSelection adds the resolved
 * user or group to that same list or removes it, so clicks and redraws agree. Rows whose contact
 * or group cannot be found are reset by clearRow and returned early. Each bound row also carries
 * its display name under the transform_view tag.
 */
package im.ui.view;

import ak.im.module.AKSessionBean;
import ak.im.module.ChatHisBean;
import ak.im.module.Group;
import ak.im.module.ReadOnlyInfo;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.StringUtils2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.List;

public class RecentChatListAdapter extends BaseAdapter {

    /**
     * Used to look up localized strings, such as the feedback title and the member-count suffix.
     */
    private Context context;
    private LayoutInflater inflater;/** 显示最近聊天历史记录的列表 */
    private List<ChatHisBean> chatHisList;
    /**
     * Starts as true, which hides every check image; setSingleChoose(false) turns on the
     * multi-choose rendering in getView.
     */
    private boolean singleChoose = true;
    /**
     * When true, the read-only label stays hidden even for chats that getView computes as
     * read-only.
     */
    private boolean needHideOnlyReadIcon;

    /**
     * Reads the same shared selection in UserManager that updateSelection edits, so a row's check
     * image reflects earlier clicks.
     */
    private boolean isItemSelected(Object item){
        return UserManager.getInstance().isUserSelected(item);
    }

    /**
     * Resets what an earlier binding may have set on a recycled row, so an unresolved record does
     * not show the previous item's name, avatar or badges. It also clears the transform_view tag
     * so that no stale name can be read from it. The server id and can't-select labels are not
     * touched here because getView hides them before any early return.
     */
    private void clearRow(View row, RecentChatViewHolder holder){
        holder.contactNameTxt.setText("");
        holder.avatarImg.setImageDrawable(null);
        holder.securityImg.setVisibility(View.GONE);
        holder.pureVoiceImg.setVisibility(View.GONE);
        holder.disableSendImg.setVisibility(View.GONE);
        holder.groupMemberTxt.setVisibility(View.GONE);
        holder.onlyReadStatusTxt.setVisibility(View.GONE);
        holder.selectImg.setVisibility(View.GONE);
        row.setTag(ViewIds.transform_view, null);
    }

    public RecentChatListAdapter(Context context, List<ChatHisBean> chatHisList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.chatHisList = chatHisList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return chatHisList != null ? chatHisList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // The position must lie within getCount(); null is returned only when no list is set.
        return (chatHisList != null) ? chatHisList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever refreshList reorders the data.
        return position;
    }

    public boolean isSingleChoose() {
        return singleChoose;
    }

    /**
     * 设置是否单选那还是多选的标记
     * @param chooset 是否单选，true（单选），false（多选）
     */
    public void setSingleChoose(boolean chooset) {
        this.singleChoose = chooset;
    }

    /**
     * A null argument is ignored: the current list is kept and no redraw happens. Otherwise the
     * given list object itself is stored.
     */
    public void refreshList(List<ChatHisBean> chatHisList) {
        if (chatHisList != null) {
            this.chatHisList = chatHisList;
            notifyDataSetChanged();
        }
    }
    /**
     * 更新选中用户列表状态
     * @param chatHis 被点击的item记录
     * @return 选中状态是否被更新
     */
    public boolean updateSelection(ChatHisBean chatHis) {
        // chosen stays null for chat types other than single, feedback and group, and is passed to
        // UserManager as it is.
        Object chosen = null;
        UserManager userManager = UserManager.getInstance();
        String chatWith = chatHis.getWith();
        if ("single".equals(chatHis.getChatType())) {
            // A single chat whose sender and partner are both the current user is the private
            // cloud, so the private cloud object is what gets selected.
            if(userManager.isUserMebyJID(chatHis.getFrom()) && userManager.isUserMebyJID(chatWith)) {//云盘
                chosen = userManager.getPrivateCloud();
            }else {
                chosen = userManager.getUserIncontacters(chatWith);
            }
        } else if("feedback".equals(chatHis.getChatType())){
            return false;
        } else if ("group".equals(chatHis.getChatType())) {
            String simpleName = GroupManager.getInstance().getSimpleNameByGroupname(chatWith);
            Group group = GroupManager.getInstance().getGroupBySimpleName(simpleName);
            // Only groups the current user owns or manages can be selected, which matches the
            // can't-select label getView shows. An unresolved group is rejected too.
            if(group==null||
                    !group.isOwnerOrManager(UserManager.getInstance().getUserMe().getJID())) {
                return false;
            }
            chosen =group;
        }
        // Toggles the selection. With 50 already selected, adding another returns false without
        // any change, but removing one still goes through the else branch.
        if (!userManager.isUserSelected(chosen)) {
            // 最多可选50个
            if(userManager.getSelectedUserList().size()>=50){
                return false;
            }
            userManager.addSelectedUserIntoList(chosen);
        } else {
            userManager.removeSelectedUser(chosen);
        }
        // True tells the caller that the shared selection changed.
        return true;
    }

    @Override
    public View getView(int position,View convertView,ViewGroup parent) {
        ChatHisBean chatHis = chatHisList.get(position);
        RecentChatViewHolder viewHolder = null;
        // On first use a row is inflated and its holder is stored as the view's default tag.
        // Recycled rows take the holder back from that tag, while the display name uses the
        // separate keyed tag, so the two do not overwrite each other.
        if(convertView == null){
            convertView = inflater.inflate(LayoutRes2.recent_chat_list_item, null);
            viewHolder = new RecentChatViewHolder();
            viewHolder.contactNameTxt = (TextView) convertView.findViewById(ViewIds.contact_name_txt);
            viewHolder.avatarImg = (ImageView) convertView.findViewById(ViewIds.contact_avatar_img);
            viewHolder.securityImg = (ImageView) convertView.findViewById(ViewIds.security_img);
            viewHolder.pureVoiceImg = (ImageView) convertView.findViewById(ViewIds.iv_pure_voice);
            viewHolder.disableSendImg = (ImageView) convertView.findViewById(ViewIds.iv_disable_send_msg);
            viewHolder.groupMemberTxt = (TextView) convertView.findViewById(ViewIds.group_member);
            viewHolder.onlyReadStatusTxt = (TextView) convertView.findViewById(ViewIds.only_read_status);
            viewHolder.serverIdTxt = (TextView) convertView.findViewById(ViewIds.server_id);
            viewHolder.selectImg = (ImageView) convertView.findViewById(ViewIds.is_select_img);
            viewHolder.cantSelectTxt = (TextView) convertView.findViewById(ViewIds.cant_select);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (RecentChatViewHolder) convertView.getTag();
        }
        // These two labels are shown only by some bindings, so they are hidden first, before any
        // early return can leave them visible from an older item.
        viewHolder.cantSelectTxt.setVisibility(View.GONE);
        viewHolder.serverIdTxt.setVisibility(View.GONE);
        // Only the branch matching the chat type fills user or group. The selection block below
        // decides what it may select by checking which of the two is non-null.
        User user = null;
        Group group = null;
        String transformationViewDisplayName= null;
        String chatWith = chatHis.getWith();
        /** 聊天记录为单聊=--------------------------------------------------------------------------*/
        if("single".equals(chatHis.getChatType())) {
            viewHolder.groupMemberTxt.setVisibility(View.GONE);
            String displayName = null;
            boolean isPrivate = false;
            if(UserManager.getInstance().isUserMebyJID(chatHis.getFrom()) && UserManager.getInstance().isUserMebyJID(chatWith)) {//云盘
                user = UserManager.getInstance().getPrivateCloud();
                isPrivate = true;
            }else {
                user = UserManager.getInstance().getUserIncontacters(chatWith);
            }
            if(user == null){
                Log.e("RecentChatListAdapter", "the user in chat his been does not exists:"+chatWith);
                // An unknown contact returns the row early, cleared of the previous item's data.
                clearRow(convertView, viewHolder);
                return convertView;
            }
            displayName = user.getDisplayName();
            if(isPrivate)
                displayName = StringUtils2.getStrByResId(StringIds.ak_cloud);
            transformationViewDisplayName = displayName;
            viewHolder.contactNameTxt.setText(displayName);
            // This visibility is overwritten near the end of getView.
            if(!TextUtils.isEmpty(user.getBindingID()))
                viewHolder.securityImg.setVisibility(View.VISIBLE);
            else
                viewHolder.securityImg.setVisibility(View.INVISIBLE);
            if(isPrivate) {
                GlideImageManager.getInstance().loadImageFromResource(viewHolder.avatarImg, DrawableRes2.private_cloud);
            }else {
                GlideImageManager.getInstance().displayUserAvatar(user,viewHolder.avatarImg);
            }
            //if has server id show it
            if(user.getName().contains("#")&&user.getName().split("#").length>1){
                viewHolder.serverIdTxt.setVisibility(View.VISIBLE);
                viewHolder.serverIdTxt.setText(UserManager.getInstance().getShowServerIdWithAkeyIdByUserName(user));
            }
            viewHolder.pureVoiceImg.setVisibility(View.GONE);
            viewHolder.disableSendImg.setVisibility(View.GONE);
        }
        /** 聊天记录为反馈=--------------------------------------------------------------------------*/
        if("feedback".equals(chatHis.getChatType())){
            viewHolder.groupMemberTxt.setVisibility(View.GONE);
            user = UserManager.getInstance().loadFeedBackUser();
            // A feedback master sees the localized feedback title; everyone else sees the feedback
            // user's own name.
            String displayName = AppConfigManager.getInstance().isFeedBackMaster() ? LocalizedStringUtil.getString(context, StringIds.feedback_title) : user.getDisplayName();
            transformationViewDisplayName = displayName;
            viewHolder.contactNameTxt.setText(displayName);
            GlideImageManager.getInstance().displayUserAvatar(user,viewHolder.avatarImg);
            viewHolder.securityImg.setVisibility(View.INVISIBLE);
            viewHolder.pureVoiceImg.setVisibility(View.GONE);
            viewHolder.disableSendImg.setVisibility(View.GONE);
        }
        /** 聊天记录为群聊=--------------------------------------------------------------------------*/
        else if("group".equals(chatHis.getChatType())) {
            String simpleName = GroupManager.getInstance().getSimpleNameByGroupname(chatWith);
            group = GroupManager.getInstance().getGroupBySimpleName(simpleName);
            if(group == null){
                Log.e("RecentChatListAdapter", "the group in chat his been does not exists.");
                clearRow(convertView, viewHolder);
                return convertView;
            }
            if(group.isSecurity())
                viewHolder.securityImg.setVisibility(View.VISIBLE);
            else
                viewHolder.securityImg.setVisibility(View.INVISIBLE);
            if(group.isOnlyAudio())
                viewHolder.pureVoiceImg.setVisibility(View.VISIBLE);
            else
                viewHolder.pureVoiceImg.setVisibility(View.GONE);
            if(group.isOnlyOwnerVoice()){
                viewHolder.disableSendImg.setVisibility(View.VISIBLE);
            }else{
                viewHolder.disableSendImg.setVisibility(View.GONE);
            }
            // The member count text is built, but the label is set to GONE right after, so it
            // never appears in this list.
            viewHolder.groupMemberTxt.setText(group.getMemberMap().size() + LocalizedStringUtil.getString(context, StringIds.x_p));
            viewHolder.groupMemberTxt.setVisibility(View.GONE);
            String displayName = group.getNickName();
            transformationViewDisplayName = displayName;
            viewHolder.contactNameTxt.setText(displayName);
            GlideImageManager.getInstance().displayGroupAvatar(group,viewHolder.avatarImg);
        }else {
            viewHolder.pureVoiceImg.setVisibility(View.GONE);
            viewHolder.disableSendImg.setVisibility(View.GONE);
            Log.w("RecentChatListAdapter","other chat typ1e:"+chatHis.getChatType());
        }
        // The read-only result is false for an empty chatWith, for the current user and for the
        // assistant. Otherwise it is true for every chat when the config has the function open and
        // forced, and if not, it follows the session's read status. A missing session gives false.
        boolean isOnlyRead = false;
        //计算只读状态
        if (!TextUtils.isEmpty(chatWith)) {
            AKSessionBean session = SessionManager.getInstance().getAKSession(chatWith);
            if(UserManager.getInstance().isMeOrAssistant(chatWith)){
                // 自己或助手不显示只读状态
            }else{
                ReadOnlyInfo readOnlyInfo = AppConfigManager.getInstance().getReadOnlyInfo();
                if((null!=readOnlyInfo)&&readOnlyInfo.isFunc_open()&&readOnlyInfo.isForceUse()){
                    isOnlyRead = true;
                }else if(null!=session) {
                    isOnlyRead = session.isReadStatus();
                }
            }
        }
        // The rules here match updateSelection. A feedback master user has no check image, and a
        // group the current user does not own or manage shows the can't-select label instead. The
        // private cloud, being a non-null user, is looked up as its own selection entry.
        if (!singleChoose) {
            viewHolder.selectImg.setVisibility(View.VISIBLE);
            boolean isItemSelect = false;
            if(user!=null){
                if(!user.isFeedBackMaster()) {
                    isItemSelect = isItemSelected(user);
                }else{
                    viewHolder.selectImg.setVisibility(View.GONE);
                }
            }else if(group!=null){
                if(group.isOwnerOrManager(UserManager.getInstance().getUserMe().getJID())){
                    isItemSelect = isItemSelected(group);
                }else{
                    viewHolder.cantSelectTxt.setVisibility(View.VISIBLE);
                    viewHolder.selectImg.setVisibility(View.GONE);
                }
            }
            // The image is chosen even when the check view was just hidden; in that case it is
            // simply not seen.
            if(isItemSelect)
                viewHolder.selectImg.setImageResource(DrawableRes2.ic_user_selected);
            else
                viewHolder.selectImg.setImageResource(DrawableRes2.ic_user_unselect);
        }else
            viewHolder.selectImg.setVisibility(View.GONE);

        // needHideOnlyReadIcon overrides a computed read-only state.
        int visible = isOnlyRead && !needHideOnlyReadIcon ? View.VISIBLE : View.GONE;
        viewHolder.onlyReadStatusTxt.setVisibility(visible);
        viewHolder.securityImg.setVisibility(View.GONE);//始终隐藏安全图标，覆盖上面的设置
        // The tag is null for records of any other chat type, since none of the three branches
        // named it.
        convertView.setTag(ViewIds.transform_view, transformationViewDisplayName);
        return convertView;
    }

    /**
     * Its fields are filled once in getView when a row is inflated, and then reused for every
     * later binding of that row.
     */
    public class RecentChatViewHolder {
        public ImageView avatarImg,securityImg,pureVoiceImg,disableSendImg;
        public TextView contactNameTxt,groupMemberTxt,onlyReadStatusTxt,serverIdTxt,cantSelectTxt;
        public ImageView selectImg;
    }

    /**
     * No redraw is triggered here, so the change shows on the next getView of each row.
     */
    public void setNeedHideOnlyReadIcon(boolean needHideOnlyReadIcon) {
        this.needHideOnlyReadIcon = needHideOnlyReadIcon;
    }
}
