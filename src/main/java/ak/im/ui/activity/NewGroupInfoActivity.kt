/*
 * Shows one group chat's details and lets the user edit them. These include the avatar, name, ID,
 * owner, announcement, member count, the user's own nickname in the group, the mute and screenshot
 * switches and cloud storage capacity. A menu offers complaint, leave, copy, transfer ownership,
 * clearing messages and dissolving. onCreate resolves the group from the "aim_group" extra and
 * finishes if there is none, then init derives the owner and manager flags and binds every view
 * and listener. onResume checks again that the group exists, registers the broadcast receiver,
 * runs init again and queries capacity. Edits return from editor screens through onActivityResult
 * and are sent to the server by updateGroupInfo, with replies handled on the main thread, while
 * EventBus subscribers refresh parts of the screen or close it. mGroup is the shared state; most
 * methods force-unwrap it and so rely on onCreate having set it.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import ak.im.event.AkeyIdModifyEvent
import ak.im.event.ChatTarget
import ak.im.event.ComposedGroupAvatarEvent
import event.DismissProgressEvent
import ak.im.event.EventTypeHolder
import ak.im.event.GroupCountChangeEvent
import ak.im.event.GroupForbiddenCheckMemberInfoEvent
import ak.im.event.GroupInfoChangedEvent
import ak.im.event.GroupMemberHideEvent
import ak.im.event.KeyedPair
import ak.im.event.LabeledPair
import event.MemberCountUpdateEvent
import ak.im.event.ProhibitFlag
import ak.im.event.ProhibitStatus
import event.RefreshGroupInfoEvent
import ak.im.event.TextFieldPair
import ak.im.event.TypedWithRecord
import ak.im.event.ValueBox
import ak.im.module.AppAction
import ak.im.module.ChatMessage
import ak.im.module.Group
import ak.im.sdk.manager.AKeyManager
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GlideImageManager
import ak.im.sdk.manager.GlobalValueProvider
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.MessageManager
import ak.im.sdk.manager.RoleManager
import ak.im.sdk.manager.SessionManager
import ak.im.sdk.manager.SyncManager
import ak.im.sdk.manager.UserManager
import ak.im.sdk.manager.XMPPConnectionManager
import ak.im.task.RunOperationTask
import ak.im.flavor.impl
import im.ui.view.ActivityUtils
import ak.im.utils.AkeyChatUtils
import ak.im.utils.BitmapHelper
import ak.im.utils.DateUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.FileUtil
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.StringUtils2
import app.smack.MucRoomNicknameIq
import app.smack.PushStatusIQ
import ak.view.AKeyDialog
import app.res.AppConstants
import app.res.ColorRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.user.DisplayNameHelper
import app.util.gone
import app.util.visible
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import ak.im.schedule.Schedulers
import observer.ResultObserver

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.Dimension
import androidx.core.content.ContextCompat

import com.alibaba.fastjson.JSONObject

import kotlinx.android.synthetic.main.activity_new_group_info.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.dip
import org.jivesoftware.smack.SmackConfiguration
import org.jivesoftware.smack.filter.StanzaIdFilter

import java.io.File
import java.io.IOException

/**
 * 群资料界面
 */
class NewGroupInfoActivity : OldActivity() {

    /**
     * The group being shown. onCreate sets it and the receiver may look it up again. Most members
     * dereference it with !!, so they assume onCreate's null check has passed.
     */
    var mGroup: Group? = null
    /**
     * True when the current user is owner or manager. init computes it and the refresh receiver
     * recomputes it. It gates editing of name, avatar, announcement and ID, and it decides what
     * stays visible when group info is prohibited.
     */
    var isOwnerOrManager: Boolean = false
    /**
     * True only for the owner. It is computed in init and nowhere else. It gates the two
     * screenshot switches and the owner-only entries of the more-menu.
     */
    var isOwner: Boolean = false
    /**
     * Session id passed to the cloud capacity query. onCreate takes it from an existing session,
     * or builds it from the group simple name and the own username.
     */
    var sessionId: String = ""
    /**
     * Set when the camera returns; it points at the configured temporary picture path, which is
     * then cropped.
     */
    private var tempCaptureFile: File? = null

