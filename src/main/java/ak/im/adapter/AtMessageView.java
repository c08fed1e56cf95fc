/*
 * Callbacks for @-mention UI: update one position, render a message's mention, clear the hint.
 */
package ak.im.adapter;

import ak.im.module.ChatMessage;

/**
 * 处理At消息的View界面操作接口定义
 */
public interface AtMessageView {
    void updateUIAttentionAfterModifiedIt(int position);

    void generateAtTextView(ChatMessage message);

    void clearAtMessageHint();
}
