/*
 * Offers the ways to add contacts and shows the user's own akeyId. Some entries are hidden
 * depending on AppConfigManager. The public View-taking methods open search, the address book,
 * AddPhoneActivity, the channel list, the bot list or InviteCodeActivity. updateQrCodeEntry shows
 * the QR icon on the id view, and makes that view clickable, only when the user's role allows
 * sharing invitation codes. It runs at creation and again on every PossibleRoleChangeEvent. The
 * EventBus registration in onCreate is undone in onDestroy.
 */
package ak.im.ui.activity

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.sdk.manager.RoleManager
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import ak.im.event.DesktopEvent
import ak.im.event.PossibleRoleChangeEvent

import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds

import app.util.gone

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AddUserActivity : SlideBaseActivity() {

    private var titleBackView: TextView? = null
    private var akeyIdView: TextView? = null
    private var moreOpButton: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_add_user)
        EventBusUtils.register(this)
        titleBackView = find(ViewIds.tv_title_back)
        akeyIdView = find(ViewIds.tv_akey_id)
        moreOpButton = find(ViewIds.iv_other_op)

        moreOpButton.gone()

        titleBackView?.text = LocalizedStringUtil.getString(context, StringIds.add_user_title)
        titleBackView?.setOnClickListener { v -> onTitleBackClick(v) }
        val me = UserManager.getInstance().userMe
        akeyIdView?.text = LocalizedStringUtil.getString(context, StringIds.my_akey_id, me.akeyId)
        // The address entry is hidden here and again on every DesktopEvent, so this class never
        // shows it.
        find<View>(ViewIds.ll_address).gone()
        // This if has no braces, so only the next statement, across the blank line, depends on it.
        if (!AppConfigManager.isSupportChannel())

            find<View>(ViewIds.ll_channel).gone()

        if (!AppConfigManager.isSupportBot())
            find<View>(ViewIds.ll_bot).gone()
        updateQrCodeEntry()
    }

    private fun onTitleBackClick(v: View) {
        this@AddUserActivity.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(possibleRoleChangeEvent: PossibleRoleChangeEvent) {
        Log.d("AddUserActivity", "role is changed,update the UI.")
        updateQrCodeEntry()
    }

    private fun updateQrCodeEntry() {
        // A role that cannot be found counts the same as one without share permission: no icon and
        // not clickable.
        val role = RoleManager.getInstance().getRoleByIdFromDam(UserManager.getInstance().userMe.user_role_id)
        if (role != null && role.isShare_invitation_code) {
            val rightDrawable: Drawable = resources.getDrawable(DrawableRes2.ic_qrcode_add_user, null)
            // setCompoundDrawables draws with the drawable's own bounds. Without this call the
            // bounds stay empty and the icon would not appear.
            rightDrawable.setBounds(0, 0, rightDrawable.minimumWidth, rightDrawable.minimumHeight)
            akeyIdView?.setCompoundDrawables(null, null, rightDrawable, null)
            akeyIdView?.isClickable = true
        } else {
            akeyIdView?.setCompoundDrawables(null, null, null, null)
            akeyIdView?.isClickable = false
        }
    }

    /**
     * The clicked View is taken only to fit the android:onClick handler signature; it is not used.
     * The same goes for the methods below.
     */
    fun searchUser(view: View) {
        AkeyChatUtils.startSearchActivity(this@AddUserActivity, "user_search", true, LocalizedStringUtil.getString(context, StringIds.search_hint))
    }

    fun clickAddAddress(view: View) {
        val intent = Intent()
        intent.setClass(this, AddressBookActivity::class.java)
        this.startActivity(intent)
    }

    fun clickAddUser(view: View) {
        val intent = Intent()
        intent.setClass(this, AddPhoneActivity::class.java)
        this.startActivity(intent)
    }

    fun findChannel(view: View) {
        AkeyChatUtils.startChannelListActivity(this@AddUserActivity)
    }


    fun findBot(view: View) {
        AkeyChatUtils.startBotListActivity(this@AddUserActivity)
    }

    /**
     * Opens the invite code screen without checking the role. Only the clickability set in
     * updateQrCodeEntry gates it.
     */
    fun gotoQRCode(view: View) {
        val intent = Intent()
        intent.setClass(this, InviteCodeActivity::class.java)
        this.startActivity(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(desktopEvent: DesktopEvent) {
        find<View>(ViewIds.ll_address).gone()
    }


    companion object {
    }


}
