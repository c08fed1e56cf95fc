/*
 * Drops any click that arrives within one second of the last accepted click and forwards the
 * others to onNoDoubleClick.
 */
package ak.im.listener2;

import android.view.View;

import java.util.Calendar;

public abstract class NoDoubleClickListener implements View.OnClickListener {
    private long lastClickTime = 0L;

    @Override
    public void onClick(View view) {
        final Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        // Ignored clicks keep the old time: after an accepted click at 0 ms, a click at 600 ms is
        // dropped and one at 1200 ms runs.
        if(now-lastClickTime>1000) {
            this.lastClickTime = now;
            onNoDoubleClick(view);
        }
    }

    /**
     * Do click action
     * @param v the view of the clicked view
     */
    public abstract void onNoDoubleClick(View v);
}
