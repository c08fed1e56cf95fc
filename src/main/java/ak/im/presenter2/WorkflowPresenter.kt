/*
 * Builds a workflow form from a workflow definition, checks and collects what the user entered,
 * and submits it as JSON. initializeViewByType has to run first because it sets mWorkflow, which
 * every other method reads. checkBaseFieldsBeforeSubmit walks the fields and reads values through
 * the WorkflowFormView. It fills three maps that submitWorkflow and checkIsInputSmt then read.
 * User picking is a two-step handshake: prepareForSelectUsers stores an adapter and a field, and
 * handleSelectedUsers fills that adapter. Signature areas are kept both as a JSON string and as a
 * parsed array, and they go to the PDF preview and to submission.
 */
package ak.im.presenter2

import ak.application.AKApplication
import ak.im.adapter.WorkflowFormView
import ak.im.event.ToastEvent
import ak.im.module.AKStrException
import ak.im.module.AttachField
import ak.im.module.BaseField
import ak.im.module.BaseWorkflow
import ak.im.module.DateTimeField
import ak.im.module.DepartmentField
import ak.im.module.InputField
import ak.im.module.OrganizationBean
import ak.im.module.SelectField
import ak.im.module.TextAreaField
import ak.im.module.TransmissionBean
import ak.im.module.User
import ak.im.module.UserField
import ak.im.presenter.UploadPresenter
import ak.im.presenter.WorkflowView
import ak.im.rx.NetworkUtils
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.MessageManager
import ak.im.sdk.manager.AppLockHolder
import ak.im.sdk.manager.UserManager
import ak.im.sdk.manager.WorkflowManager
import app.ui.adapter.UserAvatarAdapter2
import ak.im.utils.AkeyChatUtils
import ak.im.utils.DateUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.FileUtil
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import ak.signature.PDFPreviewActivity
import app.res.AppContextHolder
import app.res.StringIds
import app.res.ViewIds
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.documentfile.provider.DocumentFile
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.asim.protobuf.Akeychat
import io.reactivex.Flowable
import io.reactivex.Observable
import ak.im.schedule.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File

/**
 * Acts as the WorkflowView presenter for a single WorkflowFormView. It queries that view for field
 * views, values, upload presenters and selected users, and calls it back for hints, toasts and
 * navigation.
 */
class WorkflowPresenter(var mView: WorkflowFormView):WorkflowView  {

    /**
     * Set only in initializeViewByType. Any method called before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mWorkflow:BaseWorkflow

    /**
     * Set together with userField by prepareForSelectUsers. When either is null,
     * handleSelectedUsers adds nothing.
     */
    private  var userFieldAdapter: UserAvatarAdapter2?=null
    private  var userField: BaseField?=null

    /**
     * Only stored and returned here. The attachment check asks the view for a per-field
     * UploadPresenter instead.
     */
    private var  uploadPresenter:UploadPresenter?=null

    /**
     * Reset at the start of each field check. It becomes true when a selected approver's
     * level61Suo is INSTITUTE_DIRECTOR, and submitWorkflow then skips querying for an extra
     * approver.
     */
    var isSelectedSuoZhang = false

    /**
     * Holds the same signature areas as pickedAreaArray. removeSignatureAreaForUser re-serializes
     * the array into this string so the two stay in step.
     */
    private var pickedAreaJson:String? = null
    private var pickedAreaArray:JSONArray? = null

    /**
     * Holds text values per field. Date and department values are kept as text here and turned
     * into Long only in submitWorkflow.
     */
    private val fieldValues:HashMap<BaseField,String> = HashMap()

    /**
     * Holds an entry only for fields with a non-empty user list, so readers can take index 0
     * without a size check.
     */
    private val fieldUsers:HashMap<BaseField,List<String>> = HashMap()
    private val fieldAttachments:HashMap<BaseField,List<TransmissionBean>> = HashMap()


