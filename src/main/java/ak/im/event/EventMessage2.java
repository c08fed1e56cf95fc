package ak.im.event;

import ak.im.module.ChatMessage;

/**
 * Posted when the save button of a file message is pressed: the chat saves that message's file.
 */
public class EventMessage2 {
    private final ChatMessage message;

    public EventMessage2(ChatMessage message) {
        this.message = message;
    }

    public ChatMessage getMessage() {
        return message;
    }
}
