/*
 * Shows a group to a user who is not yet a member and sends the join request. The group is read
 * from GroupManager's temp group store using the aim_group extra, or queried first when it is
 * absent. refreshGroupInfo then fills the header, owner and id views and wires the owner and join
 * clicks. Joining opens TipsInputActivity for a note. Its result posts a TimedTextRecord;
 * onEventAsync sends the request on a background thread, and the resulting SenderRecord closes the
 * screen on the main thread. requestTime ties both events to this instance.
 */
package ak.im.ui.activity;

import ak.im.module.Group;
import ak.im.module.UnStableCallInfo;
import ak.im.module.User;
import ak.im.receiver.UnStableChatStatusReceiver;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;
import ak.view.CircleImageView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ak.im.event.SenderHolder;
import ak.im.event.SenderRecord;
import ak.im.event.TimedTextRecord;

import app.res.AppConstants;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import app.user.DisplayNameHelper;

import ak.im.schedule.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import observer.ResultObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 未进群前，可以看到群详情以及群主信息
 *
 */

public class GroupPreviewActivity extends SwipeBackActivity {

    private CircleImageView groupAvatar;
    private ImageView securityImage;
    private TextView groupNickText;
    private TextView ownerText;
    private TextView descriptionText;
    private TextView akeyIdText;
    private Button joinButton;
    /**
     * Null until it is found in the temp store or the query returns. The owner and join click
     * handlers are attached only after it is set.
     */
    private Group group;


    private void initViews(Bundle savedInstanceState) {
        setupTitle();
        securityImage = findViewById(ViewIds.security_img);
        groupAvatar = findViewById(ViewIds.group_avatar_img);
        groupNickText = findViewById(ViewIds.group_nick_text);
        ownerText = findViewById(ViewIds.group_owner_text);
        descriptionText = findViewById(ViewIds.group_description_text);
        akeyIdText = findViewById(ViewIds.group_akey_id);
        joinButton = findViewById(ViewIds.request_join_group_btn);
        initData();
    }

    private void initData() {
        String name = getIntent().getStringExtra("aim_group");
        group = GroupManager.getInstance().getOneGroupFromTempGroup(name);
        // Not in the temp store yet: refreshGroupInfo then runs from the query's onNext instead.
        if (group == null) {
            queryGroup(name);
        } else {
            refreshGroupInfo();
        }
    }


