/*
 * Base for the app's activities: it applies the user's chosen locale to the base context, and
 * forwards lifecycle events to an IBaseActivity delegate that handles popups, dialogs, toasts and
 * the title bar. The delegate receives create in onCreate, initDecorView then start in onStart,
 * stop in onStop and destroy in onDestroy. It also adds FLAG_SECURE for some launches and gives
 * subclasses an AutoDispose converter bound to ON_DESTROY.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import im.ui.view.AutoDisposeCapable;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.DateUtils;
import ak.im.utils.LocaleManager;
import ak.im.utils.Log;
import ak.im.utils.ScreenUtils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import com.uber.autodispose.AutoDisposeConverter;

import io.reactivex.disposables.Disposable;

public abstract class ActivitySupport extends AppCompatActivity implements IBaseActivityHolder, AutoDisposeCapable {
    private static final String TAG = "ActivitySupport";
    protected boolean isOnPaused = false;
    protected Context context = null;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Set to true only when onCreate adds FLAG_SECURE.
     */
    protected boolean mIsSecurityWindow = false;
    protected boolean mAbnormalStart = false;
    protected ViewGroup mCurrentActivityView;
    /**
     * 屏幕宽度
     */
    protected int mScreenWidth = ScreenUtils.screenWidth();
    protected boolean doNotRefreshTitle;
    protected Disposable clickDispoable;
    /**
     * Built at field initialisation, before onCreate, so getIBaseActivity never returns null.
     */
    protected IBaseActivity mDelegateIBaseActivity = new IBaseActivityImpl(this);

    /**
     *  重写此方法设置语言
     * @param newBase 上下文
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Context targetContext = newBase;
        // The locale is written into the resources' own Configuration object; from API 24 a new
        // configured context is created from it, and older versions update the resources in place.
        Configuration configuration = targetContext.getResources().getConfiguration();
        LocaleManager lm = LocaleManager.getInstance(targetContext);
        configuration.setLocale(lm.getCurrentLocale());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            targetContext = newBase.createConfigurationContext(configuration);
        } else {
            Resources resources = targetContext.getResources();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        super.attachBaseContext(targetContext);
    }

    @Override
    @MainThread
    @NonNull
    public <X> AutoDisposeConverter<X> bindAutoDispose() {
        // Streams using this converter are disposed when the activity reaches ON_DESTROY.
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
    }

    protected void finishWhenUnSe() {
        // Finishes only when AKeyManager.isSecurity reports false.
        if (!AKeyManager.isSecurity()) {
            finish();
        }
    }

    @Override
    public IBaseActivity getIBaseActivity() {
        return mDelegateIBaseActivity;
    }

    protected long getRightTime() {
        return ((AKApplication) getApplication()).getRightTime();
    }

    public void hideProgress() {
        mDelegateIBaseActivity.dismissPGDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "on activity result--" + this.getLocalClassName());
        // The app-lock flag is cleared whenever any result returns, before the subclass handles
        // it.
        AKApplication.setIsNeedShowAppLock(false);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        super.onApplyThemeResource(theme, resid, first);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context is set before super.onCreate so it is available to anything that runs during
        // creation.
        context = this;
        Window window = getWindow();
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The secure flag needs all of these: the chat type is not "feedback", start_mode_key is
        // true, the build is not a debug build, and AKCAppConfiguration does not mark the current
        // server id as secure.
        if(!"feedback".equals(intent.getStringExtra("message.prop.chattype"))) {
            final boolean isPresonSpaceLockIntend = intent.getBooleanExtra("start_mode_key", false);
            if (isPresonSpaceLockIntend && !AKApplication.isAppDebug()
                    && !AKCAppConfiguration.instance.isSecure(AppConfigManager.getInstance().getServerId())) {
                // block screenshots of this window
                window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                mIsSecurityWindow = true;
            }
        }
        getIBaseActivity().create();
        Log.d(this.toString(), "onCreate on " + DateUtils.getCurDateStr());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(this.toString(), "onDestroy on " + DateUtils.getCurDateStr());
        mDelegateIBaseActivity.destroy();
        // A click subscription set by a subclass is disposed here; when it is null, nothing
        // happens.
        if (clickDispoable != null) clickDispoable.dispose();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(this.toString(), "onPause on " + DateUtils.getCurDateStr());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subclasses set doNotRefreshTitle to keep their own title and status bar from being reset
        // on every resume.
        if (!doNotRefreshTitle) getIBaseActivity().refreshTitleAndStatusBar();
        Log.d(this.toString(), "onResume on " + DateUtils.getCurDateStr());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(this.toString(), "onStart on " + DateUtils.getCurDateStr());
        // The decor view is initialised on every start, before the delegate's start.
        mDelegateIBaseActivity.initDecorView();
        mDelegateIBaseActivity.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(this.toString(), "onStop on " + DateUtils.getCurDateStr());
        mDelegateIBaseActivity.stop();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Keeps the content root for subclasses after each layout inflation.
        mCurrentActivityView = findViewById(android.R.id.content);
    }

    public void startCreateAnimation(){
        // Fades the whole window in from fully transparent to opaque over 500 ms.
        final ObjectAnimator alpha = ObjectAnimator.ofFloat(getWindow().getDecorView(), "alpha", 0, 1);
        alpha.setDuration(500);
        alpha.start();
    }
}
