/*
 * Two GET calls whose whole relative path comes from the caller. One decodes a BoxBean for a
 * serverId; the other returns the raw body as a String for a server domain.
 */
package app.net2;

import ak.im.module.BoxBean;
import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * discover接口
 */
public interface DiscoverApi {
    @GET("{url}")
    Observable<BoxBean> discoverBox(@Path(value = "url")String url, @Query(value = "serverId")String serverId);

    @GET("{url}")
    Observable<String> discoverServer(@Path(value = "url")String url, @Query(value = "server_domain")String server_domain);
}
