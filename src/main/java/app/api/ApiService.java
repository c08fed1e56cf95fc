/*
 * Retrofit interface declaring the app's HTTP endpoints for sign-up, password reset, upgrade
 * rules, fraud tips, approval workflows, node discovery and reporting. Paths have no leading
 * slash, so Retrofit resolves them under the base URL given to the builder, as ApiClient does. The
 * calls return RxJava2 Flowable or Observable streams, which is why the builder needs
 * RxJava2CallAdapterFactory. Typed results are parsed by the Gson converter.
 */
package app.api;

import okhttp3.ResponseBody;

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

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import retrofit2.Response;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;

public interface ApiService {

    /**
     * The same path is used twice: signUp sends its map with GET, and doSignUp sends it with POST,
     * still as a query string rather than a body.
     */
    @GET("app/register_user")
    Flowable<RequestSignUpResult> signUp(@QueryMap Map<String, String> data);

    @POST("app/register_verify_smscode")
    Flowable<ApiResponse> verifySMSCodeForSignUp(@QueryMap Map<String, String> data);

    @POST("app/register_user")
    Flowable<ApiResponse> doSignUp(@QueryMap Map<String, String> data);

    @POST("app/client_upgrade/get_rule")
    @Headers("Content-Type: application/json")
    Observable<UpdateResult> getUpdateRole(@Body Map<String, Object> data);

    @GET("app/get_fraud_warm")
    Observable<SystemFraudTipData> getSystemFraudTip(@QueryMap Map<String, Object> data);

    /**
     * The GET takes no parameters, while the POST on the same path sends query data; all the reset
     * calls here return ResetPwdData.
     */
    @GET("app/reset_pwd_req")
    Flowable<ResetPwdData> getReqIdForResetPassword();

    @POST("app/reset_pwd_req")
    Flowable<ResetPwdData> getSMSCodeForResetPassword(@QueryMap Map<String, String> data);

    @POST("app/reset_pwd_check_smscode")
    Flowable<ResetPwdData> verifySMSCodeForResetPwd(@QueryMap Map<String, String> data);

    @POST("app/new_reset_pwd")
    Flowable<ResetPwdData> resetPwd(@QueryMap Map<String, String> data);

    @GET("app/new_query_workflowdefine")
    Observable<WorkflowData> getNewWorkflowData(@Query("result_md5") String md5);

    @FormUrlEncoded
    @POST("app/workflowcreatorprocess")
    Observable<ApprovalDetailsBean> creatorProgress(@Field("workflowid") String workflowid, @Field("operate") String operate, @QueryMap Map<String, String> options);

    @FormUrlEncoded
    @POST("app/workflowoperatorprocess")
    Observable<ApiResponse> opeatorProgress(@FieldMap Map<String, String> data);

    @POST("app/workflowcreate")
    Observable<WorkflowCreateResult> createWorkflowData(@QueryMap Map<String, String> data);

    @Multipart
    @POST("app/workflowoperatorprocessparallel")
    Observable<ApiResponse> submitSignatureData(@QueryMap Map<String, String> data, @Part("approvaldata") RequestBody content);

    @Multipart
    @POST("app/workflowoperatorprocesssequence")
    Observable<ApiResponse> submitStepByStepSignatureData(@QueryMap Map<String, String> data, @Part("approvaldata") RequestBody content);

    @POST("app/workflowoperatorprocessnormalsequence")
    Observable<ApiResponse> operateForStepByStep(@QueryMap Map<String, String> data);

    /**
     * Retrofit turns count and support_parallel into query text with toString, for example
     * count=20&support_parallel=true.
     */
    @GET("app/workflowlist")
    Observable<ApprovalListBean> getApprovalList(@Query("type") String type, @Query("firstworkflowid") String firstId, @Query("count") int count, @Query("support_parallel") boolean support_parallel);

    @GET("app/workflowquery")
    Observable<ApprovalDetailsBean> getApprovalDetails(@Query("workflowid") String workflowId, @Query("support_parallel") boolean support_parallel);

    @GET("app/getworkflowpermission")
    Observable<ParallelApprovalPermission> checkSignPermission(@Query("workflowid") String workflowId);

    @POST("omCenterJava/nodeInfo/list")
    Observable<DiscoverResponse> updateNodes(@Body RequestBody data);

    /**
     * Response<ResponseBody> skips the Gson converter, so the HTTP status and the raw body reach
     * the caller even for non-2xx replies.
     */
    @GET("discovery")
    Observable<Response<ResponseBody>> queryDiscoverInstance(@QueryMap Map<String, String> postZoonData);

    @GET("detect")
    Observable<Response<ResponseBody>> speedTest();

    @POST("app/discovery_error")
    Observable<Response<ResponseBody>> upLoadDiscoverError(@Body RequestBody content);

    @POST("app/abnormal")
    Observable<Response<ResponseBody>> upLoadException(@Body RequestBody content);

    @POST("app/report")
    Observable<BaseReturn> postStatistics(@Body Map<String, Object> s);
}
