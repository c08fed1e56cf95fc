package ak.im.sdk.manager;

import app.db.DataBaseHelper;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.NotificationBean;
import ak.im.module.PublicGroupInfo;
import ak.im.module.User;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;
import app.smack.ErrorTextParser;
import app.smack.MucRoomReplyIQ;
import app.smack.MucRoomSubIq;
import app.smack.PublicGroupQueryIq;
import app.smack.MucRoomNicknameIq;
import app.smack.KeyBundleQueryStanza;
import app.smack.GroupsInfoResult;
import app.smack.QuitGroupIQ;
import android.content.ContentValues;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import ak.im.event.ToastEvent;
import ak.im.event.NotificationMessage;
import ak.im.event.MessageDetails;
import ib.Observable2;

import app.res.StringIds;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XMPPError;

/*
* description: 管理群组信息
* */
public class GroupManager {
    private static final String TAG = "GroupManager";
    private static  DataBaseHelper dbHelper;
    /**
     * Keyed by vote version code, as removeLocalVoteInfo uses.
     */
    private ConcurrentHashMap<Long,Akeychat.MucVoteInfo> mucVoteInfoMap;
    Observable2<String> autoJoinRequest;
    /**
     * Stays null until groups are loaded; quitGroup skips local cleanup while it is null.
     */
    private ConcurrentMap<String, Group> groupMap=null;

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(NotificationMessage notificationMessage){
        NotificationBean notificationBean = notificationMessage.notification;
        String simpleName = notificationBean.getMucroom();
        String requester = notificationBean.getRequester();
        // A single request is wrapped in one-element arrays; the reply IQ takes parallel arrays of
        // rooms, requesters and types.
        MucRoomReplyIQ replyIq = replyJoinGroupRequest(new String[]{simpleName}, new String[]{requester}, new String[]{notificationMessage.text});
        // No usable reply still posts a MessageDetails with a null result, so listeners always
        // hear back about the request.
        if(replyIq==null){
            EventBus.getDefault().post(new MessageDetails(notificationMessage.message, requester, notificationMessage.text,null));
            return;
        }
        String result = replyIq.roomInfo;
        NoticeManager.getInstance();
        // Only a roomInfo of exactly "success" counts; error text or the "request not exist" text
        // placed in roomInfo by replyJoinGroupRequest goes to the else branch.
        if("success".equals(result)){
            //更新群组数据库信息
            if("allow".equals(notificationMessage.text)){
                long gvc = replyIq.getmGroupVersionCode(simpleName);
                long lvc = replyIq.getmListVersionCode();
                Group g = getGroupBySimpleName(simpleName);
                if(g==null){
                    Log.i(TAG,"group is null");
                    return;
                }
                Log.i(TAG,"handle join group event,r-g-v-c:"+gvc+",l-g-v-c:"+g.getmVersionCode()+",list-g-v-c:"+lvc);
                if(g.getMemberMap()!=null){
                    User user = UserManager.getInstance().getUserInfoByName(requester,true,false);
                    // Skips requesters who are already members, so the same member is never added
                    // twice.
                    if(g.getMemberByJID(StringUtils2.getJidByName(requester))==null){
                        // The server group version is more than one step ahead of the local copy,
                        // so updates were missed and the whole list is re-synced. Example: local
                        // 5, server 7 gives 7-1=6>5, so sync; server 6 gives 5>5, false, so the
                        // join is applied locally.
                        if(gvc-1>g.getmVersionCode()){
                            syncGroupsListInfo(lvc);
                        }
                        else if(StringUtils2.dontNeedSyncAllGroup(getGroupListVersionCode(),lvc,1)){
                            g.setmVersionCode(gvc);
                            GroupUser newMember = new GroupUser(user);
                            newMember.refreshPY();
                            g.addOneMemberIntoMap(newMember);
                            updateGroupMembersInfoInDB(g);
                            updateGroupsListSyncInfo(lvc);
                        }
                        else{
                            syncGroupsListInfo(lvc);
                        }
                    }
                }
                else{
                    Log.w(TAG,"group is null,simple name:"+simpleName);
                }
            }
            else if("reject".equals(notificationMessage.text)){

            }
            else if ("ignore".equals(notificationMessage.text)){
            }
            // Posted for allow, reject and ignore alike once the server reports success.
            EventBus.getDefault().post(new MessageDetails(notificationMessage.message, requester, notificationMessage.text,result));
        }
        else{
            StringUtils2.getStrByResId(StringIds.join_group_request_not_exist);
            EventBus.getDefault().post(new MessageDetails(notificationMessage.message, requester, notificationMessage.text,result));
        }
    }


