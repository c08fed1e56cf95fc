/*
 * Unbinds the user's AKey after checking the given passcode, while a non-cancelable progress
 * dialog is shown. In the background, the task picks a working key, falling back to the default AS
 * key. It verifies the passcode with active, then follows either the Bluetooth or the ordinary
 * unbinding path. Each path returns a code: 1 for a wrong passcode, 2 for a failed unbind, 3 for
 * success, 4 for an error and 5 for a failed Bluetooth unbind. onPostExecute turns that code into
 * a toast and a boolean for the callback.
 */
package ak.im.task;

import ak.im.module.ABKey;
import ak.im.module.AKey;
import ak.im.module.ConnectionDisconnectedException;
import ak.im.modules.akey.ASCKey;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.AutoSizeUtils2;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import ak.im.event.OptionalText;
import ak.im.event.ToastEvent;

import app.handler.ResultCallback;

import org.greenrobot.eventbus.EventBus;

import app.res.StringIds;

public class UnbindAKeyTask extends BaseAsyncTask<String,Void, Integer> {
    private Context context;
    private ProgressDialog progressDialog;
    private ResultCallback callback;
    private String bindingId;//保存绑定id
    /**
     * Saved together with bindingId before unbinding, so the ordinary path can restore both if a
     * step fails.
     */
    private boolean passcodeSwitch;
    /**
     * The callback may be null; when set, it gets true only for result code 3.
     */
    public UnbindAKeyTask(Context context, ResultCallback callback){
        this.context= context;
        this.callback=callback;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // When no key is working yet, the default AS key is checked, and the key stored at
        // "askey_dafault_path" becomes the working key.
        if (AKeyManager.getInstance().getWorkingAKey() == null) {
            AKeyManager.getInstance().checkDefaultASKey(true);
            AKey aKey = AKeyManager.getInstance().getAKey("askey_dafault_path");
            AKeyManager.getInstance().setWorkingAKey(aKey);
        }
        boolean isActived = false;
        try {
            // params[0] is the passcode; if active throws, the task ends with code 4 rather than
            // code 1.
            isActived = AKeyManager.getInstance().active(params[0]);
        }catch (Exception e){
            e.printStackTrace();
            return 4;
        }
        if (!isActived) {
            Log.w("UnbinAKeydTask", "verify pwd failed.");
            return 1;
        }
        //先保存状态，失败后恢复。
        bindingId = UserManager.getInstance().getUserMe().getBindingID();
        passcodeSwitch = UserManager.getInstance().getUserMe().getPasscodeSwitch();
            //以下是解绑蓝牙key的流程。
        if("akey.bt".equals(AKeyManager.getInstance().getWorkingAKey().getType()))
            {
                return unbindBluetoothAKey(params[0]);
            }
            //以下是解绑普通aky的流程。
            else{
                return unbindAKey(params[0]);
            }
        }

