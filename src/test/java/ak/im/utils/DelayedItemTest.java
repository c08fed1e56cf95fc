/*
 * Checks how DelayedItem orders itself in a DelayQueue. Items leave as their delays expire,
 * earliest first, and items with the same expiry leave in the order they were put.
 */
package ak.im.utils;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DelayedItemTest {

    /** Stanzas waiting for a receipt time out in expiry order; equal expiries keep their order. */
    @Test
    public void timedOutStanzasLeaveInExpiryThenInsertionOrder() throws Exception {
        DelayQueue<DelayedItem> queue = new DelayQueue<>();
        // The delay is given in nanoseconds, one second here.
        queue.put(new DelayedItem(new PacketRecord("late", null), TimeUnit.MILLISECONDS.toNanos(1000)));
        queue.put(new DelayedItem(new PacketRecord("first", null), 0));
        // Both zero-delay items expire at once, so insertion order must break the tie between
        // them.
        queue.put(new DelayedItem(new PacketRecord("second", null), 0));
        assertEquals("first", queue.take().getItem().getId());
        assertEquals("second", queue.take().getItem().getId());
        // poll does not wait, so the unexpired item is not yet available; take then blocks about a
        // second until it expires.
        assertEquals(null, queue.poll());
        assertEquals("late", queue.take().getItem().getId());
    }
}
