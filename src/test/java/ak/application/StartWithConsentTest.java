/*
 * The consent is written directly into the preference that StartChainTest reads back after
 * agreeing, so the start screen takes the path without a popup. The test then waits for the
 * hand-over and checks what was started.
 */
package ak.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ak.im.service.AKCoreService;
import ak.im.ui.activity.AKeyLauncherActivity;
import ak.im.ui.activity.StartActivity;

/** A later start, with the privacy consent stored: the start-up runs (the core service starts) and the launcher opens. */
@RunWith(RobolectricTestRunner.class)
public class StartWithConsentTest {
    @Test
    public void laterStartStartsTheCoreServiceAndOpensTheLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("agree_privacy", Context.MODE_PRIVATE).edit().putBoolean("agree_privacy", true).apply();
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = null;
        // Waits up to ten seconds, twice the chain test's limit, idling the main looper every 20
        // ms.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(start).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(AKeyLauncherActivity.class.getName(), next.getComponent().getClassName());
        // getNextStartedService returns the earliest service start not yet taken, so the core
        // service has to be the first service this start launches.
        assertEquals(AKCoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
