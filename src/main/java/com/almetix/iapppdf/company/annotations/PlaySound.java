/*
 * Plays sound in two ways. A MediaPlayer passed to the first constructor plays files and supports
 * pause, resume and stop, while the no-argument constructor builds a streaming AudioTrack that
 * only play(byte[]) uses. The file methods call the MediaPlayer directly, so they need the first
 * constructor; pause, continuePlay and stop share the paused flag and the saved position.
 */
package com.almetix.iapppdf.company.annotations;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class PlaySound {
    private static final String TAG = 
    		"PlaySound";
	private MediaPlayer mediaPlayer = null;  
    private AudioTrack audioTrack = null;
    private int bufferSize;
    private Boolean paused = false;
    private int duration = 0;
    private int position = 0;
    public PlaySound(MediaPlayer mediaPlayer){
        this.mediaPlayer = mediaPlayer;
    }

    public PlaySound(){
    	bufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
    	// The track streams 16-bit stereo PCM at 22050 Hz, so play(byte[]) expects data in that
    	// layout.
    	audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, 
                AudioFormat.CHANNEL_OUT_STEREO,  AudioFormat.ENCODING_PCM_16BIT , bufferSize,   
                AudioTrack.MODE_STREAM);
    }

    public boolean play(String filePath){

        	// Returns false when the file is missing or any setup step throws. Because prepare
        	// runs synchronously, start can follow at once, and the duration is read in
        	// milliseconds.
        	if(new File(filePath).exists()){
        		 mediaPlayer.reset();
        		try {
        			mediaPlayer.setDataSource(filePath);
        			mediaPlayer.prepare();
        		
        			mediaPlayer.start();
        			duration =  mediaPlayer.getDuration();
        			return true;
        			
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "IllegalArgumentException==" + e.toString());
                    return false;
                }catch (SecurityException e) {
                	Log.e(TAG, "SecurityException==" + e.toString());
                	return false;
                } catch (IllegalStateException e) {
                	Log.e(TAG, "IllegalStateException==" + e.toString());
                	return false;
                } catch (IOException e) {
                	Log.e(TAG, "IOException==" + e.toString());
                	return false;
                }
        	}
        	return false;
    }
    /**
     * Listener for asynchronous preparation: it starts playback and clears paused.
     */
    public class playlistener implements MediaPlayer.OnPreparedListener{

        @Override
        public void onPrepared(MediaPlayer mp) {
            mediaPlayer.start();
            paused = false;
        }  
    }   
    public int getTotalTime(){
    	// The result is in whole seconds, truncated: 65300 ms gives 65.
    	return duration/1000;
    }
    public int getPosition(){
    	// The position is read only while playing, so after a pause the value saved at that point
    	// is kept.
    	if(mediaPlayer.isPlaying()){
    		position = mediaPlayer.getCurrentPosition();
    	}
    	return position;
    }
    /**
     * Toggles playback: a paused player is restarted; otherwise the position is saved and playback
     * paused. paused becomes true even if nothing was playing, and the new paused state is
     * returned.
     */
    public Boolean pause(){   	
		if (mediaPlayer != null){
			if(paused){
				mediaPlayer.start(); 
				paused = false;
			}
			else{
				// 先判断是否正在播放  
				boolean bIsPlaying = mediaPlayer.isPlaying();
				Log.d("Tester" , "mediaPlayer.isPlaying() : " + bIsPlaying);
				if(bIsPlaying){
					Log.d("Tester" , "pauseSound1");
					//得到当前播放位置
					position = mediaPlayer.getCurrentPosition();
                    //执行暂停动作
					mediaPlayer.pause();
				}
				paused = true;
			}
			
			return paused;
		}
		return false;

	}
    public void continuePlay(){
    	if(mediaPlayer !=null){
    		// 跳转到暂停时的位置
    		mediaPlayer.seekTo(position);
            Log.d("bb", "position="+position);
            //执行播放动作
    		mediaPlayer.start();
    		paused = false;
    	}
    	
    }
    public void stop(){
    	if(mediaPlayer !=null){
    		//停止播放
    		mediaPlayer.stop();
    		// A released MediaPlayer cannot be used again, so this instance cannot play files
    		// after stop.
    		mediaPlayer.release();
    		paused = false;
    	}
    }
	public boolean play(byte[] btr) {
		if(audioTrack!=null){
			// The whole buffer is written in one call after the track starts.
			audioTrack.play();
			audioTrack.write(btr, 0, btr.length); 
			return true;
		}
		
		return false;
	}   
}
