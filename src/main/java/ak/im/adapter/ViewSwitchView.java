/*
 * Exposes IBaseActivity, shows toast text and switches views with a message.
 */
package ak.im.adapter;

import ak.im.ui.activity.IBaseActivity;

public interface ViewSwitchView {
    IBaseActivity getIBaseActivity();
    void showToastMessage(String msg);
    void switchView(String msg);
}
