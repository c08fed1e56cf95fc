package im.ui.view;

import android.widget.BaseAdapter;

/**
 * add getSwipEnableByPosition()
 */
public abstract class SwipeableBaseAdapter extends BaseAdapter {
    /**
     * get swipe enable by position , you can override it in you adapter
     *
     * @param position item position
     * @return  swipe enable
     */
    public  boolean getSwipEnableByPosition(int position) {
        // Swiping is allowed on every row unless a subclass overrides this for a position.
        return true;
    }
}
