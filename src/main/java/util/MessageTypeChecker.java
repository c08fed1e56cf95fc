/*
 * One stateless static check, with nothing to set up before calling it.
 */
package util;

import ak.im.module.ChatMessage;

/**
 * Tells the message types a chat handles apart from plain messages.
 */
public class MessageTypeChecker {

    /**
     * True when the message is a group vote or a group review (join request) message.
     */
    public static boolean checkoutMsg(ChatMessage message) {
        if (message == null) return false;
        String type = message.getType();
        // Calling equals on the constants means a null type returns false instead of throwing.
        return ChatMessage.CHAT_VOTE.equals(type) || ChatMessage.CHAT_REVIEW.equals(type);
    }
}
