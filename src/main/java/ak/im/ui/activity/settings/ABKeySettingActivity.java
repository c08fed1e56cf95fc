/*
 * Manages one Bluetooth ABKey, found by the path in the launching intent, letting the user bind or
 * unbind it, run LookForABKeyTask on it, rename it and update its firmware. Row clicks are not
 * acted on at once: each posts a delayed message 112 to the handler, which re-checks the key's
 * state and starts the matching flow. Binding and unbinding may pass through PasscodeActivity or
 * ABKeyKeyInputActivity, whose results come back to onActivityResult under request codes 40, 43,
 * 78 and 80. The running flag is set while such a flow is open and cleared when it ends, and it
 * decides whether a disconnect from the key finishes the screen at once. A background thread
 * re-reads the battery level every 20 seconds while the key is bound, and a firmware update runs
 * as version check, download, MD5 check and then FirmwareUpdateTask.
 */
package ak.im.ui.activity.settings;

import ak.im.blue.activity.ABKeyKeyInputActivity;
import ak.im.blue.activity.ABKeyUpdateHintActivity;
import ak.im.blue.intface.Task;
import ak.im.module.ABKey;
import ak.im.module.AKey;
import ak.im.module.BaseABKey;
import ak.im.module.BleDeviceInfo;
import ak.im.module.FirmwareInfo;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.task.ActivateAKeyPasscodeTask;
import ak.im.task.BindABKeyTask;
import ak.im.task.LookForABKeyTask;
import ak.im.task.UnbindAKeyTask;
import ak.im.ui.activity.ActivitySupport;
import im.ui.view.CommonDialog;
import im.ui.view.EditTextDialog;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.AutoSizeUtils2;
import ak.im.utils.ConditionWaiter;
import ak.im.utils.FileUtil;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import app.handler.ResultCallback;

import event.AKeyRemovedEvent;

import ak.im.listener2.IntResultCallback;

import app.res.AppConstants;
import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import ak.crypto.HashUtils;

import firmware.FirmwareDownloadThread;
import firmware.FirmwareRequest;
import firmware.FirmwareUpdateTask;
import firmware.NewFirmwareInfoThread;
import firmware.OnDownloadCompleteListener;
import firmware.OnRequestCompleteListener;
import firmware.RequestResult;
import firmware.UpdateInfo;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("all")
public class ABKeySettingActivity extends ActivitySupport {
    private static final String TAG = "ABKeySettingActivity";
    /**
     * UI
     */
    private TextView nameText;
    private TextView titleBackView;
    private TextView bindNameText;
    private TextView batteryLevelText;
    private TextView serialNumberText;
    private TextView macText;
    private TextView tfCapacityText;
    private TextView firmwareVersionText;
    private TextView isBindText;
    private View bindView;
    private View lookForView;
    private View updateView;

    /**
     * Shown while the version check runs; versionCheckListener dismisses it, and cancelling it
     * with back destroys the version-check thread.
     */
    private ProgressDialog updateWaitDialog;
    /**
     * Every dialog this screen opens is recorded here, keyed by its hash code, so onDestroy can
     * dismiss whatever is still showing; it becomes null after dismissAllDialogs, which makes
     * trackDialog ignore later dialogs.
     */
    private SparseArray<Dialog> dialogs;
    /**
     * Kept so that a second showUnbindingDialog call can dismiss the previous dialog before it
     * opens a new one.
     */
    private AlertDialog unbindingDialog;
    /**
     * Cannot be cancelled by the user; only the download-complete listener dismisses it.
     */
    private ProgressDialog downloadProgressDialog;

    /**
     * data
     */
    private ABKey aKey;
    /**
     * One listener instance handles disconnect, reconnection-exception and key events, and the
     * same instance is registered again after a successful BindABKeyTask.
     */
    private ABKeyListener keyListener = new ABKeyListener();

    /**
     * Created once in onCreate with module "mcu"; each version check overwrites its current
     * version with the key's hardware revision.
     */
    private FirmwareRequest firmwareRequest;

    /**
     * The most recent version-check thread, destroyed when the wait dialog is cancelled.
     */
    private NewFirmwareInfoThread firmwareUpdater;
    /**
     * Null whenever no poller is running; stopBatteryThread destroys it and clears the field, so
     * the next start builds a new thread, because a Thread object can be started only once.
     */
    private UpdateBatteryThread batteryThread;

    /**
     * Read and written only through the synchronized accessors, because disconnect callbacks and
     * task callbacks may reach it from other threads.
     */
    private boolean running = false;
    /**
     * Lets onDestroy skip unregistering when onCreate returned before registerReceiver ran.
     */
    private boolean receiverRegistered = false;

