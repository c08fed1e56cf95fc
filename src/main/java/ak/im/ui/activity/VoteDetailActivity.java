/*
 * Lists the members of a group vote in one of three modes, chosen by the "purpose" extra: everyone
 * who voted (with their feedback), members who have not voted, or the voters of a single option.
 * init reads the vote id, option index and group name from the intent, takes the cached vote info
 * from GroupManager, and finishes at once if the group is unknown. The voted and unvoted modes are
 * built synchronously from voteInfo's result. The per-option mode asks the server on an io thread
 * and renders on the main thread behind a progress dialog. Voters in the voted and per-option
 * lists open the voter activity when tapped. The screen closes when an EventBus VoteIdHolder for
 * the same vote arrives, and the title colours follow the group's security flag.
 */
package ak.im.ui.activity;

import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IQException;
import ak.im.sdk.manager.GroupManager;
import im.ui.view.GroupUserAdapter;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.AppConstants;
import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import app.user.DisplayNameHelper;

import com.asim.protobuf.Akeychat;

import ak.im.event.VoteIdHolder;

import java.util.ArrayList;
import java.util.List;

import ak.im.schedule.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import observer.ResultObserver;

public class VoteDetailActivity extends SwipeBackActivity {
    private TextView titleBack;
    private TextView optionName;
    private TextView optionCount;
    private RecyclerView voterList;
    private View headView;

    /**
     * -1 stays the value when the caller supplies no "vote_id" extra, and onEventMainThread
     * compares incoming events against this field.
     */
    private long voteId = -1;
    private int optionIndex = -1;
    private Group group;
    /**
     * Cached vote looked up by voteId in init. Its result feeds every mode, and its option list
     * supplies the option title in the per-option mode.
     */
    Akeychat.MucVoteInfo voteInfo;
    private String purpose;

    private void init() {
        Intent i = getIntent();
        purpose = i.getStringExtra("purpose");
        titleBack = findViewById(ViewIds.tv_title_back);
        optionName = findViewById(ViewIds.tv_vote_op_name);
        optionCount = findViewById(ViewIds.tv_vote_op_count);
        voterList = findViewById(ViewIds.rv_vote_op_list);
        headView = findViewById(ViewIds.main_head);

        titleBack.setOnClickListener(v -> onBackClicked(v));

        optionIndex = i.getIntExtra("vote_op_index", -1);
        voteId = i.getLongExtra("vote_id", -1);

        // The lookup happens before the group check, so voteInfo is set even on the path that
        // finishes early.
        voteInfo = GroupManager.getInstance().getMucVoteResultByVoteId(voteId);

        String aim_group = i.getStringExtra("aim_group");
        group = GroupManager.getInstance().getGroupBySimpleName(aim_group);
        // Every mode and both voter-click handlers dereference group, so nothing past this point
        // may run when it is null.
        if (group == null) {
            Log.w("VoteDetailActivity", "group is null finish activity.");
            this.finish();
            return;
        }

        // Any other purpose, including a missing one, falls through to the per-option server
        // query. Only the unvoted mode changes the title text.
        if ("view_all_voter".equals(purpose)) {
            showVotedMembers();
        } else if ("view_all_unvoter".equals(purpose)) {
            titleBack.setText(LocalizedStringUtil.getString(context, StringIds.unvote_detail));
            showUnvotedMembers();
        } else {
            queryOptionVoters();
        }
    }

    private void onBackClicked(View v) {
        finish();
    }

    private static void onVoterTagClicked(View view) {
        GroupUser gu = (GroupUser) view.getTag();
    }

    /**
     * Uses voteId and the group's simple name, so these must stay set for as long as the list is
     * visible.
     */
    private void onVoterItemClicked(View view) {
        GroupUser gu = (GroupUser) view.getTag();
        AkeyChatUtils.startVoterActivity(this, voteId, gu, group.getSimpleName());
    }

    private void onFeedbackVoterClicked(View view) {
        GroupUser gu = (GroupUser) view.getTag();
        AkeyChatUtils.startVoterActivity(this, voteId, gu, group.getSimpleName());
    }

