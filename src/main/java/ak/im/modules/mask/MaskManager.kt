/*
 * Drives the disguise app in front of the messenger: the singleton loads the stored mask type and
 * passcode in init, and enterApp then opens the calculator screen through EnterpriseLoginView.
 * While the disguise is up, push data, a jump intent with its timestamp, and call and ring
 * broadcast intents arrive through the save methods and two EventBus handlers and are held in
 * fields. exitApp checks the passcode and starts JumpActivity, and appDestroyed replays the held
 * items once and clears them. init must run before enterApp, appDestroyed or launcherIntent,
 * because it sets the lateinit context they use.
 */
package ak.im.modules.mask

import ak.application.AKApplication
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UnstableChatManager
import ak.im.sdk.manager.IntentManager
import ak.im.sdk.manager.MessageManager
import ak.im.ui.activity.JumpActivity
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import ak.im.utils.TimeUtils

import android.app.Activity
import android.content.Context
import android.content.Intent

import app.res.AppContextHolder
import ak.im.event.IntentHolder
import ak.im.event.IntentWrapper
import maskapi.MaskAppHandler
import maskcalc.EnterpriseLoginView
import app.logging.AppLogger

import kotlin.math.abs

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * mask app entry point
 */
class MaskManager : MaskAppHandler {
    /**main application*/
    var mainApp: AKApplication? = null

    /**huawei push data*/
    var hwData: String? = null
    /**jump intent*/
    var jumpIntent: Intent? = null
    /**timestamp*/
    var timestamp: Long = 0L

    /**call event broadcast intent*/
    var callIntent: Intent? = null
    /**ring event broadcast intent*/
    var ringIntent: Intent? = null

    /**
     * Pairs a mask type key with a display name and a launcher activity class name.
     */
    data class MaskApp(
        val appType: String,
        val appName: String,
        val appLauncher: String
    )

    val calcApp = MaskApp(
        MASK_APP_NAME, "Calculator", "ak.im.MaskCalcActivity"
    )

    val weatherApp = MaskApp(
        MASK_APP_NAME_EX, "Weather", "ak.im.MaskWeatherActivity"
    )

    /**
     * maskApp and maskPasscode live in the companion, so they are state shared by every method;
     * instance is created lazily on first access through SingletonHolder.
     */
    companion object {
        /**mask app name*/
        const val MASK_APP_NAME = "calc"
        /**extra mask app name*/
        const val MASK_APP_NAME_EX = "weather"

        /**app context*/
        lateinit var context: Context
        /**mask app*/
        var maskApp: String = MASK_APP_NAME
        /**mask app passcode*/
        var maskPasscode: String = ""

        val instance: MaskManager by lazy { SingletonHolder.INSTANCE }
    }

    private object SingletonHolder { val INSTANCE = MaskManager() }

    /** load mask app config */
    private fun loadMaskApp(): String {
        // Reads the stored type from mmkv, falling back to calc when nothing is stored, and also
        // returns it.
        maskApp = AppConfigManager.getInstance().mmkv.getString("mask_app_type", MASK_APP_NAME)
        Log.i("MaskManager", "current mask app is $maskApp")
        return maskApp
    }

    /**
     * change mask app
     * @param appName app name
     * @param passcode passcode
     */
    override fun changeApp(appName: String, passcode: String): Boolean {
        TODO("Not yet implemented")
    }

    /**
     * set masking application
     * @param app app name string
     */
    fun setMaskApp(app: String) {
        // Only calc, the one type enterApp opens, is accepted. Anything else is logged, and the
        // current and stored values stay unchanged.
        if (app != MASK_APP_NAME) {
            Log.w("MaskManager", "invalid mask app type $app")
            return
        }

        maskApp = app
        AppConfigManager.getInstance().mmkv.putString("mask_app_type", app)
        // changeMask only logs, so the new type takes effect only on the next enterApp call.
        changeMask()
        Log.i("MaskManager", "set mask app to $maskApp")
    }

    /**
     * set mask app passcode
     * @param passcode passcode
     */
    fun setMaskPasscode(passcode: String) : Boolean {
        // Updates both the in-memory value that exitApp compares with and the stored copy; the
        // passcode is not checked, and the result is always true.
        maskPasscode = passcode
        AppConfigManager.getInstance().mmkv.putString("mask_app_passcode", passcode)

        return true
    }

    /**
     * change mask dynamically (not supported)
     */
    fun changeMask() {
        //launch new masking app (not support)
        Log.i("MaskManager", "mask app dynamic change not supported")
    }

    /**
     * validate passcode
     * @return access success or failed
     */
    override fun exitApp(passcode: String) : Boolean {
        Log.i("MaskManager", "mask app exit with passcode")
        if (passcode == maskPasscode) {
            val topActivity = AKApplication.getTopActivity()
            Log.i("MaskManager", "top activity $topActivity")
            val jumpActivityIntent = Intent(topActivity, JumpActivity::class.java)
            // isAppReady is cleared before JumpActivity starts from the current top activity; a
            // wrong passcode changes nothing and returns false.
            AKApplication.isAppReady = false
            topActivity.startActivity(jumpActivityIntent)

            return true
        } else {
            Log.w("MaskManager", "wrong mask app passcode")
        }

        return false
    }

