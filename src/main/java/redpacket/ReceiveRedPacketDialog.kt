/*
 * Shows a centered modal popup for opening a red packet as soon as the object is constructed: the
 * init block builds the popup, binds the theme images, title and creator text, then shows it over
 * the activity's root view. Tapping the open button calls pocketReceive with the packet's wallet
 * id. On success the button spins once, and when that animation ends doTips runs, the detail
 * screen starts and the popup closes. Errors and failed responses only log and close the popup, as
 * do the close button, dismiss() and a successful handleResult.
 */
package redpacket

import ak.im.module.Group
import ak.im.modules.redpacket.RedPackageDetailActivity
import ak.im.modules.redpacket.RedPacketMessageBody
import ak.im.sdk.manager.GlideImageManager
import ak.im.ui.activity.IBaseActivity
import im.ui.view.CustomTextView
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import android.animation.Animator
import android.animation.ObjectAnimator
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.api.ApiResponse
import app.api.ApiResultObserver
import app.api.WealedgerApiFactory
import com.dravibex.DraviBex
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.android.extensions.LayoutContainer
import com.zyyoona7.popup.BasePopup
import ak.im.R
import ak.im.rx.RxTransformers
import app.user.DisplayNameHelper
import app.util.dp2px

/**
 * The constructor is private, so instances come only through Factory.newInstance, and creating one
 * immediately shows the popup.
 */
