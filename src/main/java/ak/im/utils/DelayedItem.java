/*
 * Wraps a PacketRecord with an expiry time so it can wait in a delay-based queue from
 * java.util.concurrent. Expiry is measured with System.nanoTime relative to class load, and items
 * are ordered by expiry time. A global insertion sequence number breaks ties, so items with equal
 * expiry keep first-in, first-out order.
 */
package ak.im.utils;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class DelayedItem implements Delayed
{
	private static final long startNanos = System.nanoTime(); //类加载时的时间
	final static long elapsedNanos() { return System.nanoTime() - startNanos; }
	private final static AtomicLong sequenceCounter = new AtomicLong(0);
	private final PacketRecord task;
	private final long expireNanos;
	private final long sequenceNumber; //序列号代表放在队列中的顺序

	public DelayedItem(PacketRecord task, long duration) {
		// Duration must be in nanoseconds because it is added to the elapsed-nanosecond offset.
		// For example, 5_000_000_000 expires five seconds from now.
		this.expireNanos = elapsedNanos() + duration;
		this.task = task;
		sequenceNumber = sequenceCounter.getAndIncrement();
	}

	@Override
	public long getDelay(TimeUnit unit) {
		return unit.convert(expireNanos - elapsedNanos(), TimeUnit.NANOSECONDS);
	}

	public PacketRecord getItem() {
		return task;
	}

	@Override
	public int compareTo(Delayed other) {
		if (other == this) {
			return 0;
		}
		if (other instanceof DelayedItem) {
			DelayedItem x = (DelayedItem) other;
			long diff = expireNanos - x.expireNanos;
			if (diff < 0) {
				return -1;
			} else if (diff > 0) {
				return 1;
			} else if (sequenceNumber < x.sequenceNumber) {
				return -1;
			} else {
				return 1;
			}
		}
		// Other Delayed types are compared by their remaining delay, which each reads at a
		// slightly different instant.
		long diff = getDelay(TimeUnit.NANOSECONDS) - other.getDelay(TimeUnit.NANOSECONDS);
		return diff != 0 ? diff < 0 ? -1 : 1 : 0;
	}
}
