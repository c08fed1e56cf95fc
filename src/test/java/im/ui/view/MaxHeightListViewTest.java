/*
 * Measures a MaxHeightListView with an unbounded height spec, the kind a scrolling parent or popup
 * passes, and checks that its height is the sum of its rows. Four rows of 40 px with no divider
 * give 4 × 40 = 160; after setMaxCount(2) the same measure gives 2 × 40 = 80.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaxHeightListViewTest {

    /** A list put in a scrolling page or a popup (as the org tree and the approval menu do) is
     *  as tall as all its rows, unless it is limited to a number of rows. */
    @Test
    public void isAsTallAsItsRowsUpToTheLimit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MaxHeightListView list = new MaxHeightListView(activity);
        // A zero divider keeps the expected heights plain row sums.
        list.setDividerHeight(0);
        list.setAdapter(new ArrayAdapter<String>(activity, 0, new String[]{"a", "b", "c", "d"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = new TextView(parent.getContext());
                row.setText(getItem(position));
                // setHeight fixes each row at exactly 40 px, which makes the totals predictable.
                row.setHeight(40);
                return row;
            }
        });
        // UNSPECIFIED sets no upper bound, so any cap on the height comes from the list itself.
        int unbounded = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int width = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);

        list.measure(width, unbounded);
        assertEquals(160, list.getMeasuredHeight());
        // The limit only shows after a new measure pass.
        list.setMaxCount(2);
        list.measure(width, unbounded);
        assertEquals(80, list.getMeasuredHeight());
    }
}
