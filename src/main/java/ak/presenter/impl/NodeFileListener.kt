/*
 * Download listener for the test-node file that only logs the received file name; its progress and
 * result callbacks do nothing, which leaves completion handling to TestNodeObserver.
 */
package ak.presenter.impl

import ak.im.utils.Log
import ak.presenter.impl.ChooseEnterprisePresenterImpl.Companion.TAG
import app.handler.FileReceiveListener

class NodeFileListener : FileReceiveListener {
    override fun receiveFileName(name: String?) {
        Log.i(TAG, "name is $name")
    }

    override fun onRecvProgress(current: Long, total: Long, url: String?): Boolean {
        return false
    }

    override fun onRecvResult(finished: Boolean, url: String?, semaphore: String?) {

    }

}
