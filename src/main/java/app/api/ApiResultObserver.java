/*
 * Rx calls onSubscribe first, then onNext for each reply, and then either onComplete or onError. A
 * dialog opened in onSubscribe is dismissed by each of these later calls, and subclasses only fill
 * in the handlers.
 */
package app.api;

import ak.im.ui.activity.IBaseActivity;
import ak.im.utils.Log;

import app.res.StringIds;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observes one call of the app's HTTP API. A reply with return code 0 goes to onHandleSuccess,
 * any other to onHandleError (which shows its description and passes it to onHandleFail); a
 * failed call goes to onHandleFail with its message. Given an activity and showLoading, a
 * progress dialog shows from subscription until the reply or the failure arrives.
 */
public abstract class ApiResultObserver<T extends ApiResponse> implements Observer<T> {
    /**
     * When this is null there are no toasts and no loading dialog.
     */
    private final IBaseActivity activity;
    private final boolean showLoading;

    public ApiResultObserver() {
        this(null, false);
    }

    public ApiResultObserver(IBaseActivity activity) {
        this(activity, false);
    }

    public ApiResultObserver(IBaseActivity activity, boolean showLoading) {
        this.activity = activity;
        this.showLoading = showLoading;
    }

    protected abstract void onHandleSuccess(T result);

    protected void onHandleError(T result) {
        if (activity != null) {
            // The toast needs an activity, but onHandleFail runs either way with the same
            // description.
            activity.showToast(result.getDescription());
        }
        onHandleFail(result.getDescription());
    }

    /** Whether a reply counts as a success (return code 0 unless a subclass says otherwise). */
    protected boolean checkData(ApiResponse data) {
        // Overriding this changes which replies reach onHandleSuccess and which reach
        // onHandleError.
        return data.getReturnCode() == 0;
    }

    protected void onHandleFail(String reason) {
        // By default this only logs. It receives both error replies and failed calls, so an
        // override covers both.
        Log.w("ApiResultObserver", "api call failed: " + reason);
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (showLoading && activity != null) {
            activity.showPGDialog(StringIds.please_wait);
        }
    }

    @Override
    public void onNext(T result) {
        // The dialog is dismissed before either handler runs.
        dismissLoading();
        if (checkData(result)) {
            onHandleSuccess(result);
        } else {
            onHandleError(result);
        }
    }

    @Override
    public void onError(Throwable e) {
        dismissLoading();
        // Throwable.getMessage can be null, and onHandleFail then receives null.
        onHandleFail(e.getMessage());
    }

    @Override
    public void onComplete() {
        dismissLoading();
    }

    private void dismissLoading() {
        // This uses the same guard as onSubscribe, so it only dismisses a dialog that onSubscribe
        // could have opened.
        if (showLoading && activity != null) {
            activity.dismissPGDialog();
        }
    }
}
