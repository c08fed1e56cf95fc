/*
 * Holds the message to remove, stored as passed and read through getChatMessage; subscribers drop
 * it from their lists.
 */
package event;

import ak.im.module.ChatMessage;

/**
 * A message to take out of the shown lists.
 */
public class RemoveMessageEvent {
    private ChatMessage chatMessage;

    public RemoveMessageEvent(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }
}
