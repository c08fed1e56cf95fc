/*
 * Turns the AKey security mode off in the background and hands the result to an optional
 * ResultCallback, optionally behind a non-cancelable progress dialog.
 */
package ak.im.task;

import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import android.app.ProgressDialog;
import android.content.Context;

import app.handler.ResultCallback;
import app.res.StringIds;

public class DeactivateAKeyPasscodeTask extends BaseAsyncTask<Void, Void, Boolean> {
    private Context           context;
    private  ProgressDialog   dialog;
    private ResultCallback    callback;
    private boolean showProgress;

    public DeactivateAKeyPasscodeTask(Context context, ResultCallback callback, boolean showProgress){
        this.context = context;
        this.callback = callback;
        this.showProgress = showProgress;
    }

    /**
     * AKeyManager is asked to stop the security mode only when the app config supports plain mode;
     * otherwise the attempt is just logged. Both paths return true, so the callback always
     * receives true.
     */
    private boolean deactivateSecMode() {
        if(AppConfigManager.getInstance().isSupportPlainMode()) {
            AKeyManager.getInstance().setSecMode(context, "stop");

        } else {
            Log.w("DeactivateAKeyPasscodeTask", "gov ver do not close it");
        }
        return true;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return deactivateSecMode();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog is created only when showProgress is set, which is why onPostExecute checks
        // the same flag before cancelling it.
        if (showProgress) {
            dialog = new ProgressDialog(context);
            dialog.setTitle(StringIds.akey_status);
            dialog.setMessage(context.getText(StringIds.waiting_close_secmode));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    @Override
    protected void onPostExecute(Boolean value) {
        super.onPostExecute(value);

        if (showProgress)
            dialog.cancel();

        if (callback != null)
            callback.onResult(value);
    }
}
