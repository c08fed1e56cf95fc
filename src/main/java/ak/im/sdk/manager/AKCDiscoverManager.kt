/*
 * Resolves which server, and which network node, a search key should reach, and hands the outcome
 * to callbacks. getServer wraps queryServer in an Observable, picks threads, and routes the result
 * through onServerResponse or onServerError. queryServer tries a stored instance, then a direct
 * host address, then a walk over the discovery nodes sorted by score. checkServer, refreshServer
 * and updateServer reuse this to re-resolve the configured server and save it in AppConfigManager,
 * while node detect and query failures are collected as NodeMarker lists and uploaded. One shared
 * instance holds the online flag, the node-init flag, the force-access list and the last search
 * key.
 */
package ak.im.sdk.manager

import ak.application.AKApplication
import ak.im.module.AKCDiscoverGlobal.DiscoverError
import ak.im.module.AKCDiscoverGlobal.DiscoverGlobalException
import ak.im.module.AKCDiscoverGlobal.DiscoverServerResponse
import ak.im.module.AKCDiscoverInstance
import ak.im.module.AKCDiscoverNode
import ak.im.module.ServerNetInfo
import ak.im.module.addFlag
import ak.im.module.hasFlag
import ak.im.module.removeFlag
import ak.im.module.toServerID
import ak.im.module.ServerGetPolicyF
import ak.im.module.DiscoverInstanceStatusF
import ak.im.module.needStopParse
import ak.im.ui.activity.AKeyLauncherActivity
import ak.im.uitls.AKCAppConfiguration
import ak.im.uitls.AKCCheckPoint
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.HttpURLTools
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import ak.im.rx.NetworkUtils
import ak.im.event.TextFactory
import app.res.AppContextHolder
import app.res.StringIds
import okhttp3.MediaType
import okhttp3.RequestBody
import app.net2.NodeMarker
import app.net2.ServerConfigBody
import app.api.ApiClient
import io.reactivex.ObservableEmitter
import io.reactivex.Observable
import ak.im.schedule.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import observer.ResultObserver
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import retrofit2.Response
import android.annotation.SuppressLint
import android.os.Looper
import java.util.concurrent.TimeUnit

/**
 * A single shared manager, reached through instance or getInstance; its mutable fields are shared
 * by every caller.
 */
class AKCDiscoverManager {
    /**
     * The manager is built when this holder is first touched, which happens inside the lazy block
     * of the companion.
     */
    private object SingletonHolder {
        val INSTANCE = AKCDiscoverManager()
    }
    companion object {
        /**
         * Renaming the Java getter keeps it from clashing on the JVM with the explicit
         * getInstance() function below.
         */
        @get:JvmName("lazyInstance")
        val instance by lazy { SingletonHolder.INSTANCE }
        /** The one manager, in the getInstance() form most callers use. */
        fun getInstance(): AKCDiscoverManager = instance
        /**
         * Sends the collected node markers as JSON to the count server without waiting for the
         * result: the call runs on the io scheduler and only failures are logged. An empty list
         * returns before any request is made. The url gets a leading slash, so "detect" is sent as
         * "/detect".
         */
        @SuppressLint("CheckResult")
        fun upLoadDiscoverError(id:String,url:String,data:List<NodeMarker>){
            if (data.isEmpty()){
                return
            }
            Log.i(kTag,"upLoadDiscoverError data is ${data.size}")
            val conf = ServerConfigBody()
            conf.serverId = id
            conf.url = "/$url"
            conf.nodeData = data
            val gson = Gson()
            // The JSON body is serialized here, before this method returns, so callers may clear
            // their list right afterwards.
            val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(conf))
            // A new API client is built for every upload.
            val mapi =  ApiClient(AppConfigManager.getCountServerURL(), false, false).getAKAPI()
            mapi.upLoadDiscoverError(body)
                    .subscribeOn(Schedulers.io())
                    .subscribe({response ->
                        onUploadResponse(response)
                    }) {e->
                        logUploadFailure(e)
                    }
        }

        /**
         * Successful upload responses are ignored.
         */
        private fun onUploadResponse(@Suppress("UNUSED_PARAMETER") response: Response<*>) {
        }

