/*
 * Keeps a time value supplied by the caller, anchored to the monotonic elapsed-real-time clock, so
 * later reads advance with elapsed time rather than with the device's wall clock. Before
 * initInternetTime is called, or after reset, reads fall back to TimeUtils.getCurDateLong.
 */
package ak.im.utils;

import android.os.SystemClock;

public class TimeRecorder {


    public static TimeRecorder getInstance() {
        if (instance == null) instance = new TimeRecorder();
        return instance;
    }
    private TimeRecorder(){}
    private static TimeRecorder instance;
    private long internetTime=0L;
    private long processTime=0L;

    public long getInternetTime(){
        return internetTime;
    }


    public long getProcessTime() {
        return processTime;
    }

    /**
     * Example: initialised with 1,000,000 at an elapsed time of 5,000 returns 1,003,000 at an
     * elapsed time of 8,000. This assumes internetTime is in milliseconds, like elapsedRealtime.
     */
    public long getRightTime(){
        if(internetTime>0&&processTime>0){
            long processNow=SystemClock.elapsedRealtime();
            long processDur=processNow - processTime;
            return internetTime + processDur;
        }
        return TimeUtils.getCurDateLong();
    }

    public void initInternetTime(long time){
        this.processTime= SystemClock.elapsedRealtime();
        this.internetTime=time;
        Log.i("TimeRecorder","init internetTime" + internetTime);
        Log.i("TimeRecorder","init processTime" + processTime);
        Log.i("TimeRecorder","this init internetTime" + this.internetTime);
    }


    public boolean isInternetTimeRight() {
        return 0L < internetTime;
    }

    public void reset() {
        internetTime=0L;
        processTime=0L;
    }
}
