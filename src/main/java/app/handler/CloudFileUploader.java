/*
 * Uploads a pair of files, an original at uris[0] and a thumbnail at uris[1], to the cloud store
 * named by the server config, and reports each one to UploadCallback under the labels "numorder_1"
 * and "numorder_2". exec picks the branch by the cloudFS string. The "seaweedfs", "aliyun" and
 * "aws" branches build RxJava chains on the io scheduler: fetch an upload resource, upload the
 * original, then fetch and upload the thumbnail, with results delivered on the main thread. The
 * "qiniu" branch fetches a token into a field and starts two separate uploads. The seaweed steps
 * store fids in fields that the chain's observer reads back once the thumbnail upload emits.
 */
package app.handler;

import okhttp3.ResponseBody;

import ak.im.module.AKSessionBean;
import ak.im.module.Server;
import ak.im.module.UploadFileResult;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.TokenManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;

import android.content.Context;
import android.net.Uri;

import com.asim.protobuf.Akeychat;

import ak.im.doc.Md5Utils;

import java.io.File;
import java.util.HashMap;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONException;
import org.json.JSONObject;

import upload.UploadListener;

import retrofit2.HttpException;

import transfer.UploadParams;
import transfer.FileTransferHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import observer.ResultObserver;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

public class CloudFileUploader {
    /**
     * Written by fetchUploadToken and read by upload; it stays null until a token has been
     * fetched.
     */
    private String uploadToken = null;//上传凭证
    private Context context;
    /**
     * exec reads only indexes 0 (original) and 1 (thumbnail), so the array needs at least two
     * entries or exec throws ArrayIndexOutOfBoundsException.
     */
    private Uri[] uris;
    private UploadCallback callback;

    /**
     * Set by uploadOriginalSeaweed, uploadOriginalAliyun or uploadOriginalAws before the original
     * upload starts, so it holds a value even if that upload later fails; only the seaweed
     * observer reads it.
     */
    private String originalFid;
    /**
     * Assigned only by uploadThumbSeaweed, and reported by the seaweed observer after the
     * thumbnail upload emits.
     */
    private String thumbFid;

    public CloudFileUploader(Context context, Uri[] uris, UploadCallback callback) {
        this.context = context;
        this.uris = uris;
        this.callback = callback;
    }

    /**
     * Pulls the "key" string out of an upload response: {"key":"k1"} gives "k1", while a null
     * object, {} or a missing "key" gives null, because getString's JSONException is caught and
     * key keeps its initial null.
     */
    public static String loads(JSONObject jsonObject) {
        String key = null;
        if (jsonObject == null || jsonObject.length() == 0) {
            return null;
        } else {
            try {
                key = jsonObject.getString("key");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return key;
    }


    /**
     * 上传文件
     */
    private void upload(final String name, Uri uri) {
        // The key mixes the URI path with System.nanoTime() before hashing, so uploading the same
        // path twice still yields two different keys.
        String encodedPath = uri.getPath();
        String key =
                "photo_" + Md5Utils.MD5Encode(encodedPath + System.nanoTime());
        UploadParams params = new UploadParams();
        params.params = new HashMap<>();

        // The connection is captured once, when the upload starts; every progress tick checks this
        // same object rather than looking it up again.
        final XMPPConnection xmppConnection = XMPPConnectionManager.Companion.getInstance().getConnection();
        Log.d("Dopload", "upload file = " + uri.toString());
        FileTransferHelper.putFile(context, uploadToken, key, uri, params, new UploadListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d("Dopload", "onFailure");
                if(callback != null) callback.onFailure(e);
            }

            @Override
            public void onProcess(long current, long total) {
                // Progress is forwarded only while the connection is connected and authenticated;
                // otherwise the tick is routed to this listener's onFailure with a null exception,
                // which the callback then receives.
                if(xmppConnection != null && xmppConnection.isConnected() && xmppConnection.isAuthenticated())
                    callback.onProcess(current, total);
                else onFailure(null);
            }

            @Override
            public void onSuccess(JSONObject res) {
                Log.d("Dopload", "onSuccess");
                Log.d("Dopload",res.toString() + " onSuccess ");
                if(callback != null) {
                    // name is the label exec passed in, and the key comes from loads, so it is
                    // null when the response has no "key".
                    callback.onSuccess(name, loads(res));
                    // Only the thumbnail's success clears FileUtil.lastUplaodFilePath; the
                    // original's success leaves it untouched, and nothing is cleared when callback
                    // is null.
                    if (name.equals("numorder_2")) {
                        FileUtil.lastUplaodFilePath = null;
                    }
                }
            }
        });
    }

