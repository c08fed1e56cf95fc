/*
 * Keeps the followed channels in memory and in the "channels" table, and talks to the server about
 * channels and articles. Followed channels are held in a map keyed by inner id. A second map holds
 * channels that server searches returned but the user does not follow. Follow, unfollow, channel
 * search and article paging go out as IQ stanzas through XMPPConnectionManager and come back as
 * RxJava Observables mapped to protobuf results or AKChannel objects. Subscribe and unsubscribe
 * presences and sync responses update both the map and the table. They then compare the local
 * "channel_info" version with the server's to choose between a full resync and just recording the
 * new version. init() sets dbHelper and loads the table, and should run before the DB writers,
 * which log and skip while dbHelper is null.
 */
package ak.im.sdk.manager;

import app.db.DataBaseHelper;
import ak.im.module.AKChannel;
import ak.im.module.IMMessage;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.EventBusUtils;
import app.smack.AkeyIQ;
import app.smack.SubscribeChannelIQ;
import app.smack.SubscribeChannelExtension;
import app.smack.ChannelQueryIq;
import app.smack.TopArticleQueryIq;
import app.smack.UnsubscribeChannelIq;
import app.smack.UnsubscribeChannelExtension;
import app.smack.ChannelArticleHistoryIQ;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.asim.protobuf.Akeychat;

import ak.im.event.KeyValuePair;
import ak.im.event.NoteText;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import ak.im.schedule.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.Stanza;

/**
 * A single enum constant gives one instance per process, so the maps and cache below are shared by
 * every caller and thread.
 */
public enum ChannelManager {
    SingleTon;
    /**
     * Followed channels keyed by AKChannel.name (the inner id). It stays null until init() or
     * ensureChannelMap() creates it, and lookups return null or false until then.
     */
    private ConcurrentHashMap<String, AKChannel> channelMap;
    /**
     * Channels taken from server query results that are not followed. generateAKChannelByProtoData
     * and getChannelAnyway reuse these objects. Nothing in this class removes entries from it.
     */
    private ConcurrentHashMap<String,AKChannel> tempChannelMap;
    private DataBaseHelper dbHelper;

    private String logTag = "ChannelManager";
    /**
     * The last top-article page parsed (empty channel name). It is null until the first such
     * response, and getCacheData returns it.
     */
    private ArticleListResult cachedArticles;

    /**
     * One page of articles together with the server's totalCount, which can be larger than
     * articles.size() when more pages remain.
     */
    public static class ArticleListResult{
        public ArrayList<IMMessage.ArticleMsgInfo> articles;
        public long totalCount;
    }

    public static ChannelManager getSingleton() {
        return SingleTon;
    }

