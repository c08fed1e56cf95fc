/*
 * Shows one member passed in by the list screen and lets the user deregister that member or send
 * them a friend request. onCreate fills the fields from the parcelable extra. The delete row opens
 * a confirm dialog whose confirm button calls deleteMember, and the server reply opens either a
 * success screen or a failure dialog. The success path and closing the failure dialog both post
 * MemberDeletedEvent, which the list screen uses to reload and which this screen also handles by
 * finishing. The add-friend path fetches the user in the background, keeps it in u, and completes
 * in onActivityResult.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import ak.im.event.MemberDeletedEvent
import ak.im.event.UserCount
import ak.im.module.BoxBean
import ak.im.module.BoxTalkMember
import ak.im.module.User
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.NoticeManager
import ak.im.sdk.manager.UserManager
import im.ui.view.CustomTextView
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.FileSizeUtil
import ak.im.utils.Log
import ak.im.utils.ResourceUtils
import ak.view.AKeyDialog
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.net2.BoxApi
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.gone
import app.util.visible
import ak.im.schedule.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.doAsync
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BoxTalkManageDetailActivity : BoxTalkManagerBaseActivity() {

    /**
     * Set once in onCreate and read by the UserCount handler to match the event's user against
     * this screen's member.
     */
    var member: BoxTalkMember? = null
    /**
     * Confirm dialog, built on first use and then reused; its button handlers stay bound to the
     * member given when it was built.
     */
    var dialog: AKeyDialog? = null
    var failedDialog: AKeyDialog? = null

    @SuppressLint("CheckResult")
    fun deleteMember(member : BoxTalkMember) {
        // Sends the action "cancel" with the member's username and the current access token; the
        // request runs on the io scheduler and both outcomes are handled on the main thread.
        val map = hashMapOf<String, Any>()
        map["username"] = member.username
        AkeyChatUtils.boxtalkBaseApi().create(BoxApi::class.java).boxMemberManagerBase(AppConfigManager.getInstance().accessToken,"cancel", map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ json -> handleDeleteResponse(member, json) }, lambda@ { e -> handleDeleteError(e) })
    }

    private fun handleDeleteResponse(member : BoxTalkMember, json : BoxBean) {
        // Every reply closes the confirm dialog before choosing a branch.
        dialog?.dismiss()
        // A return_code of 0 is success: the success screen gets the nickname, MemberDeletedEvent
        // makes the list reload, and this screen closes. Any other code shows the server's
        // description.
        if (json.return_code == 0){
            startActivity(Intent(this, BoxTalkDeleteSuccessActivity::class.java).apply {
                putExtra("name", member.nickname)
            })
            EventBusUtils.sendEvent(MemberDeletedEvent())
            finish()
        }else{
            showFailedDialog(json.description)
        }
    }

    private fun handleDeleteError(e : Throwable) {
        dialog?.dismiss()
        // An error whose message contains 404 gets an explanatory dialog; any other message, or a
        // null or empty one, only gets a toast.
        if (e.message != null && e.message!!.isNotEmpty()){
            if (e.message!!.contains("404")){
                showFailedDialog("密信盒子版本低，不支持注销账号，请联系客服升级密信盒子")
            }else{
                getIBaseActivity().showToast("注销失败")
            }
        }else {
            getIBaseActivity().showToast("注销失败")
        }
        e.printStackTrace()
    }

    fun showCancelDialog(member : BoxTalkMember) {
        if (dialog == null) {
            dialog = AKeyDialog(this).apply {
                setPositiveButton(ResourceUtils.getString(this@BoxTalkManageDetailActivity.context, StringIds.ca_revoke)) { v -> onConfirmRevokeClick(member, v)}
                setNegativeButton(ResourceUtils.getString(this@BoxTalkManageDetailActivity.context, StringIds.cancel)) { v -> onCancelRevokeClick(v) }
            }
        }

        // Title and message are set on every call, so a reused dialog still names the current
        // member.
        dialog?.setTitle("注销盒子成员 ${member.nickname}")
        dialog?.setMessage("注销后该账号将无法使用，30 天后将永久删除账号。如需恢复，可在密信盒子后台管理系统操作")
        dialog?.show()
    }

    fun showFailedDialog(description : String) {
        // Built once; the message is replaced on each call so a reused dialog shows the latest
        // failure.
        if (failedDialog == null) {
            failedDialog = AKeyDialog(this).apply {
                setPositiveButton(ResourceUtils.getString(this@BoxTalkManageDetailActivity.context, StringIds.know)) { v -> onFailedDialogConfirmClick(v) }
            }
        }

        failedDialog?.setMessage(description)
        failedDialog?.setTitle(AKApplication.getAppName())
        failedDialog?.show()
    }

    private fun onConfirmRevokeClick(member : BoxTalkMember, view : View){
        deleteMember(member)
    }

    private fun onCancelRevokeClick( view : View){
        dialog?.dismiss()
    }

    private fun onFailedDialogConfirmClick( view : View){
        // Closing the failure dialog also posts MemberDeletedEvent, so the list reloads and this
        // screen closes just as it does after a success.
        failedDialog?.dismiss()
        EventBusUtils.sendEvent(MemberDeletedEvent())
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_boxtalk_manage_detail)
        EventBusUtils.register(this)
        findViewById<ImageView>(ViewIds.mIVBack).setOnClickListener(this::onBackClick)
        // The list screen supplies this extra; without it the non-null assertion throws and the
        // screen fails to open.
        val member = intent.getParcelableExtra<BoxTalkMember>("member")!!
        this.member = member
        findViewById<CustomTextView>(ViewIds.name).text = member.nickname
        findViewById<CustomTextView>(ViewIds.count).text = member.akeyid
        // creationdate is parsed as a number; a non-numeric value is logged and the time field is
        // left blank.
        findViewById<CustomTextView>(ViewIds.time).text = try {
            FileSizeUtil.formatDate(member.creationdate.toLong())
        }catch (e : Exception){
            e.printStackTrace()
            Log.i("BoxTalkManageActivity", "time is error,${e.message}")
            ""
        }
        // Any register_type other than the three known values, including null or empty, gets the
        // fourth label.
        findViewById<CustomTextView>(ViewIds.way).text = when(member.register_type){
            "sync" -> "系统同步"
            "oss" -> "盒主添加"
            "app" -> "用户自行注册"
            else -> "接口注册"
        }

        findViewById<RelativeLayout>(ViewIds.delete).setOnClickListener { v ->  onDeleteClick(member, v)}

        // The box master cannot be deleted here, so the delete row is hidden and the master layout
        // is shown instead. For anyone else, the add-friend row appears only if they are not
        // already a friend.
        if (member.username.equals(AppConfigManager.getInstance().boxMasterName)){
            findViewById<RelativeLayout>(ViewIds.delete).gone()
            findViewById<RelativeLayout>(ViewIds.masterLayout).visible()
        }else{
            if (!UserManager.getInstance().isMyFriend(member.username)){
                findViewById<LinearLayout>(ViewIds.add_friend).visible()
                findViewById<LinearLayout>(ViewIds.add_friend).setOnClickListener { v -> onAddFriendClick(member, v) }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    private fun onBackClick(v: View) {
        finish()
    }

    private fun onDeleteClick(member : BoxTalkMember, v : View){
        showCancelDialog(member)
    }

    /**
     * Filled by onAddFriendClick from a background thread and read later in onActivityResult; it
     * stays null until a lookup succeeds.
     */
    var u : User ?= null

    private fun onAddFriendClick(member : BoxTalkMember, v : View){
        // The progress dialog is dismissed on the UI thread in both the success path and the
        // exception path.
        getIBaseActivity().showPGDialog("")
        doAsync {
            try {
                // Returns a map keyed by username; a null map or a missing key ends the flow
                // silently.
                val dialog = UserManager.getInstance().getStrangerFromServer(member.username)
                runOnUiThread { getIBaseActivity().dismissPGDialog() }
                if (dialog != null && dialog.containsKey(member.username)) {
                    u = dialog[member.username]
                    runOnUiThread {
                        AkeyChatUtils.addFriendByUser(u, getIBaseActivity())}
                }
            } catch (e: Throwable) {
                runOnUiThread { getIBaseActivity().dismissPGDialog() }
                AkeyChatUtils.logException(e)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Request code 50 carries optional verification tips and the target jid; an empty
                // tips string is passed on as null.
                50 -> {
                    var tips: String? = data?.getStringExtra("ver_tips_key")
                    val jid = data?.getStringExtra("aim_user")
                    Log.i(TAG, "modify user key,jid:$jid")
                    if (tips.isNullOrEmpty()) {
                        tips = null
                    }
                    // A result of -1 means the notice was not stored, and then no request is sent.
                    if (NoticeManager.getInstance().newAddFriendRequestNotice(u) != -1L) {
                        AkeyChatUtils.addUser(u, tips, true)
                    } else {
                        Log.d(TAG, "The database did not write data")
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MemberDeletedEvent) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: UserCount) {
        // Hides the add-friend row once the user named in the event matches this member.
        if (event.user != null && member != null && event.user!!.name.equals(member!!.username)){
            findViewById<LinearLayout>(ViewIds.add_friend).gone()
        }
    }

    companion object {
        val TAG: String = this::class.java.name
    }
}
