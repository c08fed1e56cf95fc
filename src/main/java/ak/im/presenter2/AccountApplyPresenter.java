/*
 * Drives an account-application screen through an IdentityVerifyView. It validates the form
 * fields, requests an SMS request id from the app server and runs a one-second countdown. It
 * scales and stores three chosen photos (ID front, ID back, organization certificate) as cache
 * files, then posts everything as one multipart request. Network and file work run on the io
 * scheduler via RxJava, and results come back on the Android main thread to update the view. The
 * SMS request id, the waiting flag that blocks repeated SMS requests and the current image type,
 * which picks the cache file for a chosen picture, are shared across these paths;
 * setCurrentSetImageType must be called before an image is chosen, and destroy cancels the
 * countdown and deletes the three files.
 */
package ak.im.presenter2;

import okhttp3.RequestBody;

import ak.im.adapter.IdentityVerifyView;
import ak.im.doc.Md5Utils;
import ak.im.module.RestfulResult;
import ak.im.module.Server;
import ak.im.presenter.IdNumberValidator;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.OrganizationManager;
import ak.im.utils.BitmapHelper;
import ak.im.utils.FileUtil;
import ak.im.utils.HttpURLTools;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import app.net2.RetrofitUtil;
import app.net2.UrlApi;
import app.res.AppConstants;
import app.res.AppContextHolder;
import app.res.StringIds;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ak.im.schedule.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import okhttp3.OkHttpClient;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import observer.ResultObserver;

import io.reactivex.functions.Function;

import retrofit2.Retrofit;

public class AccountApplyPresenter implements ak.im.presenter.AccountApplyPresenter
{

    private IdentityVerifyView view;
    private String logTag="IAccountApplyPresenterImpl";
    /**
     * Starting value of the SMS countdown; the loop counts it down to 0 inclusive, so 60 yields 61
     * ticks about one second apart.
     */
    private int countDownSeconds = 60;
    /**
     * Observer of the running countdown, kept so cancelCountDownTimer can dispose it.
     */
    private ResultObserver<Integer> countDownDisposable;
    private IdNumberValidator idNoChecker;
    /**
     * Request id returned by the server for the SMS code; when SMS service is supported,
     * startCommit refuses to submit while it is empty.
     */
    private String smsRequestId=null;
    /**
     * Selects the target image: 1 is the ID front, 2 the ID back, 3 the organization certificate;
     * the -1 set in the constructor matches none of them.
     */
    private short currentImageType;
    /**
     * True from the moment a countdown starts until its loop ends; read and written through
     * synchronized accessors because the countdown clears it on an io thread.
     */
    private volatile boolean smsCodeWaiting;

    public AccountApplyPresenter(IdentityVerifyView view)
    {
        this.view=view;
        currentImageType=-1;
        idNoChecker=new IdNumberChecker(view);
    }

    private synchronized void setSmsCodeWaiting(boolean waiting)
    {
        smsCodeWaiting=waiting;
    }

    private synchronized boolean isSmsCodeWaiting()
    {
        return smsCodeWaiting;
    }

    @Override
    public void handleSelectCountry(String countryName, String countryCode, String cnCountryName)
    {
        // Persists the country choice before the prefix is shown, e.g. code 86 displays "(+86)".
        AppConfigManager.getInstance().setCountryDate(countryCode,countryName,cnCountryName);
        view.setCountryTxt("(+"+countryCode+")");
    }

    @Override
    public short checkIDNO() {
        // Delegates to the checker; startCommit treats 0 as a passing ID number and any other
        // value as failure.
        return  idNoChecker.checkIDNO();
    }

    @Override
    public boolean checkGander()
    {
        String gander=view.getGender();
        return !TextUtils.isEmpty(gander);
    }
    @Override
    public boolean checkOrgName()
    {
        String org=view.getOrgName();
        return !TextUtils.isEmpty(org);
    }

    @Override
    public boolean checkAccount()
    {
        String account= view.getPhoneNumber();
        boolean b=TextUtils.isEmpty(account);
        return !b;
    }

    @Override
    public boolean checkName()
    {
        String nickName = view.getName();
        return !TextUtils.isEmpty(nickName);
    }

