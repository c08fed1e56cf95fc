/*
 * Opens the report screen for a user through its target and id extras and clicks one reason. It
 * then checks the intent that click started: the report form, with the reason's type and the same
 * user id passed on. Robolectric records the started intent without launching the form.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ComplainActivityTest {

    /** Choosing a reason to report a user opens the report form for that reason and user. */
    @Test
    public void reasonOpensReportForm() throws Exception {
        StartedApp.signedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComplainActivity.class)
                .putExtra("target", "user").putExtra("id", "bob@example.com");
        ComplainActivity screen = Robolectric.buildActivity(ComplainActivity.class, intent).setup().get();
        // The reason view with id two leads to the "gamble" type asserted below.
        screen.findViewById(ViewIds.two).performClick();
        Intent form = shadowOf(screen).getNextStartedActivity();
        assertEquals(ComplainSubmitActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("gamble", form.getStringExtra("type"));
        assertEquals("bob@example.com", form.getStringExtra("id"));
    }
}
