package ak.im.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

/**
 * The state the screens find the app in once StartActivity has run its start-up initialisation
 * (after the privacy consent) and handed over to the launcher: the screens of a test are started
 * after this, as they are in the running app.
 */
final class StartedApp {
    private StartedApp() {
    }

    static void start() throws InterruptedException {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).create().get();
        start.startInstantiate();
        Intent next = null;
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(start).getNextStartedActivity();
        }
        if (next == null) throw new IllegalStateException("the start-up initialisation did not hand over to the launcher");
    }
}
