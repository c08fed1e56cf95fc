/*
 * Shows one switch for the notice sound and a row that opens the system's notification page for
 * this app. The switch starts from the value AppConfigManager keeps locally. A toggle runs
 * onVoiceToggled, which stores the value locally and uploads it on an IO thread. Back on the main
 * thread, restoreVoiceSwitch undoes both the switch and the stored value when the upload does not
 * answer success.
 */
package ak.im.ui.activity.settings;

import ak.im.R;
import ak.im.event.ToastEvent;
import ak.im.schedule.Schedulers;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.AppLockHolder;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.SwipeBackActivity;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.view.AKSwitchBtn;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.CompoundButton;

import app.res.ViewIds;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import observer.ResultObserver;

/**
 * 消息通知设置: the sound of new-message notices (the "pushsoundswitch" privacy switch, kept on
 * the server like the other privacy switches) and a way to the system's notification settings of
 * the app.
 */
public class MessageNoticeSettingActivity extends SwipeBackActivity {
    private static final String TAG = "MessageNoticeSettingActivity";
    private static final String SOUND_KEY = "pushsoundswitch";
    private AKSwitchBtn voiceSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_notice_setting);
        findViewById(ViewIds.tv_title_back).setOnClickListener(v -> finish());
        voiceSwitch = findViewById(ViewIds.message_notice_voice_btn);
        voiceSwitch.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().getPrivacyMessageNoticeVoiceSwitch());
        // The listener is attached only after the saved state is shown, so loading the screen
        // never starts an upload.
        voiceSwitch.setOnCheckedChangeListener(this::onVoiceToggled);
        findViewById(ViewIds.system_notify_layout).setOnClickListener(v -> openSystemNotificationSettings());
    }

    /**
     * The switch is applied at once and then sent to the server; anything but "success" puts it
     * back and shows the server's answer.
     */
    private void onVoiceToggled(CompoundButton btn, boolean checked) {
        AppLockHolder.Companion.getInstance().setPrivacySwitch(checked, SOUND_KEY);
        // The reply is turned into text so it can be compared with "success" and shown in a toast;
        // a null reply becomes "null" instead of an error in the stream.
        Observable.fromCallable(() -> String.valueOf(UserManager.getInstance().setMyPropertiesToServer(SOUND_KEY)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<String>() {
                    @Override
                    public void onNext(String result) {
                        if ("success".equals(result)) return;
                        Log.w(TAG, "set " + SOUND_KEY + " failed: " + result);
                        EventBusUtils.sendEvent(new ToastEvent(result));
                        // !checked is the state before the toggle, so both the switch and the
                        // stored value go back to what they were.
                        restoreVoiceSwitch(!checked);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A thrown upload is undone like a refusal, but with no toast and no log
                        // line.
                        restoreVoiceSwitch(!checked);
                    }
                });
    }

    /**
     * Sets the switch without firing onVoiceToggled, so an undo never starts another upload. The
     * same value is written to the local store so that store and switch agree.
     */
    private void restoreVoiceSwitch(boolean checked) {
        voiceSwitch.setCheckedImmediatelyNoEvent(checked);
        AppLockHolder.Companion.getInstance().setPrivacySwitch(checked, SOUND_KEY);
    }

    private void openSystemNotificationSettings() {
        // The package extra tells the system page which app's notification settings to show.
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        startActivity(intent);
    }
}
