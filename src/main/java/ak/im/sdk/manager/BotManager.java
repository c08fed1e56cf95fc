/*
 * Keeps the user's bots in an in-memory map, with search results in a second map, and mirrors the
 * first into the "bots" table. It exchanges bot data with the server through XMPP IQs and presence
 * extensions. init loads every table row into the map. syncBot sends each cached inner id with its
 * version code, and handleSyncBotInfoResponse applies the returned add, delete and update lists to
 * the map at once and queues the table writes on the io scheduler. Follow, unfollow and
 * info-update presences take the same route through generateAKBotByProtoData, which mutates any
 * cached object in place. Several write methods read dbHelper directly, so they only log and skip
 * the write until init has set it.
 */
package ak.im.sdk.manager;

import app.db.DataBaseHelper;
import ak.im.module.AKBot;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.TimeUtils;
import ak.im.utils.EventBusUtils;
import app.smack.SubscribeBotIQ;
import app.smack.BotSubscribeExtension;
import app.smack.AllBotSyncIQ;
import app.smack.QueryBotIQ;
import app.smack.UnsubscribeBotIQ;
import app.smack.UnsubscribeBotExtension;
import app.smack.BotInfoUpdateExtension;
import app.smack.JidPair;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import ak.im.event.NamePair;
import ak.im.event.NoteText;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import ak.im.schedule.Schedulers;

import io.reactivex.disposables.Disposable;

import org.jivesoftware.smack.packet.Stanza;

/**
 * bot管理类
 */
public enum BotManager {
    /**
     * The single enum constant gives one process-wide instance, which getSingleton returns; every
     * map and helper below is shared by all callers of that instance.
     */
    SingleTon;
    /**
     * 普通bot数据
     */
    private ConcurrentHashMap<String, AKBot> bots;
    /**
     * 临时bot数据（仅作为搜索使用）
     */
    private ConcurrentHashMap<String, AKBot> tempBots;


    /**
     * Set by init and refetched lazily by getDbHelper; batchDeleteBot, batchUpdate,
     * deleteABotFormDB, both insert overloads and update test this field directly and do nothing
     * while it is null.
     */
    private DataBaseHelper dbHelper;

    private String tag = "BotManager";

    public static BotManager getSingleton() {
        return SingleTon;
    }

    /**
     * The scheduleX helpers adapt the batch writers to the lambda passed to Observable.timer;
     * aLong is the timer's tick value and is ignored.
     */
    private void scheduleBatchSave(ArrayList list, Long aLong) throws Exception {
        batchSaveBot(list);
    }

    private void scheduleFollowBotUpdate(ArrayList newFollowBots, Long aLong) throws Exception {
        updateBotsInDb(newFollowBots);
    }

    private void scheduleBatchDelete(List deleteBots, Long aLong) throws Exception {
        batchDeleteBot(deleteBots);
    }

    private void scheduleBotUpdate(ArrayList updateBotList, Long aLong) throws Exception {
        updateBotsInDb(updateBotList);
    }

    /**
     * Runs on the io scheduler from handleUpdatePresence. A cached bot whose version code is equal
     * to or higher than the presence's is left alone, for example local 5 against presence 5 is
     * dropped while presence 6 is applied. Because generateAKBotByProtoData mutates the cached
     * object, the map entry already holds the new fields before update rewrites the row. update
     * only changes an existing row, and this method never adds to the map.
     */
    private void applyBotUpdatePresence(BotInfoUpdateExtension updateExtension, Long aLong) throws Exception {
        Akeychat.BotInfo updateBot = updateExtension.getBotInfoPresence().getBotInfo();
        if (updateBot == null) {//bot没有更新
            Log.w(tag, "b info is null");
            return;
        } else {
            AKBot b = getBotByName(updateBot.getInnerId());
            //如果bot存在并且本地的bot的versioncode大于presence的versioncode，则表示最新，不用处理
            if (b != null && b.versionCode >= updateBot.getVersioncode()) {
                Log.w(tag, "local version code bigger than update presence,l:" + b.versionCode + ",p:" + updateBot.getVersioncode());
                return;
            }
        }
        // isForSync is false, so a custom bot keeps its current stick and generate times on an
        // info update.
        AKBot u_b = generateAKBotByProtoData(updateBot, false);
        if (u_b == null) {
            Log.w(tag, "illegal bot info ignore it," + updateBot.toString());
            return;
        }
        //不管bot存不存在都更新
        update(u_b);
        // The event carries the bot name so listeners can refresh that bot.
        EventBusUtils.sendEvent(new NamePair(u_b.name, "VVBEQVRF"));
    }

