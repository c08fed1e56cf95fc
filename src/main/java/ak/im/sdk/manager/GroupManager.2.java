package ak.im.sdk.manager;

import ak.event.SpeakException;
import ak.im.module.AKStrException;
import ak.im.module.Group;
import ak.im.module.GroupSpeakBean;
import ak.im.module.IQException;
import ak.im.module.ReviewIndex;
import ak.im.utils.DateUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;
import app.smack.DeleteMucVoteStanza;
import app.smack.MucReviewCreateIq;
import app.smack.MucReviewInfoListIQ;
import app.smack.MucReviewIQ;
import app.smack.MucVoteCloseIq;
import app.smack.MucVoteCreateIq;
import app.smack.MucVoteDeleteIq;
import app.smack.MucVoteIQ;
import app.smack.MucVoteInfoQueryIQ;
import app.smack.MucReviewInfoQueryIQ;
import app.smack.AttentionMessageManagementIq;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;
import com.asim.protobuf.Akeychat;
import event.SessionListChangedEvent;
import event.GroupListChangedEvent;

import rx.ObservableEmitter;

import app.res.StringIds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Stanza;

public class GroupManager {
	/**
	 * This is the local group cache. ConcurrentMap allows access from several threads without
	 * extra locking.
	 */
	private ConcurrentMap<String,Group> groupMap = null; //本地缓存
    /**
     * The holder class is initialized on the first getInstance call. JVM class initialization
     * makes creating the single instance thread-safe without locking.
     */
    static class SingletonHolder{
        static final GroupManager INSTANCE = new GroupManager();
    }
    //公开访问点
    public static GroupManager getInstance(){
        return GroupManager.SingletonHolder.INSTANCE;
    }



