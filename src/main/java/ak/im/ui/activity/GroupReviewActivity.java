/*
 * Shows one group's list of reviews and lets allowed users open LaunchReviewActivity for that
 * group. init looks up the Group from the "aim_group" extra through GroupManager. Each onResume
 * queries the review list on the IO scheduler, then on the main thread passes each entry through
 * GroupManager.generateReview and shows either the list or the empty view. A ReviewIdHolder event
 * removes one row from the current adapter. A REFRESH_TITLE_ACTION broadcast, received only
 * between onStart and onStop, restyles the title bar from the group's security flag.
 */
package ak.im.ui.activity;

import ak.im.module.Group;
import ak.im.module.IQException;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import im.ui.view.ReviewListAdapter;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.AppConstants;
import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import com.asim.protobuf.Akeychat;

import ak.im.event.ReviewIdHolder;

import java.util.List;

import ak.im.schedule.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import observer.ResultObserver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupReviewActivity extends SwipeBackActivity
{
    /**
     * Full group name taken from the "aim_group" extra; init maps it to a simple name before
     * looking up the Group.
     */
    private String groupName;
    private TextView titleBackView;
    private TextView launchReviewView;
    private Button launchReviewButton;
    private RecyclerView reviewRecyclerView;
    private ReviewListAdapter reviewAdapter;
    private View headView;
    private View emptyView;
    /**
     * Resolved once in init and then read by the query, launch and title-style code; it stays null
     * when the lookup fails.
     */
    private Group group;
    /**
     * Registered in onStart and unregistered in onStop, so the title is restyled only while the
     * activity is visible; the action is logged and otherwise not checked.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            Log.i("GroupReviewActivity", "recv action:" + action);
            refreshTitleStyle();
        }
    };

    /**
     * True only until the first onResume, so only the first query shows the progress dialog and
     * reacts to errors; later resumes refresh without a dialog.
     */
    private boolean firstLoad = true;

    private void init()
    {
        groupName = getIntent().getStringExtra("aim_group");
        titleBackView = findViewById(ViewIds.tv_title_back);
        launchReviewView = findViewById(ViewIds.tv_launch_review);
        launchReviewButton = findViewById(ViewIds.btn_launch_review);
        launchReviewView.setOnClickListener(this::onLaunchViewClick);
        launchReviewButton.setOnClickListener(this::onLaunchButtonClick);
        reviewRecyclerView = findViewById(ViewIds.mRVApprovalNotification);
        headView = findViewById(ViewIds.main_head);
        emptyView = findViewById(ViewIds.empty_area);
        titleBackView.setOnClickListener(this::onBackClick);

        //获取群组对象
        String groupSimpleName = GroupManager.getInstance().getSimpleNameByGroupname(groupName);
        group = GroupManager.getInstance().getGroupBySimpleName(groupSimpleName);
        if (group == null) {
            Log.w("GroupReviewActivity", "group is null finish activity.");
            finish();
        }
        // Hides both launch controls when the group is missing or GroupManager reports it as
        // limited in ban mode; nothing in this class shows them again.
        if ((group == null || GroupManager.getInstance().isLimitedInBanMode(group.getSimpleName()))){
            launchReviewButton.setVisibility(View.GONE);
            launchReviewView.setVisibility(View.GONE);
        }
    }

    private void dismissQueryingDialog()
    {
        getIBaseActivity().dismissPGDialog();
    }

    private void onLaunchViewClick(View v)
    {
        startLaunchReview();
    }

    private void onLaunchButtonClick(View v)
    {
        startLaunchReview();
    }

    private void onBackClick(View v)
    {
        finish();
    }

    /**
     * 查询提案列表
     * @param showProgress 是否显示进度条
     */
    private void queryReviews(final boolean showProgress){
        // The dialog opens only when showProgress is set; onNext dismisses it in either case.
        if (showProgress) showQueryingDialog();
        // The query runs on the IO scheduler and results come back on the main thread, because
        // both callbacks change views.
        GroupManager.getInstance().queryMucReviewList(group.getSimpleName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Akeychat.MucReviewInfoListResponse>()
                {
                    @Override
                    public void onNext(Akeychat.MucReviewInfoListResponse mucReviewInfoListResponse)
                    {
                        dismissQueryingDialog();
                        List<Akeychat.MucReviewInfo> mucReviewInfos = mucReviewInfoListResponse.getMucReviewListList();
                        // Each entry goes through GroupManager.generateReview before the list
                        // reaches the adapter.
                        prepareReviewDatas(mucReviewInfos);
                        if (mucReviewInfos.size() > 0) {
                            // A new adapter and layout manager replace the old ones on every
                            // non-empty result; deletion events then act on whichever adapter is
                            // current.
                            reviewAdapter = new ReviewListAdapter(mucReviewInfos, GroupReviewActivity.this, group);
                            reviewRecyclerView.setAdapter(reviewAdapter);
                            reviewRecyclerView.setLayoutManager(new LinearLayoutManager(GroupReviewActivity.this));
                            reviewRecyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            reviewRecyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        // On a silent refresh the error is ignored and the previous list stays on
                        // screen; only a first-load error logs, hands an IQException to
                        // handleIQException, and switches to the empty view.
                        if (showProgress){
                            dismissQueryingDialog();
                            if (e != null)
                                e.printStackTrace();
                            if (e instanceof IQException){
                                IQException iqException = (IQException) e;
                                AkeyChatUtils.handleIQException(iqException);
                            }
                            reviewRecyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * A null group falls into the non-secure branch, so the title bar still gets a style.
     */
    private void refreshTitleStyle()
    {
        //按群组是否为安全模式设置标题栏样式
        if (group != null && group.isSecurity()) {
            headView.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableRes2.sec_title_selector);
            launchReviewView.setBackgroundResource(DrawableRes2.sec_title_selector);
        } else {
            headView.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableRes2.unsec_title_selector);
            launchReviewView.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }

    /**
     * 准备好提案显示的数据
     */
    private void prepareReviewDatas(List<Akeychat.MucReviewInfo> reviewDatas)
    {
        for (Akeychat.MucReviewInfo reviewData : reviewDatas) {
            GroupManager.getInstance().generateReview(reviewData);
        }
    }

    /**
     * Owners and managers may always launch; other members may launch only when
     * getAllowMembersVote is true. For example, an ordinary member in a group where that flag is
     * false gets the review_not_allow_tips hint, and no activity is started.
     */
    private void startLaunchReview()
    {
        //如果是群主或管理员可以启动提案，如果不是则看群是否启动了成员提案功能。
        if (!group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())
                && !group.getAllowMembersVote()) {
            getIBaseActivity().showHintDialog(LocalizedStringUtil.getString(context, StringIds.review_not_allow_tips));
            return;
        }
        Intent intent = new Intent(this, LaunchReviewActivity.class);
        // Passes on the original "aim_group" extra, not the resolved simple name.
        intent.putExtra("aim_group", getIntent().getStringExtra("aim_group"));
        startActivity(intent);
    }

    private void showQueryingDialog()
    {
        getIBaseActivity().showPGDialog(null, LocalizedStringUtil.getString(context, StringIds.querying_review_info));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // requestWindowFeature must run before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_group_review_layout);
        // Registered before init and unregistered in onDestroy, so deletion events reach the
        // activity for its whole life.
        EventBusUtils.register(this);
        init();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReviewIdHolder target){
        // The adapter stays null until the first non-empty result, so deletion events that arrive
        // before then are dropped.
        if (reviewAdapter == null) {
            return;
        }
        long reviewId = target.getReviewID();
        reviewAdapter.deleteOneItem(reviewId);
        // Once the last row is removed, the screen switches to the same empty view that an empty
        // query result shows.
        if (reviewAdapter.getItemCount() < 1){
            reviewRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        //查询list列表
        queryReviews(firstLoad);
        firstLoad = false;
        // Restyled on each resume because broadcasts sent while the activity was stopped are never
        // received.
        refreshTitleStyle();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.REFRESH_TITLE_ACTION);
        AkeyChatUtils.registerNewReceiver(this, receiver, filter);
    }

    @Override
    protected void onStop()
    {
        unregisterReceiver(receiver);
        super.onStop();
    }
}
