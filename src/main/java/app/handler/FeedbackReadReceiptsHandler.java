/*
 * The constructor keeps the ids and the target jid and takes the XMPP connection current at that
 * moment. execute looks each id up in local storage, builds a JSON body from the lowest and
 * highest sequence numbers, and sends it as a chat-type control stanza. When that connection is
 * not connected, the stanza goes to MessageReliabilityManager as an offline message instead.
 */
package app.handler;

import ak.im.module.ChatMessage;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.DateUtils;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;
import ak.worker.MessageReliabilityManager;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

/**
 * Sends a "feedback_read_receipts" control message to chatJid carrying the sequence range of the
 * given message ids.
 */
public class FeedbackReadReceiptsHandler implements ExecutableTask {
    private ArrayList<String> uniqueIds;
    private XMPPConnection connection ;
    private String chatJid;

    public FeedbackReadReceiptsHandler(ArrayList<String> ids , String jid) {
        this.uniqueIds = ids;
        // The connection is read only once, here, and execute uses this reference even if a newer
        // connection exists by the time it runs.
        connection = XMPPConnectionManager.Companion.getInstance().getConnection();
        this.chatJid = jid;

    }

    @Override
    public void execute() {
        Log.d("FbMessageReadReceiptsHandler", "Handler execute");
        // The time stamp is taken when the task runs, not when it was created.
        String time = DateUtils.getCurDateStr();
        JSONObject obj = new JSONObject();
        // start takes the smallest and end the largest sequence number: seq 5, 9, 7 give start 5
        // and end 9. Ids not found locally are skipped; none found gives 0 and 0.
        long start  = Long.MAX_VALUE, end = 0L;

        for(String uniqueId : uniqueIds){
            ChatMessage msg =  MessageManager.getInstance().getOneMessageByUniqueId(uniqueId);
            if(msg == null){
                continue;
            }
            long seq_no = msg.getmSeqNO();

            // Because the tests use >= and <=, a single found message sets both ends: seq 7 alone
            // gives start 7 and end 7.
            if(seq_no >= end){
                end = seq_no;
            }

            if(seq_no <= start){
                start = seq_no;
            }

        }

        // For seq 5, 9 and 7, the body is {"start_seq":5,"end_seq":9}.
        obj.put("start_seq" , start == Long.MAX_VALUE ? 0L : start);
        obj.put("end_seq" , end);
        final  String body = obj.toJSONString();

        Log.i("FbMessageReadReceiptsHandler","body is " +body);

        final String msg_unique_id = StringUtils2.genMessageUniqueId();

        try {
            Message xmppmsg = new Message(chatJid, null);
            xmppmsg.setType(org.jivesoftware.smack.packet.Message.Type.chat);
            // This property and the ctrl msgtype property mark the stanza as a control message,
            // although its stanza type is chat.
            MessageManager.addProperty(xmppmsg, "message.prop.type", "message.prop.type.ctrl");
            // The stanza id and the "message.prop.id" property carry the same generated id.
            xmppmsg.setStanzaId(msg_unique_id);
            MessageManager.addProperty(xmppmsg, "message.prop.time", time);
            MessageManager.addProperty(xmppmsg, "message.prop.id", msg_unique_id);
            // message.prop.with repeats the recipient jid inside the properties.
            MessageManager.addProperty(xmppmsg, "message.prop.with", chatJid);
            MessageManager.addProperty(xmppmsg, "message.prop.ctrl.msgtype", "feedback_read_receipts");
            xmppmsg.setBody(body);

            // Only isConnected is checked; when it fails the stanza is queued as an offline
            // message instead of sent.
            if (connection != null && connection.isConnected()) {  //直接发送
                connection.sendStanza(xmppmsg);
            } else {
                Log.w("FbMessageReadReceiptsHandler", "connection is null,msg:" + uniqueIds.toString() + "'s read receipt send failed.");
                MessageReliabilityManager.getInstance().addOFFLineMessage(xmppmsg);

            }


        } catch (Exception e) {
            // A failed send is only logged, with no queuing or retry here.
            Log.w("FbMessageReadReceiptsHandler", "send feedback chat message read receipt excp, at unique id:" + uniqueIds.toString());
            e.printStackTrace();

        }
    }

}
