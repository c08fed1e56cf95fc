/*
 * Smack calls authenticated after every login, including one that resumes a stream; the override
 * filters out resumption, so subclasses implement only newConnection. The other callbacks keep
 * AbstractConnectionListener's empty bodies, and a subclass overriding authenticated without
 * calling super loses the filter.
 */
package listener;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

/**
 * A connection listener that hands each newly signed-in connection to {@link #newConnection}; a
 * resumed stream is the same session and is not handed on.
 */
public abstract class BaseConnectionListener extends AbstractConnectionListener {

    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        if (!resumed) {
            newConnection(connection);
        }
    }

    /** Runs once for each connection that has signed in. */
    public abstract void newConnection(XMPPConnection connection);
}
