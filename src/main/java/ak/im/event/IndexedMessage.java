/*
 * Pairs a ChatMessage with an int index, both set by the constructor and publicly mutable.
 */
package ak.im.event;

import ak.im.module.ChatMessage;

public class IndexedMessage {
    public ChatMessage message;
    public int index;

    public IndexedMessage(ChatMessage message, int index) {
        this.message = message;
        this.index = index;
    }
}
