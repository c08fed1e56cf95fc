/*
 * Runs the launcher's sign-in against addresses where nothing listens. After each attempt the test
 * polls the main looper until the sign-in button is enabled again. The first test types an account
 * and checks that the failure dialog names the address. The second posts the manual_login event
 * with the XMPP host set, and expects the network-error toast. texts gathers every TextView's text
 * from the dialog for the address check.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import ak.im.event.LoginType;
import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.service.AKCoreService;
import ak.im.utils.EventBusUtils;
import ak.im.utils.LocalizedStringUtil;
import app.res.StringIds;
import app.res.ViewIds;

/**
 * Sign-in on the launcher once an enterprise server is chosen: the typed account and password go
 * to the login presenter, which looks the server up; on this machine nothing answers, so the
 * app's failure is shown and the form can be used again.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void signInAgainstAServerThatDoesNotAnswerShowsTheFailureAndEnablesTheForm() throws Exception {
        StartedApp.start();
        // StartActivity started the core service; Robolectric creates a started service only when asked.
        Robolectric.buildService(AKCoreService.class).create();
        // Binding port 0 picks a free port, and the socket is closed at once, so nothing listens
        // there afterwards.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Server server = new Server();
        // The enterprise id is host:port, the same string the failure dialog must contain.
        server.setEnterpriseId("127.0.0.1:" + port);
        server.setEffective(true);
        AppConfigManager.getInstance().getmLoginCfg().setServer(server);

        AKeyLauncherActivity launcher = Robolectric.buildActivity(AKeyLauncherActivity.class).setup().get();
        ((EditText) launcher.findViewById(ViewIds.accountInput)).setText("bob");
        ((EditText) launcher.findViewById(ViewIds.et_pwd)).setText("secret");
        View signIn = launcher.findViewById(ViewIds.login_cfm_btn);
        signIn.performClick();
        // The click disables the button straight away, before any answer can come.
        assertFalse(signIn.isEnabled());
        // The typed account is stored as the login key when the button is clicked.
        assertEquals("bob", AppConfigManager.getInstance().getLoginKey());

        // Polls for up to 30 seconds, idling the looper every 50 ms. The failure comes from
        // background work and reaches the button through posted UI work.
        for (long end = System.currentTimeMillis() + 30000; !signIn.isEnabled() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(signIn.isEnabled());
        Dialog failure = ShadowDialog.getLatestDialog();
        assertTrue(failure.isShowing());
        // texts walks the dialog's decor view, so the address is found in whichever TextView shows
        // it.
        assertTrue(texts(failure.getWindow().getDecorView()).contains("127.0.0.1:" + port));
        // The loading animation must be hidden again once the failure is handled.
        assertEquals(View.GONE, launcher.findViewById(ViewIds.loginAnim).getVisibility());
    }

    /** The server found, the core service connects to its XMPP host; nothing listens there, so a network error shows. */
    @Test
    public void serverFoundConnectsToItsXmppHostAndAFailedConnectFreesTheForm() throws Exception {
        StartedApp.start();
        Robolectric.buildService(AKCoreService.class).create();
        Server server = new Server();
        server.setEnterpriseId("127.0.0.1");
        server.setEffective(true);
        server.setXmppDomain("localhost");
        server.setXmppIP("127.0.0.1");
        try (ServerSocket free = new ServerSocket(0)) {
            // The XMPP port is picked the same way, so nothing listens there when the core service
            // connects.
            server.setXmppPort(free.getLocalPort());
        }
        AppConfigManager.getInstance().getmLoginCfg().setServer(server);
        AKeyLauncherActivity launcher = Robolectric.buildActivity(AKeyLauncherActivity.class).setup().get();
        View signIn = launcher.findViewById(ViewIds.login_cfm_btn);
        // Disabled by hand because no click happens in this test, and the loop below waits for the
        // failure to enable it.
        signIn.setEnabled(false);

        // Posted on the event bus in place of a click, with the server already set and no account
        // typed.
        EventBusUtils.sendEvent(new LoginType("manual_login"));
        for (long end = System.currentTimeMillis() + 30000; !signIn.isEnabled() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(signIn.isEnabled());
        // LocalizedStringUtil resolves the hint the way the app shows it, so the toast must equal
        // it exactly.
        assertEquals(LocalizedStringUtil.getString(launcher, StringIds.net_error_hint), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth first: a TextView gives its text and a newline, a group gives its children's texts
     * joined, and any other view gives an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }
}
