/*
 * Opens a user's page when a contact or group-member row is tapped, finding the user from the tag
 * on the row's contact_name_txt view. A User tag and a GroupUser tag both go to ProfileActivity
 * for the current user and to NewUserInfoActivity for anyone else, with the jid passed as
 * "aim_user". For group members, the group's member-info setting can block navigation entirely.
 */
package ak.im.listener2;

import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.NewUserInfoActivity;
import ak.im.ui.activity.ProfileActivity;
import ak.im.utils.Log;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.res.ViewIds;

public class UserClickListener implements View.OnClickListener{
    private final String logTag;
    private Context context;
    private String groupJid;
    public UserClickListener(Context context,String groupJid) {
        logTag ="UserClickListener";
        this.context = context;
        this.groupJid = groupJid;
    }

    @Override public void onClick(View view) {

        Log.i(logTag,"do click user item");
        View itemMoreView = view;
        // The plain tag is tried first; the keyed tag is the fallback when no plain tag is set.
        Object tag = itemMoreView.findViewById(ViewIds.contact_name_txt).getTag();
        if (tag == null)
            tag = itemMoreView.findViewById(ViewIds.contact_name_txt).getTag(-835572091);
        if(tag instanceof User){
            User userTmp = (User) tag;
            Intent it = new Intent();
            Log.d(logTag,"contact list user jid1:"+userTmp.getJID());
            User u = UserManager.getInstance().getUserMe();
            if(u!=null&&u.getJID().equals(userTmp.getJID()))
            {
                it.setClass(context, ProfileActivity.class);
            }
            else
            {
                it.putExtra("aim_user",userTmp.getJID());
                it.setClass(context, NewUserInfoActivity.class);
            }
            context.startActivity(it);
        }else if(tag instanceof  GroupUser){
            GroupUser groupUser = (GroupUser) tag;
            User user = groupUser.getUser();
            Intent it = new Intent();
            // Groups are looked up by the part of the jid before '@', so "team@host" becomes
            // "team".
            Group group = GroupManager.getInstance().getGroupBySimpleName(groupJid.split("@")[0]);
            // Only owners or managers may open member details when the group forbids checking
            // member info; anyone else gets no navigation.
            if (group != null && group.isForbiddenCheckMemInfo() && !group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())) {
                Log.w(logTag, "forbidden check member info and you is not owner or manager");
                return;
            }
            User u = UserManager.getInstance().getUserMe();
            if(u!=null&&u.getJID().equals(user.getJID())) {
                it.setClass(context, ProfileActivity.class);
            }else {
                it.putExtra("aim_user", user.getJID());
                // group_name_key is added only for members who are neither contacts nor the
                // current username, so the detail page has group context.
                if (UserManager.getInstance().contactersContainsKey(user.getName())) {
                    Log.d(logTag, "contact list user jid:" + user.getJID());
                } else {
                    if(!AppConfigManager.getInstance().getUsername().equals(user.getName()))//如果显示的不是自己才设置group name key
                        it.putExtra("group_name_key", groupJid);
                }

                it.setClass(context, NewUserInfoActivity.class);
            }
            context.startActivity(it);
        }
        else Log.w(logTag,"other case:"+tag);
    }
}
