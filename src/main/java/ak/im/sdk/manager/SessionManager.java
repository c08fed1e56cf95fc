package ak.im.sdk.manager;

import ak.im.module.AKSessionBean;
import ak.im.module.ChatHisBean;
import ak.im.module.ChatMessage;
import ak.im.module.FeedbackSession;
import ak.im.module.Group;
import ak.im.ui.activity.IBaseActivity;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.TimeUtils;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import ak.im.module.TranslateConfigData;
import ak.im.ui.activity.NewBroadcastActivity;
import app.smack.TranslateSessionInfoSetIQ;
import com.asim.protobuf.Akeychat;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.db.DataBaseHelper;
import app.smack.ChangedFeedbackSyncIQ;
import app.smack.ChangedMessageSyncIQ;
import app.smack.DeleteSessionIq;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The chat sessions of the signed-in account, one per peer: kept in memory by peer JID and in
 * the msg_session table, with their unread counts and message sequence numbers.
 */
public class SessionManager {
    private static final String TAG = "SessionManager";
    private static final String TABLE = "msg_session";

    private static final SessionManager sInstance = new SessionManager();

    public static SessionManager getInstance() {
        return sInstance;
    }

    private DataBaseHelper dbHelper;
    private final Map<String, AKSessionBean> sessions = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, AKSessionBean> feedbackSessionMap = new ConcurrentHashMap<>();
    /** Peers with a session opened on this device but not yet known to the server. */
    private final Map<String, Boolean> tempSessionWithMap = new ConcurrentHashMap<>();
    /** Tip messages already shown, by peer. */
    private final Map<String, String> tipsMap = new ConcurrentHashMap<>();

    /** Loads the stored sessions. */
    public void init(DataBaseHelper helper) {
        dbHelper = helper;
        sessions.clear();
        java.util.List<AKSessionBean> stored = helper.queryForList((c, i) -> {
            AKSessionBean b = new AKSessionBean();
            b.setWith(c.getString(c.getColumnIndexOrThrow("with")));
            b.setSessionId(c.getString(c.getColumnIndexOrThrow("session_id")));
            b.setChatType(c.getString(c.getColumnIndexOrThrow("chat_type")));
            b.setUnread(c.getInt(c.getColumnIndexOrThrow("unread")));
            b.setPremierTime(c.getLong(c.getColumnIndexOrThrow("premier_time")));
            b.setFirstMessageSeqNo(c.getLong(c.getColumnIndexOrThrow("first_message_seq_no")));
            b.setLastMessageSeqNo(c.getLong(c.getColumnIndexOrThrow("last_message_seq_no")));
            b.setFetchedFirstSeqNo(c.getLong(c.getColumnIndexOrThrow("fetch_first_seq")));
            b.setFetchedLastSeqNo(c.getLong(c.getColumnIndexOrThrow("fetch_last_seq")));
            b.setLocalLastMessageSeq(c.getLong(c.getColumnIndexOrThrow("last_local_message_seq")));
            b.setReadStatus(c.getInt(c.getColumnIndexOrThrow("session_read_status")) == 1);
            return b;
        }, "select * from " + TABLE, null);
        if (stored != null) {
            for (AKSessionBean b : stored) sessions.put(b.getWith(), b);
        }
    }

    public AKSessionBean getAKSession(String with) {
        return with == null ? null : sessions.get(with);
    }

    public AKSessionBean getAKSessionBySessionId(String sessionId) {
        if (sessionId == null) return null;
        for (AKSessionBean b : sessions.values()) {
            if (sessionId.equals(b.getSessionId())) return b;
        }
        return null;
    }

    /** The id of the session with a peer: the same on both sides, from the two user names. */
    public String generateSessionID(String with) {
        return StringUtils2.getSessionIdByName(AppConfigManager.getInstance().getUsername(),
                StringUtils2.getUserNameByJid(with));
    }

    public int getUnread(String with) {
        AKSessionBean b = getAKSession(with);
        return b == null ? 0 : b.getUnread();
    }

    public int getTotalUnread() {
        int total = 0;
        for (AKSessionBean b : sessions.values()) total += b.getUnread();
        return total;
    }

    /** Messages older than this time were cleared from the session; 0 when none were. */
    public long getPremierTime(String with) {
        AKSessionBean b = getAKSession(with);
        return b == null || b.getPremierTime() == null ? 0 : b.getPremierTime();
    }

    public ConcurrentHashMap<String, AKSessionBean> getFeedbackSessionMap() {
        return feedbackSessionMap;
    }

