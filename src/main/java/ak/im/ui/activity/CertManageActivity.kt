/*
 * Presents a form of name, phone, ID number and PIN fields, each limited by a length cap and a
 * character filter. install reads the trimmed values and hands them to validateInputs. It runs
 * when install is called directly or when the PIN keyboard sends Done or Enter. validateInputs
 * reports only the first failing check through a single error hint view. revoke and update do
 * nothing while caData is null, and gotoRepeatPin opens the PIN reset screen.
 */
package ak.im.ui.activity

import ak.im.module.AKTextInputFilter
import ak.im.module.CAData
import ak.im.rx.ValidationUtils
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.gone
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

class CertManageActivity:SlideBaseActivity() {
    private var mainHead: View? = null
    private var titleView: TextView? = null
    private var otherOpView: View? = null
    /**
     * revoke and update both log a warning and return while this is null.
     */
    private var caData:CAData? = null
    /**
     * Set to true on onResume and never cleared within this class.
     */
    private var resumed:Boolean = false
    //UI
    private lateinit var installLayout:View
    private lateinit var caInfoLayout: View
    override fun onCreate(savedInstanceState: Bundle?) {
        // Any exception from window setup, layout inflation or init is caught and printed, so a
        // failure leaves a partly bound screen instead of crashing.
        try {
            // requestWindowFeature must be called before content is added, which is why it
            // precedes setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            super.onCreate(savedInstanceState)
            setContentView(LayoutRes2.activity_cert_manage)
            init()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    override fun onResume() {
        super.onResume()
        resumed = true
    }


    private fun init() {
        titleView = find(this, ViewIds.tv_title_back)
        if (titleView != null)
            titleView!!.setText(LocalizedStringUtil.getString(getContext(), StringIds.my_ca))
        mainHead = findViewById(ViewIds.main_head)
        titleView!!.setOnClickListener { view -> onTitleBackClick(view) }
        otherOpView = findViewById(ViewIds.iv_other_op)
        otherOpView.gone()
        val phone: EditText = find(this, ViewIds.et_phone)
        // Each field gets a LengthFilter cap plus a character filter: phone 11, name 4, ID 18, PIN
        // 10. Every filter in the array applies to each edit, so typed or pasted text must pass
        // both.
        phone.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(11), AKTextInputFilter.numberFilter()))
        val name: EditText = find(this, ViewIds.et_name)
        name!!.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(4), AKTextInputFilter.chineseWordFilter()))
        val id:EditText = find(this,ViewIds.et_id_no)
        id.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(18), AKTextInputFilter.idNumberFilter()))
        val pin:EditText = find(this,ViewIds.et_pin)
        pin.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(10), AKTextInputFilter.numberAlphaBetFilter()))
        installLayout = find(this,ViewIds.ll_install)
        caInfoLayout = find(this,ViewIds.ll_ca_info)
        // The PIN is the last field, so submitting from its keyboard goes straight to install.
        pin.setOnEditorActionListener { v, actionId, event ->
            onPinEditorAction(v,actionId,event)
        }
        updateState(true)
    }

    private fun onTitleBackClick(view: View) {
        finish()
    }

    /**
     * Returning true consumes the editor action, so the keyboard's default handling does not also
     * run.
     */
    private fun onPinEditorAction(v:TextView,actionId:Int,event:KeyEvent?):Boolean{
        // Because && binds tighter than ||, this reads as Done OR (Enter key-down). When the
        // action is Done, the event is not examined; other actions may come without one.
        if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) {
            install(v)
            return true
        }
        return false
    }


    private fun updateState(init:Boolean){
    }

    /**
     * Each getter looks the view up again and trims it, so a field holding only spaces counts as
     * empty in validateInputs.
     */
    private fun getName():String{
        val editText:EditText = find(this,ViewIds.et_name)
        return editText.text.toString().trim()
    }
    private fun getPhone():String{
        val editText:EditText = find(this,ViewIds.et_phone)
        return editText.text.toString().trim()
    }
    private fun getID():String{
        val editText:EditText = find(this,ViewIds.et_id_no)
        return editText.text.toString().trim()
    }
    private fun getPin():String{
        val editText:EditText = find(this,ViewIds.et_pin)
        return editText.text.toString().trim()
    }

    /**
     * On invalid input, the hint has already been shown by validateInputs, so this only logs and
     * stops.
     */
    fun install(view: View){
        val name:String = getName()
        val phone:String = getPhone()
        val id:String = getID()
        val pin:String = getPin()
        if (!validateInputs(name,phone,id,pin)){
            Log.w("CertManageActivity","illegal data do not continue")
            return
        }
    }

    /**
     * Checks run in a fixed order: empty name, phone, ID, PIN, then ID format via
     * ValidationUtils.checkIDNo. Only the first failure is shown. For example, an empty name
     * together with a malformed ID displays just the name hint. The phone's content is not checked
     * beyond being non-empty.
     */
    private fun validateInputs(name:String,phone:String,id:String,pin:String):Boolean{
        val errorHint:TextView = find(this,ViewIds.tv_error_hint)
        if (name.isEmpty()){
            errorHint.text = LocalizedStringUtil.getString(getContext(), StringIds.name_code_empty_hint)
            visible(errorHint)
            return false
        }
        if (phone.isEmpty()){
            errorHint.text = LocalizedStringUtil.getString(getContext(), StringIds.phone_code_empty_hint)
            visible(errorHint)
            return false
        }
        if (id.isEmpty()){
            errorHint.text = LocalizedStringUtil.getString(getContext(), StringIds.id_code_empty_hint)
            visible(errorHint)
            return false
        }
        if (pin.isEmpty()){
            errorHint.text = LocalizedStringUtil.getString(getContext(), StringIds.pin_code_empty_hint)
            visible(errorHint)
            return false
        }
        if (!ValidationUtils.checkIDNo(id)){
            errorHint.text = LocalizedStringUtil.getString(getContext(), StringIds.id_code_error_hint)
            visible(errorHint)
            return false
        }
        // A pass clears and hides the hint so an earlier error does not linger.
        errorHint.text = ""
        gone(errorHint)
        return true
    }

    /**
     * Starts ResetPinActivity with no extras and leaves this screen on the back stack.
     */
    fun gotoRepeatPin(view: View){
        startActivity(Intent(this, ResetPinActivity::class.java))
    }

    fun revoke(view: View){
        if (caData == null){
            Log.w("CertManageActivity","ca data is null")
            return
        }
    }
    /**
     * Same null guard as revoke.
     */
    fun update(view: View){
        if (caData == null){
            Log.w("CertManageActivity","ca data is null")
            return
        }
    }

    companion object {
    }

}
