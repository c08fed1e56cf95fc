/*
 * Has only a no-argument constructor, so callers assign the activityClass and intent fields
 * directly after creating it.
 */
package ak.im.event;

import android.content.Intent;

public class IntentLaunch {
    public Class activityClass;
    public Intent intent;

    public IntentLaunch() {
    }
}