    public Map<String, Boolean> getTempSessionWithMap() {
        return tempSessionWithMap;
    }

    public void clearTipsMap() {
        tipsMap.clear();
    }

    private void update(String with, ContentValues values) {
        if (dbHelper == null) {
            Log.w(TAG, "db helper is null, session of " + with + " kept in memory only");
            return;
        }
        dbHelper.update(TABLE, values, "with=?", new String[]{with});
    }

    public void updateSessionByValues(ContentValues values, String with) {
        update(with, values);
    }

    /** Lowers the unread count by count, never below zero. */
    /** Lowers the session's unread count by {@code count}; returns the count left (0 without a session). */
    public int updateSessionUnreadCountReduce(String with, int count, boolean security) {
        AKSessionBean b = getAKSession(with);
        if (b == null) return 0;
        b.setUnread(Math.max(0, b.getUnread() - count));
        ContentValues cv = new ContentValues();
        cv.put("unread", b.getUnread());
        update(with, cv);
        return b.getUnread();
    }

    public void updateSessionReadStatus(String with, boolean read) {
        AKSessionBean b = getAKSession(with);
        if (b != null) b.setReadStatus(read);
        ContentValues cv = new ContentValues();
        cv.put("session_read_status", read ? 1 : 0);
        update(with, cv);
    }

    /** The range of messages fetched from the server for the session. */
    public void updateSessionFetchedInfoSync(long first, long last, String with) {
        AKSessionBean b = getAKSession(with);
        if (b == null) return;
        b.setFetchedFirstSeqNo(first);
        b.setFetchedLastSeqNo(last);
        ContentValues cv = new ContentValues();
        cv.put("fetch_first_seq", first);
        cv.put("fetch_last_seq", last);
        update(with, cv);
    }

    public void updateSessionFirstSeqInfoSync(long seq, String with) {
        AKSessionBean b = getAKSession(with);
        if (b == null) return;
        b.setFirstMessageSeqNo(seq);
        ContentValues cv = new ContentValues();
        cv.put("first_message_seq_no", seq);
        update(with, cv);
    }

    public void clearSessionLastTopSync(String with) {
        AKSessionBean b = getAKSession(with);
        if (b != null) b.setLastTopMessage(null);
    }

    public void updateSessionReadSeq(AKSessionBean bean) {
        ContentValues cv = new ContentValues();
        cv.put("session_read_seq_local", bean.getReadLocalSeq());
        cv.put("session_read_msg_time", bean.getReadLocalMsgTime());
        cv.put("session_read_seq_server", bean.getReadServerSeq());
        cv.put("session_read_seq_local_ui_top", bean.getReadLocalMsgUiTop());
        update(bean.getWith(), cv);
    }

    /** Forgets the session with a peer, here and in the table. */
    public void deleteLocalSession(String with) {
        sessions.remove(with);
        tempSessionWithMap.remove(with);
        if (dbHelper != null) dbHelper.deleteByCondition(TABLE, "with=?", new String[]{with});
    }

    /** A received message counts as unread in its session unless it is already read. */
    public void updateSessionUnreadCountByDefault(ChatMessage message) {
        if (message == null || message.getWith() == null) return;
        if (!"recv_message".equals(message.getDir()) || "read".equals(message.getReadStatus())) return;
        AKSessionBean b = getAKSession(message.getWith());
        if (b == null) {
            b = new AKSessionBean();
            b.setWith(message.getWith());
            b.setChatType(message.getChatType());
            b.setSessionId(generateSessionID(message.getWith()));
            sessions.put(b.getWith(), b);
            if (dbHelper != null) {
                ContentValues cv = new ContentValues();
                cv.put("with", b.getWith());
                cv.put("chat_type", b.getChatType());
                cv.put("session_id", b.getSessionId());
                dbHelper.insert(TABLE, cv);
            }
        }
        // its sequence number is the session's latest now: setUnread compares it with the read one
        if (b.getLastMessageSeqNo() < message.getmSeqNO()) b.setLastMessageSeqNo(message.getmSeqNO());
        b.setUnread(b.getUnread() + 1);
        ContentValues cv = new ContentValues();
        cv.put("unread", b.getUnread());
        update(b.getWith(), cv);
    }

