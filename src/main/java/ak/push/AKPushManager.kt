/*
 * Keeps the device's push registration state in one lazily created instance and passes it to the
 * chat server as push IQ stanzas over the XMPP connection. A push SDK success callback calls
 * registerSuccess, which stores the token, sets isSdkRegisterSuccess and calls
 * maybeRegisterPushToServer. That method first reports any stored errorMsg to the checkpoint log
 * when today's logging is allowed. Only when the SDK flag is set and the connection is effective
 * does it reach sendRegisterStanza. goAway and goChat switch the server between pushing and not
 * pushing and record the result in onlineAway, and unregisterPush sends the cancelling form of the
 * same IQ.
 */
package ak.push

import ak.application.AKApplication
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.IntentManager
import ak.im.sdk.manager.XMPPConnectionManager
import ak.im.uitls.AKCCheckPoint
import ak.im.utils.Log
import app.smack.XiaomiPushIQ
import android.content.Context
import android.content.Intent
import app.res.AppContextHolder
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import flavor.FlavorConfigInterface
import org.jivesoftware.smack.SmackException

class AKPushManager private constructor() {
    /**
     * Registration token from the push SDK; empty until a registerSuccess overload stores it, and
     * returned by obtainId.
     */
    private var id:String = ""
    /**
     * Provider type put into the register and cancel stanzas; set by init or by the two-argument
     * registerSuccess.
     */
    var pushType:String = ""
    private var context:Context? = null
    /**
     * True after the server last accepted an away status and false after it accepted chat; a
     * failed send leaves it unchanged.
     */
    private var onlineAway:Boolean = false
    /**
     * Gate for server registration: maybeRegisterPushToServer sends nothing until a
     * registerSuccess call sets this.
     */
    var isSdkRegisterSuccess:Boolean = false
    /**
     * Pending SDK failure text that maybeRegisterPushToServer reports once and then clears.
     */
    var errorMsg:String = ""

    companion object {
        /**
         * Built on first access; lazy's default synchronized mode gives every caller the same
         * instance across threads.
         */
        val instance by lazy {
            AKPushManager()
        }
    }

    fun getXMessage(intent: Intent): Map<String, String> {
        return HashMap()
    }

