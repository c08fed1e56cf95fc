/*
 * Shows up to maxCount user avatars followed by an add button while the list has room, with
 * optional names and per-user delete buttons. The item count and the bind step share one rule:
 * when fewer than maxCount users are present, the row right after the last user is the add slot.
 * Click handlers are plain fields set through the lambda setters and read at bind time, and the
 * user is put on the view tags so handlers know which user was hit. mList is the caller's own list
 * and is changed in place.
 */
package app.ui.adapter

import ak.im.module.User
import ak.im.sdk.manager.GlideImageManager
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.ViewIds
import app.util.gone
import app.util.visible

class UserAvatarAdapter2(private val mContext: Context, val mList: MutableList<User>,
                         private val maxCount: Int,/**是否显示用户名字*/
                         private val mShowName: Boolean = false,
                         showDeleteBtn: Boolean = true) : RecyclerView.Adapter<UserAvatarAdapter2.UserAvatarViewHolder>() {
    var deleteClick: View.OnClickListener? = null
    var addClick: View.OnClickListener? = null
    var checkInfo: View.OnClickListener? = null
    var forbiddenFirstBeDeleted = false //第一个不可删除
    /**
     * Starts from showDeleteBtn; a change only shows once the rows are rebound.
     */
    var isEditingMode = showDeleteBtn

    fun setDeleteClick(click: (View) -> Unit) {
        deleteClick = View.OnClickListener(click)
    }

    fun setAddClick(click: (View) -> Unit) {
        addClick = View.OnClickListener(click)
    }

    fun setCheckInfo(click: (View) -> Unit) {
        checkInfo = View.OnClickListener(click)
    }

    /**
     * Appends users in order until maxCount is reached and drops the rest; with maxCount 5, three
     * users present and three given, only the first two are added.
     */
    fun addSomeUsers(users: List<User>) {
        for (user in users) {
            if (this.mList.size < maxCount)
                this.mList.add(user)
        }
        notifyDataSetChanged()
    }

    fun clearAllData() {
        this.mList.clear()
        notifyDataSetChanged()
    }

    fun deleteAllUser() {
        this.mList.clear()
        notifyDataSetChanged()
    }


    /**
     * Removes the user found by equality; an unknown user leaves the list unchanged.
     */
    fun deleteItemByPosition(u: User) {
        val index = mList.indexOf(u)
        if (index >= 0) {
            mList.removeAt(index)
            notifyItemRemoved(index)
            // A full list had no add slot; it now takes the row after the last user.
            if (mList.size == maxCount - 1) notifyItemInserted(mList.size)
        }
        // With few users left every row is rebound, so the rule that hides the delete button for a
        // sole user is applied again.
        if (forbiddenFirstBeDeleted && mList.size <= 2) {
            notifyDataSetChanged()
        }
    }

    val currentUserNameList: ArrayList<String>
        get() {
            val ret = ArrayList<String>()
            for (user in mList) {
                ret.add(user.name)
                if (maxCount == ret.size) {
                    break
                }
            }
            return ret
        }


    override fun getItemCount(): Int {
        // With maxCount 5 and 3 users this gives 4 rows, the fourth being the add slot; 5 users
        // give exactly 5 rows and no add slot.
        return if (mList.size < maxCount) mList.size + 1 else maxCount
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: UserAvatarViewHolder, position: Int) {
        if (maxCount > mList.size && position == mList.size) {
            GlideImageManager.getInstance().displayResourceImage(holder.iv, DrawableRes2.ic_workflow_add_user)
            holder.minus.gone()
            holder.tvName.gone()
            holder.iv.setOnClickListener(addClick)
            holder.iv.visible()
        } else {
            val user = mList[position]
            GlideImageManager.getInstance().displayUserAvatar(user, holder.iv)
            if (mShowName) {
                holder.tvName.visible()
                holder.tvName.text = user.nickName
            }
            if (isEditingMode) {
                holder.minus.visible()
                holder.minus.setOnClickListener(deleteClick)
                holder.minus.tag = user
                holder.iv.setOnClickListener(checkInfo)
                holder.iv.tag = user
            } else {
                holder.minus.gone()
                // Listeners are cleared here because a recycled row may still hold the ones set in
                // editing mode.
                holder.minus.setOnClickListener(null)
                holder.iv.setOnClickListener(null)
            }
            // The delete button is hidden only when exactly one user remains; with more users
            // every avatar, the first included, keeps it.
            if (mList.size == 1 && forbiddenFirstBeDeleted) {
                holder.minus.gone()
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserAvatarViewHolder {
        val view = LayoutInflater.from(mContext).inflate(LayoutRes2.user_single_item, parent, false)
        return UserAvatarViewHolder(view)
    }

    class UserAvatarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv: ImageView = itemView.findViewById(ViewIds.iv)
        val tvName: TextView = itemView.findViewById(ViewIds.tv_name)
        val minus: ImageView = itemView.findViewById(ViewIds.iv_minus)
    }
}
