/*
 * Manages two kinds of download and the bookkeeping around them. Chat attachments run as
 * DownloadFileRunnable tasks on a shared thread pool; each task reports progress, decryption and
 * its result to a per-message DownloadFileHandler and updates the message through MessageManager.
 * Web files run through DownloadClient and are tracked in memory as WebFileDownloadModel entries
 * keyed by URL. Their progress and state are posted to the main thread for registered DownloadView
 * instances, and finished web downloads are stored in the download_record table. The handler and
 * task maps are keyed by the hash of a tag, and every path removes both entries when a task ends.
 */
package ak.im.sdk.manager;

import app.handler.FileReceiveListener;

import app.db.DataBaseHelper;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.DownloadFileHandler;
import ak.im.module.DownloadInfo;
import ak.im.module.Server;
import ak.im.module.User;
import ak.im.module.WebFileDownloadModel;
import ak.im.uitls.AKCCheckPoint;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.DateUtils;
import ak.im.utils.BitmapHelper;
import ak.im.utils.EventBusUtils;
import ak.im.utils.StringUtils2;
import ak.im.utils.LocalizedStringUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSONObject;

import ak.im.doc.Md5Utils;

import ak.im.event.ToastEvent;
import ak.im.event.UiEvent;
import ak.im.event.UidHolder;

import ak.im.adapter.ListAdapterView;
import ak.im.adapter.DownloadView;

import io.reactivex.Observable;

import app.res.StringIds;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.net2.DownloadClient;

import observer.ResultObserver;

public class DownloadFileManager {
    private static final String TAG = "DownloadFileManager";
    /**
     * One cached pool shared by every instance; it grows a thread per concurrent download and has
     * no queue limit.
     */
    private static final ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * Static, so it is shared by all instances, keyed by tag.hashCode(); an entry present here
     * means a download for that tag has been submitted and has not yet finished or been stopped.
     */
    private static final SparseArray<DownloadFileRunnable> runnables = new SparseArray<>();
    /**
     * Per-instance handlers keyed the same way as runnables; a task reads its handler once, at
     * construction, by the message's unique id.
     */
    private SparseArray<DownloadFileHandler> handlers = new SparseArray<>();
    private DataBaseHelper dataBaseHelper;
    private Handler mainHandler;
    /**
     * Web downloads in progress, keyed by URL, created lazily; an entry appears only once the
     * server reports a file name, and is removed on completion or error.
     */
    ArrayMap<String,WebFileDownloadModel> downloadModels;
    /**
     * Views refreshed on the main thread by notifyProgress and notifyState; duplicates are refused
     * by registerDownloadView.
     */
    private ArrayList<DownloadView> downloadViews;

    /**
     * Takes the raw hash key, as read back from runnables.keyAt, not a tag.
     */
    private DownloadFileRunnable getRunnable(int code){
        return runnables.get(code);
    }
    /**
     * Returns null for an empty URL or before any model was stored, so callers must null-check
     * instead of expecting an exception.
     */
    private WebFileDownloadModel getModel(String url){
        return TextUtils.isEmpty(url)||downloadModels==null?null:downloadModels.get(url);
    }

    /**
     * Putting a model with a URL already present replaces the earlier model for that URL.
     */
    private void putModel(WebFileDownloadModel model){
        if(downloadModels==null) downloadModels = new ArrayMap<>();
        downloadModels.put(model.url,model);
    }
    private void removeModel(String url){
        if(downloadModels==null||TextUtils.isEmpty(url)) return;
        downloadModels.remove(url);
    }

    /**
     * Treats an empty URL as never downloading, which lets startDownloadFileTask go ahead for it.
     */
    private boolean hasModel(String url){
        return TextUtils.isEmpty(url)||downloadModels==null?false:downloadModels.containsKey(url);
    }
    /**
     * Marks every unread record read by setting readStatus from 0 to 1, and emits the number of
     * rows changed; it emits 0 when no database helper is available.
     */
    public Observable<Integer> clearUnreadStatusInWebDownloadRecord(){
        return Observable.create(emitter -> {
            int re = 0;
            DataBaseHelper h2 =getDataBaseHelper();
            if(h2!=null){
                ContentValues cvs = new ContentValues();
                cvs.put("readStatus",1);
                re = h2.update("download_record",cvs,
                        "readStatus=?",new String[]{"0"});
            }
            emitter.onNext(re);
            emitter.onComplete();
        });
    }


