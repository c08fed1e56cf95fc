/*
 * Changes alice's password through the screen against a StandInServer session: a wrong old
 * password is refused and the server keeps "Secret123", then the right one closes the screen. The
 * test then checks the change in three places: the server's stored password, the app's stored MD5
 * and a fresh Smack login with the new password.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ak.im.doc.Md5Utils;
import ak.im.sdk.manager.AppConfigManager;
import app.res.StringIds;
import app.res.ViewIds;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordServerTest {

    /** The password changed on its screen (not with a wrong old one) is the server's: the account signs in with the new one. */
    @Test
    public void changedPasswordSignsIn() throws Exception {
        // StandInSession.signedIn returns the server with the app already signed in as alice, so
        // the screen can be built directly.
        StandInServer server = StandInSession.signedIn("alice:Secret123");
        ModifyPasswordActivity activity = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        ((TextView) activity.findViewById(ViewIds.old_pwd_input)).setText("Secret124");
        ((TextView) activity.findViewById(ViewIds.new_pwd_input)).setText("Newer456");
        ((TextView) activity.findViewById(ViewIds.new_pwd_cfm_input)).setText("Newer456");
        activity.findViewById(ViewIds.confirm).performClick();
        assertEquals(activity.getString(StringIds.old_pwd_mismatch), ((TextView) activity.findViewById(ViewIds.pwd_error_hint)).getText().toString());
        // The server's copy is read straight from its account, proving the refused attempt never
        // reached it.
        assertEquals("Secret123", server.account("alice").password);

        ((TextView) activity.findViewById(ViewIds.old_pwd_input)).setText("Secret123");
        ((TextView) activity.findViewById(ViewIds.new_pwd_input)).setText("Newer456");
        ((TextView) activity.findViewById(ViewIds.new_pwd_cfm_input)).setText("Newer456");
        activity.findViewById(ViewIds.confirm).performClick();
        // The change goes to the server and back, so the test idles until the screen finishes,
        // with 10000 as the limit.
        StandInSession.idleUntil(activity::isFinishing, 10000);

        assertTrue(activity.isFinishing());
        assertEquals("Newer456", server.account("alice").password);
        assertEquals(Md5Utils.MD5Encode("Newer456"), AppConfigManager.getInstance().getPassword());
        // A separate Smack client logging in with the new password proves the server, not only the
        // app, accepts it.
        XMPPTCPConnection again = server.client("alice", "Newer456");
        assertTrue(again.isAuthenticated());
        again.disconnect();
        server.stop();
    }
}
