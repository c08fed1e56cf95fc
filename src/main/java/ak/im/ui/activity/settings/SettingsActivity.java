/*
 * Runs the app's settings screen: it wires each row to a sub-screen, shows the version with an
 * update marker, and runs two background jobs, cache measuring and clearing, and manual log
 * upload. Cache clearing is a chain: click, storage-permission check, sizes computed on an io
 * thread, a confirmation dialog with totals, then deletion on an io thread. One dialog object
 * carries the whole chain, from spinner to result. Log upload reports back through EventBus,
 * handled by the onEventMainThread overloads, which share the progressDialog and progressBar
 * fields. Registration happens in init and is undone in onDestroy, and an instance restored from
 * saved state finishes at once without building its views.
 */
package ak.im.ui.activity.settings;

import ak.application.AKApplication;
import ak.im.DebugActivity;
import ak.im.module.AKCDiscoverInstance;
import ak.im.module.ServerNetInfo;
import ak.im.module.UpdateBean;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UpdateManager;
import ak.im.ui.activity.AKTestActivity;
import ak.im.ui.activity.ChangeAccountActivity;
import ak.im.ui.activity.SettingAccountActivity;
import ak.im.ui.activity.SettingGeneralActivity;
import ak.im.ui.activity.SwipeBackActivity;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.StringUtils2;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.ValueConverter;
import ak.view.AKeyDialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.jakewharton.rxbinding2.view.RxView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import ak.im.event.SettingsVersionRefreshEvent;
import ak.im.event.UploadFailedEvent;
import ak.im.event.SupportChangeEvent;
import ak.im.event.PercentHolder;
import ak.im.event.UrlHolder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import ak.im.schedule.Schedulers;

import app.res.DrawableRes2;
import app.res.ViewIds;
import app.res.LayoutRes2;
import app.res.StringIds;

import app.crypto.CryptoFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import observer.ResultObserver;

/**
 * Relies on members inherited from SwipeBackActivity: context, mAbnormalStart, doNotRefreshTitle
 * and getIBaseActivity(), which supplies the wait dialog, hint dialog and RxPermissions.
 */
public class SettingsActivity extends SwipeBackActivity {

    private View backButton;
    private View feedbackText;
    private TextView versionText;
    private TextView aboutAsimText;
    /**
     * Upload progress dialog. The first PercentHolder event creates it, and the success or failure
     * event resets it to null, so the next upload builds a fresh one. The cache-clearing code uses
     * its own local dialogs, not this field.
     */
    private AKeyDialog progressDialog;
    /**
     * Bar inside progressDialog, assigned only when that dialog is created; later PercentHolder
     * events write progress to it.
     */
    private NumberProgressBar progressBar;
    private View uploadBugView;
    private View securitySettingText;
    private View chatSetText;
    private View systemSetText;
    /**
     * Kept as a field because clickPrivacyRow forwards clicks to it, so init must have set it
     * before any click arrives.
     */
    private View privacySettingText;

    /**
     * Byte counts produced by the size calculation; totalSize is always dataSize plus logSize,
     * e.g. 3 MB data and 1 MB log give 4 MB.
     */
    public static class CacheSize {
        long dataSize;
        long logSize;
        long totalSize;
    }

    /**
     * Called after init in onCreate. The privacy row here goes through privacySettingText, which
     * init assigns, so the order of these two calls matters.
     */
    private void bindClickListeners() {
        findViewById(ViewIds.new_account_layout).setOnClickListener(this::openAccountSetting);
        findViewById(ViewIds.new_general_layout).setOnClickListener(this::openGeneralSetting);
        findViewById(ViewIds.new_privacy_layout).setOnClickListener(this::clickPrivacyRow);
        findViewById(ViewIds.new_notifications_layout).setOnClickListener(this::openNotificationSetting);
    }

