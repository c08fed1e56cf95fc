/*
 * Declares the controller behind a chat view. It loads messages in pages from the local database
 * or from the server, keeps them in a MessagePool, turns them into ChatMessageItem rows mixed with
 * timestamp items, and keeps positions, read state and send progress current. Older and newer
 * pages each have their own loader and their own cancel call. Gate methods decide whether a
 * message is shown or skipped, and whether it allows an action such as transmit, delete or
 * collect.
 */
package ak.im.presenter;

import ak.im.module.AKSessionBean;
import ak.im.module.AKTopic;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageItem;
import ak.im.module.MessagePool;

import ak.im.event.AttachSendProgressEvent;
import ak.im.event.ChatMessageFlags;
import ak.im.event.MessageListWrapper;

import io.reactivex.Single;

import java.util.List;

public interface ChatMessageController {
    void handleRefreshEvent(ChatMessageFlags mf);

    void pushUpChatRecord();

    void refreshItem(ChatMessageItem item);

    AKSessionBean getSessionInfo();

    void handleSessionSyncFinishEvent();

    /**
     * Sits beside the separate cancelOldPageLoader and cancelNewPageLoader calls declared further
     * down.
     */
    void cancelPageLoader();

    void setIsLoading(boolean isLoading);

    void handleAttachSendProgressEvent(AttachSendProgressEvent upProgressEvent);

    /**
     * There is a second overload that also takes an isFirst flag.
     */
    void loadMessageFromDatabase(boolean isRefresh);

    AKSessionBean initSession(String jid);

    boolean sessionInfoIsNullAllowPullMsg();

    void exportTopic();

    void setTopic(AKTopic topic);

    void refreshMessageReadStatus(ChatMessage msg);

    void jumpToMessage(ChatMessage message, boolean isWithAnim);

    ChatMessage getOneMessageByUid(String uid);
    ChatMessage getCurrentMaxSeqRcvTxtMsg();

    void justReplaceThisMsg(ChatMessage msg);

    void removeMessage(ChatMessage message);

    void removeMessageBySrc(String src);

    int getMessagePosition(ChatMessage message);

    String getChatType();

    void loadMessageFromDatabase(boolean isRefresh, boolean isFirst);

    void displayAllMessageInPool();

    /**
     * Together with the overload taking a ChatMessage, positions can be found by message object,
     * by numeric id or by src string.
     */
    int getMessagePosition(long messageId);
    int getMessagePosition(String src);

    /**
     * Returns an RxJava Single, so the next unread audio message after start arrives
     * asynchronously as one value or as an error.
     */
    Single<ChatMessage> getNextUnReadAudioMsg(ChatMessage start);

    void addMessageIntoMessagePool(ChatMessage item);

    String getDisplayNameIgnoreRemark(String jid);

    void handleMsgPoolAfterSend(ChatMessage item);

    /**
     * Works from the same MessagePool as assembleMessageList, but this one yields view rows while
     * the other yields plain messages.
     */
    List<ChatMessageItem> generateChatItems(MessagePool pool);

    List<ChatMessage> getAllImageMessage();

    void destroy();

    List<ChatMessage> assembleMessageList(MessagePool pool);

    void handleMessageStatusAfterLoadDB(List<ChatMessage> data);

    /**
     * Both page readers take a src and a jid, and src is also the key for removeMessageBySrc and
     * for the position lookup.
     */
    List<ChatMessage> readOlderPageMessageFromDB(String src, String jid);

    List<ChatMessage> readNewerPageMessageFromDB(String src, String jid);

    boolean needShowEncryption();


    ChatMessageItem createTimestampItem(String date,long mTimeStamp);


    void handleSessionGalneZa(Object session);


    void handleBulkDeleteEvent(MessageListWrapper list);

    void cancelNewPageLoader();

    void sendOneMessage(ChatMessage item);

    int addOneMessageIntoChatView(ChatMessage item);

    void updateOneMessage(ChatMessage item);

    void cancelOldPageLoader();

    void handleUpDragEvent(int dx, int dy);

    void handleDownDragEvent(int newPos, int oldPos, String type);

    void refreshWhenLoadLatest();


    boolean isDoNotDisplayMessage(ChatMessage msg);

    boolean isSkipThisMessage(ChatMessage msg);

    ChatMessageItem createMessageItem(ChatMessage message);

    void setCallMessageRead();

    boolean checkWhetherMessageInPool(ChatMessage item);

    boolean isCallMsg(String jid);

    boolean isChannelLike(String jid);

    void jumpToMessageListBottom();

    boolean checkMessageCanBeDestroyed(ChatMessage message);

    void loadOneOlderPageFromServer(long maxMsgId);

    /**
     * Unlike the older-page load, which takes only a max message id, this one also takes a minimum
     * timestamp and a minimum id.
     */
    void loadOneNewerPageFromServer(long maxId,long minTs,long minId);

    /**
     * Each beforeOpCheck method returns a boolean for a single message. Which flags it takes,
     * group, owner or both, depends on the action.
     */
    boolean beforeOpCheckTransmit(ChatMessage msg,boolean isGroup);

    boolean beforeOpCheckMessageAttach(ChatMessage msg,boolean isGroup);

    boolean beforeOpCheckDelete(ChatMessage msg,boolean isGroup);

    boolean beforeOpCheckGalneZa(ChatMessage msg,boolean isOwner);

    boolean beforeOpCheckCollect(ChatMessage msg,boolean isGroup,boolean isOwner);

    void loadOneOlderPage(ChatMessage maxMessage, ChatMessage focusMessage, boolean scroll);

    void loadOneNewerPage(ChatMessage maxMessage, ChatMessage focusMessage);

    void handleJidGalneZa(String jid, long msgId);

    void handleSyncAllFinishEvent();

}
