/*
 * Bound service that exposes an IIpcService binder to client processes. onBind creates the IPCStub
 * on first bind, reuses it afterwards and hands it to the IPCTaskManager singleton. The stub's
 * methods pass incoming key/value messages and callback registrations straight to that manager.
 */
package ak.comm

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import ak.im.doc.IIpcService
import ak.im.doc.ListenerCallback

class IPCServer : Service() {
    companion object {

    }

    var mStub: IPCStub? = null


    override fun onBind(intent: Intent): IBinder? {
        // Later binds return the same stub, so every client of this service instance talks to one
        // binder object.
        if (mStub == null)
            mStub = IPCStub()
        Log.i("IPCServer", "service is bind：" + mStub)
        IPCTaskManager.instance.initIPCStub(mStub)
        return mStub
    }

    override fun onCreate() {
        super.onCreate()
        Log.i("IPCServer", "service is created")
    }

    class IPCStub : IIpcService.Stub() {
        override fun communicateKV(key: String, value: String) {
            Log.i("IPCServer", "we receive kv check k:" + key + ",v:" + value)
            IPCTaskManager.instance.handleKV(key, value)

        }

        override fun registerCallBack(key: String, callback: ListenerCallback) {
            Log.i("IPCServer", "register callback:" + key)
            IPCTaskManager.instance.configRemoteKVCallback(key, callback)
        }

        override fun unregisterCallBack(key: String) {
            IPCTaskManager.instance.removeRemoteKVCallback(key)
        }
    }
}
