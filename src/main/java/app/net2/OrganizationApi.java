/*
 * Retrofit declaration of a parameterless GET that returns the department list as organization
 * beans.
 */
package app.net2;

import ak.im.module.OrganizationBean;

import java.util.ArrayList;
import io.reactivex.Observable;
import retrofit2.http.GET;

public interface OrganizationApi {
    @GET("app/getdepartments")
    Observable<ArrayList<OrganizationBean>> getOrganizations();
}
