// View accessors of layout activity_fcm_tips, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.activity_fcm_tips.*`.
package kotlinx.android.synthetic.main.activity_fcm_tips

import android.app.Activity
import android.view.View
import app.res.ViewIds

/**
 * This single accessor throws NullPointerException if it is called on an activity whose content
 * view has no ViewIds.back.
 */
val Activity.back: View get() = findViewById<View>(ViewIds.back)!!
