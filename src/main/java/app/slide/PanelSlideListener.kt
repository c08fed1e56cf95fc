package app.slide

import android.view.View
import com.sothree.slidinguppanel.PanelState

/**
 * Listener for monitoring events about sliding panes.
 */
interface PanelSlideListener {
    /**
     * Called when a sliding pane's position changes.

     * @param panel       The child view that was moved
     *
     *
     * @param slideOffset The new offset of this sliding pane
     */
    fun onPanelSlide(panel: View, slideOffset: Float)

    /**
     * Called when a sliding panel's state changes.

     * @param panel The child view whose state changed
     */
    fun onPanelStateChanged(panel: View, previousState: PanelState, newState: PanelState)
}