    /**
     * Adapts readBotFromCursor to the RowMapper shape used by init; the row index is not needed.
     */
    private AKBot mapCursorRow(Cursor cursor, int i) {
        return readBotFromCursor(cursor);
    }

    /**
     * The packet arrives from sendIQWithRx and is cast to QueryBotIQ. Each result is built with
     * isForSync true, so a custom bot gets fresh stick and generate times. Bots not in the
     * followed map go into tempBots, where generateAKBotByProtoData and getBotAnyway can find them
     * later. Followed bots are already cached, and their map entries are refreshed in place.
     */
    private ArrayList parseBotQueryResponse(Stanza packet) throws Exception {
        QueryBotIQ iq = (QueryBotIQ) packet;
        List<Akeychat.BotInfo> botInfoList = iq.getmResponse().getBotsList();
        ArrayList<AKBot> aKBotList = new ArrayList<>();
        for (Akeychat.BotInfo info : botInfoList) {
            AKBot b = generateAKBotByProtoData(info, true);
            if (b == null) continue;
            if (!isFollowBot(b.name)) {//如果不是follow的bot则设置进去
                putBotIntoTempMap(b);
            }
            aKBotList.add(b);
        }
        return aKBotList;
    }

    /**
     * Wraps the cached bot in a one-element list so the result has the same shape as
     * queryBotFromServer's.
     */
    private void emitLocalBot(String innerId, ObservableEmitter e) throws Exception {
        AKBot b = getBotByName(innerId);
        ArrayList<AKBot> l = new ArrayList<>(1);
        l.add(b);
        e.onNext(l);
        e.onComplete();
    }

    /**
     * Emits stickBot's result: the number of rows updated, or -1 when the bot is not in the
     * followed map.
     */
    private void emitStickBot(String innerId, long l, ObservableEmitter e) throws Exception {
        int i = stickBot(innerId, l);
        e.onNext(i);
        e.onComplete();
    }

    private static Akeychat.OpBaseResult extractUnfollowResult(Stanza packet) throws Exception {
        return ((UnsubscribeBotIQ) packet).getmProtoResponse().getResult();
    }

    /**
     * Each menu item becomes {name, type, content}, with the type stored as its enum number. A
     * null list gives null and an empty list gives an empty array.
     */
    private JSONArray buildMenuJson(List<Akeychat.BotMenuItem> menuList) {
        if (menuList == null) {
            return null;
        }
        JSONArray array = new JSONArray(menuList.size());
        for (Akeychat.BotMenuItem menuItem : menuList) {
            JSONObject object = new JSONObject();
            object.put("name", menuItem.getName());
            object.put("type", menuItem.getType().getNumber());
            object.put("content", menuItem.getContent());
            array.add(object);
        }
        return array;
    }

    /**
     * Returns the number of rows changed, 0 when no row has that inner id.
     */
    private int updateStickTimeInDb(String name, long l) {
        ContentValues values = new ContentValues();
        values.put("stick_time", l);
        return getDbHelper().update("bots", values, "inner_id=?", new String[]{name});
    }

    /**
     * 读取bot表，将游标指针指向的数据映射为bot对象
     */
    private AKBot readBotFromCursor(Cursor cursor) {
        // Flags are accepted as "1" or "true", which covers booleans that SQLite stored from
        // toContentValues as integers. Any other value, including null, reads as false. An empty
        // menu string, which toContentValues writes for a null menu, leaves menu null, so a null
        // menu survives a save and load.
        AKBot bot = new AKBot(cursor.getString(cursor.getColumnIndex("inner_id")));
        bot.versionCode = cursor.getLong(cursor.getColumnIndex("version_code"));
        bot.nick = cursor.getString(cursor.getColumnIndex("nick"));
        bot.botID = cursor.getString(cursor.getColumnIndex("bot_id"));
        bot.avatarKey = cursor.getString(cursor.getColumnIndex("avatar_key"));
        bot.description = cursor.getString(cursor.getColumnIndex("description"));
        bot.manager = cursor.getString(cursor.getColumnIndex("manager"));
        String menu = cursor.getString(cursor.getColumnIndex("menu"));
        if (!TextUtils.isEmpty(menu)) {
            bot.menu = JSON.parseArray(menu);
        }
        bot.stickTime = cursor.getLong(cursor.getColumnIndex("stick_time"));
        bot.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
        bot.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
        String isPublicStr = cursor.getString(cursor.getColumnIndex("is_public"));
        bot.isPublic = "1".equals(isPublicStr) || "true".equals(isPublicStr);
        String isDefaultStr = cursor.getString(cursor.getColumnIndex("is_default"));
        bot.isDefault = "1".equals(isDefaultStr) || "true".equals(isDefaultStr);
        String isEnableStr = cursor.getString(cursor.getColumnIndex("is_enable"));
        bot.setEnable("1".equals(isEnableStr) || "true".equals(isEnableStr));
        String isCustomStr = cursor.getString(cursor.getColumnIndex("is_customer_bot"));
        bot.isCustom = "1".equals(isCustomStr) || "true".equals(isCustomStr);
        bot.generateTime = cursor.getLong(cursor.getColumnIndex("generate_time"));
        return bot;
    }

