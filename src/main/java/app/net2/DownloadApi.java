/*
 * Streaming GETs to an absolute URL, so the body is read from the network rather than buffered
 * whole. The second call also sends a RANGE header and returns the full Response, giving access to
 * status and headers.
 */
package app.net2;

import retrofit2.Response;
import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadApi {
    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String fileUrl);

    @Streaming
    @GET
    Observable<Response<ResponseBody>> downloadFile(@Header("RANGE") String start, @Url String fileUrl);
}
