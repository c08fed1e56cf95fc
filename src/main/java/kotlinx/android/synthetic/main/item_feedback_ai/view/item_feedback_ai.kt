// View accessors of layout item_feedback_ai, found in a view with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.item_feedback_ai.view.*`.
package kotlinx.android.synthetic.main.item_feedback_ai.view

import android.view.View
import app.res.ViewIds

/**
 * Each accessor searches the receiver's subtree on every read and caches nothing, so repeated
 * reads repeat the search; an id absent from that subtree makes the `!!` throw
 * NullPointerException instead of returning null.
 */
val View.ai_layout: View get() = findViewById<View>(ViewIds.ai_layout)!!
val View.normal_layout: View get() = findViewById<View>(ViewIds.normal_layout)!!
val View.ai_choose_icon: View get() = findViewById<View>(ViewIds.ai_choose_icon)!!
val View.normal_choose_icon: View get() = findViewById<View>(ViewIds.normal_choose_icon)!!
