// View accessors of layout activity_beep_setting, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.activity_beep_setting.*`.
package kotlinx.android.synthetic.main.activity_beep_setting

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.res.ViewIds

/**
 * tv_title_back is typed TextView, while most accessors here are plain View, which offer only View
 * members such as click listeners and visibility without a cast.
 */
val Activity.tv_title_back: TextView get() = findViewById<TextView>(ViewIds.tv_title_back)!!
/**
 * A lookup failure anywhere here throws NullPointerException from the !! rather than returning
 * null, so callers cannot test for a missing view.
 */
val Activity.content: View get() = findViewById<View>(ViewIds.content)!!
val Activity.code_hint: View get() = findViewById<View>(ViewIds.code_hint)!!
val Activity.content_currency: View get() = findViewById<View>(ViewIds.content_currency)!!
/**
 * version and lan_txt are the only other TextView-typed accessors, so their text can be set
 * directly.
 */
val Activity.version: TextView get() = findViewById<TextView>(ViewIds.version)!!
val Activity.ll_version: View get() = findViewById<View>(ViewIds.ll_version)!!
val Activity.agreement: View get() = findViewById<View>(ViewIds.agreement)!!
val Activity.privacy: View get() = findViewById<View>(ViewIds.privacy)!!
val Activity.back_btn: View get() = findViewById<View>(ViewIds.back_btn)!!
val Activity.share: View get() = findViewById<View>(ViewIds.share)!!
val Activity.currency: View get() = findViewById<View>(ViewIds.currency)!!
val Activity.clear: View get() = findViewById<View>(ViewIds.clear)!!
val Activity.feedback: View get() = findViewById<View>(ViewIds.feedback)!!
val Activity.about_boxtalk: View get() = findViewById<View>(ViewIds.about_boxtalk)!!
val Activity.lan_txt: TextView get() = findViewById<TextView>(ViewIds.lan_txt)!!
val Activity.lan_save: View get() = findViewById<View>(ViewIds.lan_save)!!
val Activity.lan_setting: View get() = findViewById<View>(ViewIds.lan_setting)!!
val Activity.lan_btn: View get() = findViewById<View>(ViewIds.lan_btn)!!
val Activity.lan_layout: View get() = findViewById<View>(ViewIds.lan_layout)!!
val Activity.lan_system_icon: View get() = findViewById<View>(ViewIds.lan_system_icon)!!
val Activity.lan_cn_icon: View get() = findViewById<View>(ViewIds.lan_cn_icon)!!
val Activity.lan_hk_icon: View get() = findViewById<View>(ViewIds.lan_hk_icon)!!
val Activity.lan_en_icon: View get() = findViewById<View>(ViewIds.lan_en_icon)!!
/**
 * Each lan_ accessor does its own lookup, so reading several in a row searches the view tree once
 * per property.
 */
val Activity.lan_vn_icon: View get() = findViewById<View>(ViewIds.lan_vn_icon)!!
