/*
 * Base fragment that plays voice files through one shared MediaPlayer and moves the sound between
 * loudspeaker, earpiece and wired headset while a clip plays. Proximity sensor events choose
 * speaker or earpiece unless a wired headset is on, and headset plug broadcasts switch to the
 * headset or back to the speaker. Each route change pauses the player, changes the AudioManager
 * mode or speakerphone, then restarts playback after a short delay through the shared Handler. The
 * playing flag gates all rerouting. onCreate must run before any playback, since it creates the
 * AudioManager and WakeLock; onDestroy unregisters everything and releases the player.
 */
package ak.im.ui.activity;

import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.WakeLock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;

import app.res.AppContextHolder;

public class BaseFragmentWithAudio extends BaseFragment implements SensorEventListener {
    /**
     * Reused for every clip: playAudioFile resets it before loading a new file, and onDestroy
     * releases it, so it cannot play after the fragment is destroyed.
     */
    private MediaPlayer mPlayer = new MediaPlayer();
    /**
     * Carries the delayed start() calls posted by the routing methods; onDestroy clears its queue
     * so no pending restart reaches the released player.
     */
    private Handler handler = new Handler();
    /**
     * True from the start of playAudioFile until completion, stopAudio, a load failure or
     * onDestroy; the routing methods do nothing while it is false.
     */
    private boolean playing = false;
    /**
     * Voice-call stream volume captured in onCreate and written back by resetReceiverVolume; stays
     * -1 until onCreate runs.
     */
    private int mCurrentVolume = -1;
    private AudioManager audioManager;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    protected WakeLock wakeLock;

