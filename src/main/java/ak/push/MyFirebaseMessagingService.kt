/*
 * Receives Firebase Cloud Messaging callbacks for incoming messages and token refreshes. Each
 * message is logged, and its asim_message_body entry is parsed as JSON into headPayload. Control
 * then splits. If the core service is running, a TokenHolder event is posted on the event bus and
 * the method returns. Otherwise AKApplication.isReconnecting is set, the core service is started
 * for VoIP, and the parsed body goes to VoIpManager before a block that can build a VoIP
 * checkpoint log entry from the body's call fields; refreshed tokens are only logged.
 */
package ak.push

import ak.application.AKApplication
import ak.im.uitls.AKCCheckPoint
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import android.text.TextUtils
import app.res.AppContextHolder
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import ak.im.event.TokenHolder
import org.pjsip.pjsua2.app.VoIpManager

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {}

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        Log.d("MyFirebaseMsgService", "From: ${remoteMessage.from}")

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.data)
            notifyDataPayload()
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d("MyFirebaseMsgService", "Message Notification Body: ${it.body}")
        }

        // Stays null if parsing throws, which skips both the VoIP hand-off and the checkpoint
        // block below.
        var headPayload: JSONObject? = null
        try {
            remoteMessage.data.let {
                val stringEntry = it.get("asim_message_body")
                headPayload = JSON.parseObject(stringEntry)
            }

        } catch (e: Exception) {
            // The parse error is logged and processing continues, so the service start still
            // happens for a bad body.
            Log.e("MyFirebaseMsgService", "parse json failed,${e.message}")
            e.printStackTrace()
        }

        // When the core service already runs, only the event is posted, and the return skips the
        // VoIP hand-off and the checkpoint block.
        if (AKApplication.isCoreServiceRunning()) {
            EventBusUtils.sendEvent(
                TokenHolder(
                    "onNotificationMessageArrived"))
            return
        } else {
          Log.i("MyFirebaseMsgService", "startAKCoreServiceForVoip")
          // Set before the service start and VoIP hand-off below, so it is already true when they
          // run.
          AKApplication.isReconnecting = true
          AkeyChatUtils.startAKCoreServiceForVoip(AppContextHolder.get())
          // The body reaches VoIpManager only when parsing produced an object.
          headPayload?.let { VoIpManager.getInstance().handleVoIPPushMessage(it) }
        }


        try {
            headPayload?.apply {
                val msgType = ""
                if (!(TextUtils.isEmpty(msgType))){
                    // A voip_invite type reads voipSessionId, an Audio type reads callId, and any
                    // other type leaves the apply block without logging.
                    val isVideo = "voip_invite" == msgType
                    //打点
                    val sessionId: String?
                    val userName: String?
                    val time: String?
                    if (isVideo) {
                        sessionId = get("voipSessionId") as String?
                        userName = get("caller") as String?
                        time = get("timestamp") as String?
                    } else if ("Audio" == get("type") as String?) {
                        sessionId = get("callId") as String?
                        userName = get("caller") as String?
                        time = get("timestamp") as String?
                    } else {
                        return@apply
                    }

                    val stringHashMap: HashMap<String, String> = HashMap()
                    // t is 0 for the invite branch and 1 for the Audio branch; caller and
                    // timestamp fill the other fields.
                    stringHashMap.put("t", if (isVideo) "0" else "1")
                    // A missing field makes the non-null assertion throw, and the outer catch logs
                    // that instead of sending the entry.
                    stringHashMap.put("id", sessionId!!)
                    stringHashMap.put("username", userName!!)
                    stringHashMap.put("timestamp", time!!)
                    AKCCheckPoint.aliyunLog(stringHashMap, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_VOIP_PUSH.value)
                }

            }

        } catch (e: Exception) {
            // Catches failures from the whole checkpoint block, including cast errors from fields
            // that are not strings.
            e.printStackTrace()
            Log.e("MyFirebaseMsgService", "aliyun failed ,reason is ${e.message}")
        }
    }

    /**
     * Called when the registration token is refreshed.
     */
    override fun onNewToken(token: String) {
        Log.d("MyFirebaseMsgService", "Refreshed token: $token")

        // Token handling ends in the debug log written by logRegistrationToken.
        logRegistrationToken(token)
    }

    private fun logRegistrationToken(token: String) {
        Log.d("MyFirebaseMsgService", "sendRegistrationTokenToServer($token)")
    }

    private fun notifyDataPayload() {
    }
}
