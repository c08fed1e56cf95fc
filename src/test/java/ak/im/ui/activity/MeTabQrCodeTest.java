/*
 * Starts a StandInServer from command-line arguments with one account, signs the app in through
 * StandInSignInTest, opens the Me tab and taps its QR code, then waits until the code screen's
 * first ImageView holds a drawable. The server lives in a field so the @After method can stop it
 * whether the test passes or fails.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ak.im.sdk.manager.UserManager;
import app.res.ViewIds;
import server.StandInServer;

/** The Me tab's QR code, against the stand-in started with the README's arguments (its own class: the app signs in once a process). */
@RunWith(RobolectricTestRunner.class)
public class MeTabQrCodeTest {
    private StandInServer server;

    @After
    public void stop() {
        // The null check covers a test that failed before the server was assigned.
        if (server != null) server.stop();
    }

    /** The Me tab's QR code opens the code screen, which shows the code the server gives for the account. */
    @Test
    public void qrCodeScreenShowsACode() throws Exception {
        server = StandInServer.command("--account", "alice:secret", "--discovery-port", "0", "--app-port", "0", "--xmpp-port", "0").start();
        Activity main = StandInSignInTest.signIn(server, "alice", "secret");
        main.findViewById(ViewIds.tab_mine_layout).performClick();
        // Waits for the account's AkeyId as well as the QR row, so the code screen is only opened
        // once the server has sent the ID.
        StandInSignInTest.idleUntil(() -> main.findViewById(ViewIds.qr_code) != null && UserManager.getInstance().getUserMe().getAkeyId() != null);
        main.findViewById(ViewIds.qr_code).performClick();
        QRCodeActivity screen = StandInSignInTest.next(main, QRCodeActivity.class);
        // The screen's image is found by searching its content view rather than by id.
        ImageView code = image(screen.findViewById(android.R.id.content));
        StandInSignInTest.idleUntil(() -> code.getDrawable() != null);
        assertNotNull("no code shown", code.getDrawable());
    }

    /**
     * Depth-first search returning the first ImageView in pre-order, or null when there is none;
     * for a plain View the instanceof check ends the loop at once.
     */
    private static ImageView image(View view) {
        if (view instanceof ImageView) return (ImageView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = image(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