    /**
     * 获得上传凭证
     *
     * @throws JSONException
     */
    private void fetchUploadToken() throws JSONException {

        // Stores the token on the instance so the two upload calls that exec makes next both use
        // it.
        uploadToken = TokenManager.getSingleton().getUploadTokenByFree(true);
    }

    private ObservableSource<UploadFileResult> uploadOriginalSeaweed(File file, Akeychat.GetSeaweedfsUploadTokenResponse s) throws Exception {
        Log.i("Dopload", "start upload original in thread:"+Thread.currentThread().getName());
        // The fid comes from the resource response rather than from the upload result, so it is
        // known before any bytes are sent.
        originalFid = s.getFid();
        return FileUtil.uploadFileToSeaweedSF(s,file,null, AppConfigManager.getInstance().getAccessToken());
    }

    private ObservableSource<UploadFileResult> uploadThumbSeaweed(File file, Akeychat.GetSeaweedfsUploadTokenResponse s) throws Exception {
        Log.i("Dopload", "start upload thumb in thread:"+Thread.currentThread().getName());
        thumbFid = s.getFid();
        return FileUtil.uploadFileToSeaweedSF(s, file,null, AppConfigManager.getInstance().getAccessToken());
    }

    private ObservableSource<UploadFileResult> chainThumbSeaweed(File thumbFile,
                                                        UploadFileResult fileResult) throws Exception {
        // fileResult is not read; the flatMap only makes the thumbnail's resource request wait
        // until the original upload emits. The request is sized by thumbFile.length().
        return FileUtil.getFreeSeaWeedUploadResource(Akeychat.RecordType.LogRecord,thumbFile.length(),true).
                flatMap(s -> uploadThumbSeaweed(thumbFile,s));
    }

    private ObservableSource<UploadFileResult> uploadOriginalAliyun(String originalNameForAliyunfs, File originalFile, Akeychat.GetAliyunfsUploadTokenResponse resource) throws Exception {
        Log.i("Dopload", "start upload original in thread:"+Thread.currentThread().getName());
        // A nonzero return code becomes Observable.error carrying the server's description, which
        // skips every later flatMap step and goes straight to the subscriber's onError.
        if(resource.getResult().getReturnCode() != 0){
            return Observable.error(new Exception(resource.getResult().getDescription()));
        }
        originalFid = originalNameForAliyunfs;
        // observeOn(Schedulers.io()) moves the next steps, the thumbnail resource request and its
        // upload, onto the io scheduler whatever thread the upload helper emits on.
        return FileUtil.uploadFileToAliyunfs(resource.getUploadUrl(),originalNameForAliyunfs,originalFile,null).observeOn(Schedulers.io());
    }

    private static ObservableSource<Akeychat.GetAliyunfsUploadTokenResponse> getThumbAliyunResource(String thumbName, String username, File thumbFile, UploadFileResult fileResult) throws Exception {
        Log.i("Dopload", "start get thumb resource in thread:"+Thread.currentThread().getName());
        // Uses the same arguments as the original's request in exec, except for the thumbnail's
        // name and length; the original's upload result is ignored.
        return FileUtil.getAliyunFsUploadResource(thumbName,3600*1000L,"PUT", Akeychat.RecordType.LogRecord,username, Akeychat.ChatType.SingleChat,
                thumbFile.length(),true);
    }

    private static ObservableSource<UploadFileResult> uploadThumbAliyun(String thumbName, File thumbFile, Akeychat.GetAliyunfsUploadTokenResponse response) throws Exception {
        Log.i("Dopload", "start upload thumb in thread:"+Thread.currentThread().getName());
        // Unlike the original step, this one adds no observeOn, so its result reaches the chain's
        // final observeOn on whatever thread the helper emits on.
        if(response.getResult().getReturnCode() != 0){
            return Observable.error(new Exception(response.getResult().getDescription()));
        }else{
            return FileUtil.uploadFileToAliyunfs(response.getUploadUrl(),thumbName,thumbFile,null);
        }

    }

    /**
     * Mirrors uploadOriginalAliyun step for step, but takes the URL from an S3 resource response;
     * the upload itself goes through the same uploadFileToAliyunfs helper.
     */
    private ObservableSource<UploadFileResult> uploadOriginalAws(String originalNameForAws, File originalFile, Akeychat.GetAWSUploadUrlResponse response)throws Exception{
        Log.i("Dopload", "start upload original in thread:"+Thread.currentThread().getName());
        if(response.getResult().getReturnCode() != 0){
            return Observable.error(new Exception(response.getResult().getDescription()));
        }
        originalFid = originalNameForAws;
        return FileUtil.uploadFileToAliyunfs(response.getUploadUrl(),originalNameForAws,originalFile,null).observeOn(Schedulers.io());
    }

