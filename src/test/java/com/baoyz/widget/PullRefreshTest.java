/*
 * Drives PullRefreshLayout with synthetic touch events. A long downward drag should fire the
 * refresh listener and start the spinning drawable, and setRefreshing(false) should stop it. The
 * layout is measured and laid out first so the pull has a size to work against.
 */
package com.baoyz.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pulling a list down past the refresh distance refreshes it and spins the arc until it is done. */
@RunWith(RobolectricTestRunner.class)
public class PullRefreshTest {
    @Test
    public void pullPastDistanceRefreshesUntilDone() {
        Context context = RuntimeEnvironment.getApplication();
        PullRefreshLayout layout = new PullRefreshLayout(context);
        layout.addView(new View(context));
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        layout.setRefreshStyle(4);
        boolean[] refreshed = {false};
        layout.setOnRefreshListener(() -> refreshed[0] = true);

        long t = SystemClock.uptimeMillis();
        // A down at y 10, a move to y 500 and an up there give a 490-pixel pull. In an
        // 800-pixel-tall layout that is expected to go past the refresh distance.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 500, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 500, 0));

        // Child 0 is the layout's own ImageView showing the arc, placed ahead of the content view
        // added above. Its drawable is cast to RefreshDrawable to check whether it is animating.
        RefreshDrawable arc = (RefreshDrawable) ((ImageView) layout.getChildAt(0)).getDrawable();
        assertTrue(refreshed[0]);
        assertTrue(arc.isRunning());
        layout.setRefreshing(false);
        assertFalse(arc.isRunning());
    }
}
