/*
 * Keeps the account's messages in SQLite: one main message table, plus tables for quoted messages,
 * broadcasts and a key-value store, with a row mapper and toValues converting between rows and
 * ChatMessage. Screens page, filter, hide and delete messages through it, and received stanzas
 * become messages by reading their Jive properties. New and forwarded messages go to
 * saveAndSendMessages, which stores each one, records it as in flight and queues a send handler on
 * a single sender thread; remindSendEventFinish later clears it and notifies screens over the
 * event bus. Server state comes from IQs sent directly.
 */
package ak.im.sdk.manager;

import ak.im.event.MessageHolder;
import ak.im.module.AKSessionBean;
import ak.im.module.AKTopic;
import ak.im.module.AttachFileManageInfo;
import ak.im.module.AsimMiYunClassifyItem;
import ak.im.module.Attachment;
import ak.im.module.Group;
import ak.im.module.User;
import ak.im.module.BroadcastBaseMessage;
import ak.im.module.ChatHisBean;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageBuilder;
import ak.im.module.IMMessage;
import ak.im.module.NotificationBean;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;
import ak.im.utils.TimeUtils;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import app.handler.ExecutableTask;
import app.handler.GroupMessageReadReceiptsHandler;
import app.handler.ReadReceiptsHandler;
import app.handler.FeedbackReadReceiptsHandler;
import app.handler.UnstableReadReceiptsHandler;
import app.res.AppContextHolder;
import app.res.StringIds;
import app.smack.MiyunDirectoryCreateIQ;
import app.smack.MiyunDirectoryDeleteIq;
import app.smack.MiyunDirectoryModifyIQ;
import app.smack.MiyunDirectoryQueryIq;
import app.smack.MiyunMessageSetIq;
import app.smack.SessionMessageIQ;
import app.smack.SessionMessageStatusIQ;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;

import app.db.DataBaseHelper;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Messages of the signed-in account: their stanza properties, the messages being sent or
 * waiting to be forwarded, referenced messages, and the user's classify folders.
 */
public class MessageManager {
    /**
     * Created eagerly when the class loads, so every caller shares this one instance and its
     * in-memory tables.
     */
    private static final MessageManager sInstance = new MessageManager();

    public static MessageManager getInstance() {
        return sInstance;
    }

    /** Messages handed from one screen to the next, by unique id. */
    private static final Map<String, ChatMessage> tmpMessages = new ConcurrentHashMap<>();

    private Context context;
    /**
     * Set by init; getDbHelper fills it from DataBaseHelper.getDataBaseHelper when init has not
     * run yet.
     */
    private DataBaseHelper dbHelper;
    /**
     * Only ever set to true; nothing in this class resets it, so isInit stays true after the first
     * init.
     */
    private boolean init;
    /** Messages being sent now, by unique id. */
    private final Map<String, ChatMessage> transformTable = new ConcurrentHashMap<>();
    /**
     * Null until setWaitingForTransmit is called. The caller's list is held by reference, so
     * clearWaitingTransmitList empties that same list.
     */
    private ArrayList<ChatMessage> waitingForTransmit;
    /**
     * Filled by batchSaveRefMessages and updated by batchUpdateRefMessages; getRefMsgMap returns
     * this live map, not a copy.
     */
    private final HashMap<String, ChatMessage> refMsgMap = new HashMap<>();
    /**
     * Touched only through getNeedHideRefSet, which hands out the live synchronized set; iterating
     * a synchronized set still needs a lock on the set itself.
     */
    private final Set<String> needHideRefSet = Collections.synchronizedSet(new HashSet<>());
    /** Sessions whose messages are being loaded ahead of the chat screen. */
    private static final Set<String> preloadSessions = Collections.synchronizedSet(new HashSet<>());
    /**
     * Kept sorted after every add. Compound steps lock on the list itself, so readers using the
     * same lock never see a folder half replaced.
     */
    private final List<AsimMiYunClassifyItem> classifyItems = Collections.synchronizedList(new ArrayList<>());

