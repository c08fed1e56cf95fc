/*
 * Represents one discovered server and its access nodes, kept as JSON in the global key-value
 * store under a prefix plus the search key. load fills the fields from that JSON, and
 * configBestAccessServerNetInfo sorts the nodes and stores the chosen position in
 * bestAccessServerNetInfo. Every access, discovery and status method reads that position, so
 * configuration must follow load before they are called. When discovery fails, unalbeAccess
 * penalises the current node, picks again and saves, and discoverServer repeats this once per
 * node. scoreServerNetInfo sets location scores and runs node detection on a shared executor,
 * chosen by policy bits.
 */
package ak.im.module

import ak.application.AKApplication
import app.db.GlobalKvDatabase
import ak.im.sdk.manager.AKCDiscoverManager
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.sdk.manager.XMPPConnectionManager
import ak.im.uitls.AKCAppConfiguration
import ak.im.uitls.AKCCheckPoint
import ak.im.utils.AkeyChatUtils
import ak.im.utils.FileUtil
import ak.im.utils.HttpURLTools
import ak.im.utils.Log
import ak.im.doc.Base64Codec
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.eltatro.libzt.EltaTro
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Callable
import ak.im.rx.NetworkUtils
import org.jetbrains.anko.doAsync

class AKCDiscoverInstance {

    /**
     * Returns the node_id of the chosen node, or null while no node has been chosen (-1).
     */
    fun beastAccessID():String? {

        if (bestAccessServerNetInfo != -1) {

            return server_net_info.get(bestAccessServerNetInfo).node_id
        }

        return null
    }

    fun beastAccessIP():String? {

        if (bestAccessServerNetInfo != -1) {

            return server_net_info.get(bestAccessServerNetInfo).ip()
        }

        return null
    }

    /**
     * Delegates to the chosen node, passing searchKey and needDiscovery; throws if
     * configBestAccessServerNetInfo has not run yet.
     */
    fun bestAccessServer(needDiscovery: Boolean = false): AKCDiscoverGlobal.DiscoverServerResponse {
        if (bestAccessServerNetInfo == -1) {
            throw IllegalArgumentException("MUST CALL configBestAccessServerNetInfo first")
        }
        return server_net_info.get(bestAccessServerNetInfo).accessServer(searchKey, needDiscovery)
    }

    /**
     * Also the suffix of the store key used by save and loadBy, so changing it moves where this
     * instance is written.
     */
    var searchKey:String = ""

    var location:String= "CN"

    var server_id:String = ""

    //boxnet,public
    var network_type:String = ""

    var server_name:String = ""

    var overload:Boolean = false

    /**
     * Reordered in place by the sort in configBestAccessServerNetInfo, so bestAccessServerNetInfo
     * is a position in the sorted order, not in the order the JSON listed.
     */
    var server_net_info = mutableListOf<ServerNetInfo>()

    /**
     * -1 means not configured: the getters then return null or false, while the access methods
     * throw.
     */
    var bestAccessServerNetInfo = -1

    /**
     * geo, nodeId and deviceIp are optional in the stored JSON and keep these defaults when
     * absent; currentLocation reads geo.
     */
    var geo:String = "CN"
    var nodeId:String = ""
    var deviceIp:String = ""

    /**
     * Holds the boxnet_root of the last loaded node whose value is not empty.
     */
    var planetInfo:String = ""

    constructor() : super()

