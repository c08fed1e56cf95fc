/*
 * Enters a server address where nothing answers into the enterprise chooser and runs the search.
 * It then checks that an error text fills the hint view and that the hint is visible. The failing
 * query finishes asynchronously, so the test idles the main looper until the hint has text.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ChooseEnterpriseActivityTest {

    /** A server address where nothing answers: the presenter's query fails and the screen shows the error under the input. */
    @Test
    public void unreachableServerShowsTheError() throws Exception {
        StartedApp.start();
        ChooseEnterpriseActivity screen = Robolectric.buildActivity(ChooseEnterpriseActivity.class).setup().get();
        ((EditText) screen.findViewById(ViewIds.input)).setText("127.0.0.1:9");
        screen.findViewById(ViewIds.ensureSearch).performClick();

        TextView hint = screen.findViewById(ViewIds.hintTV);
        // Idles in 20 ms steps for up to 20 s and stops once the hint is non-empty. If time runs
        // out with the hint still empty, the assertion below fails.
        for (long end = System.currentTimeMillis() + 20000; hint.getText().length() == 0 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotEquals("", hint.getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());
    }
}
