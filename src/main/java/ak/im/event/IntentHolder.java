package ak.im.event;

import android.content.Intent;

/**
 * EventBus event carrying the broadcast intent of an unstable-chat call; the mask app keeps the
 * latest one and sends it when the disguise screen goes away.
 */
public class IntentHolder {
    public final Intent intent;

    public IntentHolder(Intent intent) {
        this.intent = intent;
    }
}
