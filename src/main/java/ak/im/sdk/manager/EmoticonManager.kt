/*
 * Keeps the account's saved stickers in an in-memory map backed by the emoticon table, and runs
 * the path that adds a new one. initlize loads every row into the map, while saveEmoticonInfoInDB
 * and deleteEmoticonInfofromDB keep the table and the map in step. generalEmoticon turns a server
 * record into an Emoticon and queues its file download on the worker. Adding an image runs
 * upLoadToServer, then dealEmoticon to shrink it to at most 150 px, then encryption, then an
 * upload to the storage backend the server config names. handleUpLoadSuccess then registers the
 * key over XMPP and posts an EmoticonUploadResultEvent with the outcome.
 */
package ak.im.sdk.manager

import app.db.DataBaseHelper
import ak.im.module.Attachment
import ak.im.module.Emoticon
import ak.im.module.TokenException
import ak.im.module.UploadFileResult
import ak.im.utils.AkeyChatUtils
import ak.im.utils.FileUtil
import ak.im.utils.Log
import ak.im.utils.BitmapUtils
import ak.im.utils.DateUtils
import ak.im.utils.BitmapHelper
import ak.im.utils.EventBusUtils
import app.smack.FavouriteImageAddIQ
import app.smack.FavouriteImageDeleteIQ
import ak.worker.SmsCodeSender
import app.handler.ExecutableTask
import com.asim.protobuf.Akeychat
import com.view.akcencrypt.api.AKCEncryptWrapper
import ak.im.event.EmoticonUploadResultEvent
import gif.GifResizer
import transfer.FileTransferHelper
import transfer.UploadParams
import upload.UploadListener
import observer.ResultObserver
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern
import android.content.ContentValues
import android.database.Cursor
import android.graphics.BitmapFactory
import android.text.TextUtils
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.doAsync
import org.json.JSONObject
import org.jivesoftware.smack.SmackConfiguration
import org.jivesoftware.smack.filter.StanzaIdFilter
import org.jivesoftware.smack.packet.IQ

/**
 * Shared through instance, which lazily returns the one object SingletonHolder builds with an
 * empty map. The constructor's map becomes the cache that every method reads and writes.
 */
class EmoticonManager(currentEmoticon: ConcurrentHashMap<String, Emoticon>) {
    /**
     * Worker whose addHandler queue runs file downloads. destroy nulls it, after which
     * downLoadEmoticon queues nothing.
     */
    private var service:SmsCodeSender? = null
    /**
     * Both patterns are anchored with ^, so replaceQiniuHost rewrites only the leading
     * scheme-and-host part of a matching URL and keeps the rest of the path.
     */
    private val dPattern: Pattern = Pattern.compile("^http://[a-z0-9.]+z[0-9]+.[\\S]+.com/")
    private val ePattern: Pattern = Pattern.compile("^http://[\\S]+qiniu+[a-zA-Z]?dn.com/")
    /**
     * Cache of stickers keyed by emoticon id. It is written from the DB handler queue as well as
     * from callers' threads, hence the concurrent map.
     */
    private var currentEmoticon: ConcurrentHashMap<String, Emoticon>
    /**
     * Cached helper. dbHelper() replaces it whenever DataBaseHelper.getDataBaseHelper() hands back
     * a different object.
     */
    private var dbHelper:DataBaseHelper? = null

    init {
            service = SmsCodeSender()
            service?.initilize("emoticon")
            this.currentEmoticon = currentEmoticon
    }

    private object SingletonHolder { val INSTANCE = EmoticonManager(ConcurrentHashMap()) }

    companion object {
        private const val TAG = "EmoticonManager"

        /**
         * Lazy delegation touches the holder object on the first read, and every caller gets that
         * same manager.
         */
        val instance: EmoticonManager by lazy { SingletonHolder.INSTANCE }
    }

    fun deleteEmoticonInfofromDB(ids: MutableList<String>) {
        // Runs on the message manager's DB handler queue, so this call returns before the rows and
        // cache entries are gone.
        addEmoticonManagerWork(ExecutableTask { deleteLocalEmoticons(ids) })
    }

