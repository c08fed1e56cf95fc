/*
 * Pairs a ChatMessage with a single boolean flag, both public and both set by the constructor.
 */
package ak.im.event;

import ak.im.module.ChatMessage;

public class MessageFlag {
    public ChatMessage message;
    public boolean flag;

    public MessageFlag(ChatMessage message, boolean flag) {
        this.message = message;
        this.flag = flag;
    }
}
