/*
 * Shows the detail page of one group vote and lets the user vote, change their feedback, close,
 * delete or forward it. init reads the group and vote id from the intent, finishes when the group
 * cannot be found, hides the content and calls loadVoteInfo(true). loadVoteInfo queries the vote
 * through GroupManager on an io thread, looks up any voter who is not a group member, and then
 * calls bindVoteInfo on the main thread. bindVoteInfo fills in the launcher, status, attachments,
 * options, feedback box and voter lists according to the vote's visibility rule, and it sets
 * voteInfo and isLauncher, which the popup and click handlers read later. Each server action shows
 * a progress dialog and then reloads the page, except delete, which finishes it. Title colours are
 * refreshed on resume and on a broadcast received between onStart and onStop, and an EventBus
 * VoteIdHolder carrying this vote's id closes the page.
 */
package ak.im.ui.activity;

import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IQException;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import im.ui.view.VoteOperationAdapter;
import im.ui.view.VoteTypeAdapter;
import im.ui.view.VoterAdapter;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.EventBusUtils;
import ak.im.utils.LocalizedStringUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;
import com.asim.protobuf.Akeychat.MucVoteCloseResponse;
import com.asim.protobuf.Akeychat.MucVoteDeleteResponse;
import com.asim.protobuf.Akeychat.MucVoteInfo;
import com.asim.protobuf.Akeychat.MucVoteInfoQueryResponse;
import com.asim.protobuf.Akeychat.MucVoteResponse;
import com.asim.protobuf.Akeychat.MucVoteResult;
import com.asim.protobuf.Akeychat.OpBaseResult;
import com.asim.protobuf.Akeychat.TaskStatus;
import com.asim.protobuf.Akeychat.UserMucVoteResult;
import com.asim.protobuf.Akeychat.VisiblePersonnel;

import ak.im.event.VoteIdHolder;

import ak.im.adapter.RecyclerHolderView;

import app.user.DisplayNameHelper;

import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.ViewIds;
import app.res.AppConstants;
import app.res.LayoutRes2;
import app.res.StringIds;

import java.util.ArrayList;
import java.util.List;

import ak.im.schedule.Schedulers;

import ak.im.listener2.SoftKeyboardListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ak.im.presenter.AttachmentPresenter;

import ak.im.presenter2.AttachDownloadPresenterImpl;

import observer.ResultObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 投票详情页面
 */
public class VoteInfoActivity extends SwipeBackActivity implements RecyclerHolderView {
    /**
     * Log tag used by every warning and info line in this activity.
     */
    private static final String TAG = "VoteInfoActivity";

    /**
     * Stays -1 until init reads the "vote_id" extra. If the extra is absent, -1 is what gets sent
     * to GroupManager and compared in onEventMainThread.
     */
    private long voteId = -1L;

    private TextView backButton;
    private ImageView moreButton;
    private TextView subjectView;
    private TextView visibleRangeView;
    private TextView feedbackHintView;
    private EditText feedbackEdit;
    private Button voteButton;
    private View mainHeadView;
    private View emptyArea;
    private RecyclerView votedMembersView;
    private RecyclerView unvotedMembersView;
    /**
     * Created in init with mode 1 and filled in bindVoteInfo whenever the vote has attachments.
     * The adapter it builds reaches the screen through inflateRecyclerView.
     */
    private AttachmentPresenter attachAdapter;
    /**
     * Null until the first successful load. The popup handlers and the voter detail openers check
     * it and do nothing while it is still null.
     */
    private MucVoteInfo voteInfo;
    /**
     * Rebuilt on every bind. voteButton is hidden in init and shown only inside bindVoteInfo,
     * which creates this adapter in the same call, so submitVote can read it.
     */
    VoteOperationAdapter optionAdapter;

    /**
     * Resolved once in init. The activity finishes when it is null, and refreshTitleColor checks
     * for null because onResume can still run after that finish.
     */
    private Group group;

    /**
     * True when the current username equals the vote originator; it is set in bindVoteInfo.
     * popupWindow uses it to decide whether the delete and close buttons are shown.
     */
    boolean isLauncher;
    /**
     * Registered in onStart and unregistered in onStop, so title colours are re-applied only while
     * the page is started and the status update broadcast arrives.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshTitleColor();
        }
    };

    private View attachInfoView;

    private RecyclerView attachRecyclerView;

    /**
     * Cancel button in the popup; it only closes the dialog.
     */
    private void onDismissClick(View unused){
        getIBaseActivity().dismissFullWindowDialog();
    }

