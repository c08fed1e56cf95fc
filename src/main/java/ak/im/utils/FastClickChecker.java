/*
 * Keeps one process-wide time of the last accepted tap, shared by every button.
 */
package ak.im.utils;

import android.os.SystemClock;

/**
 * Guards buttons against a second tap that comes too soon after the first.
 */
public class FastClickChecker {
    private static final long MIN_INTERVAL = 500;
    private static long lastClickTime;

    /** True when this tap follows the last one within half a second. */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < MIN_INTERVAL;
        // Only an accepted tap moves the mark. Of taps 300 ms and 600 ms after an accepted one,
        // the first is fast and the second is not, since both are measured from the accepted tap.
        if (!fast) {
            lastClickTime = now;
        }
        return fast;
    }
}