    /*
    * 从服务器获取群组的基本信息
    * */
    public Akeychat.MucroomBasicGetResponse queryDeleteGroupFromServer(String smpName){
        GroupsInfoResult basicInfo = null;
        try {
            XMPPConnection conn = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
            basicInfo = getGroupsInfoFromServer(conn,smpName);
        } catch (XMPPException e) {
            e.printStackTrace();
            Log.i(TAG,"query group encounter excp,err-info:"+e.getMessage());
            return null;
        }

        if(basicInfo==null){
            return null;
        }
        return basicInfo.getStrangerMucroomsResponse();
    }

    /**
     * Returns null, not an empty list, while the DB helper is unset.
     */
    public <T> List<T> queryForList(DataBaseHelper.RowMapper<T> rowMapper, String sql, String[] args){
        if(dbHelper==null){
            Log.w(TAG,"query for list failed for null db helper,sql:"+sql+",args:"+args);
            return null;
        }
        return dbHelper.queryForList(rowMapper,sql,args);
    }

    /**
     * Returns null while the DB helper is unset.
     */
    public <T> T queryForObject(DataBaseHelper.RowMapper<T> rowMapper, String sql, String[] args) {
        if(dbHelper==null){
            Log.w(TAG,"query for obj failed for null db helper,sql:"+sql+",args:"+args);
            return null;
        }
        return dbHelper.queryForObject(rowMapper,sql,args);
    }

    /*
    * 异步查询群信息是否存在
    * */
    public Observable2<String> queryGroupInfoRx(String roomNameOrAkeyId){
        return Observable2.<String>create(emitter -> {
            isGroupExistAsync(roomNameOrAkeyId, emitter);
        });
    }

    /*
    * 查询群私有密钥
    * */
    public Akeychat.E2EKeysPrivateBundle queryGroupPrivateKeyBundle(String smpName){

        Stanza result = null;
        try {
            result = XMPPConnectionManager.ConnectionState.getInstance().sendIQDirectly(new KeyBundleQueryStanza(smpName));
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG,"query key bundle failed");
            return null;
        }
        // Only a KeyBundleQueryStanza reply is accepted; any other stanza or an exception gives
        // null.
        if(result instanceof KeyBundleQueryStanza){
            KeyBundleQueryStanza iQresult = (KeyBundleQueryStanza) result;
            Akeychat.MucroomE2EKeyBundleQueryResponse response = iQresult.getProtoResponse();
            Group group = getGroupBySimpleName(smpName);
            // The bundle is stored on the cached group and persisted; a DB failure is swallowed
            // and the bundle is still returned.
            if(group!=null){
                group.setmKeyBundle(response.getKeybundle());
                try {
                    updateWholeGroupInfoInDB(group);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return response.getKeybundle();
        }
        else{
            Log.w(TAG,"can't get group : "+smpName+"'s key bundle");
            return null;
        }
    }

    /*
    * 异步查询审核信息
    * */
    public Observable2<Akeychat.MucReviewInfoQueryResponse> queryMucReviewInfo(String smpName, long voteId){
        return Observable2.<Akeychat.MucReviewInfoQueryResponse>create(emitter -> {
            getMucVoteInfo(smpName, voteId, emitter);
        });
    }

    /*
    * 查询群审核列表
    * */
    public Observable2<Akeychat.MucReviewInfoListResponse> queryMucReviewList(String smpName){
        return Observable2.<Akeychat.MucReviewInfoListResponse>create(emitter -> {
            getMucVoteList(smpName,emitter);
        });
    }

    public Observable2<Akeychat.MucVoteInfoQueryResponse> queryMucVoteInfo(String smpName, long voteId){
        return Observable2.<Akeychat.MucVoteInfoQueryResponse>create(emitter -> {
            getMucVoteDetail(smpName, voteId, emitter);
        });
    }

    public Observable2<Akeychat.MucVoteInfoListResponse> queryMucVoteList(String smpName){
        return Observable2.<Akeychat.MucVoteInfoListResponse>create(emitter -> {
            sendMucVoteListRequest(smpName,emitter);
        });
    }

    public Observable2<Akeychat.MucVoteOptionResultResponse> queryMucVoteOptionDetail(String smpName,long voteId,int opIndex){
        return Observable2.<Akeychat.MucVoteOptionResultResponse>create(emitter -> {
            queryMucVoteOpDetail(smpName,voteId,opIndex,emitter);
        });
    }

    /**
     * start and count page through the results; null is returned on no connection, timeout or an
     * error reply.
     */
    public PublicGroupInfo queryPublicGroup(String queryStr,int start,int count,boolean queryByAkId){
        XMPPConnection connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        if(connection==null){
            Log.w(TAG,"connection is null,query public-group failed.");
            return null;
        }
        Stanza pQuery = new PublicGroupQueryIq(queryStr,start,count,queryByAkId);
        // The collector is created before sending so a fast reply with this stanza id is not lost.
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter((pQuery.getStanzaId())));
        try{
            connection.sendStanza(pQuery);
        }catch (Exception e){
            e.printStackTrace();
            Log.w(TAG,"encounter excp(fail) when query public-group.");
        }
        PublicGroupQueryIq queryRes = null;
        try{
            // nextResult returns null on timeout, which is handled as "no resp" below.
            queryRes = (PublicGroupQueryIq) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        }catch (Exception e){
            e.printStackTrace();
            Log.w(TAG,"encounter excp(fail) when query public-group result.");
        }
        if(queryRes==null){
            Log.w(TAG,"encounter excp (no resp) when query public-group info.");
            return null;
        }
        if(queryRes.getError()!=null){
            Log.w(TAG,"encounter excp (err code) when query public-group info."+queryRes.getError().toString());
            return null;
        }
        PublicGroupInfo result = new PublicGroupInfo();
        result.mTotalCount = queryRes.getTotalCount();
        result.mGroups = queryRes.getmPublicGroups();
        return result;
    }

