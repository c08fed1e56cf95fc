/*
 * Sends one control chat message of type "jid_remote_destroy" to an address derived from the given
 * jid, with the current user's JID as the message body. execute() derives the target, stamps the
 * time properties and sends the message on the current connection. A send failure is only printed:
 * the message is not retried or queued.
 */
package app.handler;

import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;
import ak.im.utils.TimeUtils;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.EntityBareJid;

public class JidGalneZaHandler  implements ExecutableTask{

    private final String tag =getClass().getName();
    private final String jid;

    private String myJid = null;
    EntityBareJid galneZaJid;

    public JidGalneZaHandler(String jid) {
        this.jid = jid;
    }

    @Override
    public void execute(){
        /**
         * send (myJId) ctrl-message to remote side.
         */
        Log.d(tag,"Handler execute");

        String[] values = jid.split("@");
        String galneZaJidStr = values[0]+ "@galneza."+values[1];
        XMPPConnection connection = XMPPConnectionManager.Companion.getInstance().getConnection();
        galneZaJid = UserManager.getEntityJid(galneZaJidStr);

        String curDateStr = TimeUtils.getCurDateStr();
        // The string date and the numeric timestamp are read separately; the timestamp is sent as
        // its decimal string.
        long curTime = TimeUtils.getRightTime();
        myJid = UserManager.getInstance().getUserMe().getJID();
        try {
            Message msgSend = new Message(galneZaJid, Message.Type.chat);
            MessageManager.addProperty(msgSend,"message.prop.type","message.prop.type.ctrl");
            MessageManager.addProperty(msgSend,"message.prop.time",curDateStr);
            MessageManager.addProperty(msgSend,"message.prop.timestamp",curTime+"");
            MessageManager.addProperty(msgSend,"message.prop.with",jid);
            MessageManager.addProperty(msgSend,"message.prop.ctrl.msgtype",
                    "jid_remote_destroy");

            // The body carries only this user's own JID, so the receiving side learns which
            // contact is asking.
            msgSend.setBody(myJid);
            connection.sendStanza(msgSend);
            Log.i(tag,"send jid remote destroy");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