    private void showUnvotedMembers() {
        Akeychat.MucVoteResult result = voteInfo.getResult();
        if (result == null) {
            Log.w("VoteDetailActivity", "result is null");
            return;
        }
        // Collects the voters' account names, which are the same strings showVotedMembers passes
        // to getMemberByName.
        ArrayList<String> voted = new ArrayList<>();
        List<Akeychat.UserMucVoteResult> votedList = result.getUserVoteResultListList();
        if (votedList != null) {
            for (Akeychat.UserMucVoteResult v : votedList) {
                voted.add(v.getVoter());
            }
        }

        // The members returned for these names are what the list shows, and the count is the size
        // of that returned list.
        ArrayList<GroupUser> unVoted = group.getSomeGroupUser(voted);

        optionName.setVisibility(View.GONE);
        String countString = String.format(LocalizedStringUtil.getString(context, StringIds.unvote_total_count_x), unVoted.size());
        optionCount.setText(countString);

        // Passing null for feedback means this list shows no feedback entries.
        GroupUserAdapter gua = new GroupUserAdapter(this, unVoted, null);
        gua.setClickListener(v -> onVoterTagClicked(v));
        voterList.setAdapter(gua);
        voterList.setLayoutManager(new LinearLayoutManager(this));
    }

    private void showVotedMembers() {
        Akeychat.MucVoteResult result = voteInfo.getResult();
        if (result == null) {
            Log.w("VoteDetailActivity", "result is null");
            return;
        }
        // Only voters found in the group, or returned by the feedback handling below, enter this
        // list. A voter with no matching member and no feedback is left out of both the list and
        // the count.
        ArrayList<GroupUser> voted = new ArrayList<>();
        List<Akeychat.UserMucVoteResult> votedList = result.getUserVoteResultListList();

        ArrayList<GroupUserAdapter.FeedbackItem> feedbackItems = new ArrayList<>();
        if (votedList != null) {
            for (Akeychat.UserMucVoteResult v : votedList) {
                GroupUser gu = group.getMemberByName(v.getVoter());
                // Feedback counts only when it is present and non-empty. Example: a voter whose
                // feedback field is set but empty gets no feedback item.
                if (v.hasFeedback() && !TextUtils.isEmpty(v.getFeedback())) {
                    GroupUserAdapter.FeedbackItem fi = new GroupUserAdapter.FeedbackItem();
                    fi.id = v.getVoter();
                    // Only on the feedback path is the member replaced by GroupManager's result,
                    // and that result also supplies the feedback label.
                    gu = GroupManager.getInstance().handleGroupMemberForVoteReviewDetails(gu, v.getVoter(), this);
                    fi.label = DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(gu);
                    fi.value = v.getFeedback();
                    feedbackItems.add(fi);
                }
                // Example: 3 results, where one voter is not in the group and left no feedback,
                // gives a shown count of 2.
                if (gu != null) voted.add(gu);
            }
        }
        optionName.setVisibility(View.GONE);
        String countString = String.format(LocalizedStringUtil.getString(context, StringIds.vote_total_count_x), voted.size());
        optionCount.setText(countString);
        GroupUserAdapter gua = new GroupUserAdapter(this, voted, feedbackItems);
        gua.setClickListener(v -> onVoterItemClicked(v));
        voterList.setAdapter(gua);
        voterList.setLayoutManager(new LinearLayoutManager(this));
    }

    private void queryOptionVoters() {
        // The dialog is shown before subscribing, and both onNext and onError dismiss it.
        showQueryDialog();
        GroupManager.getInstance().queryMucVoteOptionDetail(group.getSimpleName(), voteId, optionIndex)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Akeychat.MucVoteOptionResultResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        dismissQueryingDialog();
                        if (e != null) e.printStackTrace();
                        // IQException is handed to AkeyChatUtils for handling; every other error
                        // is only printed.
                        if (e instanceof IQException) {
                            AkeyChatUtils.handleIQException((IQException) e);
                        }
                    }

