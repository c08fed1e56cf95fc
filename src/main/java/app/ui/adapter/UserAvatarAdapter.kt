/*
 * Shows an avatar and a nickname for each user name, resolving the name to a user object through
 * UserManager each time a row binds. The resolved user is stored in the avatar's tag, so the
 * single listener from setAvatarOnClickListener can tell which user was tapped. That listener must
 * be set before rows bind.
 */
package app.ui.adapter

import ak.im.sdk.manager.GlideImageManager
import ak.im.sdk.manager.UserManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.LayoutRes2
import app.res.ViewIds

class UserAvatarAdapter(private val mContext: Context, private val mUserNameList: List<String>, val showName: Boolean = true)
    : RecyclerView.Adapter<UserAvatarAdapter.UserViewHolder>() {
    private var avatarClickListener: View.OnClickListener? = null
    val userManger: UserManager = UserManager.getInstance()
    override fun getItemCount() = mUserNameList.size
    fun setAvatarOnClickListener(onClickListener: View.OnClickListener) {
        this.avatarClickListener = onClickListener
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        // If the lookup returns null, the avatar is requested with a null name, the nickname text
        // is null and the tag holds null.
        val user = userManger.getUserInfoByName(mUserNameList[position])
        GlideImageManager.getInstance().displayUserAvatar(user?.name, holder.ivAvatar)
        holder.tvName.text = user?.nickName
        holder.ivAvatar.tag = user
        holder.ivAvatar.setOnClickListener(avatarClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val v = LayoutInflater.from(mContext).inflate(LayoutRes2.item_cc_user, parent, false)
        return UserViewHolder(v)
    }

    class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivAvatar: ImageView = itemView.findViewById(ViewIds.iv_avatar)
        val tvName: TextView = itemView.findViewById(ViewIds.tv_name)
    }
}
