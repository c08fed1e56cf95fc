/*
 * Shows the account's authorized devices in a list, reloads them from the server each time the
 * screen resumes, and opens a detail screen when a row is tapped. The device list lives in the
 * companion object, so the adapter built in onCreate, the click handler and getDeviceList all work
 * on the same list. onResume shows a wait dialog before the request, and both the success and
 * error callbacks dismiss it on the main thread. A non-zero return code closes the screen, while a
 * thrown error only logs and leaves the list as it was.
 */
package ak.im

import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.ui.adapter.DeviceListAdapter
import ak.im.module.DeviceBean
import ak.im.schedule.Schedulers
import ak.im.sdk.manager.AppConfigManager
import ak.im.ui.activity.SlideBaseActivity
import im.ui.view.CustomTextView
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.Log
import io.reactivex.android.schedulers.AndroidSchedulers

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.asim.protobuf.Akeychat

class NewManageOnlineDeviceActivity : SlideBaseActivity(){
    // 设备列表
    companion object DeviceListStore{
        /**
         * Kept in the companion object, so every instance of this activity shares one list, and
         * the list outlives any single instance; arrayList returns this same object, not a copy.
         */
        private val deviceList: java.util.ArrayList<DeviceBean> = java.util.ArrayList()
        val arrayList: java.util.ArrayList<DeviceBean>
            get() = deviceList
    }
    var deviceListAdapter: DeviceListAdapter?=null//设备adapter
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_new_manage_online_device)
        // The adapter is given the shared list itself, so clearing and refilling that list and
        // then calling notifyDataSetChanged is what updates the rows.
        deviceListAdapter = DeviceListAdapter(this,deviceList)
        val list = findViewById<RecyclerView>(ViewIds.list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = deviceListAdapter

        findViewById<CustomTextView>(ViewIds.tv_title_back).setOnClickListener {
            finish()
        }
        deviceListAdapter?.setOnItemClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The row position is read from the clicked view's tag and used as an index into
                // the shared list.
                val position = view?.tag as Int
                val deviceBean = DeviceListStore.arrayList.get(position)
                val intent = Intent(this@NewManageOnlineDeviceActivity, DeviceDetailActivity::class.java)
                intent.putExtra("deviceBean", deviceBean)
                startActivity(intent)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        getIBaseActivity().showPGDialog(LocalizedStringUtil.getString(getContext(),StringIds.please_wait))
        // This runs on every resume, including the first one, so the list is fetched again after
        // returning from the detail screen.
        getDeviceList()
    }
    /**
     * 获取设备列表
     */
    @SuppressLint("CheckResult")
    fun getDeviceList() {

        AppConfigManager.getInstance().deviceList
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    getIBaseActivity().dismissPGDialog()
                    if (it.result.returnCode == 0) {
                        // The list is cleared only when the return code is 0, so a failed reply
                        // never empties the rows that are already shown.
                        deviceList.clear()
                        it.authDeviceListList.forEach { device ->
                            val deviceBean = device.let {

                                val deviceId = it.deviceid
                                // Untrusted devices map to null and are dropped, and a device is
                                // marked master only when its type is MainTrustDevice.
                                if(device.authDeviceType.name!=Akeychat.AuthDeviceType.UnTrustDevice.name)
                                    DeviceBean(it.devicename, it.currentlogintime, it.ip
                                        ,it.authDeviceType == Akeychat.AuthDeviceType.MainTrustDevice,it.appversion
                                        , it.isOnline ,deviceId)
                                 else
                                    null
                            }
                            if (deviceBean!=null) {
                                deviceList.add(deviceBean)
                            }
                        }
                        // Master devices come first, and the rest are ordered by time with the
                        // newest first; for example, times 100, 300 and 200 end up as 300, 200,
                        // 100.
                        deviceList.sortWith(Comparator { bean1, bean2 ->
                            when {
                                bean1.isMaster -> -1
                                bean2.isMaster -> 1
                                bean1.time > bean2.time -> -1
                                else -> 1
                            }
                        })
                        deviceListAdapter?.notifyDataSetChanged()
                    } else {
                        Log.i("NewManageOnlineDeviceActivity",
                            "get device list is failed,reason is ${it.result.description}")
                        // After logging the server's description, a non-zero return code closes
                        // this screen.
                        finish()
                    }
                }, {
                    getIBaseActivity().dismissPGDialog()
                    it.printStackTrace()
                    Log.e("NewManageOnlineDeviceActivity",
                        "get device list error,reason is ${it.message}")
                }
                )
    }
}
