/*
 * Keeps approval workflow definitions in memory keyed by id, loads them once from a local store
 * and refreshes them from the server, and sends approval actions. initWorkflowData starts a
 * network load only when no load has succeeded and none is flagged as running. The first load
 * fills workflows and localMd5 from the stored JSON. The request sends localMd5, and
 * onNewWorkflowData replaces the map and the store only when the reply is not marked the same.
 * doOperateForApproval drives a progress dialog on the given screen and posts
 * RefreshApprovalStatus on success.
 */
package ak.im.sdk.manager

import ak.im.module.AKExternalApp
import ak.im.module.AKWorkspaceApplicationCategory
import ak.im.module.BaseField
import ak.im.module.BaseWorkflow
import ak.im.module.WorkflowCreateResult
import ak.im.module.WorkflowData
import ak.im.ui.activity.IBaseActivity
import ak.im.uitls.GsonUtil
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.Log
import android.annotation.SuppressLint
import android.content.Context
import app.api.ApiClient
import app.api.ApiResponse
import ak.im.event.RefreshApprovalStatus
import app.res.DrawableRes2
import app.res.StringIds
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import ak.im.schedule.Schedulers

/**
 *
 * 获取工作流程
 */
class WorkflowManager private constructor() {
    /**
     * Insertion-ordered map from workflow id to definition; ids must be non-null, as both loaders
     * use !!, and a repeated id keeps the later entry.
     */
    private var workflows = LinkedHashMap<String, BaseWorkflow>()
    /**
     * Sent with getNewWorkflowData; replaced only by a non-null resultMd5 from the store or from
     * an updated reply.
     */
    var localMd5: String = ""
    /**
     * Makes the stored copy be read once per manager; later loads keep the map already in memory.
     */
    private var firstLoad = true
    var loadSuccess = false
    var initializing = false

    /**
     * Builds a fresh single-category list with three local approval entries on each call; nothing
     * is cached.
     */
    fun approvalManageList(context: Context): ArrayList<AKWorkspaceApplicationCategory> {
        val list = ArrayList<AKWorkspaceApplicationCategory>()
        //审批管理
        val manageTitle = LocalizedStringUtil.getString(context, StringIds.approval_manage)
        val category = AKWorkspaceApplicationCategory(1, manageTitle, 0)
        //我审批的
        category.apps.add(
                AKExternalApp(
                        "ID_APPROVED_BY_ME",
                        1,
                        LocalizedStringUtil.getString(context, StringIds.approved_by_me),
                        "",
                        "",
                        "",
                        "",
                        1
                ).apply {
                    isLocalApp = true
                    iconRes = DrawableRes2.ic_approval
                }
        )
        //我发起的
        category.apps.add(
                AKExternalApp(
                        "ID_LAUNCHED_BY_ME",
                        1,
                        LocalizedStringUtil.getString(context, StringIds.launched_by_me),
                        "",
                        "",
                        "",
                        "",
                        2
                ).apply {
                    isLocalApp = true
                    iconRes = DrawableRes2.ic_lauched_approval
                }
        )
        //抄送我的
        category.apps.add(
                AKExternalApp(
                        "ID_CC_TO_ME",
                        1,
                        LocalizedStringUtil.getString(context, StringIds.cc_me),
                        "",
                        "",
                        "",
                        "",
                        3
                ).apply {
                    isLocalApp = true
                    iconRes = DrawableRes2.ic_cc_to_me
                }
        )
        category.defaultColumn = 3
        list.add(category)
        return list
    }

    /**
     * Returns the request unsubscribed and with no schedulers set, so the caller chooses the
     * threads and handles errors.
     */
    fun createWorkflow(workflowId: String, data: String, approvalType: String): Observable<WorkflowCreateResult> {
        val baseURL = AppConfigManager.getInstance().baseURL
        val needVerifyCertificate = AkeyChatUtils.isNeedVerifyCertificate(baseURL)
        val akapi = ApiClient(baseURL, true, needVerifyCertificate).getAKAPI()
        val map = HashMap<String, String>().apply {
            this["workflowdefineid"] = workflowId
            this["data"] = data
            this["approvetype"] = approvalType
        }
        return akapi.createWorkflowData(map)
    }

