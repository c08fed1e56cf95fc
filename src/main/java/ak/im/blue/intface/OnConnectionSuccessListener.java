package ak.im.blue.intface;

/**
 * Told when the connection to the key is up (services found, notifications on).
 */
public interface OnConnectionSuccessListener {
    void onSuccess();
}
