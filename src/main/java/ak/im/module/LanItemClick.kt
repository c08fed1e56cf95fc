package ak.im.module

import android.content.Context

/**
 * an interface to package item click event
 */
interface LanItemClick {
    fun getContext() : Context
    /**
     * pos is the index of the clicked item.
     */
    fun onItemClick(pos : Int)
}