    /**
     * Must run before MessageBox posts can reach onEventBackgroundThread, because it registers
     * this instance on the default EventBus. The isRegistered check lets init be called again,
     * since EventBus refuses to register one subscriber twice.
     */
    public void init(Context context, DataBaseHelper dbHelper) {
        this.context = context;
        this.dbHelper = dbHelper;
        init = true;
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    /** A message a chat screen posts to be sent: stored and handed to its send handler. */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(ak.im.event.MessageBox box) {
        // The Observable is cold: subscribe is what stores and queues the message, and it runs
        // inline on the EventBus background thread because no scheduler is set.
        if (box.message != null) saveAndSendMessages(new ArrayList<>(Collections.singletonList(box.message))).subscribe();
    }

    public boolean isInit() {
        return init;
    }

    /**
     * Thin wrappers over Smack's JivePropertiesManager, which keeps the value in the stanza's
     * properties extension; the overloads differ only in the value's static type.
     */
    public static void addProperty(Message message, String name, Object value) {
        JivePropertiesManager.addProperty(message, name, value);
    }

    public static void addProperty(Message message, String name, String value) {
        JivePropertiesManager.addProperty(message, name, value);
    }

    public static void addProperty(Message message, String name, long value) {
        JivePropertiesManager.addProperty(message, name, value);
    }

    public static Object getProperty(Message message, String name) {
        return JivePropertiesManager.getProperty(message, name);
    }

    /** A property as text; null when the stanza has none of that name. */
    public static String getStringProperty(Message message, String name) {
        // Gives the toString of whatever type the property was stored as, so a long stored as 1700
        // comes back as the text "1700".
        Object value = JivePropertiesManager.getProperty(message, name);
        return value == null ? null : value.toString();
    }

    /** Marks a message as sent encrypted or in plain. */
    public static void setSecurity(ChatMessage message, boolean encryption) {
        // The stored text is what other queries test: hideAllCipherMessages and
        // getAllRawEncrMessage select rows whose security is exactly "encryption".
        message.setSecurity(encryption ? "encryption" : "plain");
    }

    public static void addOneMsgIntoTmp(ChatMessage message) {
        // Nothing in this class removes entries. A later put with the same unique id replaces the
        // earlier message.
        tmpMessages.put(message.getUniqueId(), message);
    }

    public static ChatMessage getTmpMsg(String uniqueId) {
        // The null check is needed because ConcurrentHashMap throws on a null key.
        return uniqueId == null ? null : tmpMessages.get(uniqueId);
    }

    /**
     * The bytes under a folder, leaving out its top-level folders named in keep (those the app
     * needs and a cache clean does not remove).
     */
    public static long calculateFolderSize(String path, List<String> keep) {
        File root = new File(path);
        File[] children = root.listFiles();
        // listFiles returns null for a plain file and for a missing or unreadable path. A file
        // then counts its own length, and anything else counts as 0.
        if (children == null) return root.isFile() ? root.length() : 0;
        long size = 0;
        for (File child : children) {
            // Only top-level directories are skipped by name. A plain file named in keep still
            // counts, and deeper folders with kept names are counted by sizeOf. Example: keep
            // ["db"] with db/ holding 10 bytes and a.log of 5 bytes gives 5.
            if (keep != null && child.isDirectory() && keep.contains(child.getName())) continue;
            size += sizeOf(child);
        }
        return size;
    }

    /**
     * Recurses depth-first through directories. Only file lengths are summed, and a directory
     * whose listing fails counts as empty.
     */
    private static long sizeOf(File f) {
        if (f.isFile()) return f.length();
        File[] children = f.listFiles();
        long size = 0;
        if (children != null) {
            for (File c : children) size += sizeOf(c);
        }
        return size;
    }

    public void removeFromTransformTable(String uniqueId) {
        // Called from remindSendEventFinish, so a send that finished or failed leaves the
        // in-flight table.
        if (uniqueId != null) transformTable.remove(uniqueId);
    }

    public ArrayList<ChatMessage> getWaitingForTransmit() {
        return waitingForTransmit;
    }

    public void setWaitingForTransmit(ArrayList<ChatMessage> messages) {
        waitingForTransmit = messages;
    }

    public void clearWaitingTransmitList() {
        if (waitingForTransmit != null) waitingForTransmit.clear();
    }

    public HashMap<String, ChatMessage> getRefMsgMap() {
        return refMsgMap;
    }

    public Set<String> getNeedHideRefSet() {
        return needHideRefSet;
    }

    public static boolean isPreloadSessionMessage(String sessionId) {
        // A session counts as preloading while its id is in the set; removePreloadTask ends that.
        return preloadSessions.contains(sessionId);
    }

    public static void removePreloadTask(String sessionId) {
        preloadSessions.remove(sessionId);
    }

    /** A copy of the classify folders, in their order. */
    public ArrayList<AsimMiYunClassifyItem> getClassifyItemList() {
        // The copy is taken under the list's lock, so callers can iterate or sort it without
        // holding the lock and without seeing later changes.
        synchronized (classifyItems) {
            return new ArrayList<>(classifyItems);
        }
    }

    /** The classify folders by directory id. */
    public HashMap<Long, AsimMiYunClassifyItem> getClassifyItems() {
        // A fresh map on every call. Ids are kept unique by addOneClassifyItem, so no entry
        // overwrites another here.
        HashMap<Long, AsimMiYunClassifyItem> map = new HashMap<>();
        synchronized (classifyItems) {
            for (AsimMiYunClassifyItem item : classifyItems) map.put(item.getDirectoryId(), item);
        }
        return map;
    }

    /** The classify folder with this id; 0 is the default folder. */
    public AsimMiYunClassifyItem getClassifyItem(long directoryId) {
        // Returns the first match; addOneClassifyItem keeps ids unique, so there is at most one.
        synchronized (classifyItems) {
            for (AsimMiYunClassifyItem item : classifyItems) {
                if (item.getDirectoryId() == directoryId) return item;
            }
        }
        return null;
    }

    public AsimMiYunClassifyItem getClassifyItem(int directoryId) {
        // The cast matters: without it the call would resolve to this int overload again and
        // recurse forever.
        return getClassifyItem((long) directoryId);
    }

    /** Adds a folder, or replaces the one with the same id; the list stays sorted. */
    public void addOneClassifyItem(AsimMiYunClassifyItem item) {
        synchronized (classifyItems) {
            // Removing first keeps one entry per directory id, so a renamed folder replaces its
            // old entry rather than duplicating it. removeOneClassifyItem takes the same lock
            // again, which Java monitors allow.
            removeOneClassifyItem(item.getDirectoryId());
            classifyItems.add(item);
            // Sorting uses AsimMiYunClassifyItem's own ordering, so the list order is whatever
            // compareTo defines, not insertion order.
            Collections.sort(classifyItems);
        }
    }

    public void removeOneClassifyItem(long directoryId) {
        synchronized (classifyItems) {
            // The lookup and the removal run under one lock, so another thread cannot change the
            // list between them.
            AsimMiYunClassifyItem item = getClassifyItem(directoryId);
            if (item != null) classifyItems.remove(item);
        }
    }

    public void clearClassifyItems() {
        // clear on a synchronized list locks by itself, so no extra block is needed here.
        classifyItems.clear();
    }

    private static final String TAG = "MessageManager";
    /**
     * These names are used by the update and delete calls. The query strings spell im_msg_his and
     * im_msg_ref literally, so renaming a table means changing both places.
     */
    private static final String MSG_TABLE = "im_msg_his";
    private static final String REF_TABLE = "im_msg_ref";
    private static final String BROADCAST_TABLE = "broadcast_msg";

    /** Sending, receiving and database work each run in order on their own thread. */
    private static final ExecutorService senderExecutor = Executors.newSingleThreadExecutor();
    private static final ExecutorService recverExecutor = Executors.newSingleThreadExecutor();
    /**
     * Each of the three executors runs one task at a time in submission order. Work on different
     * executors is not ordered relative to each other.
     */
    private final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();

    /** Attachments of votes, reviews and workflows, by their id. */
    private static final Map<String, JSONArray> attachPathMap = new ConcurrentHashMap<>();
    /** Messages whose destroy is under way, by unique id. */
    private static final Set<String> inDestroySet = Collections.synchronizedSet(new HashSet<>());
    /** Messages forwarded before a new forward started, kept until it finishes. */
    private final List<ChatMessage> oldTransFormMsgs = Collections.synchronizedList(new ArrayList<>());
    /** Messages a forward already checked, by unique id. */
    private final List<String> ignoreListForCheck = Collections.synchronizedList(new ArrayList<>());
    /** Receipt times of a group message, by member, for the receipt details screen. */
    private final Map<String, HashMap<String, Long>> msgTimestampData = new ConcurrentHashMap<>();
    /** Messages waiting for the translation the server is making, by unique id. */
    private final Set<String> translateMsgForWaittingSet = Collections.synchronizedSet(new HashSet<>());
    /** Translated contents logged in this login, by unique id. */
    private final Map<String, String> translateContentLogMap = new ConcurrentHashMap<>();
    /** The sessions shown on the session list, latest first. */
    private final List<ChatHisBean> mChatSessionBeans = Collections.synchronizedList(new ArrayList<>());

    public DataBaseHelper getDbHelper() {
        // Lazy fallback for calls that reach the database before init has supplied a helper.
        if (dbHelper == null) dbHelper = DataBaseHelper.getDataBaseHelper();
        return dbHelper;
    }

    /** One row of im_msg_his (or im_msg_ref) as a message. */
    public final DataBaseHelper.RowMapper<ChatMessage> chatMessageRowMapper = (c, i) -> {
        ChatMessage m = new ChatMessage();
        m.setId(c.getString(c.getColumnIndexOrThrow("_id")));
        m.setUniqueId(string(c, "unique_id"));
        m.setStatus(string(c, "status"));
        m.setReadStatus(string(c, "readStatus"));
        m.setContent(string(c, "content"));
        m.setWith(string(c, "with"));
        m.setFrom(string(c, "src"));
        m.setType(string(c, "type"));
        m.setDir(string(c, "dir"));
        m.setChatType(string(c, "chatType"));
        m.setSecurity(string(c, "security"));
        m.setDestroy(string(c, "destroy"));
        String att = string(c, "attachment");
        // An empty attachment text leaves the attachment null instead of parsing nothing.
        if (!TextUtils.isEmpty(att)) m.setAttachment(Attachment.loads(att));
        String attention = string(c, "attention_msg");
        // An absent column keeps ChatMessage's own default attention rather than overwriting it
        // with null.
        if (attention != null) m.setmAttention(attention);
        String at = string(c, "at_msg");
        // A malformed at list is logged and skipped, so one bad row does not abort the whole
        // query.
        if (!TextUtils.isEmpty(at)) {
            try {
                m.setmBeAtJidsList(JSON.parseArray(at));
            } catch (Exception e) {
                Log.w(TAG, "bad at list of " + m.getUniqueId());
            }
        }
        m.setFromHD(string(c, "src_hd"));
        m.setTimestamp(string(c, "timestamp"));
        // parseLong turns a missing or unparsable timestamp into 0, so such a row is dated from 0
        // instead of failing.
        m.setTime(TimeUtils.getDate(parseLong(string(c, "timestamp"))));
        m.setReplyInfo(string(c, "replyInfo"));
        m.setEncryptVer(c.getLong(c.getColumnIndexOrThrow("enc_ver")));
        m.setMsgStorage(string(c, "storage"));
        m.setBot_type(string(c, "bot_type"));
        m.setmSeqNO(c.getLong(c.getColumnIndexOrThrow("seq_no")));
        // The first translation column serves as the test for all three: when content_translate
        // exists, translate_status must exist too or getColumnIndexOrThrow throws.
        int idx = c.getColumnIndex("content_translate");
        if (idx >= 0) {
            m.setContent_translate(c.getString(idx));
            m.setOriginal_content(string(c, "original_content"));
            m.setTranslateStatus(c.getInt(c.getColumnIndexOrThrow("translate_status")));
        }
        // Called for its side effect, which attaches the parsed NotificationBean to notification
        // rows; the return value is not needed here.
        notificationOf(m);
        return m;
    };

    /** A notification's body (its JSON) as the bean the notification list shows; null for other messages. */
    private static NotificationBean notificationOf(ChatMessage m) {
        // Only rows of the notification session type that have a body are parsed; every other
        // message returns null untouched.
        if (!"session_type_notification".equals(m.getChatType()) || TextUtils.isEmpty(m.getContent())) return null;
        try {
            // A parse failure is logged and gives null, so a row with a bad notification body
            // still maps to a usable message.
            NotificationBean bean = JSON.parseObject(m.getContent(), NotificationBean.class);
            bean.setNotificationType(m.getType());
            m.setNotificationBean(bean);
            return bean;
        } catch (Exception e) {
            Log.w(TAG, "bad notification " + m.getUniqueId());
            return null;
        }
    }

    private static String string(Cursor c, String column) {
        // getColumnIndex returns -1 for an unknown column, which is what lets optional columns
        // read as null.
        int idx = c.getColumnIndex(column);
        return idx < 0 ? null : c.getString(idx);
    }

    /** The columns of a message row. */
    private static ContentValues toValues(ChatMessage m, boolean ref) {
        ContentValues cv = new ContentValues();
        cv.put("unique_id", m.getUniqueId());
        cv.put("status", m.getStatus());
        cv.put("readStatus", m.getReadStatus());
        cv.put("content", m.getContent());
        cv.put("with", m.getWith());
        cv.put("src", m.getFrom());
        cv.put("type", m.getType());
        cv.put("dir", m.getDir());
        cv.put("chatType", m.getChatType());
        cv.put("security", m.getSecurity());
        cv.put("destroy", m.getDestroy());
        // Written with dumps(true), the same form that updateFileSrcUriOrDownloadStatus and
        // batchUpdateRefMessages write, and read back with Attachment.loads.
        cv.put("attachment", m.getAttachment() == null ? null : m.getAttachment().dumps(true));
        cv.put("attention_msg", m.getmAttention());
        cv.put("at_msg", m.getmBeAtJidsList() == null ? null : m.getmBeAtJidsList().toJSONString());
        cv.put("src_hd", m.getFromHD());
        // The timestamp is stored as a number, not as the message's text, so ordering by timestamp
        // is numeric. Unparsable text is stored as 0.
        cv.put("timestamp", parseLong(m.getTimestamp()));
        cv.put("replyInfo", m.getReplyInfo());
        cv.put("enc_ver", m.getEncryptVer());
        cv.put("storage", m.getMsgStorage());
        cv.put("bot_type", m.getBot_type());
        cv.put("seq_no", m.getmSeqNO());
        if (!ref) {
            cv.put("content_translate", m.getContent_translate());
            cv.put("original_content", m.getOriginal_content());
            cv.put("translate_status", m.getTranslateStatus());
        }
        return cv;
    }

    /**
     * Lenient parsing: null, empty text and non-numbers give 0, and surrounding spaces are
     * trimmed. Example: " 42 " gives 42 and "12a" gives 0.
     */
    private static long parseLong(String s) {
        if (TextUtils.isEmpty(s)) return 0;
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public <T> List<T> queryForList(DataBaseHelper.RowMapper<T> rowMapper, String sql, String[] args) {
        return getDbHelper().queryForList(rowMapper, sql, args);
    }

    private List<ChatMessage> queryMessages(String sql, String... args) {
        // Never returns null: a null from the helper becomes an empty list, so the page queries
        // can reverse or iterate the result directly.
        List<ChatMessage> list = getDbHelper().queryForList(chatMessageRowMapper, sql, args);
        return list == null ? new ArrayList<>() : list;
    }

    private ChatMessage queryMessage(String sql, String... args) {
        // Callers treat null as "no matching row".
        return getDbHelper().queryForObject(chatMessageRowMapper, sql, args);
    }

    // ---- saving and reading messages ----

    /** Stores a message, or replaces the stored one with the same unique id; returns its row id. */
    public long saveIMMessage(ChatMessage m) {
        // A message without a unique id could not be matched by the updates below, so it is
        // refused with -1.
        if (m == null || m.getUniqueId() == null) return -1;
        ContentValues cv = toValues(m, false);
        // Upsert by unique id. For an existing row the result is the update's count of changed
        // rows, so the return value is a row id only after an insert.
        if (getDbHelper().isExistsByField(MSG_TABLE, "unique_id", m.getUniqueId())) {
            return getDbHelper().update(MSG_TABLE, cv, "unique_id=?", new String[]{m.getUniqueId()});
        }
        long id = getDbHelper().insert(MSG_TABLE, cv);
        // Only a fresh insert writes the new row id back into the message; after an update its id
        // stays as it was.
        if (id > 0) m.setId(String.valueOf(id));
        return id;
    }

    public ChatMessage getOneMessageByUniqueId(String uniqueId) {
        if (TextUtils.isEmpty(uniqueId)) return null;
        return queryMessage("select * from im_msg_his where unique_id=?", uniqueId);
    }

    /** Updates the stored row of the message; the number of rows changed. */
    public long updateIMMessage(ChatMessage m) {
        if (m == null || m.getUniqueId() == null) return 0;
        return getDbHelper().update(MSG_TABLE, toValues(m, false), "unique_id=?", new String[]{m.getUniqueId()});
    }

    public void updateIMMessageAsync(ChatMessage m) {
        // Runs later on the single database thread. It is ordered after earlier tasks queued
        // there, but not after synchronous writes made from other threads.
        addDBHandler(() -> updateIMMessage(m));
    }

    /** Deletes the message; the number of rows deleted (1 when it was stored). */
    public int delMessageByUniqueId(String uniqueId) {
        if (TextUtils.isEmpty(uniqueId)) return 0;
        // The row is read first because deleting it would lose the attachment paths needed to
        // remove the files.
        ChatMessage m = getOneMessageByUniqueId(uniqueId);
        if (m != null) deleteChatMessageAttachment(m);
        return getDbHelper().deleteByCondition(MSG_TABLE, "unique_id=?", new String[]{uniqueId});
    }

    public int delChatHisById(String id) {
        if (TextUtils.isEmpty(id)) return 0;
        // Deletes only the row; unlike delMessageByUniqueId, any attachment files stay on disk.
        return getDbHelper().deleteByCondition(MSG_TABLE, "_id=?", new String[]{id});
    }

    /** Deletes every message of the chat with this peer, with their files. */
    public int delChatHisByName(String with) {
        // Only rows that have an attachment are loaded, to find their files before the rows are
        // deleted.
        for (ChatMessage m : queryMessages("select * from im_msg_his where with=? and attachment is not null", with)) {
            deleteChatMessageAttachment(m);
        }
        return getDbHelper().deleteByCondition(MSG_TABLE, "with=?", new String[]{with});
    }

    /** The files of a message's attachment on this device. */
    public void deleteChatMessageAttachment(ChatMessage m) {
        Attachment a = m == null ? null : m.getAttachment();
        if (a == null) return;
        // Both the source file and the thumbnail are tried, and either may be absent.
        for (String path : new String[]{a.getSrcUri(), a.getThumbUri()}) {
            if (TextUtils.isEmpty(path)) continue;
            File f = new File(path);
            // Only regular files are deleted, so a path that names a directory is left alone. A
            // failed delete is only logged and does not stop the other path or the row deletion.
            if (f.isFile() && !f.delete()) Log.w(TAG, "cannot delete " + path);
        }
    }

    public void hideMessageByUniqueId(String uniqueId) {
        hide("unique_id=?", uniqueId);
    }

    public void hideAllMessagesByGroup(String groupJid) {
        hide("with=?", groupJid);
    }

    public void hideAllMessagesByGroupAndMember(String groupJid, String member) {
        ContentValues cv = new ContentValues();
        cv.put("status", "hide");
        // Matches the src column, which for group rows holds the member part taken after the slash
        // of the room address when the stanza was parsed.
        getDbHelper().update(MSG_TABLE, cv, "with=? and src=?", new String[]{groupJid, member});
    }

    /** Hides what a member sent in a group; the group is the room at the domain. */
    public void hideAllMessageByMucRoom(String src, String mucRoom, String domain) {
        // Example: room r and domain d select the group chat r@d.
        hideAllMessagesByGroupAndMember(mucRoom + "@" + domain, src);
    }

    /** Hides the encrypted messages received before the time (yyyy-MM-dd HH:mm:ss or millis). */
    public void hideAllCipherMessages(String endDate) {
        // The end time is first read as epoch millis, then as date-time text in the device's
        // default time zone. If both fail or nothing is given, the current corrected time is used,
        // so every encrypted row up to now is hidden. The text "0" also parses to 0 and therefore
        // means now.
        long end = parseLong(endDate);
        if (end == 0 && !TextUtils.isEmpty(endDate)) {
            try {
                end = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).parse(endDate.trim()).getTime();
            } catch (java.text.ParseException e) {
                Log.w(TAG, "bad end date " + endDate);
            }
        }
        if (end == 0) end = TimeUtils.getRightTime();
        ContentValues cv = new ContentValues();
        cv.put("status", "hide");
        // Matches every encrypted row whatever its direction or current status; the time bound is
        // inclusive.
        getDbHelper().update(MSG_TABLE, cv, "security='encryption' and timestamp<=?", new String[]{String.valueOf(end)});
    }

    /**
     * Hiding sets the status to hide and keeps the row. Every visible-message query here filters
     * status!='hide'.
     */
    private void hide(String where, String arg) {
        ContentValues cv = new ContentValues();
        cv.put("status", "hide");
        getDbHelper().update(MSG_TABLE, cv, where, new String[]{arg});
    }

    public void updateReadStatus(String id, String readStatus) {
        ContentValues cv = new ContentValues();
        cv.put("readStatus", readStatus);
        // Keyed by the row id (_id), not by the unique id.
        getDbHelper().update(MSG_TABLE, cv, "_id=?", new String[]{id});
    }

    public void updateReadStatusByUniqueId(String uniqueId, String readStatus) {
        ContentValues cv = new ContentValues();
        cv.put("readStatus", readStatus);
        getDbHelper().update(MSG_TABLE, cv, "unique_id=?", new String[]{uniqueId});
    }

    /** Sets the read status of the messages a user sent in a chat up to a time. */
    public void updateReadStatusByUser(String with, String src, String readStatus, String beforeTime) {
        ContentValues cv = new ContentValues();
        cv.put("readStatus", readStatus);
        // A missing or unparsable time (0 or below) drops the time bound, so every message of that
        // sender in the chat is updated.
        long t = parseLong(beforeTime);
        if (t > 0) {
            getDbHelper().update(MSG_TABLE, cv, "with=? and src=? and timestamp<=?", new String[]{with, src, String.valueOf(t)});
        } else {
            getDbHelper().update(MSG_TABLE, cv, "with=? and src=?", new String[]{with, src});
        }
    }

    /** Marks every message of the session with the status (on_destroy: being destroyed). */
    public void updateMessagesBySession(String with, String status) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        // Applies to every row of the chat, including hidden ones. updateMessagesByLogin later
        // turns rows left at on_destroy into hide.
        getDbHelper().update(MSG_TABLE, cv, "with=?", new String[]{with});
    }

