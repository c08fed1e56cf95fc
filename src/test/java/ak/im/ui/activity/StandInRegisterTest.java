/*
 * Walks sign-up screen by screen, building each one from the intent the one before started, via
 * StandInSignInTest.next: phone, SMS code, password, profile, success. The code is read from
 * StandInServer with SignIn.lastCode. The account the server ends up holding must have the chosen
 * password.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.AkeyChatUtils;
import app.res.ViewIds;
import server.SignIn;
import server.StandInServer;

/** Sign-up from the sign-in form with the SMS code the stand-in sent: the new account then signs in to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StandInRegisterTest {
    private StandInServer server;

    /**
     * Stops the server after each test, even a failed one; the field stays null if start itself
     * threw.
     */
    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void signUpWithTheSmsCodeThenTheNewAccountSignsIn() throws Exception {
        server = StandInServer.start("standin.local");
        AKeyLauncherActivity form = StandInSignInTest.signInForm(server);
        form.findViewById(ViewIds.sign_up_btn).performClick();
        InputPhoneActivity phone = StandInSignInTest.next(form, InputPhoneActivity.class);
        ((EditText) phone.findViewById(ViewIds.accountInput)).setText("5550001234");
        ((CheckBox) phone.findViewById(ViewIds.check_privacy)).setChecked(true);
        phone.findViewById(ViewIds.nextStep).performClick();

        InputSMSCodeActivity sms = StandInSignInTest.next(phone, InputSMSCodeActivity.class);
        // lastCode is keyed by the whole phone, so the local digits go through getWholePhone with
        // the configured country code first.
        String code = SignIn.lastCode(server, AkeyChatUtils.getWholePhone(AppConfigManager.getInstance().getCountryCode(), "5550001234"));
        assertNotNull(code);
        ((EditText) sms.findViewById(ViewIds.smsCodeInput)).setText(code);
        sms.findViewById(ViewIds.nextStep).performClick();

        InputPasswordActivity password = StandInSignInTest.next(sms, InputPasswordActivity.class);
        ((EditText) password.findViewById(ViewIds.codeInput)).setText("newpass123");
        password.findViewById(ViewIds.nextStep).performClick();

        InputProfilesActivity profile = StandInSignInTest.next(password, InputProfilesActivity.class);
        ((EditText) profile.findViewById(ViewIds.nameInput)).setText("Carol");
        profile.findViewById(ViewIds.signUp).performClick();
        StandInSignInTest.next(profile, SignUpSuccessActivity.class);
        // The username the app saved is the one the server created, so findAccount finds the
        // account and its stored password.
        assertEquals("newpass123", server.findAccount(AppConfigManager.getInstance().getUsername()).password);

        // The success screen signs the new account in; the form below opens the main screen.
        assertTrue(StandInSignInTest.next(form, MainActivity.class) instanceof MainActivity);
    }
}
