/*
 * Holds a ChatMessage and a title. The constructor sets only the message and leaves title null.
 */
package ak.im.event;

import ak.im.module.ChatMessage;

public class MessageTitle {
    public ChatMessage message;
    public String title;

    public MessageTitle(ChatMessage message) {
        this.message = message;
    }
}