    public void updateMsgStorage(String uniqueId, String storage) {
        ContentValues cv = new ContentValues();
        cv.put("storage", storage);
        getDbHelper().update(MSG_TABLE, cv, "unique_id=?", new String[]{uniqueId});
    }

    /**
     * The attachment here is serialized text written as given, unlike
     * updateFileSrcUriOrDownloadStatus, which serializes an Attachment itself.
     */
    public void updateMsgStorageAndAttachment(String uniqueId, String storage, String attachment) {
        ContentValues cv = new ContentValues();
        cv.put("storage", storage);
        cv.put("attachment", attachment);
        getDbHelper().update(MSG_TABLE, cv, "unique_id=?", new String[]{uniqueId});
    }

    /** Stores where a received file now lies and how far its download went. */
    public void updateFileSrcUriOrDownloadStatus(String uniqueId, Attachment attachment) {
        // A null attachment is ignored rather than clearing the stored one.
        if (attachment == null) return;
        ContentValues cv = new ContentValues();
        cv.put("attachment", attachment.dumps(true));
        getDbHelper().update(MSG_TABLE, cv, "unique_id=?", new String[]{uniqueId});
    }

    /** After sending: the status, the server's time and the sequence number of the message. */
    public void updateSendStatusAndTimestamp(ChatMessage m, String status, String timestamp, long seqNo) {
        // The message object and its row change together. An empty timestamp or a sequence number
        // of 0 or below keeps the old value in both, so a failed send can pass just a status.
        m.setStatus(status);
        if (!TextUtils.isEmpty(timestamp)) m.setTimestamp(timestamp);
        if (seqNo > 0) m.setmSeqNO(seqNo);
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        if (!TextUtils.isEmpty(timestamp)) cv.put("timestamp", parseLong(timestamp));
        if (seqNo > 0) cv.put("seq_no", seqNo);
        getDbHelper().update(MSG_TABLE, cv, "unique_id=?", new String[]{m.getUniqueId()});
    }

    /** The download status of a received file message. */
    public String getFileMsgStatus(String uniqueId) {
        ChatMessage m = getOneMessageByUniqueId(uniqueId);
        // This reads readStatus, which is where a file message's download status is kept; the
        // result is null when the message is not stored.
        return m == null ? null : m.getReadStatus();
    }

    public int clearAllMsg() {
        // Deletes every row of every chat and leaves attachment files on disk.
        return getDbHelper().getWritableDatabase().delete(MSG_TABLE, null, null);
    }

    /** Deletes the messages of a session, and forgets its last message. */
    public void deleteSessionMessage(String with) {
        // Goes through delChatHisByName, so the attachment files are deleted along with the rows.
        delChatHisByName(with);
    }

    public void deleteAllTranslateTipsMsg() {
        getDbHelper().deleteByCondition(MSG_TABLE, "type=?", new String[]{"translate_tips"});
    }

    /** Messages that stayed encrypted because no key could open them yet. */
    public List<ChatMessage> getAllRawEncrMessage() {
        List<ChatMessage> out = new ArrayList<>();
        // Hidden rows are skipped; IMMessage.isRawEncryption then decides which encrypted rows
        // still have no readable body.
        for (ChatMessage m : queryMessages("select * from im_msg_his where security='encryption' and status!='hide'")) {
            if (IMMessage.isRawEncryption(m)) out.add(m);
        }
        return out;
    }

    /** The unique ids of the messages not yet sent (status sending or error) to the peer. */
    public List<String> getUniqueIdForUnSendDone(String with) {
        // Only unique_id is selected, so column 0 is read directly; a null result becomes an empty
        // list.
        List<String> ids = getDbHelper().queryForList((c, i) -> c.getString(0),
                "select unique_id from im_msg_his where with=? and (status='sending' or status='error')", new String[]{with});
        return ids == null ? new ArrayList<>() : ids;
    }

    /** Unique ids of what src sent in the chat before the time, a page at a time. */
    public List<String> getMessageIdListByNameBeforeTime(String with, String src, int page, int pageSize, String time, String chatType) {
        // page is 0-based: page 2 with pageSize 20 skips 40 rows. Rows come oldest first, and the
        // time bound is inclusive.
        List<String> ids = getDbHelper().queryForList((c, i) -> c.getString(0),
                "select unique_id from im_msg_his where with=? and src=? and timestamp<=? and chatType=? order by timestamp limit ? offset ?",
                new String[]{with, src, String.valueOf(parseLong(time)), chatType, String.valueOf(pageSize), String.valueOf(page * pageSize)});
        return ids == null ? new ArrayList<>() : ids;
    }

    /** Unread messages a member sent in a group. */
    public int getUnreadCountBySrcAndMucRoom(String src, String mucRoom, String domain) {
        // getCount counts the selected rows; only rows whose readStatus is exactly unread are
        // counted.
        return getDbHelper().getCount("select _id from im_msg_his where with=? and src=? and readStatus='unread'",
                new String[]{mucRoom + "@" + domain, src});
    }

    public static boolean isInDestroy(String uniqueId) {
        return uniqueId != null && inDestroySet.contains(uniqueId);
    }

    // ---- the sequence of a session ----

    public static ChatMessage getMinSeqVisibleMessage(String with) {
        // Rows without a sequence number (0 or below, such as the -1 copyFor gives unsent copies)
        // are left out at both ends.
        return getInstance().queryMessage("select * from im_msg_his where with=? and status!='hide' and seq_no>0 order by seq_no asc limit 1", with);
    }

    public static ChatMessage getMaxmiumSeqVisibleMessage(String with) {
        return getInstance().queryMessage("select * from im_msg_his where with=? and status!='hide' and seq_no>0 order by seq_no desc limit 1", with);
    }

    public static ChatMessage getLastSessionMessage(String with) {
        // Latest by timestamp, not by sequence number, so an unsent local message can be the last
        // one.
        return getInstance().queryMessage("select * from im_msg_his where with=? and status!='hide' order by timestamp desc limit 1", with);
    }

    /** The stored message of the chat with with at seq, when subscribed; completes empty when there is none. */
    public Observable<ChatMessage> queryMessageFromDBByWithAndSeq(String with, long seq) {
        // Deferred: the query runs on each subscription, on the subscribing thread. With no row it
        // completes without onNext, so operators downstream receive no value.
        return Observable.create(e -> {
            ChatMessage m = queryMessage("select * from im_msg_his where with=? and seq_no=?", with, String.valueOf(seq));
            if (m != null) e.onNext(m);
            e.onComplete();
        });
    }

    /** The stored message whose sequence number is closest to seq, not beyond lastSeq. */
    public IMMessage findClosestMessageWithSeq(String with, long seq, long lastSeq) {
        // First the lowest visible sequence number in [seq, lastSeq]; if there is none, the
        // highest visible one below seq. Example: with 3, 7 and 12 stored, seq 5 and lastSeq 10
        // give 7, while seq 13 and lastSeq 20 give 12.
        ChatMessage m = queryMessage("select * from im_msg_his where with=? and seq_no>=? and seq_no<=? and status!='hide' order by seq_no asc limit 1",
                with, String.valueOf(seq), String.valueOf(lastSeq));
        if (m == null) {
            m = queryMessage("select * from im_msg_his where with=? and seq_no<? and seq_no>0 and status!='hide' order by seq_no desc limit 1",
                    with, String.valueOf(seq));
        }
        return m;
    }

    // ---- the chat screens' pages ----

    /**
     * A page of the chat with a peer, from the time: a negative count reads older messages
     * (newest first turned oldest first), a positive one newer messages.
     */
    public List<ChatMessage> querySingleMessageList(String with, String time, int count, String chatType) {
        // A time of 0 when reading older messages means from the newest, through the
        // Long.MAX_VALUE bound. Both bounds are exclusive, so the message at the given time is not
        // repeated. A count of 0 takes the newer branch with limit 0 and returns nothing.
        long t = parseLong(time);
        List<ChatMessage> list;
        if (count < 0) {
            list = queryMessages("select * from im_msg_his where with=? and chatType=? and status!='hide' and timestamp<? order by timestamp desc limit ?",
                    with, chatType, String.valueOf(t == 0 ? Long.MAX_VALUE : t), String.valueOf(-count));
            // The query takes the newest rows first, so the limit keeps those closest to the time;
            // reversing puts them back in display order. Example: count -20 gives up to the 20
            // messages just before t, oldest first.
            Collections.reverse(list);
        } else {
            list = queryMessages("select * from im_msg_his where with=? and chatType=? and status!='hide' and timestamp>? order by timestamp asc limit ?",
                    with, chatType, String.valueOf(t), String.valueOf(count));
        }
        return list;
    }

    public Observable<List<ChatMessage>> querySingleMessageListWithRx(String with, long time, int count, String chatType) {
        // The time is turned back into text because querySingleMessageList parses it again.
        return Observable.fromCallable(() -> querySingleMessageList(with, String.valueOf(time), count, chatType));
    }

    /**
     * A page of a group chat from the time, as querySingleMessageList reads it; with the blackboard
     * switch on only the blackboard messages, with onlyWatchUid only what that member sent, and
     * never what the members in ignore sent.
     */
    public List<ChatMessage> queryGroupMessageList(String with, String time, int count, String blackboardSwitch,
                                                   String onlyWatchUid, JSONArray ignore) {
        long t = parseLong(time);
        // Unlike the single-chat page, there is no chatType filter: every visible row of the group
        // is a candidate.
        StringBuilder sql = new StringBuilder("select * from im_msg_his where with=? and status!='hide'");
        List<String> args = new ArrayList<>();
        args.add(with);
        // Only the exact text "true" turns the blackboard filter on.
        if ("true".equals(blackboardSwitch)) sql.append(" and type='blackboard'");
        if (!TextUtils.isEmpty(onlyWatchUid)) {
            sql.append(" and src=?");
            args.add(onlyWatchUid);
        }
        if (ignore != null) {
            // One placeholder per ignored member keeps the member names out of the SQL text
            // itself.
            for (int i = 0; i < ignore.size(); i++) {
                sql.append(" and src!=?");
                args.add(ignore.getString(i));
            }
        }
        if (count < 0) {
            sql.append(" and timestamp<? order by timestamp desc limit ?");
            args.add(String.valueOf(t == 0 ? Long.MAX_VALUE : t));
            args.add(String.valueOf(-count));
        } else {
            sql.append(" and timestamp>? order by timestamp asc limit ?");
            args.add(String.valueOf(t));
            args.add(String.valueOf(count));
        }
        List<ChatMessage> list = queryMessages(sql.toString(), args.toArray(new String[0]));
        // Only the older-page branch is reversed, because only that branch's query returned its
        // rows newest first.
        if (count < 0) Collections.reverse(list);
        return list;
    }

    public Observable<List<ChatMessage>> queryGroupMessageListWithRx(String with, Long time, int count, String blackboardSwitch,
                                                                     String onlyWatchUid, JSONArray ignore) {
        // A null time becomes the text "null", which parseLong turns into 0, meaning the newest
        // page when reading backwards.
        return Observable.fromCallable(() -> queryGroupMessageList(with, String.valueOf(time), count, blackboardSwitch, onlyWatchUid, ignore));
    }

    /** Messages of the chat carrying the topic (#topic ) in their text, oldest first. */
    public Observable<List<ChatMessage>> queryTopicListWithRx(String with, String topic) {
        // The topic is wrapped in % on both sides, so it matches anywhere in the text. Any % or _
        // inside the topic also acts as a LIKE wildcard, and SQLite's LIKE ignores ASCII case.
        return Observable.fromCallable(() -> queryMessages(
                "select * from im_msg_his where with=? and status!='hide' and content like ? order by timestamp asc",
                with, "%" + topic + "%"));
    }

    public AKTopic getTopic(String topic, String with) {
        // Maps one row of the topics table, whose columns tp, with, ts and count must exist.
        return getDbHelper().queryForObject((c, i) -> {
            AKTopic t = new AKTopic();
            t.topic = c.getString(c.getColumnIndexOrThrow("tp"));
            t.with = c.getString(c.getColumnIndexOrThrow("with"));
            t.timestamp = c.getLong(c.getColumnIndexOrThrow("ts"));
            t.count = c.getInt(c.getColumnIndexOrThrow("count"));
            return t;
        }, "select * from topics where tp=? and with=?", new String[]{topic, with});
    }

    /** Referenced messages of the chat, latest first. */
    public List<ChatMessage> queryRefMessageListWithLimit(String with, int limit) {
        // Uses the main table's row mapper; the translation fields stay unset because im_msg_ref
        // rows are written without those columns.
        List<ChatMessage> list = getDbHelper().queryForList(chatMessageRowMapper,
                "select * from im_msg_ref where with=? order by timestamp desc limit ?", new String[]{with, String.valueOf(limit)});
        return list == null ? new ArrayList<>() : list;
    }

    /** Stores a referenced message (the message a reply quotes). */
    public void batchSaveRefMessages(ChatMessage ref) {
        if (ref == null || ref.getUniqueId() == null) return;
        // The in-memory map is updated before the row is written, so getRefMsgMap shows the
        // reference even if the database write then fails.
        refMsgMap.put(ref.getUniqueId(), ref);
        ContentValues cv = toValues(ref, true);
        if (getDbHelper().isExistsByField(REF_TABLE, "unique_id", ref.getUniqueId())) {
            getDbHelper().update(REF_TABLE, cv, "unique_id=?", new String[]{ref.getUniqueId()});
        } else {
            getDbHelper().insert(REF_TABLE, cv);
        }
    }