    /**
     * enter the disguise app
     */
    override fun enterApp() : Boolean {
        val logger = AppLogger("Calculator")

        // Only the calc type opens a screen: EnterpriseLoginView gets the context set in init, the
        // logger and this manager as its handler.
        if (maskApp == MASK_APP_NAME) {
            val loginView = EnterpriseLoginView

            loginView.init(context, logger, this)
            loginView.enterApp()
            return true
        } else {
            Log.w("MaskManager", "unknown mask app $maskApp")
        }

        return false
    }

    /**
     * internal tasks on mask app destroyed
     */
    override fun appDestroyed() : Boolean {
        Log.i("MaskManager", "mask app destroyed")

        // When the main activity is gone nothing is replayed and the held fields stay set; the
        // method returns true either way.
        if (AKApplication.isMainActivityExist()) {
            // Pending push data wins: when present it goes to IntentManager and is blanked, and
            // the call, ring and jump intents stay held for a later call.
            if (hwData != null && hwData!!.isNotEmpty()) {
                Log.i("MaskManager", "hw data valid: $hwData")
                IntentManager.getSingleton().handleHuaWeiPushEvent(context.applicationContext, hwData)
                hwData = ""
            } else {
                Log.i("MaskManager", "call intent $callIntent, ring intent $ringIntent ")

                // Each held broadcast is sent once and then nulled, so a second appDestroyed does
                // not repeat it.
                if (callIntent != null) {
                    AppContextHolder.get().sendBroadcast(callIntent)
                    callIntent = null
                }

                if (ringIntent != null) {
                    AppContextHolder.get().sendBroadcast(ringIntent)
                    ringIntent = null
                }

                if (jumpIntent != null) {
                    val nowTime = TimeUtils.getRightTime()
                    Log.i("MaskManager", "${abs(nowTime - timestamp)}unstable time is $timestamp")
                    // The jump intent starts only when the saved timestamp is within 30000 of
                    // TimeUtils.getRightTime, or was never set. Example: now 1000000 and timestamp
                    // 980000 give 20000, so it starts; timestamp 960000 gives 40000, so it is
                    // dropped. Either way it is cleared afterwards.
                    if (abs(nowTime - timestamp) <= 30000L || timestamp == 0L) {
                        context.startActivity(jumpIntent)
                    } else {
                        Log.w("MaskManager", "we think unstable timeout:$nowTime,opposite:$timestamp")
                    }
                    jumpIntent = null
                }
            }

            //check unstable push on the message sender
            MessageManager.addHandlerIntoSender (Runnable { UnstableChatManager.getIntance().checkUnstablePush() })
        }

        return true
    }

    override fun selfDestruct(): Boolean {
        return false
    }

    /**
     * app launcher intent
     * @return app launcher
     */
    fun launcherIntent() : Intent {
        Intent()
        return Intent(context, MaskLauncherActivity::class.java)
    }


    fun getMaskPasscode(): String {
        // Re-reads the stored passcode on every call, replacing the in-memory value, with a fixed
        // default when none is stored.
        maskPasscode = AppConfigManager.getInstance().mmkv.getString("mask_app_passcode", "123456")

        return maskPasscode
    }

    fun init (cntx: Context, application: AKApplication) {
        // Sets the flag, then loads type and passcode from mmkv; registering on EventBus last lets
        // the handlers below start filling callIntent and ringIntent.
        AKApplication.isCallInProgress = true
        loadMaskApp()
        getMaskPasscode()

        context = cntx
        mainApp = application
        EventBusUtils.register(this)
    }

    /**
     * Each save call overwrites the previous value, so only the latest one is replayed in
     * appDestroyed.
     */
    fun saveHuaweiPushData(huaweiData: String?) {
        Log.i("MaskManager", "save huawei push data $huaweiData")
        hwData = huaweiData
    }

    fun saveJumpIntent(activityIntent: Intent?) {
        Log.i("MaskManager", "save jump intent  $activityIntent")
        jumpIntent = activityIntent
    }

    fun saveTimestamp(time: Long) {
        Log.i("MaskManager", "save timestamp $time")
        timestamp = time
    }

    override fun now(): Long {
        // Returns 0 until init has set mainApp.
        return mainApp?.getRightTime() ?: 0
    }

    override fun inAppActivities(activity: Activity?): Boolean {
        // A null activity never belongs to the mask app and the launcher always does; other
        // activities count only if EnterpriseLoginView says so while the type is calc.
        if (null == activity) return false

        Log.i("MaskManager", "check activity $activity in mask app")

        return if (activity is MaskLauncherActivity) {
            true
        } else if (maskApp == MASK_APP_NAME) {
            EnterpriseLoginView.inAppActivities(activity)
        } else {
            false
        }
    }

    /**
     * Delivered on the main thread; each event replaces any call intent still held.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: IntentHolder) {
        callIntent = event.intent
        Log.i("MaskManager", "recv unstable call event $callIntent")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: IntentWrapper) {
        ringIntent = event.intent
        Log.i("MaskManager", "recv unstable call ring event $ringIntent")
    }

}
