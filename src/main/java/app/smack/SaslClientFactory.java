/*
 * Creates the platform DIGEST-MD5 SASL client and bridges its callbacks to the app's handler. Each
 * platform callback is turned into the app's matching type, in the same order, and the handler
 * fills them in. The answers are written back by position to the platform callbacks, falling back
 * to the defaults where none was given. Creation failures, including an unavailable mechanism,
 * surface as IllegalStateException.
 */
package app.smack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;

/**
 * Makes the DIGEST-MD5 client the login mechanism uses; the platform client's callbacks are
 * handed to the app's handler as the app's own callback types and the answers copied back.
 */
public final class SaslClientFactory {

    private static final String MECHANISM = "DIGEST-MD5";

    private SaslClientFactory() {
    }

    public static SaslClientWrapper getClient(String authorizationId, String protocol, String serverName,
                                              Map<String, String> props, AsimSaslCallbackHandler handler) {
        try {
            // Sasl.createSaslClient returns null when no provider offers the mechanism, hence the
            // check below.
            SaslClient client = Sasl.createSaslClient(new String[]{MECHANISM}, authorizationId, protocol,
                    serverName, props, callbacks -> handle(callbacks, handler));
            if (client == null) {
                throw new IllegalStateException(MECHANISM + " is not available");
            }
            return new SaslClientWrapper(client);
        } catch (SaslException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void handle(Callback[] callbacks, AsimSaslCallbackHandler handler)
            throws java.io.IOException, javax.security.auth.callback.UnsupportedCallbackException {
        // Holds exactly one entry per callback, in the same order, because every branch adds one
        // or throws. The write-back loop relies on this by pairing mine.get(i) with callbacks[i].
        List<ExtensionMarker> mine = new ArrayList<>();
        for (Callback c : callbacks) {
            if (c instanceof javax.security.auth.callback.NameCallback) {
                javax.security.auth.callback.NameCallback n = (javax.security.auth.callback.NameCallback) c;
                // An empty default is treated like none, so the app callback is built without one.
                mine.add(isEmpty(n.getDefaultName()) ? new NameCallback(n.getPrompt())
                        : new NameCallback(n.getPrompt(), n.getDefaultName()));
            } else if (c instanceof javax.security.auth.callback.PasswordCallback) {
                javax.security.auth.callback.PasswordCallback p = (javax.security.auth.callback.PasswordCallback) c;
                // The echo flag is carried over together with the prompt.
                mine.add(new PasswordCallback(p.getPrompt(), p.isEchoOn()));
            } else if (c instanceof javax.security.sasl.RealmCallback) {
                javax.security.sasl.RealmCallback r = (javax.security.sasl.RealmCallback) c;
                mine.add(isEmpty(r.getDefaultText()) ? new RealmCallback(r.getPrompt())
                        : new RealmCallback(r.getPrompt(), r.getDefaultText()));
            } else if (c instanceof javax.security.sasl.RealmChoiceCallback) {
                javax.security.sasl.RealmChoiceCallback r = (javax.security.sasl.RealmChoiceCallback) c;
                mine.add(new RealmChoiceCallback(r.getPrompt(), r.getChoices(), r.getDefaultChoice()));
            } else {
                // Any other callback type stops the exchange before the handler is called.
                throw new javax.security.auth.callback.UnsupportedCallbackException(c);
            }
        }
        try {
            handler.handle(mine.toArray(new ExtensionMarker[0]));
        } catch (UnsupportedCallbackException e) {
            // Rethrows as the platform exception type, naming the platform callback at the same
            // position as the app callback that failed.
            throw new javax.security.auth.callback.UnsupportedCallbackException(
                    callbacks[mine.indexOf(e.getCallback())], e.getMessage());
        }
        for (int i = 0; i < callbacks.length; i++) {
            ExtensionMarker m = mine.get(i);
            if (m instanceof NameCallback) {
                // A null name falls back to the default name, so an unanswered name callback still
                // sends the platform's default.
                String name = ((NameCallback) m).getName();
                ((javax.security.auth.callback.NameCallback) callbacks[i])
                        .setName(name != null ? name : ((NameCallback) m).getDefaultName());
            } else if (m instanceof PasswordCallback) {
                ((javax.security.auth.callback.PasswordCallback) callbacks[i]).setPassword(((PasswordCallback) m).getPassword());
            } else if (m instanceof RealmCallback) {
                // Same fallback for the realm: with no text set, the default realm is written.
                String text = ((RealmCallback) m).getText();
                ((javax.security.sasl.RealmCallback) callbacks[i])
                        .setText(text != null ? text : ((RealmCallback) m).getDefaultText());
            } else if (m instanceof RealmChoiceCallback) {
                ((javax.security.sasl.RealmChoiceCallback) callbacks[i]).setSelectedIndex(((RealmChoiceCallback) m).getSelectedIndex());
            }
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
