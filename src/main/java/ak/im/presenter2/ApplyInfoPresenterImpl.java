/*
 * Validates a phone number and an 18-character ID number, then queries apply records over HTTPS
 * from the configured app server and hands the list to the view. The constructor stores the view
 * and initializes it, and queryApplyInfo builds a new OkHttp client and Retrofit instance on each
 * call. The request runs on the IO scheduler and results arrive on the Android main thread, where
 * a progress dialog shown before the request is dismissed on completion or error.
 */
package ak.im.presenter2;

import ak.im.module.ApplyItem;
import ak.im.module.ApplyResult;
import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.HttpURLTools;

import android.text.TextUtils;

import ak.im.adapter.ApplyItemView;

import app.res.StringIds;

import java.util.ArrayList;

import ak.im.schedule.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import app.net2.ApplyInfoApi;

import observer.ResultObserver;

import retrofit2.converter.gson.GsonConverterFactory;

import ak.im.presenter.ApplyInfoPresenter;

public class ApplyInfoPresenterImpl implements ApplyInfoPresenter {
    private ApplyItemView view;

    public ApplyInfoPresenterImpl(ApplyItemView apiv){
        view = apiv;
        view.initView();
    }
    @Override
    public void queryApplyInfo(String phone, String id) {
        if(TextUtils.isEmpty(phone)){
            view.getIBaseActivity().showToast(StringIds.phone_should_not_be_null);
            return ;
        }
        // Only phone is checked for emptiness, so id must be non-null here; shorter than 18
        // characters is rejected before the pattern check.
        if(id.length()<18){
            view.getIBaseActivity().showToast(StringIds.illegal_id_no_len);
            return ;
        }
        // matches() must cover the whole string, so after the length check only 17 digits plus a
        // final digit, x or X pass, e.g. "12345678901234567X"; a 19-character string fails here.
        if(!id.matches("(\\d{17}[0-9|x|X])")){
            view.getIBaseActivity().showToast(StringIds.illegal_id_no);
            return ;
        }
        view.getIBaseActivity().showPGDialog(StringIds.querying_pls_wait);
        Server server = AppConfigManager.getInstance().getServer();
        StringBuilder sb = new StringBuilder();
        String appUrl = sb.append("https").append("://")
                .append(server.getAppSrvHost()).append(":")
                .append(server.getAppSrvPort()).append("/")
                .toString();
        OkHttpClient client = HttpURLTools.getOkHttpClientBuilder(appUrl, AppConfigManager.getInstance().getAccessToken(),false).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(appUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApplyInfoApi apiInfo = retrofit.create(ApplyInfoApi.class);
        // map unwraps ApplyResult into its item list; observeOn switches to the main thread so
        // every view callback below touches the UI on that thread.
        apiInfo.getApplyInfoList(phone,id)
                .map(ApplyInfoPresenterImpl::extractApplyItems)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<ArrayList<ApplyItem>>() {
                    @Override
                    public void onComplete() {
                        // On success onNext has already refreshed the list, so completion only
                        // removes the dialog.
                        view.getIBaseActivity().dismissPGDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.getIBaseActivity().dismissPGDialog();
                        e.printStackTrace();
                        view.refreshUIAfterQueryFailed();
                    }

                    @Override
                    public void onNext(ArrayList<ApplyItem> data) {
                        view.refreshUIAfterQuerySuccess(data);
                    }
                });

    }

    /**
     * If getApplyItems returns null, RxJava 2's map raises a NullPointerException, so the chain
     * ends in onError and refreshUIAfterQueryFailed is shown.
     */
    private static ArrayList<ApplyItem> extractApplyItems(ApplyResult r)throws Exception{
        return r.getApplyItems();
    }

    @Override
    public void destroy() {

    }
}
