package ak.im.module;

/**
 * Thrown while waiting on the Bluetooth key when its connection is gone.
 */
public class ConnectionDisconnectedException extends Exception {
}
