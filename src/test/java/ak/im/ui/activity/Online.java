/*
 * Signs the app in as "alice" once per process through the sign-in form and serves the other
 * accounts as plain Smack clients of the same server. alice creates the server on the first call
 * and adds missing accounts on every call; peer and until rely on the server field it sets.
 */
package ak.im.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import java.util.concurrent.Callable;

import server.StandInServer;

/**
 * The app signed in to the in-process stand-in server as "alice", and the other accounts of a job as plain
 * Smack clients of the same server. One server per test process, as the app keeps one sign-in.
 */
final class Online {
    /**
     * Every account gets this password, so peer needs only a name.
     */
    static final String PASSWORD = "secret";
    static StandInServer server;

    private Online() {
    }

    /** The server with alice and the given accounts, the app signed in as alice (from the sign-in form, once). */
    static StandInServer alice(String... others) throws Exception {
        // Only the first call starts the server and signs in; later ones reuse both.
        if (server == null) {
            server = StandInServer.start("standin.local", "alice:" + PASSWORD);
            StandInSignInTest.signIn(server, "alice", PASSWORD);
        }
        for (String other : others) if (server.account(other) == null) server.addAccount(other, PASSWORD);
        return server;
    }

    /** Another account, signed in as a plain Smack client. */
    static XMPPTCPConnection peer(String name) throws Exception {
        // Needs alice() to have run, or server is still null.
        return server.client(name, PASSWORD);
    }

    /** Runs the main looper until the condition holds (30 s at most: a loaded machine syncs slowly). */
    static void until(Callable<Boolean> condition) throws Exception {
        // The condition is checked before the timeout, so a condition already true returns at
        // once; the looper is idled once more after success to run work posted by the last change.
        for (long end = System.currentTimeMillis() + 30000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
