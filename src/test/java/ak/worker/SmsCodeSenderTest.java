/*
 * Runs a one-tick countdown job on an SmsCodeSender, waits on a latch for its end, then checks
 * that a job added after destroy never reaches the listener. The listener's records are the only
 * output. They are kept in a thread-safe list, and the latch is awaited because the job runs
 * asynchronously.
 */
package ak.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.handler.CountdownJob;
import app.handler.CountdownListener;

/** The SMS code screens' worker runs their resend countdown, and drops tasks once destroyed. */
@RunWith(RobolectricTestRunner.class)
public class SmsCodeSenderTest {

    @Test
    public void runsCountdownThenDropsTasksAfterDestroy() throws Exception {
        SmsCodeSender worker = new SmsCodeSender();
        // The worker is initialized with a label before any job is added.
        worker.initilize("sms send worker for bind phone");
        List<String> seen = new CopyOnWriteArrayList<>();
        CountDownLatch ended = new CountDownLatch(1);
        CountdownListener listener = new CountdownListener() {
            @Override
            public void onTick(int tick) {
                seen.add("tick " + tick);
            }

            @Override
            public void onEnd() {
                seen.add("end");
                ended.countDown();
            }

            @Override
            public void onCancel() {
                seen.add("cancel");
            }
        };
        // A count of 1 gives a single tick, numbered 0, followed by the end.
        worker.addHandler(new CountdownJob(1, listener));
        assertTrue(ended.await(5, TimeUnit.SECONDS));
        // No cancel is recorded: a countdown that runs out ends rather than cancels.
        assertEquals(List.of("tick 0", "end"), seen);

        worker.destroy();
        worker.addHandler(new CountdownJob(0, listener));
        // Gives a live worker enough time to run the job, so a missing call reflects the destroy.
        Thread.sleep(100);
        // The list still holds only the tick and the end from the first job.
        assertEquals(2, seen.size());
    }
}
