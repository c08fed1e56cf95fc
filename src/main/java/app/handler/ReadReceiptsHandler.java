/*
 * Sends one read-receipt control message per message id to a chat partner, each carrying the id
 * both as message.prop.id and as the body. The recipient JID is resolved once per execute: for an
 * assistant account it is the customerservice subdomain of that account's domain, otherwise the
 * account's own entity JID. When the connection is missing or not connected, each receipt is
 * queued with MessageReliabilityManager instead of being sent.
 */
package app.handler;

import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.DateUtils;
import ak.im.utils.Log;
import ak.worker.MessageReliabilityManager;

import java.util.ArrayList;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.BareJid;

/**
 * 已读回执
 * */
public class ReadReceiptsHandler implements ExecutableTask{

    private BareJid to;
    /**
     * Ids of the messages being acknowledged; an empty list sends nothing.
     */
    private ArrayList<String> uniqueIds;
    private String with;

    public ReadReceiptsHandler(String with, ArrayList<String> ids){
        this.uniqueIds = ids;
        this.with = with;
    }
    @Override
    public void execute() {
        Log.d("MessageReadReceiptsHandler","Handler execute");
        XMPPConnection conn = XMPPConnectionManager.state.getInstance().getConnection();
        if(AkeyChatUtils.isAKeyAssistant(with))
            to = UserManager.getDomainJid("customerservice."+with.split("@")[1]);
        else
            to = UserManager.getEntityJid(with);
        // One date string is shared by every receipt in the batch, while message.prop.timestamp is
        // read fresh for each receipt.
        String time = DateUtils.getCurDateStr();
        for(String i:uniqueIds){
            try {
                Message msg = new Message();
                msg.setType(Message.Type.chat);
                MessageManager.addProperty(msg, "message.prop.id", i);
                MessageManager.addProperty(msg, "message.prop.type", "message.prop.type.ctrl");
                MessageManager.addProperty(msg, "message.prop.time", time);
                MessageManager.addProperty(msg, "message.prop.with", with);
                MessageManager.addProperty(msg, "message.prop.timestamp", DateUtils.getRightTime());
                MessageManager.addProperty(msg, "message.prop.ctrl.msgtype", "read_receipts");
                msg.setBody(i);
                msg.setTo(to);
                if(conn!= null && conn.isConnected()) {
                    conn.sendStanza(msg);
                }else {
                    msg.setType(Message.Type.chat);
                    MessageReliabilityManager.getInstance().addOFFLineMessage(msg);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
