/*
 * Callbacks for a countdown: each tick's remaining time, cancellation, and end.
 */
package app.handler;

public interface CountdownListener {
    void onTick(int time);

    void onCancel();

    void onEnd();
}
