/*
 * Works on images: fits bitmaps into boxes, rotates them, tests files for being pictures or GIFs,
 * and writes bitmaps or bytes to files prepared through FileUtil. There are two download paths. A
 * plain HttpURLConnection decodes a bitmap straight from the stream. An OkHttp request built
 * through HttpURLTools streams to a file and reports progress and the outcome to a
 * FileReceiveListener. The methods share no state besides constants; failures are logged and
 * turned into false or null rather than thrown.
 */
package ak.im.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import app.res.AppContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Image helpers: scaling, rotating, reading sizes and saving bitmaps to files.
 */
public class BitmapHelper {

    private static final String TAG = "BitmapUtil2";

    /** The longest file name the file system takes, less room for a suffix. */
    private static final int MAX_FILE_NAME = 120;

    /**
     * Scales down a picture to fit in the box, in either orientation, keeping its proportions;
     * a picture already inside the box is returned as it is.
     */
    public static Bitmap zoomBitmap(Bitmap bm, int maxLong, int maxShort) {
        if (bm == null) return null;
        int w = bm.getWidth();
        int h = bm.getHeight();
        // The box is turned to match the picture: a landscape or square picture gets the larger
        // limit as its width, a portrait one as its height. For example, 4000x3000 with limits
        // 1280 and 720 gets a 1280x720 box, and 3000x4000 gets 720x1280.
        int boxW = w >= h ? Math.max(maxLong, maxShort) : Math.min(maxLong, maxShort);
        int boxH = w >= h ? Math.min(maxLong, maxShort) : Math.max(maxLong, maxShort);
        // The smaller ratio makes both sides fit: for 4000x3000 in 1280x720 it is min(0.32, 0.24)
        // = 0.24, giving 960x720. The Max(1, ...) below keeps a side from rounding to zero.
        float scale = Math.min((float) boxW / w, (float) boxH / h);
        // A scale of 1 or more means the picture already fits, so the same object is returned and
        // no copy is made.
        if (scale >= 1f) return bm;
        return Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
    }

