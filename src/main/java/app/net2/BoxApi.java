/*
 * Retrofit endpoints for box information, owner checks, links between servers and box member
 * management, each returning an RxJava Observable decoded into a module bean. Most calls pass the
 * access token in the X-Access-Token header and send their arguments as URL query parameters. The
 * owner check and the member management calls send form-encoded bodies instead.
 */
package app.net2;

import ak.im.module.BoxBean;
import ak.im.module.BoxInfoBean;
import ak.im.module.BoxMemberListBean;
import ak.im.module.ServerInfoReturn;

import java.util.Map;
import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BoxApi {
    /**
     * Sends the last connect request time as a long query value, together with the token.
     */
    @POST("app/box_info")
    Observable<BoxInfoBean> boxInfo(@Header("X-Access-Token") String token, @Query("last_connect_req_time") long lastConnectReqTime);

    @FormUrlEncoded
    @POST("app/check_box_owner")
    Observable<BoxInfoBean> checkBoxMaster(@Field("pwd") String pwd);

    /**
     * All calls on server/inter_connection decode into ServerInfoReturn; operate, apply and mod
     * pass the two allow_* friend flags as strings.
     */
    @POST("server/inter_connection/get_info")
    Observable<ServerInfoReturn> requestOtherBoxInfo(@Header("X-Access-Token") String token);

    @POST("server/inter_connection/operate")
    Observable<ServerInfoReturn> operateOtherBox(@Header("X-Access-Token") String token, @Query("server_id") String serverId, @Query("type") String operateAgree, @Query("allow_self_add_friend") String allowSelfAddFriend, @Query("allow_other_add_friend") String allowOtherAddFriend);

    /**
     * Unlike its neighbours, this call and clearReq send no token header.
     */
    @POST("server/inter_connection/get_record_info")
    Observable<ServerInfoReturn> getRecordInfo();

    @POST("server/inter_connection/apply")
    Observable<ServerInfoReturn> applyOtherBox(@Header("X-Access-Token") String accessToken, @Query("server_id") String server_id, @Query("description") String description, @Query("allow_self_add_friend") String allow_self_add_friend, @Query("allow_other_add_friend") String allowOthersAddFriend);

    @POST("server/inter_connection/mod")
    Observable<ServerInfoReturn> changeOtherBox(@Header("X-Access-Token") String accessToken, @Query("server_id") String server_id, @Query("allow_self_add_friend") String allow_self_add_friend, @Query("allow_other_add_friend") String allowOthersAddFriend);

    @POST("server/inter_connection/cancel")
    Observable<ServerInfoReturn> cancelOtherBox(@Header("X-Access-Token") String accessToken, @Query("server_id") String serverId);

    @POST("server/inter_connection/delete")
    Observable<ServerInfoReturn> deleteOtherBox(@Header("X-Access-Token") String accessToken, @Query("server_id") String serverId);

    @POST("server/inter_connection/clear/req_count")
    Observable<ServerInfoReturn> clearReq(@Query("server_id") String serverId);
    @FormUrlEncoded
    @POST("app/box_usermanagement/{url}")
    Observable<BoxBean> boxMemberManagerBase(@Header("X-Access-Token") String token, @Path("url") String url,
                                              @FieldMap Map<String, Object> pathMap);

    /**
     * Same endpoint as boxMemberManagerBase, but the reply is decoded as a member list instead of
     * a BoxBean.
     */
    @FormUrlEncoded
    @POST("app/box_usermanagement/{url}")
    Observable<BoxMemberListBean> boxMemberManager(@Header("X-Access-Token") String token, @Path("url") String url,
                                                    @FieldMap Map<String, Object> pathMap);
}