    /**
     * Tapping the popup's root view outside its buttons also closes the dialog.
     */
    private void onDismissOverlayClick(View v1){
        getIBaseActivity().dismissFullWindowDialog();
    }

    /**
     * The dialog is dismissed first; the delete request is sent only once a vote has been loaded.
     */
    private void onDeleteClick(View unused){
        getIBaseActivity().dismissFullWindowDialog();
        if(voteInfo != null){
            deleteVote();
        }
    }

    /**
     * Same guard as delete: with no loaded vote, the click only closes the dialog.
     */
    private void onCloseVoteClick(View unused){
        getIBaseActivity().dismissFullWindowDialog();
        if(voteInfo != null){
            closeVote();
        }
    }

    /**
     * The file-send switch is checked again at click time. When sending is disabled, a toast is
     * shown and nothing is forwarded.
     */
    private void onTransmitFeedbackClick(View unused){
        getIBaseActivity().dismissFullWindowDialog();
        if(voteInfo != null){
            if(!AppConfigManager.getInstance().isSupportFileSend()) {
                Log.w(TAG, "forbidden send file");
                getIBaseActivity().showToast(StringIds.forbidden_send_file);
                return;
            }
            transmitFeedback();
        }
    }

    // 拉取未知的投票人信息
    private MucVoteInfoQueryResponse fetchMissingVoters(MucVoteInfoQueryResponse infoResp) throws Exception{
        // Runs as the map step of loadVoteInfo on the io scheduler, so these lookups may block.
        // Any exception thrown here goes to that chain's onError.
        List<UserMucVoteResult> voteResultList = infoResp.getMucVoteInfo()
                .getResult().getUserVoteResultListList();
        if(voteResultList.size()>0){
            for(UserMucVoteResult vr : voteResultList){
                // Only voters who are not current group members are looked up. The results are
                // discarded, and the response is returned unchanged.
                if(!group.isMemberInGroup(vr.getVoter()))
                    UserManager.getInstance().getUserInfoByName(vr.getVoter(),true,false);
            }
        }
        return infoResp;
    }

    /**
     * The result passed in is the user's own earlier vote, captured when bindVoteInfo installed
     * this listener.
     */
    private void onModifyFeedbackClick(UserMucVoteResult result,View unused){
        modifyFeedback(result);
    }

