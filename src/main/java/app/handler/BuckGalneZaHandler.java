/*
 * Builds one control chat message asking for a batch of message ids to be destroyed remotely, in
 * either a group session or a single-chat session, and sends it. The constructor stores the inputs
 * and takes the XMPP connection at that moment. execute() stamps the properties, picks the
 * recipient and sender from destroyType, puts the ids into a JSON body and sends it on that stored
 * connection. If anything fails while the message is built or sent, the message is handed to the
 * offline queue of MessageReliabilityManager.
 */
package app.handler;

import ak.im.module.Group;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.utils.Log;
import ak.im.utils.TimeUtils;
import ak.worker.MessageReliabilityManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

public class BuckGalneZaHandler  implements ExecutableTask{
    private List<String> msgIds;
    private String withJid;
    private String destroyType;
    private XMPPConnection connection;

    /**
     * The connection is read here, so execute() sends on whatever connection existed when the
     * handler was created.
     */
    public BuckGalneZaHandler(String destroyType, String withJid, List<String> msgIds) {
        this.destroyType = destroyType;
        this.withJid = withJid;
        this.msgIds = msgIds;
        connection = XMPPConnectionManager.Companion.getInstance().getConnection();
    }

    @Override
    public void execute() {
        Log.i("SendBuckGalneZaHandler", "Handler execute with is:" + withJid+ " destroy type:" + destroyType);
        // All three inputs are required; on any null the handler only logs and returns, so nothing
        // is sent or queued.
        if (destroyType == null || withJid == null || msgIds == null){
            Log.e("SendBuckGalneZaHandler", "value is null");
            return;
        }
        String datetime = TimeUtils.getCurDateStr();

        Message msgSend = new Message();
        JSONObject content = new JSONObject();
        JSONArray keysArray = new JSONArray();
        try {
            // The message id property reuses the first id in the list, so the list must be
            // non-empty or the catch block below is taken.
            MessageManager.addProperty(msgSend,"message.prop.id",msgIds.get(0));
            MessageManager.addProperty(msgSend,"message.prop.type","message.prop.type.ctrl");
            MessageManager.addProperty(msgSend,"message.prop.time",datetime);
            MessageManager.addProperty(msgSend,"message.prop.with", withJid);
            MessageManager.addProperty(msgSend,"message.prop.ctrl.msgtype",
                    "bulk_remote_destroy");
            MessageManager.addProperty(msgSend,"message.prop.timestamp", TimeUtils.getRightTime());

            msgSend.setType(Message.Type.chat);
            // The recipient is built in two parts: a prefix chosen by destroyType, then the XMPP
            // domain appended after the branch. A group gives "gremotedestroy." + domain. A
            // withJid of "u1@host" gives "u1@galneza." + domain. Any other destroyType leaves just
            // the domain, with no sender set.
            String toJid = "";
            if (destroyType.equals("session_groupchat")){
                toJid += "gremotedestroy.";
                // withJid is first turned into a group simple name, and the group is then looked
                // up by that name.
                Group g = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(withJid));
                if (g == null){
                    Log.e("SendBuckGalneZaHandler","group is null");
                    return;
                }
                // The sender is the group owner's full JID (owner@domain/resource of this client),
                // not the current user.
                msgSend.setFrom(g.getOwner()+"@"+
                        AppConfigManager.getInstance().getServer().getXmppDomain()+"/"+ AppConfigManager.getInstance().getResource());
            }else if(destroyType.equals("session_singlechat")){
                String targetJid = withJid.split("@")[0];
                toJid = targetJid + "@galneza.";
                msgSend.setFrom(XMPPConnectionManager.Companion.getInstance().getConnection().getUser());
            }

            toJid+= AppConfigManager.getInstance().getServer().getXmppDomain();
            msgSend.setTo(toJid);
            // Both containers are newly created, so these clears have no effect on the result.
            keysArray.clear();
            content.clear();
            keysArray.addAll(msgIds);
            if (destroyType.equals("session_groupchat")){
                // The room id sent is the local part of withJid, before "@".
                content.put("mucroom",withJid.split("@")[0]);//group id
                content.put("messageidlist",keysArray);
            }else if(destroyType.equals("session_singlechat")){
                content.put("destroy_msgs_id_list_key",keysArray);
            }
            msgSend.setBody(content.toString());

            connection.sendStanza(msgSend);
        } catch (Exception e) {
            // The unsent message goes to the reliability manager's offline queue.
            MessageReliabilityManager.getInstance().addOFFLineMessage(msgSend);
            e.printStackTrace();
        }
    }
}
