/*
 * Screen contract for looking up an enterprise server: shows or dismisses a query dialog, reports
 * success with an EnterpriseInfo or failure with a hint, and toggles the select and server info
 * views.
 */
package ak.im.adapter

import ak.im.module.EnterpriseInfo
import ak.im.ui.activity.IBaseActivity

interface EnterpriseSearchView {
    fun showTrialServer()
    fun showQueryDialog()
    fun dismissQueryDialog()
    fun displayServerInfoView(info: EnterpriseInfo)
    fun queryEnterpriseSuccess(info: EnterpriseInfo)
    fun queryEnterpriseFail(hint: String)
    fun checkUpdate()
    fun hideSelectView()
    fun displaySelectView()
    fun clearSearchInput()
    fun hideServerInfoView()
    fun initView()
    fun getIBase(): IBaseActivity
    fun hint(content: String)
    fun destroy()
}
