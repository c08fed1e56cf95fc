/*
 * Checks that the pager adapter places the given prebuilt views into a ViewPager as its pages.
 * With ViewPager's default offscreen limit of one, page 0 being current keeps pages 0 and 1
 * attached and page 2 out. Jumping to page 2 must attach page 2 and take page 0 out of the pager
 * again.
 */
package im.ui.view;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerAdapterTest {

    /** The pager shows the prebuilt views as its pages: the current page and its neighbour are
     *  attached, and moving to the last page drops the first one. */
    @Test
    public void prebuiltViewsAreAttachedAsTheCurrentPagesOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<View> views = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            TextView page = new TextView(activity);
            page.setText("page " + i);
            views.add(page);
        }
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new ViewPagerAdapter(views));

        assertSame(pager, views.get(0).getParent());
        assertSame(pager, views.get(1).getParent());
        // Page 2 is beyond the offscreen limit from page 0, so it has not been added yet.
        assertNull(views.get(2).getParent());

        pager.setCurrentItem(2);
        assertSame(pager, views.get(2).getParent());
        // Page 0 is two pages from the new current page, beyond the limit of one, so its view must
        // have been removed from the pager.
        assertNull(views.get(0).getParent());
    }
}
