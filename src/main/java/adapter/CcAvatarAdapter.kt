/*
 * Shows one avatar row per name in the list, looking each name up through UserManager each time a
 * row is bound and drawing the avatar through GlideImageManager. A single listener that the owner
 * sets handles every avatar's click.
 */
package adapter

import ak.im.module.User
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
import app.util.gone
import app.util.visible

/**
 * The avatars of the users a request is copied to (cc), by user name, with their names under them
 * when showName. A tap on an avatar goes to the avatar listener with the view tagged with its User
 * (no tag when the user is unknown here).
 */
class CcAvatarAdapter(private val context: Context, private val names: List<String>, private val showName: Boolean) :
    RecyclerView.Adapter<CcAvatarAdapter.CcViewHolder>() {
    /**
     * Null until setAvatarOnClickListener is called. It is applied in onBindViewHolder, so rows
     * bound before it was set keep the old listener until they are bound again.
     */
    private var avatarClick: View.OnClickListener? = null

    fun setAvatarOnClickListener(click: (View) -> Unit) {
        avatarClick = View.OnClickListener(click)
    }

    override fun getItemCount(): Int = names.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CcViewHolder =
        CcViewHolder(LayoutInflater.from(context).inflate(LayoutRes2.user_single_item, parent, false))

    override fun onBindViewHolder(holder: CcViewHolder, position: Int) {
        val name = names[position]
        val user: User? = UserManager.getInstance().getUserInfoByName(name)
        // The layout's minus icon is always hidden in this list.
        holder.minus.gone()
        // For an unknown user the image is cleared, so a recycled holder never keeps the avatar of
        // the name it showed before.
        if (user != null) GlideImageManager.getInstance().displayUserAvatar(user, holder.iv)
        else holder.iv.setImageDrawable(null)
        if (showName) {
            holder.tvName.visible()
            // Falls back to the raw name when no User is found, so an unknown name still shows as
            // typed.
            holder.tvName.text = user?.nickName ?: name
        } else {
            holder.tvName.gone()
        }
        // Set on every bind, including to null, so a click handler reads the current row's User
        // and must expect null.
        holder.iv.tag = user
        holder.iv.setOnClickListener(avatarClick)
    }

    class CcViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv: ImageView = itemView.findViewById(ViewIds.iv)
        val tvName: TextView = itemView.findViewById(ViewIds.tv_name)
        val minus: ImageView = itemView.findViewById(ViewIds.iv_minus)
    }
}
