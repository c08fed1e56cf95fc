/*
 * Shows one group's vote list and lets allowed users open LaunchVoteActivity for that group. init
 * looks up the Group from the "aim_group" extra. Each onResume queries the vote list on the IO
 * scheduler. On the main thread, GroupManager.generateVoteData prepares the whole list, which then
 * goes into a single adapter that is created once and refreshed afterwards. A VoteIdHolder event
 * removes one row. A REFRESH_TITLE_ACTION broadcast, received between onStart and onStop, restyles
 * the title bar by the group's security flag.
 */
package ak.im.ui.activity;

import ak.im.module.Group;
import ak.im.module.IQException;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;

import app.ui.adapter.GroupVoteAdapter;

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

import ak.im.event.VoteIdHolder;

import java.util.List;

import ak.im.schedule.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import observer.ResultObserver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupVoteActivity extends SwipeBackActivity{

    private String groupName;
    private Group group;
    private TextView titleBackView;
    private Button launchVoteButton;
    private TextView launchVoteView;
    private RecyclerView voteRecyclerView;
    private View headView;
    private View emptyView;
    private GroupVoteAdapter voteAdapter;
    /**
     * False until the first onResume, so only the first query shows the progress dialog and shows
     * errors to the user.
     */
    private boolean hasResumed = false;
    /**
     * Registered in onStart and unregistered in onStop; any matching broadcast only triggers a
     * restyle.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            Log.i("GroupVoteActivity", "recv action:" + action);
            refreshTitleStyle();
        }
    };

    /**
     * Unlike the review screen, there is no ban-mode check here, so both launch controls stay
     * visible whenever the group is found.
     */
    private void init(){
        groupName = getIntent().getStringExtra("aim_group");
        titleBackView = findViewById(ViewIds.tv_title_back);
        launchVoteView = findViewById(ViewIds.tv_launch_vote);
        launchVoteButton = findViewById(ViewIds.btn_launch_vote);
        launchVoteView.setOnClickListener(this::onLaunchViewClick);
        launchVoteButton.setOnClickListener(this::onLaunchButtonClick);
        voteRecyclerView = findViewById(ViewIds.mRVApprovalNotification);
        headView = findViewById(ViewIds.main_head);
        emptyView = findViewById(ViewIds.empty_area);
        titleBackView.setOnClickListener(this::onBackClick);
        //获取群组对象
        String groupSimpleName = GroupManager.getInstance().getSimpleNameByGroupname(groupName);
        group = GroupManager.getInstance().getGroupBySimpleName(groupSimpleName);
        if (group == null) {
            Log.w("GroupVoteActivity", "group is null finish activity.");
            finish();
        }
    }

    private void dismissQueryingDialog(){
        getIBaseActivity().dismissPGDialog();
    }

    private void onLaunchViewClick(View view){
        startLaunchVote();
    }

    private void onLaunchButtonClick(View view){
        startLaunchVote();
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * showProgress controls both the loading dialog and whether an error clears the list.
     */
    private void queryVotes(final boolean showProgress){
        if (showProgress)
            showQueryingDialog();
        GroupManager.getInstance().queryMucVoteList(group.getSimpleName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Akeychat.MucVoteInfoListResponse>() {
                    @Override
                    public void onNext(Akeychat.MucVoteInfoListResponse mucVoteInfoListResponse)
                    {
                        // Dismissed whether or not showProgress opened a dialog.
                        dismissQueryingDialog();
                        List<Akeychat.MucVoteInfo> mucVoteInfoList = mucVoteInfoListResponse.getMucVoteListList();
                        if (mucVoteInfoList.size() > 0) {
                            Log.i("GroupVoteActivity", "size > 0,there's some data");
                            //整个部分在这里分为两块，前面是数据加工，准备显示的数据。
                            GroupManager.getInstance().generateVoteData(mucVoteInfoList);
                            //后面是显示数据，如果有内容，显示列表，如果没有内容，显示空白提示。
                            if (voteAdapter == null) {
                                voteAdapter = new GroupVoteAdapter(GroupVoteActivity.this, group, mucVoteInfoList);
                                voteRecyclerView.setLayoutManager(new LinearLayoutManager(GroupVoteActivity.this));
                                voteRecyclerView.setAdapter(voteAdapter);
                            }else{
                                voteAdapter.refreshData(mucVoteInfoList);
                            }
                            emptyView.setVisibility(View.GONE);
                            voteRecyclerView.setVisibility(View.VISIBLE);
                        } else {
                            Log.i("GroupVoteActivity", "size == 0,there's nothing data");
                            voteRecyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        // Every error is printed, even on silent refreshes; on the first load the
                        // trace is printed a second time in the block below.
                        if(e != null){
                            e.printStackTrace();
                        }
                        // Only a first-load error dismisses the dialog, passes an IQException to
                        // handleIQException, and shows the empty view; later errors leave the
                        // current list visible.
                        if (showProgress){
                            dismissQueryingDialog();
                            if (e != null)
                                e.printStackTrace();
                            if (e instanceof IQException){
                                IQException iqException = (IQException) e;
                                AkeyChatUtils.handleIQException(iqException);
                            }
                            voteRecyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    // Left empty on purpose: completion needs no UI change, because onNext has
                    // already updated the views.
                    @Override
                    public void onComplete()
                    {

                    }
                });
    }

    private void refreshTitleStyle(){
        //按群组是否为安全模式设置标题栏样式
        if (group != null && group.isSecurity()) {
            headView.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableRes2.sec_title_selector);
            launchVoteView.setBackgroundResource(DrawableRes2.sec_title_selector);
        } else {
            headView.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableRes2.unsec_title_selector);
            launchVoteView.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }

    /**
     * Owners and managers may always launch a vote; other members may launch only when
     * getAllowMembersVote is true, and otherwise they get the vote_not_allow_tips hint and stay on
     * this screen.
     */
    private void startLaunchVote(){
        //如果是群主或管理员可以启动投票，如果不是则看群是否启动了成员投票功能。
        if (!group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())
                && !group.getAllowMembersVote()) {
            getIBaseActivity().showHintDialog(LocalizedStringUtil.getString(context, StringIds.vote_not_allow_tips));
            return;
        }
        Intent intent = new Intent(this, LaunchVoteActivity.class);
        // Passes on the original "aim_group" extra rather than the resolved simple name.
        intent.putExtra("aim_group", getIntent().getStringExtra("aim_group"));
        startActivity(intent);
    }

    private void showQueryingDialog(){
        getIBaseActivity().showPGDialog(null, LocalizedStringUtil.getString(context, StringIds.querying_vote_info));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Any exception in these steps is only printed, and the steps after it are skipped, so the
        // activity can stay open with views or the group not set up.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(LayoutRes2.activity_group_vote_layout);
            EventBusUtils.register(this);
            init();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        EventBusUtils.unregister(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VoteIdHolder target){
        // The adapter exists only after the first non-empty result, so earlier deletion events are
        // ignored.
        if (voteAdapter == null) {
            return;
        }
        long voteId = target.getVoteID();
        voteAdapter.deleteOneItem(voteId);
        // Removing the last row shows the empty view, the same as an empty query result.
        if (voteAdapter.getItemCount() < 1){
            voteRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Passes true only on the first resume; every later resume reloads silently, which picks
        // up votes launched from LaunchVoteActivity.
        queryVotes(!hasResumed);
        hasResumed = true;
        // Restyled on every resume because broadcasts are not received while the activity is
        // stopped.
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
        // Unregistered before super.onStop, mirroring the registration made after super.onStart.
        unregisterReceiver(receiver);
        super.onStop();
    }
}