    /**
     * Deletes the row with the model's key and then the file at its localPath; it emits true even
     * when no helper exists and nothing was deleted.
     */
    public Observable<Boolean> deleteADownloadRecord(WebFileDownloadModel model){
        return Observable.create(e->{
            DataBaseHelper helper = getDataBaseHelper();
            if(helper!=null){
                helper.deleteByField("download_record","key",model.key);
                //delete download file
                FileUtil.deleteFile(model.localPath);
            }
            e.onNext(true);
            e.onComplete();
        });
    }
    /**
     * Empties the whole download_record table and removes the download directory for this context;
     * both steps are skipped together when no helper exists.
     */
    public void deleteDownloadRecordDirectly(Context mContext){
        DataBaseHelper h = getDataBaseHelper();
        //delete download records from database
        if(h!=null) {
            h.deleteAllDataInTable("download_record");
            FileUtil.deleteFile(FileUtil.getDownloadPath(mContext));
        }
    }
    /**
     * The deletion runs inside map, so it happens on the subscribing scheduler and only when
     * subscribed.
     */
    public Observable<Boolean> deleteDownloadRecordWithRX(Context mContext){
        return Observable.just(mContext).map(c->{
            deleteDownloadRecordDirectly(mContext);
            return true;
        });
    }
    /**
     * Counts rows whose readStatus is 0, which clearUnreadStatusInWebDownloadRecord turns into 1.
     */
    public Observable<Integer> getUnreadCountInWebDownloadRecord(){
        return Observable.create(emitter -> {
            int t = 0;
            final DataBaseHelper h2 = getDataBaseHelper();
            if(h2!=null) t = h2.getCount("SELECT _id FROM download_record WHERE readStatus=? ",new String[]{"0"});
            emitter.onNext(t);
            emitter.onComplete();
        });
    }
    /**
     * The key is looked up by its hash in the static runnables map, so this is true from
     * submission until the task removes itself or is stopped.
     */
    public boolean isDownloading(String key){
        return getRunnableByTag(key)!=null;
    }
    private void clearHandlers(){
        handlers.clear();
    }
    /**
     * Reads every stored record, newest timestamp first, turning each cursor row into a model
     * through cursorToModel.
     */
    public Observable<List<WebFileDownloadModel>> loadDownload(){
        return Observable.create(e->{
            StringBuilder sbl = new StringBuilder();
            sbl.append("SELECT * FROM ").append("download_record").append(" ORDER BY ").
                    append("timestamp").append(" DESC ");
            DataBaseHelper h = getDataBaseHelper();
            e.onNext(h.queryForList((c,i)->parseModel(c,i), sbl.toString(),null));
            e.onComplete();;
        });
    }

    private WebFileDownloadModel parseModel(Cursor c,int t){
        return cursorToModel(c);
    }

    /**
     * Emits a snapshot list of the in-memory models, so it only covers web downloads that already
     * received a file name and have not finished.
     */
    public Observable<List<WebFileDownloadModel>> loadDownloading(){
        return Observable.create(e->{
            List<WebFileDownloadModel> list = new ArrayList<>();
            if(downloadModels!=null) {
                for (Map.Entry<String,WebFileDownloadModel> entry : downloadModels.entrySet()) {
                    list.add(entry.getValue());
                }
            }
            e.onNext(list);
            e.onComplete();
        });
    }

    /**
     * Keys are key.hashCode(), matching putHandler and removeHandler; a null key throws here.
     */
    private DownloadFileHandler getHandler(String key){
        return handlers.get(key.hashCode());
    }
    private void removeHandler(String key){
        handlers.remove(key.hashCode());
    }

