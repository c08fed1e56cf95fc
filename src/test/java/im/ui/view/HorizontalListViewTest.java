/*
 * Inflates the contact picker layout and binds its horizontal strip to an ArrayAdapter over a
 * mutable list of three names, laid out 300 pixels wide. The item listener removes the tapped
 * position from that list and notifies the adapter. A tap, a second layout and the child views
 * then show that the strip rebuilt itself from the changed data.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.res.LayoutRes2;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {

    /** The strip of picked users on the contact picker: users stand side by side, a tap on one
     *  reaches the screen's item listener, and the strip follows its list when one is removed. */
    @Test
    public void showsPickedUsersSideBySideAndPassesTapsOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(LayoutRes2.user_list_layout);
        HorizontalListView strip = activity.findViewById(ViewIds.selected_user_list);
        List<String> picked = new ArrayList<>(List.of("ann", "bob", "cy"));
        // Resource id 0 is passed because getView is overridden and never inflates. Each item is a
        // new 50 by 40 TextView, which fixes the positions checked below.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, 0, picked) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = new TextView(parent.getContext());
                tv.setText(getItem(position));
                tv.setWidth(50);
                tv.setHeight(40);
                return tv;
            }
        };
        strip.setAdapter(adapter);
        strip.setOnItemClickListener((parent, view, position, id) -> {
            picked.remove(position);
            adapter.notifyDataSetChanged();
        });
        layOut(strip);
        // Items stand side by side with no gap: item 1 starts where item 0's 50 pixels end.
        assertEquals(50, strip.getChildAt(1).getLeft());

        long t = SystemClock.uptimeMillis();
        // x = 60 falls inside item 1, which spans 50 to 100, so a down and an up 50 ms later at
        // the same point count as a tap on "bob".
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 20, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 60, 20, 0));
        // A second measure and layout lets the strip place its children from the list as it is
        // after the removal.
        layOut(strip);

        assertEquals(List.of("ann", "cy"), picked);
        assertEquals(2, strip.getChildCount());
        // With "bob" removed, "cy" moves into slot 1.
        assertEquals("cy", ((TextView) strip.getChildAt(1)).getText().toString());
    }

    /**
     * Exact 300-pixel width and unspecified height, then layout at the height the view measured
     * for itself.
     */
    private static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, 300, v.getMeasuredHeight());
    }
}