    /**
     * Runs inside Observable.create on an io thread and emits exactly one CacheSize, then
     * completes. Any exception thrown by the folder scans is routed by Observable.create to the
     * observer's onError, which closes the spinner.
     */
    private static void calculateCacheSize(ObservableEmitter<CacheSize> emitter) throws Exception {
        List<String> necessaryFolderName = new ArrayList<>();
        // This name list is passed only with the global cache path; the other three folders are
        // measured with null.
        necessaryFolderName.add("ak-avatarUrl");

        // 指定路径下面的文件夹
        long size = MessageManager.calculateFolderSize(FileUtil.getGlobalCachePath(), necessaryFolderName);

        long size2 = MessageManager.calculateFolderSize(FileUtil.getUserRootPath(), null);

        long size3 = MessageManager.calculateFolderSize(FileUtil.getSandBoxPath(), null);

        long size4 = MessageManager.calculateFolderSize(FileUtil.getGlobalLogPath(), null);


        CacheSize cacheSize = new CacheSize();
        // Data groups global cache, user root and sandbox, while logs are counted apart. For
        // example, 10,000 + 20,000 + 5,000 gives 35,000 data bytes, and a 2,000-byte log folder
        // makes the total 37,000.
        cacheSize.dataSize = size + size2 + size3;
        cacheSize.logSize = size4;
        cacheSize.totalSize = size4 + cacheSize.dataSize;

        emitter.onNext(cacheSize);
        emitter.onComplete();
    }

    /**
     * Shows a spinner at once, then takes one of three paths by permission state; the Rx
     * subscriptions here are not kept.
     */
    @SuppressLint("CheckResult")
    private void showClearCacheDialog() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        View progressBar = inflater.inflate(LayoutRes2.dialog_progressbar_hor, null);

