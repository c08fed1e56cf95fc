/*
 * Wraps one ChatMessage reference in a public field set by the constructor.
 */
package ak.im.event;

import ak.im.module.ChatMessage;

public class MessageRef {
    public ChatMessage message;

    public MessageRef(ChatMessage message) {
        this.message = message;
    }
}
