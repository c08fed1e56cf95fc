/*
 * Builds a RedPacketApi Retrofit proxy against the YLT base URL from AppConfigManager, using a
 * fresh OkHttp client that carries the current access token, with logging off.
 */
package app.api;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.HttpURLTools;
import ak.im.utils.Log;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import app.net2.RetrofitUtil;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class WealedgerApiFactory {
   private static OkHttpClient.Builder createWealedgerClientBuilder() {
       // Only whether a token exists is logged; its value is masked as ***.
       Log.d("WealedgerRetrofit", "token: " + (AppConfigManager.getInstance().getAccessToken() == null ? "null" : "***"));
       return HttpURLTools.getOkHttpClientBuilder(AppConfigManager.getInstance().getYLTBaseURL(), AppConfigManager.getInstance().getAccessToken(), false);
    }

    /**
     * Each call builds a new client and Retrofit instance, so a new token or base URL applies from
     * the next call on.
     */
    public static RedPacketApi getWealedgerAPI() {
        OkHttpClient client = createWealedgerClientBuilder().build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfigManager.getInstance().getYLTBaseURL())
                .addConverterFactory(RetrofitUtil.getAKGsonConvertFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
        return retrofit.create(RedPacketApi.class);
    }
}