    private fun sendRegisterStanza(feedback:Boolean){
        //pro版本不需要接入 第三方推送
        if(FlavorConfigInterface.impl.isFlavor("pro")){
            return
        }
        val connection = XMPPConnectionManager.instance.connection
        // Reads the pushType field at send time, so a later registerSuccess(id, type) changes the
        // type sent on the next registration.
        val pushType = obtainPushType()
        if(AppConfigManager.isSupportPush()){
            val effective: Boolean = XMPPConnectionManager.instance.isEffective
            // Nothing is queued when the connection is not effective, so the registration goes out
            // only on a later maybeRegisterPushToServer call.
            if (!effective) {
                Log.w("AKPushManager", "xmpp is not effective so stop it")
                return
            }
            // The true flag with a push type builds the register form; unregisterPush builds the
            // same IQ with false to cancel it.
            val xiaomiPushIQ = XiaomiPushIQ(true, pushType).apply {
                this.feedback = feedback
            }
            Log.debug("lwxhw", "registerPush token1 $id")
            try {
                connection!!.sendStanza(xiaomiPushIQ)
            } catch (e: SmackException.NotConnectedException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }


    /**
     * 向服务器更新在线状态: 为chat时服务器不推送, 为away时推送
     */
    private fun sendOnlineStatus(gochat:Boolean):Boolean{
        val connection = XMPPConnectionManager.instance.connection
        connection?.let {
            // Returns true only when push is supported, the connection exists and is effective,
            // and the send did not throw NotConnectedException; an interrupted send still returns
            // true.
            if(AppConfigManager.isSupportPush()){
                val effective: Boolean = XMPPConnectionManager.instance.isEffective
                if (!effective) {
                    Log.w("AKPushManager", "xmpp is not effective so stop it")
                    return false
                }
                // This one-argument form carries only the chat-or-away flag and no push type.
                val xiaomiPushIQ = XiaomiPushIQ(gochat)
                try {
                    it.sendStanza(xiaomiPushIQ)
                } catch (e: SmackException.NotConnectedException) {
                    e.printStackTrace()
                    return false
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                return true
            }
        }
        return false
    }

    fun goAway(){
        // onlineAway is set only when the server update reports success.
        if (sendOnlineStatus(false)) {
            Log.i(
                "AKPushManager",
                "update online status to away to resume push"
            )
            onlineAway = true
        }
    }

    /**
     * 通知服务器stop the push
     */
    fun goChat(){
        if (sendOnlineStatus(true)) {
            Log.i(
                "AKPushManager",
                "update online status to chat to stop push"
            )
            onlineAway = false
        }
    }

    /**
     * 用来处理oppo专用的信息交互
     */
    fun handleOppoPushEvent(
        context: Context,
        type: String?,
        json: String?
    ) {
        // A null or empty type or json is logged and ignored, so the parse below never receives
        // empty text.
        if (type == null || type.isEmpty() || json == null || json.isEmpty()) {
            Log.w(
                "AKPushManager",
                "msgType:$type,json:$json"
            )
            return
        }
        Log.i(
            "AKPushManager",
            "check data:$json,type is $type"
        )
        val payload: JSONObject = JSON.parseObject(json)
        // The parsed payload is passed to IntentManager under the given type, with false as the
        // last argument.
        IntentManager.Singleton.handleIntent(context, type, payload, false)
    }

    fun initPush(){
    }

    /**
     * Only stores the values; it sends nothing and does not mark registration successful.
     */
    fun init(context:Context = AppContextHolder.get(), type:String){
        pushType = type
        this.context = context
    }


    fun maybeRegisterPushToServer(){
        maybeRegisterPushToServer(false)
    }

    fun maybeRegisterPushToServer(feedback:Boolean){
        // The error is reported only when the text is non-empty and canLogToday allows it;
        // otherwise errorMsg is kept for a later call.
        if(errorMsg.isNotEmpty() && AppConfigManager.getInstance().canLogToday()){
            val logMsg = errorMsg
            val param =
                mapOf("t" to "4000",
                    "msg" to logMsg)
            Log.i(
                    "AKPushManager",
                    "push errorMsg is $errorMsg")

            Log.debug("lwxhw","errorMsg is $logMsg")
            AKCCheckPoint.aliyunLog(param,AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.value)
            // Cleared after logging so the same error is not reported twice, and logSdkFailed then
            // records the report in AppConfigManager.
            errorMsg = ""
            AppConfigManager.getInstance().logSdkFailed()
        }
        // The error report above runs even when the SDK has not registered; only the server
        // registration is skipped.
        if (!isSdkRegisterSuccess) {
            Log.w("AKPushManager", "sdk not register success")
            return
        }
        if (!XMPPConnectionManager.instance.isEffective) {
            Log.w("AKPushManager", "xmpp not login success")
            return
        }

        sendRegisterStanza(feedback)
        val defaultGroupName = AKApplication.defaultGroupName
    }

    //注册成功
    fun registerSuccess(id: String) {
        this.id = id
        isSdkRegisterSuccess = true
        // Unlike the two-argument overload, this one also records push success in AppConfigManager
        // and keeps the existing pushType.
        AppConfigManager.getInstance().setSuccessForPush(true)
        maybeRegisterPushToServer()
    }

    fun registerSuccess(id: String, type: String) {
        this.id = id
        isSdkRegisterSuccess = true
        pushType = type
        maybeRegisterPushToServer()
    }

    fun obtainId():String{
        return id
    }

    fun obtainPushType():String{
        return pushType
    }

    fun onlineStatusAway():Boolean{
        return onlineAway
    }

    fun unregisterPush(){
        // Uses the same pro-flavor exclusion as registration; with no connection nothing is sent,
        // and any exception from the send is caught and logged.
        if(FlavorConfigInterface.impl.isFlavor("pro")){
            return
        }
        val connection = XMPPConnectionManager.instance.connection
        if(connection!=null){
            try {
                connection.sendStanza(XiaomiPushIQ(false,AKPushManager.instance.obtainPushType()))
            } catch (e: Exception) {
                e.printStackTrace()
                Log.w("AKPushManager","cancel xiaomipush error")
            }
        }
    }

}
