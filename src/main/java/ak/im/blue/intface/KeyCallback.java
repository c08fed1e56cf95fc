package ak.im.blue.intface;

/**
 * Receives the code of a key pressed on the device.
 */
public interface KeyCallback {
    void onKey(byte newKey);
}
