/*
 * Lists the user's online desktop sessions and lets the user delete one session or all of them.
 * Queries and deletions go through OnlineSessionsManager on the io scheduler. Their results come
 * back on the main thread to observers that refill the session list and notify the adapter. One
 * loading flag covers both operations, so a query or delete asked for while another is running is
 * dropped with a warning. A fresh query runs at creation, after each successful delete and on each
 * SessionsChangedEvent. The header row describes this Android device from the local user record
 * and Build fields.
 */
package ak.im.ui.activity.settings;

import ak.im.module.OnlineSession;
import ak.im.module.OnlineSessionInfo;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.OnlineSessionsManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.SwipeBackActivity;
import im.ui.view.OnlineSessionAdapter;
import ak.im.utils.Log;
import ak.im.utils.EventBusUtils;
import ak.im.utils.LocalizedStringUtil;
import ak.view.AKeyDialog;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ak.im.event.SessionsChangedEvent;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.ViewIds;
import app.res.LayoutRes2;
import app.res.StringIds;

import com.jakewharton.rxbinding2.view.RxView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ak.im.schedule.Schedulers;

import com.jakewharton.rxbinding2.widget.RxAdapterView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import observer.ResultObserver;

public class ManageOnlineSessionsActivity extends SwipeBackActivity {
    private TextView titleBack = null;
    private LinearLayout currentSession = null;
    private ImageView sessionIcon = null;
    private TextView appVersion = null;
    private TextView platform = null;
    private TextView lastTime = null;
    private TextView ip = null;
    private TextView deleteAllButton = null;
    private ListView sessionListView = null;
    private OnlineSessionAdapter adapter;
    /**
     * Filled in place by each query result (cleared, then refilled), and long-click positions from
     * the list view index into it.
     */
    private List<OnlineSession> sessions = new ArrayList<>();
    /**
     * Total reported with the last query result; in this class it is only read to treat a zero
     * total as an empty list.
     */
    private long totalCount;
    /**
     * Busy flag for both query and delete: it is set before a request is subscribed and cleared by
     * any of onNext, onComplete or onError.
     */
    private boolean loading;
    /**
     * Kept so that the next query and onDestroy can dispose a request that is still pending.
     */
    private ResultObserver<OnlineSessionInfo> sessionInfoObserver;
    private ResultObserver<String> deleteObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.online_sessions_activity);
        init();
        // The adapter is created in init, so the query result, which arrives later on the main
        // thread, has a list and adapter to fill.
        queryOnlineDesktopSessions();
        EventBusUtils.register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing pending observers keeps their callbacks from showing toasts or updating the
        // adapter after the screen is destroyed.
        if (sessionInfoObserver != null && !sessionInfoObserver.isDisposed()) sessionInfoObserver.dispose();
        if (deleteObserver != null && !deleteObserver.isDisposed()) deleteObserver.dispose();
        EventBusUtils.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings({"unused", "unchecked"})
    public void onEventMainThread(SessionsChangedEvent obj) {
        // If a request is already running, the loading check drops this call, so the event does
        // not cause a later refresh.
        queryOnlineDesktopSessions();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Header colours are re-chosen on every resume, so they follow the security mode that is
        // current when the screen comes to the front.
        updateTitleStyle();
    }

    @SuppressLint("CheckResult")
    private void init() {
        titleBack = (TextView) findViewById(ViewIds.tv_title_back);
        titleBack.setOnClickListener((view) -> onBackClick(view));
        currentSession = (LinearLayout) findViewById(ViewIds.current_session);
        sessionIcon = currentSession.findViewById(ViewIds.session_icon_img);
        sessionIcon.setImageResource(DrawableRes2.session_icon_app);
        appVersion = currentSession.findViewById(ViewIds.session_appversion);
        platform = currentSession.findViewById(ViewIds.session_platform);
        lastTime = currentSession.findViewById(ViewIds.session_last_time);
        ip = currentSession.findViewById(ViewIds.session_ip);
        deleteAllButton = (TextView) findViewById(ViewIds.del_all_desktop_session);
        // throttleFirst passes the first click in each 500 ms window and drops the rest, so a fast
        // double tap sends one delete-all request.
        RxView.clicks(deleteAllButton).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe((o) -> onDeleteAllClick(o));
        sessionListView = (ListView) findViewById(ViewIds.desktop_session_listview);
        adapter = new OnlineSessionAdapter(context, sessions);
        sessionListView.setAdapter(adapter);
        // The emitted value is the long-clicked position, and throttling keeps a repeated long
        // press from stacking several dialogs.
        RxAdapterView.itemLongClicks(sessionListView).throttleFirst(500,TimeUnit.MILLISECONDS)
                .subscribe((integer)->{
                    onSessionLongClick(integer);
                });
        String version = null;
        User me = UserManager.getInstance().getUserMe();
        if (me != null) {
            version = me.getAppVer();
            me.getmPlatform();
        }
        // The version comes from the signed-in user record and is shown with a leading "V".
        appVersion.setText("V" + version);
        // The row shows brand and device name, and the ip view shows the Android release;
        // last-used time and the bottom divider are hidden.
        platform.setText(Build.BRAND + "." + Build.DEVICE);
        ip.setText("Android " + Build.VERSION.RELEASE);
        lastTime.setVisibility(View.GONE);
        findViewById(ViewIds.line_bottom).setVisibility(View.GONE);

    }

    private void onSessionLongClick(Integer integer)throws Exception {
        showDeleteDialog(integer);

    }

    private void onDeleteAllClick(Object obj)throws Exception {
        // When the list is empty, nothing is sent.
        if (adapter.getCount() > 0) {
            // a null session id deletes all desktop sessions
            deleteDesktopSessions(null);
        }
    }
    private void onBackClick(View view) {
        finish();
    }

    /**
     * 显示是否删除桌面端会话信息
     *
     */
    private void showDeleteDialog(Integer position) {
        AKeyDialog dialog = new AKeyDialog(context);
        // The id is read when the dialog opens, so a list refresh while the dialog is showing does
        // not change which session gets deleted.
        final String sessionId = sessions.get(position).getSessionid();
        dialog.setTip(LocalizedStringUtil.getString(context, StringIds.whether_delete_desktop_session));
        dialog.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.confirm), (view) -> {
            onDeleteConfirmed(sessionId, dialog, view);
        });
        dialog.setNegativeButton(LocalizedStringUtil.getString(context, StringIds.cancel), (view) -> {
            onDeleteCancelled(dialog, view);
        });
        dialog.setCanceledOnTouchOutside(true).show();
    }

    private void onDeleteConfirmed(String sessionId, AKeyDialog dialog, View view) {
        deleteDesktopSessions(sessionId);
        dialog.dismiss();
    }

    private static void onDeleteCancelled(AKeyDialog dialog, View view) {
        dialog.dismiss();
    }


    /**
     * 删除桌面端会话
     *
     * @param sessionId 删除session ID
     */
    public void deleteDesktopSessions(final String sessionId) {
        // Shares the flag with the query, so a delete is refused while a query is still running,
        // and the reverse.
        if (loading) {
            Log.w("ManageOnlineSessionsActivity", "is loading.");
            return;
        }
        loading = true;
        // Disposing the previous observer stops an older delete result from reaching the UI.
        if (deleteObserver != null)
            deleteObserver.dispose();
        deleteObserver = new ResultObserver<String>() {
            @Override
            public void onComplete() {
                Log.i("ManageOnlineSessionsActivity", "onCompleted");
                loading = false;
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                loading = false;
            }

            @Override
            public void onNext(String result) {
                Log.i("ManageOnlineSessionsActivity", "onNext");
                // The flag must be cleared before the success branch requeries; otherwise
                // queryOnlineDesktopSessions would see loading still set and return without
                // refreshing.
                loading = false;
                // Only the exact string "success" counts as a successful delete; any other result
                // shows the failure toast.
                if ("success".equals(result)) {
                    Toast.makeText(context, LocalizedStringUtil.getString(context, StringIds.deletion_successfully), Toast.LENGTH_SHORT).show();
                    queryOnlineDesktopSessions();

                } else {
                    Toast.makeText(context, LocalizedStringUtil.getString(context, StringIds.deletion_failed), Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The manager call runs on an io thread and the observer runs on the main thread; an
        // exception from the manager reaches onError, which prints it and clears loading without a
        // toast.
        Observable.create((ObservableEmitter<String> emitter) ->{
            emitDeleteDesktopSessions(sessionId, emitter);
        } ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deleteObserver);
    }

    private static void emitDeleteDesktopSessions(final String sessionId, ObservableEmitter<String> emitter)throws Exception {
        // A null session id is passed through unchanged; onDeleteAllClick relies on this.
        emitter.onNext(OnlineSessionsManager.getInstance().deleteDesktopSessions(sessionId));
        emitter.onComplete();

    }

    /**
     * 查询当前的OnlineSessions
     */
    public void queryOnlineDesktopSessions() {
        if (loading) {
            Log.w("ManageOnlineSessionsActivity", "is loading.");
            return;
        }
        loading = true;
        // Disposing the older observer means only the newest query result updates the list.
        if (sessionInfoObserver != null)
            sessionInfoObserver.dispose();
        sessionInfoObserver = new ResultObserver<OnlineSessionInfo>() {
            @Override
            public void onComplete() {
                Log.i("ManageOnlineSessionsActivity", "onCompleted");
                loading = false;
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                loading = false;
            }

            @Override
            public void onNext(OnlineSessionInfo onlineSessionInfo) {
                Log.i("ManageOnlineSessionsActivity", "onNext");
                loading = false;
                // For a null result the list stays as it was, and the adapter is not notified.
                if(onlineSessionInfo == null) {
                    Log.w("ManageOnlineSessionsActivity", "query info is null");
                    return;
                }
                totalCount = onlineSessionInfo.getmTotalCount();
                List<OnlineSession> query = onlineSessionInfo.getmOnlineSessions();
                // Clearing comes before the empty check so that an empty result also empties the
                // screen; for example a total of 0 leaves sessions empty and the adapter notified.
                sessions.clear();
                if(totalCount == 0 || query.size() == 0) {
                    adapter.notifyDataSetChanged();
                    return;
                }

                sessions.addAll(query);

                adapter.notifyDataSetChanged();
            }
        };
        Observable.create((ObservableEmitter<OnlineSessionInfo> emitter)-> {
            emitOnlineDesktopSessions(emitter);
        } ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sessionInfoObserver);
    }

    private static void emitOnlineDesktopSessions(ObservableEmitter<OnlineSessionInfo> emitter) throws Exception{
            // Emits the manager's query result once and completes; a thrown exception goes to the
            // observer's onError.
            emitter.onNext(OnlineSessionsManager.getInstance().queryOnlineDesktopSessions());
            emitter.onComplete();


    }
    private void updateTitleStyle() {
        View v = findViewById(ViewIds.main_head);
        // The security mode picks matching sec or unsec colours for the head bar and the back
        // button background.
        if (AKeyManager.isSecurity()) {
            v.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBack.setBackgroundResource(DrawableRes2.sec_title_selector);
        } else {
            v.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBack.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }
}
