/*
 * Checks that an ImagePagerAdapter over four ready-made ImageViews keeps only the current page and
 * its neighbours attached to a NonSwipeableViewPager. Moving to another page fires onPageSelected
 * and detaches the page that is now out of reach. A listener collects the selected positions in a
 * list that the assertions read.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerAdapterTest {

    /** Paging through pictures: only the current page and its neighbours are in the pager, and
     *  moving on reports the new page and drops the one left behind. */
    @Test
    public void pagerKeepsNeighboursAndReportsTheSelectedPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<ImageView> pages = new ArrayList<>();
        for (int i = 0; i < 4; i++) pages.add(new ImageView(activity));
        NonSwipeableViewPager pager = new NonSwipeableViewPager(activity);
        // The page change below comes from setCurrentItem, not from a swipe.
        pager.setSwipe(false);
        List<Integer> selected = new ArrayList<>();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        pager.setAdapter(new ImagePagerAdapter(pages));
        // At item 0, with ViewPager's default offscreen limit of one, pages 0 and 1 are attached:
        // 2 children.
        assertEquals(2, pager.getChildCount());

        // Moving to 2 attaches pages 1, 2 and 3 and detaches page 0, so page 0 has no parent and
        // the pager holds 3 children.
        pager.setCurrentItem(2);
        assertEquals(List.of(2), selected);
        assertNull(pages.get(0).getParent());
        assertSame(pager, pages.get(3).getParent());
        assertEquals(3, pager.getChildCount());
    }
}
