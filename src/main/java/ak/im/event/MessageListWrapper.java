/*
 * Exposes a public ChatMessage list and declares no constructor, so the list starts null.
 */
package ak.im.event;

import ak.im.module.ChatMessage;

import java.util.List;

public class MessageListWrapper {
    public List<ChatMessage> messages;
}
