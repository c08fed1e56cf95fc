// View accessors of layout activity_feed_back, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.activity_feed_back.*`.
package kotlinx.android.synthetic.main.activity_feed_back

import android.app.Activity
import android.view.View
import android.widget.EditText
import app.res.ViewIds

/**
 * contentInput is an EditText that is looked up fresh on each access. back and btn are plain View,
 * and like it they throw NullPointerException when their id is absent.
 */
val Activity.contentInput: EditText get() = findViewById<EditText>(ViewIds.contentInput)!!
val Activity.back: View get() = findViewById<View>(ViewIds.back)!!
val Activity.btn: View get() = findViewById<View>(ViewIds.btn)!!
