/*
 * Checks that ABKeyUpdateHintActivity shows an AlertDialog as soon as it is set up, and that
 * pressing the dialog's positive button finishes the activity.
 */
package ak.im.blue.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ABKeyUpdateHintActivityTest {

    /** After a firmware update the hint screen shows its dialog and closes on OK. */
    @Test
    public void updateHintClosesOnOk() {
        ActivityController<ABKeyUpdateHintActivity> controller =
                Robolectric.buildActivity(ABKeyUpdateHintActivity.class).setup();
        // ShadowAlertDialog keeps the most recently created alert dialog, which here is the hint
        // the activity showed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any main-looper tasks the click posted, so the finish has happened before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }
}
