/*
 * Base FragmentActivity that applies the app's selected locale and, when started with
 * "start_mode_key", may set FLAG_SECURE on the window. It forwards lifecycle steps to an
 * IBaseActivity helper: create, then initDecorView and start on each start, stop, and finally
 * destroy. It also ties AutoDispose subscriptions to ON_DESTROY and clears the app-lock flag
 * whenever a result comes back.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import ak.im.sdk.manager.AppConfigManager;
import im.ui.view.AutoDisposeCapable;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.Log;
import ak.im.utils.LocaleManager;
import ak.im.utils.TimeUtils;
import ak.view.AKeyDialog;
import ak.view.AKeyPGDialog;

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
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import com.uber.autodispose.AutoDisposeConverter;

import java.util.Locale;

public class OldActivity extends FragmentActivity implements IBaseActivityHolder,
		AutoDisposeCapable {

	protected Context activityContext = null;
	protected ViewGroup contentView;
	protected AKeyPGDialog progressDialog = null;
	protected boolean isSecureStart = false;
	protected AKeyDialog dialog = null;
	/**
	 * Built with this activity and driven from the lifecycle overrides below.
	 */
	protected IBaseActivity baseActivity = new IBaseActivityImpl(this);

	@Override
	@MainThread
	@NonNull
	public <X> AutoDisposeConverter<X> bindAutoDispose() {
		// Streams bound with this converter are disposed when the activity reaches ON_DESTROY.
		return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
	}

	@Override
	public IBaseActivity getIBaseActivity() {
		return baseActivity;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("ActivitySupport", "on activity result--" + getLocalClassName());
		// 只要触发activity onactivityResult操作
		AKApplication.setIsNeedShowAppLock(false);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
		super.onApplyThemeResource(theme, resid, first);
	}

	@Override
	protected void attachBaseContext(Context base) {
		Resources resources = base.getResources();
		Configuration configuration = resources.getConfiguration();
		Locale locale = LocaleManager.getInstance(base).getCurrentLocale();
		configuration.setLocale(locale);
		Context newContext = base;
		/**
		 * 获取应用程序的资源对象，如果系统版本低于N那么直接调用资源对象的updateConfiguration函数去更新语言配置
		 * 如果版本大于N则创建一个新的语言环境
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			newContext = base.createConfigurationContext(configuration);
		} else {
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		}
		super.attachBaseContext(newContext);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window window = getWindow();
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null && intent.getBooleanExtra("start_mode_key", false)) {
			// The flag is set only for a non-debug app whose configured server is not marked
			// secure; isSecureStart records that it was set.
			if (!AKApplication.isAppDebug() && !AKCAppConfiguration.instance.isSecure(AppConfigManager
					.getInstance().getServerId())) {
				window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
				isSecureStart = true;
			}
		}
		activityContext = this;
		// The helper's create runs after activityContext is set.
		getIBaseActivity().create();
		Log.d(toString(), "onCreate on " + TimeUtils.getCurDateStr());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(toString(), "onDestroy on " + TimeUtils.getCurDateStr());
		if (progressDialog != null) {
			progressDialog = null;
		}
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
		baseActivity.destroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(toString(), "onPause on " + TimeUtils.getCurDateStr());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(toString(), "onStart on " + TimeUtils.getCurDateStr());
		// Decor setup is repeated on every start, before the helper's start.
		baseActivity.initDecorView();
		baseActivity.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(toString(), "onStop on " + TimeUtils.getCurDateStr());
		baseActivity.stop();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The content root is looked up again after each layout inflation through this overload.
		contentView = (ViewGroup) findViewById(android.R.id.content);
	}
}
