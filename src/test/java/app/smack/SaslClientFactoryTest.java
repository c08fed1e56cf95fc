/*
 * Runs one digest exchange. A client from SaslClientFactory answers a server challenge with values
 * the callback handler supplies, and the reply is parsed back with DigestChallenge into name-value
 * directives. No Robolectric runner is used, so this runs as a plain JUnit test.
 */
package app.smack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

public class SaslClientFactoryTest {

    /** The login digest: the app's handler answers name, password and realm; the response names them. */
    @Test
    public void digestResponseCarriesTheHandlersAnswers() throws Exception {
        // The handler fills each callback type it recognises and leaves any other untouched.
        AsimSaslCallbackHandler handler = callbacks -> {
            for (ExtensionMarker c : callbacks) {
                if (c instanceof NameCallback) ((NameCallback) c).setName("alice");
                else if (c instanceof PasswordCallback) ((PasswordCallback) c).setPassword("secret".toCharArray());
                else if (c instanceof RealmCallback) ((RealmCallback) c).setText("akey.im");
            }
        };
        // The protocol "xmpp" and the server name together form the digest-uri asserted below.
        SaslClientWrapper client = SaslClientFactory.getClient(null, "xmpp", "akey.im", new HashMap<>(), handler);
        byte[] challenge = "realm=\"akey.im\",nonce=\"OA6MG9tEQGm2hh\",qop=\"auth\",charset=utf-8,algorithm=md5-sess"
                .getBytes(StandardCharsets.UTF_8);

        // The client's response uses the same comma-separated directive syntax as the challenge,
        // which is why DigestChallenge can parse it too.
        DigestChallenge response = new DigestChallenge(client.evaluateChallenge(challenge));
        response.parse();
        Map<String, String> d = new HashMap<>();
        // Collects every directive into a map keyed by name; a repeated name would keep its last
        // value.
        for (Iterator<DigestDirective> it = response.getDirectives(); it.hasNext(); ) {
            DigestDirective x = it.next();
            d.put(x.getName(), x.getValue());
        }
        assertEquals("alice", d.get("username"));
        assertEquals("akey.im", d.get("realm"));
        assertEquals("xmpp/akey.im", d.get("digest-uri"));
        // The response value is a hash, so only its shape is checked: 32 lowercase hex digits, the
        // length of an MD5 digest written in hex.
        assertTrue(d.get("response").matches("[0-9a-f]{32}"));
    }
}
