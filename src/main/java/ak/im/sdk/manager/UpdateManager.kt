/*
 * Singleton that asks the server for an upgrade, downloads the APK with resumable range requests,
 * and passes it on for verification and installation. checkUpdate fills _updateBeanLiveData and
 * downloadUrls. startApkDownloadTask and downloadApk read both, so they need a successful check
 * first. downloadApk picks a random URL and appends to the local file. On an error or a short file
 * it drops that URL and recurses. A complete file goes to ensureUpdate, which runs
 * checkApkIntegrity off the main thread and lets UpdateEnsureObserver launch the installer.
 * Callers learn outcomes only through completeOperation, as a message and a numeric code.
 */
package ak.im.sdk.manager

import ak.im.module.AKStrException
import ak.im.module.UpdateBean
import ak.im.module.UpdateResult
import ak.im.ui.activity.IBaseActivity
import ak.im.uitls.AKCAppConfiguration
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.FileUtil
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.Log
import ak.im.utils.ScreenUtils
import ak.im.utils.StringUtils2
import ak.view.AKeyPGDialog
import android.annotation.SuppressLint
import android.os.Build
import android.os.LocaleList
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.ApiClient
import ak.im.doc.Md5Utils
import ak.im.event.ToastEvent
import app.handler.FileReceiveListener
import io.reactivex.Observable
import app.net2.DownloadClient
import app.net2.RetryWithDelay
import ak.im.rx.NetworkUtils
import observer.ResultObserver
import okhttp3.ResponseBody
import ak.im.R
import retrofit2.Response
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

private const val TAG = "UpdateManager"

class UpdateManager private constructor() {
    /**
     * Written from both io and main-thread callbacks and read through isDownloading. Every
     * terminal path of an attempt clears it, but here it is set true only through setDownloading.
     */
    @Volatile
    private var downloading = false
    /**
     * Reset to false after each successful server check, so the automatic prompt can be shown
     * again for the new result.
     */
    @Volatile
    private var hasShownAuto = false
    /**
     * Counts failed checks. onError increments it, returnCode 0 resets it, and automatic 5xx
     * retries happen only while it is below 2.
     */
    private var retryCount = 0

    /**
     * Mirrors for the current package, refilled by checkUpdate with only entries matching
     * ScreenUtils.urlPattern. downloadApk removes each URL that fails, so the list shrinks across
     * retries within one task.
     */
    private val downloadUrls= mutableListOf<String>()

    companion object {
        // Both accessors return the object held by SingletonHolder. The JvmName keeps the property
        // getter from clashing with getInstance on the JVM.
        @get:JvmName("lazyInstance")
        val instance by lazy { SingletonHolder.INSTANCE }

        /** The same single manager, as Java and the screens ask for it. */
        fun getInstance(): UpdateManager = instance
    }

    private object SingletonHolder {
        val INSTANCE = UpdateManager()
    }

