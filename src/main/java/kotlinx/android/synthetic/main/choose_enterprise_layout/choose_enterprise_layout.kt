// View accessors of layout choose_enterprise_layout, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.choose_enterprise_layout.*`.
package kotlinx.android.synthetic.main.choose_enterprise_layout

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.res.ViewIds

val Activity.tv_title_back: View get() = findViewById<View>(ViewIds.tv_title_back)!!
/**
 * input is an EditText whose text is fetched through a new findViewById call on every read.
 */
val Activity.input: EditText get() = findViewById<EditText>(ViewIds.input)!!
val Activity.tvTrialServer: TextView get() = findViewById<TextView>(ViewIds.tvTrialServer)!!
/**
 * selectServerTV is typed as a plain View, while tvTrialServer, hintTV and serverNameTV are
 * TextView.
 */
val Activity.selectServerTV: View get() = findViewById<View>(ViewIds.selectServerTV)!!
val Activity.ensureSearch: View get() = findViewById<View>(ViewIds.ensureSearch)!!
val Activity.reselectServer: View get() = findViewById<View>(ViewIds.reselectServer)!!
val Activity.hintTV: TextView get() = findViewById<TextView>(ViewIds.hintTV)!!
/**
 * searchLayout and serverInfoLayout are plain View, so their visibility can be switched through
 * View members without a cast.
 */
val Activity.searchLayout: View get() = findViewById<View>(ViewIds.searchLayout)!!
val Activity.serverInfoLayout: View get() = findViewById<View>(ViewIds.serverInfoLayout)!!
/**
 * serverLogo is an ImageView. Like every getter here, it throws NullPointerException before
 * setContentView or on an activity that lacks the id.
 */
val Activity.serverLogo: ImageView get() = findViewById<ImageView>(ViewIds.serverLogo)!!
val Activity.serverNameTV: TextView get() = findViewById<TextView>(ViewIds.serverNameTV)!!
