/*
 * Holds process-wide discovery state: an in-memory map in front of the instance cache, a
 * four-thread pool for access-node probes with the futures it ran, and a builder of OkHttp calls.
 * Results and failures travel in the small response classes, each with a DiscoverError whose code
 * -1 means success. serverDetect queues probes and records them; stopServerDetect cancels whatever
 * was recorded.
 */
package ak.im.module

import ak.im.utils.HttpURLTools
import ak.im.utils.Log
import com.google.gson.Gson
import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

/**
 * What the discovery of servers shares: the keys of its caches, its results and errors, the
 * threads that probe access nodes, and the HTTP calls to discovery nodes and count servers.
 */
object AKCDiscoverGlobal {
    private const val TAG = "DISCOVER|AKCDiscoverGlobal"

    /** Key (in the global key/value store) of the ids of the known discovery nodes. */
    const val NODES_IDS_CACHE_KEY = "akc_discover_nodes_ids"
    /** Prefix of the key of one discovery node, followed by its id. */
    const val NODE_CACHE_PERFIX = "akc_discover_node_"
    /** Prefix of the key of a discovered server instance, followed by its search key. */
    const val DISCOVERINSTANCE_CACHE_PERFIX = "akc_discover_instance_"

    /** A failure of discovery; code -1 means none. httpStatusCode is set for code 300001. */
    class DiscoverError(var code: Int, var description: String) {
        var httpStatusCode: Int = 0

        override fun toString(): String = "DiscoverError(code=$code, description='$description', http=$httpStatusCode)"
    }

    class DiscoverGlobalException(val error: DiscoverError) : Exception(error.description)

    /** The server a discovery found (when error.code is -1); changed tells it differs from the cached one. */
    class DiscoverServerResponse(var changed: Boolean, var server: Server?, var error: DiscoverError)

    /**
     * A discovery node's answer for a search key: status flags (1 none, 2 the instance changed,
     * 4 the best access node is unchanged) and the instance found.
     */
    class DiscoverInstanceResponse(var status: Int, var instance: AKCDiscoverInstance?, var error: DiscoverError)

    /** Probes of access nodes run here, a few at a time. */
    @JvmField
    val detectExecutor: ExecutorService = Executors.newFixedThreadPool(4)

    /** Instances read from the cache in this process, by cache key. */
    private val instances = ConcurrentHashMap<String, AKCDiscoverInstance>()
    /**
     * Guarded by its own monitor: serverDetect appends a future per probe, and stopServerDetect
     * cancels and clears them all; finished futures stay listed until then.
     */
    private val detectTasks = mutableListOf<Future<*>>()

    /** The instance cached under the key, else the one the loader gives (kept when not null). */
    fun getDiscoverInstance(key: String, loader: () -> AKCDiscoverInstance?): AKCDiscoverInstance? {
        /**
         * A null from the loader is not stored, so the next call for that key runs the loader
         * again.
         */
        instances[key]?.let { return it }
        val loaded = loader() ?: return null
        instances[key] = loaded
        return loaded
    }

    /**
     * An HTTP call to baseUrl/path: GET with params as query, POST with params as a JSON body;
     * null when the address is not a valid URL. type is the body type (0: JSON).
     */
    @JvmOverloads
    fun apiCall(baseUrl: String?, path: String, type: Int, method: String, params: Map<String, Any>?,
                verifyCertificate: Boolean, timeoutSeconds: Int = 10): Call? {
        if (baseUrl.isNullOrEmpty()) return null
        // Exactly one slash joins the parts whatever either side holds, e.g. base "a/" and path
        // "/b" give "a/b"; an unparsable result returns null instead of throwing.
        val base = HttpUrl.parse(baseUrl.trimEnd('/') + "/" + path.trimStart('/')) ?: return null
        val builder = Request.Builder()
        // The method is compared ignoring case; every other method gets a JSON body, and null
        // params send an empty object, "{}".
        if ("GET".equals(method, true)) {
            val url = base.newBuilder()
            params?.forEach { (k, v) -> url.addQueryParameter(k, v.toString()) }
            builder.url(url.build()).get()
        } else {
            val json = Gson().toJson(params ?: emptyMap<String, Any>())
            builder.url(base).method(method.uppercase(), RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json))
        }
        Log.d(TAG, "api call $method $base, type $type")
        // A new client is built per call, with this base's certificate setting and one limit for
        // both connect and read; the Call is returned unstarted, so the caller executes or
        // enqueues it.
        val client = HttpURLTools.getOkHttpClientBuilder(baseUrl, null, verifyCertificate)
            .connectTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            .readTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            .build()
        return client.newCall(builder.build())
    }

    /** Probes every access node of the current server instance in the background. */
    fun serverDetect() {
        // Without a current instance nothing is probed.
        val instance = AKCDiscoverInstance.queryDiscoverInstanceBy("", false) ?: return
        synchronized(detectTasks) {
            for (info in instance.server_net_info) {
                // Each access node gets detect(5); the pool runs four at a time and queues the
                // rest, and every future is kept for cancelling.
                detectTasks.add(detectExecutor.submit { info.detect(5) })
            }
        }
    }

    /** Cancels the probes not yet done. */
    fun stopServerDetect() {
        synchronized(detectTasks) {
            // cancel(true) interrupts probes under way and stops queued ones; finished ones are
            // unaffected, and the cleared list starts afresh.
            detectTasks.forEach { it.cancel(true) }
            detectTasks.clear()
        }
    }
}
