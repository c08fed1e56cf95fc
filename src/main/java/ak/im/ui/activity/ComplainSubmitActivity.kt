/*
 * Collects a complaint against a user or group and uploads it as a multipart form with up to nine
 * images, a text body and target details. The urls list holds the chosen image paths, with the ADD
 * sentinel as the trailing "add image" slot. The image grid adapter, the delete and pick handlers,
 * the counter text and the submit button's enabled state all read that list. Submitting hashes and
 * uploads the files on a worker thread, and falls back to complainToOther when the reply or error
 * mentions 404. The policy links post events on the event bus, and this activity turns them into
 * web pages only while it is on top.
 */
package ak.im.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.Window
import app.ui.adapter.ComplainImageAdapter
import app.net2.ComplainApi
import ak.im.event.AnalyticsEvent
import ak.im.event.ComplaintSubmittedEvent
import app.util.visible
import ak.crypto.HashUtils
import ak.im.rx.NetworkUtils
import ak.im.R
import ak.application.AKApplication
import ak.im.module.RestfulResult
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.OrganizationManager
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.RoleManager
import ak.im.sdk.manager.UserManager
import ak.im.sdk.manager.XMPPConnectionManager
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.FileUtil
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.Log
import app.smack.ComplainHistoryIQ
import com.alibaba.fastjson.JSON
import com.asim.protobuf.Akeychat
import io.reactivex.android.schedulers.AndroidSchedulers
import ak.im.schedule.Schedulers
import java.io.File
import kotlinx.android.synthetic.main.activity_complain_submit.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync

class ComplainSubmitActivity : SwipeBackActivity() {
    var complainListAdapter: ComplainImageAdapter? = null
    /**
     * Selected image paths, followed by ADD while fewer than nine images are chosen. Because of
     * that, size > 1 means at least one real image, and that is the test used to enable sureBtn.
     */
    val urls = ArrayList<String>()
    var complainType: String = ""
    /**
     * Compared with "user" in submitComplain; any other value is treated as a group.
     */
    var complain_target: String = ""
    /**
     * Holds only the part before the first "@", because init strips the rest.
     */
    var complain_target_id = ""
    /**
     * Set during submitComplain from the matched user or group. It keeps its previous value when
     * no match is found.
     */
    var nickName: String = ""

