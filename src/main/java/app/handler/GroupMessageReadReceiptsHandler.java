/*
 * Sends one read receipt that covers a list of group message ids to the "mucmessagestatus."
 * service on the configured XMPP domain. execute takes the room name from the first id's stored
 * message, or from withJid if that message is not stored. It puts the room and the id list in a
 * JSON body and tags the stanza as a group "muc_read_receipts" control with a fresh id. The
 * connection is captured in the constructor. If it is null or disconnected when execute runs, the
 * stanza is set to chat type and queued as an offline message instead of being sent.
 */
package app.handler;

import ak.im.module.IMMessage;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.Log;
import ak.im.utils.StringUtils;
import ak.im.utils.TimeUtils;
import ak.worker.MessageReliabilityManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

/**
 * 类的作用：发送群聊天消息已读回执，
 * 连接不可用时，交给离线消息重发
 */
public class GroupMessageReadReceiptsHandler implements ExecutableTask {
    private ArrayList<String> messageIds;
    /**
     * Captured in the constructor; execute checks it but never fetches a newer one.
     */
    private XMPPConnection connection;
    private String withJid;

    public GroupMessageReadReceiptsHandler(ArrayList<String> messageIds, String withJid) {
        this.messageIds = messageIds;
        connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        this.withJid = withJid;
    }

    @Override
    public void execute() {
        Log.d("GroupMessageReadReceiptsHandler", "Handler execute");
        String curDateStr = TimeUtils.getCurDateStr();
        // A null or empty id list sends nothing.
        if (messageIds == null || messageIds.size() <= 0) {
            Log.w("GroupMessageReadReceiptsHandler", "messages is invalid,");
            return;
        }
        // Only the first id is looked up, and the room for the whole list comes from that message
        // alone.
        IMMessage oneMessageByUniqueId = MessageManager.getInstance().getOneMessageByUniqueId(messageIds.get(0));
        String groupName = (oneMessageByUniqueId != null) ? oneMessageByUniqueId.getWith().split("@")[0] : withJid.split("@")[0];

        JSONObject body = new JSONObject();
        body.put("mucroom", groupName);
        // A null or empty converted array also ends execute without sending.
        JSONArray idArr = StringUtils.arrayListToJsonArray(messageIds);
        if (idArr == null || idArr.size() <= 0) {
            Log.w("GroupMessageReadReceiptsHandler", "invalid messages");
            return;
        }
        body.put("messageidlist", idArr);
        Message sendMessage;
        try {
            sendMessage = new Message("mucmessagestatus." +
                    AppConfigManager.getInstance().getServer().getXmppDomain(), null);
            String uniqueId;
            if (oneMessageByUniqueId != null) {
                uniqueId = StringUtils.genMessageUniqueId();
            } else {
                uniqueId = StringUtils.genMessageUniqueId();
            }
            MessageManager.addProperty(sendMessage, "message.prop.type", "message.prop.type.ctrl");
            // The stanza id and the id property share the same new id, not any of the read message
            // ids.
            sendMessage.setStanzaId(uniqueId);
            MessageManager.addProperty(sendMessage, "message.prop.time", curDateStr);
            MessageManager.addProperty(sendMessage, "message.prop.id", uniqueId);
            // The with property is withJid even when the room name came from the stored message.
            MessageManager.addProperty(sendMessage, "message.prop.with", withJid);
            MessageManager.addProperty(sendMessage, "message.prop.type.chat", "group");
            MessageManager.addProperty(sendMessage, "message.prop.ctrl.msgtype", "muc_read_receipts");
            sendMessage.setBody(body.toString());
            // When offline, the stanza is queued rather than dropped.
            if (connection == null || !connection.isConnected()) {
                Log.w("GroupMessageReadReceiptsHandler", "connection is null,msg:" + messageIds.toString() + "'s read receipt send failed.");
                sendMessage.setType(Message.Type.chat);
                MessageReliabilityManager.getInstance().addOFFLineMessage(sendMessage);
            } else {
                connection.sendStanza(sendMessage);
            }
        } catch (Exception e) {
            Log.w("GroupMessageReadReceiptsHandler", "send group chat message read receipt excp, at unique id:" + messageIds.toString());
            e.printStackTrace();
        }

    }
}
