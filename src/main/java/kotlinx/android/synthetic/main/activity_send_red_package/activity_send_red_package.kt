// View accessors of layout activity_send_red_package, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.activity_send_red_package.*`.
package kotlinx.android.synthetic.main.activity_send_red_package

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.ViewIds

val Activity.mBtnConfirm: View get() = findViewById<View>(ViewIds.mBtnConfirm)!!
/**
 * mETTitle, mETNum and mETSum are EditText. Each getter call performs a new lookup, so keep the
 * views in locals when reading all three together.
 */
val Activity.mETTitle: EditText get() = findViewById<EditText>(ViewIds.mETTitle)!!
val Activity.mMoreRedPacketRecords: View get() = findViewById<View>(ViewIds.mMoreRedPacketRecords)!!
/**
 * mTVRedPackageType and mRedPacketTypeHint are TextView, while mLLNum and mLLRedPackageType are
 * plain View.
 */
val Activity.mTVRedPackageType: TextView get() = findViewById<TextView>(ViewIds.mTVRedPackageType)!!
val Activity.mETNum: EditText get() = findViewById<EditText>(ViewIds.mETNum)!!
val Activity.mLLNum: View get() = findViewById<View>(ViewIds.mLLNum)!!
val Activity.mLLRedPackageType: View get() = findViewById<View>(ViewIds.mLLRedPackageType)!!
val Activity.mETSum: EditText get() = findViewById<EditText>(ViewIds.mETSum)!!
/**
 * mRVTheme is an androidx RecyclerView and is the only list among this layout's accessors.
 */
val Activity.mRVTheme: RecyclerView get() = findViewById<RecyclerView>(ViewIds.mRVTheme)!!
/**
 * mainHeadBack is a View here, unlike the TextView with the same id in the
 * activity_red_package_detail package.
 */
val Activity.mainHeadBack: View get() = findViewById<View>(ViewIds.mainHeadBack)!!
val Activity.mRedPacketTypeHint: TextView get() = findViewById<TextView>(ViewIds.mRedPacketTypeHint)!!
