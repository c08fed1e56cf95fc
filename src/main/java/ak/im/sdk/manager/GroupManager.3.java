package ak.im.sdk.manager;

import app.db.DataBaseHelper;
import ak.im.module.AKStrException;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IQException;
import ak.im.module.ReviewIndex;
import ak.im.module.TempSaveMessage;
import ak.im.module.User;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.DateUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;
import app.smack.ClearScreenIQ;
import app.smack.CopyGroupIq;
import app.smack.MucVoteListIQ;
import app.smack.MucVoteOptionResultIQ;
import android.content.ContentValues;
import android.util.SparseArray;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import ak.im.event.AddMemberResult;
import ak.im.event.NameHolder2;
import ak.im.event.NoteText;
import ak.im.event.ResultEvent;
import app.handler.ExecutableTask;
import ib.Observable;
import ib.ObservableEmitter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import ak.im.schedule.Schedulers;
import lb.AndroidSchedulers;
import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import app.res.StringIds;
import app.user.DisplayNameHelper;

/**
 * 群信息管理器
 */
public class GroupManager {
    private static final String TAG = "GroupManager";
    private static DataBaseHelper dbHelper;
    private ConcurrentHashMap<Long, Akeychat.MucVoteInfo> mucVoteInfoMap;
    Observable<String> autoJoinRequest;
    private ConcurrentMap<String, Group> groupMap = null;


