/*
 * Sends the user's label list to the server as a public-info update and reports the outcome
 * through an UpdateView. A network check runs first, then the request runs on io while a progress
 * dialog is shown. On success the current user gets the new labels and a UserHolder event is
 * posted so other listeners see them.
 */
package ak.im.presenter2;

import ak.im.adapter.UpdateView;
import ak.im.event.UserHolder;
import ak.im.module.AKStrException;
import ak.im.module.User;
import ak.im.presenter.LabelUpdateView;
import ak.im.rx.NetworkUtils;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.EventBusUtils;

import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;

import app.res.StringIds;

import java.util.HashMap;
import java.util.Map;

import ak.im.schedule.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import observer.ResultObserver;

public class UserLabelPresenter implements LabelUpdateView {
    private UpdateView view;

    public UserLabelPresenter(UpdateView view) {
        // A null view is rejected at construction, so the callbacks never test it.
        if (view == null) throw new AKStrException("null params");
        this.view = view;
    }
    @Override
    public void updateLabel(JSONArray data) {
        if (!NetworkUtils.isNetWorkAvailable()) {
            view.getIBase().showToast(StringIds.check_connection);
            return;
        }
        Map<Integer, Object> hashMap = new HashMap<>();
        // Serialized from a new JSONArray built from the given one, while the original data is
        // what gets stored on the user after success.
        JSONArray tempData = new JSONArray(data);
        view.getIBase().showPGDialog(StringIds.waiting_pls);
        // The label JSON string goes under field key 23 of the update map.
        hashMap.put(23, tempData.toJSONString());
        UserManager.getInstance().updateUserPublicInfoWithRX(hashMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Akeychat.UserPublicSetResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        view.getIBase().dismissPGDialog();
                        view.handleUpdateFailed(e);
                        view.getIBase().showToast(StringIds.modify_failed);
                    }

                    @Override
                    public void onComplete() {
                        view.getIBase().dismissPGDialog();
                    }

                    @Override
                    public void onNext(Akeychat.UserPublicSetResponse response) {
                        view.getIBase().dismissPGDialog();
                        // Return code 0 updates the local user and notifies listeners; otherwise
                        // the server's description is shown if present, else a generic failure
                        // toast. A null response only closes the dialog.
                        if (response != null){
                            if (response.getResult().getReturnCode() == 0) {
                                User user = UserManager.getInstance().getUserMe();
                                user.setLabelArray(data);
                                EventBusUtils.sendEvent(new UserHolder(user));
                                view.handleUpdateSuccess();
                            }else if(response.getResult().hasDescription()){
                                view.getIBase().showToast(response.getResult().getDescription());
                            }else {
                                view.getIBase().showToast(StringIds.modify_failed);
                            }
                        }
                    }
                });
    }
}
