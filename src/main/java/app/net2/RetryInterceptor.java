/*
 * OkHttp interceptor that repeats a request while it throws or gets a non-successful status,
 * making up to maxRetries extra attempts.
 */
package app.net2;

import ak.im.utils.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 拦截器的重试
 */
public class RetryInterceptor implements Interceptor {
    private final int maxRetries;
    private String logTag = "RetryInterceptor";
    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        int retryCount = 0;
        // Zero means a single plain attempt with no retry handling.
        if(maxRetries == 0){
            response = chain.proceed(request);
            return response;
        }
        // With maxRetries set to 2 there are at most three attempts. An IOException on the third
        // is thrown, while an error status on the third is returned as is.
        while (response == null || !response.isSuccessful()) {
            if(retryCount > maxRetries){
                break;
            }
            if(retryCount > 0){
                Log.i(logTag,"devtest retry time:"+retryCount);
            }
            try {
                if (response != null) {
                    // A previous failed response is closed before trying again so its connection
                    // is released.
                    response.close();
                    response = null;
                }
                response = chain.proceed(request);
            }catch (IOException e){
                //到了最大次数还是失败
                if (maxRetries == retryCount) {
                    throw e;
                }
            }
            retryCount++;
        }
        return response;
    }
}
