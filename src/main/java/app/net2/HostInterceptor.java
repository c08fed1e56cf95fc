/*
 * Adds a Host header, with the value given at construction, to every request passed through the
 * OkHttp chain.
 */
package app.net2;

import java.io.IOException;

import okhttp3.Interceptor;

public class HostInterceptor implements Interceptor {
    private String host;
    private String TAG="AkHostInterceptor";

    public HostInterceptor(String host) {
        this.host=host;
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        okhttp3.Request.Builder requestBuilder = chain.request().newBuilder();//new request builder
        // addHeader appends rather than replaces, so any Host header already on the request
        // remains.
        requestBuilder.addHeader("Host", host);
        return chain.proceed(requestBuilder.build());
    }
}
