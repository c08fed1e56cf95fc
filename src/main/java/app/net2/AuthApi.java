package app.net2;

import ak.im.module.NewAuthInfoResult;
import ak.im.module.RestfulResult;

import java.util.HashMap;

/**
 * auth或者risk相关接口
 */
public interface AuthApi {
    /**
     * ekeyPri is sent as "id" and versionCode as "app_version".
     */
    @re.o_2("app/get_auth_info")
    ib.z<RestfulResult> getAuthInfo(@re.t_2("id")String ekeyPri,@re.t_2("xmpp_host")String xmppHost,
                                           @re.t_2("discovery_server_address")String discoveryServer ,
                                           @re.t_2("device_resource") String deviceResource, @re.t_2("app_version") String versionCode);

    /**
     * Sends the map as a JSON body and sets the Host header to baseUrl in place of the client's
     * host.
     */
    @re.k_2("Content-Type: application/json")
    @re.o_2("openapi/mixin/risk/checkWhiteServer")
    ib.z<NewAuthInfoResult> checkWhiteServer(@re.a_2 HashMap<String, String> body,
                                                    @re.i_2("Host") String baseUrl);
}