    /**
     * 更新数据库中的bots的信息
     */
    private void updateBotsInDb(ArrayList<AKBot> list) {
        // values and whereparams are built in step, so entry i of one matches entry i of the other
        // when batchUpdate applies them.
        ArrayList<String[]> whereparams = new ArrayList<>();
        ArrayList<ContentValues> values = new ArrayList<>();
        for (AKBot b : list) {
            values.add(toContentValues(b));
            whereparams.add(new String[]{b.name});
        }
        batchUpdate(values, "inner_id=?", whereparams);
    }

    /**
     * Creates the map on first use, for when putBotIntoMap runs before init.
     */
    private void ensureBotMap() {
        if (bots == null) {
            bots = new ConcurrentHashMap<>();
        }
    }

    private void ensureTempBotMap() {
        if (tempBots == null) {
            tempBots = new ConcurrentHashMap<>();
        }
    }

    /**
     * Column names match readBotFromCursor. A null menu is written as an empty string rather than
     * SQL null.
     */
    private ContentValues toContentValues(AKBot info) {
        ContentValues values = new ContentValues();
        values.put("version_code", info.versionCode);
        values.put("inner_id", info.name);
        values.put("nick", info.nick);
        values.put("bot_id", info.botID);
        values.put("avatar_key", info.avatarKey);
        values.put("description", info.description);
        values.put("manager", info.manager);
        if (info.menu == null) {
            values.put("menu", "");
        } else {
            values.put("menu", info.menu.toJSONString());
        }
        values.put("stick_time", info.stickTime);
        values.put("is_public", info.isPublic);
        values.put("is_default", info.isDefault);
        values.put("is_enable", info.isEnable());
        values.put("is_customer_bot", info.isCustom);
        values.put("generate_time", info.generateTime);
        return values;
    }

    /**
     * Falls back to the helper's own accessor when init has not run, logging each time it has to
     * refetch.
     */
    private DataBaseHelper getDbHelper() {
        if (dbHelper == null) {
            Log.w(tag, "db-helper is null get again");
            dbHelper = DataBaseHelper.getDataBaseHelper();
        }
        return dbHelper;
    }

    private static Akeychat.OpBaseResult extractFollowResult(Stanza packet) throws Exception {
        return ((SubscribeBotIQ) packet).getmProtoResponse().getResult();
    }

    /**
     * Emits one snapshot list taken when the observable is subscribed, then completes.
     */
    private void emitBotList(ObservableEmitter e) throws Exception {
        ArrayList<AKBot> arrayList = getBotList();
        e.onNext(arrayList);
        e.onComplete();
    }

    /**
     * Compares the pinyin keys case-insensitively and clamps the result to -1, 0 or 1; "abc"
     * against "ABD" gives a negative value and so returns -1.
     */
    private static int compareByPinyin(AKBot lhs, AKBot rhs) {
        int ret = lhs.getPY().compareToIgnoreCase(rhs.getPY());
        if (ret > 0) {
            return 1;
        } else if (ret < 0) {
            return -1;
        }
        return 0;
    }

