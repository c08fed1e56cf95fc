/*
 * Tags every outgoing request with an Accept-Language header whose value is looked up for each
 * request. A single lazily created instance is shared.
 */
package app.net2;

import ak.im.utils.AkeyChatUtils;

import java.io.IOException;

import okhttp3.Interceptor;

public class LanguageInterceptor implements Interceptor {
    private static volatile LanguageInterceptor instance = null;
    private String TAG="AcceptLanguageInterceptor";
    private int retries=0;

    /**
     * Double-checked locking on the volatile field makes concurrent first calls create only one
     * instance.
     */
    public static LanguageInterceptor getLanguageInterceptor() {
        if (instance == null) {
            synchronized (LanguageInterceptor.class) {
                if (instance == null)
                    instance = new LanguageInterceptor();
            }
        }
        return instance;
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        okhttp3.Request.Builder requestBuilder = chain.request().newBuilder();//new request builder
        // The language is computed on each call, so a change applies to the next request without
        // rebuilding the client.
        requestBuilder.addHeader("Accept-Language", AkeyChatUtils.getLan(true));
        return chain.proceed(requestBuilder.build());
    }
}
