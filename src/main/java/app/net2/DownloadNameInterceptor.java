/*
 * OkHttp interceptor that, once a response arrives, tells the listener the download's file name
 * and swaps the body for a ProgressResponseBody so that reads report progress. The name comes from
 * the filename entry of Content-Disposition. When the header or that entry is missing, the default
 * name is used instead.
 */
package app.net2;

import app.handler.FileReceiveListener;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadNameInterceptor implements Interceptor {

    private FileReceiveListener listener;
    private String downloadUrl;
    private String defaultFileName;
    public DownloadNameInterceptor(FileReceiveListener listener,String downloadUrl) {
        this(listener, downloadUrl, null);
    }

    public DownloadNameInterceptor(FileReceiveListener listener, String downloadUrl, String defaultFileName){
        this.listener = listener;
        this.downloadUrl = downloadUrl;
        this.defaultFileName = defaultFileName;

    }

    public String getDownloadUrl(){
        return downloadUrl;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        String contentDisposition = response.header("Content-Disposition");
        if(contentDisposition != null){
            // For attachment; filename="a.txt" the second piece trims to filename="a.txt", and its
            // value after = is "a.txt" with quotes; stripping one quote at each end gives a.txt.
            String[] kvs = contentDisposition.split(";");
            String filename = null;
            for(String kv : kvs){
                if(kv.trim().startsWith("filename=")){
                    String contentDispositionFileValue = kv.split("=")[1];
                    int start = 0,end = contentDispositionFileValue.length();
                    if (contentDispositionFileValue.startsWith("\"")) {
                        start++;
                    }
                    if (contentDispositionFileValue.endsWith("\"")) {
                        end--;
                    }
                    filename = contentDispositionFileValue.substring(start, end);
                    break;
                }
            }
            // A header with no filename entry still yields the default name, which may itself be
            // null.
            filename = filename == null ? defaultFileName : filename;
            listener.receiveFileName(filename);
        }else {
            listener.receiveFileName(defaultFileName);
        }
        // Get the network response from the current response
        Response networkResponse = response.networkResponse();
        String contentLength = null;
        if (networkResponse != null) {
            // Retrieve the Content-Length header from the network response
            contentLength = networkResponse.header("Content-Length");
        }
        // The Content-Length from the network response is passed along as the fallback length for
        // when the body itself reports -1.
        ResponseBody responseBody = new ProgressResponseBody(response.body(), listener, getDownloadUrl(),  contentLength);
        return response.newBuilder().body(responseBody).build();
    }
}
