/*
 * Adds an X-Access-Token header carrying a stored token to each request that passes through an
 * OkHttp chain. A shared instance is created lazily by a static factory.
 */
package app.net2;

import java.io.IOException;

import okhttp3.Interceptor;

public class AccessTokenInterceptor implements Interceptor {
    private static volatile AccessTokenInterceptor instance = null;

    private String TAG = "AccessTokenInterceptor";

    public String accessToken;

    /**
     * Returns the shared instance and builds it with the given token only on the first call. The
     * token argument of later calls is ignored, so the first token stays in use unless the public
     * field is reassigned.
     */
    public static AccessTokenInterceptor getAccessTokenInterceptor(String token) {
        if (instance == null) {
            synchronized (LanguageInterceptor.class) {
                if (instance == null)
                    instance = new AccessTokenInterceptor(token);
            }
        }
        return instance;
    }

    public AccessTokenInterceptor(String token) {
        this.accessToken = token;
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        okhttp3.Request.Builder requestBuilder = chain.request().newBuilder();
        requestBuilder.addHeader("X-Access-Token", accessToken);
        return chain.proceed(requestBuilder.build());
    }
}
