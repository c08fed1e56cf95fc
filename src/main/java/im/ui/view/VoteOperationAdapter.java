/*
 * Shows the options of a group vote in a RecyclerView, either as choices to tick before voting or
 * as a read-only view of one user's recorded choices with per-option ticket counts. The
 * constructor works out fixed flags from the vote info, the current username and the group role.
 * loadOptions then builds a VoteOption per option text and finds the target user's chosen indexes.
 * onBindViewHolder combines those flags with checkVoterMode and each option's selected state to
 * set the check icon and ticket label. onOptionClick toggles choices within maxSelect or opens the
 * voter list for an option.
 */
package im.ui.view;

import ak.im.module.Group;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.VoteDetailActivity;
import ak.im.ui.activity.VoteInfoActivity;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ak.im.event.ToastEvent;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;

public class VoteOperationAdapter extends RecyclerView.Adapter<VoteOperationAdapter.VoteViewHolder> {

    /**
     * When true, clicks are ignored and ticket counts stay hidden.
     */
    private boolean checkVoterMode = false;

    /**
     * Index-aligned with the options; an option with no entry is shown as 0 tickets.
     */
    private List<Integer> optionCounts;

    /**
     * 1 gives single-choice behaviour; any other value caps how many options may be selected at
     * once.
     */
    private int maxSelect;

    private String logTag = "VoteOperationAdapter";

    private List<VoteOption> options;

    private LayoutInflater inflater;

    private Context context;

    /**
     * 是否可以查看投票人及票数，受可见性影响，初始化后不变
     */
    private boolean canSeeVoters = false;

    /**
     * 查看他人的投票时为该投票人，查看自己的投票时为自己
     */
    private String targetUser;

    private Akeychat.MucVoteResult voteResult;

    /**
     * 投票数据
     */
    private Akeychat.MucVoteInfo voteInfo;

    /**
     * 是否可以投票，初始化后不变
     */
    private boolean votable;

    /**
     * 发起人、可见范围内的群主或管理员、或全员可见时为true
     */
    private boolean isOriginator;

    /**
     * 是否已经投过票
     */
    private boolean hasVoted;

    /**
     * 目标用户已选的选项索引
     */
    private List<Integer> selectedIndexes;

    /**
     * One listener serves every row; the clicked option is read from the row's tag.
     */
    private View.OnClickListener clickListener =(view -> onOptionClick(view));

    private Group group;

    public VoteOperationAdapter(Context context, Akeychat.MucVoteInfo voteInfo, int maxSelect, String targetUser,Group group) {
        this.context = context;
        this.maxSelect = maxSelect;
        this.voteInfo = voteInfo;
        this.targetUser = targetUser;
        this.voteResult = voteInfo.getResult();
        this.group = group;
        // True only when a group is known, the current user owns or manages it, and the vote is
        // visible to owners and administrators.
        boolean nicToAdministrator = (group != null ? group.isOwnerOrManager(AppConfigManager.getInstance().getUsername()) : false)
                && voteInfo.getVisiblePersonnel() == Akeychat.VisiblePersonnel.MUCOWNER_AND_ADMINISTRATOR;
        isOriginator = AppConfigManager.getInstance().getUsername().equals(voteInfo.getOriginator());
        isOriginator = (nicToAdministrator | isOriginator)
                | Akeychat.VisiblePersonnel.ALL == voteInfo.getVisiblePersonnel();
        // Anyone who has already voted can also see voters and counts.
        canSeeVoters = isOriginator
                | voteInfo.getResult().hasMyVotedResult();
        // A closed vote is never votable and hasVoted stays false. Otherwise, if voters are
        // visible, votable means the target user has not voted. If they are not, it means the
        // current user has no recorded vote, and it stays false when there is no result.
        if (Akeychat.TaskStatus.Closed==this.voteInfo.getStatus()){
            votable = false;
        } else {
            // hasVoted reads canSeeVoters, so it must run after that flag is set.
            hasVoted = hasVoted(targetUser);
            if(canSeeVoters){
                votable = !hasVoted;
            }else if(voteResult!=null){
                votable = !voteResult.hasMyVotedResult();
            }
        }
        loadOptions(voteInfo.getOptionListList());
    }

