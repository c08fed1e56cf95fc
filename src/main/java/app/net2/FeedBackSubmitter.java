/*
 * Sends user feedback with a log URL to the OSS center host and reports the outcome on the
 * feedback screen. Each call builds a new Retrofit client from the host configured at that moment.
 * So when a failure makes AppConfigManager switch hosts, calling queryApplyInfo again goes to the
 * new address.
 */
package app.net2;

import ak.im.FeedBackActivity;
import ak.im.module.RestfulResult;
import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.HttpURLTools;
import ak.im.utils.LocalizedStringUtil;

import ak.im.rx.NetworkUtils;
import observer.ResultObserver;
import app.res.StringIds;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class FeedBackSubmitter {
    private FeedBackActivity activity;
    public FeedBackSubmitter(FeedBackActivity activity){
        this.activity = activity;
    }
    public void queryApplyInfo(String description,String logUrl){
        StringBuilder baseUrlStr = new StringBuilder();
        baseUrlStr.append("https://");
        baseUrlStr.append(AppConfigManager.getInstance().getOssCenterHost());
        OkHttpClient okHttpClient = HttpURLTools.getOkHttpClientBuilder(baseUrlStr.toString(),
                AppConfigManager.getInstance().getAccessToken(), false).build();
        Retrofit retrofit3 = new Retrofit.Builder()
                .baseUrl(baseUrlStr.toString())
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        FeedBackApi api = retrofit3.create(FeedBackApi.class);
        // A missing server, enterprise id or username is sent as an empty string, so the parameter
        // is still present in the request.
        Server server = AppConfigManager.getInstance().getServer();
        String username= AppConfigManager.getInstance().getUsername();
        String enterpriseId = null;
        if(server != null){
            if(server.getEnterpriseId()!= null) {
                enterpriseId = server.getEnterpriseId();
            }
        }
        if(enterpriseId == null) enterpriseId = "";
        if(username == null) username = "";
        // Device type, product type and module are fixed values; only the resource comes from the
        // app configuration.
        api.sendFeedBack(enterpriseId,username,"Android","bonchat","",
                AppConfigManager.getInstance().getResource(),description,logUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<RestfulResult>() {
                    // Retries only while the physical network is up and a switch to a new host
                    // succeeds. Each retry is a fresh request through this same method, so the
                    // loop ends as soon as no switch succeeds and the failure is shown.
                    @Override
                    public void onError(Throwable e) {
                        //网络请求失败，物理网络可用且成功切换地址时重新请求
                        if(NetworkUtils.isNetWorkAvailableInPhysical() &&
                                AppConfigManager.getInstance().changeNewOssCenterHost())
                            queryApplyInfo(description,logUrl);
                        else {
                            activity.clear(LocalizedStringUtil.getString(activity, StringIds.submit_failed));
                            activity.getIBaseActivity().dismissPGDialog();
                        }
                    }

                    @Override
                    public void onNext(RestfulResult result) {
                        activity.getIBaseActivity().dismissPGDialog();
                        // A non-zero return code shows the server's description and keeps the
                        // screen open; zero shows a success toast and closes it.
                        if(result.getReturnCode() != 0) {
                            activity.clear(result.getDescription());
                        } else {
                            activity.getIBaseActivity().showToast(LocalizedStringUtil.getString(activity, StringIds.submit_success));
                            activity.finish();
                        }
                        // The current host is saved after any reply, whatever its return code.
                        AppConfigManager.getInstance().saveNewOssCenterHost();
                    }

                    @Override
                    public void onComplete() {
                        // Also dismissed here because onError paths that retry leave the dialog
                        // showing.
                        activity.getIBaseActivity().dismissPGDialog();
                    }
                });
    }
}
