package ak.worker;

import app.handler.ExecutableTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A worker of its own: one named thread runs the handlers added to it, one after the other (the
 * countdown of an SMS code, a download, ...). destroy() interrupts the running handler and drops
 * the waiting ones.
 */
public class SmsCodeSender {
    private ExecutorService executor;

    public synchronized void initilize(String name) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(r -> new Thread(r, name));
        }
    }

    public synchronized void addHandler(ExecutableTask handler) {
        if (executor == null) {
            // not initialized, or destroyed: the handler is dropped
            return;
        }
        executor.execute(() -> {
            try {
                handler.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public synchronized void destroy() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
