/*
 * Checks two guards on InputPasswordActivity's codeInput field. A password with letters only is
 * refused by nextStep, which puts the rule text into hintTV. A tap where a clear button would sit
 * leaves the typed text alone.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.res.StringIds;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class InputPasswordActivityTest {

    /** A password without a digit is refused with the app's rule text, before any request. */
    @Test
    public void passwordWithoutDigitShowsRule() throws Exception {
        StartedApp.start();
        InputPasswordActivity activity = Robolectric.buildActivity(InputPasswordActivity.class).setup().get();
        ((TextView) activity.findViewById(ViewIds.codeInput)).setText("abcdefghij");
        activity.findViewById(ViewIds.nextStep).performClick();
        assertEquals(activity.getString(StringIds.pwd_must_include_number_and_letter),
                ((TextView) activity.findViewById(ViewIds.hintTV)).getText().toString());
    }

    /** A tap at the right end of the password field, where no clear button shows, keeps what was typed. */
    @Test
    public void tapAtRightEndKeepsPassword() throws Exception {
        StartedApp.start();
        InputPasswordActivity activity = Robolectric.buildActivity(InputPasswordActivity.class).setup().get();
        TextView input = activity.findViewById(ViewIds.codeInput);
        input.setText("abc123def");
        // x is the inner edge of the right padding, the spot where a drawable at the end of the
        // field would be hit.
        float x = input.getWidth() - input.getPaddingRight();
        // A down and then an up at the same point, ten milliseconds apart, make one full tap for
        // the field's touch handling.
        input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        input.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 10, 0));
        assertEquals("abc123def", input.getText().toString());
    }
}