    /**
     * Holder class: the singleton is built when getInstance first touches this class, and building
     * it cancels and clears any tasks left in the static map.
     */
    private static class InstanceHolder {
        private static DownloadFileManager instance = new DownloadFileManager();
    }
    /**
     * Runs on the main thread via postProgress; views are told the model key, so they must match
     * rows by that key.
     */
    private void notifyProgress(WebFileDownloadModel model,int percent,long cur,long total){
        if(downloadViews ==null) return;
        int size = downloadViews.size();
        if(size==0) return;
        for(int i=0;i<size;i++){
            DownloadView v = downloadViews.get(i);
            v.refreshDownloadProgress(model.key,percent,cur,total);
        }
    }
    private void notifyState(WebFileDownloadModel model){
        if(downloadViews ==null) return;
        int size = downloadViews.size();
        if(size==0) return;
        for(int i=0;i<size;i++){
            DownloadView v = downloadViews.get(i);
            v.refreshDownloadState(model);
        }
    }
    /**
     * Called from the download callback thread: it writes progress into the shared model there and
     * defers only the view refresh to the main thread. A URL with no model yet, because the file
     * name has not arrived, is logged and dropped.
     */
    private void postProgress(String url,int percent,long cur,long total){
        if(mainHandler==null) mainHandler = new Handler(Looper.getMainLooper());
        final WebFileDownloadModel b = getModel(url);
        if(b!=null){
            b.progress = percent;
            b.totalBytes = total;
            b.currentBytes = cur;
            Log.i(TAG,"check url:"+url+",cur:"+cur+",hash:"+b.hashCode());
            mainHandler.post(()->notifyProgress(b,percent,cur,total));
        }else{
            Log.w(TAG,"b is null");
        }
    }
    private void postState(WebFileDownloadModel b){
        if(mainHandler==null) mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(()->notifyState(b));
    }
    public static DownloadFileManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * One chat-attachment download; it is inner so that completion can remove its own handler and
     * runnable entries from the enclosing manager.
     */
    class DownloadFileRunnable implements Runnable{
        ChatMessage message;
        DownloadFileHandler mHandler;
        /**
         * Set from another thread by cancel and read only in onRecvProgress, so cancellation takes
         * effect at the next progress callback.
         */
        private boolean cancelled = false;
        final DownloadFileManager getManager(){
            return DownloadFileManager.this;
        }
        int downloadType;
        /**
         * The handler is captured now, so putHandler for the same id must run before construction;
         * addDownloadFilesRunnable rebinds mHandler for tasks that are already running.
         */
        public DownloadFileRunnable(ChatMessage message,int downloadType){
            this.message = message;
            mHandler = getHandler(message.getUniqueId());
            this.downloadType = downloadType;
        }
        public DownloadFileRunnable(ChatMessage message){
            this.message = message;
            mHandler = getHandler(message.getUniqueId());
        }
        /**
         * Only raises the flag; the thread is never interrupted, whatever mayInterrupt says.
         */
        public void cancel(boolean mayInterrupt){
            cancelled = true;
        }
        /**
         * Builds the temporary and final paths, rejects names that escape the save directory, then
         * streams the file and handles completion in the listener. Encrypted attachments are
         * decrypted into the final path, while plain ones are moved there.
         */
        public void run() {
            Attachment att = message.getAttachment();
            if(att==null){
                Log.i(TAG,"msg attachment is null");
                return;
            }
            // The pair supplies the download URL first and a flag that is passed through as the
            // last argument of getFileSrcFromUrl.
            final Pair<String, Boolean> p1 = FileUtil.getDownloadUrlByAtt(att, 1);

            Log.i(TAG,att.isReadOnly()+"downloading file from url:"+p1.first+"\n"+att);
            // The temporary name appends .encr for encrypted messages and always .dltmp; for
            // example, an encrypted a.pdf downloads to a.pdf.encr.dltmp and ends as a.pdf.
            String fileName = ("encryption".equals(message.getSecurity()) ? att.getFilename()+".encr" : att.getFilename())+".dltmp";
            // Images go to a per-conversation image path chosen by the read-only flag; other files
            // go to a folder named by the MD5 of the message unique id.
            String saveDir = message.getType().equals("image") ? FileUtil.getImagePathByWith(message.getWith(), att.isReadOnly()) : FileUtil.getUserFilePath()+Md5Utils.MD5Encode(message.getUniqueId())+File.separator;
            String finalFileSavePath = saveDir + message.getAttachment().getFilename();//demo.abc
            String localFileSavePath = saveDir + fileName;
            // A filename such as ../x resolves outside saveDir and is rejected; the task then
            // removes its handler and runnable so the tag can be retried, and no result message is
            // sent.
            if(!isInsideDir(saveDir, finalFileSavePath) || !isInsideDir(saveDir, localFileSavePath)){
                Log.w(TAG,"illegal attachment file name:"+att.getFilename());
                DownloadFileRunnable.this.getManager().removeHandler(message.getUniqueId());
                DownloadFileRunnable.this.getManager().removeRunnable(message.getUniqueId());
                return;
            }

            // The access token is attached only when the URL starts with the base built by
            // FileUtil.getDownloadUrlByKey; other hosts get null.
            String token = p1.first.startsWith(FileUtil.getDownloadUrlByKey("")) ? AppConfigManager.getInstance().getAccessToken() : null;
            final long startTime = System.currentTimeMillis();
            // Opened before the transfer and closed with false in onRecvResult; its JSON goes into
            // the cloud log when it is not empty.
            final JSONObject logObject = AKCCheckPoint.logErrorForDownloadAction(p1.first,true);

            // The attachment size must be a decimal string, since Long.parseLong runs here and
            // again in onRecvResult.
            BitmapHelper.getFileSrcFromUrl(AppConfigManager.getInstance().getServerIdFromChatMessage(message),p1.first, Long.parseLong(message.getAttachment().getSize()), 15000, new FileReceiveListener() {
                        int lastPercent;
                        // Starts at 10 so the first callback is logged and moves to 20; once
                        // current equals total it becomes 100, and every later callback is logged
                        // too.
                        int logStage = 10;
                        @Override
                        public void receiveFileName(String name) {
                        }

                        @Override
                        public boolean onRecvProgress(long currentProcess, long total,String url) {
                            // Reaching the total forces the final log line even if the first one
                            // was already printed.
                            if (currentProcess == total) {
                                logStage = 100;
                            }

                            if (logStage == 10 || logStage == 100) {
                                if (logStage == 10) {
                                    logStage = 20;
                                }
                                Log.w(TAG, "url " + url + " progress cur " + currentProcess + ", total " + total);
                            }
                            // While not cancelled, a progress message with what 2 carrying a
                            // DownloadInfo is sent to the handler, but only when the whole percent
                            // changes.
                            if(!cancelled){
                                Message msg = Message.obtain();
                                msg.what = 2;
                                DownloadInfo pi = new DownloadInfo(currentProcess,total,downloadType,message.getUniqueId());
                                pi.what = msg.what;
                                msg.obj = pi;
                                if (currentProcess < 0 || total < 0 || currentProcess > total) {
                                    Log.w(TAG, "illegal cur or total," + currentProcess + "," + total);
                                }
                                // Example: 256 of 1024 bytes gives 25; at 5 of 1000 it gives 0,
                                // which equals the initial lastPercent, so nothing is sent until 1
                                // percent.
                                int current = (int) ((currentProcess / (float) total) * 100);
                                if (lastPercent == current) return false;
                                lastPercent = current;
                                pi.progress = current;
                                mHandler.sendMessage(msg);
                                return false;
                            }else {
                                // After cancel, the partial temporary file is deleted and true is
                                // returned; no result message is sent from this path.
                                FileUtil.deleteFile(localFileSavePath);
                                return true;
                            }
                        }

                        @Override
                        public void onRecvResult(boolean success, String errorCode, String errorMessage) {
                            EventBusUtils.sendEvent(new UidHolder(message.getUniqueId()));
                            final long fileSize = Long.parseLong(message.getAttachment().getSize());
                            String resultType = "1";
                            if (success) {
                                resultType = "0";
                                Log.i("DownloadFileManager", "download sucess");
                                Log.i("DownloadFileManager", "before dec file path:" + localFileSavePath + ",origin size:" + fileSize);
                                // Encrypted files first send what 4 and persist the file_decryping
                                // status, so the UI can show decryption before it finishes.
                                boolean wasEncFile = message.getSecurity().equals("encryption");
                                if (wasEncFile) {
                                    Message msg = Message.obtain();
                                    msg.what = 4;
                                    DownloadInfo pi = new DownloadInfo(1,1,downloadType,message.getUniqueId());
                                    pi.what = msg.what;
                                    msg.obj = pi;
                                    mHandler.sendMessage(msg);
                                    message.getAttachment().setFileStatus("file_decryping");
                                    MessageManager.getInstance().updateFileSrcUriOrDownloadStatus(message.getUniqueId(), message.getAttachment());
                                    Log.i("DownloadFileManager", "decrypt audio file start on " + DateUtils.getCurDateStr());
                                    String with = message.getFrom().split("@")[0];
                                    // The sender is the part of getFrom before the @; if it equals
                                    // the logged-in username, the current user's record is used
                                    // instead of a lookup.
                                    User u = AppConfigManager.getInstance().getUsername().equals(with) ? UserManager.getInstance().getUserMe() : UserManager.getInstance().getUserInfoByName(with);
                                    try {
                                        success = AKeyManager.getInstance().decryptNewAndOldEncryptedFile(u, fileSize, localFileSavePath, finalFileSavePath, message);
                                    } catch (AKeyManager.NoWorkingAKey noWorkingAKey) {
                                        noWorkingAKey.printStackTrace();
                                        success = false;
                                    } catch (AKeyManager.NoUser noUser) {
                                        noUser.printStackTrace();
                                        success = false;
                                    }
                                    // The encrypted temporary file is kept when decryption fails
                                    // and removed only after success.
                                    if (success) FileUtil.deleteFile(localFileSavePath);
                                    Log.i("DownloadFileManager", "decrypt  file end on " + DateUtils.getCurDateStr());
                                } else {
                                    // Unencrypted downloads just rename the temporary file to the
                                    // final name.
                                    FileUtil.moveFile(localFileSavePath,finalFileSavePath);
                                }
                                Log.i("DownloadFileManager", "final file save path:" + finalFileSavePath);
                                message.getAttachment().setSrcUri(finalFileSavePath);
                            }

                            final String finalResultType = resultType;
                            // res is 0 on transfer success and 1 otherwise, taken before
                            // decryption, so a failed decryption still reports 0 here.
                            AKCCheckPoint.aliyunLogCloud(new HashMap<String, String>() {
                                {
                                    put("s", fileSize + "");
                                    put("k", att.getKey());
                                    put("m", "GET");
                                    put("e", "1");
                                    put("tt", "" + (System.currentTimeMillis() - startTime));
                                    put("res", finalResultType); //0:success 1:fail
                                    if (null != logObject && !logObject.isEmpty()) {
                                        put("msg", logObject.toJSONString());
                                    }
                                }
                            }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_CLOUD_E.getValue());
                            AKCCheckPoint.logErrorForDownloadAction(p1.first,false);

                            // Status is set from the final success, which already includes the
                            // decryption result.
                            message.getAttachment().setFileStatus(success ? "download" : "undownload");
                            message.setStatus(!success?"undownload":"download");
                            if ("unstable".equals(message.getChatType())) {
                                UnstableChatManager.getIntance().updateFileMsgStatus(message.getUniqueId(), message.getStatus());
                            }
                            if(success) {
                                MessageManager.getInstance().updateFileSrcUriOrDownloadStatus(message.getUniqueId(), message.getAttachment());
                            }else {
                                // Failure sets the stop-download flag and opens a dialog only when
                                // the server gave an error message.
                                AppConfigManager.getInstance().setIsstopdownloadover(true);
                                if(!TextUtils.isEmpty(errorMessage)){
                                    mHandler.showFailedDialog(errorMessage);
                                }
                            }
                            //just replaceEntry the relative reference message in map, which held by other object
                            if (MessageManager.getInstance().getRefMsgMap().containsKey(message.getUniqueId())) {
                                MessageManager.getInstance().getRefMsgMap().put(message.getUniqueId(), message);
                                MessageManager.getInstance().batchUpdateRefMessages(message);
                            }
                            // The result message uses what 3 on success and 5 on failure and
                            // carries the final path even when the file was not produced.
                            Message msg = Message.obtain();
                            msg.what = success?3:5;
                            DownloadInfo pi = new DownloadInfo(1,1,downloadType,message.getUniqueId());
                            pi.what = msg.what;
                            pi.srcPath =finalFileSavePath;
                            msg.obj = pi;
                            mHandler.sendMessage(msg);

                            // Removing both entries last lets a new request for the same id start
                            // a fresh task.
                            DownloadFileRunnable.this.getManager().removeHandler(message.getUniqueId());
                            DownloadFileRunnable.this.getManager().removeRunnable(message.getUniqueId());
                        }
                    }
               ,localFileSavePath,token, p1.second);
        }
    }

