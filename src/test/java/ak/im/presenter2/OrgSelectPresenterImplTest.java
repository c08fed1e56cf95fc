/*
 * Checks OrgSelectPresenterImpl.queryOrgs against an organisation tree loaded into
 * OrganizationManager. Asking for the top department makes the presenter hand only its direct
 * children to the OrganizationListView and remember it as the current org. The view is an inline
 * stub that records department names. Its AutoDispose converter is unbound, so the query is never
 * disposed. Results arrive through the main looper, so the test drains it while polling.
 */
package ak.im.presenter2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.ScopeProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ak.im.adapter.OrganizationListView;
import ak.im.module.OrganizationBean;
import ak.im.sdk.manager.OrganizationManager;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.IBaseActivityImpl;

@RunWith(RobolectricTestRunner.class)
public class OrgSelectPresenterImplTest {

    /**
     * Builds a node by setting its id, parent id and department name fields directly. The
     * company's parent id 0 matches no node in the tree.
     */
    private static OrganizationBean org(String id, String parent, String name) {
        OrganizationBean o = new OrganizationBean();
        o.mId = id;
        o.mParentId = parent;
        o.mDepartment = name;
        return o;
    }

    /** Opening a department of the organisation tree the app holds: the presenter loads its
     *  sub-departments (off the main thread) and hands them to the screen's list. */
    @Test
    public void opensADepartmentFromTheLocalTree() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<OrganizationBean> tree = new ArrayList<>();
        OrganizationBean company = org("1", "0", "Company");
        tree.add(company);
        tree.add(org("2", "1", "Sales"));
        tree.add(org("3", "1", "Tech"));
        tree.add(org("4", "3", "Mobile"));
        // The loaded tree has Company at the top, Sales and Tech under it, and Mobile under Tech.
        OrganizationManager.getInstance().inflateOrganizationData(tree, false);
        List<String> shown = new ArrayList<>();
        OrganizationListView view = new OrganizationListView() {
            @Override public void refreshViewAfterQuerySuccess(ArrayList<OrganizationBean> orgs) {
                for (OrganizationBean o : orgs) shown.add(o.mDepartment);
            }
            @Override public void refreshViewAfterQueryFailed() { shown.add("failed"); }
            @Override public IBaseActivity getIBaseActivity() { return new IBaseActivityImpl(activity); }
            @Override public void finishActivity() { }
            @Override public <X> AutoDisposeConverter<X> bindAutoDispose() { return AutoDispose.autoDisposable(ScopeProvider.UNBOUND); }
        };

        OrgSelectPresenterImpl presenter = new OrgSelectPresenterImpl(view, activity);
        presenter.queryOrgs(company);
        // Polls up to 100 times, 20 ms apart, running main-looper tasks each round, until the view
        // has recorded something; that gives at most about two seconds.
        for (int i = 0; i < 100 && shown.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Sorted before comparing because the order of the children is not what is tested. Mobile
        // must be absent, since it sits under Tech rather than directly under Company.
        shown.sort(null);
        assertEquals(List.of("Sales", "Tech"), shown);
        assertEquals(company, presenter.getCurrentOrg());
    }
}
