/*
 * Shows the settings screen for one contact, whose id comes from the "aim_user" intent extra.
 * onCreate must run initData before initView and setupActions, because both read the user and
 * presenter that initData sets. The receive-messages switch and card sharing go through the
 * presenter, while this activity lets the switch be set and read through its ReceiveSettingView
 * methods. While started, it listens on the event bus: it redraws the switches when that contact's
 * flags change and closes when a matching user reference arrives. The share entry follows the
 * security state on each resume and on every security change.
 */
package ak.im.ui.activity

import ak.im.adapter.ReceiveSettingView
import ak.im.event.BlockSyncDoneEvent
import ak.im.event.UserFlagState
import ak.im.event.UserRef
import ak.im.module.User
import ak.im.presenter.ChatSettingsView
import ak.im.presenter2.ContactPresenter
import ak.im.sdk.manager.AKeyManager
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.RoleManager
import ak.im.sdk.manager.UserManager
import im.ui.view.CustomTextView
import im.ui.view.LanButton
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.ResourceUtils
import ak.view.AKSwitchBtn
import ak.im.R
import android.os.Bundle
import android.view.View
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MoreUserInfoActivity : SlideBaseActivity(),ReceiveSettingView{

    /**
     * Stays null when the "aim_user" extra is missing, so share and receive-switch clicks then do
     * nothing.
     */
    private var presenter: ChatSettingsView?=null
    private var user: User? = null
    private var aimUserId: String? = null

    private fun initData(){
        loadAimUserId()
        // the assistant is looked up under the customer service account
        user = if (AkeyChatUtils.isAKeyAssistant(aimUserId)){
            UserManager.getInstance().getUserIncontacters("customerservice")
        }else{
            UserManager.getInstance().getUserIncontacters(aimUserId)
        }
        aimUserId?.let {
            presenter = ContactPresenter(it, this)
        }
    }
    private fun initView() {
        // A contact missing from the contact list shows both switches off.
        findViewById<AKSwitchBtn>(R.id.mRecvMessageSwitch).setCheckedImmediatelyNoEvent(user?.pushStatus ?: false)
        findViewById<AKSwitchBtn>(R.id.mScreenShotPunishSwitch).setCheckedImmediatelyNoEvent(user?.isScreenShotPunish ?: false)
        // The screenshot switch only displays the contact's flag: it is disabled and dimmed to 40%
        // opacity.
        findViewById<AKSwitchBtn>(R.id.mScreenShotPunishSwitch).isEnabled = false
        findViewById<AKSwitchBtn>(R.id.mScreenShotPunishSwitch).alpha= 0.4f

        findViewById<CustomTextView>(R.id.tv_title_back).setOnClickListener {onBackClick(it)  }
        val btnBlock = findViewById<CustomTextView>(R.id.btn_block)
        btnBlock.gone()
    }

    private fun loadAimUserId() {
        this.aimUserId = intent?.getStringExtra("aim_user")
    }

    private fun onBackClick(view: View){
        finish()
    }

    private fun setupActions(){
        findViewById<CustomTextView>(R.id.tvShareCard).setOnClickListener{onShareCardClick(it)}
        findViewById<AKSwitchBtn>(R.id.mRecvMessageSwitch).setOnClickListener{onRecvMessageSwitchClick(it)}
        // Delete Friend shows when the own role can't be found or the role allows deleting
        // friends, and is hidden otherwise.
        val myRole = RoleManager.getInstance().getRoleByIdFromDam(UserManager.getInstance().userMe.user_role_id)
        if(myRole==null){
            findViewById<LanButton>(R.id.btnDeleteFriend).visible()
        }else{
            if(myRole.isAllow_delete_friend){
                findViewById<LanButton>(R.id.btnDeleteFriend).visible()
            }else{
                findViewById<LanButton>(R.id.btnDeleteFriend).gone()
            }

        }
        findViewById<LanButton>(R.id.btnDeleteFriend).setOnClickListener {
            onDeleteFriendClick(it)
        }
        // Only the complain entry's visibility depends on the config; its click listener is
        // attached either way.
        if(AppConfigManager.getInstance().needHideComplain()) {
            findViewById<CustomTextView>(R.id.complain).gone()
        }
        findViewById<CustomTextView>(R.id.complain).setOnClickListener {
            AkeyChatUtils.complaintUser(this,aimUserId, "user")
        }

    }


    private fun onShareCardClick(view: View) {
        // In off-server mode a dialog is shown in place of sharing.
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this)
            return
        }
        presenter?.shareCard2Friends()
    }

    private fun onRecvMessageSwitchClick(view: View) {
        presenter?.switchRecvMessage()
    }

    private fun onDeleteFriendClick(view: View) {
        AkeyChatUtils.deleteOneFriend(user, iBaseActivity)
    }

    private fun onSecurityChanged() {
        updateShareCardVisibility()
    }

    private fun refreshBlockStatus() {
        val btnBlock = findViewById<CustomTextView>(R.id.btn_block)
        if (UserManager.getInstance().blockData.data.contains(user?.name)) {
            btnBlock.text = ResourceUtils.getString(this, R.string.lng_account_cancel_block_action)
        } else {
            btnBlock.text = ResourceUtils.getString(this, R.string.lng_account_block_profile)
        }
    }

    private fun updateShareCardVisibility(){
        if (!AKeyManager.isSecurity()) {
            findViewById<CustomTextView>(R.id.tvShareCard).gone()
        } else {
            findViewById<CustomTextView>(R.id.tvShareCard).visible()
        }
    }

    /**
     * Sets the receive-messages switch directly to the given state, so a caller can reflect a
     * result without a click.
     */
    override fun setCheckedImmediatelyNoEvent(checked: Boolean) = findViewById<AKSwitchBtn>(R.id.mRecvMessageSwitch).setCheckedImmediately(checked)

    override fun isChecked4ReceiveMessage(): Boolean =findViewById<AKSwitchBtn>(R.id.mRecvMessageSwitch).isChecked

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_info)
        initData()
        initView()
        setupActions()

        // Keeps the share entry in step with security changes made while this screen exists.
        iBaseActivity.registerSecurityChangedListener(this::onSecurityChanged)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(pair: UserFlagState) {
        // Events for other users are ignored; a matching one redraws the switches from the held
        // user object.
        if (user != null && pair.user.name == user?.name) {
            initView()
        }
    }

    override fun onResume() {
        super.onResume()
        // Sets the share entry for the first time after onCreate, and again on each return to the
        // foreground.
        updateShareCardVisibility()
    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop means this screen handles bus events only
        // while started.
        EventBusUtils.register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBusUtils.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(ref: UserRef) {
        // Closes the screen when a reference to this contact is posted; an event with a null user
        // is ignored.
        if (ref.user != null && user != null && ref.user.name == user?.name) {
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(ref: BlockSyncDoneEvent) {
    }
}
