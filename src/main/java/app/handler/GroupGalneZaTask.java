/*
 * Applies a "destroy all" event for a group chat: it resolves the group from the room name, marks
 * the current user's messages there as "all_remote_destroyed" at destroyTime, and, if a session
 * exists, recomputes its last-message state from the highest-sequence visible message. A
 * TitledText event for the group is then posted so listeners refresh.
 */
package app.handler;

import ak.im.event.TitledText;
import ak.im.module.AKSessionBean;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;

import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

public class GroupGalneZaTask implements ExecutableTask {
    String tag = getClass().getName();
    String mucRoom;
    String destroyTime;
    public GroupGalneZaTask(String mucRoom,String destroyTime){
        this.mucRoom = mucRoom;
        this.destroyTime = destroyTime;
    }

    /**
     * A message counts as empty when it is null or has an empty unique id.
     */
    private boolean isMessageEmpty(ChatMessage message){
        if (message == null){
            return true;
        }else{
            return TextUtils.isEmpty(message.getUniqueId());
        }
    }
    @Override
    public void execute() {
        Log.i(tag,"mucroom:"+mucRoom);
        String group = GroupManager.getInstance().getSimpleNameByGroupname(mucRoom);
        Group chatGroup = GroupManager.getInstance().getGroupBySimpleName(group);
        // An unknown group stops the task before any read status is changed or any event is
        // posted.
        if (chatGroup == null) {
            Log.w(tag, "group not found:" + mucRoom);
            return;
        }
        String sessionId = StringUtils2.getGroupNameBySimpleName(mucRoom);
        String me = UserManager.getInstance().getUserMe().getJID();
        AKSessionBean sessionBean = SessionManager.getInstance().getAKSession(sessionId);
        MessageManager.getInstance().updateReadStatusByUser(chatGroup.getName(),me, "all_remote_destroyed",destroyTime);
        if (sessionBean!= null) {
            MessageManager.getInstance().updateReadStatusByUser(chatGroup.getName(),me, "all_remote_destroyed",destroyTime);
            ChatMessage chatMessage =  MessageManager.getMaxmiumSeqVisibleMessage(sessionId);
            // With no visible message left, the session's preview is cleared and its real sequence
            // is reset to 0; otherwise unread counts are recomputed from that remaining message.
            if (isMessageEmpty(chatMessage)) {
                sessionBean.setLastMessage("");
                sessionBean.setLastMsgSeqReal(0L);
            } else {
                SessionManager.getInstance().updateSessionUnreadCountByDefault(chatMessage);
            }
        }
        // Posted whenever the group exists, whether or not a session was found.
        EventBus.getDefault().post(new TitledText(chatGroup.getName(),"group"));
    }
}
