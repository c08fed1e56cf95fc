/*
 * Retrofit declaration that fetches a publish URL using arbitrary query parameters. Gson maps the
 * JSON reply into the nested classes by their SerializedName keys.
 */
package app.net2;

import java.util.Map;
import com.google.gson.annotations.SerializedName;
import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface PublishUrlApi {
    @GET("app/get_publish_url")
    Observable<PublishResponse> getPublishUrl(@QueryMap Map<String, String> params);

    class PublishInfo {
        @SerializedName("publishurl")
        public String url;
    }

    /**
     * return_code and description sit at the top level of the reply, while the URL is inside the
     * nested publishinfo object.
     */
    class PublishResponse {
        @SerializedName("return_code")
        public int returnCode;
        @SerializedName("description")
        public String description;
        @SerializedName("publishinfo")
        public PublishInfo publishInfo;
    }
}
