package app.handler;

import ak.im.module.ChatMessage;
import ak.im.sdk.manager.DownloadFileManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;

import ak.im.event.StampedName;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 此类是当收到对方发来的远程销毁控制消息时
 * 调用的类，销毁与对方的单聊消息
 */
public class SingleChatDestroyHandler implements ExecutableTask {

    private final String tag;
    private final String withJid;
    private final int batchSize = 50;
    private final ArrayList<String> messageIds;
    private String beforeTime = "";
    private String premierTimeText;
    private boolean[] securityFlags = {false, false, false, false};
    private int deletedCount;

    /**
     * 对方远程销毁任务初始化
     *
     * @param ps              会话对方的jid
     * @param premierTimeText 销毁该时间之前的消息
     */
    public SingleChatDestroyHandler(String ps, String beforeTime, String premierTimeText) {
        this.tag = getClass().getName();
        this.withJid = ps;
        this.messageIds = new ArrayList<>();
        this.beforeTime = beforeTime;
        this.premierTimeText = premierTimeText;
    }

    /**
     * Flags only ever go from false to true. Once any deleted message is the session's current
     * (multi) secure message, the flag stays set for the rest of the run.
     */
    private void updateSecurityFlags(String msgId) {
        if (withJid == null) {
            return;
        }
        if (SessionManager.getInstance().getAKSession(withJid) != null) {
            // 是当前id，则为true
            if (SessionManager.getInstance().isCurrentMsgSecurity(withJid, msgId)) {
                securityFlags[0] = true;
            }
            if (SessionManager.getInstance().isCurrentMultiMsgSecurity(withJid, msgId)) {
                securityFlags[1] = true;
            }
        }
    }

    private void updateUnreadCount(boolean[] securityMsgFlags, int deleteCount) {
        SessionManager.getInstance().updateSessionUnreadCountReduce(withJid, deleteCount, securityMsgFlags[0]);
    }

    @Override
    public void execute() {
        int num;
        DownloadFileManager dfm;
        int page = 1;
        boolean continued = true;
        Log.d(tag, "Handler execute");
        Log.i(tag, "receive jid remote destroy");
        String with = UserManager.getInstance().getUserMe().getJID();
        ArrayList<String> destoryMsgList = new ArrayList<>();
        // Runs at least once, then again only while the previous page came back full. With 120
        // matching messages the pages hold 50, 50 and 20, and the loop stops after the 20. With
        // exactly 100, a third fetch returns nothing and runs the empty branch below.
        while (continued || destoryMsgList.size() == batchSize) {
            continued = false;
            destoryMsgList.clear();
            messageIds.clear();
            // The first entry is always the peer jid. Ids of messages deleted on this page follow
            // it.
            messageIds.add(withJid);
            Log.d(tag, "recv remote destroy,with:" + with + ",src:" + withJid);
            // 分页获取跟这个人聊天记录的消息id
            destoryMsgList.addAll(MessageManager.getInstance().getMessageIdListByNameBeforeTime(withJid, withJid, page,
                    batchSize, "single", premierTimeText));
            if (destoryMsgList.size() != 0) {
                // 获取所有的私聊消息
                for (String msgId : destoryMsgList) {
                    ChatMessage chat = MessageManager.getInstance().getOneMessageByUniqueId(msgId);
                    if ("file".equals(chat.getType())) {
                        // 判断是否在下载中，如果是，则停止下载
                        if (DownloadFileManager.getInstance().isDownloading(msgId)) {
                            Log.i(tag, "stopDownloadingFile");
                            dfm = DownloadFileManager.getInstance();
                            dfm.stopDownloadingFile(msgId);
                        } else {
                            Log.i(tag, "deleteFile");
                            FileUtil.deleteFile(FileUtil.getUserFilePath() + chat.getAttachment().getFilename());
                        }
                    }
                    num = MessageManager.getInstance().delMessageByUniqueId(msgId);
                    // Only a delete that removed exactly one row counts. Other results are logged
                    // and left out of the list and the counters.
                    if (num == 1) {
                        messageIds.add(msgId);
                        // Only messages at or after the session's premier time reduce the unread
                        // count. Older ones are deleted but not counted.
                        if (Long.parseLong(chat.getTimestamp()) >= SessionManager.getInstance().getPremierTime(withJid)) {
                            deletedCount++;
                        }
                        updateSecurityFlags(msgId);
                        Log.d(tag, "message unique id:" + msgId + " remote destroy seuccess.");
                    } else {
                        Log.d(tag, "message unique id:" + msgId + " remote destroy failed.");
                    }
                }
            } else {
                Log.i(tag, "destoryMsgList.size() is 0.");
                // An empty page whose session ends in a received message, with premierTimeText at
                // or after the premier time, sets every flag.
                if ("recv_message".equals(SessionManager.getInstance().getLastMessage(withJid).getDir())) {
                    if (Long.parseLong(premierTimeText) >= SessionManager.getInstance().getPremierTime(withJid)) {
                        for (int i = 0; i < securityFlags.length; i++) {
                            securityFlags[i] = true;
                        }
                    }
                }
            }
            page++;
        }
        // The unread reduction is applied once, after all pages. Only flag 0 is passed on.
        updateUnreadCount(securityFlags, deletedCount);
        long reducePremierTime = -1;
        // A premierTimeText that is not numeric leaves the posted time at -1.
        try {
            reducePremierTime = Long.parseLong(premierTimeText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(new StampedName(withJid, reducePremierTime));
    }
}
