/*
 * Forwards a list of contents (chat messages, shared or exported files, imported articles, or bare
 * URIs) to an ordered array of peers, and records progress so an interrupted forward can resume.
 * prepare decides which file messages must be downloaded first. It then calls transmit at once,
 * starts download (whose last successful callback calls transmit), or only tells the delegate that
 * a download is needed. transmit drops contents that fail the sensitivity check and writes id
 * mappings into finishMap, the transform table obtained from MessageManager and keyed by
 * currentHash, peer name and original id. It then sends each content through
 * forwardByForwardContent. When several peers are involved and some attachment needs re-uploading,
 * it sends to the first target and spins until remindOneMsgFinish has emptied waitMsgIdList, then
 * re-forwards the resulting local messages to the remaining peers.
 */
package app.forward

import ak.application.AKApplication
import ak.im.event.MessageBox
import ak.im.event.ToastEvent
import ak.im.module.Attachment
import ak.im.module.ChatMessage
import ak.im.module.IMMessage
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.DownloadFileManager
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.MessageManager
import ak.im.sdk.manager.UserManager
import ak.im.uitls.AKCAppConfiguration
import ak.im.uitls.newtransform.AKCForwardModel
import ak.im.uitls.newtransform.NewTransformData.AKCForwardContentType
import ak.im.uitls.newtransform.NewTransformData.ForwardFailed
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.FileUtil
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import app.handler.FileReceiveListener
import app.res.AppContextHolder
import app.res.StringIds
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.atomic.AtomicInteger
import org.greenrobot.eventbus.EventBus

/**
 * The delegate gets waiting, downLoading, needDownLoad, downLoadFailed, onSuccess and onFail
 * callbacks; transmit runs its wait loop on the calling thread, so it is not meant for a thread
 * that must stay responsive.
 */
class ForwardHandler(forward: AKCForwardModel, delegate: ForwardCallback,currentHash : String) {
    var forward = forward
    var delegate = delegate
    /**
     * currentHash is the top-level key of this task's rows in finishMap and in MessageManager's
     * transform table.
     */
    var currentHash = currentHash
    /**
     * Passed to generalMsgForward for every message; nothing in this class changes it.
     */
    var isChooseMore = true
    /**
     * Counts successful downloads; prepare resets it to 0 and download compares it with the list
     * size to decide when to call transmit.
     */
    val downLoadFinishSize = AtomicInteger()
    /**
     * Filled by prepare with the file messages whose attachments are not on disk; cancelDownLoad
     * stops each of them by uniqueId.
     */
    val needDownLoadMsg = ArrayList<ChatMessage>()
    /**
     * Shape is hash -> peer name -> original message id -> [new id, needDownload as
     * "true"/"false"], plus an "index" row per peer holding the peer's position.
     */
    val finishMap =
        MessageManager.getInstance().currentTransformTable
    /**
     * Accessed under synchronized(waitMsgIdList) because remindOneMsgFinish removes ids from
     * another thread while transmit spins on it.
     */
    val waitMsgIdList = ArrayList<String>() //等待发送完成的消息id

    companion object {
        private const val TAG = "AKCForwardHandler"
        // Codes returned by checkRecoverTask: 1 means the content was already forwarded and its
        // new id is reused without sending; 2 means it must be sent again with the returned id as
        // replaceId; 3 means no check was done and it is sent fresh.
        private const val recovertype_direct_send = 1
        private const val recovertype_need_send = 2
        private const val recovertype_send_based_recover_time = 3
    }