    private static ObservableSource<Akeychat.GetAWSUploadUrlResponse> getThumbS3Resource(String thumbName, String username, File thumbFile, UploadFileResult result) throws Exception{
        Log.i("Dopload", "start get thumb resource in thread:"+Thread.currentThread().getName());
        // Requested only after the original upload emits, because exec calls this from a flatMap;
        // the original's result argument is not used.
        return FileUtil.getS3UploadResource(thumbName,3600*1000L,"PUT", Akeychat.RecordType.LogRecord,username,
                Akeychat.ChatType.SingleChat,thumbFile.length(),true);
    }

    private static ObservableSource<UploadFileResult> uploadThumbAws(String thumbName, File thumbFile, Akeychat.GetAWSUploadUrlResponse response) throws Exception{
        Log.i("Dopload", "start upload thumb in thread:"+Thread.currentThread().getName());
        if(response.getResult().getReturnCode() != 0){
            return Observable.error(new Exception(response.getResult().getDescription()));
        }else{
            // A zero return code uploads the thumbnail to the URL in the response; any other code
            // ends the chain with an error carrying the server's description.
            return FileUtil.uploadFileToAliyunfs(response.getUploadUrl(),thumbName,thumbFile,null);
        }
    }

    /**
     * Starts the whole upload and returns at once; results arrive only through callback. A null
     * server or an unknown cloudFS value reaches only the final log line, and callback is never
     * called.
     */
    public void exec(){
        Server server = AppConfigManager.getInstance().getServer();
        if(server != null && "seaweedfs".equals(server.getCloudFS())){
            Log.i("Dopload", "start upload task");
            User me = UserManager.getInstance().getUserMe();
            AKSessionBean session = SessionManager.getInstance().getAKSession(me.getJID());
            if(session != null) {
                session.getSessionId();
            }else {
                String username = AppConfigManager.getInstance().getUsername();
                StringUtils2.getSessionIdByName(me.getName(),username);
            }
            // The File is built from uri.getPath(), which assumes file-path URIs; the seaweed
            // request is sized by originalFile.length().
            File originalFile = new File(uris[0].getPath());
            File thumbFile = new File(uris[1].getPath());

            // Runs strictly in order: resource for the original, original upload, then resource
            // and upload for the thumbnail. A failure at any step ends the chain in onError.
            FileUtil.getFreeSeaWeedUploadResource(Akeychat.RecordType.LogRecord,originalFile.length(),true)
                    .flatMap(s -> uploadOriginalSeaweed(originalFile,s))
                    .flatMap((file) ->  chainThumbSeaweed(thumbFile,file))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResultObserver<UploadFileResult>(){
                        @Override
                        public void onComplete() {
                            Log.i("Dopload", "original avatarUrl file upload task complete");
                        }

                        @Override
                        public void onError(Throwable e) {
                            if(e != null){
                                e.printStackTrace();
                            }
                            // The callback receives null instead of the throwable, so the cause
                            // shows only in the printed stack trace.
                            callback.onFailure(null);
                            Log.w("Dopload", "upload original avatarUrl failed");
                        }

                        @Override
                        public void onNext(UploadFileResult s) {
                            // Each emission of the final step, the thumbnail upload, reports both
                            // fids in label order; a null result reports nothing.
                            if(callback != null && s != null) {
                                callback.onSuccess("numorder_1", originalFid);
                                callback.onSuccess("numorder_2", thumbFid);
                            }
                        }
                    });

        }else if(server != null && "qiniu".equals(server.getCloudFS())){
            try {
                // A JSONException is only printed, and both uploads still start with whatever
                // uploadToken holds, which may be null.
                fetchUploadToken();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The two uploads are started one after the other without waiting, and each reports to
            // callback on its own, so their success callbacks can arrive in either order.
            upload("numorder_1",uris[0]);
            upload("numorder_2",uris[1]);
        }else if(server != null && "aliyun".equals(server.getCloudFS())){
            /** 上传图片到aliyun记录日志信息 */
            String username = AppConfigManager.getInstance().getUsername();
            File originalFile = new File(uris[0].getPath());
            File thumbFile = new File(uris[1].getPath());
            // Both random names are made before the chain starts and kept final, so the observer
            // can report them and the thumbnail steps can use them.
            final String originalNameForAliyunfs = FileUtil.getRandomFileNameForAliyun(originalFile.getName());
            final String thumbName = FileUtil.getRandomFileNameForAliyun(thumbFile.getName());

            // Same order as the seaweed chain, but the server's return code is checked on each
            // resource response before anything is uploaded.
            FileUtil.getAliyunFsUploadResource(originalNameForAliyunfs,3600*1000L,"PUT", Akeychat.RecordType.LogRecord,username, Akeychat.ChatType.SingleChat,originalFile.length(),true)
                    .flatMap(response -> uploadOriginalAliyun(originalNameForAliyunfs,originalFile,response))
                    .flatMap(result -> getThumbAliyunResource(thumbName,username,thumbFile,result))
                    .flatMap(response -> uploadThumbAliyun(thumbName,thumbFile,response))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResultObserver<UploadFileResult>(){
                        @Override
                        public void onComplete() {
                            Log.i("Dopload", "original avatarUrl file upload task complete");
                        }

                        @Override
                        public void onError(Throwable e) {
                            if(e != null){
                                if(e instanceof HttpException){
                                    HttpException ee = (HttpException) e;
                                    // For a Retrofit HttpException, the status and the error body
                                    // are only logged; a failure while reading the body is
                                    // swallowed so it cannot hide the original error.
                                    ResponseBody body = ee.response().errorBody();
                                    Log.d("Dopload","HttpException message is "+ee.response().message()+" and code is "+ee.response().code());

                                    try {
                                        Log.d("Dopload","ResponseBody is "+body.string());
                                    }catch (Exception e1){

                                    }
                                }else {
                                    Log.d("Dopload","exception is "+e.toString());
                                }
                            }
                            // Whatever the exception, the callback receives null.
                            callback.onFailure(null);
                            Log.w("Dopload", "upload original avatarUrl failed");
                        }

                        @Override
                        public void onNext(UploadFileResult s) {
                            if(callback != null && s != null) {
                                // Reports the generated object names, not fids; originalFid holds
                                // the same name as originalNameForAliyunfs.
                                callback.onSuccess("numorder_1", originalNameForAliyunfs);
                                callback.onSuccess("numorder_2", thumbName);
                            }
                        }
                    });
        }else if(server != null && "aws".equals(server.getCloudFS())){
            String username = AppConfigManager.getInstance().getUsername();
            File originalFile = new File(uris[0].getPath());
            File thumbFile = new File(uris[1].getPath());
            // The name generator used by the "aliyun" branch is reused here for the S3 object
            // names.
            final String originalNameForAliyunfs = FileUtil.getRandomFileNameForAliyun(originalFile.getName());
            final String thumbName = FileUtil.getRandomFileNameForAliyun(thumbFile.getName());
            // Same four-step order as the "aliyun" chain, with S3 resource requests in place of
            // the Aliyun ones.
            FileUtil.getS3UploadResource(originalNameForAliyunfs,3600*1000L,"PUT", Akeychat.RecordType.LogRecord,username,
                    Akeychat.ChatType.SingleChat,originalFile.length(),true)
                    .flatMap(response -> uploadOriginalAws(originalNameForAliyunfs,originalFile,response))
                    .flatMap(result -> getThumbS3Resource(thumbName,username,thumbFile,result))
                    .flatMap(response -> uploadThumbAws(thumbName,thumbFile,response))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResultObserver<UploadFileResult>(){
                        @Override
                        public void onComplete() {
                            Log.i("Dopload", "original avatarUrl file upload task complete");
                        }

                        @Override
                        public void onError(Throwable e) {
                            if(e != null){

                                if(e instanceof HttpException){
                                    HttpException ee = (HttpException) e;
                                    ResponseBody body = ee.response().errorBody();
                                    Log.d("Dopload","HttpException message is "+ee.response().message()+" and code is "+ee.response().code());

                                    try {
                                        Log.d("Dopload","ResponseBody is "+body.string());
                                    }catch (Exception e1){

                                    }
                                }else {
                                    Log.d("Dopload","exception is "+e.toString());
                                }
                            }
                            callback.onFailure(null);
                            Log.w("Dopload", "upload original avatarUrl failed");
                        }

                        @Override
                        public void onNext(UploadFileResult s) {
                            if(callback != null && s != null) {
                                callback.onSuccess("numorder_1", originalNameForAliyunfs);
                                callback.onSuccess("numorder_2", thumbName);
                            }
                        }
                    });

        }else{
            // Reached for a null server or an unrecognized cloudFS value; only a warning is logged
            // and the callback is not told.
            Log.w("Dopload", "unknown cloudfs type:"+(server != null ? server.getCloudFS() : null));
        }
    }
}