    /** A downloaded message updates the referenced copies of it. */
    public void batchUpdateRefMessages(ChatMessage m) {
        if (m == null || m.getUniqueId() == null) return;
        // Only references already in memory are replaced, and an unknown message is not added. The
        // row update simply matches nothing when no reference is stored.
        if (refMsgMap.containsKey(m.getUniqueId())) refMsgMap.put(m.getUniqueId(), m);
        ContentValues cv = new ContentValues();
        cv.put("attachment", m.getAttachment() == null ? null : m.getAttachment().dumps(true));
        // Only the attachment column changes, carrying the new local path or download state over
        // to the stored reference.
        getDbHelper().update(REF_TABLE, cv, "unique_id=?", new String[]{m.getUniqueId()});
    }

    /** Stored messages of the account's own chat with itself (the check list after login), its hint kept. */
    public List<ChatMessage> checkMessageList(String myJid) {
        // Oldest first; the cloud hint row is left out by its fixed unique id.
        return queryMessages("select * from im_msg_his where with=? and unique_id!=? and status!='hide' order by timestamp asc", myJid, ChatMessage.AK_CLOUD_HINT_MSG_UID);
    }

    /** Messages that were being sent when the app stopped are failed sends now. */
    public void checkLocalMessage() {
        // A row still marked sending cannot really be in flight after the process restarted, so
        // outgoing ones become error. Only rows whose dir is send_message are touched.
        ContentValues cv = new ContentValues();
        cv.put("status", "error");
        getDbHelper().update(MSG_TABLE, cv, "status=? and dir=?", new String[]{"sending", "send_message"});
    }

    /** After login, messages being destroyed when the app stopped are hidden. */
    public void updateMessagesByLogin() {
        ContentValues cv = new ContentValues();
        cv.put("status", "hide");
        // Covers every chat, not just one session.
        getDbHelper().update(MSG_TABLE, cv, "status=?", new String[]{"on_destroy"});
    }

    /** The number of messages of each session, logged after login. */
    public void countDataBySession() {
        // Each row becomes with:count text, for example a:3, and the whole list is logged at once.
        List<String> rows = getDbHelper().queryForList((c, i) -> c.getString(0) + ":" + c.getInt(1),
                "select with, count(*) from im_msg_his group by with", null);
        Log.i(TAG, "messages by session: " + rows);
    }

    /** The last call message (voice or video), or null. */
    public ChatMessage getLastVoipMessage() {
        // Only these four types count as calls. The result is the latest one by timestamp,
        // whatever its status or visibility.
        return queryMessage("select * from im_msg_his where type in ('ak_call','voip_call','call','sip_call') order by timestamp desc limit 1");
    }

    /**
     * The latest message mentioning the account (its user name in the message's at list) in a group, or nothing; with the
     * new top-message provider, the group's last unconfirmed top message (asked of the server when includeRead), or an
     * AKStrException for none.
     */
    public Observable<ChatMessage> getLatestAtMessage(String with, Boolean includeRead) {
        // A configuration switch chooses the source. When it is on, the unconfirmed top-message
        // manager answers, and the local at-list search below is skipped.
        if (ak.im.uitls.AKCAppConfiguration.INSTANCE.newTopMessageProvider())
            return AKCUnConfirmedTopMessageManager.INSTANCE.last(with, Boolean.TRUE.equals(includeRead));
        return Observable.create(e -> {
            // Without a signed-in user the name is empty, so the pattern looks for an empty quoted
            // entry.
            String me = UserManager.getInstance().getUserMe() == null ? "" : UserManager.getInstance().getUserMe().getName();
            String sql = "select * from im_msg_his where with=? and status!='hide' and at_msg like ?"
                    + (Boolean.TRUE.equals(includeRead) ? "" : " and readStatus='unread'") + " order by seq_no desc limit 1";
            // The name is matched inside the stored JSON at list together with its quotes: name u1
            // gives %"u1"%, so u10 does not match. Unread rows only, unless includeRead is true.
            ChatMessage m = queryMessage(sql, with, "%\"" + me + "\"%");
            if (m != null) e.onNext(m);
            e.onComplete();
        });
    }

    // ---- attachments of votes, reviews and workflows ----

    public static void addVoteOrReviewAttachPathList(String id, Object attachments) {
        if (id == null || attachments == null) return;
        // attachments must serialize to an array, such as a list: JSON.toJSON then yields a
        // JSONArray, and the cast throws for anything else.
        attachPathMap.put(id, (JSONArray) JSON.toJSON(attachments));
    }

    public static JSONArray getAttachPathList(String id) {
        // A null id gives null, because ConcurrentHashMap forbids null keys.
        return id == null ? null : attachPathMap.get(id);
    }

    // ---- receipts ----

    public HashMap<String, Long> getTimestampData(String uniqueId) {
        return uniqueId == null ? null : msgTimestampData.get(uniqueId);
    }

    public void putMsgTimestampData(String uniqueId, Map<String, Long> timestamps) {
        // A copy is cached, so later changes to the caller's map do not reach the stored receipts;
        // null arguments are ignored.
        if (uniqueId != null && timestamps != null) msgTimestampData.put(uniqueId, new HashMap<>(timestamps));
    }

    public void clearMsgTimestampData() {
        msgTimestampData.clear();
    }

    /** Tells the peer (or the group) that the messages were read, on the sending thread. */
    public static void setReadToServer(List<String> uniqueIds, String with, String chatType) {
        // The id list is copied, so the caller may change its own list while the task waits on the
        // sender thread.
        if (uniqueIds == null || uniqueIds.isEmpty()) return;
        ArrayList<String> ids = new ArrayList<>(uniqueIds);
        if ("group".equals(chatType)) {
            addHandlerIntoSender(new GroupMessageReadReceiptsHandler(ids, with));
        } else if ("unstable".equals(chatType)) {
            addHandlerIntoSender(new UnstableReadReceiptsHandler(with, ids));
        } else if ("feedback".equals(chatType)) {
            addHandlerIntoSender(new FeedbackReadReceiptsHandler(ids, with));
        } else {
            // Any chat type other than group, unstable and feedback, including null, is treated as
            // a single chat.
            addHandlerIntoSender(new ReadReceiptsHandler(with, ids));
        }
    }

    public Set<String> getTranslateMsgForWaittingSet() {
        return translateMsgForWaittingSet;
    }

    public Map<String, String> getTranslateContentLogMap() {
        return translateContentLogMap;
    }

    // ---- worker threads ----

    public static void addHandlerIntoSender(ExecutableTask task) {
        // Wrapping in runTask means one failing task is logged and the sender thread goes on with
        // the next. Plain Runnables passed to the other overload get no such wrapper.
        senderExecutor.execute(() -> runTask(task));
    }

    public static void addHandlerIntoSender(Runnable task) {
        senderExecutor.execute(task);
    }

    public static void addHandlerIntoRecver(ExecutableTask task) {
        recverExecutor.execute(() -> runTask(task));
    }

    public void addDBHandler(ExecutableTask task) {
        // addDBHandler and executeHandler use the same database thread, so all their tasks run one
        // at a time in submission order.
        dbExecutor.execute(() -> runTask(task));
    }

    public void executeHandler(ExecutableTask task) {
        dbExecutor.execute(() -> runTask(task));
    }

    private static void runTask(ExecutableTask task) {
        // Catches Exception only; an Error thrown by a task still reaches the executor.
        try {
            task.execute();
        } catch (Exception e) {
            Log.e(TAG, "task " + task + " failed: " + e.getMessage());
        }
    }

    /** The screens learn that sending the message ended (sent, or failed with the error). */
    public static void remindSendEventFinish(ChatMessage message) {
        remindSendEventFinish(message, null);
    }

    public static void remindSendEventFinish(ChatMessage message, Exception error) {
        if (message == null) return;
        if (error != null) Log.w(TAG, "send " + message.getUniqueId() + " ended with " + error.getMessage());
        // All in-flight records are dropped before the event is posted, so a screen that reacts to
        // MessageHolder no longer finds the message in the transform table or among the forward
        // copies. The error itself is only logged; screens get the same event either way.
        getInstance().removeFromTransformTable(message.getUniqueId());
        getInstance().forwardCopies.remove(message.getUniqueId());
        // The volatile field is read once into a local, because a new forward may replace it at
        // any moment.
        ak.im.uitls.newtransform.AKCForwardCreator creator = getInstance().forwardCreator;
        if (creator != null) creator.remindOneMsgFinish(message.getUniqueId());
        EventBusUtils.sendEvent(new MessageHolder(message));
    }

    // ---- generated messages ----

    private static ChatMessage newMessage(String with, String chatType, String type) {
        ChatMessage m = new ChatMessage();
        // 32 hex characters: a random UUID without its dashes.
        m.setUniqueId(UUID.randomUUID().toString().replace("-", ""));
        m.setWith(with);
        m.setChatType(chatType);
        m.setType(type);
        // Defaults for an outgoing plain message that never self-destructs; the generators below
        // override only what differs.
        m.setDir("send_message");
        m.setStatus("sending");
        m.setReadStatus("read");
        m.setDestroy("never_burn");
        m.setSecurity("plain");
        // The millis text and the formatted date come from one reading of the corrected clock, so
        // the two always agree.
        long now = TimeUtils.getRightTime();
        m.setTimestamp(String.valueOf(now));
        m.setTime(TimeUtils.getDate(now));
        // The sender stays null when no user is signed in.
        if (UserManager.getInstance().getUserMe() != null) m.setFrom(UserManager.getInstance().getUserMe().getJID());
        return m;
    }

    /**
     * A tips line in the chat (the group was created, a file was refused, ...), stored and shown;
     * silent tips change no unread count.
     */
    public ChatMessage generateOneTipsMessage(String from, String with, String chatType, String dir, long time,
                                              String content, boolean silent) {
        ChatMessage m = newMessage(with, chatType, ChatMessage.TIPS);
        m.setFrom(from);
        m.setDir(dir);
        // A received tip is final at once; a sent one starts as sending, like other outgoing
        // messages.
        m.setStatus("recv_message".equals(dir) ? "success" : "sending");
        // A silent tip is marked read, so it adds nothing to unread counts.
        m.setReadStatus(silent ? "read" : "unread");
        m.setContent(content);
        m.setTimestamp(String.valueOf(time));
        m.setTime(TimeUtils.getDate(time));
        // Stored before the event is posted, so a screen that reloads from the database on the
        // event finds it.
        saveIMMessage(m);
        EventBusUtils.sendEvent(new MessageHolder(m));
        return m;
    }

    /** The chat with oneself (the private cloud) starts with its hint, once per account. */
    public void addCloudHintMessage() {
        // The fixed unique id makes this idempotent: a second call finds the row and returns.
        if (getOneMessageByUniqueId(ChatMessage.AK_CLOUD_HINT_MSG_UID) != null) return;
        String me = UserManager.getJidByName(AppConfigManager.getInstance().getUsername());
        ChatMessage m = newMessage(me, "single", ChatMessage.TIPS);
        m.setUniqueId(ChatMessage.AK_CLOUD_HINT_MSG_UID);
        m.setFrom(me);
        m.setDir("recv_message");
        m.setStatus("success");
        m.setContent(ResourceUtils.getString(AppContextHolder.get(), StringIds.cloud_default_msg));
        saveIMMessage(m);
    }

    private static ChatMessage fromBuilder(ChatMessageBuilder b, String type) {
        ChatMessage m = newMessage(b.getWith(), b.getChatType(), type);
        if (b.getDestroy() != null) m.setDestroy(b.getDestroy());
        if (b.getContent() != null) m.setContent(b.getContent());
        // The attention is copied even when it is null, replacing whatever newMessage left.
        m.setmAttention(b.getAttention());
        if (b.getBatchSign() != null) m.setBatchSign(b.getBatchSign());
        // A unique id from the builder replaces the random one that newMessage made.
        if (b.getUniqueId() != null) m.setUniqueId(b.getUniqueId());
        // A timestamp of 0 or below means none was given, so the current time set by newMessage
        // stays.
        if (b.getTimestamp() > 0) {
            m.setTimestamp(String.valueOf(b.getTimestamp()));
            m.setTime(TimeUtils.getDate(b.getTimestamp()));
        }
        String path = b.getSrcFilePath();
        if (path != null) {
            Attachment a = new Attachment();
            a.setSrcUri(path);
            File f = new File(path);
            // The size is read from disk now; a missing file has length 0, so its size becomes
            // "0".
            a.setSize(String.valueOf(f.length()));
            if (b.getThumbnailPath() != null) a.setThumbUri(b.getThumbnailPath());
            if (b.getAudioLen() > 0) a.setAudioLength(b.getAudioLen());
            a.setEmoticon(b.isEmoticon());
            m.setAttachment(a);
        }
        return m;
    }

    /**
     * Every default builder starts as never_burn; callers chain further setters on the builder
     * that is returned.
     */
    private static ChatMessageBuilder defaultBuilder(String contentType) {
        ChatMessageBuilder b = new ChatMessageBuilder();
        b.setMessageContentType(contentType);
        b.setDestroy("never_burn");
        return b;
    }

    public static ChatMessageBuilder generateDefaultTextMessageBuilder(String text) {
        return defaultBuilder(ChatMessage.CHAT_TEXT).setContent(text);
    }

