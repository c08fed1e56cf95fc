// View accessors of layout activity_notification_detail, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.activity_notification_detail.*`.
package kotlinx.android.synthetic.main.activity_notification_detail

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.res.ViewIds

/**
 * These getters are extension properties, not fields. Each read searches the activity's hierarchy
 * again, so reading mTVName twice costs two searches.
 */
val Activity.mTVAdditionalMsg: TextView get() = findViewById<TextView>(ViewIds.mTVAdditionalMsg)!!
/**
 * mIVAvatar and mIVTitleImg are ImageView, so image setters are available on them directly. A
 * different view type under either id throws ClassCastException.
 */
val Activity.mIVAvatar: ImageView get() = findViewById<ImageView>(ViewIds.mIVAvatar)!!
val Activity.mTVName: TextView get() = findViewById<TextView>(ViewIds.mTVName)!!
val Activity.mTVMoreInfo: TextView get() = findViewById<TextView>(ViewIds.mTVMoreInfo)!!
val Activity.mTVGroupName: TextView get() = findViewById<TextView>(ViewIds.mTVGroupName)!!
/**
 * mBtnAccept and mBtnReject are plain View, as is mIVBack, which shares ViewIds.mIVBack with the
 * manage_add, manage_delet and set_pwd packages.
 */
val Activity.mBtnAccept: View get() = findViewById<View>(ViewIds.mBtnAccept)!!
val Activity.mBtnReject: View get() = findViewById<View>(ViewIds.mBtnReject)!!
val Activity.mIVBack: View get() = findViewById<View>(ViewIds.mIVBack)!!
val Activity.tvFriendBefore: TextView get() = findViewById<TextView>(ViewIds.tvFriendBefore)!!
val Activity.mCLInfoRoot: View get() = findViewById<View>(ViewIds.mCLInfoRoot)!!
val Activity.mTVStatus: TextView get() = findViewById<TextView>(ViewIds.mTVStatus)!!
val Activity.mLayoutApproval: View get() = findViewById<View>(ViewIds.mLayoutApproval)!!
val Activity.mIVTitleImg: ImageView get() = findViewById<ImageView>(ViewIds.mIVTitleImg)!!
val Activity.mTVTitleName: TextView get() = findViewById<TextView>(ViewIds.mTVTitleName)!!
