package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ak.im.sdk.manager.AppConfigManager;
import app.res.StringIds;
import app.res.ViewIds;
import server.SignIn;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChangePhoneServerTest {

    /** The password checked (a wrong one is told), the new phone's SMS code typed: the account's phone is the new one. */
    @Test
    public void phoneChangedWithItsSmsCode() throws Exception {
        StandInServer server = StandInSession.signedIn("alice:Secret123");
        // The account starts with an old number, so the change has something to replace.
        server.account("alice").data.put(SignIn.PHONE, "13800000001");
        // Sets the country, China with code 86, that the numbers below are entered in.
        AppConfigManager.getInstance().setCountryDate("86", "China", "CN");
        IdentityVerifyActivity verify = Robolectric.buildActivity(IdentityVerifyActivity.class).setup().get();
        EditText password = verify.findViewById(ViewIds.et_pwd);
        password.setText("Wrong999");
        // The done action on the password field submits it; no button is tapped.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The dialog appears asynchronously, so the test waits up to 60 seconds for one containing
        // the error text.
        StandInSession.idleUntil(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog()).contains("The password is wrong"), 60000);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("The password is wrong"));

        password.setText("Secret123");
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent[] next = {null};
        // A lambda cannot assign a local variable, so the one-element array carries the intent it
        // found.
        StandInSession.idleUntil(() -> (next[0] = shadowOf(verify).getNextStartedActivity()) != null, 60000);
        assertEquals(ChangePhoneActivity.class.getName(), next[0].getComponent().getClassName());

        ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class, next[0]).setup().get();
        ((TextView) change.findViewById(ViewIds.et_phone)).setText("13900000002");
        // The control is found by its text; the same TextView later shows the countdown.
        TextView getCode = (TextView) StandInSession.find(change.getWindow().getDecorView(), change.getString(StringIds.get_verify_code));
        getCode.performClick();
        // the code is typed once the screen has the request's answer (its request id): the button counts down
        StandInSession.idleUntil(() -> getCode.getText().toString().startsWith(change.getString(StringIds.get_sms_again, "")), 60000);
        // Reads the code the server generated for the new number; null would mean no code was
        // sent.
        String code = SignIn.lastCode(server, "13900000002");
        assertNotNull(code);
        EditText sms = change.findViewById(ViewIds.et_sms_code);
        sms.setText(code);
        // Done on the code field submits the change, and a successful change finishes the screen.
        sms.onEditorAction(EditorInfo.IME_ACTION_DONE);
        StandInSession.idleUntil(change::isFinishing, 60000);
        assertTrue(change.isFinishing());
        assertEquals("13900000002", server.account("alice").data.get(SignIn.PHONE));
        server.stop();
    }

    /**
     * Collects the text of the dialog's whole window.
     */
    static String texts(Dialog dialog) { return texts(dialog.getWindow().getDecorView()); }

    /**
     * A TextView gives its text plus a newline, and a ViewGroup gives its children's texts in
     * order. Any other view gives an empty string, because the loop's instanceof check stops it at
     * once.
     */
    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }
}