    private fun deleteLocalEmoticons(ids: MutableList<String>) {
        if (dbHelper != null) {
            // Deletes every row whose emoticon_id is in ids, then drops the same ids from the
            // cache so both stay in step.
            dbHelper()?.deleteByField("emoticon", "emoticon_id", ids)
            removeLocalEmoticon(ids)
        } else {
            Log.w(TAG, "some var is null,del-local-emoticon-failed")
        }
    }

    /**
     * Ids that are not cached only produce a warning. An empty list does nothing.
     */
    fun removeLocalEmoticon(ids: MutableList<String>) {
        for (emoticonId in ids) {
            if (this.currentEmoticon.containsKey(emoticonId)) {
                this.currentEmoticon.remove(emoticonId)
            } else {
                Log.w(TAG, "currentAccount does not contains $emoticonId")
            }
        }
    }

    fun downLoadEmoticon(emoticon: Emoticon) {
        // Queues the file fetch on the worker. Once destroy has nulled the worker, the call is
        // skipped without notice.
        service?.addHandler { downloadEmoticonFile(emoticon) }
    }

    private fun downloadEmoticonFile(e: Emoticon) {
        FileUtil.downloadEmoticon(e)
    }

    fun addEmoticonManagerWork(handler: ExecutableTask) {
        MessageManager.getInstance().addDBHandler(handler)
    }

    /**
     * Builds one ContentValues row per emoticon, caches each one as it goes and inserts all rows
     * in one call. It returns the helper's insert result, or a single -1 when no helper exists.
     * Caching happens before the insert, so the map holds the stickers even if the insert fails.
     */
    fun saveEmoticonInfoInDB(es: MutableList<Emoticon>): LongArray? {
        //保存到数据库
        val list = ArrayList<ContentValues>()

        for (emoticon in es) {
            val values = ContentValues()
            // Looping over emoticonColumns ties the written fields to the column list. A column
            // name without a branch is skipped.
            for (c:String in emoticonColumns()){
                when (c) {
                    "emoticon_id" -> values.put("emoticon_id", emoticon.id)
                    "emoticon_url" -> values.put("emoticon_url", emoticon.url)
                    "emoticon_location_url" -> values.put("emoticon_location_url", emoticon.localUrl)
                    "emoticon_time" -> values.put("emoticon_time", emoticon.time)
                    else -> { }
                }
            }
            list.add(values)
            Log.w(TAG, "insert emoticon "+list.size)
            addToDam(emoticon)
        }
        return insert("emoticon", list)
    }

    /**存入内存中，以备以后快速访问*/
    fun addToDam(emoticon: Emoticon) {
        // A duplicate id replaces the earlier entry.
        this.currentEmoticon.put(emoticon.id, emoticon)
    }

    /**
     * Reads by column name, so the column order in the table does not matter. The row index i is
     * not used.
     */
    private fun cursorToEmoticon(cursor: Cursor, i: Int): Emoticon {
        val emoticon = Emoticon()
        var attri = cursor.getString(cursor.getColumnIndex("emoticon_id"))
        emoticon.setId(attri)
        attri = cursor.getString(cursor.getColumnIndex("emoticon_url"))
        emoticon.setUrl(attri)
        attri = cursor.getString(cursor.getColumnIndex("emoticon_location_url"))
        emoticon.setLocalUrl(attri)
        emoticon.setTime(cursor.getLong(cursor.getColumnIndex("emoticon_time")))
        return emoticon
    }

    fun getAllEmoticonFromDB(): MutableList<Emoticon>? {
        // Returns null when no database helper is available, which initlize treats as nothing to
        // load.
        return queryList({ cursor: Cursor, i: Int -> cursorToEmoticon(cursor, i) }, "select * from emoticon")
    }

    private fun dbHelper(): DataBaseHelper? {
        // Compares identity rather than equality, so a re-created helper is picked up on the next
        // call. A null from getDataBaseHelper is stored as well.
        if (dbHelper !== DataBaseHelper.getDataBaseHelper()) {
            Log.w(TAG, "dbhelper is null get again")
            this.dbHelper = DataBaseHelper.getDataBaseHelper()
        }
        return dbHelper
    }