    public static ChatMessageBuilder generateDefaultImageMessageBuilder(String path) {
        return defaultBuilder(ChatMessage.CHAT_IMAGE).setSrcPath(path);
    }

    public static ChatMessageBuilder generateDefaultFileMessageBuilder(String path, boolean isDirectory) {
        return defaultBuilder(ChatMessage.CHAT_FILE).setSrcPath(path).setDirectory(isDirectory);
    }

    public static ChatMessageBuilder generateDefaultAudioMessageBuilder(String path, int length) {
        return defaultBuilder(ChatMessage.CHAT_AUDIO).setSrcPath(path).setAudioLen(length);
    }

    public static ChatMessageBuilder generateDefaultVideoMessageBuilder(String path, String thumbnailPath) {
        return defaultBuilder(ChatMessage.CHAT_VIDEO).setSrcPath(path).setThumbnailPath(thumbnailPath);
    }

    /** A card of a user, group, channel or bot, named by its JID. */
    public static ChatMessageBuilder generateDefaultCardMessageBuilder(String cardName, String cardType) {
        return defaultBuilder(ChatMessage.CHAT_CARD).setCardName(cardName).setCardType(cardType);
    }

    /** A text message from the builder; text is the body only when the builder has none (a broadcast passes the translation's original there). */
    public static ChatMessage generateOneTextMessage(ChatMessageBuilder b, String text) {
        ChatMessage m = fromBuilder(b, ChatMessage.CHAT_TEXT);
        // The text is used only when the builder has no content: a builder holding X with text Y
        // gives X.
        if (b.getContent() == null) m.setContent(text);
        return m;
    }

    public static ChatMessage generateOneImageMessage(ChatMessageBuilder b) {
        ChatMessage m = fromBuilder(b, ChatMessage.CHAT_IMAGE);
        // Image messages are always flagged as image files, whereas file messages take the flag
        // from the builder.
        m.setImageFile(true);
        return m;
    }

    public static ChatMessage generateOneFileMessage(ChatMessageBuilder b) {
        ChatMessage m = fromBuilder(b, ChatMessage.CHAT_FILE);
        m.setImageFile(b.isImageFile());
        return m;
    }

    public static ChatMessage generateOneAudioMessage(ChatMessageBuilder b) {
        return fromBuilder(b, ChatMessage.CHAT_AUDIO);
    }

    public static ChatMessage generateOneRecordMessage(ChatMessageBuilder b) {
        // Recordings get the same audio type as voice messages; nothing here tells the two apart.
        return fromBuilder(b, ChatMessage.CHAT_AUDIO);
    }

    public static ChatMessage generateOneVideoMessage(ChatMessageBuilder b) {
        return fromBuilder(b, ChatMessage.CHAT_VIDEO);
    }

    public static ChatMessage generateOneCardMessage(ChatMessageBuilder b) {
        ChatMessage m = fromBuilder(b, ChatMessage.CHAT_CARD);
        // The card fields are written into the body under these keys, then read back through
        // loadsCardInfo, so the message's card fields match its body.
        JSONObject card = new JSONObject();
        card.put("name", b.getCardName());
        card.put("nickname", b.getCardNickname());
        card.put("photo_thumb_url", b.getCardAvatarUrl());
        card.put("akeyid", b.getCardAKeyID());
        card.put("card_type", b.getCardType());
        m.setContent(card.toJSONString());
        m.loadsCardInfo(m.getContent());
        return m;
    }

    public static ChatMessage generateOneImageMessage(String path, String with, String chatType, String attention,
                                                      String destroy, int noShotLength, String thumbnailPath,
                                                      String batchSign, ChatMessage replyed) {
        // A null attention becomes empty text, and batchSign is set only when given, so otherwise
        // the builder keeps its own value.
        ChatMessageBuilder b = generateDefaultImageMessageBuilder(path).setWith(with).setChatType(chatType)
                .setAttention(attention == null ? "" : attention).setDestroy(destroy).setNoShotLength(noShotLength)
                .setThumbnailPath(thumbnailPath).setReplyedMessage(replyed);
        if (batchSign != null) b.setBatchSign(batchSign);
        return generateOneImageMessage(b);
    }

    /** A file message of the path, ready to send; with no peer yet when with is null. */
    public ChatMessage generateOneFileMessage(String path, String with, String chatType, String destroy, String attention,
                                              ChatMessage replyed, boolean isDirectory, boolean doNotZip) {
        // Same defaults as the image variant: a null attention becomes empty text, and the builder
        // carries the directory and no-zip flags through.
        ChatMessageBuilder b = generateDefaultFileMessageBuilder(path, isDirectory).setWith(with).setChatType(chatType)
                .setDestroy(destroy).setAttention(attention == null ? "" : attention).setReplyedMessage(replyed)
                .setDoNotZip(doNotZip);
        return generateOneFileMessage(b);
    }

    /** An article message (a shared page) for the chat. */
    public static ChatMessage generateOneArticleMessage(IMMessage.ArticleMsgInfo info, String chatType, String with) {
        ChatMessage m = newMessage(with, chatType, ChatMessage.CHAT_ARTICLE);
        // The body is a JSON array that holds this one article.
        JSONArray articles = new JSONArray();
        articles.add(JSON.toJSON(info));
        m.setContent(articles.toJSONString());
        return m;
    }

    /** A shared web page (an app's Base64-encoded Akeychat.AKWebShare) as a message for the chat. */
    public static ChatMessage generateOneWebShareMessage(String share, String chatType, String with) {
        ChatMessage m = newMessage(with, chatType, ChatMessage.CHAT_SHARE_WEB);
        // The share text becomes the body unchanged.
        m.setContent(share);
        return m;
    }

    // ---- parsing received stanzas ----

    /**
     * A received chat stanza as a message, from the properties the sending side puts on it
     * (message.prop.*); stored when save is true. Null when it carries no message id.
     */
    public static ChatMessage parseSingleChatMessage(Message message, boolean save) {
        // Passing null lets the stanza's own properties decide the chat type.
        return parseChatMessage(message, save, null);
    }

    public static ChatMessage parseGroupChatMessage(Message message, boolean save) {
        return parseChatMessage(message, save, "group");
    }

    public static ChatMessage parseSinglePlainMessage(Message message) {
        ChatMessage m = parseChatMessage(message, true, null);
        if (m != null && m.getSecurity() == null) m.setSecurity("plain");
        return m;
    }

    /** A screenshot notice of a group member, stored as a tips line. */
    public static ChatMessage parseGroupScreenShotMessage(Message message) {
        // Parsed without saving, retyped as a screenshot notice, then saved, so the row is stored
        // once and with the new type.
        ChatMessage m = parseChatMessage(message, false, "group");
        if (m == null) return null;
        m.setType(ChatMessage.SCREENSHOT);
        getInstance().saveIMMessage(m);
        return m;
    }

    /** A vote or review of a group, stored as a message of its type. */
    public static ChatMessage parseGroupVoteReviewMessage(Message message) {
        return parseChatMessage(message, true, "group");
    }

    private static ChatMessage parseChatMessage(Message message, boolean save, String chatType) {
        if (message == null) return null;
        String uniqueId = getStringProperty(message, "message.prop.id");
        // The message.prop.id property is the unique id; a stanza without it yields null before
        // anything is stored.
        if (TextUtils.isEmpty(uniqueId)) return null;
        ChatMessage m = new ChatMessage();
        m.setUniqueId(uniqueId);
        // The type comes from the first of the im, ctrl and notification type properties that is
        // present; if none is present, it is a text message.
        String type = getStringProperty(message, "message.prop.im.msgtype");
        if (type == null) type = getStringProperty(message, "message.prop.ctrl.msgtype");
        if (type == null) type = getStringProperty(message, "message.prop.notification.msgtype");
        m.setType(type == null ? ChatMessage.CHAT_TEXT : type);
        // A notification stanza is filed under the notification session type, which notificationOf
        // requires. Otherwise the chattype property decides, and a non-null chatType argument
        // overrides both.
        String ct = "message.prop.type.notification".equals(getStringProperty(message, "message.prop.type"))
                ? "session_type_notification" : getStringProperty(message, "message.prop.chattype");
        m.setChatType(chatType != null ? chatType : (ct == null ? "single" : ct));
        String from = message.getFrom() == null ? null : message.getFrom().toString();
        String with = getStringProperty(message, "message.prop.with");
        // In a group the stanza comes from room/member: the bare room becomes the chat and the
        // part after the slash the sender. Without a resource, the with property names the sender.
        // Example: from r@d/u1 gives with r@d and from u1.
        if ("group".equals(m.getChatType())) {
            String room = from == null ? null : from.split("/")[0];
            m.setWith(room);
            m.setFrom(from != null && from.contains("/") ? from.substring(from.indexOf('/') + 1) : with);
        } else {
            // In a single chat the resource is dropped from the sender's address. The chat is the
            // with property when present, else that bare sender.
            m.setFrom(from == null ? null : from.split("/")[0]);
            m.setWith(with != null ? with : m.getFrom());
        }
        m.setContent(message.getBody());
        // Encrypted bodies stay text; only a plain message whose type CtrlMessage.isAttachmentMsg
        // accepts has its body parsed as an attachment.
        if (ak.im.module.CtrlMessage.isAttachmentMsg(type) && !"encryption".equals(getStringProperty(message, "message.prop.security")))
            m.setAttachment(Attachment.loads(message.getBody()));
        // A message from the account itself (sent from another of its devices, or a group's naming it) is one it sent, filed by its with.
        boolean own = UserManager.getInstance().isUserMebyJID(m.getFrom());
        m.setDir(own ? "send_message" : "recv_message");
        // Received copies are final at once; messages the account itself sent are read, all others
        // unread.
        m.setStatus("success");
        m.setReadStatus(own ? "read" : "unread");
        String security = getStringProperty(message, "message.prop.security");
        m.setSecurity(security == null ? "plain" : security);
        String destroy = getStringProperty(message, "message.prop.destroy");
        m.setDestroy(destroy == null ? "never_burn" : destroy);
        String ts = getStringProperty(message, "message.prop.timestamp");
        // A missing timestamp property falls back to the local corrected clock, and a missing time
        // text is then formatted from that timestamp.
        m.setTimestamp(ts == null ? String.valueOf(TimeUtils.getRightTime()) : ts);
        String time = getStringProperty(message, "message.prop.time");
        m.setTime(time == null ? TimeUtils.getDate(parseLong(m.getTimestamp())) : time);
        String seq = getStringProperty(message, "message.prop.seqno");
        if (seq != null) m.setmSeqNO(parseLong(seq));
        String attention = getStringProperty(message, "message.prop.attention");
        if (attention != null) m.setmAttention(attention);
        String at = getStringProperty(message, "message.prop.at");
        // A malformed at list is logged and skipped, so the message is still returned.
        if (!TextUtils.isEmpty(at)) {
            try {
                m.setmBeAtJidsList(JSON.parseArray(at));
            } catch (Exception e) {
                Log.w(TAG, "bad at list in " + uniqueId);
            }
        }
        String storage = getStringProperty(message, "message.prop.storage");
        if (storage != null) m.setMsgStorage(storage);
        String owner = getStringProperty(message, "message.prop.unstablechatowner");
        if (owner != null) m.setUnStableChatOwner(owner);
        String source = getStringProperty(message, "message.prop.source_device");
        if (source != null) m.setFromHD(source);
        // For a notification, the notification manager enriches the parsed bean with the message
        // type before the optional save.
        NotificationBean notification = notificationOf(m);
        if (notification != null) NotificationManger.Companion.getInstance().setNotificationMoreInfo(notification, m.getType());
        // Saved last, after every field is set. saveIMMessage upserts by unique id, so a stanza
        // received twice keeps one row.
        if (save) getInstance().saveIMMessage(m);
        return m;
    }

    /** A stanza kept as XML text (a pinned message of a group) read back. */
    public static Message parsePacket(String xml) throws Exception {
        // The parsed stanza is cast to Message, so XML of another stanza kind throws
        // ClassCastException.
        return (Message) org.jivesoftware.smack.util.PacketParserUtils.parseStanza(xml);
    }

    // ---- the server's copy of a session ----

    /**
     * Asks the server for len messages of the session from the sequence number (a negative len
     * reads backwards), then returns the stored messages of that range (not those hidden here).
     */
    public static List<ChatMessage> pullGroupChatMessage(String sessionId, long seq, long len) {
        return pullSessionMessage(sessionId, seq, len);
    }

    /**
     * Group and single pulls take the same path; chatType does not change the request or the local
     * read.
     */
    public static List<ChatMessage> pullSingleChatMessage(String sessionId, long seq, long len, String chatType) {
        return pullSessionMessage(sessionId, seq, len);
    }

    private static List<ChatMessage> pullSessionMessage(String sessionId, long seq, long len) {
        try {
            // A failed request is only logged. The local rows of the range are returned either
            // way, and the query below sees only rows already stored when it runs.
            XMPPConnectionManager.getInstance().sendIQDirectly(new SessionMessageIQ(sessionId, seq, len));
        } catch (Exception e) {
            Log.w(TAG, "pull of " + sessionId + " failed: " + e.getMessage());
        }
        AKSessionBean session = SessionManager.getInstance().getAKSessionBySessionId(sessionId);
        // Without a known session there is no chat to read, so the result is empty even if the
        // request went out.
        if (session == null) return new ArrayList<>();
        // The range is inclusive at both ends, and a negative len reads back from seq. Example:
        // seq 50 with len -10 reads 40..50, and seq 50 with len 10 reads 50..60.
        long from = len < 0 ? seq + len : seq;
        long to = len < 0 ? seq : seq + len;
        return getInstance().queryMessages("select * from im_msg_his where with=? and seq_no>=? and seq_no<=? and status!='hide' order by seq_no asc",
                session.getWith(), String.valueOf(Math.min(from, to)), String.valueOf(Math.max(from, to)));
    }

