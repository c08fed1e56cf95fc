/*
 * Starts the chat image grid screen with two image paths in the "imageuri" extra, lays out its
 * grid, and taps the second cell. The test class subscribes itself to the default EventBus only
 * around the tap and collects the count of each CountHolder posted. This lets the test check the
 * tap's index and the screen's finishing state together. SignedIn.start() runs first.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ak.im.event.CountHolder;
import ak.im.ui.activity.ChatImageGridViewActivity;
import ak.im.ui.activity.SignedIn;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ImageItemAdapterTest {
    /**
     * Filled by onEvent. With the default posting thread mode, an event posted during the click
     * arrives before the click returns, so the list is ready for the assertion.
     */
    private final List<Integer> picked = new ArrayList<>();

    @Subscribe
    public void onEvent(CountHolder holder) {
        picked.add(holder.getCount());
    }

    /** A chat's image grid shows each image as a cell; tapping one reports its index and closes
     *  the grid. */
    @Test
    public void tappingAnImageReportsItsIndexAndCloses() throws Exception {
        SignedIn.start();
        Intent intent = new Intent().putStringArrayListExtra("imageuri",
                new ArrayList<>(Arrays.asList("/sdcard/a.png", "/sdcard/b.png")));
        // setup() runs the screen's lifecycle, so the grid exists and is filled from the intent
        // before it is looked up.
        ChatImageGridViewActivity screen = Robolectric.buildActivity(ChatImageGridViewActivity.class, intent).setup().get();
        GridView grid = screen.findViewById(ViewIds.image_grid_view_chatimage);
        grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 600, 800);
        // Two paths give two cells; 600 by 800 pixels leaves room for both to be laid out.
        assertEquals(2, grid.getChildCount());

        // Registering only around the click, with unregister in finally, keeps the test object
        // from staying subscribed if the click throws.
        EventBus.getDefault().register(this);
        try {
            grid.performItemClick(grid.getChildAt(1), 1, 1);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // Exactly one event was posted, and the count it carries is the tapped index, 1.
        assertEquals(Arrays.asList(1), picked);
        assertTrue(screen.isFinishing());
    }
}
