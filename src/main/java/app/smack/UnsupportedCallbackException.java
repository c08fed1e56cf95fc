package app.smack;

/**
 * Defines a default Callback exception thrown if a {@code CallbacksHandler}
 * encounters an unrecognizable, and therefore, unsupported {@code Callback}.
 */
public class UnsupportedCallbackException extends Exception {

    private static final long serialVersionUID = -6873556327655666839L;

    /**
     * May be null, because neither constructor checks its argument.
     */
    private ExtensionMarker callback; // The callback which cannot be processed.

    /**
     * Constructs a {@code UnsupportedCallbackException} with the provided
     * callback.
     * @param callback
     *            The callback which cannot be processed.
     */
    public UnsupportedCallbackException(ExtensionMarker callback) {
        // The message is left null; only the second constructor sets one.
        super();
        this.callback = callback;
    }

    /**
     * Get the unsupported callback.
     * @return The unsupported callback.
     */
    public ExtensionMarker getCallback() {
        return callback;
    }

    /**
     * Constructs a {@code UnsupportedCallbackException} with the provided
     * callback and retrieves a detailed message.
     * @param callback
     *            The callback which cannot be processed.
     * @param msg
     *            The detailed message of this exception.
     */
    public UnsupportedCallbackException(ExtensionMarker callback, String msg) {
        // The callback is stored as given, and null is not rejected.
        super(msg);
        this.callback = callback;
    }
}