    /** The session's last message was deleted: the one before it becomes the last. */
    public void updateSessionLastMsgWhenDelLastMsg(ChatMessage deleted) {
        if (deleted == null) return;
        AKSessionBean b = getAKSession(deleted.getWith());
        if (b == null) return;
        ChatMessage last = MessageManager.getLastSessionMessage(deleted.getWith());
        b.setLastMessage(last == null ? null : last.getContent());
        if ("unread".equals(deleted.getReadStatus())) updateSessionUnreadCountReduce(deleted.getWith(), 1, false);
    }

    /** A message of the session was deleted by its id (a destroy receipt). */
    public void changeSessionWhenDelete(String with, String uniqueId) {
        ChatMessage m = new ChatMessage();
        m.setWith(with);
        m.setUniqueId(uniqueId);
        updateSessionLastMsgWhenDelLastMsg(m);
    }

    /** The last sent or received message of the session. */
    public ChatMessage getLastMessage(String with) {
        return MessageManager.getLastSessionMessage(with);
    }

    /** The sequence number carried by a stored stanza; -1 when it has none. */
    public static long getMsgSeq(String stanza) {
        try {
            Object seq = MessageManager.getProperty(MessageManager.parsePacket(stanza), "message.prop.seqno");
            return seq == null ? -1 : Long.parseLong(seq.toString());
        } catch (Exception e) {
            Log.w(TAG, "no seq in last message: " + e.getMessage());
            return -1;
        }
    }

    private String sessionColumn(String with, String column) {
        if (dbHelper == null || with == null) return null;
        return dbHelper.queryForObject((c, i) -> c.getString(0), "select " + column + " from " + TABLE + " where with=?",
                new String[]{with});
    }

    /** Whether the message is the last encrypted one of the session. */
    public boolean isCurrentMsgSecurity(String with, String uniqueId) {
        return uniqueId != null && uniqueId.equals(sessionColumn(with, "last_uid_security"));
    }

    public boolean isCurrentMultiMsgSecurity(String with, String uniqueId) {
        return uniqueId != null && uniqueId.equals(sessionColumn(with, "last_multi_uid_security"));
    }

    public boolean getReadStatusByWith(String with) {
        AKSessionBean b = getAKSession(with);
        return b != null && b.isReadStatus();
    }

    /** A session opened by a forward or a new chat, not yet read; false when it has no session here yet. */
    public boolean updateSessionReadStatusForCreate(String with, boolean read) {
        if (with == null) return false;
        tempSessionWithMap.put(with, read);
        boolean known = getAKSession(with) != null;
        updateSessionReadStatus(with, read);
        return known;
    }

    /** The sequence number of the last message stored here for the session, and the server's last one it raises (queryLastSeqTime reads it). */
    public void updateSessionLocalLastMessageSeq(ChatMessage message) {
        if (message == null || message.getmSeqNO() <= 0) return;
        AKSessionBean b = getAKSession(message.getWith());
        if (b == null || b.getLocalLastMessageSeq() >= message.getmSeqNO()) return;
        b.setLocalLastMessageSeq(message.getmSeqNO());
        if (b.getLastMessageSeqNo() < message.getmSeqNO()) b.setLastMessageSeqNo(message.getmSeqNO());
        ContentValues cv = new ContentValues();
        cv.put("last_local_message_seq", message.getmSeqNO());
        cv.put("last_message_seq_no", b.getLastMessageSeqNo());
        update(b.getWith(), cv);
    }

    /** Clears the unread count of the session here; the server learns it from the read receipts. */
    public void cleanUnreadMsgOnRemoteAndLocalByWith(String with, int unread, String time) {
        AKSessionBean b = getAKSession(with);
        if (b != null) b.setUnread(unread);
        ContentValues cv = new ContentValues();
        cv.put("unread", unread);
        update(with, cv);
        ContentValues read = new ContentValues();
        read.put("readStatus", "read");
        if (dbHelper != null) {
            dbHelper.update("im_msg_his", read, "with=? and readStatus='unread' and timestamp<=?",
                    new String[]{with, String.valueOf(parseTime(time))});
        }
    }

    public void updateSessionUnreadCountByWith(String with, int unread, String time) {
        cleanUnreadMsgOnRemoteAndLocalByWith(with, unread, time);
    }

    public void cleanAllUnreadMsgRemoteAndLocalByWith(ChatHisBean bean, String chatType) {
        if (bean == null) return;
        cleanUnreadMsgOnRemoteAndLocalByWith(bean.getWith(), 0, String.valueOf(TimeUtils.getRightTime()));
    }

