/*
 * Requests remote destruction of a group room. It marks the room's local messages with the
 * "on_destroy" state and sends a control message to the gremotedestroy subdomain of the configured
 * XMPP domain. The message carries the room JID as message.prop.with and the room's local part in
 * a JSON body. If anything throws, the message is queued as an offline message with
 * MessageReliabilityManager.
 */
package app.handler;

import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.DateUtils;
import ak.im.utils.StringUtils2;
import ak.worker.MessageReliabilityManager;

import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.packet.Message;

public class RoomGalneZaHandler implements ExecutableTask{
    private final String roomJid;
    private final String logTag;

    public RoomGalneZaHandler(String roomJid){
        this.roomJid = roomJid;
        logTag = getClass().getName();
    }

    @Override
    public void execute() {
        String dateStr = DateUtils.getCurDateStr();
        long time = DateUtils.getRightTime();
        JSONObject object = new JSONObject();
        Message msg = new Message();
        msg.setType(Message.Type.groupchat);
        try {
            MessageManager.addProperty(msg, "message.prop.type", "message.prop.type.ctrl");
            MessageManager.addProperty(msg, "message.prop.time", dateStr);
            MessageManager.addProperty(msg, "message.prop.timestamp", ""+time);
            MessageManager.addProperty(msg, "message.prop.with", roomJid);
            MessageManager.addProperty(msg, "message.prop.ctrl.msgtype", "room_remote_destroy");
            // Replaces the groupchat type set above, so the stanza goes out as type chat.
            msg.setType(Message.Type.chat);
            Server server = AppConfigManager.getInstance().getServer();
            String to;
            if(server!=null)
                to = "gremotedestroy." + server.getXmppDomain();
            else
                to = "gremotedestroy.";
            msg.setTo(to);
            // The sender is the live connection's user; a null connection throws here, and the
            // message goes to the offline queue.
            msg.setFrom(XMPPConnectionManager.state.getInstance().getConnection().getUser());
            String mucroom = roomJid.split("@")[0];
            object.clear();
            object.put("mucroom", mucroom);
            msg.setBody(object.toString());
            String stanzaId = StringUtils2.genCtrlMessageUniqueId();
            msg.setStanzaId(stanzaId);
            // Local messages are marked before the send, so they stay marked "on_destroy" even
            // when sending fails and the stanza is queued.
            MessageManager.getInstance().updateMessagesBySession(roomJid, "on_destroy");
            MessageManager.addProperty(msg, "message.prop.id", stanzaId);
            XMPPConnectionManager.state.getInstance().getConnection().sendStanza(msg);
        } catch(Exception e){
            e.printStackTrace();
            MessageReliabilityManager.getInstance().addOFFLineMessage(msg);
        }
    }
}