    /**
     * Fails at the first invalid field, and only when needHint is true. Every early return is
     * guarded by needHint, so with false it walks all fields and returns true. When it fails, the
     * maps hold only the fields checked before the failure.
     */
    override fun checkBaseFieldsBeforeSubmit(needHint:Boolean ):Boolean {

        // Clearing first keeps values from a previous call, such as a field the user has since
        // emptied, out of this result.
        fieldValues.clear()
        fieldUsers.clear()
        fieldAttachments.clear()
        isSelectedSuoZhang = false
        val fields = mWorkflow.fields

        fields?.forEach{ (_, v) ->

            val bf = v as BaseField
            // Handles fields with plain values here. Attachment and user fields have their own
            // branches below, and any other field type is ignored.
            if (bf is SelectField||bf is DepartmentField||bf is DateTimeField||bf is InputField || bf is TextAreaField){

                var itemView:ViewGroup? = null
                val oneView = mView.queryViewByBaseField(bf)
                var isRLView = false
                // starttime and endtime share one view, so each is read from its own rl_start or
                // rl_end container. isRLView marks that the value is taken later, in the endtime
                // block.
                val selectViewValue = when (bf.id) {
                    "starttime" -> {
                        isRLView = true
                        itemView = oneView?.findViewById<View>(ViewIds.rl_start) as ViewGroup
                        mView.selectViewValue(itemView, bf)
                    }
                    "endtime" -> {
                        isRLView = true
                        itemView = oneView?.findViewById<View>(ViewIds.rl_end) as ViewGroup
                        mView.selectViewValue(itemView, bf)
                    }
                    else -> {
                        itemView = oneView
                        mView.selectViewValue(oneView, bf)
                    }
                }

                // A required field passes as soon as it has a non-empty value. Length and
                // date-order rules are checked afterwards.
                if (bf.isRequired&&(selectViewValue==null || selectViewValue.isEmpty())&&needHint){
                    mView.hintError(bf)
                    return false
                }

                if (bf is DateTimeField){
                    // The tv_2 tag holds the picked time as a Long. A missing tag or a value of 0
                    // or less leaves the field out of fieldValues.
                    if (!isRLView&& itemView != null ) {

                        val dateView: TextView? = itemView.findViewById(ViewIds.tv_2)
                        if (dateView != null) {
                            val dateTag:Any? = dateView.tag
                            if (dateTag != null) {
                                val time:Long = dateTag as Long

                                if (time > 0L)  fieldValues[bf] = time.toString()
                            }
                        }
                    }

                }else if (bf is InputField){

                    // Applies only to required fields. For example, minLen 5 and the text "abc"
                    // (length 3) shows the too-short hint and returns false.
                    if (bf.isRequired){
                        if (bf.minLen>= 0 && selectViewValue!!.length < bf.minLen && needHint){
                            mView.hintInputTooShort(itemView,bf.name!!,bf.minLen)
                            return false
                        }
                    }
                    // A non-required field that is too short is still stored, because the length
                    // rule is skipped for it.
                    if (selectViewValue?.isNotEmpty() == true) {
                        fieldValues[bf] = selectViewValue
                    }
                } else if(bf is TextAreaField){

                    if (bf.isRequired){
                        if (bf.minLen>= 0 && selectViewValue!!.length < bf.minLen && needHint){
                            mView.hintInputTooShort(itemView,bf.name!!,bf.minLen)
                            return false
                        }
                    }
                    if (selectViewValue?.isNotEmpty() == true) {
                        fieldValues[bf] = selectViewValue
                    }
                }else if (bf is DepartmentField){
                    // Stores the id of the OrganizationBean kept in the tv_2 tag rather than the
                    // displayed text. No tag means no value.
                    if (selectViewValue != null && itemView != null) {

                        val view = itemView.findViewById<TextView>(ViewIds.tv_2)
                        if (view != null) {
                            val deptTag = view.tag
                            if (deptTag != null) {
                                val selectedDepartment: OrganizationBean = deptTag as OrganizationBean
                                val deptId = selectedDepartment.mId
                                fieldValues[bf] = deptId
                            }
                        }
                    }
                }
                else {

                    // Falls through to here for SelectField, which stores the displayed value as
                    // it is.
                    if (selectViewValue?.isNotEmpty() == true) {
                        fieldValues[bf] = selectViewValue
                    }
                }

                /// 结束日期不能早于开始日期
                if (bf.id == "endtime") {

                    // The start time comes from tv_2 under rl_start and the end time from tv_4
                    // under rl_end. A missing tag counts as 0.
                    val startTag = oneView?.findViewById<View>(ViewIds.rl_start)?.findViewById<TextView>(ViewIds.tv_2)?.tag
                    val startTime =  if (startTag==null) 0L else startTag as Long
                    val endTag = oneView?.findViewById<View>(ViewIds.rl_end)?.findViewById<TextView>(ViewIds.tv_4)?.tag
                    val endTime =  if (endTag== null) 0L else endTag as Long
                    // Takes the starttime field definition from WorkflowManager. It is used as the
                    // map key for the start value and is passed to the order hint.
                    val startBf = WorkflowManager.instance.getBaseFieldByWorkflowIdAndFieldId(mWorkflow.id!!, "starttime")!!

                    // Equal times also fail. For example, start 1000 and end 1000 shows the hint.
                    // When neither time is picked, 0 >= 0 fails too.
                    if (startTime >= endTime && needHint){
                        mView.hintStartTimeBiggerThanEndTime(oneView,startBf,bf)

                        return false
                    }

                    // The start value is written here, under startBf, whichever field the map
                    // visits first.
                    if (startTime > 0) fieldValues[startBf] = startTime.toString()
                    if (endTime > 0) fieldValues[bf] = endTime.toString()
                }

                // Clears any earlier error hint once this field has passed.
                mView.hideHint(oneView)
            } else if (bf is AttachField){

                val oneView = mView.queryViewByBaseField(bf)
                // When the view has no upload presenter, the field is skipped entirely, even if it
                // is required.
                val oneUP = mView.queryUploadPresenter(oneView)
                if (oneUP != null) {
                    if (oneUP.isUploading() && needHint) {
                        mView.getIBaseActivity().showToast(StringIds.attachment_is_uploading_pls_wait)
                        return false
                    }
                    if (bf.isRequired && oneUP.uploadedTransmissionBean.isEmpty() && needHint) {
                        mView.hintError(bf)
                        return false;
                    }

                    val uploadedBeanList = oneUP.uploadedTransmissionBean
                    if (uploadedBeanList.isNotEmpty()) {

                        for (tb in uploadedBeanList) {
                            // An uploaded entry with no fileKey counts as a failed upload. It is
                            // reported by file name and blocks submission.
                            if (tb.fileKey.isNullOrEmpty() && needHint) {
                                mView.getIBaseActivity().showToast(
                                    LocalizedStringUtil.getString(
                                        mView.getIBaseActivity(),
                                        StringIds.attachment_is_upload_failed_please_upload_again,
                                        tb.name
                                    )
                                )
                                return false
                            }
                        }
                        fieldAttachments[bf] = uploadedBeanList
                    }
                }
            } else if (bf is UserField){

                val su = mView.querySelectedUser(bf)

                if (su == null || su.isEmpty()){

                    if (bf.isRequired && needHint) {
                        mView.hintError(bf)
                        return false;
                    }
                }else {
                    /// 61所流程的审批人字段需要选齐当前用户级别对应的各级领导
                    if (mWorkflow.is61Suo && (bf.id == "approver" || bf.id == "approvers")) {

                        val selectedUsers = su

                        val currentLevel = AppLockHolder.instance.level61Suo

                        // For example, ROOM_DIRECTOR needs CHIEF_STAFF, CHARGE_DIRECTOR and
                        // INSTITUTE_DIRECTOR. Any level not listed needs none, so the check
                        // passes.
                        val neededLevels2Check = when (currentLevel) {
                            Akeychat.Level.NO_OFFICIAL_POST.name -> {
                                arrayListOf(
                                    Akeychat.Level.ROOM_DIRECTOR.name,
                                    Akeychat.Level.CHIEF_STAFF.name, Akeychat.Level.CHARGE_DIRECTOR.name
                                )
                            }
                            Akeychat.Level.ROOM_DIRECTOR.name -> {
                                arrayListOf(
                                    Akeychat.Level.CHIEF_STAFF.name,
                                    Akeychat.Level.CHARGE_DIRECTOR.name, Akeychat.Level.INSTITUTE_DIRECTOR.name
                                )
                            }
                            Akeychat.Level.CHIEF_STAFF.name -> {
                                arrayListOf(
                                    Akeychat.Level.CHARGE_DIRECTOR.name,
                                    Akeychat.Level.INSTITUTE_DIRECTOR.name
                                )
                            }
                            Akeychat.Level.CHARGE_DIRECTOR.name -> {
                                arrayListOf(Akeychat.Level.INSTITUTE_DIRECTOR.name)
                            }
                            else -> arrayListOf()
                        }

                        val selectedLevels = arrayListOf<String>()

                        selectedUsers.forEach {
                            // Names that UserManager cannot resolve are skipped, so their level
                            // counts toward nothing.
                            val selectedUser = UserManager.getInstance().getUserInfoByName(it,false,false)

                            if (null != selectedUser) {

                                selectedLevels += selectedUser.level61Suo

                                if (Akeychat.Level.INSTITUTE_DIRECTOR.name == selectedUser.level61Suo) {
                                    isSelectedSuoZhang = true
                                }

                                Log.i(
                                    "IWorkflowPresenterImpl",
                                    "check selected level:${selectedUser.nickName}:${selectedUser.level61Suo}"
                                )
                            }
                        }

                        ///找出neededLevels2Check中的级别名字需要在selectedLevels中出现
                        val returnLevelList = arrayListOf<String>()

                        // Keeps the order of neededLevels2Check, so the lowest missing level is
                        // reported first. For example, a CHIEF_STAFF who picks only a
                        // CHARGE_DIRECTOR is missing INSTITUTE_DIRECTOR.
                        neededLevels2Check.forEach {

                            if (!selectedLevels.contains(it)) returnLevelList += it
                        }

                        if (returnLevelList.size > 0) {

                            // Only the first missing level gets a toast. Fixing it and submitting
                            // again reports the next one.
                            val level = returnLevelList[0]
                            val hintRes = when (level) {
                                Akeychat.Level.ROOM_DIRECTOR.name -> {
                                    StringIds.please_select_room_director
                                }
                                Akeychat.Level.CHIEF_STAFF.name -> {
                                    StringIds.please_select_chief_staff
                                }
                                Akeychat.Level.CHARGE_DIRECTOR.name -> {
                                    StringIds.please_select_charge_director
                                }
                                Akeychat.Level.INSTITUTE_DIRECTOR.name -> {
                                    StringIds.please_select_institute_director
                                }
                                else -> -1
                            }


                            // This hint goes out as an EventBus toast event rather than through
                            // the form view. A level with no mapping (-1) does not block
                            // submission.
                            if (needHint&&hintRes > 0) {
                                EventBusUtils.sendEvent(ToastEvent.newToastEvent(hintRes))
                                return false
                            }

                        }
                    }

                    val userView = mView.queryViewByBaseField(bf)
                    mView.hideHint(userView)

                    // su is non-empty in this branch, so every accepted user field gets an entry.
                    if (su.isNotEmpty()) fieldUsers[bf] = su

                }
            }
        }

        return true
    }

