/*
 * Manages one chat peer's file attachments by hosting a single AttachFileManageFragment in the
 * content area. onCreate binds the back and right-menu texts, reads the purpose, peer, directory
 * and session id from the intent, places the fragment with those values as arguments, and
 * registers a security-change listener. EventBus is registered on resume and unregistered in
 * onDestroy. While registered, removal, new-message and thumbnail events are forwarded to the
 * fragment, and a TypedValueResult can set the right-menu text.
 */
package ak.im.ui.activity;

import ak.im.event.ChatMessageFlags;
import ak.im.event.JsonArrayHolder;
import ak.im.event.ThumbDownloadOverEvent;
import ak.im.event.TypedValueResult;
import ak.im.module.AKSessionBean;
import ak.im.sdk.manager.SessionManager;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import app.res.LayoutRes2;
import app.res.ViewIds;
import im.ui.view.ApprovalView;
import im.ui.view.AttachFileManageAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AttachManageActivity extends SwipeBackActivity implements ApprovalView {
    private TextView backText = null;
    private TextView selectOrCancelText = null;
    private String purpose;
    private String peer;
    private String sessionId;
    /**
     * Passed on to the fragment. It is 0 when the intent has no directory_id extra.
     */
    private long directoryId;
    private AttachFileManageFragment fragment;

    private void addFragment() {
        Intent intent = getIntent();
        fragment = new AttachFileManageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("purpose", purpose);
        bundle.putString("with", peer);
        bundle.putString("session_id", sessionId);
        bundle.putInt("MsgType", 4);
        bundle.putLong("directory_id", directoryId);
        // The flag extra defaults to 1, and MsgType is fixed at 4 for every instance.
        int viewMode = intent.getIntExtra("flag", 1);
        bundle.putInt("flag",viewMode);
        fragment.setArguments(bundle);
        // commitAllowingStateLoss lets the fragment be placed even after the activity state has
        // been saved, without throwing.
        getSupportFragmentManager().beginTransaction().replace(
                ViewIds.content_layout, fragment).commitAllowingStateLoss();
    }

    private void readIntentParams() {
        Intent intent = getIntent();
        if (intent != null) {
            purpose = intent.getStringExtra("purpose");
            peer = intent.getStringExtra("with");
            // With no peer, the method returns early, leaving sessionId null and directoryId 0 for
            // the fragment's arguments.
            if (TextUtils.isEmpty(peer)) {
                Log.w("AttachManageActivity", "with is null.");
                return;
            }
            directoryId = intent.getLongExtra("directory_id", 0);
            // Prefers the existing session's id. If there is no session or its id is empty, a new
            // id is generated for the peer.
            AKSessionBean session = SessionManager.getInstance().getAKSession(peer);
            if (session!=null)
                sessionId = session.getSessionId();
            if (TextUtils.isEmpty(sessionId))
                sessionId = SessionManager.getInstance().generateSessionID(peer);
            Log.i("AttachManageActivity", "sessionId:" + sessionId);
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onRightMenuClick(View v) {
        // Relies on fragment, which addFragment sets during init.
        fragment.onClickRightMenu(v);
    }

    private void init() {
        backText = (TextView) findViewById(ViewIds.tv_title_back);
        backText.setOnClickListener(this::onBackClick);
        selectOrCancelText = (TextView) findViewById(ViewIds.select_or_cancel_tv);
        selectOrCancelText.setOnClickListener(this::onRightMenuClick);
        readIntentParams();
        addFragment();
    }

    private void onSecurityChanged() {
        finishWhenUnSe();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void doChange(int lastIndex, int i) {
    }

    public AttachFileManageAdapter.ViewHolder getViewHolderByPos(int pos) {
        return fragment.getViewHolderByPos(pos);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(LayoutRes2.attach_manage_activity);
            init();
            // Registered only after init succeeds. A failure earlier closes the activity instead.
            getIBaseActivity().registerSecurityChangedListener(this::onSecurityChanged);
        } catch (Exception e) {
            Log.w("AttachManageActivity", "AttachManageActivity onCreate");
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TypedValueResult ret) {
        // A type mismatch is only logged. The value check below still runs for every
        // TypedValueResult.
        if (!AttachFileManageFragment.class.toString().equals(ret.getType())) {
            Log.i("AttachManageActivity", "refresh action not for me:" + ret.getType());
        }
        // When the value is articleTitle, the result text becomes the right-menu text.
        if("articleTitle".equals(ret.getValue())){
            selectOrCancelText.setText(ret.getResult());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the security check every time the screen comes back to the front.
        onSecurityChanged();
        // The guard avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JsonArrayHolder holder) {
        fragment.reMoveObject(holder);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatMessageFlags flags) {
        fragment.refreshView4NewData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ThumbDownloadOverEvent event) {
        fragment.handleThumbLoadOverEvent(event);
    }
}
