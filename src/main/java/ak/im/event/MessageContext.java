/*
 * Bundles an Android Context, a ChatMessage and a Group into public fields, all set together by
 * the constructor.
 */
package ak.im.event;

import ak.im.module.ChatMessage;
import ak.im.module.Group;

import android.content.Context;

public class MessageContext {
    public Context context;
    public ChatMessage message;
    public Group group;

    public MessageContext(Context context, ChatMessage message, Group group) {
        this.group = group;
        this.message = message;
        this.context = context;
    }
}
