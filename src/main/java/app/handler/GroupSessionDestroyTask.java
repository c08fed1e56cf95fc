/*
 * Handles another member destroying their own messages in a group: it hides that member's messages
 * in the room, lowers the session's unread count by how many of them were unread, and then tells
 * the UI through EventBus and the notification manager. A destroy that comes from the current user
 * only logs and returns. A NameValuePair of room and sender JID is posted at the end.
 */
package app.handler;

import ak.im.event.NameValuePair;
import ak.im.event.TitledText;
import ak.im.module.Group;
import ak.im.module.User;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.NoticeManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;

import org.greenrobot.eventbus.EventBus;

public class GroupSessionDestroyTask implements ExecutableTask {

    private final String memberJid;
    private final String srcUser;
    private final String mucRoom;
    private final String domain;
    private final String extra;
    private final String tag = this.getClass().getName();

    public GroupSessionDestroyTask(String memberJid,String mucRoom,
                                   String domain,String extra){
        // srcUser is the part of the JID before the first "@", for example "u1@d" gives "u1"; a
        // JID with no "@" is kept whole, and a null memberJid throws here.
        this.srcUser = memberJid.split("@")[0];
        this.memberJid = memberJid;
        this.mucRoom = mucRoom;
        this.domain = domain;
        this.extra = extra;
    }

    @Override
    public void execute() {
        // A null mucRoom skips all work, leaving only a debug log.
        if (srcUser != null && mucRoom != null){
            Log.i(tag,"src \uff1a"+srcUser);

            // A destroy made by the current user is not applied here; per the log, it waits for
            // receipts instead.
            if (UserManager.getInstance().isUserMebyJID(memberJid)) {
                Log.i(tag, "group session destroy from me, waiting for receipts ");
                return;
            }

            String groupSimp = GroupManager.getInstance().getSimpleNameByGroupname(mucRoom);
            Group group = GroupManager.getInstance().getGroupBySimpleName(groupSimp);
            User user = group.getMemberByJID(memberJid).getUser();

            // The unread count is read before hideAllMessageByMucRoom runs, so the reduction
            // equals the unread total of the messages about to be hidden.
            int count = MessageManager.getInstance().getUnreadCountBySrcAndMucRoom(srcUser,mucRoom,domain);
            MessageManager.getInstance().hideAllMessageByMucRoom(srcUser,mucRoom,domain);
            // The boolean flag passed to updateSessionUnreadCountReduce is true only when the
            // session's last message has a sender containing srcUser.
            if (SessionManager.getInstance().getLastMessage(StringUtils2.getGroupNameBySimpleName(mucRoom)).getFrom().contains(srcUser)) {
                SessionManager.getInstance().updateSessionUnreadCountReduce(StringUtils2.getGroupNameBySimpleName(mucRoom), count, true);
            }else{
                SessionManager.getInstance().updateSessionUnreadCountReduce(StringUtils2.getGroupNameBySimpleName(mucRoom), count, false);
            }
            EventBus.getDefault().post(new TitledText(group.getName(),"group"));
            NoticeManager.getInstance().dispatchIMGroupMessageNotify(group,user,false,true);
            Log.i(tag,"session remote destroy,g:" + mucRoom+",src:"+srcUser);
            // The JID is rebuilt from the short name, not taken from memberJid.
            NameValuePair pair = new NameValuePair(mucRoom, StringUtils2.getJidByName(srcUser));
            EventBus.getDefault().post(pair);
        }else {
            Log.d(tag, "src or mucroom is null ,so return" );
        }

    }
}