    @Override
    public boolean checkPassword()
    {
        String pwd = view.getPassword();
        return !TextUtils.isEmpty(pwd);
    }

    @Override
    public boolean checkSmsVerifyCode() {
        String v = view.getSmsVerifyCode();
        return !TextUtils.isEmpty(v);
    }

    @Override
    public void getSmsVerifyCode(String phoneNumber)
    {
        // Ignores taps while a countdown is still running, so only one SMS request is started per
        // countdown.
        if (isSmsCodeWaiting()){
            Log.w(logTag,"is waiting sms code pls wait");
            return;
        }
        if (!checkAccount()) {
            view.showToastView(StringUtils2.getStrByResId(StringIds.phone_should_not_be_null));
            return;
        }
        Log.i(logTag, "will send sms to this phone:" + phoneNumber);
        // The button stays disabled until the request id arrives or the request fails; both
        // callbacks re-enable it.
        view.disableSMSCodeView();
        getSmsVerifyCodeObservable(phoneNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<String>() {
                    // Runs on an io thread, emitting countDownSeconds down to 0 with a one-second
                    // sleep after each value; the waiting flag is cleared only after the last
                    // value and completion, so with 60 a new request is accepted after about 61
                    // seconds.
                    private void countDown(ObservableEmitter<Integer> e) throws Exception {
                        for (int i = countDownSeconds; i >= 0; i--) {
                            e.onNext(i);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ee) {
                                ee.printStackTrace();
                            }
                        }
                        e.onComplete();
                        setSmsCodeWaiting(false);
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        // On failure the button comes back and the error message is shown to the
                        // user.
                        if(e!=null)
                        {
                            view.enableSMSCodeView();
                            view.showToastView(e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(String reqid)
                    {
                        // An empty id counts as failure and shows a generic error toast.
                        if (!TextUtils.isEmpty(reqid))
                        {
                            smsRequestId=reqid;
                            view.enableSMSCodeView();
                            // Without SMS service the id is kept but no countdown starts and the
                            // waiting flag stays false, so the button can be pressed again at
                            // once.
                            if(!AppConfigManager.isSupportSmsService()){
                                Log.w(logTag,"internal version return");
                                return;
                            }
                            setSmsCodeWaiting(true);
                            countDownDisposable = new ResultObserver<Integer>() {
                                @Override
                                public void onNext(Integer integer)
                                {
                                    view.updateGetSmsCodeText(integer);
                                }

                                @Override
                                public void onError(Throwable e)
                                {
                                    if(e!=null)
                                    {
                                        e.printStackTrace();
                                    }
                                    Log.w(logTag,"count down exception");
                                }

                                @Override
                                public void onComplete()
                                {
                                    Log.i(logTag,"on complete");
                                }
                            };
                            // The source is this observer's countDown method; each value is
                            // rendered on the main thread as the button text.
                            Observable.create(this::countDown)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(countDownDisposable);
                        }else{
                            Log.w(logTag,"some unknow exception happen");
                            view.showToastView(StringUtils2.getStrByResId(StringIds.unkown_excp));
                        }
                    }
                });
    }

    @Override
    public Observable<String> getSmsVerifyCodeObservable(String phoneNumber)
    {
        // Each subscription makes a fresh blocking call to getRequestId, so the request runs on
        // whatever scheduler the subscriber picks.
        return Observable.create(emitter -> emitRequestId(phoneNumber, emitter));
    }

    /**
     * Turns getRequestId's checked Throwable into onError, so a missing reply or a non-zero return
     * code reaches the subscriber's onError with its message.
     */
    private void emitRequestId(String phoneNumber, ObservableEmitter<String> e)
            throws Exception
    {
        String d = null;
        try
        {
            d = getRequestId(phoneNumber);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            e.onError(throwable);
            return;
        }
        e.onNext(d);
        e.onComplete();
    }

    /**
     * Posts the request id and code as a form body and maps the JSON reply to a string: "success"
     * when return_code is 0, "failure_server_excp" when the reply is null or empty, and "failure"
     * when it can't be parsed or lacks return_code or description. Any other return code yields
     * the server's description.
     */
    @Override
    public String verifySmsCodeValidity(String reqId, String smsCode)
    {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://");
        urlBuilder.append(AppConfigManager.getInstance().getServer().getAppSrvHost());
        urlBuilder.append(":");
        urlBuilder.append(AppConfigManager.getInstance().getServer().getAppSrvPort());
        urlBuilder.append("/app/register_verify_smscode");
        Log.d(logTag,"get sms verification code verifying result url:"+urlBuilder.toString());
        String postParams="reqid="+reqId+"&smscode="+smsCode;
        Log.i(logTag,"before http post,its data is :"+postParams);
        String s = HttpURLTools.sendHttpsPost(urlBuilder.toString(), postParams);
        if(s==null||s.isEmpty())
        {
            Log.d(logTag,"get verify result failed,bytes is null");
            return "failure_server_excp";
        }else {
            JSONTokener jsonParser = new JSONTokener(s);
            int returnCode = -1;
            String returnDes = null;
            try {
                JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                returnCode = jsonObject.getInt("return_code");
                returnDes = jsonObject.getString("description");
            } catch (JSONException e) {
                e.printStackTrace();
                return "failure";
            } catch (Exception e) {
                e.printStackTrace();
                return "failure";
            }
            if (returnCode == 0) {
                Log.d(logTag, "we get return code  " + returnCode + " in getting sms verification code,return code:" + returnCode + ",des:" + returnDes);
                return "success";
            } else {
                Log.d(logTag, "we get return code not 0 in getting sms verification code,return code:" + returnCode + ",des:" + returnDes);
                return returnDes;
            }
        }
    }

    @Override
    public void handleSomethingAfterChooseImage(Uri uri)
    {
        // First stage of image handling: the Uri is resolved to a file path on io, then
        // handleChosenImagePath hands the path to the String overload on the main thread.
        Observable.<String>create(e -> emitImagePath(uri, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleChosenImagePath, Throwable::printStackTrace);
    }

    private static void emitImagePath(Uri uri, ObservableEmitter<String> e) throws Exception {
        String imagePath = FileUtil.getPath(AppContextHolder.get(), uri);
        // A Uri that resolves to no path ends the stream with an error, which is only printed.
        if(TextUtils.isEmpty(imagePath)){
            e.onError(new Exception("error path"));
            return;
        }
        e.onNext(imagePath);
        e.onComplete();
    }

    @Override
    public void handleSomethingAfterChooseImage(String imagePath)
    {
        // The target file is picked from the image type at the moment of this call, while
        // applyChosenBitmap reads the type again when the bitmap arrives.
        File file = getCurrentSetImageFile();
        Observable.<Bitmap>create(e -> scaleAndSaveImage(imagePath, file, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyChosenBitmap, Throwable::printStackTrace);
    }

    /**
     * Shows the processed bitmap in the slot matching the current image type; any other type is
     * only logged.
     */
    private void applyChosenBitmap(Bitmap bitmap) throws Exception {
        short currentImageType = getCurrentSetImageType();
        if(currentImageType==1){
            view.setIDFrontImage(bitmap);
        }else if(currentImageType==2){
            view.setIDBackImage(bitmap);
        }else if(currentImageType==3){
            view.setOrgCertifyImage(bitmap);
        }else{
            Log.w(logTag,"other type ,ignore");
        }
    }

    /**
     * Loads the image, scales it, turns portrait images to landscape, writes it to the target
     * cache file and emits it. Example: a 1000x600 image fails the first size test, but w>720
     * matches the second, so it is zoomed with targets 720 and 1280.
     */
    private void scaleAndSaveImage(String imagePath, File file, ObservableEmitter<Bitmap> e)
            throws Exception {
        Bitmap bm=FileUtil.readBitmapFromLocalFile(imagePath);
        Log.i(logTag, "bitmap w:" + bm.getWidth() + ",h:" + bm.getHeight());
        int w=bm.getWidth();
        int h=bm.getHeight();
        // Anything wider than 1280 or taller than 720 is zoomed with targets 1280 by 720.
        if(w>1280||h>720){
            bm = BitmapHelper.zoomBitmap(bm, 1280,720);
        }else if(w>720||h>1280){
            bm = BitmapHelper.zoomBitmap(bm, 720,1280);
        }
        Log.i(logTag, "after scale bitmap w:" + bm.getWidth() + ",h:" + bm.getHeight());
        // The portrait test uses the original width and height, not the scaled ones; a 600x900
        // source is rotated by 90 degrees.
        if(w<h){
            bm=BitmapHelper.rotaingImageView(90,bm);
        }
        // When the image type is not 1 to 3 the file is null and this line throws, ending the
        // stream in the error handler that prints the stack trace.
        BitmapHelper.saveImage(bm, file.getAbsolutePath());
        e.onNext(bm);
        e.onComplete();
    }

    @Override
    public File getCurrentSetImageFile() {
        short currentImageType = getCurrentSetImageType();
        if(currentImageType==1){
            return getIDFrontFile();
        }else if(currentImageType==2){
            return getIDBackFile();
        }else if(currentImageType==3){
            return getOrgNameFile();
        }else{
            Log.w(logTag,"unknow type");
        }
        return null;
    }

    private void handleChosenImagePath(String s) throws Exception {
        handleSomethingAfterChooseImage(s);
    }


    @Override
    public void startCommit() {
        if(!checkAccount()){
            view.showToastView(StringUtils2.getStrByResId(StringIds.phone_should_not_be_null));
            return;
        }
        // These checks apply only with SMS service: a request id must already exist, and the code
        // must be non-empty with at least 4 characters.
        if(AppConfigManager.isSupportSmsService()){
            if(TextUtils.isEmpty(smsRequestId)){
                view.showToastView(StringUtils2.getStrByResId(StringIds.pls_get_sms_ver_code));
                return;
            }
            if (!checkSmsVerifyCode()) {
                view.showToastView(StringUtils2.getStrByResId(StringIds.sms_ver_code_not_null));
                return;
            }
            String smsVerifyCode = view.getSmsVerifyCode();
            if (smsVerifyCode.length() < 4) {
                view.showToastView(StringUtils2.getStrByResId(StringIds.sms_ver_code_is_illegal));
                return;
            }
        }
        if (!checkPassword()) {
            view.showToastView(StringUtils2.getStrByResId(StringIds.passwd_not_null));
            return;
        }
        String versionInfo = view.getPassword();
        int versionLen = versionInfo.length();
        // Password length must be 6 to 15 inclusive; 5 or 16 characters are rejected.
        if(!(versionLen>=6&&versionLen<=15)){
            view.showToastView(StringUtils2.getStrByResId(StringIds.pwd_length_less));
            return;
        }
        if (!checkName()) {
            view.showToastView(StringUtils2.getStrByResId(StringIds.nickname_not_null));
            return;
        }
        String nickName = view.getName();
        int nameLen=nickName.length();
        // The name may have at most 5 characters, each in the range U+4E00 to U+9FA5; a
        // 3-character name in that range passes, while "Li" fails the pattern.
        if(nameLen>5){
            view.showToastView(StringUtils2.getStrByResId(StringIds.name_len_overflow));
            return;
        }
        if(!nickName.matches("[\\u4e00-\\u9fa5]+")){
            view.showToastView(StringUtils2.getStrByResId(StringIds.name_should_be_chinese_word));
            return;
        }
        if(!checkGander()){
            view.showToastView(StringUtils2.getStrByResId(StringIds.pls_choose_gander));
            return;
        }
        // No toast is shown here; a non-zero result from the ID checker just ends the commit.
        short i = checkIDNO();
        if(i!=0){
            return;
        }
        if(!checkOrgName()){
            view.showToastView(StringUtils2.getStrByResId(StringIds.org_name_should_not_be_empty));
            return;
        }
        String remarkStr=view.getRemark();
        int l=remarkStr.length();
        // The remark may be up to 100 characters; for a longer one its actual length is formatted
        // into the hint.
        if(l>100){
            view.showToastView(String.format(StringUtils2.getStrByResId(StringIds.apply_info_remark_overflow_hint),l));
            return;
        }
        // All three photos must already be written to their cache paths.
        if(!FileUtil.checkPathValid(getIDFrontFileName())){
            view.showToastView(StringUtils2.getStrByResId(StringIds.pls_choose_id_front));
            return;
        }
        if(!FileUtil.checkPathValid(getIDBackFileName())){
            view.showToastView(StringUtils2.getStrByResId(StringIds.pls_choose_id_back));
            return;
        }
        if(!FileUtil.checkPathValid(getOrgNameFileName())){
            view.showToastView(StringUtils2.getStrByResId(StringIds.pls_choose_org_certify));
            return;
        }
        view.showCommitDialog();
        submitAccountApply();
    }

    /**
     * Gets a request id, builds the application from the view and uploads it. Because of
     * subscribeOn the whole chain runs on io, and only the result or error is observed on the main
     * thread.
     */
    private void submitAccountApply() {
        Observable<String> s;
        String phoneNumber = view.getPhoneNumber();
        // With SMS service the id saved by getSmsVerifyCode is reused; without it a new id is
        // requested from the server right before submitting.
        if(AppConfigManager.isSupportSmsService()){
            s = Observable.create(this::emitSavedRequestId);
        }else{
            s = getSmsVerifyCodeObservable(phoneNumber);
        }
        s.map((Function<String, AccountApplyBuilder>) this::buildApplyRequest)
                .flatMap(new Function<AccountApplyBuilder, Observable<RestfulResult>>()
                {
                    @Override
                    public Observable<RestfulResult> apply(AccountApplyBuilder param)
                    {
                        return doAccountApply(param);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultObserver<RestfulResult>() {
            @Override
            public void onNext(RestfulResult result)
            {
                handleApplyResult(result);
            }

            @Override
            public void onError(Throwable e)
            {
                // On failure the view is reset first, and the error message is shown when there is
                // one.
                view.refreshViewAfterFailed();
                if (e != null)
                {
                    e.printStackTrace();
                    view.showToastView(e.getMessage());
                }
            }

            @Override
            public void onComplete()
            {

            }
        });
    }

    private void emitSavedRequestId(ObservableEmitter<String> e) throws Exception
    {
        e.onNext(smsRequestId);
        e.onComplete();
    }

    /**
     * Stores the id used for this submission back into smsRequestId and copies the current form
     * values into a builder, read at the moment the chain runs.
     */
    private AccountApplyBuilder buildApplyRequest(String reqid) throws Exception
    {
        smsRequestId=reqid;
        AccountApplyBuilder applyBuilder = AccountApplyBuilder.newBuilder();
        view.getPhoneNumber();
        String smsVerifyCode = view.getSmsVerifyCode();
        String versionInfo = view.getPassword();
        String nickName = view.getName();
        String gander=view.getGender();
        String idno=view.getIDNO();
        String org=view.getOrgName();
        String remark=view.getRemark();
        applyBuilder.setReqid(smsRequestId)
                .setSMSCode(smsVerifyCode)
                .setPassword(versionInfo)
                .setNickname(nickName)
                .setGander(gander)
                .setGroup(org)
                .setIDNO(idno)
                .setRemark(remark);
        return applyBuilder;
    }

    @Override
    public void handleApplyResult(RestfulResult result)
    {
        Log.i(logTag,"account apply result:"+result);
        view.dismissCommitDialog();
        if (result.getReturnCode() == 0)
        {
            view.finishActivity();
            view.intentToQueryActivity(view.getPhoneNumber(),view.getIDNO());
        } else {
            view.showToastView(result.getDescription());
        }
    }

    @Override
    public Observable<RestfulResult> doAccountApply(AccountApplyBuilder applyBuilder) {

        StringBuilder sb=new StringBuilder();
        sb.append("https://");
        Server server = AppConfigManager.getInstance().getServer();
        sb.append(server.getAppSrvHost());
        sb.append(":");
        sb.append(server.getAppSrvPort());
        sb.append("/app/");
        OkHttpClient.Builder builder = HttpURLTools.getOkHttpClientBuilder(sb.toString(),AppConfigManager.getInstance().getAccessToken(),false);
        // Lets OkHttp retry the request when the connection fails.
        builder.retryOnConnectionFailure(true);
        OkHttpClient okHttpClient = builder.build();
        Retrofit retrofit= new Retrofit.Builder().client(okHttpClient).
                baseUrl(sb.toString()).
                addCallAdapterFactory(RxJava2CallAdapterFactory.create()).
                addConverterFactory(RetrofitUtil.getAKGsonConvertFactory()).
                build();

        UrlApi apiService=retrofit.create(UrlApi.class);

        List<File> images=new ArrayList<File>(11);
        images.add(getIDFrontFile());
        images.add(getIDBackFile());
        images.add(getOrgNameFile());
        Map<String, RequestBody> uploadFileParams=new HashMap<String, RequestBody>();

        File idFrontFile = getIDFrontFile();
        RequestBody idFrontRC = RetrofitUtil.generateImageFileRequestBody(idFrontFile, null);
        // The key closes the part name's quote and appends a filename attribute, so the part is
        // named Filedata and carries the file's own name. The three file names use different
        // prefixes, so the three entries don't overwrite one another in the map.
        String dataStr="Filedata"+"\"; filename=\""+idFrontFile.getName();
        uploadFileParams.put(dataStr,idFrontRC);

        File idBackFile = getIDBackFile();
        RequestBody idBackRC = RetrofitUtil.generateImageFileRequestBody(idBackFile, null);
        String dataStrB="Filedata"+"\"; filename=\""+idBackFile.getName();
        uploadFileParams.put(dataStrB,idBackRC);

        File orgFile = getOrgNameFile();
        RequestBody orgRC = RetrofitUtil.generateImageFileRequestBody(orgFile, null);
        String dataStrO="Filedata"+"\"; filename=\""+orgFile.getName();
        uploadFileParams.put(dataStrO,orgRC);

        // 字符串参数
        uploadFileParams.put("reqid",RetrofitUtil.generatePostParamsRequestBody(applyBuilder.getReqId()));
        uploadFileParams.put("smscode",RetrofitUtil.generatePostParamsRequestBody(applyBuilder.getSMSCode()));
        uploadFileParams.put("password",RetrofitUtil.generatePostParamsRequestBody(applyBuilder.getPassword()));
        uploadFileParams.put("name",RetrofitUtil.generatePostParamsRequestBody(applyBuilder.getNickname()));
        uploadFileParams.put("sex",RetrofitUtil.generatePostParamsRequestBody(applyBuilder.getGander()));
        uploadFileParams.put("group",RetrofitUtil.generatePostParamsRequestBody(applyBuilder.getGroup()));
        uploadFileParams.put("id_card",RetrofitUtil.generatePostParamsRequestBody(applyBuilder.getIDNO()));
        uploadFileParams.put("remark",RetrofitUtil.generatePostParamsRequestBody(applyBuilder.getRemark()));
        return apiService.apply("applyuser",uploadFileParams);
    }



    @Override
    public void cancelCountDownTimer() {
        // Does nothing when no countdown has started or it is already disposed.
        if(countDownDisposable!=null&&!countDownDisposable.isDisposed()){
            countDownDisposable.dispose();
        }
    }

    @Override
    public void destroy()
    {
        // A zero-second timer on the io scheduler moves the cleanup off the calling thread.
        Observable.timer(0, TimeUnit.SECONDS, Schedulers.io())
                .subscribe(aLong -> {
                    deleteTempImages(aLong);
                });
    }

    /**
     * Cancels the countdown first, then deletes whichever of the three cached images exist.
     */
    private void deleteTempImages(Long aLong) throws Exception
    {
        cancelCountDownTimer();
        //delete temporal file
        File f=getIDFrontFile();
        if(f!=null&&f.exists()){
            f.delete();
        }
        File f2=getIDBackFile();
        if(f2!=null&&f2.exists()){
            f2.delete();
        }
        File f3=getOrgNameFile();
        if(f3!=null&&f3.exists()){
            f3.delete();
        }
    }


    @Override
    public String getRequestId(String phoneNumber) throws Throwable
    {
        Observable<Server> discoverServer=null;
        Server server = AppConfigManager.getInstance().getServer();
        // A server that reports itself effective is wrapped as it is; otherwise discovery is
        // started with the current enterprise's discover IP, and a null discovery observable
        // aborts with a network error.
        if(server.isEffective()){
            discoverServer = Observable.create(e -> emitServer(server, e));
        }else{
            discoverServer = AppConfigManager.getInstance().startDiscover(OrganizationManager.getInstance().getCurrentEnterpriseInfo().discoverServerIP,true,true);
        }

        if(discoverServer!=null) {
            // Subscribed with no observer; the URL below reads the server from AppConfigManager
            // again.
            discoverServer.subscribe();
        }else{
            throw new Throwable(StringUtils2.getStrByResId(StringIds.net_err_op_failed));
        }
        StringBuilder urlBuilder=new StringBuilder();
        urlBuilder.append("https://");
        urlBuilder.append(AppConfigManager.getInstance().getServer().getAppSrvHost());
        urlBuilder.append(":");
        urlBuilder.append(AppConfigManager.getInstance().getServer().getAppSrvPort());
        urlBuilder.append("/app/applyuser");
        urlBuilder.append("?");
        String data="phonenumber="+phoneNumber;
        urlBuilder.append(data);
        Log.i(logTag,"get sms verf reqid url:"+ urlBuilder.toString());
        byte[] rb=HttpURLTools.getBytesFromHttpsUrl(urlBuilder.toString(),10000,null,null);
        String reqid=null;
        if(rb==null){
            Log.d(logTag,"get user:"+phoneNumber+" 's sms verf reqid failed,bytes is null");
            throw new Throwable(StringUtils2.getStrByResId(StringIds.server_excp_sms_send_fail_retry_later));
        }else{
            String s=new String(rb);
            JSONTokener jsonParser=new JSONTokener(s);
            // If parsing fails, returnCode stays -1, so the reply is handled like a non-zero code
            // and thrown with whatever description was read.
            int returnCode=-1;
            String returnDes=null;
            try {
                JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                returnCode = jsonObject.getInt("return_code");
                returnDes = jsonObject.getString("description");
                reqid = jsonObject.getString("reqid");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(returnCode==0){
                Log.i(logTag,"we get return code  "+returnCode+" in getting sms verification code,return code:"+returnCode+",des:"+returnDes+",reqid:"+reqid);
            }
            else{
                Log.i(logTag,"we get return code not 0 in getting sms verification code,return code:"+returnCode+",des:"+returnDes+",reqid:"+reqid);
                throw new Throwable(returnDes);
            }
        }
        return reqid;
    }

    /**
     * Emits the already-known server once and completes.
     */
    private static void emitServer(Server server, ObservableEmitter<Server> e) throws Exception
    {
        e.onNext(server);
        e.onComplete();
    }

    @Override
    public File getIDFrontFile() {
        return new File(getIDFrontFileName());
    }

    @Override
    public String getIDFrontFileName() {
        // Path is the global cache path, a prefix, AppConstants.pid and the MD5 of the configured
        // resource; this file uses the prefix "idfront-", while the back and organization files
        // use "idback" and "org" with no dash.
        String targetPath= FileUtil.getGlobalCachePath()+"idfront-";
        targetPath=targetPath + AppConstants.pid+ Md5Utils.MD5Encode(AppConfigManager.getInstance().getResource());
        return targetPath;
    }
    @Override
    public File getIDBackFile(){
        return new File(getIDBackFileName());
    }
    @Override
    public String getIDBackFileName() {
        String targetPath= FileUtil.getGlobalCachePath()+"idback";
        targetPath=targetPath + AppConstants.pid+Md5Utils.MD5Encode(AppConfigManager.getInstance().getResource());
        return targetPath;
    }
    @Override
    public File getOrgNameFile(){
        return new File(getOrgNameFileName());
    }
    @Override
    public String getOrgNameFileName() {
        String targetPath= FileUtil.getGlobalCachePath()+"org";
        targetPath=targetPath + AppConstants.pid+Md5Utils.MD5Encode(AppConfigManager.getInstance().getResource());
        return targetPath;
    }

    @Override
    public short getCurrentSetImageType()
    {
        return this.currentImageType;
    }

    @Override
    public void setCurrentSetImageType(short res)
    {
        this.currentImageType=res;
    }
}
