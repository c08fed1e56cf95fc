/*
 * Holds one ChatMessage reference in a public field set by the constructor.
 */
package ak.im.event;

import ak.im.module.ChatMessage;

public class ChatMessageRef {
    public ChatMessage message;

    public ChatMessageRef(ChatMessage m) {
        this.message = m;
    }
}
