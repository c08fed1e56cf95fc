/*
 * Collects a nickname and optional contact IDs, then sends the final sign-up request. The sign-up
 * button's click handler first checks the nickname and the network. It then copies the pending
 * request stored in AppConfigManager into a SignUpBuilder, adds key data from AKeyManager, and
 * runs doRealSignUp on the io scheduler, observing the result on the main thread. While the
 * request runs, the views in mEnableViewList are disabled and the spinner is shown; both the
 * result path and the error path re-enable them. The keyboard's next and done actions reuse the
 * same click path, so they get the same checks.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import ak.im.module.SignUpBuilder
import ak.im.sdk.manager.AKeyManager
import ak.im.sdk.manager.AppConfigManager
import im.ui.view.ClearEditText
import im.ui.view.CustomTextView
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.Log
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import androidx.annotation.CheckResult
import androidx.core.content.ContextCompat
import com.github.ybq.android.spinkit.SpinKitView
import ak.im.event.SignUpFinishEvent
import java.util.concurrent.TimeUnit
import ak.im.rx.NetworkUtils
import ak.im.R
import io.reactivex.android.schedulers.AndroidSchedulers
import com.jakewharton.rxbinding2.widget.RxTextView
import ak.im.schedule.Schedulers

class InputProfilesActivity : BaseInputActivity() {
    @Suppress("unused")
    companion object {

    }


    //The views which need to be enable/disable while sign up is running
    private val mEnableViewList: List<View?> by lazy {
        // Built on first access by collectEnableViews, which reads the lateinit mSignUpBtn and
        // mNameEt, so it must not be touched before initView has assigned them.
        return@lazy collectEnableViews()
    }

    var titleBack: View? = null
    private lateinit var mNameEt: ClearEditText
    private lateinit var mSignUpBtn: Button
    private lateinit var mSignUpAnim: SpinKitView
    private lateinit var mHintTV: TextView

    private fun setSignUpClickListener() {
        mSignUpBtn.setOnClickListener {
            // The name is trimmed here. The button is enabled for any non-empty raw text, so a
            // name made only of spaces reaches this check and is rejected.
            val nick = mNameEt.text.toString().trim()
            //Check nick is empty
            if (nick.isEmpty()) {
                showHintResource(R.string.nickname_not_null)
                return@setOnClickListener
            }
            //Check whether network is available in this real device
            if (!NetworkUtils.isNetWorkAvailableInPhysical()) {
                showHintResource(R.string.have_not_accessiable_network)
                return@setOnClickListener
            }

            // The optional contact fields are trimmed and sent as they are, even when empty.
            val weChat = findViewById<ClearEditText>(R.id.mWeChatET)?.text.toString().trim()
            val email = findViewById<ClearEditText>(R.id.mEmailET)?.text.toString().trim()
            val bdsId = findViewById<ClearEditText>(R.id.mBDSIDET)?.text.toString().trim()
            val thurayaId = findViewById<ClearEditText>(R.id.mThurayaET)?.text.toString().trim()
            val whtasApp = findViewById<ClearEditText>(R.id.mWhtasAppET)?.text.toString().trim()
            // Disabling the inputs before the request starts keeps a second tap from starting
            // another sign-up while one is running.
            disableViews()
            visible(mSignUpAnim)

            // The pending request saved by the earlier sign-up step supplies reqId, password and
            // userName. The nickname is written into that same stored object before the builder
            // copies it.
            val reqSignUpResult = AppConfigManager.getInstance().reqSignUpResult
            if (reqSignUpResult != null) {
                reqSignUpResult.nickname = nick
                //Update phone in Config
                AppConfigManager.getInstance().phone = reqSignUpResult.phone

                val signUpBuilder = SignUpBuilder()
                signUpBuilder.reqId = reqSignUpResult.reqId
                signUpBuilder.password = reqSignUpResult.password
                signUpBuilder.userName = reqSignUpResult.userName
                signUpBuilder.nickname = reqSignUpResult.nickname
                // The result is indexed: element 0 becomes keydata and element 1 becomes sn.
                val data = AKeyManager.getInstance().bindingAkeyWhenSignUp()
                signUpBuilder.keydata = data[0]
                signUpBuilder.sn = data[1]
                signUpBuilder.emailAddress = email
                signUpBuilder.weChatNickName = weChat
                signUpBuilder.bdsId = bdsId
                signUpBuilder.thurayaId = thurayaId
                signUpBuilder.whatsAppId = whtasApp
                // The map step re-reads reqSignUpResult from config and stores its username and
                // phone only when returnCode is 0, so the config is updated before the UI handles
                // the result.
                AppConfigManager.getInstance().doRealSignUp(signUpBuilder)
                        .map { result ->
                            if (result.returnCode == 0) {
                                val requestSignUpResult = AppConfigManager.getInstance().reqSignUpResult
                                if (requestSignUpResult != null) {
                                    //Update username
                                    AppConfigManager.getInstance().username = requestSignUpResult.userName
                                    //Update phone
                                    AppConfigManager.getInstance().phone = requestSignUpResult.phone
                                }
                            }
                            return@map result
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(bindAutoDispose())
                        .subscribe({ returnData ->
                            enableViews()
                            gone(mSignUpAnim)
                            //Success
                            if (returnData.returnCode == 0) {
                                // A returnCode of 0 counts as success. The success screen opens
                                // and SignUpFinishEvent is posted to other listeners, and the hint
                                // is left as it is.
                                startActivity(Intent(this, SignUpSuccessActivity::class.java))
                                EventBusUtils.sendEvent(SignUpFinishEvent())
                                return@subscribe
                            }
                            gone(mSignUpAnim)
                            Log.w("InputNameActivity", "check error:${returnData.description}")
                            // Any nonzero code shows the server's description as the error hint.
                            hintError(returnData.description)
                        }, { error ->
                            gone(mSignUpAnim)
                            enableViews()
                            Log.w("InputNameActivity", "check error message:${error.message}")
                            AkeyChatUtils.logException(error)
                            // If an error has no message, the hint falls back to the localized
                            // generic network-failure string.
                            hintError(error.message ?: LocalizedStringUtil.getString(this, R.string.net_err_op_failed))
                        })


            }
        }
    }

    private fun initView() {
        // These lookups must run before anything reads mEnableViewList or the lateinit fields.
        titleBack = find(R.id.tv_title_back)
        mNameEt = find(R.id.nameInput)
        mSignUpBtn = find(R.id.signUp)
        mSignUpAnim = find(R.id.signUpAnim)
        mHintTV = find(R.id.hintTV)

        // The nickname is capped at 15 characters as it is typed.
        mNameEt.filters = arrayOf(InputFilter.LengthFilter(15))

        mNameEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Every edit clears the previous error, so a stale hint never stays beside new
                // input.
                hintError("")
                editable?.let {
                    mSignUpBtn.isEnabled = it.isNotEmpty()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })


        setSignUpClickListener()

        // There are two separate subscriptions on the same editor actions, one for IME_ACTION_NEXT
        // and one for IME_ACTION_DONE. Each uses throttleFirst to drop repeats within the base
        // activity's click response time. Both call performClick, so a keyboard submit goes
        // through the same checks as a tap.
        RxTextView.editorActionEvents(mNameEt)
                //防止重复点击
                .throttleFirst(getIBaseActivity().defaultClickEventResponseTime().toLong(), TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe { textViewEditorActionEvent ->
                    if (textViewEditorActionEvent.actionId() == EditorInfo.IME_ACTION_NEXT) {
                        mSignUpBtn.performClick()
                    }
                }

        setupAgreementSpan()

        RxTextView.editorActionEvents(mNameEt)
                //防止重复点击
                .throttleFirst(getIBaseActivity().defaultClickEventResponseTime().toLong(), TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe { textViewEditorActionEvent ->
                    if (textViewEditorActionEvent.actionId() == EditorInfo.IME_ACTION_DONE) {
                       mSignUpBtn.performClick()
                    }
                }

        // Both listeners share one Intent. Each click overwrites the "purpose" extra before
        // starting the web view, so the last tapped link decides what is shown.
        val intent = Intent(getContext(), WebViewActivity::class.java)

        findViewById<CustomTextView>(R.id.tv_policy).setOnClickListener{
            intent.putExtra("purpose", "62c151646774c20e")
            this.startActivity(intent)
        }

        findViewById<CustomTextView>(R.id.tv_privacy).setOnClickListener{
            intent.putExtra("purpose", "234fr56gce5gc5t5")
            this.startActivity(intent)
        }
    }


    private fun disableViews() {
        // The safe call skips entries that findViewById returned as null.
        mEnableViewList.forEach { it?.isEnabled = false }
    }

    private fun enableViews() {
        mEnableViewList.forEach { it?.isEnabled = true }
    }

    private fun setupAgreementSpan() {
        val clickableSpan = object : ClickableSpan() {
            @SuppressLint("CheckResult")
            override fun onClick(widget: View) {
                // Discovery needs a chosen server. Without one the user gets a toast and nothing
                // is requested.
                if (AppConfigManager.getInstance().getServer() == null) {
                    getIBaseActivity().showToast(R.string.pls_choose_a_server)
                    return
                }
                //获取对应服务器的address信息
                AppConfigManager.getInstance()
                        .startDiscover(AppConfigManager.getInstance().serverId, true, true)!!
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(this@InputProfilesActivity.bindAutoDispose())
                        .subscribe { server ->
                            val intent = Intent(getContext(), WebViewActivity::class.java)
                            intent.putExtra("purpose", "62c151646774c20e")
                            startActivity(intent)

                        }
            }

            override fun updateDrawState(ds: TextPaint) {
                // Turns off the underline that ClickableSpan draws by default, leaving only the
                // color span to mark the text.
                ds.isUnderlineText = false
            }
        }
        val rawStr = LocalizedStringUtil.getString(getContext(), R.string.tos)
        // The tos resource is a format string, and the app name is put into it.
        val hintStr = String.format(rawStr, AKApplication.getAppName())
        val ss = SpannableString(hintStr)

        // Both spans cover the whole string, so a tap anywhere on the text triggers onClick.
        ss.setSpan(clickableSpan, 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.user_protocol_hint_txt_color)), 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun collectEnableViews(): List<View?> {
        // This runs only once, from the lazy initializer. Its first use is in disableViews, so
        // disabling these three views here matches that call.
        titleBack?.isEnabled = false
        mSignUpBtn.isEnabled = false
        mNameEt.isEnabled = false
        return listOf<View?>(titleBack, mSignUpBtn, mNameEt,findViewById<ClearEditText>(R.id.mEmailET),findViewById<ClearEditText>(R.id.mWeChatET),findViewById<ClearEditText>(R.id.mBDSIDET),findViewById<ClearEditText>(R.id.mThurayaET),findViewById<ClearEditText>(R.id.mWhtasAppET))
    }

    /**
     * The resource id is resolved to localized text and then shown through the same path as
     * hintError.
     */
    override fun showHintResource(resId: Int) {
        val rawStr = LocalizedStringUtil.getString(this, resId)
        hintError(rawStr)
    }

    /**
     * The hint view is made visible even for an empty string, which is how callers clear an error.
     */
    override fun hintError(str: String) {
        mHintTV.text = str
        visible(mHintTV)
    }

    @CheckResult
    private fun getLayoutId(): Int {
        return R.layout.activity_input_name
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because the view lookups search this content.
        setContentView(getLayoutId())
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Clears any error left from before, each time the screen comes back to the front.
        hintError("")
    }


}