        private fun logUploadFailure(e: Throwable) {
            Log.i(kTag, "upLoadDiscoverError failed,${e.message}")
        }
        /**
         * Tag used by every log line in this class.
         */
        private const val kTag = "DISCOVER|AKCDiscoverManager"
    }
    /**
     * Set true only by the "start-on-line" event; it gates re-detection on network changes.
     */
    var isOnLine = false
    /**
     * Volatile so a write on one thread is visible on others; detectNodes sets it once each node's
     * detect has been subscribed.
     */
    @Volatile
    var nodesHadInit = false
    /**
     * Filled by checkServer with addAll, so IDs passed on repeated calls appear more than once.
     */
    val forceAccess: MutableList<String> = emptyList<String>().toMutableList()
    /**
     * Registers each node's host, then subscribes to its detect and ignores detect values. On a
     * detect error the node's id and score go into a. Only the final node's error handler uploads
     * what a holds and clears it, so an earlier node's marker is sent only if it was added before
     * that handler runs. Returns the input list unchanged and unsorted.
     */
    private fun detectNodes(a:MutableList<NodeMarker>, nodes:List<AKCDiscoverNode>):List<AKCDiscoverNode>{
        nodes.forEachIndexed{i, node ->
            //初始化节点
            HttpURLTools.initIdNodeHosts(node.ip)
            // True only for the last index; with 3 nodes, only the node at index 2.
            val hasFinalOne = i == nodes.size - 1
                    node.detect(true).subscribe( { onNext ->
                    }) { e ->
                        a.add(NodeMarker(node.id, node.detectScore))
                        if (hasFinalOne){
                            // Prefers the enterpriseId of the configured server and falls back to
                            // serverId when no server is set.
                            val serverId = if (AppConfigManager.getInstance().server != null) AppConfigManager.getInstance().server!!.enterpriseId else AppConfigManager.getInstance().serverId
                            upLoadDiscoverError(serverId,"detect",a)
                            a.clear()
                        }
                    }
        }
        nodesHadInit = true
        return nodes
    }
    /**
     * Ascending, so the lowest detectScore comes first; sortedBy is stable and returns a new list.
     */
    private fun sortByScore(list: List<AKCDiscoverNode>):List<AKCDiscoverNode>{
       return list.sortedBy {
           it.detectScore
        }
    }

    /**
     * The timer tick passed in is ignored; a background detect starts with the arguments 60 and
     * true.
     */
    private fun startBackgroundDetect(l: Long?) {
        Log.d(kTag,"DiscoverNodeLoadMode_BackgroundDetect started")
        AKCDiscoverNode.detectBackground(60,true)
    }

    /**
     * Gives mode 2 subscribers one empty list at once, while the real detection runs later on its
     * own timer.
     */
    private fun emitEmptyListOnBackground(result: ObservableEmitter<List<AKCDiscoverNode>>) {
        result.onNext(emptyList())
    }

    private fun emitEmptyListOnNoNodes(result: ObservableEmitter<List<AKCDiscoverNode>>) {
        result.onNext(emptyList())
    }
    /**
     * Mode 0 registers for EventBus events and detects every loaded node; mode 1 returns the
     * loaded nodes sorted by score; mode 2 schedules a background detect and emits an empty list;
     * any other mode emits an empty list. The registration in mode 0 and the timer in mode 2
     * happen when this method is called, even if the returned Observable is never subscribed.
     */
    fun getDiscoverNodes(mode: Int):Observable<List<AKCDiscoverNode>>{//DiscoverNodeLoadMode mode
        val result:Observable<List<AKCDiscoverNode>> = when (mode) {
            0 -> {
                // One marker list per call, shared by every detect error handler of this load.
                val a = mutableListOf<NodeMarker>()
                EventBusUtils.register(this)
                AKCDiscoverNode.loadNodes().map{list->
                    detectNodes(a, list)
                }
            }

            1 -> AKCDiscoverNode.loadNodes().map{list->
                sortByScore(list)
            }
            2 -> {
                Log.d(kTag,"DiscoverNodeLoadMode_BackgroundDetect will start")
                // Random delay between 60 and 180 seconds inclusive; for example, 97 means the
                // detect starts 97 seconds after this call.
                Observable.timer((60L..180L).random(), TimeUnit.SECONDS,Schedulers.io()).subscribe{
                    startBackgroundDetect(it)
                }
                Observable.create<List<AKCDiscoverNode>> { result->
                  emitEmptyListOnBackground(result)
                }
            }
            else -> {
                Observable.create<List<AKCDiscoverNode>> { result->
                    emitEmptyListOnNoNodes(result)
                }
            }

        }
        return result
    }

    /**
     * Normalized key of the latest getServer call, written before its query starts.
     */
    var lastServerSearchKey:String = ""
    /**
     * Uploads under "discovery" and clears the list only when it holds markers; clearing is safe
     * at once because the request body is already serialized.
     */
    fun dealCollection(id: String, a:MutableList<NodeMarker>){
        if (a.size > 0){
            upLoadDiscoverError(id,"discovery", a)
            a.clear()
        }
    }
    /**
     * Runs on whatever thread subscribes, and gives its result through next.onNext. A thrown
     * IllegalArgumentException is turned into onError by Observable.create and so reaches
     * onServerError. The order is: TLS check, cached instance when flag 2 is set, direct host when
     * the key has a dot, otherwise the node walk.
     */
    private fun queryServer(serverGetPolicy:Int,serverSearchKey:String,next:ObservableEmitter<DiscoverServerResponse>){
        Log.d(kTag,"RUN IN1: ${Thread.currentThread().name}")
        if (!AKCAppConfiguration.mTLSIsValid()){
            // Code 600002 is never forwarded to the caller's callback by onServerResponse.
            next.onNext(DiscoverServerResponse(false,null,DiscoverError(600002,"")))
            return
        }

        // A local copy, so flag 2 can be dropped for the later steps while the caller's
        // serverGetPolicy stays intact for onServerResponse.
        var cachePolicy = serverGetPolicy
        // A stored instance answers only when bestAccessServer(true) returns code -1; otherwise
        // flag 2 is removed, so the node queries below get the policy without it.
        if (cachePolicy.hasFlag(2)){
            val instanceByDb = AKCDiscoverInstance.queryDiscoverInstanceBy(serverSearchKey)
            if (instanceByDb != null){
                val result = instanceByDb.bestAccessServer(true)
                if (result.error.code == -1) {
                    next.onNext(result)
                    return
                }
            }
            cachePolicy = cachePolicy.removeFlag(2)
        }
        // A key with a dot is treated as a host with an optional port, and a one-entry instance is
        // built instead of asking the nodes. For example "a.b:9000" gives ip "a.b" and port
        // "9000", while "a.b" alone gets port "30149".
        if (serverSearchKey.contains(".")){
            val currentInstance = AKCDiscoverInstance()
            currentInstance.searchKey = serverSearchKey
            currentInstance.server_id = serverSearchKey
            currentInstance.network_type = "normal"
            val serverNetInfo = ServerNetInfo()
            serverNetInfo.node_type = "main"
            // With more than one colon, only the first and last pieces are kept.
            serverNetInfo.public_ip = if(serverSearchKey.contains(":")) serverSearchKey.split(":").first() else serverSearchKey
            serverNetInfo.discovery_port = if(serverSearchKey.contains(":")) serverSearchKey.split(":").last() else "30149"
            serverNetInfo.net_type = "normal"
            serverNetInfo.server_id = serverNetInfo.public_ip
            HttpURLTools.initMainServerHosts(serverNetInfo.public_ip)

            currentInstance.server_net_info.add(serverNetInfo)
            currentInstance.configBestAccessServerNetInfo()
            // The instance is saved before discoverServer runs on it.
            currentInstance.save()
            val result = currentInstance.discoverServer()
            // A discovery error is passed on as it is; on code -1 the best access server is
            // emitted instead.
            if (result.error.code != -1) {
                next.onNext(result)
            }else
                next.onNext(currentInstance.bestAccessServer())
            return
        }
        val a = mutableListOf<NodeMarker>()
        var needUpdateNodes = false
        // The error code starts at 0, so if no nodes load, the loop never runs and a code 0
        // failure is emitted without a node update.
        var finalInstance:DiscoverServerResponse = DiscoverServerResponse(false,null,DiscoverError(0,""))
        // A lambda, so the same node walk can run again after updateNodesOnline or updateIDInfo.
        // Each run reloads the nodes and writes into the shared finalInstance, a and
        // needUpdateNodes.
        val needRetryParse = {
            for (serverDiscoveryNode in AKCDiscoverNode.loadNodesSync().sortedBy {
                it.detectScore
            }){
                val result = serverDiscoveryNode.queryDiscoverInstance(cachePolicy, serverSearchKey)
                if (result.error.code != -1) {
                    //http status code
                    if (result.error.code == 300001){
                        // The HTTP status is reported offset by 310000; for example, 404 is
                        // reported as 310404.
                        serverDiscoveryNode.report(result.error.httpStatusCode + 310000)
                        a.add(NodeMarker(serverDiscoveryNode.id,serverDiscoveryNode.detectScore))
                    }else if (result.error.code != 600000 && result.error.code != 600001){
                        serverDiscoveryNode.report(result.error.code)
                        a.add(NodeMarker(serverDiscoveryNode.id,serverDiscoveryNode.detectScore))
                    }
                    // The last failing node's error is what the caller sees.
                    finalInstance.error.code = result.error.code
                    finalInstance.error.description = result.error.description
                    // Once true, it stays true for the remaining nodes and for later runs.
                    if (!needUpdateNodes)
                        needUpdateNodes = (result.error.code != 600000 && result.error.code != 600001) && serverDiscoveryNode.detectFailedCount >= 5

                }else{
                    if (result.instance == null){
                        throw IllegalArgumentException("instance is null")
                    }
                    val instance = result.instance!!
                    serverDiscoveryNode.report(0)
                    Log.d(kTag,"DiscoverInstanceStatusF:" + result.status.DiscoverInstanceStatusF())
                    Log.d(kTag,"ServerGetPolicyF:" + cachePolicy.ServerGetPolicyF())
                    // Status flag 2 or policy flag 4 forces a fresh discoverServer before choosing
                    // an access server. Otherwise the cached choice is tried first, and discovery
                    // runs only if that failed with a code other than 600003.
                    if (result.status.hasFlag(2)
                        || cachePolicy.hasFlag(4)) {
                        finalInstance = instance.discoverServer()
                        if (finalInstance.error.code == -1) {
                            finalInstance = instance.bestAccessServer(false)
                        } else {
                            Log.e(kTag, "discoverServer:${finalInstance.error}")
                        }
                    } else {
                        finalInstance = instance.bestAccessServer(true)
                        if (finalInstance.error.code != -1 && finalInstance.error.code != 600003) {
                            finalInstance = instance.discoverServer()
                            if (finalInstance.error.code == -1) {
                                finalInstance = instance.bestAccessServer(false)
                            } else {
                                Log.e(kTag, "discoverServer:${finalInstance.error}")
                            }
                        }
                    }
                }
                // Stops on success or on a code for which needStopParse is true; otherwise it
                // starts a short background detect before moving to the next node.
                if (finalInstance.error.code == -1 || finalInstance.error.code.needStopParse()){
                    break
                }
                AKCDiscoverNode.detectBackground(10,false)
            }
        }
        needRetryParse()
        //deal collection data
        dealCollection(serverSearchKey, a)
        // Success with a null server throws and so ends in onServerError.
        if (finalInstance.error.code == -1) {
            if (finalInstance.server != null){
                next.onNext(finalInstance)
            }else{
                throw IllegalArgumentException("server is null")
            }
        } else if (!needUpdateNodes || finalInstance.error.code == 600003) {
            Log.i(kTag, "drop updateNodesOnline,needUpdateNodes:$needUpdateNodes")
            next.onNext(finalInstance)
        } else {
            // The result is emitted from inside these callbacks, so it may arrive on another
            // thread. On success the walk runs once more. On failure the walk reruns only when
            // updateIDInfo returns true; otherwise the exception's error is copied, or code 200007
            // with a localized message is used.
            AKCDiscoverNode.updateNodesOnline({
                //success , parse again once
                needRetryParse()
                next.onNext(finalInstance)
            },{
                Log.debug(kTag,"do errorF")
                if (updateIDInfo())
                    needRetryParse()
                else if(it is DiscoverGlobalException){
                    finalInstance.error.code = it.error.code
                    finalInstance.error.description = it.error.description
                }else{
                    finalInstance.error.code = 200007
                    finalInstance.error.description = LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.login_failed_hint_17)
                }
                next.onNext(finalInstance)
            })
        }
    }

    /**
     * Downloads the configured file with a 15000 ms timeout, reads kid, share and iv from "meta"
     * and the encrypted "idps" text from "data", then decrypts it and parses it as a node list.
     * Returns the inverse of saveNodes' result, which queryServer uses to decide whether to rerun
     * the walk. Any exception, including a failed cast, is logged and yields false.
     */
    fun updateIDInfo():Boolean{
        var result = false
        try {
            val a = AKCAppConfiguration
            val ossBytes = HttpURLTools.getBytesFromHttpsUrl(a.ossFile(), 15000, null, null)
            var json = String(ossBytes, Charsets.UTF_8)
            val data: Map<String, Any> = Gson().fromJson(json,Map::class.java) as Map<String, Any>
            val meta: Map<String, Any> = data["meta"] as Map<String, Any>
            val enc: Map<String, Any> = data["data"] as Map<String, Any>
            val kid = meta["kid"] as String
            val share = meta["share"] as String
            val iv = meta["iv"] as String
            val data_idps = enc["idps"] as String
            val decryptData = a.decrypBySecretShares(kid,share,iv,data_idps)
            // A null decryption result throws here and ends in the catch, so the method returns
            // false.
            json = String(decryptData!!,Charsets.UTF_8)
            Log.i(kTag,"updateIDInfo json :${json}")
            val type = object : TypeToken<List<AKCDiscoverNode>>() {}.type
            val list: MutableList<AKCDiscoverNode> = Gson().fromJson(json,type)
            result = !AKCDiscoverNode.saveNodes(list)
            Log.i(kTag,"updateIDInfo hadChanged:${result}")
        }catch (e:Throwable){
            AkeyChatUtils.logException(e)
        }
        return result
    }
    /**
     * On success with a server, the key is mapped to its enterpriseId as temporary server info. On
     * failure, when the launcher activity is on top, forceRefresh is set and the caller's policy
     * lacks flag 2, the request retries with policy 2 and returns without a callback; the retry
     * leaves forceRefresh at its default false, so it cannot retry again. Otherwise a running
     * login checkpoint is ended and logged with the error code and description.
     */
    private fun onServerResponse(serverGetPolicy:Int,forceRefresh: Boolean,self:AKCDiscoverManager,serverSearchKeyIn:String,
                         callback: (response: DiscoverServerResponse)->Unit,_runInMainWhenError: Boolean,
                         serverSearchKey:String,
                         response: DiscoverServerResponse) {

        Log.d(kTag,"getServer over:${response.error.code},thread:${Thread.currentThread().name}")
        if (response.error.code == -1) {
            if (response.server != null)
                AppConfigManager.getInstance().setTempServerInfo(serverSearchKey,response.server!!.enterpriseId)
        }else
        {
            if (AKApplication.getTopActivity() != null && AKApplication.getTopActivity() is AKeyLauncherActivity
                && !serverGetPolicy.hasFlag(2)&& forceRefresh) {
                self.getServer(serverSearchKeyIn, 2, callback, _runInMainWhenError)
                return
            }
            if (AKCCheckPoint.isChecking("CHECKPOINT_LOGIN") != null) {
                val s = AKCCheckPoint.endCheckAction("CHECKPOINT_LOGIN")
                if (null != s) {
                    val map = mapOf("ls" to "0", "fr" to response.error.code.toString(), "tex" to response.error.description)

                    AKCCheckPoint.aliyunLog(s.info(map), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_LOGIN.value)
                }
            }
        }

        // Only code 600002 is withheld from the callback.
        if (response.error.code != 600002)
            callback(response)
    }
    /**
     * Any exception from the query becomes a code 0 failure with a localized unknown-error text,
     * and it is delivered on whatever thread the error arrives on.
     */
    private fun onServerError(callback: (response: DiscoverServerResponse)->Unit, e: Throwable) {
        Log.e(kTag, "getServer error is ${e.message}")
        e.printStackTrace()
        val error = DiscoverError(0, LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.unkown_excp))
        val result = DiscoverServerResponse(false, null, error)
        callback(result)

    }

    /**
     * After a random 3 to 10 second delay, re-resolves the configured server with flag 4 plus flag
     * 8 and reports whether the best access IP changed. The callback gets false when no stored
     * instance exists, when the old access ID or IP is null, when the old ID is in forceaccess, or
     * when resolution fails.
     */
    @SuppressLint("CheckResult")
    fun checkServer(callback: (Boolean)->Unit, forceaccess:List<String> = emptyList()){
        Log.d(kTag,"CHECK SERVER--> IN")
        val isMainThread = Thread.currentThread() === Looper.getMainLooper().thread
        val randomSeconds = (3..10).random()
        Log.d(kTag,"CHECK SERVER--> will doIdParse:${randomSeconds}")
        val callOnMainThread = object : ResultObserver<Long>() {

            override fun onError(e: Throwable) {
                e.printStackTrace()
            }

            override fun onNext(t: Long) {
                val serverSearchKey = AppConfigManager.getInstance().serverId
                val currentInstance = AKCDiscoverInstance.queryDiscoverInstanceBy(serverSearchKey)
                if (currentInstance == null) {
                    Log.e(kTag,"CHECK SERVER--> !currentInstance")
                    callback(false)
                    return
                }
                val oldID = currentInstance.beastAccessID()
                val oldIP = currentInstance.beastAccessIP()
                Log.e(kTag,"CHECK SERVER--> old:[$oldID,$oldIP]")
                if(oldID == null || oldIP == null){
                    Log.e(kTag,"CHECK SERVER--> !access")
                    callback(false)
                    return
                }


                // The old ID is matched case-insensitively. An empty forceaccess leaves the shared
                // list untouched; otherwise the IDs are appended before the query.
                if (forceaccess.isNotEmpty()){
                    if (forceaccess.any { it.equals(oldID,true)}){
                        Log.e(kTag,"CHECK SERVER--> in forceaccess:${forceaccess.toString()}")
                        callback(false)
                        return
                    }
                    forceAccess.addAll(forceaccess)
                }
                Log.d(kTag,"CHECK SERVER--> forceAccess:${forceAccess}")

                val policy =  4.addFlag(8)
                getServer(serverSearchKey,policy,{response->
                    Log.d(kTag,"CHECK SERVER--> doIdParsedone${response.error.code}")
                    if (response.error.code == -1) {
                        if (response.server != null) {
                            AppConfigManager.getInstance().setAndSaveServerInfo(response.server!!,true)
                            // Reads from the same instance object as before, so the result is true
                            // only when its best access IP now differs.
                            val newID = currentInstance.beastAccessID()
                            val newIP = currentInstance.beastAccessIP()
                            Log.e(kTag,"CHECK SERVER--> new:[$newID,$newIP]")
                            callback(newIP != oldIP)
                        }else{
                            throw IllegalArgumentException("server is null")
                        }
                    }else{
                        callback(false)
                    }
                },false,false)
            }
        }
        // Both branches delay by randomSeconds; the ticks come from RxJava's default timer
        // scheduler.
        if (isMainThread)
            Observable.timer(randomSeconds.toLong(), TimeUnit.SECONDS).subscribeOn(Schedulers.io()).subscribe(callOnMainThread)
        else
            Observable.timer(randomSeconds.toLong(), TimeUnit.SECONDS).subscribe(callOnMainThread)
    }
    /**
     * After an optional 1 to 5 second delay, re-resolves the configured server with policy 4,
     * saves the server on success and passes the response on. A 600002 response never reaches the
     * callback because onServerResponse drops it.
     */
    @SuppressLint("CheckResult")
    fun refreshServer(callback: (response: DiscoverServerResponse)->Unit,randomDelay:Boolean=false){
        Log.d(kTag,"REFRESH SERVER--> randomDelay:${randomDelay}")
        val serverSearchKey = AppConfigManager.getInstance().serverId
        val isMainThread = Thread.currentThread() === Looper.getMainLooper().thread
        val randomSeconds = if (randomDelay){
            (1..5).random()
        }else{
            0
        }
        Log.d(kTag,"REFRESH SERVER--> will doIdParse:${randomSeconds}")
        val callOnMainThread = object : ResultObserver<Long>() {

            override fun onError(e: Throwable) {
                e.printStackTrace()
            }

            override fun onNext(t: Long) {
                // The condition guards only the checkpoint start; getServer runs whether the app
                // is in the background or not.
                if (!AKApplication.isAppInBackground)
                AKCCheckPoint.initCheckAction("CHECKPOINT_LOGIN")
                getServer(serverSearchKey,4,{response->
                    Log.d(kTag,"REFRESH SERVER--> doIdParsedone${response.error.code}")
                    if (response.error.code == -1) {
                        if (response.server != null)
                            AppConfigManager.getInstance().setAndSaveServerInfo(response.server!!)
                        else
                            throw IllegalArgumentException("server is null")
                    }
                    callback(response)
                },false,false)
            }
        }
        if (isMainThread)
            Observable.timer(randomSeconds.toLong(), TimeUnit.SECONDS).subscribeOn(Schedulers.io()).subscribe(callOnMainThread)
        else
            Observable.timer(randomSeconds.toLong(), TimeUnit.SECONDS).subscribe(callOnMainThread)
    }
    /**
     * An empty key throws at once in the caller's thread. The normalized key is stored as
     * lastServerSearchKey. Called on the main thread, the query moves to io; otherwise it runs on
     * the calling thread. _runInMainWhenError delivers every response, success or failure, on the
     * main thread.
     */
    @SuppressLint("CheckResult")
    fun getServer(serverSearchKeyIn:String,serverGetPolicy:Int,callback: (response: DiscoverServerResponse)->Unit,
                  _runInMainWhenError:Boolean=false,forceRefresh: Boolean = false){
        if (serverSearchKeyIn.isEmpty())
            throw IllegalArgumentException("serverSearchKeyIn isempty")
        val serverSearchKey = serverSearchKeyIn.toServerID()
        lastServerSearchKey = serverSearchKey
        Log.d(kTag,"serversearchkeyIn:${serverSearchKeyIn},searchKey:${serverSearchKey},ServerGetPolicy:${serverGetPolicy.ServerGetPolicyF()}")

        val self = this
        Log.d(kTag,"RUN IN0: ${Thread.currentThread().name}")
        // The query does not start until the subscribe call below.
        var run = Observable.create<DiscoverServerResponse> {
            queryServer(serverGetPolicy,serverSearchKey,it)
        }
        val isMainThread = Thread.currentThread().id == Looper.getMainLooper().thread.id
        if (_runInMainWhenError) {
            if (isMainThread)
                run = run.subscribeOn(Schedulers.io())
            run = run.observeOn(AndroidSchedulers.mainThread())
        }else if(isMainThread){
            run = run.subscribeOn(Schedulers.io())
        }
        run.subscribe({ response ->
            onServerResponse(serverGetPolicy,forceRefresh,self,serverSearchKeyIn,callback,_runInMainWhenError,serverSearchKey,response)
        }, { e ->
            onServerError(callback, e)
        })
    }

    /**
     * Events arrive on the main thread, and only after mode 0 of getDiscoverNodes has registered
     * this manager. A null event matches neither branch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: TextFactory?) {
        var logMsg = "NetChangeEvent:" + event?.value
        Log.d(kTag, logMsg)

        // re-detect nodes on a network change while online
        if (isOnLine && "cmr-action" == event?.value) {
            val available = NetworkUtils.isNetWorkAvailableInPhysical()
            Log.d(kTag, "available:$available")
            if (available) {
                AKCDiscoverNode.detectBackground(60)
            }
        }
        
        // On line , will load nodes
        if ("start-on-line" == event?.value) {
            isOnLine = true
            // Mode 2 starts its delayed detect at once; its empty list is ignored here.
            getDiscoverNodes(2)
                .subscribe()
        }
    }

    /**
     * Runs discoverServer and then bestAccessServer on the stored instance for the configured key,
     * saves the server on success and passes the response on. With no stored instance the callback
     * is never called. From the main thread the work moves to a background thread, so the callback
     * is never invoked on the main thread.
     */
    fun updateServer(callback: (response: DiscoverServerResponse)->Unit){
        Log.d(kTag,"UPDATE SERVER--> IN")
        val isMainThread = Thread.currentThread() === Looper.getMainLooper().thread
        val onMianThread = {currentInstance:AKCDiscoverInstance ->
            Log.d(kTag,"UPDATE SERVER--> will discoverServer")
            var response = currentInstance.discoverServer()
            Log.d(kTag,"UPDATE SERVER--> discoverServer done${response.error.code}")
            if (response.error.code == -1) {
                response = currentInstance.bestAccessServer()
                if (response.error.code == -1)
                    if (response.server != null)
                        AppConfigManager.getInstance().setAndSaveServerInfo(response.server!!)
                    else
                        throw IllegalArgumentException("server is null")
            }
            callback(response)
        }
        val serverSearchKey = AppConfigManager.getInstance().serverId
        val currentInstance = AKCDiscoverInstance.queryDiscoverInstanceBy(serverSearchKey)
        currentInstance?.let {
            if (isMainThread)
                doAsync {
                    onMianThread(it)
                }
            else
                onMianThread(it)
            }
    }

}
