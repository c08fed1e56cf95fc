/*
 * Settings screen for chat behaviour: deleting all local messages, pinning chats to the top,
 * syncing account data, showing cloud storage usage and explaining how long chats stay visible.
 * init wires every view once after the layout is set. onResume re-queries the capacity and
 * recolours the title each time the screen returns. The capacity query runs on the io scheduler
 * and is rendered on the main thread. The delete action goes through a confirm dialog and then an
 * AsyncTask that shares the progressDialog field across its callbacks.
 */
package ak.im.ui.activity.settings;

import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SyncManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.SwipeBackActivity;
import im.ui.view.ActivityUtils;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.view.AKSwitchBtn;
import ak.view.AKeyDialog;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.ViewIds;
import app.res.LayoutRes2;
import app.res.StringIds;

import com.jakewharton.rxbinding2.view.RxView;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import ak.im.schedule.Schedulers;

import observer.ResultObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ChatSettingActivity extends SwipeBackActivity {

    private TextView titleBackView;
    private AKSwitchBtn stickSwitch;
    private View deleteAllMessageView, syncAccountView;
    /**
     * Created in onPreExecute and dismissed in onPostExecute of the delete task, so it refers to
     * the dialog of the most recent deletion.
     */
    private ProgressDialog progressDialog;
    private ResultObserver syncAccountSubscriber;
    private TextView singleCapacityText, miyunCapacityText;
    /**
     * Replaced by a new observer on every onResume through queryMiyunCapacity.
     */
    private ResultObserver<Map.Entry<Long, Long>> capacitySubscriber;
    /**
     * Built lazily on first use and reused afterwards.
     */
    private AKeyDialog knowDialog = null;

    private void init() {
        titleBackView = (TextView) this.findViewById(ViewIds.tv_title_back);
        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        deleteAllMessageView = findViewById(ViewIds.delete_all_message);
        deleteAllMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AKeyDialog dlg = new AKeyDialog(ChatSettingActivity.this);
                dlg.setTip(LocalizedStringUtil.getString(context, StringIds.delete_all_message));
                dlg.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();

                        // onPreExecute runs on the UI thread before doInBackground, so the
                        // progress dialog is already showing when clearAllMsg starts.
                        AsyncTask<Void, Void, Boolean> deleteAllMessageTask = new AsyncTask<Void, Void, Boolean>() {
                            @Override
                            protected Boolean doInBackground(Void... params) {
                                Thread.currentThread().setName("clear-msg");
                                int deleteCount = MessageManager.getInstance().clearAllMsg();
                                Log.i(ChatSettingActivity.class.getSimpleName(), "delete all message,result:" + deleteCount);
                                // clearAllMsg result maps to three outcomes: -1 gives false, 0 or
                                // more gives true, and any other negative value gives null. For
                                // example, -3 yields null.
                                if (deleteCount == -1) {
                                    return false;
                                } else if (deleteCount >= 0) {
                                    return true;
                                } else {
                                    return null;
                                }
                            }

                            @Override
                            protected void onPostExecute(Boolean aBoolean) {
                                super.onPostExecute(aBoolean);
                                progressDialog.dismiss();
                                // null and false both lead to the failure toast; only true shows
                                // success.
                                if (aBoolean == null) {
                                    getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.delete_all_message_failed));
                                } else if (aBoolean) {
                                    getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.delete_all_message_success));
                                } else {
                                    getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.delete_all_message_failed));
                                }

                            }

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                progressDialog = new ProgressDialog(ChatSettingActivity.this);
                                progressDialog.show();
                            }
                        };
                        deleteAllMessageTask.execute();

                    }
                });
                dlg.setNegativeButton(LocalizedStringUtil.getString(context, StringIds.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                    }
                });
                dlg.show();
            }
        });

        stickSwitch = (AKSwitchBtn) findViewById(ViewIds.switch_session_stick);
        // The stored value is applied before the listener is attached, so restoring it does not
        // write it back.
        stickSwitch.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().isFixedTopChat());
        stickSwitch.setOnCheckedChangeListener((v, isChecked) -> saveFixedTopChat(v, isChecked));

        syncAccountView = findViewById(ViewIds.sync_account_data);
        syncAccountSubscriber = new ResultObserver() {
            @Override
            public void onNext(Object o) {
                showSyncExitProgress();
            }
        };
        // throttleFirst passes the first click and drops any further clicks within 500 ms, so a
        // quick double tap opens the sync flow only once.
        RxView.clicks(syncAccountView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(syncAccountSubscriber);


        singleCapacityText = findViewById(ViewIds.single_cap_tv);
        singleCapacityText.setSelected(true);
        miyunCapacityText = findViewById(ViewIds.miyun_cap_tv);
        findViewById(ViewIds.single_cap_layout).setOnClickListener(v -> openCloudDriver(v));
        ((TextView) findViewById(ViewIds.visible_day)).setText(getChatLongTimeText());
        View singleVisibleLayout = findViewById(ViewIds.single_visible_layout);
        // The chat-visibility row is hidden when the configured text contains the localized
        // group_speak_no string.
        if (getChatLongTimeText().contains(LocalizedStringUtil.getString(context, StringIds.group_speak_no))) {
            singleVisibleLayout.setVisibility(View.GONE);
        }
        singleVisibleLayout.setOnClickListener(v -> showKnowDialog(v));
    }

    private String getChatLongTimeText() {
        return AppConfigManager.getInstance().getChatLongTime(false, false, null);
    }

    /**
     * Updates the in-memory flag and persists it under "simple_fixed_top_chat" as "true" or
     * "false".
     */
    private static void saveFixedTopChat(CompoundButton v, boolean isChecked) {
        AppConfigManager.getInstance().setFixedTopChat(isChecked);
        AppConfigManager.getInstance().updateSimpleData("simple_fixed_top_chat", Boolean.toString(isChecked));
    }

    private void openCloudDriver(View view) {
        User me = UserManager.getInstance().getUserMe();
        // The cloud screen needs the current user's JID; without one the tap is only logged.
        if (me != null && me.getJID() != null) {
            AkeyChatUtils.startCloudDriverActivity(getIBaseActivity(),
                    "single_ak_cloud_manage", me.getJID(), 0, false);
        } else {
            Log.w(ChatSettingActivity.class.getSimpleName(), "me or jid is null:" + me);
        }
    }

    private void showKnowDialog(View view) {
        if (knowDialog == null) {
            knowDialog = new AKeyDialog(ChatSettingActivity.this);
            knowDialog.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.know), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    knowDialog.dismiss();
                }
            });
            knowDialog.setTip(LocalizedStringUtil.getString(context, StringIds.chat_set_5));
        }
        knowDialog.show();
    }

    /**
     * Runs on the io thread and emits a single (used, max) entry, then completes. An exception
     * thrown here is routed by Observable.create to the observer's onError, so the capacity text
     * stays unchanged.
     */
    private static void queryCapacity(ObservableEmitter<Map.Entry<Long, Long>> emitter) throws Exception {
        Map.Entry<Long, Long> data = SyncManager.getSingleton().queryAkeyCloudCapacity(
                UserManager.getInstance().getUserMe().getName());
        emitter.onNext(data);
        emitter.onComplete();
    }

    private void showCapacity(Map.Entry<Long, Long> data) {
        Log.i(ChatSettingActivity.class.getSimpleName(), "curr capacity:" + data + " max cap:" + data.getValue());
        // "No limit" is shown only when both values are negative. For example, (-1, -1) shows
        // no_limit, while (10, -1) still goes through the used/max formatting.
        if (data.getKey() < 0 && data.getValue() < 0) {
            singleCapacityText.setText(LocalizedStringUtil.getString(context, StringIds.no_limit));
            return;
        }
        String usedCap = ActivityUtils.getShowCapacity(data.getKey());
        String maxCap = ActivityUtils.getShowCapacity(data.getValue());
        // Renders as used/max, each value formatted by ActivityUtils.getShowCapacity.
        singleCapacityText.setText(String.format("%1$s/%2$s", usedCap, maxCap));
    }

    /**
     * Called from onResume, so a security-mode change made while this screen was hidden is
     * reflected when it returns.
     */
    private void updateTitleStyle() {
        View view = this.findViewById(ViewIds.main_head);
        if (AKeyManager.isSecurity()) {
            view.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableRes2.sec_title_selector);
        } else {
            view.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }

    private void showSyncExitProgress() {
        String strTips = LocalizedStringUtil.getString(context, StringIds.sync_account_data_reminder);
        AkeyChatUtils.handleExitProgress(this, getIBaseActivity(), strTips, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content is set. init must follow
        // setContentView because it looks up views.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.chat_settings);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        queryMiyunCapacity();
        updateTitleStyle();
    }


    /**
     * A new observer and subscription are created on each call; onResume calls this every time the
     * screen is shown.
     */
    public void queryMiyunCapacity() {
        capacitySubscriber = new ResultObserver<Map.Entry<Long, Long>>() {
            @Override
            public void onNext(Map.Entry<Long, Long> data) {
                showCapacity(data);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        Observable.<Map.Entry<Long, Long>>create(emitter -> queryCapacity(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(capacitySubscriber);
    }

}
