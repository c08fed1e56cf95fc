/*
 * Image helpers for signatures and handwriting: they crop a bitmap to its drawn area, build
 * timestamped file paths and write bitmaps to disk. All three crop methods run the same four edge
 * scans. Both createNewSign variants also record the crop rectangle and the cropped bitmap in a
 * new SignInfo, which stays in the static signInfo field until the next call replaces it.
 * savePdfWriteImage exports a handwriting view and passes the bitmap to saveImage, which flattens
 * JPEG output onto white and takes its quality from IAppPDFActivity.
 */
package com.almetix.signature.commen;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;
import com.almetix.iapppdf.ui.viewer.PDFHandWriteView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {
	/**
	 * Evaluated once, when the class is loaded.
	 */
	public static final String PATH_SDROOT = Environment.getExternalStorageDirectory().toString();
	/**
	 * Every createNewSign call overwrites this field, so it only holds the most recent crop
	 * result.
	 */
	public static SignInfo signInfo;

	/**
	 * Checks whether external storage is mounted.
	 * */
	public static boolean checkSDCard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Crops the signature out of the bitmap, either by scanning for the
	 * non-transparent area or by the given top, bottom, left and right values.
	 * */
	public static SignInfo createNewSign(final Bitmap orig, float[] coordinates) {
		int top = 0;
		int bottom = 0;
		int left = 0;
		int right = 0;
		int pix = 0;
		int pix1 = 0;

		// With null coordinates the bounds come from scanning the pixels. Otherwise the array is
		// read in the order top, bottom, left, right, and the int casts truncate each value toward
		// zero, so 12.9 becomes 12.
		if(coordinates==null){
			left = 0;
			right = orig.getWidth() - 1;
			top = 0;
			bottom = orig.getHeight() - 1;
			// A pixel counts as empty only when its whole ARGB value is 0, so a transparent pixel
			// with colour bits set stops the scan. Example on a 10-pixel-wide bitmap with ink in
			// columns 3 to 6: columns 0, 1 and 2 are empty, so left ends at 2. The right scan
			// passes columns 9, 8 and 7, so right ends at 7.
			w:
			// left edge: last empty column before the first non-transparent one
			for (int wi = 0; wi < orig.getWidth(); wi++) {
				pix = 0;
				for (int he = 0; he < orig.getHeight(); he++) {
					if (orig.getPixel(wi, he) != 0x00000000) {
						pix = orig.getPixel(wi, he);
						break;
					}
				}
				if (pix != 0x00000000) {
					break w;
				}
				left = wi;
			}
			h:
			// top edge: last empty row before the first non-transparent one
			for (int he = 0; he < orig.getHeight(); he++) {
				pix1 = 0;
				for (int wi = 0; wi < orig.getWidth(); wi++) {
					if (orig.getPixel(wi, he) != 0x00000000) {
						pix1 = orig.getPixel(wi, he);
						break;
					}
				}
				if (pix1 != 0x00000000) {
					break h;
				}
				top = he;
			}

			w1:
			// right edge, scanning from the right
			for (int wi = orig.getWidth() - 1; wi >= 0; wi--) {
				pix = 0;
				for (int he = 0; he < orig.getHeight(); he++) {
					if (orig.getPixel(wi, he) != 0x00000000) {
						pix = orig.getPixel(wi, he);
						break;
					}
				}
				if (pix != 0x00000000) {
					break w1;
				}
				right = wi;
			}
			h1:
			// bottom edge, scanning from the bottom
			for (int he = orig.getHeight() - 1; he >= 0; he--) {
				pix1 = 0;
				for (int wi = 0; wi < orig.getWidth(); wi++) {
					if (orig.getPixel(wi, he) != 0x00000000) {
						pix1 = orig.getPixel(wi, he);
						break;
					}
				}
				if (pix1 != 0x00000000) {
					break h1;
				}
				bottom = he;
			}
		}else{
			top = (int) coordinates[0];
			bottom = (int) coordinates[1];
			left = (int) coordinates[2];
			right = (int) coordinates[3];
		}

		signInfo = new SignInfo();
		signInfo.setX(left);
		signInfo.setY(top);
		// Continuing the example, left 2 and right 7 give a crop that starts at column 2 and is 5
		// wide, covering columns 2 to 6. If column 0 holds ink, left keeps its initial 0.
		signInfo.setWidth(right - left);
		signInfo.setHeight(bottom - top);
		Bitmap bitmap = Bitmap.createBitmap(orig, left, top, right - left, bottom - top);
		signInfo.setBitmap(bitmap);

		return signInfo;
	}

	/**
	 * Crops the bitmap to its non-transparent area.
	 * */
	public static Bitmap cutImage(Bitmap orig) {
		int top = 0;
		int bottom = 0;
		int left = 0;
		int right = 0;
		int pix = 0;
		int pix1 = 0;
		left = 0;
		right = orig.getWidth() - 1;
		top = 0;
		bottom = orig.getHeight() - 1;
		// Runs the same four scans as createNewSign but records no SignInfo.
		w:
		// left edge: last empty column before the first non-transparent one
		for (int wi = 0; wi < orig.getWidth(); wi++) {
			pix = 0;
			for (int he = 0; he < orig.getHeight(); he++) {
				if (orig.getPixel(wi, he) != 0x00000000) {
					pix = orig.getPixel(wi, he);
					break;
				}
			}
			if (pix != 0x00000000) {
				break w;
			}
			left = wi;
		}
		h:
		// top edge: last empty row before the first non-transparent one
		for (int he = 0; he < orig.getHeight(); he++) {
			pix1 = 0;
			for (int wi = 0; wi < orig.getWidth(); wi++) {
				if (orig.getPixel(wi, he) != 0x00000000) {
					pix1 = orig.getPixel(wi, he);
					break;
				}
			}
			if (pix1 != 0x00000000) {
				break h;
			}
			top = he;
		}

		w1:
		// right edge, scanning from the right
		for (int wi = orig.getWidth() - 1; wi >= 0; wi--) {
			pix = 0;
			for (int he = 0; he < orig.getHeight(); he++) {
				if (orig.getPixel(wi, he) != 0x00000000) {
					pix = orig.getPixel(wi, he);
					break;
				}
			}
			if (pix != 0x00000000) {
				break w1;
			}
			right = wi;
		}
		h1:
		// bottom edge, scanning from the bottom
		for (int he = orig.getHeight() - 1; he >= 0; he--) {
			pix1 = 0;
			for (int wi = 0; wi < orig.getWidth(); wi++) {
				if (orig.getPixel(wi, he) != 0x00000000) {
					pix1 = orig.getPixel(wi, he);
					break;
				}
			}
			if (pix1 != 0x00000000) {
				break h1;
			}
			bottom = he;
		}

		return Bitmap.createBitmap(orig, left, top, right - left, bottom - top);
	}

	/**
	 * Builds the path for a handwriting image from the signature path,
	 * the user name and the current time.
	 * 
	 * @return
	 */
	public static String getPdfWriteImagePath() {
		// The parts are joined with no separator, so signaturePath must end with one for the name
		// to land inside that folder. The kk pattern gives hours 1 to 24, and no file extension is
		// added.
		long mCurrentTime = System.currentTimeMillis();
		StringBuilder b = new StringBuilder();
		b.append(IAppPDFActivity.signaturePath);
		b.append(IAppPDFActivity.userName);
		b.append("_");
		b.append(DateFormat.format("yyyyMMddkkmmss", mCurrentTime).toString());
		return b.toString();
	}
	
	public static boolean mkDirs(String dirStr){
		File file = new File(dirStr);
		return file.mkdirs();
	}
	
	public static String obtainFileName(String dir,CompressFormat format){
		// Names have one-second resolution. Two calls on the same dir within one second return the
		// same path, and saveImage then refuses the second write because the file already exists.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.SIMPLIFIED_CHINESE); 
		String filename = null;
		if(format.equals(CompressFormat.JPEG)){
			filename = formatter.format(new Date()).concat(".jpg");
		}else if(format.equals(CompressFormat.PNG)){
			filename = formatter.format(new Date()).concat(".png");
		}else{
			filename = formatter.format(new Date()).concat(".jpg");
		}
		StringBuilder b = new StringBuilder();
		b.append(dir);
		b.append(File.separator);
		b.append(filename);
		return b.toString();
	}
	public static boolean saveImage(Bitmap image,String path,CompressFormat format,Size size){
		// only writes when the file does not exist yet
        FileOutputStream fos = null;
        File file = new File(path);
        // Returns false without writing if the file already exists, if createNewFile fails, or if
        // any step throws; an exception is only logged.
        if(!file.exists()){
        	
        	try {
        		if(file.getParent() != null){
        			// The mkdirs result is ignored, because it is also false when the folders
        			// already exist; createNewFile decides whether writing goes ahead.
        			FileUtils.mkDirs(file.getParent());
        		}
        		if(file.createNewFile()){
        			fos = new FileOutputStream(file);
        			if(format.equals(CompressFormat.JPEG)){

						// JPEG has no alpha, so draw onto a white background
						Bitmap bmp;
        				// With a target size, the image is centred using integer halving: a
        				// 60-wide image on a 100-wide canvas is drawn at x 20. A wider image gets
        				// a negative offset, and its edges fall outside the canvas.
        				if(size != null){
							bmp = Bitmap.createBitmap(size.width, size.height, image.getConfig());
        				}else{
        					// Falls back to ARGB_8888 when the source bitmap reports no config.
        					bmp = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig() == null ? Bitmap.Config.ARGB_8888 : image.getConfig() );
        				}
					
    					Canvas canvas = new Canvas(bmp);
    					canvas.drawColor(Color.WHITE);
						if(size != null){
							canvas.drawBitmap(image, (size.width -image.getWidth())/2, (size.height -image.getHeight())/2, null);
						}else{
							canvas.drawBitmap(image,0,0, null);
						}

						bmp.compress(format,IAppPDFActivity.imageQuality,fos);
        			}else{
        				// Other formats compress the source bitmap directly, with no white
        				// background.
        				image.compress(format,IAppPDFActivity.imageQuality,fos);
        			}
        			fos.close();
        			return true;
        		}
			} catch (Exception e) {
				Log.e("FileUtils", "saveImage error:"+e.toString());
			}
        }
        return false;
	}
	
	public static boolean savePdfWriteImage(PDFHandWriteView pdfWriteView, String imagePath){
		 // The export rectangle is taken at scale 1f. The bitmap is then saved as JPEG at its
		 // exported size, because no target size is passed.
		 Bitmap image = pdfWriteView.exportToBitmapArea(pdfWriteView.getAdjustiveCoordinatesRect(1f));
		 return saveImage(image, imagePath,CompressFormat.JPEG,null);
	}


	/**
	 * Gives the same crop as the two-argument version called with null coordinates, and also
	 * replaces the static signInfo.
	 */
	public static SignInfo createNewSign(final Bitmap orig) {
		int top = 0;
		int bottom = 0;
		int left = 0;
		int right = 0;
		int pix = 0;
		int pix1 = 0;

		signInfo = new SignInfo();

		left = 0;
		right = orig.getWidth() - 1;
		top = 0;
		bottom = orig.getHeight() - 1;
		w:
		// left edge: last empty column before the first non-transparent one
		for (int wi = 0; wi < orig.getWidth(); wi++) {
			pix = 0;
			for (int he = 0; he < orig.getHeight(); he++) {
				if (orig.getPixel(wi, he) != 0x00000000) {
					pix = orig.getPixel(wi, he);
					break;
				}
			}
			if (pix != 0x00000000) {
				break w;
			}
			left = wi;
		}
		h:
		// top edge: last empty row before the first non-transparent one
		for (int he = 0; he < orig.getHeight(); he++) {
			pix1 = 0;
			for (int wi = 0; wi < orig.getWidth(); wi++) {
				if (orig.getPixel(wi, he) != 0x00000000) {
					pix1 = orig.getPixel(wi, he);
					break;
				}
			}
			if (pix1 != 0x00000000) {
				break h;
			}
			top = he;
		}

		w1:
		// right edge, scanning from the right
		for (int wi = orig.getWidth() - 1; wi >= 0; wi--) {
			pix = 0;
			for (int he = 0; he < orig.getHeight(); he++) {
				if (orig.getPixel(wi, he) != 0x00000000) {
					pix = orig.getPixel(wi, he);
					break;
				}
			}
			if (pix != 0x00000000) {
				break w1;
			}
			right = wi;
		}
		h1:
		// bottom edge, scanning from the bottom
		for (int he = orig.getHeight() - 1; he >= 0; he--) {
			pix1 = 0;
			for (int wi = 0; wi < orig.getWidth(); wi++) {
				if (orig.getPixel(wi, he) != 0x00000000) {
					pix1 = orig.getPixel(wi, he);
					break;
				}
			}
			if (pix1 != 0x00000000) {
				break h1;
			}
			bottom = he;
		}

		signInfo.setX(left);
		signInfo.setY(top);
		signInfo.setWidth(right - left);
		signInfo.setHeight(bottom - top);
		Bitmap bitmap = Bitmap.createBitmap(orig, left, top, right - left, bottom - top);
		signInfo.setBitmap(bitmap);

		return signInfo;
	}
}
