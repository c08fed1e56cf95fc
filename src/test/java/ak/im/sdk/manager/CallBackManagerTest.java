/*
 * Checks that notifyNetChanged reaches every registered listener even when each one unregisters
 * itself from inside onChange, so the list changes while it is being walked.
 */
package ak.im.sdk.manager;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import ak.im.listener2.ChangeListener;

public class CallBackManagerTest {

    /** Listeners that unregister themselves when told of a network change are all still told. */
    @Test
    public void listenersUnregisteringInOnChangeAreAllNotified() {
        CallBackManager manager = new CallBackManager();
        AtomicInteger notified = new AtomicInteger();
        for (int i = 0; i < 2; i++) {
            manager.registerNetChangedCallBack(new ChangeListener() {
                @Override
                public void onChange() {
                    notified.incrementAndGet();
                    // This call runs while notifyNetChanged is still iterating; both listeners
                    // must still be counted.
                    manager.unregisterNetChangedCallBack(this);
                }
            });
        }

        manager.notifyNetChanged();

        assertEquals(2, notified.get());
    }
}
