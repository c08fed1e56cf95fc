// View accessors of layout activity_dlp_limit_setting, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.activity_dlp_limit_setting.*`.
package kotlinx.android.synthetic.main.activity_dlp_limit_setting

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.ViewIds

val Activity.mLayoutNoLimit: View get() = findViewById<View>(ViewIds.mLayoutNoLimit)!!
val Activity.mLayoutLimit: View get() = findViewById<View>(ViewIds.mLayoutLimit)!!
/**
 * mRVRadio is an androidx RecyclerView. The same instance comes back on every read as long as the
 * content view is not replaced, so an adapter set on it stays in place.
 */
val Activity.mRVRadio: RecyclerView get() = findViewById<RecyclerView>(ViewIds.mRVRadio)!!
/**
 * Unlike most packages here, tv_title_back is typed TextView in this one.
 */
val Activity.tv_title_back: TextView get() = findViewById<TextView>(ViewIds.tv_title_back)!!
val Activity.mCardViewLimit: View get() = findViewById<View>(ViewIds.mCardViewLimit)!!
val Activity.mCardViewNoLimit: View get() = findViewById<View>(ViewIds.mCardViewNoLimit)!!