    /**
     * Clears the node list first so a reload replaces the nodes rather than appending. A missing
     * required key throws here. Returns true only when at least one node was read, which loadBy
     * uses to reject an entry.
     */
    fun load(json: JsonObject):Boolean{
        Log.d(TAG,"Instance load:"+json)
        server_net_info.clear()
        server_id = json["server_id"].asString
        network_type = json["network_type"].asString
        server_name = json["server_name"].asString
        overload = json["overload"].asBoolean
        location = json["location"].asString

        // Array form: each node inherits the server id and network type, and the main hosts are
        // set from boxnet_ip on a boxnet network and from public_ip otherwise.
        if (json["server_net_info"].isJsonArray) {
            for (p in json["server_net_info"].asJsonArray) {
                var n = Gson().fromJson(p.toString(), ServerNetInfo::class.java)
                n.server_id = server_id
                n.net_type = network_type
                HttpURLTools.initMainServerHosts(if ("boxnet" == network_type) n.boxnet_ip else n.public_ip)
                server_net_info.add(n)
                if (n.boxnet_root.isNotEmpty()) {
                    planetInfo = n.boxnet_root
                }
            }
        }else if (json["server_net_info"].isJsonObject) {

            // Object form: the single node is marked "main" (see usingMainServerNet) and always
            // registers its boxnet_ip.
            var n = Gson().fromJson(json["server_net_info"].toString(), ServerNetInfo::class.java)
            n.server_id = server_id
            n.net_type = network_type
            n.node_type = "main"
            HttpURLTools.initMainServerHosts(n.boxnet_ip)

            server_net_info.add(n)
            if (n.boxnet_root.isNotEmpty()){
                planetInfo = n.boxnet_root
            }
        }

        if (json.has("searchKey")) {
            searchKey = json["searchKey"].asString
        }


        //can not use in old cache
        try{
            // Read in order inside one try, so if geo is missing the exception also skips nodeId
            // and deviceIp, even when those keys are present.
            geo = json["geo"].asString
            nodeId = json["nodeId"].asString
            deviceIp =json["deviceIp"].asString
        }catch(e:Exception){
            e.printStackTrace()
        }
        return server_net_info.size != 0
    }

    /**
     *  注意，此处开始需要设定最优网络节点
     */
    fun configBestAccessServerNetInfo(){
        Log.d(TAG, "configBestAccessServerNetInfo")
        // Starts at 0, the front of the sorted list; it changes only when a forced node matches,
        // so the stored index ends up 0 or the matched position.
        var best = 0
        if (server_net_info.size == 0) {
            Log.e(TAG,"no server net info")
        }
        Log.d(TAG, "configBestAccessServerNetInfo:" + server_net_info)
        // The sort decides which node is tried first when nothing is forced.
        ServerNetInfo.sort(server_net_info)
        Log.d(TAG, "configBestAccessServerNetInfo sorted:" + server_net_info)

        //强制转移
        if (AKCDiscoverManager.instance.forceAccess.isNotEmpty()) {
            Log.d(TAG, "forceAccess" + AKCDiscoverManager.instance.forceAccess)
            search@ for ((i, s) in server_net_info.withIndex()) {
                if (!s.up) {
                    continue
                }
                for (fad in AKCDiscoverManager.instance.forceAccess) {
                    if (fad.equals(s.node_id, true)) {
                        best = i
                        break@search
                    }
                }
            }
            AKCDiscoverManager.instance.forceAccess.clear()
        }

        bestAccessServerNetInfo = if (best != -1) best else 0
        Log.d(TAG, "configBestAccessServerNetInfo bestaccess:" + bestAccessServerNetInfo)
    }

    /**
     * An error code of -1 counts as success. Each failure penalises the current node, picks again
     * and retries, with at most server_net_info.size retries. Example: 3 nodes that all fail give
     * 1 + 3 = 4 discovery calls, and the last failed response is returned. The login checkpoint
     * timing is recorded only while that checkpoint is active.
     */
    fun discoverServer(): AKCDiscoverGlobal.DiscoverServerResponse {
        if (bestAccessServerNetInfo == -1) {
            throw IllegalArgumentException("MUST CALL configBestAccessServerNetInfo first")
        }
        var ret: AKCDiscoverGlobal.DiscoverServerResponse? = null
        if (AKCCheckPoint.isChecking("CHECKPOINT_LOGIN")!=null){
            AKCCheckPoint.actionPointStart("CHECKPOINT_LOGIN","d")
        }
        ret = server_net_info.get(bestAccessServerNetInfo).discoverServer(searchKey)
        if (ret.error.code != -1) {
            var c = 0
            do {
                unalbeAccess()
                c++
                ret = server_net_info.get(bestAccessServerNetInfo).discoverServer(searchKey)
            } while (ret.error.code != -1 && c < server_net_info.size)
        }
        if (AKCCheckPoint.isChecking("CHECKPOINT_LOGIN")!=null){

            AKCCheckPoint.actionPointEnd("CHECKPOINT_LOGIN","d")
        }

        return ret
    }

