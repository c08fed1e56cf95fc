/*
 * Finishes the debug node switch after the node file download. On a background thread it parses
 * the file as a JSON list of AKCDiscoverNode, saves every node, clears the node cache and stores
 * the node ids in GlobalKvDatabase. It then closes the progress dialog and shows a result alert on
 * the UI thread. A download error, a missing file, or an unparsable or empty list all lead to the
 * same failure alert.
 */
package ak.presenter.impl

import app.db.GlobalKvDatabase
import ak.im.module.AKCDiscoverGlobal
import ak.im.module.AKCDiscoverNode
import ak.im.utils.FileUtil
import observer.ResultObserver
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File

class TestNodeObserver(val file: File, val presenter: ChooseEnterprisePresenterImpl) : ResultObserver<Any>() {
    override fun onError(e: Throwable) {
        presenter.mView.getIBase().dismissPGDialog()
        presenter.mView.getIBase().showAlertDialog("请检查配置文件链接是否正确"){
            presenter.mView.getIBase().dismissAlertDialog()
        }
    }

    override fun onNext(t: Any) {
        // Written on the background thread and read in uiThread afterwards, so the alert shows
        // whichever text the try or catch block set.
        var debugNodeTip = ""
        if (file.exists()) {
            doAsync {
                try {
                    val json = FileUtil.readFile(file)
                    val array = Gson().fromJson<List<AKCDiscoverNode>>(json, object : TypeToken<List<AKCDiscoverNode>>() {}.type)
                    // An empty list is thrown so that it reaches the failure text; no node is
                    // saved and the cache is left as it was.
                    if (array.size <= 0)
                        throw Exception()
                    array.forEach { it.save() }
                    AKCDiscoverNode.clearNodesCache()
                    GlobalKvDatabase.KV().putString(AKCDiscoverGlobal.NODES_IDS_CACHE_KEY, Gson().toJson(array.map { it.id }))
                    debugNodeTip = "已使用测试节点"
                }catch (e:Exception){
                    debugNodeTip = "请检查配置文件链接是否正确"
                }
                uiThread {
                    presenter.mView.getIBase().dismissPGDialog()
                    presenter.mView.getIBase().showAlertDialog(debugNodeTip){
                        presenter.mView.getIBase().dismissAlertDialog()
                    }
                }
            }
        } else {
            presenter.mView.getIBase().dismissPGDialog()
            presenter.mView.getIBase().showAlertDialog("请检查配置文件链接是否正确"){
                presenter.mView.getIBase().dismissAlertDialog()
            }
        }
    }
}
