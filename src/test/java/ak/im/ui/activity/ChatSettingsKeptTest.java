package ak.im.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Checkable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import ak.im.sdk.manager.UserManager;
import ak.im.service.AKCoreService;
import ak.im.ui.activity.settings.SettingsActivity;
import ak.im.utils.LocalizedStringUtil;
import app.res.StringIds;
import app.res.ViewIds;

/** A chat's settings kept by the server across sign-ins (its own class, ChatSettingsTest's beside it: the app signs in once a process). */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsKeptTest {
    /** Alice mutes her chat with bob and turns its screenshot switch on; signed out and in again, both are still on. */
    @Test
    public void aMutedChatStaysMutedAfterSigningInAgain() throws Exception {
        TwoAccounts two = new TwoAccounts();
        server.SignIn.friends(two.server.account("alice")).add("bob");
        Activity main = StandInSignInTest.signIn(two.server, "alice", "alice-pw");
        SingleChatSettingActivity settings = settingsOfChatWithBob(two);
        settings.findViewById(ViewIds.mRecvMessageSwitch).performClick();
        settings.findViewById(ViewIds.mScreenShotPunishSwitch).performClick();
        TwoAccounts.waitFor(() -> UserManager.getInstance().getContacterByUserName("bob").getPushStatus()
                && !settings.findViewById(ViewIds.mScreenShotPunishReadSwitch).isEnabled());

        // meanwhile a setting changes on another of her devices, so the next sign-in takes her private settings whole
        server.SignIn.changed(two.server, two.server.account("alice"), server.SignIn.PRIVATE);
        // signed out from the Me tab's settings as StandInSignOutTest does, then in again on the sign-in form
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("agree_privacy", Context.MODE_PRIVATE).edit().putBoolean("agree_privacy", true).apply();
        ActivityManager.RunningServiceInfo core = new ActivityManager.RunningServiceInfo();
        core.service = new ComponentName(app, AKCoreService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(core));
        main.findViewById(ViewIds.tab_mine_layout).performClick();
        TwoAccounts.waitFor(() -> main.findViewById(ViewIds.ll_start_settings) != null);
        main.findViewById(ViewIds.ll_start_settings).performClick();
        SettingsActivity signOut = StandInSignInTest.next(main, SettingsActivity.class);
        signOut.findViewById(ViewIds.logout_btn).performClick();
        StandInSignInTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), LocalizedStringUtil.getString(signOut, StringIds.ensure));
        Intent[] restart = new Intent[1];
        TwoAccounts.waitFor(() -> (restart[0] = shadowOf(app).getNextStartedActivity()) != null
                && StartActivity.class.getName().equals(restart[0].getComponent().getClassName()));
        StartActivity start = Robolectric.buildActivity(StartActivity.class, restart[0]).setup().get();
        StandInSignInTest.signIn(StandInSignInTest.next(start, AKeyLauncherActivity.class), "alice", "alice-pw");

        TwoAccounts.waitFor(() -> UserManager.getInstance().getUserMe().getfFriendList().contains("bob"));
        SingleChatSettingActivity again = settingsOfChatWithBob(two);
        assertTrue(((Checkable) again.findViewById(ViewIds.mRecvMessageSwitch)).isChecked());
        assertTrue(((Checkable) again.findViewById(ViewIds.mScreenShotPunishSwitch)).isChecked());
        two.server.stop();
    }

    private static SingleChatSettingActivity settingsOfChatWithBob(TwoAccounts two) {
        ChatActivity chat = two.aliceOpensChatWith("bob");
        chat.findViewById(ViewIds.more_btn).performClick();
        return Robolectric.buildActivity(SingleChatSettingActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
    }
}
