/*
 * Describes one discovery node, keeps the known node list in GlobalKvDatabase, rates each node by
 * timed speed tests and asks a node which servers serve a search key. The list is stored as a JSON
 * array of ids under NODES_IDS_CACHE_KEY, plus one JSON body per node under NODE_CACHE_PERFIX +
 * id. loadNodesSync reads both and falls back to the built-in list from defaultNode. detect and
 * queryDiscoverInstance change a node's score and counters and write the node back through save,
 * so the ranking survives restarts. detectBackground runs detect over all cached nodes and may
 * call updateNodesOnline, which replaces the list with one fetched from the OssCenterHost.
 */
package ak.im.module

import ak.application.AKApplication
import ak.im.rx.NetworkUtils
import ak.im.schedule.Schedulers
import ak.im.sdk.manager.AKCDiscoverManager
import ak.im.sdk.manager.AppConfigManager
import ak.im.uitls.AKCAppConfiguration
import ak.im.uitls.AKCCheckPoint
import ak.im.utils.AkeyChatUtils
import ak.im.utils.HttpURLTools
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import android.annotation.SuppressLint
import android.os.Build
import app.api.ApiClient
import app.db.GlobalKvDatabase
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import app.net2.DiscoverResponse
import app.net2.NodeMarker
import app.res.AppContextHolder
import app.res.StringIds
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.google.gson.annotations.SerializedName
import io.reactivex.Observable
import java.time.Instant
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.StreamResetException
import retrofit2.HttpException
import retrofit2.Response
import observer.ResultObserver

/**
 * Gson fills the annotated fields from server and cache JSON. The detect fields have no
 * annotation, so Gson reads and writes them under their Kotlin names, which is how save keeps them
 * between runs.
 */
class AKCDiscoverNode {
    @SerializedName("nodeId")
    var id: String = ""

    @SerializedName("nodeIp")
    var ip: String = ""


    @SerializedName("nodeLocation")
    var location: String = ""

    @SerializedName("nodeVendor")
    var vendor: String = ""

    /**
     * Holds a default port map, but serverNodePort and httpPort read discoveryServerNodePort
     * instead of this map.
     */
    var port: Map<String, Long> = mapOf("http" to 8336L, "https" to 8663L)

    @SerializedName("nodeParentId")
    var nodeParentId:String = ""

    @SerializedName("nodeType")
    var nodeType:String = ""

    @SerializedName("nodeName")
    var nodeName:String = ""

    @SerializedName("nodeManageIp")
    var nodeManageIp:String = ""

    @SerializedName("nodeManagePort")
    var nodeManagePort:String = ""

    @SerializedName("nodeStatus")
    var nodeStatus:String = ""

    @SerializedName("dataValid")
    var dataValid:String = ""

    @SerializedName("creatTime")
    var creatTime:String = ""

    @SerializedName("updateTime")
    var updateTime:String = ""

    /**
     * Ports arrive as strings; serverNodePort converts them, and httpPort falls back to defaults
     * when they don't parse.
     */
    @SerializedName("discoveryServerNodePort")
    var discoveryServerNodePort = DiscoverPort()

    class DiscoverPort {
        var http: String = ""
        var https: String = ""
    }

    /**
     * Running average of speed-test times in milliseconds, where lower means faster and a failure
     * counts as 5000. The first real sample replaces the starting 300, because detectCount is
     * already 1 by then.
     */
    var   detectScore:Int = 300

    /**
     * detectBackground sorts ascending on this count, so the nodes with the fewest successes are
     * tested first.
     */
    var detectSuccessCount:Int = 0
    /**
     * Wall-clock milliseconds of the last successful speed test.
     */
    var detectSuccessLastTime:Long = 0

    /**
     * Incremented in detect before the request, so calculateTheDetectScoreByRule already divides
     * by a count that includes the new sample. queryDiscoverInstance adds penalty samples without
     * incrementing it.
     */
    var detectCount = 0

    var detectSuccessType:String = ""
    /**
     * Reset to 0 on a successful detect. detectBackground treats 5 or more as a reason to refresh
     * the node list.
     */
    var detectFailedCount = 0       //用来记录节点探测失败次数


    /**
     * Writes the whole node, counters included, as JSON under NODE_CACHE_PERFIX + id, replacing
     * any earlier copy. It does not touch the id list, so a node saved here is loaded only if its
     * id is also in NODES_IDS_CACHE_KEY.
     */
    fun save(){
        HttpURLTools.initIdNodeHosts(ip)
        GlobalKvDatabase.KV().putString(AKCDiscoverGlobal.NODE_CACHE_PERFIX + this.id, Gson().toJson(this))
    }

