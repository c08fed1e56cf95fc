package app.net2;

import ak.im.module.BoxBean;

/**
 * discover接口
 */
public interface DiscoverApi {
    /**
     * The whole relative URL comes from url. Only the extra parameter differs: serverId here,
     * server_domain below.
     */
    @re.f_2("{url}")
    ib.z<BoxBean> discoverBox(@re.s_2(value = "url")String url, @re.t_2(value = "serverId")String serverId);

    @re.f_2("{url}")
    ib.z<String> discoverServer(@re.s_2(value = "url")String url, @re.t_2(value = "server_domain")String server_domain);
}
