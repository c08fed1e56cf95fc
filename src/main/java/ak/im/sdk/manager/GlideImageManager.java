/*
 * Wraps Glide image loading for the app's views: avatars of users, groups, channels and bots, chat
 * message images and GIFs, emoticons, logos and view backgrounds, plus blocking bitmap fetches and
 * RxJava sources that download and decrypt message thumbnails. Most display methods resolve the
 * URI through getRealUrl, return early when the hosting activity is already destroyed, and then
 * hand the load to Glide with a default drawable as placeholder and error image. A group with no
 * avatar URL gets one composed on a background scheduler from at most five member avatars into a
 * 100x100 file, after which a ComposedGroupAvatarEvent is posted. The singleton shares state
 * across calls: a weak bitmap cache checked before avatar loads, a map of cached message file
 * paths, and the set of group avatar paths whose composition has been started.
 */
package ak.im.sdk.manager;

import ak.glide.AKGlideModule;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.Emoticon;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.Role;
import ak.im.module.Server;
import ak.im.module.User;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.IBaseActivityHolder;
import ak.im.uitls.AKCCheckPoint;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.BitmapHelper;
import ak.im.utils.DateUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.HttpURLTools;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import app.res.AppContextHolder;
import app.res.ColorRes2;
import app.res.DrawableIds;
import app.res.DrawableRes2;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import ak.im.event.ComposedGroupAvatarEvent;

import com.bumptech.glide.Glide;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

import ak.im.schedule.Schedulers;

import io.reactivex.functions.Function;

import observer.ResultObserver;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 对图片的显示 下载等方法的接口封装
 *
 */
public class GlideImageManager {
    /**
     * Message file paths keyed by the ref flag glued in front of the message id, e.g. isRef=true
     * and id "42" give "true42", so a message and its referenced attachment never share an entry.
     * Created lazily by addCachedPath; readers treat null as empty.
     */
    private HashMap<String, String> cachedPaths;
    /**
     * Values are weak, so an entry can come back empty once the bitmap is collected; getOneBitmap
     * then returns null and callers fall back to a Glide load.
     */
    private HashMap<String, WeakReference<Bitmap>> bitmapCache = null;
    /**
     * Used as a concurrent set of composed-avatar file paths; a key stays after a successful
     * composition, so the same group version is composed once, and is removed only on error so a
     * later display can retry.
     */
    private ConcurrentHashMap<String, String> composingAvatarKeys;
    /**
     * Weak so the shared 1x1 loading placeholder can be collected and is rebuilt on demand by
     * getPlaceHolderImg.
     */
    private WeakReference<Bitmap> placeholderBitmap;


    /**
     * Matched only at the start of the URL; applyCloudPrefix replaces the matched scheme-and-host
     * prefix and keeps the rest of the path.
     */
    Pattern ossUrlPattern = Pattern.compile("^http://[a-z0-9.]+z[0-9]+.[\\S]+.com/");
    Pattern qiniuUrlPattern = Pattern.compile("^http://[\\S]+qiniu+[a-zA-Z]?dn.com/");

