/*
 * Shows one group review, picked by the "review_id" and "aim_group" intent extras, and lets the
 * user grade its index items, leave or change feedback, and (as originator) close or delete it.
 * initViews resolves the group and hides content behind an empty area. loadReviewInfo then queries
 * the review on an io thread, prefetches user info for reviewers outside the group, and hands the
 * result to bindReviewInfo. bindReviewInfo stores it in reviewInfo and shows or hides each section
 * based on originator status, the visible-personnel range and owner/manager rights. Each
 * successful submit, modify or close reloads through loadReviewInfo(false). A successful delete,
 * or a ReviewIdHolder event carrying the same id, finishes the activity.
 */
package ak.im.ui.activity;

import app.ui.adapter.ReviewIndexAdapter;

import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IQException;
import ak.im.module.ReviewIndexItem;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import im.ui.view.MaxHeightListView;
import im.ui.view.VoterAdapter;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.EventBusUtils;
import ak.im.utils.LocalizedStringUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;
import com.asim.protobuf.Akeychat.VisiblePersonnel;

import ak.im.event.ReviewIdHolder;

import ak.im.adapter.RecyclerHolderView;

import app.res.AppConstants;
import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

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

import app.user.DisplayNameHelper;

/**
 * Implements RecyclerHolderView by handing out attachRecyclerView and installing a vertical layout
 * manager plus the given adapter on it; the attachment presenter built in initViews receives this
 * activity as its first argument.
 */
public class ReviewInfoActivity extends SwipeBackActivity implements RecyclerHolderView {
    private String comeFrom;
    /**
     * Resolved in initViews from the "aim_group" extra; when it cannot be resolved the activity
     * finishes before any load, so the other methods that use it assume it is non-null.
     */
    private Group group;

    private TextView titleBackView;
    private ImageView moreOpView;

    private Button reviewButton;

    /**
     * Holds the review last bound by bindReviewInfo and stays null until the first query succeeds,
     * which is why the popup handlers check it before acting.
     */
    private Akeychat.MucReviewInfo reviewInfo;

    private TextView subjectView;

    private TextView visualRangeView;

    private EditText feedbackEditText;
    /**
     * Set from the "review_id" extra, with -1 when the extra is missing; it is the id sent with
     * every query, review, close and delete call and the id matched against ReviewIdHolder events.
     */
    private long reviewId = -1L;
    private TextView feedbackRangeHintView;

    private NestedScrollView reviewInfoLayout;

    private RecyclerView reviewedMemberView;
    private RecyclerView unreviewedMemberView;

    private View reviewedLayout;
    private View unreviewedLayout;

