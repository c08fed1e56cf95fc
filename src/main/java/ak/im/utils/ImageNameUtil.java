/*
 * Maps server keys to local file names, hashing names that are too long, and detects GIFs by their
 * header. It reads and writes vault files through FileUtil.vaultCrypto's decrypting and encrypting
 * channels, and turns a vault path into a real one with getPath before opening it. It also
 * re-encodes images as JPEG and saves bitmaps in the format their extension names.
 */
package ak.im.utils;

import ak.im.doc.Md5Utils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.cryptomator.cryptolib.common.DecryptingReadableByteChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Names and files of the images of chats: the local name of a server key, GIF detection, vault
 * images and saving.
 */
public class ImageNameUtil {
    private static final String TAG = "ImageNameUtil";
    private static final int MAX_NAME_LENGTH = 100;

    /** The local file name of an image's server key: the key with its folders joined by "_". */
    public static String getLocalSrcImageNameByKey(String key) {
        if (key == null) return null;
        // Each character from / \ : * ? " < > | becomes "_", so "img/2/a.jpg" gives "img_2_a.jpg".
        return key.replaceAll("[/\\\\:*?\"<>|]", "_");
    }

    /** A local name short enough for the file system: a long one becomes its MD5 with the extension. */
    public static String decreaseFileNameLength(String key) {
        String name = getLocalSrcImageNameByKey(key);
        if (name == null || name.length() <= MAX_NAME_LENGTH) return name;
        int dot = name.lastIndexOf('.');
        // The extension is kept only when the dot is not the first character and the extension is
        // at most 6 characters with its dot. ".jpeg" is kept, ".backup1" is dropped, and the hash
        // then stands alone.
        String ext = dot > 0 && name.length() - dot <= 6 ? name.substring(dot) : "";
        return Md5Utils.MD5Encode(name) + ext;
    }

    /** Whether the file is a GIF image, by its first bytes. */
    public static boolean isGifImage(String path) {
        try {
            byte[] head = FileUtil.getFileHead(4, path);
            // GIF files begin with "GIF87a" or "GIF89a", and the shared prefix "GIF8" matches
            // both. A file shorter than four bytes or an unreadable one gives false.
            return head != null && head.length == 4 && new String(head, "US-ASCII").startsWith("GIF8");
        } catch (IOException e) {
            return false;
        }
    }

    /** The plain bytes of an image kept in the vault; empty when it can't be read. */
    public static ByteBuffer readVaultImageData(String path) {
        DecryptingReadableByteChannel in = FileUtil.vaultCrypto.getDecryptChannel(new File(FileUtil.vaultCrypto.getPath(path)));
        if (in == null) return ByteBuffer.allocate(0);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteBuffer buf = ByteBuffer.allocate(32 * 1024);
            while (in.read(buf) != -1) {
                // flip sets limit to the bytes just read. array() is valid because allocate makes
                // a heap buffer, and clear readies the buffer for the next read.
                buf.flip();
                out.write(buf.array(), 0, buf.limit());
                buf.clear();
            }
            return ByteBuffer.wrap(out.toByteArray());
        } catch (IOException e) {
            Log.w(TAG, "read vault image failed " + path + ":" + e.getMessage());
            return ByteBuffer.allocate(0);
        } finally {
            try {
                // The channel is closed on success and on failure alike. A failure while closing
                // is ignored because the bytes have already been copied or abandoned.
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Rewrites an image (a HEIC photo) in place as a JPEG, so that every viewer can show it. */
    public static void changeImageToJpg(String path) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // An undecodable file leaves the file as it was and reports an exception.
        if (bitmap == null) throw new IOException("can not decode " + path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        bitmap.recycle();
        // The JPEG is fully encoded in memory before the write, so the original is replaced only
        // after encoding has finished.
        Files.write(new File(path).toPath(), out.toByteArray());
    }

    /** Saves downloaded bytes to a file (encrypted when it is a vault path). */
    public static void saveFile(byte[] bytes, String path) throws IOException {
        if (bytes == null) throw new IOException("nothing to save to " + path);
        File file = new File(FileUtil.isVaultPath(path) ? FileUtil.vaultCrypto.getPath(path) : path);
        // Missing parent folders are created first, for vault and plain paths alike.
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        if (FileUtil.isVaultPath(path)) {
            try (java.nio.channels.WritableByteChannel out = FileUtil.vaultCrypto.getEncryptWChannel(file)) {
                // When out is null it is thrown on here, and try-with-resources skips closing a
                // null resource.
                if (out == null) throw new IOException("can not write " + path);
                out.write(ByteBuffer.wrap(bytes));
            }
        } else {
            Files.write(file.toPath(), bytes);
        }
    }

    /** Saves a bitmap, as PNG or JPEG by the file's extension; the bitmap is recycled after when asked. */
    public static File saveImage(Bitmap bitmap, String path, boolean recycle) {
        // Every extension other than .png, in any case, is saved as JPEG.
        Bitmap.CompressFormat format = path.toLowerCase(Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        File file = BitmapUtils.saveBitmapFile(bitmap, path, format, 100);
        // The bitmap is recycled after the save whatever saveBitmapFile returned.
        if (recycle) bitmap.recycle();
        return file;
    }
}