    /**
     * Returns a SparseArray of groups, "empty" when the server says the room does not exist, or
     * "error" on any other failure or a null result.
     */
    public Object queryStrangeGroupFromServer(String queryStr){
        GroupsInfoResult strangerGroInfo = null;
        try {
            XMPPConnection conn = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
            strangerGroInfo = getGroupsInfoFromServer(conn,queryStr);
        } catch (XMPPException e) {
            e.printStackTrace();
            Log.i(TAG,"query group encounter excp,err-info:"+e.getMessage());
            String errText = e.getMessage();
            // Only this exact server message maps to "empty"; every other error text gives
            // "error".
            if(errText.contains("the room is not exist")){
                Log.i(TAG,"query group encounter excp,empty br.");
                return "empty";
            }
            return "error";
        }

        if(strangerGroInfo ==null){
            return "error";
        }else {
            Akeychat.MucroomBasicGetResponse strangeMucroomsResponse = strangerGroInfo.getStrangerMucroomsResponse();
            List<Akeychat.MucroomBasicSearchInfo> mucroomsList = strangeMucroomsResponse.getMucroomsList();
            SparseArray<Group> res = new SparseArray<>();
            for (Akeychat.MucroomBasicSearchInfo info : mucroomsList) {
                Akeychat.MucRoomInfo g = info.getMucroom();
                Group group =null;
                try {
                     group = generateAGroup(g);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A room that cannot be turned into a Group is skipped; the rest are still
                    // returned.
                    continue;
                }
                User owner = UserManager.getInstance().generateAStranger(info.getOwner(), null);
                group.setmOwner(owner);
                // Results are keyed by the hash of the simple name; a later group whose simple
                // name has the same hash replaces the earlier one.
                res.put(group.getSimpleName().hashCode(),group);
                // Each found group is also kept as a temporary group.
                addOneIntoTempGroup(group);
            }
            return res;
        }
    }