    /**
     * Returns at once unless forwardResume is on. If the hash has no entry, or the peer has no
     * entry under it, a new peer row is created holding the old-id mapping and an "index" row.
     * Otherwise only the old-id row is overwritten, and "index" keeps its first value. Example:
     * addFinishedMap("bob","n1","o1",2,"h") on an empty table gives
     * {"h":{"bob":{"o1":["n1","false"],"index":["2","false"]}}}.
     */
    fun addFinishedMap(
        name: String,
        id: String,
        old: String,
        index: Int,
        hashcode: String,
        needDownload: Boolean = false,
    ) {
        if (!AKCAppConfiguration.instance.forwardResume()) {
            return
        }
        if (finishMap[hashcode] == null || finishMap[hashcode]!!.isEmpty()) {
            val newMap = HashMap<String, HashMap<String, Array<String>>>()
            Log.debug(
                TAG,
                "$hashcode fwdx addFinishedMap name $name,old $old,index $index"
            )
            val map = HashMap<String, Array<String>>()
            map[old] = arrayOf(id, needDownload.toString())
            map["index"] = arrayOf(index.toString(), needDownload.toString())
            newMap[name] = map
            finishMap[hashcode] = newMap
        } else {
            if (finishMap[hashcode]!![name] == null || finishMap[hashcode]!![name]!!.isEmpty()) {
                Log.debug(
                    TAG,
                    "$hashcode fwdx addFinishedMap name $name,old $old,index $index"
                )
                val map = HashMap<String, Array<String>>()
                map[old] = arrayOf(id, needDownload.toString())
                map["index"] = arrayOf(index.toString(), needDownload.toString())

                finishMap[hashcode]!![name] = map
            } else {
                if (id.isEmpty()) {
                    finishMap[hashcode]!![name]!![old] = arrayOf("", needDownload.toString())
                } else {
                    finishMap[hashcode]!![name]!![old] = arrayOf(id, needDownload.toString())
                }
            }
        }
        // The whole table, not just the changed row, is serialized with fastjson and handed to
        // saveTransformTable on every call.
        MessageManager.getInstance().saveTransformTable(JSON.toJSONString(finishMap))
    }

    /**
     * Only stops the downloads; the list and downLoadFinishSize keep their values until the next
     * prepare.
     */
    fun cancelDownLoad() {
        needDownLoadMsg.forEach {
            DownloadFileManager.getInstance().stopDownloadingFile(it.uniqueId)
        }
    }

    /**
     * Only a ChatMessage with a non-empty uniqueId is checked, and only when needCheck is true.
     * checkHadTransform's first value picks code 1 or 2, and its second value is returned with it.
     * Any other content, needCheck false, or a thrown error gives code 3 with an empty string.
     */
    fun checkRecoverTask(
        content: ForwardContent, name: String, needCheck: Boolean,
    ): Pair<Int, String> {
        if (needCheck) {
            try {
                if (content.origincontent is ChatMessage) {
                    val oriMsg = (content.origincontent as ChatMessage)
                    if (!TextUtils.isEmpty(oriMsg.uniqueId)) {
                        val result = MessageManager.getInstance()
                            .checkHadTransform(currentHash, name, oriMsg.uniqueId)
                        return if (result.first) {
                            Pair(recovertype_direct_send, result.second)
                        } else {
                            Pair(recovertype_need_send, result.second)
                        }
                    }
                }
            } catch (e: Throwable) {
                Log.debug(TAG, "fwdx checkRecoverTask failed e ${e.stackTraceToString()}")
            }
        }
        return Pair(recovertype_send_based_recover_time, "")
    }

    /**
     * Clears MessageManager's old transform messages; finishMap itself is left as it is.
     */
    fun clearMap() {
        MessageManager.getInstance().clearOldTransFormMsgs()
    }

    /**
     * Queues every message for download on the top activity. Each success bumps the counter, and
     * the callback that makes it equal to the list size calls transmit. Any failure reports
     * downLoadFailed and stops all downloads, so transmit is never reached.
     */
    fun download(
        needDownLoadMsg: List<ChatMessage>,
        peer: Array<String>,
        isRecoverTask: Boolean,
    ) {
        DownloadFileManager.getInstance()
            .addDownloadFilesRunnable(
                needDownLoadMsg, AKApplication.getTopActivity(),
                object : FileReceiveListener {
                    override fun onRecvResult(isSuccess: Boolean, uid: String, des: String) {
                        if (isSuccess) {
                            downLoadFinishSize.set(downLoadFinishSize.get() + 1)
                            //需更新原消息,否则再次转发,无法上传
                            var needUpdateMsg: ChatMessage? = null
                            for (i in needDownLoadMsg) {
                                if (uid.isNotEmpty() && uid == i.uniqueId) {
                                    needUpdateMsg = i
                                    break
                                }
                            }
                            // Marks the downloaded message "download" and stores it, the same
                            // status generalMsg gives file messages it builds.
                            needUpdateMsg?.run {
                                if (attachment != null) {
                                    status = "download"
                                    MessageManager.getInstance().updateIMMessage(this)
                                }
                            }
                            // With 3 messages queued, transmit runs on the third successful
                            // callback, on whatever thread the download manager uses.
                            if (needDownLoadMsg.size == downLoadFinishSize.get()) {
                                transmit(peer, isRecoverTask)
                            }
                        } else {
                            Log.i(
                                TAG,
                                "down load file failed，uniq is $uid"
                            )
                            delegate.downLoadFailed()
                            DownloadFileManager.getInstance().stopallDownloadingFile()
                        }
                    }

                    override fun onRecvProgress(cur: Long, total: Long, uid: String): Boolean {
                        return false
                    }

                    override fun receiveFileName(fileName: String) {

                    }
                })
    }

