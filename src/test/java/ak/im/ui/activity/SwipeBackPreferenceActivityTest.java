/*
 * Builds SwipeBackPreferenceActivity through its full start-up and checks two things: its
 * swipe-back layout sits directly under the window's decor view, and scrollToFinishActivity() has
 * finished the activity once the main looper has run a second of queued work.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SwipeBackPreferenceActivityTest {

    @Test
    public void swipeLayoutWrapsContentAndScrollToFinishClosesActivity() {
        SwipeBackPreferenceActivity activity = Robolectric.buildActivity(SwipeBackPreferenceActivity.class)
                .setup().get();
        assertSame(activity.getWindow().getDecorView(), activity.getSwipeBackLayout().getParent());
        activity.scrollToFinishActivity();
        // Moves the looper's clock forward by one second, so delayed work from the scroll has run
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }
}
