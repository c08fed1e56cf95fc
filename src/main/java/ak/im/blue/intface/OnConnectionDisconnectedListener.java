package ak.im.blue.intface;

/**
 * Told when the GATT connection to the key drops.
 */
public interface OnConnectionDisconnectedListener {
    void onDisconnected();
}
