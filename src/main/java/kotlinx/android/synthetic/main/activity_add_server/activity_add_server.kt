// View accessors of layout activity_add_server, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.activity_add_server.*`.
package kotlinx.android.synthetic.main.activity_add_server

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.res.ViewIds

/**
 * Each read calls findViewById anew, with no caching. The !! throws NullPointerException when the
 * activity's current views lack that id, and the declared type throws ClassCastException when the
 * view found is of another class.
 */
val Activity.content_list: RecyclerView get() = findViewById<RecyclerView>(ViewIds.content_list)!!
val Activity.search: View get() = findViewById<View>(ViewIds.search)!!
val Activity.title_hint: View get() = findViewById<View>(ViewIds.title_hint)!!
val Activity.search_input: EditText get() = findViewById<EditText>(ViewIds.search_input)!!
/**
 * back is also declared in other layouts' packages, and star-importing two of them in one file
 * makes back ambiguous.
 */
val Activity.back: View get() = findViewById<View>(ViewIds.back)!!
val Activity.no_result: View get() = findViewById<View>(ViewIds.no_result)!!
