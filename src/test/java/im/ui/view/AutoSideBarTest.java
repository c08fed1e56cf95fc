/*
 * Takes the letter bar from the contacts fragment layout, gives it two letters, and measures it
 * with at most 2000 pixels of height. It then sends a single touch-down at three quarters of the
 * measured height. The listener collects every letter the bar reports, so the test checks both
 * which letter was picked and that the bar sized itself to its letters rather than to the cap.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.res.LayoutRes2;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class AutoSideBarTest {

    /** The contacts tab's letter bar lists only the letters its contacts start with: it is as
     *  tall as those letters, and a touch in its lower half picks the last of them. */
    @Test
    public void listsOnlyTheGivenLettersAndPicksAmongThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(LayoutRes2.new_contacts_fragment, null);
        AutoSideBar sideBar = root.findViewById(ViewIds.sidebar);
        List<String> picked = new ArrayList<>();
        sideBar.setOnTouchingLetterChangedListener(picked::add);
        // Letters are set before measuring, so the measured height can depend on how many there
        // are.
        sideBar.setLetters(new String[]{"A", "K"});
        sideBar.measure(View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        int height = sideBar.getMeasuredHeight();
        sideBar.layout(0, 0, 30, height);

        long t = SystemClock.uptimeMillis();
        // The touch lands in the lower half of the bar, so with two letters it should report the
        // second, "K". Only a DOWN event is sent, so the pick must happen on touch-down without
        // waiting for UP.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, height * 0.75f, 0));
        assertEquals(List.of("K"), picked);
        assertEquals(true, height > 0 && height < 500);
    }
}
