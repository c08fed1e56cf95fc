/*
 * Adds an X-AK-Server-ID header to each request from a shared instance. Calling the factory with a
 * different value overwrites that instance's server id.
 */
package app.net2;

import java.io.IOException;

import okhttp3.Interceptor;

public class ServerIdInterceptor implements Interceptor {
    private static volatile ServerIdInterceptor instance = null;

    public String serverId;

    private String TAG = "AKXServerIDInterceptor";

    /**
     * The first call creates the instance. Later calls replace serverId in place, so every chain
     * holding the instance sends the newest id. A null argument on a later call throws
     * NullPointerException from equals.
     */
    public static ServerIdInterceptor getXServerIDInterceptor(String serverIdStr) {
        if (instance == null) {
            synchronized (ServerIdInterceptor.class) {
                if (instance == null)
                    instance = new ServerIdInterceptor(serverIdStr);
            }
        } else {
            if(!serverIdStr.equals(instance.serverId))
                instance.serverId=serverIdStr;
        }
        return instance;
    }

    public ServerIdInterceptor(String serverId) {
        this.serverId = serverId;
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        okhttp3.Request.Builder requestBuilder = chain.request().newBuilder();//new request builder
        requestBuilder.addHeader("X-AK-Server-ID", serverId);
        return chain.proceed(requestBuilder.build());
    }

}
