/*
 * Bundles a ChatMessage, a NotificationBean and a text string. Each value is stored as passed in
 * its own public field, where any reader can access it.
 */
package ak.im.event;

import ak.im.module.ChatMessage;
import ak.im.module.NotificationBean;

public class NotificationMessage {
    public ChatMessage message;
    public NotificationBean notification;
    public String text;

    public NotificationMessage(ChatMessage msg, NotificationBean notification, String text) {
        this.message = msg;
        this.notification = notification;
        this.text = text;
    }
}
