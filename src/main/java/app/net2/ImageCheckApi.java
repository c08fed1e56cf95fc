package app.net2;

import ak.im.module.CheckImgResult;
import ak.im.module.ImageTokenResult;
import ak.im.module.ServerListBean;

import java.util.List;

/**
 * Image and nickname checks signed with the X-sign and X-sign-ts headers, plus the server list
 * lookup.
 */
public interface ImageCheckApi {
    @re.f_2("app/image_check/get_sign")
    ib.z<ImageTokenResult> getImageToken(@re.i_2("X-Access-Token") String accessToken, @re.t_2("detection_type") String detection_type, @re.t_2("sign_for_body") String signForBody);

    /**
     * Same "api/open" path as checkImage. This call sends a single body, while checkImage sends a
     * list of parts.
     */
    @re.o_2("api/open")
    ib.z<CheckImgResult> checkNickName(@re.i_2("X-Access-Token") String accessToken, @re.i_2("X-sign") String sign, @re.i_2("X-sign-ts") String timestamp,@re.a_2 ae.l_2 body);

    @re.l_2
    @re.o_2("api/open")
    ib.z<CheckImgResult> checkImage(@re.i_2("X-sign") String sign, @re.i_2("X-sign-ts") String timestamp,@re.q_2 List<ae.k_2.b_2> parts);

    @re.f_2("app/acceleration_server_management/get_acceleration_server_id")
    ib.z<ServerListBean> getServerList(@re.t_2("enterprise_id")String enterpriseId);
}
