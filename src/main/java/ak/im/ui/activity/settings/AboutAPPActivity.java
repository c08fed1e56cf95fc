package ak.im.ui.activity.settings;

import ak.application.AKApplication;
import ak.im.FeedBackActivity;
import ak.im.module.UpdateBean;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UpdateManager;
import ak.im.ui.activity.SwipeBackActivity;
import ak.im.ui.activity.WebViewActivity;
import im.ui.view.UpdateDialog;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.DateUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.ValueConverter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import event.VersionInfoResetEvent;

import ak.im.flavor.FlavorConfigKt;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import io.reactivex.Observable;

import ak.im.schedule.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AboutAPPActivity extends SwipeBackActivity {

    private TextView versionView;
    private View serviceTermsView;
    private TextView titleBackView = null, asimNameView = null;
    private TextView appVerView=null;
    private boolean shouldCheckVersion = false;

    /**
     * When true, the next upgrade notification also opens the UpdateDialog once and then clears
     * the flag; it also lets the row show the new version even when AppConfigManager asks to hide
     * the update prompt.
     */
    private boolean pendingAutoShowUpdate=false;

    private UpdateDialog updateDialog;

    /**
     * Counts avatar taps; the fifth tap reveals the full version string and resets the count to
     * zero.
     */
    private int versionClickCount=0;

    /**
     * Runs on the main thread one second after setup when the screen was opened for a version
     * check; the Long is the timer's tick value and is ignored.
     */
    private void onDelayedVersionCheck(Long aLong) throws Exception {
        openGooglePlay();
    }

    /**
     * A null bean or upgrade 0 counts as up to date. Example: upgrade 1 with needHideUpdatePop
     * false shows the target's big version and the dot; the same bean with needHideUpdatePop true
     * falls back to the installed version unless pendingAutoShowUpdate is set.
     */
    private void onUpdateBeanChanged(UpdateBean it) {
        if (it!=null&&it.getUpgrade()!=0&&(!AppConfigManager.getInstance().needHideUpdatePop(it)||
                pendingAutoShowUpdate)){
            versionView.setText(String.format(LocalizedStringUtil.getString(context, StringIds.settings_asim_new_version),
                    UpdateManager.Companion.getInstance().getBigVersion(it.getTargetVersion())));
            Drawable unreadDrawable=getResources().getDrawable(DrawableRes2.shape_update_dot);
            // setCompoundDrawables draws nothing without bounds, so the drawable's own minimum
            // size is applied first.
            unreadDrawable.setBounds(0, 0, unreadDrawable.getMinimumWidth(), unreadDrawable.getMinimumHeight());
            versionView.setCompoundDrawablePadding(ValueConverter.dip2px(8.0F));
            versionView.setCompoundDrawables(unreadDrawable, null, null, null);
            if (pendingAutoShowUpdate){
                if (updateDialog==null){
                    updateDialog=new UpdateDialog(getIBaseActivity());
                }
                updateDialog.init(true,true);
                pendingAutoShowUpdate=false;
                // Records in UpdateManager that the automatic prompt has already been shown.
                UpdateManager.Companion.getInstance().setHasShownAuto(true);

            }
        }else {
            versionView.setText(String.format(LocalizedStringUtil.getString(context, StringIds.settings_asim_version),
                    AppConfigManager.getInstance().getBigVersion()));
            versionView.setCompoundDrawables(null, null, null, null);
        }
    }

    private void onGoodRateClick(Dialog dialog,View v){
        dialog.dismiss();
        AkeyChatUtils.goToMarket(this);
    }

    private void onBeianClick(View view) {
        String url = "https://beian.miit.gov.cn";
        AkeyChatUtils.startOutsideWeb(url,this);
    }

    private void openGooglePlay() {
        AkeyChatUtils.goToGooglePlay(this);
    }

    @SuppressLint("CheckResult")
    private void init() {
        serviceTermsView = findViewById(ViewIds.service_terms);
        titleBackView = findViewById(ViewIds.tv_title_back);
        asimNameView = findViewById(ViewIds.asim_name_tv);
        versionView = findViewById(ViewIds.tv_about_asim_version);
        versionView.setText(String.format(LocalizedStringUtil.getString(context, StringIds.settings_asim_version),
                AppConfigManager.getInstance().getBigVersion()));
        versionView.setCompoundDrawables(null, null, null, null);

        asimNameView.setText(AKApplication.getAppName());
        if (AppConfigManager.getInstance().isProjectMode()) {
            String old = asimNameView.getText().toString().trim();
            asimNameView.setText(old + LocalizedStringUtil.getString(context, StringIds.x_project_mode_x));
        }

        titleBackView.setOnClickListener(this::onBackClick);
        View rl_update_ver = findViewById(ViewIds.ll_update_ver);
        // The row is hidden when in-app upgrade is not allowed, but its click listener is still
        // attached.
        if (!AKCAppConfiguration.INSTANCE.canInAppUpgrade()){
            rl_update_ver.setVisibility(View.GONE);
        }
        rl_update_ver.setOnClickListener(this::onUpdateClick);
        View vib_featureIntroduceTxt = findViewById(ViewIds.feature_introduce_txt);
        vib_featureIntroduceTxt.setOnClickListener(this::onFeatureClick);
        TextView tvAgreement = findViewById(ViewIds.tv_agreement);
        int year = DateUtils.getYear(DateUtils.getRightTime());
        int i = year - 2024;
        String yearStr = year +"";
        if (i > 0){
            yearStr = "2024-" +yearStr;
        }else {
            yearStr = "2024";
        }
        tvAgreement.setText(LocalizedStringUtil.getString(context,StringIds.agreement_bases_bonchat,yearStr));
        // 隐藏功能简介入口
        vib_featureIntroduceTxt.setVisibility(View.GONE);
        serviceTermsView.setOnClickListener(this::onServiceTermsClick);
        findViewById(ViewIds.tv_privacy).setOnClickListener(this::onPrivacyClick);
        appVerView=findViewById(ViewIds.app_ver_txt);
        // These suffixes appear only in the long version text revealed by avatar taps: "-D" for
        // debug builds and "-normal" for two of the flavors.
        String debugPostfix = AKApplication.isAppDebug() ? "-D" : "";
        String flavorPostfix = FlavorConfigKt.isFlavor("enterprise")||
                FlavorConfigKt.isFlavor("carrot") ? "-normal" : "";
        String appEnName=LocalizedStringUtil.getString(context,StringIds.app_en_name_in_version);
        String versionTxt=AppConfigManager.getInstance().getVersion();
        String bigVer=AppConfigManager.getInstance().getBigVersion();
        int buildVersionNumber = AKApplication.getAppVersionCode();
        // Values are captured once here, so the long text reflects the configuration at init time.
        findViewById(ViewIds.user_avatar_img).setOnClickListener(v->onAvatarClick(appEnName,bigVer,versionTxt,buildVersionNumber,debugPostfix,flavorPostfix,v));
        appVerView.setText(appEnName+" "+bigVer);
        //关于界面  检查版本更新入口 purpose 为 "check_app_ver"
        String appVersionEntrance = getIntent().getStringExtra("purpose");
        // A missing or different purpose extra skips the delayed store redirect.
        if ("check_app_ver".equals(appVersionEntrance)) {
            shouldCheckVersion = true;
            // The timer ticks on the io scheduler and is observed on the main thread, where
            // openGooglePlay starts the store screen.
            Observable.timer(1L, TimeUnit.SECONDS,Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onDelayedVersionCheck);
        }
        // Using this activity as lifecycle owner means updates arrive only while it is active and
        // stop after it is destroyed.
        UpdateManager.Companion.getInstance().getUpdateBeanLiveData().observe(this, this::onUpdateBeanChanged);
        findViewById(ViewIds.to_rate).setOnClickListener(this::showRateDialog);
        findViewById(ViewIds.btn_down_load_desktop).setOnClickListener(this::onDownloadDesktopClick);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onBadRateClick(Dialog dialog, View view){
        dialog.dismiss();
        Intent intent = new Intent(this,FeedBackActivity.class);
        startActivity(intent);
    }

    private static void onCancelRateClick(Dialog dialog, View view){
        dialog.dismiss();
    }

    /**
     * The transparent window background lets the layout's own shape show. Good opens the market,
     * bad opens feedback and cancel only dismisses; every choice closes the dialog first.
     */
    private void showRateDialog(View v){
        Dialog dialog=new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View view=getLayoutInflater().inflate(LayoutRes2.rate_layout_dialog,null);
        view.findViewById(ViewIds.good).setOnClickListener(e->onGoodRateClick(dialog,e));
        view.findViewById(ViewIds.bad).setOnClickListener(e->onBadRateClick(dialog,e));
        view.findViewById(ViewIds.cancel).setOnClickListener(e->onCancelRateClick(dialog,e));
        dialog.setContentView(view);
        dialog.show();
    }

    private void onDownloadDesktopClick(View v) {
        // The download URL carries the lowercase interface language, a product tag and the current
        // time as query parameters, so the time value differs on each open.
        AkeyChatUtils.startWebActivity(AKCAppConfiguration.INSTANCE.downloadDesktopPage() + "?lang=" + AkeyChatUtils.getLanForInterface().toLowerCase()  + "&product=bonchat" + "&t=" + DateUtils.getRightTime(), this);
    }

    private void onUpdateClick(View v){
        openGooglePlay();
    }
    /**
     * The three WebView entries differ only in the purpose extra passed to WebViewActivity.
     */
    private void onFeatureClick(View v) {
        Intent featuresIntent = new Intent(context, WebViewActivity.class);
        featuresIntent.putExtra("purpose", "0a9605c6e4f5d5b4");
        startActivity(featuresIntent);
    }

    private void onServiceTermsClick(View v) {
        Intent in = new Intent(context, WebViewActivity.class);
        in.putExtra("purpose", "62c151646774c20e");
        startActivity(in);
    }

    private void onPrivacyClick(View view) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("purpose", "234fr56gce5gc5t5");
        startActivity(intent);
    }

    /**
     * At counts 0 to 3 a tap only increments the count and keeps the short "name bigVer" text. At
     * count 4, which is the fifth tap, the text becomes name, versionTxt, a dash, the build code
     * and both suffixes, for example "name 1.2.3-120-D" for build 120 in debug, and the count
     * starts over.
     */
    private void onAvatarClick(String appEnName,
                               String bigVer,
                               String versionTxt,
                               int buildVersionNumber,
                               String verPostfix,
                               String ver_postfix,
                               View v) {
        if (versionClickCount<4){
            versionClickCount++;
            appVerView.setText(appEnName+" "+bigVer);
        }else{
            appVerView.setVisibility(View.VISIBLE);
            appVerView.setText(appEnName+" " +versionTxt+"-"+buildVersionNumber+verPostfix+ver_postfix);
            versionClickCount=0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and full-screen request must come before super.onCreate and
        // setContentView, because requestWindowFeature throws once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getIBaseActivity().requestFullScreenAndLayoutStable(true);
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes2.activity_about_app);
        init();

        TextView tv_custom_phone = findViewById(ViewIds.custom_phone);
        String phone = AKCAppConfiguration.INSTANCE.hotline();

        // An empty hotline hides the row rather than showing the label with no number.
        if (phone.length() == 0){
            tv_custom_phone.setVisibility(View.GONE);
        }else {
            tv_custom_phone.setText(LocalizedStringUtil.getString(context,StringIds.custom_phone,phone));
        }
        String record = "";
        TextView beianLayout = findViewById(ViewIds.record_number);
        // Only the listed flavors get a record text. For all others it stays empty and the view is
        // hidden, though its click listener is still attached.
        if (FlavorConfigKt.isFlavor("enterprise")) {
            record = "ICP 备案号：浙ICP备15007747号-52A";
        } else if (FlavorConfigKt.isFlavor("boxtalk")) {
            record = "ICP 备案号：浙ICP备15007747号-53A";
        } else if (FlavorConfigKt.isFlavor("gov")) {
            record = "ICP 备案号：浙ICP备15007747号-54A";
        } else if (FlavorConfigKt.isFlavor("anxintong")) {
            record = "ICP 备案号：浙ICP备15007747号-55A";
        } else if (FlavorConfigKt.isFlavor("carrot")) {
            record = "ICP 备案号：浙ICP备15007747号-56A";
        } else if (FlavorConfigKt.isFlavor("zenchat")) {
            record = "ICP 备案号：浙ICP备2024058909号-3A";
        }
        beianLayout.setText(record);
        if (TextUtils.isEmpty(record))
            beianLayout.setVisibility(View.GONE);
        beianLayout.setOnClickListener(this::onBeianClick);
        EventBusUtils.register(this);
        doNotRefreshTitle=true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog exists only if the auto-show path ran; dismissing it here keeps it from
        // outliving the activity.
        if (updateDialog!=null){
            updateDialog.dismissAll();
        }
        EventBusUtils.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VersionInfoResetEvent e) {
        versionView.setText(String.format(LocalizedStringUtil.getString(context, StringIds.settings_asim_version),
                AppConfigManager.getInstance().getBigVersion()));
        versionView.setCompoundDrawables(null, null, null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
