package ak.worker;

import ak.im.event.AttachSendProgressEvent;
import event.CloudKeyEvent;
import ak.im.event.OpResultHolder;
import ak.im.event.ToastEvent;
import ak.im.doc.CommonStrings;
import ak.im.doc.Md5Utils;
import ak.im.listener2.ProgressListener;
import ak.im.module.AKSessionBean;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.IMMessage;
import ak.im.module.TokenException;
import ak.im.module.UploadFileResult;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.UnstableChatManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.BitmapHelper;
import ak.im.utils.DateUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.ImageBlurUtil;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import app.handler.ExecutableTask;
import app.net2.ResponseCallback;
import app.res.AppContextHolder;
import app.res.StringIds;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;
import com.view.akcencrypt.api.AKCEncryptWrapper;

import io.reactivex.ObservableSource;
import io.reactivex.Observable;

import java.io.File;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

import observer.ResultObserver;

import transfer.FileTransferHelper;
import transfer.UploadParams;

import upload.UploadListener;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

/**
 * message is final and set once, and the flags and counters below are only reset on a qiniu token
 * failure, so one instance holds the state of one send. Subclasses supply execute() and the
 * encryption key info.
 */
public abstract class BaseSendMsgHandler implements ExecutableTask {

    private final static String TAG = "BaseSendMsgHandler";
    /**
     * Codes stored in AllUploadInfo.type. subscribeUpload switches on them to choose which
     * Attachment fields a result fills. The same switch also handles the literal codes 6, 7 and 8,
     * which getMessageUploadType and buildThumbUploadInfo assign to file, file-thumbnail and audio
     * uploads.
     */
    final int typeImage = 1;
    final int typeOther = 2;
    final int typeImageThumb = 3;
    final int typeVideo = 4;
    final int typeVideoThumb = 5;

    protected String sessionId = null;

    protected final ChatMessage message;
    /**
     * Sum of the sizes reported for main-file uploads. Thumbnail results are not added.
     * buildMsgStorage writes it under "size".
     */
    long totalUploadedSize = 0;
    /**
     * Set true by any cloud-path onNext, thumbnails included, and by a successful qiniu main
     * upload. uploadAllAttachments and uploadToQiniu read it to decide whether a thumbnail may
     * follow.
     */
    private boolean uploaded = false;
    Attachment attachment;
    Akeychat.GetSeaweedfsUploadTokenResponse seaweedfsToken = null;
    /**
     * Filled in encryptIfNeeded from the attachment's size string, or from the source file length
     * when that string is empty, unparsable or not positive. The typeOther, typeVideo, 6 and 8
     * results store it as the attachment size.
     */
    private long originLength;//原始文件 长度
    private long totalSize = 0;//缩略图和原文件 结合的长度
    private long completedSize = 0;//已完成上传的长度
    /**
     * Both sizes are set as a side effect of buildThumbUploadInfo. They are copied into the
     * thumbnail info and, in the qiniu path, onto the main attachment when positive.
     */
    private int thumbWidth = 0;
    private int thumbHeight = 0;
    /**
     * Non-null only for "file" messages. It goes to the encryption step, so encryption progress
     * events are posted only for those messages.
     */
    private final ProgressListener progressListener;
    /**
     * Maps an uploaded name to the key stored on the attachment. Seaweedfs stores the local file
     * name mapped to the returned fid, while aliyun and aws store the generated key mapped to
     * itself. Created lazily by the first upload helper that runs.
     */
    HashMap<String, String> uploadKeyMap;
    protected String uniqueId;
    /**
     * One callback is shared by every cloud-path upload of this handler. lastPercent suppresses
     * repeat events and is reset to 0 on success or failure, so the next upload starts reporting
     * from scratch.
     */
    private ResponseCallback<String> progressCallback = new ResponseCallback<String>() {
        int lastPercent = 0;

        @Override
        public void onLoading(long len, long total) {
            // Adds the second argument to the bytes already finished and divides by the larger of
            // totalSize and the first argument, which prevents a zero or undersized denominator.
            // Example: completedSize 800, second argument 100, totalSize 1000 and first argument
            // 200 give 900 * 100 / 1000 = 90.
            long currentTotal = completedSize + total;
            int percent = (int) (currentTotal * 100 / Math.max(totalSize, len));
            // An event is posted only when the integer percentage changes, so a transfer reports
            // at most about one event per percent step.
            if (lastPercent == percent)
                return;
            lastPercent = percent;
            AttachSendProgressEvent sendEvent = new AttachSendProgressEvent(AttachSendProgressEvent.STATE_UPLOAD,
                    percent, BaseSendMsgHandler.this.message);
            EventBusUtils.sendEvent(sendEvent);

        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            lastPercent = 0;
        }

        @Override
        public void onSuccess(Call<String> call, Response<String> response) {
            lastPercent = 0;
        }
    };
    private boolean uploadFinished = false;
    String uploadToken = null;
    private boolean waitConnection;
    protected final ProgressReportingHandler sendListener;
    String thumbFileName;
    String fileName;
    Message xmppMessage;
    int sendState;
    AKeyManager.AttachEncryptInfo keyInfo;

    /**
     * Builds a handler with no message and no listener. The upload paths dereference both, so an
     * instance made this way cannot run them.
     */
    BaseSendMsgHandler(boolean needWaitThreshold, String uniqueId) {
        this(needWaitThreshold, (ChatMessage) null, (ProgressReportingHandler) null, uniqueId);
    }

    /**
     * The unique id is taken from the message, or "" when the message is null.
     */
    BaseSendMsgHandler(boolean needWaitThreshold, ChatMessage toSendMessage,
                       ProgressReportingHandler sendListener) {
        this(needWaitThreshold, toSendMessage, sendListener, toSendMessage != null ? toSendMessage.getUniqueId() : "");
    }

    /**
     * message, sendListener and uniqueId are fixed here. attachment is copied from the message now
     * and refreshed in uploadAllAttachments when still null.
     */
    BaseSendMsgHandler(boolean needWaitThreshold, ChatMessage toSendMessage, ProgressReportingHandler sendListener, String uniqueId) {
        message = toSendMessage;
        if (message != null)
            attachment = toSendMessage.getAttachment();
        this.sendListener = sendListener;
        waitConnection = needWaitThreshold;

        // Only file messages get a listener that turns encryption progress into STATE_ENCRYPT
        // events. Every other type passes null to the encryption step.
        if(message != null && "file".equals(message.getType())) {
            progressListener = (current, main, percent) -> {
                postProgressEvent(current, main, percent);
            };
        }else{
            progressListener = null;
        }
        this.uniqueId = uniqueId;
    }

    @Override
    public abstract void execute();

    protected abstract AKeyManager.AttachEncryptInfo getKeyInfo();

