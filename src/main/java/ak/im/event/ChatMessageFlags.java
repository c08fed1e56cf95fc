/*
 * Pairs a ChatMessage with starred, muted and pinned flags. The three-argument constructor leaves
 * muted false.
 */
package ak.im.event;

import ak.im.module.ChatMessage;

public class ChatMessageFlags {
    public ChatMessage message;
    public boolean starred;
    public boolean muted;
    public boolean pinned;

    public ChatMessageFlags(ChatMessage message, boolean starred, boolean pinned) {
        this.message = message;
        this.starred = starred;
        this.pinned = pinned;
    }

    /**
     * Explicitly clears starred and pinned, so after this constructor only muted can be true.
     */
    public ChatMessageFlags(ChatMessage message, boolean muted) {
        this.message = message;
        this.starred = false;
        this.muted = muted;
        this.pinned = false;
    }
}
