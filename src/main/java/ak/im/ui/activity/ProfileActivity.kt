/*
 * Shows the signed-in user's profile and lets them edit it. refreshUserInfo reads userMe from
 * UserManager, falling back to the locally stored user, and fills every view. Edits launch other
 * activities for a result; onActivityResult writes the returned values straight into userMe and
 * posts a UserIndex event carrying a clone of the user. Avatar changes go from pick or capture to
 * crop to dealPic, which writes origin and thumb PNGs, copies them into the global cache, may run
 * an image check and then hands both files to CloudFileUploader with an AvatarUploadCallback. That
 * callback writes upload state into this activity's public fields, and PublicSetResult, UserHolder
 * and UserInfoRefreshEvent events trigger a redraw on the main thread.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import ak.im.module.User
import ak.im.modules.display_name.OrgDepartmentManger
import ak.im.modules.dlp.DLPManger
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GlideImageManager
import ak.im.sdk.manager.SyncManager
import ak.im.sdk.manager.UserManager
import im.ui.view.CustomTextView
import im.ui.view.EmojiconTextView
import ak.im.uitls.AKCCheckPoint
import ak.im.utils.AkeyChatUtils
import ak.im.utils.BitmapUtils
import ak.im.utils.DateUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.FileUtil
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.StringUtils2
import ak.view.AKeyPGDialog
import ak.view.CircleImageView
import app.ui.adapter.LabelAdapter
import app.ui.adapter.OrgDepAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.asim.protobuf.Akeychat
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import ak.im.event.OptionalText
import ak.im.event.PublicSetResult
import event.ThemeUrl
import ak.im.event.ToastEvent
import ak.im.event.UserHolder
import ak.im.event.UserIndex
import event.UserInfoRefreshEvent
import event.UserMeMissingEvent
import app.res.ColorRes2
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import ak.im.schedule.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.handler.CloudFileUploader
import org.jetbrains.anko.find
import app.util.gone
import app.util.setTextColorCompat
import app.util.visible
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProfileActivity : SlideBaseActivity() {

    private var labelAdapter: LabelAdapter? = null
    private var user: User? = null
    private var asimId: String? = null
    /**
     * Set lazily by ensureAvatarTempPath and reused for each crop until AvatarUploadCallback sets
     * it back to null after both parts upload.
     */
    var avatarTempPath: String? = null
    /**
     * Decoded crop result. dealPic writes it to both files, and AvatarUploadCallback assigns it to
     * userMe.headImg once both uploads succeed.
     */
    var avatarBitmap: Bitmap? = null

    /**
     * In the shown code only AvatarUploadCallback touches this, clearing it after a completed
     * upload.
     */
    var pendingAvatarPath: String? = null

    /**
     * Filled by dealPic, or by its fallback to the crop output file, and deleted by
     * AvatarUploadCallback on success or failure.
     */
    var avatarFile: File? = null
    var thumbFile: File? = null
    /**
     * Kept as fields so the finally block in dealPic can close whichever stream was opened.
     */
    private var avatarStream: OutputStream? = null
    private var thumbStream: OutputStream? = null
    /**
     * Shared with AvatarUploadCallback, which dismisses it when either upload reports back.
     */
    var progressDialog: AKeyPGDialog? = null

    /**
     * Each URL is set by AvatarUploadCallback.onSuccess as its part finishes, then copied onto
     * userMe when both are present.
     */
    var avatarOriginUrl: String? = null
    var avatarThumbUrl: String? = null
    /**
     * Nullable, so readers use !!. A value of true means that part has finished; both flags go
     * back to false after a commit or any failure.
     */
    var originUploaded: Boolean? = false
    var thumbUploaded: Boolean? = false


    companion object {

    }

    /**
     * Index 0 holds the origin copy (rename) and index 1 the thumb copy (thumbRename) built in
     * dealPic's upload lambda.
     */
    private val uploadUris = arrayOfNulls<Uri>(2)

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature has to run before setContentView; Android rejects feature requests
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        iBaseActivity.requestFullScreenAndLayoutStable(true)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_profile)
        // Registered before init() so events posted while the first refresh runs can reach the
        // subscribers; onDestroy unregisters.
        EventBusUtils.register(this)
        init()
        // Runs after init(), so these listeners replace the ones init() set on the same views.
        // ll_akid then opens the nickname editor (57) instead of onAsimIdClick,
        // layout_email_address opens the remark editor (58) instead of onEmailClick, and
        // tv_signature forwards to the remark editor instead of onProfileInfoClick.
        initListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    private fun initListeners() {
        findViewById<LinearLayout>(ViewIds.layout_email_address).setOnClickListener { onRemarkEditClick(it) }
        findViewById<LinearLayout>(ViewIds.ll_akid).setOnClickListener { onNicknameEditClick(it) }
        findViewById<EmojiconTextView>(ViewIds.tv_nickname).setOnClickListener { onNicknameTextClick(it) }
        findViewById<CustomTextView>(ViewIds.tv_signature).setOnClickListener { onSignatureTextClick(it) }
    }

    /**
     * Does nothing when no dialog has been created yet.
     */
    private fun dismissProgressDialog() {
        if (null != progressDialog) {
            progressDialog!!.dismiss()
        }
    }

    private fun showProgressDialog() {
        // Replaces any earlier dialog reference, so later dismiss calls reach only the newest one.
        progressDialog = AKeyPGDialog(context)
        progressDialog!!.setHintText(LocalizedStringUtil.getString(context, StringIds.avatar_uploading))

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(userIndex: PublicSetResult?) {
        dismissProgressDialog()
        if (userIndex == null) {
            return
        }
        val code = userIndex.code

        if (userIndex.success) {
            // Backticks only name the local; it shadows the activity's user field for the rest of
            // this branch.
            val `user` = UserManager.getInstance().userMe
            if (`user` == null) {
                Log.w("ProfileActivity", "user is null cancel")
                return
            }
            // The server's version code is stored on userMe and also recorded under
            // "my_public_info" below, so a later sync compares against the new version.
            user.versionCode = userIndex.response.versioncode
            // Caches the uploaded bitmap under the thumb URL key so the avatar can be drawn
            // without fetching it again.
            GlideImageManager.getInstance().addIntoMap(user.headImgThumb, user.headImg)

            UserManager.getInstance().userMe = user// 将上传的bitmap更新到缓存

            SyncManager.getSingleton().updateSyncInfo("my_public_info", user.versionCode)

            refreshUserInfo()
        } else {
            // 更新失败
            if (code == 1) {
                // Code 1 is what the avatar upload paths post, so it gets the avatar-specific
                // message; any other code gets the general profile-update failure message.
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, StringIds.update_avatar_fail)))
            } else {
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, StringIds.update_user_me_fail)))
            }
        }
    }

    // 处理返回的图片
    private fun dealPic(uri: Uri?, user: User) {
        // Shadows the parameter so it can be reassigned. A null uri falls back to the crop output
        // file, so the decode and both copies below always read from a concrete source.
        var uri = uri
        Log.i("ProfileActivity", "string u1ri :$uri")
        if (null == uri) {
            uri = Uri.fromFile(File(FileUtil.getImagePickCropAndroidR()))
        }

        avatarBitmap = if (uri == null) {
            FileUtil.readBitmapFromLocalFile(FileUtil.getImagePickCropAndroidR())
        } else {
            FileUtil.readBitmapFromLocalFile(uri)
        }
        // The same temp path is returned for every crop until an upload completes, so repeated
        // crops overwrite one origin file.
        val avatarPath = ensureAvatarTempPath()
        val thumbPath = FileUtil.getAvatarTempImageNameForThumb()
        try {
            try {
                // Vault paths are written through BitmapUtils and leave avatarFile unchanged;
                // other paths get a PNG through a FileOutputStream, where the quality value of 100
                // has no effect because PNG is lossless.
                if (FileUtil.isVaultPath(avatarPath)) {
                    BitmapUtils.saveBitmapFile(avatarBitmap, avatarPath)
                } else {
                    avatarFile = File(avatarPath!!)
                    avatarStream = FileOutputStream(avatarFile!!)
                    avatarBitmap!!.compress(Bitmap.CompressFormat.PNG, 100, avatarStream!!)
                }
                if (FileUtil.isVaultPath(thumbPath)) {
                    BitmapUtils.saveBitmapFile(avatarBitmap, thumbPath)
                } else {
                    thumbFile = File(thumbPath)
                    thumbStream = FileOutputStream(thumbFile!!)
                    avatarBitmap!!.compress(Bitmap.CompressFormat.PNG, 100, thumbStream!!)
                }
            } catch (e: Exception) {
                // A write failure is only logged; the copy step below still runs, using the
                // content URI first.
                e.printStackTrace()
            }

        } finally {
            // Closes whichever stream fields are non-null. An IOException from the first close
            // skips the second.
            if (avatarStream != null || thumbStream != null) {
                try {
                    avatarStream?.close()
                    thumbStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
        // When a vault write left the file fields unset, both point at the crop output so the
        // names and deletes below have a File to use.
        if (avatarFile == null) {
            avatarFile = File(FileUtil.getImagePickCropAndroidR())
        }
        if (thumbFile == null) {
            thumbFile = File(FileUtil.getImagePickCropAndroidR())
        }

        // The cache copy name joins the cache path, username, current time, "_" and the file name,
        // e.g. user "alice" and file "a.png" give <cache>alice<time>_a.png. Each name calls
        // getRightTime on its own.
        var rename = FileUtil.getGlobalCachePath() + AppConfigManager.getInstance().username +
                DateUtils.getRightTime() + "_" + this.avatarFile!!.getName()
        val thumbRename = FileUtil.getGlobalCachePath() + AppConfigManager.getInstance().username +
                DateUtils.getRightTime() + "_" + this.thumbFile!!.getName()
        try {
            // Opens a separate input stream for each copy, because one stream is consumed by the
            // first copy. If the URI copy fails, the files written above are copied instead.
            FileUtil.copyFile(contentResolver.openInputStream(uri!!), rename)
            FileUtil.copyFile(contentResolver.openInputStream(uri), thumbRename)
        } catch (e1: Exception) {
            Log.i("ProfileActivity", "copyFile failed," + e1.message)
            e1.printStackTrace()

            try {
                FileUtil.copyFile(File(avatarPath!!), rename)
                FileUtil.copyFile(File(thumbPath), thumbRename)
            } catch (e: Throwable) {
                Log.i("ProfileActivity", "copyFile2 failed," + e.message)
                e.printStackTrace()
                // When both copy attempts fail, the temp files are deleted and a code-1 failure is
                // posted, which shows the avatar-failure toast. Execution still continues to the
                // check and upload below.
                if (null != progressDialog) {
                    progressDialog!!.dismiss()
                }
                avatarFile!!.delete()
                thumbFile!!.delete()
                EventBus.getDefault().post(PublicSetResult(false, 1, null))
            }

        }

        // Shared by every path below that goes ahead with the upload. It fills uploadUris, creates
        // the dialog and passes a clone of the user to the callback, which later posts UserIndex
        // with it. The trailing Unit gives every call the same return type.
        val upload = {
            uploadUris[0] = Uri.fromFile(File(rename))
            uploadUris[1] = Uri.fromFile(File(thumbRename))
            Log.i("ProfileActivity", File(rename).exists().toString() + "," + File(thumbRename).exists())
            Log.i("ProfileActivity", "headlwx is " + uploadUris[0] + "8888\n" + uploadUris[1])
            showProgressDialog()
            val clone = user.clone()
            CloudFileUploader(context, uploadUris, AvatarUploadCallback(this@ProfileActivity, clone)).exec()
            Unit
        }
        val file = File(rename)

        // On the main thread the token request runs on the io scheduler and delivers on the main
        // thread. From any other thread it is subscribed where it is called.
        val observable = if (Thread.currentThread().id == Looper.getMainLooper().thread.id) {
            AkeyChatUtils.getCheckApiToken("image").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        } else {
            AkeyChatUtils.getCheckApiToken("image")
        }
        // A return_code of 0 runs checkImage on the cache copy. A result code from 501 to 550
        // shows check_failed_hint and skips the upload; any other code uploads, e.g. 550 blocks
        // while 551 proceeds. Errors, exceptions and a non-zero token code also upload, and each
        // stage logs its code to AKCCheckPoint, tagged t=1 for the check and t=0 for the token.
        observable.subscribe({ aKeyChatResponse ->
            if (aKeyChatResponse.return_code == 0) { //获取到了token
                try {

                    AkeyChatUtils.checkImage(aKeyChatResponse, file, file.name).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ result ->
                        if (result.getCode() in 501..550) {
                            iBaseActivity.showToast(StringIds.check_failed_hint)
                        } else {
                            upload()
                        }
                        AKCCheckPoint.aliyunLog(mapOf("t" to "1", "res" to result.getCode().toString()), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IMG_RECOGNITION.value)
                    }) { throwable ->
                        throwable.printStackTrace()
                        upload()
                    }
                } catch (ex: Throwable) {
                    ex.printStackTrace()
                    upload()
                }

            } else { //获取token失败,不进行图片识别
                upload()
            }
            AKCCheckPoint.aliyunLog(mapOf("t" to "0", "res" to aKeyChatResponse.return_code.toString()), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IMG_RECOGNITION.value)
        }) { throwable ->
            throwable.printStackTrace()
            upload()
        }
    }


    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    //禁止修改基本信息时，不允许用户改以下信息
    private fun updateEditableState() {
        // True unless the config forbids editing basic info. It is reapplied at the end of every
        // refreshUserInfo; safe calls skip views absent from the layout.
        val b = !AppConfigManager.getInstance().isForbiddenModifyBasicInfo
        val views = listOf(
                this.findViewById<CustomTextView>(ViewIds.tv_asimid),
                this.findViewById<EmojiconTextView>(ViewIds.tv_nickname),
                this.findViewById<CustomTextView>(ViewIds.tv_location),
                this.findViewById<CustomTextView>(ViewIds.tv_cellphone),
                this.findViewById<LinearLayout>(ViewIds.ll_akid),
                this.findViewById<ImageView>(ViewIds.iv_modify),
                this.findViewById<CustomTextView>(ViewIds.tv_signature),
                this.findViewById<LinearLayout>(ViewIds.layout_org),
                this.findViewById<LinearLayout>(ViewIds.layout_email_address))
        views.forEach { t ->
            t?.isEnabled = b
            t?.isClickable = b
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(themeUrl: ThemeUrl) {
        // Uses the support flag carried by the event rather than the config value that
        // refreshUserInfo reads.
        updateDlpIcon(themeUrl.support)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eventHolder: UserHolder) {
        refreshUserInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(mainEvent: UserInfoRefreshEvent) {
        refreshUserInfo()
    }

    private fun onAsimIdUpdated(asimId: String?) {}

    private fun onLayoutReady() {}

    private fun ensureAvatarTempPath(): String? {
        // Derived from the username only when unset, so it stays stable until AvatarUploadCallback
        // clears it after a successful upload.
        if (avatarTempPath == null) {
            avatarTempPath = FileUtil.getAvatarTempImageName(AppConfigManager.getInstance().username)
        }
        return avatarTempPath
    }

    private fun onBackClick(v: View) {
        finish()
    }

    private fun onCellphoneClick(v: View) {
        // Guards run in order: a forbidden edit returns silently, the SMS service being off only
        // logs, and off-server mode shows a dialog. Only then is identity verification opened.
        if (AppConfigManager.getInstance().isForbiddenModifyBasicInfo) {
            return
        }
        if (!AppConfigManager.isSupportSmsService()) {
            Log.w("ProfileActivity", "sms service is off")
            return
        }
        if (AppConfigManager.getInstance().isOffServerModel) {
            AkeyChatUtils.showServerOffDialog(this)
            return
        }
        val intent = Intent(this, IdentityVerifyActivity::class.java)
        startActivity(intent)
    }

    private fun onRegionClick(v: View) {
        val user = UserManager.getInstance().userMe

        if (user == null) {
            Log.w("ProfileActivity", "user me is null-region")
            return
        }

        val intent = Intent()
        intent.setClass(context, LocationProvinceActivity::class.java)
        // Sends the current region, or "" when none is set, under request code 1; branch 1 of
        // onActivityResult stores the result.
        var location = user.region
        if (null == location) {
            location = ""
        }
        intent.putExtra("location", location)
        startActivityForResult(intent, 1)
    }

    private fun onRegionLabelClick(v: View) {
        findViewById<LinearLayout>(ViewIds.layout_location)?.performClick()
    }

    private fun onRegionValueClick(v: View) {
        findViewById<LinearLayout>(ViewIds.layout_location)?.performClick()
    }

    private fun onAsimIdClick(v: View) {
        if (AppConfigManager.getInstance().isOffServerModel) {
            AkeyChatUtils.showServerOffDialog(this)
            return
        }
        val intent = Intent(context, ModifyAsimIdActivity::class.java)
        intent.putExtra("user_jid", UserManager.getInstance().userMe.jid)
        // Request code 52 is read back in onActivityResult, which updates the akeyId on this.user
        // and userMe.
        startActivityForResult(intent, 52)
    }

    private fun onAsimIdLabelClick(v: View) {
        findViewById<LinearLayout>(ViewIds.ll_akid)?.performClick()
    }

    private fun onAsimIdValueClick(v: View) {
        findViewById<LinearLayout>(ViewIds.ll_akid)?.performClick()
    }

    private fun onEmailClick(v: View) {
        if (AppConfigManager.getInstance().isOffServerModel) {
            AkeyChatUtils.showServerOffDialog(this)
            return
        }
        // Passes the current email under request code 26. Branch 26 reads the new value from the
        // "extra_default_content" extra.
        UserInfoModActivity.startForResult(this@ProfileActivity, 26, this@ProfileActivity.user?.emailAddress)
    }

    private fun onEmailLabelClick(v: View) {
        findViewById<LinearLayout>(ViewIds.layout_email_address)?.performClick()
    }

    private fun onEmailValueClick(v: View) {
        findViewById<LinearLayout>(ViewIds.layout_email_address)?.performClick()
    }

    private fun onCellphoneLabelClick(v: View) {
        findViewById<LinearLayout>(ViewIds.layout_cellphone)?.performClick()
    }

    private fun onCellphoneValueClick(v: View) {
        findViewById<LinearLayout>(ViewIds.layout_cellphone)?.performClick()
    }

    private fun onAvatarClick(v: View) {
        // The chooser's outcome comes back to onActivityResult as REQUEST_PICK_IMAGE or
        // REQUEST_CAPTURE_IMAGE.
        AkeyChatUtils.showDialogChooseImage(iBaseActivity)
    }

    private fun onProfileInfoClick(v: View) {
        // Off-server mode is checked before the edit-forbidden flag, so in off-server mode the
        // dialog appears even when edits are forbidden.
        if (AppConfigManager.getInstance().isOffServerModel) {
            AkeyChatUtils.showServerOffDialog(this)
            return
        }
        if (AppConfigManager.getInstance().isForbiddenModifyBasicInfo) {
            Log.w("ProfileActivity", "forbidden modify basic info")
            return
        }
        val me = UserManager.getInstance().userMe

        if (null == me) {
            Log.w("ProfileActivity", "user me is null-nick")
            return
        }
        val intent = Intent()
        intent.setClass(context, UserInfoModActivity::class.java)
        intent.putExtra("mod_type", 2)
        intent.putExtra("nickname", me.nickName)
        // A null gender and an empty remark are both sent as "", which branch 2 of
        // onActivityResult treats as "no gender change" when it compares the results.
        intent.putExtra("gender", if (me.gender == null) "" else me.gender)
        val remark = me.remark
        intent.putExtra("from_name", me.name)
        var finalRemark: String? = if (!TextUtils.isEmpty(remark)) {
            remark
        } else {
            ""
        }
        intent.putExtra("remark", finalRemark)
        // Mod type 2 edits nickname, gender and remark together; request code 2 routes the result.
        startActivityForResult(intent, 2)
    }

    private fun onOrgClick(v: View) {
        // When editing is forbidden the tap is ignored; updateEditableState also disables this row
        // then.
        if (!AppConfigManager.getInstance().isForbiddenModifyBasicInfo) {
            AkeyChatUtils.startOrgEditActivity("set_department", this)
        }
    }

    private fun onLabelClick(v: View) {
        AkeyChatUtils.startLabelActivity(iBaseActivity)
    }

    private fun onLabelTitleClick(v: View) {
        findViewById<LinearLayout>(ViewIds.layout_label)?.performClick()
    }

    private fun onLabelListClick(v: View) {
        findViewById<LinearLayout>(ViewIds.layout_label)?.performClick()
    }

    private fun init() {
        findViewById<ImageView>(ViewIds.back)!!.setOnClickListener { v -> onBackClick(v) }

        initTranslucentTitle()

        findViewById<LinearLayout>(ViewIds.layout_cellphone)!!.setOnClickListener { v -> onCellphoneClick(v) }

        findViewById<CustomTextView>(ViewIds.tv_cellphone_label)?.setOnClickListener { v -> onCellphoneLabelClick(v) }

        findViewById<CustomTextView>(ViewIds.tv_cellphone)?.setOnClickListener { v -> onCellphoneValueClick(v) }

        findViewById<CircleImageView>(ViewIds.iv_avatar)?.setOnClickListener { v -> onAvatarClick(v) }
        // One listener shared by the signature text, the modify icon and the edit row.
        // initListeners later replaces the one on tv_signature.
        val clickListener = View.OnClickListener { v -> onProfileInfoClick(v) }

        findViewById<android.widget.LinearLayout>(ViewIds.layout_org)?.setOnClickListener { v -> onOrgClick(v) }

        findViewById<android.widget.LinearLayout>(ViewIds.layout_label)?.setOnClickListener { v -> onLabelClick(v) }

        findViewById<CustomTextView>(ViewIds.tv_label_label)?.setOnClickListener { v -> onLabelTitleClick(v) }

        findViewById<RecyclerView>(ViewIds.mRVLabels)?.setOnClickListener { v -> onLabelListClick(v) }

        findViewById<CustomTextView>(ViewIds.tv_signature)?.setOnClickListener(clickListener)

        findViewById<ImageView>(ViewIds.iv_modify)?.setOnClickListener(clickListener)

        findViewById<RelativeLayout>(ViewIds.rl_to_edit)?.setOnClickListener(clickListener)
        // The location row is hidden from the start, and its listeners below stay wired to it.
        findViewById<LinearLayout>(ViewIds.layout_location)?.gone()
        findViewById<LinearLayout>(ViewIds.layout_location)?.setOnClickListener { v -> onRegionClick(v) }

        findViewById<CustomTextView>(ViewIds.tv_location_label)?.setOnClickListener { v -> onRegionLabelClick(v) }

        findViewById<CustomTextView>(ViewIds.tv_location)?.setOnClickListener { v -> onRegionValueClick(v) }

        findViewById<android.widget.LinearLayout>(ViewIds.ll_akid)?.setOnClickListener { v -> onAsimIdClick(v) }

        findViewById<CustomTextView>(ViewIds.tv_asimidlabel)?.setOnClickListener{ v -> onAsimIdLabelClick(v) }

        findViewById<CustomTextView>(ViewIds.tv_asimid)?.setOnClickListener { v -> onAsimIdValueClick(v) }

        findViewById<LinearLayout>(ViewIds.layout_email_address)!!.setOnClickListener { v -> onEmailClick(v) }

        findViewById<CustomTextView>(ViewIds.tv_email_address_label)?.setOnClickListener { v -> onEmailLabelClick(v) }

        findViewById<CustomTextView>(ViewIds.tv_email_address)?.setOnClickListener { v -> onEmailValueClick(v) }

        // With no server configured the server id line is hidden; otherwise it shows the localized
        // label and the enterprise id.
        if (AppConfigManager.getInstance().server == null) {
            this.findViewById<CustomTextView>(ViewIds.server_id).gone()
        } else {
            this.findViewById<CustomTextView>(ViewIds.server_id).text = (LocalizedStringUtil.getString(context, StringIds.login_server_id) + " " + AppConfigManager.getInstance().server.enterpriseId)
        }

        // Creates labelAdapter before the first refresh, because updateLabels only adds data when
        // the adapter exists.
        initLabelList()

        this.refreshUserInfo()

        onLayoutReady()
    }

    private fun onNicknameEditClick(v: View) {
        val intent = Intent(context, ModifyUserInfoActivity::class.java)
        // The integer 57 is sent as the "user_jid" extra and also used as the request code; branch
        // 57 stores the returned nickname.
        intent.putExtra("user_jid", 57)
        startActivityForResult(intent, 57)
    }

    private fun onRemarkEditClick(v: View) {
        val intent = Intent(context, ModifyUserInfoActivity::class.java)
        // Same pattern with 58; branch 58 stores the returned remark.
        intent.putExtra("user_jid", 58)
        startActivityForResult(intent, 58)
    }

    private fun onNicknameTextClick(v: View) {
        // Forwards to ll_akid, whose listener after initListeners is onNicknameEditClick.
        findViewById<LinearLayout>(ViewIds.ll_akid).performClick()
    }

    private fun onSignatureTextClick(v: View) {
        // Forwards to layout_email_address, whose listener after initListeners is
        // onRemarkEditClick.
        findViewById<LinearLayout>(ViewIds.layout_email_address).performClick()
    }

    private fun initLabelList() {
        val flexboxLayoutManager = FlexboxLayoutManager(this)
        //设置是否换行
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP)

        findViewById<RecyclerView>(ViewIds.mRVLabels).layoutManager = flexboxLayoutManager
        labelAdapter = LabelAdapter(this)
        findViewById<RecyclerView>(ViewIds.mRVLabels).adapter = labelAdapter
        labelAdapter?.setOnItemClickListener({ v -> onLabelAdapterItemClick(v) })
    }

    private fun onLabelAdapterItemClick(v: View) {
        AkeyChatUtils.startLabelActivity(iBaseActivity)
    }


    private fun initTranslucentTitle() {
        setTitleRefreshSkipped(true)
        // The back arrow and title on the translucent header, separate from the back view wired in
        // init.
        findViewById<ImageView>(ViewIds.iv_back_translucent).setOnClickListener {
            onTranslucentBackClick(it)
        }
        findViewById<CustomTextView>(ViewIds.tv_title_main_translucent).setText(LocalizedStringUtil.getString(context, StringIds.personal_info))
    }

    private fun onTranslucentBackClick(v: View) {
        this.finish()
    }


    private fun isDlpSupported(): Boolean {
        return AppConfigManager.getInstance().isSupportDLP
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, capture or crop resets AKApplication.isKeyReady, just as a finished
        // crop does; every other non-OK result is ignored.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == AkeyChatUtils.REQUEST_PICK_IMAGE || requestCode == AkeyChatUtils.REQUEST_CAPTURE_IMAGE || requestCode == AkeyChatUtils.REQUEST_CROP_IMAGE) {
                AKApplication.isKeyReady = false
            }
            return
        }
        // Works on a clone of this.user, else of userMe, and returns when neither exists. The
        // clone is taken before any branch changes userMe.
        val cp_user = if (this.user != null) this.user!!.clone() else if (UserManager.getInstance().userMe != null) UserManager.getInstance().userMe!!.clone() else null
            ?: return
        var result: String? = null
        var nickName: String? = null
        var res: String? = null
        when (requestCode) {
            AkeyChatUtils.REQUEST_CROP_IMAGE -> {
                AKApplication.isKeyReady = false
                if (data != null) {
                    val uri = data.data
                    Log.i("ProfileActivity", "string u1ri :$uri")
                    // A crop result without a data URI falls back to the crop output file, which
                    // dealPic would also use.
                    dealPic(uri ?: Uri.fromFile(File(FileUtil.getImagePickCropAndroidR())), cp_user)
                }
            }

            AkeyChatUtils.REQUEST_PICK_IMAGE -> if (data != null) {
                val uri = data.data
                // A resolvable file path is re-wrapped as a FileProvider URI; otherwise the picked
                // URI is cropped as returned.
                val realPath = FileUtil.getPath(this, uri)
                val newUri = if (realPath != null && realPath.isNotEmpty()) {
                    AkeyChatUtils.getUriByFileProvider(this, File(realPath))
                } else {
                    uri
                }
                AkeyChatUtils.crop(newUri, Uri.fromFile(File(FileUtil.getImagePickCropAndroidR())),iBaseActivity)
            }

            AkeyChatUtils.REQUEST_CAPTURE_IMAGE -> {
                // The camera wrote to the configured tempPic. Without a FileProvider URI for it
                // nothing happens; otherwise the temp path is fixed before cropping into the crop
                // file.
                val newUri = AkeyChatUtils.getUriByFileProvider(this, File(AppConfigManager.getInstance().tempPic)) ?: return

                Log.i("ProfileActivity", "crop :$newUri")
                avatarTempPath = ensureAvatarTempPath()
                AkeyChatUtils.crop(newUri, Uri.fromFile(File(FileUtil.getImagePickCropAndroidR())),iBaseActivity)
            }

            1 -> {
                result = data!!.getStringExtra("location")
                // Only userMe is changed here; the screen is redrawn by a later refresh event.
                UserManager.getInstance().userMe!!.region = result
                Log.d("ProfileActivity", "mod region:" + UserManager.getInstance().userMe)
                EventBus.getDefault().post(UserIndex(cp_user, 3))
            }

            2 -> {
                nickName = data!!.getStringExtra("nickname")
                res = data.getStringExtra("gender")
                val newRemark = data.getStringExtra("remark")
                val userMe = UserManager.getInstance().userMe
                Log.i("ProfileActivity", "nick " + nickName + ",gender " + res + ",remark " + newRemark + ",\n " +
                        userMe!!.nickName + "," + userMe.gender + "," + userMe.remark)
                // A new nickname also takes the returned gender unless it is "". With the same
                // nickname, a different gender is stored alone, e.g. same nick and "Male" against
                // null posts one update with code 4.
                if (nickName != UserManager.getInstance().userMe!!.nickName) {
                    if (res != "") {
                        UserManager.getInstance().userMe!!.gender = res
                    }
                    UserManager.getInstance().userMe!!.nickName = nickName
                    EventBus.getDefault().post(UserIndex(cp_user, 4))
                } else if (UserManager.getInstance().userMe!!.gender != res) {
                    UserManager.getInstance().userMe!!.gender = res
                    EventBus.getDefault().post(UserIndex(cp_user, 4))
                }

                val pref = getSharedPreferences("simple_data", Context.MODE_PRIVATE)
                // These two remark values switch the is_project_mode flag in the "simple_data"
                // preferences, show a toast and return without saving the remark.
                if ("*#*#debug#*#*" == newRemark) {
                    pref.edit().putBoolean("is_project_mode", true).apply()
                    iBaseActivity.showToast(StringIds.enter_project_mode)
                    return
                }
                if ("*#*#undebug#*#*" == newRemark) {
                    pref.edit().putBoolean("is_project_mode", false).apply()
                    iBaseActivity.showToast(StringIds.exit_project_mode)
                    return
                }

                // The remark is saved and posted only when it differs from the stored one,
                // including a change to empty.
                if (newRemark != UserManager.getInstance().userMe!!.remark) {
                    Log.d("ProfileActivity", "mod remark result:$newRemark")
                    if (TextUtils.isEmpty(newRemark)) {
                        UserManager.getInstance().userMe!!.remark = newRemark
                        EventBus.getDefault().post(UserIndex(cp_user, 2))
                    } else {
                        UserManager.getInstance().userMe!!.remark = newRemark
                        EventBus.getDefault().post(UserIndex(cp_user, 2))
                    }
                }
            }

            52 -> {
                asimId = data!!.getStringExtra("modify_asim_id")
                // An empty or missing id changes nothing and shows no toast.
                if (!TextUtils.isEmpty(asimId)) {
                    Log.d("ProfileActivity", "asim_id :$asimId")
                    findViewById<CustomTextView>(ViewIds.tv_asimid).setText(asimId)
                    EventBus.getDefault().post(OptionalText("update.akeyid"))
                    this.user!!.akeyId = asimId
                    UserManager.getInstance().userMe!!.akeyId = asimId
                    onAsimIdUpdated(asimId)
                    iBaseActivity.showToast(StringIds.set_asimid_ok)
                }
            }
            57 -> {
                // Stored without comparing to the old nickname, so returning the same value still
                // posts an update.
                val newNickName = data!!.getStringExtra("nickname")
                UserManager.getInstance().userMe!!.nickName = newNickName
                EventBus.getDefault().post(UserIndex(cp_user, 4))
            }

            58 -> {
                val newRemark = data!!.getStringExtra("remark")

                // Same comparison as the remark handling in branch 2, without the project-mode
                // values.
                if (newRemark != UserManager.getInstance().userMe!!.remark) {
                    Log.d("ProfileActivity", "mod remark result:$newRemark")
                    if (TextUtils.isEmpty(newRemark)) {
                        UserManager.getInstance().userMe!!.remark = newRemark
                        EventBus.getDefault().post(UserIndex(cp_user, 2))
                    } else {
                        UserManager.getInstance().userMe!!.remark = newRemark
                        EventBus.getDefault().post(UserIndex(cp_user, 2))
                    }
                }
            }

            26 -> {
                // Branches 26 to 30 share one shape: read "extra_default_content", which may be
                // null, store it in a different userMe field and post UserIndex with that field's
                // code.
                UserManager.getInstance().userMe!!.setEmailAddress(data?.getStringExtra("extra_default_content"))
                Log.d("ProfileActivity", "mod email:" + UserManager.getInstance().userMe)
                EventBus.getDefault().post(UserIndex(cp_user, 24))
            }
            27 -> {
                UserManager.getInstance().userMe!!.setWeChatNick(data?.getStringExtra("extra_default_content"))
                Log.d("ProfileActivity", "mod wechat:" + UserManager.getInstance().userMe)
                EventBus.getDefault().post(UserIndex(cp_user, 25))
            }
            28 -> {
                UserManager.getInstance().userMe!!.setBdsId(data?.getStringExtra("extra_default_content"))
                Log.d("ProfileActivity", "mod bds:" + UserManager.getInstance().userMe)
                EventBus.getDefault().post(UserIndex(cp_user, 32))
            }
            29 -> {
                UserManager.getInstance().userMe!!.setThurayaId(data?.getStringExtra("extra_default_content"))
                Log.d("ProfileActivity", "mod thuraya:" + UserManager.getInstance().userMe)
                EventBus.getDefault().post(UserIndex(cp_user, 33))
            }

            30 -> {
                UserManager.getInstance().userMe!!.setWhatsAppId(data?.getStringExtra("extra_default_content"))
                Log.d("ProfileActivity", "mod whatsapp:" + UserManager.getInstance().userMe)
                EventBus.getDefault().post(UserIndex(cp_user, 34))
            }

        }
    }

    private fun refreshUserInfo() {
        // this.user always mirrors what is displayed: userMe, then the locally stored user for the
        // configured username. If both are null, UserMeMissingEvent is sent and the views keep
        // their previous content.
        var user = UserManager.getInstance().userMe
        this.user = user
        if (null == user) {
            Log.w("ProfileActivity", "getUserMe is null so need not update my info.")
            user = UserManager.getInstance().getLocalUserMe(AppConfigManager.getInstance().username)
            this.user = user
            if (null == user) {
                Log.w("ProfileActivity", " dbUser is null so need not update my info.")
                EventBusUtils.sendEvent(UserMeMissingEvent())
                return
            }
        }

        GlideImageManager.getInstance().displayUserAvatar(user, this.findViewById(ViewIds.iv_avatar))


        updateDlpIcon(isDlpSupported())
        asimId = user.akeyId
        // An empty akeyId shows the "not set" text in gray.
        if (!TextUtils.isEmpty(asimId)) {
            if (asimId!!.isNotEmpty()) {
                findViewById<CustomTextView>(ViewIds.tv_asimid).text = asimId
            }
        } else {
            findViewById<CustomTextView>(ViewIds.tv_asimid).setText(LocalizedStringUtil.getString(context, StringIds.asimid_not_set))

            findViewById<CustomTextView>(ViewIds.tv_asimid)?.setTextColorCompat(ColorRes2.gray_99)
        }

        val nickName = user.nickName

        // A null nickname hides the view, while an empty one is still shown as empty text.
        if (null == nickName) {
            findViewById<EmojiconTextView>(ViewIds.tv_nickname).gone()
        } else {
            val tv = findViewById<EmojiconTextView>(ViewIds.tv_nickname)
            if (null != tv) {
                tv.text = nickName

                tv.isSelected = true
            } else {
                Log.w("ProfileActivity", "my nick name txt is null ,so pls check your code")
            }
        }

        val gender = user.gender
        // No gender clears the nickname view's compound drawables. Female and Male pick their icon
        // by comparing against the enum names, and any other value hides iv_sex.
        if (gender == null) {
            findViewById<AppCompatTextView>(ViewIds.tv_nickname).setCompoundDrawables(null, null, null, null)
        } else {


            if (user.gender == Akeychat.Sex.Female.toString()) {
                findViewById<ImageView>(ViewIds.iv_sex).setImageResource(DrawableRes2.ic_female_white)
            } else if (user.gender == Akeychat.Sex.Male.toString()) {
                findViewById<ImageView>(ViewIds.iv_sex).setImageResource(DrawableRes2.ic_male_white)
            } else {
                findViewById<ImageView>(ViewIds.iv_sex).gone()
            }
        }


        // A new OrgDepAdapter with ProfileOrgItemClickListener is built on each refresh. The
        // list's visibility follows user.newGroup, while the gray "unset" text is shown when
        // getNewGroupData returns null or empty.
        val newGroupData = OrgDepartmentManger.getNewGroupData(user)
        if (newGroupData != null && newGroupData.isNotEmpty()) {
            findViewById<CustomTextView>(ViewIds.tv_org)?.setTextColorCompat(ColorRes2.black_33)
            val organizationAdapter = OrgDepAdapter(this@ProfileActivity, false)
            organizationAdapter.onViewClickListener = ProfileOrgItemClickListener()
            findViewById<RecyclerView>(ViewIds.rv_profile_organization).adapter = organizationAdapter
            organizationAdapter.addData(user.newGroup)
            if (user.newGroup.isEmpty()) {
                findViewById<RecyclerView>(ViewIds.rv_profile_organization).gone()
            } else {
                findViewById<RecyclerView>(ViewIds.rv_profile_organization).visible()
            }
        } else {
            findViewById<CustomTextView>(ViewIds.tv_org)?.setText(LocalizedStringUtil.getString(context, StringIds.unset))
            findViewById<CustomTextView>(ViewIds.tv_org)?.setTextColorCompat(ColorRes2.gray_99)
        }

        updateLabels()

        // The text is set first and visibility then follows it, so an empty or missing remark
        // hides the signature line.
        if (!StringUtils2.isEmptyString(user.remark)) {
            findViewById<CustomTextView>(ViewIds.tv_signature).setText(user.remark)
        } else {
            findViewById<CustomTextView>(ViewIds.tv_signature).setText("")
        }
        if (findViewById<CustomTextView>(ViewIds.tv_signature).text.isNullOrEmpty()) {
            findViewById<CustomTextView>(ViewIds.tv_signature).gone()
        } else {
            findViewById<CustomTextView>(ViewIds.tv_signature).visible()
        }

        // Region and email follow the same rule: a value is shown in black_33, and missing or
        // empty shows the "unset" string in gray_99.
        if (!StringUtils2.isEmptyString(user.region)) {
            findViewById<CustomTextView>(ViewIds.tv_location).setText(user.region)
            findViewById<CustomTextView>(ViewIds.tv_location)?.setTextColorCompat(ColorRes2.black_33)
        } else {
            findViewById<CustomTextView>(ViewIds.tv_location).setText(LocalizedStringUtil.getString(context, StringIds.unset))
            findViewById<CustomTextView>(ViewIds.tv_location)?.setTextColorCompat(ColorRes2.gray_99)
        }

        if (user.emailAddress.isNullOrEmpty()) {
            findViewById<CustomTextView>(ViewIds.tv_email_address)?.setText(LocalizedStringUtil.getString(context, StringIds.unset))
            findViewById<CustomTextView>(ViewIds.tv_email_address)?.setTextColorCompat(ColorRes2.gray_99)
        } else {
            findViewById<CustomTextView>(ViewIds.tv_email_address)?.setText(user.emailAddress)
            findViewById<CustomTextView>(ViewIds.tv_email_address)?.setTextColorCompat(ColorRes2.black_33)
        }

        val phone = user.phone

        // The country looked up from the phone number decides how newShowPhone formats it.
        val showPhone = AppConfigManager.getInstance().getCountryBeanByPhone(phone)
        findViewById<CustomTextView>(ViewIds.tv_cellphone).text = AkeyChatUtils.newShowPhone(phone, showPhone)
        // Runs last so the enabled state is reapplied after every redraw; the ll_id row is then
        // hidden on each refresh.
        updateEditableState()
        find<View>(this, ViewIds.ll_id).gone()
    }

    private fun updateDlpIcon(isSupported: Boolean) {
        val imageViewUserDlp = findViewById<ImageView>(ViewIds.mIVUserDLP)
        DLPManger.setUserDLPIcon(imageViewUserDlp, isSupported)
    }

    private fun updateLabels() {
        // Reads the user stored by refreshUserInfo, so before the first refresh or after a failed
        // lookup the label views are left as they were.
        if (user == null) {
            Log.e("ProfileActivity", "user label is not set mUser == null")
            return
        }
        val labelsUnset = findViewById<TextView>(ViewIds.tv_labels_unset)
        if (labelsUnset != null) {
            labelsUnset.setTextColorCompat(ColorRes2.gray_99)
        }
        // A null label array and an empty one both hide the list and show the gray "unset" text;
        // only a non-empty array is passed to labelAdapter.
        if (user!!.labelArray == null) {
            findViewById<RecyclerView>(ViewIds.mRVLabels).gone()
            if (labelsUnset != null) {
                labelsUnset.visible()
            }
            Log.w("ProfileActivity", "mUser.getLabelArray() == null ")
            return

        }
        if (!user!!.labelArray.isEmpty()) {
            findViewById<RecyclerView>(ViewIds.mRVLabels).visible()
            findViewById<TextView>(ViewIds.tv_labels_unset)?.gone()
            labelAdapter?.addData(user?.labelArray)
        } else {
            findViewById<RecyclerView>(ViewIds.mRVLabels).gone()
            findViewById<TextView>(ViewIds.tv_labels_unset)?.visible()
        }
    }
}
