/*
 * Receives each expired item together with the queue of delays still being handled.
 */
package ak.im.utils;

import java.util.concurrent.DelayQueue;

/**
 * Called by a StanzaDelayCache for each item whose delay has expired.
 */
public interface ExpiryCallback {
    void doCallback(DelayedItem item, DelayQueue<DelayedItem> handlingDelays);
}
