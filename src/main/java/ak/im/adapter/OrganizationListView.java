/*
 * Organization list screen, also AutoDisposeCapable: redraws with OrganizationBean results or a
 * failure state, exposes IBaseActivity and can finish itself.
 */
package ak.im.adapter;

import ak.im.module.OrganizationBean;
import ak.im.ui.activity.IBaseActivity;
import im.ui.view.AutoDisposeCapable;

import java.util.ArrayList;

public interface OrganizationListView extends AutoDisposeCapable {
    void refreshViewAfterQuerySuccess(ArrayList<OrganizationBean> orgs);
    void refreshViewAfterQueryFailed();
    IBaseActivity getIBaseActivity();
    void finishActivity();
}
