/*
 * Lets callers show loading and toggle a tool panel for given messages.
 */
package ak.im.adapter;

import ak.im.module.ChatMessage;

import java.util.List;

public interface ChatToolView {
    void showLoading(boolean show);
    void showToolView(boolean isShow, List<ChatMessage> messages);
}
