/*
 * Records microphone audio to an MPEG-4/AAC file through one MediaRecorder and reports its peak
 * amplitude. A lock-guarded status lets a touch-up call stopBeforeStating while start is still
 * preparing; start checks the status before and after recorder.start and tears the recording down
 * if it was marked stopped. stop releases the recorder and returns to FREE, and start first
 * releases any recorder left from an earlier run.
 */
package ak.im.utils;

import android.media.MediaRecorder;

import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SoundMeter {
    private static final String TAG = "SoundMeter";
    public enum SoundMeterStatus{
        FREE,BEFORE_PREPARE,IS_STARTING,IS_STOPPED
    }
    private MediaRecorder recorder = null;
    private SoundMeterStatus status = SoundMeterStatus.FREE;
    private Lock lock = new ReentrantLock();
    public double getAmplitude() {
        double rst =0;
        try {
            if (recorder != null) {
                // getMaxAmplitude gives the peak since the previous call, 0 to 32767, so the
                // result runs from 0 to about 12.1; a peak of 5400 gives 2.0.
                rst =  (recorder.getMaxAmplitude() / 2700.0);
                Log.d(TAG, "getAmplitude()= --- "+rst);
                return rst;
            } else {
                return 0;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e(TAG,"IllegalStateException");
            return 0;
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG,"Exception");
        }
        return rst;

    }

    public boolean isRecordStarting(){
        return isInStatus(SoundMeterStatus.IS_STARTING);
    }

    /**
     * With no recorder this reports false for every status, and setStatus does nothing, so status
     * changes only count while a recorder exists.
     */
    private boolean isInStatus(SoundMeterStatus st){
        boolean rst = false;
        if (recorder!=null) {
            lock.lock();
            if (status == st){
                rst = true;
            }
            lock.unlock();
        }
        return rst;
    }

    private void setStatus(SoundMeterStatus st){
        if (recorder!=null) {
            lock.lock();
            status = st;
            lock.unlock();
        }
    }

    /**
     * @return 0 on success, 1 create error, 2 no sdcard space, 3 start failed, 4 illegal state
     */
    public int start(String filePath) {
        int rst = 1;
        if (recorder!=null){
            try { recorder.stop(); } catch (Exception e) { e.printStackTrace(); }
            recorder.release();
            recorder = null;
        }

        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(filePath);

            // Set only after the recorder is assigned, because setStatus ignores calls while
            // recorder is null.
            setStatus(SoundMeterStatus.BEFORE_PREPARE);
            recorder.prepare();
            if (isInStatus(SoundMeterStatus.BEFORE_PREPARE)){
                MediaRecorder record = recorder;
                record.start();
                // A stopBeforeStating call during start leaves IS_STOPPED here; moving to
                // IS_STARTING lets stop call recorder.stop before releasing. A call before start
                // instead reaches the else branch, where stop releases the never-started recorder.
                if (!isInStatus(SoundMeterStatus.BEFORE_PREPARE)) {
                    Log.d(TAG,"oldstatus changed to free because of touch up");
                    recorder = record;
                    setStatus(SoundMeterStatus.IS_STARTING);
                    stop();
                }else {
                    setStatus(SoundMeterStatus.IS_STARTING);
                }
            } else{
                Log.d(TAG,"status changed to free because of touch up");
                stop();
            }
            // 0 is returned even when a touch-up cancelled the recording; an IOException gives 2
            // when the sdcard check fails and 1 otherwise.
            rst = 0;
        } catch (IllegalStateException e) {
            Log.w(TAG,"encounter  illegal state exception in SoundMeter.start"+e.getMessage());
            rst = 4;
        } catch (IOException e) {
            Log.w(TAG,"encounter  io exception in SoundMeter.start,"+e.getMessage());
            if (!FileUtil.checkSdcardCapability()) {
                rst = 2;
            }else {
                rst = 1;
            }
        } catch (Exception ee) {
            ee.printStackTrace();
            Log.w(TAG,"encounter recorder excp in recorder.start"+ee.getMessage());
            rst = 3;
        }
        return rst;
    }

    /**
     * Stops the recorder only while recording, releases it once marked stopped, and always ends
     * with status FREE and no recorder; FREE is set before recorder is cleared because setStatus
     * needs a recorder.
     */
    public void stop() {
        if (recorder != null) {
            try {
                if (isInStatus(SoundMeterStatus.IS_STARTING)) {
                    try { recorder.stop(); } catch (RuntimeException e) { e.printStackTrace(); }
                    setStatus(SoundMeterStatus.IS_STOPPED);
                }
                if (isInStatus(SoundMeterStatus.IS_STOPPED)) {
                    recorder.release();
                    setStatus(SoundMeterStatus.FREE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            setStatus(SoundMeterStatus.FREE);
            recorder = null;
        }
    }

    /**
     * touch up before audio is starting.
     * @return true if the recording had not started yet and is now marked stopped
     */
    public boolean stopBeforeStating() {
        // Returns false when no recorder exists yet or recording already started; otherwise marks
        // IS_STOPPED so start cancels the recording.
        boolean rst = false;
        if (recorder!=null) {
            lock.lock();
            if (SoundMeterStatus.IS_STARTING != status){
                status = SoundMeterStatus.IS_STOPPED;
                rst = true;
            }
            lock.unlock();
        }
        return rst;
    }
}
