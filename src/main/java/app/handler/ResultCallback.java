/*
 * Callback interface that reports a single boolean outcome through onResult.
 */
package app.handler;

public interface ResultCallback {
    void onResult(boolean result);
}
