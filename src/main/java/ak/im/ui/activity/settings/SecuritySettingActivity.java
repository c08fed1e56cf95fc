/*
 * Runs the security settings screen: passcode, auto-close, Bluetooth shield scan and switch-hide
 * toggles, app lock mode, security phone, reset entry and key device lists, plus a safety card row
 * in the "wxt" flavor. onCreate checks the default and working key, registers on EventBus and
 * calls init to wire the views. onResume registers the status receiver and refreshes switches,
 * device lists and phone, and onPause unregisters it. Steps that need a passcode or a phone start
 * another screen with a request code and resume in onActivityResult. Toggles are written to
 * AppConfigManager and uploaded, then saved, or reloaded and reverted, by the upload callback.
 */
package ak.im.ui.activity.settings;

import ak.im.module.ABKey;
import ak.im.module.AKey;
import ak.im.module.BaseABKey;
import ak.im.module.User;
import ak.im.modules.akey.ASCKey;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.task.UnbindAKeyTask;
import ak.im.ui.activity.ModifyPasswordActivity;
import ak.im.ui.activity.ModifyPwdCalculator;
import ak.im.ui.activity.PwdValidDateActivity;
import ak.im.ui.activity.SwipeBackActivity;
import im.ui.view.AKeyDeviceAdapter;
import im.ui.view.AKeyListAdapter;
import im.ui.view.LockModeAdapter;
import im.ui.view.MenuDialog;
import im.ui.view.UniqueFocusLine;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.AutoSizeUtils2;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.StringUtils2;
import app.smack.UnbindSecurityPhoneUtils;
import ak.view.AKSwitchBtn;
import ak.view.AKeyDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.asim.protobuf.Akeychat;

import event.AKeyBindingRecreateEvent;
import event.LockModeFailedEvent;
import event.OptionStateEvent;
import ak.im.event.OptionalString;
import event.PlainModeChangedEvent;
import event.SecModeSwitchHideResetEvent;
import event.SecurityInfoChangedEvent;
import ak.im.event.UserIndex;

import ak.im.flavor.FlavorConfigKt;

import ak.im.schedule.Schedulers;

import observer.ResultObserver;

import ak.im.presenter2.PasscodeManager;

import app.res.AppConstants;
import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import ak.im.rx.NetworkUtils;
import ak.im.rx.RxTransformers;

import safetycard.SafetyCardListener;
import safetycard.SafetyCardPresenter;
import safetycard.SafetyCardStatusEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also acts as the SafetyCardListener: initSafetyCardLayout hands this activity to
 * SafetyCardPresenter. Each binding callback below sets the safety card row's visibility, text and
 * icon, and passes the current akeyDevices list back to the device adapter.
 */
@SuppressLint("ResourceAsColor")
public class SecuritySettingActivity extends SwipeBackActivity implements SafetyCardListener {
    private static final String TAG = "SecuritySettingActivity";
    protected RelativeLayout bindingPhoneLayout;
    private TextView ascSnText;
    private ImageView ascImage;
    private TextView phoneNumberText;
    private ImageView bindingPhoneImage;
    private LinearLayout ascKeyLayout;
    /**
     * Set to this in init; used as the context for UnbindAKeyTask and for the AKeyManager and
     * ABKey binding and unbinding dialogs.
     */
    private Context hostActivity;
    private View autoCloseLine;
    /**
     * Read from the "recraete_flag" intent extra in onCreate; when true, a successful binding in
     * onBindingDone also posts AKeyBindingRecreateEvent.
     */
    private boolean fromRecreate;
    private AKeyDialog akeyDialog = null;
    private AKSwitchBtn secModeSwitchHideBtn;
    private AKSwitchBtn passcodeSwitchBtn;
    private AKSwitchBtn autoCloseSwitchBtn;
    private AKSwitchBtn abkeyScanSwitch;
    private TextView appLockModeText;
    private TextView resetPasswordText;
    private TextView titleBackText;
    private TextView akeyListTips;
    private LinearLayout calculatorLayout;
    private UniqueFocusLine calculatorLine;
    /**
     * Created by smsClickListener while the unbind SMS code is requested; dismissed when
     * SmsResultEvent arrives and, on normal starts, in onDestroy.
     */
    private ProgressDialog progressDialog;
    /**
     * Time in milliseconds of the last passcode result for request codes 41 to 43;
     * onAkeyItemClicked ignores taps within 1500 ms of it, so a stamp at 10000 blocks a tap at
     * 11499 but not one at 11500.
     */
    private long lastPasscodeActionTime = 0;
    /**
     * Its background is cast to AnimationDrawable in startScanAnimation and stopScanAnimation, so
     * the layout must give this view an animation-list background.
     */
    private ImageView scanProgressView;
    /**
     * 显示已连接/绑定设备的List
     */
    private ListView deviceListView = null;
    /**
     * Lists Bluetooth shield (ABKey) devices; refreshDeviceLists shows it only while scanning is
     * enabled and the list is not empty.
     */
    private ListView abkeyDeviceListView = null;
    private AKeyListAdapter akeyDeviceAdapter = null;
    private AKeyDeviceAdapter abkeyAdapter = null;
    /**
     * 已绑定密钥设备列表
     */
    private List<AKey> akeyDevices = new ArrayList<>();
    /**
     * Replaced in init and, while ABKey scanning is on, in refreshDeviceLists; with scanning off
     * it keeps its last contents but the adapter is cleared.
     */
    private List<ABKey> abkeys = new ArrayList<>();
    /**
     * Registered in onResume and unregistered in onPause, so it is live only while the screen is
     * in the foreground. Both key status actions trigger refreshDeviceLists, and any other action
     * in the filter does nothing here.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AppConstants.auKeyStatusUpdateAction.equals(action)) {
                refreshDeviceLists();
            } else if (AppConstants.abKeyStatusUpdateAction.equals(action)) {
                refreshDeviceLists();
            }
        }
    };
    /**
     * Created only for the "wxt" flavor in initSafetyCardLayout; refreshBindingStatus checks it
     * for null, so other flavors skip safety card refreshes.
     */
    private SafetyCardPresenter presenter;

    /**
     * Safety card unbound with no card present hides the row entirely; the four callbacks below
     * keep it visible and differ only in text and icon.
     */
    @Override
    public void unBindingOffline() {
        ascKeyLayout.setVisibility(View.GONE);
        akeyDeviceAdapter.refreshList(akeyDevices);
    }

    @Override
    public void unBindingOnline() {
        ascKeyLayout.setVisibility(View.VISIBLE);
        ascSnText.setText(LocalizedStringUtil.getString(context, StringIds.asck_unbind));
        ascImage.setImageResource(DrawableRes2.ic_sckey_gray);
        akeyDeviceAdapter.refreshList(akeyDevices);
    }

    /**
     * Bound with the card absent and bound with a different card show the same insert-card text
     * and green icon; only bindingOnline shows the open text.
     */
    @Override
    public void bindingOffline() {
        ascKeyLayout.setVisibility(View.VISIBLE);
        ascSnText.setText(LocalizedStringUtil.getString(context, StringIds.asck_insert_safetycard));
        ascImage.setImageResource(DrawableRes2.ic_sckey_green);
        akeyDeviceAdapter.refreshList(akeyDevices);
    }

