/*
 * Callback through which the receive handlers pass on a successfully parsed ChatMessage.
 */
package app.handler;

import ak.im.module.ChatMessage;

public interface RecvResultListener {

    void onRecvResult(ChatMessage message);

}
