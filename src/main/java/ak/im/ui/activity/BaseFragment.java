/*
 * Common base for the app's fragments: it logs lifecycle steps, keeps the host activity as
 * `context` from onCreate, optionally marks the window FLAG_SECURE, and offers toasts and a
 * progress dialog through the BaseView interface. Toasts are not shown directly but posted as
 * ToastEvents on the event bus. bindAutoDispose ties Rx subscriptions to the fragment's
 * ON_DESTROY. newInstance maps a class name to a concrete subclass and stores the name in the
 * arguments.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import ak.im.sdk.manager.AppConfigManager;
import im.ui.view.AutoDisposeCapable;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.EventBusUtils;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;
import ak.view.AKeyPGDialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import app.fragment.ArticleListFragment;
import app.fragment.WorkspaceAppsFragment;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import com.uber.autodispose.AutoDisposeConverter;

import ak.im.event.ToastEvent;

import ak.im.adapter.BaseView;

public class BaseFragment extends Fragment implements BaseView, AutoDisposeCapable {
    /**
     * Assigned in onCreate rather than onAttach, so it is null before onCreate runs;
     * showToast(int) and showPGDialog depend on it.
     */
    protected Context context;
    /**
     * Set to true only when onCreate added FLAG_SECURE to the host window.
     */
    protected boolean secureWindow = false;
    protected AKeyPGDialog pgDialog = null;

    /**
     * Names are matched by substring, in the order written, so a name containing "SessionFragment"
     * always yields SessionFragment. Unmatched names give a plain BaseFragment. The name is stored
     * under "param1".
     */
    public static BaseFragment newInstance(String fragClassName) {
        BaseFragment baseFragment = null;
        if (fragClassName.contains(SessionFragment.class.getSimpleName())) {
            baseFragment = new SessionFragment();
        } else if (fragClassName.contains(ContactOrgArchFragment.class.getSimpleName())) {
            baseFragment = new ContactOrgArchFragment();
        } else if (fragClassName.contains(WorkspaceAppsFragment.class.getSimpleName())) {
            baseFragment = new WorkspaceAppsFragment();
        } else if (fragClassName.contains(MineFragment.class.getSimpleName())) {
            baseFragment = new MineFragment();
        } else if (fragClassName.contains(ArticleListFragment.class.getSimpleName())) {
            baseFragment = new ArticleListFragment();
        } else {
            baseFragment = new BaseFragment();
        }
        Bundle args = new Bundle();
        args.putString("param1", fragClassName);
        baseFragment.setArguments(args);
        return baseFragment;
    }

    protected void finishActivity(){
        getActivity().finish();
    }

    protected void sendIntentBroadcast(Intent intent) {
        context.sendBroadcast(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.debug("BaseFragment", "check-lifecycle-on-attach:" + this.getClass().getSimpleName()+",hash:"+hashCode());
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.debug("BaseFragment", "check-lifecycle-create-view:" + this.getClass().getSimpleName()+",hash:"+hashCode());
        // Taken before super.onCreate; the activity is already attached at this point.
        context = getActivity();
        Intent intent = getActivity().getIntent();
        super.onCreate(savedInstanceState);
        // Screenshots and screen recording are blocked only when the launching intent has
        // start_mode_key set to true, the build is not a debug build, and the current server id is
        // not reported secure by AKCAppConfiguration.
        if (intent != null &&
                intent.getBooleanExtra("start_mode_key", false) &&
                !AKApplication.isAppDebug() &&
                !AKCAppConfiguration.INSTANCE.isSecure(AppConfigManager.getInstance().getServerId())) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            secureWindow = true;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.debug("BaseFragment", "check-lifecycle-on-destroy:" + this.getClass().getSimpleName()+",hash:"+hashCode());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.debug("BaseFragment", "check-lifecycle-on-detach:" + this.getClass().getSimpleName()+",hash:"+hashCode());
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("BaseFragment", "on hidden changed:" + hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.debug("BaseFragment", "check-lifecycle-on-pause:" + this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.debug("BaseFragment", "check-lifecycle-on-resume:" + this.getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.debug("BaseFragment", "check-lifecycle-on-stop:" + this.getClass().getSimpleName());
    }

    @Override
    public void showToast(String msg) {
        // Empty messages are dropped, so nothing is posted for them.
        if (!StringUtils2.isEmptyString(msg)) {
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(msg));
        }
    }

    @Override
    public void showToast(int resId) {
        showToast(LocalizedStringUtil.getString(context, resId));
    }

    @Override
    public void showPGDialog(String title, String content) {
        showPGDialog(title, content, false);
    }

    @Override
    public void showPGDialog(String title, String content, boolean cancelable) {
        // The dialog is created once and reused. A new title replaces the old one only when it is
        // non-empty. With empty content the method returns before showing, even though the title
        // may already have been changed.
        if (pgDialog == null) {
            pgDialog = new AKeyPGDialog(context);
        }
        if (!TextUtils.isEmpty(title)) {
            pgDialog.setTitle(title);
        }
        if (TextUtils.isEmpty(content)) {
            return;
        }
        pgDialog.setHintText(content);
        pgDialog.setCancelable(cancelable);
        pgDialog.show();
    }

    @Override
    public void dismissPGDialog() {
        if (pgDialog != null && pgDialog.isShowing()) {
            pgDialog.dismiss();
        }
    }

    @MainThread
    @NonNull
    @Override
    public <X> AutoDisposeConverter<X> bindAutoDispose() {
        // Subscriptions converted with this are disposed when the fragment reaches ON_DESTROY.
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
    }
}
