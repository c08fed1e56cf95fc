package com.almetix.commonrequestauthority;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.SparseArray;

/**
 * Stand-in for the PDF SDK's licence registration (it asks the SDK maker's licence server whether this
 * copy is licensed). No licence server can be reached here, so registration is always refused: the
 * result holds no licence (an empty type, company and time) and a dialog says so; its button calls the
 * listener's {@link ProgressDialogListener#onExitDialog()}. Registration starts when it is made.
 */
public class AppRegister extends AsyncTask<Void, Void, SparseArray<String>> {

    /** Told when the user closes the registration dialog. */
    public interface ProgressDialogListener {
        void onExitDialog();
    }

    private final Context context;
    private ProgressDialogListener listener;
    private AlertDialog dialog;

    public AppRegister(Context context, String copyRight, String type, String serial, String ext, String serverUrl) {
        this.context = context;
        execute();
    }

    public void setDialogListener(ProgressDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected SparseArray<String> doInBackground(Void... params) {
        SparseArray<String> refused = new SparseArray<String>();
        refused.put(0, "");
        return refused;
    }

    @Override
    protected void onPostExecute(SparseArray<String> result) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog = new AlertDialog.Builder(context)
                .setMessage("PDF SDK licence: not registered")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onExitDialog();
                        }
                    }
                })
                .show();
    }

    public void closeDialog(Activity activity) {
        if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }
}
