/*
 * Checks that a VisibilityTextWatcher makes the view it was given visible when text is set and
 * GONE when the text becomes empty. Here the watched view and the controlled view are the same
 * TextView.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VisibilityTextWatcherTest {

    /** A hint view shows while it has text and goes away when its text is cleared. */
    @Test
    public void hintFollowsItsText() {
        TextView hint = new TextView(RuntimeEnvironment.getApplication());
        hint.addTextChangedListener(new VisibilityTextWatcher(hint));
        hint.setText("wrong password");
        assertEquals(View.VISIBLE, hint.getVisibility());
        hint.setText("");
        assertEquals(View.GONE, hint.getVisibility());
    }
}
