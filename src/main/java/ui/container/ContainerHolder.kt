package ui.container

import android.view.View

/**
 * Provides the [View] used as a container.
 */
interface ContainerHolder {

    /**
     * Returns a [View] used as a container.
     */
    val containerView: View?

}
