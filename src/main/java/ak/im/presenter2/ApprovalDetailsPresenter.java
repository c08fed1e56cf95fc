/*
 * Drives an approval-details screen: it fetches one workflow's details from the server, keeps the
 * returned workflow bean in a field, and tells the view which layout, status image, status text,
 * attachments and CC list to show. The check methods answer questions about the current user
 * against that cached workflow's data map and operation records, so getApprovalDetails has to
 * succeed before they give meaningful answers. Signing runs in a fixed order: handleSignatureData
 * stores the annotations, uploadSignature sends the signature file to the configured cloud
 * storage, and after a successful upload submitSignatureInfoToServer posts the annotations with
 * the file key. Results are reported through the two KVHandlers set by the config methods.
 */
package ak.im.presenter2;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import ak.im.module.ApprovalDetailsBean;
import ak.im.module.BaseField;
import ak.im.module.BaseWorkflow;
import ak.im.module.ParallelApprovalPermission;
import ak.im.module.Server;
import ak.im.module.TransmissionBean;
import ak.im.module.UploadFileResult;
import ak.im.module.User;
import ak.im.presenter.SignatureApprovalView;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.WorkflowManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.BitmapHelper;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.im.doc.KVHandler;
import ak.im.adapter.ApprovalDetailView;
import ak.im.schedule.Schedulers;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import com.google.gson.internal.LinkedTreeMap;

import io.reactivex.ObservableSource;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

import app.res.DrawableRes2;
import app.res.StringIds;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import app.api.ApiClient;
import app.api.ApiResponse;
import app.api.ErrorAwareObserver;
import app.api.ApiResultObserver;

import observer.ResultObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.jetbrains.annotations.NotNull;

/**
 * Presenter behind the approval-details view; all server calls go through one ApiClient built in
 * the constructor.
 */
public class ApprovalDetailsPresenter implements SignatureApprovalView {
    private static final String TAG = "DetailsPresenterImpl";

    private ApprovalDetailView                         view;
    /**
     * Workflow definition looked up by fillApprovalTitle; stays null until controlShowView runs or
     * when no definition matches, and isDocApprovalAndSignature then reports false.
     */
    private BaseWorkflow                               baseWorkflow;
    /**
     * Set by getApprovalDetails and replaced by updateWorkflowFromDetails when the server's
     * sequence number differs; read by nearly every check method.
     */
    private ApprovalDetailsBean.WorkflowBean<LinkedTreeMap<String,Object>> workflow;

    private ApiClient                                apiClient;
    private String                                     baseUrl;
    private CompositeDisposable                        disposables;
    /**
     * View type read at the start of controlShowView; only "processing" and "created" change which
     * layout a processing workflow shows.
     */
    private String                       approvalType;
    /**
     * Raw JSON text of the "signatorys" entry whose username matches the current user; null while
     * no such entry has been found.
     */
    private String                       signatureInfo;
    private KVHandler                    signatureSuccessHandler;
    private KVHandler                    signatureFailedHandler;
    /**
     * JSON array text built by handleSignatureData and sent as "annotationList" by
     * submitSignatureInfoToServer.
     */
    private String                       signatureAnnotations;
    private Context context;
    /**
     * Builds the client against the configured base URL, with certificate checking decided by
     * AkeyChatUtils for that URL; the context comes from the view's activity, so the view must
     * already be attached.
     */
    public ApprovalDetailsPresenter (ApprovalDetailView view){
        baseUrl = AppConfigManager.getInstance().getBaseURL();
        apiClient = new ApiClient(baseUrl,true, AkeyChatUtils.isNeedVerifyCertificate(baseUrl));
        disposables = new CompositeDisposable();
        this.view = view;
        this.context = view.getIBaseActivity().getContext();
    }

    @Override
    public ApprovalDetailsBean.WorkflowBean<LinkedTreeMap<String,Object>> getCurrentWorkflowBean(){
        return this.workflow;
    }

