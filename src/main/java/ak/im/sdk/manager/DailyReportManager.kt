/*
 * Gathers device, ROM and push-service details once and turns them into a daily-activity record
 * plus, when a cached upgrade strategy matches the running version, an upgrade record.
 * postStatistics sends both records through the checkpoint log; when reportOldStats() is on it
 * first runs postStatisticsOld, which posts the same kind of records over HTTP to the count
 * server. Both paths read device properties in a doAsync background block, then switch to the UI
 * thread to add certificate validity values and report. They share the day stamp and cached
 * strategy in AppConfigManager, which mark a report as done, and two retry counters.
 */
package ak.im.sdk.manager

import ak.application.AKApplication
import ak.im.module.AkeyChatX509PrivateCA
import ak.im.uitls.AKCAppConfiguration
import ak.im.uitls.AKCCheckPoint
import ak.im.utils.AkeyChatUtils
import ak.im.utils.Log
import ak.im.utils.TimeUtils
import android.annotation.SuppressLint
import android.os.Build
import app.api.ApiClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import app.res.AppContextHolder
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import java.net.HttpURLConnection
import java.util.Locale

/**
 * 日活数据上报类
 *
 */
class DailyReportManager private constructor() {
    /**
     * Counts failed upgrade-report attempts. It is reset to 0 only on an HTTP 200 reply; 5xx
     * replies and error callbacks increase it.
     */
    private var updatedRetryCount = 0

    /**
     * Same role as updatedRetryCount, but for the daily record.
     */
    private var dailyRetryCount = 0

    /**
     * Holds the time taken once, when the singleton is built.
     */
    var reportTime = TimeUtils.getRightTime()

    @SuppressLint("CheckResult")
    private fun logDailyReport(map: HashMap<String, String>) {
        val currTime = TimeUtils.getRightTime()
        // Allows one daily record per day. If the stored last report time falls on today's date,
        // nothing is logged.
        if (TimeUtils.isTheSameDay(currTime, AppConfigManager.getInstance().lastDailyReportTime)) {
            Log.i("DailyReportManager", "today has daily reported already, return.")
            return
        }
        // The same map is passed on to logUpdateReport, which overwrites "t" with "1", so the
        // daily record must be logged before that happens.
        map["t"] = "2"
        AKCCheckPoint.aliyunLog(map, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_DALY.value)
        // In legacy mode the day is not stamped here. That leaves sendDailyReport, which checks
        // the same stamp, free to run and stamp it after a 200 reply.
        if (!AKCAppConfiguration.reportOldStats()) {
            AppConfigManager.getInstance().setLastDailyReportTime(TimeUtils.getRightTime())
        }
        // 统计用户是否打开了通知
        AkeyChatUtils.reportNotifySetting()
    }

