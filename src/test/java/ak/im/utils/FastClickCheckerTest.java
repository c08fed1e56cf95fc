/*
 * Checks FastClickChecker's double-tap filter against a half-second window, moving the clock
 * forward before each call.
 */
package ak.im.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FastClickCheckerTest {

    /** A second tap within half a second is dropped; a tap after that counts again. */
    @Test
    public void secondTapWithinHalfSecondIsDropped() {
        // Moves ten seconds ahead so that any earlier tap is far outside the window.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 10_000);
        assertFalse(FastClickChecker.isFastDoubleClick());
        // 200 ms after the first tap falls inside the window.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 200);
        assertTrue(FastClickChecker.isFastDoubleClick());
        // 600 ms on is past the window, so this tap counts again.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 600);
        assertFalse(FastClickChecker.isFastDoubleClick());
    }
}