    /**
     * Runs the check without hints, so all fields are collected and nothing is shown. A single
     * stored value, user or attachment is enough to return true.
     */
    override fun checkIsInputSmt(): Boolean {

        checkBaseFieldsBeforeSubmit(false)

        return fieldValues.size > 0
                || fieldUsers.size > 0
                || fieldAttachments.size > 0
    }

    /**
     * The decision rests only on the MIME type FileUtil derives from the path.
     */
    override fun checkIsPDFFile(path: String): Boolean {

       return "application/pdf" == FileUtil.getMIMEType(path)
    }

    override fun currentUploadPresenter(): UploadPresenter? {
        return uploadPresenter
    }

    override fun getCurrentWorkflow(): BaseWorkflow {

       return mWorkflow
    }



    /**
     * Returns null when the field has no view. Otherwise it expects a RecyclerView with id rv
     * whose adapter is a UserAvatarAdapter2.
     */
    override fun getUserFieldAdapterByBaseField(bf:BaseField): UserAvatarAdapter2? {

       val v =  mView.queryViewByBaseField(bf)?:return null


       val list = v.findViewById<RecyclerView>(ViewIds.rv)
       val adapter = list.adapter
        return adapter as UserAvatarAdapter2
    }

    /**
     * Keeps both the raw string and the parsed array. The string is what gets sent, and the array
     * is what gets edited.
     */
    override fun handlePickedAreaData(jsonArray:String) {

        pickedAreaJson = jsonArray

        pickedAreaArray = JSON.parseArray(pickedAreaJson)
    }

