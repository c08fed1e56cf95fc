/*
 * Settings screen for automatic logout and account deactivation. The switch shows or hides the row
 * for the logout time. That row opens AutoLogoutTimeActivity for a result under request code 101.
 * On RESULT_OK, the hour count is read again from AppConfigManager and shown. The deactivate entry
 * opens CancellationSettingActivity.
 */
package ak.im.ui.activity

import ak.im.sdk.manager.AppConfigManager
import ak.im.ui.activity.settings.CancellationSettingActivity
import im.ui.view.CustomTextView
import ak.view.AKSwitchBtn
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import app.res.LayoutRes2
import app.res.ViewIds

class AutoDeactivateAccountSettingActivity : SwipeBackActivity() {

	companion object {

	}

	private fun onBackClick(view: View){
		this@AutoDeactivateAccountSettingActivity.finish()
	}

	private fun onDeactivateClick(view: View){
		val intent = Intent()
		intent.setClass(this@AutoDeactivateAccountSettingActivity.context!!, CancellationSettingActivity::class.java)
		startActivity(intent)
	}

	private fun onAutoLogoutSwitchChanged(button: CompoundButton, isCheck: Boolean) {
		updateAutoLogoutVisibility(isCheck)
	}

	private fun initView() {
		findViewById<ImageView>(ViewIds.btn_back).setOnClickListener { v-> onBackClick(v) }
		findViewById<CustomTextView>(ViewIds.btn_deactivate).setOnClickListener { v-> onDeactivateClick(v) }
		findViewById<AKSwitchBtn>(ViewIds.switch_account_auto_logout).setOnCheckedChangeListener { buttonView, isChecked -> onAutoLogoutSwitchChanged(buttonView, isChecked) }
		findViewById<LinearLayout>(ViewIds.btn_auto_logout_time).setOnClickListener { v->onAutoLogoutTimeClick(v) }
		// Applies the switch's current checked state once, so the time row matches it before any
		// change reaches the listener.
		updateAutoLogoutVisibility(findViewById<AKSwitchBtn>(ViewIds.switch_account_auto_logout).isChecked)
		// The stored hour count is shown as a plain number; for example, 12 is shown as "12".
		findViewById<CustomTextView>(ViewIds.txt_auto_logout_time).text = AppConfigManager.getInstance().autoLogoutTime.toString()
	}

	private fun onAutoLogoutTimeClick(view: View){
		val intent = Intent()
		intent.setClass(this@AutoDeactivateAccountSettingActivity.context!!, AutoLogoutTimeActivity::class.java)
		// Request code 101 must match the check in onActivityResult, or the label would not
		// refresh.
		startActivityForResult(intent,101)
	}

	private fun updateAutoLogoutVisibility(isCheck:Boolean){
		findViewById<LinearLayout>(ViewIds.btn_auto_logout_time).visibility = if (isCheck) View.VISIBLE else View.GONE
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Both conditions are required; leaving the time screen with back sets no result, so the
		// label keeps its old value.
		if(resultCode == Activity.RESULT_OK && requestCode==101){
			findViewById<CustomTextView>(ViewIds.txt_auto_logout_time).text = AppConfigManager.getInstance().autoLogoutTime.toString()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		// The window feature and full-screen requests come before super.onCreate and
		// setContentView, since Android needs window features requested before content is added.
		iBaseActivity.requestFullScreenAndLayoutStable(true)
		super.onCreate(savedInstanceState)
		setContentView(LayoutRes2.activity_deactive)
		doNotRefreshTitle=true
		initView()

	}

	override fun onDestroy() {
		super.onDestroy()
	}
}
