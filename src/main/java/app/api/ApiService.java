package app.api;

import app.net.m_2;

import ak.im.module.ApprovalDetailsBean;
import ak.im.module.ApprovalListBean;
import ak.im.module.BaseReturn;
import ak.im.module.ParallelApprovalPermission;
import ak.im.module.RequestSignUpResult;
import ak.im.module.ResetPwdData;
import ak.im.module.SystemFraudTipData;
import ak.im.module.UpdateResult;
import ak.im.module.WorkflowCreateResult;
import ak.im.module.WorkflowData;

import app.net2.DiscoverResponse;

import ib.j_2;
import ib.z;

import java.util.Map;

import re.e_2;
import re.f_2;
import re.k_2;
import re.l_2;
import re.o_2;
import re.q_2;
import re.t_2;
import re.u_2;

import retrofit2.Response;

/**
 * Paths resolve against the base URL of the Retrofit instance that creates this service (see
 * ApiClient).
 */
public interface ApiService {

    /**
     * The same path is declared again under doSignUp with a different method annotation; keep the
     * two in step if it moves.
     */
    @f_2("app/register_user")
    j_2<RequestSignUpResult> signUp(@u_2 Map<String, String> data);

    @o_2("app/register_verify_smscode")
    j_2<ApiResponse> verifySMSCodeForSignUp(@u_2 Map<String, String> data);

    @o_2("app/register_user")
    j_2<ApiResponse> doSignUp(@u_2 Map<String, String> data);

    @o_2("app/client_upgrade/get_rule")
    @k_2("Content-Type: application/json")
    z<UpdateResult> getUpdateRole(@re.a_2 Map<String, Object> data);

    @f_2("app/get_fraud_warm")
    z<SystemFraudTipData> getSystemFraudTip(@u_2 Map<String, Object> data);

    /**
     * Shares its path with getSMSCodeForResetPassword; only the annotation and the map argument
     * differ.
     */
    @f_2("app/reset_pwd_req")
    j_2<ResetPwdData> getReqIdForResetPassword();

    @o_2("app/reset_pwd_req")
    j_2<ResetPwdData> getSMSCodeForResetPassword(@u_2 Map<String, String> data);

    @o_2("app/reset_pwd_check_smscode")
    j_2<ResetPwdData> verifySMSCodeForResetPwd(@u_2 Map<String, String> data);

    @o_2("app/new_reset_pwd")
    j_2<ResetPwdData> resetPwd(@u_2 Map<String, String> data);

    /**
     * Sends the md5 of the workflow definitions the caller already holds, under the key
     * result_md5.
     */
    @f_2("app/new_query_workflowdefine")
    z<WorkflowData> getNewWorkflowData(@t_2("result_md5") String md5);

    /**
     * workflowid and operate are sent as their own named fields next to the options map.
     */
    @e_2
    @o_2("app/workflowcreatorprocess")
    z<ApprovalDetailsBean> creatorProgress(@re.c_2("workflowid") String workflowid, @re.c_2("operate") String operate, @u_2 Map<String, String> options);

    @e_2
    @o_2("app/workflowoperatorprocess")
    z<ApiResponse> opeatorProgress(@re.d_2 Map<String, String> data);

    @o_2("app/workflowcreate")
    z<WorkflowCreateResult> createWorkflowData(@u_2 Map<String, String> data);

    @l_2
    @o_2("app/workflowoperatorprocessparallel")
    z<ApiResponse> submitSignatureData(@u_2 Map<String, String> data, @q_2("approvaldata") ae.l_2 content);

    @l_2
    @o_2("app/workflowoperatorprocesssequence")
    z<ApiResponse> submitStepByStepSignatureData(@u_2 Map<String, String> data, @q_2("approvaldata") ae.l_2 content);

    @o_2("app/workflowoperatorprocessnormalsequence")
    z<ApiResponse> operateForStepByStep(@u_2 Map<String, String> data);

    /**
     * firstworkflowid and count choose which part of the list comes back; support_parallel is sent
     * as a boolean.
     */
    @f_2("app/workflowlist")
    z<ApprovalListBean> getApprovalList(@t_2("type") String type, @t_2("firstworkflowid") String firstId, @t_2("count") int count, @t_2("support_parallel") boolean support_parallel);

    @f_2("app/workflowquery")
    z<ApprovalDetailsBean> getApprovalDetails(@t_2("workflowid") String workflowId, @t_2("support_parallel") boolean support_parallel);

    @f_2("app/getworkflowpermission")
    z<ParallelApprovalPermission> checkSignPermission(@t_2("workflowid") String workflowId);

    @o_2("omCenterJava/nodeInfo/list")
    z<DiscoverResponse> updateNodes(@re.a_2 ae.l_2 data);

    /**
     * These calls wrap the body in Retrofit's Response, so callers can read the status code and
     * headers as well as the body.
     */
    @f_2("discovery")
    z<Response<m_2>> queryDiscoverInstance(@u_2 Map<String, String> postZoonData);

    @f_2("detect")
    z<Response<m_2>> speedTest();

    @o_2("app/discovery_error")
    z<Response<m_2>> upLoadDiscoverError(@re.a_2 ae.l_2 content);

    @o_2("app/abnormal")
    z<Response<m_2>> upLoadException(@re.a_2 ae.l_2 content);

    /**
     * The map is passed whole as the body; its keys are not checked here.
     */
    @o_2("app/report")
    z<BaseReturn> postStatistics(@re.a_2 Map<String, Object> s);
}