    /**
     * Sorts the given list in place by pinyin, then keeps only enabled bots. Custom bots are kept
     * only when the app config allows showing them. With three enabled bots, one of them custom,
     * and the flag off, two bots are returned. A null or empty list gives a new empty list.
     */
    private ArrayList filterAndSortBots(ArrayList list) throws Exception {
        ArrayList<AKBot> returned = new ArrayList<>(0);
        if (list == null || list.size() == 0) return returned;
        Collections.sort(list, (o1, o2) -> {
            return compareByPinyin((AKBot) o1, (AKBot) o2);
        });//排序
        ArrayList<AKBot> arrayList = list;
        //过滤不显示的和自定义bot
        ArrayList<AKBot> newList = new ArrayList<>();
        boolean allowShowCustomerBot = AppConfigManager.getInstance().isDisplayCustomerBot();
        for (AKBot akBot : arrayList) {
            Log.debug(tag, "akbot is " + akBot);
            if (akBot.isEnable()) {//如果本地设置为隐藏bot则不显示
                if (akBot.isCustom) {//如果是自定义bot
                    if (allowShowCustomerBot) {// 并且允许显示
                        newList.add(akBot);
                    }
                } else {
                    newList.add(akBot);

                }
            }
        }
        return newList;
    }

    /**
     * Builds with isForSync true, so a followed custom bot gets its stick and generate times set
     * to now. The bot is put in the map before its row is inserted.
     */
    private void applyFollowPresence(Akeychat.BotSubscribePresence presence, Long aLong) throws Exception {
        AKBot follow = generateAKBotByProtoData(presence.getBotInfo(), true);
        if (follow == null) {
            Log.w(tag, "ak bot is null");
            return;
        }
        putBotIntoMap(follow);//将这个bot设置进map
        saveBotIntoDB(follow);
        EventBusUtils.sendEvent(new NamePair(follow.name, "asdfasf"));
    }

    /**
     * Passes the whole name list with a single-placeholder clause to the helper; a null list is
     * logged and ignored.
     */
    public void batchDeleteBot(List<String> names) {
        if (dbHelper != null) {
            if (names == null) {
                Log.w(tag, "want to delete bots but names is null so delete for nothing");
                return;
            }
            Log.w(tag, "will delete bots names:" + names.toString());
            dbHelper.deleteByConditions("bots", "inner_id=?", names);
        } else {
            Log.w(tag, "db helper is null,batch delete failed");
        }
    }

