/*
 * Drives the app upgrade flow around one cached APK per version: it downloads or reuses the file,
 * checks its MD5, hands it to the system installer, and records the latest check info in the local
 * simple_data table. startApkDownloadTask reuses a cached file whose MD5 matches or downloads it,
 * and on success posts an UpgradeState event; ensureUpgrade then revalidates the file on an io
 * thread and opens the installer, while cancelUpgrade deletes the file. Both store the bean as
 * JSON under a single key, which getLastUpgradeCheckBean reads back through
 * UpgradeCheckBean.fromJson.
 */
package ak.im.sdk.manager;

import app.handler.FileReceiveListener;

import app.db.DataBaseHelper;
import ak.im.doc.Md5Utils;
import ak.im.event.ToastEvent;
import ak.im.event.UpgradeState;
import ak.im.module.AKStrException;
import ak.im.schedule.Schedulers;
import ak.im.ui.activity.IBaseActivity;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.TimeUtils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.net2.DownloadClient;
import app.res.AppContextHolder;
import app.res.StringIds;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import observer.ResultObserver;

/**
 * The single enum constant is the process-wide instance, so state such as dbHelper is shared by
 * all callers.
 */
public enum UpgradeManager {
    Singleton;
    private DataBaseHelper dbHelper;
    /**
     * Key of the one simple_data row that holds the last check info; every write updates or
     * inserts this row.
     */
    private static final String KEY_CHECK_INFO = "check_upgrade";
    private String logTag = UpgradeManager.class.getSimpleName();

    private UpgradeManager() {
    }

    public static UpgradeManager getSingleton() {
        return Singleton;
    }

    public void init() {
    }

    private long lastCheckTime = -1;

    /**
     * Fetched lazily on first use and fetched again on each call while it is still null, rather
     * than at enum construction.
     */
    private DataBaseHelper getDbHelper() {
        if (dbHelper == null) {
            Log.w(logTag, "dbhelper is null get again");
            dbHelper = DataBaseHelper.getDataBaseHelper();
        }
        return dbHelper;
    }

    /**
     * Passes the bean through only if the cached APK matches bean.md5 and is over 1024 bytes;
     * otherwise it deletes the file and throws AKStrException with a localized broken-file
     * message, which ensureUpgrade's onError turns into a toast.
     */
    private UpgradeCheckBean checkApkValid(IBaseActivity activity, UpgradeCheckBean bean) throws Exception {
        String localFilePath = getLocalApkFilePath(bean.version);
        File file = new File(localFilePath);
        if (FileUtil.checkFileValid(localFilePath, bean.md5) && file.length() > 1024) {
            return bean;
        } else {
            FileUtil.deleteFile(localFilePath);
            throw new AKStrException(LocalizedStringUtil.getString(activity.getContext(), StringIds.apk_is_broken));
        }

    }


    /**
     * Example: version "5.2.1" maps to the global cache path plus "5.2.1.apk", so each version has
     * one fixed file that later checks and deletes find again.
     */
    public String getLocalApkFilePath(String version) {
        //the apk is named after its version
        return FileUtil.getGlobalCachePath() + version + ".apk";
    }

