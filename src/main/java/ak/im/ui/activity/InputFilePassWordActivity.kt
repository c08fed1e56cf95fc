/*
 * Asks for a file's password, shows the file name as the title, and reports the outcome over the
 * event bus instead of an activity result. The "isZip" extra chooses which pair of events is
 * posted. Zip files post PasswordInputEvent or CloseActivityEvent, and other files post
 * PasswordHolder or CancelInputPasswordEvent. The "wrong" extra shows the hint text, and both
 * buttons finish the screen after posting.
 */
package ak.im.ui.activity

import im.ui.view.ClearEditText
import im.ui.view.CustomTextView
import im.ui.view.LanButton
import ak.im.utils.EventBusUtils
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import event.CancelInputPasswordEvent
import ak.im.event.CloseActivityEvent
import ak.im.event.PasswordHolder
import ak.im.event.PasswordInputEvent
import app.res.LayoutRes2
import app.res.ViewIds

class InputFilePassWordActivity : OldActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_input_file_pwd)
        val isWrong: Boolean = intent.getBooleanExtra("wrong", false)
        val fileName:String? = intent.getStringExtra("fileName")
        val isZip = intent.getBooleanExtra("isZip",false)
        findViewById<ClearEditText>(ViewIds.codeInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val text: CharSequence? = findViewById<ClearEditText>(ViewIds.codeInput).text
                // Re-evaluated after every edit, so clearing the field disables next step again.
                findViewById<LanButton>(ViewIds.nextStep).isEnabled = !text.isNullOrEmpty()
            }
        })
        val backBtn = findViewById<CustomTextView>(ViewIds.tv_title_back)
        backBtn.setText(fileName)
        backBtn.setOnClickListener { v -> onTitleBackClick(isZip,v) }
        findViewById<LanButton>(ViewIds.nextStep).setOnClickListener { v -> onNextStepClick(isZip,v) }
        // The hint is shown only when the caller passed "wrong" as true; otherwise it stays
        // invisible but keeps its space.
        findViewById<CustomTextView>(ViewIds.hintTV).visibility = if (isWrong) View.VISIBLE else View.INVISIBLE
    }

    override fun onStop() {
        super.onStop()
    }

    private fun onTitleBackClick(isZip:Boolean, v: View) {
        // Leaving by the title posts the cancel-side event that matches isZip before closing.
        EventBusUtils.sendEvent(if (isZip) CloseActivityEvent() else CancelInputPasswordEvent())
        finish()
    }

    private fun onNextStepClick(isZip: Boolean, v: View) {
        // Posts the field text exactly as typed, without trimming, inside the event type chosen by
        // isZip.
        EventBusUtils.sendEvent(if (isZip) PasswordInputEvent(findViewById<ClearEditText>(ViewIds.codeInput).text.toString()) else PasswordHolder(findViewById<ClearEditText>(ViewIds.codeInput).text.toString()))
        finish()
    }

    companion object {
        val TAG = "InviteCodeActivity"
    }
}
