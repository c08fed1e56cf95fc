/*
 * Keeps network-change listeners and calls onChange on each one when notifyNetChanged runs. Each
 * listener is its own map key, with a WeakReference as the value. Registering the same listener
 * twice therefore keeps a single entry, and unregistering removes it by key.
 */
package ak.im.sdk.manager

import ak.im.listener2.ChangeListener
import java.lang.ref.WeakReference

class CallBackManager {
    private val netChangedCallBackMap = HashMap<ChangeListener, WeakReference<ChangeListener>>()

    fun notifyNetChanged() {
        // Iterating over a copy lets a listener unregister inside onChange without disturbing the
        // loop.
        for (value in netChangedCallBackMap.values.toList()) {
            val listener = value.get()
            listener?.onChange()
        }
    }

    fun registerNetChangedCallBack(callback: ChangeListener) {
        val reference = WeakReference(callback)
        val listener = reference.get()
        if (listener != null)
            this.netChangedCallBackMap[listener] = reference
    }

    fun unregisterNetChangedCallBack(callback: ChangeListener) {
        this.netChangedCallBackMap.remove(callback)
    }

    companion object {

        val instance: CallBackManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { CallBackManager() }
    }
}