    @SuppressLint("CheckResult")
    private fun sendDailyReport(map: HashMap<String, String>) {
        val currTime = TimeUtils.getRightTime()
        // Same once-per-day guard as logDailyReport, using the same stored time.
        if (TimeUtils.isTheSameDay(currTime, AppConfigManager.getInstance().lastDailyReportTime)) {
            Log.i("DailyReportManager", "today has daily reported already, return.")
            return
        }
        map["type"] = "2"
        val akApiClient = ApiClient(AppConfigManager.getCountServerURL(), false, false)
        // The request runs on the IO scheduler and both callbacks run on the main thread, so the
        // retry counters are only changed there.
        akApiClient.getAKAPI(10)
                .postStatistics(map as Map<String, Any>)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { br ->
                            if (HttpURLConnection.HTTP_OK == br.returnCode) {
                                // Only a 200 reply stamps the day, which stops further daily sends
                                // until the date changes.
                                AppConfigManager.getInstance().setLastDailyReportTime(TimeUtils.getRightTime())
                                dailyRetryCount = 0
                                Log.i("DailyReportManager", "report succeed, type is: daily")
                            } else {
                                Log.i("DailyReportManager", "report failed, times: " + (dailyRetryCount + 1) + ", type is: daily" + "msg: " + br.description)
                                // A 5xx reply resubmits the map through logDailyReport while fewer
                                // than two retries have been made. For example, a 503 with the
                                // counter at 0 raises it to 1 and logs; at 2, nothing more is sent
                                // until a success resets it.
                                if (br.returnCode in 500..599 && dailyRetryCount < 2) {
                                    dailyRetryCount++
                                    logDailyReport(map)
                                }
                            }
                        },
                        { t ->
                            t.printStackTrace()
                            Log.e("DailyReportManager", "daily report error:" + t)
                            // A transport error only raises the counter, so earlier errors use up
                            // the 5xx retry allowance.
                            dailyRetryCount++
                        }
                )
    }

    @SuppressLint("CheckResult")
    private fun logUpdateReport(map: HashMap<String, String>) {
        val updateBean = AppConfigManager.getInstance().cachedUpdateStrategy
        // Reports only when compareVersion ranks the current version above the strategy's
        // lastVersion and equal to its targetVersion. A null cached strategy skips the report.
        if (updateBean != null
                && UpdateManager.instance.compareVersion(AppConfigManager.getInstance().version, updateBean.lastVersion) > 0
                && UpdateManager.instance.compareVersion(AppConfigManager.getInstance().version, updateBean.targetVersion) == 0) {
            map["t"] = "1"
            map["upid"] = updateBean.upgradeStrategyId.toString()
            AKCCheckPoint.aliyunLog(map, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_DALY.value)
            // Clearing the cached strategy makes later calls take the else branch. Legacy mode
            // keeps it, so sendUpdateReport can still see it.
            if (!AKCAppConfiguration.reportOldStats()) {
                AppConfigManager.getInstance().cacheUpdateStrategy(null)
            }
        } else {
            Log.i("DailyReportManager", "don't need to report update, return.")
        }
    }

    @SuppressLint("CheckResult")
    private fun sendUpdateReport(map: HashMap<String, String>) {
        val updateBean = AppConfigManager.getInstance().cachedUpdateStrategy
        // Same version rule as logUpdateReport, applied to the HTTP path.
        if (updateBean != null
                && UpdateManager.instance.compareVersion(AppConfigManager.getInstance().version, updateBean.lastVersion) > 0
                && UpdateManager.instance.compareVersion(AppConfigManager.getInstance().version, updateBean.targetVersion) == 0) {
            map["type"] = "1"
            map["upgrade_strategy_id"] = updateBean.upgradeStrategyId.toString()
            val ak = ApiClient(AppConfigManager.getCountServerURL(), false, false)
            ak.getAKAPI(10)
                    .postStatistics(map as Map<String, Any>)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { br ->
                                if (HttpURLConnection.HTTP_OK == br.returnCode) {
                                    // Drops the strategy only after a 200 reply, so a failed send
                                    // can be repeated on a later call.
                                    AppConfigManager.getInstance().cacheUpdateStrategy(null)
                                    updatedRetryCount = 0
                                    Log.i("DailyReportManager", "report succeed, type is: updated")
                                } else {
                                    Log.i("DailyReportManager", "report failed, times:" + (updatedRetryCount + 1) + " type is: updated" + "msg: " + br.description)
                                    // Same two-retry rule for 5xx replies as the daily path, also
                                    // resubmitting through the logging variant.
                                    if (br.returnCode in 500..599 && updatedRetryCount < 2) {
                                        updatedRetryCount++
                                        logUpdateReport(map)
                                    }
                                }
                            },
                            { t ->
                                t.printStackTrace()
                                Log.e("DailyReportManager", "updated report error:" + t)
                                // As with the daily path, an error callback uses up retry
                                // allowance without resubmitting.
                                updatedRetryCount++
                            }

                    )
        } else {
            Log.i("DailyReportManager", "don't need to report update, return.")
        }
    }

    @SuppressLint("CheckResult")
    fun postStatistics() {
        // The legacy run starts its own background block, and the two blocks are not ordered
        // against each other.
        if (AKCAppConfiguration.reportOldStats()) {
            postStatisticsOld()
        }
        val lan = AkeyChatUtils.getLan(true)
        val appConfigManager = AppConfigManager.getInstance()
        val curEnterInfo = appConfigManager.getmEnterpriseCfg().currentEnterpriseInfo
        val enterpriseId = curEnterInfo?.enterpriseID ?: ""
        // System property reads run off the main thread. Everything that reports runs inside
        // uiThread below.
        doAsync {
            var brand = Build.BRAND
            brand = brand.lowercase(Locale.getDefault())
            var rom = ""
            var pushRomType = "Others"
            // Each of the five push types reads its own vendor property for the ROM version. Other
            // types leave rom empty and pushRomType as "Others".
            when (AKApplication.getRealPushType()) {
                "xiaomi" -> {
                    rom = appConfigManager.getPropValue("ro.miui.ui.version.name")
                    pushRomType = "XiaoMi"
                }
                "huawei" -> {
                    rom = appConfigManager.getPropValue("hw_sc.build.platform.version")
                    // If the platform-version property has a value, it is prefixed with a fixed OS
                    // label; otherwise the older vendor property is read.
                    if (rom.isEmpty()) {
                        rom = appConfigManager.getPropValue("ro.build.version.emui")
                    } else {
                        rom = "HarmonyOS-$rom"
                    }
                    pushRomType = "Huawei"
                }
                "oppo" -> {
                    rom = appConfigManager.getPropValue("ro.build.version.oplusrom")
                    pushRomType = "OPPO"
                }
                "vivo" -> {
                    rom = appConfigManager.getPropValue("ro.vivo.os.version")
                    pushRomType = "VIVO"
                }
                "meizu" -> {
                    rom = appConfigManager.getPropValue("ro.build.display.id")
                    pushRomType = "Meizu"
                }
            }
            // A found ROM version becomes "brand-version", with the brand lowercased using the
            // default locale.
            if (rom.isNotEmpty()) {
                rom = "$brand-$rom"
            }

            // A stored is_fcm_push flag overrides whichever push type the branch above chose.
            if (AppConfigManager.getInstance().mmkv.getBoolean("is_fcm_push", false)) {
                pushRomType = "FCM"
            }
            // d7 is "1" only when Play services report SUCCESS for the app context.
            val isValidGms = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(AppContextHolder.get()) == ConnectionResult.SUCCESS

            // With no vendor ROM value, rom falls back to "android-" plus the release property,
            // for example "android-13".
            if (rom.isEmpty()) {
                rom = "android-" + appConfigManager.getPropValue("ro.build.version.release")
            }
            val param = hashMapOf(
                    "lang" to lan,
                    "sv" to Build.VERSION.RELEASE,
                    "d1" to appConfigManager.getPropValue("ro.product.manufacturer"),
                    "d2" to appConfigManager.getPropValue("ro.build.product"),
                    "d3" to rom,
                    "d4" to appConfigManager.getPropValue("ro.product.locale"),
                    "d5" to appConfigManager.getPropValue("ro.product.cpu.abi"),
                    "d6" to pushRomType,
                    "d7" to if (isValidGms) "1" else "0")
            // Certificate validity is read and the records are sent on the UI thread, after the
            // map has been built in the background.
            uiThread {
                val msv = AkeyChatX509PrivateCA.mtlsValidity()
                // The extra keys are added only when exactly two values come back; otherwise they
                // are left out.
                if (msv != null && msv.size == 2) {
                    param["ex1"] = msv[0]
                    param["ex2"] = msv[1]
                }
                // Daily goes before update because both write "t" in the same map.
                logDailyReport(param)
                logUpdateReport(param)
            }
        }
    }

    /**
     * 统计用户使用信息
     */
    @SuppressLint("CheckResult")
    fun postStatisticsOld() {
        val lan = AkeyChatUtils.getLan(true)
        val appConfigManager = AppConfigManager.getInstance()
        val curEnterInfo = appConfigManager.getmEnterpriseCfg().currentEnterpriseInfo
        val enterpriseId = curEnterInfo?.enterpriseID ?: ""
        // Builds the map in the background and reports on the UI thread, in the same way as
        // postStatistics.
        doAsync {
            val brand = Build.BRAND.lowercase(Locale.getDefault())
            var rom = ""
            when (AKApplication.getRealPushType()) {
                "xiaomi" -> {
                    rom = appConfigManager.getPropValue("ro.miui.ui.version.name")
                }
                "huawei" -> {
                    rom = appConfigManager.getPropValue("hw_sc.build.platform.version")
                    if (rom.isEmpty()) {
                        rom = appConfigManager.getPropValue("ro.build.version.emui")
                    } else {
                        rom = "HarmonyOS-$rom"
                    }
                }
                "oppo" -> {
                    rom = appConfigManager.getPropValue("ro.build.version.oplusrom")
                    // This path has one more fallback property for this push type than the newer
                    // path.
                    if (rom.isEmpty()) rom = appConfigManager.getPropValue("ro.build.version.opporom")
                }
                "vivo" -> {
                    rom = appConfigManager.getPropValue("ro.vivo.os.version")
                }
                "meizu" -> {
                    rom = appConfigManager.getPropValue("ro.build.display.id")
                }
            }
            if (rom.isNotEmpty()) {
                rom = "$brand-$rom"
            }

            if (rom.isEmpty()) {
                rom = "android-" + appConfigManager.getPropValue("ro.build.version.release")
            }
            // Uses long descriptive keys and the version, enterprise, login-UUID and username
            // fields that the compact map in postStatistics leaves out.
            val param = hashMapOf(
                    "current_version" to appConfigManager.version,
                    "product_type" to "bonchat",
                    "device_system" to "android",
                    "device_version" to Build.VERSION.RELEASE,
                    "device_language" to lan,
                    "server_id" to enterpriseId,
                    "serial_number" to appConfigManager.getmLoginCfg().uuid,
                    "user_id" to appConfigManager.username,
                    "manufacturer" to appConfigManager.getPropValue("ro.product.manufacturer"),
                    "brand" to appConfigManager.getPropValue("ro.build.product"),
                    "rom" to rom,
                    "cpu" to appConfigManager.getPropValue("ro.product.cpu.abi"),
                    "area_code" to appConfigManager.getPropValue("ro.product.locale"))
            uiThread {
                val msv = AkeyChatX509PrivateCA.mtlsValidity()
                if (msv != null && msv.size == 2) {
                    // The same two validity values that the newer path sends as ex1 and ex2.
                    param["not_before"] = msv[0]
                    param["not_after"] = msv[1]
                }
                // Both sends mutate this one map, so the update request is built with "type"
                // already set by the daily step and then overwritten to "1".
                sendDailyReport(param)
                sendUpdateReport(param)
            }
        }

    }

    // Holds the single instance handed out by the companion
    private object Holder {
        val INSTANCE = DailyReportManager()
    }

    companion object {
        /**
         * The lazy delegate's default mode is synchronized, so concurrent first calls get the same
         * instance.
         */
        val instance: DailyReportManager by lazy { Holder.INSTANCE }
    }


}
