/*
 * Browses an organization tree one level at a time for an OrganizationListView. queryOrgs(null)
 * loads the full list from the server, caches it in OrganizationManager and shows the top level;
 * queryOrgs(node) loads from OrganizationManager's local data by that node's id. The org field
 * records the node being shown and decides what handleBack and handleOrgBack do. Results reach the
 * view through its refresh callbacks on the main thread, and the subscription is bound to the
 * view's AutoDispose scope.
 */
package ak.im.presenter2;

import ak.im.module.OrganizationBean;
import ak.im.adapter.OrganizationListView;
import ak.im.presenter.OrgSelectPresenter;
import ak.im.schedule.Schedulers;
import ak.im.sdk.manager.OrganizationManager;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import com.uber.autodispose.ObservableSubscribeProxy;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import observer.ResultObserver;
import app.res.StringIds;

import android.content.Context;

import java.util.ArrayList;

public class OrgSelectPresenterImpl extends BasePresenter implements OrgSelectPresenter {
    private OrganizationListView view;
    private String TAG = "IOrgSelectPresenterImpl";
    private OrganizationBean org;
    private Context context;

    public OrgSelectPresenterImpl(OrganizationListView view, Context cxt) {
        this.view = view;
        this.context = cxt;
    }

    @Override
    public void destroy() {
        // Only the progress dialog is dismissed; no subscription is cancelled here, as the
        // AutoDispose binding handles that.
        view.getIBaseActivity().dismissPGDialog();
    }

    @Override
    public OrganizationBean getCurrentOrg() {
        return org;
    }

    @Override
    public void handleBack() {
        // An id of "0" counts as root, the same as null. From any other node, back re-queries the
        // parent looked up in OrganizationManager; at root the activity is closed.
        if (null != org && !"0".equals(org.getmId())) {
            // The parent comes from the cache filled by a root query; if the lookup gives null,
            // queryOrgs does a fresh root query from the server.
            OrganizationBean oldParent = OrganizationManager.getInstance().getOrganizationById(org.getmParentId());
            queryOrgs(oldParent);
        } else {
            view.finishActivity();
        }
    }

    @Override
    public void handleOrgBack() {
        // Unlike handleBack, this jumps straight to the root list instead of one level up; at the
        // root it only shows a toast.
        if(null != org&&!"0".equals(org.getmId())) {
            queryOrgs(null);
        }else{
            view.getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.had_in_root_dir));
        }
    }

    @Override
    public ArrayList<OrganizationBean> queryOrgs(OrganizationBean o) {
        view.getIBaseActivity().showPGDialog(StringIds.querying_pls_wait);
        // org is set before subscribing so the onNext branch below sees the node just requested.
        org = o;
        Observable obtainer = null;
        if(null == org)
            obtainer = OrganizationManager.getInstance().queryOrganizationFromServer();
        else
            obtainer = OrganizationManager.getInstance().queryOrganizationFromLocal(org.getmId());
        if(null != obtainer)
            ((ObservableSubscribeProxy) obtainer.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(view.bindAutoDispose())).subscribe(new ResultObserver<ArrayList<OrganizationBean>>() {
                @Override
                public void onComplete() {
                    Log.i(TAG, "query over");
                }

                @Override
                public void onError(Throwable e) {
                    // On failure the view shows its failed state; org keeps the node just
                    // requested.
                    if(null != e)e.printStackTrace();
                    view.refreshViewAfterQueryFailed();
                    Log.w(TAG,"query error");
                }

                @Override
                public void onNext(ArrayList<OrganizationBean> organizationBeans) {
                    if(null != organizationBeans){
                        // For a root query the full list is cached in OrganizationManager, but only
                        // entries whose parent id is "0" are shown.
                        if(null == org){
                            OrganizationManager.getInstance().inflateOrganizationData(organizationBeans,false);
                            ArrayList<OrganizationBean> newData = new ArrayList<>();
                            for (OrganizationBean bean:organizationBeans){
                                // Example: beans A with parent "0" and B with parent A's id give a
                                // shown list of A only, while both stay cached.
                                if("0".equals(bean.getmParentId()))
                                    newData.add(bean);
                            }
                            view.refreshViewAfterQuerySuccess(newData);
                        }else {
                            // A node query shows the returned list unfiltered.
                            view.refreshViewAfterQuerySuccess(organizationBeans);
                        }
                    }

                }
            });

        return null;
    }
}
