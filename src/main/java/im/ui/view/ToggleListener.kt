/*
 * Callback that receives a flag telling whether a switch is now expanded.
 */
package im.ui.view

interface ToggleListener {

    fun toggleSwitch(isExpand:Boolean)
}
