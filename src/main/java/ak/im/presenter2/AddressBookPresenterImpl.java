/*
 * Backs a user-picker list whose rows are User and OrganizationBean objects, all held in one items
 * list that is handed to the view's adapter. There are three loaders: keyword search of public
 * users, a department query (which first fetches the organization tree for the root), and
 * next-page loading. Each runs on the io scheduler and reports on the main thread to the one
 * ResultObserver kept in subscriber. A shared loading flag makes a new load return early while
 * another is still running. Selection state lives in UserManager, and this class passes clicks on
 * to its UserSelectListeners, refusing the logged-in user and existing group members.
 */
package ak.im.presenter2;

import ak.im.adapter.UserListView;
import ak.im.doc.CommonStrings;
import ak.im.listener2.UserSelectListener;
import ak.im.module.AddressBookInfo;
import ak.im.module.Group;
import ak.im.module.OrganizationBean;
import ak.im.module.User;
import ak.im.presenter.AddressPresenter;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.OrganizationManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;
import app.res.StringIds;
import app.smack.PublicUserDepartmentIq;

import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ak.im.schedule.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import observer.ResultObserver;

public class AddressBookPresenterImpl implements AddressPresenter {
    private String tag = "IAddressBookOrgArchPresenterImpl";
    /**
     * Page size sent with every server query made here.
     */
    private final int pageSize = 20;
    private final UserListView view;
    public String searchKeyword;
    /**
     * Set true just before a request subscribes, and reset by that request's onNext, onError or
     * onComplete, or by cancelQuery; while true, the three load methods return without starting a
     * request.
     */
    private boolean loading = false;
    public String groupName;
    /**
     * The single in-flight observer; each load disposes the previous one before replacing it, so a
     * late result from an older request never reaches the view.
     */
    private ResultObserver subscriber;
    /**
     * Member names of the group named by groupName; stays null when there is no group name or no
     * such group, in which case no user is blocked as an existing member.
     */
    private Set<String> memberNames;
    /**
     * Department last requested through queryDepartment; read later by
     * inflateOrgAndQueryDepartment inside the root-query chain.
     */
    private long departmentId;
    /**
     * Server-reported user total; loadNextPage compares it with countLoadedUsers to decide whether
     * more pages exist.
     */
    private long totalUserCount;
    /**
     * The same list instance is given to the view in initAdapter, so it is cleared and filled in
     * place rather than reassigned.
     */
    private List<Object> items;
    /**
     * items must exist before initGroupData runs, because that call passes it to the view.
     */
    public AddressBookPresenterImpl(UserListView v,String grpName){
        super();
        view = v;
        groupName = grpName;
        items = new ArrayList<>();
        initGroupData();
    }

    /**
     * Counts only User rows, so organization header rows are skipped; for example, [org, u1, u2,
     * org, u3] gives 3.
     */
    private long countLoadedUsers(){
        if(items==null){
            return 0;
        }
        long count = 0;
        for(Object t:items){
            if(t instanceof User){
                count++;
            }
        }
        return count;
    }

    /**
     * Looks up member names before initAdapter, so the adapter receives them together with the
     * list on the first call.
     */
    private void initGroupData(){
        if (!TextUtils.isEmpty(groupName)) {
            Group group = GroupManager.getInstance().getGroupBySimpleName(groupName);
            if (group != null) {
                memberNames = group.getMemberNamesSet();
            }
        }
        view.initAdapter(items,memberNames);
    }

    /**
     * Disposing an observer does not trigger onComplete, so loading is reset here; without that
     * reset, every later load would return early.
     */
    @Override
    public void cancelQuery() {
        if(subscriber!=null){
            subscriber.dispose();
            loading = false;
        }
    }

    @Override
    public void destroy() {
        if(subscriber!=null){
            subscriber.dispose();
        }
    }

    /**
     * Starting at fromIndex, counts users whose department equals org's id. It stops at the first
     * user in org's parent department, or at an organization row with the same parent as org.
     * Example: from index 1 of [A(id 5, parent 1), u(5), u(5), B(parent 1)], it counts 2 and
     * returns at B. With fromIndex 0 and a null org, it returns the size of the whole list, header
     * rows included.
     */
    @Override
    public int getChildUserCount(int fromIndex, OrganizationBean org) {
        int count = 0;
        if( fromIndex == 0 && org == null){
            return items.size();
        }
        for(int i = fromIndex;i<items.size();i++){
            Object obj = items.get(i);
            if(obj instanceof User){
                User user = (User)obj;
                if(Long.toString(user.getmDepartment()).equals(org.mId)){
                    count ++;
                }else{
                    if(Long.toString(user.getmDepartment()).equals(org.mParentId)){
                        return count;
                    }
                }
            }else if(obj instanceof OrganizationBean){
                OrganizationBean obOrg = (OrganizationBean)obj;
                if(obOrg.getmParentId().equals(org.getmParentId())){
                    return count;
                }
            }
        }
        return count;
    }