    /**
     * Returns "quit_success", "quit_failed" or "not_in".
     */
    public String quitFromExistGroup(String smpName){
        // Keeps the part before '@', e.g. "room@host" becomes "room"; a name without '@' is used
        // whole.
        String jid = smpName.split("@")[0];
        Stanza quitStanza = new QuitGroupIQ(jid);
        XMPPConnection connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        // Created before sending so the reply cannot arrive before anyone is listening for its id.
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(quitStanza.getStanzaId()));
        IQ quitResultIQ = null;
        QuitGroupIQ quitGroupIQ;
        try{
            connection.sendStanza(quitStanza);
        }catch (Exception e){
            e.printStackTrace();
            Log.w(TAG,"encounter excp(fail) when quit group .");
            return "quit_failed";
        }
        try{
            quitResultIQ = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            quitGroupIQ = (QuitGroupIQ) quitResultIQ;
            collector.cancel();
        }catch (Exception e){
            e.printStackTrace();
            // A ClassCastException means a reply came back that is not a QuitGroupIQ; its error
            // text decides whether the user was simply not in the group.
            if(e instanceof  ClassCastException){
                String errText = null;
                try {
                    errText = ErrorTextParser.parseErrorText(quitResultIQ.getChildElementXML().toString());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // "not_in" is returned only for these two texts; any other parse result or failure
                // gives "quit_failed".
                if(errText!=null&&(errText.contains("is not exists")||errText.contains("not in the room"))){
                    Log.w(TAG,errText);
                    return "not_in";
                }
            }

            Log.w(TAG,"encounter excp(fail) when parse quit group  result");
            return "quit_failed";
        }
        if(quitGroupIQ ==null){
            Log.w(TAG,"encounter excp (no resp) when send quit group  message");
            return "quit_failed";
        }
        if(quitGroupIQ.getError()!=null){
            Log.w(TAG,"encounter excp (err code) when send quit group ."+quitGroupIQ.getError().toString());
            return "quit_failed";
        }
        // On success the local list version is advanced to lvc when the check passes, otherwise
        // the whole list is synced.
        boolean success = quitGroupIQ.isQuitGroupSuccess();
        if(success){
            long lvc = quitGroupIQ.getmListVersionCode();
            if(StringUtils2.dontNeedSyncAllGroup(GroupManager.getInstance().getGroupListVersionCode(),lvc,1)){
                updateGroupsListSyncInfo(lvc);
            }
            else{
                GroupManager.getInstance().syncGroupsListInfo(lvc);
            }
            return "quit_success";
        }else{
            Log.w(TAG,"quit failed for result is not success");
            return "quit_failed";
        }
    }

    public boolean quitGroup(String groupName){
        // Local cleanup runs only after groupMap has been loaded; the method returns true either
        // way.
        if (groupMap != null) {
            deleteStrangersInGroupFromDB(groupName);
            NoticeManager.getInstance().clearAllGroupAtMessagesNotify(groupName);

            // The simple name is derived from groupName before the group is removed from memory
            // and the DB.
            String simpleName = getSimpleNameByGroupname(groupName);
            removeGroupFromRam(simpleName);
            NoticeManager.getInstance().clearRosterMessageNotify();
            NoticeManager.getInstance().clearIMMessageNotify(groupName);

            delGroupBySimplenameLocal(simpleName);
        }
        return true;
    }

    public void refreshSortLettersAmongGroups(){
        addGroupManagerWork(() -> refreshAllGroupMembers());
    }

    public void removeLocalVoteInfo(long voteVersionCode){
        if(mucVoteInfoMap==null){
            return;
        }
        mucVoteInfoMap.remove(voteVersionCode);
    }

