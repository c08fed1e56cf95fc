/*
 * Dispatches each incoming message stanza down one of four paths by what it carries. A
 * server-receipt extension goes only to MessageReliabilityManager; chat texts, attachments and
 * notifications are queued as receive handlers that are handed the shared shown callback; a peer's
 * receipt updates the stored sent message at once; anything else is logged. register has to run on
 * every new connection, since it installs the parser this class reads receipts with, the listener
 * itself and the outgoing interceptor.
 */
package ak.im.listener;

import ak.im.event.ChatMessageFlags;
import ak.im.module.ChatMessage;
import ak.im.module.CtrlMessage;
import ak.im.module.MessageInterceptor;
import ak.im.module.ReceiveReceiptMessage;
import ak.im.sdk.manager.MessageManager;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.worker.MessageReliabilityManager;
import app.handler.ReceiveGroupTextHandler;
import app.handler.RecvFileMsgHandler;
import app.handler.RecvGroupFileMsgHandler;
import app.handler.RecvPlainMsgHandler;
import app.handler.RecvReceiptsHandler;
import app.handler.RecvResultListener;
import app.handler.RecvTextMsgHandler;
import app.res.AppContextHolder;
import app.smack.ServerReceipt;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * The messages the server sends to this session: its server receipts go to the reliability
 * manager, chat and group messages and notifications to the receive handlers (a delivery receipt goes back for each
 * single-chat one received, not for an own one), a peer's delivery or read receipt marks the sent message. Each message received or
 * changed is posted as ChatMessageFlags for the open chat (or the notification list); each one received refreshes the
 * recent-chat list.
 */
public class MessageStanzaListener implements StanzaListener {
    private static final String TAG = "MessageStanzaListener";
    /**
     * Used both to register the receipt parser and to look the extension up, so the two always
     * agree.
     */
    private static final String RECEIPT_NS = "http://akey.im/protocol/xmpp/extend/server-receipts";
    /**
     * Static and only touched inside the synchronized register, so the reliability manager is
     * initialized once per process however many connections are built.
     */
    private static boolean started;

    /** Joins a new connection: the receipt provider, this listener and the sent-message interceptor. */
    public static synchronized void register(XMPPTCPConnection connection) {
        ProviderManager.addExtensionProvider("received", RECEIPT_NS, new ServerReceipt.ServerReceiptProvider());
        if (!started) {
            started = true;
            MessageReliabilityManager.getInstance().initialize(TAG);
        }
        // In the order the server sent them (an async listener could hand two texts of a chat over in reverse).
        connection.addSyncStanzaListener(new MessageStanzaListener(), StanzaTypeFilter.MESSAGE);
        connection.addStanzaInterceptor(new MessageInterceptor(), StanzaTypeFilter.MESSAGE);
        // resumed is ignored: a resumed stream triggers the offline send just like a fresh login.
        connection.addConnectionListener(new AbstractConnectionListener() {
            @Override
            public void authenticated(XMPPConnection c, boolean resumed) {
                MessageReliabilityManager.getInstance().sendOffLineMessage();
            }
        });
    }

    /**
     * Handed to every receive handler; only a message that is not a group one and whose direction
     * is recv_message gets a delivery receipt queued, so own messages never trigger one.
     */
    private final RecvResultListener shown = message -> {
        if (!"group".equals(message.getChatType()) && "recv_message".equals(message.getDir())) {
            MessageManager.addHandlerIntoSender(new RecvReceiptsHandler(message, true));
        }
        EventBusUtils.sendEvent(new ChatMessageFlags(message, true, false));
        AppContextHolder.sendRefreshMsgBroadcast();
    };

    @Override
    public void processStanza(Stanza stanza) {
        // The MESSAGE filter set in register lets only Message stanzas reach here.
        Message message = (Message) stanza;
        ServerReceipt receipt = message.getExtension("received", RECEIPT_NS);
        // A server receipt carries no chat content, so it is handed over with its id, type and
        // time and processing stops.
        if (receipt != null) {
            ReceiveReceiptMessage r = new ReceiveReceiptMessage(message);
            r.setMessageID(receipt.getId());
            r.setMessageType(receipt.getType());
            r.setTimestamp(receipt.getTimestamp());
            String seq = MessageManager.getStringProperty(message, "message.prop.seqno");
            if (seq != null) r.setmSeqNO(Long.parseLong(seq));
            MessageReliabilityManager.getInstance().addMessage(r);
            return;
        }
        String type = MessageManager.getStringProperty(message, "message.prop.type");
        String ctrl = MessageManager.getStringProperty(message, "message.prop.ctrl.msgtype");
        // Only groupchat picks the group handlers; chat, normal and any other type take the
        // single-chat ones.
        boolean group = message.getType() == Message.Type.groupchat;
        // The type property is checked first, so a chat-type message is handled as text even if
        // its ctrl type would also mark an attachment.
        if ("message.prop.type.chat".equals(type)) {
            MessageManager.addHandlerIntoRecver(group ? new ReceiveGroupTextHandler(message, shown) : new RecvTextMsgHandler(message, shown));
        } else if (CtrlMessage.isAttachmentMsg(ctrl) || CtrlMessage.MUC_REVIEW.equals(ctrl)) {
            MessageManager.addHandlerIntoRecver(group ? new RecvGroupFileMsgHandler(AppContextHolder.get(), message, shown)
                    : new RecvFileMsgHandler(AppContextHolder.get(), message, shown));
        } else if ("message.prop.type.notification".equals(type)) {
            // A friend or group notification (a join request to answer): kept for the notification list.
            MessageManager.addHandlerIntoRecver(new RecvPlainMsgHandler(message, shown));
        } else if (CtrlMessage.READ_RECEIPTS.equals(ctrl) || CtrlMessage.RECV_RECEIPTS.equals(ctrl)) {
            // The peer got or read a sent message: its receipt line says so. Under the lock of the server receipt's
            // status update (MessageReliabilityManager), so that update cannot post its older copy after this one.
            String id = message.getBody();
            synchronized (MessageReliabilityManager.getInstance()) {
                ChatMessage sent = MessageManager.getInstance().getOneMessageByUniqueId(id);
                // Unknown ids are dropped and peer_read is never lowered: a read receipt followed
                // by a late received one leaves the message at peer_read, while the reverse order
                // upgrades it.
                if (sent == null || "peer_read".equals(sent.getReadStatus())) return;
                sent.setReadStatus(CtrlMessage.READ_RECEIPTS.equals(ctrl) ? "peer_read" : "peer_received");
                MessageManager.getInstance().updateReadStatusByUniqueId(id, sent.getReadStatus());
                EventBusUtils.sendEvent(new ChatMessageFlags(sent, false, false));
            }
        } else {
            // Dropped after logging, including unknown ctrl types.
            Log.i(TAG, "not taken: " + type + "," + ctrl);
        }
    }
}
