package ak.im.sdk.manager;

import ak.im.module.AsimMiYunClassifyItem;
import ak.im.module.ChatMessage;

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
    private static final MessageManager sInstance = new MessageManager();

    public static MessageManager getInstance() {
        return sInstance;
    }

    /** Messages handed from one screen to the next, by unique id. */
    private static final Map<String, ChatMessage> tmpMessages = new ConcurrentHashMap<>();

    private Context context;
    private DataBaseHelper dbHelper;
    private boolean init;
    /** Messages being sent now, by unique id. */
    private final Map<String, ChatMessage> transformTable = new ConcurrentHashMap<>();
    private ArrayList<ChatMessage> waitingForTransmit;
    private final HashMap<String, ChatMessage> refMsgMap = new HashMap<>();
    private final Set<String> needHideRefSet = Collections.synchronizedSet(new HashSet<>());
    /** Sessions whose messages are being loaded ahead of the chat screen. */
    private static final Set<String> preloadSessions = Collections.synchronizedSet(new HashSet<>());
    private final List<AsimMiYunClassifyItem> classifyItems = Collections.synchronizedList(new ArrayList<>());

    public void init(Context context, DataBaseHelper dbHelper) {
        this.context = context;
        this.dbHelper = dbHelper;
        init = true;
    }

    public boolean isInit() {
        return init;
    }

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
        Object value = JivePropertiesManager.getProperty(message, name);
        return value == null ? null : value.toString();
    }

    /** Marks a message as sent encrypted or in plain. */
    public static void setSecurity(ChatMessage message, boolean encryption) {
        message.setSecurity(encryption ? "encryption" : "plain");
    }

    public static void addOneMsgIntoTmp(ChatMessage message) {
        tmpMessages.put(message.getUniqueId(), message);
    }

    public static ChatMessage getTmpMsg(String uniqueId) {
        return uniqueId == null ? null : tmpMessages.get(uniqueId);
    }

    /**
     * The bytes under a folder, leaving out its top-level folders named in keep (those the app
     * needs and a cache clean does not remove).
     */
    public static long calculateFolderSize(String path, List<String> keep) {
        File root = new File(path);
        File[] children = root.listFiles();
        if (children == null) return root.isFile() ? root.length() : 0;
        long size = 0;
        for (File child : children) {
            if (keep != null && child.isDirectory() && keep.contains(child.getName())) continue;
            size += sizeOf(child);
        }
        return size;
    }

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
        return preloadSessions.contains(sessionId);
    }

    public static void removePreloadTask(String sessionId) {
        preloadSessions.remove(sessionId);
    }

    public List<AsimMiYunClassifyItem> getClassifyItemList() {
        return classifyItems;
    }

    public List<AsimMiYunClassifyItem> getClassifyItems() {
        return classifyItems;
    }

    /** The classify folder with this id; 0 is the default folder. */
    public AsimMiYunClassifyItem getClassifyItem(long directoryId) {
        synchronized (classifyItems) {
            for (AsimMiYunClassifyItem item : classifyItems) {
                if (item.getDirectoryId() == directoryId) return item;
            }
        }
        return null;
    }

    public AsimMiYunClassifyItem getClassifyItem(int directoryId) {
        return getClassifyItem((long) directoryId);
    }

    /** Adds a folder, or replaces the one with the same id; the list stays sorted. */
    public void addOneClassifyItem(AsimMiYunClassifyItem item) {
        synchronized (classifyItems) {
            removeOneClassifyItem(item.getDirectoryId());
            classifyItems.add(item);
            Collections.sort(classifyItems);
        }
    }

    public void removeOneClassifyItem(long directoryId) {
        synchronized (classifyItems) {
            AsimMiYunClassifyItem item = getClassifyItem(directoryId);
            if (item != null) classifyItems.remove(item);
        }
    }

    public void clearClassifyItems() {
        classifyItems.clear();
    }
}
