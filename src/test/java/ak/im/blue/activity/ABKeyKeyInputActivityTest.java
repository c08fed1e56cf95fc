/*
 * Checks ABKeyKeyInputActivity when started with a passcode extra. It keeps a cancelled result
 * until a key-down arrives through BaseABKey.ABKeyListener. It then returns RESULT_OK with the
 * same passcode and finishes. The key-down reaches the activity through the main looper, so the
 * looper is drained before the result is read.
 */
package ak.im.blue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ak.im.module.BaseABKey;
import app.res.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class ABKeyKeyInputActivityTest {

    /** Pressing the key's button (its listener's key-down broadcast) confirms with the passcode. */
    @Test
    public void keyPressConfirmsWithPasscode() {
        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ABKeyKeyInputActivity.class).putExtra("passcode", "1234");
        ABKeyKeyInputActivity activity = Robolectric.buildActivity(ABKeyKeyInputActivity.class, intent).setup().get();
        // Before any key press the result is still RESULT_CANCELED, the default for an activity
        // that has not set one.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        new BaseABKey.ABKeyListener().onKey((byte) 1);
        // Runs the main-looper work that onKey queued, so the activity has handled the key-down
        // before its result is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1234", shadowOf(activity).getResultIntent().getStringExtra("passcode"));
        assertTrue(activity.isFinishing());
    }
}
