/*
 * Passes the realm prompt, and optionally a default realm, straight to the text-input callback.
 */
package app.smack;

/**
 * Asks for the realm of a digest authentication; the default is the one the server offered.
 */
public class RealmCallback extends TextInputCallback {

    private static final long serialVersionUID = -4342673378785456908L;

    public RealmCallback(String prompt) {
        super(prompt);
    }

    /**
     * SaslClientFactory uses this only when the offered default is non-empty.
     */
    public RealmCallback(String prompt, String defaultRealmInfo) {
        super(prompt, defaultRealmInfo);
    }
}
