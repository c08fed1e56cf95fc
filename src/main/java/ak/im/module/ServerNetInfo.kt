/*
 * Holds one access node and scores it for choosing a route to the server. detect opens a TCP
 * connection to the probe port and detect2 runs a full discovery request; both feed
 * calculateDetectScore and set up. sort then ranks nodes by up, location match and
 * realDetectScore. discoverServer fetches the server over HTTPS and caches its JSON in
 * server_info, which accessServer reuses before asking again. copyScores carries the scores onto
 * another object for the same node and reSet clears them; equals and hashCode look only at the
 * node's identity fields, never at its scores.
 */
package ak.im.module

import ak.im.utils.Log
import com.google.gson.JsonParser
import java.net.InetSocketAddress
import java.net.Socket

/**
 * One access node of a server, as the discovery node describes it (the fields named as in its
 * JSON), with the scores this device gives it: how well its location matches and how fast it
 * answers probes (milliseconds, lower is better).
 */
class ServerNetInfo {
    var node_id: String = ""
    /** "main" for the server's own address, else an accelerating node. */
    var node_type: String = ""
    var public_ip: String = ""
    var boxnet_ip: String = ""
    var boxnet_root: String = ""
    var discovery_port: String = ""
    var detect_port: String = ""
    /** "boxnet" when the node is reached over the box network, else "normal". */
    var net_type: String = ""
    var server_id: String = ""
    var location: String = "CN"
    /** Until this time (seconds since the epoch) the node's scores are reset on each discovery. */
    var reset_duration: Long = 0
    /**
     * Starts true, so a node that was never probed ranks as reachable; detect and detect2 set it
     * from the outcome of each probe.
     */
    var up: Boolean = true

    /**
     * Set outside this class; sort ranks by it right after up, higher first.
     */
    var locationMatchScore: Int = 0
    /**
     * A running average of probe times in milliseconds. It is 0.0 until the first probe, and
     * realDetectScore covers that case by returning 3000.
     */
    var detectScore: Double = 0.0
    var detectSuccessTimes: Long = 0
    var detectFailedTimes: Long = 0
    /** The server this node last gave for its search key, as JSON; "" when none. */
    var server_info: String = ""

    /**
     * A boxnet node is dialled on its box-network address and any other net_type on its public
     * one; probes, discovery, equality and hashing all go through this.
     */
    fun ip(): String = if ("boxnet" == net_type) boxnet_ip else public_ip

    fun isOnline(): Boolean = up

    /** Whether the box network is what reaches the server through this node. */
    fun isUse(): Boolean = up && "boxnet" == net_type

    /** The probe time the node is ranked by; a node never probed counts as slow. */
    fun realDetectScore(): Double = if (detectSuccessTimes == 0L && detectFailedTimes == 0L) 3000.0 else detectScore

    /** Adds one probe time (a failure counts as a long one), weighing the earlier ones more. */
    fun calculateDetectScore(ms: Double) {
        // The first sample is taken as it is; later ones blend 70% old with 30% new, e.g. 100 ms
        // then 200 ms gives 100*0.7 + 200*0.3 = 130. The callers raise the success or failure
        // count only after this call, so this zero check still treats the first probe as the
        // first.
        detectScore = if (detectSuccessTimes == 0L && detectFailedTimes == 0L) ms else detectScore * 0.7 + ms * 0.3
    }

    /** Opens a connection to the node's probe port; the time it took (or the timeout) is scored. */
    fun detect(timeoutSeconds: Int): Boolean {
        // detect_port wins when it is set, otherwise discovery_port is used. A port that is not a
        // number ends the probe with false and leaves the scores and up untouched.
        val port = (if (detect_port.isNotEmpty()) detect_port else discovery_port).toIntOrNull() ?: return false
        val start = System.currentTimeMillis()
        return try {
            // Only the connect is timed, and use closes the socket whether or not the connect
            // succeeds. A timeoutSeconds of 0 gives Socket.connect a timeout of 0, which it treats
            // as no timeout at all.
            Socket().use { it.connect(InetSocketAddress(ip(), port), timeoutSeconds * 1000) }
            calculateDetectScore((System.currentTimeMillis() - start).toDouble())
            detectSuccessTimes++
            up = true
            true
        } catch (e: Exception) {
            Log.w(TAG, "detect $node_id failed: ${e.message}")
            // A failed connect is scored as the full timeout, e.g. 3 seconds counts as 3000 ms, so
            // failing nodes drift toward the back of the sort.
            calculateDetectScore(timeoutSeconds * 1000.0)
            detectFailedTimes++
            up = false
            false
        }
    }

    /** Probes the node by asking it for the server; the time of the answer is scored. */
    fun detect2(searchKey: String): Boolean {
        val start = System.currentTimeMillis()
        // Success means the discovery left the error code at its -1 default, i.e. none of its
        // failure branches ran.
        val ok = discoverServer(searchKey).error.code == -1
        if (ok) {
            calculateDetectScore((System.currentTimeMillis() - start).toDouble())
            detectSuccessTimes++
        } else {
            // A failed discovery is scored as a fixed 5000 ms.
            calculateDetectScore(5000.0)
            detectFailedTimes++
        }
        // up follows each probe, so a single failure drops the node behind every reachable one in
        // sort.
        up = ok
        return ok
    }

