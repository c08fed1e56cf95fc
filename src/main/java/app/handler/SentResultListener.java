/*
 * Callback reporting a send result together with its xmppId and akId.
 */
package app.handler;

public interface SentResultListener {
    void onSentResult(boolean success, String xmppId, String akId);
}
