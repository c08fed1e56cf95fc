/*
 * Lays out the app's folders, creating each on first request, on external app storage when present
 * and otherwise on internal storage, with per-user trees named by the signed-in user. On top of
 * that sit plain file helpers and vault paths through the shared VaultCrypto. Upload tokens are
 * requested from the server as lazy RxJava observables, and the file is then sent over HTTP.
 * Attachment downloads fetch bytes by key into chat folders; for encrypted messages the bytes go
 * through a .dltmp side file and AKeyManager decryption. Most paths depend on AppConfigManager's
 * current user, so they change when the account does.
 */
package ak.im.utils;

import ak.im.sdk.manager.AppConfigManager;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import ak.im.doc.Md5Utils;

import ak.application.AKApplication;
import app.res.DrawableRes2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

/**
 * The app's folders (under its own storage, one root per signed-in user) and plain file helpers.
 * Folder paths end with a separator, so a file name can be appended directly.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    /** Least free space, in bytes, for the storage to count as usable. */
    private static final long MIN_FREE_SPACE = 10L * 1024 * 1024;

    /** Extensions the app can preview itself. */
    private static final String[] REVIEWABLE = {"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt",
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "mp4", "mp3"};

    private static Context context() {
        // Helpers without a Context parameter read this static, so it must be set before their
        // first call.
        return AKApplication.appContext;
    }

    private static String dir(String path) {
        File f = new File(path);
        // A failed mkdirs is not reported and the path is still returned, so the failure only
        // shows when something is written into it.
        if (!f.exists()) f.mkdirs();
        // The separator is added only when missing, so callers can append a file name:
        // dir("/x/cache") gives "/x/cache/".
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    public static String getSDCardRootDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Whether the storage is mounted and still has room. */
    public static boolean checkSdcardCapability() {
        // The root is created first so StatFs measures a folder that exists; StatFs reports the
        // space of the volume holding it.
        File root = new File(getAppRootPath());
        root.mkdirs();
        StatFs fs = new StatFs(root.getAbsolutePath());
        // Strictly more than 10 MiB must be free; exactly 10485760 bytes counts as full.
        return fs.getAvailableBytes() > MIN_FREE_SPACE;
    }

    /** The app's own storage root, without a trailing separator. */
    public static String getAppRootPath() {
        File ext = context().getExternalFilesDir(null);
        // getExternalFilesDir returns null when that storage is unavailable, and internal files
        // are used instead, so the root can differ between calls if storage comes and goes.
        return (ext != null ? ext : context().getFilesDir()).getAbsolutePath();
    }

    public static String getAppDataPath() {
        return dir(context().getFilesDir().getAbsolutePath());
    }

    public static String getGlobalCachePath() {
        // getAppRootPath has no trailing separator, hence the leading slash here.
        return dir(getAppRootPath() + "/cache");
    }

    public static String getGlobalLogPath() {
        return dir(getAppRootPath() + "/log");
    }

    /** The log upload of a scenario that timed out (timeoutScenario says which step). */
    public static void uploadLogFile(String scenario, String timeoutScenario) {
        // Joins the two parts with "_", so "auto" and "login" become "auto_login"; an empty second
        // part leaves the scenario unchanged.
        uploadLogFile(TextUtils.isEmpty(timeoutScenario) ? scenario : scenario + "_" + timeoutScenario);
    }


    public static String getAKCachePath(Context context) {
        // This sits in the cache dir, which the platform may clear when storage runs low.
        return dir(context.getCacheDir().getAbsolutePath() + "/ak");
    }

    /** The signed-in user's own folder. */
    public static String getUserRootPath() {
        // The username is read on every call, so the folder follows whichever account is signed in
        // at that moment.
        return dir(getAppRootPath() + "/users/" + AppConfigManager.getInstance().getUsername());
    }

    /**
     * Makes the folders of a user's data (its root, files, vault, downloads, emoticons); with
     * clear, what its root holds is removed first.
     */
    public static void initUserDataFolder(String username, boolean clear) {
        // Built from the given username rather than the signed-in one, so it can prepare another
        // account's tree.
        String root = getAppRootPath() + "/users/" + username + File.separator;
        if (clear) {
            // Only the contents are deleted; the root folder itself stays, and the subfolders are
            // made again below.
            File[] files = new File(root).listFiles();
            if (files != null) {
                for (File file : files) deleteFile(file);
            }
        }
        for (String sub : new String[]{"files", "sandbox", "download", "emoticon"}) {
            // dir creates each missing folder and leaves existing ones as they are.
            dir(root + sub);
        }
    }

    public static String getUserFilePath() {
        // getUserRootPath already ends with a separator, so the subfolder name is appended
        // directly.
        return dir(getUserRootPath() + "files");
    }

    /** The encrypted store (vault) of the signed-in user. */
    public static String getSandBoxPath() {
        return dir(getUserRootPath() + "sandbox");
    }

    public static boolean isVaultPath(String path) {
        // A plain prefix test against the current user's sandbox folder. Because that path ends
        // with a separator, a sibling such as sandbox2 does not match.
        return path != null && path.startsWith(getSandBoxPath());
    }

    public static String getDownloadPath(Context context) {
        return dir(getUserRootPath() + "download");
    }

    public static String getEmoticonPath() {
        return dir(getUserRootPath() + "emoticon");
    }

    /** The file of one saved emoticon, by its name. */
    public static String getEmoticonPath(String name) {
        // The name is appended as given, so it must be a bare file name.
        return getEmoticonPath() + name;
    }

    public static String getSaveAttachImagePath() {
        // This is shared Pictures storage outside the app's own root, so files here are kept after
        // the app is removed.
        return dir(getSDCardRootDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/akeychat");
    }

    /** Where a picked and cropped image is written on Android 10 and later. */
    public static String getImagePickCropAndroidR() {
        return getGlobalCachePath() + "image_pick_crop.jpg";
    }

    /** A new file path in the cache with the given extension (".jpg"). */
    public static String genTempFilePath(String extension) {
        // Millisecond time plus the first eight characters of a random UUID keeps two calls in the
        // same millisecond apart. The extension must include its own dot.
        return getGlobalCachePath() + System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8) + extension;
    }

    /** A unique name for an upload that keeps the file's extension. */
    public static String getRandomFileNameForAliyun(String name) {
        String ext = getExtension(name);
        // With dashes stripped the name is 32 hex characters. "Report.PDF" gets ".pdf" because
        // getExtension lower-cases, and a name without an extension gets none.
        return UUID.randomUUID().toString().replace("-", "") + (ext.isEmpty() ? "" : "." + ext);
    }

    /** The download url of a stored file's key on the server. */
    public static String getDownloadUrlByKey(String key) {
        // Plain concatenation, so the configured download url must end where a key can follow.
        return AppConfigManager.getInstance().getDownloadUrl() + key;
    }

    /** A path that is set and names an existing file. */
    public static boolean checkPathValid(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /** The file's md5 is the given one. */
    public static boolean checkFileValid(String path, String md5) {
        // The comparison ignores case, so upper- and lower-case hex digests match. A missing file
        // or a null md5 fails before any hashing.
        return checkPathValid(path) && md5 != null && md5.equalsIgnoreCase(Md5Utils.calculateMD5(new File(path)));
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) return false;
        // listFiles is null for a plain file, so only folders recurse. Children go first because a
        // folder must be empty to be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File c : children) deleteFile(c);
        }
        // The result reflects only the top entry's deletion, so a child that could not be removed
        // makes it false.
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static boolean createDir(File dir) {
        // Also true when the folder already existed.
        return dir.exists() || dir.mkdirs();
    }

    public static boolean createNewFile(File file) throws IOException {
        File parent = file.getParentFile();
        // Parents are made first so createNewFile does not fail on a missing folder; an existing
        // file counts as success.
        if (parent != null) parent.mkdirs();
        return file.exists() || file.createNewFile();
    }

    /** The number of entries in a folder. */
    public static int getDirs(String path) {
        // list returns null for a missing path or a plain file, which counts as 0.
        String[] names = new File(path).list();
        return names == null ? 0 : names.length;
    }

    public static String getFileNameByPath(String path) {
        if (path == null) return null;
        // Only '/' splits; a path without one is returned as its own name.
        int i = path.lastIndexOf('/');
        return i < 0 ? path : path.substring(i + 1);
    }

    public static String getFileName(String path) {
        return getFileNameByPath(path);
    }

    /** The display name of a content uri (its last path segment when the provider gives none). */
    public static String getFileName(Context context, Uri uri) {
        if (uri == null) return null;
        // A content uri asks its provider for the display name. Any other scheme, a failed query
        // or an empty name falls back to the last path segment.
        if ("content".equals(uri.getScheme())) {
            try (Cursor c = context.getContentResolver().query(uri, new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (c != null && c.moveToFirst() && !TextUtils.isEmpty(c.getString(0))) return c.getString(0);
            } catch (RuntimeException e) {
                Log.w("FileUtil", "no display name for " + uri + ": " + e.getMessage());
            }
        }
        return uri.getLastPathSegment();
    }

    private static String getExtension(String name) {
        if (name == null) return "";
        int dot = name.lastIndexOf('.');
        // No dot, or a dot at the end, yields empty; "a.TAR.GZ" yields "gz".
        return dot < 0 || dot == name.length() - 1 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** A file's kind from its name: its extension in lower case, "folder" for a folder. */
    public static String getFileType(String name, boolean isDirectory) {
        if (isDirectory) return "folder";
        return getExtension(name);
    }

    public static String getMIMEType(String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(path));
        return type == null ? "*/*" : type;
    }

    /** Whether the app can preview the file itself; a folder it cannot. */
    public static boolean judgeCanReviewByFileName(String name, boolean isDirectory) {
        if (isDirectory) return false;
        // getExtension lower-cases, so "PHOTO.JPG" counts as reviewable.
        String ext = getExtension(name);
        for (String r : REVIEWABLE) {
            if (r.equals(ext)) return true;
        }
        return false;
    }

    /** A size as B, KB, MB or GB with one decimal. */
    public static String longSizeToStr(long size) {
        if (size < 1024) return size + "B";
        // Each step divides by 1024: 1536 gives "1.5KB", 1048576 gives "1.0MB", and anything from
        // 1 GiB up is shown in GB.
        if (size < 1024 * 1024) return String.format(Locale.US, "%.1fKB", size / 1024.0);
        if (size < 1024L * 1024 * 1024) return String.format(Locale.US, "%.1fMB", size / 1024.0 / 1024.0);
        return String.format(Locale.US, "%.1fGB", size / 1024.0 / 1024.0 / 1024.0);
    }

    public static Bitmap readBitmapFromLocalFile(String path) {
        if (!checkPathValid(path)) return null;
        // decodeFile returns null when the file holds no image it can decode.
        return BitmapFactory.decodeFile(path);
    }

    /** The picture at a file or content uri; null when it cannot be read. */
    public static Bitmap readBitmapFromLocalFile(Uri uri) {
        try (InputStream in = context().getContentResolver().openInputStream(uri)) {
            // openInputStream may return null; a stream that does not decode also yields null.
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** The first len bytes of a file. */
    /** The first len bytes of a file (fewer when it is shorter); null when it can't be read. */
    public static byte[] getFileHead(int len, String path) {
        try (InputStream in = new FileInputStream(path)) {
            byte[] head = new byte[len];
            int n = in.read(head);
            // A single read fills the buffer and a shorter result is cut to its length. An empty
            // file, where read gives -1, yields an empty array through Math.max.
            if (n < len) {
                byte[] part = new byte[Math.max(n, 0)];
                System.arraycopy(head, 0, part, 0, part.length);
                return part;
            }
            return head;
        } catch (IOException e) {
            return null;
        }
    }

    public static String readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // The whole file is read into memory and decoded as UTF-8.
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    /**
     * The sign-in records of earlier installs, newest first: each file in the restore folder of the
     * shared music storage (which outlives the app, and the media permission reads) holds one
     * account's record as a JSON object. Files that do not parse are passed over.
     */
    public static java.util.ArrayList<com.alibaba.fastjson.JSONObject> searchRestoreFile() {
        java.util.ArrayList<com.alibaba.fastjson.JSONObject> list = new java.util.ArrayList<>();
        // listFiles(File::isFile) skips subfolders and returns null when the folder is missing,
        // which leads to the empty list.
        File[] files = new File(getSDCardRootDirectory() + "/" + Environment.DIRECTORY_MUSIC + "/"
                + context().getPackageName() + "/restore").listFiles(File::isFile);
        if (files == null) return list;
        // Sorted newest first by modification time, so the first record is the most recent.
        java.util.Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            try {
                com.alibaba.fastjson.JSONObject record = com.alibaba.fastjson.JSON.parseObject(readFile(file));
                if (record != null) list.add(record);
            } catch (Exception e) {
                Log.w(TAG, "skip restore file " + file.getName() + ": " + e.getMessage());
            }
        }
        return list;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        copy(in, out, Long.MAX_VALUE);
        return out.toByteArray();
    }

    private static long copy(InputStream in, OutputStream out, long max) throws IOException {
        byte[] buf = new byte[8192];
        long total = 0;
        int n;
        // Each read asks for at most what is left of max, so copying stops exactly at max bytes;
        // with max 100 a single 100-byte read is requested. A read returning 0 or -1 ends the loop
        // early.
        while (total < max && (n = in.read(buf, 0, (int) Math.min(buf.length, max - total))) > 0) {
            out.write(buf, 0, n);
            total += n;
        }
        // The number of bytes actually written, which is less than max when the stream ended
        // first.
        return total;
    }

    public static void write(File file, InputStream in) throws IOException {
        // createNewFile makes the parent folders; FileOutputStream then truncates any existing
        // content.
        createNewFile(file);
        try (OutputStream out = new FileOutputStream(file)) {
            copy(in, out, Long.MAX_VALUE);
        } finally {
            // The caller's stream is closed here whether or not the copy succeeded.
            in.close();
        }
    }

    public static void write(File file, String text) throws IOException {
        createNewFile(file);
        try (OutputStream out = new FileOutputStream(file)) {
            // Encoded as UTF-8, the same charset readFile decodes with.
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void copyFile(InputStream in, String destPath) throws IOException {
        write(new File(destPath), in);
    }

    public static void copyFile(File src, String destPath) throws IOException {
        // The stream opened here is closed by write.
        copyFile(new FileInputStream(src), destPath);
    }

    /** Copies only the first len bytes, dropping any padding after them. */
    /** Copies the first len bytes of src to destPath; false when that failed. */
    public static boolean copyFileWithLen(File src, String destPath, long len) {
        File dest = new File(destPath);
        try {
            createNewFile(dest);
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
                // When src is shorter than len the whole file is copied and the result is still
                // true.
                copy(in, out, len);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean moveFile(String src, String dest) {
        File from = new File(src);
        File to = new File(dest);
        // Parent folders are made first, since renameTo fails without them.
        if (to.getParentFile() != null) to.getParentFile().mkdirs();
        // When renameTo fails, for instance across storage volumes, the file is copied and the
        // source removed. The result then reports whether that removal worked.
        if (from.renameTo(to)) return true;
        try {
            copyFile(from, dest);
        } catch (IOException e) {
            return false;
        }
        return from.delete();
    }

    /** The file path behind a uri: a file uri's own path, or a content uri's data column. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        // A file uri already carries its path.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        if ("content".equals(uri.getScheme())) {
            try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    // getColumnIndex returns -1 when the provider has no data column, which leads
                    // to null.
                    int i = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (i >= 0) return c.getString(i);
                }
            } catch (Exception e) {
                Log.w(TAG, "no path for " + uri + ": " + e.getMessage());
            }
        }
        return null;
    }

    public static boolean currentLanguageIsChinese(Context context) {
        // Only the first locale's language is compared, so zh-CN, zh-TW and zh-Hans all count.
        return "zh".equals(context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /** The vault: content of files under the sandbox folder is kept encrypted. */
    public static final VaultCrypto vaultCrypto = new VaultCrypto();

    /** The vault, as the image and attachment writers name it. */
    public static final VaultCrypto service = vaultCrypto;

    /** Ends of the language pack files: the pack, its OEM variant and its diff. */
    public static final String f = "_n.xml";
    public static final String g = "_o.xml";
    public static final String h = "_d.xml";

    /** The vault path of a file: the file of that name in the sandbox; a vault path stays as it is. */
    public static String getVaultPath(String path) {
        // Only the name is kept: "/a/b/photo.jpg" becomes the sandbox folder plus "photo.jpg". A
        // null or vault path comes back unchanged.
        if (path == null || isVaultPath(path)) return path;
        return getSandBoxPath() + new File(path).getName();
    }

    /** Makes the folder a vault file is written into. */
    public static void createVaultDirByFilePath(String path) {
        // Uses the parent of the path VaultCrypto maps to, not of the given path itself.
        File parent = new File(vaultCrypto.getPath(path)).getParentFile();
        if (parent != null) parent.mkdirs();
    }

    /** A plain copy, in the cache, of a vault file (for players, uploads, sharing); null when it fails. */
    public static File copyVaultFileToTemp(String vaultPath) {
        // The vault file's extension is kept so the plain copy keeps its type; "clip.mp4" gets a
        // temp path ending in ".mp4".
        String temp = genTempFilePath(getExtension(vaultPath).isEmpty() ? "" : "." + getExtension(vaultPath));
        // A failed decryption returns null. Nothing here deletes the temp copy, so it stays in the
        // cache until removed.
        if (!vaultCrypto.decryptFile(vaultCrypto.getPath(vaultPath), temp, null)) return null;
        return new File(temp);
    }

    /** {@code path}, or with " (n)" before its extension when a file of that name exists. */
    public static String generateAFileWithoutRepeatName(String path) {
        File file = new File(path);
        if (!file.exists()) return path;
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // A dot at index 0 is not treated as an extension: ".profile" stays whole, while "a.txt"
        // splits into "a" and ".txt".
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        String parent = file.getParent() == null ? "" : file.getParent() + File.separator;
        // Counts up until a name is free: with "a.txt" and "a (1).txt" present, "a (2).txt" is
        // returned.
        for (int i = 1; ; i++) {
            String candidate = parent + base + " (" + i + ")" + ext;
            if (!new File(candidate).exists()) return candidate;
        }
    }

    /** Where a download named {@code name} is saved in {@code dir}, without replacing a file. */
    public static String getDownloadFileSaveName(String dir, String name) {
        // dir makes the folder and adds a separator if missing.
        return generateAFileWithoutRepeatName(dir(dir) + name);
    }

    /** The images of a chat (read-only ones in the vault). */
    public static String getImagePathByWith(String with, boolean readOnly) {
        // Read-only chats go under the vault. Each chat gets its own folder named by the user part
        // of its jid; both roots end with a separator, so "image/" follows directly.
        return dir((readOnly ? getSandBoxPath() : getUserRootPath()) + "image/" + StringUtils2.getUserNameByJid(with));
    }

    public static String getImagePathByWith(String with) {
        return getImagePathByWith(with, false);
    }

    /**
     * The local file of an image message's picture: its source path when that file is here,
     * otherwise where downloadImageSource puts it (the chat's image folder, named by its key).
     */
    public static String getImgPath(ak.im.module.ChatMessage msg) {
        ak.im.module.Attachment att = msg.getAttachment();
        if (att == null) return null;
        // A source path that exists wins, even one outside the chat folder.
        if (checkPathValid(att.getSrcUri())) return att.getSrcUri();
        if (TextUtils.isEmpty(att.getKey())) return null;
        // Any character other than letters, digits, dot, underscore and dash becomes "_", so the
        // key "a/b:c" gives the file "a_b_c".
        return getImagePathByWith(msg.getWith(), att.isReadOnly()) + att.getKey().replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /**
     * Makes sure the full picture of an image message is on this device: downloads it (and
     * decrypts an encrypted one) when missing, and records the path as the attachment's source,
     * on the stored message too. Whether the picture is here afterwards.
     */
    public static boolean downloadImageSource(ak.im.module.ChatMessage msg) {
        ak.im.module.Attachment att = msg.getAttachment();
        if (att == null) return false;
        String dest = getImgPath(msg);
        // When the picture is already here, the path is still recorded so the message points at
        // it.
        if (checkPathValid(dest)) return keepImageSource(msg, dest);
        // null means the attachment has no key, so there is nothing to fetch.
        if (dest == null) return false;
        try {
            // 10 * 60 * 1000 ms is a ten-minute limit, sent with the access token and the
            // message's server id.
            byte[] data = HttpURLTools.getBytesFromHttpsUrl(getDownloadUrlByKey(att.getKey()), 10 * 60 * 1000,
                    AppConfigManager.getInstance().getAccessToken(), AppConfigManager.getInstance().getServerIdFromChatMessage(msg));
            if (data == null || data.length == 0) return false;
            // Only messages marked "encryption" are decrypted; any other security value is written
            // as received.
            if (!"encryption".equals(msg.getSecurity())) {
                write(new File(dest), new java.io.ByteArrayInputStream(data));
            } else {
                // Cipher bytes go to a side file so dest only ever holds decrypted data; the side
                // file is removed whether or not decryption worked.
                String temp = dest + ".dltmp";
                write(new File(temp), new java.io.ByteArrayInputStream(data));
                String sender = ak.im.sdk.manager.UserManager.getInstance().getUserNameByJid(msg.getFrom());
                // The sender's user record is passed to decryption; for one's own message it is
                // the local user.
                ak.im.module.User user = AppConfigManager.getInstance().getUsername().equals(sender)
                        ? ak.im.sdk.manager.UserManager.getInstance().getUserMe()
                        : ak.im.sdk.manager.UserManager.getInstance().getUserInfoByName(sender, false, true);
                // The attachment's declared size is preferred over the downloaded length. A
                // non-numeric size throws, and the catch below returns false.
                long size = TextUtils.isEmpty(att.getSize()) ? data.length : Long.parseLong(att.getSize());
                boolean ok = ak.im.sdk.manager.AKeyManager.getInstance().decryptNewAndOldEncryptedFile(user, size, temp, dest, msg);
                deleteFile(temp);
                if (!ok) return false;
            }
            return keepImageSource(msg, dest);
        } catch (Exception e) {
            Log.w("FileUtil", "image download failed: " + e.getMessage());
            return false;
        }
    }

    private static boolean keepImageSource(ak.im.module.ChatMessage msg, String path) {
        // Sets the path on the in-memory attachment and, through MessageManager, on the stored
        // message, so later loads find it.
        msg.getAttachment().setSrcUri(path);
        ak.im.sdk.manager.MessageManager.getInstance().updateFileSrcUriOrDownloadStatus(msg.getUniqueId(), msg.getAttachment());
        return true;
    }

    /** The videos of a chat (read-only ones in the vault). */
    public static String getVideoPathByWith(String with, boolean readOnly) {
        return dir((readOnly ? getSandBoxPath() : getUserRootPath()) + "video/" + StringUtils2.getUserNameByJid(with));
    }

    /** A video's thumbnail: the one given, or one next to the video in the cache. */
    public static String getVideoThumbById(String thumbPath, String videoPath) {
        if (!TextUtils.isEmpty(thumbPath)) return thumbPath;
        // Without a given thumbnail, the name is the MD5 of the video path, so the same video
        // always maps to the same cache file.
        return getGlobalCachePath() + Md5Utils.MD5Encode(videoPath) + "_thumb.jpg";
    }

    /** The icon of a file kind (see getFileType). */
    public static int getImageResId(String fileType) {
        if (fileType == null) return DrawableRes2.icon_file_docu;
        // Lower-cased first so "JPG" matches; unknown kinds and null get the document icon.
        switch (fileType.toLowerCase(Locale.US)) {
            case "folder":
                return DrawableRes2.icon_file_folder;
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp": case "heic":
                return DrawableRes2.icon_file_picture;
            case "mp3": case "amr": case "aac": case "wav": case "m4a": case "ogg": case "flac":
                return DrawableRes2.icon_file_music;
            case "mp4": case "3gp": case "mov": case "avi": case "mkv":
                return DrawableRes2.ic_encrypted_video;
            default:
                return DrawableRes2.icon_file_docu;
        }
    }

    /** Voice messages of the signed-in user. */
    public static String getUserAudioPath() {
        return dir(getUserRootPath() + "audio");
    }

    /** Where a voice message is recorded before it is sent. */
    public static String getTempUserAudioPath() {
        return dir(getGlobalCachePath() + "audio");
    }

    /** A new name for a recorded voice message. */
    public static String genCaptureAudioName() {
        // Millisecond time keeps recordings apart, and the extension is always .amr.
        return "audio_" + System.currentTimeMillis() + ".amr";
    }

    /** The image of a signature stamp, by its key. */
    public static String getStampPath(Context context, String key) {
        // The key's MD5 names the file, so any key text maps to a fixed-length name without
        // separators.
        return dir(getUserRootPath() + "stamp") + Md5Utils.MD5Encode(key);
    }

    /** The file the node test downloads into. */
    public static String getTestNodeFilePath() {
        return getGlobalCachePath() + "test_node.tmp";
    }

    /** The avatar picked before sign-up, uploaded once the account exists. */
    public static String getAvatarTempImageNameBeforeSignUp() {
        return getGlobalCachePath() + "avatar_before_sign_up.jpg";
    }

    public static String getAvatarTempImageNameForThumbBeforeSignUp() {
        return getGlobalCachePath() + "avatar_before_sign_up_thumb.jpg";
    }

    /** The avatar of a user being edited, before it is uploaded. */
    public static String getAvatarTempImageName(String userName) {
        return dir(getUserRootPath() + "avatar") + userName + "_temp.jpg";
    }

    public static String getAvatarTempImageNameForThumb() {
        return dir(getUserRootPath() + "avatar") + AppConfigManager.getInstance().getUsername() + "_temp_thumb.jpg";
    }

    /** The logo of an enterprise server, by its url. */
    public static String getServerLogoPath(String logoUrl) {
        // Kept under internal data rather than the user tree, so logos are shared by all accounts;
        // the url's MD5 names the file.
        return dir(getAppDataPath() + "server_logo") + Md5Utils.MD5Encode(logoUrl);
    }

    /** The copy of the app's installer kept for an upgrade. */
    public static String getNewAppVersionBkFilePath() {
        return dir(getAppRootPath() + "/apk") + "app_bk.apk";
    }

    /** The data of the network tunnel library. */
    public static String getGlobalZTPath() {
        return dir(getAppRootPath() + "/zt");
    }

    /** Where a firmware image for the key device is saved. */
    public static String genFirmwareSavePath(String fileName) {
        return dir(getAppRootPath() + "/firmware") + fileName;
    }

    private static String langDir(String lanTag, Context context) {
        // Only the language part of the tag picks the folder, so "zh-Hans" and "zh-Hant" both use
        // files/zh while the file names keep the full tag.
        String lang = lanTag.split("-")[0];
        return dir(new File(context.getFilesDir(), lang).getAbsolutePath());
    }

    /**
     * After the app's language changed: the server's language pack of the new language (saved
     * under the paths below) takes the place of the old one's strings.
     */
    public static void changeLan() {
        if (ak.application.AKApplication.localizationManager != null) {
            // Does nothing while localizationManager is unset; otherwise it reinitialises with the
            // current locale from LocaleManager.
            ak.application.AKApplication.localizationManager.init(LocaleManager.getInstance(context()).getCurrentLocale());
        }
    }

    /** The language pack of a language tag (zh-Hans, en-US, ...). */
    public static String getLangResourceFilePathN(String lanTag, Context context) {
        // For example "en-US" gives files/en/en-US_n.xml; the O and D variants differ only in the
        // suffix taken from g and h.
        return langDir(lanTag, context) + lanTag + f;
    }

    /** The OEM variant of a language pack. */
    public static String getLangResourceFilePathO(String lanTag, Context context) {
        return langDir(lanTag, context) + lanTag + g;
    }

    /** The diff of a language pack, applied over it. */
    public static String getLangResourceFilePathD(String lanTag, Context context) {
        return langDir(lanTag, context) + lanTag + h;
    }

    // ---- uploads: tokens asked of the server over XMPP, then the file sent over HTTP ----

    /** The path of the last file handed to an upload; the uploader clears it once stored. */
    public static String lastUplaodFilePath;

    /** A signed PUT url for {@code key} on the Aliyun-style object store. */
    public static io.reactivex.Observable<com.asim.protobuf.Akeychat.GetAliyunfsUploadTokenResponse> getAliyunFsUploadResource(
            String key, long duration, String httpMethod, com.asim.protobuf.Akeychat.RecordType type, String receiver,
            com.asim.protobuf.Akeychat.ChatType chatType, long size, int attType) {
        // This form always sends isHead false; the boolean form sends attType -1 instead.
        return aliyunFsResource(key, duration, httpMethod, type, receiver, chatType, size, attType, false);
    }

    /** As above for a file of no attachment type; {@code isHead}: an avatar. */
    public static io.reactivex.Observable<com.asim.protobuf.Akeychat.GetAliyunfsUploadTokenResponse> getAliyunFsUploadResource(
            String key, long duration, String httpMethod, com.asim.protobuf.Akeychat.RecordType type, String receiver,
            com.asim.protobuf.Akeychat.ChatType chatType, long size, boolean isHead) {
        return aliyunFsResource(key, duration, httpMethod, type, receiver, chatType, size, -1, isHead);
    }

    private static io.reactivex.Observable<com.asim.protobuf.Akeychat.GetAliyunfsUploadTokenResponse> aliyunFsResource(
            String key, long duration, String httpMethod, com.asim.protobuf.Akeychat.RecordType type, String receiver,
            com.asim.protobuf.Akeychat.ChatType chatType, long size, int attType, boolean isHead) {
        // fromCallable defers the request, so nothing is sent until the observable is subscribed,
        // and it runs on the scheduler the subscriber picks.
        return io.reactivex.Observable.fromCallable(() -> {
            // sendIQDirectly waits for the answer, which is cast back to the request's IQ type; a
            // reply of another type throws and the observable fails.
            app.smack.AliyunFsUploadTokenIQ iq = (app.smack.AliyunFsUploadTokenIQ) ak.im.sdk.manager.XMPPConnectionManager.getInstance()
                    .sendIQDirectly(new app.smack.AliyunFsUploadTokenIQ(key, duration, httpMethod, type, receiver, chatType, size,
                            ak.im.sdk.manager.UserManager.getIQFromTo(), attType, isHead));
            // No reply, or a reply without a response, becomes an error through requireResponse
            // rather than a null item, which RxJava does not accept.
            return requireResponse(iq == null ? null : iq.getmResponse());
        });
    }

    /** A signed PUT url for {@code key} on the S3 store. */
    public static io.reactivex.Observable<com.asim.protobuf.Akeychat.GetAWSUploadUrlResponse> getS3UploadResource(
            String key, long duration, String httpMethod, com.asim.protobuf.Akeychat.RecordType type, String receiver,
            com.asim.protobuf.Akeychat.ChatType chatType, long size, int attType) {
        return s3Resource(key, duration, httpMethod, type, receiver, chatType, size, attType, false);
    }

    public static io.reactivex.Observable<com.asim.protobuf.Akeychat.GetAWSUploadUrlResponse> getS3UploadResource(
            String key, long duration, String httpMethod, com.asim.protobuf.Akeychat.RecordType type, String receiver,
            com.asim.protobuf.Akeychat.ChatType chatType, long size, boolean isHead) {
        return s3Resource(key, duration, httpMethod, type, receiver, chatType, size, -1, isHead);
    }

    private static io.reactivex.Observable<com.asim.protobuf.Akeychat.GetAWSUploadUrlResponse> s3Resource(
            String key, long duration, String httpMethod, com.asim.protobuf.Akeychat.RecordType type, String receiver,
            com.asim.protobuf.Akeychat.ChatType chatType, long size, int attType, boolean isHead) {
        return io.reactivex.Observable.fromCallable(() -> {
            // The same lazy, blocking pattern as the Aliyun request, with the S3 IQ types.
            app.smack.GetAwsUploadIQ iq = (app.smack.GetAwsUploadIQ) ak.im.sdk.manager.XMPPConnectionManager.getInstance()
                    .sendIQDirectly(new app.smack.GetAwsUploadIQ(key, duration, httpMethod, type, receiver, chatType, size,
                            ak.im.sdk.manager.UserManager.getIQFromTo(), attType, isHead));
            return requireResponse(iq == null ? null : iq.getmResponse());
        });
    }

    /** Seaweedfs fids for a chat file of {@code size} bytes in session {@code sessionId}. */
    public static io.reactivex.Observable<com.asim.protobuf.Akeychat.GetSeaweedfsUploadTokenResponse> getUploadResource(
            String sessionId, long size, com.asim.protobuf.Akeychat.ChatType chatType, int attType) {
        // Same lazy pattern; only the session, size, chat type and attachment type go with this
        // request.
        return io.reactivex.Observable.fromCallable(() -> {
            app.smack.SeaweedfsUploadTokenIq iq = (app.smack.SeaweedfsUploadTokenIq) ak.im.sdk.manager.XMPPConnectionManager.getInstance()
                    .sendIQDirectly(new app.smack.SeaweedfsUploadTokenIq(sessionId, size, chatType, attType));
            return requireResponse(iq == null ? null : iq.getmResponse());
        });
    }

    /** Seaweedfs fids for a file outside any chat (logs, avatars). */
    public static io.reactivex.Observable<com.asim.protobuf.Akeychat.GetSeaweedfsUploadTokenResponse> getFreeSeaWeedUploadResource(
            com.asim.protobuf.Akeychat.RecordType type, long size, boolean isHead) {
        return io.reactivex.Observable.fromCallable(() -> {
            app.smack.FreeSeaweedfsUploadTokenIQ iq = (app.smack.FreeSeaweedfsUploadTokenIQ) ak.im.sdk.manager.XMPPConnectionManager.getInstance()
                    .sendIQDirectly(new app.smack.FreeSeaweedfsUploadTokenIQ(type, size, ak.im.sdk.manager.UserManager.getIQFromTo(), isHead));
            return requireResponse(iq == null ? null : iq.getmResponse());
        });
    }

    private static <T> T requireResponse(T response) {
        // Throwing inside the callable reaches the subscriber as onError.
        if (response == null) throw new IllegalStateException("no answer to the upload token request");
        return response;
    }

    /** PUTs the file to a signed url; the result names the stored object (and its link without the query). */
    public static io.reactivex.Observable<ak.im.module.UploadFileResult> uploadFileToAliyunfs(
            String uploadUrl, String name, File file, app.net2.ResponseCallback<String> callback) {
        return io.reactivex.Observable.fromCallable(() -> {
            // Recorded before the transfer starts, so it names this file even when the upload
            // fails.
            lastUplaodFilePath = file.getAbsolutePath();
            okhttp3.MediaType type = okhttp3.MediaType.parse("application/octet-stream");
            // With a callback the body reports progress through RetrofitUtil; without one it is a
            // plain file body.
            okhttp3.RequestBody body = callback == null ? okhttp3.RequestBody.create(type, file)
                    : app.net2.RetrofitUtil.generateFileRequestBody(file, callback, type);
            okhttp3.Request request = new okhttp3.Request.Builder().url(uploadUrl).put(body).build();
            // The client is built for this url so its TLS rules match the host. The response is
            // closed by try-with-resources, and any non-2xx code fails the observable.
            try (okhttp3.Response response = uploadClient(request.url().toString()).newCall(request).execute()) {
                if (!response.isSuccessful()) throw new IOException("upload failed: HTTP " + response.code());
            }
            ak.im.module.UploadFileResult result = new ak.im.module.UploadFileResult();
            result.setmName(name);
            // The size is the local file's length, not anything the store reports.
            result.setmSize(file.length());
            int q = uploadUrl.indexOf('?');
            result.setCompleteLink(q < 0 ? uploadUrl : uploadUrl.substring(0, q));
            return result;
        });
    }

    /**
     * Posts the file to the app server's seaweedfs upload under the token's fid: whole, or (when the
     * token lists chunk fids) chunk by chunk with the manifest last. The server's JSON answer is the result.
     */
    public static io.reactivex.Observable<ak.im.module.UploadFileResult> uploadFileToSeaweedSF(
            com.asim.protobuf.Akeychat.GetSeaweedfsUploadTokenResponse token, File file,
            app.net2.ResponseCallback<String> callback, String accessToken) {
        return io.reactivex.Observable.fromCallable(() -> {
            lastUplaodFilePath = file.getAbsolutePath();
            ak.im.module.Server server = AppConfigManager.getInstance().getServer();
            // Uploads go through the app server's host and port from the current Server config,
            // not to the store directly.
            String base = "https://" + server.getAppSrvHost() + ":" + server.getAppSrvPort() + "/app/seaweedfsupload?fid=";
            ak.im.module.UploadFileResult result = null;
            // With no chunk fids, the whole file is one multipart posted under the main fid.
            if (token.getChunkfidListCount() == 0) {
                result = postPart(base + token.getFid(), app.net2.RetrofitUtil.filesToMultipartBodies(file, callback), accessToken);
            } else {
                // The file is cut into parts to match the token; the loop below expects one part
                // per chunk fid plus a final manifest part.
                java.util.List<okhttp3.MultipartBody.Part> parts = app.net2.RetrofitUtil.splitFileToMultipartBodies(token, file, callback, false);
                for (int i = 0; i < parts.size(); i++) {
                    boolean manifest = i == parts.size() - 1;
                    // The last part is the manifest, posted under the main fid with cm=true, and
                    // each part i before it goes to chunk fid i. With three chunk fids, parts 0 to
                    // 2 go to those fids and part 3 is the manifest.
                    String url = manifest ? base + token.getFid() + "&cm=true" : base + token.getChunkfidList(i);
                    // Each answer replaces the previous one, so the result is the manifest's
                    // answer, or the single upload's.
                    result = postPart(url, parts.get(i), accessToken);
                }
            }
            if (result == null) throw new IOException("empty upload answer");
            // The server can answer successfully with an error field, and that is turned into a
            // failure too.
            if (!TextUtils.isEmpty(result.getmError())) throw new IOException(result.getmError());
            return result;
        });
    }

    private static ak.im.module.UploadFileResult postPart(String url, okhttp3.MultipartBody.Part part, String accessToken) throws IOException {
        // Each part is sent as its own form body.
        okhttp3.RequestBody body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM).addPart(part).build();
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).post(body)
                .header("X-Access-Token", accessToken == null ? "" : accessToken).build();
        try (okhttp3.Response response = uploadClient(request.url().toString()).newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) throw new IOException("upload failed: HTTP " + response.code());
            // The body is read once and parsed into UploadFileResult; a missing body was already
            // refused above.
            return new com.google.gson.Gson().fromJson(response.body().string(), ak.im.module.UploadFileResult.class);
        }
    }

    /** A client for an upload to url, with the app's TLS checks for that server (its own CA for the app's servers). */
    private static okhttp3.OkHttpClient uploadClient(String url) {
        // The ten-minute write limit allows large uploads, while connecting and waiting for the
        // answer have shorter limits.
        return HttpURLTools.getOkHttpClientBuilder(url, null, false)
                .connectTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
                .writeTimeout(10, java.util.concurrent.TimeUnit.MINUTES)
                .readTimeout(60, java.util.concurrent.TimeUnit.SECONDS).build();
    }

    /**
     * Zips the app's log folder and uploads it as a log record; {@code scenario} says why (manual,
     * error...). The stored file's url (empty when there was nothing to send) or the failure is
     * posted as UrlHolder or UploadFailedEvent.
     */
    public static void uploadLogFile(String scenario) {
        // The zip name carries the scenario and time, so zips from different calls do not collide
        // in the cache.
        String zip = getGlobalCachePath() + "log_" + scenario + "_" + System.currentTimeMillis() + ".zip";
        ArchiveUtil.zipFile(getGlobalLogPath(), zip);
        // Whether the zip file exists is the only success test here. On failure an empty UrlHolder
        // is posted and nothing is uploaded.
        if (!new File(zip).exists()) {
            Log.w("FileUtil", "log zip failed for " + scenario);
            EventBusUtils.sendEvent(new ak.im.event.UrlHolder(""));
            return;
        }
        File file = new File(zip);
        // The token comes first; flatMap starts the upload only after it arrives.
        getFreeSeaWeedUploadResource(com.asim.protobuf.Akeychat.RecordType.LogRecord, file.length(), false)
                .flatMap(token -> uploadFileToSeaweedSF(token, file, null, AppConfigManager.getInstance().getAccessToken()))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(r -> {
                    // With no observeOn, both handlers run on an io thread, so the events are
                    // posted from there.
                    Log.i("FileUtil", "log (" + scenario + ") uploaded as " + r.getmName());
                    // The zip is deleted only after success; a failed upload leaves it in the
                    // cache.
                    deleteFile(file);
                    EventBusUtils.sendEvent(new ak.im.event.UrlHolder(getDownloadUrlByKey(r.getmName())));
                }, e -> {
                    Log.w("FileUtil", "log upload (" + scenario + ") failed: " + e.getMessage());
                    EventBusUtils.sendEvent(new ak.im.event.UploadFailedEvent());
                });
    }

    // ---- downloads of a received message's attachment ----

    /** Downloads the thumbnail of an image or video message and sets its local path on the attachment. */
    public static void downloadImageThumb(ak.im.module.ChatMessage msg) throws Exception {
        ak.im.module.Attachment att = msg.getAttachment();
        if (att == null) return;
        // Falls back to the full image key when there is no thumbnail key.
        String key = TextUtils.isEmpty(att.getThumbKey()) ? att.getKey() : att.getThumbKey();
        String dir = getImagePathByWith(msg.getWith(), att.isReadOnly());
        // Download and decryption errors propagate to the caller.
        String path = downloadAttachmentKey(msg, key, dir);
        // Only the in-memory attachment is updated; unlike downloadImageSource, nothing is stored
        // here.
        if (path != null) att.setThumbUri(path);
    }

    /** Downloads the voice file of an audio message and sets its local path on the attachment. */
    public static void downloadAudioAttachment(ak.im.module.ChatMessage msg) {
        ak.im.module.Attachment att = msg.getAttachment();
        if (att == null || TextUtils.isEmpty(att.getKey())) return;
        try {
            // Voice files go to the user's audio folder; any failure is logged and leaves srcUri
            // unchanged.
            String path = downloadAttachmentKey(msg, att.getKey(), getUserAudioPath());
            if (path != null) att.setSrcUri(path);
        } catch (Exception e) {
            Log.w("FileUtil", "audio download failed: " + e.getMessage());
        }
    }

    /** Fetches the stored file {@code key} into {@code dir}, decrypting an encrypted message's file; its path or null. */
    private static String downloadAttachmentKey(ak.im.module.ChatMessage msg, String key, String dir) throws Exception {
        if (TextUtils.isEmpty(key) || dir == null) return null;
        createDir(new File(dir));
        byte[] data = HttpURLTools.getBytesFromHttpsUrl(getDownloadUrlByKey(key), 10 * 60 * 1000,
                AppConfigManager.getInstance().getAccessToken(), AppConfigManager.getInstance().getServerIdFromChatMessage(msg));
        // An empty download is treated as an error, not written as an empty file.
        if (data == null || data.length == 0) throw new IOException("nothing downloaded for " + key);
        // Uses the same name rule as getImgPath, so a key fetched here and by downloadImageSource
        // maps to the same file name.
        String name = key.replaceAll("[^A-Za-z0-9._-]", "_");
        String dest = dir + name;
        if (!"encryption".equals(msg.getSecurity())) {
            write(new File(dest), new java.io.ByteArrayInputStream(data));
            return dest;
        }
        String temp = dest + ".dltmp";
        write(new File(temp), new java.io.ByteArrayInputStream(data));
        String sender = ak.im.sdk.manager.UserManager.getInstance().getUserNameByJid(msg.getFrom());
        ak.im.module.User user = AppConfigManager.getInstance().getUsername().equals(sender)
                ? ak.im.sdk.manager.UserManager.getInstance().getUserMe()
                : ak.im.sdk.manager.UserManager.getInstance().getUserInfoByName(sender, false, true);
        // A non-numeric attachment size throws here, and that propagates to the caller.
        long size = TextUtils.isEmpty(msg.getAttachment().getSize()) ? data.length : Long.parseLong(msg.getAttachment().getSize());
        boolean ok = ak.im.sdk.manager.AKeyManager.getInstance().decryptNewAndOldEncryptedFile(user, size, temp, dest, msg);
        // The side file holding cipher bytes is deleted whether or not decryption worked; a
        // failure then gives null.
        deleteFile(temp);
        return ok ? dest : null;
    }


    /** Writes the stream to the file, after what it holds when append is true. */
    public static void write(File file, InputStream in, boolean append) throws IOException {
        // Without append the file is truncated; with append, a missing file is first created along
        // with its parents.
        if (!append || !file.exists()) createNewFile(file);
        try (OutputStream out = new FileOutputStream(file, append)) {
            copy(in, out, Long.MAX_VALUE);
        } finally {
            in.close();
        }
    }

    // ---- cloud storage uploads: the server hands out where to put a file, then it is sent there ----
    /** Asks the server where to put a file in its Aliyun storage (a signed url, for method). */
    public static io.reactivex.Observable<com.asim.protobuf.Akeychat.GetAliyunfsUploadTokenResponse> getAliyunFsUploadResource(
            String key, long duration, String method, com.asim.protobuf.Akeychat.RecordType type, String receiver,
            com.asim.protobuf.Akeychat.ChatType chatType, long size) {
        // The same request with isHead false, as are the two short overloads that follow.
        return getAliyunFsUploadResource(key, duration, method, type, receiver, chatType, size, false);
    }

    /** Asks the server for a signed url of its S3 storage to put a file at. */
    public static io.reactivex.Observable<com.asim.protobuf.Akeychat.GetAWSUploadUrlResponse> getS3UploadResource(
            String key, long duration, String method, com.asim.protobuf.Akeychat.RecordType type, String receiver,
            com.asim.protobuf.Akeychat.ChatType chatType, long size) {
        return getS3UploadResource(key, duration, method, type, receiver, chatType, size, false);
    }

    /** Asks the server for the fids a file of this size is stored under in its Seaweedfs storage. */
    public static io.reactivex.Observable<com.asim.protobuf.Akeychat.GetSeaweedfsUploadTokenResponse> getFreeSeaWeedUploadResource(
            com.asim.protobuf.Akeychat.RecordType type, long size) {
        return getFreeSeaWeedUploadResource(type, size, false);
    }

    /**
     * Fetches a saved image into the emoticon folder, under the name its key gives, unless it is there already;
     * it is decrypted as EmoticonManager.upLoadToServer encrypted it (key and iv cut from the account's identity key).
     */
    public static boolean downloadEmoticon(ak.im.module.Emoticon emoticon) {
        // Both urls are needed: getUrl names the local file, and getLocalUrl is where it is
        // fetched from.
        if (emoticon == null || TextUtils.isEmpty(emoticon.getUrl()) || TextUtils.isEmpty(emoticon.getLocalUrl())) return false;
        File target = new File(getEmoticonPath() + BitmapHelper.decreaseFileNameLength(emoticon.getUrl()));
        // An existing file is taken as already downloaded, with no check of its content.
        if (target.exists()) return true;
        // A ten-second limit, with no server id passed, unlike attachment downloads.
        byte[] data = HttpURLTools.getBytesFromHttpsUrl(emoticon.getLocalUrl(), 10000, AppConfigManager.getInstance().getAccessToken(), null);
        String temp = target.getAbsolutePath() + ".dltmp";
        // The encrypted bytes go to a side file; a failed fetch or save returns false before any
        // key is read.
        if (data == null || !BitmapHelper.saveFile(data, temp)) return false;
        // The identity private key's bytes supply both parts: its first keyLen bytes are the key
        // and its last ivLen bytes the iv.
        byte[] key = ak.im.sdk.manager.AKeyManager.getInstance().getMyKeyBundle().getIdentityKey().getPrivateKey().toByteArray();
        int keyLen = com.view.akcencrypt.api.AKCEncryptWrapper.getInstance().NativeEncryptKeyLen();
        int ivLen = com.view.akcencrypt.api.AKCEncryptWrapper.getInstance().NativeEncryptIvLen();
        try {
            return ak.im.sdk.manager.AKeyManager.getInstance().newDecryptFile(temp, target.getAbsolutePath(),
                    java.util.Arrays.copyOf(key, keyLen), java.util.Arrays.copyOfRange(key, key.length - ivLen, key.length));
        } catch (ak.im.sdk.manager.AKeyManager.NoUser e) {
            return false;
        } finally {
            deleteFile(temp);
        }
    }

    // ---- message attachments fetched from the server's storage ----
    /** The url of a stored key: the key itself when it is a full url already. */
    private static String urlOfKey(String key) {
        // Keys that are full urls pass through unchanged, so attachments stored elsewhere keep
        // their own address.
        return key.startsWith("http://") || key.startsWith("https://") ? key : getDownloadUrlByKey(key);
    }

    /**
     * The download url of an attachment, its key (useKey) or else the key of its original, and
     * whether the url is on the server's own download hosts (others may then be tried).
     */
    public static android.util.Pair<String, Boolean> getDownloadUrlByAtt(ak.im.module.Attachment att, boolean useKey) {
        // With useKey false and an origin key present, the original is chosen; without an origin
        // key it falls back to the key.
        String key = useKey || TextUtils.isEmpty(att.getOriginKey()) ? att.getKey() : att.getOriginKey();
        // A null key becomes empty, which gives the bare download url with own set to true.
        if (key == null) key = "";
        // Only keys that are not full urls live on the server's own hosts.
        boolean own = !(key.startsWith("http://") || key.startsWith("https://"));
        return new android.util.Pair<>(urlOfKey(key), own);
    }

    /** As above, by which file: 0 the thumbnail, 1 the file itself, 2 the original. */
    public static android.util.Pair<String, Boolean> getDownloadUrlByAtt(ak.im.module.Attachment att, int which) {
        // Which 0 without a thumb key falls through to the file itself (useKey true), and which 2
        // asks for the original.
        if (which == 0 && !TextUtils.isEmpty(att.getThumbKey())) {
            String key = att.getThumbKey();
            return new android.util.Pair<>(urlOfKey(key), !(key.startsWith("http://") || key.startsWith("https://")));
        }
        return getDownloadUrlByAtt(att, which != 2);
    }

    /** Fetches a stored key into path unless it is there; the path, or null when nothing came. */
    private static String fetchKey(String key, String path, ak.im.module.ChatMessage msg) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(path)) return null;
        // An existing file is returned without fetching it again.
        if (new File(path).exists()) return path;
        String url = urlOfKey(key);
        // The access token goes only to the server's own download url; other hosts get none.
        String token = url.startsWith(getDownloadUrlByKey("")) ? AppConfigManager.getInstance().getAccessToken() : null;
        byte[] data = HttpURLTools.getBytesFromHttpsUrl(url, 60000, token,
                AppConfigManager.getInstance().getServerIdFromChatMessage(msg));
        // No data, or a failed save, gives null.
        return data != null && BitmapHelper.saveFile(data, path) ? path : null;
    }

    /** The chat folder a message's pictures, videos or files are kept in. */
    private static String folderOf(ak.im.module.ChatMessage msg, String type, boolean readOnly) {
        if ("video".equals(type)) return getVideoPathByWith(msg.getWith(), readOnly);
        if ("image".equals(type)) return getImagePathByWith(msg.getWith(), readOnly);
        // Any type other than video or image goes to the user's shared files folder.
        return getUserFilePath();
    }

    /** Fetches the thumbnail of a message into its chat folder; the local path, or null. */
    public static String downloadMessageAttachment(ak.im.module.ChatMessage msg) {
        ak.im.module.Attachment att = msg.getAttachment();
        // Only messages with a thumbnail key are fetched; ImageNameUtil supplies the name, so
        // other readers find the same file.
        if (att == null || TextUtils.isEmpty(att.getThumbKey())) return null;
        String path = folderOf(msg, msg.getType(), att.isReadOnly()) + ImageNameUtil.getLocalSrcImageNameByKey(att.getThumbKey());
        return fetchKey(att.getThumbKey(), path, msg);
    }

    /** Fetches the picture of the message a message quotes (its thumbnail when thumb); the local path, or "". */
    public static String downloadReferenceMsgAttach(ak.im.module.ChatMessage msg, boolean thumb) {
        ak.im.module.Attachment att = msg.getAttachment();
        // Text quotes have no picture, and "" rather than null signals that there is nothing to
        // show.
        if (att == null || TextUtils.isEmpty(att.getRefBody()) || "text".equals(att.getRefMsgType())) return "";
        // The quoted message's attachment is kept as text in refBody and parsed back here.
        ak.im.module.Attachment ref = ak.im.module.Attachment.loads(att.getRefBody());
        if (ref == null) return "";
        // Without a thumb key the full key is used, even when a thumbnail was asked for.
        String key = thumb && !TextUtils.isEmpty(ref.getThumbKey()) ? ref.getThumbKey() : ref.getKey();
        if (TextUtils.isEmpty(key)) return "";
        // The folder follows the quoted message's type and read-only flag, not those of the
        // quoting message.
        String path = folderOf(msg, att.getRefMsgType(), ref.isReadOnly()) + ImageNameUtil.getLocalSrcImageNameByKey(key);
        String got = fetchKey(key, path, msg);
        return got == null ? "" : got;
    }
}
