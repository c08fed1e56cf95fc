/*
 * Downloads a file over HTTP on its own thread and reports the outcome on a Handler. run() makes
 * up to three attempts through getFileSrcFromUrl, which retries the connection until it gets HTTP
 * 200 and then streams the body into savePath through saveFile. fileUrl, savePath, handler and the
 * listener must all be set before start(). The completion callback is posted only when both a
 * handler and a listener are present.
 */
package firmware;

import ak.im.utils.Log;

import android.os.Handler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FirmwareDownloadThread extends Thread {

	private String fileUrl;
	private String savePath;

	private Handler handler;
	private OnDownloadCompleteListener onDownloadCompleteListener;

	public FirmwareDownloadThread() {
		super("DownloadFirmwareThread");
	}

	public FirmwareDownloadThread(String fileUrl,String savePath) {
		this.fileUrl = fileUrl;
		this.savePath = savePath;
	}

	/**
	 * A null stream is a no-op; a failed close surfaces as a RuntimeException.
	 */
	public static void closeInputStream(InputStream inputStream) {
		if (inputStream == null) {
			return;
		}
		try {
			inputStream.close();
		} catch (IOException e) {
			throw new RuntimeException("IOException occurred. ", e);
		}
	}

	/**
	 * Every failure, including the RuntimeExceptions rethrown below, reaches the outer catch and
	 * becomes false, so callers only ever see a boolean.
	 */
	public static boolean getFileSrcFromUrl(String urlStr, int timeOut, String destFile) {
		try {
			Log.i("ImageUtil","getInputStreamFromUrl(...),download image url:" + urlStr);
			HttpURLConnection urlConn = null;
			InputStream instream = null;
			try {
				URL url = new URL(urlStr);
				urlConn = (HttpURLConnection) url.openConnection();
				// The read timeout is 3 s longer than the connect timeout: 3000 gives 3000 ms to
				// connect and 6000 ms to read.
				if (timeOut > 0) {
					urlConn.setConnectTimeout(timeOut);
					urlConn.setReadTimeout(timeOut + 3000);
				}
				//Compressed stream, unknown length; set to: Accept-Encoding: identity
				urlConn.setRequestProperty("Accept-Encoding", "identity");

	            // Up to three connection checks, each after a 300 ms pause, stopping at the first
	            // 200. A non-200 after the third still falls through to reading the stream.
	            for(int i =1;i<4;i++){
	                urlConn.connect();
	                Thread.sleep(300);
	                Log.i("DownloadFirmwareThread", "connect : "+i);
	                if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK)
	                    break;
	                Log.i("DownloadFirmwareThread", "reconnect : "+i);
	            }
				Log.i("DownloadFirmwareThread", "getContentLength :"+0L);
				instream = urlConn.getInputStream();
				saveFile(instream, destFile);
				return true;
			} catch (MalformedURLException e) {
				closeInputStream(instream);
				urlConn.disconnect();
				throw new RuntimeException("MalformedURLException occurred. ", e);
			} catch (IOException e) {
				closeInputStream(instream);
				urlConn.disconnect();
				e.printStackTrace();
				throw new RuntimeException("IOException occurred. ", e);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Copies in 1 KB chunks until end of stream and closes both streams; a null stream writes no
	 * file.
	 */
	public static void saveFile(InputStream inputStream, String destFile)
			throws IOException {
		if(inputStream != null) {
			FileOutputStream out = new FileOutputStream(destFile);  
			byte buffer[] = new byte[1024];  
			int len;              
			while((len = inputStream.read(buffer)) != -1){  
				out.write(buffer, 0, len);  
			}       
			closeInputStream(inputStream);
			out.close();  
		}
	}  

	public String getFileUrl() {
		return fileUrl;
	}

	public Handler getHandler() {
		return handler;
	}

	public OnDownloadCompleteListener getOnDownloadCompleteListener() {
		return onDownloadCompleteListener;
	}

	public String getSavePath() {
		return savePath;
	}

	public void run() {
		// A success stops the loop at once; a failure retries until the third attempt, whose
		// result is reported either way.
		for(int i=1;i<=3;i++) {
			final boolean success = getFileSrcFromUrl(fileUrl, 3000, savePath);
			if (!success && i != 3)
				continue;
			if (handler == null || onDownloadCompleteListener == null)
				return;
			handler.post(new Runnable() {
				public void run() {
					onDownloadCompleteListener.onDownloadComplete(success);
				}
			});
			return;
		}
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setOnDownloadCompleteListener(
			OnDownloadCompleteListener onDownloadCompleteListener) {
		this.onDownloadCompleteListener = onDownloadCompleteListener;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

}
