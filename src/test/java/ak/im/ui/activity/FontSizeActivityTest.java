/*
 * Robolectric tests of the font-size screen. Both first store a size of 1 so the starting point is
 * known. One test taps the right end of the slider and checks the stored size, then checks the
 * intent recorded once the screen finishes. The other recreates the screen without touching the
 * slider and checks that nothing was started.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ak.im.sdk.manager.AppConfigManager;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class FontSizeActivityTest {

    /** Sliding to the largest size stores it; leaving then restarts the main screen with it. */
    @Test
    public void largestSizeIsStoredAndAppRestarts() throws Exception {
        StartedApp.signedIn();
        AppConfigManager.getInstance().saveFontSize(1f);
        FontSizeActivity screen = Robolectric.buildActivity(FontSizeActivity.class).setup().get();
        View slider = screen.findViewById(ViewIds.SetTextSizeView);
        long now = SystemClock.uptimeMillis();
        // The touch lands at x equal to the slider's width, its far right end, which the assertion
        // below expects to map to 1.35. Down and up share one timestamp, so this is a tap and not
        // a drag.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, slider.getWidth(), 1, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, slider.getWidth(), 1, 0));
        // A delta of 0f demands the exact float that was stored.
        assertEquals(1.35f, AppConfigManager.getInstance().getFontSize(), 0f);

        screen.finish();
        // getNextStartedActivity pops the earliest intent recorded for this activity, so any start
        // made before finish() would be the one read here.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The screen recreated (e.g. on rotation) with the size left as it was: leaving does not restart the app. */
    @Test
    public void unchangedSizeAfterRecreationDoesNotRestartApp() throws Exception {
        StartedApp.signedIn();
        AppConfigManager.getInstance().saveFontSize(1f);
        // recreate() tears the activity down and builds a new instance. get() returns that new
        // instance, so a null below means it started nothing on the way up.
        FontSizeActivity screen = Robolectric.buildActivity(FontSizeActivity.class).setup().recreate().get();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
