/*
 * Carries one ChatMessage, fixed at construction, from the file message's save button to the chat
 * that saves its file.
 */
package ak.im.event;

import ak.im.module.ChatMessage;

/**
 * Posted when the save button of a file message is pressed: the chat saves that message's file.
 */
public class SaveFileMessageEvent {
    private final ChatMessage message;

    public SaveFileMessageEvent(ChatMessage message) {
        this.message = message;
    }

    public ChatMessage getMessage() {
        return message;
    }
}
