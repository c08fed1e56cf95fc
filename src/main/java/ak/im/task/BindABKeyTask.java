/*
 * Binds an ABKey on a background thread while a modal progress dialog blocks the screen, then
 * passes the boolean outcome to the callback on the main thread. onPreExecute shows the dialog and
 * doInBackground calls bindingBeforeInit. onPostExecute closes the dialog before the callback
 * runs.
 */
package ak.im.task;

import ak.im.module.ABKey;
import android.app.ProgressDialog;

import android.content.Context;

import app.handler.ResultCallback;
import app.res.StringIds;
import app.res.StyleResources;

/**
 * Runs the key's pre-init binding in the background behind a non-cancelable dialog, then reports
 * the result to the callback.
 */
public class BindABKeyTask extends BaseAsyncTask<Void, Void, Boolean> {
    private Context context;
    private ProgressDialog dialog;
    private ABKey key;
    private ResultCallback callback;

    public BindABKeyTask(Context context, ABKey key, ResultCallback callback){
        this.context = context;
        this.key = key;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // A null key gives false without attempting the binding.
        return key != null? key.bindingBeforeInit():false;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new ProgressDialog(context, StyleResources.CommonDialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onPostExecute(Boolean value) {
        super.onPostExecute(value);
        // The dialog is always created in onPreExecute, so no null check is made here.
        dialog.cancel();

        String msg = value?context.getResources().getString(StringIds.abkey_connection_successful):
                context.getResources().getString(StringIds.abkey_connection_failure);
        // The callback is optional; without one the task only closes the dialog.
        if (callback != null) {
            callback.onResult(value);
        }
    }
}
