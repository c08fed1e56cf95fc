/*
 * Resets a password by SMS: the user enters a phone number, requests a code, then submits the code
 * together with a new password typed twice. requestSmsCode stores the server's reset request in
 * AppConfigManager. Both checkData and the confirm button's enable rule depend on that stored
 * object, so a code must be requested before submitting. submitFun first verifies the code and,
 * only when verification returns 0, chains the reset call on the same reqId. A shared countdown
 * field, driven by an Rx interval, keeps the code button disabled while it runs, and the text
 * watcher re-enables that button only while countdown sits at 60.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import ak.im.BeepSettingActivity
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.BadgeManager
import ak.im.sdk.manager.GlideImageManager
import ak.im.uitls.AKTools
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.Log
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Process
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSON
import ak.im.event.ToastEvent
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import ak.im.schedule.Schedulers
import kotlinx.android.synthetic.main.activity_bonchat_forget_pwd.*
import app.res.ColorRes2
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.StringIds
import java.util.concurrent.TimeUnit

class BonchatForgetPwdActivity : SwipeBackActivity() {

	/**
	 * Holds the running countdown subscription so resetCountdown can dispose it; startCountdown
	 * replaces it each time.
	 */
	private var countdownDisposable: Disposable? = null
	/**
	 * Seconds left before another code may be requested; 60 means idle, which the text watcher
	 * checks before touching the code button.
	 */
	private var countdown = 60
	/**
	 * Passed with each SMS request and incremented only in its error handler, so it counts failed
	 * requests made from this screen.
	 */
	var smsSendCount = 0
	override fun onCreate(savedInstanceState: Bundle?) {
		// Called before setContentView, since window features cannot be requested once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		super.onCreate(savedInstanceState)
		setContentView(LayoutRes2.activity_bonchat_forget_pwd)


		back.setOnClickListener { finish() }
		beep_set_btn.setOnClickListener { startActivity(Intent(this, BeepSettingActivity::class.java)) }
		country_code_name.setOnClickListener {
			AkeyChatUtils.startSelectCountry(this)
		}

		beep_choose_server_layout.setOnClickListener {
			// With a feedback login on an app that has already logged in, changing server goes
			// through a full restart instead of the chooser.
			if (AppConfigManager.getInstance().isLoginByFeedBack && AKApplication.isAppHadLogin()) {
				quiteFeedbackRestart()
			} else {
				AkeyChatUtils.startChooseEnterpriseActivity(this@BonchatForgetPwdActivity, "scan_server")
			}
		}

		get_code.setOnClickListener {
			// readWholePhone returns an empty string for invalid input, which requestSmsCode
			// treats as nothing to send.
			requestSmsCode(readWholePhone())
		}
		confirm_btn.setOnClickListener {
			submitFun()
		}

		AKTools.addClickListenerForPasswordSwitch(new_pwd_1, displayHideSwitchS)
		AKTools.addClickListenerForPasswordSwitch(new_pwd_2, displayHideSwitchC)

		showCountryName()

		//set phone number
		phone_input.setText(intent.getStringExtra("phone"))
		// The code button's first state follows whether the "phone" extra prefilled the field.
		changeCodeBtnColor(phone_input.text.isNotEmpty())
		val textWatcher = object : TextWatcher {
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
			}

			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
			}

			override fun afterTextChanged(s: Editable?) {
				if (s == null)
					return
				// Confirm stays disabled until all four fields are non-empty and requestSmsCode
				// has stored a reset request.
				confirm_btn.isEnabled = phone_input.text.isNotEmpty() && code_Input.text.isNotEmpty() && new_pwd_1.text.isNotEmpty() && new_pwd_2.text.isNotEmpty() && AppConfigManager.getInstance().getmReqsetPwdData() != null
				changeBtnColor()
				// While a countdown runs, countdown is below 60, so typing must not re-enable the
				// code button.
				if (countdown == 60) {
					changeCodeBtnColor(phone_input.text.isNotEmpty())
				}
			}

		}
		// One watcher is shared by all four fields, so an edit in any of them recomputes both
		// buttons.
		phone_input.addTextChangedListener(textWatcher)
		code_Input.addTextChangedListener(textWatcher)
		new_pwd_2.addTextChangedListener(textWatcher)
		new_pwd_1.addTextChangedListener(textWatcher)
	}

	override fun onDestroy() {
		super.onDestroy()
	}

	override fun onResume() {
		super.onResume()
		//显示企业信息
		val serverInfo = AppConfigManager.getInstance().server
		// When no server is configured, the name and logo views keep their current content.
		if (serverInfo != null) {
			server_name_txt.text = serverInfo.enterpriseId
			Log.i(TAG, "serverInfo.enterpriseLogo " + serverInfo.enterpriseLogo)
			GlideImageManager.getInstance().displayLogoImage(serverInfo.enterpriseLogo,
					DrawableRes2.ic_default_server,
					server_name_img)
		}
	}

	fun quiteFeedbackRestart() {
		// On confirm, clears the stored password and the feedback login flag, saves the login
		// config, starts the app's launch intent and then kills this process, so the app comes
		// back up without the feedback login.
		getIBaseActivity().showAlertDialog(LocalizedStringUtil.getString(context, StringIds.feedback_restart),
				LocalizedStringUtil.getString(context, StringIds.know), LocalizedStringUtil.getString(context, StringIds.cancel), View.OnClickListener {
			val configManager = AppConfigManager.getInstance()
			configManager.setPassword(null)
			configManager.encryptedPassword = null
			configManager.setLoginByFeedBack(false, true)
			configManager.saveLoginConfig(false)
			getIBaseActivity().dismissAlertDialog()

			val intent = packageManager
					.getLaunchIntentForPackage(packageName)
			if (intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				startActivity(intent)
			} else {
				Log.e(TAG, "restart failed")
			}
			BadgeManager.getSingleton().clearBadge(context)
			// Runs after the launch intent is started, and also after the failure is logged when
			// there is no launch intent.
			Process.killProcess(Process.myPid())
		}, View.OnClickListener {
			getIBaseActivity().dismissAlertDialog()
		})
	}

	private fun startCountdown() {
		countdown = 60
		changeCodeBtnColor(false)
		// interval emits at once and then every second, and map sleeps one more second on the io
		// thread before decrementing. The first label shown is therefore 59, about one second
		// after start, and each value is the already-decremented countdown.
		countdownDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
				.observeOn(Schedulers.io())
				.map { t ->
					Thread.sleep(1000)
					--countdown
				}.observeOn(AndroidSchedulers.mainThread()).subscribe { t ->
					if (t != 0) {
						changeCodeBtnColor(false, t.toString())
					} else {
						val sendAgainTxt = LocalizedStringUtil.getString(context, StringIds.bonchat_register_send_sms_again)
						changeCodeBtnColor(true, sendAgainTxt)
						resetCountdown()
					}
				}
	}

	/**
	 * requestSmsCode passes false right before startCountdown, so the send-again text is not
	 * written over a countdown that is about to start.
	 */
	private fun resetCountdown(changeText: Boolean = true) {
		countdownDisposable?.dispose()
		if (changeText) {
			val sendAgainTxt = LocalizedStringUtil.getString(context, StringIds.bonchat_register_send_sms_again)
			changeCodeBtnColor(true, sendAgainTxt)
		}
		// Restoring 60 marks the countdown as idle for the text watcher.
		countdown = 60
	}

	private fun readWholePhone(): String {
		// Spaces are removed before the length check, so "138 0013" becomes "1380013" with length
		// 7 and passes the 4 to 15 range.
		val phoneStr = phone_input.text.toString().trim().replace(" ", "")
		if (phoneStr.length < 4 || phoneStr.length > 15) {
			EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, StringIds.phone_input_alert)))
			return ""
		}
		val countryCode = AppConfigManager.getInstance().getCountryCode()
		val res = AkeyChatUtils.isValidPhoneNumberLength(countryCode, phoneStr, true)
		// Any non-empty result from the country length check means the number is rejected.
		if (res.isNotEmpty()) return ""
		return AkeyChatUtils.getWholePhone(countryCode, phoneStr)
	}


	@SuppressLint("CheckResult")
	private fun requestSmsCode(requestPhone: String?) {
		// An empty string from readWholePhone stops here, so no dialog or request is started.
		if (requestPhone == null || requestPhone.isEmpty()) {
			Log.i(TAG, "phone is empty")
			return
		}

		iBaseActivity.showPGDialog(StringIds.please_wait)
		AppConfigManager.getInstance().getRequestAndSMSCodeForResetPwd(requestPhone, smsSendCount)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe({ reqSetPwdData ->
					iBaseActivity.dismissPGDialog()
					// Only returnCode 0 stores the request with the phone attached; submitFun
					// later sends that stored reqId.
					if (reqSetPwdData.returnCode == 0) {
						reqSetPwdData.phone = requestPhone
						AppConfigManager.getInstance().setmReqsetPwdData(reqSetPwdData)
						// The countdown starts only when SMS service is supported; otherwise the
						// button state is left unchanged.
						if (AppConfigManager.isSupportSmsService()) {
							resetCountdown(false)
							startCountdown()
							changeCodeBtnColor(false)
						} else {
							Log.d(TAG, "dont support register")
						}
					} else {
						// This one server description is mapped to a localized message; every
						// other description is shown as received.
						if (reqSetPwdData.description == "sign_up_user_exist") {
							EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, StringIds.message_existed_username)))
						} else {
							EventBusUtils.sendEvent(ToastEvent.newToastEvent(reqSetPwdData.description))
						}
					}
				}, { e: Throwable ->
					AkeyChatUtils.logException(e)
					smsSendCount++
					iBaseActivity.dismissPGDialog()
					EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, StringIds.net_err_op_failed)))
					// Lets the user retry at once after a failed request.
					changeCodeBtnColor(true)
				})
	}

	private fun validatePasswords(): Boolean {
		// The trimmed entries must match before strength is checked. A positive checkAKPwd result
		// is a string resource for the failure; 0 or less passes.
		if (new_pwd_1.text.toString().trim() == new_pwd_2.text.toString().trim()) {
			val pwd = new_pwd_1.text.toString().trim()
			val res = AKTools.checkAKPwd(pwd)
			if (res > 0) {
				Log.w(TAG, "check password filed:${getString(res)}")
				EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, StringIds.boxtalk_chech_phone_hint)))
				return false
			}
			return true
		} else {
			Log.i(TAG, "password is different")
			EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, StringIds.twice_password_is_different)))
			return false
		}
	}

	fun changeBtnColor() {
		confirm_btn.setTextColor(if (confirm_btn.isEnabled) ContextCompat.getColor(this, ColorRes2.white)
		else ContextCompat.getColor(this, ColorRes2.bonchat_enable_gray))
	}

	public fun changeCodeBtnColor(enable: Boolean, txt: String = "") {
		// Colour and enabled state are written only when the state actually changes. The label
		// changes only for non-empty txt, so the default keeps the current text.
		if (get_code.isEnabled != enable) {
			get_code.isEnabled = enable
			if (enable)
				get_code.setTextColor(Color.parseColor("#33383D"))
			else
				get_code.setTextColor(ContextCompat.getColor(this, ColorRes2.bonchat_enable_gray))
		}

		if (txt.isNotEmpty())
			get_code.text = txt

	}

	//true means something is empyt
	public fun checkData(): Boolean {
		// A missing stored request or an empty reqId counts as incomplete, just like any field
		// that is empty after trimming.
		if (AppConfigManager.getInstance().getmReqsetPwdData()?.reqId.isNullOrEmpty()) return true
		if (phone_input.text.trim().isEmpty()) return true
		if (code_Input.text.trim().isEmpty()) return true
		if (new_pwd_1.text.trim().isEmpty()) return true
		if (new_pwd_2.text.trim().isEmpty()) return true

		return false
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Only successful results from the country picker that carry data are handled.
		if (resultCode == Activity.RESULT_OK && requestCode == AkeyChatUtils.REQUEST_SELECT_COUNTRY && data != null) {
			val countryCode = data.getStringExtra("countryNumber")
			val countryEnName = data.getStringExtra("countryName")
			val countryCnName = data.getStringExtra("countryRegion")

			// The country is stored and the label refreshed only when a country number came back.
			if (countryCode != null) {
				Log.d("lwxcode", countryCode)
				AppConfigManager.getInstance().setCountryDate(countryCode, countryEnName, countryCnName)
				showCountryName()
			}
		}
	}

	public fun showCountryName() {
		AkeyChatUtils.showCountryName(country_code_name, null)
	}

	public fun submitFun() {
		// checkData returns true when something is missing, so submission stops without a message.
		if (checkData()) return

		if (!validatePasswords()) return
		// Confirm is disabled while the request runs to block repeat taps, and both the success
		// and error handlers turn it back on.
		confirm_btn.isEnabled = false
		changeBtnColor()
		val reqSetPwdData = AppConfigManager.getInstance().getmReqsetPwdData()
		val reqId = reqSetPwdData.reqId
		AppConfigManager.getInstance().verifySMSCodeForResetPwd(reqId,
				code_Input.text.toString().trim())
				.subscribeOn(Schedulers.io())
				.flatMap { res ->
					Log.i(TAG, "submitFun check code result is ${JSON.toJSONString(res)}")
					// On failed verification the verify result itself flows on, so the subscriber
					// shows its description; otherwise the reset result replaces it.
					if (res.returnCode == 0) {
						AppConfigManager.getInstance().doResetPwd(reqId, new_pwd_1.text.toString().trim())
					} else
						Flowable.just(res)
				}
				.observeOn(AndroidSchedulers.mainThread())
				.`as`(bindAutoDispose())
				.subscribe({ res ->
					Log.i(TAG, "submitFun set pwd result is ${JSON.toJSONString(res)}")
					iBaseActivity.dismissPGDialog()
					confirm_btn.isEnabled = true
					changeBtnColor()
					if (res.returnCode != 0) {
						EventBusUtils.sendEvent(ToastEvent.newToastEvent(res.description))
					} else {
						EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, StringIds.bonchat_reset_pwd_success)))
						// Success toasts and closes the screen; failures keep it open for another
						// attempt.
						finish()
					}
				}, { e ->
					iBaseActivity.dismissPGDialog()
					confirm_btn.isEnabled = true
					changeBtnColor()
					AkeyChatUtils.logException(e)
					EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, StringIds.net_err_op_failed)))
				})
	}

	companion object {
		private const val TAG = "AddBoxActivity"
	}
}
