/*
 * Sends a control stanza that asks the server's group remote-destroy service to destroy one group
 * message. execute builds a chat-type Message with properties for the message's unique id, the
 * control type, the current time, the group jid and the "remote_destroy" control kind. The stanza
 * goes to "gremotedestroy." plus the configured XMPP domain, with the room name and message id in
 * a JSON body. Any failure, including a missing connection, is only printed, and nothing is queued
 * for retry.
 */
package app.handler;

import ak.im.module.ChatMessage;
import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.Log;
import ak.im.utils.TimeUtils;

import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

/**
 * 群远程销毁消息发送handler
 */
public class GroupGalneZaMessageHandler implements ExecutableTask {

    /**
     * Group message to destroy. Its getWith() is expected to be the group jid, whose part before
     * '@' becomes the room name.
     */
    private final ChatMessage chatMessage;

    /**
     * 发送群组远程销毁消息呢的数据初始化
     *
     * @param receiveMessage 需要远程销毁的群消息
     */
    public GroupGalneZaMessageHandler(ChatMessage receiveMessage) {
        this.chatMessage = receiveMessage;
    }

    @Override
    public void execute() {
        Log.d("GroupGalneZaMessageHandler", "Handler execute");
        Log.d("GroupGalneZaMessageHandler", "send remote destroy ,destoried msg id:" + chatMessage.getUniqueId());
        String uniqueId;
        String curDateStr = TimeUtils.getCurDateStr();
        try {
            // The connection is fetched when execute runs, not at construction.
            XMPPConnection connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
            Message sendMessage = new Message();
            uniqueId = chatMessage.getUniqueId();
            MessageManager.addProperty(sendMessage, "message.prop.id", uniqueId);
            MessageManager.addProperty(sendMessage, "message.prop.type", "message.prop.type.ctrl");
            MessageManager.addProperty(sendMessage, "message.prop.time", curDateStr);
            MessageManager.addProperty(sendMessage, "message.prop.with", chatMessage.getWith());
            MessageManager.addProperty(sendMessage, "message.prop.ctrl.msgtype", "remote_destroy");
            sendMessage.setType(Message.Type.chat);
            Server server = AppConfigManager.getInstance().getServer();
            // With no configured server, the address is the bare prefix with no domain.
            String groupRemoteUrl = (server != null) ? "gremotedestroy." + server.getXmppDomain() : "gremotedestroy.";
            sendMessage.setTo(groupRemoteUrl);
            sendMessage.setFrom(XMPPConnectionManager.ConnectionState.getInstance().getConnection().getUser());
            String roomName = chatMessage.getWith().split("@")[0];
            JSONObject body = new JSONObject();
            body.put("mucroom", roomName);
            body.put("messageid", chatMessage.getUniqueId());
            sendMessage.setBody(body.toString());
            connection.sendStanza(sendMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
