/*
 * Single method that gives access to the hosting IBaseActivity.
 */
package ak.im.adapter

import ak.im.ui.activity.IBaseActivity

/**
 * 必须要有IBaseActivity
 * presenter相关
 */
interface HasBaseActivity {
    fun getIBaseActivity(): IBaseActivity
}
