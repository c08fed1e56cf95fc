/*
 * Tracks outgoing messages and presences until a receipt arrives, resends them when a timeout
 * fires, and holds stanzas for later delivery while offline. Stanzas registered with
 * addMessageForReliability or addPresenceForReliability get an entry in pendingMessages and a
 * timeout entry under the same key in timeoutCache. When a timeout expires, ifPacketIN either
 * resends the stanza or, once the envelope reports enough attempts, reports a failed send.
 * Receipts passed to addMessage are consumed by a ReceiptWorker thread, which removes the pending
 * entry and reports success. Stanzas that cannot go out now are put on an offline queue, which an
 * OfflineSenderWorker thread drains once sendOffLineMessage has marked the manager online;
 * initialize must run before any add method, because it creates the map and the cache.
 */
package ak.worker;

import ak.im.module.ChatMessage;
import ak.im.module.CtrlMessage;
import ak.im.module.ReceiveReceiptMessage;
import ak.im.sdk.manager.UnstableChatManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.uitls.AKCCheckPoint;
import ak.im.utils.CountedStanza;
import ak.im.utils.DelayedItem;
import ak.im.utils.EventBusUtils;
import ak.im.utils.ExpiryCallback;
import ak.im.utils.Log;
import ak.im.utils.PacketRecord;
import ak.im.utils.StanzaDelayCache;
import ak.im.utils.StanzaEnvelope;
import ak.im.utils.StanzaPacket;
import app.smack.ReliabilityRegisterIQ;
import app.res.AppConstants;
import ak.im.rx.CheckPointGroup;
import ak.im.event.ChatMessageFlags;
import ak.im.event.MessageTitle;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;

public class MessageReliabilityManager
{
    /**
     * Eager singleton; timeoutCallback reaches the manager through this field rather than through
     * an outer-instance reference.
     */
    private static MessageReliabilityManager instance = new MessageReliabilityManager();
    private MessageReliabilityManager()
    {

    }
    public static MessageReliabilityManager getInstance()
    {
        return instance;
    }

    /**
     * Volatile so the false written by destroy is seen by both worker loops; destroy also
     * interrupts them, so a worker blocked in a take method returns to this check.
     */
    private volatile boolean running = true;
    private Thread offlineThread,receiverThread;
    /**
     * Keys match those in pendingMessages; when an entry expires, timeoutCallback hands its record
     * to ifPacketIN.
     */
    private StanzaDelayCache<String,String> timeoutCache;
    /**
     * Message entries are StanzaEnvelope and presence entries are StanzaPacket; the worker and
     * timeout paths cast by stanza kind. Created in initialize, so it is null until then.
     */
    private ConcurrentMap<String,CountedStanza> pendingMessages;
    private XMPPConnection connection;


    /**
     * Each queue has its own lock and condition: the add methods signal and the take methods
     * await, so the two workers never contend with each other.
     */
    private Lock receiptLock = new ReentrantLock();
    private Lock offlineLock = new ReentrantLock();

    private Condition receiptAvailable = receiptLock.newCondition();
    private Condition offlineAvailable = offlineLock.newCondition();

    private Queue<ReceiveReceiptMessage> receiptQueue = new LinkedList<>();
    private Queue<Stanza> offlineQueue = new LinkedList<>();
    /**
     * Set by sendOffLineMessage and cleared by waitingForOnline; OfflineSenderWorker checks it
     * once a second before taking from the queue.
     */
    private boolean online = false;

    /**
     * Runs when a timeoutCache entry expires and routes the expired record to ifPacketIN; the
     * handlingDelays argument is not used.
     */
    private ExpiryCallback timeoutCallback = new ExpiryCallback()
    {
        @Override
        public void doCallback(DelayedItem t, DelayQueue<DelayedItem> handlingDelays)
        {
            PacketRecord obj = t.getItem();
            instance.ifPacketIN(obj);
        }
    };