    /**
     * When this action is received, the screen fetches the key object again from AKeyManager and
     * redraws its bound or unbound state.
     */
    public final static String ACTION_UPDATE_BINDED_INIT = "update_binded_init" + AppConstants.actionSuffix;
    /**
     * Dismisses the wait dialog, ignoring errors if its window is already gone, then handles only
     * the first result; the list must hold at least one item.
     */
    private final OnRequestCompleteListener versionCheckListener = new OnRequestCompleteListener() {
        @Override
        public void onRequestComplete(List<RequestResult> items) {
            if (updateWaitDialog != null && updateWaitDialog.isShowing())
                try {
                    updateWaitDialog.dismiss();
                } catch (Exception e) {

                }
            RequestResult result = items.get(0);
            handleVersionCheckResult(result);
        }
    };
    /**
     * Message 112 carries the id of the clicked row and starts that row's action; message 113
     * carries the previous name after a failed rename. Messages that arrive while the activity is
     * finishing are dropped, so no task or dialog starts on a closing screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                Log.i(TAG, "isFinishing");
                return;
            }

            switch (msg.what) {
                case 112: {
                    Integer object = (Integer) msg.obj;
                    // The boxed Integer is unboxed to compare with the int view ids, so each
                    // branch matches the row that posted the message.
                    if (object == ViewIds.abkey_bind) {
                        startBinding();
                    } else if (object == ViewIds.abkey_update) {
                        BleDeviceInfo info = aKey.getBleDeviceInfo();

                        // The update needs both an initialised binding and device info; the wait
                        // dialog is shown before the thread starts so that versionCheckListener
                        // finds it to dismiss.
                        if (checkBindingBeforeInit() && info != null) {
                            showUpdateProgress();
                            startFirmwareUpdater(info);
                        }
                    } else if (object == ViewIds.abkey_lookfor) {
                        if (checkBindingBeforeInit()) {
                            // Running is set before the task so that a disconnect during the
                            // search does not finish the screen at once; the callback finishes the
                            // screen if the key is gone, and otherwise clears the flag.
                            setIsABKeyRuning(true);
                            new LookForABKeyTask(context, aKey, new ResultCallback() {
                                @Override
                                public void onResult(boolean isSuccess) {
                                    if (finishIfKeyRemoved())
                                        return;
                                    setIsABKeyRuning(false);
                                }
                            }).exec();
                        }
                    } else if (object == ViewIds.abkey_name) {

                        if (checkBindingBeforeInit()) {

                            // Running stays true while the edit dialog is open; both of its
                            // buttons clear it again.
                            setIsABKeyRuning(true);
                            showEditNameDialog();
                        }
                    }

                    break;
                }

                // Posted by the rename thread when the device rejected the new name; both the
                // stored system id and the label go back to the previous text, followed by a
                // failure toast.
                case 113:
                    String oldName = (String) msg.obj;
                    aKey.getBleDeviceInfo().setSystemId(oldName);
                    nameText.setText(oldName);
                    Toast.makeText(context, StringIds.abkey_setname_failure, Toast.LENGTH_SHORT).show();
                    break;

            }

        }
    };

    /**
     * Maps the key's callbacks onto handleDisconnect: a disconnect is type 1 and an exception is
     * type 0.
     */
    private class ABKeyListener extends BaseABKey.ABKeyListener {

        @Override
        public void onDisconnected() {
            handleDisconnect(1);
        }

        @Override
        public void onException() {
            handleDisconnect(0);
        }
    }

    /**
     * A dialog tracked twice only overwrites its own entry, since the key is its hash code.
     */
    private void trackDialog(Dialog dialog) {
        if (dialogs != null && dialog != null) {
            dialogs.put(dialog.hashCode(), dialog);
        }
    }


    /**
     * type:
     * 0:exception
     * 1:disconnected
     */
    private void handleDisconnect(int type) {//0 :数据异常，1：连接不正常
        // Removes the key everywhere before telling the user: its path is blacklisted, secure mode
        // is closed and the manager drops it, after which a status broadcast lets other screens
        // refresh. The type then picks the toast text and the broadcast action, the battery poller
        // stops, and an AKeyRemovedEvent is posted. The toast is posted to the UI thread because
        // the key callbacks need not arrive on it. The screen finishes here only when no flow is
        // running; an open flow ends through its own callback, which calls finishIfKeyRemoved.
        Log.e(TAG, "handleExceptionOrDisconnect type is " + type);
        /**
         * data exception
         */

        AKeyManager.getInstance().addBlackList(aKey.getPath());
        AKeyManager.getInstance().bindTypeIsABKeyCloseSecMode();//关闭UI
        AKeyManager.getInstance().delAKey(aKey.getPath());

        sendBroadcast(new Intent(AppConstants.auKeyStatusUpdateAction));
        String msg = null;
        String action = "";
        switch (type) {
            case 0:
                msg = LocalizedStringUtil.getString(context, StringIds.abkey_reconnection_exception);
                action = ABKeyKeyInputActivity.ACTION_ABKEY_RECONNECTION_EXCEPTION;
                break;
            case 1:
                msg = LocalizedStringUtil.getString(context, StringIds.abkey_disconnected);
                action = ABKeyKeyInputActivity.ACTION_STATE_DISCONNECT;
                break;
        }
        stopBatteryThread();
        sendBroadcast(new Intent(action));
        EventBus.getDefault().post(new AKeyRemovedEvent());
        showToastOnUiThread(msg);
        if (!isABKeyRuning())
            finish();

    }

    //---------------------------------ui-------------------------------------------
    private void updateTitleColor() {
        // Called from every refreshView, so the title bar follows whichever security mode
        // AKeyManager reports at that moment.
        View title = findViewById(ViewIds.main_head);
        if (AKeyManager.isSecurity()) {
            title.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableRes2.sec_title_selector);
        } else {
            title.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }

