/*
 * Removes a batch of one-to-one chat messages, named by unique ids, that the peer withJid asked to
 * destroy remotely. execute walks the id array, stops running downloads or deletes local
 * attachment files for file messages, and deletes each stored message. It counts deletions at or
 * after the session's premier time, and updateSecurityFlags records whether a deleted id is the
 * session's current secure message. After the loop, if the peer is a known contact, the unread
 * count is reduced, notifications are cleared and a JsonListPayload event is posted; notices for
 * withJid are then deleted.
 */
package app.handler;

import ak.application.AKApplication;
import ak.im.module.ChatMessage;
import ak.im.module.User;
import ak.im.sdk.manager.DownloadFileManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.NoticeManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.BaseChatActivity;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.TimeUtils;

import ak.im.event.JsonListPayload;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 批量删除与对方的单聊消息的业务
 */
public class BulkDestroyHandler implements ExecutableTask {
    /**
     * Unique ids of the messages to remove; a null array makes execute return before any lookup or
     * deletion.
     */
    private final JSONArray uniqueIdArray;
    /**
     * Version of the remote destroy; execute only writes it to the log.
     */
    private final int versionCode;
    private final String extraText;
    private final String withJid;
    private final String tag;
    /**
     * Peer contact looked up at the start of execute. It stays null when withJid is not among the
     * contacts, which makes updateSecurityFlags do nothing and skips the unread, notification and
     * event steps.
     */
    private User withUser;
    /**
     * Index 0 is raised when a deleted id is the session's current secure message, and index 1
     * when it is the current multi-message secure id. Once raised, a flag stays true for the rest
     * of the batch.
     */
    private boolean[] securityFlags = {false, false};
    /**
     * Deleted messages whose timestamp is at or after the session's premier time; used as the
     * unread-count reduction and sent in the event.
     */
    private int deletedCount;

    /**
     * 批量删除历史消息的初始化参数
     *
     * @param uniqueIdArray   要删除的消息的uniqueIdArray
     * @param withJid         对方
     * @param versionCode　　 远程销毁的版本号
     */
    public BulkDestroyHandler(JSONArray uniqueIdArray, String withJid, int versionCode, String premierTimeText) {
        this.tag = getClass().getName();
        this.uniqueIdArray = uniqueIdArray;
        this.withJid = withJid;
        this.versionCode = versionCode;
        this.extraText = premierTimeText;
    }

    /**
     * Only checked when a session exists for withJid. Flags are only ever set to true here and
     * never cleared.
     */
    private void updateSecurityFlags(String msgId) {
        if (withUser == null) {
            return;
        }
        if (SessionManager.getInstance().getAKSession(withJid) != null) {
            // 是当前id，则为true
            if (SessionManager.getInstance().isCurrentMsgSecurity(withUser.getJID(), msgId)) {
                securityFlags[0] = true;
            }
            if (SessionManager.getInstance().isCurrentMultiMsgSecurity(withUser.getJID(), msgId)) {
                securityFlags[1] = true;
            }
        }
    }

    /**
     * Reduces the session's unread count by deleteCount, passing flag 0. If something was deleted,
     * the returned count is 0 and no chat screen is on top, unread state is also cleared locally
     * and remotely with the corrected current time. Example: 3 deleted, result 0 and a list screen
     * on top, so the cleanup runs; with a chat screen on top it does not.
     */
    private void updateUnreadCount(boolean[] sf, int deleteCount) {
        int result = SessionManager.getInstance().updateSessionUnreadCountReduce(withUser.getJID(),
                deleteCount, sf[0]);
        // 不在聊天界面时，同时清理本地和远程的未读消息
        if (deleteCount > 0 && result == 0 && (AKApplication.getTopActivity() == null || !(AKApplication.getTopActivity()
                instanceof BaseChatActivity))) {
            SessionManager.getInstance().cleanUnreadMsgOnRemoteAndLocalByWith(withUser.getJID(), 0,
                    Long.toString(TimeUtils.getRightTime()));
        }
    }

    @Override
    public void execute() {
        Log.d(tag, "Handler execute");
        Log.e(tag, "receive bulk destroy values::version:" + versionCode);
        // 没有收到消息
        if (uniqueIdArray == null) {
            Log.d(tag, "mJob is null ,so return");
            return;
        }
        // 获取对方的联系人信息
        withUser = UserManager.getInstance().getUserIncontacters(withJid);
        String uniqueId;
        int length = uniqueIdArray.length();
        ChatMessage chat;
        DownloadFileManager mgr;
        int i;
        ArrayList<String> destoryMsgList = new ArrayList<>();
        Log.d(tag, "before execute remote destroy ,with is:" + withJid);
        // The list starts with the peer jid, followed by each id whose deletion returned 1.
        destoryMsgList.add(withJid);
        for (i = 0; i < length; i++) {
            try {
                // 获取消息的uniqueId
                uniqueId = uniqueIdArray.getString(i);
                Log.d(tag, "remote destroy single chat message unique is:" + uniqueId);
                chat = MessageManager.getInstance().getOneMessageByUniqueId(uniqueId);
                // For a file message, a running download is stopped; otherwise the file at the
                // user file path plus the attachment filename is deleted.
                if (chat != null && "file".equals(chat.getType())) {
                    if (DownloadFileManager.getInstance().isDownloading(uniqueId)) {
                        Log.i(tag, "stopDownloadingFile");
                        mgr = DownloadFileManager.getInstance();
                        mgr.stopDownloadingFile(uniqueId);
                    } else {
                        Log.i(tag, "deleteFile");
                        FileUtil.deleteFile(FileUtil.getUserFilePath()
                                + chat.getAttachment().getFilename());
                    }
                }
                // Only a deletion that reports exactly 1 adds the id to the list, can raise the
                // count and updates the flags. Ids with no stored message change nothing here.
                if (MessageManager.getInstance().delMessageByUniqueId(uniqueId) == 1) {
                    destoryMsgList.add(uniqueId);
                    // Example: premier time 1000 and timestamps 900 and 1200 in the batch, so
                    // deletedCount grows by 1.
                    if (Long.parseLong(chat.getTimestamp()) >= SessionManager.getInstance().getPremierTime(withJid)) {
                        deletedCount++;
                    }
                    updateSecurityFlags(uniqueId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        if (withUser != null) {
            updateUnreadCount(securityFlags, deletedCount);
            NoticeManager.getInstance().clearIMMessageNotify(withUser);
            EventBus.getDefault().post(new JsonListPayload(withUser.getJID(), deletedCount, uniqueIdArray));
        }
        // Runs whether or not the peer was found among the contacts.
        NoticeManager.getInstance().delNoticeByWith(withJid);

    }
}
