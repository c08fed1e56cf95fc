/*
 * Receives upload progress, per-file success with label and key, or failure.
 */
package app.handler;

public interface UploadCallback {
    void onFailure(Exception e);

    void onProcess(long current, long total);

    void onSuccess(String name, String key);
}