    /**
     * Scans backwards and counts the users after the last organization row; [org, u1, u2] gives 2,
     * and a list with no organization rows gives its full user count.
     */
    @Override
    public int getNoOrgUserCount() {
        if(items==null){
            return 0;
        }
        int count = 0;
        for(int i = items.size()-1;i>=0;i--){
            Object obj = items.get(i);
            if(obj instanceof User){
                count++;
            }else if(obj instanceof OrganizationBean){
                break;
            }
        }
        return count;
    }

    /**
     * Tries an equals lookup first, then matches by organization id so that a different instance
     * of the same organization is still found; returns -1 if neither finds it.
     */
    @Override
    public int getOrgPosition(OrganizationBean org) {
        int pos = items.indexOf(org);
        if(pos!=-1){
            return pos;
        }
        for(Object o:items){
            if(o instanceof OrganizationBean){
                OrganizationBean bean = (OrganizationBean)o;
                if(bean.getmId().equals(org.getmId())){
                    return items.indexOf(o);
                }
            }
        }
        return -1;
    }

    @Override
    public List<Object> getSelectedUser() {
        return UserManager.getInstance().getSelectedUserList();
    }

    /**
     * Expects every entry of the UserManager selection list to be a User, since the raw cast lets
     * the loop treat them all as users.
     */
    @Override
    public ArrayList<String> getSelectedUserJidList() {
        ArrayList<String> userJIDs = new ArrayList<>();
        ArrayList<User> lst = (ArrayList<User>)(ArrayList)UserManager.getInstance().getSelectedUserList();
        for(User user:lst){
            userJIDs.add(user.getJID());
        }
        return userJIDs;
    }

    @Override
    public long getTotalUserCount() {
        return totalUserCount;
    }

    /**
     * Runs inside Observable.create on the io thread, so an exception thrown by the query reaches
     * the observer's onError; on success it emits exactly one result and then completes.
     */
    private void queryPublicUsers(int offset,ObservableEmitter<Object> emitter) throws Exception{
        Object result = UserManager.getInstance().queryPublicUser(searchKeyword, offset, pageSize, Boolean.TRUE, null);
        emitter.onNext(result);
        emitter.onComplete();
    }

    @Override
    public void handleItemClickWhenDisplayMode(int position) {
    }

    /**
     * position indexes items and must point at a User row, not at an organization header.
     */
    @Override
    public void handleItemClickWhenSelectMode(int position) {
        handleUserClickWhenSelectMode((User) items.get(position));
    }

    /**
     * Here position indexes the selection list, not items.
     */
    @Override
    public void handleSelectedItemClick(int position) {
        handleUserClickWhenSelectMode((User) UserManager.getInstance().getSelectedUserList().get(position));
    }

    /**
     * Toggles a user. When the user is not selected, listeners are told true, unless the user is
     * the logged-in account or already a group member; in that case it logs and returns with no
     * refresh. When the user is selected, it is removed from UserManager first and listeners are
     * then told false. This method never adds to the selection itself.
     */
    @Override
    public void handleUserClickWhenSelectMode(User user) {
        // Taken before the selection changes so the view can redraw the row that was clicked.
        int oldPos = indexOfUser(user);
        ArrayList<UserSelectListener>lst = UserManager.getInstance().getUserSelectListeners();
        if (!UserManager.getInstance().isUserSelected(user)) {
            if((!AppConfigManager.getInstance().getUsername().equals(user.getName()))&&(memberNames==null||(!memberNames.contains(user.getName())))){
                if(lst!=null){
                    for(UserSelectListener listener:lst){
                        listener.callback(user,true);
                    }
                }
            }else{
                Log.w(tag,"user is already in the group.user name:"+user.getName());
                return;
            }

        } else {
            removeSelectedUser(user);
            if (lst != null) {
                for(UserSelectListener selectListener : lst){
                    selectListener.callback(user,false);
                }
            }
        }
        view.refreshViewAfterClickItem(oldPos,-1);
    }

    @Override
    public int indexOfUser(User user) {
        // The name-matching fallback skips organization rows and compares only User items by
        // name.
        int oldPos = items.indexOf(user);
        // -1 means the equals lookup failed; -1 is still returned if no User with the same name
        // exists.
        if(oldPos==-1){
            int size = items.size();
            for(int i = 0;i<size;i++){
                Object u = items.get(i);
                if(u instanceof User && ((User) u).getName().equals(user.getName())){
                    return i;
                }
            }
        }
        return oldPos;
    }

