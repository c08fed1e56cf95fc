/*
 * Retrofit declaration that asks the server to parse a URL, sent as the content_url query
 * parameter, into link info.
 */
package app.net2;

import ak.im.module.PureLinkInfo;
import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ParseContentApi {
    @GET("app/parse_content_url")
    Observable<PureLinkInfo> getParseResult(@Query("content_url") String contentUrl);
}
