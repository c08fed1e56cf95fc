/*
 * Lets threads wait for and wake one another through one ReentrantLock and its Condition. Each
 * method takes the lock, acts on the condition and releases the lock in finally. A signal sent
 * while no thread is waiting is not remembered, and callers have no predicate to recheck. A waiter
 * can also return on timeout, interruption or a spurious wakeup.
 */
package ak.im.utils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 对线程操作的锁类
 */
public class ThreadMechanism {
    private Lock lock;
    private Condition condition;

    public ThreadMechanism() {
        lock = new ReentrantLock();
        condition = lock.newCondition();
    }

    /**
     * 唤醒所有等待线程
     */
    public void notifyAllThread() {
        lock.lock();
        try {
            condition.signalAll();
        } catch (Exception e) {
            Log.e("ThreadMechanism", "" + e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    /**
     * 唤醒单个等待线程
     */
    public void notifyThread() {
        lock.lock();
        try {
            condition.signal();
        } catch (Exception e) {
            Log.e("ThreadMechanism", "" + e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    /**
     * 线程等待
     *
     * @param timeoutMills 等待最大时间
     */
    public void threadWait(long timeoutMills) {
        lock.lock();
        try {
            // Interruption arrives as InterruptedException, which is only logged. The method
            // returns normally in every case.
            condition.await(timeoutMills, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Log.e("ThreadMechanism", "" + e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    /**
     * 线程等待
     */
    public void threadWait(){
        lock.lock();
        try{
            // Blocks with no time limit until a signal or an interruption.
            condition.await();
        }catch (Exception e){
            Log.e("ThreadMechanism",""+e.getMessage());
        }finally {
            lock.unlock();
        }
    }
}
