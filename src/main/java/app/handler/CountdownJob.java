/*
 * Blocks the calling thread one second per step, reporting each tick and then the end to its
 * listener.
 */
package app.handler;

public class CountdownJob implements ExecutableTask {
    private final int seconds;
    private final CountdownListener listener;

    public CountdownJob(int seconds, CountdownListener listener) {
        this.seconds = seconds;
        this.listener = listener;
    }

    @Override
    public void execute() {
        try {
            for (int i = seconds; i > 0; i--) {
                Thread.sleep(1000);
                // With seconds 3, onTick gets 2, then 1, then 0, and then onEnd runs.
                listener.onTick(i - 1);
            }

            listener.onEnd();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