    /**
     * The instance is built the first time InstanceHolder is initialised, which the JVM does
     * lazily and exactly once.
     */
    public static GlideImageManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        static GlideImageManager instance = new GlideImageManager();
    }

    /**
     * Creating bitmapCache here means getOneBitmap and addIntoMap see a non-null map from the
     * start.
     */
    private GlideImageManager() {
        initBitmapCache();
    }


    /**
     * Shows whatever avatar file is known at once, then composes a fresh one in the background
     * unless that path is already being or has been composed.
     */
    private void composeGroupAvatar(Group group, final ImageView imgView) {
        if (group == null) {
            Log.w("GlideImageManager", "g is null do not calculate md5");
            return;
        }
        // Lazy creation; the map is a ConcurrentHashMap because it is read and written from the
        // main thread and from the observer callbacks.
        if (composingAvatarKeys == null) composingAvatarKeys = new ConcurrentHashMap<>();
        final String groupAvatarPath = getGroupAvatarPath(group);
        // A previously stored local path that differs from the current versioned path is shown
        // while the new one is built, so the view does not drop back to the default icon;
        // otherwise the versioned path is recorded and shown, which falls back to ic_default_group
        // until the file exists.
        if (!groupAvatarPath.equals(group.getLocalAvatarPath()) && !TextUtils.isEmpty(group.getLocalAvatarPath())) {
            displayImage(group.getLocalAvatarPath(), DrawableRes2.ic_default_group, imgView);
        } else {
            group.setLocalAvatarPath(groupAvatarPath);
            displayImage(groupAvatarPath, DrawableRes2.ic_default_group, imgView);
        }

        // Checked after displaying so a repeat call still refreshes the view but never starts a
        // second composition for the same file.
        if (composingAvatarKeys.containsKey(groupAvatarPath)) {
            return;
        }
        composingAvatarKeys.put(groupAvatarPath, groupAvatarPath);
        // Member bitmaps are collected and drawn on Schedulers.io(); only the result callback comes back
        // on mainThread() to update the group and post the event.
        Observable.create((ObservableEmitter<ArrayList<Bitmap>> e) -> collectMemberBitmaps(groupAvatarPath, group, imgView, e)).subscribeOn(Schedulers.io()).
                map(o -> composeAvatarBitmap(group, groupAvatarPath, o)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<String>() {
                    @Override
                    public void onNext(String pth) {
                        Log.i("GlideImageManager", "we need check local url:" + pth);
                        // Runs on the main thread; the event lets other views reload the group
                        // avatar from the new local path.
                        group.setLocalAvatarPath(pth);
                        EventBusUtils.sendEvent(new ComposedGroupAvatarEvent(group));
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.w("GlideImageManager", "compose group avatarUrl failed");
                        if (composingAvatarKeys != null) {
                            // Freeing the key is what allows a later displayAvatar call to try
                            // composing this group version again.
                            composingAvatarKeys.remove(groupAvatarPath);
                        }
                    }

                    @Override
                    public void onComplete() {
                        Log.w("GlideImageManager", "calculate job complete");
                    }
                });
    }

    private String getGroupAvatarPath(Group g) {
        if (g == null) {
            return null;
        }
        // The path changes when either the MD5 name or the old-version value changes, so a new
        // group version gets a new file and a new entry in composingAvatarKeys.
        return FileUtil.getGlobalCachePath() + "ak-avatarUrl/" + g.getMD5Name() + g.getOldVersion();
    }

    /**
     * Only creates the map when absent; repeated calls keep existing entries.
     */
    private void initBitmapCache() {
        if (bitmapCache == null) {
            bitmapCache = new HashMap<String, WeakReference<Bitmap>>();
        }
    }


    /**
     * Blocking collector run on Schedulers.io(): each Glide submit().get() waits for one decoded
     * 100x100 circular bitmap, which Glide does not allow on the main thread.
     */
    private void collectMemberBitmaps(String savePath, Group g, ImageView imgView, ObservableEmitter<ArrayList<Bitmap>> e) throws Exception {
        // When the composed file already exists the emitter is completed here; RxJava ignores
        // items emitted after completion, so the map step that draws the file is not reached.
        if (FileUtil.checkPathValid(savePath)) {
            e.onComplete();
        }
        // A null member map is treated as zero members and yields an empty list.
        ConcurrentHashMap<String, GroupUser> memberMap = g.getMemberMap();
        int count = 0;
        if (memberMap != null) {
            count = memberMap.size();
        }
        ArrayList<Bitmap> list = new ArrayList<>();
        if (count > 0) {
            Iterator<Map.Entry<String, GroupUser>> entries = memberMap.entrySet().iterator();
            while (entries.hasNext()) {
                // Fresh options per member; every member bitmap is requested at 100x100 with a
                // circular crop before being scaled again in composeAvatarBitmap.
                RequestOptions options1 = new RequestOptions();
                Map.Entry<String, GroupUser> entry = entries.next();
                GroupUser gu = entry.getValue();
                options1.override(100, 100).circleCrop();
                // Member avatar URLs go through the same resolution as displayed images, so bare
                // storage keys become download URLs.
                String url = getRealUrl(gu.getAvatarUrl());
                try {
                    Bitmap bm;
                    if (!TextUtils.isEmpty(url)) {
                        bm = Glide.with(imgView.getContext()).asBitmap().load(url)
                                .apply(options1).submit().get();
                    } else {
                        // Members without an avatar URL fall back to a gendered default, or the
                        // generic user icon when gender is neither "Female" nor "Male".
                        int id = DrawableRes2.ic_user_avatar;
                        String gender = gu.getGender();
                        if ("Female".equals(gender)) id = DrawableRes2.ic_default_female;
                        else if ("Male".equals(gender)) id = DrawableRes2.ic_default_male;
                        bm = Glide.with(imgView.getContext()).asBitmap().load(id)
                                .apply(options1).submit().get();
                    }
                    if (bm != null) {
                        list.add(bm);
                    } else {
                        Log.w("GlideImageManager", "sorry bitmap is null:" + gu.getName() + "," + gu.getAvatarUrl());
                    }
                    // Stops once five bitmaps are collected, which matches the largest layout
                    // composeAvatarBitmap draws.
                    if (list.size() > 4) break;
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                } catch (ExecutionException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // An empty list is still emitted; composeAvatarBitmap then writes nothing and just returns
        // the path.
        e.onNext(list);
        e.onComplete();
    }

    /**
     * Draws up to five bitmaps onto a 100x100 transparent canvas in a fixed layout per count and
     * saves it to savePath, returning savePath on every non-throwing path.
     */
    private static String composeAvatarBitmap(Group g, String savePath, ArrayList<Bitmap> list) throws Exception {

        if (list != null && list.size() > 0) {
            int size = list.size();
            int count = g.getMemberMap().size();
            // Small groups must have every member drawn: with 3 members and only 2 bitmaps this
            // throws, the observer's onError frees the key, and the next display retries. With 5
            // or more members a partial list is accepted, e.g. 8 members and 3 bitmaps give the
            // three-tile layout.
            if (count < 5 && count > size) {
                throw new RuntimeException("avatarUrl count is wrong do not generate group avatarUrl");
            }

            // Fixed 100x100 output; all tile sizes and offsets below are in this pixel space.
            Bitmap outBitMap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(outBitMap);

            Paint paint = new Paint();
            // Clears to fully transparent so only the circular tiles are visible in the saved
            // image.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);

            // A single bitmap is scaled to fill the whole canvas.
            if (size == 1) {
                Bitmap bm = list.get(0);
                Bitmap tempMp = BitmapHelper.zoomBitmap(bm, 100, 100);
                canvas.drawBitmap(tempMp, 0, 0, paint);
            } else if (size == 2) {
                Bitmap tempMp = BitmapHelper.zoomBitmap(list.get(0), 47, 47);
                canvas.drawBitmap(tempMp, 9, 9, paint);
                tempMp = BitmapHelper.zoomBitmap(list.get(1), 47, 47);
                canvas.drawBitmap(tempMp, 45, 45, paint);

            } else if (size == 3) {
                Bitmap tempMp = BitmapHelper.zoomBitmap(list.get(0), 43, 43);
                canvas.drawBitmap(tempMp, 29, 0, paint);
                tempMp = BitmapHelper.zoomBitmap(list.get(1), 43, 43);
                canvas.drawBitmap(tempMp, 4, 43, paint);
                tempMp = BitmapHelper.zoomBitmap(list.get(2), 43, 43);
                canvas.drawBitmap(tempMp, 53, 43, paint);

            } else if (size == 4) {

                Bitmap tempMp = BitmapHelper.zoomBitmap(list.get(0), 38, 38);
                canvas.drawBitmap(tempMp, 10, 10, paint);
                tempMp = BitmapHelper.zoomBitmap(list.get(1), 38, 38);
                canvas.drawBitmap(tempMp, 52, 10, paint);
                tempMp = BitmapHelper.zoomBitmap(list.get(2), 38, 38);
                canvas.drawBitmap(tempMp, 10, 52, paint);
                tempMp = BitmapHelper.zoomBitmap(list.get(3), 38, 38);
                canvas.drawBitmap(tempMp, 52, 52, paint);

            } else {
                Bitmap tempMp = BitmapHelper.zoomBitmap(list.get(0), 34, 34);
                canvas.drawBitmap(tempMp, 33, 0, paint);
                tempMp = BitmapHelper.zoomBitmap(list.get(1), 34, 34);
                canvas.drawBitmap(tempMp, 2, 22, paint);
                tempMp = BitmapHelper.zoomBitmap(list.get(2), 34, 34);
                canvas.drawBitmap(tempMp, 64, 22, paint);
                tempMp = BitmapHelper.zoomBitmap(list.get(3), 34, 34);
                canvas.drawBitmap(tempMp, 13, 59, paint);
                tempMp = BitmapHelper.zoomBitmap(list.get(4), 34, 34);
                canvas.drawBitmap(tempMp, 53, 59, paint);
            }
            // Written to the same path composeGroupAvatar already handed to the view and stored on
            // the group, so later loads of that path pick up the file.
            BitmapHelper.saveImage(outBitMap, savePath, false);
        } else {
            Log.w("GlideImageManager", "list size is less than 1");
            return savePath;
        }
        Log.w("GlideImageManager", "list size is less than 2");
        return savePath;
    }

    /**
     * @param msg 所要下载的信息
     * @return 返回下载后的路径，失败时返回空字符串
     */
    private static String downloadRefAttach(ChatMessage msg) throws Exception {
        // Any non-empty path returned by FileUtil is passed through as is; an empty or null result
        // becomes "".
        String path = FileUtil.downloadReferenceMsgAttach(msg, false);
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        Log.i("GlideImageManager", "we download ref path:" + path);
        return path;
    }

    /**
     * @param msg 所下载的消息
     * @param e   subscriber
     */
    private void downloadThumbnail(final ChatMessage msg, ObservableEmitter<String> e) throws Exception {
        // Downloads the message's attachment bytes, logs the transfer, stores them under the
        // chat's image directory and emits the path to display; decryption runs first for
        // encrypted messages. Failures are thrown so Observable.create routes them to onError.
        final Attachment attachment = msg.getAttachment();
        // The attachment size must be a decimal string; a non-numeric value throws
        // NumberFormatException before any download starts.
        final long size = Long.parseLong(attachment.getSize());
        // The directory depends on the chat partner and the read-only flag; a null directory
        // aborts the download.
        String pathDir = FileUtil.getImagePathByWith(msg.getWith(), msg.getAttachment().isReadOnly());
        if (pathDir == null) {
            throw new IllegalStateException("file save path is null");
        }
        // The file name is derived from the attachment key through decreaseFileNameLength.
        String savePath = pathDir + BitmapHelper.decreaseFileNameLength(attachment.getKey());
        File file = new File(pathDir);
        FileUtil.createDir(file);
        // The token is attached below only when the download URL starts with the prefix FileUtil
        // builds for an empty key; other hosts get null.
        String accessToken = AppConfigManager.getInstance().getAccessToken();
        // The second boolean argument is true when anti-shot is 0; the returned pair carries the
        // URL and a flag that is passed on to the HTTP helper.
        Pair<String, Boolean> pairUrl = FileUtil.getDownloadUrlByAtt(attachment, attachment.getAntiShot() == 0);
        long startTime = System.currentTimeMillis();
        // Called with true before the request and with false after it; the object returned here is
        // attached to the log entry below when it has content.
        final JSONObject errorJson = AKCCheckPoint.logErrorForDownloadAction(pairUrl.first, true);
        // Blocking HTTPS read with a timeout value of 600000; the server id taken from the message
        // is passed along with the request.
        byte[] thumbBm = HttpURLTools.getBytesFromHttpsUrl(pairUrl.first, 10 * 60 * 1000,
                pairUrl.first.startsWith(FileUtil.getDownloadUrlByKey("")) ? accessToken : null,
                AppConfigManager.getInstance().getServerIdFromChatMessage(msg), pairUrl.second);
        // "0" marks a non-null response and "1" a failed read in the logged entry.
        final String resultCode = thumbBm == null ? "1" : "0";
        // Log fields: s is the declared size, k the key (origin key when anti-shot is set), tt the
        // elapsed milliseconds since just before the request, res the result code.
        AKCCheckPoint.aliyunLogCloud(new HashMap<String, String>() {{
            put("s", size + "");
            put("k", attachment.getAntiShot() == 0 ? attachment.getKey() : attachment.getOriginKey());
            put("m", "GET");
            put("e", "1");
            put("tt", (System.currentTimeMillis() - startTime) + "");
            put("res", resultCode);
            if (errorJson != null && errorJson.isEmpty() == false) {
                put("msg", errorJson.toJSONString());
            }
        }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_CLOUD_E.getValue());
        AKCCheckPoint.logErrorForDownloadAction(pairUrl.first, false);
        // A null or zero-length body ends in the IllegalStateException at the bottom, which
        // reaches the subscriber as onError.
        if (thumbBm != null && thumbBm.length != 0) {
            Log.i("GlideImageManager", "get thumbBm");
            // Encrypted attachments are first written to savePath plus ".dltmp" so the raw bytes
            // never occupy the final file name.
            if ("encryption".equals(msg.getSecurity())) {
                //如果是加密附件,下载下来放到tempPath
                String tempPath = savePath + ".dltmp"; //临时路径加了后缀
                BitmapHelper.saveFile(thumbBm, tempPath); //保存文件
                // Without a usable AKey type the temporary encrypted file itself is emitted and
                // decryption is skipped.
                if (msg.getAKeyType() == null || (msg.getAKeyType() != null && msg.getAKeyType().contains("null"))) {
                    e.onNext(tempPath);
                    e.onComplete();
                    return;
                }
                Log.i("GlideImageManager", "decrypt file " + tempPath + " start on " + DateUtils.getCurDateStr());
                //根据附件key命名
                String tempKey = BitmapHelper.getLocalSrcImageNameByKey(attachment.getKey());
                String destPath = pathDir + tempKey;
                //先下载下来，处理后放到destPath
                String chatSn = UserManager.getInstance().getUserNameByJid(msg.getFrom());
                User chat = AppConfigManager.getInstance().getUsername().equals(chatSn) ?
                        UserManager.getInstance().getUserMe() : UserManager.getInstance().getUserInfoByName(chatSn, false, true);
                AKeyManager.getInstance().decryptNewAndOldEncryptedFile(chat, size, tempPath, destPath, msg);
                // The temporary file is removed after decryption so only the decrypted copy
                // remains on disk.
                if (!TextUtils.isEmpty(tempPath)) {
                    file = new File(tempPath);
                    if (file.exists()) file.delete();
                }
                Log.i("GlideImageManager", "decrypt file " + tempPath + " end on " + DateUtils.getCurDateStr() + ",decrypt:" + destPath);
                e.onNext(destPath);
                e.onComplete();
            } else {
                // Plain attachments go straight to savePath, whose name comes from the attachment
                // key.
                BitmapHelper.saveFile(thumbBm, savePath);
                e.onNext(savePath);
                e.onComplete();
            }
        } else {
            throw new IllegalStateException("null thumb");
        }
    }

    /**
     * 加载头像位图，失败时使用默认图标
     */
    private void loadAvatarBitmap(int defaultIcon, Context context, String avatarUrl, ObservableEmitter<Bitmap> e) throws Exception {
        // Blocking load of an 80x80 circular avatar; any exception, including a failed Glide load,
        // is replaced by decoding the default icon resource, so the observable emits one bitmap
        // and completes.
        Bitmap bm;
        RequestOptions options = new RequestOptions();
        options.override(80, 80).circleCrop();
        options.error(defaultIcon);
        try {

            bm = Glide.with(context).asBitmap().load(getRealUrl(avatarUrl)).
                    apply(options).submit().get();
        } catch (Exception ex) {
            ex.printStackTrace();
            bm = BitmapFactory.decodeResource(context.getResources(), defaultIcon);
        }
        e.onNext(bm);
        e.onComplete();
    }

    private static void decodeResourceBitmap(Context context, int id,
                                             ObservableEmitter<Bitmap> e) throws Exception {
        // Decodes the resource synchronously on the subscribing thread and emits it once.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), id);
        e.onNext(bm);
        e.onComplete();
    }

    /**
     * 替换为云存储的下载前缀
     */
    private String applyCloudPrefix(String avatarUrl) {
        // With no server configured the URL is returned unchanged.
        Server server = AppConfigManager.getInstance().getServer();
        String url = avatarUrl;
        if (server != null) {
            // The first pattern is tried first; the second is only tried when the first finds
            // nothing, and the matcher that matched is the one used for the replacement.
            Matcher matcher = ossUrlPattern.matcher(avatarUrl);
            boolean isMatch = matcher.find();
            if (!isMatch) {
                matcher = qiniuUrlPattern.matcher(avatarUrl);
                isMatch = matcher.find();
            }
            // The replacement prefix comes from the server field matching its cloudFS value; for
            // any other cloudFS value it stays empty.
            if (isMatch) {
                String prefix = "";
                if ("aliyun".equals(server.getCloudFS())) {
                    prefix = server.getAliyunfsDownloadUrlPrefix();
                } else if ("aws".equals(server.getCloudFS())) {
                    prefix = server.getAwsDownloadUrlPrefix();
                } else if ("qiniu".equals(server.getCloudFS())) {
                    prefix = server.getQiniuDownloadUrlPrefix();
                }
                // An empty prefix leaves the URL as it was rather than stripping its host.
                if (!TextUtils.isEmpty(prefix)) {
                    url = matcher.replaceAll(prefix);
                }
            }
        }
        return url;
    }

    /**
     * 设置在缓存中的路径
     */
    public void addCachedPath(String uniqueId, boolean isRef, String cachedPath) {
        // Created on first use; getCachedPath and removeCachedPath return early while it is still
        // null.
        if (cachedPaths == null) {
            cachedPaths = new HashMap<String, String>();
        }
        // Same key format as getCachedPath and removeCachedPath: the boolean's text followed by
        // the id.
        uniqueId = isRef + uniqueId;
        cachedPaths.put(uniqueId, cachedPath);
    }

    /**
     * 添加位图到位图缓存中
     */
    public void addIntoMap(String sn, Bitmap bmp) {
        // Overwrites any earlier entry for the same key; only a weak reference is kept, so the
        // cache does not keep the bitmap alive.
        bitmapCache.put(sn, new WeakReference<Bitmap>(bmp));
    }

    /**
     * Empties the cached-path map; bitmapCache and composingAvatarKeys keep their entries.
     */
    public void clearBitmap() {
        if (cachedPaths != null) {
            cachedPaths.clear();
        }
    }

    public void destroy() {
    }

    public void displayAccountAvatar(String imgUri, ImageView imgView) {
        int default_male = DrawableRes2.ic_default_male;
        // A value that is neither empty nor an http(s) URL is treated as a storage key and turned
        // into a download URL.
        imgUri = TextUtils.isEmpty(imgUri) ? imgUri
                : imgUri.startsWith("http://") || imgUri.startsWith("https://") ? imgUri
                : FileUtil.getDownloadUrlByKey(imgUri);
        imgUri = getRealUrl(imgUri);
        RequestOptions options = new RequestOptions();
        // The gendered male default is used as both placeholder and error image; the data disk
        // cache keeps the downloaded bytes.
        options.error(default_male).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA).placeholder(default_male);
        Glide.with(AppContextHolder.get()).
                load("" + imgUri).apply(options).into(imgView);
    }

    public void displayAvatar(String type, String imgUri, ImageView imgView, String username) {
        int resID;
        // Chooses the default drawable from the conversation type; unknown types fall back to the
        // male default.
        if ("group".equals(type)) {
            resID = DrawableRes2.ic_default_group;
        } else if ("single".equals(type)) {
            resID = DrawableRes2.ic_user_avatar;
        } else if ("channel".equals(type)) {
            resID = DrawableRes2.ic_default_channel;
        } else if ("bot".equals(type)) {
            resID = DrawableRes2.ic_default_bot;
        } else {
            resID = DrawableRes2.ic_default_male;
        }
        // Without an image URI only a default is shown, except for groups, where the member
        // avatars are composed.
        if (TextUtils.isEmpty(imgUri)) {
            if ("group".equals(type)) {
                // The group lookup uses the bare name, e.g. "team@host" becomes "team".
                if (username.contains("@")) {
                    username = username.split("@")[0];
                }
                // An unknown group gets the plain group icon and no composition.
                Group g = GroupManager.getInstance().getGroupBySimpleName(username);
                if (g != null) {
                    displayResourceImage(imgView, resID);
                    composeGroupAvatar(g, imgView);
                } else {
                    displayResourceImage(imgView, DrawableRes2.ic_default_group);
                }
            } else {
                displayResourceImage(imgView, resID);
            }
            return;
        }

        // With a URI the chosen default serves as placeholder and error image.
        displayImage(imgUri, resID, imgView);
    }

    public void displayBot(String imgUri, ImageView imgView, int defaultBot) {
        displayImage(imgUri, defaultBot, imgView);
    }

    public void displayChannel(String imageUrl, ImageView avatar) {
        displayImage(imageUrl, DrawableRes2.ic_default_channel, avatar);
    }

    /**
     * Loads a GIF from a local path or URL into the view; on failure the cached path for this
     * message is dropped so it can be fetched again.
     */
    public void displayChatMessageGif(final ChatMessage msg, ImageView img, String imgUri, final boolean isRef) {
        Log.i("GlideImageManager", "load origin image from " + imgUri + ",is ref:" + isRef);
        // A GIF left in a reused view from another message is stopped; the tag is compared by
        // reference to the message object.
        if (img.getDrawable() instanceof GifDrawable) {
            if (img.getTag() != msg) {
                ((GifDrawable) img.getDrawable()).stop();
            }
        }

        RequestOptions options = new RequestOptions();
        // Disk caching is off because the source is already a file path or URL managed elsewhere.
        options.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
        // The error image is the same file decoded as a still bitmap, read synchronously on the
        // calling thread, so a GIF that fails to animate can still show its first frame.
        Drawable drawable = BitmapHelper.bitmapToDrawable(FileUtil.readBitmapFromLocalFile(imgUri));
        options.error(drawable).fitCenter();
        Glide.with(AppContextHolder.get()).asGif().load(imgUri)
                .apply(options).listener(new RequestListener<GifDrawable>() {

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                Log.w("GlideImageManager", "load gif failed we need remove cache:" + msg.getUniqueId() + ",isref:" + isRef);
                removeCachedPath(msg.getUniqueId(), isRef);
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(img);
    }

    /**
     * Displays a chat message image scaled to fit, sized by widthHeight when given, and routes GIF
     * messages to displayChatMessageGif; a failed load deletes the unreadable file when it existed
     * and drops its cached path.
     */
    public void displayChatMessageImage(String imgUri, int defaultId, final ImageView img, final ChatMessage msg,
                                        int[] widthHeight, final boolean isRef) {
        if (img == null) {
            Log.w("GlideImageManager", "img is null return");
            return;
        }
        Context context = img.getContext();
        // A null URI shows the default resource and issues no network request.
        if (imgUri == null) {
            loadImageFromResource(img, defaultId);
            return;
        }
        RequestOptions options = new RequestOptions();
        options.error(defaultId).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .fitCenter();
        // widthHeight holds width then height and fixes the decoded size.
        if (widthHeight != null) {
            options.override(widthHeight[0], widthHeight[1]);
        }
        String avatarUrl = getRealUrl(imgUri);
        Log.i("GlideImageManager", "current real url is " + avatarUrl + ",\n old url is " + imgUri);
        // Skipped when the hosting activity is destroyed, since Glide would be attached to a
        // finished context.
        if (context instanceof IBaseActivityHolder) {
            IBaseActivity iActivity = ((IBaseActivityHolder) context).getIBaseActivity();
            if (iActivity != null && iActivity.isDestroyed()) {
                Log.w("GlideImageManager", "destroyed do not continue");
                return; //内容被清理时不再加载
            }
        }
        // isGif is checked for the message itself and isRefGif for a referenced message, chosen by
        // isRef.
        if ((!isRef && msg.isGif()) || (isRef && msg.isRefGif())) {
            getInstance().displayChatMessageGif(msg, img, avatarUrl, isRef);
            return;
        }

        // True only for a non-http resolved URL whose file is absent, e.g. a local path not yet
        // downloaded; then a failure keeps waiting for the download instead of deleting anything.
        final boolean isLocalMissing = !avatarUrl.startsWith("http://") && !imgUri.startsWith("https://")
                && !FileUtil.isFileExist(avatarUrl);

        Glide.with(context).load(avatarUrl).apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                        Log.w("GlideImageManager", "load failed we need remove cache:" + msg.getmSeqNO());
                        // A local file that exists but fails to load is deleted so the next
                        // display downloads it again.
                        if (!isLocalMissing) {
                            FileUtil.deleteFile(avatarUrl);
                        } else {
                            Log.i("GlideImageManager", "load local img before,its not exist drop show,wait download");
                        }
                        // The entry removed here is keyed by the resolved URL together with the
                        // ref flag.
                        removeCachedPath(avatarUrl, isRef);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target, DataSource dataSource,
                                                   boolean isFirstResource) {
                        return false;
                    }
                })
                .into(img);
    }

    /**
     * An emoticon without an id is loaded from the resource id stored in its time field; one with
     * an id is read from the emoticon directory, as a GIF when isGifAnim is true.
     */
    public void displayEmoticon(Emoticon item, ImageView img, boolean isGifAnim, int emoticonPlace) {
        RequestOptions options = new RequestOptions();
        options.error(emoticonPlace).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA).placeholder(emoticonPlace);
        if (TextUtils.isEmpty(item.getId())) {
            Glide.with(img.getContext()).load((int) item.getTime()).apply(options)
                    .into(img);
        } else {
            // The local file name is derived from the emoticon URL through decreaseFileNameLength.
            String path = FileUtil.getEmoticonPath()
                    + BitmapHelper.decreaseFileNameLength(item.getUrl());
            File emoticonPathFile = new File(path);
            if (isGifAnim) {
                Glide.with(img.getContext()).asGif().load(emoticonPathFile).
                        apply(options).into(img);
            } else {
                Glide.with(img.getContext()).load(emoticonPathFile).apply(options).into(img);
            }
        }
    }

    /**
     * Loads an image into a view's background rather than an ImageView; a null URI sets the
     * default resource directly.
     */
    public void displayForViewBackground(String imgUri, int defaultId, View viewObg, ImageView.ScaleType scaleType) {
        if (viewObg == null) {
            Log.w("GlideImageManager", "img is null return");
            return;
        }
        Context context = viewObg.getContext();
        if (imgUri == null) {
            viewObg.setBackgroundResource(defaultId);
            return;
        }
        RequestOptions options = new RequestOptions();
        options.error(defaultId).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA).placeholder(defaultId);
        // Only CENTER_CROP changes the request; every other scale type uses Glide's default.
        switch (scaleType) {
            case CENTER_CROP:
                options.centerCrop();
                break;
        }
        imgUri = getRealUrl(imgUri);
        if (context instanceof IBaseActivityHolder) {
            IBaseActivity iActivity = ((IBaseActivityHolder) context).getIBaseActivity();
            if (iActivity != null && iActivity.isDestroyed()) {
                Log.w("GlideImageManager", "destroyed do not continue");
                return; //内容被清理时不再加载
            }
        }
        // Only the success callback is overridden, so the placeholder and error images in the
        // options never reach the background; only a successful load changes it.
        Glide.with(context).load(imgUri).apply(options).into(new SimpleTarget<Drawable>() {

            @Override
            public void onResourceReady(Drawable drawable, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                viewObg.setBackground(drawable);
            }
        });

    }

    /**
     * A bitmap cached under the group's avatar URL wins; otherwise displayAvatar handles it,
     * composing from members when the URL is empty.
     */
    public void displayGroupAvatar(Group group, ImageView imgView) {
        if (group == null) return;
        String avatarUrl = group.getAvatarUrl();
        //先查看本地是否已存在缓存
        Bitmap bm = getOneBitmap(avatarUrl);
        if (bm != null) {
            imgView.setImageBitmap(bm);
        } else {
            displayAvatar("group", avatarUrl, imgView, group.getSimpleName());
        }
    }

    /**
     * Same cache check, but with no Group object, so an empty URL only leads to the default group
     * icon.
     */
    public void displayGroupAvatar(String avatarUrl, ImageView imgView) {
        //先查看本地是否已存在缓存
        Bitmap bm = getOneBitmap(avatarUrl);
        if (bm != null) {
            imgView.setImageBitmap(bm);
        } else {
            displayImage(avatarUrl, DrawableRes2.ic_default_group, imgView);
        }
    }

    /**
     * Same as the three-argument displayImage, with CENTER_CROP as the only scale type applied.
     */
    public void displayImage(String imgUri, int defaultId, ImageView img, ImageView.ScaleType scaleType) {
        if (img == null) {
            Log.w("GlideImageManager", "img is null return");
            return;
        }
        Context context = img.getContext();
        if (imgUri == null) {
            loadImageFromResource(img, defaultId);
            return;
        }
        RequestOptions options = new RequestOptions();
        options.error(defaultId).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA).placeholder(defaultId);
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            options.centerCrop();
        }
        imgUri = getRealUrl(imgUri);
        if (context instanceof IBaseActivityHolder) {
            IBaseActivity iActivity = ((IBaseActivityHolder) context).getIBaseActivity();
            if (iActivity != null && iActivity.isDestroyed()) {
                Log.w("GlideImageManager", "destroyed do not continue");
                return; //内容被清理时不再加载
            }
        }
        Glide.with(context).load(imgUri).apply(options).into(img);
    }

    /**
     * Common display path: null view returns, null URI shows the default, otherwise the resolved
     * URI is loaded with the default as placeholder and error image and a data disk cache.
     */
    public void displayImage(String imgUri, int defaultId, ImageView img) {
        if (img == null) {
            Log.w("GlideImageManager", "img is null return");
            return;
        }
        Context context = img.getContext();
        if (imgUri == null) {
            loadImageFromResource(img, defaultId);
            return;
        }
        RequestOptions options = new RequestOptions();
        options.error(defaultId).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA).placeholder(defaultId);
        imgUri = getRealUrl(imgUri);
        if (context instanceof IBaseActivityHolder) {
            IBaseActivity iActivity = ((IBaseActivityHolder) context).getIBaseActivity();
            if (iActivity != null && iActivity.isDestroyed()) {
                Log.w("GlideImageManager", "destroyed do not continue");
                return; //内容被清理时不再加载
            }
        }
        Glide.with(context).load(imgUri).apply(options).into(img);
    }

    /**
     * Loads into a custom target and sets the drawable only when the view's tag still equals the
     * original, unresolved URI; callers must tag the view with imgUri first.
     */
    public void displayImage(String imgUri, ImageView img) {
        if (img == null) {
            Log.w("GlideImageManager", "img is null return");
            return;
        }
        int default_place = DrawableIds.emoticon_place;
        Context context = img.getContext();
        if (imgUri == null) {
            loadImageFromResource(img, default_place);
            return;
        }
        RequestOptions options = new RequestOptions();
        options.error(default_place).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA).placeholder(default_place);
        String url = getRealUrl(imgUri);
        if (context instanceof IBaseActivityHolder) {
            IBaseActivity iActivity = ((IBaseActivityHolder) context).getIBaseActivity();
            if (iActivity != null && iActivity.isDestroyed()) {
                Log.w("GlideImageManager", "destroyed do not continue");
                return; //内容被清理时不再加载
            }
        }
        Glide.with(context).load(url).apply(options).into(new SimpleTarget<Drawable>() {

            @Override
            public void onResourceReady(Drawable drawable, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                // A reused view whose tag has changed since the request drops the late result
                // instead of showing another row's image.
                if (imgUri.equals((String) img.getTag())) {
                    img.setImageDrawable(drawable);
                }
            }
        });
    }

    /**
     * Like displayImage(String, ImageView), but a failed load falls back to decoding imgUri as a
     * local file and showing that bitmap.
     */
    public void displayImageForComplaint(String imgUri, ImageView img) {
        if (img == null) {
            Log.w("GlideImageManager", "img is null return");
            return;
        }
        int default_place = DrawableIds.emoticon_place;
        Context context = img.getContext();
        if (imgUri == null) {
            loadImageFromResource(img, default_place);
            return;
        }
        RequestOptions options = new RequestOptions();
        options.error(default_place).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA).placeholder(default_place);
        String url = getRealUrl(imgUri);
        if (context instanceof IBaseActivityHolder) {
            IBaseActivity iActivity = ((IBaseActivityHolder) context).getIBaseActivity();
            if (iActivity != null && iActivity.isDestroyed()) {
                Log.w("GlideImageManager", "destroyed do not continue");
                return; //内容被清理时不再加载
            }
        }
        Glide.with(context).load(url).apply(options).into(new SimpleTarget<Drawable>() {

            @Override
            public void onLoadFailed(Drawable drawable) {
                // Failure callbacks can arrive on any thread. The local file read is moved to
                // Schedulers.io() only when called on the main thread.
                boolean isMain = Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
                Log.i("GlideImageManager", "onLoadFailed is main " + isMain);
                // The unresolved imgUri is read as a local path.
                Observable<Bitmap> observable2 = Observable.just(imgUri).map(new Function<String, Bitmap>() {
                    @Override
                    public Bitmap apply(String path) throws Exception {
                        return FileUtil.readBitmapFromLocalFile(path);
                    }
                });
                // Off the main thread the read stays on the current thread; the result is always
                // delivered on the main thread.
                if (isMain) {
                    observable2 = observable2.subscribeOn(Schedulers.io());
                }
                observable2.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).
                        subscribe(new ResultObserver<Bitmap>() {
                            @Override
                            public void onNext(Bitmap bitmap) {
                                img.setImageBitmap(bitmap);
                            }

                            // A read error deletes the file; a null bitmap also lands here because
                            // RxJava 2 rejects null values from map, so an unreadable file is
                            // removed too.
                            @Override
                            public void onError(Throwable e) {
                                FileUtil.deleteFile(imgUri);
                            }
                        });
            }

            @Override
            public void onResourceReady(Drawable drawable, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                if (imgUri.equals((String) img.getTag())) {
                    img.setImageDrawable(drawable);
                }
            }
        });
    }

    /**
     * Adds a cache signature for local files so a rewritten file at the same path is decoded again
     * instead of served from Glide's cache.
     */
    public void displayImageWithSign(String imgUri, int defaultImageId, ImageView img) {
        if (img == null) {
            Log.w("GlideImageManager", "img is null return");
            return;
        }
        Context context = img.getContext();
        if (imgUri == null) {
            loadImageFromResource(img, defaultImageId);
            return;
        }

        String imgPath = imgUri;
        com.bumptech.glide.signature.ObjectKey signature = null;
        try {
            File imgFile = new File(imgPath);
            if (imgFile.exists()) {
                // The key is modification time plus length, e.g. 1000 and 200 give 1200; a change
                // in either gives a new key. Paths that are not existing files get no signature.
                long lastModify = imgFile.lastModified() + imgFile.length();
                signature = new com.bumptech.glide.signature.ObjectKey(lastModify);
            }
        } catch (Exception ignored) {
        }
        RequestOptions options = new RequestOptions();
        options.error(defaultImageId).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                .placeholder(defaultImageId);
        if (signature != null) {
            options.signature(signature);
        }
        imgUri = getRealUrl(imgUri);
        if (context instanceof IBaseActivityHolder) {
            IBaseActivity iActivity = ((IBaseActivityHolder) context).getIBaseActivity();
            if (iActivity != null && iActivity.isDestroyed()) {
                Log.w("GlideImageManager", "destroyed do not continue");
                return; //内容被清理时不再加载
            }
        }
        Glide.with(context).load(imgUri).apply(options).into(img);
    }

    /**
     * Logo load that bypasses previously cached results for the same URI.
     */
    public void displayLogoImage(String imgUri, int defaultId, ImageView img) {
        if (img == null) {
            Log.w("GlideImageManager", "img is null return");
            return;
        }
        Context context = img.getContext();
        if (imgUri == null) {
            loadImageFromResource(img, defaultId);
            return;
        }
        RequestOptions options = new RequestOptions();
        // Using the current time as signature gives every call a new cache key.
        options.error(defaultId).signature(new com.bumptech.glide.signature.ObjectKey(System.currentTimeMillis()))
                .placeholder(defaultId);
        imgUri = getRealUrl(imgUri);
        if (context instanceof IBaseActivityHolder) {
            IBaseActivity iActivity = ((IBaseActivityHolder) context).getIBaseActivity();
            if (iActivity != null && iActivity.isDestroyed()) {
                Log.w("GlideImageManager", "destroyed do not continue");
                return; //内容被清理时不再加载
            }
        }
        Glide.with(context).load(imgUri).apply(options).into(img);
    }

    /**
     * Uses the same resource as placeholder so the view shows it at once while Glide delivers it.
     */
    public void displayResourceImage(ImageView img, int resID) {
        Context context = img.getContext();
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).placeholder(resID);
        Glide.with(context).load(resID).apply(options).into(img);
    }

    /**
     * The logged-in account resolves to the local user object; others are looked up by name before
     * delegating.
     */
    public void displayUserAvatar(String userName, ImageView imgView) {
        User user = AppConfigManager.getInstance().getUsername().equals(userName) ? UserManager.getInstance().getUserMe() :
                UserManager.getInstance().getUserInfoByName(userName, false, false);
        displayUserAvatar(user, imgView);
    }

    /**
     * A null role hides the view entirely; otherwise a cached head-shot bitmap is used, else it is
     * loaded with the identification default.
     */
    public void displayUserIdentification(Role role, ImageView imgView) {
        if (role != null) {
            String imgUri = role.getHead_shot_url();
            Bitmap bm = getOneBitmap(imgUri);
            if (bm != null) {
                imgView.setImageBitmap(bm);
            } else {
                imgUri = TextUtils.isEmpty(imgUri) ? imgUri
                        : imgUri.startsWith("http://") || imgUri.startsWith("https://") ? imgUri
                        : FileUtil.getDownloadUrlByKey(imgUri);
                imgUri = getRealUrl(imgUri);
                int default_identication = DrawableIds.msg_user_identification;
                RequestOptions options = new RequestOptions();
                options.error(default_identication).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA).placeholder(default_identication);
                Glide.with(AppContextHolder.get()).load(imgUri).apply(options).into(imgView);
            }
        } else {
            // GONE also removes the view from layout, not only its image.
            imgView.setVisibility(View.GONE);
        }
    }

    /**
     * An empty URL shows the generic user icon directly; otherwise the bitmap cache is tried
     * before a Glide load.
     */
    public void displayUserThumbAvatar(String avatarUrl, ImageView bigAva, String from) {
        if (!TextUtils.isEmpty(avatarUrl)) {
            Bitmap bm = getOneBitmap(avatarUrl);
            if (bm != null) {
                bigAva.setImageBitmap(bm);
            } else {
                int resID = DrawableRes2.ic_user_avatar;
                avatarUrl = TextUtils.isEmpty(avatarUrl) ? avatarUrl
                        : avatarUrl.startsWith("http://") || avatarUrl.startsWith("https://") ? avatarUrl
                        : FileUtil.getDownloadUrlByKey(avatarUrl);
                avatarUrl = getRealUrl(avatarUrl);
                // getRealUrl can return an empty value only if it was given one; then the default
                // resource is set without Glide.
                if (TextUtils.isEmpty(avatarUrl)) {
                    bigAva.setImageResource(resID);
                } else {
                    RequestOptions options = new RequestOptions();
                    options.error(resID).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA).placeholder(resID);
                    Glide.with(AppContextHolder.get()).load(avatarUrl).apply(options).into(bigAva);
                }
            }
        } else {
            bigAva.setImageResource(DrawableRes2.ic_user_avatar);
        }
    }

    /**
     * Chooses the default by gender, then by special account type, loads the thumbnail with that
     * default, and for multi-server names sends the server id with the request.
     */
    public void displayUserAvatar(User user, ImageView imgView) {
        if (user != null) {
            String imgUri = user.getHeadImgThumb();
            Bitmap bm = getOneBitmap(imgUri);
            if (bm != null) {
                imgView.setImageBitmap(bm);
            } else {
                int resID = DrawableRes2.ic_user_avatar;
                imgUri = TextUtils.isEmpty(imgUri) ? imgUri
                        : imgUri.startsWith("http://") || imgUri.startsWith("https://") ? imgUri
                        : FileUtil.getDownloadUrlByKey(imgUri);
                imgUri = getRealUrl(imgUri);
                // Gender picks the default; the assistant and feedback checks below override it.
                if ("Female".equals(user.getGender())) {
                    resID = DrawableRes2.ic_default_female;
                } else if ("Male".equals(user.getGender())) {
                    resID = DrawableRes2.ic_default_male;
                }
                if (AkeyChatUtils.isAKeyAssistant(user.getName())) {
                    resID = DrawableRes2.ic_default_service;
                } else if (user.isFeedBackMaster()) {
                    resID = DrawableRes2.feedback_icon_draw;
                }
                String server = null;
                Server serverInfo = AppConfigManager.getInstance().getServer();
                // Only for the one cloudFS value checked here and names that StringUtils2 reports
                // as spliced: the part after the first '#' is the server id, e.g. "alice#srv1"
                // gives "srv1".
                if (serverInfo != null && "seaweedfs".equals(serverInfo.getCloudFS())
                        && StringUtils2.isContainsSplicer(user.getName())) {
                    String[] names = user.getName().split("#");
                    server = names[1];
                }

                RequestOptions options = new RequestOptions();
                options.error(resID).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                        .placeholder(resID);
                // An empty URI loads the default resource itself; otherwise the URL is wrapped
                // with the server id header for AKGlideModule.
                Glide.with(AppContextHolder.get()).load(TextUtils.isEmpty(imgUri) ? resID :
                        AKGlideModule.getUrlWithServerIdHeader(imgUri, server)).apply(options).into(imgView);
            }
        } else {
            imgView.setImageResource(DrawableRes2.ic_user_avatar);
        }
    }

    /**
     * Neither returned observable sets a scheduler, so the blocking download runs on the
     * subscriber's thread; subscribe off the main thread.
     */
    public Observable<String> downloadGifBitmapWithRX(final ChatMessage msg, boolean isRef) {
        if (msg == null) {
            Log.w("GlideImageManager", "message is null");
            return Observable.empty();
        }
        // Referenced attachments are fetched through FileUtil and emit "" on failure instead of an
        // error.
        if (isRef) {
            Log.i("GlideImageManager", "load ref attachment");
            return Observable.just(msg).map(new Function<ChatMessage, String>() {
                @Override
                public String apply(ChatMessage msg) throws Exception {
                    return downloadRefAttach(msg);
                }
            });
        }
        // Thumbnail download errors, including a missing save directory or an empty body, arrive
        // as onError.
        return Observable.create(e -> downloadThumbnail(msg, e));
    }


    /**
     * Emits exactly one bitmap, the default icon on any failure; the Glide get inside blocks, so
     * subscribe on a background scheduler.
     */
    public Observable<Bitmap> getAvatarBitmap(Context context, String avatarUrl, int defaultIcon) {
        return Observable.create(e -> loadAvatarBitmap(defaultIcon, context, avatarUrl, e));
    }

    /**
     * Blocking fetch that must run off the main thread; interruption or a failed load returns
     * null, and the URL is used as given without getRealUrl.
     */
    public Bitmap getBitmapFromUrl(String url) {
        try {
            RequestOptions options = new RequestOptions();
            // ALL caches both the source data and the decoded result on disk.
            options.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
            return Glide.with(AppContextHolder.get()).asBitmap().load(url).apply(options).submit().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null both when no path has been stored and before the map exists.
     */
    public String getCachedPath(String uniqueId, boolean isRef) {
        if (cachedPaths == null) {
            return null;
        }
        uniqueId = isRef + uniqueId;
        return cachedPaths.get(uniqueId);
    }

    /**
     * An empty avatar URL maps to the local composed-avatar path, which exists only after
     * composition has run.
     */
    public String getGroupAvatarUri(Group group) {
        if (group == null) return null;
        String avatarUrl = group.getAvatarUrl();
        return TextUtils.isEmpty(avatarUrl) ? getGroupAvatarPath(group) : getRealUrl(avatarUrl);
    }

    /**
     * The resource is decoded when subscribed, on the subscriber's thread.
     */
    public Observable<Bitmap> getLocalDrawable2BitmapRX(Context context, int id) {
        return Observable.create(e -> decodeResourceBitmap(context, id, e));
    }

    /**
     * Returns null for a missing key, a null key lookup miss, or a bitmap that has been
     * garbage-collected.
     */
    public Bitmap getOneBitmap(String avatarPath) {
        if (bitmapCache == null) {
            Log.w("GlideImageManager", "avatarUrl bmp is null");
            return null;
        }
        WeakReference<Bitmap> reference = bitmapCache.get(avatarPath);
        if (reference == null) {
            return null;
        } else {
            return reference.get();
        }
    }

    /**
     * 获取一个占位位图
     */
    public Bitmap getPlaceHolder(Context context) {
        // A new 1x1 bitmap filled with the colour on every call; the view scales it to fill its
        // bounds.
        int color = context.getResources().getColor(ColorRes2.red_f4);
        Bitmap placeholder = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(placeholder);
        canvas.drawColor(color);
        return placeholder;
    }

    /**
     * Cached variant of getPlaceHolder with the loading colour; rebuilt only after the weak
     * reference has been cleared.
     */
    public Bitmap getPlaceHolderImg(Context context) {
        if (placeholderBitmap == null || placeholderBitmap.get() == null) {
            int color = context.getResources().getColor(ColorRes2.image_loading);
            Bitmap placeholder = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(placeholder);
            canvas.drawColor(color);
            placeholderBitmap = new WeakReference<>(placeholder);
        }
        return placeholderBitmap.get();
    }

    /**
     * Empty values and local paths pass through; anything else becomes an absolute download URL
     * and then gets the cloud prefix rewrite.
     */
    public String getRealUrl(String imgUri) {
        if (TextUtils.isEmpty(imgUri)) {
            return imgUri;
        }
        // Absolute file paths and the other prefix checked below are local sources and must not be
        // turned into URLs.
        if (imgUri.startsWith("/")) {
            return imgUri;
        } else if (imgUri.startsWith("cryptomator")) {
            return imgUri;
        } else {
            // A bare storage key, e.g. "abc.jpg", becomes FileUtil.getDownloadUrlByKey("abc.jpg").
            imgUri = imgUri.startsWith("http://") || imgUri.startsWith("https://") ? imgUri
                    : FileUtil.getDownloadUrlByKey(imgUri);
            imgUri = applyCloudPrefix(imgUri);
            return imgUri;
        }
    }

    /**
     * Uses the application context, so the request is not tied to the view's activity lifecycle.
     */
    public void loadImageFromResource(ImageView img, int drawable) {
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).placeholder(drawable);
        Glide.with(AppContextHolder.get()).load(drawable).apply(options).into(img);

    }

    /**
     * Shows a file message's thumbnail or file-type icon, using the referenced attachment when
     * isRef is true.
     */
    public void refreshFileIcon(final ChatMessage msg, ImageView img, boolean isRef) {
        Attachment attachment = msg.getAttachment();
        if (isRef)
            attachment = AkeyChatUtils.loadRefAttachment(attachment);
        boolean isImageFile = attachment == null ? false : BitmapHelper.isImageFile(attachment);
        // The loading placeholder is set first so a reused view never shows the previous item
        // while loading.
        img.setImageBitmap(getInstance().getPlaceHolderImg(img.getContext()));
        if (isImageFile) {
            AkeyChatUtils.loadChatMessageBitmap(msg, img, getInstance().getPlaceHolderImg(img.getContext()), isRef, true, null);
        } else if (attachment != null) {
            int fileResID = FileUtil.getImageResId(attachment.getFileType());
            getInstance().displayResourceImage(img, fileResID);
        }
    }

    /**
     * Sizes a RelativeLayout-hosted image from widthHeight, or from the message when it is null,
     * enforcing a minimum width.
     */
    public void refreshImageViewWH(ImageView img, ChatMessage msg, int[] widthHeight) {
        if (!(img.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            Log.w("GlideImageManager", "not relative layout do not refresh");
            return;
        }
        if (widthHeight == null) {
            widthHeight = AkeyChatUtils.calculateScaledSize(msg);
        }
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) img.getLayoutParams();
        param.width = widthHeight[0];
        param.height = widthHeight[1];
        // Narrow images are widened to the minimum keeping the aspect ratio: with a minimum of
        // 100, {40, 80} becomes 100 x 200. A zero width keeps the original height.
        if (param.width < AkeyChatUtils.minImageWidth) {
            param.width = AkeyChatUtils.minImageWidth;
            if (widthHeight[0] > 0) {
                param.height = (int) (AkeyChatUtils.minImageWidth / (widthHeight[0] + 0.0) * widthHeight[1]);
            }
        }
        img.setLayoutParams(param);

    }

    /**
     * Uses the same key format as addCachedPath, so the ref flag must match the one used when
     * adding.
     */
    public void removeCachedPath(String uniqueId, boolean isRef) {
        if (cachedPaths == null) {
            return;
        }
        uniqueId = isRef + uniqueId;
        cachedPaths.remove(uniqueId);
    }
}
