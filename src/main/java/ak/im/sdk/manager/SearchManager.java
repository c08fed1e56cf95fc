/*
 * Runs keyword searches over friends, groups, channels, bots, stored chat messages and several
 * server lookups. Each hit becomes a SearchResultModel whose content array maps an integer key to
 * the matching text. Local sources are wrapped in RxJava Observables that emit one list and then
 * complete. searchDataBySearchType picks sources from a type string, zips their lists into one,
 * and classifyAndStoreResults files sorted per-kind copies into the shared searchedDataSet cache.
 * Cached lists are stored under a key built from the caller's search timestamp and a kind string,
 * so getSearchedData needs that same pair. Server searches register unknown users and groups with
 * UserManager or GroupManager as temporary entries before building results.
 */
package ak.im.sdk.manager;

import app.db.DataBaseHelper;
import ak.im.module.AKBot;
import ak.im.module.AKChannel;
import ak.im.module.AddressBookInfo;
import ak.im.module.BotSearchResultModel;
import ak.im.module.CSearchResultModel;
import ak.im.module.ChannelSearchResultModel;
import ak.im.module.ChatMessage;
import ak.im.module.GSearchResultModel;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.MSearchResultModel;
import ak.im.module.PublicGroupInfo;
import ak.im.module.SearchResultModel;
import ak.im.module.StgBotSearchResultModel;
import ak.im.module.StgChannelSearchResultModel;
import ak.im.module.StgGSearchResultModel;
import ak.im.module.StgUSearchResultModel;
import ak.im.module.USearchResultModel;
import ak.im.module.User;
import ak.im.uitls.GsonUtil;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.SearchResultComparator;
import ak.im.utils.StringUtils;
import ak.im.utils.TimeUtils;

import android.database.Cursor;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import ak.im.schedule.Schedulers;

import app.res.StringIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.user.DisplayNameHelper;

import org.pjsip.pjsua2.app.AKCallInfo;
import org.pjsip.pjsua2.app.CallLog;

/**
 * Singleton; the constructor is private, so the instance is reached only through getInstance.
 */
public class SearchManager {
    /**
     * Holds the one shared manager; getInstance fills it lazily with compareAndSet so concurrent
     * callers end up with a single instance.
     */
    private static final AtomicReference<SearchManager> instance=new AtomicReference<>();

    private SearchManager(){
    }

    /**
     * If two threads both see null and each builds a manager, only one compareAndSet succeeds. The
     * losing thread logs, re-reads the reference and returns the winner's instance, so every
     * caller gets the same object.
     */
    public static SearchManager getInstance(){
        SearchManager et=instance.get();
        while (et==null){
            et=new SearchManager();
            if(instance.compareAndSet(null,et))
                break;
            else
                Log.w(SearchManager.class.getSimpleName(),"get instance failed get again");
            et=instance.get();
        }
        return et;
    }
    
    /**
     * Emits one empty list and completes, so a subscriber to an unrecognised search type still
     * receives a single onNext.
     */
    private static void emitEmptyList(ObservableEmitter mEmitter) throws Exception {
        List<SearchResultModel> list=new ArrayList<>();
        mEmitter.onNext(list);
        mEmitter.onComplete();
    }

