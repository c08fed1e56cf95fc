/*
 * Wraps the platform's LengthFilter and only adds the toast; the cutting itself is done by the
 * superclass.
 */
package ak.im.module;

import ak.im.event.ToastEvent;
import ak.im.utils.EventBusUtils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps the text at most max characters long; when an input is cut, the given message is shown
 * as a toast.
 */
public class AKTextLengthInputFilter extends InputFilter.LengthFilter {
    private final String message;

    public AKTextLengthInputFilter(int max, String message) {
        super(max);
        this.message = message;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence result = super.filter(source, start, end, dest, dstart, dend);
        // LengthFilter returns null when the input fits, so the toast fires only on a cut, e.g.
        // max 10 with 8 characters present and 5 typed keeps 2 and toasts.
        if (result != null) {
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(message));
        }
        return result;
    }
}