    private fun <T> queryList(rowMapper: DataBaseHelper.RowMapper<T>, sql: String): MutableList<T>? {
        if (dbHelper() == null) {
            Log.w(TAG, "query For List is failed for null db helper")
            return null
        }
        return dbHelper()?.queryForList(rowMapper, sql, null)
    }

    private fun emoticonColumns(): Array<String> {
        return arrayOf("emoticon_id", "emoticon_location_url", "emoticon_time", "emoticon_url")
    }

    fun insert(table: String, content: List<ContentValues>): LongArray? {
        var arr:LongArray? = null
        // A single -1 in the result marks that no helper was available. Otherwise the helper's own
        // result is returned, which may still be null.
        if (dbHelper() != null) {
            arr = dbHelper()?.insert(table, content)
        } else {
            Log.w(TAG, "db helper is null,insert failed")
            arr = longArrayOf(-1)
        }
        return arr
    }

    /**
     * Clears the cache first, so afterwards the map mirrors the table exactly. If the query
     * returns null, the map is left empty.
     */
    fun initlize() {
        currentEmoticon.clear()
        val es = this.getAllEmoticonFromDB()
        if (es != null) {
            for (emoticon in es) {
                currentEmoticon.put(emoticon.id, emoticon)
            }
        } else {
            Log.d(TAG, "currentAccount is null")
        }
    }

    fun generalEmoticon(info: Akeychat.FavouriteImageInfo): Emoticon {
        val emoticon = Emoticon()
        emoticon.setId(info.id)
        emoticon.setTime(info.saveTimestamp)
        emoticon.setUrl(info.sourcekey)
        if (info.sourcekey.isNotEmpty()) {
            var avatarThumbUrl = info.sourcekey
            if (!TextUtils.isEmpty(avatarThumbUrl)) {
                if (!avatarThumbUrl.startsWith("http://") && !avatarThumbUrl.startsWith("https://")) {
                    avatarThumbUrl = FileUtil.getDownloadUrlByKey(avatarThumbUrl)
                }
            }
            val url = resolveUrl(avatarThumbUrl)
            Log.d(TAG, "lwx url is $url")
            emoticon.setLocalUrl(url)
        }
        this.downLoadEmoticon(emoticon)
        return emoticon
    }

