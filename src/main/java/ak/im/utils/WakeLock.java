/*
 * Wraps a proximity screen-off wake lock for this package: while it is acquired, the screen turns
 * off when something is near the proximity sensor. The lock is not reference counted, so one
 * release undoes any number of acquires. destroy releases and drops it only if it is held, after
 * which the acquire methods do nothing and clearScreenOffListener only logs.
 */
package ak.im.utils;

import android.content.Context;
import android.os.PowerManager;

public class WakeLock {

    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;

    public WakeLock(Context ctx) {
        powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, ctx.getPackageName());
        wakeLock.setReferenceCounted(false);
    }


    public void destroy() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Acquires the proximity wake lock so the screen turns off while something is near the sensor.
     */
    public void setScreenOffListener() {
        if (wakeLock != null&&!wakeLock.isHeld()) {     //is not held WakeLock
            wakeLock.acquire();
            Log.d("tag:tagForClassWakeLockUtil", "screenOffListener");
        }
    }

    public void clearScreenOffListener() {
        if (wakeLock != null){
            wakeLock.release();
            Log.d("tag:tagForClassWakeLockUtil", "clearScreenOffListener");
        }else{
            Log.e("tag:tagForClassWakeLockUtil", " can not clearScreenOffListener because wakeLock == null");
        }

    }

    /**
     * The lock is released automatically after time milliseconds unless something releases it
     * first.
     */
    public void setScreenOffListener(long time) {
        if (wakeLock != null&&!wakeLock.isHeld()) {     //is not held WakeLock
            wakeLock.acquire(time);
            Log.d("tag:tagForClassWakeLockUtil", "screenOffListener" + " time: " + time + "  milliseconds");
        }
    }
}
