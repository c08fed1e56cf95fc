/*
 * Flashes firmware onto an ABKey from a background task while a non-cancelable progress dialog
 * blocks the screen. onPreExecute shows the dialog, doInBackground runs abKey.firmwareUpdate with
 * the first FirmwareInfo passed to execute, and onPostExecute dismisses the dialog and hands the
 * boolean to the ResultCallback.
 */
package firmware;

import ak.im.module.ABKey;
import ak.im.module.BaseABKey;
import ak.im.module.FirmwareInfo;
import ak.im.task.BaseAsyncTask;
import ak.im.utils.LocalizedStringUtil;

import android.app.ProgressDialog;
import android.content.Context;

import app.handler.ResultCallback;
import app.res.StringIds;

public class FirmwareUpdateTask extends BaseAsyncTask<FirmwareInfo, Void, Boolean> {
    private ResultCallback resultListener;
    private ABKey abKey;
    private Context context;
    private ProgressDialog progressDialog;


    public FirmwareUpdateTask(Context context, ABKey abKey,ResultCallback rc){
        this.context = context;
        this.abKey = abKey;
        this.resultListener = rc;
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(LocalizedStringUtil.getString(context, StringIds.abkey_updateing));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // A failure to show the dialog is swallowed, so the update still runs without it.
        try {
            progressDialog.show();
        }catch(Exception e){
        }
    }

    @Override
    protected Boolean doInBackground(FirmwareInfo... firmwareInfos) {
        boolean res = false;
        if(abKey!=null){
            // At least one FirmwareInfo must be passed, and only the first is used; a null abKey,
            // a null info or a NotAccessException all give false.
            FirmwareInfo firmwareInfo = firmwareInfos[0];
            if(firmwareInfo!=null){
                try {
                    res = abKey.firmwareUpdate(firmwareInfo);
                } catch (BaseABKey.NotAccessException e) {
                    e.printStackTrace();
                    res = false;
                }
            }
        }

        return res;
    }

    @Override protected void onPreExecute() {
        super.onPreExecute();
        showProgressDialog();
    }

    @Override protected void onPostExecute(Boolean res) {
        super.onPostExecute(res);
        // A failure to dismiss the dialog is swallowed so the callback is still delivered.
        try {
            progressDialog.dismiss();
        }catch(Exception e){

        }
        if(resultListener!=null)
            this.resultListener.onResult(res);
    }


}
