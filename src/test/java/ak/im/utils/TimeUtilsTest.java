/*
 * Checks that call durations given in seconds are formatted as hours, minutes and seconds under a
 * non-UTC default time zone, and restores the zone afterwards.
 */
package ak.im.utils;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    /** A call of an hour or more shows its own hours, whatever the phone's time zone. */
    @Test
    public void callOverAnHourShowsItsHoursInAnyTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        // A zone eight hours off UTC would shift the hour if the duration were formatted as a time
        // of day.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // 3700 s is 1 h, 1 min and 40 s.
            assertEquals("01:01:40", TimeUtils.getCallDurHms(3700));
            // 90000 s is exactly 25 h, so hours must not wrap at 24.
            assertEquals("25:00:00", TimeUtils.getCallDurHms(90000));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
