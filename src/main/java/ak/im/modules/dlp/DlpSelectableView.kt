/*
 * View contract for a DLP selection screen: callers fill the radio list through initRadioRV with a
 * select mode, item labels and preselected positions, set the title, and read the choice back
 * through getSingleResult or getMultiResult.
 */
package ak.im.modules.dlp

import ak.im.ui.activity.IBaseActivity
import ak.im.ui.adapter.BaseSelectableAdapterAbs

import android.content.Context

import ak.im.adapter.RadioSelectView

interface DlpSelectableView: RadioSelectView {

    /**
     * 初始化页面
     */
    override fun initRadioRV(mode: BaseSelectableAdapterAbs.SelectMode, list: List<String>, selectedPositions: List<Int>)

    /**
     * 设置标题
     */
    fun setTitleText(text: String)

    fun getContext(): Context

    fun getBaseActivity(): IBaseActivity

    fun getSelectablePageType() : String

    fun getSingleResult(): Int

    fun getMultiResult(): List<Int>
}