    /**
     * Strips everything from the first '@' before looking a name up. Unresolved names are dropped,
     * so selectedUsers can be shorter than list.
     */
    override fun handleSelectedUsers(list: ArrayList<String>?) {


        val selectedUsers = mutableListOf<User>()
        list?.forEach{
            val u = UserManager.getInstance().getUserInfoByName(it.split("@")[0], false, false)
            if (null != u) selectedUsers += u
        }

        if (userField == null) return

        val userFieldValue = userField as UserField
        if (userFieldAdapter != null) {

            // A single-select field adds every resolved user and then refreshes the list.
            if (!userFieldValue.isMultiple) {
                userFieldAdapter?.addSomeUsers(selectedUsers)
                userFieldAdapter?.notifyDataSetChanged()
            } else {
                userFieldAdapter?.also {

                    // 61所流程中审批人字段只保留本次选择的人
                    if (mWorkflow.is61Suo) {
                        // For these approver fields, the current avatars are cleared, so the cap
                        // below is measured from the adapter's state after clearing.
                        if (userField!!.id == "approver")  it.clearAllData()
                        else if (userField!!.id == "approvers") it.clearAllData()
                    }

                    // A null list adds nothing, even when selectedUsers is empty.
                    list?.let {sd->
                        var exceedCount =
                            it.itemCount - 1 + selectedUsers.size - userFieldValue.maxCount

                        // Worked example: itemCount 3, 4 resolved users, maxCount 5 gives 3 - 1 + 4 - 5 =
                        // 1 over the limit. Only the first 3 selected users are added. A negative
                        // maxCount means no cap, so every selected user is added.
                        if (exceedCount > 0) {
                            if (userFieldValue.maxCount >= 0) {

                                val mySelectedUsers = selectedUsers
                                    .subList(0, selectedUsers.size - exceedCount)
                                it.addSomeUsers(mySelectedUsers)

                            } else it.addSomeUsers(selectedUsers)
                            userFieldAdapter?.notifyDataSetChanged()

                        } else {
                            it.addSomeUsers(selectedUsers)
                        }
                    }

                }
            }

        }
    }
    /**
     * type is a workflow id. It must name a known workflow with a name, or the lookup result is
     * dereferenced as null.
     */
    override fun initializeViewByType(type:String){

        val baseWorkflow = WorkflowManager.instance.getBaseWorkflowById(type)

        Log.i("","check work-flow:$baseWorkflow")

        mView.inflateTitle(baseWorkflow?.name!!)

        mWorkflow = baseWorkflow

        // Adds one view per field in the fields map's iteration order. The submit view is added
        // after all of them.
        baseWorkflow.fields?.forEach{ (_, v) ->

            mView.addViewByType(baseWorkflow, v)
        }

        mView.addSubmitView()
    }

