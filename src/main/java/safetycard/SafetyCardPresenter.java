/*
 * refreshCurrentStatus chooses one of two asynchronous reads depending on whether a card is bound,
 * and maps each read's value or error onto a listener method. The presenter holds nothing but its
 * listener, so every refresh starts afresh.
 */
package safetycard;

import ak.im.modules.akey.ASCKey;
import ak.im.rx.RxTransformers;
import ak.im.utils.Log;

/**
 * Finds the state of the safety card and tells it to its listener: with a card bound, the card
 * read now is checked against the binding (same, different, or none readable); without one, only
 * whether a card can be read.
 */
public class SafetyCardPresenter {
    private static final String TAG = "SafetyCardPresenter";
    private final SafetyCardListener listener;

    private SafetyCardPresenter(SafetyCardListener listener) {
        this.listener = listener;
    }

    public static SafetyCardPresenter newInstance(SafetyCardListener listener) {
        return new SafetyCardPresenter(listener);
    }

    public void refreshCurrentStatus() {
        ASCKey ascKey = ASCKey.Companion.newInstance();
        if (ASCKey.Companion.isBindingASCKey()) {
            // With a binding, the emitted boolean says whether this is the same card, and any
            // error is reported as bindingOffline.
            ascKey.checkSafetyCard().compose(RxTransformers.applyObservableAsync())
                    .subscribe(this::onBoundCardChecked, this::onBoundCardError);
        } else {
            // Without a binding, the emitted value is ignored: any emission means a card could be
            // read.
            ascKey.getSafetyCardDelay().compose(RxTransformers.applyObservableAsync())
                    .subscribe(id -> listener.unBindingOnline(), this::onUnboundCardError);
        }
    }

    private void onBoundCardChecked(Boolean same) {
        if (same) {
            listener.bindingOnline();
        } else {
            listener.bindingOnLineDiff();
        }
    }

    private void onBoundCardError(Throwable e) {
        Log.w(TAG, "bound safety card not read: " + e.getMessage());
        listener.bindingOffline();
    }

    private void onUnboundCardError(Throwable e) {
        Log.w(TAG, "no safety card read: " + e.getMessage());
        listener.unBindingOffline();
    }
}
