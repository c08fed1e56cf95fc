/*
 * Checks a passcode against the key manager in the background, or skips that check for the
 * secmode_2 action, and then turns secure mode on. The callback gets an int code: 1 for a wrong
 * passcode, 2 for a network failure or an activation exception, 3 for secure mode enabled.
 * onPreExecute has to run first because it creates the progress dialog that onPostExecute cancels.
 */
package ak.im.task;

import ak.im.listener2.IntResultCallback;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.AutoSizeUtils2;
import ak.im.utils.Log;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import app.res.StringIds;

public class ActivateAKeyPasscodeTask extends BaseAsyncTask<String,Void,Integer> {
	private IntResultCallback callback;
	private Context context;
	private String action;
	private ProgressDialog progressDialog;

	public ActivateAKeyPasscodeTask(Context ctx, String a, IntResultCallback cb) {
		callback = cb;
		context = ctx;
		action=a;
	}

	private Integer enableSecMode() {
		AKeyManager.getInstance().setSecMode(context,"running_switch_on");
		return 3;
	}

	@Override
	protected Integer doInBackground(String... strings) {
		boolean r = false;
		if(!action.equals("akey.passcode.secmode_2")) {
			try {
				r = AKeyManager.getInstance().active(strings[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return 2;
			}
		} else {
			r = true;
		}

		if (!r) {
			// A failed activation is blamed on the network only when the connection state is not
			// effective; otherwise the passcode is treated as wrong.
			if (XMPPConnectionManager.ConnectionState.getInstance().isEffective() == false) {
				Log.w("ActivateAKeyPasscodeTask", "activate passcodeSwitch failed for newwork failed");
				return 2;
			}
			Log.w("ActivateAKeyPasscodeTask", "activate passcodeSwitch failed for error passcode ");
			return 1;
		}
		return enableSecMode();
	}

	@Override
	protected void onPostExecute(Integer integer) {
		super.onPostExecute(integer);
		// Cancel is wrapped in a try so that an exception from the dialog cannot stop the callback
		// from getting the result.
		try {
			progressDialog.cancel();
		}catch (Exception ex){
			ex.printStackTrace();
		}
		if(callback != null){
			callback.onResult(integer);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(StringIds.akey_status);
		if(action.equals("akey.passcode.secmode_2")) {
			progressDialog.setMessage(context.getText(StringIds.waiting_open_secmode));
		}else if (action.equals("akey.passcode.secmode") || action.equals("akey.passcode.binding")) {
			progressDialog.setMessage(context.getText(StringIds.waiting_verify_passcode));
		}
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		// The dialog is shown only when plain mode is supported; otherwise it is built but never
		// displayed, and onPostExecute still cancels it.
		if (AppConfigManager.getInstance().isSupportPlainMode()) {
			if(context instanceof Activity) {
				AutoSizeUtils2.cancelAutoSize((Activity)context);
			}
			progressDialog.show();
		}
	}
}
