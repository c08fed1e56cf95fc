/*
 * Holds one process-wide, in-memory map from uID to a forward-tip value, reached only through the
 * companion's static getter and setter. Nothing is persisted, so values are lost when the process
 * ends.
 */
package ak.im.sdk.manager

import ak.im.utils.Log

//缓存全局值，目前只缓存转发提示
class GlobalValueProvider private constructor() {
    //这里缓存的内容=uid:showTip 的内容
    private val forwardTips = mutableMapOf<String, Int>()

    companion object {
        val instance: GlobalValueProvider by lazy { InstanceHolder.INSTANCE }

        //uID 为空时返回 -1
        @JvmStatic
        fun getForwardTip(uID: String): Int? {
            // An empty uID returns -1 and is never stored; a uID that was never set returns null.
            if (uID.isEmpty()) {
                Log.e("GlobalValueProvider", "uID is empty or null ")
                return -1
            }
            return instance.forwardTips[uID]
        }

        @JvmStatic
        fun setForwardTip(uID: String, showTip: Int) {
            if (uID.isEmpty()) {
                Log.e("GlobalValueProvider", "uID is empty or null ")
                return
            }
            instance.forwardTips[uID] = showTip
        }
    }

    private object InstanceHolder {
        val INSTANCE = GlobalValueProvider()

    }
}
