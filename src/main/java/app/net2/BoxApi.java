package app.net2;

import ak.im.module.BoxBean;
import ak.im.module.BoxInfoBean;
import ak.im.module.BoxMemberListBean;
import ak.im.module.ServerInfoReturn;

import java.util.Map;

/**
 * Box info, box-to-box connection and member management calls; most of them pass the access token
 * as the X-Access-Token header.
 */
public interface BoxApi {
    @re.o_2("app/box_info")
    ib.z<BoxInfoBean> boxInfo(@re.i_2("X-Access-Token") String token, @re.t_2("last_connect_req_time") long lastConnectReqTime);

    @re.e_2
    @re.o_2("app/check_box_owner")
    ib.z<BoxInfoBean> checkBoxMaster(@re.c_2("pwd") String pwd);

    @re.o_2("server/inter_connection/get_info")
    ib.z<ServerInfoReturn> requestOtherBoxInfo(@re.i_2("X-Access-Token") String token);

    /**
     * operateAgree is sent under the name "type", and the two allow flags go as strings, not
     * booleans.
     */
    @re.o_2("server/inter_connection/operate")
    ib.z<ServerInfoReturn> operateOtherBox(@re.i_2("X-Access-Token") String token, @re.t_2("server_id") String serverId, @re.t_2("type") String operateAgree, @re.t_2("allow_self_add_friend") String allowSelfAddFriend, @re.t_2("allow_other_add_friend") String allowOtherAddFriend);

    /**
     * Unlike the calls around it, this one and clearReq send no X-Access-Token header.
     */
    @re.o_2("server/inter_connection/get_record_info")
    ib.z<ServerInfoReturn> getRecordInfo();

    @re.o_2("server/inter_connection/apply")
    ib.z<ServerInfoReturn> applyOtherBox(@re.i_2("X-Access-Token") String accessToken, @re.t_2("server_id") String server_id, @re.t_2("description") String description, @re.t_2("allow_self_add_friend") String allow_self_add_friend, @re.t_2("allow_other_add_friend") String allowOthersAddFriend);

    @re.o_2("server/inter_connection/mod")
    ib.z<ServerInfoReturn> changeOtherBox(@re.i_2("X-Access-Token") String accessToken, @re.t_2("server_id") String server_id, @re.t_2("allow_self_add_friend") String allow_self_add_friend, @re.t_2("allow_other_add_friend") String allowOthersAddFriend);

    @re.o_2("server/inter_connection/cancel")
    ib.z<ServerInfoReturn> cancelOtherBox(@re.i_2("X-Access-Token") String accessToken, @re.t_2("server_id") String serverId);

    @re.o_2("server/inter_connection/delete")
    ib.z<ServerInfoReturn> deleteOtherBox(@re.i_2("X-Access-Token") String accessToken, @re.t_2("server_id") String serverId);

    @re.o_2("server/inter_connection/clear/req_count")
    ib.z<ServerInfoReturn> clearReq(@re.t_2("server_id") String serverId);
    /**
     * Same path as boxMemberManager: url picks the operation and pathMap supplies its fields. The
     * two calls differ only in the reply type they parse.
     */
    @re.e_2
    @re.o_2("app/box_usermanagement/{url}")
    ib.z<BoxBean> boxMemberManagerBase(@re.i_2("X-Access-Token") String token, @re.s_2("url") String url,
                                              @re.d_2 Map<String, Object> pathMap);

    @re.e_2
    @re.o_2("app/box_usermanagement/{url}")
    ib.z<BoxMemberListBean> boxMemberManager(@re.i_2("X-Access-Token") String token, @re.s_2("url") String url,
                                                    @re.d_2 Map<String, Object> pathMap);
}