    /**
     * A null list is a no-op. A failing insert is printed and swallowed, so callers cannot tell
     * whether the rows were saved.
     */
    public void batchSaveBot(ArrayList<AKBot> bots) {
        if (bots == null) {
            Log.w(tag, "bot list is null");
            return;
        }
        Log.i(tag, "save bot count: " + bots.size());
        ArrayList<ContentValues> values = new ArrayList<>();
        for (AKBot b : bots) {
            values.add(toContentValues(b));
        }
        try {
            insert(values);
            Log.i(tag, "batch save success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to the helper's list form of update, which pairs each ContentValues with the where
     * arguments at the same index.
     */
    public void batchUpdate(List<ContentValues> values, String where, ArrayList<String[]> whereParam) {
        if (dbHelper != null) {
            dbHelper.update("bots", values, where, whereParam);
        } else {
            Log.w(tag, "db helper is null,batch update failed");
        }
    }

    /**
     * Deletes only the row whose inner_id equals name; a null name is logged and ignored.
     */
    public void deleteABotFormDB(String name) {
        if (dbHelper != null) {
            if (name == null) {
                Log.w(tag, "want to delete bot but name is null so delete for nothing");
                return;
            }
            Log.w(tag, "will delete bot names:" + name);
            dbHelper.deleteByCondition("bots", "inner_id=?", new String[]{name});
        } else {
            Log.w(tag, "db helper is null,batch delete failed");
        }
    }

    /**
     * 关注bot
     */
    public Observable<Akeychat.OpBaseResult> followBot(String botName) {
        // Only sends the subscribe IQ and maps the reply to its result code; the local map and
        // table change in handleFollowPresence.
        JidPair jid = UserManager.getIQFromTo();
        SubscribeBotIQ iq = new SubscribeBotIQ(botName, jid);
        return XMPPConnectionManager.connectionState.getInstance().sendIQWithRx(iq).map(BotManager::extractFollowResult);
    }

    /**
     * 根据proto对象生成对应的AKbot对象，需要重点关注内存和数据一致性
     */
    public AKBot generateAKBotByProtoData(Akeychat.BotInfo b, boolean isForSync) {
        // Looks in the followed map first, then in tempBots, and only then creates a new object. A
        // found bot is mutated in place, so every holder of that instance, including the map, sees
        // the new values at once, before any table write. A field is overwritten only when the
        // proto carries it. The menu is replaced only when the proto has at least one item, so an
        // empty menu list keeps the old menu.
        if (b == null) {
            Log.w(tag, "bot info is null");
            return null;
        }
        String innerId = b.getInnerId();
        AKBot cachedBot = getBotByName(innerId);//从map中查找这个bot
        if (cachedBot == null) {
            cachedBot = getTempBotByName(innerId);//如果不存在，就尝试从临时bot list中获取这个bot
        }
        if (cachedBot == null) {//都不存在就初始化，这里初始化不会有性能问题，因为他不是直接从db中读取
            cachedBot = new AKBot(innerId);
        }
        //bot的信息有更新，用最新的数据覆盖，如果对应的字段没有，则不覆盖
        if (b.hasVersioncode()) {
            cachedBot.versionCode = b.getVersioncode();
        }
        if (b.hasName()) {
            cachedBot.nick = b.getName();
        }
        if (b.hasBotId()) {
            cachedBot.botID = b.getBotId();
        }
        if (b.hasTitleImgKey()) {
            cachedBot.avatarKey = b.getTitleImgKey();
        }
        if (b.hasDescription()) {
            cachedBot.description = b.getDescription();
        }
        if (b.hasManager()) {
            cachedBot.manager = b.getManager();
        }
        if (b.getMenuCount() > 0) {
            cachedBot.menu = buildMenuJson(b.getMenuList());
        }
        if (b.hasCreateTime()) {
            cachedBot.createTime = b.getCreateTime();
        }
        if (b.hasUpdateTime()) {
            cachedBot.updateTime = b.getUpdateTime();
        }
        if (b.hasIsPublic()) {
            cachedBot.isPublic = b.getIsPublic();
        }
        if (b.hasIsDefault()) {
            cachedBot.isDefault = b.getIsDefault();
        }
        if (b.hasEnable()) {
            cachedBot.setEnable(b.getEnable());
        }
        if (b.hasIsCustomerBot()) {
            cachedBot.isCustom = b.getIsCustomerBot();
        }
        if (isForSync) {
            if (cachedBot.isCustom) {
                cachedBot.stickTime = cachedBot.generateTime = TimeUtils.getRightTime();//设置自定义bot的置顶时间为现在
            }
        }
        return cachedBot;
    }

    /**
     * 获取第一个自定义bot数据，如果自定义bot不存在就返回null
     */
    public AKBot getAiBot() {
        // Returns the first custom bot in the map's iteration order; ConcurrentHashMap has no
        // defined order, so with several custom bots any one of them may come back.
        if (getBotMap() == null) {
            return null;
        }
        for (AKBot bot : getBotMap().values()) {
            if (bot.isCustom) {
                return bot;
            }
        }
        return null;
    }

    public AKBot getBotAnyway(String innerId) {
        // Prefers the followed copy over the search copy when a bot is in both maps.
        AKBot ret = getBotByName(innerId);
        if (ret == null) {
            ret = getTempBotByName(innerId);
        }
        return ret;
    }

    public AKBot getBotByName(String name) {
        // Returns null when the map has not been created yet or the name is null.
        if (bots == null) return null;
        if (name == null) {
            Log.w(tag, "you want get  a bot but give me null name");
            return null;
        }
        return bots.get(name);
    }

    public ArrayList<AKBot> getBotList() {
        // Copies the values into a new list, so callers can sort or filter it without touching the
        // map.
        ArrayList<AKBot> ret = new ArrayList<>();
        if (bots == null) return ret;
        Set<Map.Entry<String, AKBot>> entrySet = bots.entrySet();
        for (Map.Entry<String, AKBot> entry : entrySet) {
            ret.add(entry.getValue());
        }
        return ret;
    }

    public Observable<ArrayList<AKBot>> getBotListWithRX() {
        // The list is built when the observable is subscribed, on the subscriber's thread.
        return Observable.create(emitter -> emitBotList(emitter));
    }

    public ConcurrentHashMap<String, AKBot> getBotMap() {
        // Returns the live map, not a copy; it is null until init or putBotIntoMap has created it.
        return bots;
    }

    public Observable<ArrayList<AKBot>> getSortedBotListByNickname() {
        // Filtering and sorting run inside map, on the same thread as the list snapshot.
        return getBotListWithRX().map(this::filterAndSortBots);
    }

    public AKBot getTempBotByName(String name) {
        // Returns null until a search result has been cached or when name is null.
        if (tempBots == null) {
            Log.w(tag, "current temp bot map is null:" + name);
            return null;
        }
        if (name == null) {
            Log.w(tag, "you want get a tmp bot but give me null name");
            return null;
        }
        return tempBots.get(name);
    }

    /**
     * After the null checks, the work moves to the io scheduler through a zero-delay timer so the
     * caller's thread does not wait on the database. The returned Disposable is dropped, hence the
     * suppressed CheckResult.
     */
    @SuppressLint("CheckResult")
    public void handleFollowPresence(BotSubscribeExtension e) {
        if (e == null) {
            Log.w(tag, "xmpp presence is null");
            return;
        }
        Akeychat.BotSubscribePresence presence = e.getSubscribedMessage();
        if (presence == null) {
            Log.w(tag, "proto presence is null");
            return;
        }
        Observable.timer(0, TimeUnit.MILLISECONDS, Schedulers.io())
                .subscribe((aLong) -> applyFollowPresence(presence, aLong));
    }

    /**
     * For added bots, isFollowBot is checked before any putBotIntoMap call. Bots already in the
     * map have their rows updated, and the others are added to the map and inserted as new rows.
     * Deleted names leave the map immediately, and their rows are deleted later. Updated bots are
     * built with isForSync false, so stick times are kept, then put in the map and their rows
     * rewritten. Map changes happen on the caller's thread and table writes on the io scheduler,
     * so readers see the new map state before the table catches up. The return value is 0 in every
     * case.
     */
    @SuppressLint("CheckResult")
    public int handleSyncBotInfoResponse(Akeychat.AllBotsInfoSyncResponse syncResponse) {
        if (syncResponse.getAddBotsCount() > 0) {//更新的bot包括新增和版本号过低的
            List<Akeychat.BotInfo> updateBotsList = syncResponse.getAddBotsList();
            ArrayList<AKBot> finalAddBots = new ArrayList<AKBot>();
            ArrayList<AKBot> finalFollowBot = new ArrayList<AKBot>();
            for (Akeychat.BotInfo b : updateBotsList) {
                // isForSync is true here, so an added custom bot gets its stick and generate times
                // reset to now.
                AKBot cachedBot = generateAKBotByProtoData(b, true);//更新缓存
                if (isFollowBot(b.getInnerId())) {//如果是关注的bot就将缓存的bot加入到followBots
                    finalFollowBot.add(cachedBot);
                } else {
                    finalAddBots.add(cachedBot);//将非关注的bot加入待保存列表
                    putBotIntoMap(cachedBot);//将非关注的bot也设置进内存
                }
            }
            if (finalAddBots.size() > 0) {
                Observable.timer(0, TimeUnit.MILLISECONDS, Schedulers.io())
                        .subscribe((aLong) -> scheduleBatchSave(finalAddBots, aLong));
            }
            if (finalFollowBot.size() > 0) {//将关注的bot写入db
                Observable.timer(0, TimeUnit.MILLISECONDS, Schedulers.io())
                        .subscribe((aLong) -> scheduleFollowBotUpdate(finalFollowBot, aLong));
            }
        }
        if (syncResponse.getDeleteBotsCount() > 0) {//删除的bot
            List<String> deleteBotsNames = syncResponse.getDeleteBotsList();
            for (String delBotName : deleteBotsNames) {//将map的bot删除
                removeBotFromMap(delBotName);
            }
            Observable.timer(0, TimeUnit.MILLISECONDS, Schedulers.io())
                    .subscribe((aLong) -> scheduleBatchDelete(deleteBotsNames, aLong));
        }
        if (syncResponse.getUpdateBotsCount() > 0) {//更新bot
            List<Akeychat.BotInfo> updateBotsList = syncResponse.getUpdateBotsList();
            ArrayList<AKBot> finalUpdateBots = new ArrayList<AKBot>();
            for (Akeychat.BotInfo b : updateBotsList) {
                AKBot cachedBot = generateAKBotByProtoData(b, false);
                finalUpdateBots.add(cachedBot);
                putBotIntoMap(cachedBot);//将缓存的bot设置进map
            }
            if (finalUpdateBots.size() > 0) {
                Observable.timer(0, TimeUnit.MILLISECONDS, Schedulers.io())
                        .subscribe((aLong) -> scheduleBotUpdate(finalUpdateBots, aLong));
            }
        }
        return 0;
    }

    /**
     * Unlike the follow path, this runs on the caller's thread. It removes the bot from the map
     * and the table, then deletes the chat history and session stored under the bot's JID.
     */
    public void handleUnFollowPresence(UnsubscribeBotExtension e) {
        if (e == null) {
            Log.w(tag, "xmpp presence is null");
            return;
        }
        Akeychat.BotUnSubscribePresence presence = e.getSubscribedMessage();
        if (presence == null) {
            Log.w(tag, "proto presence is null");
            return;
        }
        String name = presence.getBotInnerId();
        removeBotFromMap(name);
        deleteABotFormDB(name);
        String jidStr = AkeyChatUtils.getBotJid(name);
        MessageManager.getInstance().delChatHisByName(jidStr);//从数据库中删除信息
        SessionManager.getInstance().deleteLocalSession(jidStr);
        EventBusUtils.sendEvent(new NamePair(name, "vadfasf"));
    }

    /**
     * 在io线程中处理bot信息更新的presence
     */
    public void handleUpdatePresence(BotInfoUpdateExtension e) {
        // Any presence, null or not, is handed to applyBotUpdatePresence on the io scheduler;
        // right after subscribing, the logged disposed flag is normally false.
        Disposable d = Observable.timer(0, TimeUnit.MILLISECONDS, Schedulers.io())
                .subscribe((aLong) -> applyBotUpdatePresence(e, aLong));
        Log.i(tag, "is disposed: " + d.isDisposed());
    }

    public void init() {
        // Replaces any existing followed map with a new one of initial capacity 32 and refills it
        // from every table row; tempBots is left as it is.
        dbHelper = DataBaseHelper.getDataBaseHelper();
        bots = new ConcurrentHashMap<>(32);
        List<AKBot> l = queryForList((cursor, i) -> mapCursorRow(cursor, i),
                "SELECT * FROM bots", null);
        if (l == null) {
            Log.w(tag, "load nothing bots from db");
            return;
        }
        for (AKBot b : l) {
            putBotIntoMap(b);
        }
    }

    /**
     * Inserts all rows into the bots table through the helper's list form of insert.
     */
    public void insert(List<ContentValues> values) {
        if (dbHelper != null) {
            dbHelper.insert("bots", values);
        } else {
            Log.w(tag, "db helper is null,insert failed");
        }
    }

    /**
     * 判断是否为已关注的bot
     */
    public boolean isFollowBot(String needTestName) {
        // Only the followed map is consulted. A full JID is cut at the first "@", so "bot1@host"
        // tests "bot1"; a name starting with "@" reduces to the empty string.
        if (bots == null) {
            Log.w(tag, "empty map");
            return false;
        }
        if (needTestName == null) {
            Log.w(tag, "empty bot name");
            return false;
        }
        if (needTestName.contains("@")) {
            String[] splits = needTestName.split("@");
            if (splits.length > 0) {
                needTestName = splits[0];
            }
        }
        return bots.containsKey(needTestName);
    }

    /**
     * Keyed by name, so a bot already in the map is replaced by the new object.
     */
    public void putBotIntoMap(AKBot b) {
        if (b == null) {
            Log.w(tag, "info is null");
            return;
        }
        ensureBotMap();
        bots.put(b.name, b);
    }

    public void putBotIntoTempMap(AKBot b) {
        if (b == null) {
            Log.w(tag, "info is null");
            return;
        }
        ensureTempBotMap();
        tempBots.put(b.name, b);
    }

    /**
     * 查询bot，不一定是关注的
     */
    public Observable<ArrayList<AKBot>> queryBotFromServer(String innerId, Akeychat.BotQueryRequestType type) {
        // Sends the query IQ; parseBotQueryResponse turns the reply into AKBot objects and caches
        // the non-followed ones in tempBots.
        JidPair jid = UserManager.getIQFromTo();
        QueryBotIQ iq = new QueryBotIQ(innerId, type, jid);
        return XMPPConnectionManager.connectionState.getInstance().sendIQWithRx(iq).map(this::parseBotQueryResponse);
    }

    /**
     * Uses getDbHelper, so unlike the write methods it works before init.
     */
    public <T> List<T> queryForList(DataBaseHelper.RowMapper<T> rowMapper, String sql, String[] whereParams) {
        return getDbHelper().queryForList(rowMapper, sql, whereParams);
    }

    /**
     * 从内存中移除bot
     */
    public boolean removeBotFromMap(String name) {
        // Returns true only when an entry was actually removed.
        if (name == null) {
            Log.w(tag, "remove failed for null name");
            return false;
        }
        if (bots == null) {
            Log.w(tag, "remove failed for null map");
            return false;
        }
        return bots.remove(name) != null;
    }

    /**
     * Inserts a single row and discards the row id returned by insert.
     */
    public void saveBotIntoDB(AKBot bot) {
        if (bot == null) {
            Log.w(tag, "bot is null do not insert it");
            return;
        }
        insert(toContentValues(bot));
    }

    /**
     * Returns the helper's row id, or -1 when the helper is not set.
     */
    public long insert(ContentValues values) {
        if (dbHelper != null) {
            return dbHelper.insert("bots", values);
        } else {
            Log.w(tag, "db helper is null,insert failed");
            return -1;
        }
    }

    /**
     * 精确查询从服务器
     */
    public Observable<ArrayList<AKBot>> searchBotFromServer(String botInneId, Akeychat.BotQueryRequestType type) {
        // Answers from the cache only when the query is by inner id and that bot is followed;
        // every other search goes to the server.
        if (isFollowBot(botInneId) && type == Akeychat.BotQueryRequestType.BotInnerIdType) {//如果本地有这个bot并且是当前对应的字段
            return Observable.create(emitter -> emitLocalBot(botInneId, emitter));
        }
        return queryBotFromServer(botInneId, type);
    }

    public int stickBot(String innerId, long val) {
        // The in-memory time is set and the event sent before the table write, so listeners may
        // read the new time before the row changes.
        AKBot bot = getBotByName(innerId);
        if (bot == null) {
            Log.w(tag, "the bot is not followed:" + innerId);
            return -1;
        }
        bot.stickTime = val;
        EventBusUtils.sendEvent(new NoteText("stick-bot-event"));
        int ret = updateStickTimeInDb(innerId, val);
        Log.i(tag, "check update bot stick time ret:" + ret + ",time:" + val + ",name:" + innerId);
        return ret;
    }

    public Observable<Integer> stickBotWithRx(String name, long val) {
        // Runs stickBot, including its table write, on the subscriber's thread.
        return Observable.create(emitter -> emitStickBot(name, val, emitter));
    }

    public Akeychat.AllBotsInfoSyncResponse syncBot() {
        // This is a blocking round trip through sendIQDirectly. Local inner ids and version codes
        // are sent only when the helper's older-version value is at least 63; otherwise the
        // request carries an empty list. The method returns null when sending throws or the reply
        // is not an AllBotSyncIQ.
        List<Akeychat.BotSyncInfo> bots = new ArrayList<Akeychat.BotSyncInfo>();
        ArrayList<AKBot> localBots = getBotList();
        int dbVersion = getDbHelper().getOlderVersion();
        if (dbVersion >= 63) {
            for (AKBot b : localBots) {
                Akeychat.BotSyncInfo.Builder builder = Akeychat.BotSyncInfo.newBuilder();
                builder.setInnerId(b.name);
                builder.setVersioncode(b.versionCode);
                bots.add(builder.build());
            }
        }
        JidPair from2To = UserManager.getIQFromTo();
        AllBotSyncIQ syncIQ = new AllBotSyncIQ(bots, from2To);
        Stanza rcvPkt = null;
        try {
            rcvPkt = XMPPConnectionManager.connectionState.getInstance().sendIQDirectly(syncIQ);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(tag, "AllBotSyncIQ failed");
            return null;
        }
        return rcvPkt instanceof AllBotSyncIQ ? ((AllBotSyncIQ) rcvPkt).getSyncResponse() : null;
    }

    /**
     * 取消关注bot
     */
    public Observable<Akeychat.OpBaseResult> unfollowBot(String botName) {
        // Only sends the unsubscribe IQ and maps the reply to its result code; local removal
        // happens in handleUnFollowPresence.
        JidPair jid = UserManager.getIQFromTo();
        UnsubscribeBotIQ iq = new UnsubscribeBotIQ(botName, jid);
        return XMPPConnectionManager.connectionState.getInstance().sendIQWithRx(iq).map(BotManager::extractUnfollowResult);
    }

    /**
     * Rewrites the row whose inner_id matches the bot's name; when no such row exists the table is
     * unchanged, because this method never inserts.
     */
    public void update(AKBot bot) {
        if (bot == null) {
            Log.w(tag, "bot is null do not update it");
            return;
        }
        if (dbHelper != null) {
            ContentValues values = toContentValues(bot);
            dbHelper.update("bots", values, "inner_id=?", new String[]{bot.name});
        } else {
            Log.w(tag, "db helper is null,batch update failed");
        }
    }
}
