/*
 * Keeps a chat's loaded history as a flat display list (chatItems) that mixes message items with
 * "time" separators, unread tips and history hints. A MessagePool keyed by unique id holds the
 * same messages. Every loading path changes both structures and then notifies the ChatView: full
 * rebuilds, newer or older pages, single inserts, sends and removals. Scroll callbacks compare
 * visible positions with the session's server seq numbers and its unsynced-seq tracker, then
 * either call the subclass loaders for older or newer pages or load a missing range from the
 * server. Background work is subscribed on the IO scheduler and applied on the Android main
 * thread. Status pulls copy read and delete states into pooled messages and hide quotes whose
 * target message has been deleted.
 */
package ak.im.presenter2;

import ak.im.module.AKSessionBean;
import ak.im.module.AKTopic;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageItem;
import ak.im.module.ChatMessageSorter;
import ak.im.module.ChatTimeStamp;
import ak.im.module.FeedbackSession;
import ak.im.module.IMMessage;
import ak.im.module.MessagePool;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.IBaseActivity;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.TimeUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.LocalizedStringUtil;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.asim.protobuf.Akeychat;

import ak.im.event.ChatMessageFlags;
import ak.im.event.ToastEvent;
import ak.im.event.MessageBox;
import ak.im.event.MessageListWrapper;
import ak.im.event.AttachSendProgressEvent;
import ak.im.event.ReloadListEvent;

import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.Observable;

import app.res.StringIds;

import ak.im.rx.NetworkUtils;

import app.chat.ChatPageUtils;

import util.MessageTypeChecker;

import ak.im.adapter.ChatView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ak.im.schedule.Schedulers;

import kotlin.Pair;
import kotlin.TypeCastException;

import org.greenrobot.eventbus.EventBus;

import ak.im.presenter.ChatMessageController;

import observer.ResultObserver;

/**
 * Abstract base for the chat record presenters. Subclasses supply database and server page
 * loading, the destroy rule, the encryption display mode and the name lookup. This class owns the
 * list and pool bookkeeping that those loaders feed into.
 */
public abstract class ChatRecordPresenter extends BasePresenter implements ChatMessageController {
    private String tag = "IChatRecordPresenterImpl";
    protected Context context;
    protected String withJid;
    protected ChatView recordView;
    protected IBaseActivity chatView;
    protected String chatType;
    /**
     * Set through setIsLoading. The drag handlers refuse to start another page load while it is
     * true. finishLoading and both cancel methods clear it.
     */
    protected boolean loading;
    /**
     * First visible position last handled by handleDownDragEvent. It starts at -1 so the first
     * callback is never treated as unchanged.
     */
    private int lastFirstPosition = -1;
    /**
     * Seq of the top item that last forced a down-drag reload while the first position stayed at
     * 0. This stops the same top seq from triggering a second reload.
     */
    private long lastDownDragSeq = -1;
    /**
     * End position last seen by handleUpDragEvent. A callback with the same value returns at once,
     * so repeated layout callbacks do not start loads.
     */
    private int lastEndPosition = -1;
    /**
     * In-flight load subscriptions. destroy disposes and nulls all three. cancelNewPageLoader and
     * cancelOldPageLoader only dispose theirs and reset the loading flag.
     */
    protected ResultObserver pendingLoader;
    protected ResultObserver<List<ChatMessage>> newPageLoader;
    protected ResultObserver<Object[]> oldPageLoader;
    /**
     * Filled lazily by getSessionInfo or initSession. Many paths return early or use fallbacks
     * when it is still null.
     */
    protected AKSessionBean sessionInfo;
    protected AKTopic topic;
    /**
     * Display list handed to the adapter by clearMessageItems through inflateAdapter. It is null
     * until then, so most readers check for null first.
     */
    protected List<ChatMessageItem> chatItems;
    protected boolean pullEnabled = true;
    /**
     * Gap in milliseconds (300,000) above which a time separator is inserted between neighbouring
     * messages. The test is strictly greater: messages 300,000 ms apart share a separator, while
     * 300,001 ms apart get a new one.
     */
    protected final long timeGapThreshold = 5 * 60 * 1000;// 五分钟
    /**
     * Messages currently loaded, keyed by unique id. Its smallest and biggest seq drive placement
     * in addOneMessageIntoChatView, and its size sets how much removeOldestPage trims.
     */
    protected MessagePool messagePool = null;

    /**
     * removeOldestPage sets this back to true after trimming the top.
     */
    protected boolean needLoadOlder = true;// 是否需要加载旧消息
    /**
     * removeNewestPage sets this back to true after trimming the bottom.
     */
    protected boolean needLoadNewer = true;// 是否需要加载新消息

    public String pendingUid = null;
    /**
     * Sender filter used by passesWatchFilter. It applies only while isWatchingSingleObject is
     * true.
     */
    protected String watchedObject = null;


    public ChatRecordPresenter(ChatView recordView, IBaseActivity chatView, String withJid, String chatType) {
        // A null view, activity or jid is rejected, while chatType may be null. The constructor
        // also clears the MessageManager-wide need-hide-ref set, which pullMessageStatus and
        // hideReferencingMessages fill while this presenter runs.
        if (recordView == null || chatView == null || withJid == null) {
            throw new IllegalArgumentException("params should not be null-in-chat-record-view");
        }
        this.withJid = withJid;
        this.chatView = chatView;
        this.context = chatView.getContext();
        this.recordView = recordView;
        messagePool = new MessagePool();
        this.chatType = chatType;
        MessageManager.getInstance().getNeedHideRefSet().clear();
    }

    /**
     * 处理消息撤回事件
     *
     * @param affectedJid 受影响的联系人
     * @param when        基准时间点
     */
    @Override
    public void handleJidGalneZa(String affectedJid, long when) {
        // Null jid or negative time is ignored. Otherwise every pooled message whose sender equals
        // or contains affectedJid and whose numeric timestamp is at or before when is removed
        // through removeMessage, which also updates the list. A non-numeric timestamp makes
        // Long.parseLong throw.
        if (affectedJid == null || when < 0) {
            Log.w(tag, "illegal params do not handle remote destroy");
            return;
        }
        Iterator<Map.Entry<String, ChatMessage>> iterator = messagePool.entrySet().iterator();
        Map.Entry<String, ChatMessage> next;
        while (iterator.hasNext()) {
            next = iterator.next();
            ChatMessage message = next.getValue();
            long timeLabel = Long.parseLong(message.getTimestamp());
            String from = message.getFrom();
            if (affectedJid.equals(from) || from.contains(affectedJid)) {
                if (timeLabel <= when) {
                    removeMessage(message);
                }
            }
        }
    }




    /**
     * Finds the list item whose message matches whichOne on both id and unique id, then swaps in
     * the new item. The second argument to updateItemView is the offset from the first visible row
     * plus one: position 12 with first visible 10 gives 3. whichOne must hold a ChatMessage, or
     * the cast throws.
     */
    @Override
    public void refreshItem(ChatMessageItem whichOne) {
        if (chatItems != null) {
            int position = -1;
            for (int i = 0; i < chatItems.size(); i++) {
                ChatMessageItem item = chatItems.get(i);
                Object value = item.getValue();
                if (value instanceof ChatMessage) {
                    ChatMessage chatMessage = (ChatMessage) value;
                    boolean compare = chatMessage.getId().equals(((ChatMessage) whichOne.getValue()).getId()) &&
                            chatMessage.getUniqueId().equals(((ChatMessage) whichOne.getValue()).getUniqueId());
                    if (compare) {
                        position = i;
                        break;
                    }
                }
            }
            if (position == -1) {
                Log.d(tag, "cannot find the view which needs to be updated: " + whichOne.getValue());
                return;
            }
            int start = recordView.getFirstVisibleItemPosition();
            chatItems.set(position, whichOne);
            recordView.updateItemView(position, position - start + 1);
        }
    }

