/*
 * Builds Retrofit proxies of ApiService against one base URL, using an OkHttp client from
 * HttpURLTools that carries the current access token when useToken is set. Each getAKAPI call
 * builds a fresh client and Retrofit instance, so a token change takes effect on the next call.
 */
package app.api;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.HttpURLTools;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import app.net2.RetrofitUtil;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ApiClient {
    private String baseUrl;
    private boolean useToken;
    private boolean logEnabled;
    public ApiClient(String baseURL, boolean useToken, boolean logEnabled){
        this.baseUrl = baseURL;
        this.useToken = useToken;
        // logging stays off whatever the caller passes
        this.logEnabled = false;
    }

    private OkHttpClient.Builder createClientBuilder() {
        if (useToken) {
            // The token is read from AppConfigManager when the builder is made, not when ApiClient
            // is constructed.
            return HttpURLTools.getOkHttpClientBuilder(baseUrl, AppConfigManager.getInstance().getAccessToken(), logEnabled);
        } else {
            return HttpURLTools.getOkHttpClientBuilder(baseUrl, null, logEnabled);
        }
    }


    public ApiService getAKAPI(){
        // -1 fails the timeout > 0 test below, so the builder's own connect timeout stays in
        // place.
        return getAKAPI(-1);
    }

    public ApiService getAKAPI(int timeout){
        OkHttpClient.Builder builder = createClientBuilder();
        OkHttpClient client = timeout > 0 ? builder.connectTimeout(timeout, TimeUnit.SECONDS).build() : builder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(RetrofitUtil.getAKGsonConvertFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
        return retrofit.create(ApiService.class);
    }

}