        // Local dialog shadowing the field. doClearCache later reuses it for deletion progress, so
        // it stays separate from the upload dialog.
        final AKeyDialog progressDialog = new AKeyDialog(context);
        progressDialog.setCanceledOnTouchOutside(false).setView(progressBar).show();
        ResultObserver<CacheSize> subscriber = new ResultObserver<CacheSize>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                e.printStackTrace();
                Log.e("SettingsActivity", "search cache error when clear cache");
                progressDialog.dismiss();
            }


            @Override
            public void onNext(CacheSize size) {
                if (size != null) {
                    // The spinner closes before the confirmation dialog shows; the same object is
                    // shown again by doClearCache if the user confirms.
                    progressDialog.dismiss();

                    final AKeyDialog dialog = new AKeyDialog(context);
                    // Title carries the total; the message below carries the data and log parts
                    // separately, each formatted by longSizeToStr.
                    dialog.setTitle(LocalizedStringUtil.getString(context, StringIds.dialog_clearcache_total_size, FileUtil.longSizeToStr(size.totalSize)));
                    String dataSize = FileUtil.longSizeToStr(size.dataSize);
                    String logSize = FileUtil.longSizeToStr(size.logSize);
                    String message = LocalizedStringUtil.getString(context, StringIds.dialog_clearcache_end_tip, dataSize, logSize);
                    dialog.setMessage(message);
                    dialog.setCanceledOnTouchOutside(true)
                            .setPositiveButton(LocalizedStringUtil.getString(context, StringIds.confirm), view -> {
                                dialog.dismiss();
                                // The confirmation closes first, then deletion starts on the
                                // dialog saved from the measuring step.
                                doClearCache(progressDialog);
                            }).setNegativeButton(LocalizedStringUtil.getString(context, StringIds.cancel), view -> dialog.dismiss()).show();
                } else {
                    // On a null result only a warning is logged.
                    Log.w("SettingsActivity", "search result error when clean cache");
                }
            }
        };
        // Its boolean is consulted only when the permission is not already held, and decides
        // whether a runtime request may be made.
        boolean request_permission = AkeyChatUtils.handlePermissionDenied(getIBaseActivity(), LocalizedStringUtil.getString(context, StringIds.boxtalk_request_store, AKApplication.getAppName()), Manifest.permission.READ_EXTERNAL_STORAGE, true);
        if (AkeyChatUtils.judgeThePermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Scanning runs on the io scheduler, whatever the operator order, and results are
            // delivered on the main thread, where the dialogs are touched.
            Observable.create(SettingsActivity::calculateCacheSize).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(subscriber);
        } else if (request_permission) {
            RxPermissions rxPermissions = getIBaseActivity().getRxPermissions();

            Observable<Boolean> observable;
            // From API 33 the media read permissions are requested in place of the storage pair.
            // RxPermissions emits one Boolean that is true only if every requested permission is
            // granted.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                // 13+ （API 33）using
                observable = rxPermissions.request(
                        android.Manifest.permission.READ_MEDIA_IMAGES,
                        android.Manifest.permission.READ_MEDIA_VIDEO
                );
            } else {
                // 12- （API 32 or lower）using
                observable = rxPermissions.request(
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                );
            }

            observable.subscribe(granted -> onStoragePermissionResult(subscriber, progressDialog, granted));
        } else {
            // Neither held nor requestable, so the spinner is simply closed.
            progressDialog.dismiss();
        }
    }

    /**
     * Same computation and emission as calculateCacheSize, used on the path after a runtime grant.
     */
    private static void calculateCacheSizeOnGranted(ObservableEmitter<CacheSize> emitter) throws Exception {
        List<String> necessaryFolderName = new ArrayList<>();
        necessaryFolderName.add("ak-avatarUrl");

        long size = MessageManager.calculateFolderSize(FileUtil.getGlobalCachePath(), necessaryFolderName);
        long size2 = MessageManager.calculateFolderSize(FileUtil.getUserRootPath(), null);
        long size3 = MessageManager.calculateFolderSize(FileUtil.getSandBoxPath(), null);
        long size4 = MessageManager.calculateFolderSize(FileUtil.getGlobalLogPath(), null);

        CacheSize cacheSize = new CacheSize();
        cacheSize.dataSize = size + size2 + size3;
        cacheSize.logSize = size4;
        cacheSize.totalSize = size4 + cacheSize.dataSize;

        emitter.onNext(cacheSize);
        emitter.onComplete();
    }

    /**
     * Continues the permission path: on a grant it starts the measurement with the caller's
     * observer, and on a denial it closes the spinner that showClearCacheDialog opened.
     */
    private static void onStoragePermissionResult(ResultObserver<CacheSize> subscriber,
                                                  AKeyDialog progressDialog,
                                                  Boolean granted) throws Exception {
        if (granted) {
            Observable.create(SettingsActivity::calculateCacheSizeOnGranted)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(subscriber);
        } else {
            progressDialog.dismiss();
        }
    }

    private void openChatSettings(View view) {
        Intent chatSetIntent = new Intent();
        chatSetIntent.setClass(context, ChatSettingActivity.class);
        startActivity(chatSetIntent);
    }

    private void openSystemSettings(View view) {
        Intent systemSetIntent = new Intent();
        systemSetIntent.setClass(context, SystemSettingActivity.class);
        startActivity(systemSetIntent);
    }

    private void onCleanCacheClick(View view) {
        showClearCacheDialog();
    }

    private void openChangeAccount(View view) {
        startActivity(new Intent(this, ChangeAccountActivity.class));
    }

    /**
     * Looks up the discovery instance for the current server id and opens DebugActivity with the
     * text of the server net info entry that getBestAccessServerNetInfo() selects, under the
     * "text" extra. Nothing happens if no instance is found.
     */
    private void showServerNetDebug(View view) {
        String server_name = AppConfigManager.getInstance().getServerId();
        AKCDiscoverInstance aInstance = AKCDiscoverInstance.Companion.queryDiscoverInstanceBy(server_name);
        if (aInstance != null) {
            ServerNetInfo currentServerNetInfo = aInstance.getServer_net_info().get(aInstance
                    .getBestAccessServerNetInfo());
            Intent intent = new Intent(this, DebugActivity.class);
            intent.putExtra("text", currentServerNetInfo.toString());
            startActivity(intent);
        }
    }

    private void openTestActivity(View view) {
        startActivity(new Intent(this, AKTestActivity.class));
    }

    /**
     * Observer of the update LiveData. A non-null bean with a nonzero upgrade flag that is not
     * hidden by config shows the target version with a dot. Anything else, including null, shows
     * the current version with no drawable.
     */
    private void updateVersionHint(UpdateBean updateBean) {
        if (updateBean != null && updateBean.getUpgrade() != 0 && !AppConfigManager.getInstance().needHideUpdatePop(updateBean)) {
            versionText.setText(String.format(LocalizedStringUtil.getString(context, StringIds.settings_asim_new_version), UpdateManager.Companion.getInstance().getBigVersion(updateBean.getTargetVersion())));
            Drawable drawable = getResources().getDrawable(DrawableRes2.shape_update_dot);
            // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
            // minimum size first; without bounds it would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // 8 dp gap between dot and text, converted to pixels for the current screen density.
            versionText.setCompoundDrawablePadding(ValueConverter.dip2px(8));
            versionText.setCompoundDrawables(drawable, null, null, null);
        } else {
            versionText.setText(String.format(LocalizedStringUtil.getString(context, StringIds.settings_asim_version), AppConfigManager.getInstance().getBigVersion()));
            versionText.setCompoundDrawables(null, null, null, null);
        }
    }

    private void openMessageNotice(View view) {
        startActivity(new Intent(this, MessageNoticeSettingActivity.class));
    }

    /**
     * The string from informationOne() is handed straight to startWebActivity.
     */
    private void openSelfInformation(String userName, View view) {
        AkeyChatUtils.startWebActivity(userName, this);
    }

    private void openOtherInformation(String pageUrl, View view) {
        AkeyChatUtils.startWebActivity(pageUrl, this);
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Exit is handled by the shared helper, given this activity, its base wrapper and the
     * exit-button label.
     */
    private void onLogoutClick(View v) {
        AkeyChatUtils.handleExitProgress(this, getIBaseActivity(), LocalizedStringUtil.getString(context, StringIds.settings_exit_btn), false);
    }

    private void openAbout(View v) {
        Intent intent = new Intent();
        intent.setClass(context, AboutAPPActivity.class);
        startActivity(intent);
    }

    private void openPrivacySetting(View view) {
        Intent privacySettingIntent = new Intent();
        privacySettingIntent.setClass(context, PrivacySettingActivity.class);
        startActivity(privacySettingIntent);
    }

    /**
     * Opens a single chat with the JID built from the "customerservice" name; the other arguments
     * are null.
     */
    private void openCustomerService(View v) {
        AkeyChatUtils.startChatActivity(this,
                StringUtils2.getJidByName("customerservice"),
                null,
                "single",
                null);
    }

    /**
     * 隐私与安全
     */
    private void openSecuritySetting(View view) {
        Intent securitySettingIntent = new Intent();
        securitySettingIntent.setClass(context, SecuritySettingActivity.class);
        startActivity(securitySettingIntent);
    }

    /**
     * 账号设置
     */
    private void openAccountSetting(View v) {
        startActivity(new Intent(this, SettingAccountActivity.class));
    }

    /**
     * 通用设置
     */
    private void openGeneralSetting(View v) {
        startActivity(new Intent(this, SettingGeneralActivity.class));
    }

    /**
     * 隐私与安全
     */
    private void clickPrivacyRow(View v) {
        // Forwards to the older privacy row, so both rows end up in openPrivacySetting.
        privacySettingText.performClick();
    }

    /**
     * 通知
     */
    private void openNotificationSetting(View v) {
        startActivity(new Intent(this, MessageNoticeSettingActivity.class));
    }

    /**
     * requestWindowFeature must run before any content is added, hence before super.onCreate and
     * setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getIBaseActivity().requestFullScreenAndLayoutStable(true);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            Log.d("SettingsActivity", "savedInstanceState!=null");
            // Marks the restored start so onDestroy skips dismissing the wait dialog, since init
            // never ran.
            mAbnormalStart = true;
            finish();
        } else {
            mAbnormalStart = false;
            setContentView(LayoutRes2.settings);
            init();
            bindClickListeners();
        }
    }

    /**
     * Deletes the children of the global cache, user root and log folders but keeps the folders,
     * then deletes the sandbox path itself. It then sets the crypto master key to null and
     * rebuilds the user data folder for the current username.
     */
    private static void clearAppData(ObservableEmitter<String> emitter) throws Exception {
        File dir = new File(FileUtil.getGlobalCachePath());
        File[] files = dir.listFiles();
        for (File file : files) {
            FileUtil.deleteFile(file);
        }

        File dir2 = new File(FileUtil.getUserRootPath());
        File[] files2 = dir2.listFiles();
        for (File file : files2) {
            FileUtil.deleteFile(file);
        }

        File dir3 = new File(FileUtil.getGlobalLogPath());
        File[] files3 = dir3.listFiles();
        for (File file : files3) {
            FileUtil.deleteFile(file);
        }

        FileUtil.deleteFile(FileUtil.getSandBoxPath());

        CryptoFile.getInstance().setMasterkey(null);

        FileUtil.initUserDataFolder(AppConfigManager.getInstance().getUsername(), false);

        // "success" is emitted first, and the two-second sleep on the io thread keeps the finished
        // view up before onComplete closes the dialog.
        emitter.onNext("success");
        SystemClock.sleep(2000);
        emitter.onComplete();
    }

    /**
     * Clears in-memory Glide bitmaps on the main thread first, then turns the passed dialog into a
     * titled, non-cancellable deletion progress view.
     */
    private void doClearCache(final AKeyDialog dialog) {
        GlideImageManager.getInstance().clearBitmap();
        LayoutInflater inflater = LayoutInflater.from(this);
        View progressBar = inflater.inflate(LayoutRes2.dialog_progressbar_hor, null);
        TextView title = (TextView) progressBar.findViewById(ViewIds.progressbar_title);
        TextView content = (TextView) progressBar.findViewById(ViewIds.progressbar_is_doing_something);
        title.setText(LocalizedStringUtil.getString(context, StringIds.clear_cache));
        content.setText(LocalizedStringUtil.getString(context, StringIds.dialog_processbar_delete));
        dialog.setView(progressBar).setCanceledOnTouchOutside(false).show();
        ResultObserver<String> subscriber = new ResultObserver<String>() {
            @Override
            public void onComplete() {
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                dialog.dismiss();
                Log.e("SettingsActivity", "remove cache error when clear cache");
            }

            @Override
            public void onNext(String data) {
                // Swaps in the done layout and allows outside-touch dismissal; onComplete closes
                // it about two seconds later.
                View view = LayoutInflater.from(SettingsActivity.this.context).inflate(LayoutRes2.dialog_clearcache, null);
                dialog.setCanceledOnTouchOutside(true).setView(view);
            }
        };
        // Deletion runs on io, and the three callbacks run on the main thread, where they change
        // the dialog.
        Observable.create(SettingsActivity::clearAppData).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(subscriber);
    }

    private void init() {
        // Registers for EventBus here, so the onEventMainThread handlers work only after a normal
        // start; onDestroy undoes it.
        doNotRefreshTitle = true;
        EventBus.getDefault().register(this);
        backButton = findViewById(ViewIds.tv_title_back);
        uploadBugView = findViewById(ViewIds.upload_bug);


        backButton.setOnClickListener(this::onBackClick);
        // logout
        View logOutView = findViewById(ViewIds.logout_btn);
        logOutView.setOnClickListener(this::onLogoutClick);

        aboutAsimText = (TextView) findViewById(ViewIds.about_asim_txt);
        // The about label is the localized about format filled with the app name.
        aboutAsimText.setText(String.format(LocalizedStringUtil.getString(context, StringIds.about), AKApplication.getAppName()));

        View aboutAsimLayout = findViewById(ViewIds.ll_about_asim);
        aboutAsimLayout.setOnClickListener(this::openAbout);

        versionText = (TextView) findViewById(ViewIds.tv_setting_asim_version);
        // Starts with the plain current version; updateVersionHint may replace it once the update
        // LiveData delivers a bean.
        versionText.setText(String.format(LocalizedStringUtil.getString(context, StringIds.settings_asim_version), AppConfigManager.getInstance().getBigVersion()));
        versionText.setCompoundDrawables(null, null, null, null);

        privacySettingText = findViewById(ViewIds.privacy_setting_txt);
        privacySettingText.setOnClickListener(this::openPrivacySetting);

        feedbackText = findViewById(ViewIds.feedback_asim_txt);
        feedbackText.setOnClickListener(this::openCustomerService);
        // The feedback row shows only when custom service is supported and normal feedback is not;
        // SupportChangeEvent evaluates visibility again later.
        if (AppConfigManager.getInstance().isSupportCustomService() && !AppConfigManager.getInstance().supportNormalFeedback()) {
            feedbackText.setVisibility(View.VISIBLE);
        } else {
            feedbackText.setVisibility(View.GONE);
        }

        securitySettingText = findViewById(ViewIds.security_setting_txt);
        securitySettingText.setOnClickListener(this::openSecuritySetting);

        chatSetText = findViewById(ViewIds.chat_set_txt);
        chatSetText.setOnClickListener(this::openChatSettings);

        systemSetText = findViewById(ViewIds.system_set_txt);
        systemSetText.setOnClickListener(this::openSystemSettings);

        View btn_clean_cache = findViewById(ViewIds.clean_cache);
        btn_clean_cache.setOnClickListener(this::onCleanCacheClick);
        // 上传日志
        uploadBugView.setVisibility(View.VISIBLE);

        // throttleFirst lets the first tap through and drops taps in the next second, so a double
        // tap starts one upload.
        RxView.clicks(uploadBugView).throttleFirst(1, TimeUnit.SECONDS).subscribe(
                new ResultObserver<Object>() {

                    @Override
                    public void onNext(Object o) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Wait dialog shown before the upload starts; the EventBus
                                // handlers dismiss it.
                                getIBaseActivity().showPGDialog(StringIds.please_wait);
                            }
                        });
                        // The upload runs on io. Success, failure and progress come back through
                        // EventBus (UrlHolder, UploadFailedEvent, PercentHolder), which is why onNext here
                        // is empty. Only an exception thrown here dismisses the wait dialog
                        // directly.
                        Observable.just("").map(object -> {
                            FileUtil.uploadLogFile("manual");
                            return object;
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<Object>() {
                            @Override
                            public void onError(Throwable e) {
                                Log.i("SettingsActivity", "uploadLogFile error is " + e.getMessage());
                                getIBaseActivity().dismissPGDialog();
                                e.printStackTrace();
                            }

                            @Override
                            public void onNext(Object o) {

                            }
                        });
                    }

                });

        View changeAccount = findViewById(ViewIds.changeAccount);
        changeAccount.setOnClickListener(this::openChangeAccount);

        // The about_boxtalk row is always hidden on this screen.
        findViewById(ViewIds.about_boxtalk).setVisibility(View.GONE);

        View serverNetDebug = findViewById(ViewIds.serverNetDebug);
        // The server-net debug row gets a listener only when config allows it; otherwise it is
        // hidden and stays inert.
        if (AKCAppConfiguration.INSTANCE.canShowAccessInfo()) {
            serverNetDebug.setVisibility(View.VISIBLE);
            serverNetDebug.setOnClickListener(this::showServerNetDebug);
        } else {
            serverNetDebug.setVisibility(View.GONE);
        }

        View utest = findViewById(ViewIds.utest);
        if (AKCAppConfiguration.INSTANCE.canShowTest()) {
            utest.setVisibility(View.VISIBLE);
            utest.setOnClickListener(this::openTestActivity);
        } else {
            utest.setVisibility(View.GONE);
        }

        // Bound to this activity's lifecycle, so updateVersionHint runs only while the screen is
        // active and stops on destroy.
        UpdateManager.Companion.getInstance().getUpdateBeanLiveData().observe(this, this::updateVersionHint);

        View pushView = findViewById(ViewIds.setPush);
        pushView.setOnClickListener(this::openMessageNotice);
        // Both strings are read once here and captured by the click lambdas below, so later config
        // changes do not reach them.
        String userName = AKCAppConfiguration.INSTANCE.informationOne();
        String pageAddressTwo = AKCAppConfiguration.INSTANCE.informationTwo();
        findViewById(ViewIds.information_self).setOnClickListener(view -> openSelfInformation(userName, view));
        findViewById(ViewIds.information_other).setOnClickListener(view -> openOtherInformation(pageAddressTwo, view));
    }


    @Override
    public void onDestroy() {
        // The wait dialog is dismissed only after a normal start, since a restored start never
        // built the screen.
        if (!mAbnormalStart) {
            getIBaseActivity().dismissPGDialog();
        }
        // Unregisters before super.onDestroy, so no event reaches handlers that touch views of a
        // destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SettingsVersionRefreshEvent key) {
        versionText.setText(String.format(LocalizedStringUtil.getString(context, StringIds.settings_asim_version), AppConfigManager.getInstance().getBigVersion()));
        versionText.setCompoundDrawables(null, null, null, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UrlHolder key) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        getIBaseActivity().dismissPGDialog();
        getIBaseActivity().showHintDialog(LocalizedStringUtil.getString(context, StringIds.up_log_success));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PercentHolder key) {
        if (progressDialog == null) {
            progressDialog = new AKeyDialog(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(LayoutRes2.download_progress_layout, null);

            progressBar = (NumberProgressBar) view.findViewById(ViewIds.number_progress_bar);
            TextView title = (TextView) view.findViewById(ViewIds.download_title);
            title.setText(LocalizedStringUtil.getString(context, StringIds.up_log_to_qiniu));
            progressDialog.setContentView(view).setCanceledOnTouchOutside(false).show();
        } else {
            progressBar.setProgress(key.getPrecent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UploadFailedEvent key) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        getIBaseActivity().dismissPGDialog();
        getIBaseActivity().showHintDialog(LocalizedStringUtil.getString(context, StringIds.up_log_failed));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SupportChangeEvent event) {
        if (AppConfigManager.getInstance().isSupportCustomService() && !AppConfigManager.getInstance().supportFeedback()) {
            feedbackText.setVisibility(View.VISIBLE);
        } else {
            feedbackText.setVisibility(View.GONE);
        }
    }


}