    /**
     * Overwrites any existing handler for the same id hash.
     */
    private void putHandler(DownloadFileHandler handler,String id){
        handlers.put(id.hashCode(),handler);
    }
    /**
     * Attaches the view to every live handler; handlers created later do not receive it.
     */
    public void registerUI(ListAdapterView view) {
        if(handlers==null) return;
        for (int i = 0,size = handlers.size(); i < size; i++) {
            DownloadFileHandler handler = handlers.get(handlers.keyAt(i));
            if (handler != null) {
                handler.registerView(view);
            }
        }
    }

    public void unregisterUI(ListAdapterView view) {
        if(handlers==null) return;
        for (int i = 0,size = handlers.size(); i < size; i++) {
            DownloadFileHandler handler = handlers.get(handlers.keyAt(i));
            if (handler != null) {
                handler.unregisterView(view);
            }
        }
    }

    private void clearRunnables(){runnables.clear();}
    /**
     * Lookup by tag hash, shared by every add and stop path.
     */
    private DownloadFileRunnable getRunnableByTag(String id){
        return runnables.get(id.hashCode());
    }
    private void removeRunnable(String id){
        runnables.remove(id.hashCode());
    }
    /**
     * Re-reads the global helper on each call and caches it, so a replaced helper is picked up; it
     * may still return null.
     */
    private DataBaseHelper getDataBaseHelper(){
        if(dataBaseHelper!=DataBaseHelper.getDataBaseHelper()) dataBaseHelper = DataBaseHelper.getDataBaseHelper();
        return dataBaseHelper;
    }
    /**
     * Both paths are canonicalized, resolving .. and symbolic links, and the target must start
     * with base plus a separator, so the directory itself also fails. IO errors count as outside.
     */
    private static boolean isInsideDir(String dir, String path){
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Maps a download_record row to a model; the timestamp column becomes startTime and the other
     * column holds JSON for the remaining fields.
     */
    @SuppressLint("Range")
    private WebFileDownloadModel cursorToModel(Cursor cursor){
        if(cursor==null){
            Log.w(TAG,"null cursor");
            return null;
        }
        String key = cursor.getString(cursor.getColumnIndex("key"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        int readStatus = cursor.getInt(cursor.getColumnIndex("readStatus"));
        int downloadStatus = cursor.getInt(cursor.getColumnIndex("dlStatus"));
        String mimeType = cursor.getString(cursor.getColumnIndex("mimeType"));
        long totalBytes = cursor.getLong(cursor.getColumnIndex("totalBytes"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        long time = cursor.getLong(cursor.getColumnIndex("timestamp"));
        String other = cursor.getString(cursor.getColumnIndex("other"));

        WebFileDownloadModel m = new WebFileDownloadModel();
        m.key = key;
        m.name = name;
        m.readStatus = readStatus;
        m.downloadStatus= downloadStatus;
        m.mimeType = mimeType;
        m.totalBytes = totalBytes;
        m.url = url;
        m.startTime = time;
        // Fills the fields that are kept only in the other JSON column, the reverse of
        // toJsonString in toContentValues.
        WebFileDownloadModel.loadModel(m,other);
        return m;
    }

    /**
     * Inverse of cursorToModel, using the same column names; a null model gives null.
     */
    private ContentValues toContentValues(WebFileDownloadModel m){
        if(m==null) return null;
        ContentValues cv = new ContentValues();
        cv.put("key",m.key);
        cv.put("name",m.name);
        cv.put("readStatus",m.readStatus);
        cv.put("dlStatus",m.downloadStatus);
        cv.put("mimeType",m.mimeType);
        cv.put("totalBytes",m.totalBytes);
        cv.put("url",m.url);
        cv.put("timestamp",m.startTime);
        cv.put("other",m.toJsonString());
        return cv;
    }

    /**
     * Each new instance cancels and clears every task in the shared static map and clears its own
     * handlers.
     */
    public DownloadFileManager() {
        stopallDownloadingFile();
    }
    /**
     * check download runnable
     * @param message chat message
     * @param tag key
     * @param activity  need context
     * @return true if downloads are limited,else false
     */
    public boolean addDownloadFileRunnable(ChatMessage message,String tag,Activity activity,String key,int type) {
            // When downloads are limited, a toast event is posted and nothing starts.
            if (AppConfigManager.getInstance().needLimitDownload()) {
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.limit_download_hint));
                return true;
            }
            // The runnable looks up its handler by message.getUniqueId(), so tag must equal that
            // id; a repeat call for a running tag only logs, and the key argument is not read.
            if (getRunnableByTag(tag) == null) {
                Log.i(TAG, "addDownloadFileRunnable1");
                putHandler(new DownloadFileHandler(tag,activity), tag);
                DownloadFileRunnable runnable = new DownloadFileRunnable(message,type);
                executorService.submit(runnable,tag);
                runnables.put(tag.hashCode(),runnable);
            } else {
                Log.i(TAG, "tag:" + tag + " isRunning");
            }
        return false;
    }
    /**
     * Same as addDownloadFileRunnable but with no limit check, a listener-backed handler, and
     * download type 0x01; a running tag is silently ignored.
     */
    public void newAddDownloadFileRunnable(ChatMessage message,String tag,Activity activity,FileReceiveListener listener) {
        if (getRunnableByTag(tag) == null) {
            Log.i(TAG, "addDownloadFileRunnable");
            putHandler(new DownloadFileHandler(tag,activity,listener), tag);
            DownloadFileRunnable runnable = new DownloadFileRunnable(message,0x01);
            executorService.submit(runnable,tag);
            runnables.put(tag.hashCode(),runnable);
        }
    }

    /**
     * Batch version. When downloads are limited, the listener is failed once with errorCode all;
     * otherwise running messages get a new handler and new ones are started.
     */
    public void addDownloadFilesRunnable(List<ChatMessage> msg, Activity activity, FileReceiveListener listener) {
        if(AppConfigManager.getInstance().needLimitDownload()){
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.limit_download_hint));
            // Reported through the listener as well as a toast, so batch callers learn why nothing
            // started.
            listener.onRecvResult(false,"all",LocalizedStringUtil.getString(activity,StringIds.limit_download_hint));
        }else {
            // This local map shadows the static runnables; keying by unique id collapses duplicate
            // messages in the list into one task.
            Map<String,DownloadFileRunnable> runnables = new HashMap<>();
            for (ChatMessage message:msg){
                final String tag = message.getUniqueId();
                // An already running task keeps downloading but is pointed at the new handler, so
                // its later progress goes to this caller's listener.
                if (getRunnableByTag(tag) != null){
                    putHandler(new DownloadFileHandler(tag,activity,listener), tag);
                    getRunnableByTag(tag).mHandler = getHandler(tag);
                    continue;
                }
                    Log.i(TAG, "addDownloadFileRunnable");
                    putHandler(new DownloadFileHandler(tag,activity,listener), tag);
                    runnables.put(tag,new DownloadFileRunnable(message,0x01));
            }
            // Tasks are submitted only after all handlers exist, then recorded in the static map
            // by key hash.
            for (String key:runnables.keySet()){
                executorService.submit(runnables.get(key),key);
                DownloadFileManager.runnables.put(key.hashCode(),runnables.get(key));
            }

        }

    }

    /**
     * Keeps each view once, so repeated registration does not double the refresh calls.
     */
    public void registerDownloadView(DownloadView view) {
        if (downloadViews == null) {
            downloadViews = new ArrayList<>();
        }
        if(!downloadViews.contains(view)) downloadViews.add(view);
    }

    public void unregisterDownloadView(DownloadView view) {
        if (downloadViews == null) {
            return;
        }
        downloadViews.remove(view);
    }

    /**
     * download a file from url into the download folder
     * @param mContext context
     * @param url file url
     * @param fileName the temporary file is fileName + ".tmp"
     * @param mimeType file mime type
     */
    public void startDownloadFileTask(Context mContext, String url, String fileName, String mimeType) {

        // A repeat request for a URL that has a model only toasts the file name; before the name
        // has arrived, no model exists and the download starts again.
        if(hasModel(url)){
            Log.w(TAG,"file is downloading do not do it again");
            WebFileDownloadModel m=getModel(url);
            if(m!=null){
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringUtils2.getStrByResId(StringIds.is_in_download_list,m.name)));
                return;
            }
        }
        File file;
        try {
            // The temporary file is the save name for fileName plus .tmp in the download
            // directory; any failure building it abandons the request silently.
            file = new File(FileUtil.getDownloadFileSaveName(FileUtil.getDownloadPath(mContext),fileName+".tmp"));
        }catch (Exception e){
            e.printStackTrace();
            return;
        }

