/*
 * Bundles a ChatMessage with name, subtitle and text strings. The constructor takes name before
 * subtitle, which differs from the order the fields are declared.
 */
package ak.im.event;

import ak.im.module.ChatMessage;

public class MessageDetails {
    public ChatMessage message;
    public String subtitle;
    public String name;
    public String text;

    public MessageDetails(ChatMessage message, String name, String subtitle, String text) {
        this.message = message;
        this.name = name;
        this.subtitle = subtitle;
        this.text = text;
    }
}
