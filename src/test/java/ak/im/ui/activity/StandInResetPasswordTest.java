/*
 * Resets a password through the same phone, SMS code and password screens as sign-up, chained with
 * StandInSignInTest.next, then signs in on the first form with the new password. alice's phone is
 * stored on her server account first, in whole form, so the reset can find her by the number
 * typed.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

/** A forgotten password reset with the SMS code the stand-in sent: the new password signs in. */
@RunWith(RobolectricTestRunner.class)
public class StandInResetPasswordTest {
    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void resetWithTheSmsCodeThenTheNewPasswordSignsIn() throws Exception {
        server = StandInServer.start("standin.local", "alice:secret");
        AKeyLauncherActivity form = StandInSignInTest.signInForm(server);
        String wholePhone = AkeyChatUtils.getWholePhone(AppConfigManager.getInstance().getCountryCode(), "5550004321");
        // Stored as the whole phone under SignIn.PHONE before the flow starts, so the number typed
        // later matches alice's account.
        server.account("alice").data.put(SignIn.PHONE, wholePhone);
        form.findViewById(ViewIds.tv_forget_pwd).performClick();
        InputPhoneActivity phone = StandInSignInTest.next(form, InputPhoneActivity.class);
        ((EditText) phone.findViewById(ViewIds.accountInput)).setText("5550004321");
        phone.findViewById(ViewIds.nextStep).performClick();

        InputSMSCodeActivity sms = StandInSignInTest.next(phone, InputSMSCodeActivity.class);
        // The same whole phone reads back the code the server recorded for it.
        String code = SignIn.lastCode(server, wholePhone);
        assertNotNull(code);
        ((EditText) sms.findViewById(ViewIds.smsCodeInput)).setText(code);
        sms.findViewById(ViewIds.nextStep).performClick();

        InputPasswordActivity password = StandInSignInTest.next(sms, InputPasswordActivity.class);
        ((EditText) password.findViewById(ViewIds.codeInput)).setText("changed123");
        password.findViewById(ViewIds.nextStep).performClick();
        StandInSignInTest.next(password, BoxTalkResetPwdSuccessActivity.class);

        // The sign-in form built at the start is reused; reaching MainActivity shows the server
        // took the new password.
        assertTrue(StandInSignInTest.signIn(form, "alice", "changed123") instanceof MainActivity);
    }
}
