/*
 * Callbacks for receiving a file: its name, progress, and final result with path.
 */
package app.handler;

public interface FileReceiveListener {
    void receiveFileName(String name);
    boolean onRecvProgress(final long max, final long current, String jid);
    void onRecvResult(boolean succ, String path, String name);
}