    /**
     * Downloads from one random URL, resuming at the current file length. An empty list reports
     * code 0. A transport error switches URL while more than one remains; otherwise it reports
     * code 0, or code 1 when the network is down. A non-2xx reply switches URL or reports its HTTP
     * code. A 2xx reply whose Content-Range total exceeds the local length retries after 500 ms.
     * Anything else goes to ensureUpdate.
     */
    @SuppressLint("CheckResult")
    private fun downloadApk(file: File, mIBaseActivity: IBaseActivity, listener: FileReceiveListener, alreadyDownloadedLength: (Long) -> Unit, completeOperation: ((String, Int) -> Unit)) {
        if (downloadUrls.isEmpty()) {
            completeOperation("", 0)
            downloading = false
            return
        }
        //因为文件可能是断开传输的，所以每次传输之前判断一下本地是否已经下载了部分文件
        alreadyDownloadedLength.invoke(file.length())
        // random() would throw on an empty range, which the isEmpty check above rules out.
        val randomIndex = downloadUrls.indices.random()
        var downloadUrl=downloadUrls[randomIndex]
        Log.i(TAG, "randomIndex: $randomIndex, download url:$downloadUrl, all urls: $downloadUrls")
        // A blank entry is dropped and another pick is made. The recursion ends because each call
        // either shrinks the list or stops at isEmpty.
        if (downloadUrl.isEmpty()) {
            Log.w(TAG, "current url is empty, re choose.")
            downloadUrls.removeAt(randomIndex)
            downloadApk(file, mIBaseActivity, listener, alreadyDownloadedLength, completeOperation)
            return
        }
        // Only one trailing slash is trimmed, so a/b/ becomes a/b before it is given to
        // DownloadClient.
        if("/" == downloadUrl.last().toString()){
            downloadUrl = downloadUrl.substring(0, downloadUrl.length - 1)
        }
        val downloadClient=DownloadClient(downloadUrl, listener)
        //断点下载，在请求头添加 bytes=当前的文件的字节长度-
        Log.d("jdoe", "断点续传：bytes=${file.length()}-")
        // The Range value starts at the current length, so a 1000-byte partial file sends
        // bytes=1000-. The body is written on io in doOnNext, so the bytes are on disk before
        // onNext runs on the main thread and checks the length.
        downloadClient.startDownloadFile("bytes=${file.length()}-")
                .retryWhen(RetryWithDelay(3, 10 * 1000))
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext { response -> writeResponseBody(file, response) }
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : ResultObserver<Response<ResponseBody>>() {
                    override fun onComplete() {
                        Log.i(TAG, "download apk over")
                        downloading = false
                    }


                    // The failing URL is removed only while a second one remains, so the last URL
                    // is never dropped. Physical network availability decides between code 0 and
                    // code 1.
                    override fun onError(e: Throwable) {
                        downloading = false
                        downloadClient.removeCurrentProcessInterceptor()
                        e.printStackTrace()
                        Log.w(TAG, e.toString())
                        if (NetworkUtils.isNetWorkAvailableInPhysical()) {
                            if (downloadUrls.size > 1) {
                                Log.d(TAG, "url error, so we choose an other url to download, error url:$downloadUrl")
                                downloadUrls.removeAt(randomIndex)
                                Log.i(TAG, "lefted url:$downloadUrls")
                                downloadApk(file,mIBaseActivity,listener,alreadyDownloadedLength,completeOperation)
                            } else {
                                completeOperation(e.message.toString(), 0)
                            }
                        } else {
                            //网络不可用需要进行断点下载
                            completeOperation(e.message.toString(), 1)
                        }
                    }

                    override fun onNext(t: Response<ResponseBody>) {
                        Log.d(TAG, "code:${t.code()}, msg:${t.message()}")
                        downloading = false
                        downloadClient.removeCurrentProcessInterceptor()
                        Log.w(TAG, "download apk on next")
                        //网络请求返回不成功，也需要重试
                        if (!t.isSuccessful) {
                            if (downloadUrls.size > 1) {
                                Log.d(TAG, "url error, so we choose an other url to download, error url:$downloadUrl")
                                downloadUrls.removeAt(randomIndex)
                                Log.i(TAG, "lefted url:$downloadUrls")
                                // The retry target is rebuilt from the current LiveData bean, so
                                // it follows a bean that checkUpdate replaced during the download.
                                // Without a bean the same file is reused.
                                val remotePackage = getUpdateBeanLiveData().value
                                val newFile: File = if (remotePackage != null) {
                                    File(getLocalApkFilePath("${remotePackage.productType}_${remotePackage.targetVersion}"))
                                } else {
                                    file
                                }
                                downloadApk(newFile, mIBaseActivity, listener, alreadyDownloadedLength, completeOperation)
                            } else {
                                completeOperation("code: ${t.code()}", 0)
                            }
                            return
                        }
                        //存在当前下载文件长度小于服务器返回的文件长度，则接着断点续传
                        val isLess = t.headers().get("Content-Range")?.contains("/")
                                ?: false
                        val total = if (isLess) {
                            t.headers().get("Content-Range")?.split("/")?.last()?.toLongOrNull() ?: -1L
                        } else {
                            -1L
                        }
                        // The length is read from the current bean's path, not from file. With no
                        // bean it is 0, so any positive total triggers another attempt.
                        val remotePackage = getUpdateBeanLiveData().value
                        val localLength: Long? =
                                if (remotePackage != null) {
                                    val downPathString = getLocalApkFilePath("${remotePackage.productType}_${remotePackage.targetVersion}")
                                    File(downPathString).length()
                                } else {
                                    0L
                                }
                        // For a short file, wait 500 ms and then check the network. With no
                        // network, report code 1. With several URLs left, drop this one and
                        // continue. With a single URL, retry once through singleUrlRetried and
                        // report code 0 on the second shortfall.
                        if (localLength!! < total) {
                            Observable.timer(500, TimeUnit.MILLISECONDS).subscribe {
                                val newNetWorkAvailableInPhysical = NetworkUtils.isNetWorkAvailableInPhysical()
                                Log.d(TAG, "isNetWorkAvailableInPhysical:$newNetWorkAvailableInPhysical")
                                if(!newNetWorkAvailableInPhysical){
                                    //没网，不进行断点下载
                                    val des = StringUtils2.getStrByResId(R.string.net_err_op_failed)
                                    completeOperation.invoke(des,1)
                                }else{
                                    val remotePackage = getUpdateBeanLiveData().value
                                    val newFile: File = if (remotePackage != null) {
                                        File(getLocalApkFilePath("${remotePackage.productType}_${remotePackage.targetVersion}"))
                                    } else {
                                        file
                                    }
                                    if (downloadUrls.size > 1) {
                                        Log.d(TAG, "url error, so we choose an other url to download, error url:$downloadUrl")
                                        downloadUrls.removeAt(randomIndex)
                                        Log.i(TAG, "lefted url:$downloadUrls")
                                        downloadApk(newFile, mIBaseActivity, listener, alreadyDownloadedLength, completeOperation)
                                    }
                                    else {
                                        if (singleUrlRetried) {
                                            Log.w(TAG, "only one url, invoke onNext not first time, just show error UI")
                                            singleUrlRetried = false
                                            completeOperation("", 0)
                                        } else {
                                            Log.w(TAG, "only one url, invoke onNext first time, but file not download over, retry manual")
                                            singleUrlRetried = true
                                            downloadApk(newFile, mIBaseActivity, listener, alreadyDownloadedLength, completeOperation)
                                        }
                                    }
                                }
                            }
                        } else {
                            // The file has reached the advertised total, or no total was given. It
                            // goes to verification and install, and notifyCompletion true makes
                            // the observer report code 3 first.
                            ensureUpdate(mIBaseActivity, true, completeOperation)
                        }

                    }
                })
    }

    /**
     * Limits the single-URL case to one extra attempt per task. startApkDownloadTask resets it,
     * and the second shortfall clears it.
     */
    private var singleUrlRetried=false

    /**
     * A null body writes nothing, so onNext then sees the file length unchanged.
     */
    private fun writeResponseBody(file: File, response: Response<ResponseBody>) {
        response.body()?.apply {
            //文件已存在时追加写入，实现断点续传
            FileUtil.write(file, byteStream(), file.exists())
        }
    }

    /**
     * Rejects the file with code 2 if its MD5 differs from the server value or it is 1024 bytes or
     * smaller. Rejects it with code 4 if the APK's package name differs from the app's, compared
     * ignoring case. Each rejection deletes the file first, so the next download starts from zero.
     * The method runs inside ensureUpdate's map, so the exception reaches
     * UpdateEnsureObserver.onError.
     */
    private fun checkApkIntegrity(manager: UpdateManager, activity: IBaseActivity, remotePackage: UpdateBean): UpdateBean {
        val path = manager.getLocalApkFilePath("${remotePackage.productType}_${remotePackage.targetVersion}")
        val downloadedFile = File(path)
        val realMd5 = Md5Utils.calculateMD5(downloadedFile)
        Log.d(TAG, "real md5: $realMd5, server md5: ${remotePackage.md5}")
        if (remotePackage.md5 != realMd5 || downloadedFile.length() <= 1024) {
            FileUtil.deleteFile(path)
            throw AKStrException(LocalizedStringUtil.getString(activity, R.string.apk_is_broken), 2)
        }
        //验证包名是否一致
        val packageName = AkeyChatUtils.getPackageNameFromApk(downloadedFile.path)
        Log.i(TAG, "packageNameFromApk is $packageName ，self is com.example.messenger")
        if(!"com.example.messenger".equals(packageName,true)){
            FileUtil.deleteFile(path)
            throw AKStrException(LocalizedStringUtil.getString(activity, R.string.package_not_same), 4)
        }
        return remotePackage
    }

    /**
     * 可变的LiveData不向外暴露，通过getUpdateBeanLiveData以LiveData的形式向外暴露UpdateBean
     */
    private val _updateBeanLiveData: MutableLiveData<UpdateBean> by lazy { MutableLiveData<UpdateBean>() }
    /** The upgrade the server offers now; screens observe it to show the upgrade dialog. */
    @get:JvmName("updateBeanLiveData")
    val updateBeanLiveData: androidx.lifecycle.LiveData<UpdateBean> get() = _updateBeanLiveData

    /**
     * 向服务器查询升级信息，tempServerId为空时使用当前企业ID作为server_id
     */
    @JvmOverloads
    fun checkUpdate(isManual: Boolean, dialog: AKeyPGDialog?, tempServerId: String = "") {
        //首先判断是否可以进行变更升级，如果不可以进行变更升级，将不再比较服务器的版本
        if (!AKCAppConfiguration.instance.canInAppUpgrade()) {
            return
        }
        // Uses the first locale in the user's list on API 24 and above. Language zh with country
        // CN gives zh_CN, and an empty country gives a trailing underscore such as en_.
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) LocaleList.getDefault().get(0) else Locale.getDefault()
        val language = String.format("%s_%s", locale.language, locale.country)
        val enterpriseCfg = AppConfigManager.getInstance().getmEnterpriseCfg()
        val currentEnterpriseId = enterpriseCfg.getCurrentEnterpriseInfo()?.enterpriseID ?: ""
        val manufacturer = AppConfigManager.getInstance().getPropValue("ro.product.manufacturer") ?: ""
        // Falls back to Build.BRAND when the system property is missing or empty. The value is
        // sent uppercased.
        val manufacturerValue = manufacturer.ifEmpty { Build.BRAND ?: "" }
        Log.d(TAG, "current serverId: $currentEnterpriseId")
        val attrInfo = hashMapOf(
                "current_version" to AppConfigManager.getInstance().getVersion(),
                "product_type" to "bonchat",
                "device_system" to "android",
                "device_version" to Build.VERSION.RELEASE,
                "device_language" to language,
                "server_id" to if (tempServerId.isEmpty()) currentEnterpriseId else tempServerId,
                "serial_number" to AppConfigManager.getInstance().getmLoginCfg().uuid,
                "package_name" to "com.example.messenger".lowercase(),
                "manufacturer" to manufacturerValue.uppercase())
        // A new client is built on each call. The request runs on io, and results arrive on the
        // main thread, where LiveData.value may be assigned.
        val akApiClient = ApiClient(AppConfigManager.getCountServerURL(), false, false)
        akApiClient.getAKAPI(10).getUpdateRole(attrInfo as Map<String, Any>).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(object : ResultObserver<UpdateResult>() {
            // For a manual check while a global-role bean is held, reassigning the same value
            // makes LiveData notify observers again, so the known upgrade is shown again.
            // Otherwise a toast reports the failure. Automatic checks only log.
            override fun onError(e: Throwable) {
                super.onError(e)
                retryCount += 1
                Log.w(TAG, "check update error, ${"is manual check:$isManual, message:${e.message}"}")
                if (isManual) {
                    if (_updateBeanLiveData.value?.isGlobalRole == true) {
                        _updateBeanLiveData.value =_updateBeanLiveData.value
                    } else {
                        EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringUtils2.getStrByResId(R.string.version_update_get_role_error)))
                    }
                    dialog?.dismiss()
                }
            }

            override fun onComplete() {
                super.onComplete()
                dialog?.dismiss()
            }

            override fun onNext(obj: UpdateResult) {
                when (obj.returnCode) {
                    0 -> {
                        retryCount = 0
                        hasShownAuto = false
                        //对获取到的信息进行整合
                        obj.updateBean?.lastVersion = AppConfigManager.getInstance().getVersion()
                        // isGlobalRole is true when no enterprise is selected. That flag is what
                        // lets the failure branches re-show the cached bean.
                        obj.updateBean?.isGlobalRole = currentEnterpriseId.isEmpty()
                        // A null updateBean clears the LiveData, but apply is skipped, so
                        // downloadUrls keeps its previous entries.
                        _updateBeanLiveData.value = obj.updateBean
                        obj.updateBean?.apply {
                            downloadUrls.clear()
                            downloadUrls.addAll(obj.updateBean.packageUrl.filter { ScreenUtils.urlPattern.matcher(it).find() })
                        }
                        Log.i(TAG, "check update succeed, info:${obj.updateBean}")
                        if ((obj.updateBean == null || obj.updateBean.upgrade == 0) && isManual) {
                            // The toast appears only for manual checks, when there is no bean or
                            // upgrade is 0.
                            EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringUtils2.getStrByResId(R.string.is_latest_version)))
                        }
                    }
                    else -> {
                        Log.w(TAG, "check update error,times:${retryCount + 1} ${"is manual check:$isManual, message:${obj.description}"}")
                        if (isManual) {
                            if (_updateBeanLiveData.value?.isGlobalRole == true) {
                                _updateBeanLiveData.value =_updateBeanLiveData.value
                            } else {
                                EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringUtils2.getStrByResId(R.string.version_update_get_role_error)))
                            }
                        } else {
                            //如果返回码为5XX重试机制
                            if (obj.returnCode in 500..599 && retryCount < 2) {
                                // Automatic checks retry a 5xx reply at most twice in a row. The
                                // retry omits tempServerId, so it falls back to the current
                                // enterprise ID.
                                retryCount += 1
                                checkUpdate(isManual, dialog)
                            }
                        }
                    }
                }
            }
        })
    }

    fun clearUpdateBean(){
        // Observers receive null, and ensureUpdate and startApkDownloadTask then return without
        // acting.
        _updateBeanLiveData.value = null
    }

    fun saveUpdateStrategy() {
        // Caches whichever bean is current, which may be null.
        AppConfigManager.getInstance().cacheUpdateStrategy(_updateBeanLiveData.value)
    }

    /**
     * Compares dot-separated integer parts from left to right over the shorter length. 1.2.10
     * against 1.3 returns -1 at the second part. 1.2 against 1.2.5 returns 0, because the extra
     * part is never examined. Returns 0 when either string lacks a dot or a compared part is not
     * an integer.
     */
    fun compareVersion(version1: String, version2: String): Int {
        return if (version1.contains(".") && version2.contains(".")) {
            val spe1 = version1.split(".")
            val spe2 = version2.split(".")
            val maxLength = if (spe1.size < spe2.size) spe1.size else spe2.size
            for (index in 0 until maxLength) {
                try {
                    if (Integer.parseInt(spe1[index]) < Integer.parseInt(spe2[index])) {
                        return -1
                    }
                    if (Integer.parseInt(spe1[index]) > Integer.parseInt(spe2[index])) {
                        return 1
                    }
                } catch (nf: NumberFormatException) {
                    nf.printStackTrace()
                    Log.w(TAG, "compareVersion failed, version1: $version1, version2: $version2")
                    return 0
                }

            }
            return 0
        } else {
            0
        }
    }

    /**
     * Does nothing without a bean. Otherwise it verifies the APK on an io thread and passes the
     * bean or the error to UpdateEnsureObserver, which installs or reports. notifyCompletion
     * chooses whether success also reports code 3.
     */
    fun ensureUpdate(mIBaseActivity: IBaseActivity, notifyCompletion: Boolean = false, completeOperation: (String, Int) -> Unit) {
        if (_updateBeanLiveData.value == null) {
            return
        }
        // The bean is captured here, so a later clearUpdateBean does not affect this check.
        Observable.just(_updateBeanLiveData.value!!)
                //第一步，校验文件
                .map { remotePackage ->
                    //校验文件失败，在observer中的onError调用中
                    checkApkIntegrity(manager = this@UpdateManager, activity = mIBaseActivity, remotePackage = remotePackage)
                }
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(UpdateEnsureObserver(completeOperation, mIBaseActivity, notifyCompletion,this))
    }

    fun getBigVersion(version: String): String {
        return if (version.contains(".")) {
            val versions = version.split(".")
            val length = Math.min(3, versions.size)
            StringBuilder().apply {
                (0 until length).forEach { index ->
                    append(versions[index])
                    if (index < length - 1) {
                        append(".")
                    }
                }
            }.toString()
        } else {
            version
        }
    }

    fun getHasShownAuto(): Boolean {
        return hasShownAuto
    }

    fun getLocalApkFilePath(versionCode: String): String {
        // Every caller here passes productType_targetVersion, so each product and target version
        // pair maps to its own .apk file under the global cache path.
        return FileUtil.getGlobalCachePath() + versionCode + ".apk"

    }

    /**
     * Returns the same object as updateBeanLiveData, in method form.
     */
    fun getUpdateBeanLiveData(): LiveData<UpdateBean> = _updateBeanLiveData

    fun isDownloading(): Boolean {
        return downloading
    }

    fun isTargetVersionDownloaded(updateBean: UpdateBean): Observable<Boolean> {
        // Emits one value, true only when the file's MD5 equals the server value. Nothing runs
        // until subscription. An exception thrown inside create, such as from calculateMD5, goes
        // to onError.
        return Observable.create<Boolean> { emit ->
            val path = getLocalApkFilePath("${updateBean.productType}_${updateBean.targetVersion}")
            val downloadedFile = File(path)
            val realMd5 = Md5Utils.calculateMD5(downloadedFile)
            Log.d(TAG, "real md5: $realMd5, server md5: ${updateBean.md5}")
            emit.onNext(updateBean.md5 == realMd5)
            emit.onComplete()
        }
    }

    fun setDownloading(downloading: Boolean) {
        this.downloading = downloading
    }

    fun setHasShownAuto(hasShownAuto: Boolean) {
        this.hasShownAuto = hasShownAuto
    }

    /**
     * With no bean, this only clears downloading. If checkPathValid accepts the target path and
     * the MD5 matches, downloading is skipped and the file goes straight to verification. A
     * mismatch or a failed check resumes downloadApk from the bytes already there. Otherwise a
     * fresh download starts.
     */
    fun startApkDownloadTask(mIBaseActivity: IBaseActivity, listener: FileReceiveListener, alreadyDownloadedLength: (Long) -> Unit, completeOperation: ((String, Int) -> Unit)) {
        val remotePackage = _updateBeanLiveData.value
        if (remotePackage == null) {
            downloading = false
            return
        }
        // Reset here so each task gets its own single extra attempt for a lone URL.
        singleUrlRetried = false
        val path = getLocalApkFilePath("${remotePackage.productType}_${remotePackage.targetVersion}")

        if (FileUtil.checkPathValid(path)) {
            val updateBean = _updateBeanLiveData.value!!
            isTargetVersionDownloaded(updateBean).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(object : ResultObserver<Boolean>() {
                        override fun onError(e: Throwable) {
                            super.onError(e)
                            // deleteOnExit only schedules deletion for when the process exits, so
                            // the downloadApk call below still resumes from the existing bytes.
                            File(path).deleteOnExit()
                            //路径校验失败，重新下载
                            downloadApk(File(path), mIBaseActivity, listener, alreadyDownloadedLength, completeOperation)
                        }

                        override fun onNext(t: Boolean) {
                            if (t) {
                                Log.i(TAG, "file is correct, do not need download upgrade it directly")
                                downloading = false
                                ensureUpdate(mIBaseActivity, true, completeOperation)
                            } else {
                                downloadApk(File(path), mIBaseActivity, listener, alreadyDownloadedLength, completeOperation)
                            }
                        }
                    })
        } else {
            Log.i(TAG, "file doesn't exist,so start download it")
            downloadApk(File(path), mIBaseActivity, listener, alreadyDownloadedLength, completeOperation)
        }

    }

}
