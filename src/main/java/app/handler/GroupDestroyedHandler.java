/*
 * Reacts to a group-dissolved control message. If the room id, the part of groupJid before '@', is
 * not in the local group list, execute returns without refreshing anything. Otherwise it quits the
 * group and hides its messages. It then either records the new group-list version or resyncs all
 * groups. After that, even if a step threw, it sends refresh broadcasts for notices, group info,
 * the group list and messages, plus three EventBus events.
 */
package app.handler;

import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.StringUtils;

import app.res.AppContextHolder;

import ak.im.event.EventTypeHolder;
import event.GroupsChangedEvent;
import ak.im.event.SenderHolder;

/**
 * 收到群解散的控制消息以后，调用本方法退出该群
 * 并隐藏本地的群消息
 */
public class GroupDestroyedHandler implements ExecutableTask {

    private final String groupJid;
    private final String userJid;
    private final String roomName;
    /**
     * Group-list version carried by the control message. It is compared with the locally stored
     * version to choose between a plain version update and a full sync.
     */
    private final long versionCode;

    /**
     * @param groupJid    群的jid
     * @param versionCode 群列表对应的的版本号
     */
    public GroupDestroyedHandler(String groupJid, String jid, String name, long versionCode) {
        this.groupJid = groupJid;
        this.userJid = jid;
        this.roomName = name;
        this.versionCode = versionCode;
    }

    @Override
    public void execute() {
        Log.d("GroupDestroyedHandler", "Handler execute");
        try {
            String roomId = groupJid.split("@")[0];
            if (!GroupManager.getInstance().isGroupExist(roomId)) {
                Log.i("GroupDestroyedHandler", "recv destroy from room " + groupJid +
                        " which is not in my group list(" + UserManager.getInstance().getUserMe() + ", ignore the destroy ctrl msg.");
                return;
            }
            // 销毁本地群信息
            GroupManager.getInstance().quitGroup(groupJid);
            // 隐藏群消息
            MessageManager.getInstance().hideAllMessagesByGroup(groupJid);
            // dontNeedSyncAllGroup gets the local version, this message's version and 1. If it
            // returns true, only the stored sync version is updated; otherwise every group is
            // synced.
            boolean notSync = StringUtils.dontNeedSyncAllGroup(GroupManager.getInstance().getGroupListVersionCode(),
                    versionCode, 1);
            if (notSync) {
                GroupManager.getInstance().updateGroupsListSyncInfo(versionCode);
            } else {
                //同步所有的群信息
                GroupManager.getInstance().syncGroupsListInfo(versionCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //刷新界面
        AppContextHolder.sendRefreshNoticeBroadcast();
        AppContextHolder.sendRefreshGroupInfoBrocast(null);
        AppContextHolder.sendRefreshGroupListBrocast();
        AppContextHolder.sendRefreshMsgBroadcast();

        // Event type 2 for the room id; GroupKickedHandler sends 1 for a kick and 3 otherwise.
        EventBusUtils.sendEvent(new EventTypeHolder(groupJid.split("@")[0], 2));
        EventBusUtils.sendEvent(new GroupsChangedEvent());
        EventBusUtils.sendEvent(new SenderHolder());
    }
}
