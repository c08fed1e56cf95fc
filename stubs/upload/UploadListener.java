/*
 * Stand-in for the result callback of the old Qiniu upload SDK (not served): the upload's
 * progress, then either the storage server's JSON answer or the failure (null when the caller
 * gives up on its own).
 */
package upload;

import org.json.JSONObject;

public interface UploadListener {
    void onProcess(long current, long total);

    void onSuccess(JSONObject response);

    void onFailure(Exception ex);
}
