/*
 * Coroutine context element holding a mutable active flag, looked up through its companion Key.
 */
package kotlinx.coroutines

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class ContextFlag : AbstractCoroutineContextElement(ContextFlag){
    @JvmField
    var active:Boolean = false;
    companion object Key:CoroutineContext.Key<ContextFlag>;
}