    /**
     * Must be called before the user picker returns, because handleSelectedUsers fills this
     * adapter for this field.
     */
    override fun prepareForSelectUsers(adapter: UserAvatarAdapter2, baseField: BaseField) {

        userFieldAdapter = adapter
        userField = baseField
    }

     /**
      * When several areas match the name, the loop keeps the last one, so only that one is removed
      * per call. When none matches, nothing changes.
      */
     override fun removeSignatureAreaForUser(name:String){


         var a2r:JSONObject? = null

         pickedAreaArray?.forEach{
             it as JSONObject

             if (it["username"] == name) a2r = it
         }


        if (a2r != null) {
            pickedAreaArray?.remove(a2r)
            Log.w("IWorkflowPresenterImpl","we remove area for user:$name")
            pickedAreaJson = pickedAreaArray?.toJSONString()
        }
    }

    /**
     * Opens PDFPreviewActivity to place signature areas. It passes the license, server data,
     * current approvers, the current user and any areas already picked.
     */
    override  fun startPreviewPDFWithAlmeTix(b: TransmissionBean) {
        if (AKApplication.isX86()) {
            mView.getIBaseActivity().showToast("this feature is not supported on x86 platform")
            return
        }

        // Without an "approvers" field there is no user list to pass, so no preview starts.
        val bf=  mWorkflow.fields?.get("approvers")?:run {
            Log.w("IWorkflowPresenterImpl","illegal bf")
            return@startPreviewPDFWithAlmeTix
        }

        // When the approvers field has no view, the users extra is left out.
        val approverAdapter = getUserFieldAdapterByBaseField(bf)

        val alreadyAddedUsers =  approverAdapter?.mList

        val intentPreview = Intent(Intent.ACTION_VIEW, b.localUri)
        intentPreview.setClassName(
            mView.getIBaseActivity().getContext(),
            PDFPreviewActivity::class.java.canonicalName
        )

        intentPreview.putExtra(
            "pkg_name_key",
            AKApplication.getAsimPackageName()
        )


        // The PDF is handed over both as the intent data URI and as a local path extra.
        intentPreview.putExtra("pdf_file_key", b.localPath)
        // region 签章预览
        //king-grid License
        intentPreview.putExtra(
            "k_g_license_key",
            AppConfigManager.getInstance().almeTixLicenseInfo
        )

        //Server
        val serverInfoStr = AppConfigManager.getInstance().server.severData
        intentPreview.putExtra("server_info_key", serverInfoStr)

        //USER LIST
        if (alreadyAddedUsers != null) intentPreview.putExtra(
            "users_key",
            ArrayList(alreadyAddedUsers)
        )

        //ME
        val me = UserManager.getInstance().userMe
        intentPreview.putExtra("aim_user", me)

        //Any Picked area .
        if (pickedAreaJson != null) {
            intentPreview.putExtra("picked_area_info_array_key", pickedAreaJson)
        }

        //Purpose of this preview
        intentPreview.putExtra(
            "purpose",
            "add_signature_area"
        )
        // endregion


        intentPreview.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // The NEW_TASK flag is set before this call so the activity can start from the context the
        // view provides.
        mView.getIBaseActivity().getContext().startActivity(intentPreview)

    }

