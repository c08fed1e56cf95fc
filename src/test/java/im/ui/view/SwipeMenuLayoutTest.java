/*
 * Builds a swipe row by hand from a two-item menu of 90-pixel buttons, a SwipeMenuLayout around
 * it, and a SwipeMenuItemView wrapping a 60-pixel text view at list position 4. Touch events go
 * straight to onSwipe instead of through dispatch. A tap on a menu button while the menu is closed
 * must be dropped. After a leftward swipe, the main looper is idled so the open animation finishes
 * and the row is laid out again; the same tap must then reach the listener as position and index.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuLayoutTest {

    /** A row with a two-button menu: a tap on a button is dropped while the menu is closed; after
     *  a swipe to the left past half the menu's width the menu opens and the tap reaches the
     *  listener with the button's index and the row's position. */
    @Test
    public void menuTapsReachTheListenerOnlyOnceSwipedOpen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeMenu menu = new SwipeMenu(activity);
        for (String title : new String[]{"read", "delete"}) {
            SwipeMenuItem item = new SwipeMenuItem(activity);
            item.setTitle(title);
            // Two buttons of 90 make a menu 180 wide, the offset the open content is expected to
            // reach.
            item.setWidth(90);
            item.setBackground(new ColorDrawable(Color.GRAY));
            menu.addMenuItem(item);
        }
        SwipeMenuListView list = new SwipeMenuListView(activity);
        SwipeMenuLayout menuLayout = new SwipeMenuLayout(menu, list);
        List<String> taps = new ArrayList<>();
        // The listener records position:index, for example 4:1 for the second button on the row at
        // position 4.
        menuLayout.setOnSwipeItemClickListener((view, m, index) -> taps.add(view.getPosition() + ":" + index));
        TextView content = new TextView(activity);
        content.setHeight(60);
        SwipeMenuItemView row = new SwipeMenuItemView(content, menuLayout, null, null);
        row.setPosition(4);
        // The width is exactly 400 and the height unspecified, so the row takes its content's
        // 60-pixel height.
        layOut(row);

        assertEquals(2, menuLayout.getMenuSize());
        // Child 1 of the menu layout is the second button, so its index matches the menu item
        // index.
        menuLayout.getChildAt(1).performClick();
        assertEquals(0, taps.size());

        long t = SystemClock.uptimeMillis();
        row.onSwipe(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 30, 0));
        // Dragging from x 300 to 180 moves 120 pixels, more than half of the 180-pixel menu, so
        // the release opens the menu instead of springing back.
        row.onSwipe(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 180, 30, 0));
        row.onSwipe(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 180, 30, 0));
        // Idling the main looper for up to a second lets the queued scroll animation run to its
        // end.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // A second layout pass places the children at their post-swipe offsets before they are
        // read.
        layOut(row);

        assertTrue(row.isOpen());
        // The content has shifted left by the full menu width of 180.
        assertEquals(-180, content.getLeft());
        menuLayout.getChildAt(1).performClick();
        assertEquals(List.of("4:1"), taps);
    }

    private static void layOut(View row) {
        row.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 400, row.getMeasuredHeight());
    }
}