    private static long parseTime(String time) {
        try {
            return Long.parseLong(time);
        } catch (Exception e) {
            return TimeUtils.getRightTime();
        }
    }

    /** Forgets the sessions of the groups the account left (no longer in the list). */
    public void removeSessionByGroupAndSync(List<Group> groups) {
        Set<String> kept = new HashSet<>();
        for (Group g : groups) kept.add(g.getName());
        for (AKSessionBean b : new ArrayList<>(sessions.values())) {
            if ("group".equals(b.getChatType()) && !kept.contains(b.getWith())) deleteLocalSession(b.getWith());
        }
    }

    /** Everything before the time was destroyed: unread counts are cleared. */
    public void resetAll(String endDate) {
        for (AKSessionBean b : sessions.values()) {
            b.setUnread(0);
            ContentValues cv = new ContentValues();
            cv.put("unread", 0);
            update(b.getWith(), cv);
        }
    }

    /** Purposes of the user list that forward messages, where a read-only mark can be set. */
    public boolean isShowOnlyReadIconByPurpose(String purpose) {
        return "transmit_msg".equals(purpose) || "dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose);
    }

    /** The session with the account's assistant, as a session list row; null when none. */
    public ChatHisBean getAKAssistantChatBean() {
        for (ChatHisBean b : MessageManager.getInstance().getmChatSessionBeans()) {
            if (AkeyChatUtils.isAKeyAssistant(b.getWith())) return b;
        }
        return null;
    }

    /** The feedback sessions as session list rows, latest first. */
    public List<ChatHisBean> getRecentFeedbackChatHisBean() {
        List<ChatHisBean> list = new ArrayList<>();
        for (AKSessionBean s : feedbackSessionMap.values()) {
            ChatHisBean b = new ChatHisBean();
            b.setWith(s.getWith());
            b.setChatType("feedback");
            b.setContent(s.getLastMessage());
            b.setUnreadCount(s.getUnread());
            list.add(b);
        }
        return list;
    }

    /** The notification session is cleared from the list. */
    public void clearNoticeSession() {
        deleteLocalSession("notification");
    }

    /**
     * Deletes the session with its messages, here and (when the server knows it) there; the
     * screen shows a dialog while it runs.
     */
    public void deleteSession(String with, String chatType, IBaseActivity activity, boolean clearMessages) {
        AKSessionBean b = getAKSession(with);
        if (activity != null) activity.showPGDialog(null, null);
        MessageManager.getInstance().addDBHandler(() -> {
            try {
                if (b != null && b.getSessionId() != null) {
                    XMPPConnectionManager.getInstance().sendIQDirectly(new DeleteSessionIq(b.getSessionId()));
                }
            } catch (Exception e) {
                Log.w(TAG, "delete session " + with + " on server failed: " + e.getMessage());
            }
            if (clearMessages || !"group".equals(chatType)) MessageManager.getInstance().deleteSessionMessage(with);
            deleteLocalSession(with);
            if (activity != null) activity.dismissPGDialog();
        });
    }

    public void destroy() {
        sessions.clear();
        feedbackSessionMap.clear();
        tempSessionWithMap.clear();
        tipsMap.clear();
        dbHelper = null;
    }

    /**
     * Asks the server which sessions changed since the stored sequence numbers (their new
     * messages then arrive as pushes); 0 when the server answered, -1 otherwise.
     */
    public int syncSession(boolean all) {
        try {
            ChangedMessageSyncIQ iq = (ChangedMessageSyncIQ) XMPPConnectionManager.getInstance().sendIQDirectly(
                    new ChangedMessageSyncIQ(new ConcurrentHashMap<>(sessions), UserManager.getIQFromTo()));
            if (iq == null || iq.getmMessageSyncResponse() == null) return -1;
            return iq.getmMessageSyncResponse().getResult().getReturnCode() == 0 ? 0 : -1;
        } catch (Exception e) {
            Log.w(TAG, "sync sessions failed: " + e.getMessage());
            return -1;
        }
    }

    /** The same for the feedback sessions, since the last feedback sync (all of them when asked). */
    public int syncFeedbackSession(boolean all) {
        long last = 0;
        if (!all && dbHelper != null) {
            String t = dbHelper.queryForObject((c, i) -> c.getString(0), "select value from simple_data where key=?",
                    new String[]{"sync_feedback"});
            last = t == null ? 0 : parseTime(t);
        }
        try {
            ChangedFeedbackSyncIQ iq = (ChangedFeedbackSyncIQ) XMPPConnectionManager.getInstance().sendIQDirectly(new ChangedFeedbackSyncIQ(last));
            if (iq == null || iq.getmMessageSyncResponse() == null) return -1;
            return iq.getmMessageSyncResponse().getResult().getReturnCode() == 0 ? 0 : -1;
        } catch (Exception e) {
            Log.w(TAG, "sync feedback sessions failed: " + e.getMessage());
            return -1;
        }
    }

