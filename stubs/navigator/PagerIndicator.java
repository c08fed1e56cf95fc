/*
 * Stand-in for MagicIndicator's (not served) indicator contract: it is given the tabs' positions and
 * follows the pager's scrolling.
 */
package navigator;

import java.util.List;

public interface PagerIndicator {
    /** Left and right edge of each tab title, in the navigator's coordinates. */
    void onPositionDataProvide(List<int[]> positions);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}
