package app.net2;

import ak.im.module.RestfulResult;

/**
 * Sends client-log feedback, with each value under the name shown. FeedBackSubmitter passes empty
 * strings, not null, for enterprise id, username and module.
 */
public interface FeedBackApi {
    @re.o_2("oss/server/upload_client_log")
    ib.z<RestfulResult> sendFeedBack(@re.t_2("enterprise_id") String enterpriseId,
                                            @re.t_2("username") String username,
                                            @re.t_2("device_type") String deviceType,
                                            @re.t_2("product_type") String productType,
                                            @re.t_2("module") String module,
                                            @re.t_2("resource") String resource,
                                            @re.t_2("description") String description,
                                            @re.t_2("log_url") String logUrl
    );
}
