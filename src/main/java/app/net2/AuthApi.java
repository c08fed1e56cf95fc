/*
 * Retrofit declarations for two POST calls that each return an RxJava Observable. One sends an id,
 * the XMPP host, the discovery address, the device resource and the app version as URL query
 * parameters. The other posts a JSON map to a risk-check path under a Host header the caller
 * picks.
 */
package app.net2;

import ak.im.module.NewAuthInfoResult;
import ak.im.module.RestfulResult;

import java.util.HashMap;
import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * auth或者risk相关接口
 */
public interface AuthApi {
    @POST("app/get_auth_info")
    Observable<RestfulResult> getAuthInfo(@Query("id")String ekeyPri,@Query("xmpp_host")String xmppHost,
                                           @Query("discovery_server_address")String discoveryServer ,
                                           @Query("device_resource") String deviceResource, @Query("app_version") String versionCode);

    @Headers("Content-Type: application/json")
    @POST("openapi/mixin/risk/checkWhiteServer")
    Observable<NewAuthInfoResult> checkWhiteServer(@Body HashMap<String, String> body,
                                                    @Header("Host") String baseUrl);
}
