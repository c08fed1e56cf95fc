/*
 * Checks the refusal path of sign-in. With a StandInServer holding one account, the form from
 * StandInSignInTest.signInForm is given a wrong password, and the test waits for the app's error
 * dialog, a re-enabled sign-in button and a hidden loading animation. After the dialog is
 * dismissed, the same form signs in with the right password, so a failed attempt must leave it
 * usable.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ak.im.utils.AkeyChatUtils;
import app.res.ViewIds;
import server.StandInServer;

/** A wrong password on the sign-in form: the app's refusal shows, and the form then signs in with the right one. */
@RunWith(RobolectricTestRunner.class)
public class StandInWrongPasswordTest {
    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void wrongPasswordShowsTheRefusalAndTheFormSignsInAfterwards() throws Exception {
        server = StandInServer.start("standin.local", "alice:secret");
        AKeyLauncherActivity form = StandInSignInTest.signInForm(server);
        // Kept in a variable because its enabled state is checked again after the refusal.
        View signIn = form.findViewById(ViewIds.login_cfm_btn);
        StandInSignInTest.type(form, "alice", "not-her-password");
        signIn.performClick();
        // The app's own text for the stand-in's refusal (code 9: not authorised).
        String wrongPassword = AkeyChatUtils.getLocalErrorByReturnCode(9, null);
        // All three must hold at once: the button enabled again, a dialog open, and that dialog
        // carrying the refusal text, so that any other dialog does not end the wait.
        StandInSignInTest.idleUntil(() -> signIn.isEnabled() && ShadowDialog.getLatestDialog() != null
                && StandInSignInTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(wrongPassword));
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertTrue(refusal.isShowing());
        assertTrue(StandInSignInTest.texts(refusal.getWindow().getDecorView()).contains(wrongPassword));
        assertTrue(signIn.isEnabled());
        // The loading animation has to be hidden again once the attempt ends.
        assertEquals(View.GONE, form.findViewById(ViewIds.loginAnim).getVisibility());
        // Dismissed before the retry, so the second sign-in starts with no dialog open.
        refusal.dismiss();

        assertTrue(StandInSignInTest.signIn(form, "alice", "secret") instanceof MainActivity);
    }
}
