/*
 * Holds the state of one short-lived ("unstable") chat session at a time in a process-wide
 * singleton: the active session id and peer JID, invite, ring and activity timestamps, the
 * accepted flag, and an in-memory message store keyed by unique id with a local receive time for
 * each message. A push invitation is checked against the clock and kept as a deferred Observable,
 * which checkUnstablePush later runs to fill the session fields, broadcast the call state and send
 * a ring control message. Setting a non-null session id starts an idle-timeout thread, callers
 * separately start a heartbeat thread and a message-aging thread, and setting the id to null
 * resets the fields and clears the running flag of each thread. The aging thread deletes each
 * message once it is older than the destroy timer, while heartbeat loss or an idle timeout wipes
 * every message and sends the peer a destroy control message.
 */
package ak.im.sdk.manager;

import app.handler.SendUnstableChatCtrlHandler;

import ak.application.AKApplication;
import ak.im.module.ChatMessage;
import ak.im.module.UnStableCallInfo;
import ak.im.module.User;
import ak.im.receiver.UnStableChatStatusReceiver;
import ak.im.ui.activity.NewUnStableChatActivity;
import ak.im.ui.activity.UnStableInCallScreen;
import ak.im.utils.DateUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Ringer;
import ak.im.utils.StringUtils2;

import ak.bluetooth.ble.AsimCoreService;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import ak.im.event.MessageContainer;
import ak.im.event.ToastEvent;

import app.res.AppConstants;
import app.res.AppContextHolder;
import app.res.StringIds;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

import ak.im.schedule.Schedulers;

import observer.ResultObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.Jid;

/**
 * Most session fields are read and written through synchronized accessors, because the three
 * worker threads and UI callers use the same singleton.
 */
public class UnstableChatManager {
    /**
     * Maps a message unique id to its local receive time from DateUtils.getCurDateLong, and is
     * created on first use by getRecvTimes. MessageAgeChecker reads it to decide expiry, and it
     * treats a message with no entry here as received at the moment of the check.
     */
    public static Map<String, Long> recvTimes = null; //保存不稳定聊天记录接受时间
    /**
     * Message store keyed by unique id, created on first use as a ConcurrentHashMap by
     * getMessageMap so the aging thread can iterate it while other threads add or remove entries.
     * Display order comes from the numeric ids that storeMessage assigns, not from the map.
     */
    public static Map<String, ChatMessage> messageMap = null;
    /**
     * Source of the numeric ids given by storeMessage; deleteAllUnstableMessage sets it back to 0,
     * so ids start again at "0" after a wipe.
     */
    private long messageIdSeq;   //自增ID
    /**
     * Held as "base@suffix" once set (see setmActiveUnstableChatID); null means no session, and
     * several checks and setters do nothing or return early while it is null.
     */
    private String activeUnstableChatId; //会话id
    private String activeUnstableChatJid; //会话对象
    /**
     * Epoch millis of the last session activity; 0 means none yet, which OutTimeChecker counts as
     * an idle minute instead of measuring an age.
     */
    private long lastActiveMsgTime; // 最后活跃时间
    /**
     * isInviteResponseOutTime compares this value with recvRingTime against a 30-second limit.
     */
    private long inviteTime;   //邀请自己时间
    private long recvRingTime; //收到对方响应时间
    /**
     * Set by handleUnstablePushMessage and consumed and cleared by checkUnstablePush; a newer push
     * replaces one that was not yet consumed.
     */
    private Observable<InviteEvent> pendingInvite;//被邀请事件
    private OutTimeChecker outTimeChecker;//超时检查者
    private HeartbeatThread heartbeatThread;//心跳
    private MessageAgeChecker messageAgeChecker;//不稳定消息销毁
    /**
     * In createUnstableChat an existing session that is not accepted reopens the call screen, and
     * an accepted one opens the chat screen.
     */
    private boolean accepted;//已接收状态
    private String recvSetTime;//接收配置时间
    private String sendSetTime;
    private String currSetTime;
    private String recvConfigTime;
    private String sendConfigTime;
    private Boolean isOver;
    /**
     * Age in seconds after which MessageAgeChecker deletes a message; startmCheckTime sets it back
     * to 15 whenever it starts a new checker.
     */
    private int timerSet;
    private int currentSelect;
    /**
     * Status string per message id; MessageAgeChecker removes the entry when it deletes the
     * message, and deleteAllUnstableMessage leaves it untouched.
     */
    private Map<String, String> fileMsgStatus;
    private Ringer ringer;

    public UnstableChatManager() {
        messageIdSeq = 0;
        activeUnstableChatId = null;
        activeUnstableChatJid = null;
        lastActiveMsgTime = 0;
        inviteTime = 0;
        recvRingTime = 0;
        outTimeChecker = null;
        heartbeatThread = null;
        messageAgeChecker = null;
        accepted = false;
        recvSetTime = null;
        sendSetTime = null;
        currSetTime = null;
        recvConfigTime = null;
        sendConfigTime = null;
        isOver = false;
        timerSet = 15;//默认15秒销毁
        currentSelect = 4;
        fileMsgStatus = new HashMap<>();
        // The Ringer is built once, with the application context, when the singleton is created.
        ringer = new Ringer(AppContextHolder.get());
    }

    /**
     * The instance comes from SingletonHolder, whose class is initialized on first access, so
     * exactly one manager is created.
     */
    public static synchronized UnstableChatManager getIntance() {
        return SingletonHolder.instance;
    }

    private void removeUnstableMessage(String id) {
        getMessageMap().remove(id);
    }

    /**
     * Post-increment: the first call after construction or after a wipe returns 0.
     */
    private long nextMessageId() {
        return messageIdSeq++;
    }