    @Override
    public void bindingOnLineDiff() {
        ascKeyLayout.setVisibility(View.VISIBLE);
        ascSnText.setText(LocalizedStringUtil.getString(context, StringIds.asck_insert_safetycard));
        ascImage.setImageResource(DrawableRes2.ic_sckey_green);
        akeyDeviceAdapter.refreshList(akeyDevices);
    }

    @Override
    public void bindingOnline() {
        ascKeyLayout.setVisibility(View.VISIBLE);
        ascSnText.setText(LocalizedStringUtil.getString(context, StringIds.asck_open));
        ascImage.setImageResource(DrawableRes2.ic_sckey_green);
        akeyDeviceAdapter.refreshList(akeyDevices);
    }

    /**
     * Resumes the step that started PasscodeActivity or the phone binding screen, chosen by
     * request code. A null Intent is dropped before the result code is checked, so an OK result
     * without data is also ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "activity result req code " + requestCode + ", result code " + resultCode);
        if (data == null) return;
        if (resultCode == Activity.RESULT_OK) {
            // Read once for every case, though only 40 to 43 use it; 44 reads its own extra, and
            // 56 treats the OK result itself as the passcode check.
            String passcode = data.getStringExtra("passcode");
            switch (requestCode) {
                // Request code 40 is the one closePasscode gives to queryUserASKeyDataState along
                // with this activity. The entered passcode is verified for CloseSecurity, and the
                // result code goes to onVerifyPasscodeResult, which shows the unbind dialog on
                // success.
                case 40://验证完密码，关开密码等操作
                    AKeyManager.getInstance().verifySecurityCode(getIBaseActivity(), "akey.passcode.binding", passcode, Akeychat.SecurityOperate.CloseSecurity, result -> onVerifyPasscodeResult(passcode, result));
                    break;
                // Opens the passcode (true) after the flow closePasscode starts when the switch is
                // off. The work runs on the io scheduler and reports on the main thread. Success
                // and failure both refresh switches and device lists and dismiss the progress
                // dialog, and success also toasts the returned message.
                case 41:
                    lastPasscodeActionTime = System.currentTimeMillis();
                    PasscodeManager.Companion.getInstance().openOrClosePassCode(getIBaseActivity(), true, passcode).subscribeOn(Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ResultObserver<String>() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            refreshSwitches();
                            refreshDeviceLists();
                            getIBaseActivity().dismissPGDialog();
                        }

                        @Override
                        public void onNext(String result) {
                            refreshSwitches();
                            refreshDeviceLists();
                            getIBaseActivity().showToast(result);
                            getIBaseActivity().dismissPGDialog();
                        }
                    });
                    break;
                // Same flow as 41, but passes false to openOrClosePassCode.
                case 42:
                    lastPasscodeActionTime = System.currentTimeMillis();
                    PasscodeManager.Companion.getInstance().openOrClosePassCode(getIBaseActivity(), false, passcode).subscribeOn(Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ResultObserver<String>() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            refreshSwitches();
                            refreshDeviceLists();
                            getIBaseActivity().dismissPGDialog();
                        }

                        @Override
                        public void onNext(String result) {
                            refreshSwitches();
                            refreshDeviceLists();
                            getIBaseActivity().showToast(result);
                            getIBaseActivity().dismissPGDialog();
                        }
                    });
                    break;
                // Reached from onAkeyItemClicked when the passcode switch is on; the verified
                // passcode goes to UnbindAKeyTask, whose result refreshes the screen through
                // onPasscodeSetupDone.
                case 43://解绑AKEY
                    lastPasscodeActionTime = System.currentTimeMillis();
                    new UnbindAKeyTask(hostActivity, result -> onPasscodeSetupDone(result)).exec(passcode);
                    break;
                // Result of BindIngPhoneActivity: the new phone is stored on the current user and
                // shown in full. onResume, which runs after this result, then replaces the text
                // with the masked form from refreshSecurityPhone.
                case 44:
                    String phoneNumber = data.getStringExtra("SecurityPhone");
                    if (phoneNumber != null) {
                        User user = UserManager.getInstance().getUserMe();
                        user.setSecurityPhone(phoneNumber);
                        UserManager.getInstance().setUserMe(user);
                        phoneNumberText.setVisibility(View.VISIBLE);
                        phoneNumberText.setText(phoneNumber);
                        bindingPhoneImage.setImageResource(DrawableRes2.ic_user_selected);
                    }
                    break;
                // Passcode confirmed for the safety card; bindOrUnbindSafetyCard rereads the
                // binding state itself.
                case 56:
                    bindOrUnbindSafetyCard();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before any content view is set, so it precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // A restore from saved state finishes at once without building the UI; mAbnormalStart
        // tells onDestroy to skip dismissing dialogs that were never created.
        if (savedInstanceState != null) {
            Log.d(TAG, "savedInstanceState!=null");
            mAbnormalStart = true;
            finish();
            return;
        } else {
            mAbnormalStart = false;
        }
        setContentView(LayoutRes2.security_settings);
        if (UserManager.getInstance().getUserMe() == null) {
            finish();
        }
        Intent intent = getIntent();
        if (intent != null) {
            fromRecreate = intent.getBooleanExtra("recraete_flag", false);
        }
        /*
        检查默认的key是否有效
        如果无效则切换到有效key，如果各个key都无效则设置默认为空
         */
        AKeyManager.getInstance().checkDefaultASKey(true);
        initKeyStatus();
        //检查绑定情况
        AKey key = AKeyManager.getInstance().getWorkingAKey();
        // The status returned here is discarded; onAkeyItemClicked runs the same check on a tapped
        // key and acts on its results 2 and 3.
        AKeyManager.getInstance().judgeAKeyBinding(key);
        // Undone in onDestroy; enables the @Subscribe handlers for option, SMS, scan, security
        // info, lock mode, safety card and plain mode events.
        EventBus.getDefault().register(this);
        init();
    }

    private void initKeyStatus() {
    }

    @Override
    public void onDestroy() {
        // PasscodeManager is a shared instance; its onDestroy runs on every destroy, abnormal
        // starts included.
        PasscodeManager.Companion.getInstance().onDestroy();
        if (!mAbnormalStart) {
            if (akeyDialog != null) {
                akeyDialog.dismiss();
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on an EventBus background thread because the SMS code request blocks; smsClickListener
     * posts the trigger. A null status means the request failed, "success" means the code was
     * sent, and any other string is an error text. Each outcome is forwarded with the request id
     * in SmsResultEvent.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(SmsRequestEvent event) {
        String status = UnbindSecurityPhoneUtils.getSmsCodeForUnBindSecurityPhone();
        if (status == null) {
            Log.d(TAG, "get unbind security phone  sms code failed ...");
        } else if (status.equals("success")) {
            Log.d(TAG, "get unbind security phone  sms code success ");
        } else {
            Log.d(TAG, "error happen :" + status);
        }
        EventBusUtils.sendEvent(new SmsResultEvent(status, UnbindSecurityPhoneUtils.getResult_reqId()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OptionStateEvent event) {
        // Only option 1 is handled, and it maps to the switch-hide toggle; other option numbers
        // are ignored.
        switch (event.getmOption()) {
            case 1:
                secModeSwitchHideBtn.setCheckedImmediatelyNoEvent(event.ismOptionState());
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registerNewReceiver in onResume, so each resume and pause registers and
        // removes the receiver exactly once.
        unregisterReceiver(statusReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "check-blue-tooth-shield-on resume");
        // 自动扫蓝牙盾
        AKeyManager.getInstance().autoScanABKey();

        // The refreshes below pick up changes made while another screen, such as PasscodeActivity,
        // was on top.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        filter.addAction(AppConstants.abKeyStatusUpdateAction);
        filter.addAction(AppConstants.securitySettingAction);
        AkeyChatUtils.registerNewReceiver(this, statusReceiver, filter);

        refreshSwitches();
        refreshDeviceLists();
        refreshSecurityPhone();
    }

    /**
     * 初始化本页面的UI界面
     */
    private void init() {
        // Must run after setContentView, because every view lookup below depends on it;
        // hostActivity is set first since later dialogs use it.
        hostActivity = this;
        findViewById(ViewIds.cancellation).setOnClickListener(this::openCancellation);
        autoCloseLine = findViewById(ViewIds.sec_mode_auto_close_line);
        // 标题
        scanProgressView = (ImageView) findViewById(ViewIds.abkey_scan_progress);
        titleBackText = (TextView) findViewById(ViewIds.tv_title_back);
        titleBackText.setOnClickListener(this::onBackClicked);

        // 密钥相关部分
        akeyListTips = (TextView) findViewById(ViewIds.akey_list_tips);
        passcodeSwitchBtn = (AKSwitchBtn) findViewById(ViewIds.sec_mode_passcode_btn);
        abkeyScanSwitch = (AKSwitchBtn) findViewById(ViewIds.abkey_scan_switch);
        autoCloseSwitchBtn = (AKSwitchBtn) findViewById(ViewIds.sec_mode_auto_close_bt);
        findViewById(ViewIds.tv_security).setSelected(true);
        secModeSwitchHideBtn = (AKSwitchBtn) findViewById(ViewIds.sec_mode_switch_hide_tbn);
        appLockModeText = (TextView) findViewById(ViewIds.app_lock_mode_now_text);
        //系统计算器
        calculatorLayout = (LinearLayout) findViewById(ViewIds.ll_axt_calculator);
        calculatorLine = findViewById(ViewIds.ui_axt_calculator);
        calculatorLine.setOnClickListener(this::openCalculator);
        View lockLine = findViewById(ViewIds.app_lock_line);
        //密码有效期
        TextView pwdValidDate = (TextView) findViewById(ViewIds.tv_pwd_valid_date);
        pwdValidDate.setOnClickListener(this::openPwdValidDate);
        resetPasswordText = (TextView) findViewById(ViewIds.reset_akey_and_password);
        // Sets the default reset listener; refreshResetPasswordState replaces it on each resume
        // according to the binding state.
        setResetAkeyClickListener();
        // Shows the stored lock mode; showLockMenu and LockModeFailedEvent update it later.
        appLockModeText.setText(getLockModeText());
        lockLine.setOnClickListener(this::onLockRowClicked);
        bindSwitchListeners();
        TextView modifyPwd = (TextView) findViewById(ViewIds.tv_modify_pwd);
        modifyPwd.setOnClickListener(this::openModifyPassword);

        //绑定手机号部分
        bindingPhoneLayout = (RelativeLayout) findViewById(ViewIds.binding_phone_layout);
        findViewById(ViewIds.binding_phonenumber).setSelected(true);
        bindingPhoneLayout.setOnClickListener(this::onBindingPhoneClicked);
        phoneNumberText = (TextView) findViewById(ViewIds.phonenumber_text);
        bindingPhoneImage = (ImageView) findViewById(ViewIds.binding_phone_img);

        //AKEY设备列表部分
        akeyDevices = AKeyManager.getInstance().getAllAKeyDevices();
        deviceListView = (ListView) findViewById(ViewIds.device_list);

        //安全卡
        ascSnText = findViewById(ViewIds.tv_asc_sn);
        ascImage = findViewById(ViewIds.img_asc);
        ascKeyLayout = findViewById(ViewIds.layout_ascKey);
        akeyDeviceAdapter = new AKeyListAdapter(context, akeyDevices);
        deviceListView.setAdapter(akeyDeviceAdapter);
        deviceListView.setOnItemClickListener(this::onAkeyItemClicked);

        // ABKEY（plain模式）
        abkeys = AKeyManager.getInstance().getAllABKey();
        abkeyDeviceListView = (ListView) findViewById(ViewIds.abkey_device_list);
        abkeyAdapter = new AKeyDeviceAdapter(context, abkeys);
        abkeyDeviceListView.setAdapter(abkeyAdapter);
        abkeyDeviceListView.setOnItemClickListener(this::onAbkeyItemClicked);

        // Feature checks run once every view exists, then the flavor block attaches the safety
        // card row. refreshPlainModeVisibility runs last, so its choice for resetPasswordText
        // visibility is the one that stays.
        updateVisibilityByFeatures();
        if(FlavorConfigKt.isFlavor("wxt")){
            initSafetyCardLayout();
        }
        refreshPlainModeVisibility();
    }


    private void openCalculator(View view) {
        Intent intent = new Intent();
        intent.setClass(context, ModifyPwdCalculator.class);
        startActivity(intent);
    }

    private void openCancellation(View view) {
        Intent intent = new Intent();
        intent.setClass(context, CancellationSettingActivity.class);
        startActivity(intent);
    }

    private void openPwdValidDate(View view) {
        Intent intent = new Intent();
        intent.setClass(context, PwdValidDateActivity.class);
        startActivity(intent);
    }

    private void onLockRowClicked(View v) {
        showLockMenu();
    }

    private void openModifyPassword(View view) {
        Intent intent = new Intent();
        intent.setClass(context, ModifyPasswordActivity.class);
        startActivity(intent);
    }

    private void onBindingPhoneClicked(View v) {
        // With a security phone already set, the row offers unbinding: the soft keyboard is hidden
        // and a confirm dialog leads to smsClickListener. Without one, it opens
        // BindIngPhoneActivity for request 44.
        if (!TextUtils.isEmpty(UserManager.getInstance().getUserMe().getSecurityPhone())) {
            View v1 = this.getCurrentFocus();
            if (v1 != null) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v1.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            getIBaseActivity().showAlertDialog(LocalizedStringUtil.getString(context, StringIds.set_unbind_security_phone_tips), smsClickListener
                    , cancelListener);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, BindIngPhoneActivity.class);
            startActivityForResult(intent, 44);
        }
    }

    private void onSafetyCardRowClicked(View v) {
        onSafetyCardClicked();
    }

    /**
     * Confirming unbind shows a progress dialog the user cannot cancel and posts SmsRequestEvent,
     * which onEventAsync handles off the main thread; the dialog stays up until SmsResultEvent
     * arrives.
     */
    private View.OnClickListener smsClickListener = v -> {
        getIBaseActivity().dismissAlertDialog();
        progressDialog = new ProgressDialog(context);
        String smsSendingMsg = LocalizedStringUtil.getString(context, StringIds.get_smscode_for_securityPhone);
        progressDialog.setMessage(smsSendingMsg);
        progressDialog.setCancelable(false);
        AutoSizeUtils2.cancelAutoSize(this);
        progressDialog.show();
        EventBus.getDefault().post(new SmsRequestEvent());
    };

    private View.OnClickListener cancelListener = view -> {
        getIBaseActivity().dismissAlertDialog();
    };

    private void updateVisibilityByFeatures() {
        // Without plain mode, the phone binding, auto-close, switch-hide, passcode, shield list,
        // reset and Bluetooth rows are hidden. The SMS check below is independent and can hide the
        // phone row and reset text again.
        if (!AppConfigManager.getInstance().isSupportPlainMode()) {
            findViewById(ViewIds.binding_phone_layout).setVisibility(View.GONE);
            autoCloseLine.setVisibility(View.GONE);
            findViewById(ViewIds.sec_mode_switch_hide_line).setVisibility(View.GONE);
            findViewById(ViewIds.passcode_layout).setVisibility(View.GONE);
            bindingPhoneLayout.setVisibility(View.GONE);
            findViewById(ViewIds.abkey_device_list).setVisibility(View.GONE);
            resetPasswordText.setVisibility(View.GONE);
            findViewById(ViewIds.bluetooth_layout).setVisibility(View.GONE);
        }
        if (!AppConfigManager.isSupportSmsService()) {
            //no bind phone
            findViewById(ViewIds.binding_phone_layout).setVisibility(View.GONE);
            //no bind send msg binding phone
            resetPasswordText.setVisibility(View.GONE);
        }
    }

    private void initSafetyCardLayout() {
        ascKeyLayout.setOnClickListener(this::onSafetyCardRowClicked);
        // The presenter gets this activity as its listener, and refreshBindingStatus asks it to
        // refresh the current status right away.
        presenter = SafetyCardPresenter.newInstance(this);
        refreshBindingStatus();
    }


    private boolean isPasscodeSwitchOn() {
        return AKeyManager.getInstance().isPasscodeSwitchOn();
    }

    private void onSafetyCardDialogConfirm(View v) {
        //判断ASCK的开关情况
        if (isPasscodeSwitchOn()) {
            // 0x100 (256) is the verify type passed to PasscodeActivity; the OK result comes back
            // as request 56 and calls bindOrUnbindSafetyCard. The alert is dismissed in either
            // branch.
            showPasscodeInputView(56, 0x100);
        } else {
            bindOrUnbindSafetyCard();
        }
        getIBaseActivity().dismissAlertDialog();
    }

    private void onSafetyCardClicked() {
        //判断ASCK的绑定情况
        final String message;
        if (ASCKey.Companion.isBindingASCKey()) {
            message = LocalizedStringUtil.getString(context, StringIds.asck_unbind_safetycard);
        } else {
            message = LocalizedStringUtil.getString(context, StringIds.asck_bind_safetycard);
        }
        getIBaseActivity().showAlertDialog(message, this::onSafetyCardDialogConfirm);
    }

    private void bindOrUnbindSafetyCard() {
        final ASCKey.Companion ascKeyCompanion = ASCKey.Companion;
        // The binding state is read once, so the branch is fixed even if the state changes while
        // the card call is pending. Unbound: getSafetyCardDelay emits the card value to
        // bindAkeySafetyCard. Bound: checkSafetyCard emits whether the inserted card matches, for
        // onSafetyCardChecked. Both run through applyObservableAsync and bindAutoDispose, and
        // errors become toasts.
        final boolean isBindingAscKey = ascKeyCompanion.isBindingASCKey();
        final ASCKey ascKey = ascKeyCompanion.newInstance();
        if (!isBindingAscKey) {
            // 绑定安全卡
            ascKey.getSafetyCardDelay()
                    .compose(RxTransformers.applyObservableAsync())
                    .as(bindAutoDispose())
                    .subscribe(this::bindAkeySafetyCard, this::onSafetyCardError);
        } else {
            ascKey.checkSafetyCard().compose(RxTransformers.applyObservableAsync())
                    .as(bindAutoDispose())
                    .subscribe(this::onSafetyCardChecked, this::onSafetyCardCheckError);
        }
    }

    private void refreshBindingStatus() {
        if (presenter != null) {
            presenter.refreshCurrentStatus();
        }
    }

    private void onSafetyCardChecked(Boolean ok) throws Exception {
        // A matching card means unbinding: the binding ID is cleared to "", sec mode is set to
        // "stop" and the passcode switch turned off. Then UserIndex with 6 is posted and the
        // screen refreshed. A mismatch only shows a toast.
        if (ok) {
            UserManager.getInstance().getUserMe().setBindingID("");
            AKeyManager.getInstance().setSecMode("stop");
            UserManager.getInstance().getUserMe().setPasscodeSwitch(false);
            EventBus.getDefault().post(new UserIndex(UserManager.getInstance().getUserMe(), 6));
            refreshDeviceLists();
            refreshSwitches();
            refreshBindingStatus();
        } else {
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.asck_safetycard_different));
        }
    }

    private void onSafetyCardCheckError(Throwable e) throws Exception {
        getIBaseActivity().showToast(e.getMessage());
    }

    /**
     * 绑定安全卡
     */
    private void bindAkeySafetyCard(String ascKey) {
        final UserManager um = UserManager.getInstance();
        // The card value is prefixed with "akey.sc_", so a card value "A1" gives the binding ID
        // "akey.sc_A1". Such an ID has no "@", which onPasscodeSwitchChanged requires before the
        // passcode switch can change.
        final String bindingId = "akey.sc_" + ascKey;
        final User me = um.getUserMe();
        me.setBindingID(bindingId);
        // Posted with the current user after the ID is set, with the same 6 that
        // onSafetyCardChecked uses after clearing it.
        EventBus.getDefault().post(new UserIndex(UserManager.getInstance().getUserMe(), 6));
        // 新安全卡已绑定
        refreshBindingStatus();
    }

    private void onSafetyCardError(Throwable e) throws Exception {
        getIBaseActivity().showToast(e.getMessage());
    }

    /**
     * 配置监听器
     */
    private void bindSwitchListeners() {
        //自动关闭密钥设备
        autoCloseSwitchBtn.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().isSecurityAutoClose());
        // Each switch gets its stored state before its listener is attached, so setting the
        // initial value cannot trigger the upload handlers.
        autoCloseSwitchBtn.setOnCheckedChangeListener(this::onAutoCloseChanged);
        //Passcode btn
        passcodeSwitchBtn.setCheckedImmediatelyNoEvent(isPasscodeSwitchOn());
        passcodeSwitchBtn.setOnCheckedChangeListener(this::onPasscodeSwitchChanged);
        // 扫描蓝牙盾（plain模式）
        abkeyScanSwitch.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().isScanABKey());
        abkeyScanSwitch.setOnCheckedChangeListener(this::onScanSwitchChanged);
        secModeSwitchHideBtn.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().isSecModeSwitchHide());
        secModeSwitchHideBtn.setOnCheckedChangeListener(this::onSecModeSwitchHideChanged);

    }


    /**
     * 刷新开关和密钥绑定情况
     */
    private void refreshSwitches() {
        // passcode开关
        passcodeSwitchBtn.setCheckedImmediatelyNoEvent(isPasscodeSwitchOn());
        //AKey是否绑定
        int visibility = 1;
        // Net result: with no AKey bound, the auto-close row is hidden. With one bound and plain
        // mode supported, it is shown, a bound shield included, because the last check runs after
        // the one that hides it. Bound without plain mode support, a shield hides it and any other
        // key leaves it as it was.
        if (!AKeyManager.getInstance().isBindAKey()) {
            visibility = 0;
            autoCloseLine.setVisibility(View.GONE);
        }
        //在绑定key的情况下，看key是不是蓝牙盾，
        if (!AKeyManager.getInstance().isBindAKey() || AKeyManager.getInstance().isBindABKey()) {
            autoCloseLine.setVisibility(View.GONE);
        }
        //自动关闭密钥设备
        if (visibility != 0 && AppConfigManager.getInstance().isSupportPlainMode()) {
            autoCloseLine.setVisibility(View.VISIBLE);
        }
        autoCloseSwitchBtn.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().isSecurityAutoClose());
        // ABKEY
        abkeyScanSwitch.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().isScanABKey());
        //重置PIN和密码
        refreshResetPasswordState();
        appLockModeText.setText(getLockModeText());
        // The animation follows the stored scanning flag, so coming back to the screen during a
        // scan shows the spinner again.
        boolean isScanning = AppConfigManager.getInstance().isScanning();
        if (isScanning) {
            startScanAnimation();
        } else {
            stopScanAnimation();
        }
    }

    private void refreshPlainModeVisibility() {
        if (AppConfigManager.getInstance().isSupportPlainMode()) {
            resetPasswordText.setVisibility(View.VISIBLE);
        } else {
            resetPasswordText.setVisibility(View.GONE);
        }
    }

    private void refreshResetPasswordState() {
        // Both bound with a Bluetooth shield gives clickable gray text with the reset-key
        // listener. With another key type, the text is clickable black only when the user's
        // passcode switch is on. If either binding is missing, it stays clickable in light gray
        // and opens the bind-phone dialog.
        boolean isBindAKeyAndSecurityPhone = AKeyManager.getInstance().isBindAKeyAndSecurityPhone();
        final int color;
        final boolean clickable;
        if (isBindAKeyAndSecurityPhone) {
            User userMe = UserManager.getInstance().getUserMe();
            boolean switchStatus = userMe != null ? userMe.getPasscodeSwitch() : false;
            if ("akey.bt".equals(AKeyManager.getInstance().getBindedAkeyType())) {
                clickable = true;
                color = getResources().getColor(ColorRes2.gray);
                //set listener reset password.
                setResetAkeyClickListener();
            } else if (switchStatus) {
                clickable = true;
                //if switch status is open closed pwd color can cick;
                color = getResources().getColor(ColorRes2.black_33);
                //set listener reset password.
                setResetAkeyClickListener();
            } else {
                // The listener is left unchanged here. setClickable at the end runs after any
                // setOnClickListener call, because Android's setOnClickListener makes the view
                // clickable again.
                clickable = false;
                Log.w(TAG, "bind akey is not blue tooth shield and has not set passcode");
                //set color gray.
                color = getResources().getColor(ColorRes2.lightgray);
            }
        } else {
            //绑定手机或者 绑定密钥有一个失败 点击时提示绑定手机
            clickable = true;
            //set color gray.
            color = getResources().getColor(ColorRes2.lightgray);
            //set listener
            resetPasswordText.setOnClickListener(this::onResetClicked);
        }
        // 设置颜色
        resetPasswordText.setClickable(clickable);
        resetPasswordText.setTextColor(color);
    }

    private void setResetAkeyClickListener() {
        resetPasswordText.setOnClickListener(this::onResetAkeyClicked);
    }

    private void onResetAkeyClicked(View v) {
        // Guard for taps reaching this listener after the key was unbound; nothing opens then.
        if (!AKeyManager.getInstance().isBindAKey()) {
            return;
        }
        Intent intent = new Intent(context, ResetAKeyAndPasswordActivity.class);
        context.startActivity(intent);
    }

    private void onResetClicked(View v) {
        showBindPhoneDialog();
    }

    private void refreshSecurityPhone() {
        User userMe = UserManager.getInstance().getUserMe();
        // The number shown is masked by newShowPhone with the country data found for it; a null
        // user or an empty phone shows the not-bound text and icon.
        if (userMe != null && !TextUtils.isEmpty(userMe.getSecurityPhone())) {
            phoneNumberText.setVisibility(View.VISIBLE);
            //这里对设置的手机号做一个脱敏处理
            List<String> cil = AppConfigManager.getInstance().getCountryBeanByPhone(userMe.getSecurityPhone());
            phoneNumberText.setText(AkeyChatUtils.newShowPhone(userMe.getSecurityPhone(), cil));
            bindingPhoneImage.setImageResource(DrawableRes2.ic_user_selected);
        } else {
            phoneNumberText.setText(LocalizedStringUtil.getString(this, StringIds.not_bind));
            bindingPhoneImage.setImageResource(DrawableRes2.ic_user_unselect);
        }
    }

    private void onPasscodeSwitchChanged(CompoundButton button, boolean checked) {
        // Called after the user flips the switch, and each refusal flips it back. Checks run in
        // order: a detached key, then a binding ID that is empty or contains "@", then the safety
        // card or working key match.
        if ("detached".equals(AKeyManager.getInstance().getAKeyStatus())) {
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.akey_detached));
            passcodeSwitchBtn.setCheckedImmediatelyNoEvent(!passcodeSwitchBtn.isChecked());
            return;
        }
        String bindingID = UserManager.getInstance().getUserMe().getBindingID();
        // An ID containing "@" counts the same as none: "akey.sc_A1" passes, while any ID with "@"
        // is refused.
        if (TextUtils.isEmpty(bindingID) || bindingID.contains("@")) {
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.no_binding_for_passcode));
            passcodeSwitchBtn.setCheckedImmediatelyNoEvent(!passcodeSwitchBtn.isChecked());
            return;
        }
        //获取当前正在工作的密钥
        AKey key = AKeyManager.getInstance().getWorkingAKey();
        //1.如果是安全卡，提示输入
        //2.如果是AKEY，检查是否为绑定的名字
        if (ASCKey.Companion.isBindingASCKey()) {
            // The card check result goes to onSafetyCardVerified, and an error goes to
            // onSafetyCardVerifyError; both flip the switch back unless the card matches.
            ASCKey.Companion.newInstance()
                    .checkSafetyCard().compose(RxTransformers.applyObservableAsync())
                    .as(bindAutoDispose())
                    .subscribe(this::onSafetyCardVerified, this::onSafetyCardVerifyError);
        } else {
            // A non-card binding must equal the working key's name; a null working key and a
            // different key give different toasts.
            if (key != null && key.getName().equals(UserManager.getInstance().getUserMe().getBindingID())) {
                closePasscode();
            } else {
                String errMsg = key == null ? LocalizedStringUtil.getString(context, StringIds.no_online_for_passcode) :
                        LocalizedStringUtil.getString(context, StringIds.none_of_your_akey_for_passcode);
                if (key == null) {
                    Log.w(TAG, "working key is null");
                } else {
                    Log.w(TAG, "key:" + key.getName() + ",binding id:" + UserManager.getInstance().getUserMe().getBindingID());
                }
                getIBaseActivity().showToast(errMsg);
                passcodeSwitchBtn.setCheckedImmediatelyNoEvent(!passcodeSwitchBtn.isChecked());
            }
        }
    }

    private void onSafetyCardVerified(Boolean ok) throws Exception {
        if (ok) {
            closePasscode();
        } else {
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.asck_safetycard_different));
            passcodeSwitchBtn.setCheckedImmediatelyNoEvent(!passcodeSwitchBtn.isChecked());
        }
    }

    private void onSafetyCardVerifyError(Throwable e) throws Exception {
        getIBaseActivity().showToast(e.getMessage());
        passcodeSwitchBtn.setCheckedImmediatelyNoEvent(!passcodeSwitchBtn.isChecked());
    }

    /**
     * Handles both directions despite its name. An on switch starts the close flow; an off switch
     * starts the open flow through PasscodeActivity with request 41 and the "open_passcode" extra.
     */
    private void closePasscode() {
        if (isPasscodeSwitchOn()) {
            if (NetworkUtils.isNetWorkAvailable()) {
                // The user's flip is undone first, so the switch keeps showing on until
                // verification ends; request code 40 comes back to onActivityResult.
                passcodeSwitchBtn.setCheckedImmediatelyNoEvent(!passcodeSwitchBtn.isChecked());
                //关闭passcode分两步，第一步验证passcode 第二步解绑密钥
                /*
                跳转前确保，passcode已经打开
                 */
                PasscodeManager.Companion.getInstance().queryUserASKeyDataState(getIBaseActivity(), Akeychat.SecurityOperate.CloseSecurity, 40, this);
            } else {
                // Closing needs the network, so offline the flip is undone and only a toast is
                // shown.
                passcodeSwitchBtn.setCheckedImmediatelyNoEvent(!passcodeSwitchBtn.isChecked());
                getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.close_passcode_network_err));
            }
        } else {
            showPasscodeInputView(41, 0x100);
        }
    }

    private void onAutoCloseChanged(CompoundButton button, boolean checked) {
        // The new value is stored locally before upload; onAutoCloseUploaded then either persists
        // it or reloads the saved config and resets the switch.
        AppConfigManager.getInstance().setSecurityAutoClose(autoCloseSwitchBtn.isChecked());
        AppConfigManager.getInstance().uploadSecurityConfig((ok) -> onAutoCloseUploaded(ok), "securityModeAutoClose");

    }

    private void onScanSwitchChanged(CompoundButton button, boolean checked) {
        // Turning scanning on is refused when ABKey is not supported, and the switch is set back
        // to off; turning it off is always accepted and uploaded.
        if (checked && !AppConfigManager.getInstance().isSupportABKey()) {
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.abkey_scan_switch_error));
            abkeyScanSwitch.setCheckedImmediatelyNoEvent(false);
        } else {
            AppConfigManager.getInstance().setScanABKey(checked);
            // checked is captured so the callback knows whether to start or stop the scanner.
            AppConfigManager.getInstance().uploadSecurityConfig((ok) -> onScanConfigUploaded(checked, ok), "autoScanABKey");
        }
    }

    private void onSecModeSwitchHideChanged(CompoundButton button, boolean checked) {
        // Same store-then-upload pattern, under the key "secModeSwitchHidden";
        // onSecModeSwitchHideUploaded decides whether it sticks.
        AppConfigManager.getInstance().setSecModeSwitchHide(checked);
        AppConfigManager.getInstance().uploadSecurityConfig((ok) -> onSecModeSwitchHideUploaded(ok), "secModeSwitchHidden");

    }

    private void showBindPhoneDialog() {
        // Confirm goes to onBindPhoneConfirmed, which opens phone binding only if no security
        // phone is set yet; cancel just closes the dialog.
        getIBaseActivity().showAlertDialog(LocalizedStringUtil.getString(context, StringIds.setting_lock_phone_dialog), LocalizedStringUtil.getString(context, StringIds.setting_lock_phone_dialog_ok)
                , LocalizedStringUtil.getString(context, StringIds.setting_lock_phone_dialog_cancel), this::onBindPhoneConfirmed, this::onDialogCancelled);
    }

    private void showLockMenu() {
        // The menu holds only pattern, close and cancel items, in that order, so position 0 maps
        // to pattern.
        MenuDialog dialog = new MenuDialog(this);
        List<LockModeAdapter.LockModeItem> items = new ArrayList<>();
        LocalizedStringUtil.getString(context, StringIds.app_lock_abk);
        String appLockModeTwo = LocalizedStringUtil.getString(context, StringIds.app_lock_pattern);
        String appLockModeThree = LocalizedStringUtil.getString(context, StringIds.app_lock_close);
        String appLockModeFour = LocalizedStringUtil.getString(context, StringIds.cancel);
        items.add(new LockModeAdapter.LockModeItem(LockModeAdapter.LockModeItem.TYPE_TWO, appLockModeTwo));
        items.add(new LockModeAdapter.LockModeItem(LockModeAdapter.LockModeItem.TYPE_THREE, appLockModeThree));
        items.add(new LockModeAdapter.LockModeItem(LockModeAdapter.LockModeItem.TYPE_FOUR, appLockModeFour));
        dialog.setAdapter(new LockModeAdapter(items, this));
        dialog.setOnItemClickListener((parent, view, position, id) -> onLockMenuItemClicked(items, dialog, parent, view, position, id));
        dialog.show();
    }

    private void onLockMenuItemClicked(List<LockModeAdapter.LockModeItem> items, MenuDialog dialog, AdapterView<?> parent, View view, int position, long id) {
        int type;
        // The item mode maps to a lock type: TYPE_ONE to 0 after checking for a bound shield and
        // the scan switch, TYPE_TWO to 1, TYPE_FOUR cancels, and any other mode, here TYPE_THREE,
        // to 3.
        LockModeAdapter.LockModeItem item = items.get(position);
        if (item.mode == LockModeAdapter.LockModeItem.TYPE_ONE) {
            if (!AKeyManager.getInstance().isBindABKey()) {
                getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.abkey_lock_switch_error));
                dialog.dismiss();
                return;
            }
            if (!AppConfigManager.getInstance().isScanABKey()) {
                getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.abkey_hint_open_scan_switch));
                dialog.dismiss();
                return;
            }
        }
        if (item.mode == LockModeAdapter.LockModeItem.TYPE_ONE) {
            type = 0;
        } else if (item.mode == LockModeAdapter.LockModeItem.TYPE_TWO) {
            type = 1;
        } else if (item.mode == LockModeAdapter.LockModeItem.TYPE_FOUR) {
            dialog.dismiss();
            return;
        } else {
            type = 3;
        }
        doLock(type);
        dialog.dismiss();
    }

    private void onBindPhoneConfirmed(View v) {
        if (TextUtils.isEmpty(UserManager.getInstance().getUserMe().getSecurityPhone())) {
            Intent intent = new Intent();
            intent.setClass(context, BindIngPhoneActivity.class);
            startActivityForResult(intent, 44);
        }
        getIBaseActivity().dismissAlertDialog();
    }

    private void onDialogCancelled(View v) {
        getIBaseActivity().dismissAlertDialog();
    }

    private void doLock(int type) {
        // startModifiedLock reports whether it began the change itself. For type 1, a false result
        // opens pattern setup directly; for type 3, the call is the whole action.
        boolean isStart = AKeyManager.getInstance().startModifiedLock(type, this);
        Log.i(TAG, "isStart " + isStart);
        switch (type) {
            case 0:
                //never reach here yet
                if (!isStart) {
                    AppConfigManager.getInstance().openABKeyLockSwitch();
                    appLockModeText.setText(getLockModeText());
                }
                break;
            case 1:
                if (isStart) {
                    //do nothing
                } else {
                    AKeyManager.startSetPatternActivity(this);
                }
                break;
            default:
                break;
        }
    }

    private String getLockModeText() {
        // Mode 0 shows the shield text, 1 the pattern text, and any other stored value, 3
        // included, the close text.
        final int mode = AppConfigManager.getInstance().getLockMode();
        final String name;
        switch (mode) {
            case 0:
                name = LocalizedStringUtil.getString(context, StringIds.app_lock_abk);
                break;
            case 1:
                name = LocalizedStringUtil.getString(context, StringIds.app_lock_pattern);
                break;
            default:
                name = LocalizedStringUtil.getString(context, StringIds.app_lock_close);
                break;
        }
        return name;
    }

    /**
     * On success, the uploaded value is saved. On failure, the saved config is reloaded, which
     * restores the old value that the switch then reflects.
     */
    private void onAutoCloseUploaded(boolean ok) {
        if (ok) {
            AppConfigManager.getInstance().saveSecurityConfig();
        } else {
            //change back
            AppConfigManager.getInstance().loadSecurityConfig();
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.net_err_op_failed));
            autoCloseSwitchBtn.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().isSecurityAutoClose());

        }
    }

    private void onSecModeSwitchHideUploaded(boolean ok) {
        if (ok) {
            AppConfigManager.getInstance().saveSecurityConfig();
        } else {
            AppConfigManager.getInstance().loadSecurityConfig();
            // Failure also posts SecModeSwitchHideResetEvent so other subscribers can drop the
            // change too.
            EventBusUtils.sendEvent(new SecModeSwitchHideResetEvent());
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.net_err_op_failed));
            secModeSwitchHideBtn.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().isSecModeSwitchHide());

        }
    }

    private void onScanConfigUploaded(boolean checkedVale, boolean ok) {
        // Config is saved only after a successful upload. Enabling runs permission support, starts
        // the ABKey thread, shows the list and scans. Disabling stops the animation, tears down
        // the thread, closes the shield, hides the list and refreshes. On failure, the config is
        // reloaded and switches and lists are redrawn from it.
        if (ok) {
            if (checkedVale) {
                BaseABKey.permissionSupport();
                AKeyManager.getInstance().initABKeyThreadAndHandler();
                abkeyDeviceListView.setVisibility(View.VISIBLE);
                Log.i(TAG, "check-blue-tooth-shield-upload success");
                AKeyManager.getInstance().autoScanABKey();
            } else {
                stopScanAnimation();
                AKeyManager.getInstance().destroyABKeyThreadAndHandler();
                AKeyManager.getInstance().closeABKey();
                abkeyDeviceListView.setVisibility(View.GONE);
                refreshDeviceLists();
            }
            AppConfigManager.getInstance().saveSecurityConfig();
        } else {
            AppConfigManager.getInstance().loadSecurityConfig();
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.net_err_op_failed));
            refreshSwitches();
            refreshDeviceLists();
        }

    }


    private void startScanAnimation() {
        scanProgressView.setVisibility(View.VISIBLE);
        AnimationDrawable animationDrawable = (AnimationDrawable) scanProgressView.getBackground();
        animationDrawable.start();
        Log.e(TAG, "startScanProgressAnimation");
    }

    private void stopScanAnimation() {
        AnimationDrawable animationDrawable = (AnimationDrawable) scanProgressView.getBackground();
        animationDrawable.stop();
        scanProgressView.setVisibility(View.GONE);
    }

    /**
     * 更新（移除）设备列表
     */
    private void refreshDeviceLists() {
        // The header colors show whether the sec mode is "running_switch_on"; any other mode gets
        // the unsecured colors.
        View title = findViewById(ViewIds.main_head);
        String secMode = AKeyManager.getInstance().getSecMode();
        if ("running_switch_on".equals(secMode)) {
            title.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBackText.setBackgroundResource(DrawableRes2.sec_title_selector);
        } else {
            title.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBackText.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
        // Only available AKey devices are listed; an empty result hides the list and switches the
        // tip to the offline text.
        akeyDevices = AKeyManager.getInstance().getAllAvailableAKeyDevices();
        if (akeyDevices.size() == 0) {
            deviceListView.setVisibility(View.GONE);
            akeyListTips.setText(LocalizedStringUtil.getString(this, StringIds.akey_offline_status));
        } else {
            akeyDeviceAdapter.refreshList(akeyDevices);
            deviceListView.setVisibility(View.VISIBLE);
            akeyListTips.setText(LocalizedStringUtil.getString(this, StringIds.akey_online_status));
        }
        if(AppConfigManager.getInstance().isScanABKey()){
            abkeys = AKeyManager.getInstance().getAllABKey();
        }
        // The shield list shows only when scanning is on and devices exist; otherwise the adapter
        // is cleared and the list hidden.
        if (AppConfigManager.getInstance().isScanABKey() && abkeys.size() != 0) {
            abkeyAdapter.refreshList(abkeys);
            abkeyDeviceListView.setVisibility(View.VISIBLE);
        } else {
            abkeyAdapter.clear(false);
            abkeyDeviceListView.setVisibility(View.GONE);
        }
    }

    private void onAbkeyItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // The AKey comes from the tag carried by the row's device_name_txt view, and its path is
        // passed to ABKeySettingActivity.
        TextView tagTxt = view.findViewById(ViewIds.device_name_txt);
        AKey key = (AKey) tagTxt.getTag();
        Intent intent = new Intent(this, ABKeySettingActivity.class);
        intent.putExtra("abkey_key", key.getPath());
        context.startActivity(intent);
    }

    /**
     * 给列表绑定一个点击事件，连接或移除一个设备
     */
    private void onAkeyItemClicked(AdapterView<?> parent, View view, int position, long id) {
        TextView tagTxt = view.findViewById(ViewIds.device_name_txt);
        AKey scannedKey = (AKey) tagTxt.getTag();
        Log.w(TAG, "list view tag,key:" + scannedKey.getName());
        // A tap within 1500 ms of a passcode result is dropped, so a quick second tap cannot start
        // another bind or unbind while one is under way.
        if ((System.currentTimeMillis() - lastPasscodeActionTime) < 1500) {
            return;
        }
        // 设备是否可用？
        if (!scannedKey.isWorking()) {
            String errMessage;
            // A non-shield key, or a shield while scanning is on, gets the not-online text; a
            // shield with scanning off gets the hint to open the scan switch.
            if (!"akey.bt".equals(scannedKey.getType())) {
                errMessage = LocalizedStringUtil.getString(context, StringIds.akey_no_office);
            } else if (AppConfigManager.getInstance().isScanABKey()) {
                errMessage = LocalizedStringUtil.getString(context, StringIds.akey_no_office);
            } else {
                errMessage = LocalizedStringUtil.getString(context, StringIds.abkey_hint_open_scan_switch);
            }
            getIBaseActivity().showToast(errMessage);
            return;
        }
        // A working shield opens its own settings screen and never reaches the binding check
        // below.
        if (scannedKey.getType() != null && scannedKey.getType().equals("akey.bt")) {
            if (scannedKey.isWorking()) {
                Intent intent = new Intent(this, ABKeySettingActivity.class);
                intent.putExtra("abkey_key", scannedKey.getPath());
                context.startActivity(intent);
            }

            return;
        }
        // 判断状态，执行操作
        int status = AKeyManager.getInstance().judgeAKeyBinding(scannedKey);
        // judgeAKeyBinding status 3 leads to the binding dialog and 2 to one of the unbinding
        // paths; any other status does nothing.
        if (status == 3) {
            AKeyManager.getInstance().showBindingAlertDialog(hostActivity, scannedKey, this::onBindingDone);
        } else if (status == 2) {
            // 针对 akey.bt 的判断有点复杂，目前只好去取了working key来判断。 或者搞个cast 那边的判断逻辑？
            AKey workingAKey = AKeyManager.getInstance().getWorkingAKey();

            // Unbinding a shield uses ABKey's own dialog. Otherwise, an on passcode switch
            // requires request 43 first, and an off switch unbinds with the default passcode and
            // verify type 1.
            if ((workingAKey != null && "akey.bt".equals(workingAKey.getType())) || AKeyManager.getInstance().isBindABKey()) {
                ABKey.showUnbindingAlertDialog(hostActivity, null, null);
            } else if (isPasscodeSwitchOn()) {
                showPasscodeInputView(43, 1);//要解绑密钥,首先必须验证passcode
            } else {
                Log.d(TAG, "unbind dialog in cast bind switch off else branch.");
                AKeyManager.getInstance().showUnbindingAlertDialog(hostActivity, StringUtils2.getDefaultPasscode(), this::onUnbindDone, 1);
            }
        }
    }

    /**
     * 绑定完成的handler
     */
    private void onBindingDone(boolean result) {
        // UI（开关，列表等）刷新
        refreshSwitches();
        refreshDeviceLists();
        refreshBindingStatus();
        // The recreate event is posted only after a successful binding on a screen opened with the
        // recreate flag.
        if (result && fromRecreate) {
            EventBus.getDefault().post(new AKeyBindingRecreateEvent());
        }
    }

    /**
     * 解绑完做的handler
     */
    private void onUnbindDone(boolean result) {
        // UI（开关，列表等）刷新
        refreshSwitches();
        // Runs whatever the result, so the screen always matches the manager state after an unbind
        // attempt.
        refreshDeviceLists();
        refreshBindingStatus();
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * 显示passcode，由用户来填写Passcode
     */
    public void showPasscodeInputView(int reqCode, int type) {
        // verify_type_key carries 0x100 from the safety card and passcode flows, and 1 from key
        // unbinding; only request 41 adds "open_passcode". The result returns to onActivityResult
        // under the same request code.
        Intent intent = new Intent(this, PasscodeActivity.class);
        intent.putExtra("verify_type_key", type);
        if (reqCode == 41) {
            intent.putExtra("open_passcode", "open");
        }

        startActivityForResult(intent, reqCode);
    }

    /**
     * Any result other than 1, 2 or 3 is ignored. On 3, the unbind dialog gets the verified
     * passcode and verify type 256 (0x100).
     */
    private void onVerifyPasscodeResult(String passcode, int ret) {
        if (ret == 1) {//服务器发送的回执为1 则没有验证通过passcode 弹出提示
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.setup_passcode_failed));
        } else if (ret == 2) {//发送异常 弹出提示并刷新界面
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.varified_passcode_fail_failedconnection));
            refreshSwitches();
            refreshDeviceLists();
        } else if (ret == 3) {//检验成功
            Log.d(TAG, "unbind dialog in req verify pwd branch.");
            AKeyManager.getInstance().showUnbindingAlertDialog(hostActivity, passcode, this::onUnbindVerified, 256);
        }
    }

    /**
     * Refreshes switches and lists whatever the outcome of the unbind dialog.
     */
    private void onUnbindVerified(boolean success) {
        refreshSwitches();
        refreshDeviceLists();
    }

    /**
     * Both outcomes run the same three refreshes, so switches, lists and safety card state match
     * the manager after UnbindAKeyTask.
     */
    private void onPasscodeSetupDone(boolean success) {
        //UI刷新
        if (success) {
            refreshSwitches();
            refreshDeviceLists();
            refreshBindingStatus();
        } else {
            refreshSwitches();
            refreshDeviceLists();
            refreshBindingStatus();
        }
    }


    /**
     * Empty marker that smsClickListener posts; onEventAsync is its subscriber here.
     */
    public class SmsRequestEvent {
    }

    /**
     * Built only by onEventAsync through the private constructor. result is null, "success" or an
     * error text, and reqId is passed on to UnBindIngPhoneActivity.
     */
    public class SmsResultEvent {
        private String result;
        private String reqId;

        private SmsResultEvent(String result, String reqId) {
            this.result = result;
            this.reqId = reqId;
        }

        public String getResult() {
            return result;
        }

        public String getReqId() {
            return reqId;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SmsResultEvent smsResultEvent) {
        // The progress dialog from smsClickListener is closed first. Success opens the unbind
        // screen with the request id, and any other non-null text is shown as it is.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (smsResultEvent.getResult() == null) {
            getIBaseActivity().showToast(StringIds.server_excp_sms_send_fail_retry_later);
        } else {
            if ("success".equals(smsResultEvent.getResult())) {
                getIBaseActivity().showToast(StringIds.sms_verification_code_send_success);
                Intent intent = new Intent();
                intent.setClass(context, UnBindIngPhoneActivity.class);
                intent.putExtra("unbind_getsms_reqId", smsResultEvent.getReqId());
                startActivity(intent);
            } else {
                Toast.makeText(context, smsResultEvent.getResult(), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 处理事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OptionalString event) {
        // Text events drive the scan indicator: scan start and stop toggle the animation, and
        // Bluetooth closed also hides and clears the shield list.
        String type = event.text;
        if ("type_abkey_scan_start".equals(type)) {
            startScanAnimation();
        } else if ("type_abkey_scan_stop".equals(type)) {
            stopScanAnimation();
        } else if ("type_abkey_bluetooth_close".equals(type)) {
            stopScanAnimation();
            abkeyDeviceListView.setVisibility(View.GONE);
            abkeyAdapter.clear(false);
        }
    }

    /**
     * 处理事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SecurityInfoChangedEvent event) {
        // 更新安全手机
        refreshSecurityPhone();
        // 更新重置密码
        refreshResetPasswordState();
    }

    /**
     * After the failure toast, the lock text is reset from the stored mode, undoing any change
     * shown for the failed attempt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LockModeFailedEvent event) {
        getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.net_err_op_failed));
        appLockModeText.setText(getLockModeText());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SafetyCardStatusEvent event) {
        // Only has an effect in the flavor that created the presenter.
        refreshBindingStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PlainModeChangedEvent event) {
        // Re-applies the reset entry's visibility when plain mode support changes while the screen
        // is open.
        refreshPlainModeVisibility();
    }
}
