/*
 * Turns a push payload into a chat request and either opens that chat at once or keeps it pending.
 * handleIntent flattens the JSON payload into string properties and stores them as the current
 * chat intent. If the app is not cold-starting, the payload names a peer and the account is
 * online, it clears the intent and starts the chat screen. Otherwise the intent stays pending for
 * readers of getCurrentChatIntent, who reset it through setCurrentChatIntent.
 */
package ak.im.sdk.manager

import ak.application.AKApplication
import ak.im.utils.AkeyChatUtils
import ak.im.utils.Log
import android.content.Context
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

/**
 * Chats asked for from outside the app (a tapped push notification of a vendor's push service).
 * The chat named by the push is kept as the current chat intent: it is opened at once when the
 * account is online, else once the connection is up (AKConnectedListener reads and clears it).
 */
class IntentManager private constructor() {

    /** A chat asked for by a push: the push service's type and the stanza properties it carried. */
    class ChatIntent(@JvmField val type: String, @JvmField val props: Map<String, String>)

    /**
     * Volatile so that an intent written on the push thread is seen by whichever thread later
     * reads or clears it, without locking.
     */
    @Volatile
    private var currentChatIntent: ChatIntent? = null

    fun getCurrentChatIntent(): ChatIntent? = currentChatIntent

    fun setCurrentChatIntent(intent: ChatIntent?) {
        currentChatIntent = intent
    }

    /** The payload of a Huawei push, a JSON object as text. */
    fun handleHuaWeiPushEvent(context: Context, data: String?) {
        if (data.isNullOrEmpty()) return
        handleIntent(context, "huawei", JSON.parseObject(data), false)
    }

    /**
     * Keeps the chat the push names, and opens it now when the account is online and the push
     * does not come from a cold start (then the chat waits for the connection).
     */
    fun handleIntent(context: Context, type: String, payload: JSONObject?, fromLaunch: Boolean) {
        if (payload == null) return
        val props = HashMap<String, String>()
        for ((k, v) in payload) {
            // Null values are dropped; every other value becomes its toString text, so a nested
            // JSON object arrives as JSON text.
            if (v != null) props[k] = v.toString()
        }
        val intent = ChatIntent(type, props)
        // The intent is recorded before the checks. A cold start, a payload without a peer or an
        // offline account therefore still leaves it pending, and it is cleared only once the chat
        // is actually opened.
        currentChatIntent = intent
        val with = props["message.prop.with"] ?: props["with"]
        val chatType = props["message.prop.chattype"] ?: "single"
        Log.i(TAG, "push intent of $type, with $with, chat type $chatType")
        if (fromLaunch || with.isNullOrEmpty() || !AppConfigManager.getInstance().isOnline) return
        currentChatIntent = null
        // The top activity is preferred as the launcher of the chat screen, and the given context
        // is used when there is none.
        AkeyChatUtils.startChatActivity(AKApplication.getTopActivity() ?: context, with, null, chatType, null)
    }

    companion object Singleton {
        private const val TAG = "IntentManager"
        private val instance = IntentManager()

        @JvmStatic
        fun getSingleton(): IntentManager = instance

        fun handleIntent(context: Context, type: String, payload: JSONObject?, fromLaunch: Boolean) =
            instance.handleIntent(context, type, payload, fromLaunch)
    }
}
