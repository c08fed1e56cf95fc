// View accessors of layout box_invite_code_layout, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.box_invite_code_layout.*`.
package kotlinx.android.synthetic.main.box_invite_code_layout

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.res.ViewIds

val Activity.tv_title_back: View get() = findViewById<View>(ViewIds.tv_title_back)!!
val Activity.my_name: TextView get() = findViewById<TextView>(ViewIds.my_name)!!
/**
 * avatar_img and code_img are ImageView, so bitmaps or drawables can be set on them directly. A
 * different view type under either id throws ClassCastException.
 */
val Activity.avatar_img: ImageView get() = findViewById<ImageView>(ViewIds.avatar_img)!!
val Activity.code_img: ImageView get() = findViewById<ImageView>(ViewIds.code_img)!!
val Activity.save_phone: View get() = findViewById<View>(ViewIds.save_phone)!!
val Activity.buy_boxtalk: View get() = findViewById<View>(ViewIds.buy_boxtalk)!!
/**
 * code_bg is a plain View, separate from code_img, and is found by its own hierarchy search.
 */
val Activity.code_bg: View get() = findViewById<View>(ViewIds.code_bg)!!
