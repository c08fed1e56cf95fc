/*
 * Overrides only onNext and skips the base class's checkData test, so a reply never reaches
 * onHandleError.
 */
package app.api;

import ak.im.ui.activity.IBaseActivity;

/**
 * An ApiResultObserver whose success handler gets every response, whatever its return code, for
 * callers that tell the error codes apart themselves. The loading dialog closes on completion or
 * error.
 */
public abstract class ErrorAwareObserver<T extends ApiResponse> extends ApiResultObserver<T> {

    public ErrorAwareObserver(IBaseActivity activity, boolean showLoading) {
        super(activity, showLoading);
    }

    @Override
    public void onNext(T result) {
        // The loading dialog is not dismissed here; it stays over onHandleSuccess until onComplete
        // or onError follows.
        onHandleSuccess(result);
    }
}
