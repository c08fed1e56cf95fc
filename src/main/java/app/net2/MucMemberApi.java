/*
 * Retrofit declaration of a GET that fetches members for a call id, returned through an
 * Observable.
 */
package app.net2;

import app.smack.ApiResult;
import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MucMemberApi {
    @GET("app/get_openmcu_members")
    Observable<ApiResult> getMUCMembers(@Query("callId") String callId);
}
