package ak.im.event;

import android.app.Activity;

/**
 * Posted by a screen that opens while another instance of it may still run: the others close.
 */
public class FinishOtherSameNameActivityEvent {
    private final Activity activity;

    public FinishOtherSameNameActivityEvent(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
