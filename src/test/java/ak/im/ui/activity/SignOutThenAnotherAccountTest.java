/*
 * Chains the StandInSignInTest and StandInSignOutTest helpers on one StandInServer. alice signs in
 * and then signs out, and bob signs in on the form her sign-out leaves. His Me tab must then show
 * his name.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.res.ViewIds;
import server.StandInServer;

/** Another account signed in after a sign-out, in the same run (a class of its own: the app keeps one sign-in per process). */
@RunWith(RobolectricTestRunner.class)
public class SignOutThenAnotherAccountTest {
    /** bob signs in on the form alice's sign-out left: his Me tab shows his name. */
    @Test
    public void theMeTabOfTheAccountSignedInAfterASignOutShowsItsName() throws Exception {
        StandInServer server = StandInServer.start("standin.local", "alice:alice-pw", "bob:bob-pw");
        // Read from the inside out: the inner signIn returns alice's main screen, signOut turns it
        // into the sign-in form, and the outer signIn types bob's account on that form.
        Activity bob = StandInSignInTest.signIn(StandInSignOutTest.signOut(StandInSignInTest.signIn(server, "alice", "alice-pw")), "bob", "bob-pw");
        bob.findViewById(ViewIds.tab_mine_layout).performClick();
        // The Me tab's views appear only after the tab is clicked, so the test waits for the nick
        // view to exist.
        StandInSignInTest.idleUntil(() -> bob.findViewById(ViewIds.tv_my_nick) != null);
        assertEquals("bob", ((TextView) bob.findViewById(ViewIds.tv_my_nick)).getText().toString());
        server.stop();
    }
}