    /**
     * Feeds a detect score of 3000 into the current node, then re-sorts and re-selects, which also
     * consumes any pending forced access. Finally it persists the new order so later loads see it.
     */
    fun unalbeAccess() {
        if (bestAccessServerNetInfo == -1) {
            throw IllegalArgumentException("MUST CALL configBestAccessServerNetInfo first")
        }
        //reconfig
        Log.d(TAG, "unableAccess")
        server_net_info.get(bestAccessServerNetInfo).calculateDetectScore(3000.0)
        configBestAccessServerNetInfo()
        save()
    }

    /**
     * Gson writes the properties under their own names, which are the keys load reads, so renaming
     * a field stops saved entries from loading. bestAccessServerNetInfo is written but never read
     * back, which is why loaded instances must be configured again.
     */
    fun save(){
        GlobalKvDatabase.KV().putString(AKCDiscoverGlobal.DISCOVERINSTANCE_CACHE_PERFIX + searchKey, Gson().toJson(this))
        Log.d(TAG, "save:" + this)
    }

    /**
     * Node lists match when their sizes are equal and every node of the other list is contained in
     * this one, in any order. geo, nodeId, deviceIp and the chosen index are not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other !is AKCDiscoverInstance) return false
        if (server_net_info.size != other.server_net_info.size) return false

        for (i in 0 until other.server_net_info.size) {
            if (!(server_net_info.contains(other.server_net_info[i]))) {
                return false
            }
        }
        return searchKey.equals(other.searchKey)
        &&location.equals(other.location)
        &&server_id.equals(other.server_id)
        &&network_type.equals(other.network_type)
        &&server_name.equals(other.server_name) && overload == other.overload
    }

    /**
     * Usable only with a search key, a server id and at least one node.
     */
    fun isEffective():Boolean{
        return searchKey.length > 0 && server_id.length > 0 && server_net_info.size > 0
    }

    fun needRestartZt(){
    }

    /**
     * Empty content is ignored. Otherwise the Base64 content is decoded into the "planet" file
     * under the global ZT path, replacing any existing file. EltaTro is restarted only while the
     * XMPP connection is not effective, and any failure is logged rather than thrown.
     */
    fun copyAndRestartZt(content:String){
        Log.debug(TAG,"copyAndRestartZt,content is $content")
        if (content.length==0){
            Log.i(TAG,"drop copyAndRestartZt,content is $content")
            return
        }
        val path =   FileUtil.getGlobalZTPath()+"planet"
        try{
            val desFile = File(path)
            if(desFile.exists()) {
                desFile.delete()
            }
            val fout = FileOutputStream(desFile)
            fout.write(Base64Codec.decode(content))
            fout.close()
            Log.i(TAG,"copyAndRestartZt copy success")

            if (!XMPPConnectionManager.instance.isEffective())
            {
                EltaTro.restart()
                Log.i(TAG,"copyAndRestartZt restart success")
            }
        }catch (e:Exception){
            e.printStackTrace()
            AkeyChatUtils.logException(e)
        }

    }

    fun isBoxOnline():Boolean{

        if (bestAccessServerNetInfo != -1) {

            return server_net_info.get(bestAccessServerNetInfo).isOnline()
        }

        return false
    }

    fun isBoxUse():Boolean{

        if (bestAccessServerNetInfo != -1) {

            return server_net_info.get(bestAccessServerNetInfo).isUse()
        }

        return false
    }