    /**
     * Created on first use; the aging thread and the UI paths all reach the store only through
     * this method.
     */
    private Map<String, ChatMessage> getMessageMap() {
        if (messageMap == null) {
            messageMap = new ConcurrentHashMap<>();
        }
        return messageMap;
    }

    private synchronized long getInviteTime() {
        return inviteTime;
    }

    //比较消息id
    private static int compareById(Map.Entry i, Map.Entry j) {
        // Ids are compared in numeric order: a shorter id sorts first, and ids with the same
        // number of digits are compared as strings.
        String a = ((ChatMessage) i.getValue()).getId();
        String b = ((ChatMessage) j.getValue()).getId();
        // Example: ids "9" and "10" have lengths 1 and 2, so the result is -1 and "9" sorts first,
        // where a plain string comparison would put "10" first.
        if (a.length() != b.length()) {
            return a.length() - b.length();
        }
        return a.compareTo(b);
    }

    //发出邀请事件
    private static void emitInvite(String aimUser, String sessionId, long time,
                                   ObservableEmitter<InviteEvent> emitter) throws Exception {
        // Turns the push fields into one InviteEvent, converting the sender name to a JID, then
        // emits it and completes, so each subscription delivers one event.
        InviteEvent pendingInvite = new InviteEvent();
        //jid
        String jid = StringUtils2.getJidByName(aimUser);
        pendingInvite.jid = jid;
        pendingInvite.chatId = sessionId;
        pendingInvite.time = time;
        emitter.onNext(pendingInvite);
        emitter.onComplete();
    }

    private void removeFileMsgStatus(String id) {
        // The method does nothing when the map is null or empty.
        if (fileMsgStatus != null && !fileMsgStatus.isEmpty()) {
            fileMsgStatus.remove(id);
        }
    }

    /**
     * Drops both the receive time and the stored message; deleting the attachment and the file
     * status is left to the caller.
     */
    private void removeMessageRecord(String id) {
        getRecvTimes().remove(id);   //删除保存的不稳定聊天记录
        removeUnstableMessage(id);
    }

    /**
     * The numeric id is written into the message as a decimal string while the map key stays the
     * unique id, so the number only serves ordering in getUnStableMessageList. Example: the third
     * message stored after a wipe gets id "2".
     */
    private long storeMessage(ChatMessage newMsg) {
        long id = nextMessageId();
        newMsg.setId(id + "");
        getMessageMap().put(newMsg.getUniqueId(), newMsg);
        return id;
    }

    /**
     * Called from getUnStableChatCtrlMessage for config messages and from HeartbeatThread when it
     * starts.
     */
    private void setSendConfigTime(String msg) {
        sendConfigTime = msg;
    }

    /**
     * check if client got unstable chat invitation when off.
     */
    public void checkUnstablePush() {
        //pendingInvite
        if (pendingInvite != null) {
            // The Observable body (emitInvite) runs on the io scheduler, so onNext and its session
            // updates run off the caller's thread.
            pendingInvite.subscribeOn(Schedulers.io()).subscribe(new ResultObserver<InviteEvent>() {
                @Override
                public void onNext(InviteEvent value) {

                    // Passes through setmActiveUnstableChatID, which adds an "@" suffix when the
                    // pushed id has none and starts the timeout checker if none is running.
                    UnstableChatManager.getIntance().setmActiveUnstableChatID(value.chatId);
                    UnstableChatManager.getIntance().setmActiveUnstableChatJID(value.jid);
                    // The invite time is the local moment the invite is handled, not the timestamp
                    // carried by the push.
                    UnstableChatManager.getIntance().setmInviteTime(System.currentTimeMillis());

                    // Broadcast of the "callstate_recvinvite" state, for
                    // UnStableChatStatusReceiver listeners, carrying the peer JID and session id.
                    Intent stateIntent = new Intent(AppConstants.unstableChatCallStateAction);
                    UnStableCallInfo callInfo = new UnStableCallInfo(value.jid,
                            "callstate_recvinvite",value.chatId);
                    stateIntent.putExtra(UnStableChatStatusReceiver.callStateInfoKey,callInfo);
                    AppContextHolder.get().sendBroadcast(stateIntent);

                    //屏幕锁定
                    boolean isLock = AppConfigManager.getInstance().getLockMode() < 3 ? true : false;
                    if (isLock) {
                       AKApplication.forceShowLock();
                    }
                    // A control message of type launch_unstablechat_ring, from this user to the
                    // inviter with the session id as body, handed to
                    // MessageManager.addHandlerIntoRecver.
                    Message callMsg = getUnStableChatCtrlMessage(value.chatId, value.jid,
                            UserManager.getInstance().getUserMe().getJID(), "launch_unstablechat_ring");
                    MessageManager.addHandlerIntoRecver(new SendUnstableChatCtrlHandler(callMsg));

                }
            });
            // Cleared right after subscribing, so each stored invite is delivered at most once
            // even if this method is called again.
            pendingInvite = null;
        }
    }

