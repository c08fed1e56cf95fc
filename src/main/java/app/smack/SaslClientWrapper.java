/*
 * Adapts a platform SaslClient to the app's SaslMechanism by forwarding every call unchanged. The
 * wrapped client's state, completion and exceptions are exactly what callers see.
 */
package app.smack;

import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;

/**
 * The app's SaslMechanism over a SASL client of the Java platform.
 */
public class SaslClientWrapper implements SaslMechanism {

    private final SaslClient client;

    /**
     * Package-private, so code outside app.smack gets an instance through
     * SaslClientFactory.getClient.
     */
    SaslClientWrapper(SaslClient client) {
        this.client = client;
    }

    @Override
    public String getMechanismName() {
        return client.getMechanismName();
    }

    @Override
    public boolean hasInitialResponse() {
        return client.hasInitialResponse();
    }

    @Override
    public byte[] evaluateChallenge(byte[] challenge) throws SaslException {
        return client.evaluateChallenge(challenge);
    }

    @Override
    public boolean isComplete() {
        return client.isComplete();
    }

    @Override
    public byte[] unwrap(byte[] incoming, int offset, int len) throws SaslException {
        // Both directions delegate to the platform client, which allows them only after the
        // exchange completes.
        return client.unwrap(incoming, offset, len);
    }

    @Override
    public byte[] wrap(byte[] outgoing, int offset, int len) throws SaslException {
        return client.wrap(outgoing, offset, len);
    }

    @Override
    public Object getNegotiatedProperty(String propName) {
        return client.getNegotiatedProperty(propName);
    }

    @Override
    public void dispose() throws SaslException {
        client.dispose();
    }
}
