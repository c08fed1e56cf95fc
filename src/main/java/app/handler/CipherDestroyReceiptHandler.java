/*
 * Builds and sends a control message reporting a ciphertext destroy receipt to the
 * ciphertextdestroy subdomain of the configured XMPP domain. The connection is captured once in
 * the constructor, while the message is built and sent only when execute runs. If building or
 * sending throws, the message is handed to MessageReliabilityManager as an offline message.
 */
package app.handler;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.DateUtils;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;
import ak.worker.MessageReliabilityManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.stringprep.XmppStringprepException;

public class CipherDestroyReceiptHandler implements ExecutableTask{

    private final String logTag;
    private String body;
    private XMPPConnection connection;

    public CipherDestroyReceiptHandler(String body) {
        logTag = getClass().getName();
        this.body = body;
        // Taken at construction, not at execute time, so a connection replaced in between is not
        // the one used for the send.
        connection = XMPPConnectionManager.state.getInstance().getConnection();
    }

    @Override
    public void execute() {
        Log.i(logTag,"send Cipher destroy receipt");
        Message msg = null;
        try {
            msg = new Message("ciphertextdestroy." + AppConfigManager.getInstance().getServer().getXmppDomain(), null);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        try {
            String dateStr = DateUtils.getCurDateStr();
            msg.setBody(body);
            MessageManager.addProperty(msg, "message.prop.type", "message.prop.type.ctrl");
            MessageManager.addProperty(msg, "message.prop.time", dateStr);
            MessageManager.addProperty(msg, "message.prop.ctrl.msgtype", "ciphertext_destroy_receipts");
            // One generated id serves as both the stanza packet id and the message.prop.id
            // property, so the receipt can be matched by either.
            String uniqueId = StringUtils2.genCtrlMessageUniqueId();
            msg.setPacketID(uniqueId);
            MessageManager.addProperty(msg, "message.prop.id", uniqueId);
            connection.sendStanza(msg);
        } catch(Exception e){
            // Any failure inside this block, including the send itself, queues the message for
            // later delivery instead of dropping it.
            MessageReliabilityManager.getInstance().addOFFLineMessage(msg);
            e.printStackTrace();
        }
    }
}