    @SuppressLint("CheckResult")
    fun complainToOther(map: HashMap<String, RequestBody>, part: ArrayList<MultipartBody.Part>) {
        val path = "https://" + AppConfigManager.getInstance().ossCenterHost
        Log.i("complainToOther", "path is $path")
        val userMe = UserManager.getInstance()
                .userMe
        if (userMe != null) {
            val phoneBody = RequestBody.create(MediaType.parse("text/plain"), userMe.phone)
            map["phonenumber"] = phoneBody
            val roleBody = RequestBody.create(MediaType.parse("text/plain"), RoleManager.getInstance().userMeRole.name)
            map["target_role"] = roleBody
            Log.i("devcc", "${userMe.phone}**${userMe.user_role_id}")
        }

        val retrofit = AkeyChatUtils.baseApi(false, path)
        val api = retrofit.create(ComplainApi::class.java)
        val tokenBody = RequestBody.create(MediaType.parse("text/plain"), AppConfigManager.getInstance().accessToken)
        map["token"] = tokenBody
        val serverId = OrganizationManager.getInstance().currentEnterpriseInfo.enterpriseID
        val sBody = RequestBody.create(MediaType.parse("text/plain"), serverId)
        map["server_id"] = sBody
        val userBody = RequestBody.create(MediaType.parse("text/plain"), UserManager.getInstance().userMe.name)
        map["username"] = userBody

        // subscribeOn moves the request to the io scheduler, so this can be called from the main
        // thread.
        api.applyOther(part, map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ rest: RestfulResult? ->
                    iBaseActivity.dismissPGDialog()
                    if (rest?.returnCode == 0) {
                        AKApplication.closeComplainActivity()
                        EventBusUtils.sendEvent(ComplaintSubmittedEvent())

                        val successIntent = Intent()
                        successIntent.putExtra("type", "complain")
                        successIntent.setClass(this@ComplainSubmitActivity, SignUpSuccessActivity::class.java)
                        startActivity(successIntent)

                        finish()
                    } else {
                        iBaseActivity.showToast(rest?.description)
                    }
                    AppConfigManager.getInstance().saveNewOssCenterHost()
                }) { t: Throwable? ->
                    if (NetworkUtils.isNetWorkAvailable() && AppConfigManager.getInstance().changeNewOssCenterHost()) {
                        complainToOther(map, part)
                    } else {
                        iBaseActivity.dismissPGDialog()
                        t?.printStackTrace()
                        iBaseActivity.showToast(LocalizedStringUtil.getString(context, R.string.add_new_user_failure))
                    }
                }
    }

    companion object {
        /**
         * Sentinel entry for the add-image cell. Every count and upload loop skips it, so no real
         * path may equal this string.
         */
        val ADD = "complain_add"
    }

    /**
     * Called with a grid position. If the list had nine images and no ADD, it now holds 8 entries,
     * so ADD is re-appended; for example, 9 images become 8 images plus ADD. If ADD was already
     * present, the contains check prevents a second one.
     */
    fun deleteChoosedImg(index: Int) {
        urls.removeAt(index)
        if (urls.size == 8) {
            if (!urls.contains(ADD)) {
                urls.add(ADD)
            }
        }
        complainListAdapter?.notifyDataSetChanged()
        setSizeTxt()
        sureBtn.isEnabled = urls.size > 1 && check_privacy.isChecked
    }

    /**
     * Must run after setContentView, because every view reference below is bound from that layout.
     */
    fun init() {
        urls.add(ADD)
        back.setOnClickListener {
            finish()
        }
        complainListAdapter = ComplainImageAdapter(this, urls, this)
        type.text = LocalizedStringUtil.getString(context, R.string.complain_submint_10, "" + intent.getStringExtra("name"))
        complainType = intent.getStringExtra("type") ?: ""
        complain_target = intent.getStringExtra("target") ?: ""
        complain_target_id = intent.getStringExtra("id") ?: ""
        // For example, "alice@host" becomes "alice", which is the form used for lookups and for
        // the target_id field.
        if (complain_target_id.isNotEmpty() && complain_target_id.contains("@")) {
            val names = complain_target_id.split("@")
            complain_target_id = names[0]
        }

        ll_login_policy.visible()

        val userPolicy = LocalizedStringUtil.getString(context,R.string.lng_complain_checkbox_action1)
        val userPrivacy = LocalizedStringUtil.getString(context,R.string.lng_complain_checkbox_action2)
        val userDesc = LocalizedStringUtil.getString(context,R.string.lng_complain_checkbox_description,userPolicy,userPrivacy)
        val ss = SpannableString(userDesc)
        ss.setSpan(ForegroundColorSpan(resources.getColor(R.color.notice_type_unselect)), 0, userDesc.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val userDescColor = resources.getColor(R.color.blue_bonchat)
        // Both action strings must appear inside the localized description. Otherwise indexOf
        // gives -1 and the span range passed to setSpan is invalid.
        var startIndex = userDesc.indexOf(userPolicy)
        var endIndex = startIndex + userPolicy.length
        ss.setSpan(PrivacyPolicySpan(userDescColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        startIndex = userDesc.indexOf(userPrivacy)
        endIndex = startIndex + userPrivacy.length
        ss.setSpan(ReportRegulationSpan(userDescColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod, taps never reach the ClickableSpan handlers.
        new_agree_privacy_txt.movementMethod = LinkMovementMethod.getInstance()
        new_agree_privacy_txt.text = ss
        check_privacy.isChecked = false
        // The checkbox and an attached image are both required. Either change re-evaluates the
        // same condition.
        check_privacy.setOnCheckedChangeListener { _, _ ->
            sureBtn.isEnabled = urls.size > 1 && check_privacy.isChecked
        }

        listView.adapter = complainListAdapter
        setSizeTxt()
        // Only displays the current length against 200; this listener does not enforce the limit.
        content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                text_size.text = "(${content.text.length}/200)"
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        // The dialog is shown on the main thread. submitComplain then runs on a background thread
        // because it copies, reads and hashes files.
        sureBtn.setOnClickListener {
            iBaseActivity.showPGDialog(LocalizedStringUtil.getString(context, R.string.please_wait))
            doAsync { submitComplain() }
        }
        sureBtn.isEnabled = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Merges the picked paths into urls and keeps the limit of nine images with ADD last.
        if (requestCode == AkeyChatUtils.REQUEST_SELECT_IMAGE) {
            val list = data?.getStringArrayListExtra("imageUrl")
            if (list != null && list.size > 0) {
                // A size of 1 means only ADD is present, so the picked list replaces it. ADD is
                // re-appended when at most 8 were picked.
                if (urls.size == 1) {
                    urls.clear()
                    urls.addAll(list)
                    if (urls.size <= 8)
                        urls.add(ADD)
                } else {
                    // Removes the trailing ADD before appending.
                    urls.removeAt(urls.size - 1)
                    if (urls.size + list.size > 9) {
                        // The loop runs 0..count inclusive, so it adds 9 - urls.size items. For
                        // example, with 5 existing and 6 picked, count = 3 and 4 are added, giving
                        // 9 images and no ADD.
                        val count = 9 - urls.size - 1
                        for (i in 0..count) {
                            urls.add(list[i])
                        }
                    } else {
                        urls.addAll(list)
                    }
                    if (urls.size < 9) {
                        urls.add(ADD)
                    }
                }
                complainListAdapter?.notifyDataSetChanged()
                setSizeTxt()
            }
            sureBtn.isEnabled = urls.size > 1 && check_privacy.isChecked
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complain_submit)
        // Registered before init, so span clicks can be delivered as soon as the text is shown.
        // onDestroy unregisters.
        EventBusUtils.register(this)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: AnalyticsEvent) {
        // Other registered screens receive the same event, so only the topmost one opens the page.
        // The page is given by the event's type.
        if (AKApplication.getTopActivity() != this) return
        AkeyChatUtils.startWebActivity(event.getType(), this)
    }

    fun setSizeTxt() {
        // Counts real images only. For example, [a, b, ADD] shows 2.
        sizeTitle.text = LocalizedStringUtil.getString(context, R.string.complain_submit_num, "" + (if (urls.contains(ADD)) {
            urls.size - 1
        } else {
            urls.size
        }))
    }
    @SuppressLint("CheckResult")
    fun submitComplain() {
        val retrofit = AkeyChatUtils.baseApi(true, null)
        val api = retrofit.create(ComplainApi::class.java)
        val parts = ArrayList<MultipartBody.Part>()
        val md5s = ArrayList<String>()
        for (item in urls) {
            if (ADD == item) {
                continue
            }
            // Vault files are first copied to a temp file, and that temp file is what gets hashed
            // and uploaded.
            val uploadFile = if (FileUtil.isVaultPath(item)) {
                FileUtil.copyVaultFileToTemp(item)
            } else {
                File(item)
            }
            // The md5s entries follow the same order as the FileData parts, and both are sent as a
            // JSON array. Every part is labelled image/jpeg, whatever the file actually is.
            val md5 = HashUtils.calculateMD5(uploadFile)
            md5s.add(md5)
            val fileBody = RequestBody.create(MediaType.parse("image/" + "jpeg"), uploadFile)
            parts.add(MultipartBody.Part.createFormData("FileData", uploadFile.name, fileBody))
        }
        val map: HashMap<String, RequestBody> = HashMap()
        val role = RequestBody.create(MediaType.parse("text/plain"), UserManager.getInstance().userMe.user_role_id)
        map["target_role"] = role
        val tType = RequestBody.create(MediaType.parse("text/plain"), complain_target)
        map["target_type"] = tType
        val tId = RequestBody.create(MediaType.parse("text/plain"), complain_target_id)
        map["target_id"] = tId
        val cType = RequestBody.create(MediaType.parse("text/plain"), complainType)
        map["complain_type"] = cType
        val contentBody = RequestBody.create(MediaType.parse("text/plain"), if (content.text == null || content.text.isEmpty()) {
            ""
        } else {
            content.text.toString()
        })
        map["content"] = contentBody
        val akeyId = RequestBody.create(MediaType.parse("text/plain"), UserManager.getInstance().userMe.akeyId)
        map["akeyid"] = akeyId
        Log.i("ComplainSubmitActivity", "md5 is ${JSON.toJSONString(md5s)}")
        val md5Req = RequestBody.create(MediaType.parse("text/plain"), JSON.toJSONString(md5s))
        map["md5s"] = md5Req
        var tAkeyId = ""
        // For a user target, the account status is matched by enum name to 0, 1 or 2; an unmatched
        // status stays 0. A non-empty remark name wins over the nickname.
        if ("user" == complain_target) {
            val user = UserManager.getInstance().getUserInfoByName(complain_target_id)
            if (user != null) {
                var userStatus = 0
                when ("" + user.accountStatus) {
                    Akeychat.UserStatusType.NORMALUSER.name -> {
                        userStatus = 0
                    }
                    Akeychat.UserStatusType.LOCKEDUSER.name -> {
                        userStatus = 1
                    }
                    Akeychat.UserStatusType.CANCELEDUSER.name -> {
                        userStatus = 2
                    }
                }
                Log.i("ComplainSubmitActivity", "userstatus is $userStatus,name is ${user.accountStatus}")
                val userStatusReq = RequestBody.create(MediaType.parse("text/plain"), userStatus.toString())
                map["target_akeyban"] = userStatusReq

                nickName = if (user.remarkNickName.isNullOrEmpty()) {
                    user.getNickName()
                } else {
                    user.getRemarkNickName()
                }
                tAkeyId = user.akeyId
            }
        } else {
            // For a group, the simple name is sent as target_akeyid. When no group matches, that
            // field is an empty string.
            val group = GroupManager.getInstance().getGroupBySimpleName(complain_target_id)
            if (group != null) {
                nickName = group.nickName
                tAkeyId = group.simpleName
            }
        }
        Log.i("ComplainSubmitActivity", "nick name is $nickName")
        val nickNameReq = RequestBody.create(MediaType.parse("text/plain"), nickName)
        map["target_akeysub"] = nickNameReq
        val tidReq = RequestBody.create(MediaType.parse("text/plain"), tAkeyId)
        map["target_akeyid"] = tidReq

        api.apply(parts, map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ rest: RestfulResult? ->
                    iBaseActivity.dismissPGDialog()
                    // On success, complaint screens are closed. Old servers get the plain success
                    // page; newer ones get a history query first.
                    if (rest?.returnCode == 0) {
                        AKApplication.closeComplainActivity()
                        if (AppConfigManager.getInstance().isOldServer()) {
                            toOld()
                        } else {
                            doAsync {
                                try {
                                    // The query key is the local user part and the target part
                                    // joined by ":". The cast and the !! throw on an unexpected
                                    // reply, and the catch below then falls back to toOld.
                                    val iq = XMPPConnectionManager.getInstance().sendIQDirectly(ComplainHistoryIQ("${AppConfigManager.getInstance().username.split("@")[0]}:${complain_target_id.split("@")[0]}", 1)) as ComplainHistoryIQ
                                    val itemInfo = iq.mResponse!!

                                    runOnUiThread {
                                        val result = itemInfo.result
                                        if (result.returnCode == 0) {
                                            // Opens the complaint list for the returned id only
                                            // when history exists. The activity is finished only
                                            // on this path.
                                            if (itemInfo.totalCount > 0) {
                                                val intent = Intent()
                                                if (AppConfigManager.getInstance().isOldServer()) {
                                                    intent.setClass(context, ComplaintDetailsActivity::class.java)
                                                } else {
                                                    intent.setClass(context, NewComplaintListActivity::class.java)
                                                }
                                                intent.putExtra("complaint_id", itemInfo.id)
                                                intent.putExtra("complaint_name", complain_target_id)
                                                Log.debug("devtest", "1")
                                                intent.putExtra("complaint_target", complain_target)
                                                context.startActivity(intent)
                                                finish()
                                            }
                                        } else {
                                            toOld()
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    toOld()
                                } finally {
                                    // Runs after the worker finishes, whether or not the query
                                    // failed.
                                    iBaseActivity.dismissPGDialog()
                                }
                            }
                        }
                    } else {
                        // A non-zero reply whose description contains "404" is resent through
                        // complainToOther with the same map and parts.
                        if (rest?.description?.contains("404") == true) {
                            complainToOther(map, parts)
                        } else {
                            iBaseActivity.showToast(rest?.description)
                        }
                    }

                }) { t: Throwable? ->
                    Log.e("complain", "complain error is ${t?.message}")
                    // An error message containing "404" gets the same fallback. The progress
                    // dialog stays open until complainToOther dismisses it.
                    if (t?.message?.toString()?.contains("404") == true) {
                        complainToOther(map, parts)
                    } else {
                        iBaseActivity.dismissPGDialog()
                        t?.printStackTrace()
                        iBaseActivity.showToast(LocalizedStringUtil.getString(context, R.string.add_new_user_failure))
                    }
                }

    }

    /**
     * Shows the success screen with type "complain" and finishes this activity. It is used by the
     * old-server path and by every history-query failure.
     */
    fun toOld() {
        val successIntent = Intent()
        successIntent.putExtra("type", "complain")
        successIntent.setClass(this@ComplainSubmitActivity, SignUpSuccessActivity::class.java)
        startActivity(successIntent)
        finish()
    }

    /**
     * The click posts an AnalyticsEvent carrying the privacy page address, which the activity
     * opens while it is on top. The span draws in the passed colour with no underline.
     */
    class PrivacyPolicySpan(private val color: Int) : ClickableSpan() {
        override fun onClick(widget: View) {
            //打开隐私协议
            EventBusUtils.sendEvent(AnalyticsEvent("https://pub.example/data-privacy.html"))
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = color
            ds.isUnderlineText = false
        }
    }

    /**
     * Same behaviour as PrivacyPolicySpan, but it opens the report regulation page.
     */
    class ReportRegulationSpan(private val color: Int) : ClickableSpan() {
        override fun onClick(widget: View) {
            //打开举报政策
            EventBusUtils.sendEvent(AnalyticsEvent("https://pub.example/report-regulation.html"))
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = color
            ds.isUnderlineText = false
        }
    }
}
