/*
 * Wraps an IQ failure status in a checked exception; the code lands both in the public status_code
 * field, for branching, and in the message text.
 */
package ak.im.module;

/**
 * An IQ that got no usable answer: the server failed, the wait timed out, or the client was
 * offline. status_code says which.
 */
public class IQException extends Exception {
    public static final int SERVER_INTERNAL_ERR = 500;
    public static final int TIMEOUT = 408;
    public static final int OFFLINE = 503;

    public int status_code;

    public IQException(int status_code) {
        super("iq failed, status code " + status_code);
        this.status_code = status_code;
    }
}
