/*
 * WheelView calls each registered listener in the order added, passing itself and the adapter
 * index of the tapped row.
 */
package ak.im.ui.wheelview;

/**
 * Told the index of the row tapped on a WheelView.
 */
public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
