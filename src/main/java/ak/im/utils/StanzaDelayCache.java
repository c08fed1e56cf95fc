/*
 * Each instance starts its own daemon thread in the constructor. That thread loops on the
 * DelayQueue's blocking take and passes every expired item, with the queue itself, to the
 * callback. put wraps the key as text and the value in a record and enqueues it with its timeout
 * in nanoseconds. The thread stops only when it is interrupted.
 */
package ak.im.utils;

import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;

/**
 * Keeps stanzas for a time: each one put is handed to the callback, on the cache's own daemon
 * thread, once its timeout has passed.
 */
public class StanzaDelayCache<K, V> {
    private static final String TAG = "StanzaDelayCache";
    private final DelayQueue<DelayedItem> entries = new DelayQueue<>();
    private final ExpiryCallback callback;

    public StanzaDelayCache(ExpiryCallback callback) {
        this.callback = callback;
        Thread cleaner = new Thread(this::drainExpired, "stanza-delay-cache");
        cleaner.setDaemon(true);
        cleaner.start();
    }

    private void drainExpired() {
        try {
            for (;;) {
                DelayedItem item = entries.take();
                try {
                    callback.doCallback(item, entries);
                } catch (Exception e) {
                    // A failing callback is logged and the loop goes on, so one bad item doesn't
                    // stop expiry for the rest.
                    Log.w(TAG, "expiry callback failed:" + e.getMessage());
                }
            }
        } catch (InterruptedException e) {
            Log.w(TAG, "cache thread stopped");
        }
    }

    /** Keeps {@code value} under {@code key} for {@code timeout} units. */
    public void put(K key, Object value, long timeout, TimeUnit unit) {
        // A null key becomes "null"; a timeout of 5 SECONDS converts to 5000000000 nanoseconds.
        entries.put(new DelayedItem(new PacketRecord(String.valueOf(key), value), TimeUnit.NANOSECONDS.convert(timeout, unit)));
    }
}
