/*
 * Owns one single-thread executor, made by initilize and dropped by destroy. All three methods are
 * synchronized, so adding and destroying do not race over the executor field. Tasks run in the
 * order they were added, and an exception from one is logged without stopping the next.
 */
package ak.worker;

import ak.im.utils.Log;

import app.handler.ExecutableTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A worker of its own: one named thread that runs the tasks added to it, one after another (the
 * SMS code countdowns of the phone screens, the emoticon downloads). destroy() stops it, and a
 * task still waiting or running is interrupted.
 */
public class SmsCodeSender {
    private static final String TAG = "SmsCodeSender";
    private ExecutorService executor;
    private String name;

    public synchronized void initilize(String name) {
        this.name = name;
        // A second initilize while the executor exists keeps the old thread and its name; only the
        // name used in the logs changes.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(r -> new Thread(r, name));
        }
    }

    public synchronized void addHandler(ExecutableTask task) {
        if (executor == null) {
            // A task added before initilize or after destroy is logged and dropped, not kept for
            // later.
            Log.w(TAG, "worker " + name + " not initialized or destroyed, drop task " + task);
            return;
        }
        executor.execute(() -> {
            try {
                task.execute();
            } catch (Exception e) {
                Log.e(TAG, "task " + task + " failed: " + e.getMessage());
            }
        });
    }

    public synchronized void destroy() {
        if (executor != null) {
            // shutdownNow discards the queued tasks without running them and interrupts the
            // running one. A later initilize starts a fresh thread.
            executor.shutdownNow();
            executor = null;
        }
    }
}
