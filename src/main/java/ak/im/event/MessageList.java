/*
 * Has only a public list of ChatMessage, which stays null until a caller assigns it.
 */
package ak.im.event;

import ak.im.module.ChatMessage;

import java.util.List;

public class MessageList {
    public List<ChatMessage> messages;
}
