package ak.im.event;

import android.content.Intent;

/**
 * EventBus event carrying the broadcast intent of an unstable-chat call ring; the mask app keeps
 * the latest one and sends it when the disguise screen goes away.
 */
public class IntentWrapper {
    public final Intent intent;

    public IntentWrapper(Intent intent) {
        this.intent = intent;
    }
}
