/*
 * Presenter contract for walking an organisation tree: querying the child orgs of an org, stepping
 * back, and reading the current org.
 */
package ak.im.presenter;

import ak.im.module.OrganizationBean;

import java.util.ArrayList;

public interface OrgSelectPresenter {
    ArrayList<OrganizationBean> queryOrgs(OrganizationBean org);

    void handleBack();

    void handleOrgBack();

    OrganizationBean getCurrentOrg();

    void destroy();
}
