/*
 * Shows the details of one approval workflow (author, form fields, operation steps, cc avatars and
 * attachments) and lets the current user accept, reject, cancel, expedite or open a PDF to view,
 * sign or export signatures. onCreate runs init, which reads the workflow id and type from the
 * intent, registers for EventBus events and creates ApprovalDetailsPresenter before asking it for
 * the details; the view callbacks this class implements then fill the screen. handleAttach calls
 * initWorkflow first, which chooses between signature mode and plain approval mode, registers
 * kvHandler with IPCTaskManager and creates the attachment presenter that the attachment list
 * needs. openPdf picks the purpose extras from the user's role and the signing progress, and
 * launchPdfPreview starts the PDF screen. Results from that screen come back through kvHandler as
 * key/value messages, and onDestroy removes the handler, clears subscriptions and unregisters from
 * EventBus.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import ak.comm.IPCTaskManager
import ak.im.module.ApprovalDetailsBean
import ak.im.module.ChatMessage
import ak.im.module.ParallelApprovalPermission
import ak.im.module.TransmissionBean
import ak.im.module.User
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GlideImageManager
import ak.im.sdk.manager.MessageManager
import ak.im.sdk.manager.AppLockHolder
import ak.im.sdk.manager.UserManager
import ak.im.sdk.manager.WorkflowManager
import im.ui.view.ApprovalDetailAdapter
import im.ui.view.ApprovalStepAdapter
import im.ui.view.CustomTextView
import im.ui.view.LanButton
import ak.im.utils.AkeyChatUtils
import ak.im.utils.AutoSizeUtils2
import ak.im.utils.FileUtil
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import ak.signature.PDFPreviewActivity
import ak.view.CircleImageView
import adapter.CcAvatarAdapter
import ak.im.doc.DensityUtils
import ak.im.doc.DeviceUtils
import ak.im.doc.KVHandler
import ak.im.doc.Md5Utils
import ak.im.adapter.ApprovalDetailView
import ak.im.adapter.RecyclerHolderView
import io.reactivex.disposables.CompositeDisposable
import ak.im.event.RefreshApprovalStatus
import observer.ResultObserver
import ak.im.presenter.AttachmentPresenter
import ak.im.presenter.SignatureApprovalView
import ak.im.presenter2.ApprovalDetailsPresenter
import ak.im.presenter2.AttachDownloadPresenterImpl
import app.res.ColorRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.resources.StringResources
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import com.jakewharton.rxbinding2.view.clicks
import ak.im.schedule.Schedulers
import app.util.gone
import app.util.inflateLayout
import app.util.visible

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import android.app.AlertDialog
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.gson.internal.LinkedTreeMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.io.File
import java.util.concurrent.TimeUnit

@SuppressWarnings("AnkoContextCallWithoutBuilder")
class ApprovalDetailsActivity :SwipeBackActivity(), ApprovalDetailView, RecyclerHolderView{
    companion object{
        /**
         * Log tag, kept in the companion so the nested SignatureUploadFailedHandler, which has no
         * activity instance, can use it too.
         */
        val TAG = "ApprovalDetailsActivity"
    }

    /**
     * Set in init; initWorkflow, showCustomView and the send-signature branch of kvHandler
     * dereference it with !!, so they rely on init having run first.
     */
    private var approvalPresenter:SignatureApprovalView? = null
    /**
     * Replaced with a new adapter each time showCustomView runs.
     */
    private var detailsAdapter: ApprovalDetailAdapter?= null
    /**
     * Only assigned in initWorkflow; the signature button, the comment-check listener and
     * handleAttach's result dereference it with !!, so they depend on initWorkflow having run
     * before them.
     */
    private var attachmentPresenter: AttachmentPresenter? = null
    /**
     * Falls back to an empty string when the intent extra is absent, and getType returns it
     * unchanged.
     */
    private var approvalType:String = ""//审批种类  ,  常用审批  非常用审批  !!!注意 非常用审批类型 为空
    /**
     * Taken from the intent in init; used for attachment path lookup, the opinion screen, direct
     * accept/reject calls and getWorkFlowId.
     */
    private var workflowId = ""
    //审批-签章
    private val turnOverBlockList:kotlin.collections.ArrayList<String> = arrayListOf()
    /**
     * Holds the dialog timers and the operator-list subscription so onDestroy can clear them and
     * no dismiss runs after the page is gone.
     */
    private val disposables = CompositeDisposable()
    /**
     * Receives key/value messages from IPCTaskManager once initWorkflow registers it, and
     * onDestroy removes it; it reacts to three keys and ignores any other.
     */
    val kvHandler: KVHandler = object : KVHandler{
        private fun showWaitDialog(activity: ApprovalDetailsActivity) {
            activity.iBaseActivity.showPGDialog(StringIds.please_wait)
        }

        // The second parameter is not used; only the path v goes into generateOneFileMessage. The
        // call runs on the io scheduler in the export path.
        private fun buildChatMessage(v:String,s: String): ChatMessage {
            return MessageManager.getInstance().generateOneFileMessage(v,null,null,"never_burn","",null,false, false)
        }

        // Called on the main thread: the wait dialog is closed first, then the message is handed
        // to prepareTransmitMsg with its existence check turned off.
        private fun onFileMessageReady(activity: ApprovalDetailsActivity, message: ChatMessage) {
            activity.iBaseActivity.dismissPGDialog()
            message.setNeedCheckWhetherMsgExist(false)
            AkeyChatUtils.prepareTransmitMsg(message,activity.iBaseActivity.getActivity())
        }

        // Also dismisses the dialog, so a failed message build does not leave the wait spinner on
        // screen.
        private fun onFileMessageError(activity: ApprovalDetailsActivity, e1: Throwable) {
            AkeyChatUtils.logException(e1)
            activity.iBaseActivity.dismissPGDialog()
        }

        override fun handleKV(k: String, v: String) {
            Log.i(TAG,"check k:$k")
            if("submit_signature_info" == k){
                Log.i(TAG, "check upload:$v")
                // v is a path to a JSON file; its "annotationList" array is given to the presenter
                // as a whole, and then each entry is checked by type.
                val readFile = FileUtil.readFile(File(v))
                val parseObject = JSON.parseObject(readFile)
                val jsonArray = parseObject.getJSONArray("annotationList")
                approvalPresenter?.handleSignatureData(jsonArray)
                // Tracks whether any handwritten signature was found. For example, an array with
                // only two stamp entries uploads nothing and calls
                // submitSignatureInfoToServer(null) once, while an array with one
                // "handle_write_signature" entry calls uploadSignature once and skips the direct
                // submit.
                var hadDoSign = false
                for (o in jsonArray) {
                    val jsonObject = o as JSONObject
                    val type = jsonObject.getString("type")
                    Log.i(TAG, "handle type:$type,size:${Thread.currentThread().name}")
                    when (type) {
                        "handle_write_signature" -> {
                            hadDoSign = true
                            val annotation = jsonObject.getJSONObject("annotation")
                            val annotContent = annotation.getString("annotContent")
                            approvalPresenter?.uploadSignature(annotContent)
                        }
                    }
                }
                if(!hadDoSign){
                    approvalPresenter?.submitSignatureInfoToServer(null)
                }
            }else if("signature_info_send_key" == k){
                // Only the value "signature_info_all" gets an answer. The reply goes out on
                // "signature_info_send_result_key", and if building it throws, an empty string is
                // sent on the same key so the other side still receives a reply.
                if("signature_info_all" == v){
                    try {
                        IPCTaskManager.getInstance().serverTalkToClient("signature_info_send_result_key",approvalPresenter!!.obtainSignatureInfo())
                    } catch (e: Exception) {
                        AkeyChatUtils.logException(e)
                        IPCTaskManager.getInstance().serverTalkToClient("signature_info_send_result_key","")
                    }
                }
            }else if("export_pdf_file" == k){
                // The wait dialog is posted with runOnUiThread because this handler is not assumed
                // to run on the main thread; the chat message is then built on io and forwarded on
                // the main thread.
                if(FileUtil.checkPathValid(v)){
                    runOnUiThread{
                        showWaitDialog(this@ApprovalDetailsActivity)
                    }
                    // The "after export" string only flows into the unused second parameter of
                    // buildChatMessage.
                    Observable.just("after export")
                            .map { buildChatMessage(v,it) }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({onFileMessageReady(this@ApprovalDetailsActivity,it)
                            },{onFileMessageError(this@ApprovalDetailsActivity,it)})
                }else{
                    // An invalid path is only logged; no dialog is shown and nothing is sent.
                    Log.w(TAG,"path is invalid:$v")
                }
            }
        }
    }
    /**
     * A nested class rather than an inner one, so it holds no activity reference; it forwards
     * whatever value it gets to the client under "submit_signature_result". initWorkflow registers
     * it with the presenter.
     */
    class SignatureUploadFailedHandler internal constructor() : KVHandler {
        override fun handleKV(k: String, v: String) {
            Log.i(TAG,"check in failed k:$k,v:$v")
            IPCTaskManager.getInstance().serverTalkToClient("submit_signature_result",v)
        }

    }
    /**
     * View callback that lets the presenter close this page.
     */
    override fun closePage() {
        finish()
    }

    override fun getType(): String {
        return approvalType
    }

    override fun getWorkFlowId(): String {
        return workflowId
    }

    //现阶段内审种类有两种 *审批-流程审批* ,*审批-签章*
    @SuppressLint("CheckResult")
    override fun initWorkflow(id: String) {
        // Mode passed to AttachDownloadPresenterImpl: 3 in signature mode, 2 otherwise.
        var type = 2
        val baseWorkflow = WorkflowManager.getInstance().getBaseWorkflowById(id)
        // The !! throws if no base workflow is known for this id.
        if(baseWorkflow!!.isDocApprovalAndSignature) {//审批-签章
            //展示 附件以及签章附件视图并隐藏其他
            findViewById<LinearLayout>(ViewIds.signatureAttach).visible()
            findViewById<LinearLayout>(ViewIds.llAttach).gone()
            findViewById<LanButton>(ViewIds.btnReject).gone()
            val approvalSignPresenter = approvalPresenter!!
            // If the user has already signed, the agree button is hidden. Otherwise the approval
            // layout is shown only to an approver or the creator, and only while the workflow
            // status is not "canceled".
            val isCleared = approvalSignPresenter.checkHadDoSignature()
            val btnAgree  = findViewById<LanButton>(ViewIds.btnAgree)
            if(!isCleared){
                if(approvalSignPresenter.checkIsInApprover() || approvalSignPresenter.checkIsCreator()){
                    if("canceled" != approvalSignPresenter.getCurrentWorkflowBean()!!.status){
                        showApprovalLayout()
                    }
                }
                // The button text depends on role: the creator sees export once every party has
                // signed and click_for_signature before that, while everyone else always sees
                // click_for_signature. In every case the click goes to openPdf, which decides what
                // the PDF screen does.
                if(approvalSignPresenter.checkIsCreator()){
                    //所有人签完了才有权限导出
                    if(approvalSignPresenter.checkIsDocApprovalAndSignatureComplete()){
                        btnAgree.text = getString(StringResources.export)
                    }else{
                        btnAgree.text = getString(StringResources.click_for_signature)
                    }
                }else{
                    //审批人和抄送人 显示为签章
                    btnAgree.text = getString(StringResources.click_for_signature)
                }
                // The agree button is stretched to full width with 22 dp margins on each side,
                // converted to pixels, because the reject button is hidden in this mode.
                val layoutParams : LinearLayout.LayoutParams = btnAgree.layoutParams as LinearLayout.LayoutParams
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
                layoutParams.marginStart = DensityUtils.dipToPx(this,22F)
                layoutParams.marginEnd = layoutParams.marginStart
                btnAgree.layoutParams = layoutParams
                //为按钮设置监听
                btnAgree.setOnClickListener({
                    val presenter = this@ApprovalDetailsActivity.attachmentPresenter
                    val filePath = presenter!!.getPDFFilePath()
                    // If the PDF has not been downloaded yet, a toast is shown instead of opening
                    // it.
                    if(FileUtil.checkPathValid(filePath)){
                        openPdf(filePath!!)
                    }else{
                        iBaseActivity.showToast(StringResources.file_dot_download)
                    }
                })
            }else{
                findViewById<LanButton>(ViewIds.btnAgree).gone()
            }
            // The attachment label comes from the workflow's "attachments" field name; both !!
            // throw if the fields or that entry are missing.
            val fields = baseWorkflow.fields
            val attachmentField = fields!!["attachments"]
            findViewById<CustomTextView>(ViewIds.signatureAttachDes).text = "${attachmentField!!.name}:"
            type = 3
        }else{//审批-流程审批
            findViewById<LinearLayout>(ViewIds.signatureAttach).gone()
            findViewById<LinearLayout>(ViewIds.llAttach).visible()
            type = 2
        }
        // Registered on every initWorkflow call and removed in onDestroy.
        IPCTaskManager.getInstance().configKVHandler(kvHandler)

        //签章上传结果处理
        (approvalPresenter)?.configSignatureUploadFailedHandler(SignatureUploadFailedHandler())
        (approvalPresenter)?.configSignatureUploadSuccessHandler(object : KVHandler{
            override fun handleKV(k: String, v: String) {
                Log.i(TAG,"check in success k:$k,v:$v")
                IPCTaskManager.getInstance().serverTalkToClient("submit_signature_result","submit_signature_success")
                finish()
            }

        })

        // Created after the mode is known so it gets the right type; its signature handler opens
        // whatever PDF path it reports.
        attachmentPresenter = AttachDownloadPresenterImpl(this,iBaseActivity,type)
        attachmentPresenter!!.configDocApprovalAndSignatureHandler(object : KVHandler{
            override fun handleKV(k: String, v: String) {
                openPdf(v)
            }

        })
        // The wait dialog is dismissed on both success and error. checkSignatureData runs on the
        // io scheduler after the signature info has loaded.
        iBaseActivity.showPGDialog(StringIds.please_wait)
        //加载签章数据 然后在后台线程进行解析
        AppLockHolder.instance.loadSignatureInfo().subscribeOn(Schedulers.io()).
                map {AppLockHolder.instance.checkSignatureData(this)}
                .subscribe({iBaseActivity.dismissPGDialog()},{iBaseActivity.dismissPGDialog()})
    }

    /**
     * 文件附件处理回调
     */
    override fun handleAttach(workId: String, attachmentList: List<LinkedTreeMap<String, Any>>?) {
        // initWorkflow runs first so that attachmentPresenter exists when the mapped list reaches
        // inflateTransmissionData.
        initWorkflow(workId)
        // A null or empty list shows the "nothing" placeholder instead of the attachment list.
        if(attachmentList!=null && attachmentList.isNotEmpty()){
            val attachments = arrayListOf<TransmissionBean>()
            attachmentList.forEach { it ->
                val transmissionBean = TransmissionBean()
                // Values come from an untyped Gson map, so numbers arrive as Double. Non-String
                // name or keys become null, and the !! on size throws if size is missing or not a
                // Double.
                val name = it["name"]
                transmissionBean.name = if(name is String) name else null
                val filekey = it["filekey"]
                transmissionBean.fileKey = if(filekey is String) filekey else null
                val thumbKey = it["thumbkey"]
                transmissionBean.thumbKey = if(thumbKey is String) thumbKey else null
                val size = it["size"]
                transmissionBean.fileSize = (if(size is Double) size else null)!!.toLong()
                transmissionBean.status = 7
                var fileName = transmissionBean.name
                // Long names keep at most 50 characters before the last dot, plus the extension.
                // For example, a 60-character base plus ".pdf" (64 characters) has its dot at
                // index 60 and becomes the first 50 characters plus ".pdf", 54 in all. Names with
                // no dot or a leading dot stay unchanged.
                if(fileName.length>50){
                    val index = fileName.lastIndexOf(".")
                    if(index > 0){
                        val extName = fileName.substring(index)
                        val subName = fileName.substring(0,Math.min(index,50))
                        fileName = "$subName$extName"
                    }
                }
                Log.i(TAG,"check filename:$fileName")
                transmissionBean.name = fileName
                // The MD5 of the file key names the cache folder below; id and url both hold the
                // real URL from GlideImageManager.
                transmissionBean.urlMd5 = Md5Utils.MD5Encode(transmissionBean.fileKey)
                transmissionBean.id = GlideImageManager.getInstance().getRealUrl(transmissionBean.fileKey)
                transmissionBean.url = transmissionBean.id
                attachments.add(transmissionBean)
            }
            // Local paths are resolved on the io scheduler and the list is delivered on the main
            // thread.
            Observable.just(attachments).map {
                //查找本地路径，如果本地路径不存在，构建一个唯一本地路径
                val attachPathList = MessageManager.getAttachPathList(workflowId)
                var index = 0

                it.forEach{transmissionBean->
                    var currentAttachPath: String? = ""
                    if(null != attachPathList){
                        // Stored paths are used only when their count equals the attachment count,
                        // matched by position. For example, 3 attachments with 2 stored paths
                        // means all three fall back to global cache path + urlMd5 + separator +
                        // name.
                        if(it.size == attachPathList.size){
                            currentAttachPath = attachPathList.getString(index)
                            index++
                        }
                    }
                    var realLocalPath = ""
                    if(TextUtils.isEmpty(currentAttachPath) || !FileUtil.checkPathValid(currentAttachPath)){
                        realLocalPath =  FileUtil.getGlobalCachePath()+transmissionBean.urlMd5+ File.separator+transmissionBean.name
                    }else{
                        realLocalPath = currentAttachPath!!
                    }
                    transmissionBean.localPath = realLocalPath
                    // Status becomes 5 when the resolved local file does not pass checkPathValid
                    // and 7 when it does; the presenter receives these values as they are.
                    if(!FileUtil.checkPathValid(transmissionBean.localPath)){
                        transmissionBean.status = 5
                    }else{
                        transmissionBean.status = 7
                    }
                }
                it
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ResultObserver<ArrayList<TransmissionBean>>(){
                override fun onNext(t: kotlin.collections.ArrayList<TransmissionBean>) {
                    attachmentPresenter!!.inflateTransmissionData(t)
                }
            })
        }else{
            // The "nothing" tag keeps repeated calls from adding the placeholder twice; the
            // attachment RecyclerView is removed and a 14sp text view put in its place.
            if(findViewById<LinearLayout>(ViewIds.llAttach).findViewWithTag<View>("nothing") == null){
                findViewById<LinearLayout>(ViewIds.llAttach).removeView(findViewById<RecyclerView>(ViewIds.mRvDetailAttachments))
                val textView = TextView(this)
                textView.tag = "nothing"
                textView.textSize = 14F
                textView.setTextColor(DeviceUtils.getColor(this,ColorRes2.zhf_black_3))
                textView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT)
                textView.gravity = Gravity.START
                textView.text = LocalizedStringUtil.getString(this,StringIds.nothing_attach)
                findViewById<LinearLayout>(ViewIds.llAttach).addView(textView)
            }
        }

    }

    /**
     * Signature mode puts the adapter on the signature attachment list and plain mode on the
     * detail attachment list; nothing happens while the presenter is null.
     */
    override fun inflateRecyclerView(attachmentAdapter: RecyclerView.Adapter<*>) {

        //管理签章的recyclerview初始化
        if(approvalPresenter != null){
            /*签章附件视图处理*/
            if(approvalPresenter!!.isDocApprovalAndSignature()){
                findViewById<RecyclerView>(ViewIds.signatureAttachRV).adapter = attachmentAdapter
                findViewById<RecyclerView>(ViewIds.signatureAttachRV).layoutManager = LinearLayoutManager(this)
            }else{//管理附件的recyclerview初始化
                findViewById<RecyclerView>(ViewIds.mRvDetailAttachments).adapter = attachmentAdapter
                findViewById<RecyclerView>(ViewIds.mRvDetailAttachments).layoutManager = LinearLayoutManager(this)
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == RESULT_OK){
        }else if(requestCode == 18 && data != null){
            // Only requestCode 18 with data sends anything. Each jid is cut at "@", so
            // "user01@host" becomes "user01", and a null extra gives an empty list, which is still
            // sent with "notify".
            val checkList = data.getStringArrayListExtra("aim_user_list")
            val userList = kotlin.collections.ArrayList<String>()
            checkList?.forEach { i:String->
                //jid 结构是 xxx@xx.xx，取@前的用户名
                val accountName = i.split("@")[0]
                userList.add(accountName)
            }
            approvalPresenter?.expediteApproval("notify",userList)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature must run before content is set, so it comes before super.onCreate
        // and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_approval_detail)
        init()
        initView()
    }


    override fun onDestroy() {
        // Teardown order: the presenter is released, subscriptions are cleared, and the IPC
        // handler and EventBus subscription are removed, so no later message or event reaches a
        // finished activity.
        super.onDestroy()
        approvalPresenter?.onDestroy()
        disposables.clear()
        IPCTaskManager.getInstance().removeKVHandler(kvHandler)
        EventBus.getDefault().unregister(this)
    }

    //订阅更新审批详情事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(approvalStatus : RefreshApprovalStatus){
        finish()
    }

    /**
     * Returns the same list that inflateRecyclerView fills for the current mode, or null before
     * the presenter exists.
     */
    override fun recyclerView(): RecyclerView? {
        return if(approvalPresenter!= null){
            if(approvalPresenter!!.isDocApprovalAndSignature()){
                findViewById<RecyclerView>(ViewIds.signatureAttachRV)
            }else{
                findViewById<RecyclerView>(ViewIds.mRvDetailAttachments)
            }
        }else{
            null
        }
    }

    override fun setStatusText(txt: String) {
        findViewById<CustomTextView>(ViewIds.mTVApprovalStatus)!!.text = txt
    }

    override fun showApprovalLayout() {
        findViewById<RelativeLayout>(ViewIds.mBottomContainer).visible()
        findViewById<LinearLayout>(ViewIds.layoutApproval).visible()
    }

    override fun showCC(workflowBean: ApprovalDetailsBean.WorkflowBean<*>) {
        // The data is cast to a Gson map and "cc" to a list of strings; if there is no "cc" key
        // the list stays empty and the cc section stays hidden.
        val datas = workflowBean.data as LinkedTreeMap<String,*>
        val keys = datas.keys
        var ccMember:ArrayList<String> = ArrayList()

        for(key in keys){
            if("cc" == key){
                ccMember = datas["cc"] as ArrayList<String>
            }
        }
        if(ccMember.size>0){
            findViewById<LinearLayout>(ViewIds.mLayoutCc).visible()
            val mAdapter = CcAvatarAdapter(this, ccMember, true)
            findViewById<RecyclerView>(ViewIds.mRvCc).adapter = mAdapter
            mAdapter.notifyDataSetChanged()

            // Avatars whose tag is not a User pass a null jid to startUserInfoActivity.
            mAdapter.setAvatarOnClickListener { it: View ->
                var user:User? = null
                val tag = it.tag
                if(tag is User){
                    user = tag
                }
                AkeyChatUtils.startUserInfoActivity(this,user?.jid)
            }
        }
    }

    /**
     * Fills the header, form fields and operation steps, then hides the empty view and shows the
     * scroll content.
     */
    override fun showCustomView(workflowBean: ApprovalDetailsBean.WorkflowBean<*>) {
        GlideImageManager.getInstance().displayUserAvatar(workflowBean.author, findViewById<CircleImageView>(ViewIds.mIVAuthorAvatar))
        findViewById<CircleImageView>(ViewIds.mIVAuthorAvatar).setOnClickListener {
            val userInfoByName = UserManager.getInstance().getUserInfoByName(workflowBean.author)
            AkeyChatUtils.startUserInfoActivity(this,userInfoByName?.jid)
        }
        findViewById<CustomTextView>(ViewIds.mTVApprovalName).text = workflowBean.approvalTitle
        findViewById<CustomTextView>(ViewIds.mTVApprovalStatus).text = workflowBean.status
        findViewById<CustomTextView>(ViewIds.mTVWorkFlowID).text = workflowBean.workflowid
        val datas = workflowBean.data as LinkedTreeMap<String,Any>
        val workflowdefineid = workflowBean.workflowdefineid
        detailsAdapter = ApprovalDetailAdapter(this,datas,workflowdefineid)
        findViewById<RecyclerView>(ViewIds.mRVDetailsContent).adapter = detailsAdapter
        detailsAdapter?.notifyDataSetChanged()

        val opRecordBeans = workflowBean.opRecord
        if(opRecordBeans!=null){
            // The !! here requires the presenter to exist; the flag decides how
            // ApprovalStepAdapter shows the steps.
            val docApprovalAndSignature = approvalPresenter!!.isDocApprovalAndSignature()
            val adapter = ApprovalStepAdapter(this, opRecordBeans,docApprovalAndSignature)
            findViewById<RecyclerView>(ViewIds.mRvOperatorStep).adapter = adapter
            // The comment-check action opens the downloaded PDF the same way as the signature
            // button, or shows a toast if it is not downloaded yet.
            adapter.initCommentCheckListener{
                val filePath = attachmentPresenter!!.getPDFFilePath()
                if(FileUtil.checkPathValid(filePath)){
                    openPdf(filePath!!)
                }else{
                    iBaseActivity.showToast(StringResources.file_dot_download)
                }
            }
            adapter.notifyDataSetChanged()
            adapter.setAvatarOnClickListenter { view:View->
                var operatorBean : ApprovalDetailsBean.WorkflowBean.OpRecordBean? = null
                if(view.tag is ApprovalDetailsBean.WorkflowBean.OpRecordBean) operatorBean = view.tag as ApprovalDetailsBean.WorkflowBean.OpRecordBean
                val userInfoByName = UserManager.getInstance().getUserInfoByName(operatorBean?.operator)
                AkeyChatUtils.startUserInfoActivity(this,userInfoByName?.jid)
            }

            // fromIterable over a list emits synchronously here, so every operator is added before
            // the current user's name.
            val subscribe = Observable.fromIterable(opRecordBeans).subscribe({
                turnOverBlockList.add(it.operator)
            })
            turnOverBlockList.add(UserManager.getInstance().getUserMe().name)
            disposables.add(subscribe)
        }
        findViewById<CustomTextView>(ViewIds.mEmptyView).gone()
        findViewById<NestedScrollView>(ViewIds.mRootScrollView).visible()
    }

    override fun showEmptyView() {
        findViewById<CustomTextView>(ViewIds.mEmptyView).visible()
    }

    /*显示催办失败提示 2s后消失*/
    override fun showExpediteError(hintTxt : String) {
        // The error layout is inflated against the root view, and auto-size is cancelled before
        // the dialog is shown. The two-second timer's disposable goes into disposables so
        // onDestroy stops a pending dismiss.
        val errorLayout = findViewById<RelativeLayout>(ViewIds.mRootView).inflateLayout(LayoutRes2.dialog_error_expedite)
        errorLayout.findViewById<CustomTextView>(ViewIds.tvErrorHint).text = hintTxt
        val errorDialog = AlertDialog.Builder(this).setView(errorLayout).create()
        AutoSizeUtils2.cancelAutoSize(this)
        errorDialog.show()
        val subscribe = Observable.timer(2,TimeUnit.SECONDS,Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({errorDialog.dismiss()})
        disposables.add(subscribe)
    }
    /*显示催办和通知成功界面 2s后消失*/
    override fun showNotifySuccess() {
        val builder = AlertDialog.Builder(this)
        AutoSizeUtils2.cancelAutoSize(this)
        // The window size, 280 by 180 dp converted to pixels, is set after show(), and the
        // auto-dismiss timer is tracked like the error dialog's.
        val successDialog = builder.setView(LayoutRes2.dialog_show_status).create()
        successDialog.show()
        successDialog.window?.setLayout(DensityUtils.dipToPx(this,280f),DensityUtils.dipToPx(this,180f))
        val subscribe = Observable.timer(2,TimeUnit.SECONDS,Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({successDialog.dismiss()})
        disposables.add(subscribe)
    }

    override fun showProposerLayout() {
        findViewById<RelativeLayout>(ViewIds.mBottomContainer).visible()
        findViewById<LinearLayout>(ViewIds.mLayoutProser).visible()
    }

    /**
     * stampid is a drawable resource id shown on the status image.
     */
    override fun showStatusImage(stampid : Int) {
        findViewById<ImageView>(ViewIds.mStatusImg).visible()
        findViewById<ImageView>(ViewIds.mStatusImg).setImageResource(stampid)
    }

    /**
     * The extras fall back to empty strings. EventBus is registered before loading starts, and
     * getApprovalDetails is called only after approvalPresenter is assigned, because the view
     * callbacks read that field.
     */
    private fun init() {

        workflowId = intent.getStringExtra("workflowidBundleKey")?:""
        approvalType = intent.getStringExtra("EXTRA_APPROVAL_TYPE")?:""
        initBackButton()
        initView()
        EventBus.getDefault().register(this)
        approvalPresenter = ApprovalDetailsPresenter(this)
        approvalPresenter!!.getApprovalDetails()
    }

    @SuppressLint("CheckResult")
    private fun initView() {
        findViewById<LanButton>(ViewIds.btnAgree).setOnClickListener {
            val baseWorkflow = approvalPresenter?.obtainBaseWorkflow()
            Log.i(TAG,"check temp type:${baseWorkflow?.getTemplateType()}")
            if(baseWorkflow != null &&  baseWorkflow.is61Suo){
                WorkflowManager.getInstance().doOperateForApproval(workflowId, "accept",
                        iBaseActivity,true)
            }else{
                openOpinion("accept")
            }
        }
        findViewById<LanButton>(ViewIds.btnReject).setOnClickListener {
            val baseWorkflow = approvalPresenter?.obtainBaseWorkflow()
            if(baseWorkflow != null &&  baseWorkflow.is61Suo){
                WorkflowManager.getInstance().doOperateForApproval(workflowId, "reject",
                        iBaseActivity,true)
            }else{
                openOpinion("reject")
            }
        }
        findViewById<CustomTextView>(ViewIds.mBtnUndo).clicks().throttleFirst(2,TimeUnit.SECONDS).subscribe{
            iBaseActivity.showAlertDialog(LocalizedStringUtil.getString(context, StringIds.confirm_cancel), View.OnClickListener {
                //取消审批
                approvalPresenter?.expediteApproval("cancel",null)
                iBaseActivity.dismissAlertDialog()
            })
        }
        findViewById<CustomTextView>(ViewIds.mBtnExpedite).clicks().throttleFirst(2,TimeUnit.SECONDS).subscribe {
            approvalPresenter?.expediteApproval("notify",null)
        }

        findViewById<RecyclerView>(ViewIds.mRVDetailsContent).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.mRvOperatorStep).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.mRvCc).layoutManager = GridLayoutManager(this,5)
        findViewById<RecyclerView>(ViewIds.mRvCc).isFocusable = false
    }

    private fun launchPdfPreview(intent: Intent, filePath: String) {
        // Sends the PDF screen the package name, server data, file path, license info, stamp info
        // and current user. FLAG_ACTIVITY_NEW_TASK is added before starting it.
        intent.setClassName(context,PDFPreviewActivity::class.java.canonicalName)
        intent.putExtra("pkg_name_key",AKApplication.getAsimPackageName())
        intent.putExtra("server_info_key",AppConfigManager.getInstance().server.severData)

        intent.putExtra("pdf_file_key",filePath)
        intent.putExtra("k_g_license_key",AppConfigManager.getInstance().almeTixLicenseInfo)

        val signatureInfo = AppLockHolder.instance.signatureInfo
        intent.putExtra("stamp_file_key",signatureInfo)
        /*add a user info */
        intent.putExtra("aim_user",UserManager.getInstance().userMe)

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    private fun initBackButton() {
        findViewById<CustomTextView>(ViewIds.mainHeadBack).setOnClickListener {
            finish()
        }
    }
    /*apply || reject*/
    private fun openOpinion(operatorType : String){
        val throwable = Exception("check invole")
        throwable.printStackTrace()
        // Starts the opinion screen with "accept" or "reject", the workflow id and the list of
        // names built in showCustomView.
        val intent = Intent(this, ApprovalOpinionActivity::class.java)
        intent.putExtra("EXTRA_OPERATOR_TYPE",operatorType)
        intent.putExtra("workflowidBundleKey",workflowId)
        intent.putStringArrayListExtra("EXTRA_TURN_OVER_BLOCK",turnOverBlockList)
        startActivity(intent)
    }

    private fun openPdf(pdfPath: String) {

        // Returns early with a toast on x86, so no intent is built there.
        if(AKApplication.isX86()){//x86 平台下直接跳过
            iBaseActivity.showToast("this feature is not supported on x86 platform")
            return
        }

        val pdfIntent : Intent?
        var checkPermission = false
        // Nothing is opened while the presenter is null. Otherwise a FileProvider URI is wrapped
        // in an ACTION_VIEW intent, and role plus signing progress choose the purpose extras; any
        // role not matched logs and returns.
        val signatureApprovalView = approvalPresenter
        if(signatureApprovalView != null) {
            val uri = AkeyChatUtils.getUriByFileProvider(context, File(pdfPath))
            pdfIntent = Intent(Intent.ACTION_VIEW, uri)
            if(signatureApprovalView.checkIsDocApprovalAndSignatureComplete()){//所有人都签完了 包括创建人，审批人，抄送人
                if(signatureApprovalView.checkIsCreator()){//创建者
                    pdfIntent.putExtra("purpose","export_signature")
                }else if (signatureApprovalView.checkIsInApprover()){
                    pdfIntent.putExtra("purpose","check_signature")
                    pdfIntent.putExtra("signature_info_range_key","signature_info_all")
                }else if(signatureApprovalView.checkIsInCC()){
                    pdfIntent.putExtra("purpose","check_signature")
                    pdfIntent.putExtra("signature_info_range_key","signature_info_all")
                }else{
                    Log.w(TAG,"other type return")
                    return
                }
            }else{//还有人没有签名 包括创建人，审批人，抄送人
                if(signatureApprovalView.checkIsCreator()){//签章还未完成的情况下，创建者查看  则显示所有人的签名
                    pdfIntent.putExtra("purpose","check_signature")
                    pdfIntent.putExtra("signature_info_range_key","signature_info_all")
                } else if(signatureApprovalView.checkIsInApprover()){//需要审批人签名 的情况下
                    if(signatureApprovalView.checkHadDoSignature()){//签过 查看
                        pdfIntent.putExtra("purpose","check_signature")
                        pdfIntent.putExtra("signature_info_range_key","signature_info_all")
                    }else{
                        // An approver who has not signed may sign only when it is their turn step
                        // by step or the flow is parallel; otherwise a do_sign_later toast is
                        // shown and nothing opens. Only the parallel case sets checkPermission.
                        if(signatureApprovalView.checkPermissionForStepByStep() || signatureApprovalView.checkIsParallel()){
                            checkPermission = signatureApprovalView.checkIsParallel()
                            //未签 签名
                            pdfIntent.putExtra("purpose","do_signature")
                            pdfIntent.putExtra("area_info_key",approvalPresenter?.getSignatureAreaInfo())
                        }else{//需要等着别人先签
                            iBaseActivity.showToast(StringIds.do_sign_later)
                            return
                        }
                    }
                }else if (signatureApprovalView.checkIsInCC()){//抄送人
                    pdfIntent.putExtra("purpose","check_signature")
                    pdfIntent.putExtra("signature_info_range_key","signature_info_all")
                }else{//其他人
                    Log.w(TAG,"other type do not continue")
                    return
                }
            }


            // With checkPermission set, the server check runs on io: a nonzero return code shows
            // its description as a toast, zero launches the preview, and errors are only logged,
            // so nothing opens.
            if(checkPermission){//审批-签章并行 才进行校验
                signatureApprovalView.checkSignPermission()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ parallelApprovalPermission: ParallelApprovalPermission ->
                            if (parallelApprovalPermission.getReturnCode() != 0) {//无权限
                                iBaseActivity.showToast(parallelApprovalPermission.description)
                            } else {
                                launchPdfPreview(pdfIntent,pdfPath)
                            }
                        }, { AkeyChatUtils.logException(it) })
            }else{
                launchPdfPreview(pdfIntent,pdfPath)
            }
        }
    }
}
