/*
 * A single POST that carries every feedback value, including the log URL, as a URL query parameter
 * and returns RestfulResult. Retrofit leaves out a query parameter whose value is null, which is
 * why the submitter turns null ids into empty strings.
 */
package app.net2;

import ak.im.module.RestfulResult;
import io.reactivex.Observable;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface FeedBackApi {
    @POST("oss/server/upload_client_log")
    Observable<RestfulResult> sendFeedBack(@Query("enterprise_id") String enterpriseId,
                                            @Query("username") String username,
                                            @Query("device_type") String deviceType,
                                            @Query("product_type") String productType,
                                            @Query("module") String module,
                                            @Query("resource") String resource,
                                            @Query("description") String description,
                                            @Query("log_url") String logUrl
    );
}
