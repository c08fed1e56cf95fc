/*
 * Tells the server that one group message has been burned. It sends a control stanza to the
 * "mucmessagestatus." service on the configured XMPP domain. The constructor captures the
 * connection for later use by execute. execute gives the stanza a new id, marks it as a group
 * "muc_destroy_receipts" control, and puts the room name and a one-element message id list in a
 * JSON body. If sending throws after the stanza exists, it is switched to chat type and handed to
 * MessageReliabilityManager's offline list.
 */
package app.handler;

import ak.im.module.ChatMessage;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.Log;
import ak.im.utils.StringUtils;
import ak.im.utils.TimeUtils;
import ak.worker.MessageReliabilityManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

/**
 * 类的作用：群聊天信息销毁回执处理handler
 */
public class GroupMessageBurnReceiptsHandler implements ExecutableTask {
    private ChatMessage chatMessage;
    /**
     * Captured in the constructor; execute does not fetch it again.
     */
    private XMPPConnection connection;

    public GroupMessageBurnReceiptsHandler(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
        connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
    }

    @Override
    public void execute() {
        Log.d("GroupMessageBurnReceiptsHandler", "Handler execute");
        String curDateStr = TimeUtils.getCurDateStr();
        Message sendMessage = null;
        try {
            // 这里向后台发送群消息销毁回执
            sendMessage = new Message("mucmessagestatus." +
                    AppConfigManager.getInstance().getServer().getXmppDomain(), null);
            // The stanza id and the id property are a new id, not the burned message's id, which
            // appears only in the body list.
            String uniqueId = StringUtils.genMessageUniqueId();
            sendMessage.setStanzaId(uniqueId);
            MessageManager.addProperty(sendMessage, "message.prop.id", uniqueId);
            MessageManager.addProperty(sendMessage, "message.prop.type", "message.prop.type.ctrl");
            MessageManager.addProperty(sendMessage, "message.prop.time", curDateStr);
            // The with property is the message's sender, while the body's room comes from
            // getWith().
            MessageManager.addProperty(sendMessage, "message.prop.with", chatMessage.getFrom());
            MessageManager.addProperty(sendMessage, "message.prop.type.chat", "group");
            MessageManager.addProperty(sendMessage, "message.prop.ctrl.msgtype", "muc_destroy_receipts");

            JSONObject body = new JSONObject();
            // 这里是群组的名称
            body.put("mucroom", chatMessage.getWith().split("@")[0]);

            JSONArray idArr = new JSONArray();
            idArr.add(chatMessage.getUniqueId());
            body.put("messageidlist", idArr);
            sendMessage.setBody(body.toString());
            connection.sendStanza(sendMessage);
        } catch (Exception e) {
            Log.w("GroupMessageBurnReceiptsHandler", "send group chat message read receipt excp, at unique id:" + chatMessage.getUniqueId());
            e.printStackTrace();
            // If the failure came before the Message was created, for example with no server
            // configured, sendMessage is still null and nothing is queued.
            if (sendMessage != null) {
                // The type is set to chat only on this queued path.
                sendMessage.setType(Message.Type.chat);
                MessageReliabilityManager.getInstance().addOFFLineMessage(sendMessage);
            }
        }

    }
}
