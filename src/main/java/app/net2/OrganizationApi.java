package app.net2;

import ak.im.module.OrganizationBean;

import java.util.ArrayList;

public interface OrganizationApi {
    /**
     * Takes no parameters; the whole list comes back in one response.
     */
    @re.f_2("app/getdepartments")
    ib.z<ArrayList<OrganizationBean>> getOrganizations();
}
