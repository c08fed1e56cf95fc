/*
 * Turns on the account's public switch. A worker on the io scheduler sets the local flag, pushes
 * the account properties to the server and reports a result string, which the main-thread observer
 * turns into a view switch or a toast. openPrivatePrivacySwitch starts the work, and
 * unSubscriber/destroy cancel it.
 */
package ak.im.presenter2;

import ak.im.adapter.HintDialogView;
import ak.im.presenter.AddressBookPresenter;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.AppLockHolder;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;
import app.res.StringIds;

import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import ak.im.schedule.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import observer.ResultObserver;

public class PrivacySwitchPresenterImpl implements AddressBookPresenter {

    /**
     * Observer of the latest request; replaced on each open call after the previous one is
     * disposed.
     */
    private ResultObserver subscriber;
    private HintDialogView view;
    public PrivacySwitchPresenterImpl(HintDialogView v){
        view = v;
    }
    @Override
    public void destroy() {
        view.dimissHintDialog();
        unSubscriber();
    }

    /**
     * If the switch is already on, it reports success without contacting the server.
     */
    private static void setPublicSwitchOnServer(String username,ObservableEmitter<String> emitter) throws Exception{
        if (AppConfigManager.getInstance().getPublicSwitch()) {
            emitter.onNext("success");
            emitter.onComplete();
            return;
        }
        // The flag is set before the server call, and undone if that call throws or does not
        // return "success"; the local flag therefore ends up on only after a success.
        AppConfigManager.getInstance().setPublicSwitch(true);
        String result;
        try {
            result = UserManager.getInstance().setMyPropertiesToServer(username);
        } catch (Exception e) {
            AppConfigManager.getInstance().setPublicSwitch(false);
            throw e;
        }
        // Only a success also records the privacy switch in AppLockHolder.
        if ("success".equals(result)) {
            AppLockHolder.Companion.getInstance().setPrivacySwitch(true, "public_switch");
        } else {
            AppConfigManager.getInstance().setPublicSwitch(false);
        }
        emitter.onNext(result);
        emitter.onComplete();
    }

    @Override
    public void openPrivatePrivacySwitch(String username) {
        // Disposes any earlier request so that only the newest result reaches the view.
        unSubscriber();
        subscriber = new ResultObserver<String>() {
            @Override
            public void onNext(String result) {
                // "success" switches the view. An empty result shows a generic failure message;
                // any other string is shown to the user as it is.
                if ("success".equals(result)) {
                    view.switchView();
                } else {
                    if (TextUtils.isEmpty(result)) {
                        view.showToastMessage(StringUtils2.getStrByResId(StringIds.unknow_error_open_failed));
                    } else {
                        view.showToastMessage(result);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Exceptions only log here, with no toast; the local flag has already been
                // reverted in setPublicSwitchOnServer.
                Log.w("IAddressBookActivityPresenterImpl", "");
            }

            @Override
            public void onComplete() {
            }
        };
        Observable.<String>create(emitter -> setPublicSwitchOnServer(username,emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    @Override
    public void unSubscriber() {
        // Skips null or already-disposed observers, so calling it repeatedly, or from destroy
        // after a finished request, has no effect.
        if(subscriber != null && !subscriber.isDisposed()){
            subscriber.dispose();
        }
    }
}