        // The listener creates the model when the name arrives and throttles progress to
        // whole-percent changes; completion is handled by the ResultObserver below.
        DownloadClient downloadClient = new DownloadClient(url, new FileReceiveListener() {
            int lastPercent;
            boolean nameHandled = false;
            @Override
            public void receiveFileName(String fileDownloadName) {
                if(nameHandled){
                    Log.w(TAG,"had handle receive file name");
                    return;
                }
                nameHandled = true;
                Log.i(TAG,"check file name:"+fileDownloadName);
                // A dot at index 0 or no dot leaves the name untouched.
                int dotIdx = fileDownloadName.lastIndexOf(".");
                String name;
                if(dotIdx>0){
                    name = fileDownloadName.substring(0,dotIdx);
                    String ext = fileDownloadName.substring(dotIdx);
                    Server server = AppConfigManager.getInstance().getServer();
                    // On seaweedfs or qiniu servers, a 13-digit suffix is removed, for example
                    // report_1234567890123.pdf becomes report.pdf.
                    if(("seaweedfs".equals(server.getCloudFS())||"qiniu".equals(server.getCloudFS())) &name.matches(".+_[0-9]{13}")){
                        //xxxx_124151232122.png->xxxx.png
                        fileDownloadName = name.replaceAll("_[0-9]{13}","")+ext;
                    }
                }
                Log.i(TAG,"check final file name:"+fileDownloadName);
                WebFileDownloadModel model = new WebFileDownloadModel();
                model.name = fileDownloadName;
                model.mimeType = mimeType;
                model.url = url;
                model.downloadStatus = 0;
                model.readStatus = 0;
                // startTime is set to the current time, and the key is the MD5 of that time in
                // hex.
                model.key = Md5Utils.MD5Encode(Long.toHexString(model.startTime= DateUtils.getRightTime()));
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringUtils2.getStrByResId(StringIds.start_download_file_x,model.name)));
                putModel(model);
            }
            @Override
            public boolean onRecvProgress(long currentBytes, long totalBytes,String url) {
                // Example: 300 of 1200 bytes gives 25; a repeated percent returns early without
                // posting.
                int percent = (int) ((currentBytes*1.f/totalBytes)*100);
                if(lastPercent==percent){
                    return true;
                }
                lastPercent = percent;
                Log.i(TAG,"check current progress:"+lastPercent);
                postProgress(url,lastPercent,currentBytes,totalBytes);
                return currentBytes<totalBytes?false:true;
            }

