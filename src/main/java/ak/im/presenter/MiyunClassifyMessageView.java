/*
 * Contract for looking up classifies for one message or several, and for moving messages into a
 * classify chosen by its id.
 */
package ak.im.presenter;

import ak.im.module.ChatMessage;

import java.util.List;

public interface MiyunClassifyMessageView {
    void queryMiyunClassify(ChatMessage message);

    void queryMiyunClassify(List<ChatMessage> list);

    void moveItemToClassify(long classifiedId, ChatMessage chatMessage);

    void moveItemsToClassify(long classifiedId, List<ChatMessage> messages);

    void destory();
}
