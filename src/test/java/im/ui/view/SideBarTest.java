/*
 * Drives the letter side bar from the country selector layout with synthetic touch events. The bar
 * gets the overlay TextView and a listener that records letters. It is laid out by hand at 30 by
 * 560, so touch y positions map to fixed letters. A down at y 100, a move to 105 and a move to 130
 * must report two distinct letters, and the up must hide the overlay.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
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
public class SideBarTest {

    /** The country picker's letter bar: a finger sliding down it reports each new letter once and
     *  shows it in the big letter overlay, which hides when the finger lifts. */
    @Test
    public void slidingReportsEachLetterAndShowsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(LayoutRes2.country_selector_activity);
        SideBar sideBar = activity.findViewById(ViewIds.sidebar);
        TextView overlay = activity.findViewById(ViewIds.alphabeticTxt);
        sideBar.setTextView(overlay);
        List<String> letters = new ArrayList<>();
        sideBar.setOnTouchingLetterChangedListener(letters::add);
        // The height of 560 sets the size of each letter's band, so the y values below depend on
        // it; changing either one changes the letters reported.
        sideBar.layout(0, 0, 30, 560);

        long t = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        // y 105 falls on the same letter as y 100, so nothing new is reported: the listener fires
        // only when the letter changes.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 105, 0));
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 130, 0));
        assertEquals(List.of("E", "F"), letters);
        assertEquals("F", overlay.getText().toString());
        assertEquals(View.VISIBLE, overlay.getVisibility());

        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 130, 0));
        // On lift the overlay becomes INVISIBLE, not GONE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, overlay.getVisibility());
    }
}
