/*
 * Builds FcmTipsActivity through its full start-up cycle and checks that clicking its back view
 * finishes it.
 */
package ak.im;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class FcmTipsActivityTest {

    /** The push tips screen opens from its manifest entry and its back view closes it. */
    @Test
    public void backClosesTips() {
        // setup runs create, start, resume and visible on an activity started with no intent
        // extras.
        ActivityController<FcmTipsActivity> controller = Robolectric.buildActivity(FcmTipsActivity.class).setup();
        controller.get().findViewById(ViewIds.back).performClick();
        assertTrue(controller.get().isFinishing());
    }
}
