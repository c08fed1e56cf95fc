package app.net2;

import java.util.Map;

public interface PublishUrlApi {
    @re.f_2("app/get_publish_url")
    ib.z<PublishResponse> getPublishUrl(@re.u_2 Map<String, String> params);

    class PublishInfo {
        @f7.c_2("publishurl")
        public String url;
    }

    /**
     * The publish URL is nested in publishInfo, next to returnCode and description.
     */
    class PublishResponse {
        @f7.c_2("return_code")
        public int returnCode;
        @f7.c_2("description")
        public String description;
        @f7.c_2("publishinfo")
        public PublishInfo publishInfo;
    }
}
