package app.net2;

import app.smack.ApiResult;

public interface MucMemberApi {
    /**
     * The endpoint path is fixed here; callId is passed through unchanged.
     */
    @re.f_2("app/get_openmcu_members")
    ib.z<ApiResult> getMUCMembers(@re.t_2("callId") String callId);
}
