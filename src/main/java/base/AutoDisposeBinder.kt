/*
 * Generic per call, so one implementer serves Rx chains of any element type.
 */
package base

import com.uber.autodispose.AutoDisposeConverter

/**
 * A screen that hands out a converter disposing Rx subscriptions at the end of its life.
 */
interface AutoDisposeBinder {

    fun <X> bindAutoDispose(): AutoDisposeConverter<X>
}
