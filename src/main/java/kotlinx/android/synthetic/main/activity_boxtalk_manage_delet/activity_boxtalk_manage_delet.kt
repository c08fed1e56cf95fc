// View accessors of layout activity_boxtalk_manage_delet, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.activity_boxtalk_manage_delet.*`.
package kotlinx.android.synthetic.main.activity_boxtalk_manage_delet

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.res.ViewIds

/**
 * codeInput, mIVBack and displayHideSwitch share their ViewIds entries with the manage_add
 * package. The same ids are reused across both layouts, and only the import decides which
 * package's accessor is used.
 */
val Activity.codeInput: EditText get() = findViewById<EditText>(ViewIds.codeInput)!!
val Activity.mIVBack: View get() = findViewById<View>(ViewIds.mIVBack)!!
/**
 * displayHideSwitch is cast to ImageView on each read, so a view of another type under that id
 * fails with ClassCastException.
 */
val Activity.displayHideSwitch: ImageView get() = findViewById<ImageView>(ViewIds.displayHideSwitch)!!
val Activity.name: TextView get() = findViewById<TextView>(ViewIds.name)!!
val Activity.delete: View get() = findViewById<View>(ViewIds.delete)!!
