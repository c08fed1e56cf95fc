/*
 * Defines the view contract for a document approval flow with signatures. It covers queries about
 * the current workflow and the user's role, signature upload with success and failure handlers
 * supplied as KVHandler, submission of signature data, and a permission check delivered as an
 * RxJava Observable. Most checks return plain Booleans for the caller to combine.
 */
package ak.im.presenter

import ak.im.doc.KVHandler
import ak.im.module.ApprovalDetailsBean
import ak.im.module.BaseWorkflow
import ak.im.module.ParallelApprovalPermission
import com.alibaba.fastjson.JSONArray
import com.google.gson.internal.LinkedTreeMap

interface SignatureApprovalView {

    /**
     * 是否是审批和签名
     */
    fun isDocApprovalAndSignature():Boolean

    /**
     * Returns the current workflow entry, with its fields held in a Gson LinkedTreeMap; the result
     * may be null.
     */
    fun getCurrentWorkflowBean(): ApprovalDetailsBean.WorkflowBean<LinkedTreeMap<String, Any>>?

    /**
     * 检查是否是并行审批
     */
    fun checkIsParallel():Boolean
    /**
     * 检查是否是可以进行签名的审批人
     */
    fun checkIsInApprover():Boolean

    /**
     * 检查是否已经是处于审批同意的状态
     */
    fun checkIsDocApprovalAndSignatureComplete():Boolean

    /**
     * 检查已经签过字了
     */
    fun checkHadDoSignature():Boolean

    /**
     * 获得基本的工作流
     */
    fun obtainBaseWorkflow():BaseWorkflow?

    /**
     * 根据条件控制显示的view
     */
     fun controlShowView(workflowBean:ApprovalDetailsBean.WorkflowBean<LinkedTreeMap<String, Any>>)

    /**
     * 上传签名
     */
    fun uploadSignature(imagePath:String)

    /**
     * 配置上传成功和失败的操作
     */
    fun configSignatureUploadFailedHandler(handler:KVHandler)
    /**
     * Takes the KVHandler for the success path; it pairs with the failure-handler setter above.
     */
    fun configSignatureUploadSuccessHandler(handler:KVHandler)
    fun obtainSignatureInfo():String

    /**
     * 提交签名信息到服务器
     * @param path 传入的是签名信息
     */
    fun submitSignatureInfoToServer(path:String?)

    /**
     * 获得签名区域信息
     */
    fun getSignatureAreaInfo():String?

    /**
     * 检查是否要签名
     */
    fun checkSignPermission():io.reactivex.Observable<ParallelApprovalPermission>

    /**
     * 检查在串行审批中轮到我签字
     */
    fun checkPermissionForStepByStep():Boolean
    /**
     * 获得当前所有的审批人的id
     */
    fun getAllApprovers():ArrayList<String>

    /**
     * 获得已经签过字的人
     */
    fun getHadSignApprovers():ArrayList<String>
    /**
     * 獲取自己的名字
     */
    fun getMyName():String

    /**
     * Takes a transfee string and an optional list of ids; the list may be null.
     */
    fun expediteApproval(transfee: String, arrayList: ArrayList<String>?)

    /**
     * 判断是否是创建者
     */
    fun checkIsCreator(): Boolean

    /**
     * 判断是否是抄送人
     */
    fun checkIsInCC(): Boolean

    /**
     * 处理签名数据
     */
    fun handleSignatureData(res: JSONArray)

    /**
     * 获取审批详情
     */
    fun getApprovalDetails()

    /**
     * Teardown hook, called when the view is destroyed.
     */
    fun onDestroy()
}
