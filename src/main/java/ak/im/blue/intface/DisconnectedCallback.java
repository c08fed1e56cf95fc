package ak.im.blue.intface;

/**
 * Told when the key is disconnected from the protocol stack.
 */
public interface DisconnectedCallback {
    void onDisconnected();
}
