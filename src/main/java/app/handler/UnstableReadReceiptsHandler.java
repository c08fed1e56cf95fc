/*
 * Sends read receipts for an unstable conversation straight to the peer, one control stanza per
 * message id. The constructor resolves the peer's bare entity jid once. execute fetches the
 * current connection, then for each id builds a chat message whose id property and body are that
 * id, marked as a "read_receipts" control. Each stanza is sent if the connection is up and
 * otherwise handed to the offline message queue.
 */
package app.handler;

import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.Log;
import ak.im.utils.TimeUtils;
import ak.worker.MessageReliabilityManager;

import java.util.ArrayList;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.EntityBareJid;

/**
 * 不稳定会话发送已读消息的
 * 收据
 * 用这个类
 */
public class UnstableReadReceiptsHandler implements ExecutableTask {
    private ArrayList<String> messageIds;
    private XMPPConnection connection;
    private String withJid;
    /**
     * Resolved from withJid in the constructor and reused as the address of every receipt.
     */
    EntityBareJid peerJid;

    public UnstableReadReceiptsHandler(String withJid, ArrayList<String> messageIds) {
        this.messageIds = messageIds;
        this.withJid = withJid;
        peerJid = UserManager.getEntityJid(withJid);
    }

    @Override
    public void execute() {
        Log.d("UnstableMessageReadReceiptsHandler", "Handler execute");
        String curDateStr = TimeUtils.getCurDateStr();
        // Fetched when execute runs, so the connected check below reflects the current state.
        connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        // messageIds must not be null; an empty list sends nothing.
        for (String msgId : messageIds) {
            Message sendMessage;
            try {
                sendMessage = new Message(peerJid, Message.Type.chat);
                String uniqueId;
                uniqueId = msgId;
                // Unlike the group receipts, the id property is the read message's own id rather
                // than a new one.
                MessageManager.addProperty(sendMessage, "message.prop.id", uniqueId);
                MessageManager.addProperty(sendMessage, "message.prop.type", "message.prop.type.ctrl");
                MessageManager.addProperty(sendMessage, "message.prop.time", curDateStr);
                MessageManager.addProperty(sendMessage, "message.prop.with", withJid);
                MessageManager.addProperty(sendMessage, "message.prop.ctrl.msgtype", "read_receipts");
                sendMessage.setBody(msgId);
                if (connection != null && connection.isConnected()) {
                    connection.sendStanza(sendMessage);
                } else {
                    // Queued as is; the stanza was built with chat type.
                    MessageReliabilityManager.getInstance().addOFFLineMessage(sendMessage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
