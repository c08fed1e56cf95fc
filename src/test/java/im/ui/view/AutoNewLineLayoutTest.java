/*
 * Inflates the new-broadcast screen and adds three fixed-size name labels to its wrapping layout.
 * It then measures the layout at a 300-pixel width with unbounded height and checks where each
 * label lands and how tall the layout becomes.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.res.LayoutRes2;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class AutoNewLineLayoutTest {

    /** The broadcast screen's receiver names run along a line and wrap to the next one when the
     *  line is full; the box grows by the rows it holds. */
    @Test
    public void namesWrapToANewLineWhenTheLineIsFull() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(LayoutRes2.activity_new_broadcast_layout);
        AutoNewLineLayout names = activity.findViewById(ViewIds.autoView);
        for (String name : new String[]{"ann", "bob", "cy"}) {
            TextView tv = new TextView(activity);
            tv.setText(name);
            // Every label is 120 by 30 pixels, which fixes the positions the assertions expect.
            tv.setWidth(120);
            tv.setHeight(30);
            names.addView(tv);
        }
        names.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        names.layout(0, 0, 300, names.getMeasuredHeight());

        // Worked numbers: two 120-pixel labels use 240 of the 300 pixels. A third would end at
        // 360, so it moves to a new row, and two 30-pixel rows give a height of 60.
        assertEquals(60, names.getMeasuredHeight());
        // The second label starts where the first ends, at x = 120, so no gap is placed between
        // names on a line.
        assertEquals(120, names.getChildAt(1).getLeft());
        // The third label opens the second row at x = 0 and y = 30, directly under the first.
        assertEquals(0, names.getChildAt(2).getLeft());
        assertEquals(30, names.getChildAt(2).getTop());
    }
}
