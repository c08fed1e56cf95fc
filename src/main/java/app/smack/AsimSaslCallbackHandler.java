/*
 * Answers come back only through changes to the given callback objects, because handle returns
 * nothing.
 */
package app.smack;

import java.io.IOException;

/**
 * Answers the callbacks a SASL client asks while it builds its response (name, password, realm).
 */
public interface AsimSaslCallbackHandler {

    void handle(ExtensionMarker[] callbacks) throws IOException, UnsupportedCallbackException;
}