    @Override
    public boolean checkHadDoSignature() {
        // Only the first record whose operator is the current user decides the result: [bob
        // reject, me accept] gives true, but [me reject, me accept] gives false because the later
        // record is never reached.
        if(workflow == null)return false;
        List<ApprovalDetailsBean.WorkflowBean.OpRecordBean> beans = workflow.getOpRecord();
        String myName = AppConfigManager.getInstance().getUsername();
        for(int i=0;i<beans.size();i++){
            ApprovalDetailsBean.WorkflowBean.OpRecordBean item = beans.get(i);
            String operator = item.getOperator();
            if(myName.equals(operator)){
                return "accept".equals(item.getOperate());
            }
        }

        return false;
    }

    @Override
    public boolean checkIsCreator() {
        if(workflow == null){
            return false;
        }
        String myName = getMyName();
        // True only when the workflow's author equals the locally configured username.
        return myName.equals(workflow.getAuthor());
    }

    @Override
    public boolean checkIsDocApprovalAndSignatureComplete() {
        if(workflow == null){
            return false;
        }
        return "accepted".equals(workflow.getStatus());
    }

    @Override
    public boolean checkIsInApprover() {
        // Only an ArrayList stored under "approvers" in the data map is searched; any other value
        // type, or a missing key, gives false.
        LinkedTreeMap data = (LinkedTreeMap) workflow.getData();
        Object approversObject = data.get("approvers");
        String myName = getMyName();
        if(approversObject instanceof ArrayList){
            ArrayList<String> approves = (ArrayList<String>) approversObject;
            for(int i=0;i<approves.size();i++){
                String approverName = approves.get(i);
                if(myName.equals(approverName)){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean checkIsInCC() {
        if(workflow == null){
            return false;
        }
        LinkedTreeMap data = (LinkedTreeMap) workflow.getData();
        Object ccObject = data.get("cc");
        // CC names count only when the "cc" value is an ArrayList; otherwise the user is treated
        // as not copied.
        if(ccObject instanceof ArrayList){
            List<String> ccs = (List<String>) ccObject;
            return ccs.contains(getMyName());
        }
        return false;
    }

    @Override
    public boolean checkIsParallel() {
        if(workflow == null){
            return false;
        }
        return "parallel".equals(workflow.getApproveType());
    }

    @Override
    public boolean checkPermissionForStepByStep() {
        // Walks the records in order, skipping those by the author: the user may act if their
        // record comes before any other approver's record with empty operate content. [author,
        // alice(content), me] gives true; [author, alice(empty), me] gives false.
        String myName = getMyName();
        List<ApprovalDetailsBean.WorkflowBean.OpRecordBean> opRecordBeans = workflow.getOpRecord();

        int size = opRecordBeans.size();
        for(int i=0;i<size;i++){
            ApprovalDetailsBean.WorkflowBean.OpRecordBean item = opRecordBeans.get(i);
            String approverName = item.getOperator();
            if(!workflow.getAuthor().equals(approverName)){
                if(item.getOperator().equals(myName)){
                    return true;
                }else{
                    String operateContent = item.getOperateContent();
                    if(TextUtils.isEmpty(operateContent)){
                        return false;
                    }
                }
            }
        }
        return false;
    }

    @NotNull
    @Override
    public Observable<ParallelApprovalPermission> checkSignPermission(){
        // The permission passes through refreshIfSeqChanged, which may start a background reload;
        // when that reload finishes it can overwrite the same permission's return code and
        // description.
        return apiClient.getAKAPI().checkSignPermission(view.getWorkFlowId()).map(new Function<ParallelApprovalPermission, ParallelApprovalPermission>() {
            @Override
            public ParallelApprovalPermission apply(ParallelApprovalPermission permission)throws Exception {
                return refreshIfSeqChanged(permission);
            }
        });
    }

    @Override
    public void configSignatureUploadFailedHandler(@NotNull KVHandler handler) {
        this.signatureFailedHandler = handler;
    }

    @Override
    public void configSignatureUploadSuccessHandler(@NotNull KVHandler handler) {
        this.signatureSuccessHandler = handler;
    }

    @Override
    public void controlShowView(@NotNull ApprovalDetailsBean.WorkflowBean<LinkedTreeMap<String,Object>> bean) {

        // Read before the switch because the "processing" branch depends on it.
        this.approvalType = view.getType();
        // Besides setting the title, this fills baseWorkflow, which the "accepted" branch reads
        // through isDocApprovalAndSignature, so it must run before the switch.
        ApprovalDetailsBean.WorkflowBean fullDataBean = fillApprovalTitle(bean);
        view.showCustomView(fullDataBean);
        //显示附件
        view.handleAttach(fullDataBean.getWorkflowdefineid(), (List) ((LinkedTreeMap<String, Object>)fullDataBean.getData()).get("attachments"));
        String status = fullDataBean.getStatus();
        String statusStr = "";
        view.showCC(fullDataBean);
        // Status must be non-null because switching on a null String throws NullPointerException;
        // an unlisted status leaves statusStr empty, which clears the status text.
        switch (status) {
            case "processing":
                // Approvers get the approval actions and the creator gets the proposer actions;
                // any other view type gets neither layout.
                if (TextUtils.equals(approvalType, "processing")) {
                    view.showApprovalLayout();
                } else if (TextUtils.equals(approvalType, "created")) {
                    view.showProposerLayout();
                }
                statusStr = LocalizedStringUtil.getString(context, StringIds.under_approval);

                break;
            case "rejected":
                view.showStatusImage(DrawableRes2.ic_approval_reject);
                statusStr = LocalizedStringUtil.getString(context, StringIds.details_approval_reject);
                break;
            case "canceled":
                view.showStatusImage(DrawableRes2.ic_approval_undo);
                statusStr = LocalizedStringUtil.getString(context, StringIds.approval_details_undo);

                break;
            case "accepted":
                // Signed document approvals get the signed image instead of the plain agree image.
                if(isDocApprovalAndSignature()){
                    view.showStatusImage(DrawableRes2.ic_had_sign);
                }else {
                    view.showStatusImage(DrawableRes2.ic_approval_agree);
                }

                statusStr = LocalizedStringUtil.getString(context, StringIds.details_approval_to_complete);

                break;
        }
        view.setStatusText(statusStr);
    }

    @Override
    public void expediteApproval(final String operate, ArrayList<String> approvers) {
        HashMap<String,String> option=new HashMap<>();
        // The approvers list is only sent when it has two or more names, as JSON array text; for
        // example ["a","b"] becomes approvers=["a","b"], and a single name sends an empty option
        // map.
        if(approvers != null && approvers.size()>1){
            JSONArray array = new JSONArray();
            array.addAll(approvers);
            option.put("approvers",array.toJSONString());
        }
        apiClient.getAKAPI().creatorProgress(view.getWorkFlowId(),operate,option)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorAwareObserver<ApiResponse>(view.getIBaseActivity(),true) {
                    @Override
                    protected void onHandleSuccess(ApiResponse apiResponse) {
                        // One particular return code is shown as an expedite error with the
                        // server's description; any other code counts as success and is handled
                        // according to the operation.
                        if(apiResponse.getReturnCode() == 536871617){
                            view.showExpediteError(apiResponse.getDescription());
                        }else{
                            // "notify" confirms the reminder and "cancel" closes the page; any
                            // other operation shows nothing.
                            switch (operate){
                                case "notify":
                                    view.showNotifySuccess();
                                    break;
                                case "cancel":
                                    view.closePage();
                                    break;
                            }
                        }
                    }
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Tracking the subscription lets onDestroy cancel it if the page closes
                        // first.
                        disposables.add(d);
                    }
                });
    }

    @NotNull
    @Override
    public ArrayList<String> getAllApprovers(){
        // An empty list is returned while nothing is loaded; otherwise the "approvers" value is
        // cast directly and is null when that key is absent.
        if(workflow == null){
            return new ArrayList<>();
        }
        return (ArrayList<String>) workflow.getData().get("approvers");
    }

    @Override
    public void getApprovalDetails() {
        // loadStrangerUsers runs inside map on the io thread, so unknown users are requested
        // before the main thread handles the result.
        apiClient.getAKAPI().getApprovalDetails(view.getWorkFlowId(),true)
                .map(this::loadStrangerUsers)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiResultObserver<ApprovalDetailsBean>(view.getIBaseActivity(),true) {
                    @Override
                    protected void onHandleSuccess(ApprovalDetailsBean bean) {
                        ApprovalDetailsPresenter.this.workflow = bean.getWorkflow();
                        if(workflow != null){
                            controlShowView(workflow);
                            LinkedTreeMap workflowData = (LinkedTreeMap) workflow.getData();
                            // "signatorys" holds a JSON array as a string; each element is an
                            // object with a "username" field.
                            String signatureInfo = (String) workflowData.get("signatorys");
                            if(!TextUtils.isEmpty(signatureInfo)){
                                JSONArray signatureInfoArray = JSON.parseArray(signatureInfo);
                                String myName = AppConfigManager.getInstance().getUsername();
                                // If several entries match the current user, the last one wins.
                                for(int i=0;i<signatureInfoArray.size();i++){
                                    String userName = signatureInfoArray.getJSONObject(i).getString("username");
                                    if(myName.equals(userName)){
                                        // The whole element is stored as JSON text, not only the
                                        // username.
                                        ApprovalDetailsPresenter.this.signatureInfo = signatureInfoArray.getString(i);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        super.onError(e);
                        // On failure the empty view is shown and any previously loaded workflow is
                        // left as it was.
                        view.showEmptyView();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposables.add(d);
                    }
                });
    }

    @NotNull
    @Override
    public ArrayList<String> getHadSignApprovers(){
        // Collects, in record order, every operator whose record has non-empty operate content,
        // the author included; a user with several such records appears several times.
        List<ApprovalDetailsBean.WorkflowBean.OpRecordBean> opRecordBeans = workflow.getOpRecord();
        ArrayList<String> approvers = new ArrayList<>();
        int size = opRecordBeans.size();
        for(int i=0;i<size;i++){
            ApprovalDetailsBean.WorkflowBean.OpRecordBean opRecordBean = opRecordBeans.get(i);
            String opInfo = opRecordBean.getOperateContent();
            if(!TextUtils.isEmpty(opInfo)){
                approvers.add(opRecordBean.getOperator());
            }
        }
        return approvers;
    }

    @NotNull
    @Override
    public String getMyName(){
        return AppConfigManager.getInstance().getUsername();
    }

    @Override
    public String getSignatureAreaInfo() {
        return this.signatureInfo;
    }

    @Override
    public void handleSignatureData(@NotNull JSONArray signatureAnnotationList) {
        // Each element is read as a JSONObject, so every entry must be an object; the rebuilt
        // array is kept as text until it is submitted.
        JSONArray annotationListJson = new JSONArray();
        for(int i=0;i<signatureAnnotationList.size();i++){
            JSONObject annotationJson = signatureAnnotationList.getJSONObject(i);
            annotationListJson.add(annotationJson);
        }

        this.signatureAnnotations = annotationListJson.toJSONString();
    }

    @Override
    public boolean isDocApprovalAndSignature() {
        return baseWorkflow == null?false:baseWorkflow.isDocApprovalAndSignature();
    }

    @Override
    public BaseWorkflow obtainBaseWorkflow() {
        return this.baseWorkflow;
    }

    @NotNull
    @Override
    public String obtainSignatureInfo(){
        // Gathers the "annotation" string from each annotationList entry in every record's operate
        // content, writes them as one flat JSON array to a new cache file, and returns that file's
        // path. Two records with one annotation each give a file holding ["a1","a2"].
        JSONArray array = new JSONArray();
        List<ApprovalDetailsBean.WorkflowBean.OpRecordBean> opRecordBeans = workflow.getOpRecord();
        int size = opRecordBeans.size();
        //收集已有的批注数据
        for(int i=0;i<size;i++){
            ApprovalDetailsBean.WorkflowBean.OpRecordBean opRecordBean = opRecordBeans.get(i);
            String opInfo = opRecordBean.getOperateContent();
            if(!TextUtils.isEmpty(opInfo)){
                JSONObject opInfoJsonObject = JSON.parseObject(opInfo);
                if(opInfoJsonObject.containsKey("annotationList")){
                    // annotationList is read as a string and parsed again, which matches how
                    // submitSignatureInfoToServer stores it as JSON text.
                    String annotationJsonArrayString = opInfoJsonObject.getString("annotationList");
                    JSONArray annotationJsonArray = JSON.parseArray(annotationJsonArrayString);
                    JSONArray realAnnotations = new JSONArray();

                    for(int j=0; j<annotationJsonArray.size(); j++){
                        String annotation = annotationJsonArray.getJSONObject(j).getString("annotation");
                        realAnnotations.add(annotation);
                    }

                    array.addAll(realAnnotations);
                }

            }
        }
        // The nanoTime suffix gives each call its own file name in the cache directory.
        String path = FileUtil.getAKCachePath(context)+System.nanoTime();
        BitmapHelper.saveFile(array.toJSONString().getBytes(),path);
        return path;
    }

    @Override
    public void onDestroy() {
        // Cancels only the subscriptions added in onSubscribe, which are those of expediteApproval
        // and getApprovalDetails.
        disposables.clear();
    }

    @Override
    public void submitSignatureInfoToServer(String key){
        // Both KVHandlers must already be set, because the observer below calls them without a
        // null check.
        HashMap<String,String> params = new HashMap<>();
        params.put("workflowid",view.getWorkFlowId());
        params.put("operate","accept");

        JSONObject contentJson = new JSONObject();
        // Stays null if handleSignatureData has not been called.
        contentJson.put("annotationList",signatureAnnotations);
        // A missing key is only logged and the request is still sent.
        if(!TextUtils.isEmpty(key)){
            contentJson.put("key",key);
        }else{
            Log.w(TAG,"file key is empty");
        }
        // The JSON content travels as a plain-text body.
        RequestBody content=RequestBody.create(MediaType.parse("text/plain"),contentJson.toJSONString());
        Observable<ApiResponse> apiResponseObservable2;
        // Parallel workflows use the parallel signing endpoint; every other approve type uses the
        // step-by-step endpoint.
        if("parallel".equals(workflow.getApproveType())){
                apiResponseObservable2 = apiClient.getAKAPI().submitSignatureData(params,content);
        }else{
                apiResponseObservable2 = apiClient.getAKAPI().submitStepByStepSignatureData(params,content);
        }
        apiResponseObservable2.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<ApiResponse>() {

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        signatureFailedHandler.handleKV("failed",e.getMessage());
                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        // Return code 0 means success; any other code sends the server's
                        // description to the failure handler, and transport errors send the
                        // exception message.
                        if(apiResponse.getReturnCode() == 0){
                            signatureSuccessHandler.handleKV("success","");
                        }else{
                            signatureFailedHandler.handleKV("failed",apiResponse.getDescription());
                        }
                    }
                });
    }

    @Override
    public void uploadSignature(@NotNull String localPath) {
        // The bean carries the file key from the upload step to onSignatureUploaded.
        TransmissionBean bean = new TransmissionBean();
        bean.localPath = localPath;

        //获取文件
        final File file = new File(bean.localPath);
        // File.length returns 0 for a missing file, so the resource request then asks for a
        // zero-byte upload.
        final long fileSize = file.length();
        //获取当前的存储类型信息
        Server server = AppConfigManager.getInstance().getServer();
        // With no server configured the method returns after logging, and neither handler is
        // notified.
        if(server == null)
        {
            Log.w(TAG,"empty server so return");
            return;
        }
        final Akeychat.RecordType type = Akeychat.RecordType.ApprovalRecord;
        // The cloud storage type reported by the server picks the upload path; an unknown type is
        // only logged, and no handler is called.
        final String cfsType = server.getCloudFS();
        //判断是什么类型的云存储
        //如果是七牛云
        if ("qiniu".equals(cfsType)) {
            uploadQiniuAttachment(file, fileSize, type, bean);
        } else if ("seaweedfs".equals(cfsType)) {
            //获取上传url
            FileUtil.getFreeSeaWeedUploadResource(type, fileSize)
                    .flatMap(response -> uploadSeaweedAttachment(bean, file, response))
                    .subscribeOn(Schedulers.io())
                    .subscribe(new ResultObserver<UploadFileResult>() {
                        @Override
                        public void onError(Throwable e) {
                            Log.w(TAG, "upload file:" + file.getName() + " failed");
                            if (e != null) {
                                e.printStackTrace();
                            }
                            //上传失败
                            onSignatureUploadFailed();
                        }

                        @Override
                        public void onNext(UploadFileResult uploadFileResult) {
                            bean.name = file.getName();
                            //上传成功
                            onSignatureUploaded(bean);
                        }
                    });
        } else if ("aliyun".equals(cfsType)) {
            //获取上传URL
            final String fileKey = file.getName();
            long timeout = 3600000L;
            String method = "PUT";
            final Akeychat.ChatType chatType = Akeychat.ChatType.GroupChat;
            String username = AppConfigManager.getInstance().getUsername();
            FileUtil.getAliyunFsUploadResource(fileKey, timeout, method, type, username, chatType, fileSize)
                    .flatMap(response -> uploadAliyunAttachment(bean, fileKey, file, response))
                    .subscribeOn(Schedulers.io())
                    .subscribe(new ResultObserver<UploadFileResult>() {
                        @Override
                        public void onError(Throwable e) {
                            Log.w(TAG, "upload file:" + file.getName() + " failed");
                            if (e != null) {
                                AkeyChatUtils.logException(e);
                            }
                            onSignatureUploadFailed();
                        }

                        @Override
                        public void onNext(UploadFileResult uploadFileResult) {
                            bean.name = file.getName();
                            //上传成功
                            onSignatureUploaded(bean);
                        }
                    });
        } else if ("aws".equals(cfsType)) {
            //获取上传URL
            final String fileKey = file.getName();
            String method = "PUT";
            long timeout = 3600000L;
            final Akeychat.ChatType chatType = Akeychat.ChatType.GroupChat;
            String username = AppConfigManager.getInstance().getUsername();
            FileUtil.getS3UploadResource(fileKey, timeout, method, type, username, chatType, fileSize)
                    .flatMap(response -> uploadAwsAttachment(bean, fileKey, file, response))
                    .subscribeOn(Schedulers.io())

                    .subscribe(new ResultObserver<UploadFileResult>() {
                        @Override
                        public void onError(Throwable e) {
                            Log.w(TAG, "upload file:" + file.getName() + " failed");
                            if (e != null) {
                                AkeyChatUtils.logException(e);
                            }
                            onSignatureUploadFailed();
                        }

                        @Override
                        public void onNext(UploadFileResult uploadFileResult) {
                            bean.name = file.getName();
                            //上传成功
                            onSignatureUploaded(bean);
                        }
                    });
        } else {
            Log.w(TAG, "unknown cloudfs type:" + cfsType);
        }
    }

    private void onSignatureUploadFailed() {
        // Reports with the key "signature-upload-failed"; a missing handler is only logged.
        if(signatureFailedHandler != null){
            signatureFailedHandler.handleKV("signature-upload-failed","");
        }else{
            Log.w(TAG,"signature failed handler is null");
        }
    }
    private void onSignatureUploaded(TransmissionBean uploadFileResult){
        // Without a success handler nothing is submitted, so a successful upload is never recorded
        // on the server.
        if(signatureSuccessHandler == null){
            Log.w(TAG,"signature handle is null");
            return;
        }

        submitSignatureInfoToServer(uploadFileResult.fileKey);

    }

    private void uploadQiniuAttachment(final File file, long fileSize, Akeychat.RecordType type, final TransmissionBean bean) {
    }

    private static ObservableSource uploadSeaweedAttachment(final TransmissionBean bean, final File file, Akeychat.GetSeaweedfsUploadTokenResponse resp) throws Exception {
        Log.i(TAG,"start upload att in thread:"+Thread.currentThread().getName());
        // The fid from the token response becomes the key that is later submitted.
        bean.fileKey = resp.getFid();
        return FileUtil.uploadFileToSeaweedSF(resp, file, null, AppConfigManager.getInstance().getAccessToken());
    }

    private static ObservableSource uploadAliyunAttachment(final TransmissionBean bean, final String fileKey, final File file, Akeychat.GetAliyunfsUploadTokenResponse resp) throws Exception {
        Log.i(TAG,"start upload att in thread:"+Thread.currentThread().getName());
        // The object key is the file name passed in by uploadSignature.
        bean.fileKey = fileKey;
        return FileUtil.uploadFileToAliyunfs(resp.getUploadUrl(), fileKey, file, null);
    }
    private static ObservableSource uploadAwsAttachment(final TransmissionBean bean, final String fileKey, final File file, Akeychat.GetAWSUploadUrlResponse resp) throws Exception {
        Log.i(TAG,"start upload att in thread:"+Thread.currentThread().getName());
        bean.fileKey = fileKey;
        return FileUtil.uploadFileToAliyunfs(resp.getUploadUrl(), fileKey, file, null);
    }

    //收集本地未知的审批人、抄送人和用户字段，并查询这些陌生用户
    private ApprovalDetailsBean loadStrangerUsers(ApprovalDetailsBean bean){
        // In every case the bean comes back unchanged; the early return skips error responses and
        // beans missing a workflow, records or data.
        if(bean == null || bean.getWorkflow() == null || bean.getWorkflow().getOpRecord() == null || bean.getWorkflow().getData() == null || bean.getReturnCode() != 0){
            return bean;
        }
        ArrayList<String> strangerUsers = new ArrayList<>();
        final UserManager userManager = UserManager.getInstance();
        LinkedTreeMap workflowData = (LinkedTreeMap) bean.getWorkflow().getData();
        List<ApprovalDetailsBean.WorkflowBean.OpRecordBean> opRecordLists = bean.getWorkflow().getOpRecord();
        for(ApprovalDetailsBean.WorkflowBean.OpRecordBean item:opRecordLists){
            String approver = item.getOperator();
            // Operators are added without a duplicate check, so an unknown operator with several
            // records is listed several times; next operators are checked against the list first.
            if(userManager.getUserInfoByName(approver,false,false)==null){
                strangerUsers.add(approver);
            }

            String nextApprover = item.getNextoperator();
            if(!TextUtils.isEmpty(nextApprover) && !strangerUsers.contains(nextApprover) && userManager.getUserInfoByName(nextApprover,false,false) == null ){
                strangerUsers.add(nextApprover);
            }

        }


        Set dataKeys = workflowData.keySet();
        for(Object key:dataKeys){
            // The value's string form is used as the username for user-type fields.
            String value = workflowData.get(key).toString();
            BaseField baseField = WorkflowManager.Companion.getInstance().getBaseFieldByWorkflowIdAndFieldId(bean.getWorkflow().getWorkflowdefineid(),(String) key);
            // With no field definition the type is empty, so only "cc" and fields defined as
            // "user" are examined.
            String fieldType = baseField != null ?baseField.getType():"";
            if(TextUtils.equals((String) key,"cc")){
                collectStrangerCc(bean.getWorkflow(),strangerUsers);
            }else if(fieldType != null && fieldType.equals("user")){
                if(userManager.getUserInfoByName(value,false,false) == null){
                    strangerUsers.add(value);
                }
            }
        }

        // The query is fire-and-forget: the bean is returned without waiting, results are put into
        // the in-memory user cache, and errors are only logged.
        if(strangerUsers.size()>0){
            userManager.queryStrangerUser(strangerUsers)
                    .subscribe(users -> addStrangersToRam(userManager, users), e -> AkeyChatUtils.logException(e));
        }

        return bean;
    }

    private static void addStrangersToRam(UserManager userManager, List users) throws Exception {
        for(Object item :users){
            // Each queried item is cast to User, so the query must yield User objects.
            ak.im.module.User user = (ak.im.module.User) item;
            userManager.addOneStrangerIntoRam(user);
        }
    }

    /**
     * Fills baseWorkflow as a side effect, then formats the title from the author's nickname and
     * the workflow name; a missing user or definition gives an empty string. The same bean is
     * changed and returned.
     */
    private ApprovalDetailsBean.WorkflowBean fillApprovalTitle(ApprovalDetailsBean.WorkflowBean<LinkedTreeMap<String,Object>> workflowBean){
        String workflowName = "";
        ApprovalDetailsBean.WorkflowBean fullDataBean = workflowBean;
        baseWorkflow = WorkflowManager.Companion.getInstance().getBaseWorkflowById(workflowBean.getWorkflowdefineid());
        workflowName = baseWorkflow !=null ?baseWorkflow.getName():"";
        User user = UserManager.getInstance().getUserInfoByName(workflowBean.getAuthor(), false, false);
        //名字
        String author = "";
        author = user != null ? user.getNickName() : "";
        User me=UserManager.getInstance().getUserMe();
        // When the current user wrote the workflow, a localized "created by me" text replaces the
        // nickname.
        if(TextUtils.equals(me.getName(),workflowBean.getAuthor())){
            author= LocalizedStringUtil.getString(context, StringIds.approval_created_byme);
        }
        String approvalInfoTitle = String.format(LocalizedStringUtil.getString(context,StringIds.workflow_list_title),author,workflowName);
        fullDataBean.setApprovalTitle(approvalInfoTitle);
        return fullDataBean;
    }

    private void collectStrangerCc(ApprovalDetailsBean.WorkflowBean opRecordLists,ArrayList<String> strangerUsers){
        LinkedTreeMap workflowData = (LinkedTreeMap) opRecordLists.getData();
        ArrayList<String> ccs = new ArrayList<>();
        // If no "cc" key exists the list stays empty and nothing is added.
        for(Object item: workflowData.keySet()){
            if("cc".equals((String) item)){
                ccs = (ArrayList<String>) workflowData.get("cc");
            }
        }

        for(String item:ccs){
            if(UserManager.getInstance().getUserInfoByName(item,false,false) == null){
                strangerUsers.add(item);
            }
        }

    }

    private ParallelApprovalPermission refreshIfSeqChanged(ParallelApprovalPermission permission) throws Exception {
        // A reload happens only for a successful response whose sequence number differs from the
        // cached workflow's.
        if(permission.getReturnCode() == 0){
            if(permission.getSeqNo() != workflow.getSeqNo()){
                //需要重载数据
                Log.w(TAG,"local ver ("+workflow.getSeqNo()+") is different with server ver:("+permission.getSeqNo()+") so we need get details again");
                // The reload replaces the cached workflow but does not run loadStrangerUsers or
                // redraw the view.
                apiClient.getAKAPI().getApprovalDetails(view.getWorkFlowId(),true)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(bean -> updateWorkflowFromDetails(permission,bean))
                        .subscribe(bean -> {}, e -> AkeyChatUtils.logException(e));
            }
        }
        return permission;
    }

    private ApprovalDetailsBean updateWorkflowFromDetails(ParallelApprovalPermission permission,ApprovalDetailsBean bean) throws Exception {
        // The cached workflow is replaced by whatever the response holds, and the permission takes
        // the reload's return code and description.
        workflow = bean.getWorkflow();
        permission.setReturnCode(bean.getReturnCode());
        permission.setDescription(bean.getDescription());
        return bean;
    }
}
