/*
 * Sends a server receipt for one message id as a Message stanza carrying a ServerReceiptExtension.
 * The address is fixed when the task is built, as "serverreceipts." plus the configured XMPP
 * domain, or just "serverreceipts." when no server is configured. execute sends only while the
 * connection manager reports the connection as effective.
 */
package app.handler;

import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.Log;
import app.smack.ServerReceiptExtension;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public class ReceiptSendTask implements ExecutableTask {

    private final String tag= "SendRecvRecpHandler";

    private final String messageId;
    private String receiptsTo;
    public ReceiptSendTask(String messageId){
        this.messageId = messageId;
        // The server is read once, here, so a later config change does not change where this task
        // sends.
        Server server =AppConfigManager.getInstance().getServer();
        if(server!=null){
            receiptsTo = "serverreceipts."+server.getXmppDomain();
        }else{
            receiptsTo = "serverreceipts.";
        }
    }

    @Override
    public void execute() {
        final XMPPConnection conn;
        // The stanza id in the log is the one the new Message generated, which differs from
        // messageId, the id being acknowledged.
        Stanza receipt = new Message();
        ServerReceiptExtension extension = new ServerReceiptExtension();
        extension.setId(messageId);
        receipt.addExtension(extension);
        receipt.setTo(receiptsTo);
        Log.i(tag,"send recv recp already:"+receipt.getStanzaId()+",or id:"+( messageId));
        try{
            // When the connection is not effective the receipt is dropped without a log or a
            // retry.
            if(XMPPConnectionManager.Companion.getInstance().isEffective())
            conn = XMPPConnectionManager.Companion.getInstance().getConnection();
            else return;
            conn.sendStanza(receipt);
        }catch (Exception e){
            Log.w(tag,"some err happened");
            e.printStackTrace();
        }
    }
}
