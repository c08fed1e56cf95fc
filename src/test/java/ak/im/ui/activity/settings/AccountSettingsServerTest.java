/*
 * Runs account-setting screens against a StandInServer signed in through StandInSession and checks
 * both the screens and what the server keeps. The id test tries an id that bob holds, then a free
 * one. The phone test binds a security phone with the SMS code the server recorded, then unbinds
 * it. The switch test flips three switches, checks the server's "props", resets them locally and
 * syncs them back. Dialogs are confirmed through the localized "ensure" button, waits last at most
 * 60 seconds, and each test stops its server.
 */
package ak.im.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.AppLockHolder;
import ak.im.sdk.manager.SyncManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.ModifyAsimIdActivity;
import ak.im.ui.activity.StandInSession;
import ak.im.utils.LocalizedStringUtil;
import app.res.StringIds;
import app.res.ViewIds;
import server.AccountSettings;
import server.Settings;
import server.SignIn;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsServerTest {

    /** The account id typed on its screen: one another account holds is refused with the server's text, a free one is kept. */
    @Test
    public void accountIdKeptUnlessTaken() throws Exception {
        StandInServer server = StandInSession.signedIn("alice:Secret123", "bob:pw");
        // bob gets the id in the server's account data, so alice's first try collides with it.
        server.account("bob").data.put(Settings.AKEYID, "bob_id01");
        ModifyAsimIdActivity screen = Robolectric.buildActivity(ModifyAsimIdActivity.class).setup().get();
        confirmId(screen, "bob_id01");
        StandInSession.idleUntil(() -> "This ID is taken".equals(ShadowToast.getTextOfLatestToast()), 60000);
        assertEquals("This ID is taken", ShadowToast.getTextOfLatestToast());
        // After the refusal, alice still has no id on the server.
        assertNull(server.account("alice").data.get(Settings.AKEYID));

        confirmId(screen, "alice_01");
        StandInSession.idleUntil(screen::isFinishing, 60000);
        // The id is checked on the server through publicInfo and in the app through getUserMe, so
        // both sides took it.
        assertEquals("alice_01", SignIn.publicInfo(server.account("alice")).getAkeyid());
        assertEquals("alice_01", UserManager.getInstance().getUserMe().getAkeyId());
        server.stop();
    }

    private static void confirmId(ModifyAsimIdActivity screen, String id) {
        ((TextView) screen.findViewById(ViewIds.modify_asim_id_txt)).setText(id);
        screen.findViewById(ViewIds.modify_asim_cfm_btn).performClick();
        ensure(screen);
    }

    /**
     * Clicks the view whose text is the localized "ensure" string in the latest dialog's view
     * tree. If no dialog was shown, getLatestDialog gives null and this throws.
     */
    private static void ensure(Activity screen) {
        StandInSession.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                LocalizedStringUtil.getString(screen, StringIds.ensure)).performClick();
    }

    /** The security phone bound with the SMS code sent to it (a wrong code is refused), then unbound from the security screen. */
    @Test
    public void securityPhoneBoundWithItsCodeThenUnbound() throws Exception {
        StandInServer server = StandInSession.signedIn("alice:Secret123");
        AppConfigManager.getInstance().setCountryDate("86", "China", "CN");
        BindIngPhoneActivity bind = Robolectric.buildActivity(BindIngPhoneActivity.class).setup().get();
        ((TextView) bind.findViewById(ViewIds.binding_phone_input_txt)).setText("13900000003");
        bind.findViewById(ViewIds.get_bind_phone_btn).performClick();
        // Waits until the server has recorded an SMS for alice and the set button is enabled.
        StandInSession.idleUntil(() -> lastSms(server) != null && bind.findViewById(ViewIds.set_btn).isEnabled(), 60000);
        Settings.Sms sms = lastSms(server);
        TextView code = bind.findViewById(ViewIds.binding_get_code_txt);
        // Picks a code that always differs from the one sent: "111111" if the sent code is
        // "000000", otherwise "000000".
        code.setText(sms.code.equals("000000") ? "111111" : "000000");
        bind.findViewById(ViewIds.set_btn).performClick();
        StandInSession.idleUntil(() -> "The SMS code is wrong".equals(ShadowToast.getTextOfLatestToast()), 60000);
        assertEquals("The SMS code is wrong", ShadowToast.getTextOfLatestToast());
        code.setText(sms.code);
        bind.findViewById(ViewIds.set_btn).performClick();
        StandInSession.idleUntil(bind::isFinishing, 60000);
        // The recorded phone may hold more than the typed digits, so it is only checked to end
        // with them.
        assertTrue(sms.phone.endsWith("13900000003"));
        // The server keeps the bound phone under "securityphone" in alice's "props", as the same
        // string the SMS was sent to.
        assertEquals(sms.phone, AccountSettings.kept(server.account("alice"), "props").get("securityphone"));

        SecuritySettingActivity security = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
        // With a phone bound, the phone row asks for confirmation and then starts
        // UnBindIngPhoneActivity. A one-element array catches that intent inside the lambda.
        security.findViewById(ViewIds.binding_phone_layout).performClick();
        ensure(security);
        Intent[] next = {null};
        StandInSession.idleUntil(() -> (next[0] = shadowOf(security).getNextStartedActivity()) != null, 60000);
        UnBindIngPhoneActivity unbind = Robolectric.buildActivity(UnBindIngPhoneActivity.class, next[0]).setup().get();
        ((TextView) unbind.findViewById(ViewIds.unbinding_phone_input_txt)).setText(lastSms(server).code);
        unbind.findViewById(ViewIds.unbind_btn).performClick();
        StandInSession.idleUntil(unbind::isFinishing, 60000);
        assertNull(AccountSettings.kept(server.account("alice"), "props").get("securityphone"));
        server.stop();
    }

    /**
     * Keeps the last SMS for alice found while walking smsSent's values, so which one wins follows
     * the map's iteration order. The result is null if alice got no SMS.
     */
    private static Settings.Sms lastSms(StandInServer server) {
        Settings.Sms last = null;
        for (Settings.Sms sms : Settings.smsSent(server).values()) if (sms.account.equals("alice")) last = sms;
        return last;
    }

    /** The search-by-id, burn receipt and notice sound switches flipped on their screens are kept; a new sync of the private info brings them back. */
    @Test
    public void switchesKeptAndSyncedBack() throws Exception {
        StandInServer server = StandInSession.signedIn("alice:Secret123");
        PrivacySettingActivity privacy = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
        CompoundButton search = privacy.findViewById(ViewIds.search_asim_btn_me);
        CompoundButton burn = privacy.findViewById(ViewIds.read_burn_msg_recepits_toggle_btn);
        // Each expected value is the opposite of the starting state, since one click flips a
        // switch.
        boolean searchOn = !search.isChecked(), burnOn = !burn.isChecked();
        search.performClick();
        burn.performClick();
        MessageNoticeSettingActivity notice = Robolectric.buildActivity(MessageNoticeSettingActivity.class).setup().get();
        CompoundButton sound = notice.findViewById(ViewIds.message_notice_voice_btn);
        boolean soundOn = !sound.isChecked();
        sound.performClick();
        java.util.Map<String, String> kept = AccountSettings.kept(server.account("alice"), "props");
        // Waits until the server keeps all three keys, each stored as "on" or "off".
        StandInSession.idleUntil(() -> kept.size() == 3, 60000);
        assertEquals(searchOn ? "on" : "off", kept.get("akeyidsearch"));
        assertEquals(burnOn ? "on" : "off", kept.get("sendDestroyReceipts"));
        assertEquals(soundOn ? "on" : "off", kept.get("pushsoundswitch"));

        // The local values are set to the opposite of the server's, and the sync record is cleared
        // so the private info is fetched again. The reopened screen and the config must then show
        // the server's values.
        AppLockHolder.Companion.getInstance().setPrivacySwitch(!searchOn, "akeyidsearch");
        AppLockHolder.Companion.getInstance().setPrivacySwitch(!burnOn, "sendDestroyReceipts");
        AppLockHolder.Companion.getInstance().setPrivacySwitch(!soundOn, "pushsoundswitch");
        SyncManager.getSingleton().clearSyncInfo("my_private_info");
        assertEquals(0, SyncManager.getSingleton().syncMyPrivateInfo(Long.MAX_VALUE));
        PrivacySettingActivity reopened = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
        assertEquals(searchOn, ((CompoundButton) reopened.findViewById(ViewIds.search_asim_btn_me)).isChecked());
        assertEquals(burnOn, ((CompoundButton) reopened.findViewById(ViewIds.read_burn_msg_recepits_toggle_btn)).isChecked());
        assertEquals(soundOn, AppConfigManager.getInstance().getPrivacyMessageNoticeVoiceSwitch());
        server.stop();
    }
}