    /**
     * Compares this instance with the stored copy under the same search key. The flag is true when
     * there is no stored copy or it differs by equals, and the stored copy is returned alongside.
     */
    fun isChange():Pair<Boolean, AKCDiscoverInstance?> {

        val n = loadBy(searchKey)
        return Pair((n == null || n != this), n)
    }

    /**
     * @param policy ScoreServerNetInfoPolicy_*
     */
    fun scoreServerNetInfo(policy:Int){
        Log.d(TAG, "scoreServerNetInfo in:" + this)


        if (policy.hasFlag(1)) {
            Log.d(TAG, "ScoreServerNetInfoPolicy_StopAll")
            AKCDiscoverGlobal.stopServerDetect()
            return
        }


        // Example with location "US": a node in "us" scores 100, a node in "CN" scores 0, and a
        // node in "JP" scores 50. If location is empty, every node stays at 0.
        if (policy.hasFlag(2)) {
            for (i in server_net_info.indices) {
                server_net_info.get(i).locationMatchScore = 0;
                //计算地区得分
                if (location.length == 0) {
                } else if (location.equals(server_net_info.get(i).location, true)) {
                    server_net_info.get(i).locationMatchScore = 100;
                } else if ("CN".equals(location, true) || "CN".equals(server_net_info.get(i).location, true)) {
                    server_net_info.get(i).locationMatchScore = 0;
                } else {
                    server_net_info.get(i).locationMatchScore = 50;
                }
            }
            Log.d(TAG, "scoreServerNetInfo ScoreServerNetInfoPolicy_Location done:" + this)
        }


        // With bit 8 only nodes that never detected successfully run detect(5); with 16 alone
        // every node runs detect2. invokeAll blocks until all tasks end, and get rethrows any task
        // failure as an ExecutionException.
        if (policy.hasFlag(8) || policy.hasFlag(16)) {
            Log.d(TAG, "scoreServerNetInfo " +
                    (if (policy.hasFlag(8)) "ScoreServerNetInfoPolicy_DetectNewNet" else "ScoreServerNetInfoPolicy_DetectAll") + ":" + Thread.currentThread().name)
            // The lambdas index this captured list, so they see the same node objects that are
            // scored here.
            val snis = server_net_info
            val tasks = mutableListOf<Callable<Boolean>>()
            for (i in snis.indices) {
                if (policy.hasFlag(8)) {
                    if (snis[i].detectSuccessTimes == 0L) {
                        tasks.add(Callable{
                            snis[i].detect(5)
                        })

                    }
                } else if (policy.hasFlag(16)) {
                    tasks.add(Callable{
                        snis[i].detect2(searchKey)
                    })

                }
            }
            if (tasks.isNotEmpty()) {
                Log.d(TAG, "detectExecutor tasks:" + tasks.size)
                val invokeAll = AKCDiscoverGlobal.detectExecutor.invokeAll(tasks)
                for (i in invokeAll.indices) {
                    Log.d(TAG, "detectExecutor one res:" + i + "|" + invokeAll.get(i).get())
                }
                Log.d(TAG, "detectExecutor tasks end:" + invokeAll.size)
            }
        }
        if (policy.hasFlag(4)) {
            Log.d(TAG, "ScoreServerNetInfoPolicy_Detect")
            AKCDiscoverGlobal.serverDetect()
        }
    }

    override fun toString(): String {
        return "AKCDiscoverInstance(searchKey='$searchKey', location='$location', server_id='$server_id', network_type='$network_type', server_name='$server_name', overload=$overload, server_net_info=$server_net_info, bestAccessServerNetInfo=$bestAccessServerNetInfo, geo='$geo', nodeId='$nodeId')"
    }

    /**
     * 返回是否使用主网连接
     */
    fun usingMainServerNet():Boolean{
        if (bestAccessServerNetInfo != -1) {
            return server_net_info.get(bestAccessServerNetInfo).node_type == "main"
        }
        return false
    }