    /**
     * Registered in onResume and unregistered in onPause. A call state broadcast finishes the
     * screen only when its info reports "callstate_destroy", and it never refreshes the views. Any
     * other action refreshes the group views if the group is loaded, then redraws the nick icon.
     */
    private BroadcastReceiver mRefreshTitleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("GroupPreviewActivity", "refresh group info,action:" + action);
            if (action.equals(AppConstants.unstableChatCallStateAction)) {
                UnStableCallInfo info = intent.getParcelableExtra(UnStableChatStatusReceiver.callStateInfoKey);
                if (info == null) return;
                if (info.getState().equals("callstate_destroy")) finish();
                return;
            }
            if (group != null) refreshGroupInfo();
            updateNickIcon();
        }
    };

    private void setupTitle() {
        this.doNotRefreshTitle = true;
        ImageView mBackButton = findViewById(ViewIds.iv_back_translucent);
        mBackButton.setOnClickListener(v -> onTranslucentBackClick(v));
        TextView mTitleMainTranslucent = findViewById(ViewIds.tv_title_main_translucent);
        mTitleMainTranslucent.setText(ResourceUtils.getString(context, StringIds.group_data));
        findViewById(ViewIds.back).setOnClickListener(v -> onBackButtonClick(v));
    }

    private void onTranslucentBackClick(View v){
        finish();
    }

    private void onBackButtonClick(View v){
        finish();
    }

    private void onOwnerClick(View v){
        if (group == null) {
            Log.w("GroupPreviewActivity", "group is null");
            return;
        }
        if (group.getmOwner() == null) {
            Log.w("GroupPreviewActivity", "mWner is null");
            return;
        }
        // Owner JIDs have the form name@domain. The part before '@' is the user name used for the
        // local lookup, so "alice@host" looks up "alice".
        String owner_name = group.getmOwner().getJID();

        Intent intent = new Intent();
        User group_owner = UserManager.getInstance().getUserInfoByName(owner_name.split("@")[0], false, false);
        // An owner not found locally is added to the contacts before NewUserInfoActivity is opened
        // with the full JID.
        if (group_owner == null) {
            UserManager.getInstance().addOneUserIntoContacters(group.getmOwner());
        }
        intent.putExtra("aim_user", owner_name);
        intent.setClass(this, NewUserInfoActivity.class);
        startActivity(intent);
    }

    private void onJoinClick(View v){
        Intent intent = new Intent(this, TipsInputActivity.class);
        intent.putExtra("ver_type", "join_group_ver");
        intent.putExtra("aim_user", group.getSimpleName());
        // Request code 53 is matched in onActivityResult.
        startActivityForResult(intent, 53);
    }

    private void queryGroup(final String name) {
        GroupManager.getInstance().queryGroupInfoRx(name).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(this.bindAutoDispose())
                .subscribe(new ResultObserver<String>() {
                    @Override
                    public void onNext(String s) {
                        // The query's String value is ignored. The group is read again from the
                        // temp store after the query completes.
                        group = GroupManager.getInstance().getOneGroupFromTempGroup(name);
                        refreshGroupInfo();
                    }
                });
    }

    private void updateNickIcon() {
        // getCompoundDrawables returns left, top, right and bottom. Only the right one (index 2)
        // is kept, and the others are cleared.
        Drawable[] ds = groupNickText.getCompoundDrawables();
        groupNickText.setCompoundDrawables(null, null, ds[2], null);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a confirmed result for request code 53 is handled. A missing aim_user or a
        // connection that is not effective stops before any request is sent.
        if (resultCode == RESULT_OK && requestCode == 53) {
            final String simpleName = data.getStringExtra("aim_user");
            final String tips = data.getStringExtra("ver_tips_key");
            if (simpleName == null) {
                Log.w("GroupPreviewActivity", "simple name is null");
                return;
            }
            Log.i("GroupPreviewActivity", "my tips is :" + tips);
            if (!XMPPConnectionManager.ConnectionState.getInstance().isEffective()) {
                Log.w("GroupPreviewActivity", "net error op failed");
                getIBaseActivity().showToast(ResourceUtils.getString(context, StringIds.sec_mode_open_timeout));
                return;
            }
            String msg = ResourceUtils.getString(context, StringIds.sending_join_request);
            getIBaseActivity().showPGDialog(null, msg + "");
            // This timestamp identifies the request. Both event handlers act only on records that
            // carry it.
            requestTime = System.currentTimeMillis();
            // Posting the record moves the send off the main thread into onEventAsync.
            EventBus.getDefault().post(new TimedTextRecord(requestTime, simpleName, tips));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getIBaseActivity().requestFullScreenAndLayoutStable(false);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_group_preview);
        initViews(savedInstanceState);
        // The registration lasts until onDestroy, so a SenderRecord posted after onPause still
        // reaches this instance.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Stays -1 until a request is sent. Records stamped with currentTimeMillis never match it, so
     * events that arrive before any request are ignored.
     */
    private long requestTime = -1;

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(TimedTextRecord request) {
        // Runs on an EventBus background thread, so the send call does not hold the UI thread. The
        // string it returns is passed on in the SenderRecord.
        if (requestTime == request.time) {
            String sender = GroupManager.getInstance().sendJoinGroupRequest(request.id, request.text);
            EventBus.getDefault().post(new SenderRecord(requestTime, sender, request.id));
        } else {
            Log.w("GroupPreviewActivity", "other event-async");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SenderRecord info) {
        if (requestTime == info.timestamp) {
            // Dismisses the progress dialog shown in onActivityResult, hands the record to
            // GroupManager, then finishes. The toast is shown after finish has been called.
            getIBaseActivity().dismissPGDialog();
            GroupManager.getInstance().handleRequestJoinGroupResult(info);
            EventBusUtils.sendEvent(new SenderHolder());
            finish();
            // A sender of "success" shows the fixed success text. Any other value is shown as it
            // is.
            if ("success".equals(info.sender)) {
                getIBaseActivity().showToast(ResourceUtils.getString(context, StringIds.join_group_req_suc));
            } else {
                getIBaseActivity().showToast(info.sender);
            }
        } else {
            Log.w("GroupPreviewActivity", "other event-main");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws when the receiver is not registered. The catch keeps onPause
        // from failing in that case.
        try {
            unregisterReceiver(mRefreshTitleReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter refreshTitleIntentFilter = new IntentFilter();
        refreshTitleIntentFilter.addAction(AppConstants.auKeyStatusUpdateAction);
        refreshTitleIntentFilter.addAction(AppConstants.unstableChatCallStateAction);
        AkeyChatUtils.registerNewReceiver(this, mRefreshTitleReceiver, refreshTitleIntentFilter);
        // Runs on each resume, in addition to the receiver's own call, so that only the right
        // drawable of the nick text remains.
        updateNickIcon();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Requires group to be non-null. The description and id views are set only for non-empty
     * values, so an empty field keeps the layout's text. When the group has no owner user, the
     * owner is looked up by the group's owner name.
     */
    protected void refreshGroupInfo() {
        // refresh header
        GlideImageManager.getInstance().displayGroupAvatar(group, groupAvatar);
        groupNickText.setText(group.getNickName());
        User mWner = group.getmOwner();
        if (!TextUtils.isEmpty(group.getNews())) {
            descriptionText.setText(group.getNews());
        }

        String owner_name = group.getOwner();
        if (mWner == null)
            mWner = UserManager.getInstance().getUserInfoByName(owner_name);
        ownerText.setText(DisplayNameHelper.getUserDisplayNameWithOrg(mWner));
        Log.i("GroupPreviewActivity", "akey id is " + group.getAkeyId() + ",owner is :" + owner_name);

        if (!TextUtils.isEmpty(group.getAkeyId())) {
            // akeyid
            akeyIdText.setText(group.getAkeyId());

        }
        ownerText.setOnClickListener(v -> onOwnerClick(v));

        joinButton.setOnClickListener(v -> onJoinClick(v));
    }
}
