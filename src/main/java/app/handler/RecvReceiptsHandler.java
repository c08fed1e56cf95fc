/*
 * Sends a delivery receipt for one received ChatMessage back to its sender as a chat-type control
 * message, with the message's unique id as both body and message.prop.id. Feedback-type messages
 * get no receipt. The recipient is the customerservice subdomain for assistant accounts and the
 * sender's entity JID otherwise. Extra properties mark online receipts and unstable chats. Without
 * a connection the receipt is queued with MessageReliabilityManager.
 */
package app.handler;

import ak.im.module.ChatMessage;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.DateUtils;
import ak.im.utils.Log;
import ak.worker.MessageReliabilityManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.BareJid;

public class RecvReceiptsHandler implements ExecutableTask{
    private final ChatMessage chatMessage;
    BareJid to;
    /**
     * Must be non-null: it is unboxed when the receipt type is chosen, and a null ends execute
     * through the catch without sending.
     */
    private final Boolean online;
    XMPPConnection connection;

    //接收回执
    public RecvReceiptsHandler(ChatMessage chatMessage, Boolean online){
        this.chatMessage = chatMessage;
        this.online = online;
    }
    @Override
    public void execute() {
        Log.d("MessageRecvReceiptsHandler","Handler execute");
        if("feedback".equals(chatMessage.getChatType())){
            return;
        }
        String time = DateUtils.getCurDateStr();
        // The connection is fetched at execute time. Only a null connection falls back to the
        // offline queue; any exception from the send is just logged.
        connection = XMPPConnectionManager.state.getInstance().getConnection();
        try {
            Message msg = new Message();
            msg.setType(Message.Type.chat);
            MessageManager.addProperty(msg, "message.prop.id", chatMessage.getUniqueId());
            MessageManager.addProperty(msg, "message.prop.type", "message.prop.type.ctrl");
            MessageManager.addProperty(msg, "message.prop.time", time);
            MessageManager.addProperty(msg, "message.prop.timestamp", DateUtils.getRightTime());
            String with;
            if(AkeyChatUtils.isAKeyAssistant(chatMessage.getWith())) {
                with = "customerservice."+chatMessage.getWith().split("@")[1];
                to = UserManager.getDomainJid(with);
            } else {
                with = chatMessage.getWith();
                to = UserManager.getEntityJid(with);
            }
            MessageManager.addProperty(msg, "message.prop.with", with);
            MessageManager.addProperty(msg, "message.prop.ctrl.msgtype", "recv_receipts");
            if(online)//设置回执类型
                MessageManager.addProperty(msg,"message.prop.ctrl.recvreceiptstype","online");
            // The unstable chat type is flagged only while the privacy receive-and-read switch is
            // off.
            if("unstable".equals(chatMessage.getChatType())&& !AppConfigManager.getInstance().getPrivacyRecvAndReadSwitch()){
                MessageManager.addProperty(msg,"message.prop.chattype","unstable");
            }
            msg.setBody(chatMessage.getUniqueId());
            msg.setTo(to);
            if(connection!= null)
                connection.sendStanza(msg);
            else {
                MessageReliabilityManager.getInstance().addOFFLineMessage(msg);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