    private static void sendMucVoteListRequest(String groupSimpleName, ObservableEmitter<Akeychat.MucVoteListResponse> emitter) throws Exception{
        XMPPConnection con = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        if (null == con) {
            Log.w(TAG, "connection is null send muc vote list failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }
        MucVoteListIQ iq = new MucVoteListIQ(groupSimpleName);
        // The collector is registered before the stanza is sent, so a reply that arrives at once
        // is still caught by its stanza id.
        StanzaCollector collector = con.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        try {
            con.sendStanza(iq);
        } catch (Exception e) {
            // A failed send is only logged; the wait below then runs out and the emitter gets
            // TIMEOUT.
            e.printStackTrace();
            Log.w(TAG, "encounter excp(fail) when send muc vote list ");
        }
        MucVoteListIQ ret = null;
        try {
            ret = (MucVoteListIQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            // A reply with the matching id that is not a MucVoteListIQ is reported as a server
            // internal error, not as a timeout.
            if (e instanceof ClassCastException) {
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            Log.w(TAG, "encounter excp(fail) when send muc vote list result");
        }
        // Null means no reply within the default reply timeout, or the wait threw something other
        // than ClassCastException.
        if (null == ret) {
            emitter.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        emitter.onNext(ret.getmResponse());
        emitter.onComplete();
    }

    private static void queryMucVoteOpDetail(String groupSimpleName, long time, int index
            , ObservableEmitter<Akeychat.GetOptionResultResponse> emitter) throws Exception{
        XMPPConnection con = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        if (null == con) {
            Log.w(TAG, "connection is null send query vote op detail failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }
        MucVoteOptionResultIQ iq = new MucVoteOptionResultIQ(groupSimpleName, time, index);
        // Same flow as the vote list request: register the collector, send, then wait up to the
        // default reply timeout.
        StanzaCollector collector = con.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        try {
            con.sendStanza(iq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "encounter excp(fail) when send query vote op detail ");
        }
        MucVoteOptionResultIQ ret = null;
        try {
            ret = (MucVoteOptionResultIQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            // A reply of another stanza class maps to SERVER_INTERNAL_ERR; all other failures end
            // as TIMEOUT below.
            if (e instanceof ClassCastException) {
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            Log.w(TAG, "encounter excp(fail) when send query vote op detail result");
        }
        if (null == ret) {
            emitter.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        emitter.onNext(ret.getmResponse());
        emitter.onComplete();
    }



    private void refreshAllGroupMembers(){
        Map<String, Group> groupMap = this.groupMap;
        Set<String> groupIDs = groupMap.keySet();
        for (String groupID: groupIDs){
            Group group = groupMap.get(groupID);
            for (String userId: group.getMemberMap().keySet()){
                GroupUser groupUser = group.getMemberMap().get(userId);
                if (null != groupUser){
                    UserManager.getInstance().inflateUserDepartmentInfoAfterSetDepartmentId(groupUser.getUser(),false);
                    groupUser.refreshPY();
                }
            }
        }
    }

    private void joinStrangeGroup(String groupSimpleName, ObservableEmitter<String> emitter) throws Exception{
        Object obj = queryStrangeGroupFromServer(groupSimpleName);
        Group g = null;
        if (obj instanceof SparseArray) {
            SparseArray<Group> groupArray = (SparseArray<Group>) obj;
            for (int i=0;i<groupArray.size();i++){
                g = groupArray.get(groupArray.keyAt(i));
                // The loop stops at the first group whose simple name matches. Only an empty array
                // or a result that is not a SparseArray leaves g null.
                if (groupSimpleName.equals(g.getSimpleName())) {
                    break;
                }
            }
        }
        if (null==g) {
            emitter.onError(new RuntimeException("g is null"));
            return;
        }
        // The join request is sent with an empty second argument; only the exact string "success"
        // counts as joined.
        String sendRet = sendJoinGroupRequest(groupSimpleName, "");
        if ("success".equals(sendRet)) {
            Group gInDb = getOneGroupFromTempGroup(groupSimpleName);
            // When the group is not found among the temp groups, this returns without calling
            // onNext, onError or onComplete.
            if (null == gInDb) {
                Log.w(TAG, "g is null not generate notice");
                return;
            }
            emitter.onNext(sendRet);
            emitter.onComplete();
        } else {
            emitter.onError(new RuntimeException(sendRet));
        }
    }


    private void applyGroupStick(String groupSimpleName, long time) {
        updateGroupStick(groupSimpleName, time);
    }

    private void updateGroupStickWithRx(String groupSimpleName, long time, ObservableEmitter<Integer> emitter) throws Exception{
        emitter.onNext(updateGroupStick(groupSimpleName, time));
        emitter.onComplete();
    }

    private void updateGroupInfoWithRx(Group g, String[] names, String[] values, ObservableEmitter<String> emitter) throws Exception{
        emitter.onNext(updateGroupInfoToServer(g, names, values));
        emitter.onComplete();
    }

    //删除内存中的群
    private void removeGroupFromRam(String groupSimpleName) {
        if (null == groupSimpleName || null == groupMap) {
            Log.w(TAG," some var is null remove failed:"+groupSimpleName);
            return;
        }
        this.groupMap.remove(groupSimpleName);
        Map<String, CharSequence> tempSaveMessageListGroup = TempSaveMessage.getInstance().getTempSaveMapList();
        if (null != tempSaveMessageListGroup) {
            // Drafts are keyed by the full group name, so the simple name is converted before
            // removal.
            tempSaveMessageListGroup.remove(StringUtils2.getGroupNameBySimpleName(groupSimpleName));
        }
    }

    /**
     * Returns -1 when the group is not cached or there is no database helper; otherwise returns
     * the number of rows that update reports.
     */
    private int updateGroupStick(String groupName, long stickTime) {
        String simpleName = groupName.split("@")[0];
        Group g = getGroupBySimpleName(simpleName);
        if (g == null) {
            Log.w(TAG, "the group is not friend:" + groupName);
            return -1;
        }
        // Memory is changed and the stick event is posted before the database write, so the UI
        // shows the change even when the write fails.
        g.setStick(stickTime);
        NoteText noteText = new NoteText("stick-group-event");
        EventBusUtils.sendEvent(noteText);
        //更新群数据库数据
        int ret = updateStickInDb(groupName, stickTime);
        Log.i(TAG, "check update group stick time ret:"+ret+",time:"+stickTime+",name:"+groupName);
        return ret;
    }


    private int updateStickInDb(String groupId, long stickTime) {
        if (null == dbHelper) {
            Log.w(TAG, "db helper is null");
            return -1;
        }
        ContentValues cv = new ContentValues();
        cv.put("stick", stickTime);
        return dbHelper.update("groups", cv, "group_name=?", new String[]{groupId});
    }

    /**
     * 保存一组 群对象到数据库
     */
    protected void saveGroupValues(ArrayList<ContentValues> groupList) {
        if (null == groupList) {
            Log.w(TAG, "group list is null");
            return;
        }
        Log.i(TAG, "save group count: " + groupList.size());
        try {
            // Insert failures are caught and only printed, so callers get no signal that the save
            // failed.
            insert("groups", groupList);
            Log.i(TAG, "batch save success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存一组 群对象到数据库
     */
    protected void saveGroups(ArrayList<Group> groupList) {

        if (null == groupList) {
            Log.w(TAG, "group list is null");
            return;
        }
        Log.i(TAG, "save group count: " + groupList.size());
        ArrayList<ContentValues> contentValues = new ArrayList<>();
        for (Group g : groupList) {
            contentValues.add(getGroupContentValues(g));
        }

        // 批量保存
        try {
            insert("groups", contentValues);
            Log.i(TAG, "batch save success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void saveGroupsAsync(ArrayList<Group> groupList, ArrayList<ContentValues> contentValuesArray) {
        // Rows are written later on the DB handler, not before this method returns.
        addGroupManagerWork(()->saveGroupRows(groupList, contentValuesArray));
    }

    protected void updateGroups(ArrayList<Group> groupList){
        ArrayList<ContentValues> groupArray = new ArrayList<>();
        ArrayList<String[]> whereArgs = new ArrayList<>();
        for (Group g : groupList) {
            groupArray.add(getGroupContentValues(g));
            whereArgs.add(new String[]{g.getSimpleName()});
        }
        // Rows are matched on group_simplename, and whereArgs holds one entry per ContentValues at
        // the same index.
        update("groups", groupArray,"group_simplename=?",whereArgs);
    }

    /**
     * 批量更新群组信息到数据库
     */
    protected void updateGroupValues(ArrayList<Group> groupList, ArrayList<ContentValues> groupArray) {
        if (null == groupList) {
            Log.w(TAG,"group list is null");
            return;
        }
        Log.i(TAG, "update group count: " + groupList.size());
        try {
            if (null == dbHelper) {
                Log.w(TAG, "updateGroup mDBHelper id null");
                return;
            }
            // groupArray must have at least as many entries as groupList, in the same order. The
            // i-th values are written to the row whose group_name is the i-th group's name.
            for (int i = 0; i < groupList.size(); i++) {
                long ret = dbHelper.update("groups", groupArray.get(i), "group_name=?", new String[]{groupList.get(i).getName()});
                // A failed row is only logged and the loop goes on with the next group.
                if (ret < 0) {
                    Log.i(TAG, "update group failed,group is "+groupList.get(i).getName());
                }
            }
            Log.i(TAG, "batch update group finish");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将一个只读群对象保存到内存，并立即同步到数据库
     */
    public void addGroupIntoRamAndDB(Group group) {
        // 检验群名和群成员列表信息
        if (group.getSimpleName() == null || group.getJidsStrList() == null) {
            Log.w(TAG,"group name is home or member list is null");
            return;
        }

        // 检验群组集合是否存在
        if (null == groupMap) {
            Log.w(TAG,"groups is null");
            return;
        }

        //先保存再入库
        addGroupToRam(group);
        // 保存一个群对象到数据库
        submitGroupWork(group);
    }

    //群操作的添加到队列
    public void addGroupManagerWork(ExecutableTask groupTask) {
        // All group work is passed to MessageManager's DB handler rather than run on the calling
        // thread.
        MessageManager.getInstance().addDBHandler(groupTask);
    }

    /**
     * 保存一个群对象到内存
     */
    public void addGroupToRam(Group group) {
        if (null == group || null == groupMap) {
            Log.w(TAG,"add group :"+group+" failed");
            return;
        }
        // Keyed by simple name; a group already cached under that name is replaced.
        groupMap.put(group.getSimpleName(), group);
    }

    /**
     * 添加一个群到临时群组列表
     */
    public void addOneIntoTempGroup(Group group) {
        if (null == group || null == group.getSimpleName()) {
            Log.w(TAG,"g or simple name is null,add failed");
            return;
        }
        // Temp groups are keyed by the hash of the simple name, so two names with equal hashes
        // replace each other.
        getmTempGroups().put(group.getSimpleName().hashCode(), group);
    }



    /**
     * 设置特别关注
     */
    public void addGroupMemebrIntoSpecialAttentionList(final Group group, final String name , final String token){
        addGroupManagerWork(new ExecutableTask() {
            @Override
            public void execute() {
                if (null == group || null == name){
                    Log.w(TAG,"g or name is null,add atten failed,name:"+name);
                    return;
                }
                JSONArray attentionList = group.getmAttentionList();
                if (null == attentionList){
                    // The name is added to the local list before the server call; a non-success
                    // reply removes it again below.
                    attentionList = new JSONArray();
                    attentionList.add(name);
                    group.setmAttentionList(attentionList);
                }else if (!attentionList.contains(name)){
                    attentionList.add(name);
                }
                JSONObject paramsJson = new JSONObject();
                paramsJson.put("name",group.getSimpleName());
                // getmAttentionList() is the same list as attentionList here, so the sent
                // focusList already holds the new name.
                paramsJson.put("focusList",group.getmAttentionList().toString());
                String setAtten = UserManager.getInstance().setUserExtendProperties(paramsJson);
                if("success".equals(setAtten))
                {
                    boolean isMember = false;
                    // The hint names the person only when name is a current group member;
                    // otherwise a generic success text is used.
                    User gMamber = group.getUserByName(name);
                    //关注的是群成员
                    if (gMamber != null){
                        isMember = true;
                    }
                    ContentValues cv = new ContentValues();
                    cv.put("attention_list", attentionList.toString());
                    if (dbHelper!=null) {
                        update("groups",cv,"group_simplename=?",
                                new String[]{group.getSimpleName()});
                    } else {
                        Log.w(TAG,"dbhelper is null,update atten list failed");
                    }
                    String toastHint = isMember? StringUtils2.getStrByResId(StringIds.had_do_x) + DisplayNameHelper.getUserDisplayNameWithGroupProhibit(group.getMemberByName(name), group)+ StringUtils2.getStrByResId(StringIds.add_attention_list_success):StringUtils2.getStrByResId(StringIds.add_attention_success);
                    EventBus.getDefault().post(new AddMemberResult("success", toastHint, group.getSimpleName(), name, token));
                    EventBusUtils.sendEvent(new NameHolder2(group.getName()));
                }else if (setAtten != null){
                    attentionList.remove(name);
                    // The raw server error text is replaced by a localized message; any other
                    // reply text is shown as is.
                    if (setAtten.contains("internal-server-error")) {
                        EventBus.getDefault().post(new AddMemberResult("failed",StringUtils2.getStrByResId(StringIds.internal_server_error),group.getSimpleName(), name, token));
                    } else {
                        EventBus.getDefault().post(new AddMemberResult("failed", setAtten, group.getSimpleName(), name, token));
                    }
                }
            }
        });
    }

    public void cancelGroupMemebrIntoSpecialAttentionList(final Group group, final String name, final String token){
        addGroupManagerWork(new ExecutableTask() {
            @Override
            public void execute() {
                if (null == group || null == name){
                    Log.w(TAG,"g or name is null,add atten failed,name:"+name);
                    return;
                }
                JSONArray attentionList = group.getmAttentionList();
                if (null != attentionList){
                    // The name is removed locally first; a non-success reply puts it back below.
                    attentionList.remove(name);
                    JSONObject paramsJson = new JSONObject();
                    paramsJson.put("name",group.getSimpleName());
                    paramsJson.put("focusList",group.getmAttentionList().toString());
                    String setAtten = UserManager.getInstance().setUserExtendProperties(paramsJson);
                    if("success".equals(setAtten))
                    {
                        boolean isMember = false;
                        User gMamber = group.getUserByName(name);
                        //关注的是群成员
                        if (gMamber != null){
                            isMember = true;
                        }
                        ContentValues cv = new ContentValues();
                        cv.put("attention_list", attentionList.toString());
                        if (dbHelper!=null) {
                            update("groups",cv,"group_simplename=?",
                                    new String[]{group.getSimpleName()});
                        } else {
                            Log.w(TAG,"dbhelper is null,update atten list failed");
                        }
                        String toastHint = isMember? StringUtils2.getStrByResId(StringIds.cancel_x) + DisplayNameHelper.getUserDisplayNameWithGroupProhibit(group.getMemberByName(name), group)+ StringUtils2.getStrByResId(StringIds.x_special_attention):StringUtils2.getStrByResId(StringIds.cancel_success);
                        // A successful cancel posts a ResultEvent, while failures post
                        // AddMemberResult.
                        org.greenrobot.eventbus.EventBus.getDefault().post(new ResultEvent("success", toastHint, group.getSimpleName(), name, token));
                        EventBusUtils.sendEvent(new NameHolder2(group.getName()));
                    }else if (setAtten != null){
                        attentionList.add(name);
                        if (setAtten.contains("internal-server-error")) {
                            EventBus.getDefault().post(new AddMemberResult("failed",StringUtils2.getStrByResId(StringIds.internal_server_error),group.getSimpleName(), name, token));
                        } else {
                            EventBus.getDefault().post(new AddMemberResult("failed", setAtten, group.getSimpleName(), name, token));
                        }
                    }
                }else{
                    // With no attention list nothing is sent to the server and no result event is
                    // posted.
                    Log.w(TAG,"atten list is null,return");
                }
            }
        });
    }


    public boolean checkIsVoteExsitInLocal(long delayedTime){
        if (null != mucVoteInfoMap){
            // Local votes are keyed by their delayed time.
            return mucVoteInfoMap.containsKey(delayedTime);
        }else{
            return false;
        }
    }

    /**
    * @功能描述 : Rx写法
    * @参数说明 : @param groupID 群的id
    */
    public void checkRequestJoinMUC(String groupID){
        // Runs only while a pending auto-join request and its observer both exist. The chain emits
        // the request, syncs, then waits for the group. The work runs on the io scheduler and
        // results arrive on the main thread.
        if (null != autoJoinRequest && null != AkeyChatUtils.autoJoinObserver){
            Observable.<String>create(emitter -> emitAutoJoinRequest(emitter))
                    .flatMap(s -> getSyncObservable(s))
                    .map(s -> waitForGroupExist(groupID,s))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(AkeyChatUtils.autoJoinObserver);
        }
    }

    public void clearAutoJoinMUCRequest() {
        if (AkeyChatUtils.autoJoinObserver != null){
            if (null != AkeyChatUtils.autoJoinObserver.disposable){
                if(!AkeyChatUtils.autoJoinObserver.disposable.isDisposed()){
                    AkeyChatUtils.autoJoinObserver.disposable.dispose();
                }
                // The observer is cleared only when it held a disposable; autoJoinRequest is
                // always cleared.
                AkeyChatUtils.autoJoinObserver = null;
            }
        }
        autoJoinRequest = null;
    }

    public Observable<Akeychat.OpBaseResult> clearScreenWithRx(String groupSimpleName){
        ClearScreenIQ clearScreenIQ = new ClearScreenIQ(UserManager.getIQFromTo(),groupSimpleName);
        XMPPConnectionManager connMgr = XMPPConnectionManager.ConnectionState.getInstance();

        return connMgr.sendIQWithRx(clearScreenIQ).map(stanza -> toOpBaseResult(stanza));
    }


    public Observable<Akeychat.MucReviewCloseResponse> closeMucReview(String groupSimpleName, long delayedTime){
        return Observable.create(emitter -> sendCloseMucVote(groupSimpleName, delayedTime, emitter));
    }


    public Observable<Akeychat.MucVoteCloseResponse> closeMucVote(String gName, long delayedTime) {
        return Observable.create(emitter -> closeMucVote2(gName, delayedTime, emitter));
    }

    public Akeychat.OpBaseResult copyOneGroup(String sourceSimpleName, String newSimpleName) {
        // The source may be a full JID; only the part before '@' goes into the IQ.
        String groupSimpleName = sourceSimpleName.split("@")[0];
        CopyGroupIq copyGroupIq = new CopyGroupIq(groupSimpleName, newSimpleName);
        XMPPConnection con = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        StanzaCollector collector = con.createStanzaCollector(new StanzaIdFilter(copyGroupIq.getStanzaId()));
        try {
            con.sendStanza(copyGroupIq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "encounter excp(fail) when copy group .");

            // Null is returned for a send failure, an exception while waiting, no reply, or an
            // error IQ, so callers cannot tell these apart.
            return null;
        }
        CopyGroupIq ret = null;
        try {
            ret = (CopyGroupIq) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (null == ret) {
            Log.w(TAG, "encounter excp (no resp) when send copy group  message");
            return null;
        }
        if (ret.getError() != null) {
            Log.w(TAG, "encounter excp (err code) when send copy group ." + ret.getError().toString());
            return null;
        }
        return ret.getmResponse();
    }


    public Observable<Akeychat.OpBaseResult> copyOneGroupWithRx(String sourceSimpleName, String newSimpleName) {
        return Observable.create(emitter -> copyGroupAsync(sourceSimpleName,newSimpleName,emitter));
    }

    public Observable<Akeychat.MucReviewCreateResponse> createMucReview(final String groupSimpleName, final String title, final List<Akeychat.AttachmentInfo> attachments, final Akeychat.VisiblePersonnel permission, final List<ReviewIndex> members){
        // When file sending is disabled, any attachment rejects the request before anything is
        // sent. A null or empty attachment list is allowed.
        if (!AppConfigManager.getInstance().isSupportFileSend() && null != attachments && attachments.size() > 0) {
            //若是不支持传送文件，那么直接返回禁止发送信息
            return  Observable.error(new AKStrException(StringUtils2.getStrByResId(StringIds.forbidden_send_file)));
        }
        return Observable.create(emitter -> createMucVoteWithReviews(groupSimpleName, members, title, attachments, permission, emitter));
    }

    /*
    * @param groupName :群simplename
    * @param text:标题（title）
    * @param memberList：参与投票的成员
    * @desc:发创建群投票
     * @param exceedTime：超时
    * @return:Observer
    *
    * */
    public Observable<Akeychat.MucVoteCreateResponse> createMucVote(final String groupSimpleName, final String text, final List<String> memberList, final int exceedTime, final List<Akeychat.AttachmentInfo> attachments, final Akeychat.VisiblePersonnel permission) {
        // Same attachment gate as createMucReview.
        if (!AppConfigManager.getInstance().isSupportFileSend() && null != attachments && attachments.size() > 0) {
            //若是不支持传送文件，那么直接返回禁止发送信息
            return  Observable.error(new AKStrException(StringUtils2.getStrByResId(StringIds.forbidden_send_file)));
        }
        return Observable.create(emitter -> createMucVote2(groupSimpleName, text, memberList, exceedTime, attachments, permission, emitter));
    }




    //根据srNames创建一个新群
    public String createOneGroup(ArrayList<String> srNames,String pwd) {
        String roomName = AppConfigManager.getInstance().getUsername();
        try {
            // The room name is the username, "_", the current date value and "@conference." with
            // the XMPP domain, e.g. "u_<time>@conference.<domain>".
            roomName = roomName + "_" + DateUtils.getCurDateLong();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "create failed for room excp");
            return "group_create_fail";
        }

        roomName = roomName + "@conference." + AppConfigManager.getInstance().getServer().getXmppDomain();

        Log.i(TAG, "roomName :" + roomName);
        User userMe = UserManager.getInstance().getUserMe();
        if (null == userMe) {
            Log.w(TAG, "user me is null");
            return "group_create_fail";
        }
        Group groupTemp = new Group(roomName);
        groupTemp.setAvatarUrl("");
        groupTemp.setNews("");
        groupTemp.setOnlyAudio(false);
        groupTemp.setOnlyOwnerVoice(false);
        String  bindingID = userMe.getBindingID();
        // Security is on only when the binding id is non-null, non-empty and not the literal text
        // "null".
        if (null == bindingID || "".equals(bindingID) || "null".equals(bindingID)){
            groupTemp.setSecurity(false);
        }else {
            groupTemp.setSecurity(true);
        }

        //判断群是否已经创建
        if (groupExistsInGroupmanagerBySimplename(getSimpleNameByGroupname(roomName))) {
            return roomName;
        }
        groupTemp.setSimpleName(getSimpleNameByGroupname(roomName));
        groupTemp.setName(roomName);
        groupTemp.setNickName(initGroupNameByMember(srNames));
        groupTemp.setPubilcGroup(false);
        ConcurrentHashMap<String, GroupUser> memberList = new ConcurrentHashMap<String, GroupUser>();
        //先加入群自己
         User owner = UserManager.getInstance().getUserMe();
         // Fallback order for the owner is the current user, then the local user record, then a
         // lookup by name. If all three fail, the method returns null instead of
         // "group_create_fail".
         if (null == owner) {
                owner = UserManager.getInstance().getLocalUserMe(AppConfigManager.getInstance().getUsername());
                 if (null == owner) {
                     owner = UserManager.getInstance().getUserByName(AppConfigManager.getInstance().getUsername(), false);
                            if (null == owner) {
                                     Log.w(TAG, "can't get user-me so return null.");
                                     return null;
                             }
                     }
             }
        groupTemp.setOwner(owner.getName());
        // The owner is added here only when srNames does not contain the owner's JID; otherwise
        // the loop adds the owner.
        if (!srNames.contains(owner.getJID())) {
            GroupUser gUser = new GroupUser(owner);
            gUser.refreshPY();
            memberList.put(owner.getName(), gUser);
        }
        if (srNames.size() > 0) {
            for (String aName : srNames) {
                //先从管理器中获取用户
                User oneUser ;
                //若是自己
                if (aName.equals(UserManager.getInstance().getUserMe().getJID())){
                    oneUser = UserManager.getInstance().getUserMe();
                }else {
                    oneUser = UserManager.getInstance().getUserIncontacters(aName);
                    if (null == oneUser) {
                        Log.w(TAG, "can't get user-me so some error happened null,jid:" + aName);
                        continue;
                    }
                }
                // The assistant check runs after the lookup, so an assistant entry is dropped only
                // when a user was found for it.
                if (AkeyChatUtils.isAKeyAssistant(aName)) {
                    Log.w(TAG, "shouldn't select ak-assistant");
                    //ak-assistant不能选择
                    continue;
                }
                Log.i(TAG, "add one member into group,jid:" + aName);
                GroupUser gUser = new GroupUser(oneUser);
                gUser.refreshPY();
                // Members are keyed by user name, so duplicate entries in srNames end up as one
                // member.
                memberList.put(oneUser.getName(), gUser);
            }
        }
         if (memberList.size() < 1) {
            Log.w(TAG, "group member list is err ,so create failed.");
            return "group_create_fail";
        }
        groupTemp.setMemberList(memberList);
        // The group is cached before createGroup runs, and its result becomes the return value.
        addGroupToRam(groupTemp);

         return createGroup(groupTemp,pwd);

    }
}
