/*
 * Shows one user's profile page, picked by the "aim_user" jid in the launching intent, and
 * switches between a friend layout and a stranger layout. init() loads the user, role and friend
 * flag, then calls updateIdentification, initFriendViews or initStrangerViews, and finally
 * initProfileViews. EventBus subscribers and a broadcast receiver call init() or narrower
 * refreshers again when the user, role, roster or settings change. The view methods share the
 * state in mUser, mRole, isFriend, mJid and mGroupName. Server calls for mute, screenshot flags,
 * blocking and the stranger lookup run on Rx io threads and report back on the main thread, where
 * a failed call rolls its switch back.
 */
package ak.im.ui.activity

import ak.event.DefineXmppErrorEvent
import ak.im.adapter.BaseActivityProvider
import ak.im.event.ActivityHolder
import event.AddFriendDoneEvent
import ak.im.event.VoiceCallSupportChangedEvent
import event.PhoneVisibilityChangedEvent
import event.RoleChangedEvent
import ak.im.event.StringBox
import ak.im.event.TipsDialogParams
import ak.im.event.ToastEvent
import ak.im.event.UserFlagState
import ak.im.event.UserRef
import event.UserScreenChangedEvent
import ak.im.module.Role
import ak.im.module.User
import ak.im.presenter2.UserInfoPresenterImpl
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GlideImageManager
import ak.im.sdk.manager.RoleManager
import ak.im.sdk.manager.SyncManager
import ak.im.sdk.manager.UserManager
import ak.im.sdk.manager.XMPPConnectionManager
import ak.im.task.AddNickNameTask
import im.ui.view.CustomTextView
import im.ui.view.EmojiconTextView
import ak.im.uitls.AKTools
import ak.im.utils.AkeyChatUtils
import ak.im.utils.CallPermissionHelper
import ak.im.utils.EventBusUtils
import ak.im.utils.FastClickChecker
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.StringUtils2
import app.smack.PushStatusIQ
import ak.view.AKSwitchBtn
import ak.view.AKeyDialog
import ak.view.CircleImageView
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.res.AppConstants
import app.res.AppContextHolder
import app.res.ColorRes2
import app.res.ViewIds
import app.res.LayoutRes2
import app.res.StringIds
import app.util.gone
import app.util.visible
import com.asim.protobuf.Akeychat
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import ak.im.schedule.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jivesoftware.smack.SmackConfiguration
import org.jivesoftware.smack.filter.StanzaIdFilter
import observer.ResultObserver

/**
 * Hands out itself, its IBaseActivity and the current mUser through BaseActivityProvider, so
 * helpers such as UserInfoPresenterImpl can reach the page, its dialogs and the shown user.
 */
class NewUserInfoActivity:OldActivity(),BaseActivityProvider {
    /**
     * The profile being shown. init(), the roster broadcast and the stranger nickname fetch
     * replace it, and the view methods read it directly.
     */
    var mUser: User?=null
    /**
     * Role of the shown user. init() and RoleChangedEvent fetch it by user_role_id, and the
     * StringBox handler replaces it with the presenter's stranger result. A null role hides the
     * identification badge, and the add-friend flow passes it to chatByRole.
     */
    var mRole: Role?=null
    /**
     * True when the contact list holds the user's name. It picks the friend or stranger views, and
     * updatePhoneView and refreshAccountStatusViews read it.
     */
    var isFriend=false
    /**
     * A new instance is built on every init() run. Until the first run it is null, so the async
     * StringBox handler then sets mRole to null.
     */
    var userInfoPresenterImpl: UserInfoPresenterImpl? = null
    override fun getIBase(): IBaseActivity {
        return getIBaseActivity()
    }

    /**
     * The jid from the "aim_user" extra, or empty when the extra is missing. An empty value makes
     * init() finish the page.
     */
    var mJid:String=""