class ReceiveRedPacketDialog private constructor(
        private val baseActivity: IBaseActivity,
        private val group: Group?,
        private val body: RedPacketMessageBody,
        private val doTips: () -> Unit) : DialogCallback, LayoutContainer {

    companion object Factory {
        @JvmStatic
        fun newInstance(iBaseActivity: IBaseActivity,
                        group: Group? = null,
                        redPacketMessageBody: RedPacketMessageBody,
                        doTips: () -> Unit): ReceiveRedPacketDialog{
            return ReceiveRedPacketDialog(iBaseActivity, group, redPacketMessageBody, doTips)
        }
    }

    /**
     * Stays null until initPopup assigns it, which is why every use goes through a safe call.
     */
    private var popup: DraviBex? = null
    private var disposables: CompositeDisposable? = null

    /**
     * Reads through to the popup's content view, so it is null until the popup has been created.
     */
    override val containerView: View?
        get() = popup?.contentView


    init {
        initPopup()
    }

    /**
     * Attached only to the open-button rotation; only the end of the animation triggers work.
     */
    inner class OpenAnimationListener : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator) {
          // Runs doTips first, then opens the detail screen with the group's simpleName (null
          // outside a group), and closes the popup last.
          doTips.invoke()
          RedPackageDetailActivity.start(baseActivity.activity,group?.simpleName,body)
          popup?.dismiss()
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
        }

    }
    private fun bindContent() {
        // Both strings stay empty when no theme matches the packet's theme id.
        var imageResource: String = ""
        var title: String = ""

        // Compares theme ids as strings, so theme id 3 matches themeid "3"; a null themeid never
        // matches.
        val filterTheme = RedPacketThemes.getRedPackageThemeList()
                .firstOrNull {
                    TextUtils.equals(it.id.toString(), body.themeid)
                }
        if (filterTheme != null) {
            // url.x3 supplies the background image and url.x1 the image of the open button.
            imageResource = filterTheme.url.x3
            title = filterTheme.url.x1
        }

        GlideImageManager.getInstance().displayImage(imageResource, R.drawable.ic_red_packet_dialog, containerView?.findViewById<ImageView>(R.id.mIVRedPacketBg), ImageView.ScaleType.CENTER_CROP)

        GlideImageManager.getInstance().displayImage(title, -1, containerView?.findViewById(R.id.mIVOpen))
        // The !! throws if the layout lacks this view or the popup content is missing.
        containerView?.findViewById<CustomTextView>(R.id.mTVTitle)!!.setText(body.title)
        val username: String
        // Without a group, the creator's name is resolved on its own; in a group, it is resolved
        // against the group's simpleName.
        if (group == null) {
            username = DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(body.creater)
        } else {
            username = DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(body.creater, group.simpleName)
        }

        val chatBoxMode: String
        // Only the value "ave" selects the identical-amount text; any other value, null included,
        // selects the random text.
        if (body.groupRedpocketType == "ave") {
            chatBoxMode = LocalizedStringUtil.getString(baseActivity,R.string.ylt_identical_red_packet)
        } else {
            chatBoxMode = LocalizedStringUtil.getString(baseActivity,R.string.ylt_random_red_packet)
        }
        val message: String
        // A one-to-one packet shows only the creator, while a group packet also states the split
        // mode.
        if (group == null) {
            message = LocalizedStringUtil.getString(baseActivity,R.string.ylt_red_packet_of_somebody, username)
        } else {
            message = LocalizedStringUtil.getString(baseActivity,R.string.ylt_red_packet_of_somebody_mode, username, chatBoxMode)
        }

        containerView?.findViewById<CustomTextView>(R.id.mTVGroupRedPocketType)!!.setText(message)

        containerView?.findViewById<ImageView>(R.id.mIVClosePay)!!.setOnClickListener {  v->onClosePayClicked(v)  }
        containerView?.findViewById<ImageView>(R.id.mIVOpen)!!.setOnClickListener {  v->onOpenClicked(v)  }
    }
    private fun onClosePayClicked(view: View) {
        popup?.dismiss()
    }

    private fun onOpenClicked(view: View) {
        // 调用领取红包的接口
        // 参数需要walletid
        Log.i("ReceiveRedPacketDialogImpl", "try to open red packet, walletid " + body.walletid)
        // The request is composed with applyObservableAsync before subscribing, and the observer's
        // callbacks decide whether to animate or close.
        WealedgerApiFactory.getWealedgerAPI().pocketReceive(body.walletid)
                .compose<ApiResponse>(RxTransformers.applyObservableAsync<ApiResponse>())
                .subscribe(object : ApiResultObserver<ApiResponse>(baseActivity) {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        disposables?.add(d)
                    }

                    // On error the popup closes without opening the detail screen.
                    override fun onError(error: Throwable) {
                        super.onError(error)
                        Log.i("ReceiveRedPacketDialogImpl", "open red packet failed walletid = " + body.walletid + " " + error.message)
                        popup?.dismiss()
                    }

                    // Success does not close the popup here; closing waits until the rotation ends
                    // in OpenAnimationListener.
                    override fun onHandleSuccess(response: ApiResponse) {
                        Log.i("ReceiveRedPacketDialogImpl", "open red packet success walletid = " + body.walletid)
                        // Rotates the open button from 0 to 360 degrees around the Y axis over 800
                        // ms, so it ends facing the same way it started.
                        val objectAnimator = ObjectAnimator.ofFloat(containerView?.findViewById<ImageView>(R.id.mIVOpen), "rotationY", 0.0f, 360f)
                        objectAnimator.setDuration(800)
                        objectAnimator.addListener(OpenAnimationListener())
                        objectAnimator.start()
                    }

                    override fun onHandleFail(s: String?) {
                        super.onHandleFail(s)
                        // A failure reported by the server closes the popup before the reason is
                        // logged.
                        popup?.dismiss()
                        Log.i("ReceiveRedPacketDialogImpl", "open red packet failed walletid = " + body.walletid + "  " + s)
                    }
                })
    }

    private fun initPopup() {
        val popupWidth = dp2px(253f, baseActivity.activity)
        val popupHeight = dp2px(500f, baseActivity.activity)

        val dimColor = ContextCompat.getColor(baseActivity.getActivity(),R.color.black_33)

        // Touches outside the popup are disabled, and the background is dimmed with black_33 at
        // 0.5.
        popup = DraviBex.create(baseActivity.activity)
                .setContentView(R.layout.pop_receive_red_package)
                .setSize(popupWidth, popupHeight)
                .setOutsideTouchable(false)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimColor(dimColor)
                .setDimValue(0.5f)
                .setOnRealWHAlreadyListener (::onRealWhChanged)
                .setOnDismissListener (::onPopupDismissed)
                .apply()

        // This call must follow the popup's creation: containerView reads popup.contentView, and
        // with a null popup the !! lookups in bindContent would throw.
        bindContent()
        val rootView = baseActivity.window.decorView.rootView
        // The popup is centered over the window's decor root view with zero offset.
        popup?.showAtLocation(rootView, Gravity.CENTER, 0, 0)
    }
    /**
     * Receives the popup's measured bounds but ignores them.
     */
    private fun onRealWhChanged(popup: BasePopup<*>, left: Int, top: Int, right: Int, bottom: Int) {

    }
    private fun onPopupDismissed() {
        disposables?.clear()
    }

    override fun dismiss() {
        popup?.dismiss()
    }

    /**
     * A true result closes the popup; a false one only logs and leaves the popup showing.
     */
    override fun handleResult(success: Boolean) {
        if (success) {
            popup?.dismiss()
        } else {
            Log.i("ReceiveRedPacketDialogImpl", "handleResult false")
        }
    }
}
