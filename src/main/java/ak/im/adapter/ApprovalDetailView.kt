/*
 * Approval detail screen contract: callbacks to show the status text and image, carbon copies,
 * custom workflow content, attachments, an empty view, and approver or proposer layouts, plus
 * getters for the host activity, workflow id and type.
 */
package ak.im.adapter

import ak.im.module.ApprovalDetailsBean
import ak.im.ui.activity.IBaseActivity

import com.google.gson.internal.LinkedTreeMap

interface ApprovalDetailView {
    fun showNotifySuccess()
    fun showExpediteError(errInfo: String)
    fun setStatusText(statusText: String)
    fun showStatusImage(drawable: Int)
    fun showEmptyView()
    fun showCC(workFlow: ApprovalDetailsBean.WorkflowBean<*>)
    fun showCustomView(workFlow: ApprovalDetailsBean.WorkflowBean<*>)
    fun showApprovalLayout()
    fun showProposerLayout()
    fun closePage()
    /**
     * Attachments arrive as Gson LinkedTreeMap entries and may be null.
     */
    fun handleAttach(title: String, attachments: List<LinkedTreeMap<String, Any>>?)
    fun getIBaseActivity(): IBaseActivity
    fun getWorkFlowId(): String
    fun getType(): String
    fun initWorkflow(workflowId: String)
}