    /**
     * Handles the result stream of a single cloud upload. A null observable only logs, which
     * leaves uploaded unchanged, so for the main file the caller then reports a send error.
     */
    private void subscribeUpload(Observable<UploadFileResult> observable, AllUploadInfo uploadInfo) {
        if(observable == null){
            Log.w(TAG,"observable is null");
            return;
        }
        observable.subscribe(new ResultObserver<UploadFileResult>() {
            @Override
            public void onComplete() {
                Log.i(TAG, "upload file finish");
            }

            @Override
            public void onError(Throwable e) {
                // Every error marks the message "error" and fires remindSendEventFinish. A
                // TokenException also passes its result to the listener through an OpResultHolder,
                // while any other error passes null.
                if(e != null) {
                    AkeyChatUtils.logException(e);
                }
                boolean flag = e instanceof TokenException;
                TokenException t = flag ? (TokenException) e : null;
                message.setStatus("error");
                MessageManager.remindSendEventFinish(message, t);
                if (flag) {
                    TokenException akEx = (TokenException) e;
                    OpResultHolder resultHolder = new OpResultHolder(akEx.mResult);
                    Log.w(TAG, "upload file failed:" + akEx.mResult.toString());
                    sendListener.onSentResult(message, resultHolder);
                } else {
                    sendListener.onSentResult(message, null);
                    Log.w(TAG, "upload file failed");
                }
            }

            @Override
            public void onNext(UploadFileResult result) {
                Log.i(TAG, "upload file success");
                // uploaded becomes true before the result is validated, so even a result rejected
                // just below counts as uploaded.
                uploaded = true;
                //handle this success.
                String key = result.getmName();
                long size = result.getmSize();
                // The result is dropped only when both checks fail. An empty key with a
                // non-negative size, or a negative size with a key, still proceeds.
                if (TextUtils.isEmpty(key) && size < 0) {
                    Log.w(TAG, "upload file failed1:" + result);
                    return;
                }
                // For servers whose configured cloud FS is neither aliyun nor aws, the returned
                // name is translated through uploadKeyMap. A name missing from the map yields a
                // null key.
                if (!"aliyun".equals(AppConfigManager.getInstance().getServer().getCloudFS()) &&
                        !"aws".equals(AppConfigManager.getInstance().getServer().getCloudFS())) {
                    key = uploadKeyMap.get(key);
                }
                if(AKCAppConfiguration.instance.canShowTest()) {
                    EventBusUtils.sendEvent(new CloudKeyEvent(key));
                }
                String fileUrl = result.getCompleteLink();
                try {
                    // Each case writes a different subset of Attachment fields. Main-file cases
                    // add the reported size to totalUploadedSize, and thumbnail cases call
                    // onThumbUploaded.
                    switch (uploadInfo.type) {
                        // typeOther is assigned to anti-shot images. The same key fills both the
                        // origin key and the main key, the origin size comes from originLength,
                        // and the size comes from the uploaded (possibly encrypted) length.
                        case typeOther: {
                            totalUploadedSize += size;
                            attachment.setOriginSize(Long.toString(originLength));
                            attachment.setOriginKey(key);
                            attachment.setKey(key);
                            attachment.setSize(Long.toString(uploadInfo.uploadLength));
                            attachment.setOriginFileUrl(fileUrl);
                            attachment.setFileUrl(fileUrl);
                            break;
                        }
                        // Setting completedSize to the main upload length makes later thumbnail
                        // progress in onLoading count from the end of the main file.
                        case typeImage: {
                            totalUploadedSize += size;
                            attachment.setKey(key);
                            attachment.setSize(Long.toString(uploadInfo.uploadLength));
                            completedSize = uploadInfo.uploadLength;
                            attachment.setOriginFileUrl(fileUrl);
                            attachment.setFileUrl(fileUrl);
                            break;
                        }
                        // All three thumbnail codes store the thumbnail key, the pixel size and
                        // the upload length before calling the hook.
                        case typeImageThumb:
                        case typeVideoThumb:
                        case 7:
                            attachment.setThumbKey(key);
                            attachment.setWidth(Integer.toString(uploadInfo.width));
                            attachment.setHeight(Integer.toString(uploadInfo.height));
                            attachment.setThumbSize(Long.toString(uploadInfo.uploadLength));
                            attachment.setThumbFileUrl(fileUrl);
                            onThumbUploaded();
                            break;
                        // The size recorded for video is originLength, the plaintext length, not
                        // the number of bytes uploaded.
                        case typeVideo:
                            totalUploadedSize += size;
                            attachment.setKey(key);
                            attachment.setOriginFileUrl(fileUrl);
                            attachment.setFileUrl(fileUrl);
                            attachment.setSize(Long.toString(originLength));
                            break;
                        // Code 6 is a file message. When it is not an image file and has no
                        // thumbnail key yet, no thumbnail upload will follow, so the hook fires
                        // here.
                        case 6:
                            totalUploadedSize += size;
                            attachment.setKey(key);
                            attachment.setSize(Long.toString(originLength));
                            attachment.setOriginFileUrl(fileUrl);
                            attachment.setFileUrl(fileUrl);
                            if (!message.isImageFile() && TextUtils.isEmpty(attachment.getThumbKey())) {
                                onThumbUploaded();
                            }
                            break;
                        // Code 8 is audio. The hook fires when no thumbnail file name was
                        // recorded.
                        case 8:
                            totalUploadedSize += size;
                            attachment.setKey(key);
                            attachment.setOriginFileUrl(fileUrl);
                            attachment.setFileUrl(fileUrl);
                            attachment.setSize(Long.toString(originLength));
                            if (TextUtils.isEmpty(thumbFileName)) {
                                onThumbUploaded();
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception ex) {
                    // A failure while filling the attachment marks the send as failed. Execution
                    // then continues to the temp-file cleanup below.
                    ex.printStackTrace();
                    Log.i(TAG, "handleUploadResult error is " + ex.getMessage());
                    message.setStatus("error");
                    MessageManager.remindSendEventFinish(message, null);
                    sendListener.onSentResult(message, null);
                }
                // Only a path ending in ".encr", which is the encrypted cache copy, is deleted, so
                // a plaintext source file is never removed here.
                String path = uploadInfo.file.getAbsolutePath();
                if (!TextUtils.isEmpty(path) && path.endsWith(".encr")) {
                    Log.i(TAG, "delet uploadInfo is " + path);
                    FileUtil.deleteFile(path);
                }
            }
        });
    }

    /**
     * Hook called once the upload result that completes the attachment has been applied. The
     * default does nothing.
     */
    protected void onThumbUploaded(){}

    /**
     * Ignores current and total and posts only the percentage as an encryption-stage progress
     * event.
     */
    private void postProgressEvent(long current, long total, int percent){
        AttachSendProgressEvent sendEvent = new AttachSendProgressEvent(AttachSendProgressEvent.STATE_ENCRYPT,
                percent, message);
        EventBusUtils.sendEvent(sendEvent);
    }

    /**
     * A null token response makes the flatMap mapper return null, and RxJava 2 turns that into a
     * NullPointerException delivered to subscribeUpload's onError, which marks the send as failed.
     */
    private ObservableSource uploadToAliyun(String realName, String with, AllUploadInfo info,
                                ResponseCallback<String> progressCallback,
                                Akeychat.GetAliyunfsUploadTokenResponse result) throws Exception {
        Log.i(TAG, "we get result:" + result + ",realName:" + realName + ",with:" + with);
        if (result == null)
            return null;
        if (uploadKeyMap == null)
            uploadKeyMap = new HashMap<>();
        // The key maps to itself, so subscribeUpload's translation, when applied, leaves the key
        // unchanged.
        uploadKeyMap.put(realName, realName);
        return FileUtil.uploadFileToAliyunfs(result.getUploadUrl(), realName, info.file, progressCallback);
    }

    private ObservableSource uploadToSeaweedfs(AllUploadInfo uploadInfo,
                                   ResponseCallback<String> progressCallback,
                                   Akeychat.GetSeaweedfsUploadTokenResponse result) throws Exception {
        Log.i(TAG, "we get result:" + result + ",qiniu:" + uploadInfo.cloudKey);
        if (result == null)
            return null;
        if (uploadKeyMap == null)
            uploadKeyMap = new HashMap<>();
        // The map is keyed by the local file name, so the translation in subscribeUpload finds the
        // fid only when the result's name equals that file name.
        uploadKeyMap.put(uploadInfo.file.getName(), result.getFid());
        return FileUtil.uploadFileToSeaweedSF(result, uploadInfo.file, progressCallback,
                AppConfigManager.getInstance().getAccessToken());

    }

    /**
     * AWS reuses the same PUT helper as aliyun, only with the URL from the S3 resource response.
     */
    private ObservableSource uploadToAws(String realName, AllUploadInfo info,
                             ResponseCallback<String> progressCallback,
                             Akeychat.GetAWSUploadUrlResponse result) throws Exception {
        Log.i(TAG, "we get result:" + result);
        if (result == null)
            return null;
        if (uploadKeyMap == null)
            uploadKeyMap = new HashMap<>();
        uploadKeyMap.put(realName, realName);
        return FileUtil.uploadFileToAliyunfs(result.getUploadUrl(), realName, info.file, progressCallback);
    }

    /**
     * True only for image messages to the peer whose user name is "customerservice". Such uploads
     * get a ".png" suffix on their keys.
     */
    private boolean isCustomerServiceImage(ChatMessage message) {
        return "customerservice".equals(UserManager.getInstance().getUserNameByJid(message.getWith()))
                && "image".equals(message.getType());
    }

    /**
     * The key is generated before the resource request because the same key is both sent in that
     * request and used for the PUT. The size sent is that of the file actually uploaded, which is
     * the encrypted copy when encryption ran.
     */
    Observable<UploadFileResult> getAliyunUploadResource(String with, AllUploadInfo allUploadInfo, ResponseCallback<String> progressCallback) {
        //这个在里面提前把 realKey 组织出来,主要用于上传
        String keyName = allUploadInfo.file.getName();
        String fileSuffix = "";
        if (isCustomerServiceImage(message)) {
            fileSuffix = ".png";
        }
        String realKey = FileUtil.getRandomFileNameForAliyun(keyName) + fileSuffix;
        Akeychat.RecordType recordType = Akeychat.RecordType.Chat;
        Akeychat.ChatType chatType = allUploadInfo.chatType;
        long fileSize = allUploadInfo.file.length();
        int attType = (message.getAttachment() != null) ? message.getAttachment().getAttType() : -1;
        return FileUtil.getAliyunFsUploadResource(realKey,
                3600000L,
                "PUT",
                recordType,
                with,
                chatType,
                fileSize, attType)
                .flatMap(aLong -> uploadToAliyun(realKey, with, allUploadInfo, progressCallback, aLong));
    }

    /**
     * Relies on sessionId, which uploadAllAttachments sets first. A missing attachment or any
     * other failure while reading the type leaves attType at -1.
     */
    Observable<UploadFileResult> getDefaultUploadResource(AllUploadInfo uploadInfo, ResponseCallback<String> progressCallback) {
        int attType = -1;
        try {
            attType = message.getAttachment().getAttType();
        } catch (Exception ex) {
        }
        // The upload length is the size of the possibly encrypted file, not the plaintext size.
        return FileUtil.getUploadResource(sessionId, uploadInfo.uploadLength, uploadInfo.chatType, attType)
                .flatMap(aLong -> uploadToSeaweedfs(uploadInfo, progressCallback, aLong));
    }

    /**
     * Same key and parameter preparation as the aliyun path, but the request goes to the S3
     * resource endpoint.
     */
    Observable<UploadFileResult> getAwsUploadResource(String with, AllUploadInfo allUploadInfo, ResponseCallback<String> progressCallback) {
        //这个在里面提前把 realKey 组织出来,主要用于上传
        String keyName = allUploadInfo.file.getName();
        String fileSuffix = "";
        if (isCustomerServiceImage(message)) {
            fileSuffix = ".png";
        }
        String realKey = FileUtil.getRandomFileNameForAliyun(keyName) + fileSuffix;
        Akeychat.RecordType recordType = Akeychat.RecordType.Chat;
        Akeychat.ChatType chatType = allUploadInfo.chatType;
        long fileSize = allUploadInfo.file.length();
        int attType = (message.getAttachment() != null) ? message.getAttachment().getAttType() : -1;
        return FileUtil.getS3UploadResource(realKey,
                3600000L,
                "PUT",
                recordType,
                with,
                chatType,
                fileSize, attType)
                .flatMap(aLong -> uploadToAws(realKey, allUploadInfo, progressCallback, aLong));
    }

    /**
     * Complete means a thumbnail key, at least one of key or origin key, and a base64 file secret
     * are all non-empty. Example: key "k", empty origin key, thumbnail key "t" and a non-empty
     * secret give true.
     */
    protected boolean isAttachmentComplete() {
        Attachment a = message.getAttachment();
        if (a == null)
            return false;
        String thumbKey = a.getThumbKey();
        String key = a.getKey();
        String originKey = a.getOriginKey();
        String secretKey = a.getFileKeyBase64();
        return !TextUtils.isEmpty(thumbKey) && (!TextUtils.isEmpty(key) || !TextUtils.isEmpty(originKey)) && !TextUtils.isEmpty(secretKey);
    }

    /**
     * A read-only session returns true at once. Otherwise all six conditions must hold: the peer
     * is not the assistant and not the user, the attachment is not an emoticon, the session's read
     * status is on, the message is a video or image or a previewable file, the read-only file-name
     * rule allows it, and the peer is not a bot or channel.
     */
    protected boolean canSendDirectly(Attachment attachment, ChatMessage message) {
        if (AppConfigManager.getInstance().isOnlyReadSession()) {
            Log.i(TAG, "force read send");
            return true;
        }
        boolean flag1 = !AkeyChatUtils.isAKeyAssistant(message.getWith())
                && !UserManager.getInstance().isUserMebyJID(message.getWith());
        boolean flag2 = !attachment.isEmoticon();
        boolean flag3 = SessionManager.getInstance().getReadStatusByWith(message.getWith());
        boolean flag4 = "video".equals(message.getType()) || "image".equals(message.getType())
                || FileUtil.judgeCanReviewByFileName(attachment.getFilename(),
                "directory".equals(attachment.getAkcType()));
        boolean flag5 = AppConfigManager.getInstance().judgeOnlyReadByFileName(attachment.getFilename(),
                "directory".equals(attachment.getAkcType()), message);
        boolean flag6 = !UserManager.getInstance().isBotOrChannel(message.getWith());
        Log.i(TAG, "judgeIsSendWithOnlyReadStatus " + flag1 + "*"
                + flag2 + "*" + flag3 + "*" + flag4 + "*" + flag5 + "*" + flag6);
        return flag1 && flag2 && flag3 && flag4 && flag5 && flag6;
    }

    /**
     * Uses the uniqueId given to the constructor, which can differ from the message's own id when
     * the four-argument constructor was used.
     */
    protected void removeTransformEntry() {
        MessageManager.getInstance().removeFromTransformTable(uniqueId);
    }

    void markSendError() {
        message.setStatus("error");
        sendListener.onSentResult(message, null);
    }

    /**
     * Polls the XMPP connection once a second and gives up after ten completed sleeps, about ten
     * seconds, without telling the caller whether it connected. An interrupted sleep is not
     * counted, so interrupts lengthen the wait.
     */
    void waitForConnection() {
        if (waitConnection) {
            int count = 0;
            while (!XMPPConnectionManager.ConnectionState.getInstance().getConnection().isConnected()) {
                Log.d(TAG, "xmpp disConnected ");
                try {
                    Thread.sleep(1000);
                    ++count;
                    if (count == 10)
                        return;
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Only image messages whose source is a GIF are retagged as "image/gif".
     */
    void markGifAttachment() {
        if (attachment == null) {
            Log.w(TAG, "attachment is null");
            return;
        }
        if ("image".equals(message.getType()) && BitmapHelper.isGifImage(attachment.getSrcUri())) {
            attachment.setAkcType("image/gif");
        }
    }

    /**
     * "aliyun" and "aws" use their own paths, and any other value falls back to the seaweedfs
     * resource request. The aliyun and aws paths are given the peer's user name, not its full JID.
     */
    Observable<UploadFileResult> getUploadResource(AllUploadInfo info, String attachCloudType) {
        Observable<UploadFileResult> observable2;
        if ("aliyun".equals(attachCloudType)) {
            observable2 = getAliyunUploadResource(UserManager.getInstance().getUserNameByJid(message.getWith()), info, progressCallback);
        } else if ("aws".equals(attachCloudType)) {
            observable2 = getAwsUploadResource(UserManager.getInstance().getUserNameByJid(message.getWith()), info, progressCallback);
        } else {
            observable2 = getDefaultUploadResource(info, progressCallback);
        }
        return observable2;
    }

    /**
     * Prepares the thumbnail for video, file and image messages, updating thumbFileName,
     * thumbWidth, thumbHeight and possibly the attachment's thumb URI along the way. It returns
     * null when no thumbnail file can be produced, and the send then continues without one. Any
     * other message type keeps the stored thumb URI and a type of -1.
     */
    AllUploadInfo buildThumbUploadInfo(String msgType, String key, Akeychat.ChatType chatType) {
        AllUploadInfo infoForThumb = null;
        int thumbType = -1;
        Attachment attachment = message.getAttachment();
        if (attachment == null) {
            Log.i(TAG, "getAllUploadInfoForThumb attachment is null");
            return null;
        }
        String thumbUri = attachment.getThumbUri();
        if ("video".equals(msgType)) {
            // Drops the five characters of ".decr", so "/c/v.jpg.decr" becomes "/c/v.jpg".
            if (thumbUri.endsWith(".decr")) {
                thumbUri = thumbUri.substring(0, thumbUri.length() - 5);
            }
            thumbFileName = FileUtil.getFileNameByPath(thumbUri);
            thumbWidth = message.getAttachment().getWidth();
            thumbHeight = message.getAttachment().getHeight();
            // Falls back to decoding the thumbnail file when the attachment carries no positive
            // size.
            if (thumbWidth <= 0 || thumbHeight <= 0) {
                Bitmap bitmap = FileUtil.readBitmapFromLocalFile(thumbUri);
                if (bitmap != null) {
                    thumbWidth = bitmap.getWidth();
                    thumbHeight = bitmap.getHeight();
                    bitmap.recycle();
                }
            }
            thumbType = typeVideoThumb;
        } else if ("file".equals(msgType) && (message.isImageFile() ||
                !TextUtils.isEmpty(attachment.getThumbKey()))) {
            // Only image files, or files that already carry a thumbnail key, take this branch.
            thumbFileName = FileUtil.getFileNameByPath(thumbUri);
            if (!FileUtil.checkPathValid(thumbUri)) {
                String srcUri = message.getAttachment().getSrcUri();
                // The cache path is built from fileName, which uploadAllAttachments assigns just
                // before calling this method.
                String pathname = FileUtil.getGlobalCachePath() + fileName;
                thumbUri = AkeyChatUtils.generateThumbnailPath(pathname);
                Bitmap bitmap = FileUtil.readBitmapFromLocalFile(srcUri);
                // When the source cannot be decoded, the message is demoted to a non-image file
                // with no thumbnail. Result code 6 then fires onThumbUploaded right after the main
                // upload.
                if (bitmap == null) {
                    message.setImageFile(false);
                    message.getAttachment().setThumbUri(CommonStrings.getEmptyString());
                    Log.i(TAG, "readBitmapFromLocalFile failed");
                    return null;
                }
                int[] scaledSize = AkeyChatUtils.calculateScaledSize(bitmap.getWidth(),
                        bitmap.getHeight());
                Bitmap smallBitmap = BitmapHelper.zoomBitmap(bitmap, scaledSize[0], scaledSize[1]);
                thumbFileName = FileUtil.getFileNameByPath(thumbUri);
                thumbWidth = smallBitmap.getWidth();
                thumbHeight = smallBitmap.getHeight();
                try {
                    BitmapHelper.saveImage(smallBitmap, thumbUri);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A toast is shown only when the storage check passes. It says the media file
                    // is missing when the source no longer exists, and that storage is full
                    // otherwise.
                    if (FileUtil.checkSdcardCapability()) {
                        EventBusUtils.sendEvent(ToastEvent.newToastEvent(
                                (!new File(message.getAttachment().getSrcUri()).exists()) ?
                                        StringIds.media_file_does_not :
                                        StringIds.sdcard_full_your_msg_can_not_display));
                    }
                    Log.i(TAG, "saveImage failed");
                    return null;
                }
                message.getAttachment().setThumbUri(thumbUri);
            } else {
                thumbWidth = message.getAttachment().getWidth();
                thumbHeight = message.getAttachment().getHeight();
            }
            thumbType = 7;
        } else if ("image".equals(msgType)) {
            Bitmap bitmap;
            // Anti-shot images get a scaled, blurred copy of the origin, saved beside it with a
            // ".thumb" suffix. The recorded size is that of the original bitmap, taken before
            // scaling.
            if (message.getAttachment().getAntiShot() == 1) {
                thumbUri = message.getAttachment().getOriginUri() + ".thumb";
                bitmap = FileUtil.readBitmapFromLocalFile(message.getAttachment().getOriginUri());
                if (bitmap == null) {
                    Log.w(TAG, "original bitmap is null");
                    return null;
                }
                thumbWidth = bitmap.getWidth();
                thumbHeight = bitmap.getHeight();
                int[] scaledSize = AkeyChatUtils.calculateScaledSize(bitmap.getWidth(),
                        bitmap.getHeight());
                bitmap = BitmapHelper.zoomBitmap(bitmap, scaledSize[0], scaledSize[1]);
                bitmap = ImageBlurUtil.doBlur(bitmap, 40, false);
            } else {
                // An existing cached thumbnail is reused. It is decoded, and saved back below,
                // only when the attachment has no positive size.
                thumbUri = AkeyChatUtils.generateThumbnailPath(message.getAttachment().getSrcUri());
                boolean pathValid = FileUtil.checkPathValid(thumbUri);
                bitmap = null;
                if (pathValid) {//文件存在的情况下，从缓存目录重新取。
                    thumbWidth = message.getAttachment().getWidth();
                    thumbHeight = message.getAttachment().getHeight();
                    if (thumbWidth <= 0 || thumbHeight <= 0) {
                        bitmap = FileUtil.readBitmapFromLocalFile(thumbUri);
                    }
                } else {
                    // Without a cached thumbnail, one is made by scaling the source, and the
                    // recorded size is the scaled size.
                    bitmap = FileUtil.readBitmapFromLocalFile(message.getAttachment().getSrcUri());
                    if (bitmap == null) {
                        Log.w(TAG, "thumb nail is null");
                        return null;
                    }
                    int[] scaledSize = AkeyChatUtils.calculateScaledSize(bitmap.getWidth(),
                            bitmap.getHeight());
                    bitmap = BitmapHelper.zoomBitmap(bitmap, scaledSize[0], scaledSize[1]);
                    thumbWidth = bitmap.getWidth();
                    thumbHeight = bitmap.getHeight();
                }
            }
            thumbFileName = FileUtil.getFileNameByPath(thumbUri);
            // Unlike the file branch, a save failure here does not return. The existence check
            // below decides whether a thumbnail is uploaded.
            if (bitmap != null) {
                try {
                    BitmapHelper.saveImage(bitmap, thumbUri);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (FileUtil.checkSdcardCapability()) {
                        EventBusUtils.sendEvent(ToastEvent.newToastEvent(
                                (!new File(message.getAttachment().getSrcUri()).exists()) ?
                                        StringIds.media_file_does_not :
                                        StringIds.sdcard_full_your_msg_can_not_display));
                    }
                }
            }
            Log.i(TAG, "thumbUri is " + thumbUri);
            message.getAttachment().setThumbUri(thumbUri);
            thumbType = typeImageThumb;
        }
        // This check is the final gate for every branch. A thumbnail URI that does not point at an
        // existing file means no thumbnail upload.
        boolean thumbExist = FileUtil.isFileExist(thumbUri);
        if (!thumbExist) {
            Log.i(TAG, "thumbUri is not exist");
            return null;
        }

        // The thumbnail goes through the same encryption and key naming as the main file but gets
        // its own random cloud key.
        infoForThumb = buildUploadInfo(key, progressListener, thumbUri, chatType, true,
                isCustomerServiceImage(message));
        infoForThumb.type = thumbType;
        infoForThumb.width = thumbWidth;
        infoForThumb.height = thumbHeight;
        Log.i(TAG, "getAllUploadInfoForThumb finish");
        return infoForThumb;
    }

    /**
     * Hook run before each qiniu upload. Throwing TokenException marks the send as failed and
     * skips the transfer.
     */
    protected void onUploadFile(String sessionId, long originLen) throws TokenException {
    }

    /**
     * Runs the whole send synchronously on the calling thread: it resolves the session, prepares
     * and encrypts the main file and the thumbnail, then uploads main first and thumbnail second.
     * An IllegalStateException from encryption is not caught here.
     */
    void uploadAllAttachments(String name, Akeychat.ChatType chatType, String attachCloudType) {
        Log.i(TAG, "handleAllAttachUpload type is " + attachCloudType);
        if (attachment == null)
            attachment = message.getAttachment();
        // Without a stored session, the id is derived from the peer's JID local part and the
        // user's own name.
        AKSessionBean sessionBean = SessionManager.getInstance().getAKSession(message.getWith());
        if (sessionBean != null) {
            sessionId = sessionBean.getSessionId();
        } else {
            String username = AppConfigManager.getInstance().getUsername();
            sessionId = StringUtils2.getSessionIdByName(message.getWith().split("@")[0], username);
        }
        // Anti-shot images upload their origin file, and every other message uploads its source
        // URI.
        String pathname = getSourceUri();
        String key = name;
        final AllUploadInfo mainInfo = buildUploadInfo(key, progressListener, pathname,
                chatType, false, isCustomerServiceImage(message));
        // Types other than image, video, file and audio give -1 and end the send as an error.
        int messageType = getMessageUploadType();
        if (messageType == -1) {
            Log.i(TAG, "other message type");
            message.setStatus("error");
            sendListener.onSentResult(message, null);
            return;
        }
        mainInfo.type = messageType;
        // fileName must be set before buildThumbUploadInfo, whose file branch builds a cache path
        // from it.
        fileName = FileUtil.getFileNameByPath(pathname);
        AllUploadInfo thumbInfo = buildThumbUploadInfo(message.getType(), key, chatType);
        Log.i(TAG, "infoForThumb is " + thumbInfo);
        //数据准备就绪
        long startT = SystemClock.uptimeMillis();
        // 总大小只是粗略估计：原文件与缩略图上传长度之和。
        totalSize = mainInfo.uploadLength + (thumbInfo == null ? 0 : thumbInfo.uploadLength);
        // Main file, then thumbnail, using the same shared callback. completedSize is set to the
        // main length so thumbnail progress continues from there.
        if ("seaweedfs".equals(attachCloudType) ||
            "aliyun".equals(attachCloudType) ||
            "aws".equals(attachCloudType)) {
             Observable<UploadFileResult> uploadFileResultObservable2 = getUploadResource(mainInfo, attachCloudType);
             subscribeUpload(uploadFileResultObservable2, mainInfo);
             completedSize = mainInfo.uploadLength;
             // uploaded is read right after subscribe returns, so it is true here only if onNext
             // already ran during the subscribe call on this thread.
             if (!uploaded) {
                 Log.w(TAG, "upload original failed");
                 message.setStatus("error");
                 sendListener.onSentResult(message, null);
                 return;
             }
             if (thumbInfo != null) {
                 uploadFileResultObservable2 = getUploadResource(thumbInfo, attachCloudType);
                 subscribeUpload(uploadFileResultObservable2, thumbInfo);
             }
        } else if ("qiniu".equals(attachCloudType)) {
            // The thumbnail call blocks until a callback of the main upload sets uploadFinished,
            // then runs only if the main upload succeeded.
            uploadToQiniu(mainInfo, false);
            if (thumbInfo != null) {
                uploadToQiniu(thumbInfo, true);
            }
        }
    }

    /**
     * With resume, the existing storage JSON is kept and only orig_msg_id is filled in when it is
     * empty. Example: {"orig_msg_id":""} gets the message's unique id. Either way the JSON is
     * saved on the message and attached as the storage property.
     */
    void buildMsgStorage(Message msg, String type, boolean resume) {
        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
        String str = "";
        if (resume) {
            com.alibaba.fastjson.JSONObject orig = JSON.parseObject(message.getMsgStorage());
            str = orig.getString("orig_msg_id");
            str = TextUtils.isEmpty(str) ? message.getUniqueId() : str;
            orig.put("orig_msg_id", str);
            str = orig.toJSONString();
            message.setMsgStorage(str);
            MessageManager.addProperty(msg, "message.prop.storage", str);
            return;
        }

        // keys and files are parallel arrays in the same order. An image gives keys [key,
        // thumbKey] and files [fileName, thumbFileName]. A file with a thumbnail key adds the
        // second pair, and any other type leaves both arrays empty.
        JSONArray keys = new JSONArray();
        JSONArray files = new JSONArray();
        if ("file".equals(type) || "audio".equals(type)) {
            keys.add(attachment.getKey());
            files.add(fileName);
            if ("file".equals(type) && !TextUtils.isEmpty(attachment.getThumbKey())) {
                keys.add(attachment.getThumbKey());
                files.add(thumbFileName);
            }
            // For encrypted file and audio messages, the file at the source URI plus ".encr" is
            // deleted.
            if ("encryption".equals(message.getSecurity())) {
                FileUtil.deleteFile(attachment.getSrcUri() + ".encr");
            }
        } else if ("image".equals(type) || "video".equals(type)) {
            keys.add(attachment.getKey());
            keys.add(attachment.getThumbKey());
            files.add(fileName);
            files.add(thumbFileName);
        }
        json.put("keys", keys);
        json.put("files", files);
        // size is totalUploadedSize, which counts main-file uploads only.
        json.put("size", totalUploadedSize);
        json.put("chattype", message.getChatType());
        json.put("with", message.getWith());
        json.put("src", UserManager.getInstance().getUserMe().getJID());
        json.put("orig_msg_id", message.getUniqueId());
        json.put("pre_msg_id", "");
        json.put("file_encrypt_ver", AppConfigManager.getInstance()
                .getServer().getFile_encrypt_ver());
        str = json.toJSONString();
        message.setMsgStorage(str);
        MessageManager.addProperty(msg, "message.prop.storage",
                str);
    }

    /**
     * A thumbnail call polls every 200 ms, with no timeout, until the main upload has ended in any
     * way. It then skips the thumbnail when the main upload did not succeed.
     */
    private void uploadToQiniu(final AllUploadInfo info, boolean thumbnail) {
        if (thumbnail && !uploadFinished) {
            while (!uploadFinished) {
                try {
                    Thread.sleep(200);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (info.thumb && !uploaded) {
            Log.i(TAG, "original failed ,drop thumb");
            return;
        }
        try {
            onUploadFile(sessionId, info.uploadLength);
        } catch (TokenException ex) {
            // Setting uploadFinished here releases a thumbnail call that may be waiting, and
            // uploaded=false makes it drop the thumbnail.
            uploadFinished = true;
            uploaded = false;
            message.setStatus("error");
            OpResultHolder resultHolder = new OpResultHolder(ex.mResult);
            MessageManager.remindSendEventFinish(message, ex);
            sendListener.onSentResult(message, resultHolder);
            return;
        }

        UploadParams uploadParams = new UploadParams();
        uploadParams.params = new HashMap<>();
        XMPPConnection xmppConnection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        Log.i(TAG, "dev upload file = " + info.uri.toString() + ",len:" + info.uploadLength + "," + info);
        // Sends the file at the info's URI under its cloudKey, using the current uploadToken
        // field.
        FileTransferHelper.putFile(AppContextHolder.get(), uploadToken, info.cloudKey, info.uri, uploadParams, new UploadListener() {
            @Override
            public void onFailure(Exception ex) {
                // uploadFinished is set first to release a waiting thumbnail call. The message is
                // marked failed only when it was not remotely destroyed and its stored status is
                // not already error, send_message or success.
                uploadFinished = true;
                if (!isRemoteDestroyed(message.getUniqueId())) {
                    Log.d(TAG, "we send file message failure,unique id is:" + message.getUniqueId() + ",isthumb" + info.thumb);
                    IMMessage remoteMsg = MessageManager.getInstance().getOneMessageByUniqueId(message.getUniqueId());
                    if (remoteMsg != null && !"error".equals(remoteMsg.getStatus()) &&
                            !"send_message".equals(remoteMsg.getStatus()) &&
                            !"success".equals(remoteMsg.getStatus())) {
                        message.setStatus("error");
                        sendListener.onSentResult(message, null);
                    }
                }
                if (ex != null) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onSuccess(JSONObject obj) {
                try {
                    IMMessage m = null;
                    // Unstable chats keep their messages in a separate manager, so the status
                    // check reads from there.
                    if ("unstable".equals(message.getChatType())) {
                        m = UnstableChatManager.getIntance().getUnstableMessageByUniqueID(message.getUniqueId());
                    } else {
                        m = MessageManager.getInstance().getOneMessageByUniqueId(message.getUniqueId());
                    }
                    // Because && binds tighter than ||, this means: no stored message, or a status
                    // that is none of inprogress, download or success. Example: a stored status of
                    // "error" ends the send here.
                    if (m == null || (!"inprogress".equals(m.getStatus()) &&
                            !"download".equals(m.getStatus())) &&
                            !"success".equals(m.getStatus())) {
                        uploadFinished = true;
                        Log.d(TAG, "message is null or message status is not progress in success:" +
                                ((m == null) ? "null" : m.getStatus()));
                        markSendError();
                        return;
                    }
                    Log.i(TAG, "check current thread:" + Thread.currentThread().getName() + ",is ui-thread:" + (Thread.currentThread() == Looper.getMainLooper().getThread()));
                    if (isRemoteDestroyed(message.getUniqueId())) {
                        uploadFinished = true;
                        return;
                    }
                    Log.i("devtest", "resp is " + obj.toString());
                    Attachment attach = Attachment.loads(obj);
                    if (attach == null) {
                        uploadFinished = true;
                        Log.w(TAG, "attach is null");
                        markSendError();
                        return;
                    }

                    // A malformed size throws into the outer catch, which only sets
                    // uploadFinished. The message status is left unchanged and uploaded stays
                    // false.
                    long size = Long.parseLong(attach.getSize());
                    // A thumbnail adds its size to completedSize. A main upload resets
                    // completedSize to its own size and adds to totalUploadedSize.
                    if (info.thumb) {
                        completedSize += size;
                    } else {
                        totalUploadedSize += size;
                        completedSize = size;
                    }

                    Attachment sendAttach = message.getAttachment();
                    if (!info.thumb) {//file上传后得到的处理
                        // For anti-shot images the main upload is stored as the origin, and the
                        // blurred thumbnail becomes the main key in the thumbnail branch below.
                        if (sendAttach.getAntiShot() == 1) {
                            sendAttach.setOriginKey(attach.getKey());
                            sendAttach.setOriginFileUrl(FileUtil.getDownloadUrlByKey(attach.getKey()));
                            if (info.encrypted) {
                                sendAttach.setOriginSize(String.valueOf(info.originLength));
                            } else {
                                sendAttach.setOriginSize(attach.getSize());
                            }
                        } else {
                            sendAttach.setKey(attach.getKey());
                            sendAttach.setFileUrl(FileUtil.getDownloadUrlByKey(attach.getKey()));
                        }
                        sendAttach.setHash(attach.getHash());

                        sendAttach.setMimeType(attach.getMimeType());
                        // These are the thumbnail sizes computed before the upload began, copied
                        // onto the main attachment.
                        if (thumbWidth > 0) {
                            sendAttach.setWidth(Integer.toString(thumbWidth));
                        }
                        if (thumbHeight > 0) {
                            sendAttach.setHeight(Integer.toString(thumbHeight));
                        }
                        // Encrypted uploads report the plaintext length, not the encrypted size
                        // the server returned.
                        if (info.encrypted)
                            sendAttach.setSize(String.valueOf(info.originLength));
                        else
                            sendAttach.setSize(attach.getSize());
                    } else {//缩略图上传后得到的处理
                        sendAttach.setThumbFileUrl(FileUtil.getDownloadUrlByKey(attach.getKey()));
                        if (sendAttach.getAntiShot() == 1) {
                            sendAttach.setKey(attach.getKey());
                            sendAttach.setThumbKey(attach.getKey());
                            sendAttach.setFileUrl(FileUtil.getDownloadUrlByKey(attach.getKey()));
                            if (info.encrypted) {
                                sendAttach.setThumbSize(String.valueOf(info.originLength));
                            } else {
                                sendAttach.setThumbSize(attach.getSize());
                            }
                        } else {
                            sendAttach.setThumbHash(attach.getHash());
                            sendAttach.setThumbKey(attach.getKey());
                            if (info.encrypted) {
                                sendAttach.setThumbSize(String.valueOf(info.originLength));
                            } else {
                                sendAttach.setThumbSize(attach.getSize());
                            }
                        }
                        // The listener hears of success only after the thumbnail upload, not after
                        // the main file alone.
                        sendListener.onSentResult(message, null);
                    }
                    String messageType = message.getType();
                    // The hook fires after the thumbnail for video, image and image-file messages,
                    // after the single upload for audio, and after any upload of a non-image file.
                    if (("video".equals(messageType) && info.thumb) ||
                            ("image".equals(messageType) && info.thumb) ||
                            "audio".equals(messageType) ||
                            ("file".equals(messageType) && !message.isImageFile()) ||
                            ("file".equals(messageType) && message.isImageFile() && info.thumb)) {
                        onThumbUploaded();
                    }
                    uploadFinished = true;
                    // Only the main upload sets uploaded, which is what a waiting thumbnail call
                    // checks.
                    if (!info.thumb)
                        uploaded = true;
                    // Removes the encrypted cache copy once it has been uploaded.
                    String path = info.uri.toString();
                    if (!TextUtils.isEmpty(path) && path.endsWith(".encr")) {
                        Log.i(TAG, "delet uploadInfo is " + path);
                        FileUtil.deleteFile(path);
                    }

                } catch (Exception e) {
                    uploadFinished = true;
                }

            }

            @Override
            public void onProcess(long already, long total) {
                Log.i(TAG, "check current:" + already + ",total:" + total + ",all total:" + totalSize + ",all cur:" + completedSize + "**" + message.getUniqueId());
                // A lost or unauthenticated connection calls this listener's own onFailure, which
                // marks the message failed.
                if (xmppConnection == null || !xmppConnection.isConnected() || !xmppConnection.isAuthenticated()) {
                    onFailure(null);
                    return;
                }
                // Thumbnail progress is offset by the bytes already finished and capped at
                // totalSize. Example: totalSize 1200 and completedSize 1000 give 1150 for 150
                // bytes, and 1300 capped to 1200 for 300.
                long countAll = info.thumb ? (completedSize + already) : already;
                countAll = Math.min(countAll, totalSize);
                sendListener.reportProgress(countAll, totalSize, message);
            }
        });
    }

    //消息已被远程销毁时更新状态并回调，调用方需要提前退出。
    private boolean isRemoteDestroyed(String uniqueId) {
        // When the stored copy is "on_destroy", both the stored read status and this message are
        // updated and the listener is notified before returning true.
        IMMessage remoteMessage = MessageManager.getInstance().getOneMessageByUniqueId(uniqueId);
        if (remoteMessage != null && uniqueId.equals(remoteMessage.getUniqueId()) &&
                "on_destroy".equals(remoteMessage.getStatus())) {
            Log.d(TAG, "we remote destroy this message,unique id is:" + remoteMessage.getUniqueId());
            MessageManager.getInstance().updateReadStatusByUniqueId(uniqueId, "remote_destory_status");
            message.setReadStatus("remote_destory_status");
            message.setStatus("on_destroy");
            sendListener.onSentResult(message, null);
            return true;
        }
        //没有找到消息时不认为远程消息销毁了；找到的消息 unique id 为空时返回 true。
        return remoteMessage == null || remoteMessage.getUniqueId() != null ? false : true;
    }

    /**
     * Returns the path to upload: an encrypted ".encr" cache copy, a temp copy of a vault file, or
     * the path unchanged. It also sets originLength and may set the cloud key of the given
     * AllUploadInfo.
     */
    private String encryptIfNeeded(String path, ProgressListener listener, Object info, String key) {

        //step 1:获取真实路径
        File fileObj = null;
        if (FileUtil.checkPathValid(path)) {
            fileObj = new File(path);
        } else {//无效路径按 Uri 解析，取 encoded path
            Uri contentUri = Uri.parse(path);
            fileObj = new File(contentUri.getEncodedPath());
        }
        //step 2:检查是否是加密
        String privatePath = fileObj.getAbsolutePath();
        // Vault paths are passed to encryption as given, while other paths use the resolved
        // absolute file path.
        String privateSrc = FileUtil.isVaultPath(path) ? path : privatePath;
        boolean encrypt = false;
        if (message != null) {
            String encryptType = message.getSecurity();
            // Any security value other than "plain" triggers encryption.
            encrypt = !encryptType.equals("plain");
            if (message.getAttachment() != null) {
                String len = message.getAttachment().getSize();
                if (!TextUtils.isEmpty(len)) {
                    try {
                        originLength = Long.parseLong(len);
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        // Once the field is positive it is not replaced by a file length, so when the attachment
        // has no size, the thumbnail's call keeps the main file's length.
        if (originLength <= 0) {
            originLength = fileObj.length();
        }
        if (encrypt) {
            AKeyManager.AttachEncryptInfo info2 = getKeyInfo();
            // Encryption without key info throws, which ends uploadAllAttachments before any
            // upload is attempted.
            if (info2 == null) {
                throw new IllegalStateException("null info do not upload");
            }
            Log.i(TAG, "encryption the file " + privateSrc + " start on " + DateUtils.getCurDateStr() + ",file is exist:" + FileUtil.isFileExist(privateSrc));
            // The output goes to the global cache under the source name plus ".encr", so "a.jpg"
            // becomes "<cache>a.jpg.encr".
            path = FileUtil.getGlobalCachePath() + fileObj.getName() + ".encr";
            boolean ret = false;
            boolean isUseNewEncryptFile = AppConfigManager.getInstance().isUseNewEncryptFile();
            // The new scheme derives key and IV together from messageMF with HKDF, while the old
            // scheme uses the stored messageKey and messageIV directly.
            if(isUseNewEncryptFile) {
                int key_len = AKCEncryptWrapper.getInstance().NativeEncryptKeyLen();
                int iv_len = AKCEncryptWrapper.getInstance().NativeEncryptIvLen();
                byte[] key1 = AKCEncryptWrapper.getInstance().NativeHKDF(info2.messageMF, key_len + iv_len);
                Log.d("dev", "new key1 is " + key1);
                byte[] aes_key = new byte[key_len];
                byte[] aes_iv = new byte[iv_len];
                // 派生的字节前半部分为 key，其余为 iv
                for (int i = 0; i < key1.length; i++) {
                    // The byte at index key_len lands at aes_iv[0], so the two arrays exactly
                    // partition the derived bytes.
                    if (i < key_len) {
                        aes_key[i] = key1[i];
                    } else {
                        aes_iv[i - key_len] = key1[i];
                    }
                }
                ret = AKeyManager.getInstance().newEncryptFile(privateSrc, path, aes_key, aes_iv, listener);
            }else{
                ret = AKeyManager.getInstance().newEncryptFile(privateSrc, path, info2.messageKey, info2.messageIV, listener);
            }
            if (!TextUtils.isEmpty(key)) {
                String encrKey = key + ".encr";
                if (info instanceof AllUploadInfo) {
                    AllUploadInfo trip = (AllUploadInfo) info;
                    trip.cloudKey = encrKey;
                }
            }
            Log.i(TAG, "encryption the file " + privateSrc+" end on "+DateUtils.getCurDateStr() + ",newEncryptFile is success:" + ret);
            // The ".encr" path is returned whether or not encryption succeeded, and a missing
            // output is only logged.
            if (!FileUtil.isFileExist(path))
                Log.i(TAG, "encryption the file failed ,path is " + path);
        }else if(FileUtil.isVaultPath(path) && FileUtil.isFileExist(path)) {//保险箱的文件拷贝到临时文件
            // When the vault copy fails, the vault path itself is returned.
            File encrFile = FileUtil.copyVaultFileToTemp(path);
            if (encrFile != null && encrFile.exists()) {
                path = encrFile.getAbsolutePath();
            }
        }
        return path;
    }


    /**
     * The cloud key is base + "_" + md5 + an optional ".png", for example "abc_<md5>.png". The md5
     * covers the current nanoTime and the file name, so the main and thumbnail uploads built from
     * the same base get different keys.
     */
    private AllUploadInfo buildUploadInfo(String base, final ProgressListener listener, String pathname, Akeychat.ChatType chatType, boolean thumb, boolean isPng) {
        AllUploadInfo tr = new AllUploadInfo();
        StringBuilder build = new StringBuilder();
        File uploadFile = new File(pathname);
        String fileName = uploadFile.getName();
        String md5 = Md5Utils.MD5Encode(System.nanoTime() + "_" + fileName);
        fileName = build.append(base).append("_").append(md5).append(isPng ? ".png" : "").toString();
        // Encryption runs here, synchronously, before any upload request is made.
        String uploadPath = encryptIfNeeded(pathname, listener, tr, fileName);
        uploadFile = new File(uploadPath);
        // The original length is read from the source file, resolved as in encryptIfNeeded. The
        // upload length is read from the file that is actually uploaded, which is the encrypted
        // copy when encryption ran.
        tr.originLength = FileUtil.checkPathValid(pathname) ? new File(pathname).length()
                : new File(Uri.parse(pathname).getEncodedPath()).length();
        tr.file = uploadFile;
        tr.uploadLength = uploadFile.length();
        tr.chatType = chatType;
        tr.absolutePath = pathname;
        tr.thumb = thumb;
        // Uses the same "plain" test as encryptIfNeeded, so this flag matches whether an encrypted
        // copy was produced.
        tr.encrypted = !message.getSecurity().equals("plain");
        Uri uri = Uri.parse(uploadPath);
        tr.uri = uri;
        tr.cloudKey = fileName;
        Log.i(TAG, "getAllUploadInfo path is " + tr);
        return tr;
    }

    /**
     * Maps the message type to an upload code: anti-shot images to typeOther, other images to
     * typeImage, video to typeVideo, file to 6, audio to 8, and anything else to -1.
     */
    private int getMessageUploadType() {
        String type = message.getType();
        int messageType = -1;
        switch (type) {
            case "image":
                int antiShot = message.getAttachment().getAntiShot();
                if (antiShot == 1) {
                    messageType = typeOther;
                } else {
                    messageType = typeImage;
                }
                break;
            case "video":
                messageType = typeVideo;
                break;
            case "file":
                messageType = 6;
                break;
            case "audio":
                messageType = 8;
            default:
                break;
        }
        return messageType;
    }

    private String getSourceUri() {
        String uri = null;
        // Anti-shot images upload the origin file, while their thumbnail is the blurred copy built
        // in buildThumbUploadInfo.
        if (message.getAttachment().getAntiShot() == 1) {
            uri = message.getAttachment().getOriginUri();
        } else {
            uri = message.getAttachment().getSrcUri();
        }
        return uri;
    }

    /**
     * Describes one upload. originLength is the plaintext source size, uploadLength the bytes
     * actually sent, type the upload code subscribeUpload switches on, and cloudKey the key given
     * to the qiniu transfer.
     */
    public static class AllUploadInfo {
        long originLength;
        long uploadLength;
        File file;
        int type;
        int width;
        int height;
        Akeychat.ChatType chatType;
        Uri uri;
        String absolutePath;
        String cloudKey;
        boolean encrypted;
        boolean thumb;

        /**
         * Some labels differ from the field names: originFileLen, uploadFileLen, uploadFile,
         * qiNiuKey, isEncrypted and isThumb.
         */
        @Override
        public String toString() {
            return "AllUploadInfo{" +
                    "originFileLen=" + originLength +
                    ", uploadFileLen=" + uploadLength +
                    ", uploadFile=" + file +
                    ", type=" + type +
                    ", width=" + width +
                    ", height=" + height +
                    ", chatType=" + chatType +
                    ", uri=" + uri +
                    ", absolutePath='" + absolutePath + '\'' +
                    ", qiNiuKey='" + cloudKey + '\'' +
                    ", isEncrypted=" + encrypted +
                    ", isThumb=" + thumb +
                    '}';
        }
    }
}
