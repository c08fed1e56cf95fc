// View accessors of layout activity_device_detail, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.activity_device_detail.*`.
package kotlinx.android.synthetic.main.activity_device_detail

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.res.ViewIds

/**
 * tv_title_back is a View here but a TextView in the activity_dlp_limit_setting package, so text
 * can only be set on it through that package's accessor or an explicit cast.
 */
val Activity.tv_title_back: View get() = findViewById<View>(ViewIds.tv_title_back)!!
val Activity.device_name: TextView get() = findViewById<TextView>(ViewIds.device_name)!!
val Activity.master: View get() = findViewById<View>(ViewIds.master)!!
val Activity.online: View get() = findViewById<View>(ViewIds.online)!!
val Activity.device_time: TextView get() = findViewById<TextView>(ViewIds.device_time)!!
val Activity.device_ip: TextView get() = findViewById<TextView>(ViewIds.device_ip)!!
val Activity.device_version: TextView get() = findViewById<TextView>(ViewIds.device_version)!!
/**
 * cancel_btn is a TextView here, while the activity_new_complaint_detail package reads the same
 * ViewIds.cancel_btn as View. Each package casts only to its own type.
 */
val Activity.cancel_btn: TextView get() = findViewById<TextView>(ViewIds.cancel_btn)!!
val Activity.login_out: View get() = findViewById<View>(ViewIds.login_out)!!
