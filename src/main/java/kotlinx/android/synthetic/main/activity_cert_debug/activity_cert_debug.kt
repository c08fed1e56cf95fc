// View accessors of layout activity_cert_debug, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.activity_cert_debug.*`.
package kotlinx.android.synthetic.main.activity_cert_debug

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.res.ViewIds

/**
 * debug_text is the only TextView here, and debug_back is a plain View. Both throw
 * NullPointerException when the activity's hierarchy lacks the id.
 */
val Activity.debug_text: TextView get() = findViewById<TextView>(ViewIds.debug_text)!!
val Activity.debug_back: View get() = findViewById<View>(ViewIds.debug_back)!!