    public MucRoomReplyIQ replyJoinGroupRequest(String[] simpleNames, String[] jids, String[] types){
        // Null or empty simpleNames returns null without contacting the server.
        if(simpleNames==null||simpleNames.length<1){
            Log.w(TAG,"invalid simgple name send reply failed");
            return null;
        }
        Stanza reply = new MucRoomReplyIQ(simpleNames,jids,types);
        XMPPConnection connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        if(connection==null){
            Log.w(TAG,"connection is null send reply failed");
            return null;
        }
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(reply.getStanzaId()));
        Stanza replyResult = null;
        MucRoomReplyIQ replyIq;
        try{
            connection.sendStanza(reply);
        }catch (Exception e){
            e.printStackTrace();
            Log.w(TAG,"encounter excp(fail) when  reply");
            return null;
        }
        try{
            replyResult = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            replyIq = (MucRoomReplyIQ) replyResult;
            collector.cancel();
        }catch (Exception e){
            e.printStackTrace();
            // The reply was an error IQ of another type; its error condition selects what is
            // returned.
            if(e instanceof  ClassCastException) {
                if (((IQ) replyResult).getError().getCondition() == XMPPError.Condition.internal_server_error) {
                    String xx = ((IQ) replyResult).getError().getErrorGenerator();
                    Log.w(TAG, "set akeyid error text:" + xx);
                    // Internal server errors are shown to the user as a toast and null is
                    // returned.
                    EventBus.getDefault().post(new ToastEvent(xx));
                    return null;
                }
                else if (((IQ) replyResult).getError().getCondition()== XMPPError.Condition.jid_malformed){
                    String errorText = ((IQ) replyResult).getError().getErrorGenerator();
                    // A missing join request is turned into a synthetic reply whose roomInfo holds
                    // the "request not exist" text instead of an error.
                    if(errorText!=null&&errorText.contains("MucRoomRequestNotFoundException")){
                        MucRoomReplyIQ res = new MucRoomReplyIQ();
                        res.roomInfo = StringUtils2.getStrByResId(StringIds.join_group_request_not_exist);
                        return res;
                    }
                }else {
                    try {
                        String error = ((IQ) replyResult).getError().getDescriptiveText();
                        if(!TextUtils.isEmpty(error)) {
                            JSONObject errorInfo = JSON.parseObject(error);
                            // Other errors carry JSON text; only one with both description and
                            // return_code and a non-empty description is returned as roomInfo,
                            // anything else ends in null.
                            if(errorInfo.containsKey("description")&&errorInfo.containsKey("return_code")){
                                String description = errorInfo.getString("description");
                                if(!TextUtils.isEmpty(description)){
                                    MucRoomReplyIQ result = new MucRoomReplyIQ();
                                    result.roomInfo = description;
                                    return result;
                                }
                            }
                        }
                    } catch (Exception excp) {
                    }
                }
            }
            Log.w(TAG,"encounter excp(fail) when reply result");
            return null;
        }
        if(replyIq==null){
            Log.w(TAG,"response is null when  reply result");
            return null;
        }
        if(replyIq.getError()!=null){
            Log.w(TAG,"encounter excp (err code) when  reply  :"+replyIq.getError().toString());
            // An error reply is still returned, with the error text in roomInfo so callers see it
            // as not "success".
            replyIq.roomInfo = replyIq.getError().toString();
            return replyIq;
        }
        // roomInfo carries the server result, which onEventAsync compares against "success".
        replyIq.roomInfo = replyIq.getmResult();
        return replyIq;
    }

    public void requestAutoJoinMUC(final String simpleName){
        Log.i(TAG,"check auto join muc:"+simpleName);
        autoJoinRequest = Observable2.<String>create(emitter -> {
            joinStrangeGroup(simpleName,emitter);
        });
    }

    public void saveGroupIntoDB(Group group){
        Log.i(TAG,"save group, groupname: "+group.getName());
        ContentValues cv = getGroupContentValues(group);
        try {
            // Insert errors are only logged; the caller is not told.
            long res = insert("groups",cv);
            Log.i(TAG,"save group result:"+res);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public SparseArray<Group> searchGroupByAkeyId(String akeyId,boolean isExact){

        // Ids shorter than 4 characters are rejected before any server call.
        if(akeyId==null||akeyId.length()<4){
            Log.w(TAG,"invalid akeyid search failed");
            return null;
        }
        Object result = queryStrangeGroupFromServer(akeyId);
        // Both "empty" and "error" results come back as null here.
        if(result instanceof SparseArray){
            return (SparseArray<Group>) result;
        }
        else{
            return null;
        }
    }

    /**
     * Returns "success", the server's description text, an error string, or null on any other
     * failure.
     */
    public String sendJoinGroupRequest(String simpleName,String attach){
        // Names shorter than 4 characters are rejected before any server call.
        if(simpleName==null||simpleName.length()<4){
            Log.w(TAG,"invalid simgple name send failed");
            return null;
        }
        Stanza submit = new MucRoomSubIq(simpleName,attach);
        XMPPConnection connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        if(connection==null){
            Log.w(TAG,"connection is null send failed");
            return null;
        }
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(submit.getStanzaId()));
        IQ submitResult = null;
        MucRoomSubIq subIq;
        try{
            connection.sendStanza(submit);
        }catch (Exception e){
            e.printStackTrace();
            Log.w(TAG,"encounter excp(fail) when  join group ");
            return null;
        }
        try{
            submitResult = (IQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            subIq = (MucRoomSubIq) submitResult;
            collector.cancel();
        }catch (Exception e){
            e.printStackTrace();
            Log.w(TAG,"encounter excp(fail) when join group  result");
            if(e instanceof  ClassCastException){
                try {
                    // A reply of another type carries JSON error text whose description is
                    // returned to the caller.
                    String errText = ErrorTextParser.parseErrorText(submitResult.getChildElementXML().toString());
                    Log.w(TAG,"send join group text:"+errText);
                    JSONObject errorInfo = JSON.parseObject(errText);
                    String description = errorInfo.getString("description");
                    return description;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        }
        if(subIq==null){
            Log.w(TAG,"response is null when  join group  result");
            return null;
        }
        if(subIq.getError()!=null){
            Log.w(TAG,"encounter excp (err code) when  join group  :"+subIq.getError().toString());
            return subIq.getError().toString();
        }
        // A reply without error that does not report success yields null.
        if(subIq.isSuccess()){
            return "success";
        }
        else{
            return null;
        }
    }

    /**
     * On failure the returned IQ carries user-facing text in extraData; null means no reply or an
     * unrecognised error.
     */
    public MucRoomNicknameIq setGroupAlias(String simpleName,String alias){
        if(simpleName==null||simpleName.length()<4){
            Log.w(TAG,"invalid simgple name send akyid failed");
            return null;
        }
        MucRoomNicknameIq nicknameIq = new MucRoomNicknameIq(simpleName,alias);
        XMPPConnection connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        if(connection==null){
            Log.w(TAG,"connection is null send ak id failed");
            // With no connection the request IQ itself is returned, carrying the network error
            // text.
            nicknameIq.extraData = StringUtils2.getStrByResId(StringIds.net_err_op_failed);
            return nicknameIq;
        }
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(nicknameIq.getStanzaId()));
        Stanza setResult = null;
        MucRoomNicknameIq nicknameResult;
        try{
            connection.sendStanza(nicknameIq);
        }catch (Exception e){
            e.printStackTrace();
            Log.w(TAG,"encounter excp(fail) when  set akeyid");
            nicknameIq.extraData = StringUtils2.getStrByResId(StringIds.net_err_op_failed);
            return nicknameIq;
        }
        try{
            setResult = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            nicknameResult = (MucRoomNicknameIq) setResult;
            collector.cancel();
        }catch (Exception e){
            e.printStackTrace();
            if(e instanceof  ClassCastException){
                // A ClassCastException with no reply or no error element returns null.
                if(((IQ) setResult)==null)return null;
                if(((IQ)setResult).getError()==null)return null;
                if(((IQ) setResult).getError().getCondition() == XMPPError.Condition.internal_server_error){
                    String xx = ((IQ)setResult).getError().getErrorGenerator();
                    Log.w(TAG,"set akeyid error text:"+xx);
                    // Internal server errors carry JSON; only its description is passed on.
                    nicknameIq.extraData = JSON.parseObject(xx).getString("description");
                    return nicknameIq;
                }
                else if(((IQ) setResult).getError().getCondition() == XMPPError.Condition.feature_not_implemented){
                    Log.w(TAG,"feature-not-implement");
                    nicknameIq.extraData = StringUtils2.getStrByResId(StringIds.feature_not_implement);
                    return nicknameIq;
                }
                else {
                    try {
                        String error = ((IQ) setResult).getError().getDescriptiveText();
                        if(!TextUtils.isEmpty(error)){
                            JSONObject errorInfo = JSON.parseObject(error);
                            // Other errors are used only when their JSON has a description;
                            // otherwise null is returned.
                            if(errorInfo.containsKey("description")){
                                nicknameIq.extraData = errorInfo.getString("description");
                                return nicknameIq;
                            }
                        }
                    } catch (Exception excp) {
                    }
                }
                return null;
            }
            Log.w(TAG,"encounter excp(fail) when set akeyid result");
            return null;
        }
        if(nicknameResult==null){
            Log.w(TAG,"response is null when  set akeyid result");
            return null;
        }
        if(nicknameResult.getError()!=null){
            Log.w(TAG,"encounter excp (err code) when  set ak id  :"+nicknameResult.getError().toString());
            nicknameResult.extraData = nicknameResult.getError().toString();
        }
        nicknameResult.extraData = nicknameResult.getmResult();
        return nicknameResult;
    }

}