    /**
     * Registered in onResume and unregistered in onPause. Its filter lists four actions, but only
     * the refresh-group-info action is acted upon here.
     */
    private val updateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == AppConstants.refreshGroupInfoAction) {
                // The activity's launch intent has to be qualified with this@NewGroupInfoActivity,
                // because the receiver's own intent parameter shadows it. The group is then found
                // again from the original "aim_group" extra.
                mGroup = GroupManager.getInstance().getGroupBySimpleName(
                    GroupManager.getInstance().getSimpleNameByGroupname(this@NewGroupInfoActivity.intent.getStringExtra("aim_group")))
                if (mGroup == null) {
                    // If the group can no longer be found, the screen closes instead of showing
                    // stale data.
                    finish()
                    return
                }
                // Only the owner-or-manager flag is refreshed here; isOwner and the views are not
                // updated until init runs again.
                isOwnerOrManager = mGroup!!.isOwnerOrManager(AppConfigManager.getInstance().username)
            }
        }
    }

    /**
     * 更新群成员数量
     */
    private fun updateMemberCount() {
        // The count shows when the config makes it public, or when the user is owner or manager
        // (checked by jid here). For example, 37 members with a configured maximum of 500 shows
        // "37/500".
        if (AppConfigManager.getInstance().isPublicDisplayMucroomCount || mGroup!!.isOwnerOrManager(UserManager.getInstance().userMe.jid)) {
            visible(group_member_count)
            group_member_count.text = String.format("%s/%s", mGroup!!.memberMap.size, AppConfigManager.getInstance().getmMaxMemberCount())
        } else {
            gone(group_member_count)
        }
        // Receipt status is refreshed on every count refresh, so all count events also update it.
        updateReceiptStatus()
    }

    private fun updateReceiptStatus() {
        // Delegates to a static helper of GroupInfoActivity that fills the receipt warning and
        // status text views for this group.
        GroupInfoActivity.judgeReceiptStatus(txt_wrong_for_receipt, txt_receipt_status, mGroup, this)
    }

    /**
     * When info is prohibited, a plain member loses eight sections. Otherwise seven are shown and
     * the member list entry is left to updateMemberCountVisibility, because the member-hide
     * property can still hide it.
     */
    private fun updateFeatureVisibility(isProhibitedGroupInfo: Boolean) {
        if (isProhibitedGroupInfo && !isOwnerOrManager) {
            gone(share_card_btn)
            gone(group_qr_btn)
            gone(file_size)
            gone(ios_screen_layout)
            gone(group_id_layout)
            gone(permission_layout)
            gone(group_owner_layout)
            gone(group_member_layout)
        } else {
            visible(share_card_btn)
            visible(group_qr_btn)
            visible(file_size)
            visible(ios_screen_layout)
            visible(group_id_layout)
            visible(permission_layout)
            visible(group_owner_layout)
            updateMemberCountVisibility()
        }
    }

    /**
     * 根据群组的成员隐藏属性，更新成员数量及成员列表入口的显示
     */
    private fun updateMemberCountVisibility() {

        // When the member-hide property applies, both the count and the member list entry are
        // hidden. Because initView calls this after updateMemberCount, this decision overrides the
        // count shown there.
        if (GroupManager.getInstance().isLimitedByMemberHideProperty(mGroup!!.simpleName)) {//check true-->hide member related
            group_member_count.visibility = View.GONE
            group_member_layout.visibility = View.GONE
        } else {
            group_member_count.visibility = View.VISIBLE
            group_member_layout.visibility = View.VISIBLE
        }
    }

    /**
     * 修改群组别名
     */
    private fun startModifyAlias() {
        if (mGroup != null) {
            // In offline-server mode no alias edit is started; a dialog explains why.
            if (AppConfigManager.getInstance().isOffServerModel) {
                AkeyChatUtils.showServerOffDialog(this)
                return
            }
            val intent = Intent().apply {
                setClass(activityContext, UserInfoModActivity::class.java)
                mGroup?.let {
                    putExtra("from_name", it.simpleName)
                }
                // mod_type 25 pairs with request code 25, whose branch in onActivityResult posts
                // the new alias as a KeyedPair.
                putExtra("mod_type", 25)
                // The editor is seeded with the user's current nickname in this group, looked up
                // by the own username.
                putExtra("group_alias", mGroup!!.getMemberByName(AppConfigManager.getInstance().username).getmNickname())
            }
            startActivityForResult(intent, 25)
        }
    }

    private fun updateNickName() {
        val g = mGroup
        if (g != null) {
            // The own member entry can be missing while the member list is still loading; the
            // screen then keeps its previous nickname text.
            val member = mGroup!!.getMemberByName(AppConfigManager.getInstance().username)
            if (member == null) {
                Log.w("NewGroupInfoActivity", "g is null ,may be group is not init finish,ignore")
                return
            }
            // A null nickname leaves the text view unchanged rather than clearing it.
            member.getmNickname()?.let {
                nick_name_txt.text = it
            }
        }
    }

    private fun updateGroupAvatar() {
        // Renders the group avatar into user_avatar_layout; it is called again after uploads and
        // avatar composition events.
        GlideImageManager.getInstance().displayGroupAvatar(mGroup, user_avatar_layout)
    }

    /**
     * 退出群
     */
    private fun showExitDialog() {
        // Confirmation for leaving. Only "yes" starts quitGroup, inside a RunOperationTask that
        // shows the quitting-group text.
        val dialog = AKeyDialog(this)
        dialog.setTip(LocalizedStringUtil.getString(activityContext, StringIds.group_exit))
        dialog.setCanceledOnTouchOutside(false)
            .setPositiveButton(LocalizedStringUtil.getString(activityContext, StringIds.yes)) {
                dialog.dismiss()
                // The spread operator passes the one-element array as the vararg argument of
                // execute.
                RunOperationTask({
                    quitGroup()
                }, StringIds.quiting_group, true, iBaseActivity).execute(*arrayOf("quitgroup"))
            }
            .setNegativeButton(LocalizedStringUtil.getString(activityContext, StringIds.no)) {
                dialog.dismiss()
            }
        dialog.show()
    }

    private fun quitGroup() {
        val name = mGroup!!.name
        var status: String? = null
        try {
            // If the request throws, status stays null and is still handed to
            // handleExitGroupResult, so the manager decides the outcome in every case.
            status = GroupManager.getInstance().quitFromExistGroup(name)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // All exit outcome handling, including the null case, is left to GroupManager.
        GroupManager.getInstance().handleExitGroupResult(mGroup!!, status)
    }

    private fun showDissolveDialog() {
        val dialog = AKeyDialog(this)
        // The tip embeds the group's display nickname.
        dialog.setTip(LocalizedStringUtil.getString(activityContext, StringIds.dissolution_group, mGroup!!.nickName))
        // The checkbox starts unchecked and its label offers to notify group members.
        dialog.setCheck(false)
        dialog.setJournal(LocalizedStringUtil.getString(activityContext, StringIds.notify_group_members))
        dialog.setPositiveButton(LocalizedStringUtil.getString(activityContext, StringIds.know)) {
            dialog.dismiss()
            // The checkbox value is read when "know" is pressed and captured by the task lambda,
            // so destroyGroup receives the choice made at that moment.
            val checked = dialog.checked
            RunOperationTask({ destroyGroup(checked) }, StringIds.desing_group, true, iBaseActivity)
                .execute(*arrayOf("desgroup"))
        }.setNegativeButton(LocalizedStringUtil.getString(activityContext, StringIds.cancel)) {
            dialog.dismiss()
        }
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    private fun destroyGroup(b: Boolean?) {
        val name = mGroup!!.name
        // The flag always comes from dialog.checked in showDissolveDialog, so it is unwrapped with
        // !!.
        AkeyChatUtils.destroyGroup(name, b!!)
    }

    /**
     * 是否允许以本群为模板创建新群

     * @return 仅当自己是群主且角色允许创建群组（或角色未知）时返回true
     */
    private fun allowCreateGroup(): Boolean {
        // showMoreDialog calls this twice: to decide whether to add the copy entry, and again when
        // that entry is tapped.
        var ret: Boolean
        if (mGroup == null) {
            Log.i("NewGroupInfoActivity", "allowCreateGroup group is null")
            return false
        }
        if (!mGroup!!.isOwner(AppConfigManager.getInstance().username)) {
            return false
        }
        val role = RoleManager.getInstance().userMeRole
        ret = if (role != null) {
            val allowCreateGroup = role.isAllow_create_group
            if (!allowCreateGroup) {
                Log.i("NewGroupInfoActivity", "my role is forbidden create group," + role.id)
            }
            allowCreateGroup
        } else {
            Log.e("NewGroupInfoActivity", "my role is null")
            true
        }
        return ret
    }

    /**
     * Sends one group field to the server. In offline mode, the screenshot switches, which the
     * user has already toggled, are flipped back before the server-off dialog. For example, value
     * "true" sets the switch to false.
     */
    private fun updateGroupInfo(key: String, value: String) {
        val str: String
        if (AppConfigManager.getInstance().isOffServerModel) {
            if (key != "subject" && key != "news") {
                if (key == "screenshot_punish") {
                    ios_screen_btn.setCheckedImmediatelyNoEvent(!java.lang.Boolean.valueOf(value))
                } else if (key == "read_screenshot_punish") {
                    ios_file_screen_btn.setCheckedImmediatelyNoEvent(!java.lang.Boolean.valueOf(value))
                }
            }
            AkeyChatUtils.showServerOffDialog(this)
            return
        }
        // The progress text depends on the key; "read_screenshot_punish" and unknown keys get the
        // generic changing-group text.
        str = when {
            key == "subject" -> LocalizedStringUtil.getString(activityContext, StringIds.updateing_group)
            key == "news" -> LocalizedStringUtil.getString(activityContext, StringIds.updateing_group_description)
            key == "akeyid" -> LocalizedStringUtil.getString(activityContext, StringIds.setting_akey_id)
            key == "screenshot_punish" -> LocalizedStringUtil.getString(activityContext, StringIds.setting_screenshot_punish)
            else -> LocalizedStringUtil.getString(activityContext, StringIds.changeing_group)
        }
        iBaseActivity.showPGDialog(null, str, true)
        // One key and one value are sent as parallel arrays. Work runs on io, callbacks on the
        // main thread, and bindAutoDispose ties the subscription to this activity.
        GroupManager.getInstance().updateGroupInfoToServerWithRx(mGroup, arrayOf(key), arrayOf(value))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose())
            .subscribe(object : ResultObserver<String>() {
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    Log.w("NewGroupInfoActivity", "update group info error")
                    // A request that fails ends like a "failed" reply: the dialog closes and the
                    // screenshot switch is reverted.
                    iBaseActivity.dismissPGDialog()
                    onNext("failed")
                }

                override fun onComplete() {
                    iBaseActivity.dismissPGDialog()
                    Log.i("NewGroupInfoActivity", "update group info finish")
                }

                override fun onNext(s: String) {
                    // Any reply other than "success" fails. "failed" shows the localized failure
                    // text, and any other string is shown as it is. The screenshot switches are
                    // reverted in the same way as in offline mode.
                    if ("success" != s) {
                        iBaseActivity.showToast(if ("failed" == s) LocalizedStringUtil.getString(activityContext, StringIds.modify_failed) else s)
                        if (key != "subject" && key != "news") {
                            if (key == "screenshot_punish") {
                                ios_screen_btn.setCheckedImmediatelyNoEvent(!java.lang.Boolean.valueOf(value))
                            } else if (key == "read_screenshot_punish") {
                                ios_file_screen_btn.setCheckedImmediatelyNoEvent(!java.lang.Boolean.valueOf(value))
                            }
                        }
                    } else {
                        // On success only the visible text changes for subject and news; mGroup's
                        // fields are not assigned here.
                        if (key == "subject") {
                            nick_name_txt.text = value
                        } else if (key == "news") {
                            group_news_t.text = value
                        } else if (key == "screenshot_punish") {
                            // When screenshot punishment is turned on, the read-screenshot switch
                            // is disabled and forced on. When it is turned off, that switch is
                            // enabled again but keeps its checked state.
                            if (ios_screen_btn.isChecked) {
                                ios_file_screen_btn.isEnabled = false
                                ios_file_screen_btn.setCheckedImmediatelyNoEvent(true)
                            } else ios_file_screen_btn.isEnabled = true
                        }
                        iBaseActivity.showToast(LocalizedStringUtil.getString(activityContext, StringIds.modify_success))
                    }
                }
            })
    }

    /**
     * Chooses where the cropped image is written. On API levels above P the shared crop path from
     * FileUtil is used; on older ones it is the group's avatar path. The crop result comes back as
     * REQUEST_CROP_IMAGE.
     */
    private fun cropAvatar(uri: Uri) {
        var imagePickCrop = ""
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            imagePickCrop = FileUtil.getImagePickCropAndroidR()
        } else {
            imagePickCrop = BitmapHelper.generateGroupAvatarAbsolutePath(mGroup!!.simpleName)
        }
        AkeyChatUtils.crop(uri, Uri.fromFile(File(imagePickCrop)), iBaseActivity)
    }

    /**
     * Copies the chosen avatar to a fresh path and deletes the source. If copying fails it falls
     * back to the source path. If the image cannot be decoded it stops before any group change or
     * upload.
     */
    private fun saveAvatar(avatarPath: String, uri: Uri?, flag: Boolean) {
        var g = mGroup!!
        /**拷贝并且删除原图 */
        var newPath = ""
        // The group avatar path gets the current time appended, so every save produces a new file
        // name.
        newPath = BitmapHelper.generateGroupAvatarAbsolutePath(g.simpleName) + DateUtils.getRightTime()

        // On API levels above P the copy is tried even if the path check fails, because the image
        // may only be reachable through the content uri.
        if (FileUtil.isFileExist(avatarPath) || Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            try {
                if (uri != null) {
                    // With a uri the bytes are read through the content resolver; without one the
                    // file at avatarPath is copied.
                    FileUtil.copyFile(contentResolver.openInputStream(uri), newPath)
                } else {
                    FileUtil.copyFile(File(avatarPath), newPath)
                }

                FileUtil.deleteFile(avatarPath)
            } catch (e: IOException) {
                Log.e("NewGroupInfoActivity", "copy avatarPath failed , reason is " + e.message)
                e.printStackTrace()
                // After a failed copy the original file is used, and it has not been deleted
                // because the delete comes after the copy.
                newPath = avatarPath
            }
        } else {
            newPath = avatarPath
        }
        // The bitmap is read from the final path; it is also what the lambda later stores in
        // mGroup.
        val bitmap = FileUtil.readBitmapFromLocalFile(newPath)
        Log.w("NewGroupInfoActivity", "group avatarUrl path is :$newPath,flag:$flag")
        if (bitmap == null) {
            Log.w("NewGroupInfoActivity", "set group avatarUrl get null bitmap so return:$newPath")
            return
        }
        // Handed to NewGroupInfoDealHeadObserver together with the file. When invoked, it stores
        // and persists the new bitmap, refreshes the avatar, shows the upload progress and
        // broadcasts groupUpdateAction with the group name and the given path. Its parameter
        // shadows saveAvatar's avatarPath.
        val function = { avatarPath: String ->
            run {
                /** 更新本地的 数据库*/
                mGroup!!.headImg = bitmap
                GroupManager.getInstance().addGroupIntoRamAndDB(mGroup)
                /** 通知程序更新*/
                updateGroupAvatar()
                iBaseActivity.showPGDialog(null, LocalizedStringUtil.getString(activityContext, StringIds.uploading_avatar_pls_wait))
                Log.i("NewGroupInfoActivity", "crop new group avatarUrl for " + mGroup!!.name + " , save on " + avatarPath)
                val intent = Intent().apply {
                    action = AppConstants.groupUpdateAction
                    putExtra("immessage.group.key.group.name", mGroup!!.name)
                    putExtra("immessage.group.key.group.info", avatarPath)
                }
                sendBroadcast(intent)
            }
        }
        val file = File(newPath)
        var observable = AkeyChatUtils.getCheckApiToken("image")
        // Both subscribeOn calls choose io, so the token check runs on io whichever thread this
        // method is called from, and the observer receives results on the main thread.
        if (Thread.currentThread().id == Looper.getMainLooper().thread.id) observable = observable.subscribeOn(Schedulers.io())
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(NewGroupInfoDealHeadObserver(file, function, newPath, this))

    }

    private fun closeActivity(view: View) {
        finish()
    }

    /**
     * Only owners and managers can open the image chooser; its camera or picker result returns
     * through onActivityResult.
     */
    private fun onAvatarClicked(view: View) {
        if (!isOwnerOrManager) {
            return
        }
        AkeyChatUtils.showDialogChooseImage(iBaseActivity)
    }

    private fun onNickLayoutClicked(view: View) {
        startModifyAlias()
    }

    private fun onFollowingClicked(view: View) {
        // A null or empty attention list shows a toast and opens nothing.
        if (mGroup!!.getmAttentionList() == null || mGroup!!.getmAttentionList().size == 0) {
            iBaseActivity.showToast(LocalizedStringUtil.getString(activityContext, StringIds.no_special_atten_mem))
            return
        }
        Intent().apply {
            setClass(activityContext, NewGroupMemberListActivity::class.java)
            // false asks the member list for the followed members only; openMemberList passes true
            // for the whole group.
            putExtra("display_whole_group_member", false)
            putExtra("aim_group", mGroup!!.simpleName)
        }.let {
            startActivity(it)
        }
    }

    /**
     * The request is built from mGroup.pushStatus, not from isChecked. pushStatus still holds the
     * state before the toggle, so muting sends "close" and unmuting "open". The IQ is sent from a
     * background thread because the reply is awaited synchronously.
     */
    private fun onMuteChanged(buttonView: CompoundButton, isChecked: Boolean) {
        doAsync {
            var sResult = ""
            // Without an effective connection no IQ is sent and the result is "failed", so the
            // switch is reverted.
            if (!XMPPConnectionManager.getInstance().isEffective) {
                sResult = "failed"
            } else {
                val connection = XMPPConnectionManager.getInstance().connection
                var status = if (mGroup!!.pushStatus) "open" else "close"
                try {
                    val assembleIQ = PushStatusIQ(mGroup!!.name, status)
                    // The collector is created before sending, so a fast reply with the same
                    // stanza id is not missed.
                    val resultCollector = connection!!.createStanzaCollector(StanzaIdFilter(assembleIQ.stanzaId))
                    connection.sendStanza(assembleIQ)
                    // Blocks for at most Smack's default reply timeout; a timeout yields null.
                    val response = resultCollector.nextResult<PushStatusIQ>(SmackConfiguration.getDefaultReplyTimeout().toLong())
                    resultCollector.cancel()
                    if (response == null) {
                        Log.i("NewGroupInfoActivity", "server_unavaiable")
                    }
                    // No reply counts as a failure, so updateMuteResult reverts the switch.
                    sResult = if (response?.isSuccess() == true) {
                        "success"
                    } else {
                        "failed"
                    }
                } catch (e: Exception) {
                    // An exception leaves sResult empty. updateMuteResult treats that like a
                    // failure and resets the switch.
                    e.printStackTrace()
                    Log.i("NewGroupInfoActivity", "exception")
                }

            }
            var result = sResult
            // The result is handed to the main thread because updateMuteResult touches mute_btn.
            runOnUiThread { updateMuteResult(result) }
        }
    }

    /**
     * "success" stores the switch state in pushStatus. Any other result resets the switch to
     * pushStatus, which still holds the state before the change, and then copies the switch state
     * back into pushStatus.
     */
    private fun updateMuteResult(result: String) {
        if ("success" == result) {
            Log.i("NewGroupInfoActivity", "result is success")
            mGroup!!.pushStatus = mute_btn.isChecked
        } else {
            Log.i("NewGroupInfoActivity", "result is $result")
            mute_btn.setCheckedImmediatelyNoEvent(mGroup!!.pushStatus)
            mGroup!!.pushStatus = mute_btn.isChecked
        }
    }

    /**
     * Non-owners are ignored; initView also disables this switch for them. The new state goes to
     * the server as "true" or "false" and is logged as an app action with the same value.
     */
    private fun onScreenShotChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (!isOwner) return
        val check = ios_screen_btn.isChecked
        updateGroupInfo("screenshot_punish", check.toString() + "")
        AkeyChatUtils.logNormalAppAction(true, mGroup!!.simpleName, AppAction.APP_ACTION_9, check.toString() + "", 0)
    }

    /**
     * While screenshot punishment is on, this switch is only disabled and nothing is sent;
     * otherwise its state goes to the server.
     */
    private fun onReadScreenShotChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (!isOwner) return
        if (ios_screen_btn.isChecked) {
            ios_file_screen_btn.isEnabled = false
        } else {
            updateGroupInfo("read_screenshot_punish", ios_file_screen_btn.isChecked.toString() + "")
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing chat activity in the task to the front and clears
     * the activities above it, instead of stacking another copy.
     */
    private fun openChat(view: View) {
        val intent = Intent().apply {
            setClass(activityContext, GroupChatActivity::class.java)
            putExtra("message.prop.chattype", "group")
            putExtra("aim_group", mGroup!!.name)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // start_mode_key passes the current result of AKeyManager.isSecurity to the chat
            // screen.
            putExtra("start_mode_key", AKeyManager.isSecurity())
        }
        startActivity(intent)
    }

    /**
     * Builds an outgoing, read, never-burning, encrypted card message describing this group and
     * hands it to prepareTransmitMsg so the user can forward it. Offline-server mode stops it
     * first.
     */
    private fun shareCard(view: View) {
        if (mGroup != null) {
            if (AppConfigManager.getInstance().isOffServerModel) {
                AkeyChatUtils.showServerOffDialog(this)
                return
            }
            val message = ChatMessage()
            val obj = JSONObject()
            message.readStatus = "read"
            message.dir = "send_message"
            message.from = UserManager.getInstance().userMe.jid
            message.type = "card"
            message.destroy = "never_burn"
            message.setmAttention(null)
            message.time = DateUtils.getDate(DateUtils.getRightTime())
            message.timestamp = DateUtils.getRightTime().toString() + ""
            message.security = "encryption"
            MessageManager.setSecurity(message, true)
            // The unique id is generated before the forward tip is stored under it, because the
            // tip is keyed by this id.
            message.uniqueId = StringUtils2.genMessageUniqueId()

            // The card JSON carries the group's simple name, nickname, ID, avatar url and the card
            // type "group"; it becomes the content and is parsed back by loadsCardInfo.
            obj.put("name", mGroup!!.simpleName)
            obj.put("nickname", mGroup!!.nickName)
            obj.put("akeyid", mGroup!!.akeyId)
            obj.put("photo_thumb_url", mGroup!!.avatarUrl)
            obj.put("card_type", "group")
            message.content = obj.toString()
            message.loadsCardInfo(obj.toString())
            val uniqueId = message.uniqueId
            GlobalValueProvider.setForwardTip(uniqueId, StringIds.dialog_share_card)
            AkeyChatUtils.prepareTransmitMsg(message, this)
        }
    }

    /**
     * Only owners and managers can rename. mod_type 6 pairs with request code 6, whose result is
     * compared with the current nickname before any request.
     */
    private fun onEditNameClicked(view: View) {
        if (!isOwnerOrManager) {
            return
        }
        Intent().run {
            setClass(activityContext, UserInfoModActivity::class.java)
            mGroup?.let {
                putExtra("from_name", it.simpleName)
            }
            putExtra("mod_type", 6)
            putExtra("group_name", mGroup!!.nickName)
            this@NewGroupInfoActivity.startActivityForResult(this, 6)
        }

    }

    /**
     * Builds the more-menu. Complaint is always shown. Owners get copy (when allowCreateGroup
     * passes), transfer, clear messages (unless impl.needHideRemote() is true) and dissolve;
     * others get exit. Each click checks offline mode and the connection again, because they can
     * change while the dialog is open.
     */
    private fun showMoreDialog(view: View) {
        if (AppConfigManager.getInstance().isOffServerModel) {
            AkeyChatUtils.showServerOffDialog(this)
            return
        }
        val dialog = Dialog(this)
        val rootView = layoutInflater.inflate(LayoutRes2.new_user_info_dialog, null)
        val rootLayout = rootView.findViewById<LinearLayout>(ViewIds.root_view)

        // Each entry is a 44dp full-width centered TextView added to root_view; the red ones use
        // #ff4d4f for destructive actions.
        val complaint = TextView(this).apply {
            text = LocalizedStringUtil.getString(activityContext, StringIds.complain_title)
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(44))
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColor(this@NewGroupInfoActivity, ColorRes2.bonchat_text_black))
            setTextSize(Dimension.SP, 16f)
            setOnClickListener {
                dialog.dismiss()
                if (AppConfigManager.getInstance().isOffServerModel) {
                    AkeyChatUtils.showServerOffDialog(this@NewGroupInfoActivity)
                    return@setOnClickListener
                }
                AkeyChatUtils.complaintUser(
                    this@NewGroupInfoActivity, mGroup!!.name, "mucroom")
            }
        }

        val exit = TextView(this).apply {
            text = LocalizedStringUtil.getString(activityContext, StringIds.exit_group_btn)
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(44))
            gravity = Gravity.CENTER
            setTextColor(Color.parseColor("#ff4d4f"))
            setTextSize(Dimension.SP, 16f)
            setOnClickListener {
                dialog.dismiss()
                if (AppConfigManager.getInstance().isOffServerModel) {
                    AkeyChatUtils.showServerOffDialog(this@NewGroupInfoActivity)
                    return@setOnClickListener
                }
                // Leaving needs a live connection; otherwise a server-unavailable toast is shown
                // and a warning logged.
                if (AkeyChatUtils.checkIsConnected()) {
                    showExitDialog()
                } else {
                    AkeyChatUtils.showToast(StringIds.message_server_unavailable)
                    Log.w("NewGroupInfoActivity",
                        "The client is disconnected, can not send packet")
                }
            }
        }

        rootLayout.addView(complaint)
        if (isOwner) {
            val copy = TextView(this).apply {
                text = LocalizedStringUtil.getString(activityContext, StringIds.copy_group)
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(44))
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColor(this@NewGroupInfoActivity, ColorRes2.bonchat_text_black))
                setTextSize(Dimension.SP, 16f)
                setOnClickListener {
                    dialog.dismiss()
                    // Ownership is checked again at click time, not only when the menu was built.
                    if (!isOwner) {
                        return@setOnClickListener
                    }
                    if (AppConfigManager.getInstance().isOffServerModel) {
                        AkeyChatUtils.showServerOffDialog(this@NewGroupInfoActivity)
                        return@setOnClickListener
                    }
                    // The role permission is checked again as well, so a role change after the
                    // menu opened still blocks copying.
                    if (!allowCreateGroup()) {
                        return@setOnClickListener
                    }
                    AKeyDialog(iBaseActivity.context).apply {
                        setTitle(LocalizedStringUtil.getString(iBaseActivity.context, StringIds.copy_group))
                        setMessage(LocalizedStringUtil.getString(iBaseActivity.context, StringIds.copy_group_dialog_messag))
                        setCanceledOnTouchOutside(false)
                        setPositiveButton(LocalizedStringUtil.getString(iBaseActivity.context, StringIds.ok)) {
                            dismiss()
                            if (AkeyChatUtils.checkIsConnected()) {
                                // Copy success is reported later through a TypedWithRecord event,
                                // which opens the new chat.
                                AkeyChatUtils.handleCopyGroupClick(mGroup, iBaseActivity)
                            } else {
                                AkeyChatUtils.showToast(StringIds.message_server_unavailable)
                                Log.w("NewGroupInfoActivity",
                                    "The client is disconnected, can not send packet")
                            }
                        }.setNegativeButton(LocalizedStringUtil.getString(iBaseActivity.context, StringIds.cancel)) {
                            dismiss()
                        }
                    }.let {
                        it.show()
                    }
                }
            }

            val transfer = TextView(this).apply {
                text = LocalizedStringUtil.getString(activityContext, StringIds.transfer_group_owner)
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(44))
                gravity = Gravity.CENTER
                setTextColor(Color.parseColor("#ff4d4f"))
                setTextSize(Dimension.SP, 16f)
                setOnClickListener {
                    dialog.dismiss()
                    // Transfer opens UserListActivity in select_a_user_transfer mode for this
                    // group.
                    if (mGroup == null || !isOwner) return@setOnClickListener
                    if (AppConfigManager.getInstance().isOffServerModel) {
                        AkeyChatUtils.showServerOffDialog(this@NewGroupInfoActivity)
                        return@setOnClickListener
                    }
                    Intent().run {
                        setClass(activityContext, UserListActivity::class.java)
                        putExtra("purpose", "select_a_user_transfer")
                        putExtra("aim_group", mGroup!!.simpleName)
                        startActivity(this)
                    }
                }
            }

            val destory = TextView(this).apply {
                text = LocalizedStringUtil.getString(activityContext, StringIds.destroy_group_all_messages)
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(44))
                gravity = Gravity.CENTER
                setTextColor(Color.parseColor("#ff4d4f"))
                setTextSize(Dimension.SP, 16f)
                setOnClickListener {
                    dialog.dismiss()
                    if (mGroup == null || !isOwner) return@setOnClickListener
                    if (AppConfigManager.getInstance().isOffServerModel) {
                        AkeyChatUtils.showServerOffDialog(this@NewGroupInfoActivity)
                        return@setOnClickListener
                    }
                    if (AkeyChatUtils.checkIsConnected()) {
                        // Clearing all messages is delegated to AkeyChatUtils with the current
                        // group.
                        AkeyChatUtils.destroyGroupAllMsgs(iBaseActivity, mGroup)
                    } else {
                        AkeyChatUtils.showToast(StringIds.message_server_unavailable)
                        Log.w("NewGroupInfoActivity",
                            "The client is disconnected, can not send packet")
                    }
                }
            }

            val delete = TextView(this).apply {
                text = LocalizedStringUtil.getString(activityContext, StringIds.dissolution_group_btn)
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(44))
                gravity = Gravity.CENTER
                setTextColor(Color.parseColor("#ff4d4f"))
                setTextSize(Dimension.SP, 16f)
                setOnClickListener {
                    dialog.dismiss()
                    if (mGroup == null || !isOwner) return@setOnClickListener
                    if (AppConfigManager.getInstance().isOffServerModel) {
                        AkeyChatUtils.showServerOffDialog(this@NewGroupInfoActivity)
                        return@setOnClickListener
                    }
                    if (AkeyChatUtils.checkIsConnected()) {
                        // Dissolving goes through showDissolveDialog, which asks whether to notify
                        // members.
                        showDissolveDialog()
                    } else {
                        AkeyChatUtils.showToast(StringIds.message_server_unavailable)
                        Log.w("NewGroupInfoActivity",
                            "The client is disconnected, can not send packet")
                    }
                }
            }
            // The order of the addView calls is the order of the entries on screen.
            if (allowCreateGroup()) {
                rootLayout.addView(copy)
            }
            rootLayout.addView(transfer)
            if (!impl.needHideRemote()) {
                rootLayout.addView(destory)
            }
            rootLayout.addView(delete)
        } else {
            rootLayout.addView(exit)
        }
        // Both cancel_btn and outBtn only dismiss the dialog.
        rootView.findViewById<View>(ViewIds.cancel_btn).setOnClickListener {
            dialog.dismiss()
        }
        rootView.findViewById<View>(ViewIds.outBtn).setOnClickListener {
            dialog.dismiss()
        }

        dialog.apply {
            setContentView(rootView)
        }.let {
            it.show()
        }

        // The window is adjusted after show, with a transparent background and a match_parent size
        // in both directions.
        dialog.window!!.apply {
            setBackgroundDrawableResource(ColorRes2.transparent_absolute)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * The flags are computed before initView, which reads them. onCreate, onResume,
     * RefreshGroupInfoEvent and GroupInfoChangedEvent all call this, so a first start runs it
     * twice and listeners are set again each time.
     */
    private fun init() {
        isOwnerOrManager = mGroup!!.isOwnerOrManager(AppConfigManager.getInstance().username)
        isOwner = mGroup!!.isOwner(AppConfigManager.getInstance().username)
        initView()
        updateFeatureVisibility(mGroup!!.isProhibitedGroupInfo)
    }

    private fun initView() {
        back.setOnClickListener { view -> closeActivity(view) }

        // The edit button is hidden for plain members; onEditNameClicked also checks the flag.
        edit_btn.visibility = if (isOwnerOrManager) View.VISIBLE else View.GONE

        updateGroupAvatar()
        user_avatar_layout.setOnClickListener { view -> onAvatarClicked(view) }
        group_name.text = mGroup!!.nickName
        edit_btn.setOnClickListener { view -> onEditNameClicked(view) }

        group_qr_btn.setOnClickListener { view -> openQrCode(view) }
        edit_btn.visibility = if (isOwnerOrManager) View.VISIBLE else View.GONE

        group_id_txt.text = mGroup?.akeyId
        group_id_layout.setOnClickListener { view -> openAkeyIdModify(view) }

        // The owner name needs both a complete group and a found owner member; otherwise it is
        // blank. Display rules for prohibited groups come from DisplayNameHelper.
        val mem = mGroup!!.getMemberByName(mGroup!!.owner)
        if (mGroup?.isComplete == true && mem != null) {
            owner_name.text = DisplayNameHelper.getUserDisplayNameWithGroupProhibit(mem, mGroup!!)
        } else {
            owner_name.text = ""
        }

        // A null or empty announcement hides the text view.
        group_news_t.visibility = if (mGroup?.news.isNullOrEmpty()) View.GONE else View.VISIBLE
        group_news_t.text = mGroup?.news
        group_announce_layout.setOnClickListener { view -> onAnnounceClicked(view) }

        // The count is set first and updateMemberCountVisibility then decides whether it may stay
        // visible.
        updateMemberCount()
        updateMemberCountVisibility()
        file_layout.setOnClickListener { view -> openCloudDrive(view) }
        permission_layout.setOnClickListener { view -> openPermission(view) }


        updateNickName()
        nick_layout.setOnClickListener { view -> onNickLayoutClicked(view) }

        // The nickname row is hidden when nicknames are prohibited for a plain member. init never
        // shows it again; only the ProhibitStatus event does.
        if (mGroup != null) {
            if (mGroup!!.isProhibitedNickname && !mGroup!!.isOwnerOrManager(AppConfigManager.getInstance().username)
            ) {
                nick_layout.visibility = View.GONE
            }
        }

        following_layout.setOnClickListener { view -> onFollowingClicked(view) }

        // The stored push status is applied before the listener is attached on the first run.
        mute_btn.setCheckedImmediatelyNoEvent(mGroup!!.pushStatus)
        mute_btn.setOnCheckedChangeListener { buttonView, isChecked -> onMuteChanged(buttonView, isChecked) }

        ios_screen_btn.setCheckedImmediatelyNoEvent(mGroup!!.isScreenShotPunish)
        ios_screen_btn.setOnCheckedChangeListener { buttonView, isChecked -> onScreenShotChanged(buttonView, isChecked) }
        // Only the owner can toggle screenshot punishment.
        ios_screen_btn.isEnabled = isOwner

        ios_file_screen_btn.setCheckedImmediatelyNoEvent(mGroup!!.isReadScreenShotPunish)
        ios_file_screen_btn.setOnCheckedChangeListener { buttonView, isChecked -> onReadScreenShotChanged(buttonView, isChecked) }
        // The read-screenshot row is hidden unless the config enables it.
        if (!AppConfigManager.getInstance().isShowOnlyReadIcon) {
            gone(ios_read_screen_layout)
        }

        // The read switch is enabled only for the owner while screenshot punishment is off. When
        // the owner has it on, the read switch is also shown checked, matching the success branch
        // of updateGroupInfo.
        ios_file_screen_btn.isEnabled = isOwner && !ios_screen_btn.isChecked
        if (isOwner && ios_screen_btn.isChecked) {
            ios_file_screen_btn.setCheckedImmediatelyNoEvent(true)
        }

        chat_btn.setOnClickListener { view -> openChat(view) }
        share_card_btn.setOnClickListener { view -> shareCard(view) }
        more_btn.setOnClickListener { view -> showMoreDialog(view) }
        group_member_layout.setOnClickListener { view -> openMemberList(view) }

    }

    /**
     * With more than 200 members a waiting dialog is shown. Pinyin data of every member is
     * refreshed on io, then the full member list opens on the main thread. The list opens after an
     * error as well.
     */
    private fun openMemberList(view: View) {
        mGroup?.run {
            if (null != memberMap && memberMap.size > 200) {
                iBaseActivity.showPGDialog(LocalizedStringUtil.getString(activityContext, StringIds.waiting))
            }
            Observable.just("").map { s ->
                for (us in mGroup!!.memberMap.keys) {
                    mGroup!!.memberMap[us]!!.refreshPY()
                }
                s
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(this@NewGroupInfoActivity.bindAutoDispose())
                .subscribe(object : ResultObserver<Any>() {
                    override fun onError(e: Throwable) {
                        iBaseActivity.dismissPGDialog()
                        Intent().run {
                            setClass(activityContext, NewGroupMemberListActivity::class.java)
                            putExtra("display_whole_group_member", true)
                            putExtra("aim_group", mGroup!!.simpleName)
                            startActivity(this)
                        }
                    }

                    override fun onNext(t: Any) {
                        iBaseActivity.dismissPGDialog()
                        Intent().run {
                            setClass(activityContext, NewGroupMemberListActivity::class.java)
                            putExtra("display_whole_group_member", true)
                            putExtra("aim_group", mGroup!!.simpleName)
                            startActivity(this)
                        }
                    }
                })
        }
    }

    private fun openQrCode(view: View) {
        mGroup?.run {
            // Opens the group QR code screen with the "groupinfo" source and the group simple
            // name.
            AkeyChatUtils.startQRCodeActivity(this@NewGroupInfoActivity, "groupinfo", mGroup!!.simpleName, null)
        }
    }

    /**
     * Opens the ID editor in type 1 for this group; the outcome comes back as an
     * AkeyIdModifyEvent.
     */
    private fun openAkeyIdModify(view: View) {
        if (mGroup != null) {
            //只有群主和管理员才能修改
            if (!isOwnerOrManager) return
            if (AppConfigManager.getInstance().isOffServerModel) {
                AkeyChatUtils.showServerOffDialog(this)
                return
            }
            Intent().run {
                setClass(activityContext, ModifyAsimIdActivity::class.java)
                putExtra("set_akey_id_type_key", 1)
                putExtra("set_akey_id_group_key", mGroup!!.simpleName)
                startActivity(this)
            }
        }

    }

    /**
     * Plain members only see the announcement in an alert, and only when its text is not empty.
     * Owners and managers open the editor with mod_type 7 and request code 7.
     */
    private fun onAnnounceClicked(view: View) {
        if (!isOwnerOrManager) {
            val alias = group_news_t.text
            if (alias.length > 0) {
                iBaseActivity.showAlertDialog(mGroup?.news, LocalizedStringUtil.getString(activityContext, StringIds.know), View.OnClickListener { iBaseActivity.dismissAlertDialog() }, true)
            }
            return
        }
        Intent().run {
            setClass(activityContext, UserInfoModActivity::class.java)
            mGroup?.let {
                putExtra("from_name", it.simpleName)
            }
            putExtra("mod_type", 7)
            putExtra("group_description", mGroup!!.news)
            this@NewGroupInfoActivity.startActivityForResult(this, 7)
        }
    }

    private fun openCloudDrive(view: View) {
        // Opens the group cloud drive in group_ak_cloud_check mode for this group's name, with 0L
        // and false as the remaining arguments.
        AkeyChatUtils.startCloudDriverActivity(iBaseActivity, "group_ak_cloud_check", mGroup!!.name, 0L, false)
    }

    private fun openPermission(view: View) {
        Intent(this, GroupPermissionActivity::class.java)
            .putExtra("aim_group", mGroup?.name)
            .run {
                startActivity(this)
            }
    }

    private fun dismissProgress() {
        iBaseActivity.dismissPGDialog()
    }

    /**
     * Runs on the main thread after an alias change. "success" refreshes the nickname row and, if
     * the user is the owner, the owner row too: it shows the new name, or the owner's display name
     * when that name is empty. Any other result is shown as a toast.
     */
    private fun updateOwnerName(result: String?, newName: String?) {
        if ("success" == result) {
            updateNickName()
            if (mGroup!!.isOwner(AppConfigManager.getInstance().username)) {
                //自己是群主时同步更新群主名称
                if (!TextUtils.isEmpty(newName)) {
                    owner_name.text = newName
                } else {
                    val mem = mGroup!!.getMemberByName(mGroup!!.owner)
                    if (mGroup?.isComplete == true && mem != null) {
                        owner_name.text = mem.displayName
                    } else {
                        owner_name.text = ""
                    }
                }
            }
        } else { //失败
            iBaseActivity.showToast(result)
        }
    }

    private fun queryCapacity(subscriber: ObservableEmitter<Map.Entry<Long, Long>>) {


        // The entry is emitted on the io thread and delivered to showCapacity on the main thread.
        // A failed query (null) ends in the error handler and the capacity text stays as it was.
        subscriber.onNext(SyncManager.getSingleton().queryAkeyCloudCapacity(sessionId))
        subscriber.onComplete()
    }

    fun queryMiyunCapacity() {

        // The query runs inside Observable.create so that the blocking call runs on io. Errors are
        // only printed, and onResume calls this on every resume.
        Observable.create<Map.Entry<Long, Long>>({ subscriber ->
            run {
                queryCapacity(subscriber)
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose())
            .subscribe({ entry -> onCapacityEntry(entry) }, { e -> e.printStackTrace() })
    }

    private fun onCapacityEntry(entry: Map.Entry<Long, Long>) {
        showCapacity(entry)
    }

    /**
     * The key is the used capacity and the value is the maximum. Only when both are negative does
     * it show no-limit. For example, used -1 with max -1 shows that text, while used 0 with max -1
     * is formatted.
     */
    private fun showCapacity(entry: Map.Entry<Long, Long>) {
        Log.i("NewGroupInfoActivity", "curr capacity:$entry max cap:" + entry.value)
        var s = ""
        if (entry.key < 0 && entry.value < 0) {//没有配额
            s = LocalizedStringUtil.getString(activityContext, StringIds.no_limit)
            file_size.text = s
            return
        }
        val currCap = ActivityUtils.getShowCapacity(entry.key)
        val maxCap = ActivityUtils.getShowCapacity(entry.value)

        // The format receives the maximum first, then the used amount, both made readable by
        // ActivityUtils.getShowCapacity.
        s = getString(StringIds.total_capacity_x_used_x, maxCap, currCap)

        file_size.text = s
    }


    /**
     * OK results from the editors (25 alias, 6 name, 7 announcement) start server updates. Camera,
     * picker and crop form one chain: camera and picker feed cropAvatar, and crop feeds
     * saveAvatar. A cancelled image step only resets AKApplication.isKeyReady.
     */
    @SuppressLint("StaticFieldLeak")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                25 -> {
                    // The alias is posted as a KeyedPair. This activity's ASYNC subscriber
                    // receives it, makes the blocking request and dismisses this progress dialog.
                    val alias = data!!.getStringExtra("group_alias")
                    if (mGroup != null) {
                        iBaseActivity.showPGDialog(null, LocalizedStringUtil.getString(activityContext, StringIds.setting_group_alias))
                        EventBus.getDefault().post(KeyedPair(mGroup!!.simpleName, alias))
                    }
                }
                6 -> {
                    val groupSubject = data!!.getStringExtra("group_name")
                    // An unchanged name sends nothing.
                    if (mGroup!!.nickName != groupSubject) {
                        updateGroupInfo("subject", groupSubject!!)
                    }


                }
                7 -> {
                    val groupNews = data!!.getStringExtra("group_description")
                    // An unchanged announcement sends nothing. When the stored news is null, any
                    // returned text is sent, including an empty one.
                    if (mGroup!!.news != null && mGroup!!.news == groupNews) {
                        return
                    }
                    updateGroupInfo("news", groupNews!!)
                }
                AkeyChatUtils.REQUEST_CAPTURE_IMAGE -> {//camera
                    // The camera wrote to the configured temp picture. A FileProvider uri for it
                    // is what the crop step receives.
                    tempCaptureFile = File(AppConfigManager.getInstance().tempPic)
                    val outputFileUri = AkeyChatUtils.getUriByFileProvider(this, tempCaptureFile!!)
                    cropAvatar(outputFileUri)
                }
                AkeyChatUtils.REQUEST_PICK_IMAGE -> {//picker
                    if (data != null) {
                        var uri: Uri? = data.data
                        if (uri == null) {
                            Log.e("NewGroupInfoActivity", "uri is null")
                            return
                        }
                        // When the picked uri resolves to a real path, it is replaced by a
                        // FileProvider uri for that file; otherwise the original uri is cropped.
                        val imagePath = FileUtil.getPath(this, uri)
                        if (!TextUtils.isEmpty(imagePath)) {
                            uri = AkeyChatUtils.getUriByFileProvider(this, File(imagePath))
                        }
                        cropAvatar(uri!!)
                    }
                }
                AkeyChatUtils.REQUEST_CROP_IMAGE -> {
                    // isKeyReady is reset on every crop result, whether or not the avatar is
                    // saved.
                    AKApplication.isKeyReady = false
                    /** 检查服务器连接是否正常 */
                    if (XMPPConnectionManager.getInstance().isEffective) {
                        if (data != null) {
                            // FLAG true means the crop was skipped and the "data" extra holds the
                            // image path. Otherwise the image is at the output path that
                            // cropAvatar chose for this API level.
                            val noCrop = data.getBooleanExtra("FLAG", false)
                            var avatarPath: String?
                            var uri: Uri? = null
                            if (noCrop) {
                                avatarPath = data.getStringExtra("data")
                                Log.i("NewGroupInfoActivity", "avatarUrl path:" + avatarPath)
                            } else {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                    avatarPath = FileUtil.getImagePickCropAndroidR()
                                    // On API levels above P the returned uri is preferred, with a
                                    // file uri of the shared crop path as fallback. saveAvatar
                                    // copies from it.
                                    uri = data.data
                                    if (uri == null) {
                                        uri = Uri.fromFile(File(FileUtil.getImagePickCropAndroidR()))
                                    }
                                } else {
                                    avatarPath = BitmapHelper.generateGroupAvatarAbsolutePath(mGroup!!.simpleName)
                                }
                            }
                            saveAvatar(avatarPath!!, uri, noCrop)
                        }

                    } else { //服务器连接异常时更新头像失败
                        // Without an effective connection the avatar is not saved and a failure
                        // toast is shown.
                        Toast.makeText(activityContext,
                            LocalizedStringUtil.getString(activityContext, StringIds.update_avatar_fail),
                            Toast.LENGTH_SHORT).show()
                    }
                }
            }
        } else {
            if (requestCode == AkeyChatUtils.REQUEST_CROP_IMAGE || requestCode == AkeyChatUtils.REQUEST_PICK_IMAGE || requestCode == AkeyChatUtils.REQUEST_CAPTURE_IMAGE) {
                AKApplication.isKeyReady = false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Full screen is requested before the layout is set.
        iBaseActivity.requestFullScreenAndLayoutStable(true)
        setContentView(LayoutRes2.activity_new_group_info)
        // Registration happens before the group check, so even a screen that finishes at once is
        // unregistered by onDestroy.
        EventBusUtils.register(this)
        val groupSimpleName = intent.getStringExtra("aim_group")
        // The extra is mapped to a simple name by GroupManager before the lookup.
        mGroup = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(groupSimpleName))
        if (mGroup == null) {
            Log.w("NewGroupInfoActivity", "group is null")
            finish()
            return
        }
        // The session lookup uses the raw extra. Without a session, the id is built from the group
        // simple name and the own username.
        val akSession = SessionManager.getInstance().getAKSession(groupSimpleName)
        if (akSession != null) {
            sessionId = akSession.sessionId
        } else {
            val me = AppConfigManager.getInstance().username
            sessionId = StringUtils2.getSessionIdByName(mGroup!!.simpleName, me)
        }
        init() //after group get data
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ProhibitStatus) {
        // Shows or hides the nickname row from the event's prohibit flag and the owner-or-manager
        // flag; it is the only place the row becomes visible again.
        nick_layout.visibility = if (event.prohibit && !isOwnerOrManager) View.GONE else View.VISIBLE
    }

    override fun onPause() {
        super.onPause()
        // onResume can finish before it registers the receiver, and Android throws when an
        // unregistered receiver is removed, so the failure is swallowed.
        try {
            unregisterReceiver(updateReceiver)
        } catch (e: Throwable) {
        }

    }

    override fun onResume() {
        super.onResume()
        // A missing group or a destroyed group closes the screen before the receiver is
        // registered.
        if (mGroup == null) {
            Log.w("NewGroupInfoActivity", "object group is null")
            finish()
            return
        }
        /*检查群组是否已经销毁*/
        if (!GroupManager.getInstance().isGroupExist(mGroup!!.simpleName)) {
            Log.w("NewGroupInfoActivity", " group is destroyed:" + mGroup!!.simpleName)
            finish()
            return
        }
        val filter = IntentFilter().apply {
            addAction(AppConstants.auKeyStatusUpdateAction)
            addAction(AppConstants.rosterPresenceChangedAction)
            addAction(AppConstants.refreshGroupInfoAction)
            addAction(AppConstants.unstableChatCallStateAction)
        }
        // Registering on every resume and unregistering on every pause keeps the two calls paired.
        AkeyChatUtils.registerNewReceiver(this, updateReceiver, filter)
        // init runs on every resume, so values edited elsewhere are shown on return.
        init()
        queryMiyunCapacity()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MemberCountUpdateEvent?) {
        // Refreshes the count for any group's event, since the event is not matched against this
        // group.
        updateMemberCount()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: TypedWithRecord) {
        // Sent after a group copy. The progress dialog closes, a success toast is shown and, if
        // the event names a chat, that chat opens and this screen closes.
        iBaseActivity.dismissPGDialog()
        iBaseActivity.showToast(LocalizedStringUtil.getString(activityContext, StringIds.copy_success_tips))
        if (!TextUtils.isEmpty(event.with)) {
            AkeyChatUtils.startChatActivity(this, event.with, null, event.type, null)
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: DismissProgressEvent?) {
        iBaseActivity.dismissPGDialog()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: AkeyIdModifyEvent) {
        event.run {
            // Only events for this group's simple name are applied.
            if (mGroup != null && mGroup!!.simpleName == groupSimpleName) {
                if ("success" == result) {
                    // A new ID is saved in memory and the database before it is shown.
                    mGroup!!.akeyId = akeyId
                    GroupManager.getInstance().addGroupIntoRamAndDB(mGroup)
                    group_id_txt.text = akeyId
                    iBaseActivity.showToast(LocalizedStringUtil.getString(activityContext, StringIds.group_akey_id_modify_success))
                } else {
                    // A null or "failed" result shows the localized failure text; any other text
                    // is shown as it is.
                    iBaseActivity.showToast(if (result == null || "failed" == result) LocalizedStringUtil.getString(activityContext, StringIds.modify_failed) else result)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ValueBox) {
        // Events with no simple name are dropped; others refresh the count only when they name
        // this group.
        if (event.text == null) {
            Log.w("NewGroupInfoActivity", "simple is null,ignore this event")
            return
        }
        if (mGroup != null && mGroup!!.simpleName == event.text) {
            updateMemberCount()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GroupCountChangeEvent) {
        event.run {
            // A non-positive count is ignored; any other count just refreshes this screen's count,
            // and the count itself is not used.
            if (count <= 0) {
                Log.w("NewGroupInfoActivity", "simple maxCount is error,ignore this event")
                return
            }
            if (mGroup != null) {
                updateMemberCount()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: LabeledPair) {
        event.run {
            // value holds the group simple name and label the member name. The owner row updates
            // only when that member is the owner.
            Log.i("NewGroupInfoActivity", "member g-nick changed:$value,$label")
            if (mGroup != null && mGroup!!.simpleName == value) {
                if (mGroup!!.isOwner(label)) {
                    owner_name.text = mGroup!!.getMemberByName(label).displayName
                }
            } else {
                if (mGroup != null) {
                    Log.w("NewGroupInfoActivity", "other:" + mGroup!!.name + "," + mGroup!!.getMemberByName(label))
                } else {
                    Log.w("NewGroupInfoActivity", "group is null ")
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ChatTarget) {
        val whose = event.targetId
        // When the target is this group's owner, the owner row shows that member's display name.
        if (mGroup != null && whose != null) {
            if (mGroup!!.isOwner(whose)) {
                owner_name.text = mGroup!!.getMemberByName(whose).displayName
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: TextFieldPair?) {
        // Ends the avatar upload flow by redrawing the avatar and closing the progress dialog
        // shown in saveAvatar.
        updateGroupAvatar()
        iBaseActivity.dismissPGDialog()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: RefreshGroupInfoEvent?) {
        // Runs init again against the current mGroup object.
        init()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventTypeHolder?) {
        if (mGroup != null && event != null) {
            val eventType = event.getmEventType()
            // For this group, event types 1, 2 and 3 close the screen; any other type is ignored.
            if (mGroup!!.simpleName == event.getmGroupSimpleName() && (1 == eventType || 3 == eventType || 2 == eventType)) {
                finish()

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GroupInfoChangedEvent) {
        val g = event.group ?: return
        // A match by simple name runs init again on mGroup; the event's group object is not
        // stored.
        if (g.simpleName == mGroup!!.simpleName) {
            init()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ComposedGroupAvatarEvent) {
        //只处理当前群组
        if (event.g.name != mGroup!!.name) {
            return
        }
        updateGroupAvatar()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(prohibit: ProhibitFlag) {
        // Visibility follows the event's flag, not mGroup.isProhibitedGroupInfo.
        updateFeatureVisibility(prohibit.prohibit)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GroupMemberHideEvent) {
        // Returns only when both identity and name differ, so either the same object or the same
        // name is enough to refresh.
        if (mGroup !== event.g && mGroup!!.name != event.g.name) {
            Log.w("NewGroupInfoActivity", "not this group")
            return
        }
        updateMemberCountVisibility()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GroupForbiddenCheckMemberInfoEvent) {
        // Same matching rule as the member-hide handler: the same object or the same name.
        if (mGroup !== event.g && mGroup!!.name != event.g.name) {
            Log.w("NewGroupInfoActivity", "not this group")
            return
        }
        updateMemberCountVisibility()
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onEventMainThread(event: KeyedPair) {
        var aliasResult: MucRoomNicknameIq? = null
        val nick = event.value
        if (mGroup != null && mGroup!!.simpleName == event.key) {
            aliasResult = GroupManager.getInstance().setGroupAlias(mGroup!!.simpleName, nick)
            runOnUiThread { dismissProgress() }
            if (aliasResult == null) {
                Log.w("NewGroupInfoActivity", "iq ext is null")
                return
            }
            val g = aliasResult.extraData
            val vG = aliasResult.getmGroupVersionCode()
            val vR = aliasResult.getmListVersionCode()
            Log.i("NewGroupInfoActivity", "local g-ver-code:" + mGroup!!.getmVersionCode() + ",remote-ver-code:"
                    + vG + ",list-ver-code:" + vR + ",result:" + g)
            if ("success" == g) {
                // On success the own member's nickname is updated in memory before the version
                // check.
                mGroup!!.getMemberByName(AppConfigManager.getInstance().username).setmNickname(nick)
                // A step of exactly one keeps the update local. For example, with local version 41
                // and remote 42, and dontNeedSyncAllGroup agreeing on the list versions, the group
                // is saved as version 42. A remote version of 44 triggers a full list sync
                // instead.
                if (vG - 1 == mGroup!!.getmVersionCode() && StringUtils2.dontNeedSyncAllGroup(
                        GroupManager.getInstance().groupListVersionCode, vR, 1)
                ) {
                    mGroup!!.setmVersionCode(vG)
                    GroupManager.getInstance().updateGroupMembersInfoInDB(mGroup)
                    GroupManager.getInstance().updateGroupsListSyncInfo(vR)
                } else {
                    GroupManager.getInstance().syncGroupsListInfo(vR)
                }
            }
            // updateOwnerName receives the server result string and the requested nickname, so a
            // failure text reaches the toast.
            runOnUiThread { updateOwnerName(g, nick) }

        }
    }

    companion object {
    }
}