    /**
     * Group name from the "group_name_key" extra, empty when absent. It is passed to the stranger
     * role lookup.
     */
    var mGroupName:String=""
    /**
     * Precondition: init() has already set mUser.
     */
    override fun getmUser(): User {
        return mUser!!
    }
    override fun getActivity(): Activity {
        return this
    }
    /**
     * Sends the new remark through AddNickNameTask. On a true result it copies the remark into
     * mUser, saves the user with a DB worker and broadcasts a refresh tagged
     * "REQCODE_MOD_NICKNAMEREMARK". It then posts UserFlagState, whose handler on this page reruns
     * init() so the new remark is drawn.
     */
    private class RemarkNickNameTask(private val remarkNickName: String, private val userInfoActivity: NewUserInfoActivity,context: Context,jid: String?) : AddNickNameTask(context, jid, remarkNickName){
        override fun onPostExecute(result: Boolean?) {
            if (result!!) {
                userInfoActivity.mUser?.remarkNickName = remarkNickName
                UserManager.getInstance().saveOrUpdateUserInfoInDBWithWorker(userInfoActivity.mUser)
                AppContextHolder.sendRefreshUserInfo(userInfoActivity.mUser, "REQCODE_MOD_NICKNAMEREMARK")
                EventBusUtils.sendEvent(UserFlagState(true, userInfoActivity.mUser))
            }
        }
    }
    /**
     * Only RESULT_OK results are handled. The "nicknameremark" extra is read once up front, and
     * only the request code 8 branch uses it.
     */
    @SuppressLint("StaticFieldLeak")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            var nickNameRemark:String?=null
            data?.run {
                nickNameRemark= data.getStringExtra("nicknameremark")
            }
            when (requestCode) {
                // Code 8 comes from the edit button in initFriendViews. A missing extra counts as
                // an empty remark, so clearing works. Example: old remark "Boss" with no extra
                // gives "" != "Boss", and a task is sent that stores the empty remark.
                8 -> {
                    nickNameRemark=nickNameRemark ?: ""
                    if (nickNameRemark != mUser?.remarkNickName) {//备注有变化
                        RemarkNickNameTask(nickNameRemark as String,this,this.activityContext,mUser?.jid).execute()
                    }
                }
                // Codes 50 and 51 are handled identically. The "ver_tips_key" extra, or empty,
                // becomes the message of a subscription request. AddFriendDoneEvent is then posted
                // and the page closes.
                50->{
                    var tips:String=data?.getStringExtra("ver_tips_key")?:""
                    Log.i("NewUserInfoActivity","presence tips :$tips")
                    addUserWithTips(tips)
                    EventBus.getDefault().post(AddFriendDoneEvent())
                    finish()
                }
                51->{
                    var tips:String=data?.getStringExtra("ver_tips_key")?:""
                    Log.i("NewUserInfoActivity","presence tips :$tips")
                    addUserWithTips(tips)
                    EventBus.getDefault().post(AddFriendDoneEvent())
                    finish()
                }
            }
        }
    }

    /**
     * Sends a subscription request for mJid with the user's display name and the tips text, then
     * toasts add_new_user. Any exception is printed and toasted as add_new_user_failure instead.
     * In both cases the caller finishes the page afterwards.
     */
    private fun addUserWithTips(tips: String) {
        try {
            Log.i("NewUserInfoActivity", "adduser tips:$tips")
            UserManager.getInstance().createSubscriber(mJid, mUser!!.displayName, tips)
            getIBaseActivity().showToast(LocalizedStringUtil.getString(activityContext, StringIds.add_new_user))
        } catch (e: Exception) {
            e.printStackTrace()
            getIBaseActivity().showToast(LocalizedStringUtil.getString(activityContext, StringIds.add_new_user_failure))
        }
    }

    /**
     * The full-screen, layout-stable request comes before setContentView. EventBus registration
     * comes before init(), so the subscribers below stay live from the first render until
     * onDestroy unregisters them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var request_full_screen_and_status = true
        getIBaseActivity().requestFullScreenAndLayoutStable(request_full_screen_and_status)
        setContentView(LayoutRes2.activity_new_user_info)
        EventBusUtils.register(this)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }
    /**
     * Runs on an EventBus background thread, so the stranger role lookup stays off the main
     * thread. The account status and identification view updates are posted to the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onEventAsync(event: StringBox) {
        // The presenter builds the role from the event text, the user and the group name. The UI
        // updates are posted with runOnUiThread because this handler runs on a background thread.
        mRole=userInfoPresenterImpl?.getStrangerResult(event.text, this.mUser,this.mGroupName)
        this.runOnUiThread(
            {
                refreshAccountStatusViews()
                refreshUi(this)
            }
        )
    }

    /**
     * Thin wrapper that redraws the identification badge of the given activity. The StringBox
     * handler calls it after the stranger role lookup.
     */
    private fun refreshUi(activity: NewUserInfoActivity) {
        activity.updateIdentification()
    }

    /**
     * Re-evaluates the call button whenever the global voice-call support flag changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: VoiceCallSupportChangedEvent?) {
        updateCallButton()
    }

    /**
     * The receiver is registered in onResume and removed here, so roster broadcasts are ignored
     * while the page is not in the foreground.
     */
    override fun onPause() {
        super.onPause()
        unregisterReceiver(userUpdateReceiver)
    }

    override fun onResume() {
        super.onResume()
        // Three actions are registered, but onReceive acts only on rosterPresenceChangedAction.
        // The other two arrive and are ignored.
        val filter = IntentFilter()
        filter.addAction(AppConstants.auKeyStatusUpdateAction)
        filter.addAction(AppConstants.rosterPresenceChangedAction)
        filter.addAction(AppConstants.unstableChatCallStateAction)
        AkeyChatUtils.registerNewReceiver(this, userUpdateReceiver, filter)
    }

    /**
     * On a roster presence change it looks up the broadcast jid in the contact list. When the
     * result names the shown user, the fresh User replaces mUser and init() redraws the page. A
     * different user, or a null lookup or mUser, is only logged.
     */
    private val userUpdateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (AppConstants.rosterPresenceChangedAction == action) {
                val jid = intent.getStringExtra("aim_user")
                Log.d("NewUserInfoActivity", "modify user key,jid:$jid")
                var userInfo: User? = null
                userInfo = UserManager.getInstance().getUserIncontacters(jid)
                if (userInfo != null && mUser != null) {
                    // Matching is by name, so a broadcast for any other contact leaves this page
                    // as it is.
                    if (userInfo.name == mUser!!.name) {
                        this@NewUserInfoActivity.mUser = userInfo
                        Log.i("NewUserInfoActivity","update user info: " + userInfo.name)
                        init()
                    } else {
                        Log.i(
                            "NewUserInfoActivity","update other user info: " + userInfo.name
                        )
                    }
                } else {
                    Log.w(
                        "NewUserInfoActivity","receive some broadcast action,user is null,so return"
                    )
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: UserFlagState) {
        // RemarkNickNameTask posts this event after saving a remark. A match on the user name
        // reruns init() so the name fields show the new value.
        if (mUser != null && event.user.name == mUser!!.name)
            init()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: PhoneVisibilityChangedEvent?) {
        updatePhoneView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: RoleChangedEvent?) {
        // Re-reads the role from the local role store by the user's role id. Unlike the StringBox
        // handler, it does not ask the presenter.
        mRole=RoleManager.getInstance().getRoleByIdFromDam(mUser!!.user_role_id)
        updateIdentification()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ActivityHolder) {
        // Any activity other than this one that is carried by ActivityHolder closes this page.
        // Only the instance named in the event stays open.
        if (event.activity != this)
            finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: UserRef) {
        val eventUser = event.user
        // Closes the page when the event names the shown user. A null user in the event, or no
        // loaded user here, leaves the page open.
        if (eventUser != null && mUser != null && eventUser.name == mUser!!.name) {
            finish()
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: TipsDialogParams) {
        // Dismisses both the alert dialog and the progress dialog before the toast. An empty tip
        // falls back to the forbidden_add_friend string.
        getIBaseActivity().dismissAlertDialog()
        getIBaseActivity().dismissPGDialog()
        getIBaseActivity().showToast(
            if (TextUtils.isEmpty(event.tips)) LocalizedStringUtil.getString(
                activityContext,
                StringIds.forbidden_add_friend
            ) else event.tips
        )
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: UserScreenChangedEvent) {
        Log.d("NewUserInfoActivity","UserScreenChangedEvent")
        // Redraws both screenshot switches without firing their click handlers. The file switch is
        // locked while the screen flag is on, the same rule initFriendViews uses.
        if (mUser?.name == event.name) {
            findViewById<AKSwitchBtn>(ViewIds.ios_screen_btn).setCheckedImmediatelyNoEvent(isScreenOn())
            findViewById<AKSwitchBtn>(ViewIds.ios_file_screen_btn).setCheckedImmediatelyNoEvent(isFileScreenOn())
            findViewById<AKSwitchBtn>(ViewIds.ios_file_screen_btn).isEnabled = !isScreenOn()
        }
    }
    /**
     * Runs from onCreate, from the roster broadcast and from UserFlagState. Each run re-reads the
     * intent, reloads the user and role, and sets the click listeners again, replacing the earlier
     * ones. Finishing early on an empty jid or a missing user leaves the views unbound.
     */
    private fun init() {
        mJid = getIntent().getStringExtra("aim_user") ?: ""
        Log.d("NewUserInfoActivity","modify user key,jid:" + mJid)
        if (mJid.length == 0) {
            finish()
            return
        }
        // For the assistant, the contact list is queried with the fixed key "customerservice"
        // instead of the jid. Everyone else is looked up by jid, and a null result finishes the
        // page below.
        mUser = if (AkeyChatUtils.isAKeyAssistant(mJid)) //客服,通过客服帐户的jid来判断
            UserManager.getInstance().getUserIncontacters("customerservice") else
            UserManager.getInstance().getUserInfoByJid(mJid)
        if (mUser == null) {
            finish()
            return
        }
        Log.d("NewUserInfoActivity",mUser.toString())
        mGroupName = getIntent().getStringExtra("group_name_key") ?:""
        // Friendship here means the contact list has the user's name as a key.
        isFriend = UserManager.getInstance().contactersContainsKey(mUser!!.name)
        mRole=RoleManager.getInstance().getRoleByIdFromDam(mUser!!.user_role_id)
        userInfoPresenterImpl = UserInfoPresenterImpl(this)
        updateIdentification()
        // updateIdentification runs before the layout branch. initProfileViews runs last because
        // its refreshAccountStatusViews overrides the visibility set by either setup, for example
        // hiding every action section for a cancelled account.
        if (isFriend) {
            initFriendViews()
        } else {
            initStrangerViews()
        }
        initProfileViews()

    }

    private fun updateCallButton() {
        // Call button visibility follows only the global VoIP flag. It is refreshed whenever a
        // VoiceCallSupportChangedEvent arrives.
        findViewById<LinearLayout>(ViewIds.call_btn).visibility = if (AppConfigManager.getInstance().isGlobalSupportVoip) View.VISIBLE else View.GONE
    }

    /**
     * Binds the friend layout. Every switch is set with setCheckedImmediatelyNoEvent so that
     * updates from code do not fire the click handlers. Each server-backed switch restores itself
     * when its request fails or the server rejects it.
     */
    private fun initFriendViews() {
        findViewById<LinearLayout>(ViewIds.add_friend_layout).gone()
        val activity = this

        findViewById<CustomTextView>(ViewIds.phone_text).text = mUser?.phone
        findViewById<LinearLayout>(ViewIds.share_card_btn).setOnClickListener { view ->
            getIBaseActivity().run {
                AkeyChatUtils.sendCard(this,activity.mUser!!)
            }
        }
        findViewById<LinearLayout>(ViewIds.file_layout).setOnClickListener {
            getIBaseActivity().run {
                AkeyChatUtils.startCloudDriverActivity(this,"single_ak_cloud_check",activity.mUser!!.jid,0L,false)
            }
        }
        // With a remark, the remark becomes the headline name and the real nickname moves to
        // mark_layout. Without one, the nickname is the headline and mark_layout hides. Example:
        // remark "Boss" and nickname "Sam" show "Boss" on top and "Sam" below.
        val nickNameText=mUser?.remarkNickName?:""
        if(nickNameText.isEmpty()){
            findViewById<EmojiconTextView>(ViewIds.user_nickname_txt).text = mUser?.nickName
            findViewById<LinearLayout>(ViewIds.mark_layout).gone()

        }else{
            findViewById<LinearLayout>(ViewIds.mark_layout).visible()
            findViewById<EmojiconTextView>(ViewIds.user_nickname_txt).text = nickNameText
            findViewById<CustomTextView>(ViewIds.mark_txt).text =mUser?.nickName

        }
            // The mute switch mirrors mUser.pushStatus. A tap passes its new checked state to
            // updateMuteStatus, which stores it in mUser only after the server confirms.
            findViewById<AKSwitchBtn>(ViewIds.mute_btn).setCheckedImmediatelyNoEvent(mUser!!.pushStatus)
            findViewById<AKSwitchBtn>(ViewIds.mute_btn).setOnClickListener { view ->
                updateMuteStatus(findViewById<AKSwitchBtn>(ViewIds.mute_btn).isChecked)
            }
        // The config flag isShowOnlyReadIcon decides whether the screenshot settings row is
        // visible at all. The switches inside it are still bound below.
        if (AppConfigManager.getInstance().isShowOnlyReadIcon) {
            findViewById<LinearLayout>(ViewIds.layout_ios_read_screen).visible()
        } else {
            findViewById<LinearLayout>(ViewIds.layout_ios_read_screen).gone()
        }
        // isScreenOn means the user's name is in my fFriendList, while isFileScreenOn means it is
        // absent from my fRFriendList. The two lists are read with opposite senses.
        findViewById<AKSwitchBtn>(ViewIds.ios_screen_btn).setCheckedImmediatelyNoEvent(isScreenOn())
        findViewById<AKSwitchBtn>(ViewIds.ios_file_screen_btn).setCheckedImmediatelyNoEvent(isFileScreenOn())
        findViewById<AKSwitchBtn>(ViewIds.ios_file_screen_btn).isEnabled = !isScreenOn()
        findViewById<AKSwitchBtn>(ViewIds.ios_screen_btn).setOnClickListener {
            // In off-server mode the tap is undone by re-applying the state from the lists, and a
            // dialog is shown instead of a request.
            if (AppConfigManager.getInstance().isOffServerModel) {
                AkeyChatUtils.showServerOffDialog(activity)
                findViewById<AKSwitchBtn>(ViewIds.ios_screen_btn).setCheckedImmediatelyNoEvent(isScreenOn())
                return@setOnClickListener
            }
            AKTools.run {
               // The requested value is the inverse of the current list membership, not the switch
               // position, so each tap asks the server to flip the stored flag. Example: the name
               // is in fFriendList, so the switch shows on and the request sends false.
               setIosScreen(activity.mUser!!.name,!UserManager.getInstance().userMe.getfFriendList().contains(activity.mUser!!.name),activity.bindAutoDispose(),object :ResultObserver<Akeychat.UserPublicSetResponse>(){
                   override fun onError(e: Throwable) {
                       super.onError(e)
                       Log.debug("修改截屏",e.message)
                       if (e is DefineXmppErrorEvent){
                           activity.getIBaseActivity().showToast(e.des)
                       }
                       findViewById<AKSwitchBtn>(ViewIds.ios_screen_btn).setCheckedImmediatelyNoEvent(isScreenOn())
                   }

                   override fun onNext(response: Akeychat.UserPublicSetResponse) {
                       Log.debug("修改截屏", response.toString())
                       // On returnCode 0 the switch already shows the new state. Turning the
                       // screen flag on forces the file switch on and locks it. Turning it off
                       // only unlocks the file switch and leaves its checked state as it was.
                       if (response.result.returnCode == 0) {
                           if (findViewById<AKSwitchBtn>(ViewIds.ios_screen_btn).isChecked) {
                               findViewById<AKSwitchBtn>(ViewIds.ios_file_screen_btn).setCheckedImmediatelyNoEvent(true)
                               findViewById<AKSwitchBtn>(ViewIds.ios_file_screen_btn).isEnabled = false
                           } else {
                               findViewById<AKSwitchBtn>(ViewIds.ios_file_screen_btn).isEnabled = true
                           }
                       } else {
                           // A non-zero code shows the server's description when one is present,
                           // then resets the switch from the stored lists.
                           if (response.result.hasDescription()) {
                               activity.getIBaseActivity().showToast(response.result.description)
                           }
                           findViewById<AKSwitchBtn>(ViewIds.ios_screen_btn).setCheckedImmediatelyNoEvent(isScreenOn())

                       }

                   }

               })
            }
        }
        findViewById<AKSwitchBtn>(ViewIds.ios_file_screen_btn).setOnClickListener {
            if (AppConfigManager.getInstance().isOffServerModel) {
                AkeyChatUtils.showServerOffDialog(activity)
                findViewById<AKSwitchBtn>(ViewIds.ios_file_screen_btn).setCheckedImmediatelyNoEvent(isFileScreenOn())
                return@setOnClickListener
            }
            // While the screen flag is on, the file flag stays forced on and locked, so the tap is
            // undone without any server call.
            if (isScreenOn()) {
                findViewById<AKSwitchBtn>(ViewIds.ios_file_screen_btn).setCheckedImmediatelyNoEvent(true)
                findViewById<AKSwitchBtn>(ViewIds.ios_file_screen_btn).isEnabled = false
                return@setOnClickListener
            }
            AKTools.run {
                // Unlike the screen switch, this request sends the switch's checked state as it
                // stands after the tap.
                setIosFileScreen(activity.mUser!!.name,findViewById<AKSwitchBtn>(ViewIds.ios_file_screen_btn).isChecked,activity.bindAutoDispose(),
                    object :ResultObserver<Akeychat.UserPublicSetResponse>(){
                        override fun onError(e: Throwable) {
                            super.onError(e)
                            if (e is DefineXmppErrorEvent){
                                activity.getIBaseActivity().showToast(e.des)
                            }
                            // On failure the switch is flipped back from its current position
                            // rather than re-read from fRFriendList.
                            findViewById<AKSwitchBtn>(ViewIds.ios_file_screen_btn).setCheckedImmediatelyNoEvent(!findViewById<AKSwitchBtn>(ViewIds.ios_file_screen_btn).isChecked)
                        }
                        override fun onNext(response: Akeychat.UserPublicSetResponse) {
                            if (response.result.returnCode!=0){
                                if (response.result.hasDescription()) {
                                    activity.getIBaseActivity().showToast(response.result.description)
                                }
                                findViewById<AKSwitchBtn>(ViewIds.ios_file_screen_btn).setCheckedImmediatelyNoEvent(!findViewById<AKSwitchBtn>(ViewIds.ios_file_screen_btn).isChecked)

                            }
                        }

                    })
            }
        }
        // Checks run in a fixed order: no user, off-server mode, a blocked user, a name with a '#'
        // part, then the assistant or the user's own jid. Only after all of them does a normal
        // call go through the double-click guard and the permission check.
        findViewById<LinearLayout>(ViewIds.call_btn).setOnClickListener { view ->
            if(mUser==null) return@setOnClickListener
            if (AppConfigManager.getInstance().isOffServerModel) {
                AkeyChatUtils.showServerOffDialog(this@NewUserInfoActivity)
                return@setOnClickListener
            }
            if (UserManager.getInstance().blockData.data.contains(mUser?.name)) {
                EventBusUtils.sendEvent(
                    ToastEvent.newToastEvent(LocalizedStringUtil.getString(
                        this@NewUserInfoActivity,
                        StringIds.lng_account_block_alert_4
                    )))
                return@setOnClickListener
            }
            // a name with a '#' part shows an alert with its second part instead of calling
            if (mUser!!.name.contains("#")) {
                // Example: "abc#42" splits into ["abc","42"], so the alert shows "42" and no call
                // starts. "abc#" keeps only "abc" once trailing empty parts are dropped, so it
                // falls through to the call path.
                val oldCID = mUser!!.name.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (oldCID.size > 1) {
                    val id = mUser!!.name.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                    getIBaseActivity().showAlertDialog(
                        LocalizedStringUtil.getString(this@NewUserInfoActivity.activityContext,
                            StringIds.box_content_21, id),
                        LocalizedStringUtil.getString(this@NewUserInfoActivity.activityContext,StringIds.submit),
                         { v ->
                        getIBaseActivity().dismissAlertDialog()
                        }, true)
                    return@setOnClickListener
                }
            }
            // The assistant or the user's own jid opens WebViewActivity with a fixed "purpose"
            // extra instead of placing a call.
            if (AkeyChatUtils.isAKeyAssistant(mJid)|| UserManager.getInstance().isUserMebyJID(mJid)) {
                val intentWeb = Intent(activityContext, WebViewActivity::class.java)
                intentWeb.putExtra("purpose", "0a9605c6e4f5d5b4")
                startActivity(intentWeb)
            } else {
                // A second tap within FastClickChecker's window is ignored.
                if (FastClickChecker.isFastDoubleClick()) {
                } else {
                    checkPermissionThenCall(view)
                }
            }

        }
        // Sets the initial visibility of the call button. Later changes arrive through
        // VoiceCallSupportChangedEvent.
        updateCallButton()
        // Chat opens only when the contact list holds mJid as a key. Otherwise createChatWithUser
        // just logs a warning.
        findViewById<LinearLayout>(ViewIds.chat_btn).setOnClickListener { view ->
            createChatWithUser(mJid)
        }
        // Off-server mode shows a dialog. Otherwise it opens UserInfoModActivity in mod type 8
        // with the current remark, or empty, under request code 8, and onActivityResult picks up
        // the edited value.
        findViewById<ImageView>(ViewIds.edit_btn).setOnClickListener { v ->
            if (AppConfigManager.getInstance().isOffServerModel) {
                AkeyChatUtils.showServerOffDialog(activity)
            } else {
                val modIntent = Intent()

                modIntent.setClass(activity.activityContext, UserInfoModActivity::class.java)
                if (activity.mUser != null) modIntent.putExtra("from_name", activity.mUser!!.name)
                modIntent.putExtra("mod_type", 8)
                var nickNameRemark = if (activity.mUser!!.remarkNickName == null) "" else activity.mUser!!.remarkNickName
                modIntent.putExtra("nicknameremark", nickNameRemark)
                activity.startActivityForResult(modIntent, 8)
            }
        }
        // Builds a new dialog on every tap. It adds complain and block rows as 44dp centred
        // TextViews, and a delete row only when the viewer's role allows deletion. cancel_btn and
        // outBtn both dismiss the dialog.
        findViewById<FrameLayout>(ViewIds.more_btn).setOnClickListener { v ->
            val dialog: Dialog = Dialog(activity)
            val inflater = layoutInflater
            val dialogView = inflater.inflate(LayoutRes2.new_user_info_dialog, null)
            val rootView = dialogView.findViewById<LinearLayout>(ViewIds.root_view)
            val complainBtnText = TextView(this)
            complainBtnText.text = LocalizedStringUtil.getString(activityContext,StringIds.complain_title)
            complainBtnText.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dip(
                    44
                ))
            complainBtnText.gravity = Gravity.CENTER
            complainBtnText.setTextColor(ContextCompat.getColor(this, ColorRes2.bonchat_text_black))
            complainBtnText.textSize = 16f
            complainBtnText.setOnClickListener { view ->
                AkeyChatUtils.complaintUser(this,mJid,"user")
            }
            val blockBtnText = TextView(this)
            blockBtnText.text =
                LocalizedStringUtil.getString(activityContext,StringIds.lng_account_block_profile)
            blockBtnText.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dip(
                    44
                ))
            blockBtnText.gravity = Gravity.CENTER
            blockBtnText.setTextColor(ContextCompat.getColor(this, ColorRes2.bonchat_text_black))
            blockBtnText.textSize = 16f
            // Flips the block state according to the block list at tap time. After the change, the
            // block label is refreshed. When the callback reports blocked, both screen flags for
            // this user are also set on, with requests whose responses are ignored. The callback
            // itself returns an empty string.
            blockBtnText.setOnClickListener { view ->
                dialog.dismiss()
                val isBlocked = UserManager.getInstance().blockData.data.contains(mUser?.name)
                AkeyChatUtils.changeUserBlockStatus(!isBlocked, getIBaseActivity(), mUser, bindAutoDispose()) { blocked ->
                        updateBlockStatus()
                    if (blocked) {
                        val name = if (mUser != null)mUser!!.name else ""
                        AKTools.run {
                            setIosScreen(name,true,bindAutoDispose(),object :ResultObserver<Akeychat.UserPublicSetResponse>(){
                                override fun onNext(response: Akeychat.UserPublicSetResponse) {
                                }

                            })
                            setIosFileScreen(name,true,bindAutoDispose(),object :ResultObserver<Akeychat.UserPublicSetResponse>(){
                                override fun onNext(response: Akeychat.UserPublicSetResponse) {
                                }

                            })
                        }
                    }
                    ""
                }
            }
            // The label is chosen when the dialog is built, so it shows unblock when the user is
            // already in the block list at that moment.
            blockBtnText.text = LocalizedStringUtil.getString(
                activityContext,
                if (UserManager.getInstance().blockData.data.contains(mUser?.name)) StringIds.lng_account_cancel_block_action
                else StringIds.lng_account_block_profile
            )
            val deleteBtnText = TextView(this)
            deleteBtnText.text = LocalizedStringUtil.getString(activityContext,StringIds.delete_user)
            deleteBtnText.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dip(44)
            )

            deleteBtnText.gravity = Gravity.CENTER
            deleteBtnText.setTextColor(Color.parseColor("#ff4d4f"))
            deleteBtnText.textSize = 16f
            deleteBtnText.setOnClickListener { view ->
                AkeyChatUtils.deleteOneFriend(mUser, getIBaseActivity())
            }
            // A missing role for the viewer allows deletion. Only a role whose
            // isAllow_delete_friend is false hides the delete row.
            val myRole=RoleManager.getInstance().getRoleByIdFromDam(UserManager.getInstance().userMe.user_role_id)
            val isAllowDelete=myRole?.isAllow_delete_friend ?:true
            rootView.addView(complainBtnText)
            rootView.addView(blockBtnText)
            if(isAllowDelete) rootView.addView(deleteBtnText)
            dialogView.findViewById<View>(ViewIds.cancel_btn).setOnClickListener { v -> dialog.dismiss() }
            dialogView.findViewById<View>(ViewIds.outBtn).setOnClickListener { v -> dialog.dismiss() }
            dialog.setContentView(dialogView)
            dialog.show()
            val window = dialog.window
            // The window background becomes transparent, and -1 for both sizes is MATCH_PARENT, so
            // the dialog window covers the whole screen.
            window!!.setBackgroundDrawableResource(ColorRes2.transparent_absolute)
            window.setLayout(-1, -1)
        }
        // Email is hidden when null or empty, but its text is set either way.
        updatePhoneView()
        val email=mUser?.emailAddress
        if(email.isNullOrEmpty()){
            findViewById<LinearLayout>(ViewIds.email_layout).gone()
        }else{
            findViewById<LinearLayout>(ViewIds.email_layout).visible()
        }
        findViewById<CustomTextView>(ViewIds.email_text).text =email
        // Shows the blocked label when the user's name is in the block list.
        updateBlockStatus()
    }

    /**
     * Opens a single chat only when the contact list holds the jid as a key. Otherwise it only
     * logs a warning.
     */
    private fun createChatWithUser(jid: String) {
        if (UserManager.getInstance().contactersContainsKey(jid)) AkeyChatUtils.startChatActivity(this,jid,null,"single",null) else Log.w("NewUserInfoActivity","create chat with unknow name " + jid)
    }
    /**
     * Hides the friend-only sections and shows the add-friend row. When the nickname is empty, it
     * also fetches the stranger from the server in the background to fill in the name.
     */
    private fun initStrangerViews() {
        findViewById<EmojiconTextView>(ViewIds.user_nickname_txt).text = mUser?.nickName
        findViewById<ScrollView>(ViewIds.scroll_view).gone()
        findViewById<LinearLayout>(ViewIds.phone_layout).gone()
        findViewById<LinearLayout>(ViewIds.friend_layout).gone()
        findViewById<LinearLayout>(ViewIds.email_layout).gone()
        findViewById<LinearLayout>(ViewIds.add_friend_layout).visible()
        findViewById<LinearLayout>(ViewIds.chat_btn).gone()
        findViewById<LinearLayout>(ViewIds.call_btn).gone()
        findViewById<ImageView>(ViewIds.edit_btn).gone()
        findViewById<LinearLayout>(ViewIds.mark_layout).gone()
        val activity = this
        findViewById<LinearLayout>(ViewIds.add_friend_layout).setOnClickListener { view ->
            if(!intent.getBooleanExtra("is_scan_add",false) && AppConfigManager.getInstance().isOffServerModel){
                AkeyChatUtils.showServerOffDialog(activity)
                return@setOnClickListener
            }
            if (UserManager.getInstance().isMyFriend(activity.mUser!!.jid) && UserManager.getInstance().isUserMebyJID(activity.mUser!!.jid)) {
                //既是好友又是自己
            } else {
                // Before adding, it checks that the account still exists. Names containing the
                // splicer go through the multi-user stranger query, and other names through the
                // single-user query. Both map to a count, with 0 for a null or empty answer. The
                // query runs on io and the result arrives on main.
                Observable.just(StringUtils2.getUserNameByJid(mJid))
                    .map { userName ->
                        if (StringUtils2.isContainsSplicer(userName)) {
                            val userMap = UserManager.getInstance().getStrangerFromServer(userName)
                            return@map if (userMap != null && userMap.size > 0) {
                                userMap.size
                            } else {
                                0
                            }
                        } else {
                            val userBasicIQ = UserManager.getInstance().getAStrangerFromServer(userName)
                            return@map if (userBasicIQ != null && userBasicIQ.getmQueryedUsers() != null) {
                                Log.d(
                                    "NewUserInfoActivity",
                                    "the user size is :" + userBasicIQ.getmQueryedUsers().size
                                )
                                userBasicIQ.getmQueryedUsers().size
                            } else {
                                0
                            }
                        }
                    }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(activity.bindAutoDispose())
                    .subscribe(object : ResultObserver<Int>() {
                        override fun onError(e: Throwable) {
                            getIBaseActivity().showToast(
                                LocalizedStringUtil.getString(activityContext,StringIds.net_err_op_failed)
                            )
                            e.printStackTrace()
                        }

                        override fun onNext(t: Int) {
                            // A positive count means the account exists. A blocked user gets the
                            // block toast and the flow stops. Otherwise chatByRole acts on mRole,
                            // and a chat opens when the user is already a friend. A count of 0
                            // shows the_account_was_logout.
                            if (t > 0) {
                                Log.d("NewUserInfoActivity","the stranger is exits")
                                if (UserManager.getInstance().blockData.data.contains(this@NewUserInfoActivity.mUser?.name)) {
                                    EventBusUtils.sendEvent(
                                        ToastEvent.newToastEvent(LocalizedStringUtil.getString(
                                            this@NewUserInfoActivity.activityContext,
                                            StringIds.lng_account_block_alert_1
                                        )))
                                    return
                                }
                                userInfoPresenterImpl!!.chatByRole(mRole, getIBaseActivity())
                                if (UserManager.getInstance().isMyFriend(mUser!!.jid)) {
                                    this@NewUserInfoActivity.createChatWithUser(this@NewUserInfoActivity.mUser!!.jid)
                                }
                            } else {
                                Log.d("NewUserInfoActivity","the stranger is empty")
                                getIBaseActivity().showToast(
                                    LocalizedStringUtil.getString(activityContext,StringIds.the_account_was_logout)
                                )
                            }
                        }
                    })
            }
        }
        if (mUser != null) {
            if (mUser!!.nickName == null || mUser!!.nickName.length == 0) {
                // The fetched stranger is saved to the DB and replaces mUser, then only the
                // headline name is redrawn. A failed fetch is only logged.
                Observable.just(mUser!!.name).map { userId ->
                        UserManager.getInstance().getOneStrangerFormServer(userId)
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(bindAutoDispose())
                    .subscribe({ user ->
                        Log.debug("NewUserInfoActivity","getOneStrangerFormServer " + mUser)
                        if (user != null) {
                            UserManager.getInstance().addOneStrangerOrUpdateInDB(user)
                            this@NewUserInfoActivity.mUser = user
                            findViewById<EmojiconTextView>(ViewIds.user_nickname_txt).text = mUser?.nickName
                        }
                    }, { throwable -> Log.e("NewUserInfoActivity","getOneStrangerFormServer failed:" + throwable.message) })
            }
        }
    }
    /**
     * True when the user's name is absent from my fRFriendList.
     */
    private fun isFileScreenOn(): Boolean {
        return !UserManager.getInstance().userMe.getfRFriendList().contains(mUser!!.name)
    }

    /**
     * True when the user's name is in my fFriendList.
     */
    private fun isScreenOn(): Boolean {
        return UserManager.getInstance().userMe.getfFriendList().contains(mUser!!.name)
    }


    /**
     * Fills the fields both layouts share: back button, account id, enterprise id (empty without a
     * server), signature (hidden when empty) and avatar. It ends with refreshAccountStatusViews,
     * which makes the final visibility decisions.
     */
    private fun initProfileViews() {
        val activity = this
        findViewById<ImageView>(ViewIds.back).setOnClickListener { v -> finish() }
        findViewById<CustomTextView>(ViewIds.account_id).text = mUser?.akeyId

        findViewById<CustomTextView>(ViewIds.server_id).text = AppConfigManager.getInstance().getServer()?.getEnterpriseId()?:""
        val signature=mUser?.remark
        if(signature.isNullOrEmpty()){
            findViewById<CustomTextView>(ViewIds.tv_signature).gone()
        }else{
            findViewById<CustomTextView>(ViewIds.tv_signature).visible()
        }
        findViewById<CustomTextView>(ViewIds.tv_signature).text = signature
        loadAvatar(mUser!!)
        // The original-image URL is resolved first. An empty URL shows not_set_avatar instead of
        // opening ImageActivity. The group name extra is passed on when the launching intent has
        // one.
        findViewById<CircleImageView>(ViewIds.user_avatar_img).setOnClickListener {
            val intent = Intent()
            val realUrl = GlideImageManager.getInstance().getRealUrl(activity.mUser!!.headImgOrignal)
            if (activity.mUser != null) {
                intent.putExtra("image_uri", realUrl)
                val groupName = activity.intent.getStringExtra("group_name_key")
                if (groupName != null) {
                    intent.putExtra("group_name_key", groupName)
                }
                if (activity.mJid != null && activity.mUser != null && !TextUtils.isEmpty(realUrl)) {
                    intent.setClass(activity.activityContext, ImageActivity::class.java)
                    activity.startActivity(intent)
                } else {
                    activity.getIBaseActivity().showToast(LocalizedStringUtil.getString(activity.activityContext,StringIds.not_set_avatar))
                }
            }
        }
        refreshAccountStatusViews()
    }

    /**
     * The badge image and text show only when a role exists and RoleManager reports identification
     * open for it. An empty head_shot_name gives empty text while the image still shows.
     */
    private fun updateIdentification() {
        if (mRole == null) {
            findViewById<ImageView>(ViewIds.identification_img).visibility = View.GONE
            findViewById<CustomTextView>(ViewIds.identification_txt).visibility = View.GONE
        } else if (RoleManager.getInstance().isOpenIdentification(mRole)) {
            findViewById<CustomTextView>(ViewIds.identification_txt).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.identification_img).visibility = View.VISIBLE
            GlideImageManager.getInstance().displayUserIdentification(mRole,
                findViewById<ImageView>(ViewIds.identification_img)
            )
            findViewById<CustomTextView>(ViewIds.identification_txt).text =
                if (TextUtils.isEmpty(mRole!!.head_shot_name))
                    ""
                else
                    mRole!!.head_shot_name
        } else {
            findViewById<ImageView>(ViewIds.identification_img).visibility = View.GONE
            findViewById<CustomTextView>(ViewIds.identification_txt).visibility = View.GONE
        }
    }

    /**
     * A cancelled account, whose accountStatus equals CANCELEDUSER's name, shows the status text,
     * hides every action section and returns early. Otherwise friends get the scroll, edit, friend
     * and chat sections shown, strangers get the add-friend row, and the status text hides.
     */
    private fun refreshAccountStatusViews() {
        Log.i("NewUserInfoActivity",mUser!!.accountStatus)
        if (Akeychat.UserStatusType.CANCELEDUSER.name == mUser!!.accountStatus) {
            findViewById<CustomTextView>(ViewIds.user_status).visibility = View.VISIBLE
            findViewById<ScrollView>(ViewIds.scroll_view).gone()
            findViewById<ImageView>(ViewIds.edit_btn).gone()
            findViewById<LinearLayout>(ViewIds.friend_layout).gone()
            findViewById<LinearLayout>(ViewIds.chat_layout).gone()
            findViewById<LinearLayout>(ViewIds.add_friend_layout).gone()
            return
        }
        if (isFriend) {
            findViewById<ScrollView>(ViewIds.scroll_view).visible()
            findViewById<ImageView>(ViewIds.edit_btn).visible()
            findViewById<LinearLayout>(ViewIds.friend_layout).visible()
            findViewById<LinearLayout>(ViewIds.chat_layout).visible()
        } else {
            findViewById<LinearLayout>(ViewIds.add_friend_layout).visible()
        }
        findViewById<CustomTextView>(ViewIds.user_status).visibility = View.GONE
    }

    private fun loadAvatar(user: User) {
        GlideImageManager.getInstance().displayUserAvatar(user, findViewById<CircleImageView>(ViewIds.user_avatar_img))
    }

    /**
     * Called at the end of initFriendViews and after each block toggle, so the label follows the
     * block list.
     */
    private fun updateBlockStatus() {
        if (UserManager.getInstance().blockData.data.contains(mUser?.name)) {
            findViewById<CustomTextView>(ViewIds.txt_block_status).visible()
        } else {
            findViewById<CustomTextView>(ViewIds.txt_block_status).gone()
        }
    }
    /**
     * Only friends get a phone row. The text is the number formatted for its country, plus "
     * (name)" when a local contact name exists. The row shows only when the system allows numbers
     * for friends, the user has not hidden theirs while a per-user choice is allowed, and the text
     * is not empty.
     */
    private fun updatePhoneView() {
        if (!isFriend) return
        var phone=mUser?.phone
        var phoneN:String?=null
        run{
            phoneN=""
            if(mUser==null) return@run
             phoneN= AkeyChatUtils.newShowPhone(phone,AppConfigManager.getInstance().getCountryBeanByPhone(phone))
            if(mUser!!.contactName!=null){
                phoneN+=" (${mUser!!.contactName})"
            }
        }
        findViewById<CustomTextView>(ViewIds.phone_text).text = phoneN
        if (mUser!=null && (AppConfigManager.getInstance().isShowNumberToFriendBySystem())){
            if (!mUser!!.isShowPhoneNumber && AppConfigManager.getInstance().isAllowShowNumberToFriendByUser){
                findViewById<LinearLayout>(ViewIds.phone_layout).gone()
            }else{
                if (!TextUtils.isEmpty(phoneN)) findViewById<LinearLayout>(ViewIds.phone_layout).visible()
            }
        }else{
            findViewById<LinearLayout>(ViewIds.phone_layout).gone()
        }

    }
    /**
     * Sends a PushStatusIQ with "close" when checked and "open" otherwise, then waits up to
     * Smack's default reply timeout for the reply with the same stanza id. Success records the
     * returned version under "my_private_info" and emits "success", while a rejected reply emits
     * "failed".
     */
    private fun updateMuteStatus(isChecked: Boolean) {
        Observable.just(isChecked)
            .map { t: Boolean ->
                var xmppConnection = XMPPConnectionManager.getInstance().getConnection()
                val showStatus: String = if (t) "close" else "open"
                val pushStatusStanza = PushStatusIQ(mJid, showStatus)
                val filter = StanzaIdFilter(pushStatusStanza.stanzaId)
                val collector = xmppConnection!!.createStanzaCollector(filter)
                try {
                    xmppConnection.sendStanza(pushStatusStanza)
                    val result: PushStatusIQ? = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout().toLong())
                    collector.cancel()
                    if (result == null) {
                        Log.i("NewUserInfoActivity","server_unavaiable")
                        // RxJava 2 does not accept null from map, so a timeout here, or the
                        // exception path below, reaches onError, which restores the switch.
                        return@map null
                    } else {
                        if (result.isSuccess) {
                            SyncManager.getSingleton().updateSyncInfo("my_private_info", result.versionCode)
                            return@map "success"
                        } else {
                            return@map "failed"
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.i("NewUserInfoActivity","exception")
                }
                return@map null
            }
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .`as`(bindAutoDispose())
            .subscribe(object : ResultObserver<String>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    Log.e("NewUserInfoActivity","error is " + e.message)
                    findViewById<AKSwitchBtn>(ViewIds.mute_btn).setCheckedImmediatelyNoEvent(mUser!!.pushStatus)
                }

                // Only "success" copies the switch state into mUser.pushStatus and the contact
                // store. Any other value resets the switch from pushStatus.
                override fun onNext(t: String) {
                    if (TextUtils.isEmpty(t)) {
                        findViewById<AKSwitchBtn>(ViewIds.mute_btn).setCheckedImmediatelyNoEvent(mUser!!.pushStatus)
                    } else if (t == "success") {
                        Log.i("NewUserInfoActivity","result is success")
                        mUser!!.pushStatus = findViewById<AKSwitchBtn>(ViewIds.mute_btn).isChecked
                        UserManager.getInstance().updateContactPushStatus(mUser)
                    } else {
                        Log.i("NewUserInfoActivity","result is $t")
                        findViewById<AKSwitchBtn>(ViewIds.mute_btn).setCheckedImmediatelyNoEvent(mUser!!.pushStatus)
                    }
                }
            })
    }



    companion object {
    }

    /**
     * Runs the backend permission check with the tapped view. Whatever the check reports, the
     * callback ends by calling makeCall on a CallPermissionHelper for mUser.
     */
    private fun checkPermissionThenCall(chat: View) {
        AkeyChatUtils.checkBackendPermission(this,chat) { gone ->
            if (gone) {
                // When the permission check reports true, the approval dialog stored in the view's
                // tag under ViewIds.tv_approval_key is dismissed before the call starts.
                val dialog = chat.getTag(ViewIds.tv_approval_key) as AKeyDialog
                dialog.dismiss()
            }
            CallPermissionHelper(this.getIBaseActivity(),mUser, 1).makeCall()
        }
    }
}
