// View accessors of layout activity_box_talk_connect_success, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.activity_box_talk_connect_success.*`.
package kotlinx.android.synthetic.main.activity_box_talk_connect_success

import android.app.Activity
import android.view.View
import app.res.ViewIds

/**
 * As an extension on every Activity, this finds ViewIds.back in whatever activity it is called on,
 * not only in one showing this layout.
 */
val Activity.back: View get() = findViewById<View>(ViewIds.back)!!
val Activity.go: View get() = findViewById<View>(ViewIds.go)!!