    /**
     * Raises the voice-call stream to the music stream's maximum index, not the voice-call
     * maximum, so earpiece playback is loud.
     */
    private void adjustReceiverVolume() {
        if (audioManager == null) {
            Log.w("BaseFragmentWithAudio", "audio manager is null");
            return;
        }
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume, 0);
        Log.d("BaseFragmentWithAudio", "adjustReceiverVolume STREAM_VOICE_CALL  "
                + audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Writes the music stream's current volume back to itself, leaving the music level as it was.
     */
    private void restoreStreamVolume() {
        if (audioManager == null) {
            Log.w("BaseFragmentWithAudio", "audio manager is null");
            return;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 0);
    }

    /**
     * Earpiece route: speakerphone off and communication mode, then restarts playback after 100 ms
     * so the new route applies first.
     */
    private void routeToEarpiece() {
        if (!playing) return;
        mPlayer.pause();
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        adjustReceiverVolume();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPlayer.start();
            }
        }, 100);

    }

    /**
     * Speaker route: speakerphone on and normal mode, with a longer 500 ms delay before playback
     * resumes.
     */
    private void routeToSpeaker() {
        if (!playing) return;
        mPlayer.pause();
        audioManager.setSpeakerphoneOn(true);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        restoreStreamVolume();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPlayer.start();
            }
        }, 500);
    }

    /**
     * Completion callback set by playAudioFile: clears the flag, passes false to muteAudioFocus,
     * restores the saved call volume and drops the screen-off listener.
     */
    private void onPlaybackComplete(MediaPlayer mediaPlayer) {
        playing = false;
        AkeyChatUtils.muteAudioFocus(getActivity(),playing);
        resetReceiverVolume();
        wakeLock.clearScreenOffListener();
    }

    //恢复通话音量
    private void resetReceiverVolume() {
        // Returns early when onCreate has not yet set the AudioManager.
        if (audioManager == null) {
            Log.w("BaseFragmentWithAudio", "audio manager is null");
            return;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mCurrentVolume, 0);
        Log.d("BaseFragmentWithAudio", "resetReceiverVolume  mCurrentVolume: " + mCurrentVolume);
    }
    /**
     * Called on a headset plug event; it only turns the speakerphone off and leaves the audio mode
     * unchanged, then resumes after 500 ms.
     */
    public void audioPlayChangeToHeadset(){
        if (!playing) return;
        mPlayer.pause();
        audioManager.setSpeakerphoneOn(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPlayer.start();
            }
        }, 500);

    }

    /**
     * 播放语音文件
     */
    protected void playAudioFile(String filePath) {
        Log.d("BaseFragmentWithAudio", "play audio file: " + filePath);
        try {
            playing = true;
                AkeyChatUtils.muteAudioFocus(getActivity(),playing);
            // A clip already playing is stopped before the player is reset and loaded with the new
            // file.
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
                wakeLock.clearScreenOffListener();
            }
            wakeLock.clearScreenOffListener();
            mPlayer.reset();
            mPlayer.setDataSource(filePath);
            mPlayer.prepare();
            mPlayer.start();
            // This replaces any listener set through attachCompletionListener, so each new clip
            // ends in onPlaybackComplete.
            mPlayer.setOnCompletionListener(mediaPlayer -> onPlaybackComplete(mediaPlayer));
        } catch (Exception e) {
            // Any failure (bad path, prepare error) is printed; playback simply does not
            // start.
            e.printStackTrace();
            // Flag and focus are reverted, so sensor and headset events stay idle after a failed
            // load.
            playing = false;
            AkeyChatUtils.muteAudioFocus(getActivity(),playing);
        }
    }

    /**
     * Exposes the shared player with a custom completion listener; a later playAudioFile call
     * replaces that listener.
     */
    protected MediaPlayer attachCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mPlayer.setOnCompletionListener(listener);
        return mPlayer;
    }

    /**
     * Unlike the completion path, this does not restore the saved voice-call volume.
     */
    protected void stopAudio() {
        if (mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        playing = false;
        wakeLock.clearScreenOffListener();
        AkeyChatUtils.muteAudioFocus(getActivity(),playing);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Registered on the hosting activity; onDestroy unregisters it through getActivity().
        AkeyChatUtils.registerNewReceiver(getActivity(), headsetReceiver, filter);
        audioManager = (AudioManager) AppContextHolder.get().getSystemService(Context.AUDIO_SERVICE);
        // Captured before any routing raises the call volume, so resetReceiverVolume can return to
        // it.
        mCurrentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        sensorManager = (SensorManager) AppContextHolder.get().getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // The listener stays registered for the whole fragment lifetime, even while nothing plays;
        // the routing methods return early in that case.
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        wakeLock = new WakeLock(context);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Receiver, sensor and queued restarts are removed before release() so no late callback
        // touches the released player.
        getActivity().unregisterReceiver(headsetReceiver);
        resetReceiverVolume();
        sensorManager.unregisterListener(this);
        handler.removeCallbacksAndMessages(null);
        playing = false;
        mPlayer.release();
        wakeLock.destroy();
    }
    /**
     * Plug state 1 moves to the headset and state 0 back to the speaker; an intent without a state
     * extra is ignored.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                if (intent.hasExtra("state")) {
                    int i = intent.getIntExtra("state", 0);
                    if (i == 1) {
                        //有线耳机插入
                        audioPlayChangeToHeadset();
                    } else if (i == 0) {
                        //有线耳机移除
                        routeToSpeaker();
                    }
                }
            }

        }
    };

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A wired headset overrides the proximity sensor.
        if (audioManager.isWiredHeadsetOn()) return;
        // Switches only when the mode differs, so repeated far readings do not pause playback
        // again.
        if (AkeyChatUtils.needSpeakerMode(event, proximitySensor.getMaximumRange())) {
            //需要使用speaker播放，如果当前使用听筒播放，则切换到speaker
            if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
                routeToSpeaker();
                return;
            }
            return;
        }

        //需要使用听筒播放。如果当前使用的speaker播放则将其切换为听筒
        if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
            routeToEarpiece();
            return;
        }


    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
