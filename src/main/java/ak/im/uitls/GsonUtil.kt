/*
 * Supplies Gson instances: one shared default instance, created on first access under a
 * synchronized lazy, and a new configured instance on every akGson call. The configured instance
 * reads dates as "yyyy-MM-dd HH:mm:ss", accepts lenient JSON and hands two types to custom
 * deserializers.
 */
package ak.im.uitls

import ak.im.module.WorkflowData
import ak.im.module.WorkflowDeserializer
import ak.im.modules.redpacket.TransDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlin.LazyThreadSafetyMode
import redpacket.PocketListSummary

class GsonUtil {
    companion object {
        private val lazyDefaultInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            Gson()
        }

        @JvmStatic
        val defaultInstance: Gson
            get() = lazyDefaultInstance.value


        @JvmStatic
        fun akGson(): Gson {
            val builder =
                GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .setLenient().registerTypeAdapter(
                        WorkflowData::class.java,
                        WorkflowDeserializer()
                    ).registerTypeAdapter(
                        PocketListSummary::class.java,
                        TransDeserializer()
                    )
            // A new Gson is built on each call, so callers that parse often should keep the
            // returned instance rather than call this again.
            return builder.create()
        }
    }
}