    /** Stores a feedback session in sync_feedback_table (replacing its row). */
    public void updateOrInsertFeedBackSessionToDb(AKSessionBean bean, boolean unread) {
        FeedbackSession f = bean == null ? null : bean.getFeedbackSession();
        if (f == null || dbHelper == null) return;
        ContentValues cv = new ContentValues();
        cv.put("feedback_session_table_session_id", f.getSessionId());
        cv.put("feedback_session_table_firstMessageSeqNo", f.getFirstSeq());
        cv.put("feedback_session_table_lastMessageSeqNo", f.getLastSeq());
        cv.put("feedback_session_table_unread", unread || f.isUnRead() ? 1 : 0);
        cv.put("feedback_session_table_lastMessage_timestamp", f.getTimestamp());
        cv.put("feedback_session_table_phone", f.getPhone());
        cv.put("feedback_session_table_nickname", f.getNickName());
        cv.put("feedback_session_table_f_f", f.getFetchedFirstSeqNo());
        cv.put("feedback_session_table_f_l", f.getFetchedLastSeqNo());
        cv.put("feedback_session_table_local_l", f.getLocalLastMessageSeq());
        cv.put("feedback_session_table_content", f.getContent());
        cv.put("feedback_session_table_akeyid", f.getAkeyId());
        cv.put("feedback_session_table_ai", f.isIs_auto_reply() ? 1 : 0);
        cv.put("feedback_session_table_head", f.getPhoto_original_key());
        cv.put("feedback_session_table_head_thumb", f.getPhoto_thumb_key());
        if (dbHelper.isExistsByField("sync_feedback_table", "feedback_session_table_session_id", f.getSessionId())) {
            dbHelper.update("sync_feedback_table", cv, "feedback_session_table_session_id=?", new String[]{f.getSessionId()});
        } else {
            dbHelper.insert("sync_feedback_table", cv);
        }
    }

    /**
     * The line telling that the session's earlier messages were cleared (at the session's
     * premier time), or null when they never were; stored in the chat when save is true.
     */
    public ChatMessage queryLastClearInfo(String sessionId, String with, String chatType, boolean save) {
        long premier = getPremierTime(with);
        if (premier <= 0) return null;
        ChatMessage m = new ChatMessage();
        m.setUniqueId("clear_" + sessionId + "_" + premier);
        m.setWith(with);
        m.setChatType(chatType);
        m.setType(ChatMessage.HISTORY_MSG_HINT);
        m.setDir("recv_message");
        m.setStatus("success");
        m.setReadStatus("read");
        m.setTimestamp(String.valueOf(premier));
        m.setTime(TimeUtils.getDate(premier));
        if (save && MessageManager.getInstance().getOneMessageByUniqueId(m.getUniqueId()) == null) {
            MessageManager.getInstance().saveIMMessage(m);
        }
        return m;
    }

    // ---- session translation ----
    private static final String TRANSLATE_TABLE = "session_translate_table";
    /** The translation settings of each session, by its with. */
    private final Map<String, TranslateConfigData> translateConfigMap = new ConcurrentHashMap<>();

    /** The with of a session from its peer name and chat type number (a group's room JID, the mass-send key, or a user's JID). */
    public static String getTranslateConfigWithByPeer(String peer, int type) {
        if (type == Akeychat.ChatType.MassSend.getNumber()) {
            return NewBroadcastActivity.MASS_MESSAGE_WITH;
        }
        if (type == Akeychat.ChatType.GroupChat.getNumber()) {
            return peer + "@conference." + AppConfigManager.getInstance().getServer().getXmppDomain();
        }
        return StringUtils2.getJidByName(peer);
    }

    /** The settings the server holds for one session. */
    public TranslateConfigData initTranslateConfig(Akeychat.TranslateSessionInfo info) {
        int type = info.getType().getNumber();
        String lan = info.getSendMsgTranslateLang();
        return new TranslateConfigData(getTranslateConfigWithByPeer(info.getPeername(), type), type,
                info.getSendMsgTranslate(), !TextUtils.isEmpty(lan), "", lan == null ? "" : lan);
    }

