/*
 * Builds and at once shows a centered, dimmed modal popup for paying a red package. The
 * constructor runs createPopup, which configures the DraviBex popup, fills it through initViews
 * and shows it over the activity's root view. initViews uses the server check result to reveal
 * either the continue-pay or the stop-pay section, shows the amount and balance, and passes the
 * finished password to the doPay callback. The caller then reports the outcome through
 * handleResult, which closes the popup only on success.
 */
package redpacket

import im.ui.view.CustomTextView
import im.ui.view.PasswordView
import ak.im.utils.LocalizedStringUtil
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.IBinder
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.res.ColorRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.dp2px
import app.util.visible
import com.dravibex.DraviBex
import com.noober.background.view.BLButton
import kotlinx.android.extensions.LayoutContainer

/**
 * The constructor is private, so instances come only from newInstance. Building the object shows
 * the dialog as a side effect, so the activity must still have a usable window.
 */
class RedPackagePayDialog private constructor(
    private val activity: Activity,
    private val sum: String,
    private val checkRedPocket: CheckRedPocket,
    private val doPay: (String) -> Unit
) : DialogCallback, LayoutContainer {

    companion object {

        @JvmStatic
        fun newInstance(
            activity: Activity,
            sum: String,
            checkRedPocket: CheckRedPocket,
            doPay: (String) -> Unit
        ): RedPackagePayDialog {
            return RedPackagePayDialog(activity, sum, checkRedPocket, doPay)
        }
    }

    /**
     * Stays null until createPopup assigns it; containerView and every dismiss path read it
     * through safe calls.
     */
    private var payDialog: DraviBex? = null

    init {
        createPopup()
    }

    /**
     * Root of the inflated popup content, used for the view lookups below; it is null while
     * payDialog is null, so each !! here would throw before createPopup assigns it.
     */
    override val containerView: View?
        get() = payDialog?.contentView

    private fun showCheckResult() {
        // A returnCode of 0 reveals the continue-pay section, and any other code reveals the
        // stop-pay section. Only visible() is called, so the other section keeps the visibility
        // set by the layout.
        if (checkRedPocket.returnCode == 0) {
            containerView!!.findViewById<ConstraintLayout>(ViewIds.mLayoutContinuePay).visible()
            containerView!!.findViewById<CustomTextView>(ViewIds.mTVBalance).text
        } else {
            containerView!!.findViewById<ConstraintLayout>(ViewIds.mLayoutStopPay).visible()
        }
    }

    /**
     * Does nothing when the binder is null, for example when the password view has no window
     * token.
     */
    private fun hideKeyboard(binder: IBinder?) {
        binder?.let {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(it, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initViews() {
        showCheckResult()
        // The close icon and the confirm button both only dismiss the popup; payment starts only
        // when the password is complete.
        containerView!!.findViewById<ImageView>(ViewIds.mIVClosePay).setOnClickListener {
            payDialog?.dismiss()
        }
        containerView!!.findViewById<BLButton>(ViewIds.mBtnConfirm).setOnClickListener {
            payDialog?.dismiss()
        }
        containerView!!.findViewById<PasswordView>(ViewIds.mETPWD)
            .setPasswordListener(object : PasswordView.PasswordListener {
                override fun passwordComplete() { // 密码完成
                    // Hides the keyboard first, then hands the full password to doPay. The popup
                    // stays open until handleResult(true) or dismiss closes it.
                    hideKeyboard(containerView!!.findViewById<PasswordView>(ViewIds.mETPWD).windowToken)
                    doPay(containerView!!.findViewById<PasswordView>(ViewIds.mETPWD).getPassword())
                }

                override fun keyEnterPress(password: String?, screenLock: Boolean) { // 按下enter键

                }

                override fun passwordChange(password: String?) {  // 密码发生改变

                }
            })

        // sum.toFloat() throws NumberFormatException for text that is not a number. For example,
        // "12.5" formats as 12.5, but "abc" aborts initViews.
        containerView!!.findViewById<CustomTextView>(ViewIds.mTVSum).text =
            LocalizedStringUtil.getString(activity, StringIds.x_yuan, sum.toFloat())
        val balance = LocalizedStringUtil.getString(activity, StringIds.ylt_account_balance, checkRedPocket?.data?.dcnAmount?.toFloat())
        // The same balance text goes into both the continue-pay and the stop-pay sections, so
        // whichever section showCheckResult revealed shows it.
        containerView!!.findViewById<CustomTextView>(ViewIds.mTVBalance).text = balance
        containerView!!.findViewById<CustomTextView>(ViewIds.mTVBalancePoor).text = balance
    }

    override fun dismiss() {
        payDialog?.dismiss()
    }

    /**
     * A failed result leaves the popup open with the password view still in place.
     */
    override fun handleResult(succeed: Boolean) {
        if (succeed) {
            payDialog?.dismiss()
        }
    }

    private fun createPopup() {
        // The 288 x 500 dp size is converted to pixels for this device. Outside touch is turned
        // off, and the background is dimmed with black_33 at a value of 0.5.
        val contentWidth = dp2px(288f, activity)
        val contentHeight = dp2px(500f, activity)
        val dimColor = ContextCompat.getColor(activity, ColorRes2.black_33)
        payDialog = DraviBex.create(activity)
            .setContentView(LayoutRes2.pop_send_red_package)
            .setSize(contentWidth, contentHeight)
            .setOutsideTouchable(false)
            .setFocusAndOutsideEnable(true)
            .setBackgroundDimEnable(true)
            .setDimColor(dimColor)
            .setDimValue(0.5f)
            .setOnRealWHAlreadyListener { popup, popWidth, popHeight, anchorWidth, anchorHeight -> }
            .setOnDismissListener { }
            .apply()
        // Must run after payDialog is assigned, because every containerView!! here needs the
        // inflated content.
        initViews()
        val rootView = activity.window.decorView.rootView
        // CENTER gravity with zero offsets on the decor view's root places the popup in the middle
        // of the activity window.
        payDialog?.showAtLocation(rootView, Gravity.CENTER, 0, 0)
    }
}
