/*
 * Shows the system settings screen, with a font size entry, a language entry and an inline
 * language list that can replace them. The inline list keeps the highlighted choice in
 * currentLanguage, which doubles as the index into langIcons. The choice is stored only when it is
 * saved. saveLanguage stores it, applies it to the locale, rebuilds the other open activities, and
 * finishes after one second. onResume starts or cancels the background job service depending on
 * the battery optimization state, then tints the title bar for secure or normal mode.
 */
package ak.im.ui.activity.settings;

import ak.application.AKApplication;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.ChangeLanguageActivity;
import ak.im.ui.activity.FontSizeActivity;
import ak.im.ui.activity.SwipeBackActivity;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.LocaleManager;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import ak.im.event.LanguageChangedEvent;

import ak.im.flavor.FlavorConfigKt;

import io.reactivex.Observable;

import observer.ResultObserver;

import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class SystemSettingActivity extends SwipeBackActivity {
    private TextView fontSizeButton;
    private TextView backButton;
    private View lanLayout;
    private View lanSettingButton;
    /**
     * Index of the highlighted language row: 0 is lan_system, then 1 to 4 are lan_cn, lan_hk,
     * lan_en and lan_vn. The select handlers change only this field and the icons; nothing is
     * stored until saveLanguage runs.
     */
    int currentLanguage = 0;
    private View lanSaveButton;
    /**
     * Check icons that run in parallel with the five rows, so currentLanguage picks the one that
     * should be visible.
     */
    View[] langIcons = new View[5];
    /**
     * Set to true only while the body of onResume runs.
     */
    boolean inResume;

    private void init(){
        backButton = findViewById(ViewIds.tv_title_back);
        backButton.setOnClickListener(this::onBackClick);

        fontSizeButton = findViewById(ViewIds.font_size);
        fontSizeButton.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(context, FontSizeActivity.class);
            startActivity(intent);
            }
        });
        lanLayout= findViewById(ViewIds.lan_layout);
        lanSettingButton= findViewById(ViewIds.lan_setting);
        lanSaveButton= findViewById(ViewIds.lan_save);

        // Seeds the selection from the stored choice before the screen is put into normal mode, so
        // the list later opens on the saved language.
        currentLanguage = AppConfigManager.getInstance().getChooseLan();
        setLanguageMode(false);
        lanSettingButton.setOnClickListener(this::openLanguageSettings);
    }

    /**
     * Binds the five rows and their check icons each time the list is shown, then makes the icon
     * at lan the only visible one. The icon at lan is shown first; the loop then hides the other
     * four.
     */
    private void initLanguageList(int lan){
        currentLanguage = lan;
        findViewById(ViewIds.lan_system).setOnClickListener(this::selectSystemLanguage);
        langIcons[0] = findViewById(ViewIds.lan_system_icon);
        findViewById(ViewIds.lan_cn).setOnClickListener(this::selectChineseLanguage);
        langIcons[1] = findViewById(ViewIds.lan_cn_icon);
        findViewById(ViewIds.lan_hk).setOnClickListener(this::selectTraditionalChinese);
        langIcons[2] = findViewById(ViewIds.lan_hk_icon);
        findViewById(ViewIds.lan_en).setOnClickListener(this::selectEnglish);
        langIcons[3] = findViewById(ViewIds.lan_en_icon);
        View viewVn = findViewById(ViewIds.lan_vn);
        // The Vietnamese row is hidden outside the enterprise flavor, but it is still bound and
        // its icon still fills slot 4. This keeps the loop below and a stored index of 4 from
        // hitting an empty array slot.
        if(!FlavorConfigKt.isFlavor("enterprise")){//只有 enterprise 版本支持越南语
            viewVn.setVisibility(View.GONE);
        }
        viewVn.setOnClickListener(this::selectVietnamese);
        langIcons[4] = findViewById(ViewIds.lan_vn_icon);
        langIcons[lan].setVisibility(View.VISIBLE);
        lanSaveButton.setOnClickListener(this::saveLanguage);
        for(int i=0;i<langIcons.length;i++){
            langIcons[i].setVisibility(currentLanguage==i?View.VISIBLE:View.GONE);
        }
    }

    /**
     * While the inline list is showing, back returns to the normal settings view instead of
     * closing the screen.
     */
    private void onBackClick(View view) {
        if(lanLayout.getVisibility()==View.VISIBLE)
            setLanguageMode(false);
        else
            finish();
    }

    private void openLanguageSettings(View view) {
        startActivity(new Intent(this,ChangeLanguageActivity.class));
    }

    /**
     * Hides the old check and shows the new one, so exactly one icon stays visible. For example,
     * with English (3) highlighted, tapping this row hides langIcons[3], shows langIcons[0] and
     * sets currentLanguage to 0.
     */
    private void selectSystemLanguage(View view) {
        langIcons[currentLanguage].setVisibility(View.GONE);
        langIcons[0].setVisibility(View.VISIBLE);
        currentLanguage=0;
    }

    private void selectChineseLanguage(View view) {
        langIcons[currentLanguage].setVisibility(View.GONE);
        langIcons[1].setVisibility(View.VISIBLE);
        currentLanguage=1;
    }

    private void selectTraditionalChinese(View view) {
        langIcons[currentLanguage].setVisibility(View.GONE);
        langIcons[2].setVisibility(View.VISIBLE);
        currentLanguage=2;
    }

    private void selectEnglish(View view) {
        langIcons[currentLanguage].setVisibility(View.GONE);
        langIcons[3].setVisibility(View.VISIBLE);
        currentLanguage=3;
    }

    private void selectVietnamese(View view) {
        langIcons[currentLanguage].setVisibility(View.GONE);
        langIcons[4].setVisibility(View.VISIBLE);
        currentLanguage=4;
    }

    /**
     * The save button is disabled at once so a second tap cannot run the save twice during the
     * one-second wait.
     */
    private void saveLanguage(View view) {
        getIBaseActivity().showPGDialog(" ");
        lanSaveButton.setEnabled(false);
        // The choice is written to the app config and the locale manager before any activity is
        // rebuilt, so the rebuilt screens load the new language.
        AppConfigManager.getInstance().setChooseLan(currentLanguage);
        LocaleManager.getInstance(context).setCurrentLanguage(currentLanguage);
        FileUtil.changeLan();

        // 重建其他界面以应用新语言
        for(WeakReference<Activity> actReference:AKApplication.getActivityList()){
            Activity act = actReference.get();
            // Entries whose activity has been collected are skipped. Instances of this screen are
            // also skipped, because it finishes itself below rather than being rebuilt.
            if(act == null || act instanceof SystemSettingActivity){
                continue;
            }
            act.recreate();
        }
        // Waits one second, then on the main thread dismisses the progress dialog, posts
        // LanguageChangedEvent and closes the screen.
        Observable.timer(1L, TimeUnit.SECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ResultObserver<Long>() {
            @Override
            public void onNext(Long value) {
                getIBaseActivity().dismissPGDialog();
                EventBusUtils.sendEvent(new LanguageChangedEvent());
                finish();
            }
        });
    }

    /**
     * Uses the secure colors when AKeyManager reports security mode, otherwise the normal ones. It
     * runs on every resume, so the title follows a mode change made elsewhere.
     */
    private void updateTitleBarColor() {
        View titleLayout = findViewById(ViewIds.main_head);
        if (AKeyManager.isSecurity()) {
            titleLayout.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            backButton.setBackgroundResource(DrawableRes2.sec_title_selector);
        } else {
            titleLayout.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            backButton.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }


    /**
     * true swaps the font size and language entries for the inline list and its save button,
     * rebuilds the list from currentLanguage and shows the multilingual title. false restores the
     * normal entries and the system settings title.
     */
    private void setLanguageMode(boolean isLanguageMode){
        if(isLanguageMode){
            lanLayout.setVisibility(View.VISIBLE);
            lanSaveButton.setVisibility(View.VISIBLE);
            fontSizeButton.setVisibility(View.GONE);
            lanSettingButton.setVisibility(View.GONE);
            initLanguageList(currentLanguage);
            backButton.setText(LocalizedStringUtil.getString(context,StringIds.multilingual_title));
        }else{
            lanLayout.setVisibility(View.GONE);
            lanSaveButton.setVisibility(View.GONE);
            fontSizeButton.setVisibility(View.VISIBLE);
            lanSettingButton.setVisibility(View.VISIBLE);
            backButton.setText(LocalizedStringUtil.getString(context,StringIds.sys_setting));
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before super.onCreate and before setContentView
        // adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes2.activity_system_settings);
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
        inResume = true;
        // The job service starts only when the app is exempt from battery optimization and a
        // password is stored. Without the exemption, the connectivity job scheduler is cancelled
        // instead.
        if (AkeyChatUtils.isIgnoringBatteryOptimizations()) {
            if (!TextUtils.isEmpty(AppConfigManager.getInstance().getPassword())) {
                AkeyChatUtils.startJobService(getIBaseActivity());
            }
        } else {
            Log.w("SystemSettingActivity", "not ignore battery optimize so cancel job service");
            AkeyChatUtils.cancelConnectivityJobScheduler();
        }
        updateTitleBarColor();
        inResume = false;
    }

}