    /**
     * Used in the root query's flatMap: it stores the fetched organization list, then requests the
     * first page (offset 1) of the recorded departmentId. This is the only call shown that passes
     * true as the last argument.
     */
    private ObservableSource inflateOrgAndQueryDepartment(ArrayList orgs)throws Exception{
        OrganizationManager.getInstance().inflateOrganizationData(orgs,true);
        return UserManager.getInstance().queryDepartment(departmentId,1,pageSize,true);
    }
    /**
     * Runs a keyword search for public users with the current searchKeyword. When clearExisting is
     * set, items is emptied before the view fills in the results.
     */
    @Override
    public void loadAddressPage(int offset, boolean showDialog,final boolean clearExisting) {
        // The dialog is shown before the loading check, so an ignored call still shows it; the
        // running request dismisses it when it finishes.
        if(showDialog) view.showQueryingDialog();
        if(loading){
            Log.w(tag,"loading address book");
            return;
        }
        loading = true;
        if(subscriber!=null){
            subscriber.dispose();
        }
        subscriber = new ResultObserver<AddressBookInfo>() {

            @Override
            public void onNext(AddressBookInfo value) {
                loading = false;
                view.dismissQueryingDialog();
                totalUserCount = value.mTotalCount;
                List<User>users = value.mUsers;
                if(clearExisting){
                    items.clear();
                    view.notifyDataSetChanged();
                }
                if(users!=null){
                    view.fillDataInSearchMode(searchKeyword,users);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                view.dismissQueryingDialog();
                view.showToast(StringIds.load_err_try_later);
                // Status 3 is the failure status, also used by loadNextPage's onError.
                view.setLoadStatus(3,null,16842960L);
                loading = false;
            }

            @Override
            public void onComplete() {
                loading = false;
                view.dismissQueryingDialog();
            }
        };
        // offset is captured by the lambda and read on the io thread when subscription happens.
        Observable.create(emitter -> AddressBookPresenterImpl.this.queryPublicUsers(offset,emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * The parameter departmentId shadows the field, so the field keeps the value queryDepartment
     * set. Paging stops once totalUserCount is at or below the number of loaded users: with a
     * total of 45 and 40 loaded it fetches, but with 40 loaded out of 40 it reports status 2 and
     * returns.
     */
    @Override
    public void loadNextPage(final long departmentId, int offset) {
        Log.i(tag,"total count is:"+totalUserCount+","+"current size:"+items.size());
        if(totalUserCount<=countLoadedUsers()){
            Log.w(tag,"load all users do not need load more");
            view.setLoadStatus(2,null,departmentId);
            return;
        }
        if(loading){
            Log.w(tag,"loading next page address book");
            return;
        }
        loading = true;
        if(subscriber!=null){
            subscriber.dispose();
        }
        // The department id as a string is the key the view fills under; queryDepartment builds
        // the same key.
        final String searchDepartmentStr = departmentId+ CommonStrings.getEmptyString();
        subscriber = new ResultObserver<PublicUserDepartmentIq>() {
            @Override
            public void onNext(PublicUserDepartmentIq value) {
                loading = false;
                List<Object> users = value.extraItems;
                view.dismissQueryingDialog();
                view.fillData(searchDepartmentStr,users);
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
                e.printStackTrace();
                view.showToast(StringIds.load_err_try_later);
                view.dismissQueryingDialog();
                view.setLoadStatus(3,null,departmentId);
            }

            @Override
            public void onComplete() {
                view.dismissQueryingDialog();
                loading = false;
            }
        };
        UserManager.getInstance().queryDepartment(departmentId,offset,pageSize,false)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * cleanData only decides whether the dialog shows; the results always replace the existing
     * list because clearExisting is passed as true.
     */
    @Override
    public void queryAddressBook(String key,boolean cleanData) {
        this.searchKeyword = key;
        loadAddressPage(0,cleanData,true);
    }

    /**
     * An id of 0 or below fetches the organization tree from the server and then the department's
     * first page; a positive id fetches only that department's first page. Only an id of exactly 0
     * resets the total and clears items before filling.
     */
    @Override
    public void queryDepartment(long departmentId, boolean showDialog) {
        // Like loadAddressPage, the dialog appears even when the call is then ignored because a
        // load is running.
        if(showDialog) view.showQueryingDialog();
        if(loading){
            Log.w(tag,"loading address book");
            return;
        }
        loading = true;
        if(subscriber!=null){
            subscriber.dispose();
        }
        this.departmentId = departmentId;
        subscriber = new ResultObserver<PublicUserDepartmentIq>() {

            @Override
            public void onNext(PublicUserDepartmentIq value) {
                loading = false;
                view.dismissQueryingDialog();
                if(value==null){
                    Log.w(tag,"query result is empty");
                    return;
                }
                // Only the root query carries the overall total that loadNextPage relies on;
                // sub-department pages are appended to the existing rows.
                if(departmentId==0){
                    totalUserCount = value.getTotalCount();
                    view.setTotalUser(totalUserCount);
                    items.clear();
                    view.notifyDataSetChanged();
                }
                List<Object> users = value.extraItems;
                if(users!=null){
                    view.fillData(departmentId+CommonStrings.getEmptyString(),users);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                view.dismissQueryingDialog();
                view.showToast(StringIds.load_err_try_later);
                loading = false;
            }

            @Override
            public void onComplete() {
                loading = false;
                view.dismissQueryingDialog();
            }
        };
        Observable observable;
        if(departmentId<=0){
            observable = OrganizationManager.getInstance().queryOrganizationFromServer().flatMap(list -> AddressBookPresenterImpl.this.inflateOrgAndQueryDepartment(list));
        }else{
            observable = UserManager.getInstance().queryDepartment(departmentId,1,pageSize,false);
        }
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    @Override
    public void removeSelectedUser(User user) {
        UserManager.getInstance().removeSelectedUser(user);
    }

}
