/*
 * Shows the user's broadcast (group-send) history as a list and lets them start a new broadcast or
 * delete all past ones. Messages are loaded off the main thread by loadBroadcastMessages, filtered
 * and sorted by buildMessageList with time-separator rows added, then handed to a lazily created
 * adapter on the main thread. Starting a broadcast is two steps: selectBroadcastTargets opens a
 * user picker under request code 6, and onActivityResult stores the picked users and starts the
 * composer. A receiver registered in onStart and removed in onStop repaints the title bar when the
 * key status changes, and a role update closes the screen if group sending is no longer allowed.
 */
package ak.im.ui.activity;

import ak.im.module.BroadcastBaseMessage;
import ak.im.module.BroadcastTimestampMessage;
import ak.im.module.ChatMessageBuilder;
import ak.im.module.IQException;
import ak.im.module.Role;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.sdk.manager.UserManager;
import im.ui.view.BroadcastMessageAdapter;
import im.ui.view.RecyclerViewItemDecoration;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;
import ak.view.AKeyDialog;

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

import event.RoleUpdateEvent;

import app.res.AppConstants;
import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import ak.im.schedule.Schedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import observer.ResultObserver;

public class BroadcastMessageActivity extends SwipeBackActivity {
    /**
     * Users picked in the target picker; set only in onActivityResult and then passed to the
     * broadcast composer.
     */
    private ArrayList<String> selectedUsers;
    private TextView titleView;
    private Button newBroadcastButton;
    private RecyclerView listView;
    /**
     * Created on the first non-empty load; later loads reuse it through refreshData, so the layout
     * manager and divider are added only once.
     */
    private BroadcastMessageAdapter adapter;
    private View emptyView;
    private View titleBar;
    private View moreOpView;
    /**
     * Listens for the key-status action registered in onStart so the title bar colors follow the
     * current security mode.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("BroadcastMessageActivity", "recv action:" + intent.getAction());
            updateTitleStyle();
        }
    };

    private void startNewBroadcast() {
        AkeyChatUtils.startNewBroadcastActivity(this, selectedUsers);
    }

    /**
     * Passing true shows a blocking progress dialog, and on failure it also handles IQException
     * and switches to the empty view; a silent reload (false) leaves the screen as it was when it
     * fails.
     */
    private void loadBroadcastMessages(final boolean isShowProgressDialog) {
        if (isShowProgressDialog) {
            showQueryingDialog();
        }
        MessageManager.getInstance().getBroadcastMessageListWithRx()
                .map(broadcastBaseMessages -> buildMessageList(broadcastBaseMessages))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<List<BroadcastBaseMessage>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        if (throwable != null) {
                            throwable.printStackTrace();
                        }
                        if (isShowProgressDialog) {
                            dismissLoadingDialog();
                            if (throwable != null) {
                                throwable.printStackTrace();
                            }
                            if (throwable instanceof IQException) {
                                AkeyChatUtils.handleIQException((IQException) throwable);
                            }
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onNext(List<BroadcastBaseMessage> broadcastBaseMessages) {
                        dismissLoadingDialog();
                        Log.i("BroadcastMessageActivity", "check data:" + (broadcastBaseMessages == null ? null : broadcastBaseMessages.toString()));
                        // An empty result, including one where every message was filtered out in
                        // buildMessageList, hides both the list and the more-options button, so
                        // there is nothing to delete.
                        if (broadcastBaseMessages.size() > 0) {
                            Log.i("BroadcastMessageActivity", "size > 0,there's some data");
                            if (adapter == null) {
                                adapter = new BroadcastMessageAdapter(BroadcastMessageActivity.this, broadcastBaseMessages);
                                listView.setLayoutManager(new LinearLayoutManager(BroadcastMessageActivity.this));
                                listView.addItemDecoration(new RecyclerViewItemDecoration(BroadcastMessageActivity.this, ColorRes2.white_bg_divider_color));
                                listView.setAdapter(adapter);
                            } else {
                                adapter.refreshData(broadcastBaseMessages);
                            }
                            emptyView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            moreOpView.setVisibility(View.VISIBLE);
                        } else {
                            Log.i("BroadcastMessageActivity", "size == 0,there's nothing data");
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            moreOpView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The no-title feature must be requested before the content view is set, so this comes
            // before super.onCreate and setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(LayoutRes2.activity_broadcast_messsage_layout);
            init();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter exists only if at least one non-empty load has finished.
        if (adapter != null)
            adapter.destroy();
        EventBusUtils.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RoleUpdateEvent event) {
        // Re-reads the current user's role; the screen closes only when the role is found and
        // forbids group sending, and a missing role leaves it open.
        Role role = RoleManager.getInstance().getRoleByIdFromDam(UserManager.getInstance().getUserMe().getUser_role_id());
        if (role != null && !role.isAllow_group_send())
            finish();
    }

    /**
     * Makes only the first onResume show the progress dialog; later resumes, such as coming back
     * from the composer, refresh quietly.
     */
    private boolean firstResumeDone = false;

    @Override
    public void onResume() {
        super.onResume();
        loadBroadcastMessages(!firstResumeDone);
        firstResumeDone = true;
        updateTitleStyle();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so the pair stays balanced across every
        // start and stop cycle.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.auKeyStatusUpdateAction);
        AkeyChatUtils.registerNewReceiver(this, broadcastReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(broadcastReceiver);
        super.onStop();
    }

    private void updateTitleStyle() {
        // Security mode picks the secure palette for the bar and the pressed-state selectors of
        // the back title and the more-options button; called on each resume and on each key-status
        // broadcast.
        if (AKeyManager.isSecurity()) {
            titleBar.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleView.setBackgroundResource(DrawableRes2.sec_title_selector);
            moreOpView.setBackgroundResource(DrawableRes2.sec_title_selector);
        } else {
            titleBar.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleView.setBackgroundResource(DrawableRes2.unsec_title_selector);
            moreOpView.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }

    private void selectBroadcastTargets() {
        // When the server is off, a dialog is shown instead and the picker is never opened.
        if (warnIfServerOff()) return;
        Intent newBroadcastIntent = new Intent(BroadcastMessageActivity.this, UserListActivity.class);
        newBroadcastIntent.putExtra("purpose", "broadcast");
        // Request code 6 must match the check in onActivityResult; the "broadcast" purpose extra
        // is read by the picker.
        startActivityForResult(newBroadcastIntent, 6);
    }

    private void init() {
        EventBusUtils.register(this);
        titleView = findViewById(ViewIds.tv_title_back);
        newBroadcastButton = findViewById(ViewIds.btn_new_broadcast);
        newBroadcastButton.setOnClickListener(BroadcastMessageActivity.this::onNewBroadcastClick);
        listView = findViewById(ViewIds.mRVApprovalNotification);
        titleBar = findViewById(ViewIds.main_head);
        emptyView = findViewById(ViewIds.empty_area);

        titleView.setOnClickListener(BroadcastMessageActivity.this::onBackClick);
        // The list stays hidden until the first load decides between the list and the empty area.
        listView.setVisibility(View.GONE);
        moreOpView = findViewById(ViewIds.iv_other_op);
        moreOpView.setOnClickListener(BroadcastMessageActivity.this::onMoreClick);
    }

    private void popupWindow() {
        // 一个自定义的布局，作为显示的内容
        View contentView = getLayoutInflater().inflate(LayoutRes2.broadcast_msg_popup_layout, null);
        Button deleteAllButton = contentView.findViewById(ViewIds.btn_delete_all);
        Button cancelButton = contentView.findViewById(ViewIds.btn_cancel);
        cancelButton.setOnClickListener(this::onCancelClick);
        // Tapping the popup's background outside the buttons dismisses it as well.
        contentView.setOnClickListener(view -> dismissPopup(view));
        deleteAllButton.setOnClickListener(view -> deleteAllMessages(view));
        getIBaseActivity().showFullWindowDialog(contentView);
    }

    private void dismissPopup(View view) {
        getIBaseActivity().dismissFullWindowDialog();
    }


    /**
     * Orders oldest first; Long.compare gives the sign directly rather than subtracting two long
     * timestamps.
     */
    private static int compareByTimestamp(BroadcastBaseMessage message1, BroadcastBaseMessage message2) {
        return Long.compare(message1.getTimestamp(), message2.getTimestamp());
    }

    // 过滤掉已无有效发送对象的消息，按时间排序，并在间隔超过五分钟处插入时间消息
    private static List<BroadcastBaseMessage> buildMessageList(List broadcastBaseMessages) throws Exception {
        // An empty input is returned as it is, without the filtering or separator steps.
        if (broadcastBaseMessages.size() < 1) {
            return broadcastBaseMessages;
        }
        List<BroadcastBaseMessage> allMessages = new ArrayList<>();
        for (Object obj : broadcastBaseMessages) {
            BroadcastBaseMessage msg = (BroadcastBaseMessage) obj;
            if (msg == null) continue;

            ArrayList<String> sendTargets = msg.getSendTargets();

            ArrayList<String> targetsContainsMyfriend = new ArrayList<String>();
            if (sendTargets != null) {
                for (String t : sendTargets) {
                    // A target is kept only if it is still a friend or an existing group; messages
                    // left with no such target are dropped, and kept messages have their target
                    // list narrowed to these.
                    if (UserManager.getInstance().isMyFriend(t) || GroupManager.getInstance().groupExists(t)) {
                        targetsContainsMyfriend.add(t);
                    }
                }
            }
            if (targetsContainsMyfriend.size() > 0) {
                msg.setSendTargets(targetsContainsMyfriend);
                allMessages.add(msg);
            }
        }
        if (allMessages.isEmpty()) {
            return allMessages;
        }
        Collections.sort(allMessages, (o1, o2) -> {
            return compareByTimestamp(o1, o2);
        });
        int length = allMessages.size();
        // After the ascending sort, index 0 holds the oldest message, so this is the timestamp of
        // the first separator placed at the top.
        long latestMessageTimestamp = allMessages.get(0).getTimestamp();
        // Maps each position in the final list to the separator to insert there; the LinkedHashMap
        // keeps the keys in rising order, which the insertion loop relies on.
        Map<Integer, BroadcastTimestampMessage> timestampMessageMapInsInsertLocation = new LinkedHashMap<>();
        timestampMessageMapInsInsertLocation.put(timestampMessageMapInsInsertLocation.size(),
                new BroadcastTimestampMessage(new ChatMessageBuilder().setTimestamp(latestMessageTimestamp)));
        for (int i = 0; i < length - 1; i++) {
            long timeDiff = allMessages.get(i + 1).getTimestamp() - allMessages.get(i).getTimestamp();
            // A gap of more than 300000 ms (five minutes) starts a new separator; a gap of exactly
            // five minutes does not.
            if (timeDiff > 300000L) {
                // Adding the number of separators already queued accounts for the rows each
                // earlier insertion will shift. Example: messages at 0, 1, 10 and 20 minutes give
                // keys 0, then 1+1+1=3 for the 10-minute one, then 2+2+1=5 for the 20-minute one,
                // producing [T0, m0, m1, T10, m2, T20, m3].
                timestampMessageMapInsInsertLocation.put(timestampMessageMapInsInsertLocation.size() + i + 1,
                        new BroadcastTimestampMessage(new ChatMessageBuilder().setTimestamp(allMessages.get(i + 1).getTimestamp())));
            }
        }
        for (int index : timestampMessageMapInsInsertLocation.keySet()) {
            // Inserting in rising key order matters: each insert shifts later items right by one,
            // which is exactly the offset built into the keys.
            allMessages.add(index, timestampMessageMapInsInsertLocation.get(index));
        }
        return allMessages;
    }

    private void showQueryingDialog() {
        // Shown only for the first load from onResume; dismissLoadingDialog closes it on both
        // success and error.
        getIBaseActivity().showPGDialog(null, LocalizedStringUtil.getString(context, StringIds.loading_broadcast_message));
    }

    private void dismissLoadingDialog() {
        getIBaseActivity().dismissPGDialog();
    }

    private void onNewBroadcastClick(View view) {
        selectBroadcastTargets();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onMoreClick(View view) {
        popupWindow();
    }

    /**
     * The clicked button is unused; the dialog only needs to be closed.
     */
    private static void dismissDialog(AKeyDialog dialog, View button) {
        dialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The chosen users come back under "aim_user_list".
        if (resultCode == RESULT_OK && requestCode == 6) {
            //user choosed to start a new broadcast
            selectedUsers = data.getStringArrayListExtra("aim_user_list");
            startNewBroadcast();
        }
    }

    private void deleteAllMessages(View view) {
        // Deletion runs on the io scheduler and results arrive on the main thread, where the list
        // is reloaded without a progress dialog.
        MessageManager.getInstance().deleteAllBroadcastMessage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Boolean>() {
                    @Override
                    public void onComplete() {
                        // The popup closes on either completion or error, so it never stays open
                        // after a delete attempt.
                        getIBaseActivity().dismissFullWindowDialog();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        getIBaseActivity().dismissFullWindowDialog();
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Reloads only when the delete reports a value; after a delete the list
                        // usually becomes empty, which switches to the empty view.
                        loadBroadcastMessages(false);
                    }
                });
    }

    private void onCancelClick(View view) {
        getIBaseActivity().dismissFullWindowDialog();
    }

    protected boolean warnIfServerOff() {
        // Returns true after showing the warning so the caller can stop; false means the server is
        // available and nothing was shown.
        if (AppConfigManager.getInstance().isOffServerModel()) {
            final AKeyDialog serverOffTipDialog = new AKeyDialog(this);
            serverOffTipDialog.setTitle(LocalizedStringUtil.getString(context, StringIds.server_model_3));
            String status = AppConfigManager.getInstance().getCurrentServerStatus();
            String serverTip = LocalizedStringUtil.getString(context, StringIds.server_model_4);
            // Any status other than "immediately" adds a second line built from the server_model_2
            // string with the status filled in.
            if (!status.equals("immediately")) {
                serverTip += "\n" + LocalizedStringUtil.getString(context, StringIds.server_model_2, status);
            }
            serverOffTipDialog.setMessage(serverTip);
            serverOffTipDialog.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.system_hint_3),
                    (v) -> dismissDialog(serverOffTipDialog, v));
            serverOffTipDialog.show();
            return true;
        }
        return false;
    }

    /**
     * 隐藏列表和更多操作按钮，显示空区域
     */
    public void notifyEmpty() {
        // Uses the same visibility settings as the empty branch of loadBroadcastMessages, for
        // callers outside that load path.
        listView.setVisibility(View.GONE);
        moreOpView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }
}