    /** Scales a picture, up or down, to fit exactly in width x height, keeping its proportions. */
    public static Bitmap zoomBitmapV2(Bitmap bm, int width, int height) {
        if (bm == null) return null;
        // There is no early return here, so small pictures are enlarged: 100x50 in 400x400 gets
        // scale min(4, 8) = 4 and becomes 400x200.
        float scale = Math.min((float) width / bm.getWidth(), (float) height / bm.getHeight());
        return Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * scale)),
                Math.max(1, Math.round(bm.getHeight() * scale)), true);
    }

    public static Bitmap rotaingImageView(int angle, Bitmap bm) {
        Matrix matrix = new Matrix();
        // createBitmap with a rotation matrix builds a new bitmap sized to the rotated bounds, so
        // a 90-degree turn swaps width and height.
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    /** Where a group's avatar is kept before it is uploaded. */
    public static String generateGroupAvatarAbsolutePath(String groupSimpleName) {
        return FileUtil.getUserRootPath() + "group_avatar_" + groupSimpleName + ".jpg";
    }

    /** A previewed picture fits the screen at first and may be zoomed in up to eight times, double tap included. */
    public static void configScaledImageView(com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView view) {
        view.setMinimumScaleType(com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
        view.setMaxScale(8f);
        view.setDoubleTapZoomScale(2f);
        view.setDoubleTapZoomStyle(com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
    }

    /** The width and height of a picture file, read without decoding it. */
    public static int[] readBitmapSize(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated and decodeFile returns null;
        // the sizes come from the options and are -1 when the file cannot be decoded.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return new int[]{o.outWidth, o.outHeight};
    }

    public static boolean saveImage(Bitmap bm, String path) {
        return saveImage(bm, path, false);
    }

    /** Saves as JPEG, or as PNG when png is set; false when it could not be written. */
    public static boolean saveImage(Bitmap bm, String path, boolean png) {
        if (bm == null || path == null) return false;
        try {
            // FileUtil prepares the file before the stream opens it; an IOException from either
            // step, or from closing the stream, ends in false.
            FileUtil.createNewFile(new File(path));
            try (OutputStream out = new FileOutputStream(path)) {
                // Quality 90 matters only for JPEG, since PNG is lossless and ignores it. The
                // boolean from compress is the result, and the stream is closed before it is
                // returned.
                return bm.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (IOException e) {
            Log.w(TAG, "save image failed: " + e.getMessage());
            return false;
        }
    }

    public static boolean saveFile(byte[] data, String path) {
        try {
            File f = new File(path);
            FileUtil.createNewFile(f);
            try (OutputStream out = new FileOutputStream(f)) {
                // The whole array is written at once; true is returned only after the stream has
                // closed without error.
                out.write(data);
            }
            return true;
        } catch (IOException e) {
            Log.w(TAG, "save file failed: " + e.getMessage());
            return false;
        }
    }

    public static Bitmap getVideoThumbnail(String path) {
        // MINI_KIND asks the platform for a small frame; null comes back when no thumbnail can be
        // made.
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /** A picture downloaded from a url, or null when it could not be had in time. */
    public static Bitmap getBitmapFromUrl(String url, int timeoutMillis) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            // The same timeout applies to connecting and to each read separately, so a slow but
            // steady download can take longer than timeoutMillis in total.
            c.setConnectTimeout(timeoutMillis);
            c.setReadTimeout(timeoutMillis);
            try (InputStream in = c.getInputStream()) {
                // decodeStream gives null for data that is not an image, which the caller sees the
                // same as a failed download.
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            Log.w(TAG, "get bitmap failed: " + e.getMessage());
            return null;
        } finally {
            // This runs on success and failure alike and releases the connection after the stream
            // has been closed.
            if (c != null) c.disconnect();
        }
    }

    /**
     * Downloads url into savePath (with the access token, from the server serverId), telling the
     * listener the progress (it may cancel by returning true) and then the result; size is the
     * length expected when the answer gives none.
     */
    public static void getFileSrcFromUrl(String serverId, String url, long size, int timeoutMillis,
                                         app.handler.FileReceiveListener listener, String savePath,
                                         String accessToken, boolean autoRetry) {
        // A client is built for each call from HttpURLTools with the access token; only the
        // connect timeout is set here.
        okhttp3.OkHttpClient client = HttpURLTools.getOkHttpClientBuilder(url, accessToken, false)
                .connectTimeout(timeoutMillis, java.util.concurrent.TimeUnit.MILLISECONDS).build();
        // HttpURLTools may add headers to the request depending on the url and serverId.
        okhttp3.Request request = HttpURLTools.setHeadIfSeaweed(url, new okhttp3.Request.Builder().url(url), serverId);
        try (okhttp3.Response response = client.newCall(request).execute()) {
            // A non-2xx answer reports the HTTP code and message as the failure before any file is
            // touched.
            if (!response.isSuccessful() || response.body() == null) {
                listener.onRecvResult(false, String.valueOf(response.code()), response.message());
                return;
            }
            // contentLength is -1 when the answer gives no length; in that case, as for zero, the
            // caller's size is used as the total for progress.
            long total = response.body().contentLength() > 0 ? response.body().contentLength() : size;
            File file = new File(savePath);
            FileUtil.createNewFile(file);
            long current = 0;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    // Progress is reported after each chunk of up to 8192 bytes is written. A true
                    // return stops the loop, closes both streams and reports "cancelled"; the
                    // bytes already written stay in savePath.
                    if (listener.onRecvProgress(current, total, url)) {
                        listener.onRecvResult(false, "cancelled", null);
                        return;
                    }
                }
            }
            listener.onRecvResult(true, null, null);
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught too, so an error thrown while executing, reading or
            // writing, or by the listener inside the try, ends as an "io" result.
            Log.w(TAG, "download " + url + " failed: " + e.getMessage());
            listener.onRecvResult(false, "io", e.getMessage());
        }
    }

    /** An attachment that is a picture, told by its type or by its file name. */
    public static boolean isImageFile(ak.im.module.Attachment attachment) {
        String mime = attachment.getMimeType();
        // Either check is enough: an image/ MIME type, or a picture extension on the file name
        // when the type is missing or different.
        return (mime != null && mime.startsWith("image/")) || isImage(attachment.getFilename());
    }

    /** A file or url whose extension is that of a picture. */
    public static boolean isImage(String path) {
        if (path == null) return false;
        // Locale.US keeps lowercasing stable on devices with other default locales, so ".JPG"
        // matches ".jpg".
        String p = path.toLowerCase(Locale.US);
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".gif")
                || p.endsWith(".bmp") || p.endsWith(".webp");
    }

    /** A GIF, told by its first bytes, or by its name when the file is not there. */
    public static boolean isGifImage(String path) {
        if (path == null) return false;
        byte[] head = FileUtil.getFileHead(3, path);
        // A null head means the file's bytes could not be had, so the name decides instead.
        if (head == null) return path.toLowerCase(Locale.US).endsWith(".gif");
        // GIF files begin with the ASCII bytes "GIF"; a head shorter than three bytes is not a
        // GIF.
        return head.length == 3 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F';
    }

    public static boolean isGifImage(java.io.File file) {
        // A null file is not a GIF; otherwise its absolute path goes through the check by content.
        return file != null && isGifImage(file.getAbsolutePath());
    }

    /** The size [width, height] that fits a width x height picture in 150 x 150, keeping its shape. */
    public static int[] reSizeTo150(int width, int height) {
        // For example, 600x300 gives min(0.25, 0.5) = 0.25 and so 150x75. A picture within 150x150
        // keeps its size, as nothing is enlarged.
        float scale = Math.min(150f / width, 150f / height);
        if (scale >= 1f) return new int[]{width, height};
        return new int[]{Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale))};
    }

    /** A stored key made short enough to be a file name, keeping its end. */
    public static String decreaseFileNameLength(String key) {
        // Slashes become underscores so the key is one name rather than a path. A longer result
        // keeps its last 120 characters, so a 200-character name loses its first 80.
        String name = key.replace('/', '_');
        return name.length() <= MAX_FILE_NAME ? name : name.substring(name.length() - MAX_FILE_NAME);
    }

    /** The local name of the full-size picture of a stored key. */
    public static String getLocalSrcImageNameByKey(String key) {
        // The prefix is added after shortening, so these names reach up to 124 characters.
        return "src_" + decreaseFileNameLength(key);
    }

    public static Drawable bitmapToDrawable(Bitmap bm) {
        // The application's resources give the drawable the app's display density rather than the
        // bitmap's default.
        return new BitmapDrawable(AppContextHolder.get().getResources(), bm);
    }
}