    /**
     * A received message whose sequence number jumps past the last one stored leaves a gap: the
     * messages in between are fetched from the server.
     */
    public static void pullChatMessageIfNecessary(ChatMessage message, String chatType) {
        // An unnumbered message (sequence 0 or below) cannot reveal a gap.
        if (message == null || message.getmSeqNO() <= 0) return;
        AKSessionBean session = SessionManager.getInstance().getAKSession(message.getWith());
        if (session == null) return;
        long last = session.getLocalLastMessageSeq();
        // No pull when nothing is stored yet (last is 0) or the numbers are consecutive. Example:
        // last 10 and a new message at 14 asks for 3 messages from 11.
        if (last > 0 && message.getmSeqNO() > last + 1) {
            long missing = message.getmSeqNO() - last - 1;
            if ("group".equals(chatType)) {
                pullGroupChatMessage(session.getSessionId(), last + 1, missing);
            } else {
                pullSingleChatMessage(session.getSessionId(), last + 1, missing, chatType);
            }
        }
        // Runs after any pull and whether or not there was a gap, so the session's last sequence
        // follows every numbered message that gets this far.
        SessionManager.getInstance().updateSessionLocalLastMessageSeq(message);
    }

    public static Akeychat.ChatSessionMessageStatusGetResponse getChatSessionMessageStatusResponse(String sessionId, long first, long last) {
        // Any failure, including a missing reply or a reply of another IQ type, is caught and
        // gives null.
        try {
            SessionMessageStatusIQ iq = (SessionMessageStatusIQ) XMPPConnectionManager.getInstance()
                    .sendIQDirectly(new SessionMessageStatusIQ(sessionId, first, last));
            return iq == null ? null : iq.getmResponse();
        } catch (Exception e) {
            Log.w(TAG, "status of " + sessionId + " failed: " + e.getMessage());
            return null;
        }
    }

    public static List<ChatMessage> pullChatMessageStatus(String sessionId, long first, long last) {
        return pullChatMessageStatus(sessionId, first, last, false);
    }

    /**
     * The stored messages of the range whose status the server changed (deleted or destroyed
     * there): they are hidden here too and returned.
     */
    public static List<ChatMessage> pullChatMessageStatus(String sessionId, long first, long last, boolean feedback) {
        List<ChatMessage> changed = new ArrayList<>();
        Akeychat.ChatSessionMessageStatusGetResponse response = getChatSessionMessageStatusResponse(sessionId, first, last);
        AKSessionBean session = SessionManager.getInstance().getAKSessionBySessionId(sessionId);
        // A missing reply or an unknown session returns an empty list and hides nothing.
        if (response == null || session == null) return changed;
        List<ChatMessage> stored = getInstance().queryMessages(
                "select * from im_msg_his where with=? and seq_no>=? and seq_no<=? order by seq_no asc",
                session.getWith(), String.valueOf(first), String.valueOf(last));
        Set<Long> gone = new HashSet<>();
        for (Akeychat.IMMessageStatus s : response.getMsgsList()) {
            // Only Deleted and Destroyed statuses count; any other status the server reports
            // leaves the row as it is.
            if (s.getStatus() == Akeychat.MessageStatus.Deleted || s.getStatus() == Akeychat.MessageStatus.Destroyed) gone.add(s.getSeqNo());
        }
        for (ChatMessage m : stored) {
            // Matching is by sequence number within the stored range, which includes rows already
            // hidden; those are hidden again and returned as well.
            if (!gone.contains(m.getmSeqNO())) continue;
            m.setStatus("hide");
            getInstance().hideMessageByUniqueId(m.getUniqueId());
            changed.add(m);
        }
        return changed;
    }

    // ---- the classify folders (miyun) on the server ----

    /** The server's classify directories; null when the server gives no answer. */
    public List<Akeychat.MiyunDirectory> queryClassifyFromServer() {
        try {
            MiyunDirectoryQueryIq iq = (MiyunDirectoryQueryIq) XMPPConnectionManager.getInstance()
                    .sendIQDirectly(new MiyunDirectoryQueryIq(AppConfigManager.getInstance().getServer().getXmppDomain()));
            if (iq == null || iq.getResponse() == null) return null;
            // The directories are copied into a mutable list, since protobuf's repeated-field
            // lists are read-only.
            return new ArrayList<>(iq.getResponse().getDirectoriesList());
        } catch (Exception e) {
            Log.w(TAG, "query classify failed: " + e.getMessage());
            return null;
        }
    }

    /** Creates a folder; its id, or -1 when the server refused it. */
    /** Creates a classify directory on the server; its id, or -1 when refused or unanswered. */
    public long createClassifyFromServer(String name) {
        try {
            MiyunDirectoryCreateIQ iq = (MiyunDirectoryCreateIQ) XMPPConnectionManager.getInstance()
                    .sendIQDirectly(new MiyunDirectoryCreateIQ(name, TimeUtils.getRightTime()));
            // Return code 0 means created. Any other code, a missing response or an exception
            // gives -1, and the local folder list is not changed here.
            if (iq == null || iq.getResponse() == null || iq.getResponse().getResult().getReturnCode() != 0) return -1;
            return iq.getResponse().getDirectoryId();
        } catch (Exception e) {
            Log.w(TAG, "create classify failed: " + e.getMessage());
            return -1;
        }
    }

    public boolean deleteClassifyFromServer(long id) throws Exception {
        // Exceptions from the request reach the caller; the local folder is removed only when the
        // server confirms with return code 0.
        MiyunDirectoryDeleteIq iq = (MiyunDirectoryDeleteIq) XMPPConnectionManager.getInstance()
                .sendIQDirectly(new MiyunDirectoryDeleteIq(id));
        boolean ok = iq != null && iq.getResponse() != null && iq.getResponse().getResult().getReturnCode() == 0;
        if (ok) removeOneClassifyItem(id);
        return ok;
    }

    public boolean modifyClassifyFromServer(long id, String name) throws Exception {
        MiyunDirectoryModifyIQ iq = (MiyunDirectoryModifyIQ) XMPPConnectionManager.getInstance()
                .sendIQDirectly(new MiyunDirectoryModifyIQ(name, id));
        // Only the server's answer is returned; the local folder list keeps its old name.
        return iq != null && iq.getResponse() != null && iq.getResponse().getResult().getReturnCode() == 0;
    }

    /** Moves the messages (by sequence number) into the folder. */
    public Observable<Boolean> resetMsgsDirectory(long directoryId, List<Long> seqNos) {
        // The request runs on subscription, on the subscriber's thread, and an exception from it
        // becomes onError.
        return Observable.fromCallable(() -> {
            MiyunMessageSetIq iq = (MiyunMessageSetIq) XMPPConnectionManager.getInstance()
                    .sendIQDirectly(new MiyunMessageSetIq(directoryId, seqNos));
            return iq != null && iq.getResponse() != null && iq.getResponse().getResult().getReturnCode() == 0;
        });
    }

    /** Deletes a session's messages (by sequence number) on the server: "success", else why not. */
    public String delSingleChatMsgToServer(String sessionId, List<Long> seqNos) {
        try {
            app.smack.DeleteMessageIq iq = (app.smack.DeleteMessageIq) XMPPConnectionManager.getInstance()
                    .sendIQDirectly(new app.smack.DeleteMessageIq(sessionId, seqNos));
            // Returns "success" for return code 0 and the server's description for a refusal. A
            // reply without a response gives "no answer", and an exception gives its message text,
            // or "null" when it has none.
            Akeychat.OpBaseResult result = iq.getResponse() == null ? null : iq.getResponse().getResult();
            if (result != null && result.getReturnCode() == 0) return "success";
            return result == null ? "no answer" : result.getDescription();
        } catch (Exception e) {
            Log.w(TAG, "delete messages of " + sessionId + " on server failed: " + e.getMessage());
            return String.valueOf(e.getMessage());
        }
    }

    // ---- broadcasts ----

    public Observable<Long> saveBroadcastMessageWithRx(BroadcastBaseMessage message) {
        return Observable.fromCallable(() -> {
            ContentValues cv = new ContentValues();
            cv.put("msg_content_type", message.getContentType());
            cv.put("timestamp", message.getTimestamp());
            cv.put("destroy", message.getDestroy());
            // Stores the attachment text the broadcast already holds, or else the JSON built from
            // its fields. The Observable emits the new row id.
            cv.put("broadcast_attach", message.getmAttachment() != null ? message.getmAttachment() : message.attachToJson().toJSONString());
            cv.put("targets", message.targetsToJsonArray().toJSONString());
            return getDbHelper().insert(BROADCAST_TABLE, cv);
        });
    }

    /** Deletes the stored broadcast message with this id when subscribed; emits the rows deleted. */
    public Observable<Integer> deleteBroadcastMessage(long id) {
        return Observable.fromCallable(() -> getDbHelper().deleteByCondition(BROADCAST_TABLE, "_id=?", new String[]{String.valueOf(id)}));
    }

    public Observable<Boolean> deleteAllBroadcastMessage() {
        // Emits true once the table has been emptied; a database exception goes to onError
        // instead.
        return Observable.fromCallable(() -> getDbHelper().getWritableDatabase().delete(BROADCAST_TABLE, null, null) >= 0);
    }

    // ---- forwarding ----

    public List<ChatMessage> getOldTransFormMsgs() {
        // Returned live, not copied; iterating a synchronized list still needs a lock on that
        // list.
        return oldTransFormMsgs;
    }

    public void clearOldTransFormMsgs() {
        oldTransFormMsgs.clear();
    }

    public List<String> getIgnoreListForCheck() {
        return ignoreListForCheck;
    }

    /**
     * The forward under way (kept when forward resume is on): forward hash, then peer, then the
     * forwarded message's unique id, to [the copy's unique id, whether it needs a download].
     */
    private final HashMap<String, HashMap<String, HashMap<String, String[]>>> currentTransformTable = new HashMap<>();

    /**
     * Returned live: the nested HashMaps have no locking of their own, and every reader and writer
     * shares them.
     */
    public HashMap<String, HashMap<String, HashMap<String, String[]>>> getCurrentTransformTable() {
        return currentTransformTable;
    }

    /** Copies a forward made and is still sending: the copy's unique id to [forward hash, peer, original's id]. */
    private final Map<String, String[]> forwardCopies = new ConcurrentHashMap<>();

    public void addToTransformMap(String copyId, String[] forwardKey) {
        // Null arguments are ignored because ConcurrentHashMap forbids nulls;
        // remindSendEventFinish removes the entry once the copy's send ends.
        if (copyId != null && forwardKey != null) forwardCopies.put(copyId, forwardKey);
    }

    /** Whether forward {@code hash} already made a copy of {@code oldId} for {@code peer}: (true, its id), else (false, ""). */
    public android.util.Pair<Boolean, String> checkHadTransform(String hash, String peer, String oldId) {
        // Looks up hash, then peer, then original id. A missing level, an empty entry or an empty
        // first element all mean no copy yet. Example: {h: {p: {o: [c, 1]}}} asked with h, p and o
        // gives (true, c).
        HashMap<String, HashMap<String, String[]>> byPeer = currentTransformTable.get(hash);
        HashMap<String, String[]> copies = byPeer == null ? null : byPeer.get(peer);
        String[] entry = copies == null ? null : copies.get(oldId);
        if (entry == null || entry.length == 0 || TextUtils.isEmpty(entry[0])) return new android.util.Pair<>(false, "");
        return new android.util.Pair<>(true, entry[0]);
    }

    /**
     * A copy of {@code msg} to send to {@code to} (a Group or a User): new id ({@code replaceId} when
     * given), sent now by this account. With {@code fileKeyIsEmpty} the attachment loses its stored
     * key and file key, so the sender uploads the file again under a new key.
     */
    public ChatMessage generalMsgForward(ChatMessage msg, Object to, boolean fileKeyIsEmpty, boolean isChooseMore,
                                         String replaceId) {
        // A Group is addressed by its name and a User by its JID; any other object is used as text
        // in a single chat.
        String with = to instanceof Group ? ((Group) to).getName() : to instanceof User ? ((User) to).getJID() : String.valueOf(to);
        ChatMessage copy = newMessage(with, to instanceof Group ? "group" : "single", msg.getType());
        if (!TextUtils.isEmpty(replaceId)) copy.setUniqueId(replaceId);
        copy.setContent(msg.getContent());
        if (msg.getAttachment() != null) {
            // The attachment is copied by serializing and parsing it again, so changes to the
            // copy's attachment do not reach the original.
            Attachment att = Attachment.loads(msg.getAttachment().dumps(false));
            if (fileKeyIsEmpty) {
                att.setKey(null);
                att.setFileKeyBase64(null);
            }
            copy.setAttachment(att);
        }
        // isChooseMore only adds a log entry; the copy is the same either way.
        if (isChooseMore) Log.i(TAG, "forward copy " + copy.getUniqueId() + " of " + msg.getUniqueId() + " (one of several)");
        // Stored but not queued; sending it is left to the caller.
        saveIMMessage(copy);
        return copy;
    }

