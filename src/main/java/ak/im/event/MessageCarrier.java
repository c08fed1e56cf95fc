/*
 * Wraps one ChatMessage in a public field, which is declared after the constructor but assigned
 * inside it.
 */
package ak.im.event;

import ak.im.module.ChatMessage;

public class MessageCarrier {
    public MessageCarrier(ChatMessage message) {
        this.message = message;
    }
    public ChatMessage message;
}
