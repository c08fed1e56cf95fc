/*
 * Saves a remark nickname for a user in the background while a progress dialog that cannot be
 * cancelled is shown. Subclasses supply onPostExecute to handle the boolean result.
 */
package ak.im.task;

import ak.im.sdk.manager.UserManager;
import ak.im.utils.LocalizedStringUtil;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.res.StringIds;

public abstract class AddNickNameTask extends AsyncTask<Void,Boolean,Boolean> {
    private String userName;
    private ProgressDialog progressDialog;
    private Context context;
    private String remarkNickName;

    public AddNickNameTask(Context context,String userName ,String nickName) {
        this.context = context;
        this.userName = userName;
        remarkNickName = nickName;
        // The dialog is created in the constructor rather than in onPreExecute, so the context
        // given here must be able to host a dialog.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Thread.currentThread().setName("add-nick-task");
        boolean res = UserManager.getInstance().setUserRemarkNickName(userName,remarkNickName);
        // Publishing progress dismisses the dialog on the UI thread before onPostExecute runs,
        // whether the save succeeded or not.
        publishProgress(true);
        return res;
    }


    @Override
    protected void onProgressUpdate(Boolean... values) {
        progressDialog.dismiss();
        super.onProgressUpdate(values);
    }

    @Override
    protected abstract void onPostExecute(Boolean aBoolean);

    @Override
    protected void onPreExecute() {
        progressDialog.setTitle(LocalizedStringUtil.getString(context, StringIds.please_wait));
        progressDialog.setMessage(LocalizedStringUtil.getString(context,StringIds.nickname_remark_update));
        progressDialog.show();
        super.onPreExecute();
    }
}
