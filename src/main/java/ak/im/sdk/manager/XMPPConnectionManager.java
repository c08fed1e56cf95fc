/*
 * Owns the single XMPP connection of the process. reconnect() closes any old connection and builds
 * a TLS-required configuration from AppConfigManager's server and credentials. It then attaches
 * the listeners and connects and logs in. The send methods copy the connection field into a local
 * before use, so a concurrent reset cannot clear it in the middle of a call. reconnect() and
 * resetConnection() are synchronized on the manager, so two sign-ins never overlap, but the
 * senders and disconnect() take no lock. A login failure is not thrown: it is posted as a
 * LoginErrorInfo event.
 */
package ak.im.sdk.manager;

import ak.im.module.Server;
import ak.im.listener.AKConnectedListener;
import ak.im.utils.EventBusUtils;
import ak.im.utils.HttpURLTools;
import ak.im.utils.Log;
import app.res.AppContextHolder;
import app.smack.AKLoginException;
import app.smack.AKSASLMechanism;
import app.smack.LoginErrorInfo;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingManager;

import android.text.TextUtils;

import io.reactivex.Observable;

/**
 * Holds the one XMPP connection of the signed-in account: opens and logs it in with the
 * account's server and credentials, sends IQs and presences over it, and closes it.
 * Callers reach the manager through the holder under any of its names (Companion,
 * ConnectionState, ConnectionSingleton, state, connectionState) or through getInstance().
 */
public class XMPPConnectionManager {

    private static final String TAG = "XMPPConnectionManager";

    /**
     * Every member goes through the static instance, so any holder object reaches the same
     * manager, and setmVerifyCode writes straight into its field.
     */
    public static class ConnectionHolder {
        public XMPPConnectionManager getInstance() {
            return instance;
        }

        public void setmVerifyCode(String code) {
            instance.mVerifyCode = code;
        }
    }

    public static final class Companion extends ConnectionHolder {
    }

    public static final XMPPConnectionManager instance = new XMPPConnectionManager();

    static {
        // The app's own mechanism (ASIM-E), which servers offer before the ones Smack brings.
        SASLAuthentication.registerSASLMechanism(new AKSASLMechanism());
    }
    /**
     * All five names refer to this one Companion object, so a holder taken through any of them
     * behaves the same way.
     */
    public static final Companion Companion = new Companion();
    public static final ConnectionHolder ConnectionState = Companion;
    public static final ConnectionHolder ConnectionSingleton = Companion;
    public static final ConnectionHolder state = Companion;
    public static final ConnectionHolder connectionState = Companion;

    /** The result code of the last login: 0 when it succeeded, 901 when the account signed in elsewhere. */
    private static volatile int loginCode;

    private volatile XMPPTCPConnection connection;
    private volatile boolean doLogin;
    private volatile String conflictHint;
    private String mVerifyCode;

    public static XMPPConnectionManager getInstance() {
        return instance;
    }

    public static int getLoginCode() {
        return loginCode;
    }

    public static void setLoginCode(int code) {
        loginCode = code;
    }

    public XMPPTCPConnection getConnection() {
        return connection;
    }

    /** Connected and logged in, so stanzas can be sent. */
    public boolean isEffective() {
        // Reading the field once keeps all three checks on the same object, even if
        // resetConnection clears the field meanwhile.
        XMPPTCPConnection c = connection;
        return c != null && c.isConnected() && c.isAuthenticated();
    }

    public boolean isDoLogin() {
        return doLogin;
    }

    public void setDoLogin(boolean doLogin) {
        this.doLogin = doLogin;
    }

    public String getConflictHint() {
        return conflictHint;
    }

    public void setConflictHint(String hint) {
        conflictHint = hint;
    }

    public String getmVerifyCode() {
        return mVerifyCode;
    }

    public Roster getRoster() {
        XMPPTCPConnection c = connection;
        return c == null ? null : Roster.getInstanceFor(c);
    }

    /** Sends an IQ and waits for its answer; throws when there is none or it is an error. */
    public Stanza sendIQDirectly(IQ iq) throws Exception {
        XMPPTCPConnection c = connection;
        if (c == null || !isEffective()) {
            throw new IllegalStateException("connection is not effective");
        }
        // The collector is registered before the IQ goes out, so a fast reply is not missed.
        // nextResultOrThrow waits up to Smack's default reply timeout and throws on a timeout or
        // an error-type reply.
        return c.createStanzaCollectorAndSend(iq).nextResultOrThrow(SmackConfiguration.getDefaultReplyTimeout());
    }

    /** The answer to an IQ, sent when subscribed. */
    public Observable<Stanza> sendIQWithRx(IQ iq) {
        // fromCallable defers the send until subscription and delivers any exception, including
        // the not-effective check, through onError.
        return Observable.fromCallable(() -> sendIQDirectly(iq));
    }