    /**
     * Every option starts unselected, and its index is filled in later at bind time. The inflater
     * used by onCreateViewHolder is also created here. With no result the method returns early,
     * leaving optionCounts and selectedIndexes null and noSelection false.
     */
    private void loadOptions(List<String> options) {
        int size = options.size();
        this.options = new ArrayList<VoteOption>(size);

        /**
         * 将数据整理成处理自己所需要的数据
         */
        for (int i = 0; i < size; i++) {
            VoteOption option = new VoteOption();
            option.selected = false;
            option.text = options.get(i);
            this.options.add(option);
        }
        inflater = LayoutInflater.from(context);

        Akeychat.MucVoteResult voteResult = voteInfo.getResult();
        if (voteResult == null){
            return;
        }
        optionCounts = voteResult.getOptionCountList();
        // The current user's choices come from myVotedResult. Another user's choices come from the
        // first matching voter entry, and no match leaves the list null.
        if (AppConfigManager.getInstance().getUsername().equals(targetUser)){
            selectedIndexes = voteResult.getMyVotedResult().getOptionIndexList();
        } else {
            List<Akeychat.UserMucVoteResult> userVoteResultList = voteResult.getUserVoteResultListList();
            for (Akeychat.UserMucVoteResult userVoteResult:userVoteResultList){
                if (userVoteResult.getVoter().equals(targetUser)){
                    selectedIndexes = userVoteResult.getOptionIndexList();
                    break;
                }
            }
        }
        // Later decides whether unchecked icons are GONE, collapsing the icon column when nothing
        // was chosen, or INVISIBLE so texts stay aligned with checked rows.
        noSelection = (selectedIndexes == null || selectedIndexes.size() == 0);
    }

    private boolean noSelection;

    private void clearSelection() {
        for (VoteOption option : this.options) {
            option.selected = false;
        }
    }

    private int countSelected() {
        int selected = 0;
        for (VoteOption option : options) {
            if (option.selected) {
                selected++;
            }
        }
        return selected;
    }

    public static class VoteViewHolder extends RecyclerView.ViewHolder {
        TextView descView;

        TextView ticketView;

        ImageView checkView;

        View itemView;

        public VoteViewHolder(View itemView) {

            super(itemView);
            this.descView = itemView.findViewById(ViewIds.tv_vote_type_des);
            this.ticketView = itemView.findViewById(ViewIds.tv_vote_x_ticket);
            this.checkView = itemView.findViewById(ViewIds.iv_vote_type_select);
            this.itemView = itemView;

        }
    }

	/**
	 * selected holds in-progress choices, separate from the recorded selectedIndexes; index is
	 * valid only once the row has been bound.
	 */
	public static class VoteOption {
		public String text;

		boolean selected;

		int index;
	}

    @Override
    public int getItemCount() {
        return options == null ? 0 : options.size();
    }

    public List<VoteOption> getSelectedOptions() {
        List<VoteOption> so = new ArrayList();
        for (VoteOption option : options) {
            if (option.selected) {
                so.add(option);
            }
        }
        return so;
    }

    /**
     * Uses list positions rather than VoteOption.index, so the result is correct even for rows
     * never bound.
     */
    public List<Integer> getSelectedOptionsIndex() {
        int count = getItemCount();
        List<Integer> so = new ArrayList();
        for (int i = 0; i < count; i++) {
            if (options.get(i).selected) {
                so.add(i);
            }
        }
        return so;
    }

    public void setCheckVoter(boolean voter) {
        checkVoterMode = voter;
    }


    /**
     * Checks the target user's recorded choices; with no recorded list, every option reads as
     * unchecked.
     */
    private boolean isOptionChecked(int index){
        if(selectedIndexes==null)   return false;
        boolean isSelected = selectedIndexes.contains(index);
        Log.i(logTag,"is list contain:"+index+isSelected+",list size:"+selectedIndexes.size());
        return isSelected;
    }
	
