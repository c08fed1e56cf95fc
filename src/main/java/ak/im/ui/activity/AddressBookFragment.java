/*
 * Shows the organization address book as a tree in a RecyclerView, lets the user browse
 * departments or search by keyword, and, depending on `mode`, picks users to return to the caller,
 * invites them into an existing group, or creates a group. initViews wires the views for the mode,
 * creates AddressBookPresenterImpl and asks it for the root level ("0"). The presenter then drives
 * this fragment through the UserListView callbacks (initAdapter, fillData, setLoadStatus, the
 * querying dialog) to build the adapter and insert rows. The selected users live in UserManager's
 * shared list, and a listener registered there keeps the bottom strip and confirm button current.
 * onDestroy releases the presenter, every Rx subscription and that listener.
 */
package ak.im.ui.activity;

import ak.im.module.AddressLoadStatus;
import ak.im.module.Group;
import ak.im.module.OrganizationBean;
import ak.im.module.User;
import ak.im.sdk.manager.OrganizationManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.task.CreateGroupTask;
import ak.im.task.RunOperationTask;
import im.ui.view.AddressOrgAdapter;
import im.ui.view.HorizontalListView;
import android.app.ProgressDialog;
import im.ui.view.SelectedUserAdapter;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.AutoSizeUtils2;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ak.im.doc.CommonStrings;

import ak.im.adapter.UserListView;

import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import com.jakewharton.rxbinding2.view.RxView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding2.widget.RxAdapterView;
import com.jakewharton.rxbinding2.widget.RxTextView;

import ak.im.listener2.AddressBookSelectListener;
import ak.im.listener2.UserSelectListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import ak.im.presenter.AddressPresenter;

import ak.im.presenter2.AddressBookPresenterImpl;

