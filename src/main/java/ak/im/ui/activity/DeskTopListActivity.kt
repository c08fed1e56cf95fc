/*
 * Shows the desktop clients currently signed in to this account and lets the user manage them.
 * onCreate wires the views and fills the list from AppConfigManager's desktop status records.
 * onResume re-checks the notification settings, so returning from the settings screen updates the
 * ring controls. A bottom dialog built by showDealDialog signs one desktop out in the background
 * and then rebuilds the list through refreshList. The activity registers with the event bus in
 * onCreate and unregisters in onDestroy, which is what lets onEventMainThread receive DesktopEvent
 * posts.
 */
package ak.im.ui.activity

import app.ui.adapter.DesktopListAdapter

import ak.im.NewManageOnlineDeviceActivity
import ak.im.event.DesktopEvent
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.AppLockHolder
import ak.im.sdk.manager.UserManager
import ak.im.ui.activity.settings.MessageNoticeSettingActivity
import ak.im.utils.AutoSizeUtils2
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import ak.im.utils.ResourceUtils
import app.res.DrawableRes2
import app.res.ViewIds
import app.res.LayoutRes2
import app.res.StringIds
import im.ui.view.CustomTextView
import im.ui.view.SpeechBubbleDrawable

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.asim.protobuf.Akeychat

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class DeskTopListActivity : SlideBaseActivity() {
    /**
     * Holds the adapter from the latest refreshList call; each refresh builds a new one rather
     * than updating this one.
     */
    var deskTopListAdapter: DesktopListAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // The title feature has to be requested before the content view is set, so this line comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_destop_list)
        EventBusUtils.register(this)
        findViewById<CustomTextView>(ViewIds.back).setOnClickListener {
            finish()
        }
        // The layout manager is set before refreshList runs, so the adapter it attaches has a
        // layout to render into.
        findViewById<RecyclerView>(ViewIds.list).layoutManager = LinearLayoutManager(this)
        refreshList()
        findViewById<ImageView>(ViewIds.ring_hint_icon).setOnClickListener {
            showPrivacyPopupWindow()
        }
        // Toggles muting of push notifications while a desktop client is active
        findViewById<ImageView>(ViewIds.ring_icon).setOnClickListener {
            // The branch reads the current local flag. The server call is made with the same
            // property key in both branches. Only a result equal to "success" changes the stored
            // flag, which is set to the opposite of the value just read. Any other result leaves
            // the flag and icon unchanged.
            if (!AppConfigManager.getInstance().isClosePushWhenDesktopActive) {
                val updateResult = UserManager.getInstance()
                        .setMyPropertiesToServer("close_push_when_desktop_active")
                Log.i("DeskTopListActivity", "updateClosePushWhenDeskTopActive result is $updateResult")
                if ("success" == updateResult) {
                    AppLockHolder.instance.updateClosePushWhenDeskTopActive(true)
                    updateRingViews()
                }
            } else {
                val updateResult = UserManager.getInstance()
                        .setMyPropertiesToServer("close_push_when_desktop_active")
                Log.i("DeskTopListActivity", "updateClosePushWhenDeskTopActive result is $updateResult")
                if ("success" == updateResult) {
                    AppLockHolder.instance.updateClosePushWhenDeskTopActive(false)
                    updateRingViews()
                }
            }
        }

        findViewById<CustomTextView>(ViewIds.manage_other).setOnClickListener {
            toManager()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    companion object {

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume rather than once in onCreate, so a change made in
        // MessageNoticeSettingActivity shows up when the user comes back.
        updateNotifyViews()
    }
    private fun updateNotifyViews() {
        // The ring controls appear only when both the app's normal-message switch and the
        // permission to send notifications are on. Otherwise the ring icon, its hint and the help
        // icon are hidden, and a tappable row leading to the notice settings is shown instead.
        if (AppConfigManager.getInstance().isNormalMessageSwitch && iBaseActivity.isAllowSendNotification) {
            findViewById<ImageView>(ViewIds.ring_icon).visible()
            findViewById<CustomTextView>(ViewIds.ring_hint).visible()
            updateRingViews()
            findViewById<LinearLayout>(ViewIds.system_notify_layout).gone()
        } else {
            findViewById<ImageView>(ViewIds.ring_icon).gone()
            findViewById<CustomTextView>(ViewIds.ring_hint).gone()
            findViewById<ImageView>(ViewIds.ring_hint_icon).gone()
            findViewById<LinearLayout>(ViewIds.system_notify_layout).visible()
            findViewById<LinearLayout>(ViewIds.system_notify_layout).setOnClickListener {
                startActivity(Intent(this, MessageNoticeSettingActivity::class.java))
            }
        }
    }
    private fun updateRingViews() {
        // Keeps the icon, the hint text and the help icon in step with the flag. The help icon
        // that opens the popup is visible only while push is closed during desktop activity.
        if (AppConfigManager.getInstance().isClosePushWhenDesktopActive) {
            findViewById<ImageView>(ViewIds.ring_icon).setImageDrawable(
                    AppCompatResources.getDrawable(this@DeskTopListActivity, DrawableRes2.desktop_ring_no)
            )
            findViewById<CustomTextView>(ViewIds.ring_hint).text = ResourceUtils.getString(
                    context, StringIds.desktop_hint_1)
            findViewById<ImageView>(ViewIds.ring_hint_icon).visible()
        } else {
            findViewById<ImageView>(ViewIds.ring_icon).setImageDrawable(
                    AppCompatResources.getDrawable(this@DeskTopListActivity, DrawableRes2.desktop_ring)
            )
            findViewById<CustomTextView>(ViewIds.ring_hint).text = ResourceUtils.getString(
                    context, StringIds.desktop_hint_2)
            findViewById<ImageView>(ViewIds.ring_hint_icon).gone()
        }
    }

     fun refreshList() {
        // With no desktop records, the list is hidden and the empty-state layout is shown. The
        // manage-other link appears only in that empty state, and only on the master device.
        if (AppConfigManager.getInstance().desktopStatusInfos.size > 0) {
            findViewById<RecyclerView>(ViewIds.list).visible()
            val desktopStatusInfos =AppConfigManager.getInstance().getDesktopStatusInfos()
            deskTopListAdapter = DesktopListAdapter(this, desktopStatusInfos)
            findViewById<RecyclerView>(ViewIds.list).adapter = deskTopListAdapter
            findViewById<LinearLayout>(ViewIds.default_show).gone()
            findViewById<CustomTextView>(ViewIds.manage_other).gone()
        } else {
            findViewById<RecyclerView>(ViewIds.list).gone()
            findViewById<LinearLayout>(ViewIds.default_show).visible()
            if (AppConfigManager.getInstance().isMasterDevice) {
                findViewById<CustomTextView>(ViewIds.manage_other).visible()
            } else {
                findViewById<CustomTextView>(ViewIds.manage_other).gone()
            }
        }
    }

     fun showDealDialog(resource: Akeychat.DesktopStatusInfo) {
        val dialog = Dialog(this)
        val layoutInflater = layoutInflater
        val layoutParams: WindowManager.LayoutParams?
        val view = layoutInflater.inflate(LayoutRes2.desktop_bottom_dialog, null)
        view.findViewById<TextView>(ViewIds.login_out).setOnClickListener {
            // kickDeskTop runs off the main thread. The dialog is dismissed on the UI thread
            // whatever the result, but the list is rebuilt only when the call returns true.
            doAsync {
                val result = AppConfigManager.getInstance().kickDeskTop(resource)
                if (result) {
                    uiThread {
                        dialog.dismiss()
                        refreshList()
                    }
                } else {
                    uiThread {
                        dialog.dismiss()
                    }
                }
            }
        }
        view.findViewById<TextView>(ViewIds.cancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.setContentView(view)
        // Touching outside does not close the dialog, so it closes only through the two buttons or
        // the back key.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        // The window settings are applied after show(). Gravity is set on the window's attributes
        // before setLayout, which stretches the dialog to full width and pins it to the bottom on
        // a transparent background.
        val window = dialog.window
        layoutParams = window?.attributes
        layoutParams?.gravity = Gravity.BOTTOM
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
    fun showPrivacyPopupWindow() {
        val contentTextView = TextView(this)
        contentTextView.text = ResourceUtils.getString(context, StringIds.desktop_hint_5)
        val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.CENTER
        contentTextView.layoutParams = layoutParams

        contentTextView.setPadding(10, 5, 10, 30)
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        // -0x1 is 0xFFFFFFFF, which is opaque white.
        contentTextView.setTextColor(-0x1)
        val screenWidth = AutoSizeUtils2.getScreenWidth(this)
        // This is the screen width minus the help icon's width and its left edge within its
        // parent. For example, with a width of 1080, an icon 60 wide and a left of 900, the result
        // is 120. That value is passed to the bubble background.
        val right = (screenWidth - findViewById<ImageView>(ViewIds.ring_hint_icon).width
                - findViewById<ImageView>(ViewIds.ring_hint_icon).left)
        contentTextView.background = SpeechBubbleDrawable(right)
        contentTextView.maxLines = 3
        val popupWindow = PopupWindow(
            contentTextView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        popupWindow.isTouchable = true

        // 设置PopupWindow的背景
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // measure(0, 0) passes UNSPECIFIED for both dimensions. This gives the text view a
        // measured height before the popup is shown, so the vertical offset can be computed.
        contentTextView.measure(0, 0)
        // 获取PopUpWindow之内容视图的测量尺寸
        val measuredHeight = contentTextView.measuredHeight
        // 显示PopupWindow
        val xOffset: Int = dip(175) / 2
        // The offset is negative, which lifts the popup above the anchor by three icon heights
        // plus its own height. For example, an icon 48 high and a popup 100 high give -244.
        val yOffset: Int =
            -findViewById<ImageView>(ViewIds.ring_hint_icon).measuredHeight * 3 - measuredHeight
        popupWindow.isOutsideTouchable = true
        // A focusable, outside-touchable popup closes on the first tap anywhere outside it.
        popupWindow.isFocusable = true
        popupWindow.showAsDropDown(findViewById<ImageView>(ViewIds.ring_hint_icon), (-xOffset), yOffset)
    }

     fun toManager() {
        startActivity(Intent(this, NewManageOnlineDeviceActivity::class.java))
    }

    /**
     * Delivered on the main thread only while the activity is registered, which is between
     * onCreate and onDestroy; the handler body takes no action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: DesktopEvent) {

    }
}
