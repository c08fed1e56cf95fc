/*
 * Shows a group's sign-in ranking in a RecyclerView. onCreateViewHolder inflates one row layout,
 * and the holder looks up its views once. onBindViewHolder fills a row from the record at that
 * index: it gets the name through the group's member lookup and marks ranks 1 to 3 with crown
 * icons and colors. Clicks go to an optional listener that must be set beforehand.
 */
package im.ui.view

import ak.im.module.Group
import ak.im.module.UserSignInfo
import ak.im.sdk.manager.GlideImageManager
import ak.im.utils.FileUtil
import ak.im.utils.LocalizedStringUtil
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.ColorRes2
import app.res.DrawableIds
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.gone
import app.util.visible

/**
 * The list and group are kept by reference and read on every bind, so the list must match what the
 * adapter was last notified about.
 */
class SignRankAdapter(private val context: Context, private val list: List<UserSignInfo>,private  val group: Group) : RecyclerView.Adapter<SignRankAdapter.SignRankViewHolder>() {
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    /**
     * Stays null until setOnItemClickListener is called, and row clicks before then do nothing.
     */
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener){
        this.listener = listener
    }
    override fun getItemCount(): Int {
        return list.size
    }
    override fun onBindViewHolder(holder: SignRankViewHolder, position: Int) {
        // The index is captured at bind time, so a click reports the position from the last bind,
        // not a live adapter position.
        holder.itemView.setOnClickListener {
            listener?.onItemClick(it, position)
        }

        val userSignInfo = list[position]
        val signInfo = userSignInfo.userMucSignInInfo
        // The shown name comes from the group member matching the record's username, not from the
        // record itself.
        val member=group.getMemberByName(signInfo.username)


        holder.nameView?.text = member.userNickname
        holder.allView?.text = String.format(LocalizedStringUtil.getString(context,StringIds.rank_list_sign_cumulative),signInfo.allSigninCount)
        holder.continueView?.text = String.format(LocalizedStringUtil.getString(context,StringIds.rank_list_sign_continu),signInfo.continuousSigninCount)
        // The rank shown is the record's own position field, not the adapter index.
        holder.positionView?.text = userSignInfo.position.toString()
        // Rows are recycled, so both branches reset crown visibility and text color. Rank 2 gets
        // crown_two with sign_rank_two, while rank 7 hides the crown and uses sign_rank_other.
        if (userSignInfo.position <= 3){
            holder.isTopView.visible()
            if(userSignInfo.position == 1){
                holder.isTopView?.setImageResource(DrawableIds.crown_one)
                holder.positionView?.setTextColor(context.resources.getColor(ColorRes2.sign_rank_one))
            }
            if(userSignInfo.position == 2){
                holder.isTopView?.setImageResource(DrawableIds.crown_two)
                holder.positionView?.setTextColor(context.resources.getColor(ColorRes2.sign_rank_two))
            }
            if(userSignInfo.position == 3){
                holder.isTopView?.setImageResource(DrawableIds.crown_three)
                holder.positionView?.setTextColor(context.resources.getColor(ColorRes2.sign_rank_three))
            }
        }else{
            holder.isTopView.gone()
            holder.positionView?.setTextColor(context.resources.getColor(ColorRes2.sign_rank_other))
        }
        try {
            FileUtil.currentLanguageIsChinese(context)
        }catch (e:Throwable){
        }

        // The avatar is requested by the record's username, separately from the member lookup
        // above.
        GlideImageManager.getInstance().displayUserAvatar(signInfo.username, holder.headImg)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SignRankViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return SignRankViewHolder(LayoutInflater.from(context).inflate(LayoutRes2.sign_rank_layout,parent,false))
    }

    /**
     * Each view is found once per holder and kept nullable, so binding writes through safe calls
     * if an id is absent from the layout.
     */
    inner class SignRankViewHolder(itView : View) : RecyclerView.ViewHolder(itView){
        var positionView : TextView? = itView.findViewById(ViewIds.rank_positin)
        var headImg : ImageView? = itView.findViewById(ViewIds.rank_list_head)
        var nameView : TextView? = itView.findViewById(ViewIds.name)
        var continueView : TextView? = itView.findViewById(ViewIds.sign_continu_time)
        var allView : TextView? = itView.findViewById(ViewIds.sign_cumulative_time)
        var isTopView : ImageView? = itView.findViewById(ViewIds.is_top)

    }
}
