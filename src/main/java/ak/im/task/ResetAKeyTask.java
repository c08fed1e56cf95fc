/*
 * Unbinds the ABKey through AKeyManager in the background while a non-cancelable progress dialog
 * is shown, then posts a success or failure toast and forwards the boolean result to an optional
 * callback.
 */
package ak.im.task;

import ak.im.sdk.manager.AKeyManager;
import ak.im.utils.AutoSizeUtils2;
import ak.im.utils.EventBusUtils;
import ak.im.utils.LocalizedStringUtil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import ak.im.event.ToastEvent;

import app.handler.ResultCallback;
import app.res.StringIds;

/**
 * Task to reset the A-Key.
 */
public class ResetAKeyTask extends BaseAsyncTask<Void, Void, Boolean> {
    private Context context;
    private  ProgressDialog dialog;
    private ResultCallback callback;
    private boolean forceUnbind;

    public ResetAKeyTask(Context context,boolean forceUnbind, ResultCallback callback){
        this.context = context;
        this.callback = callback;
        this.forceUnbind = forceUnbind;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        // The forceUnbind flag is passed straight through; the returned boolean decides both the
        // toast text and the value the callback receives.
        return AKeyManager.getInstance().forceUnbindABKey(forceUnbind);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        dialog = new ProgressDialog(context);
        dialog.setTitle(StringIds.akey_status);
        dialog.setMessage(context.getText(StringIds.reset_akeying));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // When the context is an Activity, auto-sizing is cancelled on it before the dialog is
        // shown.
        if(context instanceof Activity){
            AutoSizeUtils2.cancelAutoSize((Activity) context);
        }
        dialog.show();
    }

    @Override
    protected void onPostExecute(Boolean value) {
        super.onPostExecute(value);

        // Any exception from cancelling the dialog is swallowed, so the toast and the callback
        // still run.
        if(dialog != null)
            try{
                dialog.cancel();
            }catch (Exception e){

            }
        EventBusUtils.sendEvent(ToastEvent.newToastEvent(value ?
                LocalizedStringUtil.getString(context,StringIds.reset_akey_succ) :
                context.getResources().getString(StringIds.reset_akey_failure)));

        if (this.callback != null) {
            this.callback.onResult(value);
        }

    }
}
