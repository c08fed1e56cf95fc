/*
 * A single test walks the chain in order because its steps share state. The consent stored during
 * the first start is what lets the second start skip the popup, both starts run in the same
 * application object, and the launcher is built from the intent the first start produced.
 */
package ak.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ak.im.ui.activity.AKeyLauncherActivity;
import ak.im.ui.activity.StartActivity;
import ak.im.ui.activity.TransitionActivity;

/**
 * The start chain as the manifest joins it: the first start asks for the privacy consent; agreeing
 * stores it, runs the start-up initialisation and hands over to the launcher; a second start goes
 * straight to the launcher, which opens the sign-in screen while no enterprise server is chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {
    private static final String LAUNCHER = AKeyLauncherActivity.class.getName();

    @Test
    public void consentOnFirstStartOnlyThenLauncher() throws Exception {
        Class<? extends Activity> start = StartActivity.class;
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("ak.application.AKApplication", app.getClass().getName());

        Activity first = Robolectric.buildActivity(start).setup().windowFocusChanged(true).get();
        // The consent popup is taken to be the newest popup the application has shown, so the test
        // expects no other popup to open before it.
        PopupWindow consent = shadowOf(app).getLatestPopupWindow();
        assertTrue(consent.isShowing());
        // Nothing is started until the user agrees.
        assertNull(shadowOf(first).getNextStartedActivity());

        // The id is resolved by name in the app's package; if tvAgree were renamed, this would
        // return 0, findViewById would give null and the click would throw.
        int agree = app.getResources().getIdentifier("tvAgree", "id", app.getPackageName());
        consent.getContentView().findViewById(agree).performClick();
        assertFalse(consent.isShowing());
        // StartWithConsentTest writes this same preference file and key directly to skip the
        // consent step.
        assertTrue(app.getSharedPreferences("agree_privacy", Context.MODE_PRIVATE).getBoolean("agree_privacy", false));
        // The start-up initialisation runs in the background, then the launcher opens.
        Intent next = launcherAfterInitialisation(first);
        assertEquals(LAUNCHER, next.getComponent().getClassName());
        // Read by reflection as a public static field, so the test depends on the field's exact
        // name.
        assertTrue(app.getClass().getField("appCreateStartedForScheduler").getBoolean(null));
        assertTrue(first.isFinishing());

        // A later start in the same process asks nothing and opens the launcher.
        Activity second = Robolectric.buildActivity(start).setup().windowFocusChanged(true).get();
        // The same popup object is still the newest, which shows that the second start opened no
        // new one.
        assertSame(consent, shadowOf(app).getLatestPopupWindow());
        assertEquals(LAUNCHER, launcherAfterInitialisation(second).getComponent().getClassName());
        assertTrue(second.isFinishing());

        // Built from the intent the first start produced, as the chain hands it over, not from a
        // bare intent.
        Activity launcher = Robolectric.buildActivity(AKeyLauncherActivity.class, next).setup().get();
        assertEquals(TransitionActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Idles the main looper in 20 ms steps for up to five seconds and returns null if nothing was
     * started, in which case the caller's next line throws.
     */
    private static Intent launcherAfterInitialisation(Activity start) throws InterruptedException {
        Intent next = null;
        for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(start).getNextStartedActivity();
        }
        return next;
    }
}
