// View accessors of layout activity_feedback_list, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.activity_feedback_list.*`.
package kotlinx.android.synthetic.main.activity_feedback_list

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.ViewIds
import com.baoyz.widget.PullRefreshLayout

val Activity.title_view: TextView get() = findViewById<TextView>(ViewIds.title_view)!!
val Activity.back: View get() = findViewById<View>(ViewIds.back)!!
/**
 * list is an androidx RecyclerView. list and beepSearch each perform their own findViewById call
 * on every read.
 */
val Activity.list: RecyclerView get() = findViewById<RecyclerView>(ViewIds.list)!!
val Activity.beepSearch: EditText get() = findViewById<EditText>(ViewIds.beepSearch)!!
/**
 * mPullRefreshLayout is the com.baoyz PullRefreshLayout class, so the layout must use that widget
 * under this id. Any other refresh container fails the getter's cast.
 */
val Activity.mPullRefreshLayout: PullRefreshLayout get() = findViewById<PullRefreshLayout>(ViewIds.mPullRefreshLayout)!!
val Activity.ai_button: View get() = findViewById<View>(ViewIds.ai_button)!!
val Activity.ai_img: View get() = findViewById<View>(ViewIds.ai_img)!!