    /**
     * Asks the node for the server of the search key ({return_code, description, return_ob}); the
     * server found is kept for accessServer.
     */
    fun discoverServer(searchKey: String): AKCDiscoverGlobal.DiscoverServerResponse {
        // The error starts at -1, which means success. Each failure branch overwrites the code and
        // description on this same object and returns the response that holds it.
        val error = AKCDiscoverGlobal.DiscoverError(-1, "")
        val response = AKCDiscoverGlobal.DiscoverServerResponse(false, null, error)
        try {
            val call = AKCDiscoverGlobal.apiCall("https://${ip()}:$discovery_port", "/discovery/server", 0, "GET",
                hashMapOf<String, Any>("serverId" to searchKey), false, 5)
            // apiCall gives null for an address it cannot use; that case is reported as 300003,
            // the same code as a malformed answer.
            if (call == null) {
                error.code = 300003
                error.description = "bad node address ${ip()}"
                return response
            }
            // use closes the HTTP response on every path, including the early returns inside the
            // block.
            call.execute().use { r ->
                if (r.code() != 200) {
                    error.code = 300001
                    error.httpStatusCode = r.code()
                    error.description = "http ${r.code()}"
                    return response
                }
                // A missing body, or one that is not a JSON object, throws here and ends in the
                // catch as 600000.
                val json = JsonParser.parseString(r.body()?.string()).asJsonObject
                if (!json.has("return_code")) {
                    error.code = 300003
                    error.description = "bad answer"
                    return response
                }
                val code = json.get("return_code").asInt
                // A zero return_code without return_ob becomes 300002; any nonzero return_code is
                // passed through unchanged as the error code.
                if (code != 0 || !json.has("return_ob")) {
                    error.code = if (code == 0) 300002 else code
                    error.description = if (json.has("description")) json.get("description").asString else ""
                    return response
                }
                val serverJson = json.get("return_ob").toString()
                // changed tells the caller whether this answer differs from the JSON cached by the
                // previous discovery. The first discovery after reSet always counts as changed,
                // because server_info is empty then.
                response.changed = serverJson != server_info
                server_info = serverJson
                // The cache is updated before parsing, so accessServer later parses this same JSON
                // again.
                response.server = Server.loads(serverJson)
            }
        } catch (e: Exception) {
            Log.w(TAG, "discover $searchKey at $node_id failed: ${e.message}")
            // Any thrown failure, whether from the network or from parsing, becomes 600000 with
            // the exception's message.
            error.code = 600000
            error.description = e.message ?: ""
        }
        return response
    }

    /**
     * The server reached through this node: the one kept from the last discovery, or (when none
     * is kept and needDiscovery is set) a new discovery.
     */
    fun accessServer(searchKey: String, needDiscovery: Boolean): AKCDiscoverGlobal.DiscoverServerResponse {
        // A cached server that parses is returned with changed false and no network call; a cache
        // that does not parse falls through to discovery or to the 300004 error.
        if (server_info.isNotEmpty()) {
            val server = Server.loads(server_info)
            if (server != null) return AKCDiscoverGlobal.DiscoverServerResponse(false, server, AKCDiscoverGlobal.DiscoverError(-1, ""))
        }
        if (needDiscovery) return discoverServer(searchKey)
        return AKCDiscoverGlobal.DiscoverServerResponse(false, null, AKCDiscoverGlobal.DiscoverError(300004, "no server for $searchKey"))
    }

    /**
     * Carries the scores and the up state over from another copy of the node. The cached server is
     * taken only when this copy has none, so a fresher discovery result is not overwritten.
     */
    fun copyScores(other: ServerNetInfo) {
        locationMatchScore = other.locationMatchScore
        detectScore = other.detectScore
        detectSuccessTimes = other.detectSuccessTimes
        detectFailedTimes = other.detectFailedTimes
        up = other.up
        if (server_info.isEmpty()) server_info = other.server_info
    }

    /** Forgets the scores and the server kept for the search key. */
    fun reSet(searchKey: String) {
        Log.i(TAG, "reset $node_id for $searchKey")
        // Clears the probe counts too, so the next probe counts as the first and realDetectScore
        // falls back to 3000 until then; locationMatchScore is kept.
        detectScore = 0.0
        detectSuccessTimes = 0
        detectFailedTimes = 0
        up = true
        server_info = ""
    }

    override fun equals(other: Any?): Boolean {
        if (other !is ServerNetInfo) return false
        // Compares identity fields only, and the address through ip(), so the address that is not
        // dialled is ignored. Scores, up and server_info play no part, so a rescored node still
        // equals its old copy.
        return node_id == other.node_id && node_type == other.node_type && ip() == other.ip()
                && discovery_port == other.discovery_port && detect_port == other.detect_port
                && net_type == other.net_type && server_id == other.server_id && location == other.location
    }

    /**
     * Hashes, as a list, the same fields that equals compares, so equal nodes hash alike.
     */
    override fun hashCode(): Int = listOf(node_id, node_type, ip(), discovery_port, detect_port, net_type, server_id, location).hashCode()

    override fun toString(): String =
        "ServerNetInfo(node_id='$node_id', node_type='$node_type', ip='${ip()}', discovery_port='$discovery_port', " +
                "detect_port='$detect_port', net_type='$net_type', location='$location', up=$up, " +
                "locationMatchScore=$locationMatchScore, detectScore=$detectScore)"

    companion object {
        private const val TAG = "DISCOVER|ServerNetInfo"

        /** Best first: reachable nodes, then the better location match, then the faster probes. */
        @JvmStatic
        fun sort(list: MutableList<ServerNetInfo>) {
            // Nodes with up true sort first, then higher locationMatchScore, then lower probe
            // time. For example, of two reachable nodes with the same match, one never probed
            // (3000) and one at 120 ms, the 120 ms node comes first.
            list.sortWith(compareByDescending<ServerNetInfo> { it.up }
                .thenByDescending { it.locationMatchScore }
                .thenBy { it.realDetectScore() })
        }
    }
}
