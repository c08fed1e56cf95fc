/*
 * Records sound in two independent ways. start(path), pause, start() and stop drive a
 * MediaRecorder that writes AMR to a file, and getAmplitude reads its level. startRecord and
 * stopRecord drive an AudioRecord that a worker thread reads into an in-memory PCM buffer, which
 * getRawData returns, and getAmplitudeEMA gives a level from the last read. The worker reports its
 * outcome to the handler by message what. The volatile recording flag and the lock on this
 * instance coordinate stopRecord with the worker.
 */
package com.almetix.iapppdf.company.annotations;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class RecordSound {
    public static int bitSample = 16;
    public static int channels = 2;
    private static String outputPath = "";
    private static String lastPath = "";
    private static final double emaAlpha = 0.6;
    /**
     * Sample rate that initRecorder uses for the AudioRecord path.
     */
    public static int sampleRateInHz = 22050;
    private final String TAG;
    private MediaRecorder mediaRecorder  = null;
	private double amplitudeEma = 0;  
    private int audioSource = MediaRecorder.AudioSource.MIC;      // 录音的声音来源
    private int channelConfig = AudioFormat.CHANNEL_IN_STEREO;   // 录音的通道
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;   // 录音的格式
    private int bufferSize = 0;               // 缓冲区字节大小
    private AudioRecord audioRecord;
    private volatile boolean recording = false;        // is recording
    /**
     * Set only after the read loop ends; it is null before and during a recording, and after a
     * read error.
     */
    private byte[] rawData = null;
    /**
     * Receives the status messages of both paths; obj carries text for what 7, 9 and 10.
     */
    private Handler handler;


    public RecordSound(Handler handler) {
        this.TAG = "RecordSound";
        this.handler = handler;
    }
    public double getAmplitude(){  
        if (mediaRecorder != null){
            // getMaxAmplitude gives the peak since its previous call, scaled by 1/2700, so a peak
            // of 5400 returns 2.0; the result is 0 when no recorder exists.
            return mediaRecorder.getMaxAmplitude() / 2700.0;
        }    
        else
            return 0;    
    }
    
    public double getAmplitudeEMA() {  
        return amplitudeEma;
    }  
    
    public byte[] getRawData(){
    	return rawData;
    }

    public void pause() {
        if (mediaRecorder != null){
            // pause and resume exist from Android 7.0 on; before that a pause stops the recording.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mediaRecorder.pause();
            } else {
                mediaRecorder.stop();
            }
        }
    }

    public void start(String path) {
    	// An existing recorder is reused. When prepare or start fails the recorder is released
    	// and the handler gets what 9 with the exception's text, as for startRecord.
    	if (mediaRecorder == null){
    		mediaRecorder = new MediaRecorder();
        }
        // The source, output format, encoder and file are set in the order MediaRecorder requires
        // before prepare.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(path);
        try {  
        	mediaRecorder.prepare();  
        	mediaRecorder.start();
            Log.d("bb", "startstart");
            amplitudeEma = 0;
        } catch (IllegalStateException | IOException e) {
            mediaRecorder.release();
            mediaRecorder = null;
            handler.sendMessage(handler.obtainMessage(9, e.toString()));
        }
    }


    public void startRecord(String path)
    {
    	amplitudeEma = 0;
    	outputPath = path;
        // A new AudioRecord is built for every recording; the worker thread starts it and releases
        // it when done.
        initRecorder();
        if (audioRecord != null){
            recording = true;
            new Thread(new RecordingTask()).start();
        }
    }

    public void stop(){     
        if (mediaRecorder != null){  
            Log.d("bb", "start stop");
            try {
                // stop throws a RuntimeException when nothing valid was recorded; it is caught so
                // that release still runs.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.e(TAG, e.toString());
            }
        	mediaRecorder.release();   
        	mediaRecorder = null;  
        }  
    }

    public void stopRecord(){
        // This is the same lock the worker takes before releasing, so audioRecord cannot be set to
        // null between the check and stop.
        synchronized (this) {
            if (audioRecord != null)
            {
                // Clearing the flag ends the read loop in readAudioData.
                // The worker thread releases the recorder once it leaves the loop.
                recording = false;
                audioRecord.stop();
            }
        }
    }

    class RecordingTask implements Runnable
    {
        //读取数据
        public void run() {
            try {  
                audioRecord.startRecording();
                // A recorder still stopped after startRecording means recording could not start,
                // reported as what 7. A normal run reports what 8 after the loop ends, and any
                // exception reports what 9 with its text.
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED)
                {
                    //录音停止
                    Message msg = new Message();
                    msg.obj = "录音停止，可能未开启录音权限或设备被占用";
                    msg.what = 7;
                    handler.sendMessage(msg);
                }
                else if (audioRecord.getRecordingState() == AudioRecord.STATE_UNINITIALIZED)
                {
                    //初始化录音失败
                    Message msg = new Message();
                    msg.what = 10;
                    msg.obj = "初始化失败";
                    handler.sendMessage(msg);
                }
                else
                {
                    readAudioData();
                    //录音完毕
                    Message msg = new Message();
                    msg.what = 8;
                    handler.sendMessage(msg);
                }

            }
            catch(Exception e)
            {
                //系统录音错误发送错误信息
                Message msg = new Message();
                msg.what = 9;
                msg.obj = e.toString();
                handler.sendMessage(msg);
            }
            finally
            {
                // The release happens under the same lock as stopRecord, however run ends.
                synchronized (RecordSound.this) {
                    if (audioRecord != null) {
                        audioRecord.release();
                        audioRecord = null;
                    }
                }
            }

        }
    }

    //音频读取线程
    private void readAudioData() {
        byte[] buffer = new byte[bufferSize];
        // Cleared first so that getRawData returns no stale data from a previous recording.
        rawData = null;
        try {  
            ByteArrayOutputStream os = new ByteArrayOutputStream(4096);
            while (recording) {
                int read = audioRecord.read(buffer, 0, bufferSize);
                int sum = 0;
                // Sums the squares of every byte in the buffer, not just the bytes read. For
                // example, a sum of 68800 over 100 bytes read gives 68800/100/344 = 2, which the
                // shift right halves to 1.
                for (int i = 0; i < buffer.length; i++) {
                    sum += buffer[i] * buffer[i];
                }
                amplitudeEma = Math.abs((int) ((float) sum / read / 344.0F)) >> 1;
                if (read > 0) {
                    os.write(buffer,0,read);
                }
                
            }
            // The collected bytes become rawData only after stopRecord clears the flag; an
            // IOException leaves rawData null.
            os.close();
            rawData = os.toByteArray();
        } catch (IOException ioe) {
            Log.e(TAG, ioe.toString());
        }
    }

    /**
     *
     * 初始化录音机
     */
    private void initRecorder() {
        // Minimum buffer for 22050 Hz stereo 16-bit input; each read asks for exactly this many
        // bytes.
        bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz,channelConfig,  audioFormat);
        audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSize);
    }


	public void start() {
		 // Resumes a paused MediaRecorder on Android 7.0 and later; on older versions pause
		 // already stopped it, so nothing happens here.
		 if (mediaRecorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
	            mediaRecorder.resume();
	     }
	}

   
}
