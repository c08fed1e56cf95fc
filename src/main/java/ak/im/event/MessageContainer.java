/*
 * Holds a single ChatMessage in a public field that the constructor sets.
 */
package ak.im.event;

import ak.im.module.ChatMessage;

public class MessageContainer {
    public MessageContainer(ChatMessage message) {
        this.message = message;
    }
    public ChatMessage message;
}
