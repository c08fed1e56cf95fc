/*
 * Lets the user pick an automatic logout time of 1, 3, 6, 12 or 24 hours. initView marks the
 * stored choice, and every row's click goes through saveAutoLogoutTime. That method writes the
 * value to AppConfigManager, sets RESULT_OK and closes, so the caller can refresh its label. Back
 * closes without setting a result.
 */
package ak.im.ui.activity

import ak.im.sdk.manager.AppConfigManager
import im.ui.view.CustomTextView
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.res.ColorRes2
import app.res.LayoutRes2
import app.res.ViewIds
import app.util.visible

class AutoLogoutTimeActivity : SwipeBackActivity() {

	companion object {

	}

	override fun onCreate(savedInstanceState: Bundle?) {
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		iBaseActivity.requestFullScreenAndLayoutStable(true)
		super.onCreate(savedInstanceState)
		setContentView(LayoutRes2.activity_auto_logout_time)
		doNotRefreshTitle=true
		initView()
	}

	private fun initView() {
		findViewById<ImageView>(ViewIds.btn_back).setOnClickListener { v->onBackClick(v) }

		// The stored hours pick one row to mark in main_green with its check image. For example, 6
		// marks txt_6 and image_6. A value outside the five cases matches no branch, so no row is
		// marked.
		when(AppConfigManager.getInstance().autoLogoutTime){
			1->{
				findViewById<CustomTextView>(ViewIds.txt_1).setTextColor(ContextCompat.getColor(this@AutoLogoutTimeActivity,ColorRes2.main_green))
				findViewById<ImageView>(ViewIds.image_1).visible()
			}
			3->{
				findViewById<CustomTextView>(ViewIds.txt_3).setTextColor(ContextCompat.getColor(this@AutoLogoutTimeActivity,ColorRes2.main_green))
				findViewById<ImageView>(ViewIds.image_3).visible()
			}
			6->{
				findViewById<CustomTextView>(ViewIds.txt_6).setTextColor(ContextCompat.getColor(this@AutoLogoutTimeActivity,ColorRes2.main_green))
				findViewById<ImageView>(ViewIds.image_6).visible()
			}
			12->{
				findViewById<CustomTextView>(ViewIds.txt_12).setTextColor(ContextCompat.getColor(this@AutoLogoutTimeActivity,ColorRes2.main_green))
				findViewById<ImageView>(ViewIds.image_12).visible()
			}
			24->{
				findViewById<CustomTextView>(ViewIds.txt_24).setTextColor(ContextCompat.getColor(this@AutoLogoutTimeActivity,ColorRes2.main_green))
				findViewById<ImageView>(ViewIds.image_24).visible()
			}
		}
		// Each row maps to a fixed hour count, which is passed to saveAutoLogoutTime by its
		// handler.
		findViewById<LinearLayout>(ViewIds.layout_1).setOnClickListener { v->onOneHourClick(v) }
		findViewById<LinearLayout>(ViewIds.layout_3).setOnClickListener { v->onThreeHourClick(v) }
		findViewById<LinearLayout>(ViewIds.layout_6).setOnClickListener { v->onSixHourClick(v) }
		findViewById<LinearLayout>(ViewIds.layout_12).setOnClickListener { v->onTwelveHourClick(v) }
		findViewById<LinearLayout>(ViewIds.layout_24).setOnClickListener { v->onTwentyFourHourClick(v) }
	}

	/**
	 * Finishing without setResult leaves the default RESULT_CANCELED, so the caller keeps its
	 * displayed time.
	 */
	private fun onBackClick(view: View){
		this@AutoLogoutTimeActivity.finish()
	}

	private fun onOneHourClick(view: View){
		saveAutoLogoutTime(1)
	}

	private fun onThreeHourClick(view: View){
		saveAutoLogoutTime(3)
	}

	private fun onSixHourClick(view: View){
		saveAutoLogoutTime(6)
	}

	private fun onTwelveHourClick(view: View){
		saveAutoLogoutTime(12)
	}

	private fun onTwentyFourHourClick(view: View){
		saveAutoLogoutTime(24)
	}

	/**
	 * The value is saved before setResult and finish, so when the caller re-reads AppConfigManager
	 * on RESULT_OK it sees the new hours; setResult must come before finish for the result to be
	 * delivered.
	 */
	private fun saveAutoLogoutTime(time:Int){
		AppConfigManager.getInstance().autoLogoutTime=time
		this@AutoLogoutTimeActivity.setResult(Activity.RESULT_OK)
		this@AutoLogoutTimeActivity.finish()
	}

}
