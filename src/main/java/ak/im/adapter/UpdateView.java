/*
 * Update callbacks: success, failure with its Throwable, and IBaseActivity access.
 */
package ak.im.adapter;

import ak.im.ui.activity.IBaseActivity;

public interface UpdateView {
    void handleUpdateSuccess();
    void handleUpdateFailed(Throwable e);
    IBaseActivity getIBase();
}
