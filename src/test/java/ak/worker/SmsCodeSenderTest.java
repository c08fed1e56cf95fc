package ak.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.handler.CountdownJob;
import app.handler.CountdownListener;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SmsCodeSenderTest {

    private static CountdownListener recorder(List<String> calls, CountDownLatch ended) {
        return new CountdownListener() {
            @Override
            public void onTick(int time) {
                calls.add("tick " + time);
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }

            @Override
            public void onEnd() {
                calls.add("end");
                ended.countDown();
            }
        };
    }

    /** The SMS code countdown of the phone binding runs on the worker; leaving the screen
     *  (destroy) stops a running countdown before its end. */
    @Test
    public void countdownRunsToItsEndAndDestroyStopsTheNext() throws Exception {
        SmsCodeSender worker = new SmsCodeSender();
        worker.initilize("sms send worker for bind phone");
        List<String> first = new CopyOnWriteArrayList<>();
        CountDownLatch firstEnded = new CountDownLatch(1);
        List<String> second = new CopyOnWriteArrayList<>();
        CountDownLatch secondEnded = new CountDownLatch(1);

        worker.addHandler(new CountdownJob(1, recorder(first, firstEnded)));
        worker.addHandler(new CountdownJob(30, recorder(second, secondEnded)));
        assertTrue(firstEnded.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("tick 0", "end"), first);

        worker.destroy();
        Thread.sleep(1500);
        assertEquals(1, secondEnded.getCount());
        assertTrue(!second.contains("end"));
    }
}
