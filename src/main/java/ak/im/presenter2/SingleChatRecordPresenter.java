/*
 * Loads and refreshes the message list of a one-to-one chat. It combines a local message database
 * with seq-numbered pages pulled from the server and mirrors the result into chatItems and
 * recordView. A full load runs as one RxJava chain that hops between io and main threads: database
 * query, adapter rebuild, red-packet and status handling, an optional server pull, appending the
 * pulled rows, and a delayed jump to the newest message held in jumpTo. Older and newer pages use
 * separate observers kept in oldPageLoader and newPageLoader, and each page load cancels the
 * previous one first. Seq bookkeeping in sessionInfo (fetched first and last seq, server first and
 * last seq) decides whether the database is enough or the server is asked.
 */
package ak.im.presenter2;

import ak.application.AKApplication;
import ak.im.adapter.ChatView;
import ak.im.event.ChatMessageFlags;
import ak.im.event.MessageWrapper;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageItem;
import ak.im.module.IMMessage;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.BaseChatActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;

import android.text.TextUtils;

import observer.ResultObserver;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import ak.im.schedule.Schedulers;

import redpacket.RedPacketMessageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Most loaders return early when AKeyManager.isSecurity() is false and the view is not a plain
 * chat, and page loads also return early while a topic is set; loadOneNewerPageFromServer checks
 * security alone.
 */
public class SingleChatRecordPresenter extends ChatRecordPresenter {
    private String logTag = "ISingleChatRecordPresenterImpl";
    /**
     * Cleared by the first server pull in pullMessagesFromServer that returns a non-null list;
     * until then such a pull is not emitted but triggers a full reload from the database, so its
     * rows are shown only through that reload.
     */
    private boolean initialLoad = true;
    /**
     * Unique id of the newest message, kept by onMessagesDone when the list does not show it yet;
     * doJumpLast takes it (once) and the list jumps there after the wait.
     */
    private String jumpTo;

    public SingleChatRecordPresenter(ChatView chatingView, IBaseActivity context, String with, String chatType) {
        super(chatingView, context, with, chatType);
        initSession(withJid);
        syncSessionFetchedInfo();
    }

    @Override
    public boolean checkMessageCanBeDestroyed(ChatMessage msg) {
        // Red-packet messages are never destroyable; any other message is, unless its direction is
        // "recv_message", so a null direction also counts as destroyable.
        if ("redpocket".equals(msg.getType())) {
            return false;
        }
        return !"recv_message".equals(msg.getDir());
    }

    @Override
    public void handleSessionGalneZa(Object arg) {
    }

    public boolean isPublicChat() {
        return recordView.isPlaintChat();
    }

    @Override
    protected boolean shouldSkipSeqTracking() {
        return false;
    }

    public ChatMessage getBigSendMsg() {
        return messagePool.getBiggestSendSeqNOMessage();
    }