    /** The session's settings; a session never set gets translation off. */
    public TranslateConfigData getTranslateConfigByWith(String with, int type) {
        TranslateConfigData data = translateConfigMap.get(with);
        return data != null ? data : new TranslateConfigData(with, type, false, false, "", "");
    }

    /** Keeps the session's settings, in memory and in session_translate_table. */
    public void updateTranslateConfigByWith(String with, TranslateConfigData data) {
        if (with == null || data == null) return;
        translateConfigMap.put(with, data);
        if (dbHelper == null) return;
        ContentValues cv = new ContentValues();
        cv.put("session_translate_with", with);
        cv.put("session_translate_sent", String.valueOf(data.getOpenSent()));
        cv.put("session_translate_to_lan", data.getTranslateToLan());
        cv.put("session_translate_with_lan", data.getSourceLan());
        cv.put("session_translate_type", data.getChatType());
        cv.put("session_translate_had_set", String.valueOf(data.getHadSetLan()));
        if (dbHelper.isExistsByField(TRANSLATE_TABLE, "session_translate_with", with)) {
            dbHelper.update(TRANSLATE_TABLE, cv, "session_translate_with=?", new String[]{with});
        } else {
            dbHelper.insert(TRANSLATE_TABLE, cv);
        }
    }

    public void deleteTranslateConfigByWith(String with) {
        if (with == null) return;
        translateConfigMap.remove(with);
        if (dbHelper != null) dbHelper.deleteByCondition(TRANSLATE_TABLE, "session_translate_with=?", new String[]{with});
    }

    public void clearAllTranslateConfigInfo() {
        translateConfigMap.clear();
        if (dbHelper != null) dbHelper.deleteByCondition(TRANSLATE_TABLE, null, null);
    }

    /** Loads the stored settings of every session. */
    public void initSessionTranslateMapFromDB() {
        translateConfigMap.clear();
        if (dbHelper == null) return;
        List<TranslateConfigData> stored = dbHelper.queryForList((c, i) -> new TranslateConfigData(
                c.getString(c.getColumnIndexOrThrow("session_translate_with")),
                c.getInt(c.getColumnIndexOrThrow("session_translate_type")),
                Boolean.parseBoolean(c.getString(c.getColumnIndexOrThrow("session_translate_sent"))),
                Boolean.parseBoolean(c.getString(c.getColumnIndexOrThrow("session_translate_had_set"))),
                c.getString(c.getColumnIndexOrThrow("session_translate_with_lan")),
                c.getString(c.getColumnIndexOrThrow("session_translate_to_lan"))), "select * from " + TRANSLATE_TABLE, null);
        if (stored == null) return;
        for (TranslateConfigData data : stored) {
            translateConfigMap.put(data.getWith(), data);
        }
    }

    public Observable<String> changeSessionTranslateConfig(Context context, TranslateConfigData config, int changedNum, Object value) {
        return changeSessionTranslateConfig(context, config, changedNum, value, "");
    }

    /**
     * Changes one setting of the session on the server (1 sending translation on or off, 2
     * receiving translation from a seqno, -1 for off, 3 the target language) and, once the server
     * took it, keeps it. Gives "success", or the server's description of the refusal.
     */
    public Observable<String> changeSessionTranslateConfig(Context context, TranslateConfigData config, int changedNum,
                                                           Object value, String defaultLan) {
        return Observable.fromCallable(() -> {
            TranslateSessionInfoSetIQ iq = (TranslateSessionInfoSetIQ) XMPPConnectionManager.getInstance()
                    .sendIQDirectly(new TranslateSessionInfoSetIQ(config, changedNum, value, defaultLan == null ? "" : defaultLan));
            Akeychat.TranslateSessionInfoSetReponse response = iq == null ? null : iq.getMResponse();
            if (response == null) {
                throw new IllegalStateException("no answer to the translate setting");
            }
            if (response.getResult().getReturnCode() != 0) {
                return response.getResult().getDescription();
            }
            if (changedNum == 1) {
                config.setOpenSent((Boolean) value);
                if (!TextUtils.isEmpty(defaultLan)) {
                    config.setTranslateToLan(defaultLan);
                    config.setHadSetLan(true);
                }
            } else if (changedNum == 3) {
                config.setTranslateToLan((String) value);
                config.setHadSetLan(true);
            }
            updateTranslateConfigByWith(config.getWith(), config);
            return "success";
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