    private boolean isOnline(){
        return online;
    }
    private void setOnline(boolean online){
        this.online = online;
    }

    private final String logTag = MessageReliabilityManager.class.getSimpleName();

    /**
     * Consumes receipts one at a time. A "message" receipt copies the server timestamp and
     * sequence number onto the pending packet, so updateUi can read them back, then clears the
     * entry and reports success. A "presence" receipt only clears its entry. Receipts for ids that
     * are not pending are logged and dropped.
     */
    private class ReceiptWorker extends Thread
    {
        @Override
        public void run()
        {
            while (running)
            {
                ReceiveReceiptMessage message = takeReceipt();
                if (message == null)
                {
                    Log.w(logTag, "message is null");
                    continue;
                }
                try
                {
                    if (message.getMessageType() != null && message.getMessageID() != null)
                    {
                        if (message.getMessageType().equals("message"))
                        {
                            StanzaEnvelope env = (StanzaEnvelope)pendingMessages.get(message.getMessageID());
                            if (env != null)
                            {
                                String timestamp = message.getTimestamp();
                                long seqNo = message.getmSeqNO();
                                // The sequence number is stored only together with a non-empty
                                // timestamp; without one, updateUi finds no seqNo property and
                                // falls back to -1.
                                if (!TextUtils.isEmpty(timestamp))
                                {
                                    MessageManager.addProperty((Message) env.getPacket(), "message.prop.timestamp", timestamp);
                                    MessageManager.addProperty((Message) env.getPacket(),"message.prop.seqNo",seqNo);
                                }
                                // The entry is removed before the result is reported, so a timeout
                                // that fires later finds nothing in ifPacketIN and neither resends
                                // nor reports an error.
                                pendingMessages.remove(message.getMessageID());
                                handleSendResult(env, "success", false);
                            }
                            else
                                Log.i(logTag, "message receipts not be used:" + message.getMessageID());
                        }
                        else if (message.getMessageType().equals("presence"))
                        {
                            StanzaPacket env = (StanzaPacket)pendingMessages.get(message.getMessageID());
                            if (env != null)
                            {
                                pendingMessages.remove(message.getMessageID());
                            }
                            else
                                Log.i(logTag, "presence receipts not be used:" + message.getMessageID());
                        }
                        else
                        {
                            Log.w(logTag, "receive illegal message receipts, id is " + message.getMessageID());
                            continue;
                        }
                        // Every typed receipt stops here, so the warning about a missing type and
                        // id below is reached only when both are null.
                        continue;
                    }
                    // A receipt with an id but no type clears the pending entry without any status
                    // update, so the stored message keeps whatever status it already had.
                    if(message.getMessageType() == null && message.getMessageID() !=null)
                    {
                        Log.w(logTag, "message type is null:" + message.getMessageID());
                        pendingMessages.remove(message.getMessageID());
                        continue;
                    }
                    Log.w(logTag,"message type and id both null::"+message.toString());

                }
                catch (Exception e)
                {
                    Log.w(logTag, "is Exception");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends queued stanzas once online. While offline it sleeps a second per check. When online
     * with an authenticated connection, it blocks for the next stanza. Before sending a Message it
     * sets the sender to the connection's current user.
     */
    private class OfflineSenderWorker extends Thread
    {
        @Override
        public void run()
        {
            while (running)
            {
                if (!isOnline())
                {
                    try {
                        Thread.sleep(1000);
                    }catch(InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    continue;
                }
                connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
                if(connection == null || !connection.isAuthenticated())
                    continue;
                Stanza pkt = takeOfflineStanza();
                try
                {
                    Log.i(logTag, "send offline message id is " + pkt.getStanzaId());
                    // The connection is read again because takeOfflineStanza may have blocked for
                    // a long time; if the connection has since gone, the stanza goes back on the
                    // queue.
                    connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
                    if(connection == null || !connection.isAuthenticated())
                    {
                        addOFFLineMessage(pkt);
                        continue;
                    }
                    if(pkt instanceof Message)
                    {
                        ((Message)pkt).setFrom(connection.getUser());
                        connection.sendStanza((Message)pkt);
                    }
                    else if(pkt instanceof Presence)
                    {
                        connection.sendStanza((Presence)pkt);
                    }
                    else if(pkt instanceof IQ){

                    }
                }
                catch(NullPointerException e)
                {
                    e.printStackTrace();
                    if(pkt != null)
                        Log.w(logTag, "packet is illegal:" + pkt.toXML());
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    addOFFLineMessage(pkt);
                    try
                    {
                        Thread.sleep(2000);
                    }
                    catch(InterruptedException e1)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Blocks until a receipt is queued; the while loop rechecks the queue after every wake-up. It
     * returns null only when the wait is interrupted.
     */
    private ReceiveReceiptMessage takeReceipt()
    {
        receiptLock.lock();
        try
        {
            while (receiptQueue.isEmpty()) receiptAvailable.await();
            return receiptQueue.poll();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        finally
        {
            receiptLock.unlock();
        }
        return null;
    }

    /**
     * Same blocking take as takeReceipt but on the offline queue; null means the wait was
     * interrupted.
     */
    private Stanza takeOfflineStanza()
    {
        offlineLock.lock();
        try
        {
            while (offlineQueue.isEmpty()) offlineAvailable.await();
            return offlineQueue.poll();
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        } finally
        {
            offlineLock.unlock();
        }
        return null;
    }

    /**
     * Persists the send outcome of a stored chat message and refreshes its session and UI. Unknown
     * ids are ignored. Synchronized with a peer's receipt for the message (MessageStanzaListener), whose read
     * status this copy must not hide.
     */
    private synchronized void updateMessageStatus(String messageId, String status,String timestamp,long seqNo)
    {
        ChatMessage msg = MessageManager.getInstance().getOneMessageByUniqueId(messageId);
        if(msg == null || TextUtils.isEmpty(msg.getUniqueId()))
        {
            Log.w(logTag, "terrible msg is null or:" + msg);
            return;
        }
        MessageManager.getInstance().updateSendStatusAndTimestamp(msg,status,timestamp,seqNo);
        // Uses the status as it reads after the store update. For example, "inprogress" with seqNo
        // 12 becomes "success" whatever status was passed, while seqNo -1 takes the passed status.
        if ("inprogress".equals(msg.getStatus()) && seqNo > 0)
            msg.setStatus("success");
        else msg.setStatus(status);
        msg.setmSeqNO(seqNo);
        // Refreshes the session's last-message sequence from this message, which now carries the
        // new seqNo.
        SessionManager.getInstance().updateSessionLocalLastMessageSeq(msg);
        MessageTitle title =new MessageTitle(msg);
        title.title = "update-UI";
        EventBusUtils.sendEvent(new MessageTitle(msg));
    }

    /**
     * Messages in unstable chats are stored by UnstableChatManager rather than MessageManager; a
     * null result means the id is unknown there, and no event is posted.
     */
    private void notifyUnstableStatus(String messageId, String status) {
        ChatMessage msg = UnstableChatManager.getIntance().updateSendStatus(messageId, status);
        if (msg == null) return;
        EventBus.getDefault().post(new ChatMessageFlags(msg, false, false));
    }

    /**
     * Closes the "s2" check point opened in addMessageForReliability, which is keyed by stanza id.
     * If a check group comes back, it logs a send record unless the message type contains
     * "_receipts". It then updates the UI only for chat and groupchat messages; other message
     * types get no status change.
     */
    private void handleSendResult(StanzaEnvelope env,String status, boolean resend)
    {
        final Message pkt = (Message) env.getPacket();
        final String stanzaId = pkt.getStanzaId();
        AKCCheckPoint.actionPointEnd("CHECKPOINT_MESSAGE_SEND" + stanzaId, "s2");
        CheckPointGroup group = AKCCheckPoint.endCheckAction("CHECKPOINT_MESSAGE_SEND" + stanzaId);
        if (group != null) {
            Log.debug(logTag, "aliyunLog msg is " + pkt.toXML());
            String messageType = MessageManager.getStringProperty(pkt, "message.prop.im.msgtype");
            if (messageType == null) {
                messageType = MessageManager.getStringProperty(pkt, "message.prop.ctrl.msgtype");
            }
            final String msgType = messageType == null ? "" : messageType;
            if (!msgType.contains("_receipts")) {
                final String chatType = MessageManager.getStringProperty(pkt, "message.prop.chattype");
                java.util.Map<String, String> info = group.info(new HashMap<String, String>() {
                    {
                        // "res" is 1 only for "success", and "t" is 0 for single chats and 1 for
                        // everything else.
                        put("res", "success".equals(status) ? "1" : "0");
                        put("pn", UserManager.getInstance().getUserNameByJid(pkt.getTo().toString()));
                        put("msgid", stanzaId);
                        put("mt", msgType);
                        put("ms", "0");
                        put("t", "single".equals(chatType) ? "0" : "1");
                    }
                });
                AKCCheckPoint.aliyunLog(info, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_MSGSEND.getValue());
            }

        }
        if (pkt.getType().equals(Message.Type.groupchat))
        {
            updateUi(env, status, resend);
        }
        else if (pkt.getType().equals(Message.Type.chat))
        {
            updateUi(env, status, resend);
        }
    }

    /**
     * Reads the timestamp, which may be a String or a Long, and the seqNo that ReceiptWorker
     * attached. On the timeout path neither is present, giving null and -1. Chat messages and the
     * listed attachment control types update the stored status; other control messages change
     * nothing, and when resend is true they are queued for offline delivery.
     */
    private void updateUi(StanzaEnvelope env,String status, boolean resend)
    {
        Message message = (Message)env.getPacket();
        String timestamp = null;
        Object o = MessageManager.getProperty(message, "message.prop.timestamp");
        if (o instanceof String)
        {
            timestamp = (String)o;
        }
        else if (o instanceof Long)
        {
            timestamp = o.toString();
        }
        long seqNo = -1;
        try
        {
            o = MessageManager.getProperty(message, "message.prop.seqNo");
            if (o instanceof Long)
                seqNo = (Long)o;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Log.i(logTag, "update ui::" + message.getStanzaId()+"::type is::"+message.getType()
                +"::message types is::"+MessageManager.getStringProperty(message,"message.prop.type")+
                "::status is ::"+status+",timestamp:"+timestamp+",seqNO:"+seqNo);
        if (MessageManager.getStringProperty(message, "message.prop.type").equals("message.prop.type.chat"))
        {
            if ("unstable".equals(MessageManager.getStringProperty(message, "message.prop.chattype")))
                notifyUnstableStatus(MessageManager.getStringProperty(message, "message.prop.id"), status);
            else
                updateMessageStatus(MessageManager.getStringProperty(message, "message.prop.id"), status,timestamp,seqNo);
        }
        else
        {
            String ctrlMsgType = MessageManager.getStringProperty(message, "message.prop.ctrl.msgtype");
            if ("audio".equals(ctrlMsgType) || "file".equals(ctrlMsgType) || "image".equals(ctrlMsgType) || "video"
                    .equals(ctrlMsgType) || "card".equals(ctrlMsgType) || "articles".equals(ctrlMsgType) || "webpage"
                    .equals(ctrlMsgType) || "muc_vote".equals(ctrlMsgType) || "redpocket".equals(ctrlMsgType) || "tips_redpocket".equals(
                    ctrlMsgType)) {
                if ("unstable".equals(MessageManager.getStringProperty(message, "message.prop.chattype")))
                    notifyUnstableStatus(MessageManager.getStringProperty(message, "message.prop.id"), status);
                else
                    updateMessageStatus(MessageManager.getStringProperty(message, "message.prop.id"), status,timestamp,
                            seqNo);
            } else
            {
                //其他控制消息，消息发送成功与否不影响数据库状态及ui
                if(resend)
                {
                    try
                    {
                        addOFFLineMessage(env.getPacket());
                    }
                    catch(Exception e)
                    {
                        Log.w(logTag,"reconnect error"+message.getStanzaId());
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Called with incoming receipts; it signals even when the message is null, so a waiting
     * ReceiptWorker wakes and just waits again.
     */
    public void addMessage(ReceiveReceiptMessage message)
    {
        receiptLock.lock();
        // 在 receiptQueue 的尾部添加一个元素，会唤醒在等待的ReceiptWorker线程
        if (message != null)
            receiptQueue.add(message);
        else
            Log.w(logTag, "add message is null");
        receiptAvailable.signal();
        receiptLock.unlock();
    }

    /**
     * Registers a sent message for receipt tracking. Chat and attachment messages whose "with"
     * value does not start with "customerservice" are keyed as with_stanzaId, for example "w1" and
     * "s9" give "w1_s9"; all others use the bare stanza id. Messages with no type property are not
     * tracked. A key that is already pending only refreshes its timeout.
     */
    public void addMessageForReliability(Message message)
    {
        String type = MessageManager.getStringProperty(message, "message.prop.type");
        String ctrlMsgType = MessageManager.getStringProperty(message, "message.prop.ctrl.msgtype");
        String with = MessageManager.getStringProperty(message, "message.prop.with");
        String key = null;
        if (with != null && !with.startsWith("customerservice")) {
            if ("message.prop.type.chat".equals(type) || CtrlMessage.isAttachmentMsg(ctrlMsgType)) {
                key = with + "_" + message.getStanzaId();
            }
        }

        key = key != null ? key : message.getStanzaId();
        if (key == null) return;
        //加入数据点
        if ("message.prop.type.chat".equals(type) || CtrlMessage.isAttachmentMsg(ctrlMsgType)) {
            // Check point names use the stanza id, not the map key, so handleSendResult can close
            // them from the packet alone.
            AKCCheckPoint.initCheckAction("CHECKPOINT_MESSAGE_SEND" + message.getStanzaId());
            AKCCheckPoint.actionPointStart("CHECKPOINT_MESSAGE_SEND" + message.getStanzaId(), "s2");
            AKCCheckPoint.initCheckAction("CHECKPOINT_MESSAGE_SEND2" + message.getStanzaId());
            AKCCheckPoint.actionPointStart("CHECKPOINT_MESSAGE_SEND2" + message.getStanzaId(), "s3");
        }
        if (pendingMessages.get(key) ==null) {
            StanzaEnvelope envelope;
            String messageType = MessageManager.getStringProperty(message, "message.prop.type");
            if(messageType != null) {
                if (messageType.equals("message.prop.type.chat"))
                    envelope = new StanzaEnvelope(6, message);
                else if (messageType.equals("message.prop.ctrl.msgtype"))
                    envelope = new StanzaEnvelope(10, message);
                else
                    envelope = new StanzaEnvelope(6, message);
                // The envelope and the timeout share one key, and ifPacketIN looks up the envelope
                // by the expired record's id.
                pendingMessages.put(key, envelope);
                timeoutCache.put(key, message, AppConstants.maxRetryCount, TimeUnit.SECONDS);
            }
        } else {
            //更新timeOut时间戳
            timeoutCache.put(key, message, AppConstants.maxRetryCount, TimeUnit.SECONDS);
        }
    }


    public void addOFFLineMessage(Stanza stanza)
    {
        addOFFLineMessage(stanza,true);
    }

    /**
     * Tracks presences by stanza id; presences without an id and unavailable presences are
     * ignored. Presences without a status get 3 and those with a status get 10. Once attempts run
     * out, only the status-less kind is queued for offline delivery.
     */
    public void addPresenceForReliability(Presence presence)
    {
        if (presence.getStanzaId()==null)
        {
            return;
        }

        if (Presence.Type.unavailable == presence.getType())
        {
            return;
        }

        if (pendingMessages.get(presence.getStanzaId()) ==null)
        {
            StanzaPacket envelope1;
            if (presence.getStatus() == null)
                envelope1 = new StanzaPacket(3, presence);
            else
                envelope1 = new StanzaPacket(10, presence);
            pendingMessages.put(presence.getStanzaId(), envelope1);
            timeoutCache.put(presence.getStanzaId(), presence, AppConstants.maxRetryCount, TimeUnit.SECONDS);
        }
        else
        {
            //更新timeOut时间戳
            timeoutCache.put(presence.getStanzaId(), presence, AppConstants.maxRetryCount, TimeUnit.SECONDS);
        }
    }

    /**
     * A timeout that is still scheduled will fire later, but ifPacketIN returns early because the
     * entry is gone.
     */
    public void cancelReSendMsgById(String messageId)
    {
        pendingMessages.remove(messageId);
    }

    /**
     * Runs on its own thread, removing pending messages whose trimmed body equals sessionId.
     */
    public void cancelSYSReliability(String sessionId)
    {
        Thread thread = new SysRemovalThread(sessionId);
        thread.setName("remove-sys");
        thread.start();
    }

    private class SysRemovalThread extends Thread
    {
        String sessionId = null;

        public SysRemovalThread(String sessionId)
        {
            this.sessionId = sessionId;
        }

        @Override
        public void run()
        {
            try
            {
                // Removing entries while iterating is allowed, because ConcurrentHashMap iterators
                // are weakly consistent; any exception ends the scan with only a log line.
                Set<Map.Entry<String, CountedStanza>> entrys = pendingMessages.entrySet();
                for (Map.Entry<String, CountedStanza> entry : entrys)
                {
                    if (!(entry.getValue().getPacket() instanceof Message))
                        continue;
                    String body = ((Message)entry.getValue().getPacket()).getBody();
                    if (sessionId.equals(body.trim()))
                    {
                        pendingMessages.remove(entry.getKey());
                        Log.i(logTag, "SYS remove successful session id is:" + body);
                    }
                }
            }
            catch (Exception e)
            {
                Log.w(logTag, "SYS remove failure");
            }
        }
    }

    /**
     * Stops both worker loops; the interrupts break any blocking await or sleep so each loop sees
     * running is false.
     */
    public void destroy()
    {
        Log.i(logTag, "worker destroy");
        running = false;
        if(receiverThread != null)
            receiverThread.interrupt();
        if(offlineThread != null)
            offlineThread.interrupt();
    }

    /**
     * Handles an expired timeout. Messages are looked up by the record id (the tracking key) and
     * presences by stanza id. When attempts run out, a message is reported as an error with resend
     * true. Otherwise the stanza is sent again on an authenticated connection, or handed to
     * addOFFLineMessage, which marks chat and media messages as errors instead of queueing them.
     */
    public void ifPacketIN(PacketRecord o)
    {
        Stanza packet = o.getStanza();
        if (packet instanceof Message)
        {
            StanzaEnvelope env = (StanzaEnvelope)pendingMessages.get(o.getId());
            if (env == null)
                return;
            if (env.isCountEnough())
            {
                handleSendResult(env, "error", true);
            }
            else
            {
                Log.i(logTag, "time out and resend id is " + (o).getId());
                connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
                if(connection == null || !connection.isAuthenticated())
                {
                    addOFFLineMessage(env.getPacket());
                    return;
                }
                env.sendStanza(connection);
            }
        }
        else if (packet instanceof Presence)
        {
            StanzaPacket env = (StanzaPacket)pendingMessages.get(packet.getStanzaId());
            if (env == null)
                return;
            if (env.isCountEnough())
            {
                // A presence without a status is queued for later delivery; a status update that
                // has run out of attempts is only logged.
                if (((Presence) env.getPacket()).getStatus() == null)
                {
                    try
                    {
                        addOFFLineMessage(env.getPacket());
                    }
                    catch(Exception e)
                    {
                        Log.w(logTag,"reconnect error"+packet.getStanzaId());
                    }
                }
                else
                    Log.w(logTag,"presence update resend failure"+packet.getStanzaId());
            }
            else
            {
                Log.i(logTag, "time out and resend id is " +packet.getStanzaId());
                connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
                if(connection != null && connection.isAuthenticated())
                    env.sendStanza(connection);
                else
                    addOFFLineMessage(env.getPacket());
            }
        }
    }

    /**
     * dsf is used only as the log tag. Both workers start before the map exists, but they block or
     * sleep until data arrives.
     */
    public void initialize(String dsf)
    {
        receiverThread = new Thread(new ReceiptWorker());
        receiverThread.setName("msg-receiver");
        receiverThread.start();

        offlineThread = new Thread(new OfflineSenderWorker());
        offlineThread.setName("offline-msg-sender");
        offlineThread.start();
        pendingMessages = new ConcurrentHashMap<>();
        timeoutCache = new StanzaDelayCache<>(timeoutCallback);
        connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        Log.d(dsf, "worker start");
    }

    /**
     * Registers with the server through the "add" IQ and then marks the manager online even if
     * that send threw, which lets OfflineSenderWorker start draining.
     */
    public void sendOffLineMessage()
    {
        try
        {
            ReliabilityRegisterIQ iq = new ReliabilityRegisterIQ("add");
            XMPPConnectionManager.ConnectionState.getInstance().getConnection().sendStanza(iq);
        }
        catch(Exception e){}
        setOnline(true);
    }

    public void waitingForOnline()
    {
        setOnline(false);
    }

    /**
     * Chat text and the listed media messages are never queued; their stored status is set to
     * "error" with seqNo -1. Other stanzas are queued only when save is true, and a stanza already
     * in the queue, compared by equals, is not added twice.
     */
    public void addOFFLineMessage(Stanza stanza,boolean save){
        if(stanza instanceof Message) {
            String type = MessageManager.getStringProperty((Message) stanza, "message.prop.type");
            if (type != null && type.equals("message.prop.type.chat")) {
                Log.i(logTag, "text message resend offline");
                updateMessageStatus(MessageManager.getStringProperty((Message)stanza, "message.prop.id"), "error", null,-1);
                return;
            }
            String ctrlMsgType = MessageManager.getStringProperty((Message)stanza, "message.prop.ctrl.msgtype");
            if ("audio".equals(ctrlMsgType) || "file".equals(ctrlMsgType) || "image".equals(ctrlMsgType) || "video".equals(ctrlMsgType)|| "muc_vote".equals(ctrlMsgType)
                    ||"card".equals(ctrlMsgType) || "articles".equals(ctrlMsgType) || "webpage".equals(ctrlMsgType))
            {
                Log.i(logTag, "media message resend offline");
                updateMessageStatus(MessageManager.getStringProperty((Message)stanza, "message.prop.id"), "error", null,-1);
                return;
            }
        }
        // With save false, the error marking above is the only effect.
        if(!save) return;

        offlineLock.lock();
        //在 offlineQueue 的尾部添加一个元素，会唤醒在等待的OfflineSenderWorker线程
        if (stanza != null) {
            if(!offlineQueue.contains(stanza)) {
                Log.i(logTag, "add offline message id is " + stanza.getStanzaId());
                offlineQueue.add(stanza);
            }
        }else
            Log.w(logTag, "add packet is null");
        offlineAvailable.signal();
        offlineLock.unlock();
    }
}