public class AddressBookFragment extends BaseFragment implements UserListView {
    private RecyclerView addressListView = null;
    private HorizontalListView selectedUserListView = null;
    private TextView confirmButton = null;
    /**
     * Holds the confirm-button, search-text and selected-strip subscriptions so that onDestroy can
     * clear them all at once.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private SelectedUserAdapter selectedUserAdapter = null;
    private UserSelectListener userSelectListener;
    private AddressOrgAdapter addressAdapter;
    private AddressPresenter addressPresenter;
    /**
     * Passed to the presenter and used by inviteMembers to look up the group. It is read in
     * initViews, so it must be set before the view is created.
     */
    public String groupSimpleName;//如果是在群内邀请用户，会传入这个群名，区分开
    /**
     * Read in initViews, initSelectMode, initAdapter and onConfirmClick. Recognized values are
     * "add_group_member", "select_any_users", "create_group" and "set_department"; any other value
     * gives plain browsing with the bottom bar hidden.
     */
    public String mode;
    private ProgressDialog queryingDialog;
    /**
     * Used only in "set_department" mode, where initViews queries this department right after the
     * root.
     */
    public long departmentId;
    private Activity hostActivity;
    private EditText searchEditText;
    private View rootView;
    private View bottomSelectView;
    private String hintPrefix;
    /**
     * A value of zero or below means no limit. With maxCount 5 and 6 users selected,
     * onConfirmClick shows a toast and returns no result.
     */
    private int maxCount = -1;
    // 3: browsing the organization tree, 7: keyword search
    public static int queryMode = 3;
    /**
     * From the "forbidden_list" argument. In "select_any_users" mode initSelectMode falls back to
     * it when the presenter supplies no forbidden set.
     */
    private ArrayList<String> forbiddenList;
    /**
     * Stays null when no arguments bundle was given; it is handed to AddressBookSelectListener.
     */
    private Boolean radioMode;
    public AddressBookFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        hostActivity = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            forbiddenList = args.getStringArrayList("forbidden_list");
            radioMode = args.getBoolean("radioMode", false);
            maxCount = args.getInt("EXTRA_INT_MAX_COUNT", -1);
            hintPrefix = args.getString("hint_prefix");
        }
        rootView = inflater.inflate(LayoutRes2.fragment_address_book_org_arch,container,false);
        initViews(rootView);
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the presenter before the subscriptions are cleared, then removes the selection
        // listener from the shared UserManager registry so that it no longer receives selection
        // callbacks.
        addressPresenter.destroy();
        disposables.clear();
        UserManager.getInstance().unregisterUserSelectListener(userSelectListener);
    }
    /**
     * Copies the presenter's selection into a List<User>; each element is cast in the loop, so a
     * non-User entry throws ClassCastException. The host must implement IBaseActivityHolder,
     * otherwise nothing is created. Every registered selection screen is closed right after the
     * task starts, without waiting for its outcome.
     */
    private void createGroup(){
        List<Object> selectedUserList = addressPresenter.getSelectedUser();
        List<User> list = new ArrayList<>(selectedUserList.size());
        for (User user : (List<User>)(List<?>)selectedUserList) {
            list.add(user);
        }
        if(!(getActivity() instanceof IBaseActivityHolder)){
            Log.w("AddressBookFragment","illegal activity");
            return;
        }
        IBaseActivityHolder activityHolder = (IBaseActivityHolder)getActivity();
        new CreateGroupTask(activityHolder.getIBaseActivity(), list, null, true).execute("CreateGroup");
        ArrayList<UserSelectListener> userSelectListeners = UserManager.getInstance().getUserSelectListeners();
        if(userSelectListeners!=null){
            for(UserSelectListener listener:userSelectListeners){
                listener.finishActivityAndClearSelectedData();
            }
        }
    }
    /**
     * The confirm button is only looked up in the three selecting modes. "set_department" also
     * hides the search box.
     */
    private void initViews(View v) {
        addressListView = (RecyclerView) v.findViewById(ViewIds.address_book_listview);
        searchEditText = (EditText) v.findViewById(ViewIds.search_enterprise_address_book);
        bottomSelectView = v.findViewById(ViewIds.bottom_select_view);
        selectedUserListView = (HorizontalListView) v.findViewById(ViewIds.selected_user_list);
        if ("add_group_member".equals(mode) || "select_any_users".equals(mode)) {
            bottomSelectView.setVisibility(View.VISIBLE);
            confirmButton = (TextView) v.findViewById(ViewIds.confirm_btn);
            // throttleFirst lets only the first click in each 500 ms window through, so a double
            // tap cannot confirm twice.
            Disposable disposable = RxView.clicks(confirmButton)
                    .throttleFirst(500,TimeUnit.MILLISECONDS)
                    .subscribe(o->onConfirmClick(o));
            updateConfirmBtnStatus(0);
            disposables.add(disposable);
        } else if ("create_group".equals(mode)) {
            bottomSelectView.setVisibility(View.VISIBLE);
            confirmButton = (TextView) v.findViewById(ViewIds.confirm_btn);
            Disposable disposable = RxView.clicks(confirmButton)
                    .throttleFirst(500,TimeUnit.MILLISECONDS)
                    .subscribe(o->onConfirmClickRx(o));
            disposables.add(disposable);
        } else if("set_department".equals(mode)){
            bottomSelectView.setVisibility(View.GONE);
            searchEditText.setVisibility(View.GONE);
        }else {
            bottomSelectView.setVisibility(View.GONE);
        }
        initSearchListeners();
        // The presenter is created only after all views are found, because its callbacks touch
        // addressListView and the adapter.
        addressPresenter = new AddressBookPresenterImpl(this,groupSimpleName);
        addressPresenter.queryDepartment(0,false);
        if("set_department".equals(mode)){
            // The second query for departmentId passes true as its flag, unlike the root query.
            addressPresenter.queryDepartment(departmentId,true);
        }
    }

    /**
     * The strip adapter is backed by UserManager's shared selected list, so notifyDataSetChanged
     * reflects selections made from any screen. The anonymous listener lets the base class handle
     * the selection first, then redraws the strip and the button. For example, with three users
     * selected the button shows the ensure_x_x text formatted with 3.
     */
    private void initSelectedUserList() {
        selectedUserAdapter = new SelectedUserAdapter(hostActivity, UserManager.getInstance().getSelectedUserList());
        if(selectedUserListView.getAdapter()==null) {
            selectedUserListView.setAdapter(selectedUserAdapter);
        }
        userSelectListener = new AddressBookSelectListener(hostActivity,radioMode){
            @Override
            public void callback(Object object, boolean isSelected) {
                super.callback(object, isSelected);
                selectedUserAdapter.notifyDataSetChanged();
                updateConfirmBtnStatus(selectedUserAdapter.getCount());
            }
        };
        UserManager.getInstance().registerUserSelectListener(userSelectListener);
        // Tapping a user in the strip hands its index to the presenter's handleSelectedItemClick.
        Disposable disposable = RxAdapterView.itemClicks(selectedUserListView)
                .throttleFirst(500,TimeUnit.MILLISECONDS)
                .subscribe(index->onSelectedItemClick(index));
        disposables.add(disposable);
    }

    private void initSearchListeners() {
        // throttleLast emits only the latest text in each 737 ms window, so fast typing causes one
        // query per window. The throttle runs on RxJava's computation scheduler, so observeOn
        // moves the callback back to the main thread before it touches views. An error is logged
        // and ends the subscription.
        Disposable disposable = RxTextView.textChanges(searchEditText)
                .throttleLast(737, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(c->onSearchTextChanged(c), AkeyChatUtils::logRXException);
        disposables.add(disposable);
        // Enter searches immediately instead of waiting for the throttle. The listener returns
        // false, so the EditText still handles the key itself.
        searchEditText.setOnKeyListener((v,keyCode,event)->onSearchKey(v,keyCode,event));
    }

    /**
     * The parameter shadows the field of the same name. This method replaces the adapter that
     * initAdapter has just created with one in show mode 7, so user clicks go to
     * handleUserClickWhenSelectMode. initAdapter reads addressAdapter again after this call, so
     * its click listener and setAdapter land on this new instance.
     */
    private void initSelectMode(List<Object> data, Set<String> forbiddenList) {
        if("select_any_users".equals(mode)&&this.forbiddenList!=null&&forbiddenList==null) {
            forbiddenList = new HashSet<>();
            forbiddenList.addAll(this.forbiddenList);
        }
        addressAdapter = new AddressOrgAdapter(hostActivity, data, false, forbiddenList);
        addressAdapter.setShowMode(7);
        initSelectedUserList();
    }

    /**
     * Requires the host to be AddressBookActivity; any other host causes a ClassCastException.
     */
    private void showHint(String hint) {
        ((AddressBookActivity)getActivity()).getIBaseActivity().showHintDialog(hint);
    }

    /**
     * Runs inside RunOperationTask, started from onConfirmClick, so each hint is posted with
     * runOnUiThread. If no group matches groupSimpleName, group.getName() throws, and the catch
     * shows the generic network failure hint and cancels the result.
     */
    private void inviteMembers() {
        try {
            Group group = GroupManager.getInstance().getGroupBySimpleName(groupSimpleName);
            String result = GroupManager.getInstance().inviteMemberIntoExistGroup(group.getName(), addressPresenter.getSelectedUserJidList());
            // "success" closes every registered selection screen. Any other text is shown as a hint
            // on the UI thread, and null (no reply, or the request failed) as the network failure
            // hint; the caller is then told the pick was canceled.
            if(!"success".equals(result)){
                hostActivity.setResult(Activity.RESULT_CANCELED);
                getActivity().runOnUiThread(()->showHint(result!=null?result:LocalizedStringUtil.getString(context, StringIds.net_err_op_failed)));
            }else {
                //do nothing to activity just close it.
                ArrayList<UserSelectListener> userSelectListeners = UserManager.getInstance().getUserSelectListeners();
                if(userSelectListeners!=null){
                    for(UserSelectListener listener:userSelectListeners){
                        listener.finishActivityAndClearSelectedData();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            hostActivity.setResult(Activity.RESULT_CANCELED);
            hostActivity.runOnUiThread(()->showHint(LocalizedStringUtil.getString(context, StringIds.net_err_op_failed)));
        }
    }

    private void onConfirmClick(Object o) throws Exception {
        // The limit is checked against the strip's count before any result is set, so an
        // over-limit confirm leaves the previous result untouched.
        if(maxCount>0&&selectedUserAdapter.getCount()>maxCount){
            if(hintPrefix!=null&&!TextUtils.isEmpty(hintPrefix)) {
                showToast(LocalizedStringUtil.getString(context, StringIds.xx_over_max_count, hintPrefix,maxCount));
            }else {
                showToast(String.format(LocalizedStringUtil.getString(context,StringIds.cc_max_count),maxCount));
            }
            return;
        }
        // The selected JIDs are set as the result before the screen can close, so the caller gets
        // them even on the invite path; inviteMembers sets it back to canceled when the invite fails.
        Intent intent = new Intent();
        intent.putExtra("aim_user_list", addressPresenter.getSelectedUserJidList());
        hostActivity.setResult(Activity.RESULT_OK, intent);
        // Only the invite path keeps the screen open. "select_any_users" finishes at once with the
        // JIDs already set as the result.
        if (mode.equals("add_group_member")) {//邀请用户进群
            new RunOperationTask(() -> inviteMembers(), StringIds.inviteing_group, false, ((AddressBookActivity) getActivity()).getIBaseActivity()).execute("invite-member");
        } else {
            hostActivity.finish();
        }
    }

    private void onConfirmClickRx(Object p) throws Exception {
        createGroup();
    }

    /**
     * Clicks arriving within 500 ms of the last accepted one are dropped via lastClickTime. The
     * tagged child view is found by trying three ids in turn, and its tag type decides the row
     * kind: a user, a department, or a load-more row.
     */
    private void onOrgItemClick(View v) {
        long currentTime = System.currentTimeMillis();
        if(currentTime-lastClickTime<500){
            return;
        }
        lastClickTime = currentTime;
        View view = v.findViewById(ViewIds.contact_name_txt);
        if (view == null) {
           view = v.findViewById(ViewIds.name);
        }
        if(view==null){
            view = v.findViewById(ViewIds.tv_status);
        }
        if (view == null) {
            Log.w("AddressBookFragment", "child view still is null do not continue");
            return;
        }
        Object obj = view.getTag();
        Intent intent = new Intent();
        if(obj instanceof User){
            User u = (User) obj;
            // Show mode 3 opens the user's profile, and mode 7 toggles the user's selection
            // through the presenter. In any other mode the click does nothing.
            if(3==addressAdapter.getShowMode()){
                AkeyChatUtils.startUserInfoActivity(hostActivity,u.getJID());
            }else if(7==addressAdapter.getShowMode()){
                addressPresenter.handleUserClickWhenSelectMode(u);
            }
        }else if(obj instanceof OrganizationBean){
            OrganizationBean organizationBean = (OrganizationBean) obj;
            // A collapse only clears the flag and passes the department id to closeOrgNode. No
            // query is made.
            if (organizationBean.isExpanded()) {
                organizationBean.setExpanded(!organizationBean.isExpanded());
                addressAdapter.closeOrgNode(organizationBean.mId);
            } else {
                // For an expand, a position of -1 means the department is not in the list.
                // Otherwise the child departments are inserted right after it, each reset to
                // collapsed, and its direct members arrive later through fillData with this
                // department's id. For example, a department at position 4 with two child ids gets
                // them at positions 5 and 6.
                int p = addressPresenter.getOrgPosition(organizationBean);
                if(p==-1){
                    Log.w("AddressBookFragment","illegal p");
                    return;
                }
                organizationBean.setExpanded(true);
                addressAdapter.notifyItemChanged(p);
                ArrayList<String> childIds = organizationBean.getChildIds();
                List<Object> data = new ArrayList<>(childIds.size());
                for (String id : childIds) {
                    OrganizationBean organization = OrganizationManager.getInstance().getOrganizationById(id);
                    organization.setExpanded(false);
                    data.add(organization);
                }
                addressAdapter.insertData(data,p+1);

                //去数据库查询该节点下的直属成员
                addressPresenter.queryDepartment(Long.parseLong(organizationBean.mId),false);
            }
        }else if(obj instanceof AddressLoadStatus){
            AddressLoadStatus addressLoadStatus = (AddressLoadStatus) obj;
            int addressLoadStatusStatus = addressLoadStatus.getStatus();
            // Only statuses 0 and 3 load more; other statuses, such as 2, which fillData sets when
            // everything has been shown, are just logged. The next page starts one past the users
            // already shown, so with 20 users listed the request uses 21.
            if(addressLoadStatusStatus == 0||
                    addressLoadStatusStatus==3) {
                String orgId = addressLoadStatus.getId();
                int childUserCount;
                // The id "0" is the root row without a department, so its user count comes from
                // the presenter's count of users outside any department.
                if("0".equals(orgId)){
                    childUserCount = addressPresenter.getNoOrgUserCount();
                }
                else {
                    OrganizationBean organizationBean = OrganizationManager.getInstance().getOrganizationById(orgId);
                    int orgNodePosition = addressPresenter.getOrgPosition(organizationBean);
                    childUserCount = addressPresenter.getChildUserCount(orgNodePosition+1,organizationBean);
                }
                //如果是在查询模式状态下，则需要调整加载下一页的offset。
                if(queryMode==3){
                    addressPresenter.loadNextPage(Long.parseLong(((AddressLoadStatus) obj).getId()),childUserCount+1);
                }else if(queryMode == 7){
                    addressPresenter.loadAddressPage(childUserCount+1,false,false);
                }
            }else {
                Log.w("AddressBookFragment","other status do not load more"+((AddressLoadStatus) obj).getStatus());
            }

        }
    }
    private void onSelectedItemClick(Integer position) throws Exception {
        addressPresenter.handleSelectedItemClick(position);
    }

    private void onSearchTextChanged(CharSequence seq) throws Exception{
        // Whitespace-only text counts as empty. It switches back to tree mode and reloads the root
        // level; otherwise a search runs and queryMode becomes 7, which changes how load-more
        // pages are fetched.
        String condition = seq!=null? seq.toString().trim():null;
        if (TextUtils.isEmpty(condition)) {
            queryMode =  3;
            addressPresenter.queryDepartment(0,false);
        }else {
            addressPresenter.queryAddressBook(condition,false);
            queryMode = 7;
        }
    }

    private boolean onSearchKey(View v,int keyCode,KeyEvent event){
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            String searchText = searchEditText.getText().toString().trim();
            // Needs at least 2 characters after trimming. Unlike onSearchTextChanged, this path
            // leaves queryMode unchanged.
            if (!TextUtils.isEmpty(searchText)&&searchText.length()>=2) {
                addressPresenter.queryAddressBook(searchText,false);
            }
        }
        return false;
    }

    private void onQueryCancel(DialogInterface dialogInterface){
        // Called when the user cancels the progress dialog, for example with Back; the presenter
        // is asked to stop the running query.
        Log.i("AddressBookFragment","cancel querying address book");
        addressPresenter.cancelQuery();
    }

    @Override
    public void showQueryingDialog() {
        if(hostActivity==null){
            Log.w("AddressBookFragment","host activity is null");
            return;
        }

        // The dialog is built once and reused, so its cancel listener and title are set only the
        // first time.
        if(queryingDialog==null){
            queryingDialog = new ProgressDialog(hostActivity);
            queryingDialog.setOnCancelListener(dialog -> onQueryCancel(dialog));
            queryingDialog.setTitle(LocalizedStringUtil.getString(context, StringIds.querying_pls_wait));
        }
        if (getActivity() != null) {
            // Auto-size is cancelled on the host before the dialog is shown.
            AutoSizeUtils2.cancelAutoSize(getActivity());
        }
        queryingDialog.show();

    }
    @Override
    public void dismissQueryingDialog() {
        if(queryingDialog!=null&&queryingDialog.isShowing()){
            queryingDialog.dismiss();
        }
    }

    @Override
    public void doSomethingAfterClickUserInDisplayMode(User user) {
        // A user without a JID cannot be opened, so the click is only logged.
        if(user.getJID()==null){
            Log.w("AddressBookFragment","jid is null so can not display it");
            return;
        }
        AkeyChatUtils.startUserInfoActivity(hostActivity,user.getJID());
    }

    @Override
    public void fillData(String parentId, List<Object> data) {
        // Root level ("0"): the adapter keeps exactly one load-status row at the end. An empty
        // adapter gets the data plus a new status row. Otherwise the existing last row is set to 2
        // for an empty page or 0 for a non-empty one, and the data is inserted before it at
        // count-1.
        if("0".equals(parentId)){
            int count = addressAdapter.getItemCount();
            if(count==0){
                AddressLoadStatus status = AddressLoadStatus.getLoadStatus("0",0);
                status.setStatus(0);
                data.add(status);
                addressAdapter.insertData(data,count);
            }else {
                Object obj = addressAdapter.getObject(count-1);
                if(obj instanceof AddressLoadStatus){
                    if(data.size()==0) {
                        ((AddressLoadStatus) obj).setStatus(2);
                    }else {
                        ((AddressLoadStatus) obj).setStatus(0);
                    }
                    addressAdapter.notifyItemChanged(count-1);
                }
                addressAdapter.insertData(data,count-1);
            }

            // Here `count` includes the status row, so count + data.size() - 1 is the number of
            // users shown. With 21 rows (20 users plus status), 10 new users and a total of 30, 21
            // + 10 - 1 = 30, so the row becomes 2 and no more pages load. On the first page,
            // `data` already contains the new status row, so the same formula holds.
            if (addressPresenter.getTotalUserCount() == count + data.size() - 1) {
                Object obj = addressAdapter.getObject(addressAdapter.getItemCount() - 1);
                if (obj instanceof AddressLoadStatus) {
                    ((AddressLoadStatus) obj).setStatus(2);
                    addressAdapter.notifyItemChanged(addressAdapter.getItemCount() - 1);
                }
            }
        }else {
            OrganizationBean organizationBean = OrganizationManager.getInstance().getOrganizationById(parentId);
            organizationBean.setExpanded(true);
            int position = addressAdapter.getOrgPosition(organizationBean);
            //设为已展开
            addressAdapter.notifyItemChanged(position);
            int childCount = addressAdapter.getOrgNodeDirectChildCount(position+1,organizationBean);
            int childUserCount = addressPresenter.getChildUserCount(position+1,organizationBean);
            int childOrgCount = organizationBean.getChildIds().size();
            int pureOrgCount = OrganizationManager.getInstance().getOrgNodeChildCountExceptForDirectChild(organizationBean);

            // lastPosition is the row where this department's trailing status row is expected. An
            // existing status row is removed and re-added after the new rows with status 0 only
            // while mCount still differs from pureOrgCount + childUserCount + data.size(). For
            // example, with mCount 50, pureOrgCount 5 and 20 users shown, 20 new users give 45, so
            // the row stays; 25 new users give 50, so it is dropped.
            int lastPosition = position+childCount-childOrgCount;
            Object obj = addressAdapter.getObject(lastPosition);
            boolean isStatus = obj instanceof AddressLoadStatus;
            Log.i("AddressBookFragment","check some count,c-c:"+childCount+",c-u-c:"+childUserCount+",c-o-c:"+childOrgCount
            +",pure count:"+pureOrgCount+",org-c:"+organizationBean.mCount+",data-s:"+data.size()+",is status:"+isStatus);
            if(isStatus){
                addressAdapter.remove(lastPosition);
                lastPosition=lastPosition-1;
                if(organizationBean.mCount!=pureOrgCount+childUserCount+data.size()){
                    ((AddressLoadStatus) obj).setStatus(0);
                    data.add(obj);
                }
            }else {
                // With no status row yet, one is created at the department's level + 1, but only
                // if members are still missing.
                if(organizationBean.mCount!=pureOrgCount+childUserCount+data.size()){
                    AddressLoadStatus status = AddressLoadStatus.getLoadStatus(parentId,organizationBean.getLevel() + 1);
                    status.setStatus(0);
                    data.add(status);
                }
            }
            addressAdapter.insertData(data,lastPosition+1);
        }
    }

    @Override
    public void fillDataInSearchMode(String parentId, List<User> data) {
        // Search results are shown in adapter mode 1 and reuse the root path with id "0", so they
        // page through the same trailing status row as the root list. The given parentId is not
        // passed on.
        addressAdapter.setMode(1);
        List<Object> objectList = new ArrayList<>(data);
        fillData("0",objectList);
    }

    @Override
    public void initAdapter(List<Object> datas,Set<String> forbiddens) {
        if (addressAdapter == null) {
            addressAdapter = new AddressOrgAdapter(hostActivity, datas, false,forbiddens);
            if ("add_group_member".equals(mode)|"create_group".equals(mode)|"select_any_users".equals(mode)) {
                initSelectMode(datas,forbiddens);
            }
            addressAdapter.setOnClickListener((v)->onOrgItemClick(v));
        }
        if (addressListView.getAdapter() == null) {
            addressListView.setAdapter(addressAdapter);
            addressListView.setLayoutManager(new LinearLayoutManager(hostActivity));
        }

    }

    @Override
    public void notifyDataSetChanged() {
        if (addressAdapter != null) {
            addressAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setLoadStatus(int status, String departmentId,long id) {
        OrganizationBean bean = null;
        AddressLoadStatus addressLoadStatus = null;
        // A positive id addresses that department's status row at its level + 1. Anything else
        // addresses the root row "0" at level 0.
        if(id>0) {
            bean = OrganizationManager.getInstance().getOrganizationById(String.valueOf(id) + CommonStrings.getEmptyString());
            addressLoadStatus = AddressLoadStatus.getLoadStatus(bean.getmId(), bean.getLevel() + 1);
        }else {
            addressLoadStatus = AddressLoadStatus.getLoadStatus("0",0);
        }
        addressLoadStatus.setStatus(status);
        addressAdapter.updateLoadStatus(addressLoadStatus,bean);
    }

    @Override
    public void refreshViewAfterClickItem(int position,int childUserCount) {
        addressAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateConfirmBtnStatus(int count) {
        if (count > 0) {
            confirmButton.setText(String.format(LocalizedStringUtil.getString(context,StringIds.ensure_x_x),count));
            confirmButton.setClickable(true);
            confirmButton.setAlpha(1.0f);
        } else {
            confirmButton.setText(LocalizedStringUtil.getString(context,StringIds.ensure));
            confirmButton.setClickable(false);
            confirmButton.setAlpha(0.7f);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Starts at 0, so the first click always passes the 500 ms check in onOrgItemClick.
     */
    long lastClickTime;//过滤掉两次快速点击同一个按钮
    @Override
    public void setTotalUser(long count) {
        AddressBookActivity activity =  (AddressBookActivity)getActivity();
        if(activity!=null){
            activity.setmTotalUsers(count);
            if (activity.getmCurrentIndex()==0) {
                activity.setTitleByCurentFragment(0);
            }
        }
    }
}
