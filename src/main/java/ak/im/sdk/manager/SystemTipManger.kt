/*
 * Fetches the anti-fraud tip, caches it per user in MMKV under "FRAUD:<username>" and posts it as
 * a SystemFraudTipEvent. querySystemFraudTip either reuses a preset tipsData when the new anti
 * path is on, or asks the ops centre and sends the cached copy's update_time. onFraudTipReceived
 * caches the response before onFraudTipSuccess posts fraudTip, so the two steps share that field.
 * Errors may switch the host and query again.
 */
package ak.im.sdk.manager

import ak.im.module.SystemFraudTipData
import ak.im.uitls.AKCAppConfiguration
import ak.im.uitls.GsonUtil
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import android.annotation.SuppressLint
import app.api.ApiClient
import event.SystemFraudTipEvent
import ak.im.rx.NetworkUtils
import ak.im.schedule.Schedulers
import java.util.Locale

/**
 * 获取反诈骗提示数据，缓存后通过事件通知
 */
class SystemTipManger private constructor() {
    /**
     * Public and not assigned here; when it is non-null and useNewAnti() is true, it is posted
     * instead of making a request.
     */
    var tipsData: SystemFraudTipData? = null
    private var fraudTip: SystemFraudTipData? = null

    companion object {

        val instance: SystemTipManger by lazy { InstanceHolder.INSTANCE }
    }

    private object InstanceHolder {
        val INSTANCE = SystemTipManger()
    }

    private fun onFraudTipReceived(username: String, releaseLog: SystemFraudTipData): SystemFraudTipData {
        Log.i("SystemTipManger", "anti RETURN CODE:" + releaseLog.returnCode + "thread:" + Thread.currentThread().name)
        // Only return code 0 replaces fraudTip and the cache; other codes pass through unchanged.
        if (releaseLog.returnCode == 0) {
            fraudTip = releaseLog
            AppConfigManager.getInstance().mmkv.putString("FRAUD:$username", GsonUtil.akGson().toJson(fraudTip))
        }
        return releaseLog
    }

    private fun onFraudTipSuccess(data: SystemFraudTipData) {
        if (data.returnCode == 0) {
            fraudTip?.run {
                EventBusUtils.sendEvent(SystemFraudTipEvent(this))
            }
        }
        // Runs for every response that arrives, whatever its return code.
        AppConfigManager.getInstance().saveNewOssCenterHost()
    }

    private fun onFraudTipError(e: Throwable) {
        Log.e("SystemTipManger", "ERR:" + e.message)
        e.printStackTrace()
        // Each retry needs a physical network and a true from changeNewOssCenterHost, so retries
        // stop once that call returns false.
        if (NetworkUtils.isNetWorkAvailableInPhysical() && AppConfigManager.getInstance().changeNewOssCenterHost()) {
            querySystemFraudTip()
        }
    }

    @SuppressLint("CheckResult")
    fun querySystemFraudTip() {
        val username: String = AppConfigManager.getInstance().username
        // If useNewAnti() is false, a present tipsData is ignored and the request is made.
        tipsData?.let {
            if (AKCAppConfiguration.useNewAnti()) {
                if (it.returnCode == 0) {
                    fraudTip = tipsData
                    AppConfigManager.getInstance().mmkv.putString("FRAUD:$username", GsonUtil.akGson().toJson(fraudTip))
                    fraudTip?.run {
                        EventBusUtils.sendEvent(SystemFraudTipEvent(this))
                    }
                }
                return
            }
        }
        val cacheTip = GsonUtil.akGson().fromJson(AppConfigManager.getInstance().mmkv.getString("FRAUD:$username", ""), SystemFraudTipData::class.java)
        val serverURL = AppConfigManager.getInstance().ossBaseURL
        // With no ops centre known there is no one to ask for the tip.
        if (serverURL.isNullOrEmpty()) return
        val client = ApiClient(serverURL, false, false)
        val api = client.getAKAPI(10)
        val language = Locale.getDefault().language
        Log.i("SystemTipManger", "the language:$language")
        // Any language starting with zh, such as zh or ZH, sends zh-CN; all others send en-US.
        val akLanguage = if (language.startsWith("zh", true)) "zh-CN" else "en-US"
        val map = hashMapOf("product_type" to "bonchat", "server_id" to OrganizationManager.getInstance().currentEnterpriseInfo.enterpriseID
                , "language" to akLanguage
                , "update_time" to if (cacheTip == null || cacheTip.update_time.isEmpty()) 0L else try {
            cacheTip.update_time.toLong()
        } catch (e: Exception) {
            0L
        })
        api.getSystemFraudTip(map as Map<String, Any>)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map {
                    onFraudTipReceived(username, it)
                }
                .subscribe(
                {
                    onFraudTipSuccess(it)
                },
                {
                    onFraudTipError(it)
                }
        )
    }

    fun clearData() {
        // Blanks only the stored copy; fraudTip and tipsData in memory are kept.
        AppConfigManager.getInstance().mmkv.putString("FRAUD:${AppConfigManager.getInstance().username}", "")
    }
}
