package ak.im.module;

/**
 * Thrown when the connection to the hardware key drops while a command is waiting on it.
 */
public class ConnectionDisconnectedException extends Exception {

    public ConnectionDisconnectedException() {
        super("connection disconnected");
    }
}
