/*
 * Builds a Retrofit client for one download URL and starts the download, either as a raw ranged
 * response or as a full save into a file. Each client installs a fresh DownloadNameInterceptor on
 * the OkHttp builder. That interceptor reports the file name and wraps the body, so progress
 * reaches the FileReceiveListener as bytes are read.
 */
package app.net2;

import app.handler.FileReceiveListener;
import ak.im.rx.NetworkUtils;
import observer.ResultObserver;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.FileUtil;
import ak.im.utils.HttpURLTools;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Response;
import retrofit2.Retrofit;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 下载文件的客户端
 */
public class DownloadClient {
    protected String defaultFileName;
    protected String downloadUrl;
    private Retrofit retrofit;
    /**
     * The builder's own mutable interceptor list, kept so removeCurrentProcessInterceptor can take
     * this client's interceptor out later.
     */
    List<Interceptor> interceptors;
    DownloadNameInterceptor interceptor;
    public DownloadClient(String downloadUrl,FileReceiveListener listener){
        this(downloadUrl, listener, null);
    }
    public DownloadClient(String downloadUrl,FileReceiveListener listener,String defaultFileName){
        this.downloadUrl = downloadUrl;
        this.defaultFileName = defaultFileName;
        interceptor = new DownloadNameInterceptor(listener,downloadUrl,defaultFileName);
        OkHttpClient.Builder builder = HttpURLTools.getOkHttpClientBuilder(downloadUrl, AppConfigManager.getInstance().getAccessToken(),false);
        interceptors = builder.interceptors();
        // Any DownloadNameInterceptor already in the builder's list is removed first, so the
        // client built below carries only the one for this URL and listener.
        Iterator<Interceptor> iterator = interceptors.iterator();
        while (iterator.hasNext()){
            Interceptor interceptor =iterator.next();
            if(interceptor instanceof DownloadNameInterceptor)
                iterator.remove();
        }
        OkHttpClient okHttpClient = builder.addInterceptor(interceptor).retryOnConnectionFailure(true)
                .connectTimeout(10, TimeUnit.SECONDS).build();
        // The base URL is derived from the download URL, while the @Url argument in DownloadApi
        // supplies the full address for each request.
        retrofit = new Retrofit.Builder()
                .baseUrl(NetworkUtils.getHttpBasUrl(downloadUrl))
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
    public String getDownloadUrl(){
        return downloadUrl;
    }

    /**
     * Only changes the builder's list; an OkHttpClient that was already built keeps its own copy
     * of the interceptors.
     */
    public void removeCurrentProcessInterceptor(){
        if(interceptors != null && interceptor != null)
            interceptors.remove(interceptor);
    }

    /**
     * range is sent as the RANGE header value, for example "bytes=1024-", and the caller
     * subscribes and reads the body itself.
     */
    public Observable<Response<ResponseBody>> startDownloadFile(String  range) {
        return retrofit.create(DownloadApi.class).downloadFile(range, downloadUrl)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io());
    }

    /**
     * The body stream is written to the file on an io thread, and only afterwards does the
     * observer receive the consumed stream on the main thread; progress comes from the
     * interceptor's wrapped body while FileUtil reads it.
     */
    public void startDownloadFile(File file, ResultObserver observer){
        retrofit.create(DownloadApi.class).downloadFile(downloadUrl)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(responseBody -> DownloadClient.openStream(responseBody))
                .observeOn(Schedulers.io())
                .doOnNext(inputStream -> DownloadClient.saveStream(file,inputStream))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private static InputStream openStream(ResponseBody responseBody) throws Exception {
        return responseBody.byteStream();
    }

    private static void saveStream(File target, InputStream in) throws Exception{
        FileUtil.write(target,in);
    }
}
