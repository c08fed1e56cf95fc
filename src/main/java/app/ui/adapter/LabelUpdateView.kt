/*
 * Backs a RecyclerView that lists a group's votes, one row per Akeychat.MucVoteInfo, kept in a
 * private copy of the list passed in. onBindViewHolder fills each row with the subject, open or
 * closed status, up to three options, the current user's own choices and, where allowed,
 * per-option and total counts. canSeeVoters checks the vote's visibility setting to decide whether
 * those counts are hidden. Every bind puts the vote on the clickable views' tags so the shared
 * onClick listener can read it and open VoteInfoActivity or, for the originator,
 * VoteDetailActivity. deleteOneItem and refreshData change the copied list and notify the adapter.
 */
package app.ui.adapter

import ak.im.module.Group
import ak.im.module.User
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GlideImageManager
import ak.im.sdk.manager.UserManager
import ak.im.ui.activity.VoteDetailActivity
import ak.im.ui.activity.VoteInfoActivity
import ak.im.utils.LocalizedStringUtil
import app.res.ColorRes2
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.user.DisplayNameHelper
import app.util.gone
import app.util.visible

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.asim.protobuf.Akeychat

class LabelUpdateView(
        private val ctx: Context, private val group: Group, list: List<Akeychat.MucVoteInfo>
) : RecyclerView.Adapter<LabelUpdateView.VoteViewHolder>() {

    /**
     * Copy of the constructor list, so later add or clear calls never touch the caller's list; it
     * is set in init and is never null afterwards.
     */
    private val voteList: ArrayList<Akeychat.MucVoteInfo>?

    init {
        this.voteList = ArrayList()
        this.voteList.addAll(list)
    }

    // Returns true when the option counts must be hidden from the current user.
    private fun canSeeVoters(voteInfo: Akeychat.MucVoteInfo): Boolean {
        val originator = voteInfo.originator

        val nameMe = AppConfigManager.getInstance().username
        val vp = voteInfo.visiblePersonnel

        val isGroupManager = group.isOwnerOrManager(nameMe)
        val isInitiator = nameMe == originator
        // MUCOWNER_AND_ADMINISTRATOR hides counts from anyone who is not a group owner or manager,
        // ONESELF hides them from anyone but the originator, and any other setting shows them to
        // all.
        when (vp) {
            Akeychat.VisiblePersonnel.MUCOWNER_AND_ADMINISTRATOR -> return !isGroupManager
            Akeychat.VisiblePersonnel.ONESELF -> return !isInitiator
            else -> return false
        }
    }

    /**
     * One listener shared by every row; it reads the vote from the clicked view's tag, which
     * onBindViewHolder sets on each bind.
     */
    private val onClick = View.OnClickListener { v ->
        val viewTag = v.tag
        when (v.id) {
            // The status view opens VoteInfoActivity for the vote in this group, whoever taps it.
            ViewIds.tv_check_vote_status -> if (viewTag is Akeychat.MucVoteInfo) {

                val voteCheckIntent = Intent(ctx, VoteInfoActivity::class.java)
                voteCheckIntent.putExtra("vote_id", viewTag.mucVoteId)
                voteCheckIntent.putExtra("aim_group", group.simpleName)
                ctx.startActivity(voteCheckIntent)
            }
            // The option views open the voter list for that option, and only when the current user
            // started the vote; for anyone else the tap does nothing.
            ViewIds.tv_vote_op1, ViewIds.tv_vote_op2, ViewIds.tv_vote_op3 -> if (viewTag is Akeychat.MucVoteInfo) {
                var opIndex = -1
                when (v.id) {
                    ViewIds.tv_vote_op1 -> opIndex = 0
                    ViewIds.tv_vote_op2 -> opIndex = 1
                    ViewIds.tv_vote_op3 -> opIndex = 2

                }
                if (opIndex != -1) {
                    val myselfId = AppConfigManager.getInstance().username
                    if (myselfId == viewTag.originator) {
                        val voteViewIntent = Intent(ctx, VoteDetailActivity::class.java)
                        voteViewIntent.putExtra("vote_op_index", opIndex)
                        voteViewIntent.putExtra("purpose", "view_option_voter")
                        voteViewIntent.putExtra("aim_group", group.simpleName)
                        voteViewIntent.putExtra("vote_id", viewTag.mucVoteId)
                        ctx.startActivity(voteViewIntent)
                    }
                }
            }
        }
    }

    /**
     * Removes every entry whose mucVoteId matches and notifies a removal for each one; it does
     * nothing when no entry matches.
     */
    fun deleteOneItem(voteId: Long) {
        if (voteList != null) {
            if (voteList!!.isNotEmpty()) {
                val iterator = voteList!!.iterator()
                while (iterator.hasNext()) {
                    val vi = iterator.next()
                    if (voteId == vi.mucVoteId) {
                        // The position is read before iterator.remove so it is the row's index in
                        // the list the adapter is still showing.
                        val pos = voteList!!.indexOf(vi)
                        iterator.remove()
                        notifyItemRemoved(pos)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return if (voteList != null) voteList!!.size else 0
    }

    /**
     * Replaces the whole list and rebinds every row, with no per-item animation.
     */
    fun refreshData(list: List<Akeychat.MucVoteInfo>) {
        voteList!!.clear()
        voteList!!.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewHolder: VoteViewHolder, i: Int) {
        val voteInfo = voteList!![i]
        val isMyVote = AppConfigManager.getInstance().username == voteInfo.originator
        val originator: User?
        val isInitiator: Boolean
        // The originator's User comes from userMe when the current user started the vote,
        // otherwise from a lookup by name, which may give null.
        if (isMyVote) {
            originator = UserManager.getInstance().userMe
            isInitiator = true
        } else {
            originator = UserManager.getInstance().getUserInfoByName(voteInfo.originator)
            isInitiator = false
        }
        viewHolder.subjectTxtView.text = voteInfo.subject
        if (voteInfo.status == Akeychat.TaskStatus.Closed) {
            viewHolder.runningTxtView.text = LocalizedStringUtil.getString(ctx, StringIds.lng_vote_review_status_closed)
            viewHolder.runningTxtView.setBackgroundColor(ctx.resources.getColor(ColorRes2.gray_d8))
        } else {
            viewHolder.runningTxtView.text = LocalizedStringUtil.getString(ctx, StringIds.lng_vote_review_status_running)
            viewHolder.runningTxtView.setBackgroundColor(ctx.resources.getColor(ColorRes2.red))
        }
        val voteResult = voteInfo.result
        var hadVoted = false
        // Row holders are reused, so check marks left from an earlier vote are cleared before this
        // vote's own choices are drawn.
        viewHolder.tvOp1.setCompoundDrawables(null, null, null, null)
        viewHolder.tvOp2.setCompoundDrawables(null, null, null, null)
        viewHolder.tvOp3.setCompoundDrawables(null, null, null, null)


        var voterCount: MutableList<Int>? = null

        // With no result yet, only the originator sees a total, and it is fixed at 0.
        if (voteResult == null) {
            viewHolder.checkVoteTxtView.text = LocalizedStringUtil.getString(ctx, StringIds.vote_right_now)
            if (isInitiator) {
                viewHolder.totalCountTxtView.text = java.lang.String.format(LocalizedStringUtil.getString(ctx, StringIds.vote_total_x), 0)
                viewHolder.totalCountTxtView.visible()
            } else {
                viewHolder.totalCountTxtView.gone()
            }
        } else {
            // Before the user has voted, the total is shown only to the originator; its text is
            // set further down from totalCount.
            if (!voteResult.hasMyVotedResult()) {
                if (isInitiator) {
                    viewHolder.totalCountTxtView.visible()
                } else {
                    viewHolder.totalCountTxtView.gone()
                }
                viewHolder.checkVoteTxtView.text = LocalizedStringUtil.getString(ctx, StringIds.vote_right_now)
            } else {
                hadVoted = true
                // Marks at most three of the user's chosen indexes with a check icon. The loop
                // stops at the first index of 3 or more, so for [0, 4, 2] only the first option is
                // marked.
                val optionIndexList = voteResult.myVotedResult.optionIndexList
                if (optionIndexList != null) {
                    val count = 3
                    val nR = optionIndexList.size
                    for (m in 0 until count) {
                        if (m >= nR) {
                            break
                        }
                        val `val` = optionIndexList[m]
                        if (`val`.toInt() >= 3) {
                            break
                        }

                        val drawable = ctx.resources.getDrawable(DrawableRes2.ic_had_select, null)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        when (`val`) {
                            0 -> viewHolder.tvOp1.setCompoundDrawables(null, null, drawable, null)
                            1 -> viewHolder.tvOp2.setCompoundDrawables(null, null, drawable, null)
                            2 -> viewHolder.tvOp3.setCompoundDrawables(null, null, drawable, null)
                        }
                    }
                }

                viewHolder.checkVoteTxtView.text = LocalizedStringUtil.getString(ctx, StringIds.had_vote_check_result)
            }
            // Runs whether or not the user has voted, so a visible total always holds the server's
            // totalCount.
            viewHolder.totalCountTxtView.text = java.lang.String.format(LocalizedStringUtil.getString(ctx, StringIds.vote_total_x), voteResult.totalCount)
            voterCount = voteResult.optionCountList
        }
        val options = voteInfo.optionListList
        val optionCount = options.size
        // Counts are appended only when canSeeVoters returns false and the viewer is the
        // originator or has voted. An option with no entry in optionCountList shows 0, so for
        // counts [5] and three options the second and third show 0.
        for (m in 0 until optionCount) {
            var right = ""
            if (!canSeeVoters(voteInfo)) {
                if (isInitiator || hadVoted) {
                    if (voterCount != null && voterCount.size > m) {
                        right = java.lang.String.format(LocalizedStringUtil.getString(ctx, StringIds.x_ticket_x), voterCount[m])
                    } else {
                        right = java.lang.String.format(LocalizedStringUtil.getString(ctx, StringIds.x_ticket_x), 0)
                    }
                }
            }
            when (m) {
                0 -> viewHolder.tvOp1.text = options[m] + right
                1 -> {
                    viewHolder.tvOp2.text = options[m] + right
                    // With two options the third view is hidden here. A third option makes it
                    // visible again, which matters because the holder may come from a row that hid
                    // it.
                    if (optionCount < 3)
                        viewHolder.tvOp3.gone()
                }

                2 -> {
                    viewHolder.tvOp3.text = options[m] + right
                    viewHolder.tvOp3.visible()
                    break
                }
            }
        }
        // The tags must be refreshed on every bind, or a reused row would open the vote it showed
        // before.
        viewHolder.checkVoteTxtView.tag = voteInfo
        viewHolder.tvOp1.tag = voteInfo
        viewHolder.tvOp2.tag = voteInfo
        viewHolder.tvOp3.tag = voteInfo
        viewHolder.checkVoteTxtView.setOnClickListener(onClick)
        viewHolder.tvOp1.setOnClickListener(onClick)
        viewHolder.tvOp2.setOnClickListener(onClick)
        viewHolder.tvOp3.setOnClickListener(onClick)

        // The originator may be null when the lookup by name finds no user.
        viewHolder.nicknameTxtView.text = DisplayNameHelper.getUserDisplayNameWithOrg(originator)
        GlideImageManager.getInstance().displayUserAvatar(originator?.name, viewHolder.avatarImg)

    }


    /**
     * Inflates the row with no parent, so the layout's root layout parameters are not applied.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): VoteViewHolder {
        val viewHolder = VoteViewHolder(
                LayoutInflater.from(ctx).inflate(LayoutRes2.group_vote_item, null)
        )
        return viewHolder
    }

    /**
     * Holds the row's views, looked up once per holder; the three option views match the three
     * option ids handled by onClick.
     */
    class VoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarImg: ImageView = itemView.findViewById(ViewIds.iv_avatar)
        val nicknameTxtView: TextView = itemView.findViewById(ViewIds.tv_nickname)
        val runningTxtView: TextView = itemView.findViewById(ViewIds.iv_vote_running_status)
        val subjectTxtView: TextView = itemView.findViewById(ViewIds.tv_vote_subject)
        val totalCountTxtView: TextView = itemView.findViewById(ViewIds.tv_vote_total)
        val tvOp1: TextView = itemView.findViewById(ViewIds.tv_vote_op1)
        val tvOp2: TextView = itemView.findViewById(ViewIds.tv_vote_op2)
        val tvOp3: TextView = itemView.findViewById(ViewIds.tv_vote_op3)
        val checkVoteTxtView: TextView = itemView.findViewById(ViewIds.tv_check_vote_status)
    }

}
