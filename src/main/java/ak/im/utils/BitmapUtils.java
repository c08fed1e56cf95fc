/*
 * Scales, recompresses, rotates and saves Android bitmaps. compress reads only the image bounds,
 * picks a target size from the aspect ratio, decodes with a matching sample size and hands the
 * result to saveBitmapFile. saveBitmapFile writes in one of three ways: through an encrypting
 * channel for vault paths, through MediaStore on Android R and later for the attachment image
 * folder, or to a plain file. compressByQuality and rotateBitmapByExif recycle their input when
 * they return a new bitmap, so callers must then use only the returned one.
 */
package ak.im.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.RequiresApi;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import app.res.AppContextHolder;

import org.cryptomator.cryptolib.common.EncryptingWritableByteChannel;

public class BitmapUtils {

    public static File compress(String srcPath , double maxW ,double maxH ,String saveFile){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; the bitmap
        // it returns is null.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath , options);
        double w = options.outWidth;
        double h = options.outHeight;
        // Tall images (height at least four times width) are limited to 540 px wide, so 1000x5000
        // becomes 540x2700.
        if (h/w >= 4){
            if (w > 540){
                double h1 = (h/w)*540;
                double w1 = 540;
                w = w1;
                h = h1;
            }
        }
        else if (h/w >= 0.25){
            // Ordinary ratios cap the longer side at 1080 and keep the aspect, so 3000 wide by
            // 2000 high becomes 1080x720.
            if (h > 1080 || w > 1080){
                if (h >= w){
                    double w1 = w * 1080 / h;
                    double h1 = 1080;
                    w = w1;
                    h = h1;
                }
                else{
                    double h1 = (h/w)*1080;
                    double w1 = 1080;
                    w = w1;
                    h = h1;
                }
            }
        }
        else{
            // Wide strips (height under a quarter of width) are limited to 540 px high, so
            // 4000x600 becomes 3600x540.
            if (h/w < 0.25 && options.outHeight > 540){
                double w1 = w * 540 / h;
                double h1 = 540;
                w = w1;
                h = h1;
            }
        }
        // The sample size is the larger ceiling ratio of original to target size; 1000x5000 to
        // 540x2700 gives ceil(1.85)=2 both ways, so inSampleSize is 2. Images already within the
        // target keep the default of 1.
        int be = (int) Math.ceil(options.outWidth / (float) w);
        int bh = (int) Math.ceil(options.outHeight/ (float) h);
        if (be > 1 || bh>1) {  //取宽高中较大的缩放比例
            if (be > bh){
                options.inSampleSize = be;
            }else {
                options.inSampleSize = bh;
            }
        }
        options.inJustDecodeBounds = false;
        // The second decode allocates the subsampled pixels, and the result is saved as PNG at
        // quality 100.
        bitmap = BitmapFactory.decodeFile(srcPath, options);
        return saveBitmapFile(bitmap,saveFile);
    }
    public static void handleIW(int o_w, int o_h, double maxw, double maxh) {

    }
    /**
     * Re-encodes as JPEG, lowering quality in steps of 10 from 100 while the output is over 200 KB
     * (whole KB) and quality is above 70. That allows at most three retries, ending at 70. If any
     * retry ran, the JPEG bytes are decoded into a new bitmap and the input is recycled; otherwise
     * the input itself is returned.
     */
    public static Bitmap compressByQuality(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        System.out.println("图片压缩前大小：" + baos.toByteArray().length + "byte");
        int q = 100;
        boolean changed = false;
        // 循环判断如果压缩后图片是否仍大于200kb,大于继续压缩
        while (baos.toByteArray().length / 1024 > 200 && q> 70) {
            // 重置baos即清空baos
            q-=10;
            // The reset is needed because compress appends to the stream; without it each size
            // would include the earlier attempts.
            baos.reset();
            // 这里压缩q%，把压缩后的数据存放到baos中
            bitmap.compress(Bitmap.CompressFormat.JPEG, q, baos);
            System.out.println("质量压缩到原来的" + q + "%时大小为：" + baos.toByteArray().length + "byte");
            changed = true;
        }
        System.out.println("图片压缩后大小："+ baos.toByteArray().length + "byte");
        if (changed){
            Bitmap changedBitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);
            recycleBitmap(bitmap);
            return changedBitmap;
        }
        return bitmap;
    }

    /**
     * compress by size
     * @param bitmap
     * @param maxW
     * @param maxH
     * @return bitmap
     */
    public static Bitmap compressBySize(Bitmap bitmap, int maxW, int maxH){
        // Round-trips through JPEG at quality 100 so the dimensions can be read from bytes. The
        // sample size is the larger of ceil(w/maxW) and ceil(h/maxH), so 2000x1000 with max
        // 500x500 gives 4.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        //将存放到baos中的文件转到options中实现解码
        bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length, options);
        int w = options.outWidth;
        int h = options.outHeight;

        int be = (int) Math.ceil(w / (float) maxW);
        int bh = (int) Math.ceil(h / (float) maxH);

        if (be > 1 || bh > 1) {  //取宽高中较大的缩放比例
            if (be > bh)
                options.inSampleSize = be;
            else
                options.inSampleSize = bh;
        }
        options.inJustDecodeBounds = false;
        Bitmap temp = bitmap;
        bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length, options);
        recycleBitmap(temp);
        return bitmap;
    }



    @RequiresApi(api = Build.VERSION_CODES.R)
    public static OutputStream getOutputStreamFor30(String fullPath)throws IOException {
        // Creates a MediaStore row in the external files collection and opens a stream to it. The
        // parent directory must contain the Downloads directory name, and RELATIVE_PATH is cut
        // from that point, so a parent ending in Download/app gives Download/app.
        ContentResolver contentResolver = AppContextHolder.get().getContentResolver();
        Uri audioCollectionUri = MediaStore.Files.getContentUri("external");
        ContentValues contentValues = new ContentValues();
        // 设置要存入的内容
        File tagFile = new File(fullPath);
        String absolutePath = tagFile.getParentFile().getAbsolutePath();
        int fIndex = absolutePath.indexOf(Environment.DIRECTORY_DOWNLOADS);
        String rPath = absolutePath.substring(fIndex);
        contentValues.put(MediaStore.Files
                .FileColumns.RELATIVE_PATH, rPath);

        // The display name is the last slash-separated segment of fullPath.
        contentValues.put(MediaStore.Files.FileColumns.DISPLAY_NAME,
                fullPath.split("/")[fullPath.split("/").length-1]);
        contentValues.put(MediaStore.Files.FileColumns.DATE_MODIFIED, System.currentTimeMillis());
        contentValues.put(MediaStore.Files.FileColumns.DATE_ADDED, System.currentTimeMillis());

        // The Uri of the inserted row is the target that the returned stream writes to.
        Uri fileContentUri = contentResolver.insert(audioCollectionUri, contentValues);
        return contentResolver.openOutputStream(fileContentUri);
    }


    /**
     * Null-safe and repeatable, since a bitmap that is already recycled is skipped; System.gc only
     * requests a collection.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
    }

    /**
     * 旋转成正确方向，避免拍照时图片出现 90 180 270等情况
     * @param srcPath
     * @param bitmap
     * @return
     */
    public static Bitmap rotateBitmapByExif(String srcPath, Bitmap bitmap) {
        ExifInterface exif = null;
        try {
            // Only the 90, 180 and 270 orientation tags cause a rotation. Normal, mirrored or
            // missing tags leave degree at 0 and the input is returned as is, which also happens
            // when reading EXIF throws IOException.
            exif = new ExifInterface(srcPath);
            // 读取图片中相机方向信息
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degree = 0;
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
            if (degree != 0) {
                // 旋转图片（动作）
                Matrix m = new Matrix();
                m.postRotate(degree);
                // A new filtered bitmap is built with the rotation matrix, then the source is
                // recycled.
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                recycleBitmap(bitmap);
                return rotated;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Defaults to PNG at quality 100.
     */
    public static File saveBitmapFile(Bitmap bitmap, String filepath) {
        return saveBitmapFile(bitmap, filepath, Bitmap.CompressFormat.PNG);
    }

    public static File saveBitmapFile(Bitmap bitmap, String filepath, Bitmap.CompressFormat CompressFormat) {
        return saveBitmapFile(bitmap, filepath, CompressFormat, 100);
    }

    /**
     * Returns the target File even when writing threw, because the exception is only logged. For
     * vault paths the File points at the path mapped by FileUtil.service, not at filepath.
     */
    public static File saveBitmapFile(Bitmap bitmap, String filepath, Bitmap.CompressFormat CompressFormat, int quality) {
        File file = null;
        OutputStream outputStream = null;
        try {
            if(FileUtil.isVaultPath(filepath)){
                file = new File(FileUtil.service.getPath(filepath));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The whole image is encoded in memory first so it can be handed to the encrypting
                // channel as one buffer.
                bitmap.compress(CompressFormat, quality, baos);
                byte[] byteArray = baos.toByteArray();
                ByteBuffer buf = ByteBuffer.allocate(byteArray.length);
                buf.put(byteArray);
                EncryptingWritableByteChannel cwc = FileUtil.service.getEncryptWChannel(file);
                buf.flip();//put之后读buffer，需要置flip
                cwc.write(buf);
                buf.clear();
                cwc.close();
                baos.flush();
                baos.close();
            }else {
                file = new File(filepath);
                String saveAttachImagePath = FileUtil.getSaveAttachImagePath();
                // On Android R and later, files under the attachment image folder are written
                // through MediaStore; all other paths, and earlier versions, use a
                // FileOutputStream.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
                    if(filepath.startsWith(saveAttachImagePath)){
                        outputStream = getOutputStreamFor30(filepath);
                    }
                }
                // Falls back to a direct file stream when no MediaStore stream was opened.
                if(outputStream==null){
                    outputStream = new FileOutputStream(file);
                }
                BufferedOutputStream bos = new BufferedOutputStream(outputStream);
                bitmap.compress(CompressFormat, quality, bos);
                bos.flush();
                // Closing the buffered stream also closes the stream it wraps.
                bos.close();
            }
        } catch (Exception e) {
             e.printStackTrace();
             AkeyChatUtils.logException(e);
        }
        return file;
    }

    /**
     * Buffers the whole stream in memory in 1 KB reads, then samples like the Bitmap overload and
     * returns the decoded bitmap without saving it. The input stream is left open for the caller.
     */
    public static Bitmap compressBySize(InputStream inputStream, int maxW, int maxH) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int len = 0;
        int bufLen = 1024;
        byte[] buffer = new byte[bufLen];
        while (-1 != (len = inputStream.read(buffer))){
            baos.write(buffer,0,len);
        }
        byte[] bytes = baos.toByteArray();
        /*只解码边界以读取宽高*/
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes,0,bytes.length,options);
        int w = options.outWidth;
        int h = options.outHeight;
        int be = (int) Math.ceil(w / (float) maxW);
        int bh = (int) Math.ceil(h / (float) maxH);
        if (be > 1 || bh > 1) {  //取宽高中较大的缩放比例
            if (be > bh)
                options.inSampleSize = be;
            else
                options.inSampleSize = bh;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes,0,bytes.length,options);
    }
}
