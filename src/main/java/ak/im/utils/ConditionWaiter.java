/*
 * Pairs a timed wait with a wake-up on the same lock and condition, so one thread can block for a
 * device's reply while another releases it when the reply arrives.
 */
package ak.im.utils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * A thread waits on a condition (for a device's answer) until another thread signals it or the
 * time runs out.
 */
public class ConditionWaiter {

    /** Waits at most {@code millis}; true when signalled in time. */
    public static boolean waitThread(Lock lock, Condition condition, long millis) {
        lock.lock();
        try {
            // await gives up the lock while waiting and takes it back before returning. A signal
            // sent before this point is missed, so the wait runs out and yields false.
            return condition.await(millis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up still see it.
            Thread.currentThread().interrupt();
            return false;
        } finally {
            lock.unlock();
        }
    }

    /** Wakes the threads waiting on the condition. */
    public static void notifyThread(Lock lock, Condition condition) {
        lock.lock();
        try {
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }
}
