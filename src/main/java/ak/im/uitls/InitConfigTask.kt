/*
 * Refreshes the app configuration and then the language resources on a background Anko task. It
 * seeds AKCAppConfiguration.instance.config from the copy cached in the global key-value store,
 * replaces it with the remote JSON when that JSON gives a non-empty map, writes the result back to
 * the cache and marks configuration as done. It then starts a background download of the net-check
 * page and loads the country list. Last, it waits for the canDealLan flag, holds it while it
 * downloads changed language and diff-language files, and restores it in a finally block.
 */
package ak.im.uitls

import ak.application.AKApplication
import app.db.GlobalKvDatabase
import ak.im.sdk.manager.AppConfigManager
import ak.im.utils.FileUtil
import ak.im.utils.HttpURLTools
import ak.im.utils.Log
import ak.im.utils.LocaleManager
import app.res.AppContextHolder
import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import app.handler.FileReceiveListener
import app.net2.DownloadClient
import observer.ResultObserver
import java.io.File
import org.jetbrains.anko.AnkoAsyncContext

/**
 * A singleton function object, so it can be passed wherever a function of AnkoAsyncContext is
 * expected; the context argument is never read, because every later use of it refers to a lambda
 * parameter.
 */
object InitConfigTask : (AnkoAsyncContext<AKCAppConfiguration>) -> Unit {
    override fun invoke(it: AnkoAsyncContext<AKCAppConfiguration>) {
        try {
            val getFromDb =
                GlobalKvDatabase.KV()
                    .getString("AKCAppConfiguration1", "")
            // The cached copy is merged with putAll, so keys already in config and absent from the
            // cache survive.
            if (getFromDb.isNotEmpty()) {
                val map: Map<String, Any> = Gson().fromJson(getFromDb, Map::class.java) as Map<String, Any>
                if (map.isNotEmpty()) {
                    AKCAppConfiguration.instance.config.putAll(map)
                }
            }
            // The file name carries the app's big version, so each major version reads its own
            // configuration; the configdebug flag switches to a separate dev path.
            var oss = "https://app-config.example/apollo/android_chatapp_${AppConfigManager.getInstance().getBigVersion()}.json"
            if (GlobalKvDatabase.KV().getBoolean("configdebug", false)) {
                oss = "https://app-config.example/apollodev/android_chatapp_${AppConfigManager.getInstance().getBigVersion()}.json"
            }
            Log.d("AKCAppConfiguration", "fileurl:" + oss)
            // When the helper returns null, config keeps the values loaded from the cache.
            val con = HttpURLTools.getBytesFromHttpsUrl(oss, 3000, null, null)
            if (con != null) {
                val data = String(con, Charsets.UTF_8)
                val dataMap: Map<String, Any> = Gson().fromJson(data, Map::class.java) as Map<String, Any>
                // Unlike the cache merge above, the remote map replaces config entirely (clear,
                // then putAll), but only when it is non-empty, so an empty remote file keeps the
                // cached values.
                if (dataMap.isNotEmpty()) {
                    AKCAppConfiguration.instance.apply {
                        this.config.clear()
                        this.config.putAll(dataMap)
                    }
                }
            }
            // This write also runs when nothing was downloaded, so the cache holds whatever config
            // now contains.
            GlobalKvDatabase.KV()
                .putString(
                    "AKCAppConfiguration1",
                    Gson().toJson(AKCAppConfiguration.instance.config)
                )
            HttpURLTools.initOssServerHosts(null)
            // configed is also set in the catch below, so a failure still marks configuration as
            // finished.
            AKCAppConfiguration.instance.configed = true
            val netCheckUrl = AKCAppConfiguration.instance.netCheck
            // The save path is the global cache folder plus the file name taken from the URL; it
            // is built even for an empty netCheckUrl, but the download starts only for a non-empty
            // one.
            val savePath = FileUtil.getGlobalCachePath() + FileUtil.getFileName(netCheckUrl)
            val saveFile = File(savePath)
            Log.debug(
                "AKCAppConfiguration", "save path is $savePath,\n " +
                        FileUtil.getGlobalCachePath() + FileUtil.getFileName(
                    netCheckUrl
                )
            )
            if (netCheckUrl.isNotEmpty()) {
                val downloadClient =
                    DownloadClient(
                        netCheckUrl,
                        NoOpDownloadCallback()
                    )
                // The download runs on its own; this task does not wait for it, and the page path
                // reaches AppConfigManager only from the observer's onNext.
                downloadClient.startDownloadFile(
                    saveFile,
                    NetCheckDownloadObserver(
                        saveFile,
                        savePath
                    )
                )
            }
            val countryUrl = AKCAppConfiguration.instance.countryDownloadUrl
            Log.d("AKCAppConfiguration", "countryUrl:" + countryUrl)
            // Each value in the returned JSON object is cast to a list of string lists and passed
            // to remove86 before the whole object goes to AppConfigManager.
            val countryJsonRaw = HttpURLTools.getBytesFromHttpsUrl(countryUrl, 3000, null, null)
            if (countryJsonRaw != null) {
                val countryData = String(countryJsonRaw, Charsets.UTF_8)
                val countryJsonObject = JSON.parseObject(countryData)
                Log.debug("AKCAppConfiguration", "country json is $countryJsonObject")
                if (countryJsonObject != null) {
                    for (key in countryJsonObject.keys) {
                        // A value of any other shape throws ClassCastException, which the catch
                        // below logs before setting configed to true.
                        AKCAppConfiguration.instance.remove86(countryJsonObject[key] as MutableList<MutableList<String>>)
                    }
                    AppConfigManager.getInstance().setCountryBean(countryJsonObject)
                }
            }

        } catch (throwable: Exception) {
            // An exception skips every remaining step above, including the cache write if it has
            // not run yet, but the language update below still runs.
            Log.e("AKCAppConfiguration", "e:${throwable.message}")
            AKCAppConfiguration.instance.configed=true
        }


        Log.d("AKCAppConfiguration", "canDeal:${AKCAppConfiguration.instance.canDealLan}")
        // Polls canDealLan once a second for at most 30 tries (about 30 seconds); if it is still
        // false afterwards, the language update is skipped for this run.
        var count = 0
        while (!AKCAppConfiguration.instance.canDealLan && count < 30) {
            count++
            try {
                // An interrupted sleep is ignored and still counts as one try.
                Thread.sleep(1000)
            } catch (thr: Throwable) {

            }

        }
        if (!AKCAppConfiguration.instance.canDealLan)
            return
        try {
            AKCAppConfiguration.instance.apply {
                // Clearing the flag makes another run of this task wait in the loop above; the
                // finally block sets it back, even after an error.
                canDealLan = false
                //lng
                val lngPatch = AKCAppConfiguration.instance.lngPatch
                val lca = LocaleManager.getInstance(null).currentLocale
                Log.d("AKCAppConfiguration", "lwxNewLan lngPatch:" + lngPatch?.isEmpty())
                // A language is downloaded only when no stored entry has its lng_code or the
                // stored hash differs, so unchanged languages are not fetched again.
                if (!lngPatch.isNullOrEmpty()) {
                    var refresh = false
                    lngPatch.forEach {
                        Log.i("AKCAppConfiguration", "lwxNewLan patch:$it")
                        val lanResourceData =
                            AppConfigManager.getInstance().lanResourceDatas.find { data ->
                                data.lng_code == it.lng_code
                            }
                        if (lanResourceData == null || lanResourceData.hash != it.hash) {
                            val url = it.lng_resource
                            val savePath =
                                FileUtil.getLangResourceFilePathN(
                                    it.lng_code,
                                    AppContextHolder.get()
                                )
                            val flag = downloadLanResource(url, savePath)
                            // Starts as true so that a patch without an oem resource counts as
                            // complete once its main file is downloaded.
                            var flag_oem = true
                            // the oem resource is only fetched once the main resource is in place
                            if (flag && !it.lng_resource_oem.isNullOrEmpty()) {
                                val url_oem = it.lng_resource_oem
                                val savePath_oem =
                                    FileUtil.getLangResourceFilePathO(
                                        it.lng_code,
                                        AppContextHolder.get()
                                    )
                                flag_oem = downloadLanResource(url_oem, savePath_oem)
                                if (!flag_oem) Log.e(
                                    "AKCAppConfiguration",
                                    "lwxNewLan downloadLanResource oem failed"
                                )

                            }
                            // The entry is replaced or appended, and the list saved, only when
                            // both the main file and any oem file downloaded; otherwise the old
                            // entry stays and the hash check retries it on the next run.
                            if (flag && flag_oem) {
                                if (lanResourceData != null) {
                                    val index =
                                        AppConfigManager.getInstance().lanResourceDatas.indexOfFirst { data ->
                                            data.lng_code == it.lng_code
                                        }
                                    if (index != -1) {
                                        AppConfigManager.getInstance().lanResourceDatas[index] = it
                                    }
                                } else {
                                    AppConfigManager.getInstance().lanResourceDatas.add(it)
                                }
                                AppConfigManager.getInstance().saveLanResourceData()
                                refresh = true
                            } else if (!flag)
                                Log.e(
                                    "AKCAppConfiguration",
                                    "lwxNewLan downloadLanResource failed"
                                )

                        }
                    }
                    // reInit runs once after all patches, with the locale read before the loop,
                    // not once per language.
                    if (refresh) {
                        AppConfigManager.getInstance().setLanResourceDatas(
                            AppConfigManager.getInstance().lanResourceDatas
                        )
                        AKApplication.localizationManager.reInit(lca)
                    }
                }
                //diffLng
                val diffLngPatch = AKCAppConfiguration.instance.lngDiffPatch
                Log.d("AKCAppConfiguration", "lwxNewLan lngPatch:" + diffLngPatch?.isEmpty())
                // Same hash check and replace-or-append steps as above, but for the diff file
                // saved under the D path, with no oem variant, tracked in lanResourceDiffDatas and
                // applied through reInitDiff.
                if (!diffLngPatch.isNullOrEmpty()) {
                    var refresh = false
                    diffLngPatch.forEach {
                        Log.i("AKCAppConfiguration", "lwxNewLan patch:${it.toString()}")
                        val lanResourceDatas =
                            AppConfigManager.getInstance().lanResourceDiffDatas.find { data ->
                                data.lng_code == it.lng_code
                            }
                        if (lanResourceDatas == null || lanResourceDatas.hash != it.hash) {
                            val url = it.lng_diff_resource
                            val savePath =
                                FileUtil.getLangResourceFilePathD(
                                    it.lng_code,
                                    AppContextHolder.get()
                                )
                            val flag = downloadLanResource(url, savePath)
                            if (flag) {
                                if (lanResourceDatas != null) {
                                    val index =
                                        AppConfigManager.getInstance().lanResourceDiffDatas.indexOfFirst { data ->
                                            data.lng_code == it.lng_code
                                        }
                                    if (index != -1) {
                                        AppConfigManager.getInstance().lanResourceDiffDatas[index] =
                                            it
                                    }
                                } else {
                                    AppConfigManager.getInstance().lanResourceDiffDatas.add(it)
                                }
                                AppConfigManager.getInstance().saveLanResourceDiffData()
                                refresh = true
                            } else Log.e(
                                "AKCAppConfiguration",
                                "lwxNewLan downloadLanResource failed"
                            )

                        }
                    }
                    if (refresh){
                        AppConfigManager.getInstance().setLanResourceDiffDatas(
                            AppConfigManager.getInstance().lanResourceDiffDatas
                        )
                        AKApplication.localizationManager.reInitDiff(lca)
                    }
                }
            }

        } catch (throwable: Throwable) {
            // Errors are only logged; languages finished before the error keep their saved
            // entries.
            throwable.printStackTrace()
            Log.e(
                "AKCAppConfiguration",
                "lwxNewLan init LanResource failed,e is " + throwable.message
            )
        } finally {
            // Runs on success and on error, so a later run is not left waiting for the flag.
            AKCAppConfiguration.instance.canDealLan = true
        }

    }

    /**
     * Gets the result of the net-check download; onNext ignores the emitted value and records the
     * saved path, and onError only logs, so no path is recorded.
     */
    class NetCheckDownloadObserver(private val file: File, private val path: String) :
        ResultObserver<Any>() {
        override fun onError(e: Throwable) {
            Log.e(
                "AKCAppConfiguration",
                "download netCheckUrl failed,reason is " + e.message
            )
        }

        override fun onNext(t: Any) {
            // exists() is only logged; the path is passed on whether or not the file is there.
            Log.i("AKCAppConfiguration", "download result is " + file.exists())
            AppConfigManager.getInstance().setNetCheckHtml(path)
        }

    }

    /**
     * Listener for DownloadClient that ignores progress, file name and result, because the
     * observer handles the outcome; onRecvProgress returns false on every call.
     */
    class NoOpDownloadCallback : FileReceiveListener {
        override fun onRecvProgress(cur: Long, total: Long, url: String?): Boolean {
            return false
        }

        override fun receiveFileName(fName: String?) {
            //do nothing
        }

        override fun onRecvResult(success: Boolean, path: String?, message: String?) {
            //do nothing
        }
    }
}
