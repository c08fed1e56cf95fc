/*
 * Drives a full sign-out through the screens against a StandInServer started in the test and
 * stopped in stop(). StandInSignInTest.signIn reaches the main screen, signOut walks the mine tab,
 * the settings and the logout confirmation, and restarted() catches the relaunch of StartActivity
 * and follows it to the launcher form. The form must show its login layout with an empty password
 * field, and it is then used to sign in again. signOut and restarted are static so other tests can
 * reuse them; they work on the Robolectric application shared by the whole test and use
 * StandInSignInTest's idle, click and next helpers.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import ak.im.service.AKCoreService;
import ak.im.ui.activity.settings.SettingsActivity;
import ak.im.utils.LocalizedStringUtil;
import app.res.StringIds;
import app.res.ViewIds;
import server.StandInServer;

/** Sign-out from the settings: the app starts again at the sign-in form, without the password, and signs in again. */
@RunWith(RobolectricTestRunner.class)
public class StandInSignOutTest {
    /**
     * Assigned only inside the test, so it is still null if the test fails before the server
     * starts; stop() checks for that.
     */
    private StandInServer server;

    /**
     * Runs after every test, including a failing one, so a server the test started is always
     * stopped.
     */
    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void signOutBringsBackTheSignInFormWhichSignsInAgain() throws Exception {
        // One account, given as name:password; both sign-ins below use it.
        server = StandInServer.start("standin.local", "alice:secret");
        AKeyLauncherActivity form = signOut(StandInSignInTest.signIn(server, "alice", "secret"));
        assertEquals(View.VISIBLE, form.findViewById(ViewIds.loginLayout).getVisibility());
        // The password must not survive the sign-out; the field has to read as an empty string.
        assertEquals("", ((EditText) form.findViewById(ViewIds.et_pwd)).getText().toString());

        // Signing in from this same form instance shows that the returned screen works as a form
        // and is not just a visible layout.
        assertTrue(StandInSignInTest.signIn(form, "alice", "secret") instanceof MainActivity);
    }

    /** Signs out from the main screen's settings as a user does; the sign-in form the app starts again at. */
    static AKeyLauncherActivity signOut(Activity main) throws Exception {
        // As on a device, the privacy consent given at the first start is stored and the core service
        // runs, so the exit hands its last steps to it.
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("agree_privacy", Context.MODE_PRIVATE).edit().putBoolean("agree_privacy", true).apply();
        ActivityManager.RunningServiceInfo core = new ActivityManager.RunningServiceInfo();
        core.service = new ComponentName(app, AKCoreService.class);
        // The shadow ActivityManager then reports exactly one running service, AKCoreService.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(core));

        main.findViewById(ViewIds.tab_mine_layout).performClick();
        // The settings entry exists only once the tab's content has been built, so the click on it
        // waits until the view is found.
        StandInSignInTest.idleUntil(() -> main.findViewById(ViewIds.ll_start_settings) != null);
        main.findViewById(ViewIds.ll_start_settings).performClick();
        SettingsActivity settings = StandInSignInTest.next(main, SettingsActivity.class);
        settings.findViewById(ViewIds.logout_btn).performClick();
        // Confirms the logout dialog by clicking the view whose text is the app's localised
        // confirm string, so the test doesn't depend on the locale.
        StandInSignInTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), LocalizedStringUtil.getString(settings, StringIds.ensure));
        // The exit restarts the app instead of returning straight to the form, and restarted()
        // follows that restart.
        return restarted();
    }

    /** The app started again after an exit, at its first screen; the sign-in screen that leads to. */
    static AKeyLauncherActivity restarted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array, so the lambda below can store the intent it finds; a local captured
        // by a lambda must be effectively final.
        Intent[] restart = new Intent[1];
        // Each poll takes the next started activity off the queue, so intents for other screens
        // are used up and skipped until StartActivity's intent appears.
        StandInSignInTest.idleUntil(() -> (restart[0] = shadowOf(app).getNextStartedActivity()) != null
                && StartActivity.class.getName().equals(restart[0].getComponent().getClassName()));
        assertEquals(StartActivity.class.getName(), restart[0].getComponent().getClassName());
        // Builds StartActivity from the captured intent so that it sees the extras the app set;
        // setup() takes it through create, start and resume.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, restart[0]).setup().get();
        // StartActivity hands on to AKeyLauncherActivity, which next() returns once it has been
        // started.
        return StandInSignInTest.next(start, AKeyLauncherActivity.class);
    }
}