    /**
     * Expects the cursor to sit on a row that has every column named here. isPublic is always set
     * to true, whatever the stored is_public value.
     */
    private AKChannel readChannel(Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndex("inner_id"));
        AKChannel info = new AKChannel(name);
        info.versionCode = cursor.getLong(cursor.getColumnIndex("version_code"));
        info.nick = cursor.getString(cursor.getColumnIndex("nick"));
        info.channelID = cursor.getString(cursor.getColumnIndex("channel_id"));
        info.avatarKey = cursor.getString(cursor.getColumnIndex("avatar_key"));
        info.description = cursor.getString(cursor.getColumnIndex("description"));
        info.org = cursor.getString(cursor.getColumnIndex("org"));
        info.orgDes = cursor.getString(cursor.getColumnIndex("org_des"));
        info.manager = cursor.getString(cursor.getColumnIndex("manager"));
        info.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
        info.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
        // Any stored value other than -1 is replaced for the two fixed ids, including 0. For
        // example, a stored 0 becomes 6666666666666 for the first id and 3333333333333 for the
        // second. Other channels keep the stored value unchanged.
        long stickTime = cursor.getLong(cursor.getColumnIndex("stick_time"));
        info.isPublic = true;
        String isDefault = cursor.getString(cursor.getColumnIndex("is_default"));
        // is_default is written from a boolean, which SQLite stores as 1 or 0. Reading it as text
        // therefore yields "1"; "true" is also accepted.
        info.isDefault = "1".equals(isDefault)||"true".equals(isDefault);
        // these two channels get fixed stick times unless they are unstuck (-1)
        if("114c566ee8014cddbe76d6cf55a95644".equals(info.name)) {
            if(stickTime!=-1)info.stickTime = 6666666666666L;
            else info.stickTime = -1L;
        }else if("9931bc35e8c14db0aa498ed805fbd0a8".equals(info.name)) {
            if(stickTime!=-1)info.stickTime = 3333333333333L;
            else info.stickTime = -1L;
        }else
            info.stickTime = stickTime;
        return info;
    }

    /**
     * Merges the protobuf into an existing object, taken from the followed map first, then the
     * temp map, and created only if neither has it. Holders of that reference therefore see the
     * update. A field is overwritten only when its has* flag is set, so absent fields keep their
     * earlier values. The result is not put into either map; callers decide where it goes.
     */
    public AKChannel generateAKChannelByProtoData(Akeychat.ChannelInfo proto){
        if(proto == null){
            Log.w(logTag,"channel info is null");
            return  null;
        }
        String innerId = proto.getInnerId();
        AKChannel info = getChannelByName(innerId);
        if(info == null) info = getTempChannelByName(innerId);
        if (info == null) info = new AKChannel(innerId);
        if(proto.hasVersioncode()) info.versionCode = proto.getVersioncode();
        if(proto.hasName()) info.nick = proto.getName();
        if(proto.hasChannelId()) info.channelID = proto.getChannelId();
        if(proto.hasTitleImgKey()) info.avatarKey = proto.getTitleImgKey();
        if(proto.hasDescription()) info.description = proto.getDescription();
        if(proto.hasOrganization()) info.org = proto.getOrganization();
        if(proto.hasOrganizationDescription()) info.orgDes = proto.getOrganizationDescription();
        if(proto.hasManager()) info.manager = proto.getManager();
        if(proto.hasCreateTime()) info.createTime = proto.getCreateTime();
        if(proto.hasUpdateTime()) info.updateTime = proto.getUpdateTime();
        if(proto.hasIsDefault()) info.isDefault = proto.getIsDefault();
        // these two channels get fixed stick times unless they are unstuck (-1)
        if("114c566ee8014cddbe76d6cf55a95644".equals(info.name)) {
            // The protobuf carries no stick time here, so the object's current stickTime is
            // checked. A channel already unstuck (-1) stays at -1.
            if(info.stickTime != -1L)info.stickTime = 6666666666666L;
        }else if("9931bc35e8c14db0aa498ed805fbd0a8".equals(info.name)) {
            if(info.stickTime != -1L)info.stickTime = 3333333333333L;
        }
        return info;
    }
    /**
     * stick_time is deliberately left out. Inserts and updates built from this never overwrite it,
     * and only updateStickTime writes that column.
     */
    private ContentValues toContentValues(AKChannel info){
        ContentValues values = new ContentValues();
        values.put("version_code",info.versionCode);
        values.put("inner_id",info.name);
        values.put("nick",info.nick);
        values.put("channel_id",info.channelID);
        values.put("avatar_key",info.avatarKey);
        values.put("description",info.description);
        values.put("org",info.org);
        values.put("org_des",info.orgDes);
        values.put("manager",info.manager);
        values.put("create_time",info.createTime);
        values.put("update_time",info.updateTime);
        values.put("is_public",info.isPublic);
        values.put("is_default",info.isDefault);
        return values;
    }

    //从数据库读取频道数据
    public void init() {
        // Assigning a new map drops any channels that were put into an earlier map before init()
        // ran.
        dbHelper = DataBaseHelper.getDataBaseHelper();
        channelMap = new ConcurrentHashMap<>(32);

        List<AKChannel> result = queryForList((cursor, index) -> {
            return readChannel(cursor);
        }, "SELECT * FROM channels",null);
        // On a null result the empty map created above still stands, so later lookups work and
        // simply find nothing.
        if (result == null){
            Log.w(logTag,"load nothing channels from db");
            return;
        }
        for(AKChannel info : result){
            putChannelIntoMap(info);
        }
    }
    /**
     * Keyed by name, so a second channel with the same inner id replaces the first.
     */
    public void putChannelIntoMap(AKChannel info){
        if(info == null) {
            Log.w(logTag,"info is null");
            return;
        }
        ensureChannelMap();
        channelMap.put(info.name, info);
    }

    public void putChannelIntoTempMap(AKChannel info){
        if(info == null) {
            Log.w(logTag,"info is null");
            return;
        }
        ensureTempChannelMap();
        tempChannelMap.put(info.name, info);
    }

    /**
     * Returns true only when an entry for the name actually existed and was removed.
     */
    public boolean removeChannelFromMap(String name){
        if(name == null){
            Log.w(logTag,"remove failed for null name");
            return false;
        }
        if(channelMap == null){
            Log.w(logTag,"remove failed for null map");
            return false;
        }
        return channelMap.remove(name)!= null;
    }

    /**
     * Hands out the live map, not a copy, and it is null before init(). Changes a caller makes to
     * it change this manager's state.
     */
    public ConcurrentHashMap<String, AKChannel> getChannelMap() {
        return channelMap;
    }

    private void ensureChannelMap(){
        if(channelMap == null){
            channelMap = new ConcurrentHashMap<>();
        }
    }

    private void ensureTempChannelMap(){
        if(tempChannelMap == null){
            tempChannelMap = new ConcurrentHashMap<>();
        }
    }

    public AKChannel getChannelByName(String name){
        if(channelMap == null) return null;
        if(name == null){
            Log.w(logTag,"you want get  a channel but give me null name");
            return null;
        }
        return channelMap.get(name);
    }

    public boolean isFollowChannel(String name){
        if (channelMap == null) {
            Log.w(logTag, "empty map");
            return false;
        }
        if (name == null) {
            Log.w(logTag, "empty channel name");
            return false;
        }
        if(name.contains("@")){
            String[] names = name.split("@");
            if(names.length>0)name = names[0];
        }
        return channelMap.containsKey(name);
    }

    public AKChannel getTempChannelByName(String name){
        if(tempChannelMap == null) {
            Log.w(logTag,"current temp channel map is null:"+name);
            return null;
        }
        if(name == null){
            Log.w(logTag,"you want get a tmp channel but give me null name");
            return null;
        }
        return tempChannelMap.get(name);
    }

    /**
     * Followed channels take precedence. The temp map is consulted only when the followed map has
     * no entry.
     */
    public AKChannel getChannelAnyway(String name){
        AKChannel ret = getChannelByName(name);
        if(ret == null) ret = getTempChannelByName(name);
        return ret;
    }

    /**
     * Observable.create defers the work, so the snapshot reflects the map at subscription time,
     * not at this call. Each subscription emits a fresh list.
     */
    public Observable<ArrayList<AKChannel>> getChannelList(){
        return Observable.create(this::emitAllChannels);
    }
    private void emitAllChannels(ObservableEmitter<ArrayList<AKChannel>> emitter) throws Exception {
        ArrayList<AKChannel> result = new ArrayList<>();
        if(channelMap == null) {
            emitter.onNext(result);
            emitter.onComplete();
            return;
        }
        // Iterating a ConcurrentHashMap does not throw if entries change meanwhile, but the order
        // of the resulting list is unspecified.
        for (ConcurrentHashMap.Entry<String, AKChannel> entry : channelMap.entrySet()) {
            result.add(entry.getValue());
        }
        emitter.onNext(result);
        emitter.onComplete();
    }

    /**
     * Sends the request only. The map and table are changed later by handleUnFollowPresence, not
     * here.
     */
    public Observable<Akeychat.OpBaseResult> unfollowChannel(String channelName){
        UnsubscribeChannelIq iq = new UnsubscribeChannelIq(channelName);
        return XMPPConnectionManager.Companion.getInstance().sendIQWithRx(iq).map(ChannelManager::extractUnfollowResult);

    }

    /**
     * The list emitted by getChannelList is sorted in place by sortByPinyin before being
     * re-emitted.
     */
    public Observable<ArrayList<AKChannel>> getSortedChannelListByNickname(){
        return getChannelList().map(ChannelManager::sortByPinyin);
    }

    public Observable<ArrayList<AKChannel>> searchChannelFromServer(String key, Akeychat.ChannelQueryRequestType queryType){
        // An inner-id search for a channel that is already followed is answered from memory
        // without a server round trip. Every other case goes to the server.
        if(isFollowChannel(key)&&queryType == Akeychat.ChannelQueryRequestType.ChannelInnerIdType){
            return Observable.create(emitter -> emitChannelByName(key,emitter));
        }else{
            return queryChannelFromServer(key,queryType);
        }
    }

    private void emitChannelByName(String channelName, ObservableEmitter<ArrayList<AKChannel>> emitter) throws Exception {
        AKChannel channel = getChannelByName(channelName);
        ArrayList<AKChannel> channelArrayList = new ArrayList<>(1);
        channelArrayList.add(channel);
        emitter.onNext(channelArrayList);
        emitter.onComplete();
    }

    /**
     * Each server result is converted and, if unfollowed, remembered in the temp map by
     * parseChannelQueryResponse.
     */
    public Observable<ArrayList<AKChannel>> queryChannelFromServer(String name, Akeychat.ChannelQueryRequestType queryType){
        ChannelQueryIq iq = new ChannelQueryIq(name,queryType);
        return XMPPConnectionManager.Companion.getInstance().sendIQWithRx(iq).map(this::parseChannelQueryResponse);
    }

    /**
     * The stanza is cast to ChannelQueryIq, so it must be the response to the query built above.
     * Followed channels are updated in place inside channelMap, while unfollowed ones go into the
     * temp map so later lookups and merges reuse them.
     */
    private ArrayList parseChannelQueryResponse(Stanza stanza) throws Exception {
        ChannelQueryIq iq1 = (ChannelQueryIq) stanza;
        List<Akeychat.ChannelInfo> resultList =iq1.getmResponse().getChannelsList();
        ArrayList<AKChannel> channels = new ArrayList<>();
        for(Akeychat.ChannelInfo info:resultList){
            AKChannel channel = generateAKChannelByProtoData(info);
            if(channel == null) continue;
            if(!isFollowChannel(channel.name)){
                putChannelIntoTempMap(channel);
            }
            channels.add(channel);
        }
        return channels;
    }

    /**
     * An empty or null channel name requests top articles. Any other name requests that channel's
     * history. fromIndex and count are passed through unchanged; loadArticlesFromServer uses 1 and
     * 20.
     */
    public Observable<ArticleListResult> queryArticleList(String channelName, long fromIndex, long count){
        AkeyIQ akeyIQ;
        if(TextUtils.isEmpty(channelName)) akeyIQ = new TopArticleQueryIq(fromIndex,count);
        else akeyIQ = new ChannelArticleHistoryIQ(channelName,fromIndex,count);
        return XMPPConnectionManager.Companion.getInstance().sendIQWithRx(akeyIQ).map((stanza)->parseArticleResponse(channelName,stanza));
    }

    /**
     * Logs the instance hash code, then returns the cached top-article page, or null if none has
     * been parsed yet.
     */
    public ArticleListResult getCacheData(){
        Log.w(logTag,"check hash code:"+hashCode());
        return cachedArticles;
    }

    /**
     * The emptiness test on channelName must match the one in queryArticleList, because it picks
     * the IQ class for the cast. A non-zero return code throws, which reaches subscribers as
     * onError with the server's description.
     */
    private ArticleListResult parseArticleResponse(String channelName,Stanza stanza) throws Exception {
        List<Akeychat.Article> data;
        long total;
        if(TextUtils.isEmpty(channelName)){
            TopArticleQueryIq iq = (TopArticleQueryIq) stanza;
            Akeychat.TopArticleQueryResponse response =  iq.getmResponse();
            if(response.getResult().getReturnCode()!=0)
                throw new RuntimeException(response.getResult().getDescription());
            data = response.getArticlesList();
            total = response.getTotalCount();
        }else{
            ChannelArticleHistoryIQ iq1 = (ChannelArticleHistoryIQ) stanza;
            Akeychat.ChannelArticleHistoryQueryResponse response =  iq1.getmResponse();
            if(response.getResult().getReturnCode()!=0)
                throw new RuntimeException(response.getResult().getDescription());
            data = response.getArticlesList();
            total = response.getTotalCount();
        }
        ArrayList<IMMessage.ArticleMsgInfo> articleList = new ArrayList<>(data.size());
        for(Akeychat.Article article: data){
            articleList.add(toArticleMsgInfo(article));
        }
        ArticleListResult result = new ArticleListResult();
        result.totalCount = total;
        result.articles = articleList;
        // Only top-article pages are cached, and each one overwrites the last. The cache holds the
        // most recently fetched page, not an accumulation of pages.
        if(TextUtils.isEmpty(channelName)) {
            cachedArticles = result;
        }
        return result;
    }

    /**
     * Like unfollowChannel, this only sends the request. The local map and table are updated in
     * handleFollowPresence.
     */
    public Observable<Akeychat.OpBaseResult> followChannel(String channelName){
        SubscribeChannelIQ iq = new SubscribeChannelIQ(channelName);
        return XMPPConnectionManager.Companion.getInstance().sendIQWithRx(iq).map(ChannelManager::extractFollowResult);
    }

    /**
     * The message timestamp comes from the article's update time. allowForward keeps its default
     * when the server omits the flag.
     */
    private IMMessage.ArticleMsgInfo  toArticleMsgInfo(Akeychat.Article proto){
        IMMessage.ArticleMsgInfo articleMsgInfo = new IMMessage.ArticleMsgInfo();
        articleMsgInfo.articleId = proto.getArticleId();
        articleMsgInfo.channelName = proto.getChannelInnerId();
        articleMsgInfo.articleTitle = proto.getTitle();
        articleMsgInfo.articleAbstract = proto.getDigest();
        articleMsgInfo.articleImgKey = proto.getTitleImgKey();
        articleMsgInfo.timestamp = proto.getUpdateTime();
        articleMsgInfo.channelNick = proto.getChannelName();
        if(proto.hasAllowForwarding()){
            articleMsgInfo.allowForward = proto.getAllowForwarding();
        }
        return articleMsgInfo;
    }

    /**
     * Null or empty input yields a new empty list. Otherwise the input list itself is sorted in
     * place by getPY() ignoring case, and the same list is returned. The comparator only clamps
     * the comparison result to -1, 0 or 1.
     */
    private static ArrayList sortByPinyin(ArrayList<AKChannel> input)throws Exception{
        if (input == null || input.size() == 0) return new ArrayList(0);
        Collections.sort(input, (c1, c2) ->{
            int ret = c1.getPY().compareToIgnoreCase(c2.getPY());
            if(ret > 0) ret =1;
            else if (ret < 0) ret = -1;
            return ret;
        });
        return input;
    }

    /**
     * Returns the server's result object without checking its return code; subscribers must
     * inspect it.
     */
    private static Akeychat.OpBaseResult extractFollowResult(Stanza stanza) throws Exception {
        SubscribeChannelIQ iq = (SubscribeChannelIQ) stanza;
        return iq.getmProtoResponse().getResult();
    }

    private static Akeychat.OpBaseResult extractUnfollowResult(Stanza stanza) throws Exception {
        UnsubscribeChannelIq iq = (UnsubscribeChannelIq) stanza;
        return iq.getmProtoResponse().getResult();
    }

    /**
     * Builds or refreshes the channel from the presence, puts it into the followed map and saves
     * it. It then reconciles versions: with a local version of 5, a cloud version of 6 is just
     * recorded. A cloud version of 8 means changes were missed, so a full channel sync to 8 is
     * started.
     */
    public void handleFollowPresence(SubscribeChannelExtension presence){
        if(presence == null) {
            Log.w(logTag,"xmpp presence is null");
            return;
        }
        Akeychat.ChannelSubscribePrecense protoPrecense = presence.getSubscribedMessage();
        if(protoPrecense == null){
            Log.w(logTag,"proto presence is null");
            return;
        }

        AKChannel channel = generateAKChannelByProtoData(protoPrecense.getChannelInfo());
        if(channel == null) {
            Log.w(logTag,"ak channel is null");
            return;
        }
        putChannelIntoMap(channel);
        ArrayList<String> channelVerName = new ArrayList<>();
        channelVerName.add("channel_info");
        long cloudVer = protoPrecense.getSubscriberChannelsVersioncode();
        // Asks for the single "channel_info" entry, so the one value is read below through
        // keyAt(0).
        SparseArray<Long> versionCodes = SyncManager.getSingleton().getSyncInfoVersionCode(channelVerName);
        if(versionCodes == null) {
            Log.w(logTag, "get channel version code is null");
            return;
        }
        long localVer = versionCodes.get(versionCodes.keyAt(0));
        Log.i(logTag,"local ver code:"+localVer+","+cloudVer);
        saveChannelIntoDB(channel);
        if(localVer+1 != cloudVer){
            SyncManager.getSingleton().syncChannelListInfo(cloudVer);
        }else{
            SyncManager.getSingleton().updateSyncInfo("channel_info",cloudVer);
        }
        // Notifies listeners of a change to this channel, keyed by the channel name.
        EventBusUtils.sendEvent(new KeyValuePair(channel.name,"asdfasf"));

    }

    /**
     * The row id returned by insert is not used.
     */
    public void saveChannelIntoDB(AKChannel channel) {
        ContentValues values = toContentValues(channel);
        insert(values);
    }
    /**
     * These three wrappers run the batch DB operations. handleSyncChannelInfoResponse calls them
     * from timer callbacks on the io scheduler, passing in the timer tick.
     */
    private void saveChannelsAsync(ArrayList<AKChannel> channels,Long time) throws Exception {
        batchSaveChannel(channels);
    }

    private void updateChannelsAsync(ArrayList<AKChannel> channels, Long time) throws Exception {
        updateChannels(channels);
    }

    private void deleteChannelsAsync(List<String> names, Long time) throws Exception {
        batchDeleteChannel(names);
    }

    @SuppressLint("CheckResult")
    public int handleSyncChannelInfoResponse(Akeychat.ChannelsSyncResponse response){
        ChannelManager manager = this;
        if(response.getAddChannelsCount()>0){
            List<Akeychat.ChannelInfo> channelInfos = response.getAddChannelsList();
            ArrayList<AKChannel> channelArray = new ArrayList<>();
            ArrayList<AKChannel> update = new ArrayList<>();
            for (Akeychat.ChannelInfo channelInfo : channelInfos) {
                // For a followed channel this returns the object already in channelMap, merged in
                // place, so the update path needs no further put into the map.
                AKChannel channel = generateAKChannelByProtoData(channelInfo);
                //本地已经存在了走更新流程
                if(isFollowChannel(channelInfo.getInnerId())){
                    update.add(channel);
                    Log.w(logTag,"exist in local:"+channelInfo.getName()+","+channelInfo.getInnerId());
                    continue;
                }
                channelArray.add(channel);
                //放到内存空间
                putChannelIntoMap(channel);
            }
            if(channelArray.size()>0){
                Observable.timer(0,TimeUnit.MILLISECONDS,Schedulers.io()).subscribe(time->{
                    manager.saveChannelsAsync(channelArray,time);
                });
            }
            if(update.size()>0){
                Observable.timer(0,TimeUnit.MILLISECONDS,Schedulers.io()).subscribe(time->{
                    manager.updateChannelsAsync(update,time);
                });
            }
        }
        if(response.getDeleteChannelsCount()>0){
            List<String> deleteNames = response.getDeleteChannelsList();
            //从内存空间里面删除数据
            for(String channelName:deleteNames){
                removeChannelFromMap(channelName);
            }
            Observable.timer(0,TimeUnit.MILLISECONDS,Schedulers.io()).subscribe(time->{
                manager.deleteChannelsAsync(deleteNames,time);
            });
        }
        SyncManager.getSingleton().updateSyncInfo("channel_info",response.getVersioncode());
        return 0;
    }

    /**
     * Removes the channel from memory and the table and reconciles versions the same way
     * handleFollowPresence does. It then deletes the chat history and session stored under the
     * channel's JID and notifies listeners.
     */
    public void handleUnFollowPresence(UnsubscribeChannelExtension inPresence){
        if(inPresence == null) {
            Log.w(logTag,"xmpp presence is null");
            return;
        }
        Akeychat.ChannelUnSubscribePrecense protoPrecense = inPresence.getSubscribedMessage();
        if(protoPrecense == null){
            Log.w(logTag,"proto presence is null");
            return;
        }

        String channelName = protoPrecense.getChannelInnerId();
        // Done before the version lookup, so the channel leaves memory even when the lookup
        // returns null and the method exits early.
        removeChannelFromMap(channelName);
        ArrayList<String> channelVerName = new ArrayList<>();
        channelVerName.add("channel_info");
        long cloudVer = protoPrecense.getSubscriberChannelsVersioncode();
        SparseArray<Long> versionCodes = SyncManager.getSingleton().getSyncInfoVersionCode(channelVerName);
        if(versionCodes == null) {
            Log.i(logTag, "get channel version code is null");
            return;
        }
        long localVer = versionCodes.get(versionCodes.keyAt(0));
        Log.w(logTag,"local channel ver code:"+localVer+","+cloudVer);
        deleteAChannelFormDB(channelName);
        removeChannelFromMap(channelName);
        if(localVer+1 != cloudVer){
            SyncManager.getSingleton().syncChannelListInfo(cloudVer);
        }else{
            SyncManager.getSingleton().updateSyncInfo("channel_info",cloudVer);
        }
        // The message and session stores are keyed by the channel's JID, not its bare inner id, so
        // the JID is built first.
        String channelJid = AkeyChatUtils.getChannelJid(channelName);
        MessageManager.getInstance().delChatHisByName(channelJid);
        SessionManager.getInstance().deleteLocalSession(channelJid);
        EventBusUtils.sendEvent(new KeyValuePair(channelName,"vadfasf"));
    }
    /**
     * Both lists are filled in the same order, so each ContentValues lines up with the inner_id
     * argument of its own channel.
     */
    private void updateChannels(ArrayList<AKChannel> channels){
        ArrayList<ContentValues> cvs = new ArrayList<>();
        ArrayList<String[]> params = new ArrayList<>();
        for(AKChannel channel:channels){
            cvs.add(toContentValues(channel));
            params.add(new String[]{channel.name});
        }
        batchUpdate(cvs,"inner_id=?",params);
    }

    /**
     * Fetches the helper again if init() has not run. Only queryForList and updateStickTime go
     * through this; the other DB methods read the field directly and log instead.
     */
    private DataBaseHelper getDbHelper() {
        if (dbHelper == null) {
            Log.w(logTag,"dbhelper is null get again");
            dbHelper = DataBaseHelper.getDataBaseHelper();
        }
        return dbHelper;
    }

    /**
     * Returns the helper's insert result, or -1 when there is no helper.
     */
    public long insert(ContentValues cv){
        DataBaseHelper helper = dbHelper;
        if(helper!=null) {
            return helper.insert("channels",cv);
        }
        Log.w(logTag,"db helper is null,insert failed");
        return -1;
    }

    public void insert(List<ContentValues> list){
        DataBaseHelper helper = dbHelper;
        if (helper != null) {
            helper.insert("channels",list);
        }else{
            Log.w(logTag,"db helper is null,insert failed");
        }
    }

    /**
     * The row mapper is invoked for each row of the result. init() passes readChannel through it.
     */
    public <T> List<T> queryForList(DataBaseHelper.RowMapper<T> rowMapper, String sql, String[] condition) {
        DataBaseHelper helper = getDbHelper();
        return helper.queryForList(rowMapper, sql, condition);
    }

    /**
     * Rewrites every column except stick_time for the row matching the channel's inner id.
     */
    public void update(AKChannel channel){
        if(dbHelper != null){
            ContentValues cv = toContentValues(channel);
            dbHelper.update("channels",cv,"inner_id=?",new String[]{channel.name});
        }else{
            Log.w(logTag,"db helper is null,batch update failed");
        }
    }


    public void batchUpdate(List<ContentValues> values, String where, ArrayList<String[]> conditions){
        if(dbHelper != null){
            dbHelper.update("channels",values,where,conditions);
        }else{
            Log.w(logTag,"db helper is null,batch update failed");
        }
    }

    /**
     * An exception from the insert is caught and printed, not rethrown. The background timer
     * callback therefore completes even when the write fails.
     */
    public void batchSaveChannel(ArrayList<AKChannel> channels){
        if(channels == null){
            Log.w(logTag,"channel list is null");
            return;
        }
        Log.i(logTag,"save channel count: "+channels.size());
        ArrayList<ContentValues> values = new ArrayList<>();
        for(AKChannel channel:channels){
            values.add(toContentValues(channel));
        }
        try {
            insert(values);
            Log.i(logTag, "batch save success");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Deletes only the row whose inner_id equals the given name.
     */
    public void deleteAChannelFormDB(String channelName){
        if(dbHelper!=null) {
            if(channelName == null) {
                Log.w(logTag, "want to delete channel but name is null so delete for nothing");
                return;
            }
            Log.w(logTag, "will delete channels names:" + channelName);
            dbHelper.deleteByCondition("channels", "inner_id=?", new String[]{channelName});
        }else{
            Log.w(logTag, "db helper is null,batch delete failed");
        }
    }

    /**
     * Hands the helper the whole name list together with a single-placeholder where clause.
     */
    public void batchDeleteChannel(List<String> channelNames){
        if(dbHelper!=null) {
            if(channelNames == null) {
                Log.w(logTag, "want to delete channels but names is null so delete for nothing");
                return;
            }
            Log.w(logTag, "will delete channels names:" + channelNames.toString());
            dbHelper.deleteByConditions("channels", "inner_id=?", channelNames);

        }else{
            Log.w(logTag, "db helper is null,batch delete failed");
        }
    }

    /**
     * Works only on followed channels and returns -1 for an unknown name. For the two fixed ids, 0
     * becomes -1, the value readChannel and generateAKChannelByProtoData treat as unstuck rather
     * than forcing their fixed time. The in-memory value and the event are updated before the
     * table is written.
     */
    public int stickChannel(String channelName, long stickTime){
        AKChannel channel = getChannelByName(channelName);
        if(channel==null){
            Log.w(logTag,"the channel is not followed:"+ channelName);
            return -1;
        }

        // for the two fixed channels a stick time of 0 means unstuck (-1)
        if("114c566ee8014cddbe76d6cf55a95644".equals(channelName) ||
                "9931bc35e8c14db0aa498ed805fbd0a8".equals(channelName)) {
            if (stickTime == 0){
                stickTime = -1;
            }
        }
        channel.stickTime = stickTime;
        EventBusUtils.sendEvent(new NoteText("stick-channel-event"));
        int ret = updateStickTime(channelName,stickTime);
        Log.i(logTag,"check update channel stick time ret:"+ret+",time:"+stickTime+",name:"+channelName);
        return ret;
    }

    /**
     * Writes only the stick_time column and returns the helper's update result.
     */
    private int updateStickTime(String channelName,long stickSeq){
        ContentValues values = new ContentValues();
        values.put("stick_time",stickSeq);
        return getDbHelper().update("channels",values,"inner_id=?" ,new String[]{channelName});
    }

    /**
     * Nothing runs until subscription, and the work then runs on whichever scheduler the
     * subscriber chooses.
     */
    public Observable<Integer> stickChannelWithRx(String channelName, long sequence){
        return Observable.create(emitter -> {
            emitter.onNext(stickChannel(channelName,sequence));
            emitter.onComplete();
        });
    }

    /**
     * Requests the first top-article page (index 1, count 20) on the io scheduler. The success
     * callback is empty because parseArticleResponse already stores the page in cachedArticles.
     * Failures are only logged.
     */
    public void loadArticlesFromServer() {
        Log.i(logTag,"we load article news");
        ChannelManager.getSingleton().queryArticleList(null
                ,1
                ,20)
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                }, throwable -> Log.w(logTag, "load article news failed:" + throwable.getMessage()));
    }
}
