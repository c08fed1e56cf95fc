/*
 * Declares a client-side SASL contract whose methods match those of
 * javax.security.sasl.SaslClient, so an implementation can delegate to that class or provide its
 * own.
 */
package app.smack;

import javax.security.sasl.SaslException;

public interface SaslMechanism {

    public abstract String getMechanismName();

    public abstract boolean hasInitialResponse();

    /**
     * Called once for each server challenge and returns the bytes to send back, until isComplete
     * reports true.
     */
    public abstract byte[] evaluateChallenge(final byte[] challenge) throws SaslException;

    public abstract boolean isComplete();

    public abstract byte[] unwrap(final byte[] incoming, final int offset, final int len)
            throws SaslException;

    public abstract byte[] wrap(final byte[] outgoing, final int offset, final int len)
            throws SaslException;

    public abstract Object getNegotiatedProperty(String propName);

    public abstract void dispose() throws SaslException;

}