	@Override
	public void onBindViewHolder(VoteViewHolder holder, int position) {
		VoteOption option = options.get(position);
        option.index = position;
		holder.descView.setText(option.text);

        // Ticket visibility set in this block is overridden by the check further down, which
        // decides it last.
        if(votable){
            holder.checkView.setVisibility(View.VISIBLE);
            if(canSeeVoters){
                holder.ticketView.setVisibility(View.VISIBLE);
            }else {
                holder.ticketView.setVisibility(View.INVISIBLE);
            }
            if (option.selected) {
                holder.checkView.setImageResource(DrawableRes2.content_checkbox_focused);
            } else if(checkVoterMode) {
                if(noSelection){
                    holder.checkView.setVisibility(View.GONE);
                }else{
                    holder.checkView.setVisibility(View.INVISIBLE);
                }
                holder.ticketView.setVisibility(View.GONE);
            }
            else {
                holder.ticketView.setVisibility(View.VISIBLE);
                holder.checkView.setVisibility(View.VISIBLE);
                holder.checkView.setImageResource(DrawableRes2.content_checkbox_empty);
            }
        }else{
            if(isOptionChecked(position)){
                holder.checkView.setVisibility(View.VISIBLE);
                holder.checkView.setImageResource(DrawableRes2.ic_had_select);
            }else{
                if(noSelection){
                    holder.checkView.setVisibility(View.GONE);
                }else{
                    holder.checkView.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Counts show only outside voter-check mode, either for the user named as originator or
        // when isOriginator holds and the target has voted. Example: with counts [3, 5] and three
        // options, the third row shows 0 tickets.
        if (!checkVoterMode && ((hasVoted && isOriginator) || voteInfo.getOriginator().equals(AppConfigManager.getInstance().getUsername()))) {
            holder.ticketView.setVisibility(View.VISIBLE);
            if (optionCounts != null && optionCounts.size() > position) {
                holder.ticketView.setText(String.format(LocalizedStringUtil.getString(context,StringIds.x_ticket),optionCounts.get(position)));
            } else {
                holder.ticketView.setText(String.format(LocalizedStringUtil.getString(context,StringIds.x_ticket),0));
            }
        } else {
            holder.ticketView.setVisibility(View.GONE);
        }

        holder.itemView.setTag(option);
        holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public VoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VoteViewHolder(inflater.inflate(LayoutRes2.vote_type_item, null));
    }

    /**
     * Without voter visibility, the answer is the current user's own vote whatever the target. For
     * the current user it is myVotedResult, and for anyone else the voter list is scanned by name.
     */
    private boolean hasVoted(String targetUser) {
        if (voteResult == null) {
            return false;
        }
        if (!canSeeVoters) {
            return voteInfo.getResult().hasMyVotedResult();
        }
        if (AppConfigManager.getInstance().getUsername().equals(targetUser)) {
            return voteInfo.getResult().hasMyVotedResult();
        }
        List<Akeychat.UserMucVoteResult> allResult = voteResult.getUserVoteResultListList();
        if (null == allResult) {
            return false;
        }
        for (Akeychat.UserMucVoteResult result : allResult) {
            if (result.getVoter().equals(targetUser)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The context must be a VoteInfoActivity here. A single-choice click clears every option and
     * then selects this one, so clicking it again keeps it selected. In multiple choice, clicking
     * an unselected option at the cap raises a toast and changes nothing, while deselecting is
     * always allowed. The feedback button and range hint follow whether any option stays selected.
     * Example with maxSelect 2 and two selected: clicking a third only toasts, and clicking a
     * selected one leaves one selected with the button still enabled.
     */
    private void onOptionClick(View view) {
        if (checkVoterMode) {
            return;
        }
        VoteOption vo = (VoteOption) view.getTag();
        if (votable) {
            if (maxSelect == 1) {
                clearSelection();
                vo.selected = true;
                ((VoteInfoActivity) context).enableVoteFeedbackBtn();
                ((VoteInfoActivity) context).displayFeedbackVisibleRangeHint();
            } else {
                int selected = countSelected();
                if (!vo.selected && selected == maxSelect) {
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(String.format(LocalizedStringUtil.getString(context,StringIds.vote_op_too_much_x), maxSelect)));
                    return;
                }
                vo.selected = !vo.selected;
                if (countSelected() > 0) {
                    ((VoteInfoActivity) context).enableVoteFeedbackBtn();
                    ((VoteInfoActivity) context).displayFeedbackVisibleRangeHint();
                } else {
                    ((VoteInfoActivity) context).disableVoteFeedbackBtn();
                    ((VoteInfoActivity) context).hideFeedbackVisibleRangeHint();
                }
            }
            // Rebinds every row because a single-choice click can clear options other than the
            // clicked one.
            this.notifyDataSetChanged();
        } else {
            // Without voting, only an originator can open an option's voter list; vote_op_index is
            // the index set when the row was bound.
            if (isOriginator) {
                Intent lockVoterIntent = new Intent(context, VoteDetailActivity.class);
                lockVoterIntent.putExtra("vote_op_index", vo.index);
                lockVoterIntent.putExtra("purpose", "view_option_voter");
                lockVoterIntent.putExtra("aim_group", voteInfo.getMucroomname());
                lockVoterIntent.putExtra("vote_id", voteInfo.getMucVoteId());
                context.startActivity(lockVoterIntent);
            }
        }

    }
}
