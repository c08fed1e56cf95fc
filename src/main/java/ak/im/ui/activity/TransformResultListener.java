/*
 * Reports how a transform started by TransformTask ended. Success with retries left calls the
 * activity's recoverSingleTransform again. Once no retries are left, success refreshes session
 * data and shows a toast on the UI thread. Failure shows a failure toast there too.
 */
package ak.im.ui.activity;

import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;

import app.forward.TransformCallback;
import app.res.StringIds;

class TransformResultListener implements TransformCallback
{
    private final TransformTask task;

    @Override
    public void onFailed() {
        Log.debug("MainActivity", "lwxt onFailed");
        task.activity.runOnUiThread(this::showFailedToast);
    }

    private void showFailedToast() {
     task.activity.getIBaseActivity().showToast(LocalizedStringUtil.getString(task.activity.appContext,
        StringIds.transform_failed));
    }

    private void showSuccessToast() {
    task.activity. refreshSessionData("transform-check");
    task.activity.getIBaseActivity().showToast(LocalizedStringUtil.getString(task.activity.appContext,
        StringIds.new_transform_8));
    }
    TransformResultListener(TransformTask task) { this.task = task; }
    @Override
    public void onSuccess() { Log.debug("MainActivity", "lwxt onSuccess");
    // For example, a task created with retryCount 2 calls recoverSingleTransform with 1, and only
    // a count of 0 reaches the success toast.
    if (this.task.retryCount > 0) {
      this.task.activity.recoverSingleTransform(this.task.jsonObject, this.task.msgList, this.task.retryCount - 1);
    }    else    {
      this.task.activity.runOnUiThread(this::showSuccessToast);
    
    }}
}
