/*
 * Checks the vote option view from the new-vote layout. It starts with two empty option fields and
 * a last child that adds another. The test taps that child, expects a focused third EditText at
 * index 2, fills two fields and reads all options back in child order, empty ones included.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.res.LayoutRes2;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class VoteOptionViewTest {

    /** The new-vote screen offers two option fields; "+" adds a third, focused, below them, and
     *  the screen reads the options back in order. */
    @Test
    public void plusAddsAFocusedOptionAndOptionsReadInOrder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(LayoutRes2.activity_lauch_vote);
        VoteOptionView options = activity.findViewById(ViewIds.vote_options_view);
        assertEquals(List.of("", ""), options.getCurrentOptions());

        // The add control is the last child, and it stays last because new fields are inserted
        // before it.
        options.getChildAt(options.getChildCount() - 1).performClick();
        EditText third = (EditText) options.getChildAt(2);
        assertTrue(third.hasFocus());
        ((EditText) options.getChildAt(0)).setText("tea");
        third.setText("water");

        // The blank second field comes back as an empty string instead of being skipped.
        assertEquals(List.of("tea", "", "water"), options.getCurrentOptions());
    }
}
