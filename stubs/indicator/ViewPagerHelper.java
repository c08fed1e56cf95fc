/*
 * Stand-in for MagicIndicator's (not served) ViewPagerHelper: hands a ViewPager's page changes to an
 * indicator strip.
 */
package indicator;

import androidx.viewpager.widget.ViewPager;

import com.magicindicator.MagicIndicator;

public class ViewPagerHelper {
    public static void bind(final MagicIndicator indicator, ViewPager pager) {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        });
        // MagicIndicator's bind only adds the listener; this stub also selects the pager's current
        // page at once.
        indicator.onPageSelected(pager.getCurrentItem());
    }
}
