/*
 * Drives a MagicIndicator with a two-tab CommonNavigator whose titles are ColorFlipPagerTitleView
 * instances, then reads each title's current text colour. No pager is involved: onPageSelected and
 * onPageScrolled are called by hand with chosen offsets. Selecting page 0 first sets the starting
 * state the scroll checks rely on.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.magicindicator.MagicIndicator;
import com.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import navigator.PagerIndicator;
import navigator.PagerTitleAdapter;
import navigator.PagerTitleView;

@RunWith(RobolectricTestRunner.class)
public class ColorFlipPagerTitleViewTest {

    /** While the pager scrolls from tab 0 to tab 1, the tab titles swap colours only once half
     *  of the way is passed: before it the leaving tab keeps the selected colour. */
    @Test
    public void titlesSwapColoursAtHalfTheScroll() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonNavigator navigator = new CommonNavigator(activity);
        navigator.setAdjustMode(true);
        // The navigator asks this adapter for the tab count, each title view and the indicator; a
        // count of 2 gives tabs 0 and 1.
        navigator.setAdapter(new PagerTitleAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public PagerTitleView getTitleView(Context context, int index) {
                ColorFlipPagerTitleView title = new ColorFlipPagerTitleView(context);
                title.setText("tab " + index);
                // Gray is the normal colour and black the selected one, so each colour assertion
                // tells which state a title is in.
                title.setNormalColor(Color.GRAY);
                title.setSelectedColor(Color.BLACK);
                return title;
            }

            @Override
            public PagerIndicator getIndicator(Context context) {
                // An indicator has to be returned, so a LinePagerIndicator is supplied; the test
                // never checks it.
                return new LinePagerIndicator(context);
            }
        });
        MagicIndicator indicator = new MagicIndicator(activity);
        indicator.setNavigator(navigator);
        // The title views are read only after the navigator is attached and page 0 is selected.
        indicator.onPageSelected(0);
        TextView tab0 = (TextView) navigator.getPagerTitleView(0);
        TextView tab1 = (TextView) navigator.getPagerTitleView(1);

        // An offset of 0.4 is still short of halfway from tab 0 to tab 1, so tab 0 stays black and
        // tab 1 stays gray.
        indicator.onPageScrolled(0, 0.4f, 0);
        assertEquals(Color.BLACK, tab0.getCurrentTextColor());
        assertEquals(Color.GRAY, tab1.getCurrentTextColor());

        // An offset of 0.6 has passed the halfway mark, so the colours swap: tab 0 turns gray and
        // tab 1 turns black.
        indicator.onPageScrolled(0, 0.6f, 0);
        assertEquals(Color.GRAY, tab0.getCurrentTextColor());
        assertEquals(Color.BLACK, tab1.getCurrentTextColor());
    }
}
