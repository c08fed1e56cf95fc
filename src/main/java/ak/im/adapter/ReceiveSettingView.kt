/*
 * Setting screen that reads and sets a receive-message checked state.
 */
package ak.im.adapter

import ak.im.ui.activity.IBaseActivity

interface ReceiveSettingView {
    fun isChecked4ReceiveMessage(): Boolean
    fun getIBaseActivity(): IBaseActivity
    fun setCheckedImmediatelyNoEvent(check:Boolean)
}