    /**
     * Empty strings and paths starting with / come back unchanged, since they are not remote
     * addresses. Bare keys become download URLs and then go through host replacement.
     */
    private fun resolveUrl(url0:String):String {
        var url = url0
        if (TextUtils.isEmpty(url)) {
            return url
        }

        if (url.startsWith("/")) {
            return url
        }

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = FileUtil.getDownloadUrlByKey(url)
        }
        return replaceQiniuHost(url)
    }

    /**
     * With no server config the URL is returned as is. Otherwise any prefix matching dPattern,
     * then ePattern, is swapped for server.qiniuDownloadUrlPrefix, the two passes running in turn
     * on the same string.
     */
    private fun replaceQiniuHost(url0: String):String {
        var url = url0
        val server = AppConfigManager.getInstance().getServer()
        if (server != null) {
            url = this.dPattern.matcher(url).replaceAll(server.qiniuDownloadUrlPrefix)
            url = this.ePattern.matcher(url).replaceAll(server.qiniuDownloadUrlPrefix)
        }
        return url
    }

    fun getCurrentEmoticon(): ConcurrentHashMap<String, Emoticon> {
        return this.currentEmoticon
    }

    /**
     * Replaces the cache object itself, so methods called later use the new map.
     */
    fun setCurrentEmoticon(b: ConcurrentHashMap<String, Emoticon>) {
        this.currentEmoticon = b
    }

    fun getWorker(): SmsCodeSender? {
        return this.service
    }

    fun setWorker(a: SmsCodeSender?) {
        this.service = a
    }

    /**
     * Closes only the cached helper. The worker is destroyed and cleared, so later downloads are
     * skipped.
     */
    fun destroy() {
        dbHelper?.close()
        service?.destroy()
        service = null
    }

    /**
     * Sends an IQ and blocks the calling thread until its reply arrives. Returns null when there
     * is no authenticated connection, when sending or waiting throws, or when no reply comes
     * within Smack's default reply timeout.
     */
    fun baseIQRequest(request :IQ):Any?{
        val connection = XMPPConnectionManager.getInstance().connection
        if (connection == null || !connection.isAuthenticated()) {
            Log.w(TAG, "connection is null or not authenticated sign failed")
            return null
        }
        // The collector is created before sending, so a fast reply carrying the same stanza id is
        // not missed.
        val collector = connection.createStanzaCollector(StanzaIdFilter(request.getStanzaId()))

        try {
            connection.sendStanza(request)
        } catch (e:Exception ) {
            e.printStackTrace()
            Log.w(TAG, "encounter excp(fail) when reset group sign .")
            return null
        }
        try {
            val result = collector.nextResult<IQ>(SmackConfiguration.getDefaultReplyTimeout().toLong())
            collector.cancel()
            return result
        } catch (exc: Exception) {
            exc.printStackTrace()

            return null
        }
    }

    fun addEmoticonIQ(key :String):Int? {
        // A missing reply maps to -1. Otherwise the reply is cast to FavouriteImageAddIQ, and its
        // returnCode goes through synced; that code is null when the response or result is absent.
        val addEmoticon = baseIQRequest(FavouriteImageAddIQ(key)) ?: return -1
        return synced((addEmoticon as FavouriteImageAddIQ).mResponse?.result?.returnCode)

    }

    fun deleteEmoticonIQ(key: ArrayList<String>) :Int? {
        // Same contract as addEmoticonIQ for a batch of keys: -1 without a reply, the server's
        // return code otherwise.
        val result = baseIQRequest(FavouriteImageDeleteIQ(key)) ?: return -1
        return synced((result as FavouriteImageDeleteIQ).mResponse?.result?.returnCode)
    }

    /** After a change the server took (0), the account's stickers are synced from it again. */
    private fun synced(code: Int?): Int? {
        // Any other code, including null and -1, is returned without a sync.
        if (code == 0) SyncManager.getSingleton().syncEmoticonListInfo(SyncManager.getSingleton().getSyncInfoVersionCode(arrayListOf("global_emoticon")))
        return code
    }

    /**
     * Steps run in order, and each failure posts EmoticonUploadResultEvent(false) and stops. First
     * a vault path is resolved to a temp copy, then the shrunk copy c is written, then c is
     * encrypted into f, then f is uploaded. The upload finishes asynchronously, and success is
     * reported later by handleUpLoadSuccess.
     */
    fun upLoadToServer(tempPath:String) {
        var localPath = tempPath
        if (FileUtil.isVaultPath(tempPath)) {
            val movefile = FileUtil.copyVaultFileToTemp(tempPath)
            // The !! throws if the vault copy returns null.
            localPath = movefile!!.path
        }
        //存在，保存到本地，取到地址。并上传服务器
        if (!FileUtil.isFileExist(localPath)) {
            Log.d(TAG, "file is not exist")
            EventBusUtils.sendEvent(EmoticonUploadResultEvent(false))
            return
        }
        //保存到本地
        val path = System.currentTimeMillis().toString() + "_" + File(localPath).name
        val url = FileUtil.getEmoticonPath(path)
        dealEmoticon(localPath, url)
        val type = Akeychat.RecordType.FavouriteImage
        val server = AppConfigManager.getInstance().getServer()
        val c = File(url)
        // dealEmoticon writes nothing when the image cannot be decoded, so a missing c ends the
        // upload here.
        if (!c.exists()) {
            Log.d(TAG, "copy file failed")
            EventBusUtils.sendEvent(EmoticonUploadResultEvent(false))
            return
        }
        //对文件加密
        val t = FileUtil.getEmoticonPath() + "/ecr" + File.separator
        val file_t = File(t)
        if (!file_t.exists()) {
            file_t.mkdirs()
        }
        val f = File(file_t.absolutePath + "/" + c.name)
        Log.d(TAG, "f path is :" + f.absolutePath + ",\n" + c.absolutePath)
        val key = AKeyManager.getInstance().myKeyBundle.identityKey.privateKey
        val key_len = AKCEncryptWrapper.getInstance().NativeEncryptKeyLen()
        val iv_len = AKCEncryptWrapper.getInstance().NativeEncryptIvLen()
        // The key bytes are sliced: the first key_len bytes become the key and the last iv_len
        // bytes become the IV, so the two overlap when the key is short. For a 32-byte key with
        // key_len 32 and iv_len 16, k is bytes 0–31 and v is bytes 16–31. A key shorter than
        // either length makes arraycopy throw.
        val key_str = key!!.toByteArray()
        val k = ByteArray(key_len)
        val v = ByteArray(iv_len)
        System.arraycopy(key_str, 0, k, 0, key_len)
        System.arraycopy(key_str, key_str!!.size - iv_len, v, 0, iv_len)
        if (!AKeyManager.getInstance().newEncryptFile(c.absolutePath, f.absolutePath, k, v, null)) {
            Log.d(TAG, "ecr failed")
            EventBusUtils.sendEvent(EmoticonUploadResultEvent(false))
            return
        }
        // A mutable holder, so the seaweedfs chain can set the file id in seaweedUpload and read
        // it back in onNext.
        val fid = Ref.ObjectRef<String>()
        fid.element = ""
        Log.i(TAG, "encryption the file " + f.absoluteFile + ",temp file name=" + c.name + " end on " + DateUtils.getCurDateStr())

        // Each branch does its network work on the io scheduler and delivers results on the main
        // thread. On success the object name or seaweed fid is handed to handleUpLoadSuccess with
        // c, and f is deleted. On error both files are deleted and a failure event is posted. Any
        // other value falls through without an upload or an event.
        when (server.getCloudFS()) {
            "aliyun" -> {
                val objectName = FileUtil.getRandomFileNameForAliyun(f.name)
                // Requests upload resources for the random object name and f's length, then
                // flatMaps into the actual transfer of f.
                FileUtil.getAliyunFsUploadResource(objectName, 3600000L, "PUT",
                        type, UserManager.getInstance().getUserMe().getName(), Akeychat.ChatType.SingleChat, f.length())
                        .flatMap{ uploadResourceBean -> uploadAliyunfs(objectName, f, uploadResourceBean) }
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(object : ResultObserver<UploadFileResult>() {
                    override fun onError(e: Throwable) {
                        Log.w(TAG, "upload file:$objectName failed")
                        e.printStackTrace()
                        if (e is TokenException) {
                            Log.d(TAG, "upload failed " + e + ".mResult.description")
                        }
                        EventBusUtils.sendEvent(EmoticonUploadResultEvent(false))
                        c.delete()
                        f.delete()
                    }

                    override fun onNext(uploadFileResult: UploadFileResult) {
                        Log.d(TAG, "upload success")
                        // c is kept here because handleUpLoadSuccess copies it under the object
                        // name and deletes it only if registration fails.
                        this@EmoticonManager.handleUpLoadSuccess(objectName, c)
                        f.delete()
                    }
                })
            }
            "aws" -> {
                val objectName = FileUtil.getRandomFileNameForAliyun(f.name)
                FileUtil.getS3UploadResource(objectName, 3600000L, "PUT",
                        type, UserManager.getInstance().getUserMe().getName(), Akeychat.ChatType.SingleChat, f.length())
                        .flatMap{ uploadResourceBean -> uploadAwsFile(objectName, f, uploadResourceBean) }
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(object : ResultObserver<UploadFileResult>() {
                    override fun onError(e: Throwable) {
                        Log.w(TAG, "upload file:$objectName failed")
                        e.printStackTrace()
                        if (e is TokenException) {
                            Log.d(TAG, "upload failed " + e + ".mResult.description")
                        }
                        EventBusUtils.sendEvent(EmoticonUploadResultEvent(false))
                        c.delete()
                        f.delete()
                    }

                    override fun onNext(uploadFileResult: UploadFileResult) {
                        Log.d(TAG, "upload success")
                        this@EmoticonManager.handleUpLoadSuccess(objectName, c)
                        f.delete()
                    }
                })
            }
            "qiniu" -> {
                Log.i(TAG, "start upload original to QiNiu")
                // The transfer's own outcome is reported by the listener inside qiniuUpload. The
                // error callback here handles exceptions thrown while preparing it, such as
                // fetching the token.
                io.reactivex.Observable.just(k)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .map{ qiniuUpload(type, f, this, c, k) }
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe({ onQiniuSuccess(k) }, { e -> onQiniuFailure(c, f, e) })
            }
            "seaweedfs" -> FileUtil.getFreeSeaWeedUploadResource(type, f.length())
                    .flatMap{ uploadResourceBean -> seaweedUpload(fid, f, uploadResourceBean) }
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(object : ResultObserver<UploadFileResult>() {
                override fun onNext(uploadFileResult: UploadFileResult) {
                    handleUpLoadSuccess(fid.element, c)
                    Log.d(TAG, "upload success")
                    f.delete()
                }

                override fun onError(e: Throwable) {
                    Log.w(TAG, "upload file:" + f.name + " failed")
                    e.printStackTrace()
                    if (e is TokenException) {
                        Log.d(TAG, "upload failed " + e + ".mResult.description")
                    }
                    EventBusUtils.sendEvent(EmoticonUploadResultEvent(false))
                    c.delete()
                    f.delete()
                }
            })
            else -> {
            }
        }
    }

    private fun onQiniuSuccess(bs:ByteArray){

    }

    /**
     * Deletes both the plain copy and the encrypted file, and posts a failure event.
     */
    private fun onQiniuFailure(temp:File,f:File,e1:Throwable){
        AkeyChatUtils.logException(e1)
        Log.d(TAG, "upload failed")
        if (e1 is TokenException) {
            Log.d(TAG, "upload failed " + e1 + ".mResult.description")
        }
        EventBusUtils.sendEvent(EmoticonUploadResultEvent(false))
        temp.delete()
        f.delete()
    }

    /**
     * Fetches an upload token sized to f, starts the transfer and returns k right away, leaving
     * the listener to finish the flow. On success a non-null attachment triggers registration
     * under f's name, and f is deleted while temp is kept for handleUpLoadSuccess.
     */
    private fun qiniuUpload(type: Akeychat.RecordType, f:File, manager:EmoticonManager, temp:File, k: ByteArray):ByteArray{
        val freeQiNiuUploadToken = TokenManager.getSingleton().getFreeQiNiuUploadToken(type, f.length())
        val b = UploadParams()
        b.params = HashMap()

        FileTransferHelper.putFile(freeQiNiuUploadToken, f.name, f, b, object : UploadListener {
            override fun onSuccess(resp: JSONObject) {
                val attachment = Attachment.loads(resp)
                if (attachment != null) {
                    Log.w(TAG, "after upload to qiniu key:" + attachment.key)
                    val name = f.name
                    manager.handleUpLoadSuccess(name, temp)
                } else {
                    Log.w(TAG, "after upload to qiniu key is null")
                }
                f.delete()
            }

            override fun onProcess(current: Long, total: Long) {
                // Logs progress as a percentage; for example, 50 of 200 bytes gives 25.0.
                Log.i(TAG, "upload file to qiniu:" + current * 100.0f / total)
            }

            override fun onFailure(ex: Exception) {
                ex.printStackTrace()
                Log.d(TAG, "upload failed")
                EventBusUtils.sendEvent(EmoticonUploadResultEvent(false))
                temp.delete()
                f.delete()
            }
        })
        return k
    }
    private fun uploadAliyunfs(objectName:String,f:File,uploadResourceBean: Akeychat.GetAliyunfsUploadTokenResponse):io.reactivex.Observable<UploadFileResult>{
        Log.i(TAG, "start upload att in thread:" + Thread.currentThread().name)
        // Uploads f under objectName to the uploadUrl returned with the resource.
        return FileUtil.uploadFileToAliyunfs(uploadResourceBean.uploadUrl, objectName, f, null)
    }

    private fun uploadAwsFile(objectName:String,f:File,uploadResourceBean: Akeychat.GetAWSUploadUrlResponse):io.reactivex.Observable<UploadFileResult>{
        Log.i(TAG, "start upload att in thread:" + Thread.currentThread().name)
        // Reuses the same uploader with the uploadUrl from the AWS response.
        return FileUtil.uploadFileToAliyunfs(uploadResourceBean.uploadUrl, objectName, f, null)
    }

    private fun seaweedUpload(fid:Ref.ObjectRef<String>,f: File,uploadResourceBean: Akeychat.GetSeaweedfsUploadTokenResponse):io.reactivex.Observable<UploadFileResult>{
        Log.i(TAG, "start upload att in thread:" + Thread.currentThread().name)
        // Stores the fid before uploading, so the subscriber can read it once the upload emits.
        fid.element = uploadResourceBean.fid
        return FileUtil.uploadFileToSeaweedSF(uploadResourceBean, f, null,AppConfigManager.getInstance().getAccessToken())
    }

    /**
     * Writes a copy of the image at path to url, no larger than 150 px a side. GIFs go through
     * GifResizer to 150x150; if that throws, the partial output is deleted and the original is
     * copied instead. Other images are decoded and, when either side exceeds 150, scaled to the
     * dimensions reSizeTo150 returns; smaller ones are saved unchanged. An undecodable image
     * leaves url unwritten.
     */
    fun dealEmoticon(path: String, url: String) {
        var file: File? = null
        if (FileUtil.isVaultPath(path)) {
            file = FileUtil.copyVaultFileToTemp(path)!!
        } else {
            file = File(path)
        }
        if (BitmapHelper.isGifImage(file)) {
            val time = DateUtils.getRightTime()
            try {
                GifResizer.resizeGif(FileInputStream(file), FileOutputStream(File(url)), 150, 150)
            } catch (e: Throwable) {
                e.printStackTrace()
                File(url).delete()
            }

            Log.i(TAG, "cost time is " + time + ",for resize gif")
            // Covers both a resize that threw and one that produced no file.
            if (!FileUtil.isFileExist(url)) {
                FileUtil.copyFile(file, url)
            }
        } else {
            var bt = BitmapFactory.decodeStream(FileInputStream(file))
            if (bt == null) {
                Log.w(TAG, "decode image failed")
                return
            }
            Log.i(TAG, "bt width is " + bt.width + ",bt height is " + bt.height)
            if (bt.width > 150 || bt.height > 150) {
                val arr = BitmapHelper.reSizeTo150(bt.width, bt.height)
                val w = arr[0]
                val h = arr[1]
                Log.i(TAG, "target width is " + w + ",height is " + h)
                bt = BitmapUtils.compressBySize(bt, w, h)
                BitmapHelper.saveImage(bt, url)
            } else {
                BitmapHelper.saveImage(bt, url)
            }
        }
    }

    /**
     * Runs in the background because addEmoticonIQ blocks on the XMPP reply. The plain copy is
     * first placed under the storage key's name, unless it is already there, and then the key is
     * registered. Only return code 0 posts success. A null, -1 or any other code, or any
     * throwable, deletes temp and posts failure. An empty key skips the copy but is still sent.
     */
    fun handleUpLoadSuccess(key: String, temp: File) {
        doAsync{
            try {
                    if (key.isNotEmpty()) {
                        val path = FileUtil.getEmoticonPath(key)
                        Log.d(TAG, "handleUpLoadSuccess url:" + path + " , temp:" + temp.absolutePath + " , key:" + key)
                        if (path != temp.absolutePath) {
                            FileUtil.copyFile(temp, path)
                        }
                    }
                    val result = addEmoticonIQ(key)
                    Log.d(TAG, "add result is : $result")
                    if (result == null || result != 0) {
                        temp.delete()
                        EventBusUtils.sendEvent(EmoticonUploadResultEvent(false))
                    } else {
                        EventBusUtils.sendEvent(EmoticonUploadResultEvent(true))
                    }
            }catch (e:Throwable){
                AkeyChatUtils.logException(e)
                temp.delete()
                EventBusUtils.sendEvent(EmoticonUploadResultEvent(false))
            }
        }
    }
}
