// View accessors of layout activity_change_lan, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.activity_change_lan.*`.
package kotlinx.android.synthetic.main.activity_change_lan

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.ViewIds

/**
 * lan_list is the androidx RecyclerView class. The layout must hold an
 * androidx.recyclerview.widget.RecyclerView under this id, not another list type, or the getter's
 * cast fails.
 */
val Activity.lan_list: RecyclerView get() = findViewById<RecyclerView>(ViewIds.lan_list)!!
val Activity.lan_save: TextView get() = findViewById<TextView>(ViewIds.lan_save)!!
val Activity.root_layout: View get() = findViewById<View>(ViewIds.root_layout)!!
val Activity.back: View get() = findViewById<View>(ViewIds.back)!!