    /**
     * Seed source for the zip chain in searchDataBySearchType; its empty list is the accumulator
     * that each merge function appends into.
     */
    private static void emitEmptyResult(ObservableEmitter<List<SearchResultModel>> emitter) throws Exception {
        List<SearchResultModel> des=new ArrayList<>();
        emitter.onNext(des);
        emitter.onComplete();
    }
    /**
     * Wraps searchPublicUserFromServer for Rx. A thrown exception and a null result both become an
     * empty list, so subscribers receive exactly one list before completion.
     */
    private static void emitPublicUserSearch(String[] mKeywords, long mTimestamp, ObservableEmitter<ArrayList<SearchResultModel>> e) throws Exception {
        long b = System.currentTimeMillis();
        ArrayList<SearchResultModel> result = null;
        try {
            result=getInstance().searchPublicUserFromServer(mKeywords, mTimestamp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if(result==null){
            e.onNext(new ArrayList<>());
        }else{
            e.onNext(result);
        }

        long c = System.currentTimeMillis();
        Log.i(getInstance().tag, "search time-public user,consume time:" + (c - b));
        e.onComplete();
    }

    /**
     * Same pattern for a user lookup on another box: any exception or null from
     * searchUserFromOtherServerTemp becomes an empty list, and then the stream completes.
     */
    private static void emitOtherServerUserSearch(String mKeywords, long mTimestamp,String boxId, ObservableEmitter<ArrayList<SearchResultModel>> e) throws Exception {
        long b = System.currentTimeMillis();
        ArrayList<SearchResultModel> result = null;
        try {
            result=getInstance().searchUserFromOtherServerTemp(mKeywords, mTimestamp,boxId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if(result==null){
            e.onNext(new ArrayList<>());
        }else{
            e.onNext(result);
        }

        long c = System.currentTimeMillis();
        Log.i(getInstance().tag, "search time-public user,consume time:" + (c - b));
        e.onComplete();
    }

    /**
     * Runs two public-user queries, one with mKeywords and one with mKeywordNickName, and merges
     * them with the first query's hits first. A nickname hit whose name already came from the
     * first query is dropped, so a user found by both appears once. An exception is logged, and
     * whatever was merged up to that point is still emitted.
     */
    private static void emitPublicUserSearchAll(final String[] mKeywords, final long mTimestamp, String [] mKeywordNickName, final ObservableEmitter<ArrayList<SearchResultModel>> e) throws Exception {
        long b = System.currentTimeMillis();
        ArrayList<SearchResultModel> result = new ArrayList<>();
        try {
            // Both calls cache their own list under the same stg_user_search key; the put after
            // the try replaces that entry with the merged list.
            ArrayList<SearchResultModel> resultPhone=getInstance().searchPublicUserFromServer(mKeywords, mTimestamp);
            ArrayList<SearchResultModel> resultNickName=getInstance().searchPublicUserFromServer(mKeywordNickName, mTimestamp);
            // Names from the first query, used to filter duplicates out of the second.
            HashSet<String> name_set =new HashSet<>();

            if(resultPhone!=null) {
                for (SearchResultModel phone : resultPhone) {
                    name_set.add(phone.getName());
                    result.add(phone);
                }
            }

            if(resultNickName!=null) {
                for (SearchResultModel nickName : resultNickName) {
                    if(!name_set.contains(nickName.getName())){
                        result.add(nickName);
                    }
                }
            }

        } catch (Exception ex) {
            AkeyChatUtils.logException(ex);
        }
        // An empty merge leaves the cache as the two earlier calls left it.
        if(!result.isEmpty()){
            getInstance().putSearchedData(getInstance().computeCacheKey(mTimestamp,"stg_user_search"),result);
        }
        e.onNext(result);
        long c = System.currentTimeMillis();
        Log.i(getInstance().tag, "search time-public user,consume time:" + (c - b));
        e.onComplete();
    }

    /**
     * Emits the public-group server results, or an empty list on exception or null, then
     * completes.
     */
    private static void emitPublicGroupSearch(String mKeywords, long mTimestamp, ObservableEmitter<ArrayList<SearchResultModel>> e) throws Exception {
        long b = System.currentTimeMillis();
        ArrayList<SearchResultModel> result = null;
        try {
            result=getInstance().searchPublicGroupFromServer(mKeywords, mTimestamp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        long c = System.currentTimeMillis();
        Log.i(getInstance().tag, "search time-public group,consume time:" + (c - b));
        if(result==null){
            e.onNext(new ArrayList<>());
        }else{
            e.onNext(result);
        }
        e.onComplete();
    }

    /**
     * Zip combiner: appends the friend list into the accumulated list and returns that same list
     * object; a null friend list adds nothing. The group, message, channel and bot combiners below
     * follow the same rule.
     */
    private static List mergeFriendResults(List friends, List result) throws Exception {
        if(friends!=null){
            result.addAll(friends);
        }
        return result;
    }

    private static List mergeGroupResults(List groups, List result) throws Exception {
        if(groups!=null){
            result.addAll(groups);
        }
        return result;
    }

    private static List mergeMessageResults(List messages, List result) throws Exception {
        if(messages!=null){
            result.addAll(messages);
        }
        return result;
    }

    private static List mergeChannelResults(List channels, List result) throws Exception {
        if(channels!=null){
            result.addAll(channels);
        }
        return result;
    }

    private static List mergeBotResults(List bots, List result) throws Exception {
        if(bots!=null){
            result.addAll(bots);
        }
        return result;
    }



    private String tag="SearchManager";
    /**
     * Cache of sorted result lists keyed by computeCacheKey(timestamp, kind), created lazily by
     * getmSearchedDataSet. A put for an existing key replaces the old list, and within this class
     * entries are removed only through clearSearchedData.
     */
    SparseArray<ArrayList<SearchResultModel>> searchedDataSet;

    private void putSearchedData(int key,ArrayList<SearchResultModel> d){
        getmSearchedDataSet().put(key,d);
    }

    /**
     * Shortens each matched text in a model's content array so the keyword sits near the start.
     * The array is read only for the eight type codes listed below; any other code, such as 23 or
     * 24, returns without change. The array is edited in place, so the caller's model changes.
     */
    private void highlightKeyword(SearchResultModel d, String mKeyWords) {
        SparseArray<String> content;
        switch (d.getType()) {
            case 19:
                content = ((ChannelSearchResultModel)d).getmContentArray();
                break;
            case 20:
                content= ((StgChannelSearchResultModel)d).getmContentArray();
                break;
            case 1:
                content = ((USearchResultModel) d).getmContentArray();
                break;
            case 5:
                content = ((MSearchResultModel) d).getmContentArray();
                break;
            case 10:
                content = ((CSearchResultModel) d).getmContentArray();
                break;
            case 3:
                content = ((GSearchResultModel) d).getmContentArray();
                break;
            case 14:
                content = ((StgGSearchResultModel) d).getmContentArray();
                break;
            case 13:
                content = ((StgUSearchResultModel) d).getmContentArray();
                break;
            default:
                content = null;
        }
        if (content == null) return;
        int size = content.size();
        for (int i = 0; i < size; i++) {
            int key = content.keyAt(i);
            String tValue = content.get(key);
            // Key 4354 holds the JSON array of member nicknames built by queryGroups; it is left
            // whole so it still parses when classifyAndStoreResults merges it.
            if (4354 != key) {
                // A lone entry of 20 characters or fewer is kept whole; trimming applies when
                // there are several entries or the text is longer.
                if (size > 1 || tValue.length() > 20) {
                    // The value is lowercased, but mKeyWords is searched as given. Example: in
                    // "hello world, this is the keyword here" with keyword "keyword", indexOf is
                    // 25, index is 20, and the stored text becomes "... the keyword here".
                    int index = tValue.toLowerCase().indexOf(mKeyWords) - 5;
                    int startPos = index < 0 ? 0 : index;
                    // A match within the first five characters, or no match at all (indexOf -1
                    // gives -6), yields startPos 0 and no prefix. A match exactly at 5 gives index
                    // 0, which also adds no "...".
                    boolean addFlag = index > 0;
                    tValue = tValue.substring(startPos);
                    if (addFlag) {
                        tValue = "..." + tValue;
                    }
                    content.put(key, tValue);
                }
            }
        }
    }

    /**
     * Cached database helper, kept in step with the global one by getDbHelper.
     */
    private DataBaseHelper dbHelper=null;

    /**
     * Re-reads the global DataBaseHelper whenever it differs from the cached one, so a replaced
     * helper is picked up on the next message query.
     */
    private DataBaseHelper getDbHelper(){
        if (DataBaseHelper.getDataBaseHelper()!=dbHelper) {
            Log.w(tag,"dbhelper is null get it");
            dbHelper= DataBaseHelper.getDataBaseHelper();
        }
        return dbHelper;
    }

    /**
     * Concatenates the timestamp and the kind, for example 1700 and "user_search" into
     * "1700user_search", and returns that String's hash. Storing and reading must use the same
     * timestamp and exactly the same kind string.
     */
    private int computeCacheKey(long timestamp, String key) {
        return (timestamp+key).hashCode();
    }

    /**
     * Splits the combined results into per-kind lists, sorts each with SearchResultComparator and
     * caches each non-empty list under the timestamp and a kind string. The kind strings match the
     * search types accepted by searchDataBySearchType, plus calllog_search for type 10. Empty
     * lists are not stored, so getSearchedData for such a kind returns whatever already sits in
     * that slot, usually null. A null tmpResults does nothing.
     */
    private void classifyAndStoreResults(List<SearchResultModel> tmpResults, String mKeywords, long mTimestamp) {
        if(tmpResults!=null){
            long b = System.currentTimeMillis();
            ArrayList<SearchResultModel> user_set=new ArrayList<>();
            ArrayList<SearchResultModel> group_set=new ArrayList<>();
            ArrayList<SearchResultModel> channel_set = new ArrayList<>();
            ArrayList<SearchResultModel> bot_set = new ArrayList<>();
            // Group hits keyed by the hash of the group name, so several hits for one group
            // collapse into the first one seen.
            SparseArray<SearchResultModel> tmp_group_set=new SparseArray<>();
            ArrayList<SearchResultModel> singleSet=new ArrayList<>();
            ArrayList<SearchResultModel> chSet=new ArrayList<>();
            ArrayList<SearchResultModel> bSet=new ArrayList<>();
            ArrayList<SearchResultModel> msgSet=new ArrayList<>();
            ArrayList<SearchResultModel> callSet=new ArrayList<>();

            for(SearchResultModel singleModel:tmpResults) {
                // mapRow in queryMessages returns null for rows it rejects; such entries are
                // skipped here.
                if(singleModel==null){
                    continue;
                }
                // Trimming happens before bucketing and changes the same model objects that stay
                // in tmpResults and are emitted downstream.
                highlightKeyword(singleModel, mKeywords);
                int type = singleModel.getType();
                if(1==type){
                    user_set.add(singleModel);
                }else if(3==type){
                    // queryGroups can emit one type-3 model per matching member plus one for the
                    // group itself. The first model stored under a name absorbs the member
                    // nicknames of the later ones, and the later ones are then dropped.
                    int hash = singleModel.getName().hashCode();
                    GSearchResultModel tmp = (GSearchResultModel) tmp_group_set.get(hash);
                    if(tmp==null){
                        tmp_group_set.put(hash,singleModel);
                    }else{
                        // Merges the later model's 4354 JSON array into the first model's array.
                        // Example: first holds ["Ann"] and later holds ["Annie"], so first now
                        // holds ["Ann","Annie"]. If the first had no 4354 entry, it takes the
                        // later array's items; a later model without 4354 changes nothing.
                        SparseArray<String> m_source = tmp.getmContentArray();
                        String source_member = m_source.get(4354);
                        GSearchResultModel toAdd = (GSearchResultModel) singleModel;
                        //source is null
                        if(source_member==null){
                            JSONArray target=new JSONArray();
                            String target_str = toAdd.getmContentArray().get(4354);
                            if(target_str!=null){
                                target.addAll(JSON.parseArray(target_str));
                                m_source.put(4354,target.toJSONString());
                            }
                        }else{
                            JSONArray target= JSON.parseArray(source_member);
                            String target_str = toAdd.getmContentArray().get(4354);
                            if(target_str!=null){
                                target.addAll(JSON.parseArray(target_str));
                                m_source.put(4354,target.toString());
                            }
                        }
                    }
                }else if((19==type)){
                    // Channel and bot hits are kept only when AppConfigManager reports support;
                    // otherwise they are logged and left out of every cached list.
                    if (AppConfigManager.isSupportChannel()) {
                        channel_set.add(singleModel);
                    } else {
                        Log.w(tag, "not support channel");
                    }
                }else if((23==type)){
                    if (AppConfigManager.isSupportBot()) {
                        bot_set.add(singleModel);
                    } else {
                        Log.w(tag, "not support bot");
                    }
                }else if(5==type) {
                    // Message hits are split by the chat type set in queryMessages; any other
                    // chat-type value is not cached.
                    MSearchResultModel tmpModel = (MSearchResultModel) singleModel;
                    if ("single".equals(tmpModel.getmChatType())) {
                        singleSet.add(singleModel);
                    } else if ("channel".equals(tmpModel.getmChatType())) {
                        if (AppConfigManager.isSupportChannel()) {
                            chSet.add(singleModel);
                        } else {
                            Log.w(tag, "not support channel");
                        }
                    } else if ("bot".equals(tmpModel.getmChatType())) {
                        if (AppConfigManager.isSupportBot()) {
                            bSet.add(singleModel);
                        } else {
                            Log.w(tag, "is not support bot");
                        }
                    } else if ("group".equals(tmpModel.getmChatType())) {
                        msgSet.add(singleModel);
                    }
                }else if(10==type){
                    callSet.add(singleModel);
                }
            }
            long c = System.currentTimeMillis();
            Log.w(tag,"search time-order data consume time:" + (c - b));
            // The grouped list first follows SparseArray key order, which the sort below then
            // replaces.
            if(tmp_group_set.size()>0){
                for(int i=0;i<tmp_group_set.size();i++){
                    group_set.add(tmp_group_set.get(tmp_group_set.keyAt(i)));
                }
            }
            // Each bucket is sorted in place with the comparator for its type code and then
            // stored; the kind strings here are the ones callers pass to getSearchedData.
            if(user_set.size()>0){
                Collections.sort(user_set,new SearchResultComparator(1));
                putSearchedData(computeCacheKey(mTimestamp,"user_search"),user_set);
            }
            if(group_set.size()>0){
                Collections.sort(group_set,new SearchResultComparator(3));
                putSearchedData(computeCacheKey(mTimestamp,"group_search"),group_set);
            }
            if(channel_set.size()>0) {
                Collections.sort(channel_set,new SearchResultComparator(19));
                putSearchedData(computeCacheKey(mTimestamp,"l_c_search"),channel_set);

            }
            if(bot_set.size()>0) {
                Collections.sort(bot_set,new SearchResultComparator(23));
                putSearchedData(computeCacheKey(mTimestamp,"l_b_search"),bot_set);
            }
            if(singleSet.size()>0) {
                Collections.sort(singleSet,new SearchResultComparator(5));
                putSearchedData(computeCacheKey(mTimestamp,"single_msg_search"),singleSet);
            }
            if(chSet.size()>0) {
                Collections.sort(chSet,new SearchResultComparator(5));
                putSearchedData(computeCacheKey(mTimestamp,"ch-m-s"),chSet);
            }
            if(bSet.size()>0) {
                Collections.sort(bSet,new SearchResultComparator(5));
                putSearchedData(computeCacheKey(mTimestamp,"b-m-s"),bSet);
            }
            if(msgSet.size()>0) {
                Collections.sort(msgSet,new SearchResultComparator(5));
                putSearchedData(computeCacheKey(mTimestamp,"group_msg_search"),msgSet);
            }
            if(callSet.size()>0) {
                Collections.sort(callSet,new SearchResultComparator(10));
                putSearchedData(computeCacheKey(mTimestamp,"calllog_search"),callSet);
            }
            long d = System.currentTimeMillis();
            Log.w(tag,"search time-sort searched data consume time:" + (d - c) + ",all time diff:" + (d - b));
        }
    }

    /**
     * Stores source under index when it contains mKeyword, ignoring case; a null or empty source
     * leaves the map unchanged. Example: source "Alice" and keyword "LI" give "alice", which
     * contains "li", so "Alice" is stored in its original case. The same map is changed and
     * returned, so calls can be chained by reassignment.
     */
    private SparseArray<String> putIfContainsKeyword(SparseArray<String>result, String source, int index, String mKeyword) {
        if(source==null)return result;
        String keyword=source.toLowerCase();
        if(!StringUtils.isEmptyString(source)&&keyword.contains(mKeyword.toLowerCase())){
            result.put(index,source);
        }
        return result;
    }

    /**
     * Drops the cached list for this timestamp and kind; the next getSearchedData with the same
     * pair returns null.
     */
    public void clearSearchedData(long timestamp, String key) {
        getmSearchedDataSet().remove(computeCacheKey(timestamp,key));
    }

    /**
     * 只保留名字等于 from 的消息并排序
     * @param from name to match
     * @param origDatas original data
     * @return filtered data
     */
    public ArrayList<SearchResultModel> filterMessageModel(String from, ArrayList<SearchResultModel> origDatas) {
        // A null or empty input is returned as it is. Otherwise a new list holds only models whose
        // name equals from, sorted with the message comparator (type 5). from must not be null
        // when the list has items.
        if(origDatas==null|| origDatas.size()==0){
            return origDatas;
        }
        ArrayList<SearchResultModel> des=new ArrayList<>();
        for(SearchResultModel model: origDatas){
            if(from.equals(model.getName())){
                des.add(model);
            }
        }
        Collections.sort(des,new SearchResultComparator(5));
        return des;
    }

    /**
     * Collapses message models by name into one per conversation. The kept model's count rises by
     * one for each further hit, and its timestamp becomes the greatest seen, compared as strings
     * with compareTo. Example: three hits for "bob", each with count 1 and timestamps "100", "300"
     * and "200", give one model with count 3 and timestamp "300". Returns null for an empty input
     * list; otherwise the result is sorted with the message comparator.
     */
    public ArrayList<SearchResultModel> getMessageModelGroup(ArrayList<SearchResultModel>datas) {
        SparseArray<SearchResultModel> sa=new SparseArray<>();
        for(SearchResultModel d:datas){
            // Every d must be an MSearchResultModel because of the casts below; queryMessages only
            // produces that kind.
            SearchResultModel temp=sa.get(d.getName().hashCode());
            if(temp!=null){
                // Updates a clone() of the stored entry and stores that clone in its place, rather
                // than raising the count on the entry itself.
                MSearchResultModel toAdd=((MSearchResultModel) temp).clone();
                toAdd.setmMsgCount(toAdd.getmMsgCount()+1);
                String compare=((MSearchResultModel)d).getmTimeStamp();
                if(toAdd.getmTimeStamp().compareTo(compare)<0){
                    toAdd.setmTimeStamp(compare);
                }
                sa.put(toAdd.getName().hashCode(),toAdd);
            }else{
                sa.put(d.getName().hashCode(),d);
            }
        }
        ArrayList<SearchResultModel> res=null;
        if(sa.size()>0){
            res=new ArrayList<>();
            for(int i=0;i<sa.size();i++){
                res.add(sa.get(sa.keyAt(i)));
            }
        }
        if(res!=null){
            Collections.sort(res,new SearchResultComparator(5));
        }
        return res;
    }

    /**
     * Returns the list that classifyAndStoreResults or a server search cached for this timestamp
     * and kind, or null when nothing was stored.
     */
    public ArrayList<SearchResultModel> getSearchedData(long timestamp, String key) {
        return getmSearchedDataSet().get(computeCacheKey(timestamp,key));
    }

    /**
     * Lazily creates the cache with room for 20 entries; every read and write goes through here.
     */
    public SparseArray<ArrayList<SearchResultModel>> getmSearchedDataSet(){
        if (searchedDataSet == null) {
            searchedDataSet = new SparseArray<>(20);
        }
        return searchedDataSet;
    }

    /**
     * Emits the local bots whose nick, bot ID or description contains the keywords; queryBots runs
     * on a new thread for each subscription.
     */
    public Observable<List<SearchResultModel>> searchBot(String keywords) {
        return Observable.create((ObservableOnSubscribe<List<SearchResultModel>>) mEmitter -> queryBots(keywords, mEmitter))
                .subscribeOn(Schedulers.newThread());
    }

    /**
     * Queries the server for bots by name or ID and maps the reply through toBotSearchResults.
     * Keywords that are null or shorter than two characters, such as "a", return null instead of
     * an Observable, so callers must check before subscribing.
     */
    public Observable<ArrayList<SearchResultModel>> searchBotFromServerWithRx(final String mKeywords, final long mTimestamp) {
        if (mKeywords == null || mKeywords.length() < 2) {
            Log.w(tag,"shorter keywords do not search server");
            return null;
        } else {
            return  BotManager.getSingleton().searchBotFromServer(mKeywords, Akeychat.BotQueryRequestType.SubBotNameOrId).map(aKBots -> toBotSearchResults(mKeywords,mTimestamp,aKBots));
        }
    }
    /**
     * Turns server bots into type-24 StgBotSearchResultModel entries and skips bots that are
     * already followed. Unlike queryBots, a bot is kept even when none of its fields contains the
     * keywords, which gives an empty content array. The list is cached under stg_bot_search even
     * when empty, replacing any earlier list for that timestamp.
     */
    private ArrayList toBotSearchResults(String mKeywords, long mTimestamp, ArrayList<AKBot> aKChannels) throws Exception {
        ArrayList<SearchResultModel> list=new ArrayList<>();
        for (AKBot bot:aKChannels){
            if (BotManager.getSingleton().isFollowBot(bot.name)){
                Log.w(tag,"bot:"+bot.nick+" has been followed:"+bot.name);
                continue;
            }
            SparseArray<String> contentMap = new SparseArray<>();
            String effectiveChannelIDByName = bot.name;
            String nickname=bot.nick;
            String description=bot.description;
            String botID=bot.botID;
            contentMap=  putIfContainsKeyword(contentMap,nickname,5383,mKeywords);
            contentMap=  putIfContainsKeyword(contentMap,botID,5381,mKeywords);
            contentMap=  putIfContainsKeyword(contentMap,description,5382,mKeywords);
            SearchResultModel model=new StgBotSearchResultModel(24, effectiveChannelIDByName, contentMap,1,nickname);
            // Type 24 is not among the types highlightKeyword reads, so this call leaves the model
            // as built.
            highlightKeyword(model,mKeywords);
            list.add(model);
            Log.i(tag, "search public group:" + model.toString());
        }
        putSearchedData(computeCacheKey(mTimestamp,"stg_bot_search"),list);
        return list;
    }

    /**
     * Emits the local channels matching the keywords; queryChannels runs on a new thread for each
     * subscription.
     */
    public Observable<List<SearchResultModel>> searchChannel(String keywords) {
        return Observable.create((ObservableOnSubscribe<List<SearchResultModel>>) mEmitter -> queryChannels(keywords, mEmitter))
                .subscribeOn(Schedulers.newThread());
    }
    /**
     * Server channels that are not yet followed become type-20 StgChannelSearchResultModel
     * entries. Matches come from nick (5380), channel ID (5377), org (5378) and org description
     * (5379), and highlightKeyword trims them because it handles type 20. The list is cached under
     * stg_channel_search even when empty.
     */
    private ArrayList toChannelSearchResults(String mKeywords, long mTimestamp, ArrayList<AKChannel> aKChannels) throws Exception {
        ArrayList<SearchResultModel> list=new ArrayList<>();
        for (AKChannel c:aKChannels){
            if (ChannelManager.getSingleton().isFollowChannel(c.name)){
                Log.w(tag,"channel:"+c.nick+" has been followed:"+c.name);
                continue;
            }
            SparseArray<String> contentMap = new SparseArray<>();
            String effectiveChannelIDByName = c.name;
            String nickname=c.nick;
            String org=c.org;
            String orgDes=c.orgDes;
            String cid=c.channelID;
            contentMap=  putIfContainsKeyword(contentMap,nickname,5380,mKeywords);
            contentMap=  putIfContainsKeyword(contentMap,cid,5377,mKeywords);
            contentMap=  putIfContainsKeyword(contentMap,org,5378,mKeywords);
            contentMap=  putIfContainsKeyword(contentMap,orgDes,5379,mKeywords);
            SearchResultModel model=new StgChannelSearchResultModel(20, effectiveChannelIDByName, contentMap,1,nickname);
            highlightKeyword(model,mKeywords);
            list.add(model);
            Log.i(tag, "search public group:" + model.toString());
        }
        putSearchedData(computeCacheKey(mTimestamp,"stg_channel_search"),list);
        return list;
    }

    /**
     * Uses the same two-character minimum as the bot search: shorter or null keywords return null;
     * otherwise the server's channel reply is mapped through toChannelSearchResults.
     */
    public Observable<ArrayList<SearchResultModel>> searchChannelFromServerWithRx(final String mKeywords, final long mTimestamp) {
        if (mKeywords == null || mKeywords.length() < 2) {
            Log.w(tag,"shorter keywords do not search server");
            return null;
        } else {
            return ChannelManager.getSingleton().searchChannelFromServer(mKeywords, Akeychat.ChannelQueryRequestType.SubChannelNameOrId).map(aKChannels -> toChannelSearchResults(mKeywords,mTimestamp,aKChannels));
        }
    }

    /**
     * Builds one Observable for the search kind t. global_search uses friends, groups, channels,
     * bots and messages. user_search, group_search, u_g_search, l_c_search and l_b_search select
     * subsets. msg_search and the four chat-type message kinds query only stored messages, and a
     * non-null threadID limits them to one conversation. Nothing runs until subscription; zip
     * waits for one list from each selected source, and the combined list passes through
     * classifyAndStoreResults before it is emitted.
     */
    public Observable<List<SearchResultModel>> searchDataBySearchType(String keywords,long timestamp, String t, String threadID) {
        String source = AppConfigManager.getInstance().getUsername();
        // This account's own JID, which the query uses to tell sent messages from received ones.
        String info1 = StringUtils.getJidByName(source);
        String info0 = keywords;
        String keywordFilter = null;
        // A keyword of exactly % or _ would act as a LIKE wildcard, so it gets a backslash that
        // matches the query's escape clause. For example, "%" becomes "%\%%", while "abc" becomes
        // "%abc%".
        if (info0.equals("%") || info0.equals("_")) {
            keywordFilter = "%\\" + info0 + "%";   //when there has a %, must add
        } else {
            keywordFilter = "%" + info0 + "%";
        }
        // Set only when a message query is built; below, it decides whether a database Observable
        // is created.
        AtomicBoolean isMsgSearch = new AtomicBoolean(false);
        StringBuilder query = new StringBuilder();
        Observable<List<SearchResultModel>> uo;
        Observable<List<SearchResultModel>> go;
        Observable<List<SearchResultModel>> mo;
        Observable<List<SearchResultModel>> co;
        Observable<List<SearchResultModel>> bo;
        if ("global_search".equals(t) || "user_search".equals(t) || "u_g_search".equals(t)) {
            uo = searchFriend(keywords);
        } else {
            uo = null;
        }
        if ("global_search".equals(t) || "group_search".equals(t) || "u_g_search".equals(t)) {
            go = searchGroup(keywords);
        } else {
            go = null;
        }
        if("global_search".equals(t)||"l_c_search".equals(t)){
            co=searchChannel(keywords);
        }else{
            co=null;
        }
        if("global_search".equals(t)||"l_b_search".equals(t)){
            bo=searchBot(keywords);
        }else{
            bo=null;
        }
        // Every message kind shares this one SQL text; the chat-type clause appended afterwards
        // narrows it.
        if ("global_search".equals(t) || "msg_search".equals(t)
                || "single_msg_search".equals(t) || "b-m-s".equals(t)
                || "ch-m-s".equals(t) || "group_msg_search".equals(t)) {
            // Columns are aliased c1 to c10, and mapRow in queryMessages reads them by these
            // aliases, so the two must change together.
            query.append("select with as ");
            query.append("c1");
            query.append(",content as ");
            query.append("c2");
            query.append(",chatType as ");
            query.append("c3");
            query.append(",timestamp as ");
            query.append("c4");
            query.append(",src as ");
            query.append("c5");
            query.append(",unique_id as ");
            query.append("c6");
            query.append(",destroy as ");
            query.append("c7");
            query.append(",security as ");
            query.append("c8");
            query.append(",attachment as ");
            query.append("c9");
            query.append(",type as ");
            query.append("c10");
            query.append(" from im_msg_his where ");
            // Rows with status hide are excluded from every message search.
            query.append(" status !=\"hide\" ");//hide the unwanted msg
            isMsgSearch.set(true);
            // threadID is embedded as a quoted literal with each double quote doubled, so a quote
            // in the id stays inside the literal.
            if (null != threadID) {
                query.append(" and with =\"")
                        .append(threadID.replace("\"", "\"\"")).append("\" ");
            }
            // Received messages match when their content is LIKE the first argument, they are set
            // to never burn, and they are text or articles. Sent messages, in the last branch,
            // match on content and type without the destroy condition. The four call types match
            // on type alone; their text is checked later in mapRow.
            query.append(" and ((content like ? ");
            query.append(" escape \"\\\" ");
            query.append("and destroy=\"never_burn\" ");
            query.append("and src != \"")
                    .append(info1)
                    .append("\" ");
            // Unless AKeyManager.isSecurity() is true, only rows with security plain are searched,
            // in both the received and the sent branch.
            if(!AKeyManager.isSecurity()){
                query.append(" and security =\"")
                        .append("plain")
                        .append("\" ");
            }
            query.append(" and (type=\"text\" or type=\"articles\")) ");
            query.append(" or type = \"sip_call\"");
            query.append(" or type = \"voip_call\"");
            query.append(" or type = \"ak_call\"");
            query.append(" or type = \"call\"");
            query.append(" or (content like ? ");
            query.append(" escape \"\\\" ");
            query.append(" and src = \"")
                    .append(info1).append("\" ");
            if (!AKeyManager.isSecurity()) {
                query.append(" and security =\"")
                        .append("plain")
                        .append("\" ");
            }
            query.append(" and (type=\"text\" or type=\"articles\") ");
            query.append("))");
        }
        // The chat-type filter is ANDed after the closing parentheses, so it applies to every
        // branch, call rows included.
        if ("single_msg_search".equals(t)) {
            query.append(" and chatType = \"")
                    .append("single")
                    .append("\"");
        } else if ("ch-m-s".equals(t)) {
            query.append(" and chatType = \"")
                    .append("channel")
                    .append("\"");
        } else if ("b-m-s".equals(t)){
            query.append(" and chatType = \"")
                    .append("bot")
                    .append("\"");
        }else if("group_msg_search".equals(t)){
            query.append(" and chatType = \"")
                    .append("group")
                    .append("\"");
        }
        // For global_search and the message kinds the array has two entries, one for each LIKE
        // placeholder. For l_c_search and l_b_search it stays null. Any other t returns an
        // Observable that emits one empty list and never touches the cache.
        String[] argument = null;
        if ("global_search".equals(t)) {
            argument = new String[]{keywordFilter, keywordFilter};
        } else if ("u_g_search".equals(t)) {
            argument = new String[]{keywordFilter, keywordFilter, keywordFilter, keywordFilter, keywordFilter,
                    keywordFilter, keywordFilter, keywordFilter, keywordFilter, keywordFilter, keywordFilter};
        } else if ("user_search".equals(t)) {
            argument = new String[]{keywordFilter, keywordFilter, keywordFilter, keywordFilter,
                    keywordFilter, keywordFilter};
        } else if ("group_search".equals(t)) {
            argument = new String[]{keywordFilter, keywordFilter, keywordFilter, keywordFilter, keywordFilter};
        } else if ("msg_search".equals(t) || "single_msg_search".equals(t)||
                "ch-m-s".equals(t)||"b-m-s".equals(t)||"group_msg_search".equals(t)) {
            argument = new String[]{keywordFilter, keywordFilter};
        } else {
            if("l_c_search".equals(t)){
                Log.i(tag,"search channel");
            }else if("l_b_search".equals(t)){
                Log.i(tag,"search bot");
            }else {
                Log.w(tag,"unknown search:" + t);
                return Observable.create((ObservableOnSubscribe<List<SearchResultModel>>) mEmitter -> emitEmptyList(mEmitter));
            }
        }
        Log.i(tag," search type:" + t + ",search sql:" + query.toString());
        // The query builder and argument array are captured here and read only when the Observable
        // is subscribed. Unlike the friend, group, channel and bot sources, this source has no
        // subscribeOn applied here.
        if (isMsgSearch.get()) {//general message search
            final String[] finalArgument = argument;
            mo = Observable.create((ObservableOnSubscribe<List<SearchResultModel>>) mEmitter -> queryMessages(keywords, query, finalArgument, mEmitter));
        } else {
            mo = null;
        }
        // Zip order decides list order. Each zip passes the newer source's list and the
        // accumulated list to a merge function that appends into the accumulator. The final list
        // therefore holds friends, then groups, messages, channels and bots, each only when
        // selected, and zip emits only after every side has emitted.
        Observable<List<SearchResultModel>> so = Observable.create((ObservableOnSubscribe<List<SearchResultModel>>) mEmitter -> emitEmptyResult(mEmitter));
        if (uo != null) {
            so = Observable.zip(uo, so, SearchManager::mergeFriendResults);
        }
        if (go != null) {
            so = Observable.zip(go, so, SearchManager::mergeGroupResults);
        }
        if (mo != null) {
            so = Observable.zip(mo, so, SearchManager::mergeMessageResults);
        }
        if(co!=null){
            so=Observable.zip(co, so, SearchManager::mergeChannelResults);
        }
        if (bo!=null){
            so = Observable.zip(bo, so, SearchManager::mergeBotResults);
        }
        // The emitted list keeps the merge order; the sorted per-kind copies exist only in the
        // cache.
        so = so.map(mList -> sortResults(keywords, timestamp, mList));
        return so;
    }

    /**
     * Map step for searchDataBySearchType: files the hits into the cache and passes the same list
     * on.
     */
    private List sortResults(String mKeywords, long mTimestamp, List mList) throws Exception {
        classifyAndStoreResults(mList,mKeywords,mTimestamp);
        return mList;
    }

    /**
     * Emits the friends matching the keywords; queryFriends runs on a new thread for each
     * subscription.
     */
    public Observable<List<SearchResultModel>> searchFriend(String keywords) {
        return Observable.create((ObservableOnSubscribe<List<SearchResultModel>>) mEmitter -> queryFriends(keywords, mEmitter))
                .subscribeOn(Schedulers.newThread());
    }

    /**
     * Emits the local group hits; queryGroups runs on a new thread for each subscription.
     */
    public Observable<List<SearchResultModel>> searchGroup(String keywords) {
        return Observable.create((ObservableOnSubscribe<List<SearchResultModel>>) mEmitter -> queryGroups(keywords, mEmitter))
                .subscribeOn(Schedulers.newThread());
    }

    /**
     * 从服务器查询公共群
     *
     * @param mKeywords  搜索关键词
     * @param mTimestamp 搜索时间戳
     */
    public ArrayList<SearchResultModel> searchPublicGroupFromServer(String mKeywords, long mTimestamp) {
        // Asks GroupManager for page 1 with Integer.MAX_VALUE as the page size, so one call covers
        // every hit. A null reply, a null group list or a total count of 0 returns null.
        PublicGroupInfo publicGroupInfo = GroupManager.getInstance().queryPublicGroup(mKeywords, 1, Integer.MAX_VALUE, false);
        ArrayList<SearchResultModel> list = null;
        if (publicGroupInfo == null) {
            return null;
        }
        long totalCount = publicGroupInfo.mTotalCount;
        List<Group> tempGroups = publicGroupInfo.mGroups;
        if (tempGroups == null || totalCount == 0) {
            Log.w(tag, "temp groups is null or size is zero");
            return null;
        }
        ArrayList<Group> target = null;
        for (Group g : tempGroups) {
            if (g != null) {
                // Groups already known by simple name are skipped, and each new one is added to
                // GroupManager's temporary groups before results are built. If every group was
                // already known, target stays null and the method returns null without caching.
                if (GroupManager.getInstance().getGroupBySimpleName(g.getSimpleName()) == null) {
                    if (target == null) {
                        target = new ArrayList<>();
                    }
                    GroupManager.getInstance().addOneIntoTempGroup(g);
                    target.add(g);
                }
            }
        }
        if (target != null) {
            list = new ArrayList<>(2);
            for (Group g : target) {
                SparseArray<String> contentMap = new SparseArray<>();
                String simpleName = g.getSimpleName();
                String nickName = g.getNickName();
                String news = g.getNews();
                // Only the akey ID (4353) and news (4355) are matched; the nickname is passed as
                // the display name but is not searched here.
                contentMap = putIfContainsKeyword(contentMap, g.getAkeyId(), 4353, mKeywords);
                contentMap = putIfContainsKeyword(contentMap, news, 4355, mKeywords);
                SearchResultModel model = new StgGSearchResultModel(14, simpleName, contentMap,1,nickName);
                highlightKeyword(model,mKeywords);
                list.add(model);
                Log.i(tag, "search public group:" + model.toString());
            }
            putSearchedData(computeCacheKey(mTimestamp,"stg_group_search"),list);
        }
        return list;
    }

    /**
     * Defers searchPublicGroupFromServer until subscription, and a failure emits an empty list. No
     * subscribeOn is applied, so the server call runs on the subscribing thread.
     */
    public Observable<ArrayList<SearchResultModel>> searchPublicGroupFromServerWithRx(final String keywords, final long timestamp) {
        return Observable.create((ObservableOnSubscribe<ArrayList<SearchResultModel>>) e -> emitPublicGroupSearch(keywords, timestamp, e));
    }

    /**
     * 从服务器查询公共用户
     */
    public ArrayList<SearchResultModel> searchPublicUserFromServer(final String[] keywords, final  long mTimestamp) {
        // A single keyword searches by that keyword alone; two or more send keywords[0] and
        // keywords[1] to queryPublicUserWithPhone. Page 1 with Integer.MAX_VALUE as the size
        // fetches all hits. A null reply, a null user list or a zero total returns null.
        AddressBookInfo publicUserInfo = null;
        if(keywords.length==1){
            publicUserInfo=UserManager.getInstance().queryPublicUser(keywords[0],1, Integer.MAX_VALUE,false,null);
        }else {
            publicUserInfo=UserManager.getInstance().queryPublicUserWithPhone(keywords[0], keywords[1], 1, Integer.MAX_VALUE);
        }
        ArrayList<SearchResultModel> list=null;
        if (publicUserInfo==null){
            return null;
        }
        long totalCount=publicUserInfo.mTotalCount;
        List<User> tempUsers=publicUserInfo.mUsers;
        if(tempUsers==null||totalCount==0){
            Log.w(tag,"temp users is null or size is zero");
            return null;
        }
        ArrayList<User> target=null;
        for (User user:tempUsers){
            if (user!=null) {
                // Existing contacts and the signed-in user, matched by username, are left out.
                // Every other user is added to UserManager as a stranger here, and as a temp user
                // below, before its model is built.
                if(!UserManager.getInstance().contactersContainsKey(user.getJID())
                        &&!AppConfigManager.getInstance().getUsername().equals(user.getName())){
                    if(target==null){
                        target=new ArrayList<>();
                    }
                    UserManager.getInstance().addOneStrangerIntoRam(user);
                    target.add(user);
                }
            }
        }
        // Only the first keyword is used to match fields, even when a second one was sent to the
        // server.
        String mKeywords=keywords[0];
        if(target!=null){
            list=new ArrayList<>(2);
            for (User u:target){
                UserManager.getInstance().addOneTempUser(u);
                SparseArray<String> contentMap = new SparseArray<>();
                String simpleName = u.getName();
                String nickName = u.getDisplayNickName();
                // Matches akey ID (4098), region (4101) and remark nickname (4100), then builds a
                // type-13 StgUSearchResultModel. The list is cached under stg_user_search,
                // replacing any earlier list for this timestamp.
                contentMap = putIfContainsKeyword(contentMap, u.getAkeyId(), 4098, mKeywords);
                contentMap = putIfContainsKeyword(contentMap, u.getRegion(), 4101, mKeywords);
                contentMap = putIfContainsKeyword(contentMap, u.getRemarkNickName(), 4100, mKeywords);
                SearchResultModel model = new StgUSearchResultModel(13, simpleName, contentMap,1,nickName);
                highlightKeyword(model,mKeywords);
                list.add(model);
                Log.i(tag, "search public user:" + model.toString());
            }
            putSearchedData(computeCacheKey(mTimestamp,"stg_user_search"),list);
        }
        return list;
    }

    /**
     * Defers searchPublicUserFromServer until subscription; any failure becomes an empty list.
     */
    public Observable<ArrayList<SearchResultModel>> searchPublicUserFromServerWithRx(final String[] keywords, final  long mTimestamp) {
        return Observable.create((ObservableOnSubscribe<ArrayList<SearchResultModel>>) e -> emitPublicUserSearch(keywords, mTimestamp, e));
    }

    /**
     * The phone keywords and nickname keywords go into emitPublicUserSearchAll's first and third
     * parameters, with the timestamp between them.
     */
    public Observable<ArrayList<SearchResultModel>> searchPublicUserFromServerWithRxAll(final String[] keywordsPhone, final  String[] keywordsNickName, final  long mTimestamp) {
        return Observable.create((ObservableOnSubscribe<ArrayList<SearchResultModel>>) e -> emitPublicUserSearchAll(keywordsPhone, mTimestamp, keywordsNickName, e));
    }

    /**
     * 从其它服务器查询用户
     */
    public ArrayList<SearchResultModel> searchUserFromOtherServer(final String keywords, final  long mTimestamp) {
        // keywords must have the form text#id: text is the query, and id becomes the last argument
        // of queryPublicUser. Example: "bob#42" queries "bob" with id "42". Without a '#',
        // split("#")[1] throws ArrayIndexOutOfBoundsException.
        UserManager um = UserManager.getInstance();
        String id = keywords.split("#")[1];
        List<User> tempUsers = new ArrayList<>();
        ArrayList<SearchResultModel> list=null;

        AddressBookInfo publicUserInfo = um.queryPublicUser(keywords.split("#")[0],  1, Integer.MAX_VALUE, false, id);
        long totalCount = 0 ;
        if (publicUserInfo != null){
            totalCount += publicUserInfo.mTotalCount;
            List<User> user = publicUserInfo.mUsers;
            if (user!= null){
                tempUsers.addAll(user);
            }
        }
        if(tempUsers==null|| tempUsers.size()==0||totalCount==0){
            Log.w(tag,"temp users is null or size is zero");
            return null;
        }
        ArrayList<User> target=null;
        for (User user:tempUsers){
            if (user!=null) {
                // Unlike searchPublicUserFromServer, this method excludes the signed-in user by
                // comparing JIDs.
                if(!um.contactersContainsKey(user.getJID())
                        &&!um.getUserMe().getJID().equals(user.getJID())){
                    if(target==null){
                        target=new ArrayList<>();
                    }
                    um.addOneStrangerIntoRam(user);
                    target.add(user);
                }
            }
        }
        if(target!=null){
            list=new ArrayList<>(2);
            for (User u:target){
                Log.i("devlog","userName is "+u.getName());
                um.addOneTempUser(u);
                SparseArray<String> contentMap = new SparseArray<>();
                String simpleName = u.getName();
                String nickName = u.getDisplayNickName();
                // Field matching here uses the whole keywords string, including the '#' part.
                contentMap = putIfContainsKeyword(contentMap, u.getAkeyId(), 4098, keywords);
                contentMap = putIfContainsKeyword(contentMap, u.getRegion(), 4101, keywords);
                contentMap = putIfContainsKeyword(contentMap, u.getRemarkNickName(), 4100, keywords);
                SearchResultModel model = new StgUSearchResultModel(13, simpleName, contentMap,1,nickName);
                highlightKeyword(model,keywords);
                list.add(model);
                Log.i(tag, "search public user:" + model.toString());
            }
            putSearchedData(computeCacheKey(mTimestamp,"stg_user_search"),list);
        }
        return list;
    }

    /**
     * Looks up users on the box given by boxId, then filters and caches them like
     * searchPublicUserFromServer. Contacts and the signed-in username are excluded, new users
     * become strangers and temp users, and the type-13 list goes to stg_user_search. A null or
     * empty reply returns null.
     */
    public ArrayList<SearchResultModel> searchUserFromOtherServerTemp(final String keywords, final  long mTimestamp,final String boxId) {
        Log.i(tag,"searchUserFromOtherServerTemp keywords is "+keywords + ",boxid is "+boxId);
        UserManager um = UserManager.getInstance();
        List<User> tempusers = um.queryOtherBoxUser(keywords,boxId,null);
        ArrayList<SearchResultModel> list=null;
        if(tempusers==null|| tempusers.size()==0){
            Log.w(tag,"temp users is null or size is zero");
            return null;
        }
        ArrayList<User> target=null;
        for (User user:tempusers){
            if (user!=null) {
                if(!UserManager.getInstance().contactersContainsKey(user.getJID())
                        &&!AppConfigManager.getInstance().getUsername().equals(user.getName())){
                    if(target==null){
                        target=new ArrayList<>();
                    }
                    UserManager.getInstance().addOneStrangerIntoRam(user);
                    target.add(user);
                }
            }
        }
        if(target!=null){
            list=new ArrayList<>(2);
            for (User u:target){
                UserManager.getInstance().addOneTempUser(u);
                SparseArray<String> contentMap = new SparseArray<>();
                String simpleName = u.getName();
                String nickName = u.getDisplayNickName();
                contentMap = putIfContainsKeyword(contentMap, u.getAkeyId(), 4098, keywords);
                contentMap = putIfContainsKeyword(contentMap, u.getRegion(), 4101, keywords);
                contentMap = putIfContainsKeyword(contentMap, u.getRemarkNickName(), 4100, keywords);
                SearchResultModel model = new StgUSearchResultModel(13, simpleName, contentMap,1,nickName);
                highlightKeyword(model,keywords);
                list.add(model);
                Log.i(tag, "search public user:" + model.toString());
            }
            putSearchedData(computeCacheKey(mTimestamp,"stg_user_search"),list);
        }
        return list;
    }

    /**
     * Defers searchUserFromOtherServerTemp until subscription; errors and null both become an
     * empty list.
     */
    public Observable<ArrayList<SearchResultModel>> searchUserFromOtherServerWithRx(final String keywords, final  long mTimestamp,final String boxId) {
        return Observable.create((ObservableOnSubscribe<ArrayList<SearchResultModel>>) e -> emitOtherServerUserSearch(keywords, mTimestamp,boxId, e));
    }

    /**
     * Scans BotManager's bot map and keeps enabled bots whose nick (5383), bot ID (5381) or
     * description (5382) contains the keywords, ignoring case. A null map emits an empty list.
     * Exactly one list is emitted before onComplete, which the zip in searchDataBySearchType
     * relies on.
     */
    private void queryBots(String keywords, ObservableEmitter mEmitter) throws Exception {
        long a = System.currentTimeMillis();
        ConcurrentHashMap<String, AKBot> sChannels = BotManager.getSingleton().getBotMap();
        List<SearchResultModel> memList = new ArrayList<>();
        if (sChannels == null) {
            Log.i(tag, "channels is null");
            mEmitter.onNext(memList);
            mEmitter.onComplete();
            return;
        }
        for (Map.Entry<String, AKBot> entry : sChannels.entrySet()) {
            AKBot bot = entry.getValue();
            if (!bot.isEnable()) continue;
            String simpleName = bot.name;
            String nickname = bot.nick;
            String botID = bot.botID;
            String description = bot.description;
            SparseArray<String> contentMap = new SparseArray<>();
            contentMap = putIfContainsKeyword(contentMap, nickname, 5383, keywords);
            contentMap = putIfContainsKeyword(contentMap, botID, 5381, keywords);
            contentMap = putIfContainsKeyword(contentMap, description, 5382, keywords);
            // Bots with no matching field are skipped, so every emitted model has at least one
            // content entry.
            if (contentMap.size() < 1) {
                continue;
            }
            Log.i(tag, "searched result-bot:" + simpleName);
            BotSearchResultModel model = new BotSearchResultModel(23, simpleName, contentMap, 1, nickname);
            memList.add(model);
        }
        long c = System.currentTimeMillis();
        Log.w(tag, "check search bot time diff:" + (c - a)
                + ",thread:" + Thread.currentThread().getName() + ",size:" + memList.size());
        mEmitter.onNext(memList);
        mEmitter.onComplete();
    }

    /**
     * Runs the same scan over ChannelManager's channel map, matching nick (5380), channel ID
     * (5377), org (5378) and org description (5379). Channels have no enabled check.
     */
    private void queryChannels(String keywords, ObservableEmitter mEmitter) throws Exception {
        long a = System.currentTimeMillis();
        ConcurrentHashMap<String, AKChannel> sChannels = ChannelManager.getSingleton().getChannelMap();
        List<SearchResultModel> memList = new ArrayList<>();
        if (sChannels == null) {
            Log.i(tag, "channels is null");
            mEmitter.onNext(memList);
            mEmitter.onComplete();
            return;
        }
        for (Map.Entry<String, AKChannel> entry : sChannels.entrySet()) {
            AKChannel c = entry.getValue();
            String simpleName = c.name;
            String nickname = c.nick;
            String org = c.org;
            String cid = c.channelID;
            String orgDes = c.orgDes;
            SparseArray<String> contentMap = new SparseArray<>();
            contentMap = putIfContainsKeyword(contentMap, nickname, 5380, keywords);
            contentMap = putIfContainsKeyword(contentMap, cid, 5377, keywords);
            contentMap = putIfContainsKeyword(contentMap, org, 5378, keywords);
            contentMap = putIfContainsKeyword(contentMap, orgDes, 5379, keywords);
            if (contentMap.size() < 1) {
                continue;
            }
            ChannelSearchResultModel model = new ChannelSearchResultModel(19, simpleName, contentMap, 1, nickname);
            memList.add(model);
        }
        long c = System.currentTimeMillis();
        Log.w(tag, "check search channel time diff:" + (c - a)
                + ",thread:" + Thread.currentThread().getName() + ",size:" + memList.size());
        mEmitter.onNext(memList);
        mEmitter.onComplete();
    }

    /**
     * Runs the SQL built by searchDataBySearchType through DataBaseHelper.queryForList. Each row
     * is mapped to a type-5 MSearchResultModel, or to null when it cannot be shown. The whole list
     * is emitted once, and then the stream completes.
     */
    private void queryMessages(String keywords, StringBuilder query, String[] argument, ObservableEmitter mEmitter) throws Exception {
        long a = System.currentTimeMillis();
        List<SearchResultModel> tempList = getDbHelper().queryForList(new DataBaseHelper.RowMapper<SearchResultModel>() {
            @Override
            public SearchResultModel mapRow(Cursor cursor, int rowNumber) {
                String simpleName;
                String chatType = cursor.getString(cursor.getColumnIndex("c3"));
                // Only the four known chat types are mapped. The conversation name is the part of
                // the with column before '@', so "alice@host" gives "alice".
                if ("single".equals(chatType) || "group".equals(chatType) || "channel".equals(chatType) || "bot".equals(chatType)) {
                    simpleName = cursor.getString(cursor.getColumnIndex("c1")).split("@")[0];
                } else {
                    return null;
                }
                String content = cursor.getString(cursor.getColumnIndex("c2"));
                // The sender is cut at '@' in the same way as the conversation name.
                String src = cursor.getString(cursor.getColumnIndex("c5")).split("@")[0];
                String timestamp = cursor.getString(cursor.getColumnIndex("c4"));
                String uniqueID = cursor.getString(cursor.getColumnIndex("c6"));
                String destroy = cursor.getString(cursor.getColumnIndex("c7"));
                String security = cursor.getString(cursor.getColumnIndex("c8"));
                String attachmentstr = cursor.getString(cursor.getColumnIndex("c9"));
                String type = cursor.getString(cursor.getColumnIndex("c10"));
                String nickName;
                MSearchResultModel mSearchResultModel = null;
                // Each chat type needs its conversation to be known locally, whether group, user,
                // channel or enabled bot; otherwise the row is dropped.
                if ("group".equals(chatType)) {
                    Group group = GroupManager.getInstance().getGroupBySimpleName(simpleName);
                    if (group != null) {
                        nickName = group.getNickName();
                    } else {
                        return null;
                    }
                    SparseArray<String> mContentMap = new SparseArray<>();
                    mContentMap = putIfContainsKeyword(mContentMap, content, 4609, keywords);
                    mSearchResultModel = new MSearchResultModel(5, simpleName, mContentMap, 1, nickName);
                    mSearchResultModel.setmChatType("group");
                } else if ("single".equals(chatType)) {
                    User u = null;
                    // A single chat whose name is this account's own username resolves to the
                    // private cloud user instead of a contact.
                    if (AppConfigManager.getInstance().getUsername().equals(simpleName)) {
                        u = UserManager.getInstance().getPrivateCloud();
                    } else {
                        u = UserManager.getInstance().getUserInfoByName(simpleName, false, false);
                    }
                    if (u != null) {
                        nickName = u.getDisplayName();
                    } else {
                        return null;
                    }
                    // Call rows carry JSON rather than text, so content is replaced by a localized
                    // summary built from string resources before matching. A video call gets the
                    // video prefix first. With no accepted, positive-length call, the outgoing
                    // side shows the cancelled text and the incoming side shows the not-answered
                    // text.
                    if (ChatMessage.isCallType(type)) {
                        if ("ak_call".equals(type)) {
                            // ak_call content parses to AKCallInfo, and comparing its caller with
                            // this account's username picks the outgoing or incoming wording.
                            // Duration is shown only when length is above 0 and the status is
                            // accepted.
                            AKCallInfo akCallInfo = GsonUtil.akGson().fromJson(content, AKCallInfo.class);
                            if (akCallInfo == null) {
                                return null;
                            }
                            String myName = AppConfigManager.getInstance().getUsername();
                            String t;
                            if (akCallInfo.getCaller().equals(myName)) {
                                t = "";
                                if ("video_p2p".equals(akCallInfo.getCallType())) {
                                    t = StringUtils.getStrByResId(StringIds.video_msg_x);
                                }
                                if (akCallInfo.getLength() > 0 && "accepted".equals(akCallInfo.getCallStatus())) {
                                    t = t + StringUtils.getStrByResId(StringIds.call_duration_x, TimeUtils.getCallDurHms(akCallInfo.getLength()));
                                } else {
                                    t = t + StringUtils.getStrByResId(StringIds.void_cancle);
                                }
                                content = t;
                            } else {
                                t = "";
                                if ("video_p2p".equals(akCallInfo.getCallType())) {
                                    t = StringUtils.getStrByResId(StringIds.video_msg_x);
                                }
                                if (akCallInfo.getLength() > 0 && "accepted".equals(akCallInfo.getCallStatus())) {
                                    t = t + StringUtils.getStrByResId(StringIds.call_duration_x, TimeUtils.getCallDurHms(akCallInfo.getLength()));
                                } else {//missed call
                                    t = t + StringUtils.getStrByResId(StringIds.in_call_not_get);
                                }
                                content = t;
                            }
                        } else {
                            // Other call types are parsed twice: once as a JSON object, only for
                            // the caller field, and once through CallLog.loads for video, duration
                            // and whether the call went through.
                            JSONObject object = JSON.parseObject(content);
                            String myName = AppConfigManager.getInstance().getUsername();
                            String temp = object.getString("caller");
                            CallLog callLog = CallLog.loads(content);
                            String t;
                            if (callLog == null) {
                                return null;
                            }
                            if (temp.equals(myName)) {
                                t = "";
                                if (callLog.isVideo()) {
                                    t = StringUtils.getStrByResId(StringIds.video_msg_x);
                                }
                                if (callLog.getDuration() > 0 && callLog.isGoThrough()) {
                                    t = t + StringUtils.getStrByResId(StringIds.call_duration_x, TimeUtils.getCallDurHms(callLog.getDuration()));
                                } else {
                                    t = t + StringUtils.getStrByResId(StringIds.void_cancle);
                                }
                                content = t;
                            } else {
                                t = "";
                                if (callLog.isVideo()) {
                                    t = StringUtils.getStrByResId(StringIds.video_msg_x);
                                }
                                if (callLog.getDuration() > 0 && callLog.isGoThrough()) {
                                    t = t + StringUtils.getStrByResId(StringIds.call_duration_x, TimeUtils.getCallDurHms(callLog.getDuration()));
                                } else {
                                    t = t + StringUtils.getStrByResId(StringIds.in_call_not_get);
                                }
                                content = t;
                            }
                        }
                        // The SQL matched call rows by type only, so the generated summary must
                        // contain the keywords, compared case-sensitively here, or the row is
                        // dropped.
                        if (!content.contains(keywords)) {
                            return null;
                        }
                    }
                    SparseArray<String> mContentMap = new SparseArray<>();
                    mContentMap = putIfContainsKeyword(mContentMap, content, 4609, keywords);
                    mSearchResultModel = new MSearchResultModel(5, simpleName, mContentMap, 1, nickName);
                    mSearchResultModel.setmChatType("single");
                } else if ("channel".equals(chatType)) {
                    AKChannel aChannel = ChannelManager.getSingleton().getChannelByName(simpleName);
                    if (aChannel != null) {
                        nickName = aChannel.nick;
                    } else {
                        return null;
                    }
                    SparseArray<String> mContentMap = new SparseArray<>();
                    mContentMap = putIfContainsKeyword(mContentMap, content, 4609, keywords);
                    mSearchResultModel = new MSearchResultModel(5, simpleName, mContentMap, 1, nickName);
                    mSearchResultModel.setmChatType("channel");
                } else if ("bot".equals(chatType)) {
                    AKBot aBot = BotManager.getSingleton().getBotByName(simpleName);
                    // A disabled bot drops the row just as an unknown bot does.
                    if (aBot != null)
                        if (!aBot.isEnable()) return null;
                        else {
                            nickName = aBot.nick;
                            SparseArray<String> mContentMap = new SparseArray<>();
                            mContentMap = putIfContainsKeyword(mContentMap, content, 4609, keywords);
                            mSearchResultModel = new MSearchResultModel(5, simpleName, mContentMap, 1, nickName);
                            mSearchResultModel.setmChatType("bot");
                        }
                    else {
                        return null;
                    }
                } else {
                    return null;
                }

                // Every kept row starts with a message count of 1; getMessageModelGroup adds to it
                // when grouping by conversation.
                mSearchResultModel.setmTimeStamp(timestamp);
                mSearchResultModel.setmSrc(src);
                mSearchResultModel.setmMsgCount(1);
                mSearchResultModel.setmDestroy(destroy);
                mSearchResultModel.setUniqueId(uniqueID);
                mSearchResultModel.setmSecurity(security);
                return mSearchResultModel;

            }
        }, query.toString(), argument);
        // The timing covers only the database query and row mapping.
        long b = System.currentTimeMillis();
        Log.w(tag, "search time-query database consume time:" + (b - a));
        mEmitter.onNext(tempList);
        mEmitter.onComplete();
    }

    /**
     * Scans every group from GroupManager. A group limited by the member-hide property is skipped
     * entirely, even if its own fields match. Otherwise each member whose nickname matches yields
     * its own type-3 model whose only entry, 4354, is a one-element JSON array such as ["Ann"].
     * The group itself yields one more model when its akey ID (4353), news (4355) or nickname
     * matches, and classifyAndStoreResults later folds these models together by group name.
     */
    private void queryGroups(String keywords, ObservableEmitter mEmitter) throws Exception {
        long a = System.currentTimeMillis();
        Iterator<Map.Entry<String, Group>> iterator = GroupManager.getInstance().
                getGroups().entrySet().iterator();
        List<SearchResultModel> memList = new ArrayList<SearchResultModel>();
        while (iterator.hasNext()) {
            Group g = iterator.next().getValue();
            String groupNickName;
            SparseArray<String> contentMap = new SparseArray<String>();
            String simpleName = g.getSimpleName();
            groupNickName = g.getNickName();
            String groupNews = g.getNews();
            contentMap=putIfContainsKeyword(contentMap, g.getAkeyId(), 4353, keywords);
            contentMap=putIfContainsKeyword(contentMap, groupNews, 4355, keywords);
            //如果成员藏起来了,就跳过这个群
            if (GroupManager.getInstance().isLimitedByMemberHideProperty(simpleName)) {
                Log.w(tag, "member hide limit it:" + simpleName);
                continue;
            } else {
                //成员昵称
                Iterator<Map.Entry<String, GroupUser>> it = g.getMemberMap().entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, GroupUser> map = it.next();
                    String nickName = map.getValue().getUser().getNickName();
                    SparseArray<String> inMap = new SparseArray<String>();
                    JSONArray iIsonArray = new JSONArray(1);
                    iIsonArray.add(nickName);
                    // Matching runs on the JSON text of the array, not on the bare nickname.
                    inMap=putIfContainsKeyword(inMap, iIsonArray.toJSONString(), 4354, keywords);
                    if (inMap.size() < 1) {//没得搜索成员,不加进去
                        continue;
                    }
                    // Each matching member adds a separate model under the same group name.
                    memList.add(new GSearchResultModel(3, simpleName, inMap, 1, groupNickName));
                }
            }
            //有得内容显示出来
            if (contentMap.size() >= 1 || groupNickName.toLowerCase().contains(keywords.toLowerCase())) {
                memList.add(new GSearchResultModel(3, simpleName, contentMap, 1, groupNickName));
            }
        }
        long c = System.currentTimeMillis();
        Log.w(tag, "check search group time diff:" + (c - a)
                + ",thread:" + Thread.currentThread().getName() + ",size:" + memList.size());
        mEmitter.onNext(memList);
        mEmitter.onComplete();
    }

    /**
     * Scans the friends map, skips the feedback-master account, and keeps friends with at least
     * one matching field. Keys used: akey ID 4098, phone 4097, display name without org group
     * 4099, region 4101, remark 4100.
     */
    private void queryFriends(String keywords, ObservableEmitter mEmitter) throws Exception {
        long a = System.currentTimeMillis();
        Iterator<Map.Entry<String, User>> iterator = UserManager.getInstance()
                .getmFriendsMap().entrySet().iterator();
        List<SearchResultModel> memList = new ArrayList<SearchResultModel>();
        while (iterator.hasNext()) {
            User member = iterator.next().getValue();
            if(member.isFeedBackMaster()){
                continue;
            }
            String name = member.getName();
            String remarkName = member.getRemark();
            String region = member.getRegion();
            String remarkNickName = member.getRemarkNickName();
            boolean m_showPhoneNumber = member.isShowPhoneNumber();
            String akeyId = member.getAkeyId();
            String phone = member.getPhone();
            SparseArray<String> contentMap = new SparseArray<String>();
            contentMap=putIfContainsKeyword(contentMap, akeyId, 4098, keywords);
            //查找手机号 需要4个及以上
            if (keywords.length() >= 4) {
                if (!AppConfigManager.getInstance().isAllowShowNumberToFriendByUser()) {
                    m_showPhoneNumber = AppConfigManager.getInstance().isShowNumberToFriendBySystem();
                }
                if (m_showPhoneNumber) {//允许显示手机号
                    contentMap=putIfContainsKeyword(contentMap, phone, 4097, keywords);
                }
            }
            // target_str is also the display name handed to the model, whether or not it matched.
            String target_str = DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(member);
            // Either branch stores the same display name under 4099 when it contains the keywords.
            if(!StringUtils.isEmptyString(remarkNickName)&&remarkNickName.toLowerCase().contains(keywords.toLowerCase())){
                target_str = DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(member);
                contentMap=putIfContainsKeyword(contentMap, target_str, 4099, keywords);
            }else {
                contentMap=putIfContainsKeyword(contentMap, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(member), 4099, keywords);
            }
            contentMap=putIfContainsKeyword(contentMap, region, 4101, keywords);
            contentMap=putIfContainsKeyword(contentMap, remarkName, 4100, keywords);

            //如果都没有就不加进去
            if (contentMap.size() < 1) {
                continue;
            }
            // The friend's User object is passed to the model along with the display name.
            USearchResultModel tempusr = new USearchResultModel(1,
                    name, contentMap, 1, target_str,member);
            memList.add(tempusr);
        }
        long b = System.currentTimeMillis();
        Log.w(tag, "check search friend time diff:" + (b - a)
                + ",thread:" + Thread.currentThread().getName() + ",size:" + memList.size());
        mEmitter.onNext(memList);
        mEmitter.onComplete();
    }
}
