// View accessors of layout item_notification, found in a layout container's view with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.item_notification.*`.
package kotlinx.android.synthetic.main.item_notification

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.res.ViewIds
import kotlinx.android.extensions.LayoutContainer

val LayoutContainer.tvNotificationTime: TextView get() = containerView!!.findViewById<TextView>(ViewIds.tvNotificationTime)!!
val LayoutContainer.btnAgree: View get() = containerView!!.findViewById<View>(ViewIds.btnAgree)!!
val LayoutContainer.btnReject: View get() = containerView!!.findViewById<View>(ViewIds.btnReject)!!
val LayoutContainer.ivNoticeDelete: View get() = containerView!!.findViewById<View>(ViewIds.ivNoticeDelete)!!
val LayoutContainer.ivAvatar: ImageView get() = containerView!!.findViewById<ImageView>(ViewIds.ivAvatar)!!
val LayoutContainer.ivNotificationType: ImageView get() = containerView!!.findViewById<ImageView>(ViewIds.ivNotificationType)!!
val LayoutContainer.tvName: TextView get() = containerView!!.findViewById<TextView>(ViewIds.tvName)!!
val LayoutContainer.tvNameOnly: TextView get() = containerView!!.findViewById<TextView>(ViewIds.tvNameOnly)!!
val LayoutContainer.tvRemark4Group: TextView get() = containerView!!.findViewById<TextView>(ViewIds.tvRemark4Group)!!
val LayoutContainer.tvNotificationTypeName: TextView get() = containerView!!.findViewById<TextView>(ViewIds.tvNotificationTypeName)!!
val LayoutContainer.tvNotificationHint: TextView get() = containerView!!.findViewById<TextView>(ViewIds.tvNotificationHint)!!
val LayoutContainer.tvStatus: TextView get() = containerView!!.findViewById<TextView>(ViewIds.tvStatus)!!
val LayoutContainer.serverId: TextView get() = containerView!!.findViewById<TextView>(ViewIds.serverId)!!
val LayoutContainer.unknown: View get() = containerView!!.findViewById<View>(ViewIds.unknown)!!
val LayoutContainer.content1: View get() = containerView!!.findViewById<View>(ViewIds.content1)!!
val LayoutContainer.content2: View get() = containerView!!.findViewById<View>(ViewIds.content2)!!
val LayoutContainer.split1: View get() = containerView!!.findViewById<View>(ViewIds.split1)!!
val LayoutContainer.split2: View get() = containerView!!.findViewById<View>(ViewIds.split2)!!
val LayoutContainer.layoutApproval: View get() = containerView!!.findViewById<View>(ViewIds.layoutApproval)!!
val LayoutContainer.tvFriendBefore: TextView get() = containerView!!.findViewById<TextView>(ViewIds.tvFriendBefore)!!