    /**
     * A null name is ignored. The length rule counts bytes of the platform's default charset,
     * UTF-8 on Android, not characters: "ABKEY123" is 8 bytes and is accepted, while three Chinese
     * characters take 9 bytes and are rejected, although the dialog allows up to 8 characters.
     */
    private void modifyDeviceName(final String name) {
        if (name == null) {
            return;
        }

        // The checks run in order, blank first, so a name of spaces gets the blank-name toast
        // rather than the too-long dialog.
        int checkResult = 0;
        //the number worked is <=8
        if (name.trim().isEmpty()) {
            checkResult = 3;//名称为空
        } else if (name.getBytes().length > 8) {
            checkResult = 2;//名称太长
        } else {
            checkResult = 1;//名称合法
        }

        switch (checkResult) {
            case 1:
                // The update is optimistic: the label and the stored system id change before the
                // device confirms. The old label is taken from the text view, which is what
                // showDeviceInfo displayed, so message 113 can put that text back.
                final String oldName = nameText.getText().toString();
                //change the device name on ui
                aKey.getBleDeviceInfo().setSystemId(name);
                nameText.setText(name);
                //change the name into abkey
                new Thread() {
                    @Override
                    public void run() {
                        boolean result = false;
                        try {
                            result = aKey.setDivceName(name);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (result == false) {
                            handler.sendMessage(handler.obtainMessage(113, oldName));
                        }
                    }
                }.start();
                break;
            case 2:
                showNameErrorDialog();
                break;
            case 3:
                Toast.makeText(this, getResources().getString(StringIds.abkey_modifydevicename_error_2), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * The thread starts only while it is in state NEW, so a second call during polling does
     * nothing.
     */
    private void startBatteryThread() {
        if (batteryThread == null) {
            batteryThread = new UpdateBatteryThread();
        }

        if (batteryThread != null && Thread.State.NEW.equals(batteryThread.getState())) {
            batteryThread.start();
        }
    }

    /**
     * When the key is not bound to this device, the poller is stopped as well, so no battery reads
     * run for an unbound key.
     */
    private void refreshView() {
        if (isBoundToSameAKey()) {
            showBoundInfo();
        } else {
            stopBatteryThread();
            showUnboundInfo();
        }
        updateTitleColor();
    }

    private void cancelFirmwareUpdater() {
        if (firmwareUpdater != null) {
            firmwareUpdater.destroy();
        }
    }

    /**
     * A new dialog is built on each check; it is tracked for onDestroy, and
     * AutoSizeUtils2.cancelAutoSize is called before showing, the same as for the download dialog.
     */
    private void showUpdateProgress() {
        updateWaitDialog = new ProgressDialog(context);
        updateWaitDialog.setMessage("");
        updateWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelFirmwareUpdater();
            }
        });
        trackDialog(updateWaitDialog);
        if (context instanceof Activity) {
            AutoSizeUtils2.cancelAutoSize((Activity) context);
        }
        updateWaitDialog.show();
    }

    /**
     * The verify type goes under "verify_type_key"; the entered passcode comes back to
     * onActivityResult under "passcode" with the same request code.
     */
    private void showPasscodeInputView(int requestCode, int verifyType) {
        Intent intent = new Intent(this, PasscodeActivity.class);
        intent.putExtra("verify_type_key", verifyType);
        startActivityForResult(intent, requestCode);
    }

    /**
     * clear info views.
     */
    private void clearInfoViews() {
        batteryLevelText.setText("");
        serialNumberText.setText("");
        macText.setText("");
        tfCapacityText.setText("");
        firmwareVersionText.setText("");
        nameText.setText("");
    }

    private void showUnboundInfo() {
        bindNameText.setText(LocalizedStringUtil.getString(context, StringIds.akey_bind));
        isBindText.setText(LocalizedStringUtil.getString(context, StringIds.not_bind));

        clearInfoViews();
    }

    /**
     * show the device info of the key
     */
    private void showDeviceInfo() {
        // Also called from the battery thread through runOnUiThread. Without device info every
        // field is blanked. The battery text is written only when getBatteryLevelCount is 1 or 3;
        // for any other count the earlier text stays.
        BleDeviceInfo info = aKey.getBleDeviceInfo();
        if (info == null) {
            clearInfoViews();
        } else {
            int batteryCount = info.getBatteryLevelCount();
            if (batteryCount == 1 || batteryCount == 3) {
                int batteryLevel = (int) info.getBatteryLevel();
                String txt = batteryLevel + "%";
                batteryLevelText.setText(txt);
            }
            serialNumberText.setText(info.getSerialNumber());
            macText.setText(aKey.getPath());
            // The localized capacity string is a format pattern that receives the capacity value.
            String capacityStr = String.format(LocalizedStringUtil.getString(context, StringIds.capacity), info.getCapacity());
            tfCapacityText.setText(capacityStr);
            firmwareVersionText.setText(info.getFirmwareRevision());
            String name = info.getSystemId();
            // The device name "ABKEY" is shown as the localized default name; only the label
            // changes, not the stored system id.
            if ("ABKEY".equals(name)) {
                name = LocalizedStringUtil.getString(context, StringIds.abkey_default_name);
            }
            nameText.setText(name);
            Log.i(TAG, "SoftwareRevision is:" + info.getSoftwareRevision());
            Log.i(TAG, "HardwareRevision is:" + info.getHardwareRevision());
        }
    }

    /**
     * Looks the key up again by path; when the manager no longer holds it, the screen finishes and
     * true is returned, so callers return at once.
     */
    private boolean finishIfKeyRemoved() {
        AKey key = AKeyManager.getInstance().getAKey(aKey.getPath());
        if (key == null) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * All three listener slots get the same instance, so any of them ends in handleDisconnect or
     * in the base listener's default handling.
     */
    private void registerKeyListeners() {
        aKey.setOnABKeyDisconnectedListener(keyListener);
        aKey.setOnReconnectionExceptionListener(keyListener);
        aKey.setOnKeyListener(keyListener);
    }

    private void startBatteryThreadIfBound() {
        if (isBoundToSameAKey()) {
            startBatteryThread();
        }
    }

    /**
     * Only code 1 counts as bound to this key; every other code gives false. The battery thread
     * calls this as well, not only the UI thread.
     */
    private boolean isBoundToSameAKey() {
        int code = AKeyManager.getInstance().judgeAKeyBinding(aKey);
        if (code == 1) {
            Log.e(TAG, "CASE_BINDED_AND_AKEY_SAME");
            return true;
        }
        Log.e(TAG, "no same!");
        return false;
    }

    /**
     * The flag is set before registering, so unregisterReceiverIfNeeded unregisters whenever
     * registration was attempted.
     */
    private void registerReceiver() {
        receiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UPDATE_BINDED_INIT);
        filter.addAction(AppConstants.abKeyBluetoothCloseAction);
        AkeyChatUtils.registerNewReceiver(this, receiver, filter);
    }

    /**
     * Binds the views and wires the clicks; every row apart from back is debounced through handler
     * message 112.
     */
    private void init() {
        nameText = (TextView) findViewById(ViewIds.abkey_name);
        titleBackView = (TextView) findViewById(ViewIds.tv_title_back);
        bindNameText = (TextView) findViewById(ViewIds.abkey_bind_name);

        batteryLevelText = (TextView) findViewById(ViewIds.abkey_batterylevel_name);
        serialNumberText = (TextView) findViewById(ViewIds.abkey_sn_name);
        macText = (TextView) findViewById(ViewIds.abkey_mac_tv);
        tfCapacityText = (TextView) findViewById(ViewIds.abkey_tf_capacity_name);
        firmwareVersionText = (TextView) findViewById(ViewIds.abkey_firmwareversion_name);
        isBindText = (TextView) findViewById(ViewIds.abkey_isbind_name);

        bindView = findViewById(ViewIds.abkey_bind);
        lookForView = findViewById(ViewIds.abkey_lookfor);
        updateView = findViewById(ViewIds.abkey_update);

        bindView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The bind row checks only that the XMPP connection is usable, not the binding
                // state, because startBinding itself branches on that state.
                boolean isChanged = XMPPConnectionManager.ConnectionState.getInstance().isEffective();
                if (!isChanged) {
                    getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.net_err_op_failed));
                } else {
                    // Removing pending 112 messages and posting again with a 1000 ms delay folds
                    // repeated taps within a second into one action; since every row shares what
                    // 112, a tap on one row also cancels another row's pending action.
                    handler.removeMessages(112);
                    handler.sendMessageDelayed(handler.obtainMessage(112, ViewIds.abkey_bind), 1000);
                }
            }
        });
        lookForView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finding the key needs it bound to this device; otherwise the user only gets the
                // not-bound hint.
                if (isBoundToSameAKey()) {
                    handler.removeMessages(112);
                    handler.sendMessageDelayed(handler.obtainMessage(112, ViewIds.abkey_lookfor), 1000);
                } else {
                    Toast.makeText(context, LocalizedStringUtil.getString(context, StringIds.abkey_notbind_operation_hint), Toast.LENGTH_SHORT).show();
                }
            }
        });


        updateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isBoundToSameAKey()) {
                    handler.removeMessages(112);
                    handler.sendMessageDelayed(handler.obtainMessage(112, ViewIds.abkey_update), 1000);
                } else {
                    Toast.makeText(context, LocalizedStringUtil.getString(context, StringIds.abkey_notbind_operation_hint), Toast.LENGTH_SHORT).show();
                }
            }
        });
        titleBackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nameText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isBoundToSameAKey()) {
                    handler.removeMessages(112);
                    handler.sendMessageDelayed(handler.obtainMessage(112, ViewIds.abkey_name), 1000);
                } else {
                    Toast.makeText(context, LocalizedStringUtil.getString(context, StringIds.abkey_notbind_operation_hint), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * When bound, the bind row's label is set to the unbind text, which shows the action it now
     * offers.
     */
    private void showBoundInfo() {
        bindNameText.setText(LocalizedStringUtil.getString(context, StringIds.akey_unbind));
        isBindText.setText(LocalizedStringUtil.getString(context, StringIds.is_bind));

        showDeviceInfo();
    }

    /**
     * With buttons {cancel, ok}, BUTTON2 is OK and BUTTON1 is cancel. Both dismiss, finish if the
     * key is gone and clear running; only OK passes the text on. The input limit of 8 characters
     * and one line does not replace the 8-byte check in modifyDeviceName.
     */
    private void showEditNameDialog() {
        final EditTextDialog editDialog = new EditTextDialog(this);
        editDialog.setTitle(StringIds.abkey_modifydevicename);
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.setButtons(new int[]{StringIds.cancel, StringIds.ok},
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        if (id == CommonDialog.BUTTON2_ID) {
                            editDialog.dismiss();
                            if (finishIfKeyRemoved())
                                return;
                            setIsABKeyRuning(false);
                            String text = editDialog.getInputText();
                            modifyDeviceName(text);
                        } else if (id == CommonDialog.BUTTON1_ID) {
                            editDialog.dismiss();
                            if (finishIfKeyRemoved())
                                return;
                            setIsABKeyRuning(false);
                        }
                    }
                }
        );
        editDialog.setMaxInputLength(8);
        editDialog.setMaxInputLines(1);
        // The dialog is tracked and shown only while the activity is not finishing, so no window
        // opens on a closing screen.
        if (!isFinishing()) {
            trackDialog(editDialog);
            editDialog.show();
        }
    }

    /**
     * The single OK button is BUTTON1, which only dismisses.
     */
    private void showNameErrorDialog() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle(StringIds.abkey_modifydevicename);
        dialog.setContent(StringIds.abkey_modifydevicename_error_1);
        dialog.setButtons(new int[]{StringIds.ok}, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == CommonDialog.BUTTON1_ID) {
                    dialog.dismiss();
                }
            }
        });
        trackDialog(dialog);
        dialog.show();
    }

    //----------------------aciton and interface-----------------------------
    private void startBinding() {
        // Running is set first and cleared by the callbacks of whichever branch runs. Status 3
        // prepares the binding and opens key input with request 78, whose OK result shows the
        // binding dialog. Status 2 picks one of three unbinding routes. Any other status needs an
        // initialised binding and then opens either the passcode screen (request 40) or key input
        // (request 80); both routes later end in showUnbindingDialog.
        int status = AKeyManager.getInstance().judgeAKeyBinding(aKey);
        setIsABKeyRuning(true);
        if (status == 3) {
            ensureBindingInitialized(new Task() {
                @Override
                public void run() {
                    ABKeyKeyInputActivity.startABKeyKeyInputActiviy(ABKeySettingActivity.this, 78, null, aKey);
                }
            });
        } else if (status == 2) {
            AKey workingAKey = AKeyManager.getInstance().getWorkingAKey();
            String type = workingAKey == null ? null : workingAKey.getType();
            //对解绑方式进行分类
            boolean timeout = "akey.bt".equals(type) || AKeyManager.getInstance().isBindABKey();
            if (timeout) {
                ABKey.showUnbindingAlertDialog(this, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finishIfKeyRemoved();
                        setIsABKeyRuning(false);
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finishIfKeyRemoved();
                        setIsABKeyRuning(false);
                    }
                });

            } else {
                // With the passcode switch on, the passcode entered under request 43 feeds
                // UnbindAKeyTask; with it off, the manager's unbinding dialog gets the default
                // passcode and type 1.
                if (AKeyManager.getInstance().isPasscodeSwitchOn()) {
                    showPasscodeInputView(43, 1);
                } else {
                    String passcode = StringUtils2.getDefaultPasscode();
                    AKeyManager.getInstance().showUnbindingAlertDialog(context, passcode, new ResultCallback() {
                        @Override
                        public void onResult(boolean isOk) {
                            refreshView();
                            finishIfKeyRemoved();
                            setIsABKeyRuning(false);
                        }
                    }, 1);
                }
            }
        } else {
            if (!checkBindingBeforeInit()) {
                return;
            }

            if (AKeyManager.getInstance().isPasscodeSwitchOn()) {
                ensureBindingInitialized(new Task() {
                    @Override
                    public void run() {
                        showPasscodeInputView(40, 256);
                    }
                });
            } else {
                ensureBindingInitialized(new Task() {
                    @Override
                    public void run() {
                        ABKeyKeyInputActivity.startABKeyKeyInputActiviy(ABKeySettingActivity.this, 80, null, aKey);
                    }
                });
            }
        }
    }

    /**
     * A missing key, or a key of another kind, closes the screen before any field is set, so
     * onDestroy's null checks and the receiver flag are what keep it from touching unset state.
     */
    private boolean ensureABKey(AKey key) {
        if (key == null || !(key instanceof ABKey)) {
            showToastRes(StringIds.akey_no_office);
            finish();
            return false;
        }

        return true;
    }

    /**
     * The hint is posted to the UI thread, so this check can also be called from a background
     * callback.
     */
    private boolean checkBindingBeforeInit() {
        if (!aKey.isBindingBeforeInit()) {
            showToastOnUiThread(LocalizedStringUtil.getString(context, StringIds.abkey_initing_hint));
            return false;
        }

        return true;
    }

    /**
     * Does nothing if the manager has dropped the key. An initialised binding runs the task at
     * once; otherwise BindABKeyTask runs first, and on success the listeners are registered again
     * before the task runs. On failure the key is disconnected, the screen finishes if the key is
     * gone and running is cleared.
     */
    private void ensureBindingInitialized(Task task) {
        if (AKeyManager.getInstance().getAKey(aKey.getPath()) == null) {
            return;
        }

        if (aKey.isBindingBeforeInit()) {
            task.run();
        } else {
            new BindABKeyTask(this, aKey, new ResultCallback() {
                @Override
                public void onResult(boolean isOk) {
                    if (isOk) {
                        aKey.setOnABKeyDisconnectedListener(keyListener);
                        aKey.setOnReconnectionExceptionListener(keyListener);
                        aKey.setOnKeyListener(keyListener);
                        task.run();
                    } else {
                        Log.e("BluetoothBleService", "ABKeySettingActivity open error  disconnectABKey");
                        aKey.disconnectABKey(false);
                        finishIfKeyRemoved();
                        setIsABKeyRuning(false);
                    }
                }
            }).exec();
        }
    }

    private void unregisterReceiverIfNeeded() {
        if (receiverRegistered)
            unregisterReceiver(receiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes2.abkey_settings);
        // The launching intent must carry extras; a missing "abkey_key" becomes "", which finds no
        // key and so closes the screen.
        String path = getIntent().getExtras().getString("abkey_key", "");
        AKey key = AKeyManager.getInstance().getAKey(path);
        if (!ensureABKey(key)) {
            return;
        }
        this.aKey = (ABKey) key;
        Log.d(TAG, "ABKey path is " + path);

        // Running stays set through setup and the first resume, so a disconnect in that window
        // leaves finishing to finishIfKeyRemoved in onResume.
        setIsABKeyRuning(true);
        init();

        firmwareRequest = new FirmwareRequest();
        firmwareRequest.setModule("mcu");

        // Created before any dialog can open, so trackDialog records every dialog shown later.
        dialogs = new SparseArray<Dialog>();

        registerReceiver();
        registerKeyListeners();

        startBatteryThreadIfBound();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes after returning from the passcode or key-input screens, then finishes if the
        // key was removed in the meantime.
        refreshView();

        finishIfKeyRemoved();

        setIsABKeyRuning(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The field is replaced only when the manager holds an ABKey under the same path; otherwise
     * the old object is kept.
     */
    private void refreshAKeyReference() {
        AKey key = AKeyManager.getInstance().getAKey(aKey.getPath());
        if (key != null && key instanceof ABKey) {
            aKey = (ABKey) key;
        }
    }

    private void showToastRes(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    private void showToastOnUiThread(final String hint) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, hint, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Allows a null key, which is the case when onCreate returned early.
     */
    private void clearBatteryLevel() {
        BleDeviceInfo info = aKey == null ? null : aKey.getBleDeviceInfo();
        if (info != null) {
            info.clearBatteryLevel();
        }
    }

    private void stopBatteryThread() {
        if (batteryThread != null) {
            batteryThread.destroy();
            Log.i(TAG, "destroyBatteryThread");
            batteryThread = null;
        }
    }

    /**
     * A null file means the download or the MD5 check failed, and only an error toast follows.
     * Otherwise the battery poller and the manager's ABKey thread and handler stop before the
     * update, and the manager's are restarted in the callback whatever the result. On success the
     * key is closed, ABKeyUpdateHintActivity opens and this screen finishes.
     */
    private void startFirmwareUpdate(FirmwareInfo file) {
        if (file == null) {
            showToastRes(StringIds.abkey_update_down_firmware_error);
        } else {
            stopBatteryThread();
            AKeyManager.getInstance().destroyABKeyThreadAndHandler();
            new FirmwareUpdateTask(this, aKey, new ResultCallback() {
                @Override
                public void onResult(boolean isOk) {
                    if (isOk) {
                        AKeyManager.getInstance().closeABKey();
                        ABKeyUpdateHintActivity.start(context);
                        finish();
                    } else {
                        startBatteryThreadIfBound();
                        stopBatteryThread();
                    }
                    AKeyManager.getInstance().initABKeyThreadAndHandler();
                }
            }).exec(file);
        }
    }

    /**
     * A read error counts as a mismatch, so the update does not start.
     */
    private boolean verifyFileMd5(String filePath, String md5) {
        try {
            File file = new File(filePath);
            return HashUtils.checkMD5(md5, file);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The file name is guessed from the URL alone. When the download completes, a FirmwareInfo is
     * built only if it succeeded and the file's MD5 matches; info is assigned only after
     * BaseABKey.getMD5 returns normally. The progress dialog is dismissed in every case, and
     * startFirmwareUpdate then gets either the info or null.
     */
    private void downloadFirmware(final UpdateInfo updateInfo) {
        String filename = URLUtil.guessFileName(updateInfo.getUrl(), null, null);
        final String savePath = FileUtil.genFirmwareSavePath(filename);

        FirmwareDownloadThread thread = new FirmwareDownloadThread(updateInfo.getUrl(), savePath);
        thread.setHandler(handler);
        thread.setOnDownloadCompleteListener(new OnDownloadCompleteListener() {
            @Override
            public void onDownloadComplete(boolean success) {
                String md5 = updateInfo.getMd5();

                FirmwareInfo info = null;
                if (success && verifyFileMd5(savePath, md5)) {
                    FirmwareInfo newInfo = new FirmwareInfo();
                    newInfo.setFilePath(savePath);
                    newInfo.setVersion(updateInfo.getVersion());

                    try {
                        BaseABKey.getMD5(newInfo);
                        info = newInfo;
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    info.setType("");
                } else {
                    Log.i(TAG, "md5 no ok！");
                }

                //关闭下载文件对话框
                if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                    downloadProgressDialog.dismiss();
                }
                // 开始升级
                startFirmwareUpdate(info);
            }
        });

        thread.start();
    }

    /**
     * 新建显示下载的进度条
     */
    private void showDownloadProgress() {
        // It cannot be cancelled, by back or by an outside touch, so the screen waits for the
        // download listener to close it.
        downloadProgressDialog = new ProgressDialog(this.context);
        downloadProgressDialog.setMessage(LocalizedStringUtil.getString(this.context, StringIds.abkey_update_downing_firmware));
        downloadProgressDialog.setCancelable(false);
        downloadProgressDialog.setCanceledOnTouchOutside(false);
        trackDialog(downloadProgressDialog);
        if (this.context instanceof Activity) {
            AutoSizeUtils2.cancelAutoSize((Activity) this.context);
        }
        downloadProgressDialog.show();
    }

    /**
     * 开始检测固件更新
     *
     * @param info
     */
    private void startFirmwareUpdater(BleDeviceInfo info) {
        // The key's hardware revision is sent as the current version; the thread reports through
        // versionCheckListener, which passes on the first result.
        if (info == null) {
            Log.w(TAG, "BleDeviceInfo is  null");
            return;
        } else {
            String version = info.getHardwareRevision();
            Log.w(TAG, "BleDeviceInfo is  null" + version);
            firmwareRequest.setCurrent_version(version);
            firmwareUpdater = new NewFirmwareInfoThread(firmwareRequest);
            firmwareUpdater.setHandler(handler);
            firmwareUpdater.setOnCompleteListener(versionCheckListener);
            firmwareUpdater.start();
        }
    }

    /**
     * Synchronized, and it dismisses any dialog still open, so at most one unbinding dialog is
     * held at a time. The view refreshes only on success, but the removal check and clearing
     * running always happen; the dialog uses type 256.
     */
    private synchronized void showUnbindingDialog(String passcode) {
        if (unbindingDialog != null && unbindingDialog.isShowing()) {
            unbindingDialog.dismiss();
        }
        unbindingDialog = AKeyManager.getInstance().showUnbindingAlertDialog(this, passcode, new ResultCallback() {
            @Override
            public void onResult(boolean isOk) {
                if (isOk) {
                    refreshView();
                }
                finishIfKeyRemoved();
                setIsABKeyRuning(false);
            }
        }, 256);
    }

    //-------------------------------result和main thread----------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "requestCode" + requestCode + "resultCode " + resultCode);

        // Without result data the passcode is "", but a result that has data and no "passcode"
        // extra yields null.
        final String verifyPasscode = data == null ? "" : data.getStringExtra("passcode");
        //ok
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 40:
                    Log.i(TAG, "verify this verify passcode");
                    final String passcode = verifyPasscode;
                    // Result 3 goes on to key input with request 80 and carries the passcode;
                    // results 1 and 2 show the setup-failed and connection-failed toasts. When the
                    // key is gone, running is cleared and nothing else happens.
                    new ActivateAKeyPasscodeTask(context, "akey.passcode.binding", new IntResultCallback() {
                        @Override
                        public void onResult(int result) {
                            if (finishIfKeyRemoved()) {
                                setIsABKeyRuning(false);
                                return;
                            }

                            switch (result) {
                                case 3: {
                                    ABKeyKeyInputActivity.startABKeyKeyInputActiviy(ABKeySettingActivity.this, 80, passcode, aKey);
                                    break;
                                }
                                case 1: {
                                    getIBaseActivity().showToast(getResources().getString(StringIds.setup_passcode_failed));
                                    break;
                                }
                                case 2: {
                                    getIBaseActivity().showToast(getResources().getString(StringIds.varified_passcode_fail_failedconnection));
                                    break;
                                }
                            }
                        }
                    }).exec(passcode);
                    break;

                case 43:
                    Log.i(TAG, "verify passcode in result2");
                    // The passcode from request 43 goes to UnbindAKeyTask; whatever the result,
                    // the view refreshes and running is cleared.
                    new UnbindAKeyTask(this, new ResultCallback() {
                        @Override
                        public void onResult(boolean isOk) {
                            refreshView();
                            finishIfKeyRemoved();
                            setIsABKeyRuning(false);
                        }
                    }).exec(verifyPasscode);
                    break;

                case 78: {//配对
                    Log.d(TAG, "not bind.");
                    // Success starts the battery poller and shows the bound info; failure
                    // disconnects the key. Both then run the removal check and clear running.
                    AKeyManager.getInstance().showBindingAlertDialog(this, aKey, new ResultCallback() {
                        @Override
                        public void onResult(boolean isOk) {
                            if (isOk) {
                                startBatteryThread();
                                refreshView();
                            } else {
                                Log.e("BluetoothBleService", "ABKeySettingActivity disconnectABKey");
                                aKey.disconnectABKey(false);
                            }
                            finishIfKeyRemoved();
                            setIsABKeyRuning(false);
                        }
                    });

                    break;
                }
                case 80: {
                    Log.d(TAG, "unbind dialog in list else branch.");
                    showUnbindingDialog(verifyPasscode);
                    break;
                }
            }
        }
        //cancel or other the resultcode
        else {
            // When key input for request 78 was cancelled and no binding to this key exists, the
            // key is disconnected. Every cancel then finishes if the key is gone and clears
            // running. Result codes other than OK and cancelled are only logged.
            if (resultCode == Activity.RESULT_CANCELED) {
                if (requestCode == 78) {
                    if (!isBoundToSameAKey()) {
                        Log.e("BluetoothBleService", "ABKeySettingActivitydisconnectABKey");
                        aKey.disconnectABKey(false);
                    }

                }
                finishIfKeyRemoved();
                setIsABKeyRuning(false);
                Log.i(TAG, "no on key");
            }
            Log.i(TAG, "other the resultcode is " + resultCode);
        }

    }

    /**
     * 处理检测更新点击后的升级结果
     */
    private void handleVersionCheckResult(RequestResult rr) {
        // A null result becomes code -1, which does nothing. Code 0 with update info shows the
        // download dialog and starts the download, and a null info just returns; codes 1 and 2
        // show their toasts, and any other code shows the up-to-date toast.
        if (rr == null) {
            rr = new RequestResult();
            rr.setResult_code(-1);
            Log.w(TAG, "handleRequestResults in results is null!");
        }
        switch (rr.getResult_code()) {
            case -1:
                // 无需处理
                break;
            case 0:
                // 下载文件并开始升级
                // 检测到更新
                UpdateInfo info = rr.getInfo();
                if (info == null)
                    return;
                // 下载文件
                showDownloadProgress();
                downloadFirmware(info);
                break;
            case 1:
                // 已是最新版本
                showToastOnUiThread(LocalizedStringUtil.getString(context, StringIds.abkey_update_is_new));
                break;
            case 2:
                showToastOnUiThread(LocalizedStringUtil.getString(context, StringIds.abkey_update_is_support_new));
                break;
            default:
                showToastRes(StringIds.abkey_update_is_new);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pending messages go first, so a delayed click action cannot start during teardown; then
        // the battery level is cleared, the poller stopped, the receiver unregistered if it was
        // registered, and open dialogs dismissed.
        handler.removeCallbacksAndMessages(null);
        clearBatteryLevel();
        stopBatteryThread();
        unregisterReceiverIfNeeded();
        dismissAllDialogs();
        super.onDestroy();
    }

    /**
     * Dismisses only dialogs still showing; nulling the array afterwards makes later trackDialog
     * calls no-ops.
     */
    private void dismissAllDialogs() {
        if (dialogs != null) {
            for (int i = 0, size = dialogs.size(); i < size; i++) {
                Dialog dialog = dialogs.valueAt(i);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            dialogs = null;
        }
    }

    public synchronized boolean isABKeyRuning() {
        return running;
    }

    public synchronized void setIsABKeyRuning(boolean isRuning) {
        this.running = isRuning;
    }

    /**
     * Registered in onCreate for two actions: the binding-init action reloads the key object and
     * redraws, and the Bluetooth-close action finishes the screen.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_UPDATE_BINDED_INIT.equals(action)) {
                Log.i(TAG, "ACTION_UPDATE_BINDED_INIT");
                refreshAKeyReference();
                refreshView();
            } else if (AppConstants.abKeyBluetoothCloseAction.equals(action)) {
                finish();
            } else {
                Log.i(TAG, "rec other broadcast action :" + action);
            }
        }
    };

    //---------------------------------------------------
    private class UpdateBatteryThread extends Thread {
        /**
         * The lock and condition carry the 20-second wait between polls; notifyThread signals the
         * condition to end a wait early.
         */
        private Lock lock = new ReentrantLock();
        private Condition condition = lock.newCondition();
        private boolean destroyed = false;

        public UpdateBatteryThread() {
            super("UpdateBatteryThread");
        }

        /**
         * Sets the flag and interrupts, sleeps 5 ms on the caller's thread, then interrupts again,
         * so a wait the loop entered after the first interrupt is also broken.
         */
        public void destroy() {
            destroyed = true;
            try {
                this.interrupt();
            } catch (Exception e) {
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                this.interrupt();
            } catch (Exception e) {
            }
        }

        public void notifyThread() {
            ConditionWaiter.notifyThread(lock, condition);
        }

        @Override
        public void run() {
            do {
                try {
                    refreshAKeyReference();
                    // The checks run in order, so lookBatteryLevel talks to the key only when it
                    // is bound to this device, initialised and connected, and the display
                    // refreshes only when that read returns true.
                    if (isBoundToSameAKey() && aKey.isBindingBeforeInit() && aKey.isConnected() && aKey.lookBatteryLevel()) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showDeviceInfo();
                            }
                        });
                    }

                } catch (BaseABKey.NotAccessException e2) {
                    e2.printStackTrace();
                }
                // Waits up to 20000 ms or until signalled; the loop tests the destroyed flag only
                // after each wait.
                ConditionWaiter.waitThread(lock, condition, 1000 * 20);
            } while (!destroyed);
            Log.i(TAG, "mUpdateBatteryLevelThread destroy");
        }
    }

}
