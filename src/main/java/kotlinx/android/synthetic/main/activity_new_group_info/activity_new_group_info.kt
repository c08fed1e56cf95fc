// View accessors of layout activity_new_group_info, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.activity_new_group_info.*`.
package kotlinx.android.synthetic.main.activity_new_group_info

import ak.view.AKSwitchBtn
import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.res.ViewIds

/**
 * Every getter in this package runs findViewById on each read. A screen that refreshes many of
 * these fields at once therefore performs one hierarchy search per field per refresh.
 */
val Activity.group_member_count: TextView get() = findViewById<TextView>(ViewIds.group_member_count)!!
val Activity.txt_wrong_for_receipt: TextView get() = findViewById<TextView>(ViewIds.txt_wrong_for_receipt)!!
val Activity.txt_receipt_status: TextView get() = findViewById<TextView>(ViewIds.txt_receipt_status)!!
val Activity.share_card_btn: View get() = findViewById<View>(ViewIds.share_card_btn)!!
val Activity.group_qr_btn: View get() = findViewById<View>(ViewIds.group_qr_btn)!!
val Activity.file_size: TextView get() = findViewById<TextView>(ViewIds.file_size)!!
val Activity.ios_screen_layout: View get() = findViewById<View>(ViewIds.ios_screen_layout)!!
val Activity.group_id_layout: View get() = findViewById<View>(ViewIds.group_id_layout)!!
val Activity.permission_layout: View get() = findViewById<View>(ViewIds.permission_layout)!!
val Activity.group_owner_layout: View get() = findViewById<View>(ViewIds.group_owner_layout)!!
val Activity.group_member_layout: View get() = findViewById<View>(ViewIds.group_member_layout)!!
val Activity.nick_name_txt: TextView get() = findViewById<TextView>(ViewIds.nick_name_txt)!!
/**
 * user_avatar_layout is typed ImageView, so the layout must hold an ImageView under
 * ViewIds.user_avatar_layout or the cast throws ClassCastException.
 */
val Activity.user_avatar_layout: ImageView get() = findViewById<ImageView>(ViewIds.user_avatar_layout)!!
/**
 * ios_screen_btn, ios_file_screen_btn and mute_btn are cast to ak.view.AKSwitchBtn. The three ids
 * are looked up independently, so each must be present in the layout for its own getter to
 * succeed.
 */
val Activity.ios_screen_btn: AKSwitchBtn get() = findViewById<AKSwitchBtn>(ViewIds.ios_screen_btn)!!
val Activity.ios_file_screen_btn: AKSwitchBtn get() = findViewById<AKSwitchBtn>(ViewIds.ios_file_screen_btn)!!
val Activity.group_news_t: TextView get() = findViewById<TextView>(ViewIds.group_news_t)!!
val Activity.mute_btn: AKSwitchBtn get() = findViewById<AKSwitchBtn>(ViewIds.mute_btn)!!
val Activity.back: View get() = findViewById<View>(ViewIds.back)!!
val Activity.edit_btn: View get() = findViewById<View>(ViewIds.edit_btn)!!
/**
 * group_name, group_id_txt and owner_name are TextView accessors, while the layout accessors
 * around them are plain View.
 */
val Activity.group_name: TextView get() = findViewById<TextView>(ViewIds.group_name)!!
val Activity.group_id_txt: TextView get() = findViewById<TextView>(ViewIds.group_id_txt)!!
val Activity.owner_name: TextView get() = findViewById<TextView>(ViewIds.owner_name)!!
val Activity.group_announce_layout: View get() = findViewById<View>(ViewIds.group_announce_layout)!!
val Activity.file_layout: View get() = findViewById<View>(ViewIds.file_layout)!!
val Activity.nick_layout: View get() = findViewById<View>(ViewIds.nick_layout)!!
val Activity.following_layout: View get() = findViewById<View>(ViewIds.following_layout)!!
val Activity.ios_read_screen_layout: View get() = findViewById<View>(ViewIds.ios_read_screen_layout)!!
/**
 * chat_btn and more_btn are plain View. A missing id fails only when its getter is read, not when
 * the activity starts.
 */
val Activity.chat_btn: View get() = findViewById<View>(ViewIds.chat_btn)!!
val Activity.more_btn: View get() = findViewById<View>(ViewIds.more_btn)!!