    private static void closeMucVote2(String mucId, long reviewId, ObservableEmitter emitter)
            throws Exception {
        XMPPConnection connection = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if(connection == null){
            Log.w("GroupManager","connection is null send close muc vote failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }
        Stanza qss = new MucVoteCloseIq(mucId, reviewId);
        // The collector is registered before the stanza is sent so that an immediate reply is not
        // missed. It matches on the stanza id alone.
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(qss.getStanzaId()));
        // A send failure is only logged. The method then waits out the reply timeout and reports
        // TIMEOUT rather than a send error.
        try {
            connection.sendStanza(qss);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send close muc vote  ");
        }
        MucVoteCloseIq res = null;
        try {
             // nextResult returns null when no reply arrives within the default reply timeout. A
             // reply with the same id but another stanza type fails the cast and is reported as
             // SERVER_INTERNAL_ERR.
             res = (MucVoteCloseIq)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            else {
                Log.w("GroupManager", "encounter excp(fail) when send close muc vote result");
            }
        }

        // Null here covers both a timeout and any non-cast exception raised while waiting.
        if(res == null){
            emitter.onError(new IQException(IQException.TIMEOUT));
            return;
        }

        // A successful call emits exactly one value and then completes.
        emitter.onNext(res.getmResponse());
        emitter.onComplete();

    }

    private void copyGroupAsync(String groupJID,String newGroupJID, ObservableEmitter emitter) throws Exception {
        // Exceptions from copyOneGroup propagate out of this method; only a returned result
        // reaches the emitter.
        Akeychat.OpBaseResult opBaseResult = copyOneGroup(groupJID,newGroupJID);
        emitter.onNext(opBaseResult);
        emitter.onComplete();
    }

    private static void createMucVoteWithReviews(String mucId, List reviews,  String  reviewTitle,
                                                 List dueDate, Akeychat.VisiblePersonnel visiblePersonnel, ObservableEmitter emitter)
                                    throws Exception {
        XMPPConnection connection = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if(connection == null){
            Log.w("GroupManager","connection is null send create muc vote failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }
        
        //查看发言次数限制
        Group g=getInstance().getGroupBySimpleName(mucId);
        // The speak limit is checked before anything is sent, keyed by the group name and the
        // current date formatted by long2ymFormat. A positive result means the limit is reached,
        // and that value is passed to the SpeakException through setTime.
        GroupSpeakBean hasSpeakBeans=new GroupSpeakBean(g.getName(),"",DateUtils.long2ymFormat(DateUtils.getCurDateLong()));
        int canSend=AppConfigManager.getInstance().CheckGroupSpeakBeans(hasSpeakBeans);
        if (canSend > 0) {
        	Log.d("GroupManager","speak times is out,groupName is "+mucId);
            SpeakException e=new SpeakException();
            e.setTime(canSend);
        	emitter.onError(e);
        	return ;
        }

        // This stays null when reviews is null or every entry is skipped, and that null is what
        // reaches MucReviewCreateIq.
        List<Akeychat.MucReviewItem> mucReviewItems = null;
        if(reviews != null) {
            int index = 0;
            for (Object review : reviews) {
                // Every element must be a ReviewIndex; anything else throws ClassCastException out
                // of this method.
                ReviewIndex reviewIndex = (ReviewIndex)review;
                String indexTitle = reviewIndex.getIndex();
                String min = reviewIndex.getMin();
                String max = reviewIndex.getMax();
                // Rows with an empty title, min or max are dropped silently rather than failing
                // the request.
                if(TextUtils.isEmpty(indexTitle) || TextUtils.isEmpty(min)
                        || TextUtils.isEmpty(max)) {
                    continue;
                }
                Akeychat.MucReviewItem.Builder builder = Akeychat.MucReviewItem.newBuilder();
                builder.setName(reviewIndex.getIndex());
                // itemId counts only kept rows, so ids stay contiguous from 0. Of three reviews
                // where the second has an empty max, the first gets 0 and the third gets 1.
                builder.setItemId(index++);
                // The score range is sent as one "min-max" string; min "1" and max "10" give
                // "1-10".
                builder.setMaxScore(min + "-" + max);
                if(mucReviewItems == null) {
                    mucReviewItems = new ArrayList<>();
                }
                mucReviewItems.add(builder.build());
            }
        }
        Stanza qss = new MucReviewCreateIq(mucId, reviewTitle, dueDate, visiblePersonnel, mucReviewItems);
        // The collector is registered before sending, so a fast reply is still caught.
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(qss.getStanzaId()));
        try {
            connection.sendStanza(qss);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send create muc vote ready ");
        }
        MucReviewCreateIq res = null;
        try {
            res = (MucReviewCreateIq)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            else {
                Log.w("GroupManager", "encounter excp(fail) when send create muc vote result");
            }
        }

        if(res == null){
            emitter.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        emitter.onNext(res.getmResponse());
        emitter.onComplete();

    }

    private static void createMucVote2(String mucId, String title, List voteOptions,
                                       int maxVoteCount, List dueDate, Akeychat.VisiblePersonnel visiblePersonnel, ObservableEmitter emitter)
            throws Exception {
        XMPPConnection connection = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if(connection == null){
            Log.w("GroupManager","connection is null send create muc vote failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }

        //查看发言次数限制
        Group g=getInstance().getGroupBySimpleName(mucId);
        // This is the same speak-limit gate as for reviews. A positive value from
        // CheckGroupSpeakBeans stops the vote before any stanza is built.
        GroupSpeakBean hasSpeakBeans=new GroupSpeakBean(g.getName(),"",DateUtils.long2ymFormat(DateUtils.getCurDateLong()));
        int canSend=AppConfigManager.getInstance().CheckGroupSpeakBeans(hasSpeakBeans);
        if (canSend > 0) {
            Log.d("GroupManager","speak times is out,groupName is "+mucId);
            SpeakException e=new SpeakException();
            e.setTime(canSend);
            emitter.onError(e);
            return ;
        }

        Stanza qss = new MucVoteCreateIq(mucId, title, voteOptions, maxVoteCount, dueDate, visiblePersonnel);
        // The collector is registered before sending, so a fast reply is still caught.
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(qss.getStanzaId()));
        try {
            connection.sendStanza(qss);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send create muc vote ready ");
        }
        MucVoteCreateIq res = null;
        try {
            res = (MucVoteCreateIq)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            else {
                Log.w("GroupManager", "encounter excp(fail) when send create muc vote result");
            }
        }

        if(res == null){
            emitter.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        emitter.onNext(res.getmResponse());
        emitter.onComplete();
    }

    private static void deleteMucVote2(String mucId, long voteId, ObservableEmitter emitter)
            throws Exception {
        XMPPConnection connection = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if(connection == null){
            Log.w("GroupManager","connection is null send delete muc vote failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }
        Stanza qss = new DeleteMucVoteStanza(mucId, voteId);
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(qss.getStanzaId()));
        try {
            connection.sendStanza(qss);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when delete muc vote  ");
        }
        DeleteMucVoteStanza res = null;
        try {
            res = (DeleteMucVoteStanza)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            else {
                Log.w("GroupManager", "encounter excp(fail) when send delete muc vote result");
            }
        }

        if(res == null){
            emitter.onError(new IQException(IQException.TIMEOUT));
            return;
        }

        emitter.onNext(res.getmResponse());
        emitter.onComplete();
    }

    private static void deleteMucVoteRecord(String mucId, long reviewId, ObservableEmitter emitter)
            throws Exception {
        XMPPConnection connection = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if(connection == null){
            Log.w("GroupManager","connection is null send delete muc vote failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }
        Stanza qss = new MucVoteDeleteIq(mucId, reviewId);
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(qss.getStanzaId()));
        try {
            connection.sendStanza(qss);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when delete muc vote  ");
        }
        MucVoteDeleteIq res = null;
        try {
            res = (MucVoteDeleteIq)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            else {
                Log.w("GroupManager", "encounter excp(fail) when send delete muc vote result");
            }
        }

        if(res == null){
            emitter.onError(new IQException(IQException.TIMEOUT));
            return;
        }

        emitter.onNext(res.getmResponse());
        emitter.onComplete();
    }

    private static void doMucVote(String mucId, long reviewId, String optionId, List reviewValues,
                                  ObservableEmitter emitter) throws Exception {
        XMPPConnection connection = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if(connection == null){
            Log.w("GroupManager","connection is null send do vote failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }
        // The vote is sent on behalf of the configured local username.
        String userJid = AppConfigManager.getInstance().getUsername();
        Stanza qss = new MucReviewIQ(mucId, userJid, reviewId, optionId, reviewValues);
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(qss.getStanzaId()));
        try {
            connection.sendStanza(qss);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send do vote  detail ");
        }
        MucReviewIQ res = null;
        try {
             res = (MucReviewIQ)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            else {
                Log.w("GroupManager", "encounter excp(fail) when send do vote result");
            }
        }

        if(res == null){
            emitter.onError(new IQException(IQException.TIMEOUT));
            return;
        }

        emitter.onNext(res.getmResponse());
        emitter.onComplete();
    }

    /**
     * The checks run in a fixed order and the first failing one decides: security mode, then
     * membership, then a locally known group, then the group's voice rules.
     */
    public static String checkSendGroupMessage(String roomJid, String messageType){
        //判断是否为安全模式
        if(!AKeyManager.isSecurity()){
            return StringUtils2.getStrByResId(StringIds.no_sec_mode_forbidden_send_msg);
        }

        //判断自己是否在群里边
        if(!GroupManager.getInstance().isGroupExist(roomJid)){
            return StringUtils2.getStrByResId(StringIds.you_not_in_group);
        }

        Group g = GroupManager.getInstance().getGroupBySimpleName(roomJid);
        if(g == null){
            return StringUtils2.getStrByResId(StringIds.not_in_this_chat);
        }
        boolean isOnlyHost;
        // In owner-only voice mode, owners and managers may speak, but only-audio still limits
        // them to "audio". The per-member ban is not consulted in this branch.
        if (g.isOnlyOwnerVoice()) {
            isOnlyHost = g.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
            if (!isOnlyHost){
                return StringUtils2.getStrByResId(StringIds.group_banned_select_mode);
            }else if (g.isOnlyAudio()){
                if (!"audio".equals(messageType)) {
                    return StringUtils2.getStrByResId(StringIds.group_audio_select_mode);
                }
            }
        } else {
            // Without owner-only voice, only-audio applies to every member including the owner.
            // The member ban is checked only when only-audio is off, and the owner is exempt from
            // it.
            if (g.isOnlyAudio()){
                if (!"audio".equals(messageType)) {
                    return StringUtils2.getStrByResId(StringIds.group_audio_select_mode);
                }
            }else if (!g.isOwner(AppConfigManager.getInstance().getUsername()) && g.isMemberBanSpeak(AppConfigManager.getInstance().getUsername())) {
                return StringUtils2.getStrByResId(StringIds.you_had_ban);
            }
        }
        // "C-S-M-P" is the sentinel for "allowed". Every other return value is a localized reason
        // the message cannot be sent, so callers must compare against this exact string.
        return "C-S-M-P";
    }

    private static void doMucVoteDetail(String mucId, long voteId, List optionId,
                                        String reviewTitle, ObservableEmitter emitter) throws Exception {
        XMPPConnection connection = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if(connection == null){
            Log.w("GroupManager","connection is null send do vote failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }
        String userJid = AppConfigManager.getInstance().getUsername();
        Stanza qss = new MucVoteIQ(mucId, userJid, voteId, optionId, reviewTitle);
        // The vote is sent as the local username. The collector is registered before sending so
        // the reply cannot slip past.
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(qss.getStanzaId()));
        try {
            connection.sendStanza(qss);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send do vote  detail ");
        }
        MucVoteIQ res = null;
        try {
             res = (MucVoteIQ)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            else {
                Log.w("GroupManager", "encounter excp(fail) when send do vote result");
            }
        }
        if(res == null){
            emitter.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        // Unlike the other vote calls, an empty response body here becomes an unknown-error
        // failure instead of being emitted as a value.
        if(res.getmResponse() == null){
            emitter.onError(new AKStrException(StringUtils2.getStrByResId(StringIds.unknow_error)));
            return;
        }

        emitter.onNext(res.getmResponse());
        emitter.onComplete();
    }

    /**
     * 根据数据库查询的查询结果，得到Group
     * @return 返回对应的Group对象
     */
    private Group buildGroupFromCursor(Cursor cursor, int size){
        return readGroup(cursor);
    }

    
    private static int compareStrings(String cnUserA, String cnUserB){
        // Strings are compared case-sensitively by UTF-16 code unit. A null first argument throws
        // NullPointerException.
        return cnUserA.compareTo(cnUserB);
    }

    private Object syncMucRooms(ArrayList<String> simpleMucRooms,Long time) throws Exception {
        GroupInfoResponse response= getGroupInfoResponse(simpleMucRooms);
        Akeychat.AddMucRoomSyncResponse vcardResp = response.getResponse();
        Akeychat.OpBaseResult vcardOpBaseResult=vcardResp.getResult();
        // Return code 0 yields the number of added rooms. Any other value returns the server's
        // return code itself, so both outcomes are plain integers.
        if(vcardOpBaseResult.getReturnCode()==0){
            ArrayList<Group> updatedGroupList=handleAddedRooms(vcardResp);              
            // Sessions are pruned before the change events go out, so listeners reload against the
            // updated session list. Events fire only when at least one group changed.
            if(updatedGroupList!=null&&updatedGroupList.size()>0){ //大于0，才进行下一步操作，否则不处理
                SessionManager.getInstance().removeSessionByGroupAndSync(updatedGroupList);
                EventBusUtils.sendEvent(new SessionListChangedEvent());
                EventBusUtils.sendEvent(new GroupListChangedEvent());                
            }
            return vcardResp.getAddMucRoomsCount();
        }else{
            return vcardOpBaseResult.getReturnCode();
        }

    }

    /**
     * This succeeds only with return code 0, which it returns. A non-zero code throws with the
     * server's description. Any stanza other than AttentionMessageManagementIq throws the generic
     * unknown-error text.
     */
    private static Integer checkOpResultCode(Stanza stanza) throws Exception {
        if(stanza instanceof AttentionMessageManagementIq){
            AttentionMessageManagementIq iq = (AttentionMessageManagementIq) stanza;
            Akeychat.OpBaseResult result = iq.getmResponse().getResult();
            int returnCode = result.getReturnCode();
            if(returnCode == 0)
                return returnCode;
            else
                throw new AKStrException(result.getDescription());
        }else
            throw new AKStrException(StringUtils2.getStrByResId(StringIds.unknow_error));
    }

    private void isGroupExistAsync(String roomName, ObservableEmitter emitter) throws Exception {
        Object result = queryStrangeGroupFromServer(roomName);
        if(result instanceof SparseArray){
            SparseArray datas=(SparseArray)result;
            for(int i=0;i<datas.size();i++) {
                // SparseArray keys need not run from 0 to size-1, so entries are read through
                // keyAt. A single null entry aborts the whole check with an error.
                Group group = (Group) datas.get(datas.keyAt(i));
                if(group == null) {
                    emitter.onError(new RuntimeException("g is null"));
                    return;
                }
                //匹配是否是同一个名称的群组
                if(roomName.equals(group.getSimpleName())){
                    // Only an exact, case-sensitive match on the simple name counts. The first
                    // match emits roomName and completes.
                    emitter.onNext(roomName);
                    emitter.onComplete();
                    return;
                }
            }
        }else {
            // Any result that is not a SparseArray is treated as a failed query.
            emitter.onError(new RuntimeException("query group failed"));
            return;
        }
    }

    private static void getMucVoteInfo(String mucId, long voteId, ObservableEmitter emitter) throws Exception {
        XMPPConnection connection = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if(connection == null){
            Log.w("GroupManager","connection is null send muc vote info failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }
        Stanza qss = new MucReviewInfoQueryIQ(mucId, voteId);
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(qss.getStanzaId()));
        try {
            connection.sendStanza(qss);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send muc vote info");
        }
        MucReviewInfoQueryIQ res = null;
        try {
             res = (MucReviewInfoQueryIQ)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            else {
                Log.w("GroupManager", "encounter excp(fail) when send muc vote info result");
            }
        }

        if(res == null){
            emitter.onError(new IQException(IQException.TIMEOUT));
            return;
        }

        emitter.onNext(res.getmResponse());
        emitter.onComplete();
    }

    private static void getMucVoteList(String mucId, ObservableEmitter emitter) throws Exception {
        XMPPConnection connection = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if(connection == null){
            Log.w("GroupManager","connection is null send muc vote list failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }
        Stanza qss = new MucReviewInfoListIQ(mucId);
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(qss.getStanzaId()));
        try {
            connection.sendStanza(qss);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send muc vote list ");
        }
        MucReviewInfoListIQ res = null;
        try {
             res = (MucReviewInfoListIQ)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            else {
                Log.w("GroupManager", "encounter excp(fail) when send muc vote list result");
            }
        }

        if(res == null){
            emitter.onError(new IQException(IQException.TIMEOUT));
            return;
        }

        // This reply exposes its body through getResponse, not getmResponse as the other vote
        // replies do.
        emitter.onNext(res.getResponse());
        emitter.onComplete();
    }

    private static void getMucVoteDetail(String mucId, long voteId, ObservableEmitter emitter) throws Exception {
        XMPPConnection connection = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if(connection == null){
            Log.w("GroupManager","connection is null send muc vote info failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }
        Stanza qss = new MucVoteInfoQueryIQ(mucId, voteId);
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(qss.getStanzaId()));
        try {
            connection.sendStanza(qss);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send muc vote info");
        }
        MucVoteInfoQueryIQ res = null;
        try {
             res = (MucVoteInfoQueryIQ)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            else {
                Log.w("GroupManager", "encounter excp(fail) when send muc vote info result");
            }
        }

        if(res == null){
            emitter.onError(new IQException(IQException.TIMEOUT));
            return;
        }

        emitter.onNext(res.getmResponse());
        emitter.onComplete();
    }
}
