/*
 * Drives the message list of one group chat on top of ChatRecordPresenter. It reads pages from the
 * local database, pulls pages from the server by sequence number when the local range runs out,
 * merges them into chatItems and asks recordView to redraw. Three view filters shape what is
 * shown, what is read locally and whether server pulls and lost-sequence tracking happen: special
 * attention ("spec_attn_on"), blackboard ("attention") and watching a single sender. Loading runs
 * as RxJava chains, with reads and pulls on the io scheduler and adapter or view work on the
 * Android main thread. Unconfirmed @-mentions and replies to the user are tracked through
 * AKCUnConfirmedTopMessageManager and refreshed with checkAtMessage.
 */
package ak.im.presenter2;

import ak.application.AKApplication;
import ak.im.adapter.AtMessageView;
import ak.im.adapter.ChatView;
import ak.im.doc.CommonStrings;
import ak.im.event.ChatMessageFlags;
import ak.im.event.MessageWrapper;
import ak.im.event.NameValuePair;
import ak.im.module.AKSessionBean;
import ak.im.module.AKStrException;
import ak.im.module.AKTopic;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageItem;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IMMessage;
import ak.im.module.User;
import ak.im.sdk.manager.AKCUnConfirmedTopMessageManager;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.SignManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.BaseChatActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;

import android.text.TextUtils;
import android.util.SparseArray;

import app.user.DisplayNameHelper;

import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import ak.im.schedule.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import redpacket.RedPacketMessageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import observer.ResultObserver;

/**
 * Group chat message presenter.
 */
public class GroupChatRecordPresenter extends ChatRecordPresenter {
    private String logTag = "IGroupChatRecordPresenterImpl";
    private Group group;
    /**
     * One-shot flag for pullMessagesFromServer: the first time a server pull returns a list, the
     * whole database load is started again instead of emitting the pulled list. The flag is then
     * cleared, so this restart happens only once per presenter.
     */
    private boolean firstLoad=true;
    private AtMessageView atHintView;
    /**
     * Holds the current latest-@-message subscription. checkAtMessage disposes it before creating
     * a new one, so only the newest check can update atHintView.
     */
    private ResultObserver<ChatMessage> atMessageSubscriber;
    /**
     * Sender filter compared with ChatMessage.getFrom(). isDoNotDisplayMessage and checkAtMessage
     * treat only null as off, while shouldSkipSeqTracking and canPullFromServer also treat an
     * empty string as off.
     */
    private String onlyWatchSomebody;
    private String blackboardSwitch;                // 小黑板模式开关，attention 为开启
    private String specialAttentionSwitch;          // 特别关注开关，spec_attn_on 为开启
    @Override
    protected boolean shouldSkipSeqTracking() {
        if ("spec_attn_on".equals(specialAttentionSwitch)){
            Log.i(logTag,"ignoreLostMsgSeqRange when in SPECIAL_ATTENTION_ON");
            return true;
        }
        if (!TextUtils.isEmpty(onlyWatchSomebody)){
            Log.w(logTag,"ignoreLostMsgSeqRange when only watch some guys");
            return true;
        }
        if (isBlackboardMode()) {
            Log.i(logTag, "ignoreLostMsgSeqRange when in blackBoardMode");
            return true;
        }
        return false;
    }

    private boolean isBlackboardMode() {
        return "attention".equals(blackboardSwitch);
    }

    /**
     * Only special attention and watching one sender block server pulls. Blackboard mode still
     * returns true, and its callers switch to queryGroupAttentionMessage instead of
     * pullGroupChatMessage.
     */
    private boolean canPullFromServer() {
        if ("spec_attn_on".equals(specialAttentionSwitch)){
            Log.w(logTag,"special attention do not need pull message from server");
            return false;
        }
        if (!TextUtils.isEmpty(onlyWatchSomebody)){
            Log.w(logTag,"only watch some guys");
            return false;
        }
        return true;
    }

    /**
     * Source for autoSign. It emits the simple name of the group passed to the constructor and
     * then completes.
     */
    private void emitGroupSimpleName(ObservableEmitter<String> obs) throws Exception {
        obs.onNext(group.getSimpleName());
        obs.onComplete();
    }

    /**
     * initSession must run before syncSessionFetchedInfo, so that the session for group.getName()
     * is set up before its fetched sequence range is synced. The base class receives the group
     * name as the chat id and "group" as the chat type.
     */
    public GroupChatRecordPresenter(ChatView view, AtMessageView atHintView,
                                    IBaseActivity activity, Group group)
    {
        super(view,activity,group.getName(),"group");
        this.group =group;
        this.initSession(group.getName());
        this.atHintView = atHintView;
        syncSessionFetchedInfo();
    }

    /**
     * Blocking sign-in call. autoSign runs it inside map on the io scheduler so the main thread
     * never waits on it.
     */
    private static Akeychat.MucSignInResponse signIn2(String simpleName) throws Exception {
        return SignManager.getInstance().signIn(simpleName, true);
    }

