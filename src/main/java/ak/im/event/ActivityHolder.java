/*
 * Holds an Android Activity reference passed to the constructor and returns it from getActivity.
 */
package ak.im.event;

import android.app.Activity;

public class ActivityHolder {
    Activity activity;

    public ActivityHolder(Activity a) {
        this.activity = a;
    }

    public Activity getActivity() {
        return activity;
    }
}
