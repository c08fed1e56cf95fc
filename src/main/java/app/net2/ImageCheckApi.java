/*
 * Endpoints for content checks and a server lookup. One GET fetches a signature for a detection
 * type and body. Two POSTs to api/open send a signature and timestamp as X-sign and X-sign-ts
 * headers: the nickname check with a raw body and the access token, and the image check as
 * multipart parts with no token. A final GET lists servers by enterprise id.
 */
package app.net2;

import ak.im.module.CheckImgResult;
import ak.im.module.ImageTokenResult;
import ak.im.module.ServerListBean;

import java.util.List;
import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ImageCheckApi {
    @GET("app/image_check/get_sign")
    Observable<ImageTokenResult> getImageToken(@Header("X-Access-Token") String accessToken, @Query("detection_type") String detection_type, @Query("sign_for_body") String signForBody);

    @POST("api/open")
    Observable<CheckImgResult> checkNickName(@Header("X-Access-Token") String accessToken, @Header("X-sign") String sign, @Header("X-sign-ts") String timestamp,@Body RequestBody body);

    @Multipart
    @POST("api/open")
    Observable<CheckImgResult> checkImage(@Header("X-sign") String sign, @Header("X-sign-ts") String timestamp,@Part List<MultipartBody.Part> parts);

    @GET("app/acceleration_server_management/get_acceleration_server_id")
    Observable<ServerListBean> getServerList(@Query("enterprise_id")String enterpriseId);
}