    /**
     * Reports the current access node to the count server, then to the SLS log.
     */
    fun recordReport(recordType:Int){
        if (AKCAppConfiguration.reportOldStats()){
            try {
                if (NetworkUtils.isNetWorkAvailableInPhysical() && !usingMainServerNet()){
                    val info = server_net_info.get(bestAccessServerNetInfo)
                    val p = hashMapOf(
                            "userId" to (if (AKApplication.isAppHadLogin()) UserManager.getInstance().userMe.name else ""),
                            "ver" to AppConfigManager.getInstance().version,
                            "serverId" to server_id,
                            "resourceId" to AppConfigManager.getInstance().resource,
                            "deviceSystem" to "Android",
                            "productType" to "bonchat",
                            "areaCode" to info.location,
                            "nodeId" to info.node_id,
                            "nodeScore" to info.realDetectScore().toInt(),
                            "areaScore" to info.locationMatchScore.toInt(),
                            "recordType" to recordType
                    )

                    val call = AKCDiscoverGlobal.apiCall(AppConfigManager.getCountServerURL(), "accelerate/record", 0, "POST", p, true)
                    doAsync {
                        call?.run {
                            val r = execute()
                            Log.i(TAG, "accelerate/record response is ${r.code()},${r.message()},${r.body()?.string()}")
                        }?: Log.i(TAG, "accelerate/record call is null")

                    }
                } else {
                    Log.e(TAG,"NetWorkUnAvailable or usingMainServerNet")
                }
            }catch (t:Throwable){
                t.printStackTrace()
                Log.i(TAG, "accelerate/record failed ,reason is ${t.message}")
            }
        }

        recordSlsReport(recordType)

    }

    /**
     * Unlike the getters above, it indexes without checking for -1, so configuration must come
     * first.
     */
    fun recordSlsReport(recordType:Int){
        val info = server_net_info[bestAccessServerNetInfo]
        AKCCheckPoint.aliyunLog(mapOf(
            "l" to location, "aid" to info.node_id,
                "as1" to "${info.realDetectScore()}", "as2" to "${info.locationMatchScore}", "t" to "${recordType}")
                , AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_ACCESSNODE.value)
    }


    @Suppress("unused")
    companion object {
        const val SPECIAL_ACCESS = ""

        const val TAG = "DISCOVER|AKCDiscoverInstance"

        /**
         * The geo of the instance found for the configured serverId, reached through the empty-key
         * fallback.
         */
        val currentLocation:String?
            get() = queryDiscoverInstanceBy("")?.geo

        /**
         * The loader also configures the best node, so an instance it yields is ready for the
         * access methods.
         */
        @JvmOverloads
        fun queryDiscoverInstanceBy(key:String, needLog:Boolean = true):AKCDiscoverInstance? {
            Log.d(TAG,"key:"+key+",serverID:"+AppConfigManager.getInstance().serverId)
            // An empty key falls back to serverId for the lookup key, and the loader below
            // passes the same key to loadBy.
            var k = if (key.length == 0) AppConfigManager.getInstance().serverId else key
            return AKCDiscoverGlobal.getDiscoverInstance(AKCDiscoverGlobal.DISCOVERINSTANCE_CACHE_PERFIX+k){
                loadBy(k,needLog)?.apply{ configBestAccessServerNetInfo()}
            }
        }

        /**
         * Returns null when nothing is stored or the stored entry has no nodes; text that is not a
         * JSON object throws. The result is not configured, so bestAccessServerNetInfo is still
         * -1.
         */
        fun loadBy(key:String, needLog:Boolean = true):AKCDiscoverInstance? {
            val cstr = GlobalKvDatabase.KV().getString(AKCDiscoverGlobal.DISCOVERINSTANCE_CACHE_PERFIX + key, "")
            if (needLog) {
                Log.i(TAG, "cache:" + cstr + ",key:"+AKCDiscoverGlobal.DISCOVERINSTANCE_CACHE_PERFIX+key)
            }
            if (cstr.length == 0) return null
            val ins = AKCDiscoverInstance()
            val json = JsonParser.parseString(cstr).asJsonObject
            return if (ins.load(json)) ins else null
        }
    }
}
