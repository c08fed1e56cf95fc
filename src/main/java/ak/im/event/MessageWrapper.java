/*
 * Wraps a single ChatMessage in a public field assigned by the constructor.
 */
package ak.im.event;

import ak.im.module.ChatMessage;

public class MessageWrapper {
    public MessageWrapper(ChatMessage m) {
        this.message = m;
    }
    public ChatMessage message;
}