    /**
     * Restyles the title bar when the key-status broadcast arrives; it is registered in onStart
     * and removed in onStop, so it only fires while the screen is visible.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTitleStyle();
        }
    };
    private View mainHeadView;
    private View emptyAreaView;
    private MaxHeightListView reviewListView;
    private View attachTitleView;
    private RecyclerView attachRecyclerView;
    private AttachmentPresenter attachAdapter;
    private View feedbackTitleView;
    private View reviewerDetailHintView;

    boolean fromNewIntent = false;

    private RecyclerView reviewIndexRecyclerView;//评审指标数组
    private ReviewIndexAdapter reviewIndexAdapter;

    private TextView groupReviewView;//群评审
    private TextView reviewIndexTitleView;

    /**
     * True only when the current user already has a result and the review defines index items;
     * updateReviewItems uses it to lock grading in the index adapter.
     */
    boolean hasReviewItems = false;
    /**
     * Set in bindReviewInfo by comparing the logged-in username with the review's originator;
     * popupWindow uses it to reveal the delete and close buttons.
     */
    private boolean isOriginator; // 标记当前用户是否为评审的发起人

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_review_info_layout);
        // Registration lasts from creation to onDestroy so ReviewIdHolder events can close the
        // screen at any point while it exists.
        EventBusUtils.register(this);
        initViews(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReviewIdHolder receivedReviewId) {
        if (reviewId == receivedReviewId.getReviewID()) {
            Log.i("ReviewInfoActivity", "remote destroy review");
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        fromNewIntent = true;
        initViews(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restyles on every resume so a security change made while the screen was paused is
        // reflected.
        updateTitleStyle();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction(AppConstants.auKeyStatusUpdateAction);
        // Paired with unregisterReceiver in onStop, keeping registration and removal balanced
        // across each start/stop cycle.
        AkeyChatUtils.registerNewReceiver(this, refreshReceiver, refreshFilter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(refreshReceiver);
        super.onStop();
    }

    /**
     * Reads the extras, looks up every view, wires click listeners and then starts the first load
     * with a progress dialog; called from both onCreate and onNewIntent, so it must tolerate
     * running again on the same views.
     */
    private void initViews(Intent intent) {
        comeFrom = intent.getStringExtra("come_from");
        reviewId = intent.getLongExtra("review_id", -1L);
        titleBackView = findViewById(ViewIds.tv_title_back);
        moreOpView = findViewById(ViewIds.iv_other_op);
        subjectView = findViewById(ViewIds.tv_review_subject);
        visualRangeView = findViewById(ViewIds.tv_visual_range);
        feedbackEditText = findViewById(ViewIds.ev_review_feedback);
        reviewButton = findViewById(ViewIds.btn_review);
        reviewInfoLayout = findViewById(ViewIds.review_info_layout);
        feedbackRangeHintView = findViewById(ViewIds.tv_feedback_visible_range_hint);
        // The visibility hint stays hidden until the user types into the feedback box.
        feedbackRangeHintView.setVisibility(View.GONE);
        reviewedMemberView = findViewById(ViewIds.gv_reviewed_member);
        unreviewedMemberView = findViewById(ViewIds.gv_un_reviewed_member);
        reviewedLayout = findViewById(ViewIds.ll_review_view);
        unreviewedLayout = findViewById(ViewIds.ll_unreview_view);
        reviewListView = findViewById(ViewIds.reviews);

        attachTitleView = findViewById(ViewIds.attach_title);
        attachRecyclerView = findViewById(ViewIds.review_attach_view);
        feedbackTitleView = findViewById(ViewIds.feedback_title);
        reviewerDetailHintView = findViewById(ViewIds.tv_reviewer_detail_hint);

        // Initial listener only; showMyReviewResult replaces it once the review is loaded,
        // choosing between submit and modify.
        reviewButton.setOnClickListener(this::onReviewClick);

        moreOpView.setOnClickListener(this::onMoreClick);

        mainHeadView = findViewById(ViewIds.main_head);
        emptyAreaView = findViewById(ViewIds.empty_area);
        titleBackView.setOnClickListener(this::onBackClick);

        // The "aim_group" extra is first converted to a simple name and then looked up; either
        // step failing leaves group null.
        group = GroupManager.getInstance().getGroupBySimpleName(
                GroupManager.getInstance().getSimpleNameByGroupname(
                        intent.getStringExtra("aim_group")));
        // Returning here skips the remaining setup, including loadReviewInfo, so nothing later
        // runs against a null group.
        if (null == group) {
            Log.w("ReviewInfoActivity", "group is null finish activity.");
            finish();
            return;
        }

        // The real content stays hidden behind the empty area until a query succeeds;
        // bindReviewInfo reveals it, and a failed first load keeps it hidden.
        emptyAreaView.setVisibility(View.VISIBLE);
        reviewInfoLayout.setVisibility(View.GONE);
        reviewButton.setVisibility(View.GONE);
        moreOpView.setVisibility(View.GONE);

        // The cursor is shown only while the soft keyboard is open, so a closed keyboard leaves no
        // blinking cursor in the feedback box.
        getIBaseActivity().registerSoftKeyboardListener(new SoftKeyboardListener() {
            @Override
            public void softKeyboardClose() {
                feedbackEditText.setCursorVisible(false);
            }

            @Override
            public void softKeyboardOpen() {
                feedbackEditText.setCursorVisible(true);
            }
        });

        // The presenter later fills attachRecyclerView through the RecyclerHolderView methods at
        // the end of this class; bindReviewInfo feeds it the attachment list.
        attachAdapter = new AttachDownloadPresenterImpl(this, getIBaseActivity(), 1);
        reviewIndexTitleView = findViewById(ViewIds.tv_review_index_title);
        groupReviewView = findViewById(ViewIds.tv_1);
        groupReviewView.setOnClickListener(this::onGroupReviewClick);
        reviewIndexRecyclerView = findViewById(ViewIds.rv_index);
        // The first load shows a blocking progress dialog; later reloads after user actions pass
        // false.
        loadReviewInfo(true);
        feedbackEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            // Reads reviewInfo, which is only set once a query has succeeded.
            @Override
            public void afterTextChanged(Editable editable) {
                // The hint appears only for a user who has not reviewed yet and has typed
                // something; once the user has a result it is always hidden, e.g. clearing the box
                // back to empty also hides it.
                if (!reviewInfo.getResult().hasMyReviewResult()) {
                    if (editable.length() > 0) {
                        displayFeedbackVisibleRangeHint();
                    } else {
                        hideFeedbackVisibleRangeHint();
                    }
                } else {
                    hideFeedbackVisibleRangeHint();
                }
            }
        });
    }

    /**
     * Fills the feedback box with the user's own earlier feedback and switches the button to
     * modify mode; when there is no own result the button submits a new review instead. Either way
     * the button listener set in initViews is replaced.
     */
    private void showMyReviewResult(Akeychat.MucReviewResult reviewResult) {
        Akeychat.UserMucReviewResult myResult = reviewResult.getMyReviewResult();
        feedbackEditText.setVisibility(View.VISIBLE);
        if (reviewResult.hasMyReviewResult()) {
            if (myResult.hasFeedback()) {
                feedbackEditText.setText(myResult.getFeedback());
                // Places the cursor after the last character of the restored text.
                feedbackEditText.setSelection(myResult.getFeedback().length());
            } else {
                feedbackEditText.setText("");
            }
            if (Akeychat.TaskStatus.Closed == reviewInfo.getStatus()) {
                feedbackEditText.setEnabled(false);
            }
            // An existing result turns the button into a modify button that calls modifyFeedback
            // with that result.
            reviewButton.setText(LocalizedStringUtil.getString(context, StringIds.modify_feedback));
            reviewButton.setOnClickListener(view -> onModifyClick(myResult, view));
        } else {
            reviewButton.setOnClickListener(this::onNoResultSubmitClick);
        }
    }


    /**
     * Title and list are always shown or hidden together so an attachment header never appears
     * without its list.
     */
    private void setAttachVisible(boolean isVis) {
        if (isVis) {
            attachTitleView.setVisibility(View.VISIBLE);
            attachRecyclerView.setVisibility(View.VISIBLE);
        } else {
            attachTitleView.setVisibility(View.GONE);
            attachRecyclerView.setVisibility(View.GONE);
        }
    }


    /**
     * Showing also rebuilds both member strips through updateReviewerLists, which can still hide
     * each strip on its own when there is nothing to show or the viewer lacks rights.
     */
    private void setReviewersVisible(boolean isVis, Akeychat.MucReviewInfo reviewInfo) {
        if (isVis) {
            reviewerDetailHintView.setVisibility(View.VISIBLE);
            reviewedMemberView.setVisibility(View.VISIBLE);
            unreviewedMemberView.setVisibility(View.VISIBLE);
            updateReviewerLists(reviewInfo);
        } else {
            reviewerDetailHintView.setVisibility(View.GONE);
            reviewedMemberView.setVisibility(View.GONE);
            unreviewedMemberView.setVisibility(View.GONE);
        }
    }

    /**
     * When the server sends no per-user results, the list falls back to the user's own result, so
     * e.g. an empty list plus an own result still shows one row, and an empty list without one
     * shows an empty list.
     */
    private void setReviewListVisible(boolean isVisb, Akeychat.MucReviewResult reviewResult) {
        if (isVisb) {
            List<Akeychat.UserMucReviewResult> reviewResults = reviewResult.getUserReviewResultListList();
            if (null == reviewResults || reviewResults.size() < 1) {
                reviewResults = new ArrayList<>();
                if (reviewResult.hasMyReviewResult()) reviewResults.add(reviewResult.getMyReviewResult());
            }
            showReviewResults(reviewResults);
            reviewListView.setVisibility(View.VISIBLE);
            feedbackTitleView.setVisibility(View.VISIBLE);
        } else {
            reviewListView.setVisibility(View.GONE);
            feedbackTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Default handler for the review button before showMyReviewResult replaces it.
     */
    private void onReviewClick(View v) {
        submitReview();
    }

    private void onMoreClick(View v) {
        popupWindow();
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Opens the group review screen for the current group; this entry is made visible in
     * bindReviewInfo only for viewers without full access.
     */
    private void onGroupReviewClick(View v) {
        AkeyChatUtils.startGroupReviewActivity(getIBaseActivity(), group.getSimpleName());
    }

    /**
     * myResult is captured when the review is bound and forwarded as is; modifyFeedback compares
     * against the current reviewInfo, not this argument.
     */
    private void onModifyClick(Akeychat.UserMucReviewResult myResult, View v) {
        modifyFeedback(myResult);
    }

    private void onNoResultSubmitClick(View v) {
        submitReview();
    }

    private void onExportCsvClick(View v) {
        exportCsv();
    }

    private void onPopupCancelClick(View v) {
        getIBaseActivity().dismissFullWindowDialog();
    }

    private void onPopupBackgroundClick(View v) {
        getIBaseActivity().dismissFullWindowDialog();
    }

    /**
     * The menu closes first; the delete call is made only once a review has been loaded.
     */
    private void onDeleteClick(View v) {
        getIBaseActivity().dismissFullWindowDialog();
        if (null != reviewInfo) {
            deleteReview();
        }
    }

    /**
     * Same pattern as delete: close the menu, then close the review on the server only when one is
     * loaded.
     */
    private void onCloseVoteClick(View v) {
        getIBaseActivity().dismissFullWindowDialog();
        if (null != reviewInfo) {
            closeReview();
        }
    }

    /**
     * Forwarding is blocked with a toast when the app configuration disallows file sending;
     * otherwise the loaded review is forwarded for this group.
     */
    private void onTransmitClick(View v) {
        getIBaseActivity().dismissFullWindowDialog();
        if (null != reviewInfo) {
            if (!AppConfigManager.getInstance().isSupportFileSend()) {
                Log.w("ReviewInfoActivity", "forbidden send file");
                getIBaseActivity().showToast(StringIds.forbidden_send_file);
                return;
            }
            AkeyChatUtils.transmitReviewFeedback(group, reviewInfo, this);
        }
    }

    /**
     * Runs inside map on the io scheduler, before results reach the main thread; for each reviewer
     * not in the group it fetches user info so display names can be resolved when binding. The
     * response is returned unchanged, and any exception thrown here ends up in the observer's
     * onError.
     */
    private Akeychat.MucReviewInfoQueryResponse prefetchReviewers(Akeychat.MucReviewInfoQueryResponse response) throws Exception {
        Akeychat.MucReviewResult reviewResult = response.getMucReviewInfo().getResult();
        List<Akeychat.UserMucReviewResult> reviewers = reviewResult.getUserReviewResultListList();
        if (reviewers.size() > 0) {
            for (Akeychat.UserMucReviewResult result : reviewers) {
                if (!group.isMemberInGroup(result.getReviewer())) {
                    UserManager.getInstance().getUserInfoByName(result.getReviewer(), true, false);
                }
            }
        }
        return response;
    }

    /**
     * Callback of the confirmation alert shown by submitReview; the alert is dismissed before the
     * network call starts.
     */
    private void confirmSubmit(String feedback, List reviewItems, View view) {
        getIBaseActivity().dismissAlertDialog();
        submitFeedback(feedback, reviewItems);
    }

    /**
     * Validates in a fixed order before sending: unchanged text, then empty text, then length
     * above 300; the first failing check shows its toast and stops. Passes null as the item list
     * to doReview, unlike submitFeedback, and reloads without a dialog on success.
     */
    private void modifyFeedback(Akeychat.UserMucReviewResult reviewResult) {
        String feedback = feedbackEditText.getText().toString().trim();
        Akeychat.MucReviewResult mucReviewResult = reviewInfo.getResult();
        // Compares the trimmed text with the stored feedback, e.g. stored "ok" and typed " ok "
        // trims to "ok" and is reported as unchanged; when the stored value is empty and the box
        // is empty, this check fires before the empty check.
        if (feedback.equals(mucReviewResult != null ? (mucReviewResult.getMyReviewResult() != null ? mucReviewResult.getMyReviewResult().getFeedback() : null) : null)) {
            getIBaseActivity().showToast(StringIds.feedback_not_changed);
            return;
        }
        if (TextUtils.isEmpty(feedback)) {
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.feedback_empty_hint));
            return;
        }
        // The limit counts characters after trimming; 301 characters show the limit toast
        // formatted with 301.
        if (feedback.length() > 300) {
            getIBaseActivity().showToast(String.format(LocalizedStringUtil.getString(context, StringIds.feedback_limit), feedback.length()));
            return;
        }
        showProgressDialog(LocalizedStringUtil.getString(context, StringIds.modifying_feedback));
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // where the dialog and views are touched.
        GroupManager.getInstance().doReview(group.getSimpleName(), reviewId, feedback, null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Akeychat.MucReviewResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        getIBaseActivity().dismissPGDialog();
                        if (e != null) {
                            e.printStackTrace();
                        }
                        if (e instanceof IQException) {
                            AkeyChatUtils.handleIQException((IQException) e);
                        }
                        Log.w("ReviewInfoActivity", "vote excp");
                    }

                    @Override
                    public void onNext(Akeychat.MucReviewResponse iq) {
                        getIBaseActivity().dismissPGDialog();
                        getIBaseActivity().showToast(StringIds.modify_success);
                        getIBaseActivity().closeInput();
                        feedbackEditText.clearFocus();
                        loadReviewInfo(false);
                    }
                });
    }


    /**
     * Queries the review and binds it. Only a load that showed the dialog resets the screen on
     * error, so a failed background refresh leaves the previously bound content in place and only
     * logs.
     */
    private void loadReviewInfo(boolean showLoadingDlg) {
        if (showLoadingDlg) {
            showQueryDialog();
        }
        // Order of the chain matters: prefetchReviewers must run on the io scheduler because it
        // may fetch user info, and binding happens on the main thread.
        GroupManager.getInstance().queryMucReviewInfo(group.getSimpleName(), reviewId)
                .map(this::prefetchReviewers)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Akeychat.MucReviewInfoQueryResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        if (showLoadingDlg) {
                            dismissQueryDialog();
                            if (e instanceof IQException) {
                                AkeyChatUtils.handleIQException((IQException) e);
                            }
                            if (e != null) {
                                e.printStackTrace();
                            }
                            // A failed first load leaves only the empty area, hiding both the
                            // review content and the bottom bar.
                            emptyAreaView.setVisibility(View.VISIBLE);
                            reviewInfoLayout.setVisibility(View.GONE);
                            findViewById(ViewIds.ll_bottom_layout).setVisibility(View.GONE);
                        }
                        Log.w("ReviewInfoActivity", "query vote info error");
                    }

                    @Override
                    public void onNext(Akeychat.MucReviewInfoQueryResponse iq) {
                        reviewInfoLayout.setVisibility(View.VISIBLE);
                        // Dismisses the progress dialog on every success, whether or not this
                        // particular load showed one.
                        dismissQueryDialog();
                        // The fresh review is passed to the group manager before binding, on every
                        // successful load.
                        GroupManager.getInstance().generateReview(iq.getMucReviewInfo());
                        bindReviewInfo(iq.getMucReviewInfo());
                        feedbackEditText.setEnabled(true);
                        feedbackEditText.setFocusable(true);
                        feedbackEditText.setFocusableInTouchMode(true);
                    }
                });
    }


    /**
     * Builds one ReviewIndexItem per index item the review defines, taking the score from the
     * user's own result by matching itemId and using "" when unscored. Example: items 1 ("1-10")
     * and 2 ("A-E") with an own result scoring item 1 as "7" give rows (1, "7") and (2, "").
     */
    private void updateReviewItems(Akeychat.MucReviewInfo reviewInfo) {
        List<Akeychat.MucReviewItem> reviewList = reviewInfo.getMucReviewItemListList();
        List<Akeychat.MucReviewItem> userReviewList = null;
        // Reset on every bind so a reload does not keep a lock from an earlier review.
        hasReviewItems = false;
        if (reviewInfo.getResult().hasMyReviewResult()) {
            userReviewList = reviewInfo.getResult().getMyReviewResult().getMucReviewItemListList();
            // Grading is locked only when the user has a result and the review has items; with no
            // own result userReviewList stays null and every score is "".
            hasReviewItems = !reviewList.isEmpty();
        }
        // With no items the index section is hidden and the method returns before touching the
        // adapter, so setAllowGrade is not updated for such a review.
        if (reviewList == null || reviewList.size() == 0) {
            reviewIndexTitleView.setVisibility(View.GONE);
            reviewIndexRecyclerView.setVisibility(View.GONE);
            return;
        }
        reviewIndexTitleView.setVisibility(View.VISIBLE);
        reviewIndexRecyclerView.setVisibility(View.VISIBLE);
        List<ReviewIndexItem> reviewIndexList = new ArrayList<>(reviewList.size());
        for (Akeychat.MucReviewItem item : reviewList) {
            String sScore = "";
            if (null != userReviewList && userReviewList.size() > 0) {
                for (Akeychat.MucReviewItem resultItem : userReviewList) {
                    if (resultItem.getItemId() == item.getItemId()) {
                        sScore = resultItem.getCurrentScore();
                        break;
                    }
                }
            }
            reviewIndexList.add(new ReviewIndexItem(item.getItemId(), item.getName(), item.getMaxScore(), sScore));
        }

        // The adapter and layout manager are created on the first bind only; later binds refresh
        // the existing adapter's data in place.
        if (reviewIndexAdapter == null) {
            reviewIndexAdapter = new ReviewIndexAdapter(this, reviewIndexList);
            reviewIndexAdapter.setMakeItemLRPaddingZero(true);
            reviewIndexRecyclerView.setAdapter(reviewIndexAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setAutoMeasureEnabled(true);
            reviewIndexRecyclerView.setLayoutManager(layoutManager);
            reviewIndexRecyclerView.setHasFixedSize(true);
            // Nested scrolling is off so the surrounding NestedScrollView scrolls the index list
            // along with the rest of the page.
            reviewIndexRecyclerView.setNestedScrollingEnabled(false);
        } else {
            reviewIndexAdapter.refreshData(reviewIndexList);
        }
        // Grading is allowed only while the user has not yet submitted scored items.
        reviewIndexAdapter.setAllowGrade(!hasReviewItems);
        reviewIndexAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the review, fills the header (originator, subject, range, attachments, index items)
     * and then picks the visible sections from the viewer's rights. Status handling comes last
     * because it can override earlier visibility of the button and feedback box.
     */
    private void bindReviewInfo(Akeychat.MucReviewInfo review) {
        reviewInfo = review;

        Resources resources = this.getResources();

        String originator = review.getOriginator();
        // The originator's name prefers the group member entry; otherwise cached user info is
        // used, and the text is cleared when neither is found.
        GroupUser user = group.getMemberByName(originator);

        TextView nickView = findViewById(ViewIds.tv_review_launcher);
        if (user != null) {
            nickView.setText(DisplayNameHelper.getGroupUserDisplayNameWithOrg(user, group));
        } else {
            User rawUser = UserManager.getInstance().getUserInfoByName(originator, false, false);
            if (rawUser != null) {
                nickView.setText(DisplayNameHelper.getUserDisplayNameWithOrg(rawUser));
            } else {
                nickView.setText(null);
            }
        }

        ImageView avatar = findViewById(ViewIds.iv_review_launcher);
        GlideImageManager.getInstance().displayUserAvatar(originator, avatar);

        Akeychat.TaskStatus status = review.getStatus();

        TextView runningStatusView = findViewById(ViewIds.tv_review_running_status);

        subjectView.setText(review.getSubject());

        // Any range other than ALL and MUCOWNER_AND_ADMINISTRATOR is labelled as visible only to
        // the originator.
        Akeychat.VisiblePersonnel visualRange = review.getVisiblePersonnel();
        if (visualRange == Akeychat.VisiblePersonnel.ALL) {
            visualRangeView.setText(LocalizedStringUtil.getString(this, StringIds.review_visible_all));
        } else if (visualRange == Akeychat.VisiblePersonnel.MUCOWNER_AND_ADMINISTRATOR) {
            visualRangeView.setText(LocalizedStringUtil.getString(this, StringIds.review_visible_manager));
        } else {
            visualRangeView.setText(LocalizedStringUtil.getString(this, StringIds.review_visible_only_myself));
        }

        if (review.getAttachmentListCount() > 0) {
            setAttachVisible(true);
            // Local attachment paths are looked up by the review id as a string and passed to the
            // presenter with the server's attachment list.
            JSONArray temp = MessageManager.getAttachPathList(Long.toString(review.getMucReviewId()));
            attachAdapter.inflateData(review.getAttachmentListList(), temp);
        } else {
            setAttachVisible(false);
        }
        Akeychat.MucReviewResult result = review.getResult();
        String username = AppConfigManager.getInstance().getUsername();
        boolean hasGroupReviewRight = group.isOwnerOrManager(username);
        // Stored in the field so popupWindow can later decide whether to show delete and close.
        isOriginator = username.equals(originator);
        // Runs before the visibility decisions below; it also resets hasReviewItems, which decides
        // whether grading stays editable.
        updateReviewItems(reviewInfo);

        // Full view requires one of three cases: the user is the originator, the review is visible
        // to managers and the user is owner or manager, or the review is visible to all. Example:
        // a plain member viewing a manager-only review takes the else branch and sees their own
        // result but no member strips or feedback list.
        if (isOriginator || (VisiblePersonnel.MUCOWNER_AND_ADMINISTRATOR == visualRange && hasGroupReviewRight) || visualRange == Akeychat.VisiblePersonnel.ALL) {
            moreOpView.setVisibility(View.VISIBLE);
            setReviewersVisible(true, review);
            showMyReviewResult(result);
            setReviewListVisible(true, result);
        } else {
            // Restricted viewers lose the range label and get the group-review entry in the title
            // bar instead.
            visualRangeView.setVisibility(View.GONE);
            groupReviewView.setVisibility(View.VISIBLE);
            setReviewersVisible(false, review);
            if (null != result) {
                showMyReviewResult(result);
                setReviewListVisible(false, result);
            } else {
                feedbackEditText.setVisibility(View.GONE);
                setAttachVisible(false);
                setReviewListVisible(false, result);
                setReviewersVisible(false, review);
            }
        }


        // A running review shows a red label and the review button; otherwise the label is gray,
        // the button hidden, and the feedback box also hidden when the user never reviewed.
        if (Akeychat.TaskStatus.Running == status) {
            runningStatusView.setText(LocalizedStringUtil.getString(this, StringIds.lng_vote_review_status_running));
            runningStatusView.setBackgroundColor(resources.getColor(ColorRes2.red));
            reviewButton.setVisibility(View.VISIBLE);
        } else {
            runningStatusView.setText(LocalizedStringUtil.getString(this, StringIds.lng_vote_review_status_closed));
            runningStatusView.setBackgroundColor(resources.getColor(ColorRes2.gray_d8));
            if (!result.hasMyReviewResult()) {
                feedbackEditText.setVisibility(View.GONE);
            }
            reviewButton.setVisibility(View.GONE);
        }
        // Hidden last, once every section has its final visibility.
        emptyAreaView.setVisibility(View.GONE);
    }

    /**
     * Fills the reviewed and unreviewed member strips, each with a few member entries plus one
     * trailing summary entry carrying a count. Both strips are hidden when there is no review or
     * result, or when the viewer lacks rights for the review's range.
     */
    private void updateReviewerLists(Akeychat.MucReviewInfo reviewInfo) {
        if (reviewInfo == null) {
            reviewedLayout.setVisibility(View.GONE);
            unreviewedLayout.setVisibility(View.GONE);
            return;
        }
        Akeychat.MucReviewResult result;
        List<Akeychat.UserMucReviewResult> reviewResults;
        result = reviewInfo.getResult();
        if (result == null) {
            reviewedLayout.setVisibility(View.GONE);
            unreviewedLayout.setVisibility(View.GONE);
            return;
        }
        VisiblePersonnel visualRange = reviewInfo.getVisiblePersonnel();
        String username = AppConfigManager.getInstance().getUsername();
        // Reads the originator from the field rather than the parameter; bindReviewInfo assigns
        // the field before this runs, so both refer to the same review there.
        boolean isOriginator = username.equals(this.reviewInfo.getOriginator());
        reviewResults = result.getUserReviewResultListList();
        // Since && binds tighter than ||, the lists are hidden when a non-originator views a
        // ONESELF review, or when a non-originator who is neither owner nor manager views a
        // MUCOWNER_AND_ADMINISTRATOR review.
        if (!isOriginator && visualRange == VisiblePersonnel.ONESELF || !isOriginator && !group.isOwnerOrManager(username) && visualRange == VisiblePersonnel.MUCOWNER_AND_ADMINISTRATOR) {
            reviewedLayout.setVisibility(View.GONE);
            unreviewedLayout.setVisibility(View.GONE);
            return;
        }
        // Reaching this point means the viewer may see members, so the range label is shown and
        // refreshed.
        visualRangeView.setVisibility(View.VISIBLE);
        if (visualRange == Akeychat.VisiblePersonnel.ALL) {
            visualRangeView.setText(LocalizedStringUtil.getString(this, StringIds.review_visible_all));
        } else if (visualRange == Akeychat.VisiblePersonnel.MUCOWNER_AND_ADMINISTRATOR) {
            visualRangeView.setText(LocalizedStringUtil.getString(this, StringIds.review_visible_manager));
        } else {
            visualRangeView.setText(LocalizedStringUtil.getString(this, StringIds.review_visible_only_myself));
        }
        GroupManager.getInstance().generateReview(reviewInfo);
        ArrayList<GroupUser> reviewedMembers = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        if (reviewResults != null) {
            for (Akeychat.UserMucReviewResult temp : reviewResults) {
                GroupUser user = group.getMemberByName(temp.getReviewer());
                // Each reviewer is resolved through the group (the member may be null for someone
                // outside it), with 5 passed to the helper along with the reviewed list; every
                // reviewer name is still recorded in names.
                GroupManager.getInstance().handleGroupUserForVoteAndReview(reviewedMembers, user, temp.getReviewer(), 5);
                names.add(temp.getReviewer());
            }
        }
        // The names of all reviewers are passed along with 5 to pick unreviewed members.
        ArrayList<GroupUser> unreviewedMembers = group.getSomeGroupUser(names, 5);
        // The summary entry is an empty user whose nickname carries the count, appended after the
        // members; e.g. 12 results format the reviewed text with 12.
        if (reviewedMembers.size() >= 1) {
            GroupUser user = new GroupUser(new User());
            user.setmNickname(String.format(LocalizedStringUtil.getString(context, StringIds.had_review_x_x), reviewResults.size()));
            reviewedMembers.add(user);
            VoterAdapter adapter = new VoterAdapter(this, reviewedMembers);
            reviewedMemberView.setAdapter(adapter);
            LinearLayoutManager gridLayoutManager = new LinearLayoutManager(this);
            gridLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            reviewedMemberView.setLayoutManager(gridLayoutManager);
            // The strip is frozen so it does not scroll or relayout from touch input.
            reviewedMemberView.setLayoutFrozen(true);
            reviewedLayout.setVisibility(View.VISIBLE);
        } else {
            reviewedLayout.setVisibility(View.GONE);
        }
        if (unreviewedMembers != null && unreviewedMembers.size() >= 1) {
            GroupUser user = new GroupUser(new User());
            // The unreviewed count is the group's real member count minus the number of reviewer
            // names, e.g. 20 members and 12 results give 8; reviewers from outside the group also
            // reduce it.
            user.setmNickname(String.format(LocalizedStringUtil.getString(context, StringIds.unreview_x_x), group.getRealGroupMemberCount() - names.size()));
            unreviewedMembers.add(user);
            VoterAdapter adapter = new VoterAdapter(this, unreviewedMembers);
            unreviewedMemberView.setAdapter(adapter);
            LinearLayoutManager gridLayoutManager = new LinearLayoutManager(this);
            gridLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            unreviewedMemberView.setLayoutManager(gridLayoutManager);
            unreviewedMemberView.setLayoutFrozen(true);
            unreviewedLayout.setVisibility(View.VISIBLE);
        } else {
            unreviewedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each row reads "nick : feedback", or the bare feedback when no display nick is found;
     * afterwards the list is sized to its full content so it shows every row inside the scroll
     * view.
     */
    private void showReviewResults(List<Akeychat.UserMucReviewResult> results) {
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this, LayoutRes2.review_item);
        for (Akeychat.UserMucReviewResult temp : results) {
            String nick = GroupManager.getInstance().getDisplayNickForGroupMember(group, temp.getReviewer(), this);
            if (TextUtils.isEmpty(nick)) {
                adapter.add(temp.getFeedback());
            } else {
                adapter.add(nick + " : " + temp.getFeedback());
            }
        }
        reviewListView.setAdapter(adapter);
        setListViewHeightBasedOnChildren(reviewListView, adapter);
    }

    private void updateTitleStyle() {
        // The null check covers resumes and broadcasts for an instance whose group could not be
        // resolved; in that case no view is restyled.
        if (group != null && group.isSecurity()) {
            mainHeadView.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableRes2.sec_title_selector);
            groupReviewView.setBackgroundResource(DrawableRes2.sec_title_selector);
            groupReviewView.setTextColor(ContextCompat.getColor(this, ColorRes2.sec_title_txt_color));
            moreOpView.setBackgroundResource(DrawableRes2.sec_title_selector);
        } else {
            mainHeadView.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableRes2.unsec_title_selector);
            groupReviewView.setTextColor(ContextCompat.getColor(this, ColorRes2.unsec_title_txt_color));
            groupReviewView.setBackgroundResource(DrawableRes2.unsec_title_selector);
            moreOpView.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }


    private void showClosingDialog() {
        getIBaseActivity().showPGDialog(LocalizedStringUtil.getString(context, StringIds.closing_review_pls_wait));
    }


    private void dismissQueryDialog() {
        getIBaseActivity().dismissPGDialog();
    }

    /**
     * Sends feedback and item scores. Return code 0 shows the success toast and reloads; any other
     * code shows the server's description and, except for 20303, still reloads. Code 20303
     * finishes the activity instead.
     */
    private void submitFeedback(String feedback, List<Akeychat.MucReviewItem> mucReviewItemList) {
        showProgressDialog(LocalizedStringUtil.getString(context, StringIds.do_reviewing));
        GroupManager.getInstance().doReview(group.getSimpleName(), reviewId, feedback, mucReviewItemList).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Akeychat.MucReviewResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        getIBaseActivity().dismissPGDialog();
                        if (e != null) {
                            e.printStackTrace();
                        }
                        if (e instanceof IQException) {
                            AkeyChatUtils.handleIQException((IQException) e);
                        }
                        Log.w("ReviewInfoActivity", "vote excp");
                    }

                    @Override
                    public void onNext(Akeychat.MucReviewResponse iq) {
                        getIBaseActivity().dismissPGDialog();
                        feedbackEditText.clearFocus();
                        Akeychat.OpBaseResult res = iq.getResult();
                        // Only a zero return code counts as success; transport errors go to
                        // onError instead.
                        if (res.getReturnCode() == 0) {
                            getIBaseActivity().showToast(StringIds.review_success);
                        } else {
                            getIBaseActivity().showToast(res.getDescription());
                            if (res.getReturnCode() == 20303) {
                                finish();
                                getIBaseActivity().closeInput();
                                return;
                            }
                        }
                        loadReviewInfo(false);
                        getIBaseActivity().closeInput();
                    }
                });
    }

    /**
     * Validates every index row, then feedback, then chooses between direct submit and a
     * confirmation dialog. Each row's max score is read as "start-end"; both ends letters or both
     * ends numbers are accepted, and a mixed range rejects the submit.
     */
    private void submitReview() {
        List<Akeychat.MucReviewItem> mucReviewItem = null;
        if (null != reviewIndexAdapter) {
            List<ReviewIndexItem> itemList = reviewIndexAdapter.getMList();
            for (ReviewIndexItem item : itemList) {
                String limit = item.getMaxScore();
                String starLimit[] = limit.split("-");
                String starScore = starLimit[0];
                String endScore = starLimit[1];
                // matches() tests the whole string, so an end counts as a letter only when it is a
                // single character matched by the class.
                boolean isStarScoreLetter = starScore.matches("[a-z,A-Z]");
                boolean isEndScoreLetter = endScore.matches("[a-z,A-Z]");
                if (isStarScoreLetter && isEndScoreLetter) {
                    String curScore = item.getCurScore();
                    if (TextUtils.isEmpty(curScore)) {
                        getIBaseActivity().showToast(StringIds.grade_warn2);
                        return;
                    }
                    // The letter range is built low to high whatever order the ends are given in,
                    // e.g. "E-A" becomes [A-E], so "C" passes and "F" is rejected.
                    int flag = starScore.compareTo(endScore);
                    String regex = "[" + starScore + "-" + endScore + "]";
                    if (flag > 0) {
                        regex = "[" + endScore + "-" + starScore + "]";
                    }
                    if (!curScore.matches(regex)) {
                        getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.review_index_score_limit_hint3));
                        return;
                    }
                } else if (!isStarScoreLetter && !isEndScoreLetter) {
                    String curScore = item.getCurScore();
                    if (TextUtils.isEmpty(curScore)) {
                        getIBaseActivity().showToast(StringIds.grade_warn2);
                        return;
                    }
                    // Numeric ranges are inclusive at both ends: with "1-10", 1 and 10 pass, 11
                    // fails, and "x" fails through NumberFormatException.
                    long startScoreInt = Long.parseLong(starScore);
                    long endScoreInt = Long.parseLong(endScore);
                    try {
                        long curScoreLong = Long.parseLong(curScore);
                        if (curScoreLong < startScoreInt || curScoreLong > endScoreInt) {
                            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.review_index_score_limit_hint3));
                            return;
                        }
                    } catch (NumberFormatException e) {
                        getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.review_index_score_limit_hint3));
                        e.printStackTrace();
                        return;
                    }
                } else {
                    getIBaseActivity().showToast(StringIds.review_index_score_limit_hint3);
                    return;
                }
            }
            // Only reached when every row passed; the adapter then supplies the scores as protobuf
            // items.
            mucReviewItem = reviewIndexAdapter.getProtoReviewItemList();
        }
        String feedback = feedbackEditText.getText().toString().trim();
        boolean submitAll;
        // Without scored items feedback is required and is sent straight away; with items feedback
        // may be empty but the user must confirm first.
        if (mucReviewItem == null || mucReviewItem.size() == 0) {
            if (TextUtils.isEmpty(feedback)) {
                getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.feedback_empty_hint));
                return;
            }
            submitAll = false;
        } else {
            submitAll = true;
        }
        // The same 300-character limit as modifyFeedback, counted after trimming.
        if (feedback.length() > 300) {
            getIBaseActivity().showToast(String.format(LocalizedStringUtil.getString(context, StringIds.feedback_limit), feedback.length()));
            return;
        }
        if (!submitAll) {
            submitFeedback(feedback, mucReviewItem);
        } else {
            // Copied into a local so the lambda captures a final reference for confirmSubmit.
            List list = mucReviewItem;
            getIBaseActivity().showAlertDialog(LocalizedStringUtil.getString(context, StringIds.do_review_hint), response -> {
                confirmSubmit(feedback, list, response);
            });
        }
    }

    /**
     * Builds the full-window menu. Export appears only when the review has index items; delete and
     * close are made visible only for the originator; transmit and export are hidden when file
     * sending is disabled. The menu entry is made visible in bindReviewInfo only after reviewInfo
     * is set, which this method reads directly.
     */
    private void popupWindow() {
        View popupRoot = getLayoutInflater().inflate(LayoutRes2.popup_delete_vote, null);
        Button okButton = popupRoot.findViewById(ViewIds.btn_do);
        Button exportButton = popupRoot.findViewById(ViewIds.btn_export_csv);
        exportButton.setOnClickListener(this::onExportCsvClick);
        okButton.setText(LocalizedStringUtil.getString(this, StringIds.delete_review));
        Button cancelButton = popupRoot.findViewById(ViewIds.btn_cancel);
        cancelButton.setOnClickListener(this::onPopupCancelClick);
        // Tapping outside the buttons dismisses the menu, the same as cancel.
        popupRoot.setOnClickListener(this::onPopupBackgroundClick);
        okButton.setOnClickListener(this::onDeleteClick);
        Button closeButton = popupRoot.findViewById(ViewIds.btn_close_vote);
        closeButton.setText(LocalizedStringUtil.getString(this, StringIds.end_review));
        closeButton.setOnClickListener(this::onCloseVoteClick);
        Button transmitButton = popupRoot.findViewById(ViewIds.btn_transmit_feedback);
        transmitButton.setOnClickListener(this::onTransmitClick);
        if (reviewInfo.getMucReviewItemListCount() > 0) {
            exportButton.setVisibility(View.VISIBLE);
        } else {
            exportButton.setVisibility(View.GONE);
        }
        if (isOriginator) {
            okButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
        }
        // This check runs last, so disabled file sending hides export even for a review that has
        // items.
        if (!AppConfigManager.getInstance().isSupportFileSend()) {
            Log.w("ReviewInfoActivity", "forbidden send file");
            transmitButton.setVisibility(View.GONE);
            exportButton.setVisibility(View.GONE);
        }
        getIBaseActivity().showFullWindowDialog(popupRoot);
    }


    private void showQueryDialog() {
        getIBaseActivity().showPGDialog(LocalizedStringUtil.getString(context, StringIds.querying_pls_wait));
    }


    /**
     * On success the review is reloaded without a dialog so the closed status, gray label and
     * hidden button appear.
     */
    private void closeReview() {
        showClosingDialog();
        GroupManager.getInstance().closeMucReview(group.getSimpleName(), reviewId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Akeychat.MucReviewCloseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        getIBaseActivity().dismissPGDialog();
                        if (e instanceof IQException) {
                            AkeyChatUtils.handleIQException((IQException) e);
                        }
                    }

                    @Override
                    public void onNext(Akeychat.MucReviewCloseResponse iq) {
                        getIBaseActivity().dismissPGDialog();
                        loadReviewInfo(false);
                    }
                });
    }

    /**
     * A successful delete leaves nothing to show, so the screen finishes instead of reloading.
     */
    private void deleteReview() {
        showProgressDialog(LocalizedStringUtil.getString(context, StringIds.vote_deleting));
        GroupManager.getInstance().deleteMucReview(group.getSimpleName(), reviewId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Akeychat.MucReviewDeleteResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        getIBaseActivity().dismissPGDialog();
                        if (e instanceof IQException) {
                            AkeyChatUtils.handleIQException((IQException) e);
                        }
                    }

                    @Override
                    public void onNext(Akeychat.MucReviewDeleteResponse iq) {
                        getIBaseActivity().dismissPGDialog();
                        finish();
                    }
                });
    }

    /**
     * The menu closes first; the file-sending setting is checked again before exporting the loaded
     * review for this group.
     */
    private void exportCsv() {
        getIBaseActivity().dismissFullWindowDialog();
        if (!AppConfigManager.getInstance().isSupportFileSend()) {
            Log.w("ReviewInfoActivity", "forbidden send file");
            getIBaseActivity().showToast(StringIds.forbidden_send_file);
            return;
        }
        AkeyChatUtils.exportCSV(group, reviewInfo, getIBaseActivity());
    }

    private void showProgressDialog(String msg) {
        getIBaseActivity().showPGDialog(msg);
    }

    /**
     * Does nothing before a review is loaded; the text follows the review's range, with anything
     * besides ALL and MUCOWNER_AND_ADMINISTRATOR treated as visible only to the originator.
     */
    public void displayFeedbackVisibleRangeHint() {
        if (reviewInfo != null) {
            Akeychat.VisiblePersonnel visualRange = reviewInfo.getVisiblePersonnel();
            feedbackRangeHintView.setVisibility(View.VISIBLE);
            if (visualRange == Akeychat.VisiblePersonnel.ALL) {
                feedbackRangeHintView.setText(LocalizedStringUtil.getString(this, StringIds.review_feedback_hint_all));
            } else if (visualRange == Akeychat.VisiblePersonnel.MUCOWNER_AND_ADMINISTRATOR) {
                feedbackRangeHintView.setText(LocalizedStringUtil.getString(this, StringIds.review_feedback_hint_manager));
            } else {
                feedbackRangeHintView.setText(LocalizedStringUtil.getString(this, StringIds.review_feedback_hint_only_launcher));
            }
        }
    }

    public void hideFeedbackVisibleRangeHint() {
        feedbackRangeHintView.setVisibility(View.GONE);
    }

    /**
     * Opens the detail screen listing reviewers of the loaded review; nothing happens before a
     * review is loaded.
     */
    public void reviewViewClick(View v) {
        if (null != reviewInfo) {
            Intent intent = new Intent(this, ReviewDetailActivity.class);
            intent.putExtra("purpose", "view_all_viewer");
            intent.putExtra("review_id", reviewInfo.getMucReviewId());
            intent.putExtra("aim_group", group.getSimpleName());
            startActivity(intent);
        }
    }

    /**
     * Same as reviewViewClick but asks the detail screen for members who have not reviewed.
     */
    public void unReviewViewClick(View v) {
        if (null != reviewInfo) {
            Intent intent = new Intent(this, ReviewDetailActivity.class);
            intent.putExtra("purpose", "view_all_unviewer");
            intent.putExtra("review_id", reviewInfo.getMucReviewId());
            intent.putExtra("aim_group", group.getSimpleName());
            startActivity(intent);
        }
    }

    /**
     * Sizes the list to the summed height of its rows so it does not scroll on its own inside the
     * scroll view. Example: 3 rows of 48 px and a 1 px divider give 144 + 10 + 2 = 156 px; with no
     * rows the divider term is negative, e.g. a 2 px divider gives 10 - 2 = 8 px.
     */
    public void setListViewHeightBasedOnChildren(ListView listView, ArrayAdapter adapter) {
        if (adapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = adapter.getCount(); i < len; i++) { // adapter.getCount()返回数据项的数目
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Ten extra pixels are added on top of the measured rows.
        totalHeight += 10;
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        listView.setLayoutParams(params);
    }

    /**
     * The attachment list always gets a vertical LinearLayoutManager before the adapter is
     * attached.
     */
    @Override
    public void inflateRecyclerView(RecyclerView.Adapter adapter) {
        attachRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        attachRecyclerView.setAdapter(adapter);
    }

    @Override
    public RecyclerView recyclerView() {
        return attachRecyclerView;
    }
}
