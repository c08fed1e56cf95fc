/*
 * Displays one device's details and lets the user revoke the device or force it offline. The
 * device arrives as a DeviceBean in the launching intent under "deviceBean". onCreate reads the
 * bean and calls init, which fills the views, works out isMaster and isOnline once, and wires both
 * buttons to confirmation dialogs. Confirming revocation calls cancelMaster, and confirming a
 * forced logout calls loginOut. Each sends a request through AppConfigManager and reports the
 * result on the main thread with a toast. Revoking the master device starts an exit flow instead
 * of just closing the screen.
 */
package ak.im

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.Window
import app.handler.SecurityExitThread
import app.res.LayoutRes2
import app.res.StringIds
import app.util.gone
import app.util.visible
import ak.im.module.DeviceBean
import ak.im.sdk.manager.AppConfigManager
import ak.im.ui.activity.SwipeBackActivity
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import ak.im.schedule.Schedulers
import kotlinx.android.synthetic.main.activity_device_detail.*
import io.reactivex.android.schedulers.AndroidSchedulers

class DeviceDetailActivity : SwipeBackActivity() {
    var deviceBean : DeviceBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before setContentView, because window features can't be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_device_detail)
        // This is null when the extra is missing; init then hides both badges and leaves the text
        // fields empty.
        deviceBean = intent.getParcelableExtra("deviceBean")
        init()
    }

    fun init() {
        val hasDevice = deviceBean != null
        tv_title_back.setOnClickListener { finish() }
        device_name.text = deviceBean?.deviceName
        // Computed once here, so the dialogs and requests below use the state from when the screen
        // opened; with no bean the device counts as neither master nor online.
        val isMaster = if (hasDevice) deviceBean!!.isMaster else false
        if (isMaster) {
            master.visible()
        } else {
            master.gone()
        }
        val isOnline = if (hasDevice) deviceBean!!.isOnline else false
        if (isOnline) {
            online.visible()
        } else {
            online.gone()
        }
        device_time.text = deviceBean?.deviceTime
        device_ip.text = deviceBean?.deviceIp
        device_version.text = deviceBean?.appVersion
        // The label, and the hint shown later, switch on isMaster: master devices get the
        // cancel-master strings and all others get the cancel-authorization strings.
        cancel_btn.text = if (isMaster) LocalizedStringUtil.getString(cancel_btn.context, StringIds.cancel_master_device) else LocalizedStringUtil.getString(cancel_btn.context, StringIds.cancel_authorization_device)
        cancel_btn.setOnClickListener {
            val message = if (isMaster) LocalizedStringUtil.getString(cancel_btn.context, StringIds.cancel_master_device_hint) else LocalizedStringUtil.getString(cancel_btn.context, StringIds.cancel_authorization_device_hint)
            iBaseActivity.showAlertDialog(message) {
                iBaseActivity.dismissAlertDialog()
                // Checked again at click time; without a bean there is no id to send, so the
                // screen just closes.
                if (deviceBean == null) {
                    Log.e("DeviceDetailActivity", "deviceBean is null,finish it")
                    finish()
                    return@showAlertDialog
                }
                try {
                    // isMaster is passed as isSelf, so revoking the master device takes the exit
                    // path in cancelMaster.
                    cancelMaster(deviceBean!!.deviceId,isMaster)
                } catch (throwable : Throwable) {
                    throwable.printStackTrace()
                    Log.e("DeviceDetailActivity",throwable.message)
                }
            }
        }

        // forcing a device offline is only offered for online devices that are not the master
        login_out.visibility = if (isMaster || !isOnline) View.GONE else View.VISIBLE
        login_out.setOnClickListener {
            iBaseActivity.showAlertDialog(LocalizedStringUtil.getString(login_out.context, StringIds.device_detail_force_out)) {
                // The method reference passes the device id to loginOut once the user confirms.
                deviceBean!!.deviceId.let(this@DeviceDetailActivity::loginOut)
            }
        }
    }

    @SuppressLint("CheckResult")
    fun loginOut(id: String) {
        // Where subscribeOn sits in the chain doesn't matter: the request runs on the io scheduler
        // and observeOn delivers the result on the main thread. A returnCode of 0 counts as
        // success and closes the screen; any other code, or an error, only shows a failure toast
        // and keeps the screen open.
        AppConfigManager.getInstance().offLineDevice(id).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({response ->
            if (response.result.returnCode == 0) {
                iBaseActivity.showToast(LocalizedStringUtil.getString(context, StringIds.success))
                finish()
            } else {
                iBaseActivity.showToast(LocalizedStringUtil.getString(context, StringIds.failed))
            }
        }) {throwable->
            throwable.printStackTrace()
            iBaseActivity.showToast(LocalizedStringUtil.getString(context, StringIds.failed))
        }
    }

    @SuppressLint("CheckResult")
    fun cancelMaster(id : String, isSelf : Boolean) {
        // Threading is the same as in loginOut. On returnCode 0, the master device (isSelf true)
        // starts SecurityExitThread with this activity, while any other device just finishes the
        // screen; a non-zero code or an error only shows a failure toast.
        AppConfigManager.getInstance().cancelDevice(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe ({ response ->
            if (response.result.returnCode == 0) {
                iBaseActivity.showToast(LocalizedStringUtil.getString(context, StringIds.success))
                if (isSelf) {
                    // show the exit progress and start the exit thread
                    iBaseActivity.showPGDialog(LocalizedStringUtil.getString(context, StringIds.exiting_mixin))
                    SecurityExitThread(this, 1).start()
                } else {
                    this@DeviceDetailActivity.finish()

                }
            } else {
                iBaseActivity.showToast(LocalizedStringUtil.getString(context, StringIds.failed))
            }
        }) {throwable ->
            throwable.printStackTrace()
            iBaseActivity.showToast(LocalizedStringUtil.getString(context, StringIds.failed))
        }
    }
}
