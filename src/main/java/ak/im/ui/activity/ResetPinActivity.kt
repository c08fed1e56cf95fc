/*
 * Validates a login password and a new pin typed into two fields, and lets the user switch each
 * field between masked and plain text. onCreate binds the views, limits the pin field, wires the
 * back label and the keyboard Done action, and registers with the event bus; onDestroy
 * unregisters. The Done action on the pin field goes through onPinEditorAction to gotoNext.
 * gotoNext checks the inputs in order and stops at the first failure, showing its message in the
 * error hint view. A PhoneChangeAcceptedEvent delivered on the main thread finishes the screen.
 */
package ak.im.ui.activity

import org.jetbrains.anko.find
import ak.im.event.PhoneChangeAcceptedEvent
import ak.im.module.AKTextInputFilter
import ak.im.utils.EventBusUtils
import ak.im.utils.LocalizedStringUtil
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.gone
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Screen that collects the login password and a new pin. Any posted PhoneChangeAcceptedEvent closes it.
 */
class ResetPinActivity : SlideBaseActivity() {
    private var mTitleBackTV : TextView? = null
    private var mOtherOpIV : ImageView? = null
    private lateinit var mErrorHintTV: TextView
    private lateinit var mPasswordText:EditText
    private lateinit var mPinText : EditText
    /**
     * Read again on every access, so it always gives the field's current text with surrounding
     * whitespace removed; gotoNext and switchPwd copy it once into a local.
     */
    private val password:String
        get() = mPasswordText.text.toString().trim()


    private val pin:String
        get() = mPinText.text.toString().trim()

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * Only IME_ACTION_DONE is consumed and starts validation; any other action returns false, so
     * the editor's default handling still runs.
     */
    private fun onPinEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        var consume = false
        when (actionId) {
            EditorInfo.IME_ACTION_DONE -> {
                gotoNext(view)
                consume = true
            }
        }
        return consume
    }

    private fun showError(message: String) {
        mErrorHintTV.text = message
        mErrorHintTV.visible()
    }

    /**
     * Checks run in a fixed order: empty password, then empty pin, then a pin shorter than 6
     * characters, so only the first failing check's message is shown. For example, an empty
     * password with pin "12" reports the password hint, not the short-pin hint. Once all three
     * pass, a progress dialog labelled verifying_password is shown.
     */
    fun gotoNext(view: View) {
        val password = password
        val pin = pin
        if (TextUtils.isEmpty(password)) {
            val errorMessage = LocalizedStringUtil.getString(context, StringIds.login_pwd_empty_hint)
            showError(errorMessage)
            return
        }
        if (TextUtils.isEmpty(pin)) {
            val errorMessage = LocalizedStringUtil.getString(context, StringIds.pin_code_empty_hint)
            showError(errorMessage)
            return
        }
        if (pin.length < 6) {
            val errorMessage = LocalizedStringUtil.getString(context, StringIds.pin_code_short_hint)
            showError(errorMessage)
            return
        }
        getIBaseActivity().showPGDialog(StringIds.verifying_password)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_reset_pin)
        mTitleBackTV = find(ViewIds.tv_title_back) as TextView
        mErrorHintTV = find(ViewIds.tv_error_hint) as TextView
        // INVISIBLE rather than GONE keeps the hint's space in the layout, so showing an error
        // later doesn't shift the fields.
        mErrorHintTV.visibility = View.INVISIBLE
        mPasswordText = find(ViewIds.et_pwd) as EditText
        mPinText = find(ViewIds.et_pin) as EditText
        // Caps the pin at 10 characters and adds AKTextInputFilter's numberAlphaBetFilter; with
        // the 6-character minimum in gotoNext, a pin that passes is 6 to 10 characters long.
        mPinText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10),AKTextInputFilter.numberAlphaBetFilter())
        mOtherOpIV = find(ViewIds.iv_other_op) as ImageView
        mOtherOpIV.gone()
        mTitleBackTV?.text =LocalizedStringUtil.getString(context, StringIds.ca_repeat_pin)
        mTitleBackTV?.setOnClickListener { v -> onBackClick(v) }
        mPinText.setOnEditorActionListener { v, a,e -> onPinEditorAction(v, a, e) }
        // Paired with the unregister in onDestroy, so the event handler stays live for the whole
        // life of the screen.
        EventBusUtils.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(e: PhoneChangeAcceptedEvent){
        finish()
    }

    /**
     * Switches the pin field between the two input types and swaps the eye icon on the tapped
     * view, which must be an ImageView or the cast throws.
     */
    fun switchPin(view: View) {
        val pin = pin
        // 129: hidden text password, 145: visible password
        if (mPinText.inputType == 129) {
            mPinText.inputType = 145
            (view as ImageView).setImageResource(DrawableRes2.ic_gray_open_eye)
        } else {
            (view as ImageView).setImageResource(DrawableRes2.ic_gray_close_eye)
            mPinText.inputType = 129
        }
        // Puts the cursor at the trimmed pin's length, so a 7-character pin places it at 7.
        // Nothing is done when the field is blank.
        if (!TextUtils.isEmpty(pin)) {
            mPinText.setSelection(pin.length, pin.length)
        }
    }

    /**
     * Same switch as switchPin, applied to the password field with the same icons and cursor
     * placement.
     */
    fun switchPwd(view: View) {
        val password = password
        if (mPasswordText.inputType == 129) {
            mPasswordText.inputType = 145
            (view as ImageView).setImageResource(DrawableRes2.ic_gray_open_eye)
        } else {
            (view as ImageView).setImageResource(DrawableRes2.ic_gray_close_eye)
            mPasswordText.inputType = 129
        }
        if (!TextUtils.isEmpty(password)) {
            mPasswordText.setSelection(password.length, password.length)
        }
    }

}
