/*
 * Handles the control message sent when the user is kicked from a group or leaves it. execute
 * compares group-list versions. If no full sync is needed, it quits the group, hides its messages
 * by the group's name and records the new version; otherwise it resyncs all groups. It then leaves
 * the group's multi-user chat room. A message refresh broadcast and two events follow even if a
 * step threw.
 */
package app.handler;

import ak.im.module.Group;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.StringUtils;

import app.res.AppContextHolder;

import ak.im.event.EventTypeHolder;
import event.GroupsChangedEvent;

import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * 被踢出群或退群时的控制消息的处理handler
 */
public class GroupKickedHandler implements ExecutableTask {

    String note;
    private Group group;
    private final String action;
    /**
     * Group-list version from the control message, compared with the local one through
     * dontNeedSyncAllGroup.
     */
    private final long versionCode;
    private MultiUserChat mucChat;

    public GroupKickedHandler(Group group, String withJid, String action, long versionCode, String note) {
        this.group = group;
        this.action = action;
        this.versionCode = versionCode;
        this.note = note;
    }

    @Override
    public void execute() {
        Log.d("GroupKickedHandler", "Handler execute");
        int type = 1;
        boolean isKick = false;
        boolean notSync;
        String roomName;
        try {
            roomName = group.getName();
            // Only the action "kick" counts as a kick; any other value, null included, is treated
            // as leaving.
            isKick = "kick".equals(action);
            notSync = StringUtils.dontNeedSyncAllGroup(GroupManager.getInstance().getGroupListVersionCode(), versionCode, 1);
            if (notSync) {
                // 销毁本地群信息
                GroupManager.getInstance().quitGroup(roomName);
                // 隐藏群消息
                MessageManager.getInstance().hideAllMessagesByGroup(roomName);
                GroupManager.getInstance().updateGroupsListSyncInfo(versionCode);
            } else {
                //同步所有的群信息
                GroupManager.getInstance().syncGroupsListInfo(versionCode);
            }
            // Leaving the room comes after the local update, so a failure here does not undo the
            // quit or the sync.
            mucChat = GroupManager.getInstance().getMUC(group.getName());
            mucChat.leave();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppContextHolder.sendRefreshMsgBroadcast();
        //发送event事件
        EventBusUtils.sendEvent(new EventTypeHolder(group.getSimpleName(), isKick ? type : 3));
        EventBusUtils.sendEvent(new GroupsChangedEvent());

    }
}
