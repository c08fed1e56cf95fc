/*
 * Holds at most one MediaPlayer at a time. ring releases any current player through stopRing, then
 * builds, prepares and starts a new looping one, and stores it only once it has started. Both
 * methods lock the instance, so a ring and a stop from different threads can't interleave on the
 * shared player field.
 */
package ak.im.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * Rings for an incoming call: plays the ringtone at the uri in a loop, on the ringtone stream,
 * until stopRing. A new ring replaces one still playing.
 */
public class Ringer {
    private static final String TAG = "Ringer";

    private final Context context;
    private MediaPlayer player;

    public Ringer(Context context) {
        this.context = context;
    }

    /** Starts ringing with the ringtone at uri; description says who calls, for the log. */
    public synchronized void ring(String description, String uri) {
        // Clearing the old player first means a failed ring below leaves no sound playing and
        // player null.
        stopRing();
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
            mp.setDataSource(context, Uri.parse(uri));
            mp.setLooping(true);
            // prepare loads the uri synchronously, so the caller's thread waits until the data
            // source is ready.
            mp.prepare();
            mp.start();
            player = mp;
            Log.i(TAG, "ring for " + description);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot ring " + uri + ": " + e.getMessage());
            // The half-built player is released here because it was never stored in player, where
            // stopRing could reach it.
            mp.release();
        }
    }

    public synchronized void stopRing() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
                // not started yet
            }
            player.release();
            player = null;
        }
    }
}