    /**
     * Branches on the current peer JID: a different peer gets a refusal toast, the same peer
     * reopens the chat, and no session leads to the checks that start a new call or reopen a
     * screen. If the peer is not a contact while the connection is effective, or boundService is
     * null, the method returns without any feedback.
     */
    public void createUnstableChat(final User aimUser, final Activity act, AsimCoreService boundService) {
        String jid = aimUser.getJID();
        String activeJID = getIntance().getmActiveUnstableChatJID();//会话对象
        Log.i("UnStableManager", "security session ,with:" + jid + ",cur owner:" + activeJID);
        // Only one session may exist at a time, so a request for any other peer is refused with a
        // toast.
        if ((activeJID != null) && (!activeJID.equals(jid))) {
            // 不能同时进行大于1个不稳定聊天
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(act, StringIds.only_one_security_session)));
            return;
        } else if ((activeJID != null) && (activeJID.equals(jid))) {
            //already has a existed unstable chat, go to it directly
            Intent intent = new Intent();
            intent.putExtra("message.prop.chattype", "unstable");
            // The "unstable.key" extra is the session owner JID worked out by getUnstableChatOwner
            // from the two users.
            intent.putExtra("unstable.key", getIntance().getUnstableChatOwner(UserManager.getInstance().getUserMe().getJID(), jid));
            intent.putExtra("aim_user", jid);
            intent.setClass(act, NewUnStableChatActivity.class);
            // NEW_TASK lets a caller outside an activity task start it, and SINGLE_TOP reuses an
            // instance already on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            act.startActivity(intent);
            return;
        } else {
            // A session needs the peer in the contact list and an effective XMPP connection.
            if ((UserManager.getInstance().contactersContainsKey(jid))
                    && XMPPConnectionManager.ConnectionState.getInstance().isEffective()) {
                if (!aimUser.isSupportNewUnStableChat()) {
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(act, StringIds.does_not_support_security_session)));

                } else {
                    if (aimUser.isSupportNewUnStableChat()) {
                        //boundService 必须要有否则无法建立会话
                        if (boundService != null) {
                            String username = AppConfigManager.getInstance().getUsername();
                            String aimName = aimUser.getName();
                            // Names with a splicer are cut at the first "#", e.g. "bob#2" becomes
                            // "bob", so the session id is built from the bare name.
                            if (StringUtils2.isContainsSplicer(aimName)) {
                                aimName = aimName.split("#")[0];
                            }
                            //判断session id unstablechat是否可用
                            if (!getIntance().hasActiveUnstableChat(username, aimName)) {
                                //如果不存在active unstableChat 则生成
                                String sessionid = Integer.toString((username + aimName).hashCode());
                                Log.i("UnStableManager", "make_unstablechat_call id:" + sessionid + "***" + username + aimName);
                                // The id must be set before the service call because the call
                                // passes getmActiveUnstableChatID, the full id including the
                                // suffix added by the setter.
                                getIntance().setmActiveUnstableChatID(sessionid);
                                getIntance().setmActiveUnstableChatJID(aimUser.getJID());
                                getIntance().setmInviteTime(System.currentTimeMillis());
                                try {
                                    // A RemoteException is only printed, and the session fields
                                    // set above stay in place.
                                    Log.i("UnStableManager", "make_unstablechat_call");
                                    //创建会话
                                    boundService.make_unstablechat_call(UserManager.getInstance().getUserMe().getJID(),
                                            aimUser.getJID(), getIntance().getmActiveUnstableChatID());
                                } catch (RemoteException re) {
                                    re.printStackTrace();
                                }
                            } else {
                                // An existing session that has not been accepted shows the call
                                // screen again; otherwise the chat activity is opened.
                                if ((getIntance().hasActiveUnstableChat(UserManager.getInstance().getUserMe().getName(),
                                        StringUtils2.getUserNameByJid(aimUser.getJID())))
                                        && (!getIntance().isAccepted())) {
                                    Intent intent = new Intent();
                                    intent.setClass(act, UnStableInCallScreen.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    act.startActivity(intent);
                                } else {
                                    Intent intent = new Intent();
                                    intent.putExtra("message.prop.chattype", "unstable");
                                    intent.putExtra("unstable.key", getIntance().getUnstableChatOwner(UserManager.getInstance().getUserMe().getJID(), jid));
                                    intent.putExtra("aim_user", jid);
                                    intent.setClass(act, NewUnStableChatActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    act.startActivity(intent);
                                    Log.i("UnStableManager", "startActivity unstablechat  owner:" + getIntance().getUnstableChatOwner(UserManager.getInstance().getUserMe().getJID(), jid));
                                }
                            }

                        }
                    } else {
                        Log.i("UnStableManager", "isSupportUnStableChat is false");
                        EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(act, StringIds.un_support_unstable)));
                    }
                }
            } else if (!XMPPConnectionManager.ConnectionState.getInstance().isEffective()) {
                // Only a non-effective connection produces a toast here; a missing contact alone
                // does not.
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(act, StringIds.net_con_unstable)));
            }
        }
    }

    /**
     * delete all unstable messages
     */
    public void deleteAllUnstableMessage() {
        //删除所有不稳定消息记录
        getRecvTimes().clear();
        Map<String, ChatMessage> map = getMessageMap();
        if (map != null) {
            for (Map.Entry<String, ChatMessage> entry : map.entrySet()) {
                ChatMessage msg = entry.getValue();
                MessageManager.getInstance().deleteChatMessageAttachment(msg);
            }
        }
        getMessageMap().clear();
        // Reset so the next stored message gets id 0 again, which keeps the numeric ordering
        // consistent after a wipe.
        messageIdSeq = 0;
    }

    public int getCurrent_select() {
        return currentSelect;
    }

    /**
     * Returns null both when the map is empty and when there is no entry for the id.
     */
    public String getFileMsgStatus(String msgId) {
        if (fileMsgStatus != null && !fileMsgStatus.isEmpty()) {
            return fileMsgStatus.get(msgId);
        }
        return null;
    }

    public Boolean getIsOver() {
        return isOver;
    }


    /**
     * The id must be present in the store; for an absent id msg is null and the getReadStatus call
     * throws NullPointerException.
     */
    public String getReadStatusByUniqueID(String id) {
        ChatMessage msg = getMessageMap().get(id);
        return msg.getReadStatus();
    }

    public synchronized long getRecvRingTime() {
        return recvRingTime;
    }

    public Map<String, Long> getRecvTimes() {    //获取保存的不稳定聊天接受时间
        if (recvTimes == null) {
            recvTimes = new HashMap<String, Long>();
        }
        return recvTimes;
    }

    public int getTimer_set() {
        return timerSet;
    }

    /**
     * Returns null if any of the four arguments is empty. Otherwise it builds a system message
     * whose body is the session id, with the control type and a time string formatted from
     * DateUtils.getRightTime as properties.
     */
    public Message getUnStableChatCtrlMessage(String sessionId, String recver, String from, String type) {
        if (!(StringUtils2.empty(sessionId) || StringUtils2.empty(recver) || StringUtils2.empty(from)
                || StringUtils2.empty(type))) {
            Jid toJid = UserManager.getJid(recver);
            Jid fromJid = UserManager.getJid(from);
            Message msg = new Message(toJid);
            String timeStr = DateUtils.getFullDate(DateUtils.getRightTime());

            msg.setBody(sessionId);
            msg.setFrom(fromJid);
            MessageManager.addProperty(msg, "message.prop.type", "message.prop.type.sys");
            MessageManager.addProperty(msg, "message.prop.sys.msgtype", type);
            // Config messages also record their send time, which the caller can read back through
            // getmSendConfigTime.
            if ("launch_unstablechat_config".equals(type)) {
                //发送给对方时间
                getIntance().setSendConfigTime(timeStr);
            }
            MessageManager.addProperty(msg, "message.prop.time", timeStr);
            return msg;
        }
        return null;
    }

    /**
     * Returns a snapshot sorted by numeric id, so the list follows storage order since the last
     * wipe; later changes to the store do not alter the list already returned.
     */
    public List<ChatMessage> getUnStableMessageList() {

        List<ChatMessage> list = new ArrayList<ChatMessage>();
        List<Map.Entry<String, ChatMessage>> entryList = new ArrayList<>(getMessageMap().entrySet());
        Collections.sort(entryList, (i, j) -> compareById(i, j));
        for (Map.Entry<String, ChatMessage> s : entryList) {
            list.add(s.getValue());
        }
        return list;
    }

    /**
     * Counts messages whose read status equals the given status exactly, across both directions.
     */
    public int getUnStableMsgCountByWithAndReadStatus(String status) {
        int unreadcount = 0;
        for (Map.Entry<String, ChatMessage> entry : getMessageMap().entrySet()) {
            if (entry.getValue().getReadStatus().equals(status)) {
                unreadcount++;
            }
        }
        return unreadcount;
    }

    /**
     * Counts only received messages that are still marked "unread"; sent messages never count.
     */
    public int getUnreadCount() {
        int unreadcount = 0;
        for (Map.Entry<String, ChatMessage> entry : getMessageMap().entrySet()) {
            if ("recv_message".equals(entry.getValue().getDir()) &&
                    "unread".equals(entry.getValue().getReadStatus())) {
                unreadcount++;
            }
        }
        return unreadcount;
    }

    /**
     * Strips both names to the part before "@", then compares the session base id with the hash of
     * each concatenation order. Example: with me "alice" and peer "bob@d", a session created by
     * alice has base hash("alicebob"), so "alice@" plus the XMPP domain is returned; base
     * hash("bobalice") returns the peer. Null when there is no session or neither hash matches.
     */
    public synchronized String getUnstableChatOwner(String owner, String with) {
        String JID = "";
        Log.i("UnStableManager", "dbg is " + with + "**" + getmActiveUnstableChatID_owner());
        if (owner.contains("@")) {
            owner = owner.split("@")[0];
        }
        // The full peer string is kept before stripping, so it can be returned as is when the peer
        // created the session.
        if (with.contains("@")) {
            JID = with;
            with = with.split("@")[0];
        }
        // Valid check.
        {
            if (getmActiveUnstableChatID() == null) {
                return null;
            }
            Log.i("UnStableManager", "dbg is" + owner + with + "***" + Integer.toString((owner + with).hashCode()));
            Log.i("UnStableManager", "dbg is" + with + owner + "***" + Integer.toString((with + owner).hashCode()));
            // The first name of the concatenation is the creator, so a match here means the owner
            // passed in created the session.
            if (getmActiveUnstableChatID_owner().equals(Integer.toString((owner + with).hashCode()))) {
                return owner + "@" + AppConfigManager.getInstance().getServer().getXmppDomain();
            } else if (getmActiveUnstableChatID_owner().equals(Integer.toString((with + owner).hashCode()))) {
                if (!TextUtils.isEmpty(JID)) {
                    return JID;
                }
                // Without a full JID the peer is looked up by name, and a JID is built from the
                // name and the XMPP domain if no user is found.
                User u = UserManager.getInstance().getUserInfoByName(with);
                if (u != null) {
                    return u.getJID();
                }
                return with + "@" + AppConfigManager.getInstance().getServer().getXmppDomain();
            }
            return null;
        }
    }

    public ChatMessage getUnstableMessageByUniqueID(String id) {
        return getMessageMap().get(id);
    }

    public synchronized String getmActiveUnstableChatID() {
        return activeUnstableChatId;
    }

    /**
     * Returns the part of the session id before "@", i.e. the hash base, or "" when there is no
     * session; example: "12345@678..." gives "12345".
     */
    public synchronized String getmActiveUnstableChatID_owner() {
        Log.i("UnStableManager", "getmActiveUnstableChatID is " + getmActiveUnstableChatID());
        if (TextUtils.isEmpty(getmActiveUnstableChatID())) {
            return "";
        }
        if (!getmActiveUnstableChatID().contains("@")) {
            return getmActiveUnstableChatID();
        } else {
            return getmActiveUnstableChatID().split("@")[0];
        }
    }

    public synchronized String getmActiveUnstableChatJID() {
        return activeUnstableChatJid;
    }

    public String getmCurrSetTime() {
        return currSetTime;
    }

    public synchronized long getmLastActiveMsgTime() {
        return lastActiveMsgTime;
    }

    public String getmRecvConfigTime() {
        return recvConfigTime;
    }

    public String getmRecvSetTime() {
        return recvSetTime;
    }

    public String getmSendConfigTime() {
        return sendConfigTime;
    }

    public String getmSendSetTime() {
        return sendSetTime;
    }

    //处理不稳定会话推送
    public void handleUnstablePushMessage(JSONObject object) {
        Log.i("UnStableManager", "check unstable info:" + object);
        String sender = object.getString("sender");
        String sessionId = object.getString("sessionid");
        String timeGet = object.getString("timestamp");
        long timeOfPush = Long.parseLong(timeGet);

        long timeNow = DateUtils.getRightTime();

        // Math.abs rejects pushes more than 300000 ms (five minutes) from now in either direction;
        // example: a push 6 minutes old gives 360000 > 300000 and is cancelled.
        if (Math.abs(timeNow - timeOfPush) > 300000L) {
            Log.w("UnStableManager", "illegal unstable time:" + timeOfPush + ",cur time:" + timeNow);
            //Set invalid , response to server that time is error.
            Message callMsg = getUnStableChatCtrlMessage(sessionId, sender,
                    UserManager.getInstance().getUserMe().getJID(), "launch_unstablechat_cancle");
            // The cancel message goes through addHandlerIntoSender, unlike the ring message in
            // checkUnstablePush.
            MessageManager.addHandlerIntoSender(new SendUnstableChatCtrlHandler(callMsg));
        } else {
            //notice new pending invite
            pendingInvite = Observable.create(
                    emitter -> emitInvite(sender, sessionId, timeOfPush, emitter));
        }
    }

    /**
     * True if the session base equals the hash of either concatenation order, so either user may
     * be passed first; false when there is no session.
     */
    public synchronized boolean hasActiveUnstableChat(String with, String owner) {
        if (with.contains("@")) {
            with = with.split("@")[0];
        }
        if (owner.contains("@")) {
            owner = owner.split("@")[0];
        }
        if (getmActiveUnstableChatID() == null) {
            return false;
        }
        return getmActiveUnstableChatID_owner().equals(Integer.toString((with + owner).hashCode())) ||
                getmActiveUnstableChatID_owner().equals(Integer.toString((owner + with).hashCode()));
    }

    public synchronized boolean isAccepted() {
        return accepted;
    }

    //判断是否超时
    public synchronized boolean isInviteResponseOutTime(String chatId) {
        if (StringUtils2.empty(chatId)) {
            return true;
        }
        if (!chatId.equals(getmActiveUnstableChatID())) {
            Log.i("UnStableManager", "isInviteResponseOutTime check id:" + chatId + " now id :" + getmActiveUnstableChatID() + " ;not noe id so return false;");
            return false;
        }

        if (getRecvRingTime() == 0) {
            return true;
        } else if (chatId.equals(getmActiveUnstableChatID())) {
            return (getRecvRingTime() - getInviteTime()) > 30000 ? true : false;
        } else {
            return true;
        }

    }

    /**
     * Records the local receive time before storing, so the aging countdown starts at save time;
     * the numeric id assigned is returned.
     */
    public long saveUnstableMessage(ChatMessage chatMessage) {
        getRecvTimes().put(chatMessage.getUniqueId(), DateUtils.getCurDateLong());
        return storeMessage(chatMessage);
    }

    public synchronized void setAccepted(boolean accept) {
        accepted = accept;
    }

    public void setCurrent_select(int current_select) {
        currentSelect = current_select;
    }

    public void setIsOver(Boolean message) {
        isOver = message;
    }

    /**
     * Ignored when no heartbeat thread is running.
     */
    public synchronized void setRecvHeart(boolean recv) {
        if (heartbeatThread != null) {
            heartbeatThread.setRecvHeart(recv);
        }
    }

    /**
     * Sets the miss counter directly; like setRecvHeart it is ignored when no heartbeat thread
     * exists.
     */
    public synchronized void setRecvHeartCount(int recv) {
        if (heartbeatThread != null) {
            heartbeatThread.setCount(recv);
        }
    }

    public synchronized void setRecvRingTime(long time) {
        recvRingTime = time;
    }

    public void setTimer_set(int timer_set) {
        timerSet = timer_set;
    }

    /**
     * A non-null id without "@" gets "@" plus its own hashCode and the current time appended, e.g.
     * "12345" becomes "12345@" + hash of "12345" + the time; an id that already has "@" is kept.
     * Null resets every session field and stops the three threads.
     */
    public synchronized void setmActiveUnstableChatID(String id) {
        Log.i("UnStableManager", "dbg is " + id);
        if (id != null) {
            if (!id.contains("@")) {
                String suffix = Integer.toString(id.hashCode()) + DateUtils.getCurDateLong();
                activeUnstableChatId = id + "@" + suffix;
            } else {
                activeUnstableChatId = id;
            }
            //开启线程
            if (outTimeChecker == null) {
                //超时退出线程
                outTimeChecker = new OutTimeChecker();
                // Started only if none exists, so setting a new id during a session keeps the
                // running checker.
                outTimeChecker.start();
            }
            Log.i("UnStableManager", "set id :" + activeUnstableChatId);
        } else {
            activeUnstableChatId = null;
            setmInviteTime(0);
            setRecvRingTime(0);
            setmActiveUnstableChatJID(null);
            setmLastActiveMsgTime(0);
            setAccepted(false);
            setmCurrSetTime(null);
            if (outTimeChecker != null) {
                // The threads are not interrupted; each leaves its loop when it next reads the
                // cleared flag, after its current sleep of up to 60 s, 5 s or 1 s.
                outTimeChecker.setRun(false);
                outTimeChecker = null;
            }
            if (heartbeatThread != null) {
                heartbeatThread.setRun(false);
                heartbeatThread = null;
            }
            if (messageAgeChecker != null) {
                messageAgeChecker.setRun(false);
                messageAgeChecker = null;
            }
        }
    }

    public synchronized void setmActiveUnstableChatJID(String aimJID) {
        activeUnstableChatJid = aimJID;
    }

    public synchronized void setmCurrSetTime(String currSetTime) {
        this.currSetTime = currSetTime;
    }

    public synchronized void setmInviteTime(long inviteTime) {
        this.inviteTime = inviteTime;
    }

    /**
     * Ignored while there is no session, so activity cannot be recorded outside a session.
     */
    public synchronized void setmLastActiveMsgTime(long lastActiveMsgTime) {
        // Can not set active time if session is closed.
        if (getmActiveUnstableChatID() != null) {
            Log.i("UnStableManager", "setmLastActiveMsgTime :" + lastActiveMsgTime);
            this.lastActiveMsgTime = lastActiveMsgTime;
        }
    }

    public void setmRecvConfigTime(String recvConfigTime) {
        this.recvConfigTime = recvConfigTime;
    }

    /**
     * Also updates currSetTime, so currSetTime holds whichever of the receive or send set time was
     * written last.
     */
    public void setmRecvSetTime(String time) {
        recvSetTime = time;
        setmCurrSetTime(time);
    }

    public void setmSendSetTime(String time) {
        sendSetTime = time;
        setmCurrSetTime(time);
    }

    /**
     * Rings with the system default ringtone URI.
     */
    public synchronized void startRing(String description) {

        if (ringer != null) {
            ringer.ring(description, Settings.System.DEFAULT_RINGTONE_URI.toString());
        }
    }

    /**
     * Starts a checker only if none exists; each new start resets the timer to 15 seconds and the
     * selection to 4. The MediaPlayer lets the checker keep audio and video messages while
     * playback is running.
     */
    public synchronized void startmCheckTime(MediaPlayer m) {
        if (messageAgeChecker == null) {
            messageAgeChecker = new MessageAgeChecker(m);
            timerSet = 15;
            currentSelect = 4;
            messageAgeChecker.start();
        }
    }

    /**
     * Starts the heartbeat only if none is running; setmActiveUnstableChatID(null) stops it.
     */
    public synchronized void startmOutHeartCheck() {
        if (heartbeatThread == null) {
            heartbeatThread = new HeartbeatThread();
            heartbeatThread.start();
        }

    }

    public synchronized void stopRing() {
        if (ringer != null) {
            ringer.stopRing();
        }
    }

    /**
     * Creates the map if needed and overwrites any earlier status for the same id.
     */
    public void updateFileMsgStatus(String id, String status) {
        if (fileMsgStatus == null) {
            fileMsgStatus = new HashMap<String, String>();
        }
        fileMsgStatus.put(id, status);
    }

    public ChatMessage updateReadStatusByUniqueID(String id, String status) {
        ChatMessage msg = getMessageMap().get(id);
        if (msg != null) {
            String oldStatus = msg.getReadStatus();
            // A change is applied only from "unread" (to any status) or from "peer_received" to
            // "peer_read". Any other transition is ignored, but the message is still returned.
            if ("unread".equals(oldStatus)) {
                msg.setReadStatus(status);
            } else {
                if (!"peer_received".equals(oldStatus)
                        || !"peer_read".equals(status)) {
                    //do nothing
                } else {
                    msg.setReadStatus(status);
                }
            }
        } else {
            Log.e("UnStableManager", "get message from map is null");
        }
        return msg;
    }

    /**
     * Scans entries comparing each message's unique id, sets the send status on the first match
     * and returns it, or returns null when none matches.
     */
    public ChatMessage updateSendStatus(String id, String status) {
        Set<Map.Entry<String, ChatMessage>> entrys = getMessageMap().entrySet();
        for (Map.Entry<String, ChatMessage> entry : entrys) {
            if (entry.getValue().getUniqueId().equals(id)) {
                entry.getValue().setStatus(status);
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Replaces only an entry that already exists, so an unknown message is not added; the new
     * object keeps its own id because storeMessage is not run again.
     */
    public void updateUnStableIMMessage(ChatMessage message) {
        if (getMessageMap().get(message.getUniqueId()) != null) {
            getMessageMap().put(message.getUniqueId(), message);
        }
    }

    /**
     * Carries the push data from emitInvite to the subscriber in checkUnstablePush.
     */
    public static final class InviteEvent {
        public String chatId;
        public String jid;
        public long time;
    }

    //单例
    private static class SingletonHolder {
        private static UnstableChatManager instance = new UnstableChatManager();
    }

    /**
     * Every 5 s it checks whether a heartbeat was received; each miss adds one to the count and a
     * received heartbeat sets it to 0. After five misses in a row it ends the session locally and
     * tells the peer, otherwise it sends its own heartbeat. recvHeart is set only from outside
     * through setRecvHeart.
     */
    class HeartbeatThread extends Thread {
        private volatile boolean running = true;
        private volatile boolean recvHeart = false;
        private volatile int count = 0;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public boolean isRecvHeart() {
            return recvHeart;
        }

        public void setRecvHeart(boolean recvHeart) {
            this.recvHeart = recvHeart;
        }

        public boolean isRun() {
            return running;
        }

        public void setRun(boolean b) {
            running = b;
        }

        @Override
        public void run() {
            super.run();
            try {
                // At start the same time string is stored as both the send and the receive config
                // time.
                String timeStr = DateUtils.getFullDate(DateUtils.getRightTime());
                UnstableChatManager.getIntance().setSendConfigTime(timeStr);
                UnstableChatManager.getIntance().setmRecvConfigTime(timeStr);
                while (isRun()) {
                    Log.i("UnStableManager", "check heart running");
                    // It sleeps before the first check, so the first heartbeat goes out about 5 s
                    // after start.
                    Thread.sleep(5000L);
                    Log.i("UnStableManager", "heart msg : " + isRecvHeart());
                    if (isRecvHeart()) {
                        setCount(0);
                    } else {
                        setCount(getCount() + 1);
                    }
                    Log.d("UnStableManager", "count :" + getCount());

                    // Example: recvHeart stays false for five ticks, so the count reaches 5 after
                    // about 25 s and teardown runs. Checking isRun again skips teardown if the
                    // thread was stopped during the sleep.
                    if (getCount() >= 5 && isRun()) {
                        //提示用户离线，退出
                        Log.i("UnStableManager", "do not recv heart msg show offline toast");
                        EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringUtils2.getStrByResId(StringIds.unstablechatcall_state_unstablechatcalling1)
                                + StringUtils2.getStrByResId(StringIds.has_offline)));
                        // isOver is set before the wipe so MessageAgeChecker pauses its aging
                        // pass.
                        UnstableChatManager.getIntance().setIsOver(true);
                        UnstableChatManager.getIntance().deleteAllUnstableMessage();
                        //告知对方已经退出
                        Jid toJid = UserManager.getJid(UnstableChatManager.this.getmActiveUnstableChatJID());
                        Message msg = new Message(toJid);
                        msg.setBody(getmActiveUnstableChatID());
                        msg.setFrom(UserManager.getJid(UserManager.getInstance().getUserMe().getJID()));
                        MessageManager.addProperty(msg, "message.prop.type", "message.prop.type.sys");
                        MessageManager.addProperty(msg, "message.prop.sys.msgtype", "destroy_unstatblechat_in");
                        MessageManager.addProperty(msg, "message.prop.time", DateUtils.getFullDate(DateUtils.getCurDateLong()));
                        // After the destroy message is sent the loop ends; this thread does not
                        // clear the session id itself.
                        new SendUnstableChatCtrlHandler(msg).execute();
                        break;
                    }
                    if (isRun()) {
                        Log.i("UnStableManager", "send heart msg");
                        Jid toJid = UserManager.getJid(UnstableChatManager.this.getmActiveUnstableChatJID());
                        Message msg = new Message(toJid);
                        msg.setBody(getmActiveUnstableChatID());
                        msg.setFrom(UserManager.getJid(UserManager.getInstance().getUserMe().getJID()));
                        MessageManager.addProperty(msg, "message.prop.type", "message.prop.type.sys");
                        MessageManager.addProperty(msg, "message.prop.sys.msgtype", "unstablechat_heart");
                        MessageManager.addProperty(msg, "message.prop.time", DateUtils.getFullDate(DateUtils.getCurDateLong()));
                        new SendUnstableChatCtrlHandler(msg).execute();
                    } else {
                        Log.i("UnStableManager", "check heart stop");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Alternates between two inner loops: while isOver is true it only sleeps, and while it is
     * false it checks every stored message once a second and deletes those older than timerSet.
     */
    class MessageAgeChecker extends Thread {

        protected MediaPlayer player;
        private volatile boolean running = true;
        public MessageAgeChecker(MediaPlayer mediaPlayer) {
            player = mediaPlayer;
            // isOver is set to false here, so a new checker starts in its aging state.
            UnstableChatManager.getIntance().setIsOver(false);
        }

        public boolean isRun() {
            return running;
        }

        public void setRun(boolean b) {
            running = b;
        }

        @Override
        public void run() {
            while (running) {
                // While isOver is true the checker only sleeps, and aging resumes when isOver goes
                // back to false. The running flag is also tested by both inner loops.
                while (running && UnstableChatManager.getIntance().getIsOver()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                while (running && !UnstableChatManager.getIntance().getIsOver()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The keySet of the ConcurrentHashMap is weakly consistent, so entries can be
                    // removed during this loop without a ConcurrentModificationException.
                    Map<String, ChatMessage> msgMap = getMessageMap();
                    Set<String> msgIDs = msgMap.keySet();
                    //遍历消息判断是否需要移除
                    for (String messageID : msgIDs) {
                        Long ageTime = getRecvTimes().get(messageID);
                        long currSysTime = DateUtils.getCurDateLong();
                        Log.i("UnStableManager", "msg's age(generated in local) time :" + ageTime);
                        Log.i("UnStableManager", "current system time :" + currSysTime);
                        // A message with no receive time counts as just received for this tick
                        // only; the value is not written back.
                        if (ageTime == null) {
                            ageTime = DateUtils.getCurDateLong();
                        }
                        //计算是否需要清除消息；
                        boolean needCheckTime = ((ageTime + (1000 * timerSet)) <= currSysTime) ? true : false;
                        Log.w("UnStableManager", "we need check time diff:" + needCheckTime);
                        //需要移除消息
                        if (needCheckTime) {
                            //get msgs on basis of unStable msg ids
                            ChatMessage msg = msgMap.get(messageID);
                            // The message may have been removed between reading the key set and
                            // this lookup, so only its leftover receive time is dropped.
                            if (msg == null) {
                                Log.w("UnStableManager", "msg is gone from local map so remove it from time map");
                                getRecvTimes().remove(messageID);
                            } else {
                                //需要判断是否加过密，否则就不删除，然后直接更新当前系统事件，等待密钥生效。
                                if (msg.getSecurity().contains("encryption")       //收到的消息并且开启密钥加密后未阅读的消息不做处理
                                        && msg.getDir().equals("recv_message")
                                        && !AKeyManager.isSecurity()
                                        && "unread".equals(msg.getReadStatus())) {
                                    // An unread, received, encrypted message while
                                    // AKeyManager.isSecurity() is false gets its receive time
                                    // reset to now, so it is kept a full timer period longer on
                                    // each tick until it is read or that state changes.
                                    UnstableChatManager.getIntance().getRecvTimes().put(messageID, DateUtils.getCurDateLong());
                                } else if (msg.getType().equals("audio") ||
                                        msg.getType().equals("video")) {
                                    // While the player is playing, every expired audio or video
                                    // message is kept, not just the one playing, and it is checked
                                    // again next second.
                                    if (player.isPlaying()) {

                                    } else {
                                        //remove record from local map
                                        UnstableChatManager.getIntance().removeMessageRecord(messageID);
                                        // The attachment is deleted after the records are removed,
                                        // then a MessageContainer is posted on EventBus so the UI
                                        // can drop the message.
                                        MessageManager.getInstance().deleteChatMessageAttachment(msg);
                                        removeFileMsgStatus(messageID);

                                        //notify ui to remove msg from list
                                        EventBus.getDefault().post(new MessageContainer(msg));
                                    }
                                } else {
                                    //remove record from local map
                                    UnstableChatManager.getIntance()
                                            .removeMessageRecord(messageID);
                                    //delete message attachment
                                    MessageManager.getInstance().deleteChatMessageAttachment(msg);
                                    removeFileMsgStatus(messageID);
                                    //notify ui to remove msg from list
                                    EventBus.getDefault().post(new MessageContainer(msg));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 聊天超时时间
     */
    class OutTimeChecker extends Thread {
        /**
         * Cleared by setRun(false) from setmActiveUnstableChatID(null); checked after each sleep.
         */
        private volatile boolean running = true;
        /**
         * Counts minutes with no activity time; the destroy notice is sent from the fifth such
         * minute on.
         */
        private int idleCount = 0;

        public boolean isRun() {
            return running;
        }

        public void setRun(boolean b) {
            running = b;
        }

        @Override
        public void run() {
            super.run();
            try {
                while (isRun()) {
                    Log.i("UnStableManager", "check out time running");
                    // One check per minute, so stopping the thread can take up to 60 s to take
                    // effect.
                    Thread.sleep(60000L);
                    // No activity recorded yet: idle minutes are counted instead of measuring an
                    // age.
                    if (getmLastActiveMsgTime() == 0 && isRun()) {    //如果最后一条消息活跃时间为0并且isRun为true
                        idleCount++;
                        if (idleCount > 4) {
                            // The toast is shown only when the peer is found among the contacts;
                            // the destroy message is sent either way.
                            User u = UserManager.getInstance().getUserIncontacters(getmActiveUnstableChatJID());
                            if (u != null) {
                                Log.i("UnStableManager", "show offline toast");
                                EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringUtils2.getStrByResId(StringIds.with)
                                        + u.getDisplayName() + StringUtils2.getStrByResId(StringIds.the) + StringUtils2.getStrByResId(StringIds.unstablechatcall_state_unstablechatcalling1)
                                        + StringUtils2.getStrByResId(StringIds.has_outtime)));
                            }
                            //告知对方已经退出
                            Jid toJid = UserManager.getJid(UnstableChatManager.this.getmActiveUnstableChatJID());
                            Message msg = new Message(toJid);
                            msg.setBody(getmActiveUnstableChatID());
                            msg.setFrom(UserManager.getJid(UserManager.getInstance().getUserMe().getJID()));
                            MessageManager.addProperty(msg, "message.prop.type", "message.prop.type.sys");
                            MessageManager.addProperty(msg, "message.prop.sys.msgtype", "destroy_unstatblechat_in");
                            MessageManager.addProperty(msg, "message.prop.time", DateUtils.getFullDate(DateUtils.getCurDateLong()));
                            new SendUnstableChatCtrlHandler(msg).execute();
                        }
                    } else if (getmLastActiveMsgTime() == 0 || !isRun()) {
                        Log.i("UnStableManager", "not run or no msg");
                    } else {
                        Log.i("UnStableManager", "last msgtime def :" + (System.currentTimeMillis() - getmLastActiveMsgTime()));
                        // 240000 ms is four minutes since the last activity; example: last
                        // activity at 0 ms, check at 270000 ms gives 270000 >= 240000 and
                        // teardown. With one check per minute teardown happens between four and
                        // five minutes after the last activity.
                        if ((System.currentTimeMillis() - getmLastActiveMsgTime()) >= 240000L) {
                            //已经离线,告知对方已经退出。
                            //set teardown state.
                            Log.i("UnStableManager", "unstable msg out time");
                            // isOver is set first so MessageAgeChecker pauses before all messages
                            // are wiped.
                            UnstableChatManager.getIntance().setIsOver(true);
                            UnstableChatManager.getIntance().deleteAllUnstableMessage();
                            User u = UserManager.getInstance().getUserIncontacters(getmActiveUnstableChatJID());
                            if (u != null) {
                                Log.i("UnStableManager", "show offline toast");
                                Context context = AppContextHolder.get();
                                EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, StringIds.with)
                                        +u.getDisplayName()+ LocalizedStringUtil.getString(context, StringIds.the) + LocalizedStringUtil.getString(context, StringIds.unstablechatcall_state_unstablechatcalling1)
                                        + LocalizedStringUtil.getString(context, StringIds.has_outtime)));
                            }
                            //告知对方已经退出
                            Jid toJid = UserManager.getJid(UnstableChatManager.this.getmActiveUnstableChatJID());
                            // The destroy message carries the session id as body and is addressed
                            // to the current peer JID, like the one sent by HeartbeatThread.
                            Message msg = new Message(toJid);
                            msg.setBody(getmActiveUnstableChatID());
                            msg.setFrom(UserManager.getJid(UserManager.getInstance().getUserMe().getJID()));
                            MessageManager.addProperty(msg, "message.prop.type", "message.prop.type.sys");
                            MessageManager.addProperty(msg, "message.prop.sys.msgtype", "destroy_unstatblechat_in");
                            MessageManager.addProperty(msg, "message.prop.time", DateUtils.getFullDate(DateUtils.getCurDateLong()));
                            new SendUnstableChatCtrlHandler(msg).execute();
                        } else {
                            Log.i("UnStableManager", "unstable msg not out time");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