    /**
     * Signs the user into the group in the background. A null response or a failure is only
     * logged. Any result code other than 0 and SignManager.ERROR_CODE is shown to the user as a
     * toast with the server's description.
     */
    public void autoSign() {
        //we need auto sign in group
        Observable.create(this::emitGroupSimpleName)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io()).map(GroupChatRecordPresenter::signIn2)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<Akeychat.MucSignInResponse>() {
            @Override
            public void onError(Throwable e) {
                Log.i(logTag, "auto sign is failed " + e);
            }

            @Override
            public void onNext(Akeychat.MucSignInResponse response) {
                if (null == response) {
                    Log.i(logTag, "iq response is null");
                    return;
                }
                Akeychat.OpBaseResult result = response.getResult();
                if (result.getReturnCode() != 0 && result.getReturnCode() != SignManager.ERROR_CODE) {
                    chatView.showToast(result.getDescription());
                }
            }

            @Override
            public void onComplete() {
                Log.i(logTag, "load msg observable completed");
            }
        });
    }
    /**
     * Runs on the main thread in the load pipeline, right after onMessagesLoaded. It calls
     * maybeTransformMessage at most once per pullEnabled flag, because it clears the flag. It
     * needs context to be a BaseChatActivity, otherwise the cast throws. The list passes through
     * unchanged.
     */
    private List transformThreadMessages(List ms) throws Exception {
        Log.i(logTag,"check thread-transmit-msg:"+Thread.currentThread().getName()+ pullEnabled);
        if (pullEnabled){
            ((BaseChatActivity)context).maybeTransformMessage();
            pullEnabled=false;
        }
        return ms;
    }
    /**
     * check is there new message alerting to current guy
     */
    public void checkAtMessage(Boolean includeRead){
        if (atMessageSubscriber!=null){
            atMessageSubscriber.dispose();
        }
        atMessageSubscriber = new ResultObserver<ChatMessage>() {
            @Override
            public void onError(Throwable e) {
                Log.w(logTag,"check at message error:"+e.getMessage());
                // Only an AKStrException clears the hint. Any other error leaves whatever hint is
                // already on screen.
                if (e instanceof AKStrException ){
                    Log.i(logTag,"check our error:"+((AKStrException)e).des);
                    atHintView.clearAtMessageHint();
                }
            }

            @Override
            public void onNext(ChatMessage chatMessage) {
                Log.i(logTag,"there is at_msg or ref_msg:"+ onlyWatchSomebody);
                if (onlyWatchSomebody==null){
                    atHintView.generateAtTextView(chatMessage);
                }else{
                    Log.i(logTag,"there is at_msg-clear:"+ chatMessage.getFrom());
                    if (onlyWatchSomebody.equals(chatMessage.getFrom())){
                        atHintView.generateAtTextView(chatMessage);
                    }else{
                        atHintView.clearAtMessageHint();
                    }
                }
            }

            @Override
            public void onComplete() {
                Log.i(logTag,"check at message complete");

            }
        };
        // If the manager returns null, the new observer stays stored in atMessageSubscriber
        // without a subscription, and the old one has already been disposed.
        Observable<ChatMessage> latestAtMessage = MessageManager.getInstance().getLatestAtMessage(withJid,includeRead);
        if (latestAtMessage==null){
            Log.w(logTag,"obs is null");
            return;
        }
        // subscribeOn moves the query to io wherever it appears in the chain, while observeOn
        // delivers results to the hint view on the main thread.
        latestAtMessage.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).subscribe(atMessageSubscriber);
    }

    /**
     * Emits the uid only when it is non-null, and always completes afterwards. With a null uid the
     * load pipeline gets onComplete without onNext, so no jump happens.
     */
    private static void emitIfNotNull(String uuid, ObservableEmitter<String> observableEmitter) throws Exception {
        if (null!=uuid){
            observableEmitter.onNext(uuid);
        }
        observableEmitter.onComplete();
    }

    @Override
    public boolean checkMessageCanBeDestroyed(ChatMessage chatMessage) {
        // red pocket do not support destroy
        if ("redpocket".equals(chatMessage.getType())) {
            return false;
        }
        // 收到的群消息（recv_message）只有群主或管理员可以销毁，其余消息都能销毁
        if ("recv_message".equals(chatMessage.getDir())) {
            return group.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
        }
        return true;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (atMessageSubscriber!=null){
            atMessageSubscriber.dispose();
            atMessageSubscriber =null;
        }
    }
    /**
     * get group user display name ignoring remark,
     * falls back to the user's nickname if not a group member
     * */
    @Override
    public String getDisplayNameIgnoreRemark(String userName) {
        if (TextUtils.isEmpty(userName)) {
            return null;
        }
        GroupUser groupUser = group.getMemberByName(userName);
        if (groupUser != null) {
            return DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroupIgnorRemark(groupUser);
        } else {
            User user = UserManager.getInstance().getUserInfoByName(userName);
            if (user == null) {
                return null;
            }
            return user.getNickName();
        }
    }

    public void setOnlyWatchSomebody(String onlyWatchSomebody) {
        this.onlyWatchSomebody = onlyWatchSomebody;
    }

    public void setmBlackboardSwitch(String mBlackboardSwitch) {
        this.blackboardSwitch = mBlackboardSwitch;
    }

    public void setmSpecialAttentionSwitch(String mSpecialAttentionSwitch) {
        this.specialAttentionSwitch = mSpecialAttentionSwitch;
    }

    /**
     * Reads up to 20 messages before the given timestamp (count -20; readNewerPageMessageFromDB
     * makes the same query with 20) and prepends them to msgs. If none of them has a normal
     * sequence number, it recurses from the timestamp of rs.get(0). For example, two batches of 20
     * without normal seqs followed by one with a seq give 60 messages in msgs. The recursion stops
     * on an empty batch or on a batch containing a normal seq.
     */
    public List<ChatMessage> getNormalSeqMsgsFromDB(String jid, String seqNoStr,
                                                     List<ChatMessage> msgs, String blackboardSwitch, String onlyWatchUid, JSONArray ja) {
        //这里当读取的新消息没有本地序号的情况识别出来，但是需要继续读旧消息来获取本地序号
        List<ChatMessage> rs = MessageManager.getInstance().queryGroupMessageList(jid, seqNoStr, -20, blackboardSwitch, onlyWatchUid, ja);
        if (rs==null||rs.size() == 0) {
            Log.w(logTag, "has no more message-in-read-old");
        } else {
            msgs.addAll(0, rs);
            boolean flag=true;
            try {
                for (ChatMessage m:rs){
                    if (m.hasNormalSeqNO()){
                        flag= false;
                        break;
                    }
                }
                // An exception here is printed and swallowed, so whatever was already prepended to
                // msgs is kept and returned.
                if (flag){
                    rs = getNormalSeqMsgsFromDB(jid,rs.get(0).getTimestamp(),msgs, blackboardSwitch, onlyWatchUid, ja);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // msgs is the caller's accumulator. Returning it when non-empty gives the caller every
        // recursive batch; otherwise the null or empty rs is returned.
        if (msgs.size() > 0) {
            return msgs;
        } else {
            return rs;
        }
    }

    /**
     * A null message means a full reload. Otherwise a single message is filtered, then either
     * replaces its existing item, is appended if starred, or is ignored. The view is then scrolled
     * or notified to match.
     */
    @Override
    public void handleRefreshEvent(ChatMessageFlags cmf) {
        ChatMessage cmEvent = cmf.message;
        // 1 means the list grew and may be pushed up. It is set to 0 when an item is replaced in
        // place or the event is ignored, so the list does not scroll.
        int rvDataStatus=1;
        if (null == cmEvent) {
            Log.i(logTag, "global refresh");
            loadMessageFromDatabase(true);
        } else {
            Log.i(logTag, "recv one message in g-chat," + cmEvent);
            //this message is not current g message ignored it
            if (!cmEvent.getWith().equals(withJid)) {
                Log.w(logTag, "not cur user ignore");
                return;
            }
            String status = cmEvent.getStatus();
            // A "hide" status marks the event as muted, so an already displayed copy of this
            // message is removed further down.
            if ("hide".equals(status)) {
                cmf.muted = true;
            }
            boolean removeFlag = isDoNotDisplayMessage(cmEvent);
            if (!passesWatchFilter(cmEvent)) return;
            // Because && binds tighter than ||, the event is dropped either when the app is not in
            // security mode and the message is not plain, or when isDoNotDisplayMessage says to
            // hide it.
            if (!AKeyManager.isSecurity()&& !cmEvent.getSecurity().equals("plain")||removeFlag){
                Log.w(logTag, "return ,needreturn:" + removeFlag);
                return;
            }
            // 回复我的消息放到未确认的置顶消息里
            if ("group".equals(cmEvent.getChatType()) && "replyMe".equals(cmEvent.getReplyInfo())) {
                AKCUnConfirmedTopMessageManager.INSTANCE.add(cmEvent);
                checkAtMessage(false);
            }
            JSONArray atList = cmEvent.getmBeAtJidsList();
            boolean unRead = "unread".equals(cmEvent.getReadStatus());
            // Only unread messages count. The add and the hint refresh run once for each entry in
            // the @ list that equals the current user's name.
            if (unRead && atList != null && atList.size() > 0) {
                User user = UserManager.getInstance().getUserMe();
                for (int i = 0; i < atList.size(); i++) {
                    if (user.getName().equals(atList.get(i))) {
                        AKCUnConfirmedTopMessageManager.INSTANCE.add(cmEvent);
                        checkAtMessage(false);
                    }
                }
            }
            boolean alarmMessage = false;
            // getMessagePosition returns -1 when the message is not in chatItems.
            int position = getMessagePosition(cmEvent);
            if (-1 != position) {
                // A muted message already on screen is removed and reposted as a MessageWrapper on
                // EventBus, and no further view update runs here.
                if (cmf.muted){
                    removeMessage(cmEvent);
                    EventBus.getDefault().post(new MessageWrapper(cmEvent));
                    return;
                }
                // The pool copy is replaced and the item is rebuilt at the same index, so the list
                // size does not change.
                messagePool.addOneMessage(cmEvent);
                chatItems.remove(position);
                chatItems.add(position, createMessageItem(cmEvent));
                rvDataStatus=0;
            } else if (cmf.starred) {
                if (this.topic != null) {
                    String t= AKTopic.findTopic(cmEvent.getContent());
                    if (!topic.topic.equals(t)){
                        Log.w(logTag,"topic mode do not display it");
                        return;
                    }
                }
                messagePool.addOneMessage(cmEvent);
                chatItems.add(createMessageItem(cmEvent));
                alarmMessage = true;
            } else {
                Log.w(logTag, "did not need add into msg pool.");
                rvDataStatus=0;
            }
            int totalCount=recordView.getAllChildViewsCount();
            int lastP=recordView.getLastVisibleItemPosition();
            // The list is pushed up only when it grew and the user is within two items of the
            // bottom. For example, total 50 and last visible 48 gives 2, which pushes; a last
            // visible of 40 does not.
            if (totalCount-lastP<=2&&rvDataStatus!=0){
                Log.i(logTag,"push list total count:"+totalCount+",last p:"+lastP);
                pushUpChatRecord();
            }
            RedPacketMessageManager.newInstance().updateRedPacketStatusByTipsAsync(cmEvent);
            // Only an in-place update at index above 0 gets notifyItemChanged. Index 0 and
            // not-found fall to the else branch, where a newly appended message gets
            // notifyItemAdded and all other cases get a full refresh.
            if (position>0){
                recordView.notifyItemChanged(position);
            }else{
                if (alarmMessage) {
                    recordView.notifyItemAdded(chatItems.size());
                } else {
                    recordView.notifyDataChanged();
                }
            }
        }
    }

    @Override
    public void handleSessionGalneZa(Object object) {
        NameValuePair nvp = (NameValuePair) object;
        Log.i(logTag, "group remote destroy:" + nvp.name+",src:"+nvp.value);
        if (null == group) {
            Log.w(logTag, "group is null group remote destroy excp");
            return;
        }
        if (group.getSimpleName().equals(nvp.name)) {
            Log.i(logTag, "before remove src ,size:"+chatItems.size());
            removeMessageBySrc(nvp.value);
            displayAllMessageInPool();
            Log.i(logTag, "after remove src ,size:"+chatItems.size());
            pushUpChatRecord();
        }
    }

    /**
     * Builds the set of distinct senders in messagePool, keyed by the hash of the part of the from
     * value before '@'. For example, "alice@host/res" stores "alice". It returns null when the
     * pool is missing or empty, and skips messages with a null sender.
     */
    private SparseArray<String> collectSenderNames() {
        SparseArray<String> array = null;
        if (messagePool != null && messagePool.size() > 0) {
            array = new SparseArray<>(messagePool.size());
            Iterator<String> keys = messagePool.keySet().iterator();

            while (keys.hasNext()) {
                String s = keys.next();
                if (s != null) {
                    ChatMessage m = messagePool.getOneMessage(s);
                    String from = m.getFrom();
                    if (from == null) {
                        Log.w(logTag, "from is null remove msg excp");
                        continue;
                    }
                    String unjid = from.split("@")[0];
                    array.put(unjid.hashCode(), unjid);
                }
            }
        }
        return array;
    }

    @Override
    public void handleSyncAllFinishEvent() {
        if (null==group){
            Log.w(logTag,"mgroup is null handle what? just stop");
            return;
        }
        SparseArray<String> senders=collectSenderNames();
        if (senders!=null){
            for(int i=0;i<senders.size();i++){
                int key=senders.keyAt(i);
                String jid = senders.get(key);
                if (!group.isMemberInGroup(jid)){
                    Log.w(logTag,"member:"+jid+" does not exist in group:"+group.getName());
                    String jid2=StringUtils2.getJidByName(jid);
                    removeMessageBySrc(jid2);
                }
            }
        }else{
            Log.w(logTag,"no body say any words");
        }
        recordView.refreshTitle();
        displayAllMessageInPool();
    }

    @Override
    public boolean isDoNotDisplayMessage(ChatMessage message) {
        if (message == null) return true;
        boolean removeFlag = super.isDoNotDisplayMessage(message);
        // In special attention mode, the user's own messages are hidden, and so are messages from
        // senders not in the group's attention list. For example, with attention list ["bob"], a
        // message from "carol@host" is hidden.
        if ("spec_attn_on".equals(specialAttentionSwitch)){
            if (AppConfigManager.getInstance().getUsername().equals(
                    message.getFrom().split("@")[0]) || !group.getmAttentionList().contains(message.getFrom().split("@")[0])){
                removeFlag = true;
            }
        }
        if (onlyWatchSomebody!=null&&!onlyWatchSomebody.equals(message.getFrom())){
            removeFlag=true;
        }
        // In blackboard mode only messages marked "attention" keep the earlier result; all other
        // messages are hidden.
        if ("attention".equals(blackboardSwitch)){
            removeFlag = "attention".equals(message.getmAttention()) ? removeFlag : true;
        }
        return removeFlag;
    }

    @Override
    public void loadMessageFromDatabase(boolean autoPosition) {
        loadMessageFromDatabase(autoPosition,false);
    }

    @Override
    public void loadOneNewerPage(ChatMessage from,ChatMessage target) {
        if (!AKeyManager.isSecurity()){
            Log.w(logTag,"not sec mode forbidden load msg");
            return;
        }
        if (this.topic!=null){
            Log.w(logTag,"topic mode do not load newer");
            return;
        }
        cancelPageLoader();
        this.newPageLoader = new ResultObserver<List<ChatMessage>>() {
            @Override
            public void onError(Throwable e) {
                Log.w(logTag, "load newer page message error");
                AkeyChatUtils.logException(e);
                finishLoading();
            }

            @Override
            public void onNext(List<ChatMessage> rsList) {
                if (rsList != null && rsList.size() > 0) {
                    int curP=recordView.getFirstVisibleItemPosition();
                    int pos = recordView.firstMessageItemFromTop();
                    // The item at the first visible index is used as a scroll anchor. After the
                    // oldest page is removed, its new index is found with indexOf, and the
                    // viewport is restored with the offset saved in pos.
                    ChatMessageItem closeItem=chatItems.get(curP);
                    int removedSize = removeOldestPage();

                    addNewerPage(rsList);
                    recordView.notifyDataChanged();
                    if (removedSize>0){
                        int newCurP=chatItems.indexOf(closeItem);
                        recordView.positioningForAfterLoadOnePage(newCurP,pos);
                    }
                    // Message status is refreshed only for the sequence range that was just
                    // loaded, from the first to the last message in the page.
                    loadMessageStatus(rsList.get(0).getmSeqNO(),
                            rsList.get(rsList.size() - 1).getmSeqNO());
                } else {
                    Log.w(logTag, "no more message in db for loading newer");
                }
                if (target != null) {
                    jumpToMessage(target, false);
                }
            }

            @Override
            public void onComplete() {
                Log.w(logTag, "load newer page message complete");
                finishLoading();
            }

            @Override
            public void dispose() {
                super.dispose();
                finishLoading();
            }
        };
        Observable.<List<ChatMessage>>create(e -> loadNewerPage(from, e)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(newPageLoader);
    }

    @Override
    public void loadOneNewerPageFromServer(long queryStartSeq, long startSeq, long endSeq) {
        if (!AKeyManager.isSecurity()) {
            Log.w(logTag, "not sec mode forbidden load msg");
            return;
        }
        if (this.topic != null) {
            Log.w(logTag, "topic mode do not load newer");
            return;
        }
        cancelPageLoader();
        newPageLoader=initSubscriberForNew(startSeq,endSeq);
        setIsLoading(true);
        recordView.getPullRefreshLayout().setRefreshing(true);
        recordView.getRecyclerView().setLayoutFrozen(true);
        Observable.<List<ChatMessage>>create(e -> pullNewerPageFromServer(queryStartSeq, e)).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(newPageLoader);
    }

    /**
     * Runs on io. A non-empty database page after from is emitted alone. Otherwise it pulls 20
     * messages from the server starting one past the newest known seq: the session's fetched last
     * seq, or the biggest seq in the pool when that is below 1 or in blackboard mode. For example,
     * a fetched last seq of 500 pulls from 501.
     */
    private void loadNewerPage(ChatMessage from, ObservableEmitter<List<ChatMessage>> e)
            throws Exception
    {
        Log.w(logTag,"we set is loading is true");
        setIsLoading(true);
        List<ChatMessage> msgList = null;
        if (from!=null){
            Log.debug(logTag,"readNewerPageMessageFromDB:"+withJid+",seq:"+from.getmSeqNO());
            msgList=readNewerPageMessageFromDB(withJid,from.getTimestamp());
        }
        int count=msgList!=null?msgList.size():0;
        if (count>0){
            e.onNext(msgList);
            e.onComplete();
            Log.w(logTag,"load message count more than 0 so return:"+count);
            return;
        }
        AKSessionBean sessionBean = this.sessionInfo;
        // Without session info, only blackboard mode may go on, because the attention query is
        // keyed by withJid rather than by session id.
        if (sessionBean == null&& !isBlackboardMode()) {
            Log.w(logTag, "session info is null do not pull more message");
            e.onComplete();
            return;
        }
        if (!canPullFromServer()){
            Log.w(logTag,"do not pull newer message from server for some reason");
            e.onComplete();
            return;
        }
        List<ChatMessage> pulledMsg=null;
        long seqNO=-1;
        if (sessionBean!=null && !isBlackboardMode()){
            seqNO=sessionBean.getFetchedLastSeqNo();
        }
        if (seqNO<1){
            ChatMessage closeMessage = messagePool.getBiggestSeqNOMessage();
            if (closeMessage!=null){
                seqNO=closeMessage.getmSeqNO();
            }
        }
        long lastSeqNO= sessionBean != null ?sessionBean.getLastMessageSeqNo():0;
        Log.i(logTag, "load from db:" + count + ",last seq NO:" + lastSeqNO + ",seqNO:" + seqNO);
        // No pull happens unless the starting seq is above 1, so an unknown seq (-1) never reaches
        // the server.
        if (seqNO>1) {
            String uid=sessionBean != null ?sessionBean.getSessionId():
                    StringUtils2.getSessionIdByName(this.withJid, AppConfigManager.getInstance().getUsername());
            if (isBlackboardMode()) {
                pulledMsg = MessageManager.getInstance().queryGroupAttentionMessage(withJid, seqNO + 1, 20L);
            } else {
                pulledMsg = MessageManager.pullGroupChatMessage(uid, seqNO + 1, 20L);
                // In the new loading mode, an empty forward pull makes fixLocalLastSeq run with
                // the seq that was used.
                if (!AkeyChatUtils.useOldLoadMsg(this.chatType) && pulledMsg != null && pulledMsg.isEmpty() && this.sessionInfo != null) {
                    fixLocalLastSeq(seqNO);
                }

            }
        }
        if (pulledMsg != null&&pulledMsg.size()>0) {
            // Caps the emitted page at 20 even if the server returns more.
            List<ChatMessage> list=pulledMsg.size()>20?pulledMsg.subList(0,20):pulledMsg;
            e.onNext(list);

        } else {
            Log.w(logTag, "load from sever nothing-newer page");
        }
        e.onComplete();
    }
    /**
     * Same server step as loadNewerPage, but it starts at the caller's queryStartSeq + 1. It does
     * not read the database and does not call fixLocalLastSeq on an empty result.
     */
    private void pullNewerPageFromServer(long queryStartSeq, ObservableEmitter<List<ChatMessage>> e)
        throws Exception
    {
        Log.w(logTag, "we set is loading is true");
        AKSessionBean sessionBean = this.sessionInfo;
        if (sessionBean == null&& !isBlackboardMode()) {
            Log.w(logTag, "session info is null do not pull more message");
            e.onComplete();
            return;
        }
        if (!canPullFromServer()) {
            Log.w(logTag, "do not pull newer message from server for some reason");
            e.onComplete();
            return;
        }

        long lastSeqNO = sessionBean != null ? sessionBean.getLastMessageSeqNo() : 0;
        Log.i(logTag, "last seq NO:" + lastSeqNO + ",seqNO:" + queryStartSeq);
        List<ChatMessage> pulledMsg = null;
        if (queryStartSeq > 1) {
            String uid = sessionBean != null ? sessionBean.getSessionId() :
                    StringUtils2.getSessionIdByName(this.withJid, AppConfigManager.getInstance().getUsername());
            if (isBlackboardMode()) {
                pulledMsg = MessageManager.getInstance().queryGroupAttentionMessage(withJid, queryStartSeq + 1, 20L);
            } else {
                pulledMsg = MessageManager.pullGroupChatMessage(uid, queryStartSeq + 1, 20L);
            }
        }
        if (pulledMsg == null || pulledMsg.isEmpty()) {
            Log.w(logTag, "load from sever nothing-newer page");
        } else {
            List<ChatMessage> list = pulledMsg.size() > 20 ? pulledMsg.subList(0, 20) : pulledMsg;
            e.onNext(list);
        }
        e.onComplete();

    }
    @Override
    public void loadOneOlderPage(ChatMessage from,ChatMessage target, boolean reloadMessagePosition) {
        if (!AKeyManager.isSecurity()){
            Log.w(logTag,"not sec mode forbidden load msg");
            return;
        }
        if (this.topic!=null){
            Log.w(logTag,"topic mode do not load older");
            return;
        }
        cancelPageLoader();
        this.oldPageLoader = new ResultObserver<Object[]>() {
            @Override
            public void onError(Throwable e) {
                finishLoading();
                Log.w(logTag, "load older page message error");
                AkeyChatUtils.logException(e);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onNext(Object [] objects) {
                List<ChatMessage> rsList= (List<ChatMessage>) objects[0];
                if (rsList != null && rsList.size() > 0) {
                    int currentFirstP=recordView.getFirstVisibleItemPosition();
                    int pos=recordView.firstMessageItemFromTop();
                    removeNewestPage();
                    int newPosition = prependOlderMessages(rsList);
                    if (newPosition > 0){
                        int originalFirstPosition=Math.min(chatItems.size(),currentFirstP+newPosition);
                        recordView.positioningForAfterLoadOnePage(originalFirstPosition,pos);
                    }
                    if (!(Boolean)objects[1])
                    loadMessageStatus(rsList.get(0).getmSeqNO(),
                            rsList.get(rsList.size()-1).getmSeqNO());

                } else {
                    // An empty result means no older messages, so the clear-history tips are shown
                    // instead.
                    loadClearHistoryTips();
                    Log.w(logTag, "no more message in db for loading older");
                }
                if (target != null) {
                    Log.i(logTag,"start jump to target message:"+target.getUniqueId());
                    jumpToMessage(target, false);
                }
            }

            @Override
            public void onComplete() {
                Log.w(logTag, "load older page message complete");
                finishLoading();
            }

            @Override
            public void dispose() {
                super.dispose();
                finishLoading();
            }
        };
        Observable.<Object[]>create(e -> loadOlderPage(from, reloadMessagePosition, e)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).
                subscribe(oldPageLoader);
    }

    /**
     * ignoreLost receives the caller's reloadMessagePosition. A database page is emitted on its
     * own, after its lost seqs are recorded, only when it is non-empty and isAllSeqValid returns
     * false for it. Otherwise the method goes on to the server path below.
     */
    private void loadOlderPage(ChatMessage msg, boolean ignoreLost,
                               ObservableEmitter<Object[]> e) throws Exception {
        setIsLoading(true);
        List<ChatMessage> msgList = null;
        if (msg != null) {
            msgList = readOlderPageMessageFromDB(withJid, msg.getTimestamp());
        }
        int count = msgList != null ? msgList.size() : 0;
        boolean noHoles= isAllSeqValid(msgList);
        if (0<count&&!noHoles) {//just load from database
            updateLostSeqWithMessage(msgList,msg);
            e.onNext(new Object[]{msgList,false});
            e.onComplete();
            Log.w(logTag,"load messages from db do not load it from server:"+count);
            return;
        }
        AKSessionBean sessionBean = this.sessionInfo;
        if (sessionBean == null&& !isBlackboardMode()) {
            Log.w(logTag, "session info is null do not pull more older message");
            e.onComplete();
            return;
        }
        // Outside blackboard mode, the server is asked only when ignoreLost is true.
        if (!ignoreLost&& !isBlackboardMode()){
            Log.w(logTag,"do not need load from sever");
            e.onComplete();
            return;
        }
        if (!canPullFromServer()) {
            Log.w(logTag, "do not pull older message from server for some reason");
            e.onComplete();
            return;
        }

        // lastSeq is the session's first server seq (the floor), and seqNO is the oldest fetched
        // seq. Blackboard mode ignores the session and starts from the smallest seq in the pool.
        long lastSeq=1;
        long seqNO=-1;
        List<ChatMessage> pulledMsg=null;

        if (sessionBean != null) {
            lastSeq = sessionBean.getFirstMessageSeqNo();
            seqNO = sessionBean.getFetchedFirstSeqNo();
            Log.i(logTag,"check fetched seq first:"+seqNO);
        }
        if (isBlackboardMode()){
            seqNO=-1;
        }
        if (seqNO<1){
            ChatMessage closeMessage = messagePool.getSmallestSeqNOMessage();
            if (closeMessage!=null){
                seqNO=closeMessage.getmSeqNO();
            }
        }
        Log.i(logTag,"load from db count:"+count+",first seq NO:"+lastSeq+",seqNO:"+seqNO);
        // When the fetched start is already at the floor or at 1, it is checked against the
        // smallest visible local seq, falling back to the session's last seq or 0. If they differ,
        // the session and the stored session are updated to that value and it is used instead.
        if (lastSeq == seqNO || seqNO==1) {
            ChatMessage lmf=MessageManager.getMinSeqVisibleMessage(withJid);
            long lmfSeq;
            if (lmf!=null){
                lmfSeq=lmf.getmSeqNO();
            }else{
                lmfSeq = sessionBean != null ? sessionBean.getLastMessageSeqNo() : 0;
            }
            if (lmfSeq!=seqNO){
                Log.w(logTag,withJid+"local min seqNo "+lmfSeq+",but session local first seqNo "+seqNO);
                if (sessionBean!=null){
                    sessionBean.setFetchedFirstSeqNo(lmfSeq);
                    SessionManager.getInstance().updateSessionFetchedInfoSync(lmfSeq,sessionBean.getFetchedLastSeqNo(), withJid);
                }
                seqNO=lmfSeq;
            }
        }
        // The pull goes backwards from one below the oldest fetched seq and only happens while
        // seqNO is above the floor. For example, a fetched first of 300 and a floor of 1 pull 20
        // messages ending at 299.
        if (seqNO>0&&seqNO >lastSeq) {
            String uid=sessionBean != null ?sessionBean.getSessionId():
                    StringUtils2.getSessionIdByName(this.withJid, AppConfigManager.getInstance().getUsername());
            if (!"attention".equals(blackboardSwitch)) {
                pulledMsg = MessageManager.pullGroupChatMessage(uid, seqNO - 1, -20);
            }else if(seqNO>1){
                pulledMsg = MessageManager.getInstance().queryGroupAttentionMessage(this.withJid, seqNO - 1, -20);
            }else {
                Log.w(logTag, "load over do not load it again");
            }
        }

        if (pulledMsg != null) {
            Log.i(logTag,"load older page from server:"+pulledMsg.size());
            // An empty backward pull moves the session's first seq up to seqNO. The next call then
            // sees seqNO equal to the floor and goes into the reconcile step instead of pulling
            // the same range again.
            if (pulledMsg.size()==0 && sessionBean!=null){
                Log.i(logTag, "server pulledMsg size is 0," +
                        "session first seq is "+sessionBean.getFirstMessageSeqNo()+",session FetchedFirstSeqNo is "+seqNO+
                        ",so change session first seq to "+sessionBean.getFetchedFirstSeqNo());
                sessionBean.setFirstMessageSeqNo(seqNO);
                SessionManager.getInstance().updateSessionFirstSeqInfoSync(seqNO, withJid);
            }
            // Server pages are emitted even when empty, flagged true so onNext skips
            // loadMessageStatus.
            e.onNext(new Object[]{pulledMsg,true});
        } else {
            Log.w(logTag, "load from server nothing-older page");
        }
        e.onComplete();
    }

    @Override
    public void loadOneOlderPageFromServer(long queryStartSeq) {
        if (!AKeyManager.isSecurity()) {
            Log.w(logTag, "not sec mode forbidden load msg");
            return;
        }
        if (topic != null) {
            Log.w(logTag, "topic mode do not load older");
            return;
        }
        cancelPageLoader();
        this.oldPageLoader = new ResultObserver<Object[]>() {
            @Override
            public void onError(Throwable e) {
                Log.w(logTag, "load older page message error");
                AkeyChatUtils.logException(e);
                finishLoading();
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onNext(Object[] objects) {
                List<ChatMessage> rsList = (List<ChatMessage>) objects[0];
                if (rsList != null && rsList.size() > 0) {
                    int pos = recordView.firstMessageItemFromTop();
                    int currentFirstP = recordView.getFirstVisibleItemPosition();
                    ChatMessageItem previousFirstCMI = null;
                    // Index 0 is never used as an anchor. Only a first visible index strictly
                    // inside the list keeps a reference to its item.
                    if (currentFirstP > 0 && chatItems != null && currentFirstP < chatItems.size()) {
                        previousFirstCMI = chatItems.get(currentFirstP);
                    }
                    int newPosition = insertOlderPage(rsList);
                    if (previousFirstCMI != null){
                        int i = chatItems.indexOf(previousFirstCMI);
                        Log.i(logTag, "firstVisibleItemPosition is " + currentFirstP + ",scrollIndex is " + newPosition + ", i is " + i);
                        // If the anchor item now sits after the insert position, the view is
                        // placed one item above it. For example, insertOlderPage returns 5 and the
                        // anchor moves to 25, so the view goes to 24.
                        if (newPosition < i) newPosition = i - 1;
                    }
                    recordView.positioningForAfterLoadOnePage(newPosition,pos);
                    if (!(Boolean) objects[1])
                        loadMessageStatus(rsList.get(0).getmSeqNO(),
                                rsList.get(rsList.size() - 1).getmSeqNO());
                } else {
                    Log.w(logTag, "no more message in db for loading older");
                }
            }

            @Override
            public void onComplete() {
                Log.w(logTag, "load older page message complete");
                finishLoading();
            }

            @Override
            public void dispose() {
                super.dispose();
                finishLoading();
            }
        };
        setIsLoading(true);
        recordView.getPullRefreshLayout().setRefreshing(true);
        recordView.getRecyclerView().setLayoutFrozen(true);
        Observable.<Object[]>create(e -> pullOlderPageFromServer(queryStartSeq, e)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).
                subscribe(oldPageLoader);
    }

    /**
     * Unlike loadOlderPage, the pull starts at queryStartSeq itself rather than one below it. An
     * empty result does not move the session's first seq. In blackboard mode the start is the
     * smallest seq in the pool, and nothing is pulled at seq 1.
     */
    private void pullOlderPageFromServer(long queryStartSeq, ObservableEmitter<Object[]> e) throws Exception {
        AKSessionBean sessionBean = this.sessionInfo;
        if (sessionBean == null && !isBlackboardMode()) {
            Log.w(logTag, "session info is null do not pull more older message");
            e.onComplete();
            return;
        }
        if (!canPullFromServer()) {
            Log.w(logTag, "do not pull older message from server for some reason");
            e.onComplete();
            return;
        }
        List<ChatMessage> pulledMsg = null;
        long seqNO = -1L;

        if (sessionBean != null) {
            Log.i(logTag, "check fetched seq first:" + queryStartSeq);
            seqNO = queryStartSeq;
        }
        if (isBlackboardMode()) {
            seqNO = -1;
        }
        if (seqNO < 1) {
            ChatMessage closeMessage = messagePool.getSmallestSeqNOMessage();
            if (closeMessage != null) {
                seqNO = closeMessage.getmSeqNO();
            }
        }
        // The session id comes from sessionInfo, or it is built from withJid and the local
        // username when there is no session, as in blackboard mode.
        if (seqNO > 0) {
            String uid = sessionBean != null ? sessionBean.getSessionId() :
                    StringUtils2.getSessionIdByName(this.withJid, AppConfigManager.getInstance().getUsername());
            Log.i(logTag, "loadOneOlderPageFromServer startSeq: " + seqNO);
            if ("attention".equals(blackboardSwitch)) {
                if (seqNO > 1) {
                    pulledMsg = MessageManager.getInstance().queryGroupAttentionMessage(this.withJid, seqNO, -20L);
                } else {
                    Log.w(logTag, "load over do not load it again");
                }
            } else {
                pulledMsg = MessageManager.pullGroupChatMessage(uid, seqNO, -20L);
            }
        }
        if (pulledMsg == null) {
            Log.w(logTag, "load from server nothing-older page");
        } else {
            Log.i(logTag, "load older page from server:" + pulledMsg.size());
            e.onNext(new Object[]{pulledMsg, true});
        }
        e.onComplete();
    }
    /**
     * Applies an attention mark or its removal to the message with this seq and jid, then
     * refreshes the @ hint. In blackboard mode, a newly marked message is read from the database
     * and added to the view. A removed one is taken out of the list.
     */
    public void modifyAttentionMsg(long messageSeq, String jid,boolean isCancel){
        if (null==chatItems){
            Log.w(logTag,"items is null do not update msg(att):"+ messageSeq);
            return;
        }
        Log.i("TOP MESSAGE","b modify");
        checkAtMessage(true);
        if (!isCancel&&isBlackboardMode()){
            MessageManager.getInstance().queryMessageFromDBByWithAndSeq(jid,messageSeq)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<ChatMessage>() {
                @Override
                public void onNext(ChatMessage message) {
                    addOneMessageIntoChatView(message);
                }
            });
            return;
        }
        int size=chatItems.size();
        int position=-1;
        ChatMessage message = null;
        // A match needs both the seq and the chat jid. Only the first match is changed, and a
        // match not found leaves the view untouched.
        for (int i=0;i<size;i++) {
            Object v = chatItems.get(i).getValue();
            if (v instanceof ChatMessage) {
                message = (ChatMessage) v;
                if (message.getmSeqNO() == messageSeq && message.getWith().equals(jid)) {
                    position=i;
                    if (isCancel){
                        message.setmAttention(CommonStrings.getEmptyString());
                    }else{
                        message.setmAttention("attention");
                    }
                    break;
                }
            }
        }
        if (-1!=position){
            if (isBlackboardMode()){
                if (isCancel){
                    removeMessage(message);
                }
                return;
            }
            // Outside blackboard mode, the item stays in the list and only its attention display
            // at that index is updated.
            atHintView.updateUIAttentionAfterModifiedIt(position);
        }

    }

    @Override
    public boolean needShowEncryption() {
        //如果group为null则不需要动态修改显示了
        return group!=null?AKeyManager.isSecurity():false;
    }

    @Override
    public List<ChatMessage> readNewerPageMessageFromDB(String jid, String timeStr) {
        String onlyWatchUid = onlyWatchSomebody;
        String blackboardSwitch = this.blackboardSwitch;
        //小黑板模式不从本地读取
        if (isBlackboardMode()){
            return null;
        }
        //开启特别关注时，只加载关注列表中的人的话
        JSONArray ja = "spec_attn_on".equals(specialAttentionSwitch) ? group.getmAttentionList() : null;
        List<ChatMessage> rs = MessageManager.getInstance().queryGroupMessageList(jid, timeStr, 20,
                blackboardSwitch, onlyWatchUid, ja);
        if (rs==null||rs.size() == 0) {
            Log.w(logTag, "has no more message-in-read-new");
        }
        return rs;
    }

    @Override
    public List<ChatMessage> readOlderPageMessageFromDB(String jid, String timeStr) {
        String onlyWatchUid = onlyWatchSomebody;
        String blackboardSwitch = this.blackboardSwitch;
        //小黑板模式不从本地读取
        if (isBlackboardMode()){
            return null;
        }
        //开启特别关注时，只加载关注列表中的人的话
        JSONArray ja = "spec_attn_on".equals(specialAttentionSwitch) ? group.getmAttentionList() : null;
        List<ChatMessage> msgs=new ArrayList<>();
        getNormalSeqMsgsFromDB(jid, timeStr, msgs, blackboardSwitch, onlyWatchUid, ja);
        return msgs;
    }

    @Override
    public void removeMessage(ChatMessage cm) {
        super.removeMessage(cm);
        //删除有人@或有人回复的未读置顶消息
        AKCUnConfirmedTopMessageManager.INSTANCE.remove(cm.getWith(), Arrays.asList(cm.getmSeqNO()));
        checkAtMessage(false);
    }

    @Override
    public boolean sessionInfoIsNullAllowPullMsg() {
        return isBlackboardMode() || super.sessionInfoIsNullAllowPullMsg();
    }

    @Override
    public void loadMessageFromDatabase(boolean pullEnabled, boolean should75) {
        AKApplication.clearAllNotices();
        if (!AKeyManager.isSecurity()){
            Log.w(logTag,"not security mode");
            clearMessageItems();
            return;
        }
        messagePool.clear();
        String onlyWatchUid = onlyWatchSomebody;
        String blackboardSwitch = this.blackboardSwitch;
        //开启特别关注时，只加载关注列表中的人的话
        JSONArray ja = "spec_attn_on".equals(specialAttentionSwitch) ? group.getmAttentionList() : null;
        Observable<List<ChatMessage>> bob;
        if (topic==null){
            AKSessionBean akb=SessionManager.getInstance().getAKSession(withJid);
            if ("attention".equals(blackboardSwitch)){
                long maxSeq=0;
                if (akb!=null){
                    maxSeq= akb.getLastMessageSeqNo();
                }else{
                    Log.w(logTag,"akb is null load attention msg ");
                }
                bob=MessageManager.getInstance().queryGroupAttentionMessageWithRX(this.withJid,maxSeq,-20);
            }else{
                bob=Observable.fromCallable(()-> queryLastSeqTime(should75))
                        .flatMap(v-> queryGroupMessagesRx(100, blackboardSwitch, onlyWatchUid, ja, v));
            }
        }else{
            bob=MessageManager.getInstance().queryTopicListWithRx(withJid,topic.topic);
        }
        // Order matters. The adapter is filled on the main thread, red-packet status and lost-seq
        // updates run on io, then the server pull runs. Loaded pages are then merged and
        // positioned on main, thread messages are handled, and top messages are checked on io
        // before the pending jump reaches the subscriber on main.
        bob
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(list->inflateMessagesToAdapter(should75,list)).observeOn(Schedulers.io())
                .map(GroupChatRecordPresenter::handleRedPacketStatus)
                .observeOn(Schedulers.io()).map(this::updateLostMsgSeq)
                .map(ms->afterDbLoad(ms))
                .flatMap(ms->pullMessagesFromServerRx(should75,ms))
                .observeOn(AndroidSchedulers.mainThread())
                .map(ms->onMessagesLoaded(ms))
                .map(ms->transformThreadMessages(ms))
                .observeOn(Schedulers.io()).flatMap(ms->loadTopMessages(ms))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<String>() {
            @Override
            public void onError(Throwable throwable) {
                AkeyChatUtils.logException(throwable);
                setIsLoading(false);
                notifyLoadComplete(false);
            }

            @Override
            public void onNext(String uniqueID) {
                setIsLoading(false);
                Log.i(logTag,"check thread-jump-to-msg:"+Thread.currentThread().getName()+",pUid:"+uniqueID);
                // uniqueID is the pendingUid taken by loadTopMessages; it is emitted only when one
                // was set.
                jumpToMessage(uniqueID);
            }

            @Override
            public void onComplete() {
                setIsLoading(false);
                Log.i(logTag, "load msg observable completed");
                // Fewer than 20 messages in the pool is taken to mean the history start was
                // reached, so the clear-history tips are shown.
                if (messagePool.size() < 20) {
                    loadClearHistoryTips();
                }
                notifyLoadComplete(true);
            }
        });
    }


    /**
     * Refreshes the @ hint and takes pendingUid once, clearing it so a later load does not jump
     * again. It then sleeps 1.2 seconds on the io thread before emitting, which delays the jump.
     * An interrupt is printed and the wait is cut short.
     */
    private ObservableSource<String> loadTopMessages(List v) throws Exception {
        Log.i("TOP MESSAGE","b load");
        checkAtMessage(true);
        String tmpUid = this.pendingUid;
        this.pendingUid = null;
        try {
            Thread.sleep(1200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return Observable.create((ObservableEmitter<String> observableEmitter) ->
                emitIfNotNull(tmpUid, observableEmitter));
    }

    /**
     * v is the start time from queryLastSeqTime, where 0 is the default.
     */
    private ObservableSource<List<ChatMessage>> queryGroupMessagesRx(int msgCount, String blackboardSwitch, String onlyWatchUid, JSONArray ja, Long v) throws Exception {
        Log.i(logTag,"test bonchat thread 1:"+Thread.currentThread().getName()+","+Thread.currentThread().getId());
        return MessageManager.getInstance().queryGroupMessageListWithRx(withJid,v,msgCount,blackboardSwitch,onlyWatchUid, ja);
    }

    /**
     * Picks the time the first database page starts from. It is 0 unless the new loading mode is
     * active, should75 is set and a session exists. If everything has been read (read server seq
     * equals last seq), it uses the local read time, or 1 when the first seq equals the read local
     * seq. If part is unread and the read seq is positive, it uses the timestamp of the message
     * closest to that seq.
     */
    private Long queryLastSeqTime(boolean should75) throws Exception {
        Log.i(logTag,"test bonchat thread :"+Thread.currentThread().getName()+","+Thread.currentThread().getId());
        long ls=0L;
        if (!AkeyChatUtils.useOldLoadMsg(chatType)&&should75&&this.sessionInfo!=null) {
            AKSessionBean sb=this.sessionInfo;
            try {
                long seq=sb.getReadServerSeq();
                long lastSeq=sb.getLastMessageSeqNo();
                long ts=1;
                if (seq==lastSeq){
                    long readTime=sb.getReadLocalMsgTime();
                    if (sb.getFirstMessageSeqNo()!=sb.getReadLocalSeq()){
                        ts=readTime;
                    }
                }else if (seq>0){
                    IMMessage target = MessageManager.getInstance().findClosestMessageWithSeq(withJid,seq, lastSeq);
                    if (target!=null){
                        ts= Long.parseLong(target.getTimestamp());
                    }
                }
                // Any exception before this line leaves the result at 0; the fallback ts of 1 is
                // used only when no exception occurs.
                ls=ts;
            }catch (Exception e){
                // keep the default time on failure
            }
        }
        return ls;
    }

    /**
     * In topic mode the list is returned untouched. Otherwise message status is handled and the
     * reference-message map is rebuilt after the database load.
     */
    private List afterDbLoad(List ms)throws Exception {
        if (this.topic!=null){
            return ms;
        }
        handleMessageStatusAfterLoadDB(ms);
        initRefMsgMap();
        return ms;
    }

    /**
     * Wraps pullMessagesFromServer so its blocking network calls run inside the pipeline's io
     * stage.
     */
    private ObservableSource<List> pullMessagesFromServerRx(boolean should75, List v) throws Exception {
        return Observable.<List>create(e -> pullMessagesFromServer(v, should75, e));
    }

    /**
     * messages loaded from database and server, add them into adapter
     *
     * @param messageList message list
     */
    private List onMessagesLoaded(List messageList) throws Exception {

        //jump to the newest message if the last item is not completely visible
        if (!recordView.checkIsLastItemCompleteVisible()) {
            IMMessage msg = messagePool.getNewestMessage();
            if (msg != null) {
                if (AkeyChatUtils.useOldLoadMsg(this.chatType)) jumpToMessage(msg.getUniqueId());
            } else {
                Log.w(logTag, "msg is null do not position to it");
            }
        }
        if (this.topic!=null){
            return messageList;
        }
        Log.i(logTag,"check thread-msg-pull-over:"+Thread.currentThread().getName());
        int newSize = messageList != null ? messageList.size() : 0;
        if (newSize == 0) {
            Log.w(logTag, "list is null");
        } else {
            int originalSize = chatItems.size();
            Log.i(logTag, "we load message count:" + newSize + "original count:" + originalSize);
            // addNewerPage returns where the new items start. When the list already had items and
            // new ones were added after them, a history hint is inserted at the old end, marking
            // where the server messages begin.
            int newStartPosition = addNewerPage(messageList);
            if (originalSize > 0 && newStartPosition > 0) {

                chatItems.add(originalSize, createHistoryMessageHint());

                recordView.notifyDataChanged();
            }
            // Both branches place the list at its last item.
            if (originalSize == 0) {
                recordView.positioningMessageListView(chatItems.size() - 1, false, 0);
            } else {
                recordView.positioningMessageListView(chatItems.size()-1, false, 0);
            }
            loadMessageStatus(((ChatMessage) messageList.get(0)).getmSeqNO()
                    , ((ChatMessage) messageList.get(messageList.size() - 1)).getmSeqNO());
            Log.i(logTag,"original message count is :"+originalSize);
        }
        return messageList;
    }

    /**
     * Each path that returns normally emits exactly one list and then completes. An empty list
     * means nothing to add. It pulls only when the database gave nothing, a session exists (or
     * blackboard mode) and pulls are allowed. It returns right away in topic and blackboard mode.
     */
    private void pullMessagesFromServer(List messageLists, boolean should75, ObservableEmitter<List> obs) throws Exception {
        Log.i(logTag,"check thread-msg-pull-msg-from-server:"+Thread.currentThread().getName());
        if (topic!=null){
            obs.onNext(new ArrayList());
            obs.onComplete();
            return;
        }
        if (isBlackboardMode()) {
            obs.onNext(messageLists);
            obs.onComplete();
            return;
        }
        int pullCount = messageLists == null ? 0 : messageLists.size();


        List pulledMessage = null;

        if ((pullCount > 0)) {
            Log.w(logTag, "load count more than 0 do not load it again:" + pullCount);
            obs.onNext(new ArrayList());
            obs.onComplete();
            return;
        }
        AKSessionBean sessionBean = this.sessionInfo;
        //session-info is null then return do nothing.
        if (null == sessionBean && !"attention".equals(blackboardSwitch)) {
            Log.w(logTag, "session is null can not load more message");
            obs.onNext(new ArrayList());
            obs.onComplete();
            return;
        }
        Log.i(logTag, "session ,original seqNO:" + 0L);
        if (!canPullFromServer()) {
            Log.w(logTag, "do not pull more message from server for some reason");
            obs.onNext(new ArrayList());
            obs.onComplete();
            return;
        }
        String bUid;
        long lastSeqNo = -1L;
        long seqNO;
        long escBSeq;
        int unRead;

        //without session info, build the session id from the local user
        if (null != sessionBean) {
            bUid = sessionBean.getSessionId();
            seqNO = sessionBean.getFetchedLastSeqNo();
            lastSeqNo = sessionBean.getLastMessageSeqNo();
            escBSeq = sessionBean.getReadServerSeq();
            unRead = sessionBean.getUnread();
        } else {
            bUid = StringUtils2.getSessionIdByName(withJid, AppConfigManager.getInstance().getUsername());
            seqNO = 0L;
            escBSeq = 0L;
            unRead = 0;
        }
        // When the session has no fetched seq yet, the biggest seq already in the pool is used.
        if (seqNO<1){
            ChatMessage biggestSeq=messagePool.getBiggestSeqNOMessage();
            if (biggestSeq!=null){
                seqNO=biggestSeq.getmSeqNO();
            }
        }
        //load message from server if necessary
        if (AkeyChatUtils.useOldLoadMsg(this.chatType)) {
            Log.i(logTag, "load message from db,last-local-seq:" + seqNO + ",last-server-seq:" + lastSeqNo);
            if (seqNO==lastSeqNo){
                long s=0;
                ChatMessage rm= MessageManager.getMaxmiumSeqVisibleMessage(withJid);
                if (rm!=null) s=rm.getmSeqNO();
                if (s!=seqNO){
                    Log.w(logTag,withJid+" local max seqNo "+s+",but session local last seqNo "+seqNO);
                }
            }
            // Old loading mode. If the local seq is below the server's last seq + 20, it pulls 40
            // messages going back from last + 20. For example, local 480 and server 500 give 480 <
            // 520, so 40 messages ending at 520 are pulled. Otherwise it pulls 20 forward from
            // local + 1.
            if (seqNO < (lastSeqNo + 20L)) {
                // While a background preload for this session is running, nothing is pulled and an
                // empty list is emitted. When no preload is running, its task is removed before
                // pulling.
                boolean isFetching = !"attention".equals(blackboardSwitch) && MessageManager.isPreloadSessionMessage(bUid);
                if (isFetching) {
                    obs.onNext(new ArrayList());
                    obs.onComplete();
                    return;
                }
                MessageManager.removePreloadTask(bUid);
                pulledMessage = MessageManager.pullGroupChatMessage(bUid, lastSeqNo + 20L, -40L);
            } else if (lastSeqNo < seqNO) {
                Log.w(logTag, "last server seq less than last local:" + lastSeqNo + "," + seqNO);
                pulledMessage = MessageManager.pullGroupChatMessage(sessionInfo.getSessionId(), seqNO + 1, 20L);
            } else {
                Log.w(logTag, "should not be here");
            }
        } else {
            Log.i(logTag, "load msg from db empty,try to server,lastServerSeqNO:" + lastSeqNo + ",unRead:"
                    + unRead + ",readServerSeq:" + escBSeq);
            // New loading mode: a pull happens only when the server's last seq is known. It is
            // passed with the unread count and the read server seq to the base class pull.
            if (lastSeqNo > 0) {
                boolean isFetching = !"attention".equals(blackboardSwitch) && MessageManager.isPreloadSessionMessage(bUid);
                if (isFetching) {
                    Log.i(logTag, "isFetching ,drop try,just wait");
                    obs.onNext(new ArrayList());
                    obs.onComplete();
                    return;
                }
                MessageManager.removePreloadTask(bUid);
                pulledMessage = pullMessagesFromServer(lastSeqNo, unRead, escBSeq, true);
            }
        }
        if (pulledMessage != null) {
            // On the first successful pull, an empty list is emitted and the whole database load
            // is started again so that the pulled messages come through the normal database path.
            // should75 is kept only in the new loading mode.
            if (firstLoad) {
                firstLoad=false;
                obs.onNext(new ArrayList());
                obs.onComplete();
                loadMessageFromDatabase(true, !AkeyChatUtils.useOldLoadMsg(this.chatType)?should75:false);
                return;
            }
            obs.onNext(pulledMessage);
        } else {
            Log.w(logTag, "nothing message will add into message pool");
            obs.onNext(new ArrayList());
        }
        obs.onComplete();
    }

    /**
     * Runs on the main thread. It resets chatItems, or creates it on first use, adds the database
     * messages and hands the list to the adapter. The same list is returned for the next stages.
     */
    private List inflateMessagesToAdapter(boolean should75,List mgList) throws Exception {
        Log.i(logTag,"check thread-msg-from-db-map:"+Thread.currentThread().getName());
        if (chatItems==null) {
            chatItems = new ArrayList<>();
        }else{
            chatItems.clear();
        }
       addNewerMessages(mgList,should75);
        recordView.inflateAdapter(chatItems);
        return mgList;
    }

    /**
     * Runs on io between adapter fill and lost-seq update, passing the list through
     * RedPacketMessageManager's status handling.
     */
    private static List handleRedPacketStatus(List ms) throws Exception {
        return RedPacketMessageManager.newInstance().handleRedPacketMessageStatus(ms);
    }
}
