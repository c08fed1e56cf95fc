package ak.im.sdk.manager;

import ak.im.module.AKSessionBean;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;

import android.content.ContentValues;

import app.db.DataBaseHelper;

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
    private final Map<String, AKSessionBean> feedbackSessionMap = new ConcurrentHashMap<>();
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

    public Map<String, AKSessionBean> getFeedbackSessionMap() {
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
    public void updateSessionUnreadCountReduce(String with, int count, boolean security) {
        AKSessionBean b = getAKSession(with);
        if (b == null) return;
        b.setUnread(Math.max(0, b.getUnread() - count));
        ContentValues cv = new ContentValues();
        cv.put("unread", b.getUnread());
        update(with, cv);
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
    public void deleteSession2(String with) {
        sessions.remove(with);
        tempSessionWithMap.remove(with);
        if (dbHelper != null) dbHelper.deleteByCondition(TABLE, "with=?", new String[]{with});
    }
}
