/*
 * Runs an ExecutableTask on a background thread while the host shows a progress dialog titled with
 * titleResId. Afterwards it dismisses the dialog and, when asked, finishes the host activity.
 */
package ak.im.task;

import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.MainActivity;
import ak.im.utils.LocalizedStringUtil;

import android.os.AsyncTask;

import app.handler.ExecutableTask;
import app.res.StringIds;

public class RunOperationTask extends AsyncTask<String, Integer, Void> {
    private ExecutableTask operation;
    private int titleResId;
    private boolean finishOnExit;
    private IBaseActivity host;

    public RunOperationTask(ExecutableTask operation, int resId, boolean finishOnExit, IBaseActivity host) {
        this.operation = operation;
        this.titleResId = resId;
        this.finishOnExit= finishOnExit;
        this.host = host;
    }

    @Override
    protected Void doInBackground(String... params) {
        Thread.currentThread().setName( "ak-op-task");
        // The operation runs entirely on the background thread, and it produces no result or
        // progress for the UI.
        operation.execute();
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {}

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        try{
            // A failure to dismiss the dialog is printed but does not stop the finishing step
            // below.
            host.dismissPGDialog();

        }catch (Exception e){
            e.printStackTrace();
        }
        // A host that is a MainActivity is never finished, even when finishOnExit is set.
        if(!(host.getActivity() instanceof MainActivity)) {
            if(finishOnExit)
                host.getActivity().finish();
        }
    }

    @Override
    protected void onPreExecute() {
        host.showPGDialog(LocalizedStringUtil.getString(host, StringIds.please_wait),
         LocalizedStringUtil.getString(host, titleResId));

        super.onPreExecute();
    }
}
