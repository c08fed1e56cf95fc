// View accessors of layout activity_red_package_detail, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.activity_red_package_detail.*`.
package kotlinx.android.synthetic.main.activity_red_package_detail

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.ViewIds

/**
 * mRVRedPackageDetail is an androidx RecyclerView. The same instance comes back on every read
 * while the content view stays in place.
 */
val Activity.mRVRedPackageDetail: RecyclerView get() = findViewById<RecyclerView>(ViewIds.mRVRedPackageDetail)!!
val Activity.mTVRedPackageTitle: TextView get() = findViewById<TextView>(ViewIds.mTVRedPackageTitle)!!
val Activity.mTVRedPackageFrom: TextView get() = findViewById<TextView>(ViewIds.mTVRedPackageFrom)!!
val Activity.mTVRedPackageStatus: TextView get() = findViewById<TextView>(ViewIds.mTVRedPackageStatus)!!
val Activity.mLLGroupRedPacketStatus: View get() = findViewById<View>(ViewIds.mLLGroupRedPacketStatus)!!
val Activity.mTVGroupRedPacketStatus: TextView get() = findViewById<TextView>(ViewIds.mTVGroupRedPacketStatus)!!
/**
 * bg is an ImageView looked up by ViewIds.bg. The cast fails if another view type holds that id.
 */
val Activity.bg: ImageView get() = findViewById<ImageView>(ViewIds.bg)!!
val Activity.mBtnMyFortune: View get() = findViewById<View>(ViewIds.mBtnMyFortune)!!
/**
 * mainHeadBack is a TextView here but a plain View in the activity_send_red_package package, so
 * code shared between the two screens can only rely on View members.
 */
val Activity.mainHeadBack: TextView get() = findViewById<TextView>(ViewIds.mainHeadBack)!!
val Activity.mainHeadView: View get() = findViewById<View>(ViewIds.mainHeadView)!!
