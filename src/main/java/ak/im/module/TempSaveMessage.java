package ak.im.module;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 临时保存聊天记录的类
 */
public class TempSaveMessage {
    private Map<String, CharSequence> mTempSaveMapList;//临时保存消息的map
    private Map<String, String> mTempSaveForBurnList;//用于当前组的阅后即焚的时间,逻辑跟上面一样

    private Map<String, List<User>> mTempSaveForAtMessageUserList;
    private static final String TAG = "TempSaveMessage";

    /**
     * The Loader.
     */
    static class Loader {
        /**
         * The constant INSTANCE.
         */
        static final TempSaveMessage INSTANCE = new TempSaveMessage();
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static TempSaveMessage getInstance() {
        return Loader.INSTANCE;
    }

    private TempSaveMessage() {
        // These are plain HashMaps with no synchronization. The getters hand out these live maps,
        // so callers change the shared state directly.
        mTempSaveMapList = new HashMap<String, CharSequence>();
        mTempSaveForBurnList = new HashMap<String, String>();
        mTempSaveForAtMessageUserList = new HashMap<>();
    }

    /**
     * Gets temp save for at message user list.
     *
     * @return the temp save for at message user list
     */
    public Map<String, List<User>> getTempSaveForAtMessageUserList() {
        return mTempSaveForAtMessageUserList;
    }

    /**
     * Gets temp save for burn list.
     *
     * @return the temp save for burn list
     */
    public Map<String, String> getTempSaveForBurnList() {
        return mTempSaveForBurnList;
    }

    /**
     * Gets temp save map list.
     *
     * @return the temp save map list
     */
    public Map<String, CharSequence> getTempSaveMapList() {
        return mTempSaveMapList;
    }

    /**
     * Remove list.
     *
     * @param key the key
     */
    public void removeList(String key) {
        // Clears the key from all three maps together, so the draft text, burn setting and @ users
        // stay in step.
        mTempSaveForBurnList.remove(key);
        mTempSaveMapList.remove(key);
        mTempSaveForAtMessageUserList.remove(key);
    }

    /**
     * Save.
     *
     * @param key                      the key
     * @param tempSaveMessage          the temp save message
     * @param burn                     the burn
     * @param atMessageUser            the at message user
     * @param isNeedSaveAtMessageUsers the is need save at message users
     */
    public void saveMessage(String key, CharSequence tempSaveMessage, String burn, List<User> atMessageUser, boolean isNeedSaveAtMessageUsers) {
        // A null key is ignored, while null values are stored. The text and burn entries are
        // always replaced. When isNeedSaveAtMessageUsers is false, the earlier @ user list for the
        // key is kept.
        if (key == null) return;
        mTempSaveMapList.put(key, tempSaveMessage);
        mTempSaveForBurnList.put(key, burn);
        if (isNeedSaveAtMessageUsers)
            mTempSaveForAtMessageUserList.put(key, atMessageUser);
    }
}