            @Override
            public void onRecvResult(boolean result, String errorCode, String resultMessage) {

            }
        },fileName);
        // Success and error both remove the model and the process interceptor; only success writes
        // a database record and renames the file.
        downloadClient.startDownloadFile(file, new ResultObserver(){
            DownloadClient client = downloadClient;
            @Override
            public void onComplete() {
                Log.i(TAG,"download complete");
            }
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // The model is looked up by the client's URL before it is removed, so views
                // receive its last state.
                WebFileDownloadModel m = getModel(client.getDownloadUrl());
                postState(m);
                removeModel(client.getDownloadUrl());
                downloadClient.removeCurrentProcessInterceptor();
                Log.w(TAG,"download failed");
            }

            @Override
            public void onNext(Object result) {
                WebFileDownloadModel model = getModel(client.getDownloadUrl());
                if(model==null){
                    new  Exception("check stack").printStackTrace();
                    Log.w(TAG,"sorry can find it:"+client.getDownloadUrl());
                    return;
                }
                // The final path comes from the server-given name stored in the model, not from
                // the fileName argument.
                String downloadPath = FileUtil.getDownloadFileSaveName(FileUtil.getDownloadPath(mContext),model.name);
                File nfile = new File(downloadPath);
                model.downloadStatus = 7;
                postState(model);
                // Must run before removeModel because it reads the model back by URL.
                recordDownloadComplete(client.getDownloadUrl(),downloadPath,nfile.getName());
                removeModel(client.getDownloadUrl());
                file.renameTo(nfile);
                // A total of -1 means the size was unknown; the bytes received become the total,
                // and the stored row is updated by key.
                if(model.totalBytes==-1){
                    model.totalBytes = model.currentBytes;
                    updateTotalBytes(model);
                }
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringUtils2.getStrByResId(StringIds.file_x_download_complete, model.name)));
                downloadClient.removeCurrentProcessInterceptor();
            }
        });
    }

    /**
     * Saves the path and name and sets downloadStatus to 1 before inserting; it does nothing
     * without a helper or a model for the URL.
     */
    private void recordDownloadComplete(String url, String path,String name) {
        DataBaseHelper h =getDataBaseHelper();
        if(h==null){
            Log.w(TAG,"h is null");
            return;
        }
        WebFileDownloadModel model = getModel(url);
        if(model==null) return;
        model.localPath = path;
        model.name = name;
        model.downloadStatus = 1;
        ContentValues cv = toContentValues(model);
        h.insert("download_record",cv);
        EventBusUtils.sendEvent(UiEvent.getDefaultDownloadCompleteEvent());
    }

    /**
     * Rewrites only the totalBytes column of the row whose key matches.
     */
    private void updateTotalBytes(WebFileDownloadModel model) {
        DataBaseHelper h =getDataBaseHelper();
        if(h==null){
            Log.w(TAG,"h is null");
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("totalBytes",model.totalBytes);
        h.update("download_record",cv,
                "key=?",new String[]{model.key});

    }

    /**
     * Cancels via the flag and removes both entries at once, so a new request for the key can
     * start while the old thread winds down.
     */
    public void stopDownloadingFile(String key){
        if(getRunnableByTag(key)!=null){
            Log.i(TAG,"stopDownloadingFile");
            getRunnableByTag(key).cancel(true);
            removeRunnable(key);
            removeHandler(key);
        }
    }

    /**
     * Cancels every task, then clears both maps; the runnables map is static, so this affects
     * tasks started from any instance.
     */
    public void stopallDownloadingFile(){
        for (int i = 0; i < runnables.size(); i++) {
            final int key = runnables.keyAt(i);
            if(getRunnable(key)!=null) getRunnable(key).cancel(true);
        }
        clearHandlers();
        clearRunnables();
    }

    /**
     * View-based variant: same limit check and duplicate rule, but the runnable keeps the default
     * download type.
     */
    public boolean addDownloadFileRunnable(ChatMessage message,String tag,ListAdapterView view) {
        if (AppConfigManager.getInstance().needLimitDownload()) {
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.limit_download_hint));
            return true;
        }
        if (getRunnableByTag(tag) == null) {
            Log.i(TAG, "addDownloadFileRunnable");
            putHandler(new DownloadFileHandler(tag,view), tag);
            DownloadFileRunnable runnable = new DownloadFileRunnable(message);
            executorService.submit(runnable,tag);
            runnables.put(tag.hashCode(),runnable);
        } else {
            Log.i(TAG, "tag:" + tag + " isRunning");
        }
        return false;
    }


}
