/*
 * Runs a two-step phone number change: the user enters a number and country, requests an SMS code,
 * then submits that code to confirm the change. getSMSCodeFromServer validates the input and sends
 * it to requestChangePhone with the token from the launching intent. On success it keeps the
 * reply's request id in mReqId and starts a 60-second resend countdown. doVerify sends mReqId, the
 * code, the typed number and the current country to changePhone; on acceptance it saves the
 * country and posts PhoneChangeAcceptedEvent, which this activity receives on the main thread to
 * finish itself.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import ak.im.event.PhoneChangeAcceptedEvent
import ak.im.module.AKTextInputFilter
import ak.im.module.IQException
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.uitls.AKTools
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.Log
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.gone
import app.util.invisible
import com.asim.protobuf.Akeychat
import io.reactivex.Observable
import ak.im.schedule.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.TimeUnit
import observer.ResultObserver

class ChangePhoneActivity : SlideBaseActivity() {
    /**
     * Set from the reply of each SMS code request, or to an empty string when that request fails;
     * doVerify uses isInitialized to require that a request was made first.
     */
    private lateinit var mReqId: String
    private val timerSeconds : Long = 60
    /**
     * Receives the remaining seconds of the current countdown; startCountdown replaces it each
     * time a new countdown begins.
     */
    private var timerObserver: ResultObserver<Long> = object : ResultObserver<Long>() {
        override fun onNext(t: Long) {
            setTimerContent(t)
        }
    }
    private var titleBackView : TextView? = null
    private var countryView : TextView? = null
    private lateinit var mPhoneEditText: EditText
    private lateinit var mErrorHintTV : TextView
    private lateinit var mSMSEditText : EditText
    private lateinit var mGetSMSCodeTV : TextView
    private var otherOpView : ImageView? = null
    /**
     * The mCurrentCountry fields are what doVerify sends and saves, while the selected fields are
     * handed to the country picker; onCreate and onActivityResult set both groups to the same
     * values.
     */
    private lateinit var mCurrentCountryCode : String
    private lateinit var mCurrentCountryName : String
    private lateinit var mCurrentCountryRegion:String
    private var selectedCountryCode = ""
    private var selectedCountryName = ""
    private var selectedRegion = ""
    private var timerRunning = false
    private lateinit var mToken: String

    /**
     * Trims the input and removes leading zeros, so "0123" becomes "123"; outside China the
     * country code is joined on through getWholePhone, so the result can differ from the raw text
     * sent in doVerify.
     */
    private fun getPhone(): String {
        var phone = AKTools.removeLeadingZeros(mPhoneEditText.text.toString().trim())
        if(AkeyChatUtils.isChina(mCurrentCountryCode).not()){
            phone = AkeyChatUtils.getWholePhone(mCurrentCountryCode,phone)
        }
        return phone
    }

    /**
     * Used to refuse a new number equal to the account's security phone.
     */
    private fun isSamePhoneAsSecurity():Boolean{
        return UserManager.getInstance().userMe.securityPhone == getPhone()
    }

    private fun getSmsCodeInput(): String {
        return mSMSEditText.text.toString().trim()
    }


    /**
     * Shows the message as a toast and also writes it into the hint view.
     */
    private fun showError(message: String){
        getIBaseActivity().showToast(message)
        mErrorHintTV.text = message
        gone(mErrorHintTV)
    }


    private fun startCountdown() {
        timerObserver.dispose()
        // a disposed ResultObserver takes no new subscription: each countdown has its own
        timerObserver = object : ResultObserver<Long>() { override fun onNext(t: Long) = setTimerContent(t) }
        timerRunning = true
        // Emits 0 to 59 once per second, mapped to 59 down to 0: the first tick gives 60 - 0 - 1 =
        // 59 and the last gives 60 - 59 - 1 = 0, which lets setTimerContent re-enable the button.
        Observable.intervalRange(0, timerSeconds, 0, 1, TimeUnit.SECONDS)
                .map {
                    return@map (timerSeconds - it - 1)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(timerObserver)
    }


    /**
     * The picker gets a partial list only when server config exists and its allow_cc_list_type is
     * "partial"; with no server config the full list is used.
     */
    private fun isPartialCountryList(): Boolean {
        if(AppConfigManager.getInstance().server != null ){
            return "partial" == AppConfigManager.getInstance().server.allow_cc_list_type
        }else{
            return false
        }
    }

//region -------------------------------------------method---------------------------------------------------------

    fun doVerify(v : View){
        // Checks run in order: number, SMS code, token, request id. The first one that fails shows
        // its message and stops, with no network call.
        val phone = getPhone()
        val smsCode = getSmsCodeInput()
        if (TextUtils.isEmpty(phone)) {
            showError(LocalizedStringUtil.getString(getContext(), StringIds.phone_code_empty_hint))
            return
        }
        if (TextUtils.isEmpty(smsCode)) {
            showError(LocalizedStringUtil.getString(getContext(), StringIds.sms_code_empty_hint))
            return
        }

        // onCreate turns a missing "token_key" extra into an empty string, which lands here.
        if(TextUtils.isEmpty(mToken)){
            showError(LocalizedStringUtil.getString(getContext(), StringIds.error_sms_code_input_again))
            return
        }

        if (!this::mReqId.isInitialized) {
            //check if get sms code or not
            showError(LocalizedStringUtil.getString(getContext(), StringIds.pls_get_sms_ver_code))
            return
        }

       getIBaseActivity().showPGDialog(StringIds.verifying)

        // The typed number goes without the country prefix that getPhone may add; country code and
        // region travel as separate arguments.
        AppConfigManager.getInstance().changePhone(mReqId,smsCode,mPhoneEditText.text.toString().trim(),mCurrentCountryRegion,mCurrentCountryCode).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe({
            getIBaseActivity().dismissPGDialog()
            val result = it.result
            // A non-zero return code keeps the screen open and shows the server's description.
            if (result.returnCode != 0 ){
                showError(result.description)
                return@subscribe
            }
            // Country data is persisted only after the server accepts the change. The PhoneChangeAcceptedEvent
            // event then finishes this screen through onEventMainThread.
            AppConfigManager.getInstance().setCountryDate(mCurrentCountryCode,mCurrentCountryName,mCurrentCountryRegion)
            EventBusUtils.sendEvent(PhoneChangeAcceptedEvent())
        },{
            getIBaseActivity().dismissPGDialog()
            // IQException goes to the shared handler; any other error shows its message.
            if (it is IQException)
                AkeyChatUtils.handleIQException(it)
            else{
                showError(it.message!!)
            }
        })
    }



    /**
     * get sms ver  from server
     */
    @SuppressLint("CheckResult")
    fun getSMSCodeFromServer(view: View) {
        val phone = getPhone()
        if (TextUtils.isEmpty(phone)) {
            showError(LocalizedStringUtil.getString(view.context, StringIds.phone_code_empty_hint))
            return
        }
        val rawPhone = mPhoneEditText.text.toString().trim()

        // A non-empty result is the error text for a length that is invalid for the chosen
        // country.
        val phoneError = AkeyChatUtils.isValidPhoneNumberLength(mCurrentCountryCode,rawPhone,false)
        if(phoneError.isNotEmpty()){
            showError(phoneError)
            return
        }
        if(isSamePhoneAsSecurity()){
            showError(LocalizedStringUtil.getString(view.context, StringIds.user_phone_same_with_security_phone))
            return
        }
        // A further bound on the typed text: 4 to 15 characters inclusive.
        if (rawPhone.length < 4 || rawPhone.length > 15) {
            showError(LocalizedStringUtil.getString(view.context, StringIds.phone_input_alert))
            return
        }

        // Disabled to block repeat requests while one is in flight; both callbacks re-enable it,
        // and a successful start of the countdown disables it again.
        mGetSMSCodeTV.isEnabled = false
        AppConfigManager.getInstance().requestChangePhone(phone,mToken).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val result = it.result
                    mReqId = it.reqid
                    mGetSMSCodeTV.isEnabled = true
                    when {
                        result.returnCode == 0 -> {
                            startCountdown()
                        }
                        // This return code shows the input_login_password_again toast and closes
                        // the screen instead of starting a countdown.
                        result.returnCode == 100102 -> {
                            getIBaseActivity().showToast(StringIds.input_login_password_again)
                            finish()
                        }
                        else -> {
                            showError(result.description)
                        }
                    }
                },{
                    mReqId = ""
                    mGetSMSCodeTV.isEnabled = true
                    if (it is IQException)
                        AkeyChatUtils.handleIQException(it)
                    else {
                        showError(it.message!!)
                    }
                })
    }

    //endregion


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful country picker results are applied; a missing extra becomes an empty
        // string, and code, name and region are copied into both field groups.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == AkeyChatUtils.REQUEST_SELECT_COUNTRY) {
                if(data == null){
                    Log.w("ChangePhoneActivity","null data-country-select")
                    return
                }
                val cName = data.getStringExtra("countryName") ?: ""
                val cCode = data.getStringExtra("countryNumber") ?: ""
                val cRegion = data.getStringExtra("countryRegion")?: ""
                mCurrentCountryCode = cCode
                mCurrentCountryName = cName
                mCurrentCountryRegion = cRegion
                countryView?.text = LocalizedStringUtil.getString(context, StringIds.country_code_format, cName, cCode)
                selectedCountryCode = cCode
                selectedCountryName = cName
                selectedRegion = cRegion
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        mToken = intent.getStringExtra("token_key")?: ""
        setContentView(LayoutRes2.activity_change_phone)
        titleBackView = findViewById<TextView>(ViewIds.tv_title_back)
        countryView = findViewById<TextView>(ViewIds.tv_country)
        mPhoneEditText = findViewById<EditText>(ViewIds.et_phone)
        mErrorHintTV = findViewById<TextView>(ViewIds.tv_error_hint)
        mSMSEditText = findViewById<EditText>(ViewIds.et_sms_code)
        mGetSMSCodeTV = findViewById<TextView>(ViewIds.tv_sms_code)
        otherOpView = findViewById<ImageView>(ViewIds.iv_other_op)
        otherOpView?.gone()
        mErrorHintTV.invisible()
        // The name and region fall back to entries 0 and 2 of getCountryDate for the saved code
        // when config has none stored.
        mCurrentCountryCode = AppConfigManager.getInstance().countryCode
        var tmpName =AppConfigManager.getInstance().countryName
        if(tmpName.isNullOrEmpty()){
            tmpName =  AKApplication.getCountryDate(mCurrentCountryCode)[0]
        }
        var tmpRegion =AppConfigManager.getInstance().countryRegion
        if(tmpRegion.isNullOrEmpty())
            tmpRegion = AKApplication.getCountryDate(mCurrentCountryCode)[2]

        selectedCountryCode = mCurrentCountryCode
        selectedCountryName = tmpName
        selectedRegion = tmpRegion
        mCurrentCountryRegion = tmpRegion
        mCurrentCountryName = tmpName
        //country select
        countryView?.let {
            it.text = LocalizedStringUtil.getString(it.context, StringIds.country_code_format, tmpName, mCurrentCountryCode)
            it.setOnClickListener {
                AkeyChatUtils.startSelectCountry(this,selectedCountryCode,selectedCountryName,isPartialCountryList())
            }
        }

        titleBackView?.let {
            it.text = LocalizedStringUtil.getString(context, StringIds.change_phone)
        }
        titleBackView?.setOnClickListener { finish() }

        // The code field is limited by the number filter and to 6 characters.
        mSMSEditText.filters = arrayOf(AKTextInputFilter.numberFilter(),InputFilter.LengthFilter(6))

        // Pressing Done on the keyboard submits the same way as the verify action and consumes the
        // event; other actions pass through.
        mSMSEditText.setOnEditorActionListener { v, actionId, _ ->
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                doVerify(v)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        // Paired with unregister in onDestroy so the PhoneChangeAcceptedEvent subscription ends with the
        // activity.
        EventBusUtils.register(this)
    }

    /**
     * Unregistering here stops later PhoneChangeAcceptedEvent posts from reaching a destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    /**
     * Runs on the main thread for each accepted change, including the one posted from this
     * screen's doVerify.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(e : PhoneChangeAcceptedEvent){
        finish()
    }

    /**
     * set resend sms timer
     * @param time
     */
    fun setTimerContent(time: Long) {
        // Zero ends the countdown, re-enabling the button with its original label; any other value
        // keeps it disabled and shows the seconds left in the resend text.
        if (time == 0L) {
            mGetSMSCodeTV.isEnabled = true
            mGetSMSCodeTV?.text = LocalizedStringUtil.getString(context, StringIds.get_verify_code)
            timerRunning = false
        } else {
            mGetSMSCodeTV.isEnabled = false
            timerRunning = true
            mGetSMSCodeTV.text = LocalizedStringUtil.getString(context, StringIds.get_sms_again, time)
        }
    }

    companion object
}
