/*
 * Decides what happens when the user asks to chat with a person, from a role result and the friend
 * limit, and refreshes a stranger's profile from the server. chatByRole reads the target user from
 * the provider given at construction: results 0 and 2 send a friend request, 1 opens a chat or an
 * automatic add-friend request, and 3 shows a forbidden toast. Unless the result is 3, a contact
 * count beyond the limit first shows a dialog whose confirm button leads to the main activity to
 * tidy up friends. getStrangerResult fetches and saves the stranger, refreshes group-member pinyin
 * when a group JID is given, posts a UserFlagState event and returns the user's role.
 */
package ak.im.presenter2;

import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.Role;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.ui.activity.IBaseActivity;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.EventBusUtils;
import ak.im.utils.StringUtils2;
import ak.im.utils.LocalizedStringUtil;

import android.view.View;

import ak.im.event.UserFlagState;
import ak.im.event.FriendLimitTidyUpEvent;

import ak.im.adapter.BaseActivityProvider;

import app.res.StringIds;

import ak.im.presenter.UserInfoPresenter;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class UserInfoPresenterImpl implements UserInfoPresenter{
    String tag = "UserInfoPresenterImpl";
    @Override
    public void chatByRole(Role role, IBaseActivity baseActivity) {
        User user = view.getmUser();
        int r;
        // Names containing the splicer skip the role lookup and are handled as result 0, an
        // add-friend request.
        if(user != null && StringUtils2.isContainsSplicer(user.getName())){
            r = 0;
        }else{
            r = RoleManager.getInstance().getRoleResult(role);
        }
        // The limit check comes before the switch, e.g. result 1 with contacts beyond the limit
        // shows the dialog and returns, even for an existing friend.
        if(r != 3&&!AppConfigManager.getInstance().isWithinScopeOfMaxNum(UserManager.getInstance().getContactCount())){
            baseActivity.showAlertDialog(LocalizedStringUtil.getString(baseActivity.getActivity(),StringIds.friend_num_hint,
                    AppConfigManager.getInstance().getLimitNumForFriend()),
                    LocalizedStringUtil.getString(baseActivity.getActivity(),StringIds.do_delete),
                    LocalizedStringUtil.getString(baseActivity.getActivity(),StringIds.cancel),
                    v->onFriendLimitConfirm(baseActivity,v),
                    v->onFriendLimitCancel(baseActivity,v)
            );
            return ;
        }
        switch (r){
            case 0:
            case 2:
                AkeyChatUtils.addFriend(user,view.getActivity());
                break;
            case 1:
                // Only this branch checks for a missing user before using it.
                if(user == null){
                    Log.w(tag,"user is null, skip chat by role");
                    break;
                }
                String userName = user.getName();
                if(UserManager.getInstance().isMyFriend(userName)){
                    Log.w(tag,"is my friend chat directly");
                    AkeyChatUtils.startChatActivity(view.getActivity(), user.getJID(), null, "single", null);
                }else{
                    // For a non-friend, the auto-add request is sent first, then the matching
                    // subscription is generated, then pending requests are checked.
                    UserManager.getInstance().requestAutoAddFriend(user.getPhone(),user.getName(),"username");
                    AkeyChatUtils.generateAutoAddFriendSub(userName,false,true, view.getIBase());
                    UserManager.getInstance().checkRequestAddFriend();
                }
                break;
            case 3:
                view.getIBase().showToast(StringIds.forbidden_chat);
                break;
        }
    }

    @Override
    public Role getStrangerResult(String jid, User tempUser, String groupJid) {
        String username = UserManager.getInstance().getUserNameByJid(jid);
        // A null answer counts as no change: nothing is saved or posted and null is returned.
        User user = UserManager.getInstance().getOneStrangerFormServer(username);
        if(user == null) {
            Log.w(tag, "user info doesn't change.");
            return null;
        }
        UserManager.getInstance().saveStrangerIntoDB(user);
        if(groupJid != null) {
            try {
                // The part before "@" is the group's simple name, e.g. "g1@host" gives "g1"; any
                // failure finding the group or member is caught so the user is still saved and
                // posted.
                String[] arr = groupJid.split("@");
                String groupJID = arr[0];
                Group group = GroupManager.getInstance().getGroupBySimpleName(groupJID);
                GroupUser gu = group.getMemberByJID(jid);
                gu.updatePinYin(gu.getDisplayName());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // The event carries the refreshed user so listeners can update their display.
        EventBus.getDefault().post(new UserFlagState(false,user));
        return RoleManager.getInstance().getRoleById(user.getUser_role_id());
    }

    WeakReference <BaseActivityProvider> viewRef;
    BaseActivityProvider view;
    public UserInfoPresenterImpl(BaseActivityProvider baseActivityProvider){
        viewRef = new WeakReference<>(baseActivityProvider);
        // chatByRole uses view, which is read from viewRef once here.
        view = viewRef.get();
    }

    /**
     * Confirming leaves for the main activity and posts FriendLimitTidyUpEvent.
     */
    private static void onFriendLimitConfirm(IBaseActivity context,  View v){
        // The dialog is dismissed before navigation and the tidy-up event is sent after the
        // switch.
        context.dismissAlertDialog();
        AkeyChatUtils.switchToMainActivity(context.getActivity());
        EventBusUtils.sendEvent(new FriendLimitTidyUpEvent());
    }
    private static void onFriendLimitCancel(IBaseActivity context,View v){
        // Cancel only closes the dialog; chatByRole had already returned, so no chat or request
        // follows.
        context.dismissAlertDialog();
    }
}