    /**
     * 执行流程
     */
    @SuppressLint("CheckResult")
    fun doOperateForApproval(id: String, operate: String, iBaseActivity: IBaseActivity, finishOnSuccess: Boolean) {
        // The dialog opened here is closed by whichever of onOperateResult or onOperateError runs.
        iBaseActivity.showPGDialog(StringIds.waiting)
        val baseURL = AppConfigManager.getInstance().baseURL
        val client = ApiClient(baseURL, true, AkeyChatUtils.isNeedVerifyCertificate(baseURL))
        val map = HashMap<String, String>().apply {
            this["workflowid"] = id
            this["operate"] = operate
        }
        // Runs on io and delivers on the main thread, because both handlers touch the screen.
        client.getAKAPI().operateForStepByStep(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            onOperateResult(iBaseActivity, id, finishOnSuccess, it)
                        },
                        {
                            onOperateError(iBaseActivity, it)
                        }
                )
    }

    private fun onOperateError(iBaseActivity: IBaseActivity, e: Throwable) {
        iBaseActivity.dismissPGDialog()
        iBaseActivity.showToast(e.message)
    }

    private fun onOperateResult(iBaseActivity: IBaseActivity, id: String, finishOnSuccess: Boolean, it: ApiResponse) {
        iBaseActivity.dismissPGDialog()
        // Only code 0 counts as done: listeners get RefreshApprovalStatus for this id, and the
        // screen closes if asked. Any other code shows the server description.
        if (it.returnCode == 0) {
            EventBusUtils.sendEvent(RefreshApprovalStatus(id))
            if (finishOnSuccess) {
                iBaseActivity.activity.finish()
            }
        } else {
            iBaseActivity.showToast(it.description)
        }
    }

    fun getBaseWorkflowById(tid: String): BaseWorkflow? {
        return workflows[tid]
    }

    fun getBaseFieldByWorkflowIdAndFieldId(workflowId: String, fieldId: String): BaseField? {
        // Null when the workflow, its field map or the field is missing.
        return getBaseWorkflowById(workflowId)?.fields?.get(fieldId)
    }

    @SuppressLint("CheckResult")
    fun loadWorkflowData(context: Context, fromNetwork: Boolean) {
        val baseURL = AppConfigManager.getInstance().baseURL
        val needVerifyCertificate = AkeyChatUtils.isNeedVerifyCertificate(baseURL)
        if (firstLoad) {
            // Reads the key that onNewWorkflowData writes; list[0] is parsed as the JSON of a
            // WorkflowData.
            val list = AppConfigManager.getInstance().getSimpleData(arrayListOf("355c8e76849fcbd9"))
            val gson = GsonUtil.akGson()
            workflows.clear()
            if (list != null && list.size > 0) {
                val data = gson.fromJson(list[0] as String, WorkflowData::class.java)
                localMd5 = data.resultMd5 ?: ""
                data.workflowList?.forEach {
                    workflows[it.id!!] = it
                }
            }
            // Set even when the store was empty, so this instance never reads the stored copy
            // again.
            firstLoad = false

        }
        if (fromNetwork) {
            val client = ApiClient(baseURL, true, needVerifyCertificate)
            client.getAKAPI()
                    .getNewWorkflowData(localMd5)
                    .map(::onNewWorkflowData)
                    .subscribe(::onWorkflowDataReceived, ::onWorkflowLoadError)
        } else {
            // The map as it stands counts as loaded, even if the store was empty.
            Log.w("WorkflowManager", "just load it from ram")
            initializing = false
            loadSuccess = true
        }
    }

    private fun onNewWorkflowData(data: WorkflowData): WorkflowData {
        //更新成功
        if (!data.isSame && data.returnCode == 0) {
            workflows.clear()
            data.resultMd5?.let {
                localMd5 = it
            }
            // Stored under the key the first load reads, so the next process start begins from
            // this list.
            AppConfigManager.getInstance().updateSimpleData("355c8e76849fcbd9", data.jsonData
            )

            data.workflowList?.forEach {
                workflows[it.id!!] = it
            }
            loadSuccess = true
        } else {
            if (data.returnCode == 0) {
                loadSuccess = true
            }
        }
        return data
    }

    private fun onWorkflowDataReceived(data: WorkflowData) {

    }

    /**
     * Errors are printed and initializing is cleared so a later init call loads again. loadSuccess
     * stays false.
     */
    private fun onWorkflowLoadError(e: Throwable) {
        e.printStackTrace()
        initializing = false
    }


    fun initWorkflowData(context: Context) {
        // After a failed load, both flags are false and the next call loads again; once
        // loadSuccess is true, calls only log.
        if (!loadSuccess && !initializing) {
            initializing = true
            // Catches only what loadWorkflowData throws synchronously, such as parsing the stored
            // JSON; request errors go to onWorkflowLoadError.
            try {
                loadWorkflowData(context, true)
            } catch (e: Exception) {
                Log.e("WorkflowManager", "loadWorkflowData exception")
                AkeyChatUtils.logException(e)
            }
        } else {
            Log.w("WorkflowManager", "init success,or initializing do not init it $initializing")
        }
    }

    companion object {
        /**
         * Renames the JVM getter to lazyInstance so that the explicit getInstance() below does not
         * clash with it.
         */
        @get:JvmName("lazyInstance")
        val instance: WorkflowManager by lazy { InstanceHolder.INSTANCE }

        /** The same single manager, as Java and the screens ask for it. */
        fun getInstance(): WorkflowManager = instance
    }

    private object InstanceHolder {
        val INSTANCE = WorkflowManager()
    }
}