    /**
     * Downloads into apkFile and verifies the MD5 when the download emits; only a matching file
     * posts UpgradeState, while a mismatch is just logged and the file stays on disk for the next
     * check.
     */
    private void downloadApk(File apkFile, final UpgradeCheckBean bean, final String localPath, FileReceiveListener listener) {
        Log.i(logTag, "download url:" + bean.downloadUrl);
        DownloadClient descriptionDownload = new DownloadClient(bean.downloadUrl, listener);
        descriptionDownload.startDownloadFile(apkFile, new ResultObserver<Object>() {
            @Override
            public void onError(Throwable throwable) {
                // The interceptor is removed on both the error and the success path; onComplete
                // does not remove it.
                descriptionDownload.removeCurrentProcessInterceptor();
                if (throwable != null)
                    throwable.printStackTrace();
                Log.w(logTag, "on error in download apk");
            }

            @Override
            public void onComplete() {
                Log.i(logTag, "download apk over");
            }

            @Override
            public void onNext(Object o) {
                descriptionDownload.removeCurrentProcessInterceptor();
                if (FileUtil.checkPathValid(localPath)) {
                    File f = new File(localPath);
                    String localMd5 = Md5Utils.calculateMD5(f);
                    if (!localMd5.equals(bean.md5)) {
                        Log.w(logTag, "file may modified by other party,local md5:" + localMd5 + ",server md5:" + bean.md5);
                    } else {
                        Log.i(logTag, "file is correct,upgrade after download");
                        EventBus.getDefault().post(new UpgradeState(bean));
                    }

                } else {
                    Log.w(logTag, "file does not exist");
                }
            }
        });
    }

    /**
     * if the apk is already cached locally and its md5 matches, just post an upgrade event,
     * otherwise (no file or md5 not the same) start the download task
     */
    public void startApkDownloadTask(final UpgradeCheckBean bean, final FileReceiveListener fileReceiveListener) {
        String localPath = getLocalApkFilePath(bean.version);
        if (FileUtil.checkPathValid(localPath)) {
            File file = new File(localPath);
            Log.w(logTag, "file had exist");
            // A stale file is only scheduled for deletion at process exit; the new download writes
            // to the same path.
            if (!Md5Utils.calculateMD5(file).equals(bean.md5)) {
                file.deleteOnExit();
                downloadApk(new File(localPath), bean, localPath, fileReceiveListener);
            } else {
                Log.i(logTag, "file is correct, do not need download upgrade it directly");
                EventBus.getDefault().post(new UpgradeState(bean));
            }
        } else {
            Log.i(logTag, "file doesn't exist,so start download it");
            downloadApk(new File(localPath), bean, localPath, fileReceiveListener);
        }

    }