    /**
     * Checks the network, then the fields with hints, and builds jsonData from the three maps. The
     * create call runs on the io scheduler, and its result is handled on the main thread, where
     * the progress dialog is dismissed in both outcomes.
     */
    @SuppressLint("CheckResult")
    override fun submitWorkflow(approvalType:String){

        // Returns without any message shown to the user.
        if (!NetworkUtils.isNetWorkAvailable()) {
            Log.w("IWorkflowPresenterImpl", "xmpp is uneffective")
            return
        }

        if (!checkBaseFieldsBeforeSubmit(true)) return
        val jsonData = JSONObject()

        val fields = mWorkflow.fields
        fields?.forEach{ (_, v) ->

            val bf = v as BaseField

            // These fields are sent as text under their own ids. Empty values are left out.
            if (bf is SelectField || bf is TextAreaField || bf is InputField){

                val selectedStr = fieldValues[bf]

                if (!selectedStr.isNullOrEmpty()) jsonData[bf.id] = selectedStr
            }
            else if (bf is DateTimeField || bf is DepartmentField){

                val selectedStr = fieldValues[bf]

                // Date and department values were stored as text during the check and are sent as
                // Long.
                if (!selectedStr.isNullOrEmpty()) jsonData[bf.id] = selectedStr.toLong()
            }
            else if (bf is UserField){

                // A multiple field becomes an array. A single field puts the first user, or null
                // when none was picked.
                if (bf.isMultiple) {
                    val arr = JSONArray()
                    fieldUsers[bf]?.forEach{
                        arr.add(it)
                    }

                    if (!arr.isEmpty()) jsonData[bf.id] = arr
                } else {
                    jsonData[bf.id] =  fieldUsers[bf]?.get(0)
                }
            }
            else if (bf is AttachField){

                // Every AttachField writes under the fixed key "attachments" rather than its id. A
                // later field replaces an earlier one.
                if (bf.isMultiple) {
                    val arr = JSONArray()
                    fieldAttachments[bf]?.forEach{ haha ->
                        val item = JSONObject()
                        item["name"] = haha.name
                        item["filekey"] = haha.fileKey
                        if (!haha.thumbKey.isNullOrEmpty()) item["thumbkey"] = haha.thumbKey

                        item["size"] = haha.fileSize

                        arr.add(item)
                    }

                    if (!arr.isEmpty()) jsonData["attachments"] = arr
                } else {
                    val item = JSONObject()

                    fieldAttachments[bf]?.get(0)?.also { haha ->
                        item["name"] = haha.name
                        item["filekey"] = haha.fileKey
                        if (!haha.thumbKey.isNullOrEmpty()) item["thumbkey"] = haha.thumbKey
                        item["size"] = haha.fileSize
                        jsonData["attachments"] = item
                    }

                }
            }
        }

        Log.i(
            "IWorkflowPresenterImpl",
            "check 否 is equal xiwei data:${"否" == jsonData["xiwei"]}"
        )

        // When "xiwei" equals "否" and no INSTITUTE_DIRECTOR was picked, the approval list for the
        // last entry of approvers is queried and its first user name is used. Otherwise an empty
        // name is emitted and nothing is added.
        val (needAddSuoZhang, suoZhangObservable) = if ("否" == jsonData["xiwei"] && !isSelectedSuoZhang){ //check if we need to get 主管领导
            // 按最后一个审批人查询需要追加的领导
            val approvers = jsonData["approvers"] as JSONArray
            val lastApprover = approvers[approvers.size - 1] as String
            Pair(true, UserManager.getInstance().queryApprovalList(lastApprover).map { firstUserName(it) })
        }
        else {
            Pair(false, Observable.just(""))
        }

        // Sends the picked areas string, or null when none were picked.
        if (mWorkflow.isDocApprovalAndSignature) jsonData["signatorys"] = pickedAreaJson

        mView.getIBaseActivity().showPGDialog(StringIds.please_wait)

        // A returned name is appended to approvers before serialization. An empty name when one
        // was required throws, and the error handler then shows submit_failed.
        suoZhangObservable.flatMap { returnUserName: String->
            if (returnUserName.isNotEmpty()) {
                val approvers = jsonData["approvers"] as JSONArray
                approvers.add(returnUserName)
            }else if (needAddSuoZhang) {
                throw AKStrException("需要添加所长")
            }
            WorkflowManager.instance.createWorkflow(mWorkflow.id!!,jsonData.toJSONString(),approvalType)
        }.map { uploadedAttachment ->

            if (uploadedAttachment.returnCode == 0) {
                fieldAttachments.forEach { item ->
                     MessageManager.addVoteOrReviewAttachPathList(uploadedAttachment.workflowId,item.value)
                }

            }else{
                Log.w("","return code is not null:${uploadedAttachment.returnCode},des:${uploadedAttachment.description}")
            }
            uploadedAttachment
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mView.getIBaseActivity().dismissPGDialog()

                if (it.returnCode == 0){

                    mView.getIBaseActivity().showToast(StringIds.submit_success)
                    // Opens details only when an id came back. The form is finished either way on
                    // success.
                    if (!TextUtils.isEmpty(it.workflowId)) mView.toDetailsActivity(it.workflowId)
                    mView.reallyWantToFinish()

                } else{

                    // A non-zero return code leaves the form open and shows the server's
                    // description.
                    mView.getIBaseActivity().showToast(it.description)
                }
            },{

                // Also covers the AKStrException raised when no extra approver could be found.
                mView.getIBaseActivity().showToast(StringIds.submit_failed)

                mView.getIBaseActivity().dismissPGDialog()
                AkeyChatUtils.logException(it)

            })
    }

    /**
     * On Android 10 and later, copies the content into the app's external files dir and returns
     * that copy's path. Otherwise, or when the copy did not produce a file, it falls back to
     * FileUtil.getPath.
     */
    override  fun transferUriToPath(uri: Uri): Flowable<String> {

        return Flowable.just(uri).map {
            var f:File? = null
            //这个只能在10.0上才能够分享这个部分
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    val documentFile = DocumentFile.fromSingleUri(mView.getIBaseActivity().getContext(), it)!!
                    val displayName = File(documentFile.name.toString()).name
                    // Prefixing the time from DateUtils.getRightTime keeps repeated copies of the
                    // same display name apart.
                    f = File(mView.getIBaseActivity().getContext().getExternalFilesDir(null)!!.absolutePath + "/" + DateUtils.getRightTime() + "_" + displayName)
                    val documentPath = f.absolutePath
                    Log.i("IWorkflowPresenterImpl", documentFile.name + "***" + documentFile.type + "send file from local:***" + documentPath)
                    FileUtil.copyFile(
                        mView.getIBaseActivity().getContext().getContentResolver().openInputStream(it)!!, documentPath
                    )
                } catch (e: Exception) {
                    // Copy failures are only printed, and the path then comes from the fallback
                    // below.
                    e.printStackTrace()
                }
                Log.i(
                    "IWorkflowPresenterImpl",
                    f!!.exists().toString() + "send file from local: " + it
                )
            }

           val path = if (f != null && f.exists()) {
                f.absolutePath

            } else FileUtil.getPath(AppContextHolder.get(), it)

            path

        }
    }

    /**
     * Only replaces the stored presenter. The attachment check does not read it.
     */
    override fun updateCurrentUploadPresenter(up: UploadPresenter) {

        uploadPresenter = up
    }

    /**
     * Returns the first user's name, or an empty string when the list is empty, which
     * submitWorkflow treats as no approver found.
     */
    private fun firstUserName(list:List<User>):String=if (list.isNullOrEmpty()) "" else list[0].name//获取要添加的管理员


}
