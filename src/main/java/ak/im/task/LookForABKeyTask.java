/*
 * Searches for an ABKey hardware device in the background behind a non-cancelable progress dialog,
 * then dismisses the dialog and passes the boolean result to an optional ResultCallback.
 */
package ak.im.task;

import ak.im.module.ABKey;
import android.app.ProgressDialog;
import ak.im.utils.Log;

import android.content.Context;

import app.handler.ResultCallback;
import app.res.StringIds;
import app.res.StyleResources;

public class LookForABKeyTask extends BaseAsyncTask<Void, Void, Boolean> {
    private ABKey  key;
    private ProgressDialog dialog;
    private Context context;
    private ResultCallback callback;

    public LookForABKeyTask(Context context, ABKey key, ResultCallback callback){
        this.context = context;
        this.key = key;
        this.callback = callback;
    }


    /**
     * 显示正在查找硬件设备的对话框
     */
    private void showProgressDialog() {
        // The dialog has no title or message and cannot be cancelled by the user; only
        // onPostExecute closes it.
        dialog = new ProgressDialog(context, StyleResources.CommonDialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    @Override
    protected Boolean doInBackground(Void... params) {
        // A null key, or any exception thrown by lookForABKey, counts as not found, so the
        // callback receives false.
        if(key == null)
            return false;
        try {
            return key.lookForABKey();
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgressDialog();
    }

    @Override
    protected void onPostExecute(Boolean value) {
        super.onPostExecute(value);
        Log.e("OpenConnectionTask", "mProgressDialog.dismiss()!");
        String msg = !value?context.getResources().getString(StringIds.abkey_lookfor_failure)
                :context.getResources().getString(StringIds.abkey_lookfor_successful);
        // The dialog created in onPreExecute is dismissed before the callback runs.
        dialog.dismiss();
        if(callback!=null)
            callback.onResult(value);
    }



}
