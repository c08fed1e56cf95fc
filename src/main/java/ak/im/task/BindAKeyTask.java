/*
 * Binds a key to the current user in the background and reports the outcome both as a toast event
 * and as a boolean callback. Bluetooth keys go through bindBluetoothAKey, which on success also
 * creates an RSA key pair, retries the server info update and opens secure mode. Other keys are
 * bound with the passcode switch set to off. doInBackground returns 110, 112, 113 or 114, and only
 * 113 means success.
 */
package ak.im.task;

import ak.im.event.OptionalText;
import ak.im.event.ToastEvent;
import ak.im.module.AKey;
import ak.im.module.ASKey;
import ak.im.module.ConnectionDisconnectedException;
import ak.im.module.RSAKey;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.EventBusUtils;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;

import android.app.ProgressDialog;
import android.content.Context;

import app.handler.ResultCallback;
import app.res.StringIds;

import org.greenrobot.eventbus.EventBus;

public class BindAKeyTask extends BaseAsyncTask<Void,Void,Integer> {
	private AKey akey;
	private Context context;
	private ProgressDialog progressDialog;
	private ResultCallback callback;

	public BindAKeyTask(Context mContext, AKey aKey, ResultCallback rcb) {
		this.context = mContext;
		akey = aKey;
		callback = rcb;
	}

	/**
	 * The result is 112 once binding returns and 110 if the connection dropped. A successful bind
	 * overwrites it with 113, and any failure clears the working key that doInBackground set.
	 */
	private int bindBluetoothAKey() throws AKeyManager.NoWorkingAKey {
		boolean success = false;
		int result;

		try {
			success = AKeyManager.getInstance().binding(akey.getName(), StringUtils2.getDefaultPasscode());
			result = 112;
		} catch (ConnectionDisconnectedException e) {
			e.printStackTrace();
			result = 110;
		}

		if (success) {
			UserManager.getInstance().getUserMe().setBindingID(akey.getName());
			Log.w("BindAKeyTask", "binding id:" + akey.getName());
			UserManager.getInstance().getUserMe().setPasscodeSwitch(false);
			RSAKey rsaKey = AKeyManager.getInstance().initKey();
			if (rsaKey != null) {
				UserManager.getInstance().getUserMe().setPublicKey(rsaKey.getPublicKey());
				AKeyManager.getInstance().saveMyIdAndPrivateKey(rsaKey.getN(), rsaKey.getD());
			}
			// The server update runs on its own thread with up to three attempts 100 ms apart, so
			// the task does not wait for it. For example, if tries one and two fail and try three
			// succeeds, the loop ends after about 200 ms.
			new Thread() {
				@Override
				public void run() {
					int i;
					for(i = 1;i <= 3 ;i ++) {
						if(AKeyManager.updateUserAkeyRelatedInfo(0) == true)
							break;
						try {
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
			// Hands the user object back to the manager after its binding id, passcode switch and
			// public key were changed above.
			UserManager.getInstance().setUserMe(UserManager.getInstance().getUserMe());
			EventBus.getDefault().post(new OptionalText("update.info"));
			AKeyManager.getInstance().openSecMode(context);
			result = 113;
		} else {
			Log.e("BindAKeyTask", "abKeyBind  setWorkingAKey(null");
			AKeyManager.getInstance().setWorkingAKey(null);
		}

		return result;
	}


	@Override
	protected Integer doInBackground(Void... voids) {

		// The working key is set before either binding path runs; a NoWorkingAKey thrown from
		// either path becomes code 114.
		AKeyManager.getInstance().setWorkingAKey(akey);
		Integer res = 0;
		try {
			if("akey.bt".equals(akey.getType())) {
				res = bindBluetoothAKey();
			} else {
				User me = UserManager.getInstance().getUserMe();
				// A key without a serial number gets one generated from the user's name, but only
				// when it is an ASKey.
				if ("".equals(akey.getSerialNumber()) || null == akey.getSerialNumber()) {
					if (akey instanceof ASKey) {
						((ASKey) akey).generateSN(me.getName());
					}
				}
				// A false bind result gives 112, the same code a returned Bluetooth bind starts
				// from.
				if (!AKeyManager.getInstance().bindAKey(akey.getName(), StringUtils2.getDefaultPasscode(),
						"off")) {
					res = 112;
				} else {
					me.setBindingID(akey.getName());
					me.setPasscodeSwitch(false);
					UserManager.getInstance().setUserMe(me);
					AKeyManager.getInstance().setWorkingAKey(akey);
					res = 113;
				}
			}
		} catch (AKeyManager.NoWorkingAKey noWorkingAKey) {
			noWorkingAKey.printStackTrace();
			res = 114;
		}
		return res;
	}


	@Override
	protected void onPostExecute(Integer ret) {
		super.onPostExecute(ret);
		try {
			progressDialog.cancel();
		} catch (Exception e) {
		}

		String toastText = "";
		// A code with no case here leaves the toast text empty.
		switch (ret) {
			case 110:
				toastText = context.getResources().getString(StringIds.connection_exception_bind_abkey_failure);
				break;
			case 112:
				toastText = context.getResources().getString(StringIds.no_binding_id_but_akey_binded);
				break;
			case 113:
				toastText = LocalizedStringUtil.getString(context, StringIds.akey_bind_succ);
				break;
			case 114:
				toastText = context.getResources().getString(StringIds.no_office_bind_abkey_failure);
				break;
			case 111:
				toastText = context.getResources().getString(StringIds.network_bind_abkey_failure);
				break;
		}
		ToastEvent toastEvent = ToastEvent.newToastEvent(toastText);
		EventBusUtils.sendEvent(toastEvent);
		if(callback != null){
			// Only code 113 counts as success for the callback.
			callback.onResult(ret == 113);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(StringIds.akey_status);
		progressDialog.setMessage(context.getText(StringIds.wait_binding));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		try {
			progressDialog.show();
		} catch (Exception e) {
		}

	}
}
