/*
 * Exercises the review index layout as inflated from the new-review screen, driving it only
 * through the child views it creates. One test taps the add control, fills rows through the fill
 * helper, reads them back with getCurrentReviewIndex, then taps a row's minus icon to remove it.
 * The other detaches and reattaches the layout to check that its children are not built a second
 * time. Child positions carry meaning: the tests rely on the add control staying the last child.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ak.im.module.ReviewIndex;
import app.res.LayoutRes2;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ReviewIndexLayoutTest {

    /** The new-review screen's index rows: one row at first, a tap on "add" adds a removable row,
     *  the rows read back in order, and the new row's minus removes it again. */
    @Test
    public void addsReadsAndRemovesIndexRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(LayoutRes2.activity_lauch_review);
        ReviewIndexLayout layout = activity.findViewById(ViewIds.rl_index);
        // Two children at the start, the first index row and the add control, which is why child 1
        // is tapped next.
        assertEquals(2, layout.getChildCount());

        layout.getChildAt(1).findViewById(ViewIds.iv_add_index).performClick();
        // The new row goes in before the add control, so it becomes child 1 and the add control
        // moves to child 2.
        assertEquals(3, layout.getChildCount());
        fill(layout, 0, "speed", "1", "10");
        fill(layout, 1, "taste", "0", "5");
        // Two rows come back, not three, so the add control is never read as an index row.
        List<ReviewIndex> rows = layout.getCurrentReviewIndex();
        assertEquals(2, rows.size());
        assertEquals("taste", rows.get(1).getIndex());
        assertEquals("5", rows.get(1).getMax());

        // Child 1 is the row added above, and its iv_icon acts as its minus button.
        layout.getChildAt(1).findViewById(ViewIds.iv_icon).performClick();
        assertEquals(1, layout.getCurrentReviewIndex().size());
        // After removal only the first row's values remain, so the right row was dropped.
        assertEquals("speed", layout.getCurrentReviewIndex().get(0).getIndex());
    }

    /** Taking the index rows off the screen and putting them back keeps one first row and one
     *  add button. */
    @Test
    public void reattachKeepsTheRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(LayoutRes2.activity_lauch_review);
        ReviewIndexLayout layout = activity.findViewById(ViewIds.rl_index);
        ViewGroup parent = (ViewGroup) layout.getParent();
        // Reinserting at the same index keeps the parent's child order, so only the detach and
        // attach differ.
        int at = parent.indexOfChild(layout);
        parent.removeView(layout);
        parent.addView(layout, at);
        // Still two children: attaching again must not add a second first row or a second add
        // control.
        assertEquals(2, layout.getChildCount());
    }

    /**
     * Sets the three text fields of the row at the given child index; if the row lacks one of the
     * ids, findViewById returns null and setText throws.
     */
    private static void fill(ReviewIndexLayout layout, int row, String index, String min, String max) {
        ((EditText) layout.getChildAt(row).findViewById(ViewIds.tv_index)).setText(index);
        ((EditText) layout.getChildAt(row).findViewById(ViewIds.tv_min)).setText(min);
        ((EditText) layout.getChildAt(row).findViewById(ViewIds.tv_max)).setText(max);
    }
}