    /**
     * Fetches older database pages (count -20) from last_read_timestamp and prepends each to list,
     * repeating until a page holds a message with a normal seq number or nothing more comes back.
     * The first element of each page gives the next cursor. Example: page A has no normal seq, so
     * it is kept and the query repeats from A's first timestamp; page B has one, so list ends as B
     * followed by A. Returns list when it holds anything, else the null or empty last result.
     */
    public List<ChatMessage> getNormalSeqMsgsFromDB(String last_read_timestamp, List<ChatMessage> list) {
        List<ChatMessage> tmp = MessageManager.getInstance().querySingleMessageList(withJid, last_read_timestamp, -20, chatType);
        if (tmp == null || tmp.size() == 0) {
            Log.w(logTag, "has no more message-in-read-old");
        } else {
            list.addAll(0, tmp);
            boolean need = true;
            try {
                for (ChatMessage msg : tmp) {
                    if (msg.hasNormalSeqNO()) {
                        need = false;
                        break;
                    }
                }
                if (need) {
                    return getNormalSeqMsgsFromDB(tmp.get(0).getTimestamp(), list);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (list.size() > 0) {
            return list;
        }
        return tmp;
    }

    @Override
    public String getDisplayNameIgnoreRemark(String bareJID) {
        // Returns null for an empty JID or a user UserManager does not know; otherwise the display
        // nickname, ignoring any remark.
        if (TextUtils.isEmpty(bareJID)) {
            return null;
        }
        User user = UserManager.getInstance().getUserInfoByName(bareJID);
        if (user == null) {
            return null;
        }
        return user.getDisplayNickName();
    }

    @Override
    public void handleRefreshEvent(ChatMessageFlags msgFalg) {
        // Refresh events are ignored entirely while a topic view is shown.
        if (topic != null) {
            return;
        }
        ChatMessage msg = msgFalg.message;
        boolean needNotifyAdded = false;
        boolean itemChanged = false;
        // A flag without a message means a global refresh: the whole list is reloaded from the
        // database with a jump to the newest message, and a stack trace is printed marking the
        // caller.
        if (msg == null) {
            new Exception("global refresh").printStackTrace();
            loadMessageFromDatabase(true);
            return;
        }
        if (!chatType.equals(msg.getChatType())) {
            Log.w(logTag, "not current chat ignore this msg");
            return;
        }
        Log.i(logTag, "recv one message in single-chat," + msg);
        if (msg.getWith().equals(withJid)) {
            if (AKeyManager.isSecurity() || isPublicChat()) {
                // Only messages already in chatItems or flagged starred are applied; any other
                // message is just logged.
                int position = getMessagePosition(msg);
                if (position != -1) {
                    // A muted update removes the row and posts a MessageWrapper event, skipping
                    // the bottom check, red-packet update and stop-button handling below.
                    if (msgFalg.muted) {
                        removeMessage(msg);
                        EventBusUtils.sendEvent(new MessageWrapper(msg));
                        return;
                    }
                    // Otherwise the row is rebuilt at the same index, so its position in the list
                    // stays unchanged.
                    messagePool.addOneMessage(msg);
                    chatItems.remove(position);
                    ChatMessageItem item = createMessageItem(msg);
                    chatItems.add(position, item);
                    recordView.notifyItemChanged(position);
                    itemChanged = true;
                } else if (msgFalg.starred) {
                    messagePool.addOneMessage(msg);
                    ChatMessageItem item = createMessageItem(msg);
                    chatItems.add(item);
                    recordView.notifyItemAdded(chatItems.size());
                    needNotifyAdded = true;
                    itemChanged = true;
                } else {
                    Log.w(logTag, "did not need add into msg pool.");
                }
                // Auto-scroll happens only for appended rows and only near the bottom: with 30
                // child views and last visible position 28, remain is 2 and the list is pushed up;
                // at position 20 it is not.
                int total = recordView.getAllChildViewsCount();
                int p = recordView.getLastVisibleItemPosition();
                int remain = total - p;
                if (remain <= 2 && needNotifyAdded) {
                    Log.i(logTag, "push list total count:" + total + ",last p:" + p);
                    pushUpChatRecord();
                }
                RedPacketMessageManager.newInstance().updateRedPacketStatusByTipsAsync(msg);
                // When neither branch touched a row, a full data refresh is issued instead of a
                // per-row one.
                if (!itemChanged) {
                    recordView.notifyDataChanged();
                }
                // A "create" bot message shows the stop button unless the flag is muted; an
                // "update" bot message hides it.
                if ("create".equals(msg.getBot_type())) {
                    recordView.showOrHideStopBtn(!msgFalg.muted);
                } else if ("update".equals(msg.getBot_type())) {
                    recordView.showOrHideStopBtn(false);
                }
            } else {
                Log.w(logTag, "is not sec mode return");
            }
        } else {
            Log.w(logTag, "not cur user ignore");
        }
    }

    @Override
    public void handleSyncAllFinishEvent() {
        // The title is refreshed directly when called on the presenter's thread, otherwise posted
        // to handler; notifyDataChanged runs on the calling thread in both cases.
        if (Thread.currentThread() == thread) {
            recordView.refreshTitle();
        } else {
            handler.post(this::refreshTitleOnMain);
        }
        recordView.notifyDataChanged();
    }

    @Override
    public void loadMessageFromDatabase(boolean doJumpToLast) {
        // Plain reloads pass ownerRefresh false, so the session's read time is not used as the
        // query start.
        loadMessageFromDatabase(doJumpToLast, false);
    }

    private void refreshTitleOnMain() {
        recordView.refreshTitle();
    }

    @Override
    public void loadOneOlderPage(final ChatMessage lastRead, final ChatMessage targetMsg, final boolean usePull) {
        if (!AKeyManager.isSecurity() && !isPublicChat()) {
            Log.w(logTag, "not sec mode forbidden load msg-load-old");
            return;
        }
        if (topic != null) {
            return;
        }
        // Any page load still running is cancelled so only one page load at a time changes
        // chatItems.
        cancelPageLoader();
        oldPageLoader = new ResultObserver<Object[]>() {
            @Override
            public void onNext(Object obj[]) {
                // obj[0] holds the page and obj[1] tells whether message statuses are fetched for
                // it: loadOlderPageFromDb sends false for a database page with invalid seqs and
                // true for server pages.
                List<ChatMessage> messages = (List<ChatMessage>) obj[0];
                boolean loadStatus = (boolean) obj[1];
                if (messages != null && messages.size() > 0) {
                    // The first visible position and its pixel offset are taken before the list
                    // changes, then shifted by the rows put in front so the same message stays in
                    // view: firstP 3 with 20 rows prepended restores to 23, capped at
                    // chatItems.size().
                    int firstP = recordView.getFirstVisibleItemPosition();
                    int y = recordView.firstMessageItemFromTop();
                    int offset = removeOlderPage(messages);
                    if (offset > 0) {
                        offset = Math.min(chatItems.size(), firstP + offset);
                        recordView.positioningForAfterLoadOnePage(offset, y);
                    }
                    if (loadStatus) {
                        loadMessageStatus(messages.get(0).getmSeqNO(), messages.get(messages.size() - 1).getmSeqNO());
                    }
                } else {
                    Log.w(logTag, "no more message in db for loading older");
                }
                // The jump to targetMsg happens after the page is placed, and also when the page
                // was empty.
                if (targetMsg != null) {
                    jumpToMessage(targetMsg, false);
                }
            }

            @Override
            public void onError(Throwable e) {
                finishLoading();
                Log.w(logTag, "load older page message error");
                AkeyChatUtils.logException(e);
            }

            @Override
            public void onComplete() {
                Log.i(logTag, "load older page message complete");
                finishLoading();
            }

            // Disposal calls finishLoading too, the same as completion and error.
            @Override
            public void dispose() {
                super.dispose();
                finishLoading();
            }
        };
        // Database and server work runs on the io scheduler; the observer's callbacks run on the
        // main thread, where chatItems and recordView are changed.
        Observable.create((ObservableEmitter<Object[]> emitter) -> loadOlderPageFromDb(lastRead, usePull, emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(oldPageLoader);
    }

    /**
     * Loads the page older than max_seq straight from the server and inserts it above the current
     * rows, without dropping the newest page as loadOneOlderPage does.
     */
    @Override
    public void loadOneOlderPageFromServer(long max_seq) {
        if (!AKeyManager.isSecurity() && !isPublicChat()) {
            Log.w(logTag, "not sec mode forbidden load msg-load-old");
            return;
        }
        if (topic != null) {
            return;
        }
        cancelPageLoader();
        oldPageLoader = new ResultObserver<Object[]>() {
            @Override
            public void dispose() {
                super.dispose();
                finishLoading();
            }

            @Override
            public void onNext(Object obj[]) {
                List<ChatMessage> messages = (List<ChatMessage>) obj[0];
                if (messages != null && messages.size() > 0) {
                    int y = recordView.firstMessageItemFromTop();                           //get current view top offset
                    int p = recordView.getFirstVisibleItemPosition();                       //get current view first visible item-p
                    ChatMessageItem item = null;                                            //hold current visible item
                    // An anchor row is held only for p above 0 and inside the list; at p 0 there
                    // is no anchor and the list scrolls to firstInsertedP as returned.
                    if (p > 0 && chatItems != null && p < chatItems.size()) {
                        item = chatItems.get(p);
                    }
                    int firstInsertedP = insertOlderPage(messages);                         //insert older page and get inserted p
                    if (item != null) {
                        int i = chatItems.indexOf(item);                                    //we get index after item inserted
                        Log.i(logTag, "firstVisibleItemPosition is " + p + ",scrollIndex is " + firstInsertedP + ", i is " + i);
                        // If the anchor ended up below the inserted position, the list goes to the
                        // row just above it: with firstInsertedP 0 and the anchor now at 25, it is
                        // positioned at 24 with the saved offset y.
                        if (firstInsertedP < i) {
                            firstInsertedP = i - 1;                                         //come back to old item
                        }
                    }
                    recordView.positioningForAfterLoadOnePage(firstInsertedP, y);           //scroll to inserted position
                    loadMessageStatus(messages.get(0).getmSeqNO(), messages.get(messages.size() - 1).getmSeqNO());
                } else {
                    // A null or empty page loads the cleared-history tips instead of
                    // repositioning.
                    loadClearHistoryTips();
                    Log.w(logTag, "no more message in db for loading older");
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.w(logTag, "load older page message error");
                finishLoading();
                AkeyChatUtils.logException(e);
            }

            @Override
            public void onComplete() {
                Log.i(logTag, "load older page message complete");
                finishLoading();
            }
        };
        // Loading is marked, the refresh spinner shown and the RecyclerView layout frozen before
        // the request, so scrolling cannot move rows while the page is inserted; the observer
        // calls finishLoading on complete, error and dispose.
        setIsLoading(true);
        recordView.getPullRefreshLayout().setRefreshing(true);
        recordView.getRecyclerView().setLayoutFrozen(true);
        Observable.create((ObservableEmitter<Object[]> emitter) -> loadOlderPageFromServer(max_seq, emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this.oldPageLoader);
    }

    /**
     * Full reload: clears the pool, rebuilds chatItems from a database query, then optionally
     * pulls from the server and jumps to the newest message.
     */
    @Override
    public void loadMessageFromDatabase(boolean doJumpToLast, boolean ownerRefresh) {
        // Outside security mode and plain chat the list is emptied rather than left showing old
        // rows.
        if (!AKeyManager.isSecurity() && !isPublicChat()) {
            Log.w(logTag, "not sec mode forbidden load msg");
            clearMessageItems();
            return;
        }
        // Later steps read the pool (its newest message in onMessagesDone, its size in
        // onComplete), so it is emptied before this load fills it.
        AKApplication.clearAllNotices();
        messagePool.clear();
        Observable<List<ChatMessage>> chatMessageObserver;
        if (topic != null) {
            chatMessageObserver = MessageManager.getInstance().queryTopicListWithRx(withJid, topic.topic);
        } else {
            // tt stays 0 unless the new load mode is on, this is an owner refresh and sessionInfo
            // exists; then the session's read-local-message time is passed along with count 100.
            long tt = 0;
            if (!AkeyChatUtils.useOldLoadMsg(chatType) && ownerRefresh && sessionInfo != null) {
                tt = sessionInfo.getReadLocalMsgTime();
            }
            Log.i(logTag, "time is :" + tt);
            chatMessageObserver = MessageManager.getInstance().querySingleMessageListWithRx(withJid, tt, 100, chatType);
        }
        // onMessagesReload, onMessagesDone and transformMessages touch views and run on main;
        // red-packet, status and server-pull steps run on io, and doJumpLast sleeps on io so the
        // main thread is not blocked. Each list reaching doJumpLast yields at most one message id
        // for onNext.
        chatMessageObserver.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map(m -> onMessagesReload(m, ownerRefresh)).observeOn(Schedulers.io())
                .map(m -> handleRedPacketMessage(m)).observeOn(Schedulers.io())
                .map(m -> handleMessagesStatusFilter(m)).map(m -> handleMessagesStatus(m))
                .flatMap(m -> filterAndPull(m, ownerRefresh)).observeOn(AndroidSchedulers.mainThread())
                .map(m -> onMessagesDone(m, ownerRefresh)).map(m -> transformMessages(m)).observeOn(Schedulers.io())
                .flatMap(m -> doJumpLast(m)).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<String>() {
            @Override
            public void onComplete() {
                Log.i(logTag, "load-msg-complete");
                setIsLoading(false);
                // Fewer than 20 pooled messages after the load also loads the cleared-history
                // tips.
                if (messagePool.size() < 20) {
                    loadClearHistoryTips();
                }
                notifyLoadComplete(true);
            }

            @Override
            public void onError(Throwable t) {
                setIsLoading(false);
                t.printStackTrace();
                notifyLoadComplete(false);
            }

            @Override
            public void onNext(String jumpTo) {
                Log.i(logTag, "check thread-jump-to-msg:" + Thread.currentThread().getName() + ",r:" + jumpTo);
                jumpToMessage(jumpTo);
                setIsLoading(false);
            }
        });
    }


    @Override
    public List<ChatMessage> readOlderPageMessageFromDB(String with, String lastMsgTime) {
        // Older database page for withJid, built by getNormalSeqMsgsFromDB into ret; the result is
        // never null but may be empty.
        List<ChatMessage> ret = new ArrayList<>();
        getNormalSeqMsgsFromDB(lastMsgTime, ret);
        return ret;
    }

    @Override
    public List<ChatMessage> readNewerPageMessageFromDB(String with, String lastMsgTime) {
        // Count 20 after lastMsgTime; the result may be null or empty, which callers treat as no
        // newer rows.
        List<ChatMessage> msgList = MessageManager.getInstance().querySingleMessageList(with, lastMsgTime, 20, chatType);
        if (msgList == null || msgList.size() == 0) {
            Log.w(logTag, "has no more message-in-read-new,timestamp:" + lastMsgTime);
        }
        return msgList;
    }

    @Override
    public void loadOneNewerPage(final ChatMessage last, final ChatMessage newMsg) {
        if (!AKeyManager.isSecurity() && !isPublicChat()) {
            Log.w(logTag, "not sec mode forbidden load msg-load-new");
            return;
        }
        if (topic != null) {
            return;
        }
        cancelPageLoader();
        //1).load newer page message from db 2).if not exists pull more from server
        newPageLoader = new ResultObserver<List<ChatMessage>>() {
            @Override
            public void onNext(List<ChatMessage> newer) {
                if (newer != null && newer.size() > 0) {
                    // The row at the first visible position is held as an anchor; after the oldest
                    // page is removed and newer rows are appended, its new index is looked up so
                    // it stays at offset y. Repositioning happens only when removeOldestPage
                    // returned a value above 0.
                    int p = recordView.getFirstVisibleItemPosition();        //first visible item at the moment
                    int y = recordView.firstMessageItemFromTop();
                    ChatMessageItem item = chatItems.get(p);             //hold one item
                    int firstP = removeOldestPage();
                    addNewerPage(newer);
                    recordView.notifyDataChanged();
                    if (firstP > 0) {
                        if (p < chatItems.size()) {
                            int i = chatItems.indexOf(item);
                            recordView.positioningForAfterLoadOnePage(i, y);
                        } else {
                            Log.w(logTag, "illegal index:" + p);
                        }
                    }
                    // Statuses are loaded for the seq range from the page's first to last message.
                    loadMessageStatus(newer.get(0).getmSeqNO(), newer.get(newer.size() - 1).getmSeqNO());
                } else {
                    Log.w(logTag, "no more message in db for loading newer");
                }
                if (newMsg != null) {
                    jumpToMessage(newMsg, false);
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.w(logTag, "load newer page message error");
                finishLoading();
                AkeyChatUtils.logException(e);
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

        // Placing observeOn before subscribeOn still runs the load on io and the callbacks on
        // main, since subscribeOn affects the upstream subscription wherever it appears in the
        // chain.
        Observable.create((ObservableEmitter<List<ChatMessage>> emitter) -> loadNewerPageFromDb(last, emitter)).
                observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(newPageLoader);
    }

    @Override
    public void loadOneNewerPageFromServer(long nextSeq, long firstVisibleSeq, long lastVisibleSeq) {
        // Unlike the other loaders this one checks security mode only, not plain chat.
        if (!AKeyManager.isSecurity()) {
            Log.w(logTag, "not sec mode forbidden load msg");
            return;
        }
        if (topic != null) {
            Log.w(logTag, "topic mode do not load newer");
            return;
        }
        cancelPageLoader();
        newPageLoader = initSubscriberForNew(firstVisibleSeq, lastVisibleSeq);
        // Same busy state as loadOneOlderPageFromServer: loading flag, spinner and frozen layout.
        setIsLoading(true);
        recordView.getPullRefreshLayout().setRefreshing(true);
        recordView.getRecyclerView().setLayoutFrozen(true);
        Observable.create((ObservableEmitter<List<ChatMessage>> emitter) -> loadNewerPageFromServer(nextSeq, emitter)).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(newPageLoader);
    }

    /**
     * Main-thread step of the full load: empties or creates chatItems, adds the database rows
     * through addNewerMessages and gives the list to the adapter; the messages pass on unchanged.
     * The second argument receives ownerRefresh from the chain.
     */
    private List onMessagesReload(List messages, boolean doJumpToLast) throws Exception {
        Log.i(logTag, "check thread-msg-from-db-map:" + Thread.currentThread().getName());
        if (chatItems == null) {
            chatItems = new ArrayList<>();
        } else {
            chatItems.clear();
        }
        addNewerMessages(messages, doJumpToLast);
        recordView.inflateAdapter(chatItems);
        return messages;
    }

    /**
     * Runs on io; the list returned by RedPacketMessageManager replaces the input downstream.
     */
    private static List handleRedPacketMessage(List messages) throws Exception {
        return RedPacketMessageManager.newInstance().handleRedPacketMessageStatus(messages);
    }

    /**
     * The id is emitted only when one was stored, then the source completes, so onNext in
     * loadMessageFromDatabase never receives null; with null the chain just completes.
     */
    private static void emitNonNull(String jumpTo, ObservableEmitter<String> emitter) throws Exception {
        if (jumpTo != null) {
            emitter.onNext(jumpTo);
        }
        emitter.onComplete();
    }

    /**
     * wait until some moment for list view switched to an appropriate position
     */
    private Observable<String> doJumpLast(List ret) throws Exception {
        // Runs on io. The stored id is taken and cleared at once, so a later load cannot jump to
        // it again; the 1.2 second sleep blocks this io thread, not the main thread, before the id
        // is emitted.
        Log.i(logTag, "check thread-wait-for-jump-to-msg:" + Thread.currentThread().getName());
        setIsLoading(false);
        String jumpTo = this.jumpTo;
        this.jumpTo = null;
        try {
            Thread.sleep(1200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return Observable.create((ObservableEmitter<String> emitter) -> emitNonNull(jumpTo, emitter));
    }

    private List transformMessages(List messages) throws Exception {
        // Topic views skip this. While pullEnabled is set, the activity, which must be a
        // BaseChatActivity, is asked once to maybe transform messages, and clearing the flag makes
        // later reloads skip it.
        if (topic != null) {
            return messages;
        }
        Log.i(logTag, "check thread-transmit-msg:" + Thread.currentThread().getName());
        if (pullEnabled) {
            BaseChatActivity activity1 = (BaseChatActivity) context;
            activity1.maybeTransformMessage();
            pullEnabled = false;
        }
        return messages;
    }

    /**
     * Main-thread step after the server pull: messages here are the pulled rows (or an empty
     * list), not the database rows already added by onMessagesReload.
     */
    private List onMessagesDone(List messages, boolean doJumpLast) throws Exception {
        Log.i(logTag, "check thread-msg-pull-over:" + Thread.currentThread().getName());
        // A jump target is set only when the last row is cut off; the old load mode jumps right
        // away, the new mode leaves the id in jumpTo for doJumpLast to use after its wait.
        if (!recordView.checkIsLastItemCompleteVisible()) {
            IMMessage last = messagePool.getNewestMessage();
            if (last != null) {
                // When the newest pooled message is a bot "create" message and doJumpLast
                // (carrying ownerRefresh) is true, the stop button is shown.
                if ("bot".equals(last.getChatType()) && "create".equals(last.getBot_type()) && doJumpLast) {
                    recordView.showOrHideStopBtn("create".equals(last.getBot_type()));
                }
                if (AkeyChatUtils.useOldLoadMsg(chatType)) {
                    jumpToMessage(last.getUniqueId());
                } else {
                    jumpTo = last.getUniqueId();
                }
            } else {
                Log.w(logTag, "msg is null");
            }
        }
        if (messages == null || messages.size() == 0) {
            Log.w(logTag, "messages is null");
            return new ArrayList();
        }
        // removed is the row count before appending, i.e. where the pulled rows begin. When rows
        // existed and addNewerPage reports a positive insert start, a history hint row goes at
        // that boundary: 40 existing rows put the hint at index 40, just before the first pulled
        // row.
        int removed = chatItems.size();
        int insertStart = addNewerPage(messages);
        if (removed > 0 && insertStart > 0) {
            chatItems.add(removed, createHistoryMessageHint());        //add a special item to detect load more history item
            recordView.notifyDataChanged();
        }
        // Both branches scroll to the last row with the same arguments; only the logging differs.
        if (removed <= 0) {
            recordView.positioningMessageListView(chatItems.size() - 1, false, 0);                            //first enter this.
        } else {
            Log.i(logTag, "pulled some message and position list view to p:" + removed);
            recordView.positioningMessageListView(chatItems.size() - 1, false, 0);
            Log.i(logTag, "pulled some message ,after list view first p:" + recordView.getFirstVisibleItemPosition()
                    + ",total count:" + chatItems.size());
        }
        // Statuses are loaded for the pulled seq range; messages cannot be empty here since that
        // case returned above.
        if (messages.size() != 0) {
            loadMessageStatus(((ChatMessage) messages.get(0)).getmSeqNO(),
                    ((ChatMessage) messages.get(messages.size() - 1)).getmSeqNO());
        }
        return messages;
    }

    @Override
    public boolean needShowEncryption() {
        return AKeyManager.isSecurity() || isPublicChat();
    }

    /**
     * Keeps the loaded messages that the watch filter lets through (all of them unless one sender
     * alone is watched).
     */
    private List handleMessagesStatusFilter(List messages) {
        if (messages == null || !isWatchingSingleObject()) {
            return messages;
        }
        List<ChatMessage> kept = new ArrayList<>();
        for (Object message : messages) {
            if (passesWatchFilter((ChatMessage) message)) kept.add((ChatMessage) message);
        }
        return kept;
    }

    /**
     * Drops the newest page to keep the list bounded, then puts the older page in front; returns
     * how many rows were put in front.
     */
    private int removeOlderPage(List<ChatMessage> olderPage) {
        removeNewestPage();
        return prependOlderMessages(olderPage);
    }

    private List<ChatMessage> handleMessagesStatus(List messages) throws Exception {
        // Io step; topic views skip it. Statuses of the loaded rows are handled first, then the
        // reference message map is built.
        Log.i(logTag, "check thread-pull-msg-status-map:" + Thread.currentThread().getName());
        if (topic != null) {
            return messages;
        }
        handleMessageStatusAfterLoadDB(messages);
        initRefMsgMap();
        return messages;
    }

    private ObservableSource<List<ChatMessage>> filterAndPull(List<ChatMessage> list, boolean filterPool) throws Exception {
        // Wraps the server pull so flatMap subscribes to it on the io thread delivering the list;
        // the second argument is ownerRefresh.
        return Observable.create((ObservableEmitter<List<ChatMessage>> emitter) -> pullMessagesFromServer(list, filterPool, emitter));
    }

    /**
     * Decides whether the server is asked after the database load and emits the rows to append: an
     * empty list when nothing is pulled, the pull is skipped, or this is the first pull.
     */
    private void pullMessagesFromServer(List<ChatMessage> messages, boolean ownerRefresh,
                                        ObservableEmitter<List<ChatMessage>> emitter) throws Exception {
        Log.i(logTag, "check thread-msg-pull-msg-from-server:" + Thread.currentThread().getName());
        if (topic != null) {
            emitter.onNext(new ArrayList<>());
            emitter.onComplete();
            return;
        }
        // Marks loading; doJumpLast and the full-load observer clear it again.
        setIsLoading(true);
        int dbCount = messages != null ? messages.size() : 0;
        if (sessionInfo == null) {
            Log.w(logTag, "null session info");
            emitter.onNext(new ArrayList<>());
            emitter.onComplete();
            return;
        }
        long fetchedLastSeqNo = sessionInfo.getFetchedLastSeqNo();
        // A fetched last seq below 1 is replaced by the biggest seq in the pool: 0 with pool
        // maximum 57 becomes 57.
        if (fetchedLastSeqNo < 1) {
            Log.w(logTag, "last fetch is illegal:" + fetchedLastSeqNo);
            ChatMessage tmp = messagePool.getBiggestSeqNOMessage();
            if (tmp != null) {
                fetchedLastSeqNo = tmp.getmSeqNO();
            }
        }
        long max_seq = sessionInfo.getLastMessageSeqNo();
        Log.w(logTag, "local last seqNO:" + fetchedLastSeqNo + ", server last seqNO:" + max_seq);
        // When local and server last seq agree, they are compared with the newest visible local
        // message; a mismatch is only logged.
        if (fetchedLastSeqNo == max_seq) {
            ChatMessage maxMsg = MessageManager.getMaxmiumSeqVisibleMessage(withJid);
            long maxSeqLocal = maxMsg != null ? maxMsg.getmSeqNO() : 0;
            if (maxSeqLocal != fetchedLastSeqNo) {
                Log.w(logTag, withJid + " local max seqNo " + maxSeqLocal + ",but session local last seqNo " + fetchedLastSeqNo);
            }
        }
        int unread = sessionInfo.getUnread();
        long readServerSeq = sessionInfo.getReadServerSeq();
        List<ChatMessage> pulledMsg = null;
        // Old load mode pulls whenever the local last seq trails the server's, passing start
        // max_seq + 20 and count -40 (server last 60 gives 80 and -40); the new mode pulls only
        // when the database gave no rows and the server last seq is above 0.
        if (AkeyChatUtils.useOldLoadMsg(chatType)) {
            if (fetchedLastSeqNo < max_seq) {
                if (getSessionInfo() != null) {
                    String sessionId = getSessionInfo().getSessionId();
                    // A preload still running for this session ends the step with an empty list;
                    // otherwise any queued preload task for it is removed before the pull.
                    if (MessageManager.isPreloadSessionMessage(sessionId)) {
                        emitter.onNext(new ArrayList<>());
                        emitter.onComplete();
                        return;
                    }
                    MessageManager.removePreloadTask(sessionId);
                }
                pulledMsg = MessageManager.pullSingleChatMessage(sessionInfo.getSessionId(), max_seq + 20, -40, chatType);
            }
        } else if (dbCount == 0) {
            Log.i(logTag, "load msg from db empty,try to server,lastServerSeqNO:" + max_seq + ",unRead:" + unread
                    + ",readServerSeq:" + readServerSeq);
            String sessionId = sessionInfo.getSessionId();
            if (max_seq > 0) {
                if (MessageManager.isPreloadSessionMessage(sessionId)) {
                    Log.i(logTag, "isFetching ,drop try,just wait");
                    emitter.onNext(new ArrayList<>());
                    emitter.onComplete();
                    return;
                }
                MessageManager.removePreloadTask(sessionId);
                // The new-mode pull uses the overload taking server last seq, unread count and
                // read server seq.
                pulledMsg = pullMessagesFromServer(max_seq, unread, readServerSeq, false);
            }
        }
        if (pulledMsg != null) {
            Log.i(logTag, "pull message count:" + pulledMsg.size());
            // The reload started below calls this method again with initialLoad false, so later
            // pulls are emitted directly.
            if (initialLoad) {
                // the first pull reloads everything from db instead of emitting the pulled page
                initialLoad = false;
                emitter.onNext(new ArrayList<>());
                emitter.onComplete();
                loadMessageFromDatabase(true, !AkeyChatUtils.useOldLoadMsg(chatType) && ownerRefresh);
            } else {
                emitter.onNext(pulledMsg);
            }
        } else {
            emitter.onNext(new ArrayList<>());
        }
        emitter.onComplete();
    }

    /**
     * Runs on io. Rows newer than lastRead come from the database when there are any; the server
     * is asked only when the database gave none and sessionInfo exists, starting right after the
     * fetched last seq.
     */
    private void loadNewerPageFromDb(ChatMessage lastRead, ObservableEmitter emitter) {
        setIsLoading(true);
        int dbCount = 0;
        List<ChatMessage> inDb = null;
        if (lastRead != null) {
            inDb = readNewerPageMessageFromDB(withJid, lastRead.getTimestamp());
            dbCount = inDb != null ? inDb.size() : 0;
        }
        if (dbCount > 0) {
            emitter.onNext(inDb);
        }
        if (sessionInfo != null && dbCount <= 0) {
            // The pool's biggest seq stands in for a missing fetched last seq; with neither,
            // nothing is pulled.
            long fetchedLastSeqNo = sessionInfo.getFetchedLastSeqNo();
            if (fetchedLastSeqNo < 1) {
                ChatMessage tmp = messagePool.getBiggestSeqNOMessage();
                if (tmp != null) {
                    fetchedLastSeqNo = tmp.getmSeqNO();
                }
            }
            if (fetchedLastSeqNo < 1) {
                Log.w(logTag, "seq no is illegal so do not load message");
                emitter.onComplete();
                return;
            }
            long max_seq = sessionInfo.getLastMessageSeqNo();
            Log.i(logTag, "load from db:" + dbCount + ",last seq NO:" + max_seq + ",seqNO:" + fetchedLastSeqNo);
            // dbCount is 0 on this path, so the count is 20: fetched last seq 120 asks from 121
            // for 20.
            List<ChatMessage> pulledList = MessageManager.pullSingleChatMessage(sessionInfo.getSessionId(),
                    fetchedLastSeqNo + 1, 20 - dbCount, chatType);
            //check is consist
            if (!AkeyChatUtils.useOldLoadMsg(chatType) && pulledList != null && pulledList.isEmpty() && sessionInfo != null) {
                fixLocalLastSeq(fetchedLastSeqNo);
            }
            if (pulledList != null && pulledList.size() > 0) {
                // Rows beyond 20 are dropped before emitting.
                pulledList = pulledList.size() > 20 ? pulledList.subList(0, 20) : pulledList;
                emitter.onNext(pulledList);
            } else {
                Log.w(logTag, "load from sever nothing-newer page");
            }
            emitter.onComplete();
        } else {
            Log.w(logTag, "session info is null do not pull more message or for load count :" + dbCount);
            emitter.onComplete();
        }
    }

    /**
     * Pulls 20 messages from nextSeq + 1 when nextSeq is above 1, otherwise just completes;
     * max_seq is only logged and the caller sets the loading state.
     */
    private void loadNewerPageFromServer(long nextSeq, ObservableEmitter emitter) {
        Log.w(logTag, "we set is loading is true");
        if (sessionInfo == null) {
            Log.w(logTag, "session info is null do not pull more message");
            emitter.onComplete();
            return;
        }
        long max_seq = sessionInfo.getLastMessageSeqNo();
        Log.i(logTag, "last seq NO:" + max_seq + ",seqNO:" + nextSeq);
        if (nextSeq > 1) {
            List<ChatMessage> pulledList = MessageManager.pullSingleChatMessage(sessionInfo.getSessionId(), nextSeq + 1, 20, chatType);
            if (pulledList != null && pulledList.size() > 0) {
                pulledList = pulledList.size() > 20 ? pulledList.subList(0, 20) : pulledList;
                emitter.onNext(pulledList);
            } else {
                Log.w(logTag, "load from sever nothing-newer page");
            }
        }
        emitter.onComplete();
    }

    /**
     * Older page for loadOneOlderPage. A database page whose seqs are not all valid is patched
     * with updateLostSeqWithMessage and emitted with status loading off, and the server is not
     * asked. A database page with valid seqs is not emitted; like an empty one, it leads to a
     * server pull, but only when usePull is set.
     */
    private void loadOlderPageFromDb(ChatMessage lastRead, boolean usePull, ObservableEmitter emitter) {
        setIsLoading(true);
        int loadCount = 0;
        List<ChatMessage> messageFromDB = null;
        if (lastRead != null) {
            messageFromDB = readOlderPageMessageFromDB(withJid, lastRead.getTimestamp());
            loadCount = messageFromDB != null ? messageFromDB.size() : 0;
        }
        boolean seqOk = isAllSeqValid(messageFromDB);
        if (loadCount > 0 && !seqOk) {
            updateLostSeqWithMessage(messageFromDB, lastRead);
            Object[] obj = new Object[2];
            obj[0] = messageFromDB;
            obj[1] = false;
            emitter.onNext(obj);
        }
        if (sessionInfo != null && (loadCount <= 0 || seqOk)) {
            if (!usePull) {
                Log.w(logTag, "do not need get from server");
                emitter.onComplete();
                return;
            }
            long first_seq = sessionInfo.getFirstMessageSeqNo();
            long fetchedFirstSeqNo = sessionInfo.getFetchedFirstSeqNo();
            // The pool's smallest seq stands in for a missing fetched first seq; with neither, the
            // load ends.
            if (fetchedFirstSeqNo < 1) {
                ChatMessage tmp = messagePool.getSmallestSeqNOMessage();
                if (tmp != null) {
                    fetchedFirstSeqNo = tmp.getmSeqNO();
                }
                Log.w(logTag, "illegal fetched first seq we modify it with pool's data");
            }
            if (fetchedFirstSeqNo < 1) {
                Log.w(logTag, "seq is illegal do not continue");
                emitter.onComplete();
                return;
            }
            Log.i(logTag, "load from db count:" + loadCount + ",first-server-seq NO:" + first_seq + ",seqNO:" + fetchedFirstSeqNo);
            // When the fetched first seq equals the server's first seq or is 1, it is checked
            // against the oldest visible local message (or the server last seq if there is none);
            // a difference replaces the fetched first seq in memory and through SessionManager
            // before the pull.
            if (first_seq == fetchedFirstSeqNo || fetchedFirstSeqNo == 1) {
                ChatMessage minMsg = MessageManager.getMinSeqVisibleMessage(withJid);
                long minSeqServer = minMsg != null ? minMsg.getmSeqNO() : sessionInfo.getLastMessageSeqNo();
                if (minSeqServer != fetchedFirstSeqNo) {
                    Log.w(logTag, withJid + "local min seqNo " + minSeqServer + ",but session local first seqNo " + fetchedFirstSeqNo);
                    sessionInfo.setFetchedFirstSeqNo(minSeqServer);
                    SessionManager.getInstance().updateSessionFetchedInfoSync(minSeqServer, sessionInfo.getFetchedLastSeqNo(), withJid);
                    fetchedFirstSeqNo = minSeqServer;
                }
            }
            // Pulls from just below the oldest fetched seq with count -20: fetched first 41 gives
            // start 40.
            List<ChatMessage> pulledMsg = MessageManager.pullSingleChatMessage(sessionInfo.getSessionId(), fetchedFirstSeqNo - 1,
                    -20, chatType);
            if (pulledMsg != null) {
                Log.i(logTag, "pull older page message count:" + pulledMsg.size());
                // An empty answer records the fetched first seq as the session's first seq, in
                // memory and stored; the empty page is still emitted, so the observer logs that
                // there is nothing older.
                if (pulledMsg.size() == 0) {
                    Log.i(logTag, "server pulledMsg size is 0,session first seq is " + sessionInfo.getFirstMessageSeqNo()
                            + ",session FetchedFirstSeqNo is " + fetchedFirstSeqNo + ",so change session first seq to " + sessionInfo.getFetchedFirstSeqNo());
                    sessionInfo.setFirstMessageSeqNo(fetchedFirstSeqNo);
                    SessionManager.getInstance().updateSessionFirstSeqInfoSync(fetchedFirstSeqNo, withJid);
                }
                Object[] obj = new Object[2];
                obj[0] = pulledMsg;
                obj[1] = true;
                emitter.onNext(obj);
            } else {
                Log.w(logTag, "load from server nothing-older page");
            }
            emitter.onComplete();
        } else {
            Log.w(logTag, "session info is null do not pull more older message or for load count:" + loadCount);
            emitter.onComplete();
        }
    }

    /**
     * Server-only older page for loadOneOlderPageFromServer. Unlike loadOlderPageFromDb it pulls
     * from oldestSeqNo itself, not oldestSeqNo - 1, with the same pool fallback when the given seq
     * is below 1.
     */
    private void loadOlderPageFromServer(long oldestSeqNo, ObservableEmitter emitter) {
        if (sessionInfo == null) {
            Log.w(logTag, "session info is null do not pull more older message ");
            emitter.onComplete();
            return;
        }
        if (oldestSeqNo < 1) {
            ChatMessage tmp = messagePool.getSmallestSeqNOMessage();
            if (tmp != null) {
                oldestSeqNo = tmp.getmSeqNO();
            }
            Log.w(logTag, "illegal fetched first seq we modify it with pool's data");
        }
        if (oldestSeqNo < 1) {
            Log.w(logTag, "seq is illegal do not continue");
            emitter.onComplete();
            return;
        }
        List<ChatMessage> pulledMsg = MessageManager.pullSingleChatMessage(sessionInfo.getSessionId(), oldestSeqNo,
                -20, chatType);
        if (pulledMsg != null) {
            Log.i(logTag, "pull older page message count:" + pulledMsg.size());
            // The flag is true here, while loadOneOlderPageFromServer's observer loads statuses
            // for any non-empty page without reading it.
            Object[] obj = new Object[2];
            obj[0] = pulledMsg;
            obj[1] = true;
            emitter.onNext(obj);
        } else {
            Log.w(logTag, "load from server nothing-older page");
        }
        emitter.onComplete();
    }

}
