/*
 * Retrofit declaration that posts a multipart body, built from a map of named parts, to a relative
 * path supplied by the caller.
 */
package app.net2;

import ak.im.module.RestfulResult;

import java.util.Map;

import retrofit2.http.Multipart;
import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

public interface UrlApi {

    @Multipart
    @POST("{url}")
    Observable<RestfulResult> apply(@Path("url") String url,@PartMap Map<String, RequestBody> body);

}
