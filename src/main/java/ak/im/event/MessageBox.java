/*
 * Wraps one ChatMessage in a public field that the constructor assigns.
 */
package ak.im.event;

import ak.im.module.ChatMessage;

public class MessageBox {
    public ChatMessage message;

    public MessageBox(ChatMessage message) {
        this.message = message;
    }
}