    /** Stores the forward table (JSON), so a forward cut off by a restart can resume. */
    public void saveTransformTable(String json) {
        ContentValues cv = new ContentValues();
        cv.put("key", "transform_table");
        cv.put("value", json);
        // simple_data is a key/value table. The forward table lives under one fixed key and is
        // replaced whole on every save.
        if (getDbHelper().isExistsByField("simple_data", "key", "transform_table")) {
            getDbHelper().update("simple_data", cv, "key=?", new String[]{"transform_table"});
        } else {
            getDbHelper().insert("simple_data", cv);
        }
    }

    /** The stored forward table; empty when none was stored. */
    public JSONObject getTransFormTable() {
        String json = getDbHelper().queryForObject((c, i) -> c.getString(0),
                "select value from simple_data where key=?", new String[]{"transform_table"});
        if (TextUtils.isEmpty(json)) return new JSONObject();
        try {
            return JSON.parseObject(json);
        } catch (Exception e) {
            Log.w(TAG, "bad transform table: " + e.getMessage());
            return new JSONObject();
        }
    }

    public List<ChatHisBean> getmChatSessionBeans() {
        // A copy, so callers can iterate it without locking while getRecentContactsWithLastMsg
        // refills the list.
        return new ArrayList<>(mChatSessionBeans);
    }

    /** The sessions with their last visible message, latest first. */
    public List<ChatHisBean> getRecentContactsWithLastMsg() {
        // One row per chat: the visible row with the highest _id, which is the most recently
        // inserted and not necessarily the one with the latest timestamp. Chats are then ordered
        // by that row's timestamp.
        List<ChatHisBean> beans = getDbHelper().queryForList((c, i) -> {
            ChatHisBean b = new ChatHisBean();
            b.setId(c.getString(c.getColumnIndexOrThrow("_id")));
            b.setWith(c.getString(c.getColumnIndexOrThrow("with")));
            b.setFrom(c.getString(c.getColumnIndexOrThrow("src")));
            b.setChatType(c.getString(c.getColumnIndexOrThrow("chatType")));
            b.setContent(c.getString(c.getColumnIndexOrThrow("content")));
            b.setType(c.getString(c.getColumnIndexOrThrow("type")));
            b.setDir(c.getString(c.getColumnIndexOrThrow("dir")));
            b.setDestroy(c.getString(c.getColumnIndexOrThrow("destroy")));
            b.setTimestamp(c.getString(c.getColumnIndexOrThrow("timestamp")));
            b.setLastMsgWasEncrypted("encryption".equals(c.getString(c.getColumnIndexOrThrow("security"))));
            // The unread count comes from SessionManager, one lookup per chat.
            b.setUnreadCount(SessionManager.getInstance().getUnread(b.getWith()));
            return b;
        }, "select * from im_msg_his where _id in (select max(_id) from im_msg_his where status!='hide' group by with) order by timestamp desc", null);
        if (beans == null) beans = new ArrayList<>();
        // Clearing and refilling happen under the list's lock, so a concurrent copy in
        // getmChatSessionBeans never sees the list half filled.
        synchronized (mChatSessionBeans) {
            mChatSessionBeans.clear();
            mChatSessionBeans.addAll(beans);
        }
        return beans;
    }

    public List<ChatHisBean> getRecentChat() {
        return getRecentContactsWithLastMsg();
    }

    /** Sessions opened here before the server knew them are forgotten after login. */
    public void initTempSessionData() {
        SessionManager.getInstance().getTempSessionWithMap().clear();
    }

    /** Whether the file was sent with the newer file encryption (a key per file). */
    public static boolean isNewEncMsg(Attachment attachment) {
        // Both a version above 0 and a non-empty per-file key are needed; an attachment with a
        // version but no key counts as old.
        return attachment != null && attachment.getVerson() > 0 && !TextUtils.isEmpty(attachment.getFileKeyBase64());
    }

    /** Whether the sender belongs to another server (box) than the account. */
    public static boolean isFromOtherBox(String from) {
        String serverId = AppConfigManager.getInstance().getServerIdByJid(from);
        // A JID whose server id cannot be resolved (null) counts as belonging to the account's own
        // server.
        return serverId != null && !serverId.equals(AppConfigManager.getInstance().getServerId());
    }

    /** Every stored message of the chat of one type, oldest first. */
    public Observable<List<ChatMessage>> queryAllMessageListWithRx(String with, String type) {
        // The type must match exactly, and hidden rows are left out.
        return Observable.fromCallable(() -> queryMessages(
                "select * from im_msg_his where with=? and type=? and status!='hide' order by timestamp asc", with, type));
    }

    /** The stored broadcasts, latest first. */
    public Observable<List<BroadcastBaseMessage>> getBroadcastMessageListWithRx() {
        return Observable.fromCallable(() -> {
            List<BroadcastBaseMessage> list = getDbHelper().queryForList((c, i) -> {
                String type = c.getString(c.getColumnIndexOrThrow("msg_content_type"));
                long ts = c.getLong(c.getColumnIndexOrThrow("timestamp"));
                String destroy = c.getString(c.getColumnIndexOrThrow("destroy"));
                String attach = c.getString(c.getColumnIndexOrThrow("broadcast_attach"));
                String targets = c.getString(c.getColumnIndexOrThrow("targets"));
                BroadcastBaseMessage m;
                // The stored content type picks the broadcast subclass; text and any unknown type
                // fall back to the text broadcast.
                if (ChatMessage.CHAT_IMAGE.equals(type)) m = new ak.im.module.BroadcastImageMessage(type, ts, destroy, attach, targets);
                else if (ChatMessage.CHAT_FILE.equals(type)) m = new ak.im.module.BroadcastFileMessage(type, ts, destroy, attach, targets);
                else if (ChatMessage.CHAT_AUDIO.equals(type)) m = new ak.im.module.BroadcastAudioMessage(type, ts, destroy, attach, targets);
                else if (ChatMessage.CHAT_VIDEO.equals(type)) m = new ak.im.module.BroadcastVideoMessage(type, ts, destroy, attach, targets);
                else if (ChatMessage.CHAT_CARD.equals(type)) m = new ak.im.module.BroadcastCardMessage(type, ts, destroy, attach, targets);
                else m = new ak.im.module.BroadcastTxtMessage(type, ts, destroy, attach, targets);
                // The row id is set after construction, because the constructors take only the
                // content fields.
                m.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
                return m;
            }, "select * from broadcast_msg order by timestamp desc", null);
            return list == null ? new ArrayList<>() : list;
        });
    }

    /**
     * Stores the messages and hands each to the sending thread (files to the file senders, the
     * rest to the text senders, group or single by chat type); true once all were queued.
     */
    public static Observable<Boolean> saveAndSendMessages(ArrayList<IMMessage> messages) {
        return Observable.fromCallable(() -> {
            for (IMMessage m : messages) {
                // Entries that are not ChatMessage are skipped silently, and the result is still
                // true.
                if (!(m instanceof ChatMessage)) continue;
                ChatMessage cm = (ChatMessage) m;
                // Stored, recorded as in flight, announced, then queued, so a screen that reacts
                // to the event can already read the row. Sending happens later on the sender
                // thread, so true means queued, not sent.
                getInstance().saveIMMessage(cm);
                getInstance().transformTable.put(cm.getUniqueId(), cm);
                EventBusUtils.sendEvent(new MessageHolder(cm));
                boolean group = "group".equals(cm.getChatType());
                // A message counts as a file when its attachment has a source path. Everything
                // else, including an attachment with no local source, goes to the text handlers.
                if (cm.getAttachment() != null && cm.getAttachment().getSrcUri() != null) {
                    ak.worker.ProgressReportingHandler progress = new ak.worker.ProgressReportingHandler() {
                        @Override
                        public void onSentResult(ChatMessage message, ak.im.event.OpResultHolder resultHolder) {
                            // Each finished file send posts MessageHolder again, so screens
                            // refresh its status.
                            EventBusUtils.sendEvent(new MessageHolder(message));
                        }
                    };
                    addHandlerIntoSender(group ? new ak.worker.SendGroupFileHandler(false, cm, progress, cm.getWith())
                            : new ak.worker.SendFileMsgHandler(false, false, cm, progress));
                } else {
                    // A finished text send also posts MessageHolder again with the updated
                    // message.
                    app.handler.ChatMessageSentListener done = (message, result) -> EventBusUtils.sendEvent(new MessageHolder(message));
                    addHandlerIntoSender(group ? new ak.worker.SendGroupTextMsgHandler(cm, false, done, cm.getWith())
                            : new ak.worker.SendTextMsgHandler(cm, false, done));
                }
            }
            return true;
        });
    }

    /**
     * Forwards messages to each chosen target (a User: single chat; a Group: group chat; a
     * ChatHisBean: its chat; a jid String: single chat); with no targets given, to the users and
     * groups picked in the multi-select list. With no messages, the file another app shared
     * (share = {mime type, stream uri, intent}) is sent instead. Each copy gets its own id and is
     * stored and queued for sending; the callback hears once all were queued, or of the failure.
     */
    public void newTransform(android.app.Activity host, List<ChatMessage> messages, Object[] share,
                             app.forward.TransformCallback callback, ArrayList<Object> targets, boolean chooseMore) {
        // Null targets fall back to a copy of the users picked in the multi-select list. That copy
        // is taken now, on the calling thread, before the work moves to the io scheduler.
        List<Object> to = targets != null ? targets : new ArrayList<>(UserManager.getInstance().getSelectedUserList());
        // The chain runs on an io thread and, with no observeOn, its callbacks fire there too.
        // Success is reported once saveAndSendMessages has queued every copy.
        Observable.fromCallable(() -> {
            ArrayList<IMMessage> out = new ArrayList<>();
            for (Object t : to) {
                String with, chatType;
                if (t instanceof ak.im.module.User) { with = ((ak.im.module.User) t).getJID(); chatType = "single"; }
                else if (t instanceof ak.im.module.Group) { with = ((ak.im.module.Group) t).getName(); chatType = "group"; }
                else if (t instanceof ChatHisBean) { with = ((ChatHisBean) t).getWith(); chatType = ((ChatHisBean) t).getChatType(); }
                else if (t instanceof String) { with = (String) t; chatType = "single"; }
                else continue;
                // Messages take precedence: the shared file is used only when no messages are
                // given.
                if (messages != null && !messages.isEmpty()) {
                    for (ChatMessage m : messages) {
                        if (m != null) out.add(copyFor(m, with, chatType));
                    }
                } else if (share != null && share.length > 1 && share[1] instanceof android.net.Uri) {
                    // The path is resolved from the Uri through FileUtil; a Uri that gives no path
                    // skips that target.
                    String path = ak.im.utils.FileUtil.getPath(host, (android.net.Uri) share[1]);
                    if (TextUtils.isEmpty(path)) continue;
                    String mime = share[0] instanceof String ? (String) share[0] : "";
                    // The mime type only chooses between image and file: anything not starting
                    // with image/, or missing, is sent as a file.
                    out.add(mime.startsWith("image/")
                            ? generateOneImageMessage(path, with, chatType, null, "never_burn", 0, null, null, null)
                            : generateOneFileMessage(path, with, chatType, "never_burn", null, null, false, false));
                }
            }
            // An empty result, such as no targets or nothing resolvable, reaches onFailed through
            // the error path.
            if (out.isEmpty()) throw new IllegalStateException("nothing to forward");
            return out;
        }).flatMap(MessageManager::saveAndSendMessages)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(ok -> callback.onSuccess(), e -> {
                    Log.w(TAG, "forward failed: " + e.getMessage());
                    callback.onFailed();
                });
    }

    /** A copy of a message, to be sent to with (of chatType) as a new message of its own, not yet numbered. */
    private static ChatMessage copyFor(ChatMessage m, String with, String chatType) throws CloneNotSupportedException {
        // clone keeps the original's other fields, content and attachment among them; what follows
        // replaces only what identifies a new outgoing message.
        ChatMessage c = (ChatMessage) m.clone();
        // newMessage serves only as the source of a fresh id, sender and time, and is then
        // dropped.
        ChatMessage fresh = newMessage(with, chatType, m.getType());
        c.setUniqueId(fresh.getUniqueId());
        c.setWith(with);
        c.setChatType(chatType);
        c.setFrom(fresh.getFrom());
        c.setDir("send_message");
        c.setStatus("sending");
        c.setReadStatus("read");
        c.setTimestamp(fresh.getTimestamp());
        c.setTime(fresh.getTime());
        // -1 marks the copy as unnumbered until the server assigns a sequence number; the
        // visible-sequence queries skip it until then.
        c.setmSeqNO(-1);
        return c;
    }

    /**
     * Collects a message into the secret folders: a copy goes to the user's own chat and, once the
     * server numbered it, into the collection folder (1); true when it lies there.
     */
    public Observable<Boolean> collectToMiyun(ChatMessage m) {
        // No scheduler is set, so the whole chain runs on the subscribing thread, including the
        // wait below.
        return Observable.fromCallable(() -> copyFor(m, UserManager.getMyStrJid(), "single")).flatMap(copy ->
                saveAndSendMessages(new ArrayList<>(Collections.singletonList(copy))).map(queued -> {
                    // Polls the stored row up to 120 times, 250 ms apart, which is about 30
                    // seconds of blocking, until the row's seq_no is set after sending.
                    for (int i = 0; i < 120; i++) {
                        ChatMessage sent = getOneMessageByUniqueId(copy.getUniqueId());
                        if (sent != null && sent.getmSeqNO() > 0) return sent.getmSeqNO();
                        Thread.sleep(250);
                    }
                    // A copy with no number in time ends the chain with an error, and the folder
                    // request is never sent.
                    throw new IllegalStateException("the collected copy got no sequence number");
                })).flatMap(seq -> resetMsgsDirectory(1, Collections.singletonList(seq)));
    }