                    @Override
                    public void onNext(Akeychat.MucVoteOptionResultResponse resp) {
                        dismissQueryingDialog();
                        showOptionVoters(resp);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void dismissQueryingDialog() {
        getIBaseActivity().dismissPGDialog();
    }

    private void showQueryDialog() {
        this.getIBaseActivity().showPGDialog(LocalizedStringUtil.getString(context, StringIds.querying_pls_wait));
    }

    private void showOptionVoters(Akeychat.MucVoteOptionResultResponse resp) {
        // The count shown comes from the server's voter list, not from the number of rows built
        // below.
        int votedCount = resp.getVoterListCount();
        List<String> voterIds = resp.getVoterListList();
        ArrayList<GroupUser> voterAccounts = new ArrayList<>();
        if (voterIds != null) {
            for (String id : voterIds) {
                GroupUser gu = group.getMemberByName(id);
                // Each voter id is passed through GroupManager's handling together with the id
                // itself, unlike showVotedMembers, which adds only non-null members.
                voterAccounts.add(GroupManager.getInstance().handleGroupMemberForVoteReviewDetails(gu, id, this));
            }
        }
        // The option title is read from the cached vote at the index the caller passed in
        // "vote_op_index".
        optionName.setText(String.format(LocalizedStringUtil.getString(context, StringIds.vote_op_str_x), voteInfo.getOptionListList().get(optionIndex)));

        List<Akeychat.UserMucVoteResult> allVoterList = voteInfo.getResult().getUserVoteResultListList();
        ArrayList<GroupUserAdapter.FeedbackItem> feedbackItems = new ArrayList<>();
        if (allVoterList != null) {
            for (Akeychat.UserMucVoteResult v : allVoterList) {
                GroupUser gu = group.getMemberByName(v.getVoter());
                // Feedback is kept only from voters of this option. Example: A left feedback and
                // is in voterIds, so A is kept; B left feedback but chose another option, so B is
                // skipped.
                if (v.hasFeedback() && !TextUtils.isEmpty(v.getFeedback()) && voterIds != null && voterIds.contains(v.getVoter())) {
                    GroupUserAdapter.FeedbackItem fi = new GroupUserAdapter.FeedbackItem();
                    gu = GroupManager.getInstance().handleGroupMemberForVoteReviewDetails(gu, v.getVoter(), this);
                    fi.id = v.getVoter();
                    fi.label = DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(gu);
                    fi.value = v.getFeedback();
                    feedbackItems.add(fi);
                }
            }
        }
        String countString = String.format(LocalizedStringUtil.getString(context, StringIds.vote_this_x_x), votedCount);
        optionCount.setText(countString);
        GroupUserAdapter gua = new GroupUserAdapter(this, voterAccounts, feedbackItems);
        gua.setClickListener(v -> onFeedbackVoterClicked(v));
        voterList.setAdapter(gua);
        voterList.setLayoutManager(new LinearLayoutManager(this));
    }

    private void applyTitleTheme() {
        // A null group takes the unsecured colours.
        if (group != null && group.isSecurity()) {
            headView.setBackgroundColor(this.getResources().getColor(ColorRes2.sec_title_unpress));
            titleBack.setBackgroundResource(DrawableRes2.sec_title_selector);
        } else {
            headView.setBackgroundColor(this.getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBack.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            applyTitleTheme();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(LayoutRes2.activity_vote_op_detail_layout);
            // Registered here and unregistered in onDestroy, so vote-close events reach the
            // activity for its whole life.
            EventBusUtils.register(this);
            init();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    /**
     * Delivered on the main thread. It closes the screen only when the event's vote id equals
     * voteId.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VoteIdHolder vi) {
        if (voteId == vi.getVoteID()) {
            Log.i("VoteDetailActivity", "remote destroy review");
            this.finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        applyTitleTheme();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.auKeyStatusUpdateAction);
        // Paired with unregisterReceiver in onStop, so theme updates are received only while the
        // activity is started.
        AkeyChatUtils.registerNewReceiver(this, receiver, intentFilter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(receiver);
        super.onStop();
    }
}