    public void sendPresence(Presence presence) {
        try {
            XMPPTCPConnection c = connection;
            // Unlike sendPresenceWithResponse, this needs only a non-null connection; a send on a
            // closed one throws, and the failure is logged, not rethrown.
            if (c != null) c.sendStanza(presence);
        } catch (Exception e) {
            Log.w(TAG, "send presence failed: " + e.getMessage());
        }
    }

    /** Sends a presence and tells whether it went out. */
    public boolean sendPresenceWithResponse(Presence presence) {
        XMPPTCPConnection c = connection;
        if (c == null || !isEffective()) return false;
        try {
            c.sendStanza(presence);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "send presence failed: " + e.getMessage());
            return false;
        }
    }

    /** Pings the server every interval seconds, so a dead connection is noticed. */
    public void startPing(long intervalSeconds) {
        XMPPTCPConnection c = connection;
        // This applies only to the current connection; a connection built by a later reconnect
        // gets its own PingManager.
        if (c != null) PingManager.getInstanceFor(c).setPingInterval((int) intervalSeconds);
    }

    /** Opens a connection to the account's server and logs in with its credentials. */
    public synchronized void reconnect(boolean force) {
        // Without force, a connection that is already logged in is kept; with force, it is always
        // torn down and rebuilt.
        if (isEffective() && !force) return;
        resetConnection();
        app.smack.IQProviders.register();
        AppConfigManager cfg = AppConfigManager.getInstance();
        Server server = cfg.getServer();
        try {
            // The SSL context is built from the server's IP and port even when those are unset.
            // Host and port are only overridden below when present; otherwise Smack resolves them
            // from the XMPP domain.
            XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(server.getXmppDomain())
                    // A phone sign-in keeps no user name until the server gives it: the login key stands in.
                    .setUsernameAndPassword(TextUtils.isEmpty(cfg.getUsername()) ? cfg.getLoginKey() : cfg.getUsername(), cfg.getPassword())
                    .setSecurityMode(XMPPTCPConnectionConfiguration.SecurityMode.required)
                    .setCustomSSLContext(HttpURLTools.getSSLContext("https://" + server.getXmppIP() + ":" + server.getXmppPort(), false));
            if (server.getXmppIP() != null) builder.setHost(server.getXmppIP());
            if (server.getXmppPort() > 0) builder.setPort(server.getXmppPort());
            if (cfg.getResource() != null) builder.setResource(cfg.getResource());
            XMPPTCPConnection c = new XMPPTCPConnection(builder.build());
            c.addConnectionListener(new AKConnectedListener(AppContextHolder.get()));
            ak.im.listener.MessageStanzaListener.register(c);
            // The field is set before login, so the listeners registered next can reach the
            // connection through getConnection. If login then fails, the field still holds the
            // connection that has not been authenticated.
            connection = c;
            // before login, or the roster's default answer refuses the requests delivered at once
            UserManager.getInstance().addPresenceListener();
            // doLogin is true while connect and login run, and the finally block resets it whether
            // login succeeded or failed.
            doLogin = true;
            ak.im.listener.SubscriptionPresenceListener.register(c);
            c.connect().login();
            // Only a successful login sets loginCode to 0. A failure leaves the earlier value as
            // it was and reports through the event bus instead.
            loginCode = 0;
        } catch (Exception e) {
            Log.w(TAG, "connect failed: " + e.getMessage());
            // The sign-in form shows the server's refusal, or else a network error (913).
            EventBusUtils.sendEvent(e instanceof AKLoginException ? new LoginErrorInfo(((AKLoginException) e).errorCode,
                    (AKLoginException) e, ((AKLoginException) e).des) : new LoginErrorInfo(913, e.getMessage()));
        } finally {
            doLogin = false;
        }
    }

    public void disconnect() {
        disconnect("");
    }

    public void disconnect(String reason) {
        Log.i(TAG, "disconnect for " + reason);
        XMPPTCPConnection c = connection;
        // The connection is closed but the field is kept, so getConnection still returns it while
        // isEffective turns false; reason is only logged.
        if (c != null) c.disconnect();
    }

    /** Drops the connection at once, without a closing stream. */
    public void instantDisconnect() {
        XMPPTCPConnection c = connection;
        // instantShutdown skips the closing stream that disconnect() sends, and the field is kept
        // here too.
        if (c != null) c.instantShutdown();
    }

    /** Closes the connection and forgets it, so the next sign-in starts a new one. */
    public synchronized void resetConnection() {
        XMPPTCPConnection c = connection;
        // The field is cleared before closing, so any sender that reads it after this point sees
        // null instead of a connection that is shutting down.
        connection = null;
        if (c != null && c.isConnected()) c.disconnect();
    }
}