    /** The forward run through ForwardHandler last; it hears of each of its copies that finished sending. */
    private volatile ak.im.uitls.newtransform.AKCForwardCreator forwardCreator;

    /**
     * Forwards through ForwardHandler, which records each copy in the forward table under taskName
     * (a new name when empty), so that a forward cut off by a restart can resume: the messages (or,
     * with none, what another app shared, share = {mime type, stream uri, intent}) go to the peers
     * targets names (user or group simple names, or User / Group / ChatHisBean), the user's own chat
     * first. A multi-target forward asks the user to confirm first, with the forward hint when
     * withTips; isRecoverTask (no confirmation then) resumes taskName, sending only the copies not
     * yet recorded as made.
     */
    public void newTransform(ak.im.ui.activity.IBaseActivity base, List<ChatMessage> messages, Object[] share,
                             app.forward.TransformCallback callback, ArrayList<Object> targets, boolean chooseMore,
                             boolean withTips, boolean isRecoverTask, String taskName) {
        ArrayList<app.forward.ForwardContent> contents = new ArrayList<>();
        if (messages != null && !messages.isEmpty()) {
            for (ChatMessage m : messages) {
                if (m == null) continue;
                // A forwarded message is both the origin and the content of its entry.
                app.forward.ForwardContent c = new app.forward.ForwardContent();
                c.setOrigincontent(m);
                c.setForwardcontent(m);
                contents.add(c);
            }
        } else if (share != null && share.length > 2 && share[2] instanceof android.content.Intent) {
            app.forward.ForwardContent c = new app.forward.ForwardContent();
            // An Intent carrying the a-m-k extra gives the import kind; any other Intent gives the
            // export kind.
            boolean article = ((android.content.Intent) share[2]).hasExtra("a-m-k");
            c.setType(article ? ak.im.uitls.newtransform.NewTransformData.AKCForwardContentType.AKCForwardContentType_ImportFile
                    : ak.im.uitls.newtransform.NewTransformData.AKCForwardContentType.AKCForwardContentType_ExportFile);
            // A missing mime type becomes empty text, so the array never starts with null.
            c.setOrigincontent(new Object[]{share[0] == null ? "" : share[0], share[1], share[2]});
            contents.add(c);
        }
        List<String> peers = new ArrayList<>();
        for (Object t : targets == null ? new ArrayList<>(UserManager.getInstance().getSelectedUserList()) : targets) {
            // Peers are reduced to simple names: a user's name, a group's simple name, the part
            // before @ of a group chat or of a plain string, and a single chat's user name looked
            // up by JID. Example: the string u1@d gives u1.
            if (t instanceof User) peers.add(((User) t).getName());
            else if (t instanceof Group) peers.add(((Group) t).getSimpleName());
            else if (t instanceof ChatHisBean) {
                String with = ((ChatHisBean) t).getWith();
                peers.add("group".equals(((ChatHisBean) t).getChatType()) ? with.split("@")[0]
                        : UserManager.getInstance().getUserNameByJid(with));
            } else if (t instanceof String) peers.add(((String) t).split("@")[0]);
        }
        // With nothing to send or nobody to send to, onFailed is called at once, before any
        // dialog.
        if (contents.isEmpty() || peers.isEmpty()) {
            callback.onFailed();
            return;
        }
        ak.im.uitls.newtransform.AKCForwardModel model = new ak.im.uitls.newtransform.AKCForwardModel();
        model.setContents(contents);
        model.setPeers(peers.toArray(new String[0]));
        ak.im.uitls.newtransform.AKCForwardCreator creator = new ak.im.uitls.newtransform.AKCForwardCreator();
        creator.setModel(model);
        // Set before didSelect, so remindSendEventFinish can already report copies that finish
        // while it runs; a later forward replaces it.
        forwardCreator = creator;
        String tips = withTips ? ak.im.utils.LocalizedStringUtil.getString(base.getActivity(), app.res.StringIds.dialog_forward_message) : "";
        // A null task name is passed as empty text.
        creator.didSelect(model.getPeers(), base.getActivity(), callback, tips, chooseMore, isRecoverTask,
                taskName == null ? "" : taskName);
    }

    /**
     * Tells the server a pinned message of the group was seen, and clears it from the session and the unconfirmed top
     * messages; the confirmation goes out as a NamedTimestamp (session id, sequence number) for the chat that shows it.
     */
    public Observable<String> consumeOneTopMessageWithRX(String sessionId, String with, long seqNo) {
        return Observable.fromCallable(() -> {
            List<Long> seqs = new ArrayList<>();
            seqs.add(seqNo);
            app.smack.GroupTopMessageConfirmIQ iq = (app.smack.GroupTopMessageConfirmIQ) XMPPConnectionManager.getInstance()
                    .sendIQDirectly(new app.smack.GroupTopMessageConfirmIQ(sessionId, seqs));
            // A missing reply fails the Observable before any local state changes, so the pinned
            // message stays until a later confirmation succeeds.
            if (iq == null) throw new Exception("no reply");
            // Local clearing happens only after the server answered: first the session's top sync
            // mark, then the unconfirmed store, then the event for the chat screen.
            SessionManager.getInstance().clearSessionLastTopSync(with);
            AKCUnConfirmedTopMessageManager.INSTANCE.remove(with, seqs);
            EventBusUtils.sendEvent(new ak.im.event.NamedTimestamp(sessionId, seqNo));
            return with;
        });
    }

    /**
     * Asks the server for the group's messages that need the account's attention (mentions,
     * followed members) from the sequence number, then returns the stored ones of that range.
     */
    public List<ChatMessage> queryGroupAttentionMessage(String with, long seq, long len) {
        AKSessionBean session = SessionManager.getInstance().getAKSession(with);
        // Without a local session the request is skipped, but the local range is still read.
        if (session != null) {
            try {
                XMPPConnectionManager.getInstance().sendIQDirectly(new app.smack.GroupAttentionMessageIQ(session.getSessionId(), seq, len));
            } catch (Exception e) {
                Log.w(TAG, "attention messages of " + with + " failed: " + e.getMessage());
            }
        }
        String me = UserManager.getInstance().getUserMe() == null ? "" : UserManager.getInstance().getUserMe().getName();
        long from = len < 0 ? seq + len : seq;
        long to = len < 0 ? seq : seq + len;
        // Rows in the inclusive range that name the account in their at list or carry any
        // attention text; the range is worked out as in pullSessionMessage.
        return queryMessages("select * from im_msg_his where with=? and seq_no>=? and seq_no<=? and status!='hide'"
                        + " and (at_msg like ? or (attention_msg is not null and attention_msg!='')) order by seq_no asc",
                with, String.valueOf(Math.min(from, to)), String.valueOf(Math.max(from, to)), "%\"" + me + "\"%");
    }

    public Observable<List<ChatMessage>> queryGroupAttentionMessageWithRX(String with, long seq, long len) {
        return Observable.fromCallable(() -> queryGroupAttentionMessage(with, seq, len));
    }

    /** The last call message, when its call is no longer running, is marked as ended. */
    public void chechkCurrentVoipMessage(android.content.Context context) {
        ChatMessage last = getLastVoipMessage();
        // Only a call message that is still sending changes; a finished one, or none at all, is
        // left alone.
        if (last == null || !"sending".equals(last.getStatus())) return;
        last.setStatus("error");
        // The status becomes error both in the message object and in its row.
        updateIMMessage(last);
    }

    /**
     * A page of the chat's files (images, videos, voice messages and files) stored here:
     * offset is 1-based, keyword matches the file name, newest or largest first. The chat is
     * given by the user's or the group's name or address (sessionType tells a group).
     */
    public AttachFileManageInfo queryMessageForManage(String with, String sessionType, long offset, int pageSize,
                                                      String keyword, Akeychat.ResultSortType sortType) {
        List<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder(" from im_msg_his where with=? and status!='hide'"
                + " and type in ('image','video','audio','file') and attachment is not null");
        // The chat is resolved from the name: a group's simple name for group sessions, otherwise
        // a user name turned into a JID.
        args.add("session_groupchat".equals(sessionType) ? ak.im.utils.StringUtils2.getGroupNameBySimpleName(with) : ak.im.utils.StringUtils2.getJidByName(with));
        if (!TextUtils.isEmpty(keyword)) {
            where.append(" and attachment like ?");
            // The keyword is matched anywhere in the stored attachment text, not only in a name
            // field.
            args.add("%" + keyword + "%");
        }
        List<ChatMessage> all = queryMessages("select *" + where + " order by timestamp desc", args.toArray(new String[0]));
        // Size sorting happens in memory after every matching row has been loaded; a size that is
        // missing or not a number counts as 0.
        if (sortType == Akeychat.ResultSortType.SortBySizeDesc) {
            Collections.sort(all, (a, b) -> Long.compare(parseLong(b.getAttachment().getSize()), parseLong(a.getAttachment().getSize())));
        }
        // offset is 1-based, and offset 0 is treated as 1. Past the end the page is empty, but the
        // total still counts every match. Example: 45 matches, offset 41 and pageSize 20 give rows
        // 40..44 with total 45.
        int from = (int) Math.max(0, offset - 1);
        int to = Math.min(all.size(), from + pageSize);
        AttachFileManageInfo info = new AttachFileManageInfo();
        info.setTotalCount(all.size());
        info.setmChatMsgs(from >= to ? new ArrayList<>() : new ArrayList<>(all.subList(from, to)));
        return info;
    }

    /** The same page for the files to check, at most checkLimit of them; the chat given by its session id (generateSessionID). */
    public AttachFileManageInfo queryMessageForCheck(String with, long offset, int pageSize, int checkLimit,
                                                     String keyword, Akeychat.ResultSortType sortType) {
        // An offset past checkLimit gives an empty page, with the total left at its default.
        if (checkLimit > 0 && offset > checkLimit) {
            AttachFileManageInfo none = new AttachFileManageInfo();
            none.setmChatMsgs(new ArrayList<>());
            return none;
        }
        // The page shrinks so it never runs past checkLimit. Example: limit 50, offset 41 and
        // pageSize 20 give 10.
        int size = checkLimit > 0 ? (int) Math.min(pageSize, checkLimit - offset + 1) : pageSize;
        String me = AppConfigManager.getInstance().getUsername();
        // The session id is split around the account's user name: me_peer gives peer, and
        // otherwise the name and its separator are cut off the end, so peer_me gives peer.
        String peer = with.startsWith(me + "_") ? with.substring(me.length() + 1) : with.substring(0, with.length() - me.length() - 1);
        // With sessionType null the name resolves to a user JID, so this serves single chats.
        AttachFileManageInfo info = queryMessageForManage(peer, null, offset, size, keyword, sortType);
        // The total is capped as well: 80 files with a limit of 50 reports 50.
        if (checkLimit > 0) info.setTotalCount(Math.min(info.getTotalCount(), checkLimit));
        return info;
    }

    /**
     * A page of the messages kept in the cloud folder, from the server: offset is 1-based, keyword
     * filters; the messages come as their stanza XML. Null when the server gives no answer.
     */
    public AttachFileManageInfo queryAKCloudMessageFromServer(long directoryId, long offset, int pageSize,
                                                              String keyword, Akeychat.ResultSortType sortType) {
        try {
            app.smack.MiyunMessageDirectoryQueryIq iq = (app.smack.MiyunMessageDirectoryQueryIq) XMPPConnectionManager.getInstance()
                    .sendIQDirectly(new app.smack.MiyunMessageDirectoryQueryIq(directoryId, offset, pageSize, keyword, sortType));
            // Return code 0 is required. A refusal or a reply without a response gives null, and
            // so does any exception.
            if (iq == null || iq.getResponse() == null || iq.getResponse().getResult().getReturnCode() != 0) return null;
            List<ChatMessage> msgs = new ArrayList<>();
            for (String xml : iq.getResponse().getMessagesList()) {
                try {
                    // Each entry is stanza XML, trimmed and parsed as a single-chat message
                    // without saving. Entries that fail to parse are logged and dropped, so the
                    // list can be shorter than the server's total.
                    ChatMessage m = parseSingleChatMessage(parsePacket(xml.trim()), false);
                    if (m != null) msgs.add(m);
                } catch (Exception e) {
                    Log.w(TAG, "bad cloud message: " + e.getMessage());
                }
            }
            AttachFileManageInfo info = new AttachFileManageInfo();
            info.setTotalCount(iq.getResponse().getResult().getTotalCount());
            info.setmChatMsgs(msgs);
            return info;
        } catch (Exception e) {
            Log.w(TAG, "cloud folder " + directoryId + " failed: " + e.getMessage());
            return null;
        }
    }

    /** Each member's status ("username", "status") of a group message, from the server; null on failure. */
    public JSONArray queryMsgStatusFromServer(String groupSimpleName, String uniqueId, String state) {
        try {
            app.smack.QueryReceiptsIq iq = (app.smack.QueryReceiptsIq) XMPPConnectionManager.getInstance()
                    .sendIQDirectly(new app.smack.QueryReceiptsIq(groupSimpleName, uniqueId, state));
            // The request and the cast are inside the try, so any failure, including an unexpected
            // reply type, gives null.
            return iq == null ? null : iq.getmArray();
        } catch (Exception e) {
            Log.w(TAG, "receipts of " + uniqueId + " failed: " + e.getMessage());
            return null;
        }
    }
}
