/*
 * Process-wide singleton that routes IPC traffic in both directions. Key/value pairs arriving
 * through the stub go to every local KVHandler added with configKVHandler. serverTalkToClient
 * pushes a pair to every remote ListenerCallback registered under a key.
 */
package ak.comm

import android.util.Log
import ak.im.doc.KVHandler
import ak.im.doc.ListenerCallback

class IPCTaskManager private constructor() {
    companion object {
        @get:JvmName("instance")
        val instance: IPCTaskManager by lazy { IPCTaskManager() }

        @JvmStatic
        fun getInstance(): IPCTaskManager = instance
    }

    private var stub: IPCServer.IPCStub? = null

    private val kvHandlers = ArrayList<KVHandler>()
    private val remoteCallbacks = HashMap<String, ListenerCallback>()

    fun configKVHandler(h: KVHandler) {
        kvHandlers.add(h)
    }

    fun configRemoteKVCallback(k: String, cb: ListenerCallback) {
        Log.i("IPCTaskManager", "add cb size:" + remoteCallbacks.size)
        // Registering an existing key replaces its earlier callback; the logged size is the count
        // before this insert.
        remoteCallbacks[k] = cb

    }

    fun handleKV(k: String, v: String) {
        // Handlers run in the order they were added, and a handler added twice runs twice.
        kvHandlers.forEach {
            it.handleKV(k, v)
        }
    }

    fun initIPCStub(stub: IPCServer.IPCStub?) {
        this.stub = stub
    }

    fun removeKVHandler(h: KVHandler) {
        kvHandlers.remove(h)
    }

    fun removeRemoteKVCallback(k: String) {
        remoteCallbacks.remove(k)
        Log.i("IPCTaskManager", "remove cb:" + k + ",size:" + remoteCallbacks.size)
    }

    fun serverTalkToClient(k: String, v: String) {
        Log.i("IPCTaskManager", "server talk to client,k:" + k + ",v:" + v.length)
        // Callbacks run in HashMap iteration order, which is not the order they were registered
        // in.
        for ((key, cb) in remoteCallbacks) {
            Log.i("IPCTaskManager", "run cb:" + key)
            cb.callback(k, v)
        }
    }


}
