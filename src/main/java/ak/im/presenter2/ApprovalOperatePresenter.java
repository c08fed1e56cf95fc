/*
 * Sends an approval action for one workflow to the server and closes the page when the server
 * accepts it. postOprator first rejects a reason over 300 characters, then builds the form fields
 * from the view. It posts them on the io scheduler and handles the reply on the main thread. On
 * success it lowers the shared pending-approval count by one, posts two events so other screens
 * can refresh, and closes the view. The subscription is kept so destory can cancel a request still
 * in flight.
 */
package ak.im.presenter2;

import ak.im.adapter.ApprovalOperateView;
import event.ApprovalCountChangedEvent;
import ak.im.event.RefreshApprovalStatus;
import ak.im.presenter.ReasonInputHandler;
import ak.im.schedule.Schedulers;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.ApprovalManger;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;

import android.text.TextUtils;

import app.api.ApiClient;
import app.api.ApiResponse;
import app.api.ApiResultObserver;
import app.res.StringIds;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

public class ApprovalOperatePresenter implements ReasonInputHandler {

    private ApprovalOperateView view;
    /**
     * Set in onSubscribe once the request starts; stays null if postOprator never sends, which
     * destory tolerates.
     */
    private Disposable disposable;


    public ApprovalOperatePresenter(ApprovalOperateView view){
        this.view = view;
    }


    /**
     * 拼装参数
     */
    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("workflowid", view.getWorkFlowId());
        params.put("operate", view.getOperate());
        // The reason is optional: an empty or null reason leaves the key out instead of sending an
        // empty value.
        if (!TextUtils.isEmpty(view.getReason())) {
            params.put("reason", view.getReason());
        }
        // nextoperator goes out only with the "forward" operation; any other operate value sends
        // just workflowid, operate and the optional reason, even if a next operator is set.
        if ("forward".equals(view.getOperate()) && !TextUtils.isEmpty(view.getNextoperator())) {
            params.put("nextoperator", view.getNextoperator());
        }
        return params;
    }

    @Override
    public boolean checkReasonOverflow() {
        // A 300-character reason passes; 301 characters makes postOprator show the overflow hint
        // and send nothing.
        return view.getReason().length() > 300;
    }

    @Override
    public void destory() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void postOprator() {
        if (checkReasonOverflow()) {
            view.getIBaseActivity().showToast(StringIds.approval_reason_overflow_hint);
            return;
        }
        Map<String, String> params = buildParams();
        String baseURL = AppConfigManager.getInstance().getBaseURL();
        ApiClient client = new ApiClient(baseURL, true, AkeyChatUtils.isNeedVerifyCertificate(baseURL));
        client.getAKAPI().opeatorProgress(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ApiResultObserver<ApiResponse>(view.getIBaseActivity(), true) {
                @Override
                protected void onHandleSuccess(ApiResponse reponse) {
                    ApprovalManger instance = ApprovalManger.Companion.getInstance();
                    // Each successful action lowers the shared list size by exactly one before
                    // ApprovalCountChangedEvent is posted.
                    instance.setListSize(instance.getListSize() - 1);
                    EventBusUtils.sendEvent(new ApprovalCountChangedEvent());
                    EventBusUtils.sendEvent(new RefreshApprovalStatus(view.getWorkFlowId()));
                    view.closePage();
                }

                @Override
                public void onSubscribe(Disposable d) {
                    super.onSubscribe(d);
                    disposable = d;
                }
            });
    }
}
