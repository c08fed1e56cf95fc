/*
 * Has a single method, so a Java lambda can implement it.
 */
package app.handler;

import ak.im.event.OpResultHolder;
import ak.im.module.ChatMessage;

/**
 * Reports a sent chat message together with the outcome held in OpResultHolder.
 */
public interface ChatMessageSentListener {

    void onSentResult(ChatMessage message, OpResultHolder result);

}
