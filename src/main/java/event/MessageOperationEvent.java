/*
 * Bundles what a subscriber needs to act on the chosen message: the activity it was picked in, the
 * message itself and its group, all stored as passed and never changed after construction.
 */
package event;

import ak.im.module.ChatMessage;
import ak.im.module.Group;
import android.app.Activity;

/**
 * An operation was picked on a message of a group chat.
 */
public class MessageOperationEvent {
    private Activity activity;
    private ChatMessage message;
    private Group group;

    public MessageOperationEvent(Activity activity, ChatMessage message, Group group) {
        this.activity = activity;
        this.message = message;
        this.group = group;
    }

    public Activity getActivity() {
        return activity;
    }

    public ChatMessage getMessage() {
        return message;
    }

    public Group getGroup() {
        return group;
    }
}
