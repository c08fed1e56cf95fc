/*
 * Stand-in for MagicIndicator's (not served) navigator adapter: the number of tabs, a title view per
 * tab and the indicator drawn under them.
 */
package navigator;

import android.content.Context;

public abstract class PagerTitleAdapter {
    public abstract int getCount();

    public abstract PagerTitleView getTitleView(Context context, int index);

    public abstract PagerIndicator getIndicator(Context context);
}
