/*
 * PUT of a raw body to a path taken from the host root, because of the leading slash. Map entries
 * become query parameters, and the reply comes back as a Response holding a String.
 */
package app.net2;

import java.util.Map;

import retrofit2.Response;
import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface RawUploadApi {
    @PUT("/{path}")
    Observable<Response<String>> putBodyFile(@Path("path") String path, @QueryMap Map<String, String> opts, @Body RequestBody content);
}