    companion object{
        const val TAG = "DISCOVER|AKCDiscoverNode"
        const val INDEBUG = false

        @SuppressLint("CheckResult")
        fun detectBackground(delays:Int, notify:Boolean = false){
            // Set once any failed node has 5 or more failures since its last success, and never
            // cleared afterwards. Together with notify and network availability, it decides
            // whether the online refresh runs.
            var needUpdate = false
            // Gathers the id and score of each node whose test failed or errored. All timer
            // callbacks share it, and it is cleared after upload.
            val markers:MutableList<NodeMarker> = mutableListOf()

            loadNodes().subscribeOn(Schedulers.io()).map {
                val sortData = it.sortedWith { o, o1 ->
                    o.detectSuccessCount.compareTo(o1.detectSuccessCount)
                }
                sortData.forEachIndexed { i, node ->
                    val isLast = (i == sortData.size-1)
                    // Each node gets its own timer on the io scheduler, with a delay of i * delays
                    // seconds.
                    Observable.timer((i*delays).toLong(),TimeUnit.SECONDS,Schedulers.io()).subscribe{
                        Log.d(TAG,"detectBackground:${node.id}，IN THREAD:${Thread.currentThread().name}")
                        // detect emits false on a failed test. It emits true on success or when
                        // testing is skipped (need false, app in background, no network), so
                        // skipped nodes are not marked.
                        node.detect(true).subscribe({onTest->
                            if(!onTest){
                                if(!needUpdate){
                                    needUpdate = node.detectFailedCount >= 5
                                }
                                markers.add(NodeMarker(node.id,node.detectScore))
                            }

                            // Runs when the last node's result arrives; it uploads whatever
                            // markers were gathered by then and then clears them.
                            if(isLast){
                                // Identifies the account by the server's enterpriseId when a
                                // server object exists, otherwise by serverId.
                                AKCDiscoverManager.upLoadDiscoverError(if (AppConfigManager.getInstance().server != null) AppConfigManager.getInstance().server.enterpriseId else AppConfigManager.getInstance().serverId, "detect", markers)

                                markers.clear()
                                // A refresh needs a physical network, the caller's notify flag and
                                // at least one node with 5 or more failures.
                                if(NetworkUtils.isNetWorkAvailableInPhysical() && notify && needUpdate){
                                    updateNodesOnline()
                                }
                            }

                        },{e->
                            markers.add(NodeMarker(node.id,node.detectScore))
                            // An error from detect is handled like a false result: the node is
                            // marked, needUpdate is checked and, for the last node, markers are
                            // uploaded and a refresh may follow.
                            if(!needUpdate){
                                needUpdate = node.detectFailedCount >= 5
                            }

                            if(isLast){
                                AKCDiscoverManager.upLoadDiscoverError(if (AppConfigManager.getInstance().server != null) AppConfigManager.getInstance().server.enterpriseId else AppConfigManager.getInstance().serverId, "detect", markers)

                                markers.clear()
                                if(NetworkUtils.isNetWorkAvailableInPhysical() && notify && needUpdate){
                                    updateNodesOnline()
                                }
                            }
                        })
                    }
                }
            }.subscribe()
        }

        private fun init(json: String):AKCDiscoverNode{
            return Gson().fromJson(json, AKCDiscoverNode::class.java)
        }

        /**
         * Reads the id list before deleting its key, then deletes each node body it names; with no
         * stored list, only the id key is removed. The next loadNodesSync therefore starts again
         * from defaultNode.
         */
        fun clearNodesCache(){
            val noteIds = GlobalKvDatabase.KV().getString(AKCDiscoverGlobal.NODES_IDS_CACHE_KEY, "")
            val idList = if(noteIds!=null && !noteIds.isEmpty()){
                // Gson turns a JSON string array into a List whose elements are Strings, hence the
                // cast.
                Gson().fromJson(noteIds, List::class.java) as List<String>
            } else {
                emptyList<String>()
            }
            GlobalKvDatabase.KV().remove(AKCDiscoverGlobal.NODES_IDS_CACHE_KEY)
            idList.forEach {
                GlobalKvDatabase.KV().remove(AKCDiscoverGlobal.NODE_CACHE_PERFIX + it)
            }
        }

        /**
         * Wraps loadNodesSync so it runs on whatever scheduler the subscriber picks; it emits one
         * list.
         */
        fun loadNodes(): Observable<List<AKCDiscoverNode>> {
            return Observable.create {
                Log.d(TAG,"loadNotes IN: ${Thread.currentThread().name}")
                val PRnodes =  loadNodesSync()
                it.onNext(PRnodes)
            }
        }

        /**
         * Rebuilds the node list from the cache in id-list order. Ids whose body is missing, empty
         * or parses to null are skipped. If the id list is missing or empty, or no body could be
         * read, the seven defaultNode entries are used instead.
         */
        fun loadNodesSync(): List<AKCDiscoverNode>{
            val noteIds = GlobalKvDatabase.KV().getString(AKCDiscoverGlobal.NODES_IDS_CACHE_KEY, "")
            val idList = if(noteIds!=null && !noteIds.isEmpty()){
                Gson().fromJson(noteIds, List::class.java) as List<String>
            } else {
                emptyList<String>()
            }
            val nodeList = ArrayList<AKCDiscoverNode>()

            if(idList.isEmpty()){
                Log.d(TAG,"init nodes use def config")
                // Adds the parsed defaults to nodeList and stores only their ids. Node bodies are
                // written later, when something calls save on them, such as detect.
                saveNodes(defaultNode(), nodeList)
            } else {
                Log.d(TAG,"init nodes use cache")
                idList.forEach {
                    val perNodeJson = GlobalKvDatabase.KV().getString(AKCDiscoverGlobal.NODE_CACHE_PERFIX + it, "")
                    if(perNodeJson!= null && !perNodeJson.isEmpty()){
                        val node = Gson().fromJson(perNodeJson, AKCDiscoverNode::class.java)
                        node?.let {it1->
                            nodeList.add(it1)
                        }
                    }
                }
                // Reached when no listed id has a stored body, as after a start from defaults
                // where only ids were written. The defaults are appended and the id list is
                // written again.
                if(nodeList.isEmpty()){
                    saveNodes(defaultNode(), nodeList)
                }
            }
            Log.d(TAG,"nodes size is ${nodeList.size},nodes:${nodeList}")
            return nodeList
        }

        /**
         * Parses a JSON array of nodes, appends them to nodes and stores the ids of the whole
         * resulting list, including entries the list already held. Returns true only if the new id
         * JSON string equals the stored one exactly, so the same ids in another order, or a first
         * write over an empty value, count as a change.
         */
        fun saveNodes(nodejsons:String, nodes:MutableList<AKCDiscoverNode>):Boolean{
            val array = Gson().fromJson<List<AKCDiscoverNode>>(nodejsons, object :TypeToken<List<AKCDiscoverNode>>(){}.type)
            nodes.addAll(array)
            val odlnoteIds = GlobalKvDatabase.KV().getString(AKCDiscoverGlobal.NODES_IDS_CACHE_KEY, "")
            val newnoteIds = Gson().toJson(nodes.map { it.id })
            GlobalKvDatabase.KV().putString(AKCDiscoverGlobal.NODES_IDS_CACHE_KEY, newnoteIds)
            return odlnoteIds.equals(newnoteIds)
        }

        /**
         * Replaces the first default node's address with the given one, then stores all default
         * nodes, both bodies and id list. For example, "host:9000" sets ip to "host" and both
         * discovery ports to "9000". Input without a colon changes only the ip and keeps ports
         * 8336 and 8663.
         */
        fun saveTestDiscoveryNodeIpForBnet(ip: String){
            val list = Gson().fromJson<MutableList<AKCDiscoverNode>>(defaultNode(), object : TypeToken<MutableList<AKCDiscoverNode>>(){}.type)
            Log.i(TAG, "nodes ip is ${list[0].ip}")
            if (ip.contains(":")) {
                val ip_port_split = ip.split(":")
                list[0].ip = ip_port_split[0]
                list[0].discoveryServerNodePort.http = ip_port_split[1]
                list[0].discoveryServerNodePort.https = ip_port_split[1]
            } else {
                list[0].ip = ip
            }
            saveNodes(list)
        }

        /**
         * Fetches the load-balance node list from the OssCenterHost and stores it. nextF runs
         * after a successful, non-empty result; otherwise errorF receives a
         * DiscoverGlobalException. For test ids the method returns at once and neither callback
         * runs.
         */
        fun updateNodesOnline(
                nextF:()->Unit = { Log.debug(TAG,"updateNodesOnline default next") },
                errorF:(Throwable)->Unit = { Log.debug(TAG,"updateNodesOnline default error") }
        ){
            if (AppConfigManager.getInstance().isTestId) {
                return
            }
            var jsonObject = JsonObject()
            jsonObject.addProperty("nodeParentId",0)
            jsonObject.addProperty("nodeType","loadBalance")
            // The body filters by nodeParentId 0 and nodeType loadBalance, the same values the
            // defaultNode entries carry.
            val request = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonObject.toString())
            val mApi = ApiClient("https://" + AppConfigManager.getInstance().getOssCenterHost() + "/",false,false)
            mApi.getAKAPI(10).updateNodes(request).subscribe(object : ResultObserver<DiscoverResponse>(){

                override fun onError(e: Throwable) {
                    super.onError(e)
                    e.printStackTrace()
                    Log.i(TAG,"updateNodesOnline error is ${e.message}")
                    // Retries with the same callbacks while the network is up and
                    // changeNewOssCenterHost returns true. errorF runs only once that returns
                    // false or the network is down.
                    if(NetworkUtils.isNetWorkAvailableInPhysical() && AppConfigManager.getInstance().changeNewOssCenterHost()){
                        Log.debug(TAG,"do again")
                        updateNodesOnline(nextF, errorF)
                        return
                    }
                    Log.debug(TAG,"do errorF")
                    // Default code is 200007, and the first matching branch below wins: no network
                    // gives 600001, an HTTP error 210000, a certificate error 200005 and a
                    // certificate date error 200006.
                    var error = AKCDiscoverGlobal.DiscoverError(200007,
                            LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.login_failed_hint_17)
                           )
                    if (!NetworkUtils.isNetWorkAvailableInPhysical()) {
                        error.code = 600001
                        error.description = LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.login_failed_hint_8)
                    } else if(e is HttpException){
                        error.code = 210000
                        error.description = LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.login_failed_hint_20, e.code().toString())
                        // The checkpoint log for an HTTP error uses t 200002, while errorF
                        // receives 210000.
                        AKCCheckPoint.aliyunLog(mapOf("l" to AKCDiscoverInstance.currentLocation.toString(),"t" to "200002"), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IDPARSENODE.value)
                    } else if(AkeyChatUtils.IsOrContainCertificateException(e)){
                        error.code = 200005
                        error.description = LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.certificate_failed_node)
                        AKCCheckPoint.aliyunLog(mapOf("l" to AKCDiscoverInstance.currentLocation.toString(),"t" to "200005"), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IDPARSENODE.value)
                    } else if (AkeyChatUtils.IsCertificateDateValidException(e)) {
                        error.code = 200006
                        error.description = LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.local_certificate_failed)
                        AKCCheckPoint.aliyunLog(mapOf("l" to AKCDiscoverInstance.currentLocation.toString(),"t" to "200006"), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IDPARSENODE.value)
                    }  else {
                        AKCCheckPoint.aliyunLog(mapOf("l" to AKCDiscoverInstance.currentLocation.toString(),"t" to "200007"), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IDPARSENODE.value)
                    }
                    errorF(AKCDiscoverGlobal.DiscoverGlobalException(error))
                }

                override fun onNext(t: DiscoverResponse) {
                    val code = t.code

                    // Only a 200 code with at least one node is accepted. saveNodes then stores
                    // every node and the new id list, and the log shows retry as true when the ids
                    // changed.
                    if (code == 200 && t.data.size > 0) {
                        val nodeJsonArray = t.data
                        Log.i(TAG,"updateNodesOnline need retry is ${!saveNodes(nodeJsonArray)}")
                        nextF()
                    } else {
                        // Starts as 200002 with the server message. A 500 keeps that code but uses
                        // a local text, and an empty message, or a 200 with no nodes, becomes
                        // 200004.
                        var error = AKCDiscoverGlobal.DiscoverError(200002, t.message)
                        if(code == 500){
                            error.description = LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.login_failed_hint_18)
                        } else if (t.message == null || t.message.isEmpty() || code == 200 ){
                            error.code = 200004
                            error.description = LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.login_failed_hint_4)
                        }
                        if( code > 0 ){
                            // Server codes are offset for the log, so 404 is logged as 210404;
                            // zero or negative codes log 200002.
                            AKCCheckPoint.aliyunLog(mapOf("l" to AKCDiscoverInstance.currentLocation.toString(),"t" to (code + 210000).toString()), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IDPARSENODE.value)
                        } else {
                            AKCCheckPoint.aliyunLog(mapOf("l" to AKCDiscoverInstance.currentLocation.toString(),"t" to "200002"), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IDPARSENODE.value)
                        }

                        errorF(AKCDiscoverGlobal.DiscoverGlobalException(error))
                    }

                    // Runs after both success and failure replies, but not after onError.
                    AppConfigManager.getInstance().saveNewOssCenterHost()
                }

            })

        }

        /**
         * Writes each node's body through save, then the id list in list order. The old id JSON is
         * read first, so the result is true only when the ids and their order match what was
         * stored before.
         */
        fun saveNodes(list:MutableList<AKCDiscoverNode>):Boolean{
            val odlnoteIds = GlobalKvDatabase.KV().getString(AKCDiscoverGlobal.NODES_IDS_CACHE_KEY, "")
            val newnoteIds = Gson().toJson(list.map { it.id })
            Log.i("nodesdate", "odl is :"+odlnoteIds)
            Log.i("nodesdate", "new is :"+newnoteIds)
            list.forEach {
                it.save()
            }
            GlobalKvDatabase.KV().putString(AKCDiscoverGlobal.NODES_IDS_CACHE_KEY, newnoteIds)
            return odlnoteIds.equals(newnoteIds)
        }

        /**
         * Returns a JSON array of seven built-in load-balance nodes, each with discovery ports
         * http 8336 and https 8663. It is used when the cache has no usable nodes, and by
         * saveTestDiscoveryNodeIpForBnet.
         */
        fun defaultNode():String {
            return "[{\n" +
                    "\t\"nodeId\": \"1466332767924150273\",\n" +
                    "\t\"nodeParentId\": \"0\",\n" +
                    "\t\"nodeType\": \"loadBalance\",\n" +
                    "\t\"nodeName\": \"香港CLB\",\n" +
                    "\t\"nodeIp\": \"203.0.113.1\",\n" +
                    "\t\"nodePort\": \"8336/8663\",\n" +
                    "\t\"nodeManageIp\": \"\",\n" +
                    "\t\"nodeManagePort\": \"\",\n" +
                    "\t\"nodeLocation\": \"APAC\",\n" +
                    "\t\"nodeVendor\": \"aliyun\",\n" +
                    "\t\"nodeStatus\": \"\",\n" +
                    "\t\"dataValid\": 1,\n" +
                    "\t\"createTime\": \"2021-12-02 17:05:49\",\n" +
                    "\t\"updateTime\": \"2021-12-02 17:05:49\",\n" +
                    "\t\"discoveryServerNodePort\": {\n" +
                    "\t\t\"http\": \"8336\",\n" +
                    "\t\t\"https\": \"8663\"\n" +
                    "\t},\n" +
                    "\t\"nodeParentName\": null\n" +
                    "},{\n" +
                    "\t\"nodeId\": \"1466333754919378946\",\n" +
                    "\t\"nodeParentId\": \"0\",\n" +
                    "\t\"nodeType\": \"loadBalance\",\n" +
                    "\t\"nodeName\": \"华东CLB\",\n" +
                    "\t\"nodeIp\": \"203.0.113.2\",\n" +
                    "\t\"nodePort\": \"8336/8663\",\n" +
                    "\t\"nodeManageIp\": \"\",\n" +
                    "\t\"nodeManagePort\": \"\",\n" +
                    "\t\"nodeLocation\": \"CN\",\n" +
                    "\t\"nodeVendor\": \"aliyun\",\n" +
                    "\t\"nodeStatus\": \"\",\n" +
                    "\t\"dataValid\": 1,\n" +
                    "\t\"createTime\": \"2021-12-02 17:09:44\",\n" +
                    "\t\"updateTime\": \"2021-12-02 17:09:44\",\n" +
                    "\t\"discoveryServerNodePort\": {\n" +
                    "\t\t\"http\": \"8336\",\n" +
                    "\t\t\"https\": \"8663\"\n" +
                    "\t},\n" +
                    "\t\"nodeParentName\": null\n" +
                    "},{\n" +
                    "\t\"nodeId\": \"1466333852801851394\",\n" +
                    "\t\"nodeParentId\": \"0\",\n" +
                    "\t\"nodeType\": \"loadBalance\",\n" +
                    "\t\"nodeName\": \"华北CLB\",\n" +
                    "\t\"nodeIp\": \"203.0.113.3\",\n" +
                    "\t\"nodePort\": \"8336/8663\",\n" +
                    "\t\"nodeManageIp\": \"\",\n" +
                    "\t\"nodeManagePort\": \"\",\n" +
                    "\t\"nodeLocation\": \"CN\",\n" +
                    "\t\"nodeVendor\": \"aliyun\",\n" +
                    "\t\"nodeStatus\": \"\",\n" +
                    "\t\"dataValid\": 1,\n" +
                    "\t\"createTime\": \"2021-12-02 17:10:08\",\n" +
                    "\t\"updateTime\": \"2021-12-02 17:10:08\",\n" +
                    "\t\"discoveryServerNodePort\": {\n" +
                    "\t\t\"http\": \"8336\",\n" +
                    "\t\t\"https\": \"8663\"\n" +
                    "\t},\n" +
                    "\t\"nodeParentName\": null\n" +
                    "},{\n" +
                    "\t\"nodeId\": \"1466334005306744834\",\n" +
                    "\t\"nodeParentId\": \"0\",\n" +
                    "\t\"nodeType\": \"loadBalance\",\n" +
                    "\t\"nodeName\": \"华南CLB\",\n" +
                    "\t\"nodeIp\": \"203.0.113.4\",\n" +
                    "\t\"nodePort\": \"8336/8663\",\n" +
                    "\t\"nodeManageIp\": \"\",\n" +
                    "\t\"nodeManagePort\": \"\",\n" +
                    "\t\"nodeLocation\": \"CN\",\n" +
                    "\t\"nodeVendor\": \"aliyun\",\n" +
                    "\t\"nodeStatus\": \"\",\n" +
                    "\t\"dataValid\": 1,\n" +
                    "\t\"createTime\": \"2021-12-02 17:10:44\",\n" +
                    "\t\"updateTime\": \"2021-12-02 17:10:44\",\n" +
                    "\t\"discoveryServerNodePort\": {\n" +
                    "\t\t\"http\": \"8336\",\n" +
                    "\t\t\"https\": \"8663\"\n" +
                    "\t},\n" +
                    "\t\"nodeParentName\": null\n" +
                    "},{\n" +
                    "\t\"nodeId\": \"1466334065750859778\",\n" +
                    "\t\"nodeParentId\": \"0\",\n" +
                    "\t\"nodeType\": \"loadBalance\",\n" +
                    "\t\"nodeName\": \"新加坡CLB\",\n" +
                    "\t\"nodeIp\": \"203.0.113.5\",\n" +
                    "\t\"nodePort\": \"8336/8663\",\n" +
                    "\t\"nodeManageIp\": \"\",\n" +
                    "\t\"nodeManagePort\": \"\",\n" +
                    "\t\"nodeLocation\": \"APAC\",\n" +
                    "\t\"nodeVendor\": \"aliyun\",\n" +
                    "\t\"nodeStatus\": \"\",\n" +
                    "\t\"dataValid\": 1,\n" +
                    "\t\"createTime\": \"2021-12-02 17:10:59\",\n" +
                    "\t\"updateTime\": \"2021-12-02 17:10:59\",\n" +
                    "\t\"discoveryServerNodePort\": {\n" +
                    "\t\t\"http\": \"8336\",\n" +
                    "\t\t\"https\": \"8663\"\n" +
                    "\t},\n" +
                    "\t\"nodeParentName\": null\n" +
                    "},{\n" +
                    "            \"nodeId\": \"1788108077327896577\",\n" +
                    "            \"nodeParentId\": \"0\",\n" +
                    "            \"nodeType\": \"loadBalance\",\n" +
                    "            \"nodeName\": \"北美节点-1\",\n" +
                    "            \"nodeIp\": \"203.0.113.6\",\n" +
                    "            \"nodePort\": \"8336/8663\",\n" +
                    "            \"nodeManageIp\": \"\",\n" +
                    "            \"nodeManagePort\": \"\",\n" +
                    "            \"nodeLocation\": \"NA\",\n" +
                    "            \"nodeVendor\": \"aliyun\",\n" +
                    "            \"nodeStatus\": \"\",\n" +
                    "            \"dataValid\": 1,\n" +
                    "            \"createTime\": \"2024-05-08 15:26:01\",\n" +
                    "            \"updateTime\": \"2024-05-08 15:26:01\",\n" +
                    "            \"discoveryServerNodePort\": {\n" +
                    "                \"http\": \"8336\",\n" +
                    "                \"https\": \"8663\"\n" +
                    "            },\n" +
                    "            \"nodeParentName\": null\n" +
                    "        },{\n" +
                    "\t\"nodeId\": \"1466334378952122370\",\n" +
                    "\t\"nodeParentId\": \"0\",\n" +
                    "\t\"nodeType\": \"loadBalance\",\n" +
                    "\t\"nodeName\": \"迪拜CLB\",\n" +
                    "\t\"nodeIp\": \"203.0.113.7\",\n" +
                    "\t\"nodePort\": \"8336/8663\",\n" +
                    "\t\"nodeManageIp\": \"\",\n" +
                    "\t\"nodeManagePort\": \"\",\n" +
                    "\t\"nodeLocation\": \"MENA\",\n" +
                    "\t\"nodeVendor\": \"aliyun\",\n" +
                    "\t\"nodeStatus\": \"\",\n" +
                    "\t\"dataValid\": 1,\n" +
                    "\t\"createTime\": \"2021-12-02 17:12:13\",\n" +
                    "\t\"updateTime\": \"2021-12-02 17:12:13\",\n" +
                    "\t\"discoveryServerNodePort\": {\n" +
                    "\t\t\"http\": \"8336\",\n" +
                    "\t\t\"https\": \"8663\"\n" +
                    "\t},\n" +
                    "\t\"nodeParentName\": null\n" +
                    "}]"
        }

    }

    //按探测次数对分数取平均
    fun calculateTheDetectScoreByRule(d:Int){
        // detectCount already counts this sample, so the old average is weighted by detectCount -
        // 1. For example, score 300, detectCount 3 and d 120 give (300 * 2 + 120) / 3 = 240; with
        // detectCount 1 the result is d itself, and integer division truncates.
        detectScore = if(detectCount == 0){
            d
        } else {
            (detectScore * (detectCount - 1) + d)/detectCount
        }
    }

    /**
     * Times one speed-test request to this node and emits true on HTTP 200 or 204, and false on
     * any other reply or error. The score, counters and stored copy are updated before the value
     * is emitted. When need is false, the app is in the background or there is no physical
     * network, it emits true at once without a request or any counter change.
     */
    fun detect(need:Boolean = true):Observable<Boolean>{
        if(!need){
            return Observable.just(true)
        }
        if(AKApplication.isAppInBackground){
            return Observable.just(true)
        }
        if(!NetworkUtils.isNetWorkAvailableInPhysical()){
            return Observable.just(true)
        }

        // Counted when detect is called, not when the returned Observable is subscribed.
        detectCount++
        val start = System.currentTimeMillis()
        // The speed test goes over https to httpPort, which yields the https discovery port.
        val mApi = ApiClient("https://$ip:${httpPort()}",false,false)
        return Observable.create<Boolean> {obr->
            mApi.getAKAPI(5).speedTest().subscribeOn(Schedulers.io())
                .subscribe(object:ResultObserver<Response<ResponseBody>>(){
                    override fun onError(e: Throwable) {
                        Log.d(TAG,"nodedetect onError $ip:${httpPort()}")
                        // Report codes are sent only when a physical network is available, but the
                        // failure is counted either way. The codes are 100002 for an HTTP error,
                        // 100006 for a certificate error, 100007 for a certificate date error and
                        // 100008 for anything else.
                        if(NetworkUtils.isNetWorkAvailableInPhysical()) {
                            if (e is HttpException) {
                                report(100002)
                            } else if (AkeyChatUtils.IsOrContainCertificateException(e)) {
                                report(100006)
                            } else if (AkeyChatUtils.IsCertificateDateValidException(e)) {
                                report(100007)
                            } else {
                                report(100008)
                            }
                        }
                        detectFailedCount += 1

                        // A failure enters the average as a 5000 ms sample.
                        calculateTheDetectScoreByRule(5000)
                        save()
                        obr.onNext(false)
                    }

                    override fun onNext(response: Response<ResponseBody>) {

                        if(response.code() == 204 || response.code() == 200){
                            detectSuccessLastTime = System.currentTimeMillis()
                            // The sample is the elapsed milliseconds since start, so a reply 180
                            // ms after start adds 180.
                            calculateTheDetectScoreByRule((detectSuccessLastTime - start).toInt())
                            detectSuccessCount += 1
                            // Failures count from the last success, which is what
                            // detectBackground's threshold of 5 compares against.
                            detectFailedCount = 0
                            Log.d(TAG,"$ip:${httpPort()} nodedetect success,detectScore:$detectScore,detectSuccessCount:$detectSuccessCount")
                            save()
                            obr.onNext(true)
                        }else{
                            if(response.code() > 0){
                                // Other replies are reported as 110000 plus the status, so 503
                                // becomes 110503.
                                report(110000 + response.code())
                            } else {
                                report(100002)
                            }
                            detectFailedCount += 1

                            calculateTheDetectScoreByRule(5000)
                            Log.e(TAG,"nodedetect fail $id")
                            save()
                            obr.onNext(false)
                        }

                    }
                })
        }
    }

    /**
     * Parses both discovery ports with toLong, which throws NumberFormatException when a port is
     * empty or not a number.
     */
    val serverNodePort: Map<String, Long>
        get() {
            return mapOf("http" to discoveryServerNodePort.http.toLong(), "https" to discoveryServerNodePort.https.toLong())
        }

    /**
     * Returns the https discovery port. If https is "", serverNodePort throws, the exception is
     * caught and the default 8663 is returned.
     */
    fun httpPort(): Long {
        //端口解析异常时用默认端口
        var portMap: Map<String, Long> = mapOf("http" to 8336L, "https" to 8663L)
        try {
            portMap = this.serverNodePort
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return if (portMap.containsKey("https")) {
            portMap["https"] as Long
        } else {
            portMap["http"] as Long
        }
    }

    /**
     * Asks this node's /discovery endpoint which servers serve searchKey, then merges the answer
     * into the cached AKCDiscoverInstance for that key, rescores it and chooses a best server. It
     * returns the status, instance and error together. The request runs with execute on the
     * calling thread, and any Exception is caught and returned as an error code.
     */
    fun queryDiscoverInstance(policys:Int, searchKey: String):AKCDiscoverGlobal.DiscoverInstanceResponse{
        Log.i(AKCDiscoverNode.TAG,"discover server $searchKey in node $ip,in" + Thread.currentThread().name)
        if(AKCCheckPoint.isChecking("CHECKPOINT_LOGIN") != null ){
            AKCCheckPoint.actionPointStart("CHECKPOINT_LOGIN","idp")
        }
        // status starts at 1, and flags 2 and 4 are added below. error.code stays -1 when nothing
        // failed.
        var error = AKCDiscoverGlobal.DiscoverError(-1,"")
        var resultState = 1
        var response = AKCDiscoverGlobal.DiscoverInstanceResponse(resultState,null, error)
        try {
            // searchKey is sent as serverId, along with product, device type, the login uuid and
            // the app version.
            val queryInstance = HashMap<String,Any>()
            queryInstance["serverId"] = searchKey
            queryInstance["product"] = "sampleapp"
            queryInstance["deviceType"] = "android"
            queryInstance["deviceId"] = AppConfigManager.getInstance().getmLoginCfg().uuid
            queryInstance["ver"] = AppConfigManager.getInstance().getVersion()
            val call = AKCDiscoverGlobal.apiCall("https://${ip}:${httpPort()}", "/discovery", 0, "GET", queryInstance, false, 5)
            // When apiCall returns null, the response goes back unchanged: status 1, no instance
            // and error code -1.
            if (call != null) {
                Log.d(TAG,"discover instance will execute")
                val response_ = call.execute()
                Log.d(TAG,"discover instance executed.${response_.code()}")
                if(AKCCheckPoint.isChecking("CHECKPOINT_LOGIN") != null ){
                    AKCCheckPoint.actionPointEnd("CHECKPOINT_LOGIN","idp")
                }
                // A non-200 status penalises the node like a failed speed test, with a 5000 ms
                // sample and one more failure. It is returned as 300001, with the status also
                // stored in httpStatusCode.
                if (response_.code() != 200) {
                    Log.e(TAG,"discover instance err ${response_.code()}")
                    detectFailedCount += 1
                    calculateTheDetectScoreByRule(5000)
                    save()
                    response.error.code = 300001
                    response.error.description = LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.login_failed_hint_20, response_.code().toString())
                    response.error.httpStatusCode = response_.code()
                } else {
                    // Geo and device ip come from response headers, with geo defaulting to CN when
                    // the header is absent.
                    val geo = response_.header("x-ak-geo","CN")
                    val deviceIp = response_.header("x-ak-ip","")
                    val jsonO = JsonParser.parseString(response_.body()?.string()).asJsonObject

                    Log.e("返回数据",jsonO.toString())

                    // A body without return_code or description is returned as 300003.
                    if (!jsonO.has("return_code") || !jsonO.has("description")) {
                        response.error.code = 300003
                        response.error.description = LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.login_failed_hint_5)
                    } else {
                        val returnCode = jsonO.get("return_code").asInt
                        if (returnCode == 0 && jsonO.has("return_ob")) {
                            val data = jsonO.get("return_ob").asJsonObject

                            Log.d(TAG,"discover instance success will load")
                            var loc = "CN"
                            // Location defaults to CN when the X-AK-Loc header is missing or
                            // empty.
                            response_.headers()?.get("X-AK-Loc")?.takeIf {
                                it!=""
                            }?.let {
                                loc = it
                            }
                            Log.d(TAG,"discover instance loc:$loc")

                            data.addProperty("location",loc)
                            data.addProperty("geo",geo)
                            // Reuses the instance cached under DISCOVERINSTANCE_CACHE_PERFIX +
                            // searchKey, or builds a new one for this key.
                            var instance = AKCDiscoverGlobal.getDiscoverInstance(AKCDiscoverGlobal.DISCOVERINSTANCE_CACHE_PERFIX + searchKey){
                                val getInstance = AKCDiscoverInstance()
                                getInstance.searchKey = searchKey
                                getInstance
                            }!!
                            instance.scoreServerNetInfo(1)

                            // The old best server is taken before load replaces server_net_info,
                            // so it can be compared with the new list below; -1 means no best
                            // server was chosen.
                            var oldBestServer:ServerNetInfo? = null
                            if(instance.bestAccessServerNetInfo != -1){
                                oldBestServer = instance.server_net_info[instance.bestAccessServerNetInfo]
                            }
                            data.addProperty("nodeId",id)
                            data.addProperty("deviceIp",deviceIp)
                            instance.load(data)
                            // isChange gives a pair: whether the instance changed, and the earlier
                            // local copy to compare against, which may be null.
                            val hadUpdate = instance.isChange()
                            instance.needRestartZt()

                            if(hadUpdate.first) {
                                Log.e(TAG,"instance changed,current:${instance},local:${hadUpdate.second ?: "null"}")
                            }

                            // Each server also present in the earlier copy, matched by node_id,
                            // keeps its old scores. The scores are reset when ip, discovery port
                            // or detect port changed, when reset_duration lies past the current
                            // epoch second, or whenever policys has flag 8.
                            hadUpdate.second?.let {local->
                                instance.server_net_info.indices.forEach { i ->
                                    val originServer = local.server_net_info.find {
                                        it.node_id == instance.server_net_info[i].node_id
                                    }
                                    originServer?.let { it ->
                                        instance.server_net_info[i].copyScores(it)
                                        val ipSame = instance.server_net_info[i].ip() == it.ip()
                                        val discoveryPortSame = instance.server_net_info[i].discovery_port == it.discovery_port
                                        val httpPortSame = instance.server_net_info[i].detect_port == it.detect_port

                                        // Both branches give epoch seconds, for comparison with
                                        // reset_duration.
                                        val nowTimeStamp =
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                                Instant.now().epochSecond else
                                            System.currentTimeMillis()/1000
                                        if((!ipSame || !discoveryPortSame || !httpPortSame) || instance.server_net_info[i].reset_duration > nowTimeStamp){
                                            instance.server_net_info[i].reSet(searchKey)
                                        }
                                        if(policys.hasFlag(8)){
                                            instance.server_net_info[i].reSet(searchKey)
                                        }
                                    }
                                }
                            }
                            // Flag 4 marks that the server chosen as best before the reload is
                            // still present, and equal to its earlier copy, after it.
                            oldBestServer?.let {best->
                                val serverItem = instance.server_net_info.find {
                                    it.node_id == best.node_id
                                }
                                serverItem?.let {
                                    if(it == best){
                                        response.status = response.status.addFlag(4)
                                    }
                                }
                            }

                            if (hadUpdate.first) {
                                response.status = response.status.addFlag(2)
                            }

                            // The scoring type always has flag 2, plus flag 16 when policys has
                            // flag 4 and flag 8 otherwise.
                            var type = 2
                            if(policys.hasFlag(4)){
                                type = type.addFlag(16)
                            } else {
                                type = type.addFlag(8)
                            }

                            if(AKCCheckPoint.isChecking("CHECKPOINT_LOGIN") != null ){
                                AKCCheckPoint.actionPointStart("CHECKPOINT_LOGIN","as")
                            }
                            instance.scoreServerNetInfo(type)
                            instance.configBestAccessServerNetInfo()
                            if(AKCCheckPoint.isChecking("CHECKPOINT_LOGIN") != null ){
                                AKCCheckPoint.actionPointEnd("CHECKPOINT_LOGIN","as")
                            }
                            // Saved only after rescoring and choosing the best server, so the
                            // stored instance matches the one returned.
                            instance.save()

                            response.instance = instance
                        } else {
                            // A nonzero return_code or a missing return_ob penalises the node with
                            // a 5000 ms sample but does not count a failure. The code is 300002
                            // for a zero return_code, otherwise the server's own code.
                            calculateTheDetectScoreByRule(5000)
                            save()
                            response.error.code = if(returnCode == 0) 300002 else returnCode
                            // Local text is looked up under returnCode + 1000000, so 5 becomes
                            // 1000005, falling back to the server's description.
                            response.error.description = AkeyChatUtils.getLocalErrorByReturnCode(returnCode + 1000000, null) ?: jsonO.get("description").asString
                        }
                    }
                }
            }
        } catch (e:Exception){
            e.printStackTrace()
            Log.e(TAG,"discover server err ${e.message}")
            // Exceptions default to 300007, and the first match wins: no network gives 600001, and
            // a certificate error 300005, with text depending on searchKey.isID(). A certificate
            // date error, or an HTTP/2 PROTOCOL_ERROR stream reset while
            // AKCAppConfiguration.mtlsIsExpires() is true, gives 300006.
            response.error.code = 300007
            response.error.description = LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.Login_failed_hint_23)
            if(!NetworkUtils.isNetWorkAvailableInPhysical()){
                response.error.code = 600001
                response.error.description = LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.login_failed_hint_8)
            } else if(AkeyChatUtils.IsOrContainCertificateException(e)){
                response.error.code = 300005
                if (searchKey.isID()) {
                    response.error.description = LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.certificate_failed)
                } else {
                    response.error.description = LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.certificate_failed_search)
                }
            } else {
                if (AkeyChatUtils.IsCertificateDateValidException(e) || (e is StreamResetException && e.errorCode == ErrorCode.PROTOCOL_ERROR && AKCAppConfiguration.mtlsIsExpires())) {
                    response.error.code = 300006
                    response.error.description = LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.local_certificate_failed)
                }
            }
        }
        return response
    }

    /**
     * Sends the node id, current score, current location and code t to the IDPARSENODE log topic.
     * Any throwable is caught and logged, so reporting never interrupts a detection.
     */
    fun report(t: Int){
        try {
            AKCCheckPoint.aliyunLog(mapOf("id" to id, "s" to detectScore.toString(),
                "l" to AKCDiscoverInstance.currentLocation.toString(),
                "t" to t.toString()), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IDPARSENODE.value)
        } catch (e:Throwable) {
            Log.i(TAG,"report $t failed,e is ${e.message}")
        }
    }

    /**
     * Lists identity and detection counters only; ports and the remaining server fields are left
     * out.
     */
    override fun toString(): String {
        return "AKCDiscoverNode(location=$location, id=$id, ip=$ip, detectScore=$detectScore, detectSuccessCount=$detectSuccessCount, detectSuccessLastTime=$detectSuccessLastTime, detectCount=$detectCount, detectFailedCount=$detectFailedCount, nodeName=$nodeName, nodeType=$nodeType)"
    }


}
