/*
 * Shows one notice, looked up by the id in the starting intent, and lets the user accept or reject
 * friend and group requests. onCreate registers with the event bus, reads the id and calls init,
 * which binds the views, colours the header and calls refresh. refresh reloads the notice from
 * NoticeManager and sets the title, avatar, tap target, status text and button visibility from the
 * notice's type and status. Friend decisions run a network check, send presence subscriptions and
 * store a new status; group decisions are posted as NoticeText events for other subscribers to
 * carry out. Broadcasts received while resumed, SenderHolder events and group-owner reply events
 * all lead back to refresh, so the screen follows the stored notice.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import ak.im.module.Notice;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.NoticeManager;
import ak.im.sdk.manager.ReOperationManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.task.CheckNetTask;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.StringUtils2;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ak.im.event.AddFriendCompleteEvent;
import ak.im.event.GroupOwnerReplyEvent;
import ak.im.event.NoticeText;
import ak.im.event.SenderHolder;
import ak.im.event.ToastEvent;

import app.res.AppConstants;
import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.packet.Presence;

public class NoticeDetailActivity extends SwipeBackActivity {
    /**
     * Read from the "intent_notice_id" extra in onCreate; refresh looks the notice up by this id
     * every time it runs.
     */
    private String mNoticeId;
    /**
     * Replaced on every refresh with NoticeManager's current copy, and null when the id is not
     * found; the buttons only get listeners once refresh has found a notice.
     */
    private Notice mNotice;
    private TextView mTitleView = null;
    protected ProgressDialog mProgressDialog = null;

    private ImageView mAvatarView;
    private TextView mNameView;
    private TextView mContentView;
    private TextView mTimeView;
    private Button mAcceptButton;
    private Button mRejectButton;
    private TextView mAdditionalView;
    private LinearLayout mMainLayout;
    private LinearLayout mAdditionalLayout;
    private LinearLayout mButtonLayout;
    private TextView mAddedView;
    /**
     * Created in init, registered in onResume and unregistered in onPause; it only posts
     * SenderHolder, which comes back to this activity as a refresh.
     */
    private NoticeReceiver mReceiver = null;

    /**
     * Views must be bound before applyHeaderTheme and refresh, because both write into these
     * fields; the receiver is created here so that onResume, which follows onCreate, has one to
     * register.
     */
    private void init() {
        mReceiver = new NoticeReceiver();

        mTitleView = (TextView) findViewById(ViewIds.tv_title_back);
        mTitleView.setOnClickListener(view -> onBackClick(view));
        mAvatarView = (ImageView) findViewById(ViewIds.iv_avatar);
        mNameView = (TextView) findViewById(ViewIds.tv_name);
        mContentView = (TextView) findViewById(ViewIds.tv_content);
        mTimeView = (TextView) findViewById(ViewIds.tv_time);
        mMainLayout = (LinearLayout) findViewById(ViewIds.ll_main);
        mAdditionalView = (TextView) findViewById(ViewIds.tv_additional);
        mAdditionalLayout = (LinearLayout) findViewById(ViewIds.ll_additional);
        mButtonLayout = (LinearLayout) findViewById(ViewIds.ll_button);
        mAcceptButton = (Button) findViewById(ViewIds.btn_accept);
        mRejectButton = (Button) findViewById(ViewIds.btn_reject);
        mAddedView = (TextView) findViewById(ViewIds.tv_added);
        applyHeaderTheme();

        refresh();
    }

    /**
     * Queued as the retry action when the network check in onAcceptClick fails. It sends
     * "subscribed" to approve the request, then "subscribe" to ask for the reverse subscription;
     * an exception is only printed, and the contact reload and status update still run.
     */
    private void addContactAndNotify(Notice notice) {
        String with = notice.getWith();

        // 发出订阅
        try {
            UserManager.getInstance().sendSubscribe(Presence.Type.subscribed, with);
            UserManager.getInstance().sendSubscribe(Presence.Type.subscribe, with);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // The contact is reloaded and the notice is marked complete before the cache lookup, so
        // the status changes even when no tip message can be made.
        UserManager.getInstance().loadAndUpdateContacter(with);
        NoticeManager instance = NoticeManager.getInstance();
        instance.updateStatusById(notice.getId(), "complete");
        // xx已成为你的好友
        User fromCache = UserManager.getInstance().getUserIncontacters(with);
        // A contact not yet in the cache leaves the notice complete but produces no "added as
        // friend" tip in the chat.
        if (null == fromCache) {
            Log.w("NoticeDetailActivity", "user in null don not generate notice msg");
            return;
        }
        String you_had_add_x =
                LocalizedStringUtil.getString(context, StringIds.you_had_add_x);
        String x_as_your_friend =
                LocalizedStringUtil.getString(context, StringIds.x_as_your_friend);
        // The tip is stamped with the application's corrected time rather than the raw device
        // clock.
        long rightTime = ((AKApplication) getApplication()).getRightTime();

        // The two localized pieces wrap the display name: prefix + name + suffix, e.g. "You added
        // " + "Ann" + " as your friend".
        String displayContent = you_had_add_x + fromCache.getDisplayName() + x_as_your_friend;
        // The peer's address fills both conversation fields, so the tip lands in the one-to-one
        // chat with that user as a received tips message.
        MessageManager.getInstance().generateOneTipsMessage(notice.getWith(),
                notice.getWith(), "single", "recv_message", rightTime, displayContent, false);
        Log.i("NoticeDetailActivity", "start chat aty");
    }

    /**
     * Picks the sentence by exact match on the type. A null type gives the known_notice text, and
     * two types share the group_kicked_rv_fr text. A type with no match, e.g.
     * "be_delete_friend_notify", yields null, which refresh passes straight to setText.
     */
    private String getNoticeContent(Notice notice) {
        return (notice.getType() == null ? LocalizedStringUtil
                .getString(context, StringIds.known_notice) : notice
                .getType().equals("add_friend_notify") ? LocalizedStringUtil
                .getString(context, StringIds.notice_content_add_request)
                : notice.getType().equals("acc_friend_notify") ? LocalizedStringUtil
                .getString(context, StringIds.notice_content_accept_request)
                : notice.getType().equals("group_created_notify") ? LocalizedStringUtil
                .getString(context, StringIds.notice_content_create_group)
                : notice.getType().equals("destroy_group_notify") ? LocalizedStringUtil
                .getString(context, StringIds.notice_content_destroy_group)
                : notice.getType().equals("group_destroyed_notify") ? LocalizedStringUtil
                .getString(context, StringIds.notice_content_group_destroyed)
                : notice.getType().equals("group_destroyed_rv_fr_notify") ? LocalizedStringUtil
                .getString(context, StringIds.notice_content_group_kicked_rv_fr)
                : notice.getType().equals("group_destroyed_rv_fr_notify_2") ? LocalizedStringUtil
                .getString(context, StringIds.notice_content_group_kicked_rv_fr_2)
                : notice.getType().equals("group_destroyed_quit_notify") ? LocalizedStringUtil
                .getString(context,
                        StringIds.notice_content_group_quit_destroyed)
                : notice.getType().equals("group_invited_notify") ? LocalizedStringUtil
                .getString(context,
                        StringIds.notice_content_group_invited)
                : notice.getType().equals("group_kicked_notify") ? LocalizedStringUtil
                .getString(context,
                        StringIds.notice_content_group_kicked)
                : notice.getType().equals("group_kicked_rv_fr_notify") ? LocalizedStringUtil.getString(
                context,
                StringIds.notice_content_group_kicked_rv_fr)
                : notice.getType().equals("group_quit_notify") ? LocalizedStringUtil
                .getString(context,
                        StringIds.notice_content_quit_group)
                : notice.getType().equals("group_request_notify_1") ? LocalizedStringUtil
                .getString(context,
                        StringIds.notice_content_group_requested)
                : null);
    }

    private void onBackClick(
            View v) {
        finish();
    }

    /**
     * The branch is chosen by substring, and "friend" is tested first, so a type containing both
     * words takes the friend path; a null type does nothing. With no live XMPP connection it only
     * shows a toast and returns, without starting the network check.
     */
    private void onAcceptClick(View v) {
        String type = mNotice.getType();
        if (type != null && type.contains("friend")) {
            if (!XMPPConnectionManager.ConnectionSingleton.getInstance().isEffective()) {
                Toast.makeText(context,
                        LocalizedStringUtil.getString(context,
                                StringIds.add_new_user_failure),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            Log.d("NoticeDetailActivity",
                    "accept the request of user " + mNotice.getWith());
            // The task reports whether the network check passed, and the outcome is handled in
            // onPostExecute.
            new CheckNetTask(context) {
                @Override
                protected void onPostExecute(Boolean result) {
                    if (result)// 网络正常
                    {
                        // And Accept Request
                        try {
                            // Approve the peer's request first, then ask for the peer's presence
                            // in return; this is the same pair that addContactAndNotify sends.
                            UserManager.getInstance().sendSubscribe(Presence.Type.subscribed, mNotice.getWith());
                            UserManager.getInstance().sendSubscribe(Presence.Type.subscribe, mNotice.getWith());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        NoticeManager instance = NoticeManager.getInstance();
                        instance.updateStatusById(mNotice.getId(),
                                "complete");
                        // The stored status becomes "complete" before the roster notification is
                        // cleared, so the refresh below shows the accepted text.
                        instance.clearRosterMessageNotify();
                    } else {
                        Log.i("NoticeDetailActivity", "net err");
                        // When the check fails, the whole accept is queued with ReOperationManager
                        // to run addContactAndNotify later, and the user is told it will be added
                        // afterwards.
                        ReOperationManager.getIntance().addToReOperationList(
                                () -> addContactAndNotify(mNotice));
                        String net_err_while_lateradd = LocalizedStringUtil.getString(
                                context,
                                StringIds.net_err_while_lateradd);
                        Toast.makeText(context,
                                net_err_while_lateradd, Toast.LENGTH_LONG)
                                .show();

                    }
                    // Runs on both outcomes. After a failure the stored status is unchanged, so
                    // the buttons stay visible.
                    refresh();
                }
            }.execute();
        } else if (type != null && type.contains("group")) {
            // ignore repeated clicks within one second
            if (System.currentTimeMillis() - mLastClickTime > 1000) {
                mLastClickTime = System.currentTimeMillis();
                Log.i("NoticeDetailActivity", "click accpet btn");
                // The group decision is not applied here. The "allow" event goes to whichever
                // subscriber handles it, and this screen redraws when a GroupOwnerReplyEvent or
                // SenderHolder arrives.
                EventBusUtils.sendEvent(new NoticeText(mNotice, "allow"));
            }
        }
    }

    /**
     * Starts at 0, so the first group click always passes the one-second check.
     */
    private long mLastClickTime;

    /**
     * Mirrors onAcceptClick, but offline it posts a ToastEvent instead of showing a toast. A
     * failed network check only logs: nothing is queued and no refresh runs.
     */
    private void onRejectClick(View v) {
        String type = mNotice.getType();
        if (type != null && type.contains("friend")) {
            if (!XMPPConnectionManager.ConnectionSingleton.getInstance().isEffective()) {
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.add_new_user_failure));
                return;
            }

            Log.d("NoticeDetailActivity",
                    "reject the request of user " + mNotice.getWith());
            new CheckNetTask(context) {
                @Override
                protected void onPostExecute(Boolean result) {
                    if (result)// 网络正常
                    {
                        // And Reject Request
                        try {
                            // Only "unsubscribed" is sent; no subscription is asked for in return.
                            UserManager.getInstance().sendSubscribe(Presence.Type.unsubscribed, mNotice.getWith());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        NoticeManager instance = NoticeManager.getInstance();

                        // This status string is one of the two values refresh treats as rejected.
                        instance.updateStatusById(mNotice.getId(),
                                "UkVKRUNU");
                        instance.clearRosterMessageNotify();
                        // Posting SenderHolder reaches this activity's own subscriber, which
                        // refreshes the view to the rejected state.
                        EventBusUtils.sendEvent(new SenderHolder());
                    } else {
                        Log.i("NoticeDetailActivity", "net err");
                    }
                }
            }.execute();
        } else if (type != null && type.contains("group")) {
            // ignore repeated clicks within one second
            if (System.currentTimeMillis() - mLastClickTime > 1000) {
                mLastClickTime = System.currentTimeMillis();
                Log.i("NoticeDetailActivity", "click reject btn");
                EventBusUtils.sendEvent(new NoticeText(mNotice, "reject"));
            }
        }
    }

    /**
     * Header and back-title colours depend on whether the secure mode is "running_switch_on". It
     * must run after mTitleView is bound.
     */
    private void applyHeaderTheme() {
        View headerView = findViewById(ViewIds.main_head);
        if ("running_switch_on".equals(AKeyManager.getInstance().getSecMode())) {
            headerView.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            mTitleView.setBackgroundResource(DrawableRes2.sec_title_selector);
        } else {
            headerView.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            mTitleView.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }

    private void onUserInfoClick(View view) {
        if (mNotice == null) {
            return;
        }
        AkeyChatUtils.startUserInfoActivity(this, mNotice.getWith());
    }

    /**
     * If the current user is a member, it opens group info with the full address. Otherwise it
     * asks the server about the group and opens a preview, both with the part before '@', e.g.
     * "g1@host" becomes "g1".
     */
    private void onGroupClick(View view) {
        String with = mNotice.getWith();
        if (with == null) {
            return;
        }
        Intent intent;
        if (GroupManager.getInstance().isMemberInGroupByName(AppConfigManager.getInstance().getUsername(), with)) {
            intent = new Intent(this, NewGroupInfoActivity.class);
            intent.putExtra("aim_group", mNotice.getWith());
            startActivity(intent);
        } else {
            GroupManager.getInstance().queryStrangeGroupFromServer(with.split("@")[0]);
            intent = new Intent(this, GroupPreviewActivity.class);
            intent.putExtra("aim_group", with.split("@")[0]);
            startActivity(intent);
        }
    }

    /**
     * Reloads the notice, then sets the header, avatar and tap target from the type. It then sets
     * the status text and buttons from the type and status, and finally the content text. A
     * missing notice returns early and leaves the views as they were.
     */
    private void refresh() {
        mNotice = NoticeManager.getInstance().getNoticeById(
                mNoticeId);
        if (mNotice == null) {
            Log.w("NoticeDetailActivity", "mNotice is null");
            return;
        }
        mNameView.setText(mNotice.getTitle());
        // Drops the first five characters and everything from the last ':' on, e.g. a value shaped
        // like YYYY-MM-DD hh:mm:ss shows as MM-DD hh:mm. A value with no ':' makes substring
        // throw.
        mTimeView.setText(mNotice.getTime().substring(5, mNotice.getTime().lastIndexOf(":")));

        String type = mNotice.getType();
        // The avatar is keyed by the part of the address before '@'. Tapping the main row opens
        // the user's profile for friend notices and the group screen for group notices.
        if (type != null && type.contains("friend")) {

            mTitleView.setText(StringUtils2.getStrByResId(StringIds.friend_notify));

            GlideImageManager.getInstance().displayAvatar("single",
                    mNotice.getAvatarUrl(), mAvatarView, mNotice.getWith().split("@")[0]);

            mMainLayout.setOnClickListener(v -> onUserInfoClick(v));


        } else if (type != null && type.contains("group")) {
            mTitleView.setText(StringUtils2.getStrByResId(StringIds.group_notify));
            GlideImageManager.getInstance().displayAvatar("group",
                    mNotice.getAvatarUrl(), mAvatarView, mNotice.getWith().split("@")[0]);
            mMainLayout.setOnClickListener(v -> onGroupClick(v));

        }

        // A null or empty type is also treated as a friend notice here. "add_request" shows both
        // buttons; the two rejected strings and "wait_accept" show fixed texts; the delete types
        // hide everything; any other status, e.g. "complete", shows the accepted text.
        if (type == null || type.length() == 0 || type.equals("add_friend_notify") || type.equals("acc_friend_notify") || type.equals("be_delete_friend_notify") || type.equals("delete_friend_notify")) {
            String status = mNotice.getStatus();
            if ("add_request".equals(status)) //请求状态
            {
                mAddedView.setVisibility(View.GONE);
                mButtonLayout.setVisibility(View.VISIBLE);
                mAcceptButton.setOnClickListener(mAcceptListener);
                mRejectButton.setOnClickListener(mRejectListener);
            } else if ("UkVKRUNU".equals(status) || "UkVKRUNUED".equals(status)) {
                mAddedView.setText(LocalizedStringUtil.getString(this, StringIds.you_have_rejected_the_request));
                mAddedView.setVisibility(View.VISIBLE);
                mButtonLayout.setVisibility(View.GONE);
            } else if ("wait_accept".equals(status)) {
                // Only the buttons are hidden here; the button layout's visibility is left as it
                // was.
                mAcceptButton.setVisibility(View.GONE);
                mRejectButton.setVisibility(View.GONE);
                mAddedView.setText(LocalizedStringUtil.getString(this, StringIds.wait_verification));
                mAddedView.setVisibility(View.VISIBLE);
            } else if ("be_delete_friend_notify".equals(mNotice.getType()) || "delete_friend_notify".equals(mNotice.getType())) {
                mAddedView.setVisibility(View.GONE);
                mButtonLayout.setVisibility(View.GONE);
            } else {
                Log.i("NoticeDetailActivity", "已同意:" + mNotice.getWith());
                mAddedView.setText(LocalizedStringUtil.getString(context, StringIds.you_have_accepted_the_request));
                mAddedView.setVisibility(View.VISIBLE);
                mButtonLayout.setVisibility(View.GONE);
            }
        } else if ("group_request_notify_1".equals(type)) {
            final String status = mNotice.getStatus();
            if ("wait_reply".equals(status)) {
                mAddedView.setText(LocalizedStringUtil.getString(this, StringIds.wait_verification));
                mAddedView.setVisibility(View.VISIBLE);
                mButtonLayout.setVisibility(View.GONE);
            } else if ("allow_join_group_1".equals(status)) {
                mAddedView.setText(LocalizedStringUtil.getString(this, StringIds.your_request_has_been_accepted));
                mAddedView.setVisibility(View.VISIBLE);
                mButtonLayout.setVisibility(View.GONE);
            } else if ("reject_join_group_1".equals(status)) {
                mAddedView.setText(LocalizedStringUtil.getString(this, StringIds.your_request_has_been_rejected));
                mAddedView.setVisibility(View.VISIBLE);
                mButtonLayout.setVisibility(View.GONE);
            }
        } else if ("group_request_notify_2".equals(type)) {
            final String status = mNotice.getStatus();
            if ("wait_handle".equals(status)) {
                mAddedView.setVisibility(View.GONE);
                mButtonLayout.setVisibility(View.VISIBLE);
                mAcceptButton.setOnClickListener(mAcceptListener);
                mRejectButton.setOnClickListener(mRejectListener);

            } else if ("allow_join_group_2".equals(status)) {
                mAddedView.setText(LocalizedStringUtil.getString(this, StringIds.you_have_accepted_the_request));
                mAddedView.setVisibility(View.VISIBLE);
                mButtonLayout.setVisibility(View.GONE);
            } else if ("reject_join_group_2".equals(status)) {
                mAddedView.setText(LocalizedStringUtil.getString(this, StringIds.you_have_rejected_the_request));
                mAddedView.setVisibility(View.VISIBLE);
                mButtonLayout.setVisibility(View.GONE);
            }
        } else {
            mAddedView.setVisibility(View.GONE);
            mButtonLayout.setVisibility(View.GONE);
        }

        mContentView.setText(getNoticeContent(mNotice));
        // The additional section is shown only for non-empty content; null or "" hides it.
        if (mNotice.getContent() != null && mNotice.getContent().length() != 0) {
            mAdditionalLayout.setVisibility(View.VISIBLE);
            mAdditionalView.setText(mNotice.getContent());
        } else {
            mAdditionalLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Kept as fields so each refresh attaches the same listener instances instead of building new
     * ones.
     */
    private View.OnClickListener mAcceptListener = v -> onAcceptClick(v);

    private View.OnClickListener mRejectListener = v -> onRejectClick(v);

    /**
     * The window feature must be requested before the content view is set. The event bus is
     * registered before init, so events that arrive after the first refresh still reach this
     * screen.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(arg0);
        setContentView(LayoutRes2.notice_detail_layout);
        EventBusUtils.register(this);
        mNoticeId = getIntent().getStringExtra("intent_notice_id");
        init();
    }

    @Override
    protected void onDestroy() {
        EventBusUtils.unregister(this);
        super.onDestroy();
    }

    /**
     * Any of the four registered actions becomes a SenderHolder event, which this activity turns
     * into a refresh.
     */
    private class NoticeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            EventBusUtils.sendEvent(new SenderHolder());
        }
    }

    /**
     * Unregistered on every pause; the matching registration is in onResume.
     */
    @Override
    protected void onPause() {
        if (mReceiver != null) {
            context.unregisterReceiver(mReceiver);
        }
        super.onPause();
    }

    /**
     * Registered on every resume, so broadcasts that arrive while the screen is paused are not
     * received.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(AppConstants.rosterSubscribeAction);
        intentfilter.addAction(AppConstants.sysMsgAction);
        intentfilter.addAction(AppConstants.auKeyStatusUpdateAction);
        intentfilter.addAction(AppConstants.refreshNoticeAction);
        AkeyChatUtils.registerNewReceiver(context, mReceiver, intentfilter);
    }

    /**
     * For the notice's own peer, this only moves the in-memory status from "add_request" to
     * "complete". It does not redraw, and the next refresh replaces the object with
     * NoticeManager's copy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AddFriendCompleteEvent event) {
        String type = mNotice == null ? null : mNotice.getType();
        if (type == null) {
            return;
        }
        if (type.contains("friend")) {

            String with = event.getWith();
            if (TextUtils.isEmpty(with)) {
                Log.w("NoticeDetailActivity", "with is empty");
                return;
            }
            if (mNotice != null && with.equals(mNotice.getWith())) {
                if ("add_request".equals(mNotice.getStatus())) {
                    mNotice.setStatus("complete");
                }
            }

        }
    }

    /**
     * Only group notices refresh on an owner reply; friend notices ignore it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupOwnerReplyEvent event) {
        String type = mNotice == null ? null : mNotice.getType();
        if (type != null && type.contains("group")) {
            refresh();
        }
    }

    /**
     * Refreshes for every SenderHolder, whatever the notice type and whoever posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SenderHolder event) {
        refresh();
    }
}
