/*
 * Wraps one lazily built SoundPool and a map from caller-chosen names to its sound ids. load
 * builds the pool on first use and records the id SoundPool returns. play looks the name up and
 * starts that id. release frees the pool and forgets every name, so sounds must then be loaded
 * again. Audio attributes are fixed when the pool is built, so setRingtoneType must come before
 * the first load.
 */
package ak.im.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Plays short sounds from raw resources, each loaded once under a name. The pool plays at most
 * maxStreams sounds at the same time on the given audio stream; a ringtone type, when set, is
 * used as the sounds' audio usage instead.
 */
public class RingtonePlayer {
    private static final String TAG = "RingtonePlayer";
    private final int maxStreams;
    private final int streamType;
    /**
     * -1 means no ringtone type; any value of 0 or more is passed to setUsage instead of the
     * legacy stream type.
     */
    private int ringtoneType = -1;
    private SoundPool soundPool;
    private final HashMap<String, Integer> sounds = new HashMap<>();

    public RingtonePlayer(int maxStreams, int streamType) {
        this.maxStreams = maxStreams;
        this.streamType = streamType;
    }

    public RingtonePlayer setRingtoneType(int ringtoneType) {
        this.ringtoneType = ringtoneType;
        return this;
    }

    private SoundPool pool() {
        if (soundPool == null) {
            AudioAttributes.Builder attributes = new AudioAttributes.Builder();
            if (ringtoneType >= 0) {
                attributes.setUsage(ringtoneType);
            } else {
                attributes.setLegacyStreamType(streamType);
            }
            soundPool = new SoundPool.Builder().setMaxStreams(maxStreams).setAudioAttributes(attributes.build()).build();
        }
        return soundPool;
    }

    /** Loads the raw resource under name; a later load under the same name replaces it. */
    public RingtonePlayer load(Context context, String name, int rawResId) {
        if (context == null) {
            Log.w(TAG, "no context to load " + name);
            return this;
        }
        // SoundPool loads in the background, so a play called right after this may find the sound
        // not yet ready; 1 is passed as the load priority.
        sounds.put(name, pool().load(context, rawResId, 1));
        return this;
    }

    /** Plays the sound loaded under name, once or looping until the pool is released. */
    public void play(String name, boolean loop) {
        Integer soundId = sounds.get(name);
        if (soundId == null || soundPool == null) {
            Log.w(TAG, "no sound loaded as " + name);
            return;
        }
        // Full volume on both channels, priority 1 and normal rate; a loop count of -1 repeats
        // without end and 0 plays once.
        soundPool.play(soundId, 1f, 1f, 1, loop ? -1 : 0, 1f);
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        sounds.clear();
    }
}