    private void modifyFeedback(UserMucVoteResult currentResult){
        // The feedback is trimmed before it is compared and counted, so surrounding spaces never
        // count toward the limit.
        final String feedBackStr = feedbackEdit.getText().toString().trim();
        // Previous feedback is taken from the last loaded voteInfo and falls back to null when
        // there is no own result.
        String oldFeedBack = voteInfo.getResult() != null?
                voteInfo.getResult().getMyVotedResult()!=null?
                        voteInfo.getResult().getMyVotedResult().getFeedback():null
                :null;
        // Unchanged text sends no request. For example, an old value of "ok" and typed " ok " both
        // trim to "ok", so only the toast appears.
        if(feedBackStr.equals(oldFeedBack)){
            getIBaseActivity().showToast(StringIds.feedback_not_changed);
            return;
        }
        // The limit is 300 characters after trimming. A 301-character entry shows the limit toast
        // formatted with 301 and sends nothing.
        if(feedBackStr.length() > 300){
            getIBaseActivity().showToast(String.format(LocalizedStringUtil.getString(context,StringIds.feedback_limit),feedBackStr.length()));
            return;
        }
        showProgressDialog(LocalizedStringUtil.getString(context,StringIds.modifying_feedback));
        // Feedback is changed by voting again with the same option indexes as the earlier vote,
        // together with the new text.
        GroupManager.getInstance().doVote(group.getSimpleName(),
                voteId,currentResult.getOptionIndexList(),feedBackStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<MucVoteResponse>() {
                    @Override
                    public void onError(Throwable throwable) {
                        // The progress dialog is closed on both the error and success paths before
                        // anything else happens.
                        getIBaseActivity().dismissPGDialog();
                        if (throwable != null) throwable.printStackTrace();
                        if(throwable instanceof IQException)
                            AkeyChatUtils.handleIQException((IQException) throwable);
                        Log.w(TAG,"vote excp");
                    }

                    @Override
                    public void onNext(MucVoteResponse mucVoteResponse) {
                        getIBaseActivity().dismissPGDialog();
                        feedbackEdit.clearFocus();
                        OpBaseResult result = mucVoteResponse.getResult();
                        // A return code of 0 means success. Any other code shows the server's
                        // description, and the page reloads either way.
                        if(result.getReturnCode() == 0) {
                            getIBaseActivity().showToast(StringIds.modify_success);
                        } else {
                            getIBaseActivity().showToast(result.getDescription());
                        }
                        getIBaseActivity().closeInput();
                        // Reloads with false, so no query dialog appears and a failed reload
                        // leaves the current content in place.
                        loadVoteInfo(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * noneEmpty is true only on the first load from init. Then a query dialog is shown and, on
     * error, the empty area and bottom layout are revealed. Later reloads pass false and only log
     * errors.
     */
    private void loadVoteInfo(final boolean noneEmpty){
        if(noneEmpty){
            showQueryDialog();
        }
        // The query and the missing-voter lookups run on the io scheduler; binding happens on the
        // Android main thread.
        GroupManager.getInstance().queryMucVoteInfo(group.getSimpleName(),voteId)
                .map(this::fetchMissingVoters)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<MucVoteInfoQueryResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        if(noneEmpty){
                            dismissQueryDialog();
                            if(e instanceof IQException){
                                AkeyChatUtils.handleIQException((IQException) e);
                            }
                            emptyArea.setVisibility(View.VISIBLE);
                            findViewById(ViewIds.ll_bottom_layout).setVisibility(View.VISIBLE);
                        }
                        if (e != null) e.printStackTrace();
                        Log.w(TAG,"query vote info error");
                    }

                    @Override
                    public void onNext(MucVoteInfoQueryResponse selfVoteInfoQueryResponse) {
                        // The progress dialog is dismissed even on reloads that never showed the
                        // query dialog.
                        dismissQueryDialog();
                        bindVoteInfo(selfVoteInfoQueryResponse.getMucVoteInfo());
                    }
                });
    }
    /**
     * Secure groups get the sec_ title colour and selectors; every other case, including a null
     * group, gets the unsec_ ones.
     */
    private void refreshTitleColor(){
        if(group != null && group.isSecurity()){
            mainHeadView.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            backButton.setBackgroundResource(DrawableRes2.sec_title_selector);
            moreButton.setBackgroundResource(DrawableRes2.sec_title_selector);
        }else {
            mainHeadView.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            backButton.setBackgroundResource(DrawableRes2.unsec_title_selector);
            moreButton.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }
    /**
     * Called on the main thread after every load. It overwrites voteInfo and rebuilds the option
     * adapter and voter lists from scratch each time.
     */
    private void bindVoteInfo(MucVoteInfo vi){
        voteInfo = vi;
        final String originator = vi.getOriginator();
        // The launcher name is taken from the group member first, then from the user lookup with
        // both flags false. If neither is found, the text is cleared.
        final GroupUser g = group.getMemberByName(originator);
        TextView tvLauncher = findViewById(ViewIds.tv_vote_launcher);
        if(g != null){
            tvLauncher.setText(DisplayNameHelper.getGroupUserDisplayNameWithOrg(g, group));
        } else {
            final User u = UserManager.getInstance().getUserInfoByName(originator, false, false);
            if(u != null)
                tvLauncher.setText(DisplayNameHelper.getUserDisplayNameWithOrg(u));
            else tvLauncher.setText(null);
        }
        ImageView ivLauncher = findViewById(ViewIds.iv_vote_launcher);
        GlideImageManager.getInstance().displayUserAvatar(originator,ivLauncher);
        final TaskStatus status = vi.getStatus();
        TextView tvStatus = findViewById(ViewIds.iv_vote_running_status);
        subjectView.setText(vi.getSubject());
        // Called with the fresh vote info before the option adapter is built from the same object.
        GroupManager.getInstance().generateVoteData(vi);
        // A running vote shows the vote button but starts it disabled. A closed vote hides both
        // the button and the feedback box, though the already-voted branch below can show the box
        // again, disabled.
        if(TaskStatus.Running == status){
            tvStatus.setText(LocalizedStringUtil.getString(this, StringIds.lng_vote_review_status_running));
            tvStatus.setBackgroundColor(getResources().getColor(ColorRes2.red));
            voteButton.setVisibility(View.VISIBLE);
            feedbackEdit.setVisibility(View.VISIBLE);
            disableVoteFeedbackBtn();
        }else {
            tvStatus.setText(LocalizedStringUtil.getString(this,StringIds.lng_vote_review_status_closed));
            tvStatus.setBackgroundColor(getResources().getColor(ColorRes2.gray_d8));
            feedbackEdit.setVisibility(View.GONE);
            voteButton.setVisibility(View.GONE);
        }
        // Local attachment paths are looked up with the vote id as a string key and handed to the
        // presenter together with the attachment list.
        if(vi.getAttachmentListCount() > 0) {
            final JSONArray attachJsList = MessageManager.getAttachPathList(Long.toString(vi.getMucVoteId()));
            attachAdapter.inflateData(vi.getAttachmentListList(), attachJsList);
            attachInfoView.setVisibility(View.VISIBLE);
        } else {
            attachInfoView.setVisibility(View.GONE);
        }
        // The maximum number of options per user serves as the vote type; it is passed with the
        // option count to build the description and the option adapter.
        final int type = vi.getMaxUserOptionCount();
        TextView vType = findViewById(ViewIds.tv_vote_option);
        vType.setText(VoteTypeAdapter.getDescriptionByVoteType(type,vi.getOptionListCount()));
        RecyclerView rv = findViewById(ViewIds.rv_vote_op_list);
        optionAdapter = new VoteOperationAdapter(this, vi, type, AppConfigManager.getInstance().getUsername(), group);
        rv.setAdapter(optionAdapter);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setHasFixedSize(true);
        rv.setNestedScrollingEnabled(false);
        findViewById(ViewIds.vote_info_layout).setVisibility(View.VISIBLE);
        TextView tvTV = findViewById(ViewIds.tv_total_ticket);
        // Becomes true only when the user's own result carries feedback text. It decides whether
        // the voter detail hint is shown in the full-visibility branch.
        boolean isVoted = false;
        final MucVoteResult mvr = vi.getResult();
        if(mvr != null) {
            final Akeychat.UserMucVoteResult voterResult = mvr.getMyVotedResult(); // 自己的投票结果

            // Once the user has voted, the button turns into "modify feedback", its listener is
            // replaced and it is enabled. The box stays visible but is disabled when the vote is
            // closed.
            if(mvr.hasMyVotedResult()) {
                feedbackEdit.setVisibility(View.VISIBLE);
                if(vi.getStatus() == TaskStatus.Closed)
                    feedbackEdit.setEnabled(false);
                if(voterResult.hasFeedback()) {
                    isVoted = true;
                    feedbackEdit.setText(voterResult.getFeedback());
                    // Puts the cursor at the end of the restored feedback text.
                    feedbackEdit.setSelection(voterResult.getFeedback().length());
                }else {
                    feedbackEdit.setText("");
                }
                hideFeedbackVisibleRangeHint();
                voteButton.setText(LocalizedStringUtil.getString(context, StringIds.modify_feedback));
                voteButton.setOnClickListener(view -> onModifyFeedbackClick(voterResult,view));
                enableVoteFeedbackBtn();
            }
        }
        final String me = AppConfigManager.getInstance().getUsername();
        final VisiblePersonnel vp = vi.getVisiblePersonnel();
        final boolean isCreatorOrManager = group.isOwnerOrManager(me);
        isLauncher = me.equals(originator);
        // Full details are shown when the user is the originator, when the vote is visible to
        // owners and admins and the user is one, or when it is visible to all. For example, an
        // ordinary member on an owners-and-admins vote falls to the else branch.
        if(isLauncher || (VisiblePersonnel.MUCOWNER_AND_ADMINISTRATOR == vp && isCreatorOrManager)
                || vp == VisiblePersonnel.ALL){
            moreButton.setVisibility(View.VISIBLE);
            visibleRangeView.setVisibility(View.VISIBLE);
            tvTV.setVisibility(View.VISIBLE);
            // Without a result the total is formatted as 0; otherwise the server's total count is
            // used.
            if(mvr == null) {
                tvTV.setText(String.format(LocalizedStringUtil.getString(context, StringIds.vote_total_x), 0));
            } else {
                tvTV.setText(String.format(LocalizedStringUtil.getString(context,StringIds.vote_total_x),mvr.getTotalCount()));
            }
            if(isVoted){
                findViewById(ViewIds.tv_voter_detail_hint).setVisibility(View.VISIBLE);
            }
            bindVoterLists(vi);
        }else{
            // Restricted view: the total appears only after the user has voted. The three hides
            // after this if-chain override whatever bindVoterLists set for the range text and both
            // voter lists.
            findViewById(ViewIds.tv_voter_detail_hint).setVisibility(View.GONE);
            //是否投票过
            if(mvr==null){
                tvTV.setVisibility(View.GONE);
                visibleRangeView.setVisibility(View.GONE);
            }else if(mvr.hasMyVotedResult()){
                bindVoterLists(vi);
                tvTV.setVisibility(View.VISIBLE);
                tvTV.setText(String.format(LocalizedStringUtil.getString(context,StringIds.vote_total_x),mvr.getTotalCount()));
            }else{
                tvTV.setVisibility(View.GONE);
            }
            visibleRangeView.setVisibility(View.GONE);
            unvotedMembersView.setVisibility(View.GONE);
            votedMembersView.setVisibility(View.GONE);
        }
        // Reached on every successful bind, so the empty area is always hidden once data arrives.
        emptyArea.setVisibility(View.GONE);
    }

    /**
     * Builds the voted and unvoted avatar rows, each followed by a summary entry, and sets the
     * visibility-range label. It hides rows when there is nothing to show.
     */
    private void bindVoterLists(MucVoteInfo mvi){
        if(mvi == null) {
            votedMembersView.setVisibility(View.GONE);
            unvotedMembersView.setVisibility(View.GONE);
            return;
        }
        final MucVoteResult result = mvi.getResult();
        if(result == null){
            votedMembersView.setVisibility(View.GONE);
            unvotedMembersView.setVisibility(View.GONE);
            visibleRangeView.setVisibility(View.GONE);
            return;
        }else {
            emptyArea.setVisibility(View.GONE);
        }
        final VisiblePersonnel vp = mvi.getVisiblePersonnel();
        // Any visibility other than ALL or MUCOWNER_AND_ADMINISTRATOR is labelled as visible only
        // to the launcher.
        if(vp == VisiblePersonnel.ALL) {
            visibleRangeView.setText(LocalizedStringUtil.getString(this, StringIds.vote_visible_all));
        }else if(vp == VisiblePersonnel.MUCOWNER_AND_ADMINISTRATOR){
            visibleRangeView.setText(LocalizedStringUtil.getString(this, StringIds.vote_visible_manager));
        }else{
            visibleRangeView.setText(LocalizedStringUtil.getString(this,StringIds.vote_visible_only_myself));
        }
        List<UserMucVoteResult> results = result.getUserVoteResultListList();
        // The voted row is hidden when there is neither an own result nor any voter entry.
        if(result.getMyVotedResult() == null && (results == null || results.size() == 0)) {
            votedMembersView.setVisibility(View.GONE);
        }
        ArrayList<GroupUser> voters = new ArrayList<>();
        ArrayList<String> vNames = new ArrayList<>();
        // Every voter name goes into vNames. The member (null for non-members), the name and 5 are
        // handed to handleGroupUserForVoteAndReview, which decides what goes into voters.
        if(results != null){
            for(UserMucVoteResult u:results){
                final GroupUser g = group.getMemberByName(u.getVoter());
                GroupManager.getInstance().handleGroupUserForVoteAndReview(voters,g,u.getVoter(),5);
                vNames.add(u.getVoter());
            }
        }
        // The unvoted row is requested from the group with the voter names and the number 5.
        ArrayList<GroupUser> unVoter = group.getSomeGroupUser(vNames,5);
        // A placeholder GroupUser whose nickname is the summary label is appended after the
        // avatars. With 7 results the label is formatted with 7, even when fewer avatars are
        // listed.
        if(voters.size() >= 1) {
            GroupUser u = new GroupUser(new User());
            u.setmNickname(String.format(LocalizedStringUtil.getString(context, StringIds.had_vote_x_x), results.size()));
            voters.add(u);
            VoterAdapter va = new VoterAdapter(this, voters);
            votedMembersView.setAdapter(va);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            votedMembersView.setLayoutManager(layoutManager);
            // The horizontal rows are frozen, so they do not scroll or react to layout changes
            // from touches.
            votedMembersView.setLayoutFrozen(true);
            votedMembersView.setVisibility(View.VISIBLE);
            findViewById(ViewIds.ll_vote_view).setVisibility(View.VISIBLE);
        }
        else {
            votedMembersView.setVisibility(View.GONE);
            findViewById(ViewIds.ll_vote_view).setVisibility(View.GONE);
        }
        // The unvoted count is the real member count minus the voter names. For example, 20
        // members and 7 voters gives a label formatted with 13.
        if(unVoter != null && unVoter.size() >= 1) {
            final GroupUser u = new GroupUser(new User());
            u.setmNickname(String.format(
                    LocalizedStringUtil.getString(context,StringIds.unvote_x_x),
                    group.getRealGroupMemberCount() - vNames.size()));
            unVoter.add(u);
            VoterAdapter ua = new VoterAdapter(this, unVoter);
            unvotedMembersView.setAdapter(ua);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            unvotedMembersView.setLayoutManager(layoutManager);
            unvotedMembersView.setLayoutFrozen(true);
            unvotedMembersView.setVisibility(View.VISIBLE);
        }else {
            findViewById(ViewIds.ll_unvote_view).setVisibility(View.GONE);
            unvotedMembersView.setVisibility(View.GONE);
        }
    }

    private void transmitFeedback(){
        AkeyChatUtils.transmitVoteFeedback(group,voteInfo,this);
    }

    private void dismissQueryDialog(){
        getIBaseActivity().dismissPGDialog();
    }

    /**
     * Views are bound before the group check, so an early finish still leaves the fields set. The
     * "aim_group" extra is a group name, converted to a simple name before the lookup.
     */
    private void init(){
        Intent it = getIntent();
        backButton = findViewById(ViewIds.tv_title_back);
        moreButton =  findViewById(ViewIds.iv_other_op);
        subjectView = findViewById(ViewIds.tv_vote_subject);
        visibleRangeView = findViewById(ViewIds.tv_visual_range);
        feedbackHintView = findViewById(ViewIds.tv_feedback_visible_range_hint);
        feedbackHintView.setVisibility(View.GONE);
        feedbackEdit = findViewById(ViewIds.ev_vote_feedback);
        voteButton = findViewById(ViewIds.btn_vote);
        votedMembersView = findViewById(ViewIds.gv_voted_member);
        unvotedMembersView = findViewById(ViewIds.gv_unvot_member);
        voteButton.setOnClickListener(this::onSubmitClick);
        moreButton.setOnClickListener(this::onMoreClick);
        mainHeadView = findViewById(ViewIds.main_head);
        emptyArea = findViewById(ViewIds.empty_area);
        backButton.setOnClickListener(this::onBackClick);
        group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().
                getSimpleNameByGroupname(it.getStringExtra("aim_group")));
        voteId = it.getLongExtra("vote_id",-1L);
        if(null == group){
            Log.w(TAG,"group is null finish activity.");
            finish();
            return;
        }
        attachInfoView = findViewById(ViewIds.view_attach_info);
        attachRecyclerView = findViewById(ViewIds.vote_attach_view);
        // All vote content stays hidden, with the empty area showing, until bindVoteInfo reveals
        // it.
        emptyArea.setVisibility(View.VISIBLE);
        attachRecyclerView.setHasFixedSize(true);
        attachRecyclerView.setNestedScrollingEnabled(false);
        findViewById(ViewIds.vote_info_layout).setVisibility(View.GONE);
        attachInfoView.setVisibility(View.GONE);
        voteButton.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
        feedbackEdit.setVisibility(View.GONE);
        // Presenter for the attachment list with mode 1; it hands its adapter back through
        // inflateRecyclerView.
        attachAdapter = new AttachDownloadPresenterImpl(this,getIBaseActivity(),1);
        // The feedback cursor is visible only while the soft keyboard is open.
        getIBaseActivity().registerSoftKeyboardListener(new SoftKeyboardListener() {
            @Override
            public void softKeyboardClose() {
                feedbackEdit.setCursorVisible(false);
            }

            @Override
            public void softKeyboardOpen() {
                feedbackEdit.setCursorVisible(true);
            }
        });
        // The first load passes true, so a query dialog is shown and a failure leaves the empty
        // area visible.
        loadVoteInfo(true);
    }

    /**
     * Delete and close are made visible only for the launcher; otherwise they keep whatever
     * visibility the layout gives them. The forward button follows the file-send switch.
     */
    private void popupWindow(){
        View view = getLayoutInflater().inflate(LayoutRes2.popup_delete_vote,null);
        Button btnDelete = view.findViewById(ViewIds.btn_do);
        btnDelete.setText(LocalizedStringUtil.getString(this, StringIds.delete_vote));
        Button btnCancel = view.findViewById(ViewIds.btn_cancel);
        btnCancel.setOnClickListener(this::onDismissClick);
        view.setOnClickListener(this::onDismissOverlayClick);
        btnDelete.setOnClickListener(this::onDeleteClick);
        Button finishButton = view.findViewById(ViewIds.btn_close_vote);
        finishButton.setOnClickListener(this::onCloseVoteClick);
        Button feedButton = view.findViewById(ViewIds.btn_transmit_feedback);
        feedButton.setOnClickListener(this::onTransmitFeedbackClick);
        if(isLauncher) {
            btnDelete.setVisibility(View.VISIBLE);
            finishButton.setVisibility(View.VISIBLE);
        }
        if(!AppConfigManager.getInstance().isSupportFileSend()) {
            Log.w(TAG, "forbidden send file");
            feedButton.setVisibility(View.GONE);
        } else {
            feedButton.setVisibility(View.VISIBLE);
        }
        getIBaseActivity().showFullWindowDialog(view);
    }

    private void showQueryDialog() {
        getIBaseActivity().showPGDialog(LocalizedStringUtil.getString(context,StringIds.querying_pls_wait));
    }

    /**
     * On success the page reloads so the closed status, hidden vote button and disabled feedback
     * box are shown.
     */
    private void closeVote(){
        showProgressDialog(LocalizedStringUtil.getString(context,StringIds.closing_vote_pls_wait));
        GroupManager.getInstance().closeMucVote(group.getSimpleName(),voteId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<MucVoteCloseResponse>() {
                    @Override
                    public void onError(Throwable throwable) {
                        getIBaseActivity().dismissPGDialog();
                        if(throwable instanceof IQException)
                            AkeyChatUtils.handleIQException((IQException) throwable);
                    }

                    @Override
                    public void onNext(MucVoteCloseResponse mucVoteCloseResponse) {
                        getIBaseActivity().dismissPGDialog();
                        loadVoteInfo(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void showProgressDialog(String s){
        getIBaseActivity().showPGDialog(s);
    }

    /**
     * Any response that reaches onNext removes the local copy of the vote and finishes the page;
     * the response content is not read.
     */
    private void deleteVote(){
        showProgressDialog(LocalizedStringUtil.getString(context,StringIds.vote_deleting));
        GroupManager.getInstance().deleteMucVote(group.getSimpleName(),voteId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<MucVoteDeleteResponse>() {
            @Override
            public void onError(Throwable e) {
                getIBaseActivity().dismissPGDialog();
                if(e instanceof IQException){
                    AkeyChatUtils.handleIQException((IQException) e);
                }
            }

            @Override
            public void onNext(MucVoteDeleteResponse mucVoteDeleteResponse) {
                getIBaseActivity().dismissPGDialog();
                GroupManager.getInstance().removeLocalVoteInfo(voteId);
                finish();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Sends the option indexes currently selected in optionAdapter with the trimmed feedback,
     * after the same 300-character check used when modifying.
     */
    private void submitVote(){
        final String feedback = feedbackEdit.getText().toString().trim();
        if(feedback.length() > 300){
            getIBaseActivity().showToast(String.format(LocalizedStringUtil.getString(context,StringIds.feedback_limit),feedback.length()));
            return;
        }
        showProgressDialog(LocalizedStringUtil.getString(context,StringIds.do_voting));
        GroupManager.getInstance().doVote(group.getSimpleName(),
                voteId,optionAdapter.getSelectedOptionsIndex(),feedback)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<MucVoteResponse>() {
                    @Override
                    public void onError(Throwable throwable) {
                        getIBaseActivity().dismissPGDialog();
                        if (throwable != null) throwable.printStackTrace();
                        if(throwable instanceof IQException)
                            AkeyChatUtils.handleIQException((IQException) throwable);
                        // Focus is cleared on failure too, so the keyboard listener hides the
                        // cursor once input closes.
                        feedbackEdit.clearFocus();
                        Log.w(TAG,"vote excp");
                    }

                    @Override
                    public void onNext(MucVoteResponse mvr) {
                        getIBaseActivity().dismissPGDialog();
                        OpBaseResult result = mvr.getResult();
                        if(result.getReturnCode() == 0) {
                            getIBaseActivity().showToast(StringIds.vote_success);
                        } else {
                            getIBaseActivity().showToast(result.getDescription());
                            // For return code 20303, the page finishes and closes input after
                            // showing the description, instead of reloading.
                            if(result.getReturnCode() == 20303) {
                                finish();
                                getIBaseActivity().closeInput();
                                return;
                            }
                        }
                        // For success and for every other failure code, the page clears focus,
                        // reloads without a dialog and closes the keyboard.
                        feedbackEdit.clearFocus();
                        loadVoteInfo(false);
                        getIBaseActivity().closeInput();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void onSubmitClick(View unused){
        submitVote();
    }

    private void onMoreClick(View unusedVIew){
        popupWindow();
    }

    private void onBackClick(View unusedVIew){
        finish();
    }

    /**
     * 禁用投票反馈按钮
     */
    public void disableVoteFeedbackBtn(){
        // Used when a running vote is bound; the already-voted branch of bindVoteInfo re-enables
        // the button in the same pass.
        voteButton.setEnabled(false);
        AkeyChatUtils.setTextColor(voteButton, ColorRes2.ak_theme_black);
        voteButton.setBackgroundResource(DrawableRes2.button_gray_pressed);
    }

    /**
     * 显示反馈用户可见范围提示
     */
    public void displayFeedbackVisibleRangeHint(){
        // Does nothing before the first load, because the hint text depends on the vote's
        // visibility.
        if(voteInfo == null){
            return;
        }
        VisiblePersonnel personnel = voteInfo.getVisiblePersonnel();
        feedbackHintView.setVisibility(View.VISIBLE);
        // Each visibility value picks a matching hint; anything other than ALL or
        // MUCOWNER_AND_ADMINISTRATOR gets the launcher-only hint.
        if(personnel == VisiblePersonnel.ALL){
            feedbackHintView.setText(LocalizedStringUtil.getString(this,StringIds.vote_feedback_hint_all));
        }else if(personnel == VisiblePersonnel.MUCOWNER_AND_ADMINISTRATOR){
            feedbackHintView.setText(LocalizedStringUtil.getString(this,StringIds.vote_feedback_hint_manager));
        }else {
            feedbackHintView.setText(LocalizedStringUtil.getString(this,StringIds.vote_feedback_hint_only_launcher));
        }
    }

    /**
     * 激活投票反馈按钮
     */
    public void enableVoteFeedbackBtn(){
        voteButton.setEnabled(true);
        AkeyChatUtils.setTextColor(voteButton,ColorRes2.white);
        voteButton.setBackgroundResource(DrawableRes2.btn_positive_selector);
    }

    /**
     * 隐藏反馈用户可见范围提示
     */
    public void hideFeedbackVisibleRangeHint(){
        feedbackHintView.setVisibility(View.GONE);
    }


    @Override
    public void inflateRecyclerView(RecyclerView.Adapter adapter) {
        // Attaches the given adapter to the attachment list with a vertical layout manager.
        attachRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        attachRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The window feature has to be requested before the content view is set. Any exception
            // during create or init is only printed, so the activity stays open.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(LayoutRes2.activity_vote_info_layout);
            // Registration happens before init so that onDestroy always has a matching unregister,
            // even when init finishes early.
            EventBusUtils.register(this);
            init();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VoteIdHolder mvid){
        // Only an event carrying this page's vote id closes it; events for other votes are
        // ignored.
        if(voteId == mvid.getVoteID()){
            Log.i(TAG,"remote destroy review");
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Title colours are re-applied on each resume, since the group's security state may have
        // changed.
        refreshTitleColor();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listens for the status update action with the same receiver that onStop unregisters.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        AkeyChatUtils.registerNewReceiver(this,refreshReceiver,filter);
    }

    @Override
    protected void onStop() {
        // Paired with the registration in onStart; the receiver is unregistered before the
        // superclass stops.
        unregisterReceiver(refreshReceiver);
        super.onStop();

    }

    @Override
    public RecyclerView recyclerView() {
        // Gives callers the attachment list that inflateRecyclerView fills.
        return attachRecyclerView;
    }

    /**
     * 显示没有投票的成员
     */
    public void unVoteViewClick(View v) {
        // Opens VoteDetailActivity with the unvoted purpose, vote id and group simple name.
        // Nothing happens before the first load.
        if (voteInfo != null) {
            Intent intent = new Intent(this, VoteDetailActivity.class);
            intent.putExtra("purpose", "view_all_unvoter");
            intent.putExtra("vote_id", voteInfo.getMucVoteId());
            intent.putExtra("aim_group", group.getSimpleName());
            startActivity(intent);
        }
    }

    /**
     * 显示已投票成员
     */
    public void voteViewClick(View v) {
        // Same as the unvoted opener, but with the voted purpose string.
        if (voteInfo != null) {
            Intent intent = new Intent(this, VoteDetailActivity.class);
            intent.putExtra("purpose", "view_all_voter");
            intent.putExtra("vote_id", voteInfo.getMucVoteId());
            intent.putExtra("aim_group", group.getSimpleName());
            startActivity(intent);
        }
    }
}
