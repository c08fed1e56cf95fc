/*
 * Retrofit generates the implementation of this HTTP lookup.
 */
package app.net2;

import ak.im.module.ApplyResult;
import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The app server's account-application lookup: the applications made with a phone number and id number.
 */
public interface ApplyInfoApi {
    /**
     * A null argument is left out of the query string.
     */
    @GET("app/apply_info")
    Observable<ApplyResult> getApplyInfoList(@Query("phone") String phone, @Query("id_number") String idNumber);
}