    public void cancelUpgrade(UpgradeCheckBean bean) {

        // Emits the bean once on an io thread, so the file delete and database write in onNext run
        // off the caller's thread.
        Observable.create(e -> emitUpgradeBean(bean, e))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                        new ResultObserver<Object>() {
                            @Override
                            public void onError(Throwable throwable) {
                                if (throwable != null)
                                    throwable.printStackTrace();
                                Log.w(logTag, "cancel upgrade on error");
                            }

                            @Override
                            public void onNext(Object upgradeCheckBean) {
                                // Removes the cached APK for this version and stores the bean
                                // unchanged, so its cancelled flag is saved as the caller set it.
                                FileUtil.deleteFile(getLocalApkFilePath(bean.version));
                                updateCheckInfoIntoDB(bean);
                            }
                        }
                );
    }

    private static void emitUpgradeBean(UpgradeCheckBean bean, ObservableEmitter<Object> emitter) throws Exception {
        emitter.onNext(bean);
        emitter.onComplete();
    }

    public void ensureUpgrade(UpgradeCheckBean bean, IBaseActivity activity) {

        Observable.just(bean)
                .map(upgradeCheckBean -> checkApkValid(activity, upgradeCheckBean))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResultObserver<UpgradeCheckBean>() {
                    @Override
                    public void onError(Throwable throwable) {
                        if (throwable != null) {
                            throwable.printStackTrace();
                            if (throwable instanceof AKStrException) {
                                EventBusUtils.sendEvent(ToastEvent.newToastEvent(((AKStrException) throwable).des));
                            }
                        }
                        Log.w(logTag, "ensure upgrade on error");

                    }

                    @Override
                    public void onNext(UpgradeCheckBean upgradeCheckBean) {
                        Context context = AppContextHolder.get();
                        // Uses bean.version from the enclosing call, the same bean the stream
                        // emitted.
                        String localFilePath = getLocalApkFilePath(bean.version);
                        Uri fileUri = AkeyChatUtils.getUriByFileProvider(context, new File(localFilePath));
                        Intent intent = new Intent();
                        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from
                        // a context that is not an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Lets the installer read the content Uri built by the FileProvider.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setAction(Intent.ACTION_VIEW);
                        String type = "application/vnd.android.package-archive";
                        Log.i(logTag, "openFile Type:" + type);
                        intent.setDataAndType(fileUri, type);
                        context.startActivity(intent);
                        // Check info is recorded once the installer is launched, not after
                        // installation finishes.
                        updateCheckInfoIntoDB(bean);
                    }
                });


    }

    public void updateCheckInfoIntoDB(UpgradeCheckBean bean) {
        // Update the existing check_upgrade row if present, else insert it, so this code never
        // adds a second row for the key.
        if (getDbHelper().isExistsByField("simple_data", "key", KEY_CHECK_INFO)) {
            getDbHelper().update("simple_data", buildCheckInfoValues(bean), "key=?", new String[]{KEY_CHECK_INFO});
        } else {
            getDbHelper().insert("simple_data", buildCheckInfoValues(bean));
        }
    }

    private ContentValues buildCheckInfoValues(UpgradeCheckBean bean) {
        ContentValues values = new ContentValues();
        values.put("key", KEY_CHECK_INFO);
        // Stores the bean in the JSON form that fromJson reads back.
        values.put("value", UpgradeCheckBean.upgradeCheckBeanToJson(bean).toJSONString());
        return values;
    }


    /**
     * get last check info from database
     * return null if the db helper is not ready or there is no data in database
     */
    public UpgradeCheckBean getLastUpgradeCheckBean() {
        if (getDbHelper() == null) {
            Log.w(logTag, "db helper is null return null");
            return null;
        }
        // Maps the row's value column to a bean; a null column gives a null bean.
        UpgradeCheckBean upgradeCheckBean = getDbHelper().queryForObject(new DataBaseHelper.RowMapper<UpgradeCheckBean>() {
            @Override
            public UpgradeCheckBean mapRow(Cursor cursor, int i) {
                String value = cursor.getString(cursor.getColumnIndex("value"));
                if (value == null) {
                    Log.w(logTag, "nothing data check time");
                    return null;
                }
                return UpgradeCheckBean.fromJson(value);
            }
        }, "SELECT * FROM simple_data WHERE key=?", new String[]{KEY_CHECK_INFO});
        if (upgradeCheckBean == null) {
            Log.w(logTag, "data is null");
            return null;
        }
        return upgradeCheckBean;
    }

    /**
     * Holds one upgrade check result, parsed from a server reply or from stored JSON, and
     * persisted through upgradeCheckBeanToJson.
     */
    public static class UpgradeCheckBean {
        private static String TAG = UpgradeManager.class.getSimpleName() + ".UpgradeCheckBean";
        private long checkTimestamp;
        private String downloadUrl;
        public String version = "";
        private String module;
        public String md5;
        public boolean forceUpgrade;
        public boolean cancelled = false;
        /**
         * Stays -1 unless the JSON carries a return or result code; only the parser reads it.
         */
        private int returnCode = -1;
        private static String KEY_RETURN_CODE = "return_code";
        private static String KEY_RESULT_CODE = "result_code";
        private static String KEY_CHECK_TIME = "checkTime";
        private static String KEY_FIRMWARE_URL = "firmware_url";
        private static String KEY_VERSION = "version";
        private static String KEY_MODULE = "moudle";
        private static String KEY_MD5 = "md5";
        private static String KEY_RELEASE_NOTES = "release_notes";
        private static String KEY_FORCE_UPGRADE = "force_upgrade";
        private static String KEY_IS_CANCEL = "is_cancel";

        public String releaseNotes;

        /**
         * Accepts a server reply with return_code or result_code and an optional nested info
         * object, and also the stored form written by upgradeCheckBeanToJson. A non-zero code
         * returns early with only returnCode set, leaving downloadUrl, md5 and the rest unset.
         * Example: {"return_code":0,"info":{...}} reads the code and checkTime from the outer
         * object and the file fields from info.
         */
        private static UpgradeCheckBean fromJson(String json) {
            if (TextUtils.isEmpty(json)) {
                Log.w(TAG, "your json is null get null bean");
                return null;
            }
            JSONObject object = null;
            try {
                object = JSON.parseObject(json);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            UpgradeCheckBean bean = new UpgradeCheckBean();
            if (object.containsKey(KEY_RETURN_CODE)) {
                bean.returnCode = object.getIntValue(KEY_RETURN_CODE);
                if (bean.returnCode != 0) {
                    Log.w(TAG, "result code is not 0,return ");
                    return bean;
                }
            } else if (object.containsKey(KEY_RESULT_CODE)) {
                bean.returnCode = object.getIntValue(KEY_RESULT_CODE);
                if (bean.returnCode != 0) {
                    Log.w(TAG, "result code is not 0,return ");
                    return bean;
                }
            }
            // Without checkTime, the current time from TimeUtils.getRightTime is used, so a fresh
            // server reply is stamped when parsed.
            if (object.containsKey(KEY_CHECK_TIME)) {
                bean.checkTimestamp = object.getLong(KEY_CHECK_TIME);
            } else {
                bean.checkTimestamp = TimeUtils.getRightTime();
            }
            // From here object points at the nested info when present, so the fields below are
            // read only from there.
            if (object.containsKey("info")) {
                object = object.getJSONObject("info");
            }

            bean.downloadUrl = object.getString(KEY_FIRMWARE_URL);
            if (object.containsKey(KEY_VERSION))
                bean.version = object.getString(KEY_VERSION);
            bean.module = object.getString(KEY_MODULE);
            bean.md5 = object.getString(KEY_MD5);
            if (object.containsKey(KEY_RELEASE_NOTES)) {
                bean.releaseNotes = object.getString(KEY_RELEASE_NOTES);
            }
            if (object.containsKey(KEY_FORCE_UPGRADE)) {
                bean.forceUpgrade = object.getBoolean(KEY_FORCE_UPGRADE);
            }
            if (object.containsKey(KEY_IS_CANCEL)) {
                bean.cancelled = object.getBooleanValue(KEY_IS_CANCEL);
            }
            return bean;
        }

        /**
         * Writes no return code, so a stored bean parses back with returnCode -1 and skips the
         * early return in fromJson; checkTime is written, so the original timestamp survives the
         * round trip.
         */
        public static JSONObject upgradeCheckBeanToJson(UpgradeCheckBean bean) {
            if (bean == null) {
                Log.w(TAG, "your bean is null get null obj");
                return null;
            }
            JSONObject object = new JSONObject();
            object.put(KEY_CHECK_TIME, bean.checkTimestamp);
            object.put(KEY_FIRMWARE_URL, bean.downloadUrl);
            object.put(KEY_VERSION, bean.version);
            object.put(KEY_MODULE, bean.module);
            object.put(KEY_MD5, bean.md5);
            object.put(KEY_RELEASE_NOTES, bean.releaseNotes);
            object.put(KEY_FORCE_UPGRADE, bean.forceUpgrade);
            object.put(KEY_IS_CANCEL, bean.cancelled);
            return object;
        }

        @Override
        public String toString() {
            // Omits releaseNotes and the boolean flags.
            return "UpgradeCheckBean{" +
                    "checkTimestamp=" + checkTimestamp +
                    ", mDownloadUrl='" + downloadUrl + '\'' +
                    ", mVersion='" + version + '\'' +
                    ", mModle='" + module + '\'' +
                    ", mMd5='" + md5 + '\'' +
                    '}';
        }
    }
}