        /**
         * The key is unbound first, and the local binding fields are cleared only after that
         * succeeds, so this path never needs to restore the saved state.
         */
        private int unbindBluetoothAKey(String passcode) {
            boolean ret = false;
            try {
                ret = AKeyManager.getInstance().unbinding(passcode);
            } catch (ConnectionDisconnectedException e) {
                e.printStackTrace();
            }
            if (ret){
                UserManager.getInstance().getUserMe().setBindingID("");
                UserManager.getInstance().getUserMe().setPasscodeSwitch(false);
                new Thread() {
                    public void run() {
                        // The profile update gets up to three attempts, with a 100 ms pause after
                        // each failure. The task does not wait for it, so code 3 is returned even
                        // if all attempts fail.
                        for(int i = 1; i<=3;i++){
                            boolean b = AKeyManager.updateUserAkeyRelatedInfo(1);
                            if(!b){
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else{
                                break;
                            }
                        }
                    }
                }.start();
                AppConfigManager.getInstance().closeABKeyLockSwitch();
                AKeyManager.getInstance().setSecMode(context, "stop");

                // The key is read and disconnected here, before the working key is set to null a
                // few lines below.
                ABKey currAkey = (ABKey)AKeyManager.getInstance().getWorkingAKey();
                if(currAkey != null){
                    currAkey.disconnectABKey(false);
                }
                AKeyManager.getInstance().setWorkingAKey(null);
                // The user object, now with cleared binding fields, is passed back to setUserMe.
                UserManager.getInstance().setUserMe(UserManager.getInstance().getUserMe());
                // The "update.info" event tells listeners that the binding state has changed.
                EventBus.getDefault().post(new OptionalText("update.info"));
                return 3;
            }else{
                return 5;
            }
        }

        /**
         * The local binding is cleared and the profile updated before the key is unbound. If
         * either step fails, the saved bindingId and passcodeSwitch are put back.
         */
        private int unbindAKey(String passcode) {
            UserManager.getInstance().getUserMe().setBindingID("");
            UserManager.getInstance().getUserMe().setPasscodeSwitch(false);
            boolean updated = AKeyManager.updateUserAkeyRelatedInfo(1);
            // When an ASC key is bound, this returns success right away, before checking whether
            // the update worked and without calling unbinding.
            if (ASCKey.Companion.isBindingASCKey())
                return 3;
            if (!updated) {
                Log.w("UnbinAKeydTask", "update vcard failed");
                //恢复到原来的状态
                UserManager.getInstance().getUserMe().setBindingID(bindingId);
                UserManager.getInstance().getUserMe().setPasscodeSwitch(passcodeSwitch);
                return 4;
            }
            boolean ret=false;
            try {
                ret = AKeyManager.getInstance().unbinding(passcode);
            } catch (ConnectionDisconnectedException e) {
                e.printStackTrace();
            }
            if (!ret) {
                Log.w("UnbinAKeydTask", "unbinding failed");
                UserManager.getInstance().getUserMe().setBindingID(bindingId);
                UserManager.getInstance().getUserMe().setPasscodeSwitch(passcodeSwitch);
                return 2;
            }
            // Security mode is stopped and the working key cleared only after a successful unbind.
            AKeyManager.getInstance().setSecMode(context,"stop");
            AKeyManager.getInstance().setWorkingAKey(null);
            UserManager.getInstance().setUserMe(UserManager.getInstance().getUserMe());
            EventBus.getDefault().post(new OptionalText("update.info"));
            return 3;
        }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // Any exception from cancelling the dialog is swallowed, so the toast and callback still
        // run.
        try {
            progressDialog.cancel();
        } catch (Exception e) {
            //ignore this exception
        }
        String info;
        boolean succ=true;
        // The Integer is unboxed here. Any value outside 1 to 5 leaves info null and reports
        // failure.
        switch (integer) {
            // 验证解绑码失败，
            case 1:
                info = ResourceUtils.getString(context, StringIds.unbinding_passcode_fail);
                succ=false;
                break;
            case 2:
                info = ResourceUtils.getString(context, StringIds.akey_binding_on_binded_akey_failed);
                succ=false;
                break;
            case 3:
                info = ResourceUtils.getString(context, StringIds.akey_unbind_succ);
                break;
            case 4:
                info = ResourceUtils.getString(context, StringIds.akey_unbind_error);
                succ=false;
                break;
            case 5:
                info = ResourceUtils.getString(context, StringIds.abkey_unbind_error);
                succ=false;
                break;
            default:
                info = null;
                succ=false;
                break;
        }
        // A toast event is sent for every outcome, including the default case where info is null.
        EventBusUtils.sendEvent(ToastEvent.newToastEvent(info));
        if(callback!=null)
            callback.onResult(succ);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is built from the task's context. Auto-sizing is cancelled only when that
        // context is an Activity.
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(StringIds.akey_status);
        progressDialog.setMessage(context.getText(StringIds.wait_unbinding));
        // The dialog cannot be dismissed by back or an outside touch, so it stays up until
        // onPostExecute cancels it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        if(context instanceof Activity)
            AutoSizeUtils2.cancelAutoSize((Activity) context);
        progressDialog.show();
    }
}
