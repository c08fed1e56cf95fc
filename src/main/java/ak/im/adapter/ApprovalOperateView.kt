/*
 * Approval action screen: switches between agree and reject layouts and exposes the operation,
 * next operator, reason and workflow id.
 */
package ak.im.adapter

import ak.im.ui.activity.IBaseActivity

interface ApprovalOperateView {
    fun showAgreeLayout()
    fun showRejectLayout()
    fun closePage()
    val operate: String
    val nextoperator: String
    fun getIBaseActivity(): IBaseActivity
    fun getReason(): String
    fun getWorkFlowId(): String
}