    /**
     * Builds the outgoing ChatMessage from the content type, decides whether the file must be
     * re-encrypted and re-uploaded (fileKeyIsEmpty), resolves the target and sends via
     * generalMsgForward. It returns (whether the original type is video/image/file, new uniqueId).
     * In resume mode it returns (false, "") without sending when a sequenced message no longer
     * exists locally or is hidden.
     */
    @Throws(Exception::class)
    fun forwardByForwardContent(
        content: ForwardContent,
        peer: String,
        replaceId: String,
        index: Int,
    ): Pair<Boolean, String> {
        Log.i(TAG, "forwardByForwardContent peer is $peer")
        // Only the exact peer name "customerservice" counts as the customer-service target.
        val isCs = peer == "customerservice"
        val msg: ChatMessage
        when {
            content.type == AKCForwardContentType.AKCForwardContentType_Message -> {
                msg = content.origincontent as ChatMessage
            }
            content.type == AKCForwardContentType.AKCForwardContentType_ExportFile -> {
                val obs = content.origincontent as Array<*>
                msg = generalMsg(obs)
            }
            content.type == AKCForwardContentType.AKCForwardContentType_ImportFile -> {
                val obs = content.origincontent as Array<*>
                msg = generalArticalMsg(obs)
            }
            else -> {
                val uri = content.origincontent as Uri
                msg = ChatMessage()
                val att = Attachment()
                att.srcUri = uri.path
                msg.attachment = att
                msg.destroy = "never_burn"
            }
        }
        var fileKeyIsEmpty = false
        // Because && binds tighter than ||, the self-conversation test (with equals from and from
        // is me) is one term. Example: a new-format attachment with fileKeyBase64 set, sent to
        // "customerservice", falls to the last branch and sets fileKeyIsEmpty true.
        if (msg.attachment != null) {
            //能不能用新的加密文件传呢?
            if (!MessageManager.isNewEncMsg(msg.attachment) || !AppConfigManager.getInstance().isUseNewEncryptFile || msg.with.equals(msg.from) && UserManager.getInstance().userMe.jid.equals(msg.from) || MessageManager.isFromOtherBox(
                    msg.from
                ) || TextUtils.isEmpty(
                    msg.msgStorage
                )
            ) {
                //旧消息、oto 消息等需重新上传
                fileKeyIsEmpty = true
            } else if (!msg.attachment?.fileKeyBase64.isNullOrEmpty() && !isCs) {
                //新消息,非客服群,不需要考虑fileKeyIsEmpty
            } else {
                //新消息,旧转发,或者客服群,需要使用新的文件加密,需重新上传
                fileKeyIsEmpty = true
            }
        }
        // Group lookup comes first; only a name with no matching group is checked against the own
        // username and then the contacts.
        val to = if (GroupManager.getInstance().getGroupBySimpleName(peer) != null) {
            GroupManager.getInstance().getGroupBySimpleName(peer)
        } else {
            // Forwarding to one's own username always forces a re-upload, whatever the checks
            // above decided.
            if (AppConfigManager.getInstance().username.equals(peer)) {
                fileKeyIsEmpty = true
                UserManager.getInstance().userMe
            } else {
                UserManager.getInstance().getContacterByUserName(peer)
            }
        }
        if (AKCAppConfiguration.instance.forwardResume()) {
            try {
                // Errors during this local lookup are printed and the message is still sent.
                if (msg.getmSeqNO() > 0) {
                    val msgLocal =
                        MessageManager.getInstance().getOneMessageByUniqueId(msg.uniqueId)
                    if (msgLocal == null || msgLocal.status == "hide") {
                        return Pair(false, "")
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        val chatMessage = MessageManager.getInstance()
            .generalMsgForward(msg, to, fileKeyIsEmpty, isChooseMore, replaceId)
        val newId = chatMessage.uniqueId
        if ("text" == chatMessage.type) {
            MessageManager.getInstance().ignoreListForCheck.add(newId)
        }
        // The index argument is the peer's position in the peer array; it is stored only when this
        // peer's row is first created.
        addFinishedMap(peer, newId, msg.uniqueId, index, currentHash)
        // Maps the new id to [currentHash, peer, original id].
        MessageManager.getInstance()
            .addToTransformMap(newId, arrayOf(currentHash, peer, msg.uniqueId))
        EventBus.getDefault().post(MessageBox(chatMessage))
        try {
            // Blocks the calling thread 200 ms per sent message: 3 contents to 4 peers means 12
            // calls and at least 2.4 s of sleeping.
            Thread.sleep(200)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return Pair(isFileMsg(msg.type), newId)
    }

    /**
     * Expects obs[2] to be an Intent carrying the article under the "a-m-k" extra; any other
     * element type makes the cast throw.
     */
    fun generalArticalMsg(obs: Array<*>): ChatMessage {
        var intent = obs[2] as Intent
        val msg = MessageManager.generateOneArticleMessage(
            intent.getParcelableExtra(
                "a-m-k"
            ),
            "single",
            UserManager.getInstance().userMe.jid
        );
        return msg
    }

    /**
     * Builds the same message forwardByForwardContent would, without sending it, and returns
     * checkSensitive's verdict; transmit removes the content when this is true.
     */
    @Throws(Exception::class)
    fun generalMsByForwardContent(content: ForwardContent): Boolean {
        val msg: IMMessage?
        when {
            content.type == AKCForwardContentType.AKCForwardContentType_Message -> {
                msg = content.origincontent as ChatMessage
            }
            content.type == AKCForwardContentType.AKCForwardContentType_ExportFile -> {
                val obs = content.origincontent as Array<*>
                msg = generalMsg(obs)
            }
            content.type == AKCForwardContentType.AKCForwardContentType_ImportFile -> {
                val obs = content.origincontent as Array<*>
                msg = generalArticalMsg(obs)
            }
            else -> {
                val uri = content.origincontent as Uri
                msg = ChatMessage()
                val att = Attachment()
                att.srcUri = uri.path
                msg.destroy = "never_burn"
            }
        }
        return AppConfigManager.getInstance().checkSensitive(msg)
    }

    /**
     * obs holds [type string, optional Uri, Intent]. A text type with no usable uri builds the
     * message from the Intent alone; any other case needs a readable file path and copies the data
     * into the global cache when the resolved path cannot be used.
     */
    @Throws(Exception::class)
    fun generalMsg(obs: Array<*>): ChatMessage {
        val type = obs[0] as String
        var uri: Uri? = null
        // A non-Uri second element is printed and leaves uri null.
        if (obs[1] != null) {
            try {
                uri = obs[1] as Uri
            } catch (e: Throwable) {
                e.printStackTrace()
            }

        }
        val extra = obs[2] as Intent
        val uriPath = if (uri != null) uri.path else ""
        val userName = UserManager.getInstance().userMe.jid
        var msg: ChatMessage
        if (type.contains("text") && (uri == null || TextUtils.isEmpty(uriPath))) {
            msg = AkeyChatUtils.generateChatMessageByShareContent(
                type,
                null,
                userName,
                "single",
                extra
            )
        } else {
            val context = AppContextHolder.get()
            var path = FileUtil.getPath(context, uri)

            // Paths containing this gallery package on API levels above Q are always re-copied,
            // even when checkPathValid would accept them.
            var needReCopy =
                Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && path.contains("com.miui.gallery")
            if (!needReCopy && FileUtil.checkPathValid(path)) {
                Log.i(TAG, "src file exist,path is $path")
            } else {
                Log.w(
                    TAG,
                    "src file does not exist so copy it form uri and send it"
                )
                val contentResolver = context.contentResolver
                // A null uri reaching this branch throws here; transmit catches the error, inside
                // its filter step or its outer try.
                val parcelFileDescriptor =
                    contentResolver.openFileDescriptor(uri!!, "r")!!
                val fileDescriptor = parcelFileDescriptor.fileDescriptor
                val inputStream = FileInputStream(fileDescriptor)
                // The cache file name comes from the uri's display name, passed through
                // cacheCopyPath.
                path = cacheCopyPath(
                    FileUtil.getGlobalCachePath(),
                    FileUtil.getFileName(context, uri)
                )
                FileUtil.copyFile(inputStream, path)
                // Throws rather than sending a message that points at a missing copy.
                if (!FileUtil.checkPathValid(path)) {
                    throw Exception("copy file failed")
                }
            }
            msg = AkeyChatUtils.generateChatMessageByShareContent(
                type,
                path,
                userName,
                "single",
                extra
            )
        }
        // File-type messages built here get status "download", matching what the download callback
        // sets after a successful download.
        if (isFileMsg(msg.type)) {
            msg.status = "download"
        }
        return msg
    }

    /**
     * File(...).name keeps only the last path segment, so "../x/a.jpg" becomes "a.jpg", and a null
     * name becomes the text "null" through the string template. The segment is appended to base
     * without a separator, so base is expected to end with one.
     */
    private fun cacheCopyPath(base: String, fileName: String?): String {
        val name = File("$fileName").name
        if (name.isEmpty() || name == "." || name == "..") {
            throw Exception("invalid file name")
        }
        return base + name
    }

    /**
     * Only "video", "image" and "file" count as file messages; every download, wait and
     * return-value decision in this class uses this test.
     */
    fun isFileMsg(type: String) =
        "video" == type || "image" == type || "file" == type

    /**
     * True only when both sender and conversation partner are the current user's jid, that is, a
     * conversation with oneself.
     */
    fun isFromMiyun(msg: ChatMessage): Boolean {
        val userMe = UserManager.getInstance().userMe
        return userMe.jid.equals(msg.from) && userMe.jid.equals(msg.with)
    }


    fun isNeedDownloadByMsg(msg: ChatMessage): Boolean {
        val isMiyun = isFromMiyun(msg)
        Log.i(TAG, "isMiyun is $isMiyun")
        return isMiyun
    }

    /**
     * Compares UserManager's own name, while forwardByForwardContent compares AppConfigManager's
     * username.
     */
    fun isNeedDownloadByTo(to: String): Boolean {
        return UserManager.getInstance().userMe.name.equals(to)
    }

    /**
     * Resets the download state and queues each file ChatMessage whose attachment is not on disk
     * and that needs a local copy. That applies when it uses old encryption, comes from a
     * self-conversation, goes to oneself as the first peer, or any peer is "customerservice".
     */
    fun prepare(
        peer: Array<String>,
        needSubmit: Boolean = true,
        isRecoverTask: Boolean = false,
    ) {
        //first let check is need download file
        downLoadFinishSize.set(0)
        needDownLoadMsg.clear()
        // contents must not be null; the !! throws otherwise.
        forward.contents!!.forEach {
            if (it.origincontent is ChatMessage) {
                val message = it.origincontent as ChatMessage
                if (!isFileMsg(message.type)) return@forEach
                //旧消息或oto消息需要解密下载
                val isOldMsg = !(MessageManager.isNewEncMsg(message.attachment))
                //conversation type is miyunbox
                val needDownLoadByMsg = isNeedDownloadByMsg(message)
                //收藏
                val needDownLoadByto = isNeedDownloadByTo(peer[0])
                //带客服的群,需要解密下载
                val hasPeerCs = peer.contains("customerservice")
                Log.i(
                    TAG,
                    "${hasPeerCs}" + " ,isOldMsg is " + isOldMsg + ",needDownloadByMsg is " + needDownLoadByMsg
                            + ",needDownloadByto is ${needDownLoadByto}"
                )
                if ((isOldMsg || needDownLoadByMsg || needDownLoadByto || hasPeerCs) && !FileUtil.isFileExist(
                        message.attachment?.srcUri
                    )
                ) {
                    needDownLoadMsg.add(message)
                }
            }
        }
        Log.i(TAG, "needDownLoadMsg is ${needDownLoadMsg.size}")
        // A recover task goes straight to transmit even when downloads were found.
        if (needDownLoadMsg.size <= 0 || isRecoverTask) {
            Log.debug(TAG, "fwdx transmit ${isRecoverTask}")
            transmit(peer, isRecoverTask)
        } else {
            // When downloads are limited, only a toast is shown; the delegate gets no callback and
            // nothing is sent.
            if (AppConfigManager.getInstance().needLimitDownload()) {
                EventBusUtils.sendEvent(
                    ToastEvent.newToastEvent(
                        StringIds.limit_download_hint
                    )
                )
                return
            }
            // needSubmit true only reports needDownLoad and leaves starting the download to a
            // later call with needSubmit false.
            if (!needSubmit) {
                download(needDownLoadMsg, peer, isRecoverTask)
                delegate.downLoading()
            } else {
                delegate.needDownLoad()
            }
        }
    }


    /**
     * Called once per finished message; an id that is not waited on is ignored. Emptying the list
     * is what ends transmit's wait loop.
     */
    fun remindOneMsgFinish(id: String) {
        Log.i(TAG, "remindOneMsgFinish is $id")
        synchronized(waitMsgIdList) {
            if (waitMsgIdList.contains(id)) {
                waitMsgIdList.remove(id)
            }
        }
    }

    /**
     * Runs the whole send on the calling thread. Any throwable escaping the steps clears the old
     * transform messages and reports ForwardFailed_FileErr; a normal end reports onSuccess.
     */
    fun transmit(peer: Array<String>, isRecoverTask: Boolean = false) {
        try {
            if (!isRecoverTask) {
                delegate.waiting()
            }
            // Ids left over from an earlier run would keep the wait loop below spinning forever,
            // so the list starts empty.
            waitMsgIdList.clear()
            val appConfig = AppConfigManager.getInstance()
            // Starts from the new-encryption setting, is forced off for a single peer, and is then
            // recomputed from the contents.
            var needwait = appConfig.isUseNewEncryptFile //存在新文件的话，multi需要等
            Log.i(TAG, "isUseNewEncryptFile is ${needwait}")
            //过滤用户没权限转发的图片或者视频等文件或者文本消息
            try {
                // The loop walks a copy so removing from forward.contents does not disturb it. An
                // error inside the filter is printed and sending goes on with whatever is left.
                val oldHashCode =
                    ArrayList(forward.contents!!)
                var needRemoveTmp = false
                oldHashCode.forEach {
                    if (generalMsByForwardContent(it)) {
                        forward.contents!!.remove(it)
                        needRemoveTmp = true
                    }
                }
                // When every content was removed, the user sees a toast and the delegate gets
                // onFail; when only some were removed, a different toast is shown and sending goes
                // on.
                if (needRemoveTmp) {
                    if (forward.contents != null && forward.contents!!.size == 0) {
                        EventBusUtils.sendEvent(
                            ToastEvent.newToastEvent(
                                LocalizedStringUtil.getString(
                                    AppContextHolder.getResource(),
                                    StringIds.lng_sensitive_text_fobid_send_info
                                )
                            )
                        )
                        delegate.onFail(ForwardFailed.ForwardFailed_FileErr)
                        return
                    } else {
                        EventBusUtils.sendEvent(
                            ToastEvent.newToastEvent(
                                LocalizedStringUtil.getString(
                                    AppContextHolder.getResource(),
                                    StringIds.lng_sensitive_text_some_fobid_send_info
                                )
                            )
                        )
                    }

                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            try {
                Log.debug(
                    TAG,
                    "fwdxtt table map is ${MessageManager.getInstance().transFormTable.toJSONString()}"
                )
                Log.debug(
                    TAG,
                    "fwdxtt before map is ${JSON.toJSONString(finishMap)}"
                )
            } catch (e: Exception) {
            }

            if (AKCAppConfiguration.instance.forwardResume()) {//将上层转发id关系存入本地表
                try {
                    peer.forEachIndexed { index, peerI ->
                        for (forwardContent in forward.contents!!) {
                            if (forwardContent.origincontent is ChatMessage) {
                                val oriMsg = (forwardContent.origincontent as ChatMessage)
                                var newId = ""
                                var needDown = false

                                // In a recover task, the new id and download flag are read from
                                // the persisted table at [currentHash][peer][original id][0] and
                                // [1]. Missing entries leave "" and false. Example:
                                // {"h":{"bob":{"o1":["n1","true"]}}} gives "n1" and true for bob
                                // and o1.
                                if (isRecoverTask) {
                                    try {
                                        newId =
                                            (((MessageManager.getInstance().transFormTable.get(
                                                currentHash
                                            ) as JSONObject
                                                    )[peerI] as JSONObject)[oriMsg.uniqueId] as JSONArray).getString(0)
                                    } catch (e: Throwable) {

                                    }
                                }
                                if (isRecoverTask) {
                                    try {
                                        needDown =
                                            (((MessageManager.getInstance().transFormTable.get(
                                                currentHash
                                            ) as JSONObject
                                                    )[peerI] as JSONObject)[oriMsg.uniqueId] as JSONArray).getString(1)
                                                .toBoolean()
                                    } catch (e: Throwable) {

                                    }
                                }

                                Log.debug(
                                    TAG,
                                    "fwdx addFinishedMap start new id ${newId}"
                                )
                                addFinishedMap(
                                    peerI,
                                    newId,
                                    oriMsg.uniqueId,
                                    index,
                                    currentHash,
                                    needDown
                                )
                            }
                        }
                    }
                } catch (e: Throwable) {
                    Log.debug(TAG, "fwdx addFinishedMap failed e" + e.message)
                }
            }//在完成这一步,转发会话的位置已经按从上到下排好了
            Log.debug(
                TAG,
                "fwdxtt after map is ${JSON.toJSONString(finishMap)}"
            )
            // A single target never needs to wait, so the encrypted-file check below is skipped.
            if (peer.size <= 1) {
                needwait = false
            }
            Log.i(TAG, "needwait is ${needwait}")
            if (needwait) {
                //是否有新加密的文件
                needwait = false
                for (forwardContent in forward.contents!!) {
                    if (forwardContent.origincontent is ChatMessage) {
                        val msg = forwardContent.origincontent as ChatMessage
                        val a = msg.attachment != null
                        val b = !MessageManager.isNewEncMsg(msg.attachment)
                        val fr = isFromMiyun(msg)
                        val e = isFileMsg(msg.type)
                        Log.i(TAG, "a is ${a},b is ${b},fr is $fr")
                        // Recomputed for each message, so the loop stops at the first file message
                        // that has an old-encryption attachment or is a self-conversation, or at
                        // any exported file.
                        needwait = e && ((a && b) || fr)
                        if (needwait) {
                            break
                        }
                    } else if (forwardContent.type == AKCForwardContentType.AKCForwardContentType_ExportFile) {
                        needwait = true
                        break
                    }
                }
            }
            var needcheck = false

            // Stored results are trusted only when recovering in resume mode and the count of old
            // transform messages equals the count of contents; otherwise the old list is cleared
            // and every content is sent fresh with code 3.
            if (isRecoverTask && AKCAppConfiguration.instance.forwardResume()) {
                val a = MessageManager.getInstance().oldTransFormMsgs.size
                needcheck = a == forward.contents!!.size
                Log.debug(
                    TAG,
                    "fwdx needcheck:${needcheck} ,isR:${isRecoverTask},${MessageManager.getInstance().oldTransFormMsgs.size},${forward.contents!!.size}"
                )
            }
            if (!needcheck) {
                MessageManager.getInstance().clearOldTransFormMsgs()
            }
            // No waiting: every content goes to every peer in peer order, skipping contents
            // already forwarded (code 1).
            if (!needwait) {
                Log.i(TAG, "nowait")
                peer.forEachIndexed { index, peerI ->
                    for (forwardContent in forward.contents!!) {
                        val type = checkRecoverTask(forwardContent, peerI, needcheck)
                        if (type.first == recovertype_need_send || type.first == recovertype_send_based_recover_time) {
                            forwardByForwardContent(forwardContent, peerI, type.second, index)
                        }
                    }
                }
            } else {
                Log.i(TAG, "need wait")
                var firstId = 0
                val newMsgIdList = ArrayList<String>()
                // When the first target is oneself, all contents go there first without waiting.
                // Then peer[1] is served with waiting; peer[1] exists because needwait is false
                // whenever there is at most one peer.
                if (appConfig.username.equals(peer[0])) {
                    for (forwardContent in forward.contents!!) {
                        val type = checkRecoverTask(forwardContent, peer[0], needcheck)
                        if (type.first == recovertype_need_send || type.first == recovertype_send_based_recover_time) {
                            forwardByForwardContent(forwardContent, peer[0], type.second, 0)
                        }
                    }
                    //在此处处理需等待的那个情形,并等待
                    for (forwardContent in forward.contents!!) {
                        // Each content adds exactly one id to newMsgIdList, whether reused or
                        // newly sent, so newMsgIdList stays index-aligned with forward.contents.
                        val type =
                            checkRecoverTask(forwardContent, peer[1], needcheck)
                        when (type.first) {
                            recovertype_direct_send -> {
                                newMsgIdList.add(type.second)
                            }
                            recovertype_need_send,
                            recovertype_send_based_recover_time,
                            -> {
                                val pair = forwardByForwardContent(
                                    forwardContent, peer[1], type.second, 1
                                )
                                // Only sent file messages are waited on; remindOneMsgFinish must
                                // later be called with each of these ids.
                                if (pair.first) {
                                    synchronized(waitMsgIdList) { waitMsgIdList.add(pair.second) }
                                }
                                newMsgIdList.add(pair.second)
                            }
                        }
                    }
                    if (peer.size <= 2) {//没有后续转发,直接返回
                        clearMap()
                        delegate.onSuccess()
                        return
                    }
                    // firstId is the first peer index that still receives the uploaded copies: 2
                    // after self plus peer[1], 1 after peer[0] alone. Example: peers [me, A, B, C]
                    // wait on A, then B and C get the copies.
                    firstId = 2
                } else {// 保证将自己转发到第一位的目标中
                    for (forwardContent in forward.contents!!) {
                        val type = checkRecoverTask(forwardContent, peer[0], needcheck)
                        when (type.first) {
                            recovertype_direct_send -> {
                                newMsgIdList.add(type.second)
                            }
                            recovertype_need_send,
                            recovertype_send_based_recover_time,
                            -> {
                                val pair = forwardByForwardContent(
                                    forwardContent, peer[0], type.second, 0
                                )
                                if (pair.first) {
                                    synchronized(waitMsgIdList) { waitMsgIdList.add(pair.second) }
                                }
                                newMsgIdList.add(pair.second)
                            }
                        }
                    }
                    firstId = 1
                }

                // The loop below busy-spins with no sleep and no timeout; it ends only when every
                // waited id has been passed to remindOneMsgFinish.
                val currentTimeMillis = System.currentTimeMillis()
                MessageManager.getInstance().clearOldTransFormMsgs()
                // 等待需等待的消息全部发送完成
                while (synchronized(waitMsgIdList) { waitMsgIdList.isNotEmpty() }) {

                }

                Log.i(
                    TAG,
                    "cost time is " + (System.currentTimeMillis() - currentTimeMillis)
                )
                //从newMsgIdList中取出,发往后面的peer处
                newMsgIdList.forEachIndexed { newIndex, s ->
                    val msgLocal =
                        MessageManager.getInstance().getOneMessageByUniqueId(s)
                    // Ids without a local message, including an empty id from a skipped send, are
                    // passed over.
                    if (msgLocal == null) return@forEachIndexed
                    // The uploaded local message is wrapped as plain Message content, so the later
                    // peers receive it instead of re-uploading the original.
                    val forwardContent = ForwardContent()
                    forwardContent.type = AKCForwardContentType.AKCForwardContentType_Message
                    forwardContent.origincontent = msgLocal
                    forwardContent.forwardcontent = msgLocal
                    peer.forEachIndexed { index, peerI ->
                        if (index >= firstId) {
                            // The recover check uses the original content at the same index, which
                            // relies on the alignment kept above.
                            val type = checkRecoverTask(
                                forward.contents!![newIndex], peerI, needcheck
                            )
                            if (type.first == recovertype_need_send || type.first == recovertype_send_based_recover_time) {
                                forwardByForwardContent(forwardContent, peerI, type.second, index)
                            }
                        }
                    }
                }
            }
            // Reached after every peer has been served, in both the waiting and non-waiting paths.
            clearMap()
            delegate.onSuccess()
        } catch (e: Throwable) {
            // Failure here also clears the old transform messages, so a later resume check cannot
            // match them.
            clearMap()
            delegate.onFail(ForwardFailed.ForwardFailed_FileErr)
            Log.e(TAG, "transmit failed,e is " + e.message)
            e.printStackTrace()
        }

    }
}
