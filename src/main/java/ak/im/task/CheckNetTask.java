/*
 * Checks in the background whether a URL can be opened, behind a progress dialog the user can
 * cancel; subclasses handle the boolean result. A 60-second timer, the dialog's cancel listener
 * and the background work all share the timedOut flag. Once that flag is set, the result is forced
 * to false unless the task is already cancelled. Publishing progress dismisses the dialog before
 * onPostExecute runs.
 */
package ak.im.task;

import ak.im.utils.EventBusUtils;
import ak.im.utils.HttpURLTools;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import app.res.StringIds;

import ak.im.event.ToastEvent;

import java.util.Timer;
import java.util.TimerTask;

public abstract class CheckNetTask extends AsyncTask<Void,Boolean,Boolean> {
	/**
	 * Set by the timer after 60 seconds or by a user cancel, and never reset, so a task instance
	 * stays timed out once either has happened.
	 */
	private boolean timedOut;
	private Context context;
	private ProgressDialog progressDialog;

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.cancel));
            timedOut = true;
            // Cancelling means AsyncTask calls onCancelled instead of onPostExecute, so subclasses
            // get no result after a user cancel.
            cancel(true);
            progressDialog.dismiss();
        }
    };

    public CheckNetTask( Context ctx) {
	    context = ctx;
	    progressDialog = new ProgressDialog(ctx);
	    progressDialog.setCancelable(true);
	}
	private void scheduleTimeout()
    {
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                timedOut = true;
            }
        }, 60 * 1000);
    }
    @Override
    protected Boolean doInBackground(Void... params) {
        Thread.currentThread().setName("ak-check-net");
        boolean res = false;
        try {
            scheduleTimeout();
            if (timedOut == true && !isCancelled()){
                Log.d("CHECK NET", "check net is cancel in backgroud:" + isCancelled());
                cancel(true);
            }
            res = HttpURLTools.canOpenUrl();
            // A check that outlasts the 60-second timer reports false even if the URL opened; for
            // example, a call that succeeds after 70 seconds still returns false.
            if (timedOut == true && !isCancelled()){
                Log.d("CHECK NET", "check net is cancel in backgroud:" + isCancelled());
                res = false;
            }
        }catch (Exception e){
            res = false;
        }
        publishProgress(true);
        return res;
    }

    @Override
    protected abstract void onPostExecute(Boolean aBoolean);

    @Override
    protected void onProgressUpdate(Boolean... values) {
        try{
            if (timedOut == true && !isCancelled()){
                Log.d("CHECK NET", "check net is cancel in update:" + isCancelled());
            }
            progressDialog.dismiss();
        }catch (Exception e){
            Log.e("CHECK NET", "check net update error");
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setTitle(LocalizedStringUtil.getString(context,StringIds.please_wait));
        progressDialog.setMessage(LocalizedStringUtil.getString(context,StringIds.checknet_ing));
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
        super.onPreExecute();
    }
}