    /**
     * 移除一条消息
     */
    @Override
    public void removeMessage(final ChatMessage chatMessage) {
        // The position comes from a list scan, so it does not depend on the pool removal that
        // follows.
        final int messagePosition = getMessagePosition(chatMessage);
        messagePool.removeOneMessage(chatMessage.getUniqueId());

        if (messagePosition != -1) {
            ChatMessageItem previous = null;
            if (messagePosition > 0) previous = chatItems.get(messagePosition - 1);
            final ChatMessageItem current = chatItems.get(messagePosition);
            final String previousType = previous == null ? null : previous.getType();

            // A separator or history hint directly above the message is dropped with it. For
            // example, [time, A] with A at position 1 loses both items.
            if ("time".equals(previousType) || "history_msg_hint".equals(previousType)) {
                chatItems.remove(previous);
            }

            chatItems.remove(current);

            recordView.afterRemoveMessage(chatMessage);

            recordView.notifyDataChanged(true);
        } else {
            Log.w(tag, "Can't find message in message pool,refresh all message," + chatMessage.toString());
            displayAllMessageInPool();
        }

        /** 把引用了该消息的聊天消息隐藏 */
        Observable.just(chatMessage).map(chatMessage1 -> {
            return hideReferencingMessages(chatMessage1);
        }).subscribeOn(Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ResultObserver<Boolean>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(Boolean aBoolean) {
                if(aBoolean) recordView.notifyDataChanged(true);

            }
        });
    }

    /**
     * 刷新当前显示的所有数据
     */
    @Override
    public void displayAllMessageInPool() {
        // Full rebuild: clear the list, take the displayable pool messages, sort them with
        // ChatMessageSorter and append them through addNewerPage, which inserts separators and
        // re-adds each to the pool. It then scrolls to the last item.
        clearMessageItems();
        List<ChatMessage> newPageMessages = assembleMessageList(messagePool);
        Collections.sort(newPageMessages, new ChatMessageSorter());
        addNewerPage(newPageMessages);
        recordView.notifyDataChanged();
        pushUpChatRecord();
    }

    @SuppressLint("CheckResult")
    @Override
    public void updateOneMessage(ChatMessage message) {
        // Copies status and attachment onto the pooled instance. It then widens the session's
        // fetched seq range to include this message: range 10..50 with seq 55 becomes 10..55, and
        // seq 4 makes it 4..50.
        if (message != null && this.messagePool != null) {
            ChatMessage one = messagePool.getOneMessage(message.getUniqueId());
            if (one != null) {
                one.updateStatus(message);
                one.setAttachment(message.getAttachment());
                // 判断会话的本地已经同步的seq范围是否要更新
                if(sessionInfo != null) {
                    if (sessionInfo.getFetchedLastSeqNo() < message.getmSeqNO()) {
                        sessionInfo.setFetchedLastSeqNo(message.getmSeqNO());
                    }
                    if(sessionInfo.getFetchedFirstSeqNo() > message.getmSeqNO()){
                        sessionInfo.setFetchedFirstSeqNo(message.getmSeqNO());
                    }
                }
            } else {
                Log.w(tag, " update message status failed :" + message);
            }
        } else {
            Log.w(tag, "other reason,update status failed:" + message + ",pool:" + messagePool);
        }

        // A zero-delay timer on the main scheduler moves the redraw to the main thread. It runs
        // even when the pool update failed. The position is looked up only when the timer fires.
        Observable.timer(0, TimeUnit.MILLISECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(aLong -> {
            notifyMessageChanged(message, aLong);
        });
    }

    /**
     * 导出话题
     */
    @Override
    public void exportTopic() {
        // Both a loaded list and a topic are required, otherwise a toast is shown. The file is
        // written on the IO scheduler and turned into a file message, which goes to the forwarding
        // flow on the main thread. The progress dialog is dismissed on completion or error.
        if (chatItems == null) {
            Log.w(tag, "messages is null pls check it");
            chatView.showToast(StringIds.nothing_topic_can_exported);
            return;
        }
        if (topic == null) {
            Log.w(tag, "topic is null pls check it");
            chatView.showToast(StringIds.nothing_topic_can_exported);
            return;
        }

        chatView.showPGDialog(StringIds.exporting);

        Observable.create(emitter -> {
            exportTopicToFile(emitter);
        }).map(s -> {
            File file = (File) s;
            return createExportMessage(file);
        }).subscribeOn(Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ResultObserver<ChatMessage>() {
            @Override
            public void onComplete() {
                chatView.dismissPGDialog();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                chatView.dismissPGDialog();
            }

            @Override
            public void onNext(ChatMessage chatMessage) {
                AkeyChatUtils.prepareTransmitMsg(chatMessage, chatView.getActivity());
            }
        });
    }

    /**
     * Exports only text items whose destroy mode is never_burn. Each becomes a formatted sender
     * and content line, a sender-time line and a blank line, all ended with CRLF. The sender name
     * is looked up from the part of from before '@'.
     */
    private void exportTopicToFile(ObservableEmitter emitter) throws Exception {
        StringBuilder stringBuilder = null;
        for (ChatMessageItem item : chatItems) {
            if ("text".equals(item.getType())) {
                ChatMessage textMessage = (ChatMessage) item.getValue();
                String content = textMessage.getContent();
                if (!"never_burn".equals(textMessage.getDestroy()))
                    continue;
                if (stringBuilder == null) stringBuilder = new StringBuilder();
                String[] splits = textMessage.getFrom().split("@");

                String displayNameIgnoreRemark = getDisplayNameIgnoreRemark(splits[0]);
                stringBuilder.append(LocalizedStringUtil.getString(chatView.getContext(), StringIds.topic_export_format, displayNameIgnoreRemark, content));
                stringBuilder.append("\r\n");
                String nowDateTime = TimeUtils.getFormatedTopicTime(context, Long.parseLong(textMessage.getTimestamp()));
                stringBuilder.append(LocalizedStringUtil.getString(chatView.getContext(), StringIds.topic_export_sender_time, nowDateTime));
                stringBuilder.append("\r\n");
                stringBuilder.append("\r\n");
            }
        }

        // When no text qualified, a toast event is posted and the stream completes without an
        // item, so no message is built or forwarded.
        if (stringBuilder == null) {
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.nothing_topic_can_exported));
            emitter.onComplete();
            return;
        }
        String topicName = topic.topic;
        // The topic name is cut to 64 characters before trimming and file-name cleanup, so the
        // trim applies to the shortened text.
        if (topicName.length() > 64) {
            topicName = topicName.substring(0, 64);
        }
        topicName = topicName.trim();
        String fileName = AkeyChatUtils.handleFileName(topicName);

        String exportedName = LocalizedStringUtil.getString(chatView.getContext(), StringIds.exported_topic_file_name, fileName);
        String cachePath = FileUtil.getGlobalCachePath();
        File exportedFile = new File(cachePath + exportedName);
        // Avoids overwriting an earlier export by trying name-1, name-2 and so on in the cache
        // directory until the file does not exist.
        int secondary = 1;
        while (exportedFile.exists()) {
            exportedName = LocalizedStringUtil.getString(chatView.getContext(), StringIds.exported_topic_file_name, fileName + "-" + secondary);
            exportedFile = new File(cachePath + exportedName);
            ++secondary;
        }
        try {
            FileUtil.write(exportedFile, new String(stringBuilder.toString().getBytes(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The emitted File is turned into a message by the map step in exportTopic.
        emitter.onNext(exportedFile);
        emitter.onComplete();
    }

    private static ChatMessage createExportMessage(File file) throws Exception {
        // Builds a file message for the exported path with destroy mode never_burn. The other
        // arguments are passed exactly as written.
        return MessageManager.getInstance().generateOneFileMessage(file.getAbsolutePath(), null, null, "never_burn", "", null, false, false);
    }

    /**
     * 判断是否是call相关消息
     *
     * @param chatType 聊天类型
     * @return
     */
    @Override
    public boolean isCallMsg(String chatType) {
        // Matches five call type strings. Comparing from the literal side means a null chatType
        // returns false instead of throwing.
        return "call".equals(chatType) || "sip_call".equals(chatType) || "ak_call".equals(chatType)
                || "ak_mcu_call".equals(chatType) || "voip_call".equals(chatType);
    }

    /**
     * 判断是否是频道类型
     *
     * @param chatType 聊天类型
     * @return
     */
    @Override
    public boolean isChannelLike(String chatType) {
        // Channel and bot chats count as channel-like. beforeOpCheckDelete and
        // beforeOpCheckGalneZa use this.
        return "channel".equals(chatType) || "bot".equals(chatType);
    }

    /**
     * 判断一个消息是否不显示
     *
     * @param message
     * @return
     */
    @Override
    public boolean isDoNotDisplayMessage(ChatMessage message) {
        // A null message counts as hidden. When needShowEncryption is false, any security value
        // containing "encryption" hides the message, and that already covers raw_encryption.
        // Status "hide" hides it in either mode. Every check runs, so each matching reason is
        // logged.
        if (message == null) {
            Log.w(tag, "message is null do not display it");
            return true;
        }
        boolean result = false;
        boolean secret = needShowEncryption();
        if (!secret && message.getSecurity().contains("encryption")) {
            result = true;
            Log.w(tag, "normal mode do not display encrypted message");
        }
        if (!secret && "raw_encryption".equals(message.getSecurity())) {
            result = true;
            Log.w(tag, "message is not decrypted do not display");
        }
        if ("hide".equals(message.getStatus())) {
            result = true;
            Log.w(tag, "message is hidden do not display it");
        }
        return result;
    }

    /**
     * Subclass rule that beforeOpCheckGalneZa uses to veto the operation for a message.
     */
    @Override
    public abstract boolean checkMessageCanBeDestroyed(ChatMessage message);

    /**
     * 判断这条消息是否可以操作
     *
     * @param message
     * @return
     */
    @Override
    public boolean isSkipThisMessage(ChatMessage message) {
        // Decides what stays out of the pool: null, raw_encryption messages, unsupported messages,
        // and messages in error status that already have a normal seq. Because && binds tighter
        // than ||, an unsupported message is skipped whatever its status.
        if (message == null) {
            Log.w(tag, "message is null");
            return true;
        }
        if (!"raw_encryption".equals(message.getSecurity())) {
            if ("error".equals(message.getStatus()) && message.hasNormalSeqNO() || !message.isSupportedMessage()) {
                Log.w(tag, "for some reason do not add msg into msg pool:" + message);
                return true;
            }
        } else {
            Log.w(tag, "encrypted msg:" + message);
            return true;
        }
        return false;
    }

    @Override
    public int getMessagePosition(ChatMessage message) {
        // Delegates to the unique-id scan. It returns -1 when the message or the list is null.
        if (message == null || this.chatItems == null) {
            Log.w(tag, "msg is null or items is null");
            return -1;
        }
        return getMessagePosition(message.getUniqueId());
    }

    @Override
    public int addOneMessageIntoChatView(ChatMessage message) {
        // Places one message by its seq against the pool's smallest and biggest seq, each taken as
        // 0 when the pool is empty. So with an empty pool any positive seq takes the addNewerPage
        // branch. Seq 0 or below is placed by timestamp instead. Every branch returns 0 except the
        // big-end middle insert, which returns 1.
        if (this.chatItems == null || message == null) return 0;

        int result = 0;
        long msgSeqNo = message.getmSeqNO();
        ChatMessage smallest = messagePool.getSmallestSeqNOMessage();
        ChatMessage biggest = messagePool.getBiggestSeqNOMessage();
        long smallTestSeq = smallest != null ? smallest.getmSeqNO() : 0;
        long biggestSeqNo = biggest != null ? biggest.getmSeqNO() : 0;
        if (msgSeqNo > 0) {// 先检查seq
            // A seq below the current smallest goes to the top. prependOlderMessages reports how
            // many items it added starting at index 0.
            if (msgSeqNo < smallTestSeq) {//加入旧页
                ArrayList<ChatMessage> chatMessages = new ArrayList<>(1);
                chatMessages.add(message);
                int count = prependOlderMessages(chatMessages);
                recordView.notifyItemAdded(0, count);
            } else if (msgSeqNo > biggestSeqNo) {// 加入新一页
                ArrayList<ChatMessage> list = new ArrayList<>(1);
                list.add(message);
                int count = addNewerPage(list);
                recordView.notifyItemAdded(chatItems.size() - count, count);
            } else {//找出对应的位置
                //从2端开始分别对两端进行检测
                // 如果距离小端近，则从小端向大端遍历，如果距离小端远则从大段向小段遍历
                long gapWithBig = Math.abs(biggestSeqNo - msgSeqNo);
                long gapWithSmall = Math.abs(smallTestSeq - msgSeqNo);
                int sizeOfItems = chatItems.size();
                ChatMessage prevMessage = null;
                boolean needInsertTime = false;
                // The scan starts from whichever end is closer. With pool seqs 100..200 and seq
                // 130, the gap to the small end is 30 against 70, so the scan runs from the top.
                if (gapWithSmall < gapWithBig) {// 小端
                    int index;
                    // Stops at the first message with a positive seq larger than the new one. If
                    // none is larger, index ends at the list size and the message is appended.
                    for (index = 0; index < sizeOfItems; index++) {
                        ChatMessageItem chatMessageItem = chatItems.get(index);
                        Object value = chatMessageItem.getValue();
                        if (value instanceof ChatMessage) {
                            ChatMessage theOne = (ChatMessage) value;
                            long seqNo = theOne.getmSeqNO();
                            if (seqNo > 0 && seqNo > msgSeqNo) {
                                break;
                            }
                        }
                    }

                    // When the item just above the insertion point is a time separator, it is
                    // re-stamped with the new message's time and redrawn, since the new message
                    // becomes the first one under it. Index 1 and lower are excluded.
                    if (index > 1) {
                        ChatMessageItem chatMessageItem = chatItems.get(index - 1);
                        if ("time".equals(chatMessageItem.getType())) {
                            ChatTimeStamp timeStamp = (ChatTimeStamp) chatMessageItem.getValue();
                            timeStamp.timeStampLong = Long.parseLong(message.getTimestamp());
                            timeStamp.timeStampStr = TimeUtils.getMDHM(timeStamp.timeStampLong);
                            recordView.notifyItemChanged(index - 1);
                        }
                    }

                    ChatMessageItem item = createMessageItem(message);

                    // This path never creates a new separator. The pool is updated before the item
                    // goes into the list.
                    addMessageIntoMessagePool(message);
                    chatItems.add(index, item);
                    recordView.notifyItemAdded(index);
                } else {// 大端
                    // Scans down to index 1 for the nearest message with a positive seq below the
                    // new one. prevMessage keeps the last message inspected even without a match,
                    // and with no match index ends at 0, so the insert lands at 1.
                    int index = sizeOfItems - 1;
                    for (; index > 0; index--) {
                        ChatMessageItem chatMessageItem = chatItems.get(index);
                        Object value = chatMessageItem.getValue();
                        if (value instanceof ChatMessage) {
                            prevMessage = (ChatMessage) value;
                            long seqNo = prevMessage.getmSeqNO();
                            if (seqNo > 0 && seqNo < msgSeqNo) {//找到了对应的位置的前一条消息
                                break;
                            }
                        }
                    }

                    // 看有没有时间戳标签
                    index++;// 插入的位置
                    long aboutTime = 0;
                    long currentMsgTime = 0;
                    try {
                        if (prevMessage != null) {
                            aboutTime = Long.parseLong(prevMessage.getTimestamp());
                        }
                        currentMsgTime = Long.parseLong(message.getTimestamp());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // A separator goes in when the new message is more than timeGapThreshold after
                    // prevMessage. For example, prev at 1,000,000 and new at 1,400,000 gives
                    // 400,000 > 300,000. The view is then told about two items, otherwise one.
                    if (aboutTime > 0 && currentMsgTime - aboutTime > timeGapThreshold) {
                        ChatMessageItem time = createTimestampItem(TimeUtils.getMDHM(currentMsgTime), currentMsgTime);
                        chatItems.add(index, time);
                        needInsertTime = true;
                        ++result;
                    }
                    ChatMessageItem item = createMessageItem(message);
                    addMessageIntoMessagePool(message);
                    int insertIndex = needInsertTime ? index + 1 : index;
                    chatItems.add(insertIndex, item);
                    recordView.notifyItemAdded(index, result+1);
                    return 1;
                }
            }
        } else {//添加到最后
            // A message without a seq is placed by timestamp. It goes after the last message with
            // an earlier positive time, or at the end when its own time is missing or zero.
            long mdhmLongValue = 0;
            try {
                mdhmLongValue = Long.parseLong(message.getTimestamp());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if(mdhmLongValue > 0){
                int index;
                // If no earlier message exists, the loop ends at 0 and the message is inserted at
                // the very top. Index 0 itself is never inspected.
                for (index = chatItems.size() - 1; index > 0; index--) {
                    ChatMessageItem chatMessageItem = chatItems.get(index);
                    Object value = chatMessageItem.getValue();
                    if (value instanceof ChatMessage) {
                        ChatMessage theOne = (ChatMessage) value;
                        long prevMessageSendTime = 0;
                        try {
                            prevMessageSendTime = Long.parseLong(theOne.getTimestamp());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if(prevMessageSendTime > 0 && prevMessageSendTime < mdhmLongValue){
                            index++;
                            break;
                        }
                    }
                }

                ChatMessageItem item = createMessageItem(message);
                addMessageIntoMessagePool(message);

                chatItems.add(index, item);
                recordView.notifyItemAdded(index);
            }else{
                ChatMessageItem item = createMessageItem(message);
                addMessageIntoMessagePool(message);
                chatItems.add(item);
                recordView.notifyItemAdded(chatItems.size()-1);
            }
        }
        return result;
    }

    /**
     * 清空消息列表的所有消息
     */
    protected void clearMessageItems() {
        // The first call creates the list and binds it to the adapter. Later calls clear that same
        // instance, so the adapter keeps seeing the list it was given.
        if (chatItems == null) {
            chatItems = new ArrayList<>();
            recordView.inflateAdapter(chatItems);
        } else {
            chatItems.clear();
            recordView.notifyDataChanged();
        }
    }

    /**
     * 添加新的页面
     *
     * @param page 将要加入的新的页数
     */
    protected int addNewerPage(List<ChatMessage> page) {
        // Plain append with no unread tips.
        return addNewerMessages(page, false);
    }

    /**
     * 添加新的消息列表
     *
     * @param page
     * @param needAddUnreadTips 是否需要添加tips
     */
    protected int addNewerMessages(List<ChatMessage> page, boolean needAddUnreadTips) {
        // Appends in page order and adds each message to the pool after its item. Returns the
        // number of list items added, counting separators and any tip.
        if (page == null || page.size() == 0) {
            Log.w(tag, "newer page is empty");
            return 0;
        }

        int result = 0;
        int size = page.size();
        boolean needLookforUnreadTips = false;
        boolean meOfMe = UserManager.getInstance().getUserMe().getJID().equals(withJid);

        // In the new load mode with tips requested, one unread_tips item goes in before the first
        // message whose seq exceeds the session's read server seq, except in a chat with oneself.
        // For example, read seq 40 and page seqs 38, 39, 41, 42 put the tip before 41.
        if (!AkeyChatUtils.useOldLoadMsg(chatType) && needAddUnreadTips) {
            boolean tipsAddFlag = false;
            AKSessionBean sessionInfo = getSessionInfo();
            if (sessionInfo != null) {
                needLookforUnreadTips = true;
            }
            // -1 when there is no session. needLookforUnreadTips is then false, so the value is
            // never compared.
            long readServerSeq = needLookforUnreadTips ? sessionInfo.getReadServerSeq() : -1;
            // Add tips and new message
            for (int i = 0; i < size; ++i) {
                ChatMessage chatMessage = page.get(i);
                if (needLookforUnreadTips && !tipsAddFlag &&
                        chatMessage.getmSeqNO() > readServerSeq && !meOfMe) {
                    ChatMessageItem tipsItem = createUnreadTipsItem();
                    chatItems.add(tipsItem);
                    ++result;
                    tipsAddFlag = true;

                }
                result += appendNewMessage(chatMessage);
                addMessageIntoMessagePool(chatMessage);
            }
        } else {
            // Add new message
            for (int i = 0; i < size; ++i) {
                ChatMessage chatMessage = page.get(i);
                result += appendNewMessage(chatMessage);
                addMessageIntoMessagePool(chatMessage);
            }
        }

        return result;
    }

    /**
     * 直接追加消息
     *
     * @param chatMessage 一条消息对象
     * @return 增加的条目
     */
    private int appendNewMessage(ChatMessage chatMessage) {
        // Appends one message at the end and returns 0, 1 or 2 items added. Skipped or hidden
        // messages, and messages whose unique id is already in the list, add nothing.
        int result = 0;
        int currentItemCount = chatItems.size();
        if (isSkipThisMessage(chatMessage) || isDoNotDisplayMessage(chatMessage)) {
            Log.w(tag, "for some reason skip this message-add-new:" + chatMessage);
            return result;
        }

        ChatMessageItem chatMessageItem = createMessageItem(chatMessage);
        // A separator starts the list when it is empty or holds only an unread_tips item, so the
        // first message always has a time above it.
        boolean needAddTimestamp = (currentItemCount == 0);
        if(currentItemCount == 1){
            String type = chatItems.get(0).getType();
            if("unread_tips".equals(type)){
                needAddTimestamp = true;
            }
        }
        // Parsed outside the try block, so a non-numeric timestamp here propagates to the caller.
        final long messageTime = Long.parseLong(chatMessage.getTimestamp());
        if (needAddTimestamp) {
            ChatMessageItem timeItem = createTimestampItem(TimeUtils.getMDHM(messageTime), messageTime);
            if (isItemAddable(chatMessageItem)) {
                chatItems.add(timeItem);
                chatItems.add(chatMessageItem);
                result += 2;
            }
        } else {
            // The last item decides. After a message, the time gap is checked. After a separator
            // or any other item, such as tips, the message is appended without a new separator.
            ChatMessageItem prevItem = chatItems.get(currentItemCount-1);
            try {
                Object value = prevItem.getValue();
                if (value instanceof ChatMessage) {
                    long breakTime = Long.parseLong(((ChatMessage) value).getTimestamp());
                    long currentMessageTime = Long.parseLong(chatMessage.getTimestamp());
                    long gap = currentMessageTime -  breakTime;
                    // For example, the previous message at 0 and this one at 360,000 ms gives a
                    // gap of 360,000 > 300,000, so the list gains [time, message].
                    if (gap > timeGapThreshold) {
                        if (isItemAddable(chatMessageItem)) {
                            ChatMessageItem timeItem = createTimestampItem(TimeUtils.getMDHM(currentMessageTime), currentMessageTime);
                            chatItems.add(timeItem);
                            chatItems.add(chatMessageItem);
                            result += 2;
                        }
                    } else {
                        if (isItemAddable(chatMessageItem)) {
                            chatItems.add(chatMessageItem);
                            ++result;
                        }
                    }
                } else if (value instanceof ChatTimeStamp) {
                    if (isItemAddable(chatMessageItem)) {
                        chatItems.add(chatMessageItem);
                        ++result;
                    }
                } else {
                    if (isItemAddable(chatMessageItem)) {
                        chatItems.add(chatMessageItem);
                        ++result;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 判断一个条目是否是可添加的
     *
     * @param chatMessageItem 一个新的条目
     * @return 如果该条目不是消息或者消息没有在当前消息列表中则可添加
     */
    protected boolean isItemAddable(ChatMessageItem chatMessageItem) {
        // Non-message items are always addable. A message is addable only when no list item has
        // its unique id, found by a linear scan from the bottom.
        boolean result;
        Object value = chatMessageItem.getValue();
        if(value instanceof ChatMessage){
            result = getMessagePosition((ChatMessage)value) == -1;
        }else{
            result = true;
        }
        return result;
    }

    /**
     * 初始化ref消息池
     */
    protected void initRefMsgMap() {
        // Loads up to 100 referenced messages for this chat into MessageManager's ref map, keyed
        // by unique id. Existing entries with the same key are overwritten.
        List<ChatMessage> chatMessages = MessageManager.getInstance().queryRefMessageListWithLimit(withJid, 100);
        if(chatMessages != null) {
            Log.i(tag, "initRefMsgMap size:" + chatMessages.size()+",with is "+withJid);
            for(ChatMessage chatMessage:chatMessages){
                MessageManager.getInstance().getRefMsgMap().put(chatMessage.getUniqueId(), chatMessage);
            }
        }
    }

    /**
     * 插入一页老消息
     *
     * @param page
     * @return
     */
    protected int insertOlderPage(List<ChatMessage> page) {
        // The insert index is computed once by ChatPageUtils. The page is then inserted from last
        // to first at that index, so each earlier message lands above the later one and order is
        // kept. For example, [A, B, C] at index 0 goes C, then B, then A, giving [A, B, C].
        if (page == null || page.size() == 0) {
            Log.w(tag, "older page is empty");
            return 0;
        }

        int result = 0;
        int size = page.size();
        int insertIndex = ChatPageUtils.getInsertIndex(page, chatItems);
        // Add new message
        for (int i = size - 1; i >= 0; --i) {
            result += insertOlderMessage(page.get(i), insertIndex);
        }
        recordView.notifyDataChanged();
        // Returns insertIndex plus the items added, which is the position just below the new
        // block.
        return insertIndex + result;
    }

    /**
     * 加入新一页的数据
     *
     * @param page
     * @return
     */
    protected int insertNewPage(List<ChatMessage> page, long needLoadPageSeq) {
        if (page == null || page.size() == 0) {
            Log.w(tag, "older page is empty");
            return 0;
        }

        Pair<Integer,Boolean> pair;
        int result = 0;
        int size = page.size();
        // ChatPageUtils returns an index and a flag for appending at the end. Appending walks the
        // page forward, while inserting at a fixed index walks it backward; both give ascending
        // order.
        pair = ChatPageUtils.getInsertIndexForNewPage(page, chatItems);

        if(pair.getSecond()){
            for (int i = 0; i < size;++i) {
                ChatMessage message = page.get(i);
                result += insertMessageAt(message,pair);
            }
        }else{
            for (int i = size - 1; i >= 0; --i) {
                ChatMessage message = page.get(i);
                result += insertMessageAt(message,pair);
            }
        }

        recordView.notifyDataChanged();
        // The same shape as insertOlderPage's return: the start index plus the items added.
        return pair.getFirst() + result;
    }

    /**
     * 插入一条旧消息
     *
     * @param message
     * @param insertIndex
     * @return
     */
    protected int insertOlderMessage(ChatMessage message, int insertIndex) {
        // Skips hidden, skipped or already pooled messages. Otherwise it adds the message to the
        // pool and inserts it at insertIndex. insertIndex must be below the list size, because
        // chatItems.get at that index must succeed.
        int result = 0;
        if (isSkipThisMessage(message) || isDoNotDisplayMessage(message)) {
            Log.w(tag, "for some reason skip this message-add-old:" + message);
            return result;
        }

        if(checkWhetherMessageInPool(message)){
            Log.w(tag,"message already in pool do not add it again");
            return result;
        }

        ChatMessageItem chatMessageItem;
        ChatMessageItem current;
        String lastTime;
        long lastTimeLong;
        addMessageIntoMessagePool(message);
        chatMessageItem = createMessageItem(message);
        long currentTime = Long.parseLong(message.getTimestamp());

        // 聊天条目为空
        if (chatItems.size() == 0) {
            ChatMessageItem time = createTimestampItem(TimeUtils.getMDHM(currentTime),currentTime);
            if(isItemAddable(chatMessageItem)){
                chatItems.add(time);
                chatItems.add(chatMessageItem);
                result += 2;
            }
        } else {
            current = chatItems.get(insertIndex);
            String type = current.getType();
            // When the item at the index is already a separator, the message goes directly above
            // it without another one.
            if("timestamp".equals(type) || "time".equals(type)){// 已经是时间戳无需添加
                if(isItemAddable(chatMessageItem)){
                    chatItems.add(insertIndex,chatMessageItem);
                    ++result;
                }
            }else {// 有条目,看最上面一条是不是时间戳
                try {
                    Object value = current.getValue();
                    if (value instanceof ChatMessage) {
                        lastTime = ((ChatMessage) value).getTimestamp();
                        lastTimeLong = Long.parseLong(lastTime);
                        long gap = lastTimeLong -Long.parseLong(message.getTimestamp());
                        // When the item below is more than the threshold newer, a separator
                        // stamped with that item's time goes between them. For example, a new
                        // message at 0 and the current one at 600,000 give [new, time(600000),
                        // current].
                        if (gap > timeGapThreshold) {// 如果顶部时间戳和待插入消息时间差距大,需要加入时间戳
                            if (isItemAddable(chatMessageItem)) {
                                chatItems.add(insertIndex,chatMessageItem);
                                chatItems.add(insertIndex+1, createTimestampItem(TimeUtils.getMDHM(lastTimeLong),lastTimeLong));
                                result += 2;
                            }
                        } else {//无需加入时间戳,直接加入新消息
                            if (isItemAddable(chatMessageItem)){
                                chatItems.add(insertIndex, chatMessageItem);
                                ++result;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 插入一条消息在指定位置
     *
     * @param message
     * @param pair
     * @return
     */
    protected int insertMessageAt(ChatMessage message, Pair<Integer, Boolean> pair) {
        // Works like insertOlderMessage but uses the pair from ChatPageUtils. When the pair's
        // second value is true, items are appended to the end instead of placed at the index, and
        // the item at the index is still used for the gap check.
        int result = 0;
        if (isSkipThisMessage(message) || isDoNotDisplayMessage(message)) {
            Log.w(tag, "for some reason skip this message-add-old:" + message);
            return result;
        }

        if(checkWhetherMessageInPool(message)){
            Log.w(tag,"message already in pool do not add it again");
            return result;
        }

        int indexAt = pair.getFirst();
        boolean insertAtEnd = pair.getSecond();

        ChatMessageItem chatMessageItem;
        ChatMessageItem current;
        String lastTime;
        long lastTimeLong;
        addMessageIntoMessagePool(message);
        chatMessageItem = createMessageItem(message);
        long currentTime = Long.parseLong(message.getTimestamp());
        // 聊天条目为空
        if (chatItems.isEmpty()) {
            ChatMessageItem time = createTimestampItem(TimeUtils.getMDHM(currentTime),currentTime);
            if(isItemAddable(chatMessageItem)){
                chatItems.add(time);
                chatItems.add(chatMessageItem);
                result += 2;
            }
        } else {
            current = chatItems.get(indexAt);
            String type = current.getType();
            if("timestamp".equals(type) || "time".equals(type)){// 已经是时间戳无需添加
                if(isItemAddable(chatMessageItem)){
                    if(insertAtEnd){
                        chatItems.add(chatMessageItem);
                    }else{
                        chatItems.add(indexAt,chatMessageItem);
                    }
                    ++result;
                }
            }else {// 有条目,看最上面一条是不是时间戳
                try {
                    Object value = current.getValue();
                    if (value instanceof ChatMessage) {
                        lastTime = ((ChatMessage) value).getTimestamp();
                        lastTimeLong = Long.parseLong(lastTime);
                        long currentTimeLong = Long.parseLong(message.getTimestamp());
                        // The absolute gap lets the same rule work whether the message is older or
                        // newer than the item it is compared with. 200,000 ms either way adds no
                        // separator.
                        long gap = Math.abs(lastTimeLong - currentTimeLong);
                        if (gap > timeGapThreshold) {// 如果顶部时间戳和待插入消息时间差距大,需要加入时间戳
                            if (isItemAddable(chatMessageItem)) {
                                // When appending, the separator goes after the message and carries
                                // the compared item's time, not the new message's time.
                                if(insertAtEnd){
                                    chatItems.add(chatMessageItem);
                                    chatItems.add(createTimestampItem(TimeUtils.getMDHM(lastTimeLong),lastTimeLong));
                                }else{
                                    chatItems.add(indexAt, chatMessageItem);
                                    chatItems.add(indexAt + 1, createTimestampItem(TimeUtils.getMDHM(lastTimeLong),lastTimeLong));
                                }
                                result += 2;
                            }
                        } else {//无需加入时间戳,直接加入新消息
                            if (isItemAddable(chatMessageItem)){
                                if(insertAtEnd){
                                    chatItems.add(chatMessageItem);
                                }else{
                                    chatItems.add(indexAt, chatMessageItem);
                                }
                                ++result;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 根据消息list生成chatItem
     *
     * @return
     */
    @Override
    public List<ChatMessageItem> generateChatItems(MessagePool messagePool) {
        // Builds a fresh list, not the shared chatItems, from the pool's displayable messages in
        // the order assembleMessageList returns them. Each run of consecutive messages on the same
        // day as the run's first message gets one separator. For example, day1 a, day1 b, day2 c
        // gives [time a, a, b, time c, c].
        Log.i(tag, "generate items start on " + TimeUtils.getCurDateStr());
        List<ChatMessageItem> chatItems = new ArrayList<>();
        List<ChatMessage> assembleMessageList = assembleMessageList(messagePool);
        if(assembleMessageList == null) return chatItems;
        int i = 0;
        while (i < assembleMessageList.size()) {
            ChatMessage chatMessage = assembleMessageList.get(i);
            Long timestampToL = Long.parseLong(chatMessage.getTimestamp());
            chatItems.add(createTimestampItem(TimeUtils.getMDHM(timestampToL), timestampToL));
            chatItems.add(createMessageItem(chatMessage));
            // The inner loop advances the shared index i. A day change breaks out, and the outer
            // loop starts a new run at that same i.
            for (i = i + 1; i < assembleMessageList.size(); i++) {
                ChatMessage otherMessage = assembleMessageList.get(i);
                Long otherTime = Long.parseLong(otherMessage.getTimestamp());
                if (TimeUtils.isTheSameDay(timestampToL, otherTime)) {
                    chatItems.add(createMessageItem(otherMessage));
                } else {
                    break;
                }
            }
        }

        Log.i(tag, "generate items end ,size:" + chatItems.size());

        return chatItems;
    }


    /**
     * 获取当前池子中的所有图片消息
     *
     * @return
     */
    @Override
    public List<ChatMessage> getAllImageMessage() {
        // Scans image-type items in display order and keeps only never_burn messages that have an
        // attachment.
        List<ChatMessage> result = new ArrayList<>();
        for (ChatMessageItem item : chatItems) {
            if ("image".equals(item.getType())) {
                ChatMessage message = (ChatMessage) item.getValue();
                if (message == null || message.getAttachment() == null) continue;
                if (!"never_burn".equals(message.getDestroy())) continue;
                result.add((ChatMessage) item.getValue());
            }
        }
        return result;
    }

    @Override
    public String getChatType() {
        return chatType;
    }

    @Override
    public ChatMessage getCurrentMaxSeqRcvTxtMsg() {
        // Walks up from the bottom and returns the newest text message whose sender does not start
        // with the logged-in username. Order comes from list position, not from comparing seqs.
        // Returns null when there is none.
        if (chatItems != null) {
            for (int i = chatItems.size() - 1; i >= 0; --i) {
                ChatMessageItem item = chatItems.get(i);
                Object value = item.getValue();
                if (value instanceof ChatMessage) {
                    ChatMessage message = (ChatMessage) value;
                    if ("text".equals(message.getType()) && !message.getFrom().startsWith(AppConfigManager.getInstance().getUsername())) {
                        return message;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 判断最近发送的消息是否已超过6小时,没有发送过消息时也返回true
     *
     * @return
     */
    public boolean getLastSendMessageTime() {
        // Only the newest sent message counts, because the loop returns at the first send_message
        // it finds from the bottom. Hours come from integer division, so 5h59m gives 5 and returns
        // false, while 6h00m returns true. Reaching the end means nothing was sent, so the method
        // returns true.
        int currentItemCount = chatItems.size();
        int sendMessageCount = 0;
        for (int i = currentItemCount - 1; i >= 0; --i) {
            ChatMessageItem chatMessageItem = chatItems.get(i);
            Object value = chatMessageItem.getValue();
            if (value instanceof ChatMessage) {
                IMMessage message = (IMMessage) value;
                if (message.getDir().equals("send_message")) {
                    sendMessageCount++;
                    String timestamp = message.getTimestamp();
                    long sendTime = Long.parseLong(timestamp);
                    return (System.currentTimeMillis() - sendTime) / (1000 * 60 * 60) >= 6;
                }
            }
        }
        return sendMessageCount == 0;
    }

    /**
     * 是否需要显示发送类型
     *
     * @return 否需要显示发送类型
     */
    @Override
    public abstract boolean needShowEncryption();

    /**
     * 刷新阅读标记
     */
    @Override
    public void refreshMessageReadStatus(ChatMessage message) {
        // Redraws only when the message is currently in the list.
        int messagePosition = getMessagePosition(message);
        if(messagePosition >= 0){
            recordView.notifyMessageReadStatusChanged(messagePosition, message);
        }
    }

    @Override
    public void sendOneMessage(ChatMessage chatMessage) {
        // Posts a MessageBox on the default EventBus. This method does not touch the list or the
        // pool.
        if (chatMessage == null) return;
        EventBus.getDefault().post(new MessageBox(chatMessage));
    }

    /**
     * 提示结束加载更多
     *
     * @param finished 是否加载完成
     */
    protected void notifyLoadComplete(boolean finished) {
        recordView.loadMsgComplete(finished);
    }

    /**
     * 移除来自指定发送者的消息
     *
     * @param chatMessage
     */
    @Override
    public void removeMessageBySrc(String chatMessage) {
        // The argument is compared with each pooled message's from value. Matching keys are
        // collected first and removed afterwards, so the pool is not changed while it is being
        // iterated. Only the pool changes here; list items stay until the next rebuild.
        if (chatMessage == null) {
            Log.w(tag, "ni zai dou wo?");
            return;
        }
        List<String> willBeRemovedKeys = new ArrayList<>();
        messagePool.entrySet();
        for (String key :
                messagePool.keySet()) {
            ChatMessage chatMessage1 = messagePool.getOneMessage(key);
            String src = chatMessage1.getFrom();
            if (chatMessage.equals(src))
                willBeRemovedKeys.add(key);
        }

        for (String key :
                willBeRemovedKeys) {
            messagePool.removeOneMessage(key);
        }
    }

    /**
     * 移除最近的加载的一页
     *
     * @return 返回被移除的数量
     */
    protected int removeNewestPage() {
        // Trims the bottom only once the list holds at least 100 items. It walks up from the end,
        // removing separators freely and up to 20 other items, and takes their messages out of the
        // pool too. It returns every removed item, separators included.
        int result = 0;
        if (chatItems == null || chatItems.size() < 100) {
            Log.w(tag, "message is not so much enough,do not remove current count:" + (chatItems == null ? 0 : chatItems.size()));
            return result;
        }

        int index = chatItems.size() - 1;
        int messageRemoved = 0;
        int totalRemoved = 0;
        for (; index >= 0; --index) {
            ChatMessageItem item = chatItems.get(index);
            Object value = item.getValue();
            String type = item.getType();
            // The limit is checked before each item is handled. After the 20th non-separator
            // removal the loop stops, even if a separator sits next.
            if (messageRemoved >= 20) break;
            if ("timestamp".equals(type) || "time".equals(type)) {
                chatItems.remove(item);
                ++totalRemoved;
            } else {
                if (value instanceof ChatMessage) {
                    ChatMessage m = (ChatMessage) value;
                    messagePool.removeOneMessage(m.getUniqueId());
                }
                if (chatItems.remove(item)) {
                    ++messageRemoved;
                    ++totalRemoved;
                }
            }
        }

        needLoadNewer = true;
        recordView.notifyDataChanged();
        return totalRemoved;
    }

    @Override
    public void setTopic(AKTopic topic) {
        this.topic = topic;
    }

    @Override
    public ChatMessage getOneMessageByUid(String uniqueId) {
        // Null-safe lookup. A missing pool or uid gives null and a log line.
        if (messagePool != null && uniqueId != null) {
            return messagePool.getOneMessage(uniqueId);
        }
        Log.w(tag, "get one message failed for null message pool or uid:" + uniqueId);
        return null;
    }

    /***
     * 创建时间戳条目
     *
     * @param timeStamp */
    @Override
    public ChatMessageItem createTimestampItem(String val, long timeStamp) {
        // For a time from this year the given val is the label. For an earlier year, long2ymFormat
        // builds a year-month label instead. The item type "time" is what the rest of the class
        // treats as a separator.
        int yearOfMessage = TimeUtils.getYear(timeStamp);
        int currentYear = TimeUtils.getYear(TimeUtils.getCurDateLong());
        Log.i("createTimestampItem", "msg is " + yearOfMessage + ",currentyear is " + currentYear);
        String timeStampStr;
        if(yearOfMessage < currentYear){
            timeStampStr = TimeUtils.long2ymFormat(timeStamp);
        }else{
            timeStampStr = val;
        }
        ChatMessageItem timeStampItem = new ChatMessageItem();
        ChatTimeStamp chatTimeStamp = new ChatTimeStamp();
        chatTimeStamp.timeStampStr = timeStampStr;
        chatTimeStamp.timeStampLong = timeStamp;
        timeStampItem.setType("time");
        timeStampItem.setValue(chatTimeStamp);
        return timeStampItem;
    }

    /***
     * 添加未读的时间戳
     */
    public ChatMessageItem createUnreadTipsItem() {
        // The value is an empty string, so every check for a ChatMessage value passes over this
        // item.
        ChatMessageItem tips = new ChatMessageItem();
        tips.setType("unread_tips");
        tips.setValue("");
        return tips;
    }

    /**
     * 添加显示历史条目
     *
     */
    public ChatMessageItem createHistoryMessageHint() {
        // No value is set. removeMessage drops this item together with the message directly below
        // it.
        ChatMessageItem messageItem = new ChatMessageItem();
        messageItem.setType("history_msg_hint");
        return messageItem;
    }

    /***
     * 添加消息
     * @param message
     */
    @Override
    public ChatMessageItem createMessageItem(ChatMessage message) {
        // The item type mirrors the message type, for example text or image. exportTopicToFile and
        // getAllImageMessage filter on that type.
        ChatMessageItem chatMessageItem = new ChatMessageItem();
        chatMessageItem.setType(message.getType());
        chatMessageItem.setValue(message);
        return chatMessageItem;
    }

    /**
     * 结束加载状态
     */
    protected void finishLoading() {
        // Clears loading, stops the pull-refresh spinner and unfreezes the RecyclerView layout. It
        // must run after every newer-page load, so the observer from initSubscriberForNew calls it
        // on complete, error and dispose.
        setIsLoading(false);
        recordView.getPullRefreshLayout().setRefreshing(false);
        recordView.getRecyclerView().setLayoutFrozen(false);
    }

    /**
     * 消息置已读
     */
    @Override
    public void setCallMessageRead() {
        // Collects ak_call and ak_mcu_call messages that are still unread and whose call status is
        // timeout, then reports them read to the server in one batch. Nothing is sent when none
        // match, and local read status is not changed here.
        Iterator<Map.Entry<String, ChatMessage>> iterator = messagePool.entrySet().iterator();
        ArrayList<String> unionIds = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry<String, ChatMessage> entry = iterator.next();
            ChatMessage message = entry.getValue();
            if (message != null && ("ak_call".equals(message.getType()) || "ak_mcu_call".equals(message.getType())) &&
                    "unread".equals(message.getReadStatus()) && "timeout".equals(message.getCallInfo().getCallStatus())) {
                unionIds.add(message.getUniqueId());
            }
        }
        if (unionIds.size() > 0) {
            MessageManager.setReadToServer(unionIds, withJid, chatType);
        }
    }

    /***
     * 删除最前面一页
     *
     * @return 删除的消息数目
     */
    protected int removeOldestPage() {
        // Trims the top only once the list holds at least 100 items. At most pool size mod 20
        // messages go, or 20 when that is 0: 53 pooled gives 13, 60 gives 20. Separators go
        // freely. It does not notify the view itself, and returns only the non-separator count.
        int result = 0;
        if (chatItems == null || chatItems.size() < 100) {
            Log.w(tag, "message is not so much enough,do not remove oldest page:" + (chatItems == null ? 0 : chatItems.size()));
            return result;
        }
        int currentCount = chatItems.size();
        int messageRemoved = 0;
        int messageInPool = messagePool.size();
        int maxMessageRemovedCount = messageInPool % 20 == 0 ? 20 : messageInPool % 20;

        for (int i = 0; i < currentCount; i++) {
            // Always takes index 0, because each removal shifts the next item to the front.
            ChatMessageItem item = chatItems.get(0);
            Object value = item.getValue();
            String type = item.getType();
            if ("timestamp".equals(type) || "time".equals(type)) {
                chatItems.remove(item);
            } else {
                if (value instanceof ChatMessage) {
                    IMMessage message = (ChatMessage) value;
                    messagePool.removeOneMessage(message.getUniqueId());
                }
                if (chatItems.remove(item)) ++messageRemoved;
                if (messageRemoved >= maxMessageRemovedCount) {
                    break;
                }
            }
        }
        needLoadOlder = true;
        return messageRemoved;
    }


    @Override
    public void destroy() {
        // Disposes and drops all three loader subscriptions. tipsSubscriber is left as it is.
        if (pendingLoader != null) {
            pendingLoader.dispose();
            pendingLoader = null;
        }

        if (newPageLoader != null) {
            newPageLoader.dispose();
            newPageLoader = null;
        }

        if (oldPageLoader != null) {
            oldPageLoader.dispose();
            oldPageLoader = null;
        }
    }

    /**
     * 插入老消息
     *
     * @param chatMessages
     * @return 插入的item总数
     */
    protected int prependOlderMessages(List<ChatMessage> chatMessages) {
        // Prepends from last to first so the batch keeps its order at the top, then signals one
        // full data change. Returns the number of items added.
        if (chatMessages == null || chatMessages.size() == 0) {
            Log.w(tag, "older page is empty");
            return 0;
        }
        int result = 0;
        // Add new message
        for (int i = chatMessages.size() - 1; i >= 0; --i) {
            ChatMessage chatMessage = chatMessages.get(i);
            result += prependMessage(chatMessage);
        }
        recordView.notifyDataChanged();
        return result;
    }

    /**
     * 在最顶部插入消息
     *
     * @param chatMessage
     */
    protected int prependMessage(ChatMessage chatMessage) {
        // Inserts one message at index 0, with the same skip, pool and separator rules as
        // insertOlderMessage.
        int result = 0;
        if (isSkipThisMessage(chatMessage) || isDoNotDisplayMessage(chatMessage)) {
            Log.w(tag, "for some reason skip this message-add-old:" + chatMessage);
            return result;
        }

        if(checkWhetherMessageInPool(chatMessage)){
            Log.w(tag,"message already in pool do not add it again");
            return result;
        }

        ChatMessageItem chatMessageItem;
        ChatMessageItem current;
        String lastTime;
        long lastTimeLong;
        addMessageIntoMessagePool(chatMessage);
        chatMessageItem = createMessageItem(chatMessage);
        long currentTime = Long.parseLong(chatMessage.getTimestamp());

        // 聊天条目为空
        if (chatItems.size() == 0) {
            ChatMessageItem createTimestampItem = createTimestampItem(TimeUtils.getMDHM(currentTime),currentTime);
            if(isItemAddable(chatMessageItem)){
                chatItems.add(createTimestampItem);
                chatItems.add(chatMessageItem);
                result += 2;
            }
        } else {
            current = chatItems.get(0);
            String type = current.getType();
            // unread_tips counts as a top marker here, like a separator, so no separator is added
            // above the message.
            if("timestamp".equals(type) || "time".equals(type) || "unread_tips".equals(type)){// 已经是时间戳无需添加
                if(isItemAddable(chatMessageItem)){
                    chatItems.add(0,chatMessageItem);
                    ++result;
                }
            }else {// 有条目,看最上面一条是不是时间戳
                try {
                    Object value = current.getValue();
                    if (value instanceof ChatMessage) {
                        lastTime = ((ChatMessage) value).getTimestamp();
                        lastTimeLong = Long.parseLong(lastTime);
                        long gap = lastTimeLong - Long.parseLong(chatMessage.getTimestamp());
                        // For example, a top message at 1,000,000 and a new one at 500,000 gives a
                        // gap of 500,000. The list becomes [new, time(1,000,000), top].
                        if (gap > timeGapThreshold) {// 如果顶部时间戳和待插入消息时间差距大,需要加入时间戳
                            if (isItemAddable(chatMessageItem)) {
                                chatItems.add(0, chatMessageItem);
                                ChatMessageItem createTimestampItem = createTimestampItem(TimeUtils.getMDHM(lastTimeLong),lastTimeLong);
                                chatItems.add(1, createTimestampItem);
                                result += 2;
                            }
                        } else {//无需加入时间戳,直接加入新消息
                            if (isItemAddable(chatMessageItem)){
                                chatItems.add(0, chatMessageItem);
                                ++result;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 更新loading状态
     *
     * @param isLoading
     */
    @Override
    public void setIsLoading(boolean isLoading) {
        loading = isLoading;
    }

    /**
     * 执行关闭loader操作
     */
    @Override
    public void cancelPageLoader() {
        // Disposes both page loaders. Each cancel also resets loading, so the next drag can start
        // a load.
        cancelOldPageLoader();
        cancelNewPageLoader();
    }

    /**
     * 进行新页面的关闭操作
     */
    @Override
    public void cancelNewPageLoader() {
        // When this holds an observer from initSubscriberForNew, disposing it also runs that
        // observer's dispose override, which calls finishLoading.
        if (newPageLoader != null) {
            newPageLoader.dispose();
        }
        setIsLoading(false);
    }

    /**
     * 执行老页面的关闭操作
     */
    @Override
    public void cancelOldPageLoader() {
        if (oldPageLoader != null) {
            oldPageLoader.dispose();
        }
        setIsLoading(false);
    }

    /**
     * 检查消息列表的序号
     *
     * @param page
     * @return true，全部序号都不合法，false 列表为空或有合法序号
     */
    protected boolean isAllSeqValid(List<ChatMessage> page) {
        // For example, [valid, invalid] returns false at the first valid seq. An all-invalid list
        // returns true.
        if(page == null || page.size() == 0) return false;
        for (ChatMessage m : page) {
            if (m.isSeqNOValid()) return false;
        }
        return true;
    }

    /**
     * 获取会话信息
     *
     * @return
     */
    @Override
    public AKSessionBean getSessionInfo() {
        // Lazy loading: the first call with a non-empty withJid asks SessionManager. A null result
        // leaves the field null, so the next call asks again.
        if(sessionInfo == null && !TextUtils.isEmpty(withJid)){
            initSession(withJid);
        }
        return sessionInfo;
    }

    @Override
    public AKSessionBean initSession(String with) {
        // Assigns and returns in one expression, replacing any session object held before.
        return sessionInfo = SessionManager.getInstance().getAKSession(with);
    }


    /**
     * 跳转到对应信息的位置
     *
     * @param what
     */
    @Override
    public void jumpToMessage(ChatMessage what, boolean force2Page) {


        // Outside security mode, jumps are refused unless isAKeyAssistant(withJid) holds. The same
        // gate appears in both drag handlers and in jumpToMessageListBottom.
        if(!AKeyManager.isSecurity() && !AkeyChatUtils.isAKeyAssistant(withJid)){
            Log.w(tag,"not sec mode forbidden load msg-jump-msg");
            return;
        }
        ResultObserver<ChatMessage> resultObserver = new ResultObserver<ChatMessage>() {
            @Override
            public void onNext(ChatMessage chatMessage) {
                // If the target is both pooled and listed, the view scrolls to it. Otherwise a
                // page is loaded in its direction by comparing timestamps with the pool's oldest
                // and newest messages.
                if (chatMessage == null || chatMessage.getUniqueId() == null) {
                    Log.w(tag, "message is null do not continue next" + chatMessage);
                    return;
                }
                boolean isInPool = messagePool.containsKey(chatMessage.getUniqueId());
                int position = getMessagePosition(chatMessage);
                Log.i(tag, "start execute on next");
                if (isInPool) {
                    Log.i(tag, "start execute on next-in-pool");
                    if (-1 != position) {
                        int currentItemCount = chatItems.size();
                        View childView;
                        int heightOfChildView = 0;
                        // 算出最后一个条目底部距离列表底部的偏移
                        childView = recordView.getChildView(recordView.getChildCount()-1);
                        View recyclerView = recordView.getRecyclerView();
                        if(childView != null && recyclerView != null) {
                            heightOfChildView = recyclerView.getBottom() - childView.getBottom();
                        }
                        Log.i(tag,"find target message ,position to it,total count:"+currentItemCount+",p:"+position+",offsetY:"+heightOfChildView);
                        // Targets among the last two items snap to the last index. With 50 items,
                        // positions 48 and 49 both become 49.
                        int realPosition = position >= currentItemCount -2 ? currentItemCount -1 : position;
                        recordView.positioningMessageListView(realPosition,true,heightOfChildView);
                    } else {
                        Log.w(tag, "some data synchronize error pls fix it.");
                    }
                } else {
                    Log.i(tag, "start execute on next-not -in-pool");
                    ChatMessage oldestMessage = messagePool.getOldestMessage();
                    ChatMessage newestMessage = messagePool.getNewestMessage();
                    long smallTimeStamp = Long.parseLong(chatMessage.getTimestamp());
                    long bigTimeStamp = Long.parseLong(chatMessage.getTimestamp());
                    // With an empty pool both bounds stay at the target's own time. The range test
                    // then matches and nothing is loaded.
                    if (oldestMessage != null) {
                        smallTimeStamp = Long.parseLong(oldestMessage.getTimestamp());
                    }
                    if (newestMessage != null) {
                        bigTimeStamp = Long.parseLong(newestMessage.getTimestamp());
                    }
                    long currentTimeStamp = Long.parseLong(chatMessage.getTimestamp());
                    // Inside the pool's time span but not pooled means the pool and the target
                    // disagree. This case is only logged.
                    if (smallTimeStamp <= currentTimeStamp && currentTimeStamp <= bigTimeStamp) {
                        Log.w(tag, "some error happened,pls fix it");
                    } else {//做相应的加载.
                        boolean before = currentTimeStamp < smallTimeStamp;
                        if (before) {// 加载旧的页面
                            Log.i(tag, "not in current message pool load older page,older seqno:" + (oldestMessage == null ? null : oldestMessage.getmSeqNO()));
                            recordView.positioningMessageListView(0,false,0);
                            loadOneOlderPage(oldestMessage, chatMessage, false);
                        } else {// 加载新的页面
                            Log.i(tag, "not in current message pool load newer page,newest seqno:" + (oldestMessage == null ? null : newestMessage.getmSeqNO()));
                            recordView.positioningMessageListView(chatItems.size(), false, 0);
                            loadOneNewerPage(newestMessage, chatMessage);
                        }
                    }
                }
            }
        };
        // emitTargetMessage passes what through unchanged. Null completes the stream without
        // calling onNext.
        Observable.<ChatMessage>create(emitter -> {
            emitTargetMessage(what, emitter);
        }).subscribeOn(Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(resultObserver);
    }

    private void emitTargetMessage(ChatMessage what, ObservableEmitter emitter) throws Exception {
        ChatMessage targetMessage = what;
        if (targetMessage == null) {
            Log.i(tag, "target  message is null load from db");
        }
        if (targetMessage == null) {
            Log.w(tag, "there is nothing  message");
            emitter.onComplete();
        } else {
            Log.i(tag, "target  message ,uid:" + targetMessage.getUniqueId() + ":" + targetMessage.getTime());
            emitter.onNext(targetMessage);
            emitter.onComplete();
        }
    }

    @Override
    public Single<ChatMessage> getNextUnReadAudioMsg(ChatMessage msg) {
        // Among displayable pooled messages, keeps unread audio that is not burn_after_read and
        // has a larger seq than msg. It sorts them by seq and emits the smallest. firstOrError
        // signals NoSuchElementException when none match.
        return Observable.fromIterable(assembleMessageList(messagePool)).filter(message ->
                isAudioMessage(message)
        ).filter(message -> isUnread(message)).filter(message -> isNewerThan(msg,message))
                .filter(message -> isNotBurnAfterRead(message)).toSortedList((o1, o2) -> compareSeqNo(o1,o2)).toObservable().concatMap(messages -> Observable.fromIterable(messages)).firstOrError();
    }

    private static boolean isAudioMessage(ChatMessage message) throws Exception {
        return "audio".equals(message.getType());
    }

    private static boolean isUnread(ChatMessage message) throws Exception {
        return "unread".equals(message.getReadStatus());
    }

    private static boolean isNewerThan(ChatMessage msg,ChatMessage message) throws Exception {
        return msg.getmSeqNO() < message.getmSeqNO();
    }

    private static boolean isNotBurnAfterRead(ChatMessage message) throws Exception {
        return !TextUtils.equals(message.getDestroy(), "burn_after_read");
    }

    private static int compareSeqNo(ChatMessage o1, ChatMessage o2) {
        // Orders by seq ascending: the result is negative when o1 has the smaller seq.
        return (int)(o1.getmSeqNO()-o2.getmSeqNO());
    }

    @Override
    public List<ChatMessage> assembleMessageList(MessagePool pool) {
        // A null pool throws. Returns the pooled messages that pass isSkipThisMessage and
        // isDoNotDisplayMessage, in the pool's iteration order and unsorted.
        // displayAllMessageInPool sorts the result itself.
        if(pool == null) throw new RuntimeException("message pool is null");
        List<ChatMessage> result = new ArrayList<>();
        Log.w(tag, "before assemble msg,size:" + pool.getMessageCount());
        for (Map.Entry<String, ChatMessage> entry : pool.entrySet()) {
            String key = entry.getKey();
            ChatMessage msg = pool.getOneMessage(key);
            if (msg == null) {
                Log.w(tag, "msg is null:" + key);
                continue;
            }
            if (isSkipThisMessage(msg) || isDoNotDisplayMessage(msg)) {
                Log.w(tag, "do not display message:" + key);
                continue;
            }
            result.add(msg);
        }

        Log.i(tag, "assemble msg end ,size:" + result.size());
        return result;
    }

    /**
     * 收藏前检查消息是否支持收藏
     */
    @Override
    public boolean beforeOpCheckCollect(ChatMessage message, boolean showToast, boolean batch) {
        // Checks run in order and the first failure returns false: null, burn_after_read, a with
        // value equal to the user's own jid, vote, review, call, tips, screenshot and red-packet
        // types, then article messages with any entry that disallows forwarding. The own-jid case
        // never toasts. Messages that pass go on to the attachment check.
        if (message == null) {
            return false;
        }
        if ("burn_after_read".equals(message.getDestroy())) {
            if (showToast) {
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.collect_include_not_supported_msg));
            }
            return false;
        }
        String myJid = UserManager.getMyStrJid();
        String with = message.getWith();
        if (with != null && with.equals(myJid)) {
            Log.w(tag, "ak-cloud msg do not allow collect");
            return false;
        }
        String type = message.getType();
        if ("muc_vote".equals(type) || "muc_review".equals(type) || "sip_call".equals(type) || "voip_call".equals(type)
                || "call".equals(type) || "ak_call".equals(type) || "ak_mcu_call".equals(type) || "tips".equals(type)
                || "screenshot".equals(type) || "redpocket".equals(type) || "tips_redpocket".equals(type)) {
            if (showToast) {
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.collect_include_not_supported_msg));
            }
            return false;
        }
        if ("articles".equals(type)) {
            ArrayList<IMMessage.ArticleMsgInfo> articlesInfo = message.getArticlesInfo();
            if (articlesInfo != null && articlesInfo.size() > 0) {
                for (IMMessage.ArticleMsgInfo info : articlesInfo) {
                    if (info != null && !info.allowForward) {
                        if (showToast) {
                            EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.collect_include_not_supported_msg));
                        }
                        return false;
                    }
                }
            }
        }
        return beforeOpCheckMessageAttach(message, showToast);
    }

    /**
     * 频道类的图文消息不允许删除
     */
    @Override
    public boolean beforeOpCheckDelete(ChatMessage message, boolean showToast) {
        // Only article messages in channel-like chats are blocked. Articles in a bot chat return
        // false, while articles in a group chat, or any other type, return true.
        if (message == null) {
            return false;
        }
        return !"articles".equals(message.getType()) || !isChannelLike(message.getChatType());
    }

    @Override
    public boolean beforeOpCheckMessageAttach(ChatMessage message, boolean showToast) {
        return AkeyChatUtils.beforeOpCheckMessageAttach(message, showToast, AppConfigManager.getInstance().isSupportFileSend(),
                Integer.MIN_VALUE);
    }

    /**
     * 远程销毁前检查消息是否允许
     */
    @Override
    public boolean beforeOpCheckGalneZa(ChatMessage message, boolean showToast) {
        // Checks run in order and the first failure returns false: own-jid chat, assistant chat,
        // channel or bot message, a group where GroupManager disallows it for the user, types
        // flagged by MessageTypeChecker, the subclass veto, then seq below 1. Only the last two
        // post a toast, and only when showToast is set.
        String myJid = UserManager.getMyStrJid();
        String with = message.getWith();
        if (with != null && with.equals(myJid)) {
            Log.w(tag, "ak-cloud msg do not allow remote destroy");
            return false;
        }
        if (AkeyChatUtils.isAKeyAssistant(with)) {
            Log.w(tag, "ak-assistant msg do not allow remote destroy");
            return false;
        }
        if (isChannelLike(message.getChatType())) {
            Log.w(tag, "channel bot msg do not allow remote destroy");
            return false;
        }
        User userMe = UserManager.getInstance().getUserMe();
        if (userMe != null && "group".equals(chatType) && !GroupManager.getInstance().isAllowGalneZa(withJid, userMe.getJID())) {
            return false;
        }
        if (MessageTypeChecker.checkoutMsg(message)) {
            Log.i(tag, " msg is vote or review type = " + message.getType());
            return false;
        }
        if (!checkMessageCanBeDestroyed(message)) {
            if (showToast) {
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.remote_destroy_include_not_supported_msg));
            }
            return false;
        }
        if (message.getmSeqNO() < 1) {
            if (showToast) {
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.remote_destroy_include_not_supported_msg));
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean beforeOpCheckTransmit(ChatMessage message, boolean showToast) {
        return AkeyChatUtils.beforeTransmitDoCheck(message, showToast, AppConfigManager.getInstance().isSupportFileSend());
    }

    /**
     * 加载下一页消息
     */
    @Override
    public abstract void loadOneNewerPage(ChatMessage repStartMessage, ChatMessage toWhatMessage);

    /**
     * Builds the observer for a newer-page load. Every way it ends, including dispose, calls
     * finishLoading, and on error it also scrolls back to the given position.
     */
    public ResultObserver<List<ChatMessage>> initSubscriberForNew(long originPageSeq, long position) {
        return new ResultObserver<List<ChatMessage>>() {
            @Override
            public void dispose() {
                super.dispose();
                finishLoading();
            }

            @Override
            public void onComplete() {
                Log.w(tag, "load newer page message complete");
                finishLoading();
            }

            @Override
            public void onError(Throwable e) {
                Log.w(tag, "load newer page message error");
                AkeyChatUtils.logException(e);
                finishLoading();
                recordView.positioningForAfterLoadOnePage((int) position, 0);
            }

            @Override
            public void onNext(List<ChatMessage> chatMessages) {
                if (chatMessages != null && !chatMessages.isEmpty()) {
                    // Captures the first visible item and its offset before removeOldestPage
                    // shifts indices. After the insert, indexOf finds where that item moved, so
                    // the view can restore the same on-screen spot.
                    int firstMsgPosition = recordView.getFirstVisibleItemPosition();
                    int firstViewBottom = recordView.firstMessageItemFromTop();
                    Object object = chatItems.get(firstMsgPosition);
                    // 处理删除过多数据逻辑
                    removeOldestPage();
                    int count = insertNewPage(chatMessages, originPageSeq);
                    recordView.notifyDataChanged();
                    if (count > 0) {
                        int index = chatItems.indexOf(object);
                        recordView.positioningForAfterLoadOnePage(index, firstViewBottom);
                    }
                    // Pulls statuses for the range from the page's first to its last seq, so read
                    // and delete states reach the new items.
                    loadMessageStatus(chatMessages.get(0).getmSeqNO(), chatMessages.get(chatMessages.size() - 1).getmSeqNO());
                } else {
                    Log.w(tag, "no more message in db for loading newer");
                }
            }
        };
    }

    @Override
    public abstract List<ChatMessage> readNewerPageMessageFromDB(String uid, String withJid);

    /**
     * 加载一页旧消息
     *
     * @param currentTopMsg 当前顶部的消息
     */
    @Override
    public abstract void loadOneOlderPage(ChatMessage currentTopMsg, ChatMessage targetMsg, boolean reachTopEnabled);

    @Override
    public abstract List<ChatMessage> readOlderPageMessageFromDB(String uid, String withJid);

    @Override
    public abstract void loadOneOlderPageFromServer(long startSeq);

    /**
     * Looks the message up by uid on the IO scheduler and jumps to it on the main thread with
     * force2Page false.
     */
    public void jumpToMessage(String messageUid) {
        Log.i(tag, "start jump to message:" + messageUid);

        Observable.<ChatMessage>create(e -> emitMessageByUid(messageUid, e)).subscribeOn(Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ResultObserver<ChatMessage>() {
            @Override
            public void onNext(ChatMessage message) {
                if (message != null) {
                    Log.i(tag, "really jump to msg" + message);
                    jumpToMessage(message, false);
                } else {
                    Log.w(tag, "msg is null:" + messageUid);
                }
            }
        });
    }

    private static void emitMessageByUid(String messageUid, ObservableEmitter e) throws Exception {
        e.onNext(MessageManager.getInstance().getOneMessageByUniqueId(messageUid));
        e.onComplete();
    }

    @Override
    public int getMessagePosition(String uniqueId) {
        // Scans from the bottom and returns the index of the match nearest the end, or -1. Null
        // items are skipped instead of ending the scan.
        int result = -1;
        if (chatItems == null) {
            Log.w(tag, "items is null");
            return result;
        }
        for (int i = chatItems.size() - 1; i >= 0; --i) {
            ChatMessageItem chatMessageItem = chatItems.get(i);
            if (chatMessageItem == null) {
                Log.w(tag, "excp br,null item");
                continue;
            }
            Object value = chatMessageItem.getValue();
            if (value instanceof ChatMessage) {
                ChatMessage message = (ChatMessage) value;
                if (message.getUniqueId().equals(uniqueId)) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 获取对应消息在列表中的位置
     *
     * @param seqNO
     * @return
     */
    @Override
    public int getMessagePosition(long seqNO) {
        // A seq below 1 never matches. Otherwise the match nearest the bottom by seq is returned.
        int result = -1;
        if (chatItems == null) {
            Log.w(tag, "items is null");
            return result;
        }
        if (seqNO < 1) {
            Log.w(tag, "illegal seq:" + seqNO);
            return result;
        }
        for (int i = chatItems.size() - 1; i >= 0; --i) {
            ChatMessageItem chatMessageItem = chatItems.get(i);
            if (chatMessageItem == null) {
                Log.w(tag, "excp br,null item");
                continue;
            }
            Object value = chatMessageItem.getValue();
            if (value instanceof ChatMessage) {
                ChatMessage chatMessage = (ChatMessage) value;
                if (chatMessage.getmSeqNO() == seqNO) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }


    /**
     * 向上推进最新消息列表
     */
    @Override
    public void pushUpChatRecord() {
        // Scrolls to the last index. With an empty list that index is -1.
        recordView.positioningMessageListView(chatItems.size() - 1, true, 0);
    }

    /**
     * 添加消息到消息池中去
     *
     * @param chatMessage
     */
    @Override
    public void addMessageIntoMessagePool(ChatMessage chatMessage) {
        messagePool.addOneMessage(chatMessage);
    }


    /**
     * 检查消息是否已经存在于消息池中了
     *
     * @param chatMessage
     */
    @Override
    public boolean checkWhetherMessageInPool(ChatMessage chatMessage) {
        return messagePool.chechWhetherMessageInPool(chatMessage);
    }


    /**
     * 替换原有的消息
     *
     * @param chatMessage
     */
    @Override
    public void justReplaceThisMsg(ChatMessage chatMessage) {
        // Only messages for this chat that are displayable and pass the watch filter are accepted.
        // The pool entry is replaced even when the message is not in the list, while the list item
        // is swapped and redrawn only when it is found.
        if (!chatMessage.getWith().equals(withJid)) {
            Log.w(tag, "not cur user ignore");
            return;
        }
        if(isDoNotDisplayMessage(chatMessage)){
            Log.w(tag, "donot display this msg-rplc,"+chatMessage);
            return;
        }
        if (!passesWatchFilter(chatMessage)) return;
        int position = getMessagePosition(chatMessage);
        messagePool.addOneMessage(chatMessage);
        if (position != -1) {
            chatItems.set(position, createMessageItem(chatMessage));
            recordView.notifyItemChanged(position);
        } else {
            Log.i(tag, "replace failed:" + chatMessage.getUniqueId());
        }
    }

    /**
     * 检查消息是允许通过的
     *
     * @param chatMessage
     */
    protected boolean passesWatchFilter(ChatMessage chatMessage) {
        // A null message passes. While a single sender is watched, a message passes only if its
        // from equals watchedObject exactly.
        if(chatMessage == null) return true;

        if(isWatchingSingleObject()){
            if(!chatMessage.getFrom().equals(watchedObject)){
                Log.w(tag, "not cur only watched object");
                return false;
            }
        }
        return true;
    }

    /**
     * 是否正在只监听一个对象
     *
     * @return
     */
    protected boolean isWatchingSingleObject() {
        // Active only when watchedObject is longer than four characters. Null or shorter values
        // let every sender through.
        return watchedObject != null && watchedObject.length() > 4;
    }

    @Override
    public abstract void handleSessionGalneZa(Object object);

    @Override
    public abstract void loadMessageFromDatabase(boolean refreshWhenFailed);

    @Override
    public abstract void loadMessageFromDatabase(boolean refreshWhenFailed, boolean positionToBottom);

    @Override
    public abstract void loadOneNewerPageFromServer(long originPageSeq, long lastSeqTwoNo, long position);

    @Override
    public abstract void handleRefreshEvent(ChatMessageFlags object);

    /**
     * 消息状态获取到了,更新到已经在显示列表中的对应的消息的状态
     *
     * @param result
     */
    private void syncMessageStatus(List<ChatMessage> result) {
        // Applies pulled statuses to pooled messages by uid, skipping uids not in the pool. Status
        // delete or hide removes the message from the pool and the list. Otherwise read status is
        // copied only when it differs and is not unread, so a read message never turns unread
        // again, and any non-null status overwrites.
        for (ChatMessage statusMsg : result) {
            ChatMessage statusMsg1 = statusMsg;
            if (statusMsg1 == null) {
                Log.w(tag, "unfortunately statusMsg is null");
                continue;
            }
            String uniqueId = statusMsg1.getUniqueId();
            ChatMessage msgInPool = messagePool.getOneMessage(uniqueId);
            String readStatus = statusMsg1.getReadStatus();
            if (msgInPool == null) {
                Log.w(tag, "msgInPool is empty,some error happen,this msg should be exist in message pool：" + uniqueId + ",status:" + readStatus);
                continue;
            }
            String status = statusMsg1.getStatus();
            if ("delete".equals(status) || "hide".equals(status)) {
                messagePool.removeOneMessage(uniqueId);
                removeMessage(msgInPool);
            } else {//正常状态才会通过
                if (readStatus != null && !msgInPool.getReadStatus().equals(readStatus) && !"unread".equals(readStatus)) {
                    msgInPool.setReadStatus(readStatus);
                }
                if (status != null) {
                    msgInPool.setStatus(status);
                }
            }
        }
    }

    /**
     * 从服务端拉取一页消息,跨度较大时分别拉取两端再拼接
     *
     * @param startSeq   起始seq
     * @param lostCount  为0时从起始seq向前拉取
     * @param barrierSeq 较小一端的seq
     * @param group      是否是群聊
     */
    protected List<ChatMessage> pullMessagesFromServer(long startSeq, long lostCount, long barrierSeq, boolean group) {
        // Returns null when startSeq is 0 or below. lostCount 0 requests 20 with count -20 from
        // startSeq. A large gap uses two 20-message requests joined together. Otherwise one
        // 40-count request starts at barrierSeq, with 1 as the lowest start.
        List<ChatMessage> result = null;
        if (startSeq > 0) {
            if (lostCount == 0) {
                result = group ? MessageManager.pullGroupChatMessage(sessionInfo.getSessionId(), startSeq, -20L)
                        : MessageManager.pullSingleChatMessage(sessionInfo.getSessionId(), startSeq, -20L, chatType);
            } else if (lostCount > 40 && startSeq - barrierSeq > 40) {
                long begin = Math.max(barrierSeq, 1L);
                List<ChatMessage> olderPart = group ? MessageManager.pullGroupChatMessage(sessionInfo.getSessionId(), begin, 20L)
                        : MessageManager.pullSingleChatMessage(sessionInfo.getSessionId(), begin, 20L, chatType);
                List<ChatMessage> newerPart = group ? MessageManager.pullGroupChatMessage(sessionInfo.getSessionId(), startSeq, -20L)
                        : MessageManager.pullSingleChatMessage(sessionInfo.getSessionId(), startSeq, -20L, chatType);
                if (olderPart != null) {
                    result = olderPart;
                }
                // When the older part is null or empty, the newer part is not used and the result
                // stays null or empty.
                if (result != null && !result.isEmpty()) {
                    long lastSeq = result.get(result.size() - 1).getmSeqNO();
                    if (newerPart != null && !newerPart.isEmpty()) {
                        // 只拼接比已有最后一条更新的部分
                        boolean joined = false;
                        // Starts copying at the first newer-part message whose seq passes the
                        // older part's last seq, so overlapping seqs appear once. Later entries
                        // are then added without comparison.
                        for (int i = 0; i < newerPart.size(); i++) {
                            ChatMessage message = newerPart.get(i);
                            if (joined) {
                                result.add(message);
                            } else if (message.getmSeqNO() > lastSeq) {
                                result.add(message);
                                joined = true;
                            }
                        }
                    }
                }
            } else {
                long begin = Math.max(barrierSeq, 1L);
                result = group ? MessageManager.pullGroupChatMessage(sessionInfo.getSessionId(), begin, 40L)
                        : MessageManager.pullSingleChatMessage(sessionInfo.getSessionId(), begin, 40L, chatType);
            }
        }
        return result;
    }

    /**
     * 加载消息列表的状态
     */
    protected void loadMessageStatus(final long seqNO1, final long seqNO2) {
        // Skipped for blackboard views. Statuses are pulled on the IO scheduler, because
        // subscribeOn applies upstream wherever it is placed. They are applied and redrawn on the
        // main thread.
        if (recordView.isBlackBord()) {
            Log.i(tag, "blackbord dont loadstatus");
            return;
        }
        ResultObserver<List<ChatMessage>> statusLoader = new ResultObserver<List<ChatMessage>>() {

            @Override
            public void onNext(List<ChatMessage> messages) {
                if(messages == null){
                    Log.w(tag, "after pulling message status,result is empty");
                    return;
                }

                syncMessageStatus(messages);
                recordView.notifyDataChanged();
            }

        };

        Observable.<List<ChatMessage>>create(e -> {
            pullMessageStatus(seqNO1, seqNO2, e);
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(statusLoader);
    }

    /**
     * Besides fetching statuses, visits each pooled message with a visible quote whose ref seq is
     * positive. If the quoted message is stored locally as delete, or else the server reports that
     * seq Deleted, the quote is hidden, the uid joins the need-hide set and the message is saved.
     */
    private void pullMessageStatus(final long seqNO1, final long seqNO2, ObservableEmitter e) throws Exception {
        if(sessionInfo == null){
            Log.w(tag,"session info is null");
            return;
        }
        List<ChatMessage> result = MessageManager.pullChatMessageStatus(sessionInfo.getSessionId(), seqNO1, seqNO2, "feedback".equals(chatType));
        if (result != null && messagePool != null) {
            for (IMMessage statusMsg : result) {
                ChatMessage statusMsg1 = messagePool.getOneMessage(statusMsg.getUniqueId());
                if (statusMsg1 != null) {
                    if (statusMsg1.getAttachment() != null) {
                        Log.i(tag, "lwxreftest ref show:" + statusMsg1.getAttachment().isRefCanShow());
                    } else {
                        Log.i(tag, "lwxreftest ref att is null");
                    }
                    if (statusMsg1.getAttachment() != null && statusMsg1.getAttachment().isRefCanShow()) {
                        long refSeq = statusMsg1.getAttachment().getRefSeq();
                        Log.i(tag, "lwxreftest refSeq:" + refSeq);
                        if (refSeq > 0) {
                            String refUid = statusMsg1.getAttachment().getRefUid();
                            boolean deleteFlag = false;
                            if (!TextUtils.isEmpty(refUid)) {
                                ChatMessage refMsg = MessageManager.getInstance().getOneMessageByUniqueId(refUid);
                                if (refMsg != null && "delete".equals(refMsg.getStatus())) {
                                    deleteFlag = true;
                                    statusMsg1.getAttachment().setRefCanShow(false);
                                    MessageManager.getInstance().getNeedHideRefSet().add(statusMsg1.getUniqueId());
                                    long updateResult = MessageManager.getInstance().updateIMMessage(statusMsg1);
                                    Log.i(tag, "lwxreftest refSeq:" + refSeq + ",result:" + updateResult);
                                }
                            }
                            if (!deleteFlag) {
                                // Asks for the status range refSeq..refSeq, so entry 0 is the
                                // status of the quoted message. This runs only when the local
                                // lookup did not settle it.
                                Akeychat.ChatSessionMessageStatusGetResponse msgStatusList = MessageManager.getChatSessionMessageStatusResponse(sessionInfo.getSessionId(), refSeq, refSeq);
                                if (msgStatusList != null) {
                                    Akeychat.IMMessageStatus statusmsg = msgStatusList.getMsgs(0);
                                    if (statusmsg.hasStatus() && statusmsg.getStatus() == Akeychat.MessageStatus.Deleted) {
                                        statusMsg1.getAttachment().setRefCanShow(false);
                                        MessageManager.getInstance().getNeedHideRefSet().add(statusMsg1.getUniqueId());
                                        long updateResult = MessageManager.getInstance().updateIMMessage(statusMsg1);
                                        Log.i(tag, "lwxreftest refSeq:" + refSeq + ",result:" + updateResult);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Emits only when the pull returned a list. Completion follows in both cases.
            e.onNext(result);
        } else {
            Log.i(tag, "lwxreftest list is null");
        }
        e.onComplete();
    }

    /**
     * For each pooled message whose visible quote points at the removed message's seq, excluding
     * seq -1, marks it in the need-hide set, hides the quote and saves it. Returns true only if a
     * listed item's attachment changed, which is when removeMessage's observer redraws.
     */
    private Boolean hideReferencingMessages(ChatMessage chatMessage) throws Exception {
        boolean result = false;
        /** 把引用了该消息的聊天消息隐藏 */
        Collection<ChatMessage> poolValues = messagePool.values();
        for (ChatMessage poolValue : poolValues) {
            if (poolValue.getAttachment() != null && chatMessage.getmSeqNO() == poolValue.getAttachment().getRefSeq() && chatMessage.getmSeqNO() != -1 && poolValue.getAttachment().isRefCanShow()) {
                MessageManager.getInstance().getNeedHideRefSet().add(poolValue.getUniqueId());
                poolValue.getAttachment().setRefCanShow(false);
                int position = getMessagePosition(poolValue);
                if (position > -1) {
                    ChatMessageItem chatMessageItem = chatItems.get(position);
                    if (chatMessageItem.getValue() instanceof ChatMessage){
                        ChatMessage chatMessage1 = (ChatMessage) chatMessageItem.getValue();
                        if (chatMessage1.getAttachment() != null){
                            chatMessage1.getAttachment().setRefCanShow(false);
                            result = true;
                        }
                    }

                }
                MessageManager.getInstance().updateIMMessage(poolValue);
            }
        }
        return result;
    }

    private void notifyMessageChanged(ChatMessage message, Long aLong) throws Exception {
        // The position is looked up when the timer fires, so list changes made since
        // updateOneMessage are taken into account.
        int messagePosition = getMessagePosition(message);
        recordView.notifyItemChanged(messagePosition);
    }

    @Override
    public void handleMessageStatusAfterLoadDB(List<ChatMessage> msgs) {
        // Takes the min and max over messages that have a normal seq, then pulls statuses for that
        // range. For example, normal seqs 12, 7 and 30 give 7..30. With no normal seq nothing is
        // pulled.
        if(msgs == null || msgs.size() == 0) {
            Log.w(tag,"messages is empty do not continue");
            return;
        }
        long min = -1;
        long max = -1;
        for (ChatMessage m : msgs) {
            if (m.hasNormalSeqNO()) {
                if (min == -1) {
                    min = m.getmSeqNO();
                    max = m.getmSeqNO();
                    continue;
                }
                long tmp = m.getmSeqNO();
                if (tmp < min) {
                    min = tmp;
                }
                if(tmp > max){
                    max = tmp;
                }
            }
        }

        Log.d(tag, "handleMessageStatusAfterLoadDB min is " + min+" and max is "+ max);
        if(min > 0 && max > 0) {
            loadMessageStatus(min, max);
        }else{
            Log.w(tag,"min or max is less than 0:"+min+","+max);
        }
    }

    @Override
    public void handleMsgPoolAfterSend(ChatMessage chatMessage) {
        // Hidden messages are ignored. Others go into the pool and are appended directly as one
        // item, with no separator check.
        if(chatMessage == null) {
            Log.w(tag,"msg is null do not continue");
            return;
        }
        if(isDoNotDisplayMessage(chatMessage))return;
        messagePool.addOneMessage(chatMessage);
        chatItems.add(createMessageItem(chatMessage));
        recordView.notifyItemAdded(chatItems.size() - 1);
    }

    @Override
    public void handleSessionSyncFinishEvent() {
        // Treats the current viewport as an up-drag to pull newer messages if needed, then
        // refreshes statuses over the pool's seq range. handleUpDragEvent returns early when the
        // end position equals the last one it handled.
        Log.i(tag, "receive session sync finish event start try to pull message if necessary");
        handleUpDragEvent(recordView.getFirstVisibleItemPosition(), recordView.getLastVisibleItemPosition());
        refreshPoolStatus();
    }

    @Override
    public abstract void handleSyncAllFinishEvent();

    /**
     * 清除历史提示的订阅者
     */
    ResultObserver<ChatMessage> tipsSubscriber = null;

    // 加载清除历史记录的提示
    protected void loadClearHistoryTips() {
        // Feedback chats are skipped. The session id comes from the session, or is generated from
        // withJid when there is no session. Nothing happens when the first item is already the
        // clear-history message.
        if ("feedback".equals(chatType)) {
            Log.i(tag, "feed back session drop dealTipsForCleanHistory");
            return;
        }

        try {
            AKSessionBean sessionInfo = getSessionInfo();

            String sessionIdExt;
            if (sessionInfo == null) {
                sessionIdExt = SessionManager.getInstance().generateSessionID(withJid);
            } else sessionIdExt = sessionInfo.getSessionId();
            Log.debug(tag, "外显 id " + sessionIdExt);
            IMMessage queryLastClearMsg = SessionManager.getInstance().queryLastClearInfo(sessionIdExt, withJid, chatType, false);
            if(queryLastClearMsg != null && chatItems != null &&chatItems.size()>0){
                Object value = chatItems.get(0).getValue();
                if(value instanceof  ChatMessage){
                    if(queryLastClearMsg.getUniqueId().equals(((ChatMessage) value).getUniqueId())){
                        Log.i(tag,"had added");
                        return;
                    }
                }
            }
            ChatMessage firstMsg = null;
            if (chatItems != null && chatItems.size() > 0) {
                for (int i = 0; i < chatItems.size(); i++) {
                    if (chatItems.get(i).getValue() instanceof ChatMessage) {
                        ChatMessage value = (ChatMessage) chatItems.get(i).getValue();
                        if (value.getmSeqNO() > 0) {
                            firstMsg = value;
                            break;
                        }
                    }
                }
            }
            Log.debug(tag, "外显，show first is " + (firstMsg != null ? firstMsg.getmSeqNO() : "0"));

            long did = -1;
            if (sessionInfo != null) {
                did = sessionInfo.getFirstMessageSeqNo();
                Log.debug(tag, "外显，session first is " + did);
            }

            // Goes on only when the first item with a positive seq equals the session's first seq,
            // meaning the top of history is loaded, or when the list exists and is empty. For
            // example, top seq 1 with session first 1 proceeds, while top seq 21 returns.
            if (firstMsg == null || did != firstMsg.getmSeqNO()) {
                if (chatItems == null || chatItems.size() != 0) return;
            }
            // The subscriber is created once and reused. If a previous subscriber is not yet
            // disposed, a query is still running and the call returns.
            if (tipsSubscriber == null) {
                tipsSubscriber = new ResultObserver<ChatMessage>() {
                    @Override
                    public void onError(Throwable e) {
                        Log.debug(tag, "外显 e is " + e.getMessage());
                        AkeyChatUtils.logException(e);
                    }

                    @Override
                    public void onNext(ChatMessage o) {
                        Log.debug(tag, "外显 添加完成");
                    }
                };
            } else if (!tipsSubscriber.isDisposed()) {
                Log.debug(tag, "外显 当前有正在执行的");
                return;
            }

            // just("") only triggers the map step, so the query runs on the IO scheduler.
            Observable.just("").map(s -> {
                return addClearTipsMessage(sessionIdExt, s);
            }).subscribeOn(Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(tipsSubscriber);


        } catch (Exception e) {
            Log.debug(tag, "外显 e " + e.getMessage());
            AkeyChatUtils.logException(e);
        }
    }

    /**
     * Queries again with the final flag true. It throws NullPointerException both when nothing is
     * found and when the first item already is that message, which sends the stream to the
     * subscriber's onError for logging. Otherwise it hands a message item to the view.
     */
    private ChatMessage addClearTipsMessage(String sessionIdExt, String s) throws Exception {
        ChatMessage chatMessage = SessionManager.getInstance().queryLastClearInfo(sessionIdExt, withJid, chatType, true);
        if (chatMessage == null) throw new NullPointerException("chatMessage is null");
        if (chatItems.size() > 0) {
            Object value = chatItems.get(0).getValue();
            Log.debug("lwxtest", "type " + chatItems.get(0).getType() + "," + chatItems.get(0).hashCode());
            if (value instanceof ChatMessage) {
                Log.debug("lwxtest", "uid: " + ((ChatMessage) value).getUniqueId() + ",chat " + chatMessage.getUniqueId());
            }
            if (value instanceof ChatMessage && ((ChatMessage) value).getUniqueId().equals(chatMessage.getUniqueId()))
                throw new NullPointerException("chatMessage had added");
        }
        if (recordView != null)
            recordView.addTipsMessage(createMessageItem(chatMessage));
        return chatMessage;
    }

    /**
     * 获取忽略备注的显示名
     *
     * @return
     */
    @Override
    public abstract String getDisplayNameIgnoreRemark(String from);

    @Override
    public boolean sessionInfoIsNullAllowPullMsg(){
        return false;
    }

    @Override
    public void jumpToMessageListBottom() {

        // Same security gate as jumpToMessage. Finds the latest session message on the IO
        // scheduler, falling back to the newest pooled one. On the main thread it hides the
        // fast-down button, marks the session read and jumps to the message.
        if(!AKeyManager.isSecurity() && !AkeyChatUtils.isAKeyAssistant(withJid)){
            Log.w(tag,"not sec mode forbidden load msg-jump-bottom");
            return;
        }

        ResultObserver<ChatMessage> result = new ResultObserver<ChatMessage>() {
            @Override
            public void onNext(ChatMessage msg) {
                recordView.hideFastDown();
                refreshWhenLoadLatest();
                jumpToMessage(msg,false);
            }
        };
        Observable.<ChatMessage>create(e -> {
            emitLatestSessionMessage(e);
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(result);
    }

    @Override
    public void refreshWhenLoadLatest() {
        // New load mode only. When the session's last seq is beyond its read seq, unread is
        // cleared, the premier time is set, read seq moves to last and is saved, and a
        // ReloadListEvent for this contact is posted. For example, read 40 and last 45 make read
        // 45 and unread 0.
        if (!AkeyChatUtils.useOldLoadMsg(chatType)) {
            if (sessionInfo != null) {
                long readServerSeq = sessionInfo.getReadServerSeq();
                long lastMessageSeqNo = sessionInfo.getLastMessageSeqNo();
                if (lastMessageSeqNo > readServerSeq) {
                    sessionInfo.setUnread(0);
                    sessionInfo.setPremierTime(TimeUtils.getRightTime());
                    sessionInfo.setReadServerSeq(lastMessageSeqNo);
                    SessionManager.getInstance().updateSessionReadSeq(sessionInfo);
                    EventBusUtils.sendEvent(new ReloadListEvent(sessionInfo.getWith()));
                }
            }
        }
    }

    private void emitLatestSessionMessage(ObservableEmitter e) throws Exception {
        // With no session nothing is emitted and the stream does not complete, so the observer in
        // jumpToMessageListBottom never runs.
        if(sessionInfo == null){
            return;
        }
        ChatMessage lastSessionMessage = MessageManager.getLastSessionMessage(withJid);

        if(lastSessionMessage == null) {
            lastSessionMessage = messagePool.getNewestMessage();
            Log.i(tag,"uid is:"+lastSessionMessage.getmSeqNO());
        }else{
            Log.i(tag,"uid is:"+lastSessionMessage.getmSeqNO());
        }
        e.onNext(lastSessionMessage);
        e.onComplete();
    }

    /**
     * Legacy mode path. It needs a session, a network and a max lost seq from the tracker.
     */
    private void loadUnsyncedOnDragLegacy(int firstP, int endP) {
        if (sessionInfo == null) {
            Log.i(tag, "mSessionInfo is null");
            return;
        }

        if (!NetworkUtils.isNetWorkAvailable()) return;
        Long maxLostSeq = sessionInfo.getUnSyncToLocalSeq().getMaxLostSeq();
        if (maxLostSeq == null) return; // no seq lost, return

        long preSeq = -1;
        if (firstP >= chatItems.size()) {
            Log.i(tag, "handleDownDrag firstP is bigger than mChatItems。");
            return;
        }
        ChatMessageItem preMessageItem = chatItems.get(firstP);
        if (preMessageItem.getValue() instanceof ChatMessage) {
            preSeq = ((ChatMessage) preMessageItem.getValue()).getmSeqNO();
        }

        // A first visible item that is not a message leaves preSeq at -1, so any max lost seq
        // triggers the server load.
        if (preSeq < maxLostSeq) {
            long startSeq = maxLostSeq;

            if (loading) {
                Log.i(tag, "pullUnSync2LocalMsgFromServer, do this now, cancel other loading message ");
            }

            loadOneOlderPageFromServer(startSeq);
            Log.i(tag, "pullUnSync2LocalMsgFromServer preSeq < maxLostSeq  pull = true startSeq: " + startSeq);
        }
    }

    /**
     * With a known server first seq, pulls statuses from the oldest non-tip pooled seq to the
     * biggest pooled seq. When the whole pool lies below the server's first seq, it pulls up to
     * that seq instead: pool 5..30 with first 50 gives 5..50.
     */
    private void refreshPoolStatus() {
        if (sessionInfo == null) {
            Log.w(tag, "session is null");
            return;
        }

        long first = sessionInfo.getFirstMessageSeqNo();
        if (first > 0) {
            ChatMessage oldMsg = messagePool.getOldestMessageExceptTips();
            ChatMessage newMsg = messagePool.getBiggestSeqNOMessage();
            if (oldMsg == null || newMsg == null) {
                Log.w(tag, "msg is null");
                return;
            }
            long oldMsgSeqNo = oldMsg.getmSeqNO();
            long bigMsgSeqNo = newMsg.getmSeqNO();
            Log.i(tag, "oldMsgSeqNo:" + oldMsgSeqNo + ",bigMsgSeqNo:" + bigMsgSeqNo + ",firstSeqNoServer:" + first);
            if (oldMsgSeqNo > 0 && bigMsgSeqNo > 0) {
                if (bigMsgSeqNo < first) {
                    loadMessageStatus(oldMsgSeqNo, first);
                } else {
                    loadMessageStatus(oldMsgSeqNo, bigMsgSeqNo);
                }
            }
        }
    }

    @Override
    public void handleAttachSendProgressEvent(AttachSendProgressEvent event) {
        recordView.updateSendProgress(event.getPercent(), event.getMsg(), event.getState());
    }

    @Override
    public void handleBulkDeleteEvent(MessageListWrapper event) {
        // Removes the messages one at a time, and each removal redraws. Audio playback stops if
        // one of them is the message playing.
        if (event.messages == null) {
            Log.w(tag, "messages is null");
            return;
        }

        String uid = recordView.getPlayingAudioUniqueId();
        for (ChatMessage message : event.messages) {
            removeMessage(message);
            if (message.getUniqueId().equals(uid)) {
                recordView.stopPlayAudio();
            }
        }
    }

    @Override
    public void handleDownDragEvent(int firstP, int endP, String from) {
        // Scroll callback toward older messages. It updates the fast-down button, filters out
        // repeated positions, applies the security and argument gates, then loads a lost range, a
        // legacy unsynced range or an older page.
        int childViewsCount = 0;
        if (recordView != null) childViewsCount = recordView.getAllChildViewsCount();
        Log.debug(tag, "handleDownDragEvent firstP:" + firstP + ",endP:" + endP + ",childViewsCount:" + childViewsCount+",from:"+from);
        if (!AkeyChatUtils.useOldLoadMsg(chatType)) {
            // In the new mode, reaching the second-to-last child or beyond counts as being at the
            // bottom, so the fast-down button is hidden.
            if (endP >= childViewsCount - 1) {
                recordView.hideFastDown();
            } else recordView.displayFastDown();
        }
        boolean forceHandleFirstPosition = true;
        // An unchanged first position is handled again only at the very top in the new mode, while
        // idle, when the top message's seq is above the session's first seq and differs from the
        // last seq that forced a reload. Otherwise only the clear-history tip is tried.
        if (lastFirstPosition == firstP) {
            forceHandleFirstPosition = false;
            if (!loading && !AkeyChatUtils.useOldLoadMsg(chatType) && lastFirstPosition == 0) {
                if (sessionInfo != null && chatItems != null) {
                    ChatMessageItem preMessageItem = chatItems.get(0);
                    if (preMessageItem != null && preMessageItem.getValue() instanceof ChatMessage) {
                        long preSeq = ((ChatMessage) preMessageItem.getValue()).getmSeqNO();
                        if (preSeq > sessionInfo.getFirstMessageSeqNo() && preSeq != lastDownDragSeq) {
                            forceHandleFirstPosition = true;
                            lastDownDragSeq = preSeq;
                        }
                    }
                }
            }
            Log.i(tag, "firstMsgPosition does not changed:" + firstP + ",pass:" + forceHandleFirstPosition+",from:"+from);


            if (!forceHandleFirstPosition) {// 加载清除历史提示
                loadClearHistoryTips();
                return;
            }

        }
        lastFirstPosition = firstP;

        if(!AKeyManager.isSecurity() && !AkeyChatUtils.isAKeyAssistant(withJid)){
            Log.w(tag,"not sec mode forbidden load msg-down-drag");
            return;
        }

        if (firstP < 0 || endP < 0) {
            Log.w(tag, "illegal position ignore,fp:" + firstP + ",ep:" + endP+",from:"+from);
            return;
        }

        if (chatItems == null) {
            Log.w(tag, "items is null");
            return;
        }

        if (AkeyChatUtils.useOldLoadMsg(chatType)) {
            // The legacy mode uses a bottom threshold two items earlier than the new mode.
            childViewsCount = childViewsCount - 2;
            if (endP >= childViewsCount) {
                recordView.hideFastDown();
            } else recordView.displayFastDown();
        }

        AKSessionBean sessionInfo = this.sessionInfo;
        if (AkeyChatUtils.useOldLoadMsg(chatType)) {
            loadUnsyncedOnDragLegacy(firstP, endP);
        } else {
            // In the new mode, a lost range near the viewport takes priority over a normal older
            // page.
            Long range = findLostSeqToLoad(sessionInfo, firstP, endP);
            if (range != null) {
                Log.i(tag, "currentTopMsg is not null,loadOneOlderPageFromServer");
                loadOneOlderPageFromServer(range);
                return;
            }
        }

        // More than 40 items below the top is too far from the top to need an older page.
        if (firstP > 40) {
            Log.w(tag, "first p is more than double messages'count in  f-p:" + firstP+",from:"+from);
            return;
        }


        if (sessionInfo == null && !sessionInfoIsNullAllowPullMsg()) {
            Log.w(tag, "null session ,do not load older page message");
            return;
        }

        // Defaults to 1 when a subclass allows a null session.
        long firstSeqNoServer = 1;
        if (sessionInfo != null)
            firstSeqNoServer = sessionInfo.getFirstMessageSeqNo();
        // Oldest by seq, falling back to oldest by time when no pooled message has a seq.
        ChatMessage oldestSeqNo = messagePool.getSmallestSeqNOMessage();
        if (oldestSeqNo == null) {
            oldestSeqNo = messagePool.getOldestMessage();
        }
        long oldMsgSeqNo = -1;
        if (oldestSeqNo != null) {
            oldMsgSeqNo = oldestSeqNo.getmSeqNO();
            Log.i(tag, "find oldest msg,seqNO:" + oldMsgSeqNo + ",uid:" + oldestSeqNo.getUniqueId());
        }

        // Three cases. A local oldest seq at or below the server's first seq means nothing older
        // exists, for example 1 against 1. A larger seq loads an older page, for example 21
        // against 1. A seq of 0 or -1 also loads one.
        if (oldMsgSeqNo > 0 && oldMsgSeqNo <= firstSeqNoServer) {
            Log.w(tag, "do not need older message,first local seqNO:" + oldMsgSeqNo + ",first server seqNO:" + firstSeqNoServer);
        } else if (oldMsgSeqNo > firstSeqNoServer) {
            if (loading) {
                Log.w(tag, "had loading message,pls wait");
                return;
            }
            loadOneOlderPage(oldestSeqNo, null, forceHandleFirstPosition);
        } else {
            if (loading) {
                Log.w(tag, "there is older message ,bug has load task exist,so load later");
                return;
            }
            loadOneOlderPage(oldestSeqNo,null, forceHandleFirstPosition);
            Log.w(tag, "what's the ghost,f-l:" + oldMsgSeqNo + ",f-s:" + firstSeqNoServer);
        }
    }

    @Override
    public void handleUpDragEvent(int firstP, int endP) {
        // Scroll callback toward newer messages. It finds gaps below the bottom visible message
        // and either loads that gap from the server or loads a normal newer page.
        int fpPosition = firstP;
        int epPosition = endP;
        int childViewCount = 0;
        if (recordView != null) childViewCount = recordView.getAllChildViewsCount();
        if (!AkeyChatUtils.useOldLoadMsg(chatType)) {
            if (epPosition >= childViewCount - 1) {
                recordView.hideFastDown();
            } else recordView.displayFastDown();
        }

        // Only a change of end position is handled.
        if (lastEndPosition == epPosition) {
            return;
        }

        lastEndPosition = epPosition;

        if(!AKeyManager.isSecurity() && !AkeyChatUtils.isAKeyAssistant(withJid)){
            Log.w(tag,"not sec mode forbidden load msg-up-drag");
            return;
        }
        if (fpPosition < 0 || epPosition < 0) {
            Log.w(tag, "illegal position ignore,fp:" + fpPosition + ",ep:" + epPosition);
            return;
        }

        if (chatItems == null) {
            Log.w(tag, "items is null");
            return;
        }

        AKSessionBean sessionInfo = this.sessionInfo;

        if (sessionInfo == null && !sessionInfoIsNullAllowPullMsg()) {
            Log.w(tag, "not session ,do not load newer page message");
            return;
        }

        ChatMessage currentBottomMsg = null;
        long currentSeq = -1;
        long nextMessageSeq = -1;

        boolean gap = false; // 是否有空洞

        if (sessionInfo != null) {
            if (!AkeyChatUtils.useOldLoadMsg(chatType)) {
                // In the new mode, reads the bottom visible message's seq and the seq of the next
                // message below it, if there is one.
                int chatItemSize = chatItems.size();
                if (chatItemSize > epPosition) {
                    ChatMessageItem currentMessageItem = chatItems.get(epPosition);
                    if (currentMessageItem.getValue() instanceof ChatMessage) {
                        currentBottomMsg = (ChatMessage) currentMessageItem.getValue();
                        currentSeq = currentBottomMsg.getmSeqNO();
                    }
                    // 不断的向后查找到第一个含有seq的消息
                    for (int i = epPosition + 1; i < chatItemSize; i++) {
                        ChatMessageItem px = chatItems.get(i);
                        if (px.getValue() instanceof ChatMessage) {
                            nextMessageSeq = ((ChatMessage) px.getValue()).getmSeqNO();
                            break;
                        }
                    }
                }
            }

            // No message below, and a bottom seq under both the server's last seq and the local
            // last seq, means the tail is a gap starting at currentSeq.
            if (nextMessageSeq < 0 && currentSeq > 0 && currentSeq < sessionInfo.getLastMessageSeqNo()) {
                // 最后部分数据丢失
                if (currentSeq < sessionInfo.getLocalLastMessageSeq()) {
                    gap = true;
                    nextMessageSeq = currentSeq;
                }
            } else if (nextMessageSeq > 0 && currentSeq > 0) {// 加载中间部分数据
                // For example, current 100 and next 110 ask the tracker whether 101..109 is lost.
                if (nextMessageSeq > currentSeq + 1) {
                    gap = sessionInfo.getUnSyncToLocalSeq().isLostSeq(currentSeq + 1, nextMessageSeq - 1);
                }
            }

            Log.debug(tag, "currentSeq:" + currentSeq + ",nextMessageSeq:" + nextMessageSeq + ",lostSeq:" + gap + ",mSessionInfo.getLastMessageSeqNo():" + sessionInfo.getLastMessageSeqNo() + "," + sessionInfo.getLocalLastMessageSeq());

            // With no gap, sitting on the last child at the local last seq marks the session read.
            // If the pool already holds the server's last seq nothing loads; otherwise the load
            // starts from the newest pooled message instead of the bottom one.
            if (!gap) {// 没有空洞时按最新消息判断是否继续加载
                // 判断是否加载了最后一页
                if (epPosition == childViewCount) {
                    long localLastMessageSeq = sessionInfo.getLocalLastMessageSeq();
                    if (currentSeq == localLastMessageSeq || nextMessageSeq == localLastMessageSeq) {
                        refreshWhenLoadLatest();
                    }
                }

                long lastMessageSeqNo = sessionInfo.getLastMessageSeqNo();
                ChatMessage biggestSeqNOMessage = messagePool.getBiggestSeqNOMessage();
                if (biggestSeqNOMessage == null) {
                    biggestSeqNOMessage = messagePool.getNewestMessage();
                }
                if (biggestSeqNOMessage != null) {
                    long lastLocalSeq = biggestSeqNOMessage.getmSeqNO();
                    if (lastLocalSeq >= lastMessageSeqNo) {
                        Log.i(tag, "do not load newer page message, local has newest msg, lastLocalSeq is " + lastLocalSeq + " lastServerSeq is " + lastMessageSeqNo);
                        return;
                    }
                }
                currentBottomMsg = null;
            }
        } else {
            currentBottomMsg = null;
        }


        if (AkeyChatUtils.useOldLoadMsg(chatType)) {
            childViewCount = recordView.getAllChildViewsCount();
            if (epPosition >= childViewCount - 2) {
                recordView.hideFastDown();
            } else recordView.displayFastDown();
        }

        ChatMessage message;
        if (currentBottomMsg != null) {
            message = currentBottomMsg;
        } else {
            message = messagePool.getNewestMessage();
        }

        if (message == null) {
            Log.w(tag, "do not load in this situation");
            return;
        }

        // Without a gap, a newer page loads only within 40 items of the end.
        if (currentBottomMsg == null && epPosition < childViewCount - 40) {
            Log.w(tag, "do not need load newer page end p is:" + epPosition + ", child view count:" + childViewCount);
            return;
        }

        if (loading) {
            Log.w(tag, "there is another loading message task is running,stop load newer message");
            return;
        }

        // No load while MessageManager is preloading this session's messages.
        if (this.sessionInfo != null && MessageManager.isPreloadSessionMessage(this.sessionInfo.getSessionId())) {
            Log.w(tag, "there is preloading session message,stop load newer message");
            return;
        }

        // A gap is loaded from the server between the bottom seq and nextMessageSeq, with
        // fpPosition used for repositioning. Otherwise a normal newer page follows the newest
        // pooled message.
        if (currentBottomMsg != null)
            loadOneNewerPageFromServer(currentBottomMsg.getmSeqNO(), nextMessageSeq, fpPosition);
        else loadOneNewerPage(message, null);
    }

    /**
     * sessionMin holds the fetched last seq and sessionMax the fetched first seq. The local bounds
     * come from the visible database messages, falling back to the session's last seq. In the new
     * mode, a higher database max raises the local last seq, and unread is cleared when the server
     * has no messages.
     */
    protected void syncSessionFetchedInfo() {
        if (sessionInfo != null) {
            boolean feedback = "feedback".equals(sessionInfo.getChatType());
            long sessionMin = sessionInfo.getFetchedLastSeqNo();
            long sessionMax = sessionInfo.getFetchedFirstSeqNo();

            ChatMessage localMinMessage = MessageManager.getMinSeqVisibleMessage(withJid);
            ChatMessage localMaxMessage = MessageManager.getMaxmiumSeqVisibleMessage(withJid);

            long localMin = localMinMessage != null ? localMinMessage.getmSeqNO() : sessionInfo != null ? sessionInfo.getLastMessageSeqNo() : sessionMax;
            long localMax = localMaxMessage != null ? localMaxMessage.getmSeqNO() : sessionInfo != null ? sessionInfo.getLastMessageSeqNo() : sessionMin;

            if (!AkeyChatUtils.useOldLoadMsg(chatType)) {// update local last seq so far
                if (sessionInfo != null) {
                    if (sessionInfo.getLocalLastMessageSeq() < localMax) {
                        fixLocalLastSeq(localMax);
                    }

                    if (sessionInfo.getLastMessageSeqNo() < 1 && sessionInfo.getUnread() > 0) {
                        sessionInfo.setUnread(0);
                    }
                }
            }

            Log.i(tag, "session is " + (sessionInfo != null ? sessionInfo.toString() : "null"));
            // Overwrites and saves both fetched bounds when localMin exceeds the fetched first seq
            // or localMax exceeds the fetched last seq. For example, fetched 10..50 with database
            // 12..60 becomes 12..60. Feedback chats save through the feedback session map and
            // table.
            if (localMin > sessionMax || localMax > sessionMin) {// 更新
                Log.w(tag, withJid + "local min seqNo " + localMin + ",but session local first seqNo " + sessionMax);
                Log.w(tag, withJid + "local max seqNo " + localMax + ",but session local max seqNo " + sessionMin);
                if (sessionInfo != null) {
                    sessionInfo.setFetchedFirstSeqNo(localMin);
                    sessionInfo.setFetchedLastSeqNo(localMax);

                    if (feedback) {
                        FeedbackSession feedbackSession = sessionInfo.getFeedbackSession();
                        feedbackSession.setFetchedFirstSeqNo(localMin);
                        feedbackSession.setFetchedLastSeqNo(localMax);
                        SessionManager.getInstance().getFeedbackSessionMap().put(sessionInfo.getWith(), sessionInfo);
                        SessionManager.getInstance().updateOrInsertFeedBackSessionToDb(sessionInfo, false);
                    } else {
                        SessionManager.getInstance().updateSessionFetchedInfoSync(localMin, localMax, withJid);
                    }
                }
            }
        }
    }

    /**
     * 修复会话后本地最新消息的位置
     *
     * @param localLastSeq
     */
    protected void fixLocalLastSeq(long localLastSeq) {
        // Updates the in-memory session and writes last_local_message_seq to this contact's
        // session row.
        long originLocalSeq = sessionInfo.getLocalLastMessageSeq();
        if (sessionInfo == null) return;
        sessionInfo.setLocalLastMessageSeq(localLastSeq);
        ContentValues values = new ContentValues();
        values.put("last_local_message_seq", localLastSeq);
        SessionManager.getInstance().updateSessionByValues(values, sessionInfo.getWith());
        Log.i(tag, "fix session local seq from " + originLocalSeq + " to " + localLastSeq);
    }

    /**
     * 查找需要从服务端加载的丢失seq位置
     *
     * @param sessionInfo
     * @param firstP
     * @param endP
     */
    private Long findLostSeqToLoad(AKSessionBean sessionInfo, int firstP, int endP) {
        // Returns the seq to load older messages from, or null when nothing needs loading. Both
        // lost bounds must be known.
        Long result = null;
        if (sessionInfo != null) {
            Long maxLostSeq = this.sessionInfo.getUnSyncToLocalSeq().getMaxLostSeq();
            Long minLostSeq = this.sessionInfo.getUnSyncToLocalSeq().getMinLostSeq();
            if (maxLostSeq != null && minLostSeq != null) {

                int chatItemSize = chatItems.size();
                Log.i(tag, "needLoadOlderMsgFromServer currentP:" + firstP + ",endP:" + endP + ",allSize:" + chatItemSize);
                // 查找当前可见范围内是否有序列需要加载
                if (chatItemSize > endP && endP > 0 && firstP <= endP) {
                    long start = -1;
                    long end = -1;
                    for (int i = firstP; i <= endP; i++) {
                        ChatMessageItem px = chatItems.get(i);
                        if (px.getValue() instanceof ChatMessage) {
                            long xm = ((ChatMessage) px.getValue()).getmSeqNO();
                            if (xm > 0) {
                                if (start < 0) {
                                    start = xm;
                                } else {
                                    end = xm;
                                }
                            }
                        }
                    }

                    // 当前页面的2个位置之间确定有数据,那就查查会不会有数据丢失
                    if (this.sessionInfo.getUnSyncToLocalSeq().isLostSeq(start, end)) {
                        result = sessionInfo.getUnSyncToLocalSeq().getMaxLostSeqClosedParams(end - 1);
                        Log.i(tag, "current lost seq,maxLostSeqClosedParams:" + result);
                    }
                }

                if (result == null) {// 接下来测试页面顶部有没有数据丢失
                    boolean needLoadOlder = false;
                    long nextMessageSeq = -1;
                    long currentSeq = -1;
                    if (chatItemSize > firstP && firstP > 0) {
                        ChatMessageItem px = chatItems.get(firstP);
                        if (px.getValue() instanceof ChatMessage) {
                            currentSeq = ((ChatMessage) px.getValue()).getmSeqNO();
                            // A first visible seq below the lowest lost seq returns null, since no
                            // lost seq can lie above it in the list.
                            if (currentSeq < minLostSeq) {
                                return null;
                            }
                        }
                        for (int j = firstP - 1; j >= 0; j--) {
                            ChatMessageItem lastItem = chatItems.get(j);
                            if (lastItem.getValue() instanceof ChatMessage) {
                                nextMessageSeq = ((ChatMessage) lastItem.getValue()).getmSeqNO();
                                break;
                            }
                        }
                    }

                    // Checks the hole between the first visible message and the nearest message
                    // above it. For example, current 100 and previous 90 test 91..99, then bound
                    // the result by 99.
                    if (nextMessageSeq > 0 && currentSeq > 0 && nextMessageSeq < currentSeq - 1) {
                        needLoadOlder = sessionInfo.getUnSyncToLocalSeq().isLostSeq(nextMessageSeq + 1, currentSeq - 1);
                    }

                    if (needLoadOlder) {
                        result = sessionInfo.getUnSyncToLocalSeq().getMaxLostSeqClosedParams(currentSeq - 1);
                    }
                    Log.debug(tag, "currentSeq:" + currentSeq + ",nextMessageSeq:" + nextMessageSeq + ",lostSeq:" + needLoadOlder + ",maxLostSeqClosedParams:" + result);
                }
            }
        }
        return result;
    }

    protected abstract boolean shouldSkipSeqTracking();

    /**
     * 可以更新服务端未获取到的消息的位置
     *
     * @param page
     * @return
     */
    protected List<ChatMessage> updateLostMsgSeq(List<ChatMessage> page) {
        // Records the page's seqs in the session's unsynced-seq tracker, which findLostSeqToLoad
        // and the drag handlers query. This is skipped when a subclass opts out or there is no
        // session. NullPointerException and TypeCastException from the tracker are logged, and the
        // page is returned unchanged in every case.
        if (shouldSkipSeqTracking()) return page;
        AKSessionBean sessionInfo = this.sessionInfo;
        if (sessionInfo == null) {
            Log.i(tag, "mSessionInfo is null updateLostMsgSeq failed");
            return page;
        }
        try {
            sessionInfo.getUnSyncToLocalSeq().addUnSyncMsgSeq(page);
        } catch (NullPointerException | TypeCastException e) {
            Log.e(tag, e.toString());
            e.printStackTrace();
        }
        return page;
    }

    /**
     * 根据一页大小更新未获取到的seq的位置
     *
     * @param curList
     * @param anchor
     */
    protected void updateLostSeqWithMessage(List<ChatMessage> curList, ChatMessage anchor) {
        // Copies the list so the caller's list is not changed, appends the anchor and records all
        // their seqs together.
        List<ChatMessage> temp = new ArrayList<>(curList);
        temp.add(anchor); // add current msg anchor
        updateLostMsgSeq(temp);
    }
}
