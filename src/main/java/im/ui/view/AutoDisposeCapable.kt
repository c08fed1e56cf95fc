/*
 * Narrows AutoDisposeBinder so that binding an AutoDispose converter is marked main-thread only.
 */
package im.ui.view

import androidx.annotation.MainThread
import base.AutoDisposeBinder
import com.uber.autodispose.AutoDisposeConverter

interface AutoDisposeCapable : AutoDisposeBinder {

    @MainThread
    override fun <X> bindAutoDispose(): AutoDisposeConverter<X>
}
