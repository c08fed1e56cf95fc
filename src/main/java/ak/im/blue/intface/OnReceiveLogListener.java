package ak.im.blue.intface;

/**
 * Receives the log bytes the key reports while log collection runs.
 */
public interface OnReceiveLogListener {
    void onReceiveLog(byte[] logs);
}
