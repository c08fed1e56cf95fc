/*
 * Shows the contacts tab as an expandable list with three sections (groups the user owns, groups
 * the user joined, and contacts) beneath a header row set for add-user, address book, channels and
 * bots. loadGroups splits all groups by owner on an IO thread, then builds the sections and
 * adapter on the main thread. Later refreshes go through subscribeGroups and refreshContacts,
 * which send a TypeHolder of type 1 or 0 through EventBusUtils. refreshContact applies that type
 * to the matching section titles and items. A broadcast receiver and the public handle methods
 * turn roster, group and user changes into those refreshes or into direct adapter updates, while a
 * sticky header follows whichever section is scrolled under the top edge.
 */
package ak.im.ui.activity;

import ak.im.module.Group;
import ak.im.module.Notice;
import ak.im.module.OrgNode;
import ak.im.module.OrganizationBean;
import ak.im.module.Role;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.OrganizationManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.RoleManager;
import im.ui.view.OrgArchRootAdapter;
import im.ui.view.TestView;
import im.ui.view.ItemListHolder;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.GroupPinyinComparator;
import ak.im.utils.EventBusUtils;
import ak.im.utils.LocalizedStringUtil;
import ak.im.flavor.FlavorConfigKt;
import ak.im.event.UserFlagState;
import ak.im.event.UserCount;
import ak.im.event.GroupInfoChangedEvent;
import ak.im.event.TypeHolder;
import event.GroupRefreshEvent;
import ak.im.event.ComposedGroupAvatarEvent;
import event.FriendSyncFinishEvent;
import ak.im.event.UserRef;
import ak.im.schedule.Schedulers;
import ak.im.listener2.NoDoubleClickListener;
import ak.view.AKeyDialog;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.baoyz.widget.PullRefreshLayout;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

import app.res.ColorRes2;
import app.res.ViewIds;
import app.res.AppConstants;
import app.res.LayoutRes2;
import app.res.StringIds;

import observer.ResultObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fragment for the contacts tab; the host activity must implement IBaseActivityHolder, because
 * onCreate and the delete button both cast getActivity() to it.
 */
public class ContactOrgArchFragment extends BaseFragment {

    private TestView contactsList = null;
    private View headerView = null;
    private ImageView newContacterImage = null;
    private Context hostContext;
    private View rootView;
    private List<Group> joinedGroupList = new ArrayList<>();
    private List<Group> ownedGroupList = new ArrayList<>();
    /**
     * Section order is fixed by loadGroups: index 0 is ownedSection, 1 is joinedSection and 2 is
     * contactsSection, and handlers such as notifyDataChangedByChild(2, ...) rely on these
     * indices.
     */
    List<ItemListHolder> sections = new ArrayList<>();
    ItemListHolder<Group> ownedSection = new ItemListHolder<>();
    ItemListHolder<Group> joinedSection = new ItemListHolder<>();
    ItemListHolder contactsSection = new ItemListHolder();
    //controller
    private OrgArchRootAdapter adapter;
    /**
     * Sort order shared by splitGroups and emitNotOwnedGroups, so both produce group lists in the
     * same order.
     */
    private GroupPinyinComparator contactIndexer;
    private IBaseActivity dialogHost;
    /**
     * Set true once the view exists and false in onDestroy; refreshContacts sends nothing while it
     * is false.
     */
    private boolean active = false;
    /**
     * Non-null only between registration and onPause, which lets registerActionReceiver skip
     * duplicate registration.
     */
    private ContactActionReceiver receiver = null;
    private AKeyDialog dialog;
    private PullRefreshLayout refreshLayout;
    /**
     * Height of the last group row seen at the top of the list; stays 0 until one is measured, and
     * updateStickyHeaderPosition does no positioning while it is 0.
     */
    private int headerHeight;
    private TextView groupTitleView;
    private LinearLayout topGroupLayout;
    /**
     * Section index currently shown in the sticky header, or -1 when no section has been picked
     * yet.
     */
    private int expandedGroup = -1;
    /**
     * Bare section titles without counts, kept so refreshContact can append a fresh count without
     * parsing the old title.
     */
    private String joinedTitle = "";
    private String ownedTitle = "";
    private View.OnClickListener itemClickListener = v -> openContactDetail(v);
    /**
     * Long press on a contact row opens a small dialog with delete-friend and remote-destroy
     * buttons; group rows and the assistant account get no dialog.
     */
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Rows keep their model object in the tag of the name view, so the tag decides whether
            // the row is a Group or a User.
            final View userNameView = v.findViewById(ViewIds.contact_name_txt);
            Log.i("ContactOrgArchFragment", "long click event");
            if (userNameView == null) {
                Log.w("ContactOrgArchFragment", "illegal ignore");
                // Returning true marks the long press as consumed even when nothing is shown, so
                // no click follows it.
                return true;
            }
            Object holder = userNameView.getTag();
            if (holder instanceof Group) {
                Log.i("ContactOrgArchFragment", "group long click");
                return true;
            }
            // Any tag that is not a Group is treated as a User here.
            final User user = (User) holder;
            if (AkeyChatUtils.isAKeyAssistant(user.getJID())) {
                Log.i("ContactOrgArchFragment", "customer long click");
                return true;
            }
            // The dialog is stored in the dialog field so onPause can dismiss it if it is still
            // showing.
            View delMenu = LayoutInflater.from(hostContext).inflate(LayoutRes2.contactor_delview, null);
            Button delBtn = (Button) delMenu.findViewById(ViewIds.del_btn);
            delBtn.setText(LocalizedStringUtil.getString(hostContext, StringIds.delete_user));
            Button delHistoryBtn = (Button) delMenu.findViewById(ViewIds.del_session_all_msg_btn);
            delHistoryBtn.setText(LocalizedStringUtil.getString(hostContext, StringIds.remote_destory));
            dialog = new AKeyDialog(hostContext);
            dialog.setView(delMenu).setViewWidth(236).setCanceledOnTouchOutside(true).show();
            delBtn.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Deletion goes through the host activity's IBaseActivity so its own dialogs
                    // and progress can be used.
                    AkeyChatUtils.deleteOneFriend(user, ((IBaseActivityHolder) getActivity()).getIBaseActivity());
                    dialog.dismiss();
                }
            });
            delHistoryBtn.setOnClickListener(v1 -> {
                    // In off-server mode no destroy request is attempted; the user just sees the
                    // server-off dialog.
                    if (AppConfigManager.getInstance().isOffServerModel()) {
                        AkeyChatUtils.showServerOffDialog(getContext());
                        dialog.dismiss();
                        return;
                    }
                    // The destroy runs only after the user confirms the alert; the small menu
                    // dialog is closed right away either way.
                    dialogHost.showTIPAlertDialog(LocalizedStringUtil.getString(hostContext, StringIds.dialog_group_destroy_alert),
                            v2 -> handleDestroyConversion(user, v2));
                    dialog.dismiss();

            });
            // Button visibility follows the current user's role; if no role is found, both buttons
            // keep their inflated visibility.
            Role role = RoleManager.getInstance().getRoleByIdFromDam(UserManager.getInstance().getUserMe().getUser_role_id());
            if (role != null) {
                if (role.isAllow_delete_friend()) {
                    delBtn.setVisibility(View.VISIBLE);
                } else {
                    delBtn.setVisibility(View.GONE);
                }
                if (role.isAllow_remote_destroy()) {
                    delHistoryBtn.setVisibility(View.VISIBLE);
                } else {
                    delHistoryBtn.setVisibility(View.GONE);
                }
            } else {
                Log.d("ContactOrgArchFragment", "the  role is null");
            }
            // The flavor setting hides remote destroy even when the role allows it, so it is
            // checked after the role.
            if (FlavorConfigKt.needHideRemote()) {
                delHistoryBtn.setVisibility(View.GONE);
            }
            return true;
        }

        // Sends the contact's JID in a deleteContactMsgAction broadcast for whatever receiver
        // clears that conversation, then closes the confirmation alert.
        private void handleDestroyConversion(final User user, View v) {
            Intent intent = new Intent(AppConstants.deleteContactMsgAction);
            intent.putExtra("delete_contact_msg_key", user.getJID());
            hostContext.sendBroadcast(intent);
            dialogHost.dismissAlertDialog();
        }
    };

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        Log.i("ContactOrgArchFragment", "on attach");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because the remote-destroy path calls showTIPAlertDialog and
        // dismissAlertDialog on it.
        dialogHost = ((IBaseActivityHolder) (getActivity())).getIBaseActivity();
        Log.i("ContactOrgArchFragment", "on create");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("ContactOrgArchFragment", "ContactsFragment onCreateView");
        // hostContext is set here, so code that uses it (receiver registration, dialogs, titles)
        // needs onCreateView to have run.
        hostContext = getActivity();
        rootView = inflater.inflate(LayoutRes2.org_ach_contacts, container, false);
        refreshLayout = (PullRefreshLayout) rootView.findViewById(ViewIds.pullRefreshLayout);
        refreshLayout.setRefreshStyle(4);
        // Pull-to-refresh reloads the organization from the server and then refreshes contacts;
        // see refreshOrganization.
        refreshLayout.setOnRefreshListener(() -> refreshOrganization());

        contactIndexer = new GroupPinyinComparator();
        contactsList = (TestView) rootView.findViewById(ViewIds.contacts_list);
        contactsList.setGroupIndicator(null);
        contactsList.setDivider(getResources().getDrawable(ColorRes2.transparent_absolute));
        groupTitleView = (TextView) rootView.findViewById(ViewIds.group_category_name);
        topGroupLayout = (LinearLayout) rootView.findViewById(ViewIds.topGroup);
        headerView = LayoutInflater.from(hostContext).inflate(LayoutRes2.contacts_header, null);
        newContacterImage = (ImageView) headerView.findViewById(ViewIds.user_new_contacter_img);
        // Runs before addHeaderView so channel and bot rows already have the right visibility when
        // the header appears.
        refreshHead();
        headerView.findViewById(ViewIds.add_user_layout).setOnClickListener(this::onAddUserClick);
        // The address book row is hidden for the "teleme" flavor or when config turns it off;
        // showContactsView later rechecks only the config.
        if (FlavorConfigKt.isFlavor("teleme")  || !AppConfigManager.getInstance().isShowAddress()) {
            headerView.findViewById(ViewIds.address_book_tv).setVisibility(View.GONE);
        }
        headerView.findViewById(ViewIds.address_book_tv).setOnClickListener(this::onAddressBookClick);
        // Non-selectable header, so flat list position 0 is this header; the sticky-header code
        // hides the top group bar when position 0 is at the top.
        contactsList.addHeaderView(headerView, null, false);
        loadGroups();
        // Set before refreshContacts, which returns at once while active is false.
        active = true;
        registerActionReceiver();
        refreshContacts("onResume");
        subscribeGroups("onResume");
        return rootView;
    }

    /**
     * Registers for roster, system message and key status broadcasts; the null check means
     * repeated calls from onCreateView and onResume register once until onPause clears the field.
     */
    private void registerActionReceiver() {
        if (receiver == null) {
            receiver = new ContactActionReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(AppConstants.rosterDeletedAction);
            filter.addAction(AppConstants.rosterPresenceChangedAction);
            filter.addAction(AppConstants.rosterSubscribeAction);
            filter.addAction(AppConstants.sysMsgAction);
            filter.addAction(AppConstants.auKeyStatusUpdateAction);
            AkeyChatUtils.registerNewReceiver(hostContext, receiver, filter);
        }
    }

    /**
     * Reads the group list on the calling thread, splits it on an IO thread, then on the main
     * thread rebuilds the three sections and installs a new adapter, replacing any earlier one.
     */
    private void loadGroups() {
        ArrayList<Group> groupList = GroupManager.getInstance().getAllGroup();
        Observable.just("join").map(s -> splitGroups(groupList, s))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<GroupPartition>() {
                    @Override
                    public void onNext(GroupPartition data) {
                        // Cleared first so a repeated load does not append a second set of
                        // sections.
                        sections.clear();
                        joinedTitle = LocalizedStringUtil.getString(hostContext, StringIds.contacts_groups_in);
                        // Title format is the bare title plus the count in parentheses, e.g. 3
                        // joined groups gives "<joined title> (3)".
                        joinedSection.setTitle(joinedTitle + " (" + data.joined.size() + ")");
                        joinedSection.setItems(data.joined);

                        ownedTitle = LocalizedStringUtil.getString(hostContext, StringIds.contacts_groups_own);
                        ownedSection.setTitle(ownedTitle + " (" + data.owned.size() + ")");
                        ownedSection.setItems(data.owned);

                        // The value of showContacrsUi() is joined right after the contact count,
                        // inside the same parentheses.
                        contactsSection.setTitle(LocalizedStringUtil.getString(hostContext, StringIds.contacts_linkman)
                                + " (" + UserManager.getInstance().getContactCount() + AppConfigManager.getInstance().showContacrsUi() + ")");

                        sections.add(ownedSection);
                        sections.add(joinedSection);
                        sections.add(contactsSection);
                        adapter = new OrgArchRootAdapter(hostContext);
                        adapter.setData(sections);
                        // Captured as a final local for the group click listener; with the three
                        // sections added above it is 3.
                        final int sectionCount = sections.size();
                        contactsList.setAdapter(adapter);
                        // When either group section has more than 50 items, tapping a section
                        // header works as an accordion: it toggles that section and collapses all
                        // others, so at most one long section is expanded.
                        if (ownedSection.items.size() > 50 || joinedSection.items.size() > 50) {
                            contactsList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                                @Override
                                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                    if (contactsList.isGroupExpanded(groupPosition)) {
                                        contactsList.collapseGroup(groupPosition);
                                    } else {
                                        contactsList.expandGroup(groupPosition);
                                    }
                                    for (int i = 0; i < sectionCount; i++) {
                                        if (i != groupPosition) {
                                            contactsList.collapseGroup(i);
                                        }
                                    }
                                    // Returning true stops the list's own expand or collapse,
                                    // since the toggle was already done above.
                                    return true;
                                }
                            });
                        }
                        adapter.setOnClickListener(itemClickListener);
                        adapter.setOnLongClickListener(itemLongClickListener);
                        // The sticky header is moved only while the list is scrolling; when idle,
                        // the only work is to hide the bar once the list header is back at the
                        // top.
                        contactsList.setOnScrollListener(new AbsListView.OnScrollListener() {
                            boolean wasScrolling = false;

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                if (wasScrolling == false) {
                                    ExpandableListView elv = (ExpandableListView) view;
                                    int flatPos = view.pointToPosition(0, 0);
                                    if (flatPos == 0) {
                                        topGroupLayout.setVisibility(View.GONE);
                                    }
                                    return;
                                }
                                ExpandableListView elv = (ExpandableListView) view;
                                int flatPos = view.pointToPosition(0, 0);
                                updateStickyHeaderPosition(elv, flatPos);
                            }

                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                                // State 0 is SCROLL_STATE_IDLE, so any other state (touch scroll
                                // or fling) counts as scrolling.
                                wasScrolling = (scrollState != 0);
                            }
                        });
                    }
                });
    }

    /**
     * A group is owned when its owner equals the configured username and joined otherwise; e.g.
     * with user "alice", groups owned by "alice" and "bob" give owned = [alice's group] and joined
     * = [bob's group], each sorted by contactIndexer.
     */
    private GroupPartition splitGroups(ArrayList<Group> allGroups, String s) throws Exception {
        GroupPartition data = new GroupPartition();
        final String owner = AppConfigManager.getInstance().getUsername();
        data.joined = new ArrayList<>();
        data.owned = new ArrayList<>();
        for (Group group : allGroups) {
            if (owner.equals(group.getOwner())) {
                data.owned.add(group);
            } else {
                data.joined.add(group);
            }
        }
        Collections.sort(data.joined, contactIndexer);
        Collections.sort(data.owned, contactIndexer);
        return data;
    }

    /**
     * Reads the row's model from the contact name view's tag, or from the name view for rows
     * without one; users open a profile or user info screen, groups open the group chat.
     */
    private void openContactDetail(View v) {
        final View userNameView = v.findViewById(ViewIds.contact_name_txt);
        Object holder;
        if (userNameView == null) {
            holder = v.findViewById(ViewIds.name).getTag();
        } else {
            holder = userNameView.getTag();
        }
        if (holder instanceof User) {
            Intent intent = new Intent();
            // The current user opens ProfileActivity; anyone else opens UserInfoActivity, both
            // keyed by JID in "aim_user".
            if (UserManager.getInstance().isUserMebyJID(((User) holder).getJID())) {
                intent.setClass(hostContext, ProfileActivity.class);
            } else {
                intent.setClass(hostContext, UserInfoActivity.class);
            }
            intent.putExtra("aim_user", ((User) holder).getJID());
            hostContext.startActivity(intent);
        } else if (holder instanceof Group) {
            Intent intent = new Intent();
            intent.setClass(hostContext, GroupChatActivity.class);
            intent.putExtra("message.prop.chattype", "group");
            intent.putExtra("aim_group", ((Group) holder).getName());
            // CLEAR_TOP reuses a GroupChatActivity already in the task instead of stacking another
            // one, and start_mode_key carries the current security mode.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("start_mode_key", AKeyManager.isSecurity());
            startActivity(intent);
        }
    }

    /**
     * Fills in the beans in place and hands back the same list, so it can sit in the Rx map step
     * running on the IO scheduler.
     */
    private static ArrayList<OrganizationBean> inflateOrganizationData(ArrayList<OrganizationBean> originalList) throws Exception {
        OrganizationManager.getInstance().inflateOrganizationData(originalList, true);
        return originalList;
    }

    /**
     * The spinner is stopped on both success and error; only success also triggers a contacts
     * refresh.
     */
    private void refreshOrganization() {
        OrganizationManager.getInstance().queryOrganizationFromServer()
                .map(ContactOrgArchFragment::inflateOrganizationData).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<ArrayList<OrganizationBean>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(ArrayList<OrganizationBean> list) {
                        refreshLayout.setRefreshing(false);
                        refreshContacts("manual-refresh");
                    }
                });
    }


    private void onAddUserClick(View v) {
        // Opening search clears the new-contact badge that refreshContact shows after sign-up.
        newContacterImage.setVisibility(View.GONE);
        String tipString = LocalizedStringUtil.getString(hostContext, StringIds.search_hint);
        AkeyChatUtils.startSearchActivity(getActivity(), "user_search", true, tipString);
    }

    private void onAddressBookClick(View v) {
        Intent intent = new Intent();
        intent.setClass(hostContext, AddressBookActivity.class);
        startActivity(intent);
    }

    /**
     * Sorts all groups, splits them into ownedGroups and joinedGroups by whether the current
     * user's JID contains the group owner, and emits only the joined list; the two fields are
     * later copied by refreshContact for type 1.
     */
    private void emitNotOwnedGroups(ObservableEmitter<List<Group>> e) throws Exception {
        ArrayList<Group> groupList = GroupManager.getInstance().getAllGroup();
        Collections.sort(groupList, contactIndexer);
        // The lists are created lazily and then reused, so every run clears and refills the same
        // objects.
        if (ownedGroups == null) {
            ownedGroups = new ArrayList<>();
        }
        if (joinedGroups == null) {
            joinedGroups = new ArrayList<>();
        }
        ownedGroups.clear();
        joinedGroups.clear();
        for (Group group : groupList) {
            if (UserManager.getInstance().getUserMe().getJID().contains(group.getOwner())) {
                ownedGroups.add(group);
            } else {
                joinedGroups.add(group);
            }
        }
        e.onNext(joinedGroups);
        e.onComplete();
    }

    private void onBotClick(View v) {
        AkeyChatUtils.startBotListActivity(getActivity());
    }

    private void onChannelClick(View view) {
        AkeyChatUtils.startChannelListActivity(getActivity());
    }

    /**
     * Tapping the sticky bar collapses the section it names and hides the bar.
     */
    private void onTopGroupClick(ExpandableListView elv, View v) {
        int groupPos = expandedGroup;
        elv.collapseGroup(groupPos);
        topGroupLayout.setVisibility(View.GONE);
    }

    private void scrollToTop() {
        contactsList.smoothScrollToPosition(0);
    }

    /**
     * Maps each broadcast to a contacts refresh; presence changes refresh only after
     * MessageManager is initialized, and any other action in the filter is only logged.
     */
    private class ContactActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                Log.i("ContactOrgArchFragment", "action:" + action);
            }
            if (AppConstants.auKeyStatusUpdateAction.equals(action)) {
                refreshContacts("AKEY_STATUS_UPDATE");
            } else if (AppConstants.rosterDeletedAction.equals(action)) {
                String from = intent.getStringExtra("aim_user");
                onUserDeleted(from);
            } else if (AppConstants.rosterPresenceChangedAction.equals(action)) {
                if (MessageManager.getInstance().isInit()) {
                    onPresenceChanged();
                }
            } else if (AppConstants.rosterSubscribeAction.equals(action)) {
                Notice notice = intent.getParcelableExtra("aim_notify");
                onSubscribeUser(notice);
            }
        }
    }

    /**
     * The latest group-loading run; kept so a new run can dispose the previous one first.
     */
    private ResultObserver<List<Group>> groupSubscriber;

    /**
     * Each call disposes an unfinished earlier run, so only the newest group load sends its
     * TypeHolder(1) event.
     */
    private void subscribeGroups(String from) {
        Log.i("ContactOrgArchFragment", "start prepare contacts group date,come:" + from);
        if (groupSubscriber != null && !groupSubscriber.isDisposed()) {
            Log.i("ContactOrgArchFragment", "subscriber exited,so un subscribe:" + from);
            groupSubscriber.dispose();
        } else {
            Log.i("ContactOrgArchFragment", "go to subscribe:" + from);
        }
        groupSubscriber = new ResultObserver<List<Group>>() {

            @Override
            public void onComplete() {
                Log.i("ContactOrgArchFragment", "load session complete");
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Log.w("ContactOrgArchFragment", "load-session-error");
            }

            @Override
            public void onNext(List<Group> groups) {
                Log.i("ContactOrgArchFragment", "groups get over");
                if (groups != null) {
                    Log.i("ContactOrgArchFragment", "group size:" + groups.size());
                } else {
                    Log.w("ContactOrgArchFragment", "group size is 0");
                }
                // Type 1 tells refreshContact to rebuild the two group sections from ownedGroups
                // and joinedGroups.
                EventBusUtils.sendEvent(new TypeHolder(1));
            }
        };
        // Group splitting runs on the IO scheduler and results are delivered on the main thread.
        Observable.<List<Group>>create(emitter -> emitNotOwnedGroups(emitter)).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(groupSubscriber);
    }

    /*加载分组后的用户*/
    private void refreshContacts(String from) {
        Log.i("ContactOrgArchFragment", "start prepare contacts data,come:" + from);
        Log.i("ContactOrgArchFragment", "run in thread:" + Thread.currentThread().getName());
        if (!active) return;
        // Type 0 makes refreshContact update the contacts section title and notify the adapter.
        EventBusUtils.sendEvent(new TypeHolder(0));
    }

    /**
     * Recomputes the sticky header after data changes without waiting for a scroll; position 0 is
     * the list header, so the bar is hidden there.
     */
    private void updateStickyHeader() {
        int flatPos = contactsList.pointToPosition(0, 0);
        if (flatPos == 0) {
            topGroupLayout.setVisibility(View.GONE);
        }
        updateStickyHeaderPosition(contactsList, flatPos);
    }

    /**
     * Keeps the bar above the list showing the title of the section at the top, and pushes it up
     * as the next section's row reaches it.
     */
    private void updateStickyHeaderPosition(ExpandableListView elv, int flatPos) {
        if (flatPos == AbsListView.INVALID_POSITION) {
            return;
        }

		/*
		 * Get current expandable list position for first visible item.
		 * Use that to extract child and group indexes - childPos will
		 * be -1 for groups.
		 * Get the item just below the top header and extract its group.
		 * If that group differs from the header's group, shift the header
		 * up by the top margin so that it appears to scroll off the top
		 * of the screen; otherwise the top margin is zero.
		 */

        long pos = elv.getExpandableListPosition(flatPos);
        // Both values come from the packed position; childPos is -1 when the top row is a section
        // header.
        int childPos = ExpandableListView.getPackedPositionChild(pos);
        int groupPos = ExpandableListView.getPackedPositionGroup(pos);
        if (childPos == AbsListView.INVALID_POSITION) {
            View groupView = elv.getChildAt(flatPos - elv.getFirstVisiblePosition());
            // A section header at the top supplies the bar's height, used below to probe for the
            // next section and to compute the shift.
            headerHeight = groupView.getHeight();
            if (groupPos == -1) {
               topGroupLayout.setVisibility(View.GONE);
            } else {
                topGroupLayout.setVisibility(View.VISIBLE);
            }
        } else {
            topGroupLayout.setVisibility(View.VISIBLE);
        }
        if (headerHeight == 0) {
            return;
        }
        // Only when the top section changes are the title, the tag (its index, used by
        // handleUserDeleteEvent) and the click target updated.
        if (groupPos != expandedGroup) {
            expandedGroup = groupPos;
            if (groupPos > -1) {
                ItemListHolder holder = sections.get(groupPos);
                groupTitleView.setText(holder.getTitle());
                groupTitleView.setTag(groupPos);
            }
            topGroupLayout.setOnClickListener(v -> onTopGroupClick(elv, v));
        }
        if (expandedGroup == -1) {
            return;
        }
        int newHeaderPos = headerHeight;
        // Probes the row just below the bar's bottom edge to see whether a different section has
        // reached it.
        flatPos = elv.pointToPosition(0, newHeaderPos);
        if (flatPos == -1) {
            return;
        }
        pos = elv.getExpandableListPosition(flatPos);
        groupPos = ExpandableListView.getPackedPositionGroup(pos);
        if (groupPos != expandedGroup) {
            View nextView = elv.getChildAt(flatPos - elv.getFirstVisiblePosition());
            // A different section below means the bar must move up; its new bottom edge is that
            // row's top.
            newHeaderPos = nextView.getTop();
        } else {
            newHeaderPos = headerHeight;
        }

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) topGroupLayout.getLayoutParams();
        // Example: with headerHeight 48 and the next section's top at 30, topMargin is -(48 - 30)
        // = -18, so the bar slides up 18 px; inside the same section the margin is 0.
        mlp.topMargin = -(headerHeight - newHeaderPos);
        topGroupLayout.setLayoutParams(mlp);
    }

    @Override
    public void onDestroy() {
        Log.i("ContactOrgArchFragment", "on destroy");
        super.onDestroy();
        // Stops refreshContacts from sending events after the fragment is gone.
        active = false;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("ContactOrgArchFragment", "on destroy view");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("ContactOrgArchFragment", "on detach");
    }


    @Override
    public void onPause() {
        super.onPause();
        if (receiver != null) {
            // Pairs with registerActionReceiver; clearing the field lets onResume register again.
            hostContext.unregisterReceiver(receiver);
        }
        receiver = null;
        // Closes the long-press menu so it is not left attached to a paused screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerActionReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected void onPresenceChanged() {
        refreshContacts("changePresenceReceive");
    }

    protected void onUserDeleted(String account) {
        refreshContacts("deleteUserReceive");
    }

    protected void onSubscribeUser(Notice notice) {
        refreshContacts("subscripUserReceive");
    }

    /**
     * Adding a user reloads the contacts section (index 2) from the org list and updates its title
     * count, but only once the adapter exists.
     */
    @SuppressLint("CheckResult")
    public void handleAddUserEvent(UserCount user_count) {
        if (adapter == null) {
            Log.w("ContactOrgArchFragment", "adapter is null do not handle add user event");
            return;
        }
        if (user_count.user != null) {
            int users = UserManager.getInstance().getContactCount();
            ArrayList<OrgNode> allList = UserManager.getInstance().getAllOrgList();
            if (allList != null) {
                adapter.notifyDataChangedByChild(2, allList);
                contactsSection.setTitle(LocalizedStringUtil.getString(hostContext, StringIds.contacts_linkman)
                        + " ("
                        + users
                        + AppConfigManager.getInstance().showContacrsUi()
                        + ")");
                // Passes 0, the same value refreshContact passes for a contacts refresh.
                adapter.notifyDataSetChanged(0);
            }
        }
    }

    /**
     * Passes the event's group to the adapter to redraw its composed avatar.
     */
    public void handleComposedGroupAvatarEvent(ComposedGroupAvatarEvent composed_group_avatar) {
        if (adapter == null) {
            Log.w("ContactOrgArchFragment", "adapter is null do not handle compose group avatarUrl event");
            return;
        }
        adapter.notifyGroupAvatarChanged(composed_group_avatar.getG());
    }

    public void handleFriendSyncFinishEvent(FriendSyncFinishEvent friend_list_sync_over) {
        refreshContacts("friends-list-sync-over");
    }

    /**
     * Any group info change redraws both group sections, owned (0) and joined (1).
     */
    public void handleGroupInfoChanged(GroupInfoChangedEvent group_info_changed) {
        if (adapter == null) {
            Log.w("ContactOrgArchFragment", "adapter is null do not handle group info changed event");
            return;
        }
        if (group_info_changed.group != null) {
            adapter.notifyDataChangedByChild(0, null);
            adapter.notifyDataChangedByChild(1, null);
        }
    }

    public void handleGroupRefreshEvent(GroupRefreshEvent group_refresh) {
        subscribeGroups("Refresh groups list");
    }

    /**
     * Updates the contacts title count, reloads the contacts section, and if the sticky bar is
     * showing, copies the title of the section index stored in its tag so the bar shows the new
     * count.
     */
    @SuppressLint("CheckResult")
    public void handleUserDeleteEvent(UserRef user_delete) {
        if (adapter == null) {
            Log.w("ContactOrgArchFragment", "adpter is null do not handle user delete event");
            return;
        }
        int users = UserManager.getInstance().getContactCount();
        contactsSection.setTitle(LocalizedStringUtil.getString(hostContext, StringIds.contacts_linkman)
                + " ("
                + users
                + AppConfigManager.getInstance().showContacrsUi()
                + ")");
        adapter.notifyDataSetChanged(0);
        ArrayList<OrgNode> allList = UserManager.getInstance().getAllOrgList();
        if (allList != null) {
            adapter.notifyDataChangedByChild(2, allList);
            if (groupTitleView.getVisibility() == View.VISIBLE) {
                Object holder = groupTitleView.getTag();
                if (holder instanceof Integer) {
                    int groupPos = (int) (Integer) holder;
                    ItemListHolder isholder = sections.get(groupPos);
                    groupTitleView.setText(isholder.getTitle());
                }

            }
        }
    }

    @SuppressLint("CheckResult")
    public void handleUserInfoChangedEvent(UserFlagState user_info_changed) {
        if (user_info_changed.user == null) {
            Log.w("ContactOrgArchFragment", "user is null");
            return;
        }
        if (adapter == null) {
            Log.w("ContactOrgArchFragment", "adapter is null do not handle user info changed event");
            return;
        }
        Log.d("ContactOrgArchFragment", "handleUserInfoChangedEvent");
        ArrayList<OrgNode> allList = UserManager.getInstance().getAllOrgList();
        if (allList != null) {
            adapter.notifyDataChangedByChild(2, allList);
        }
    }

    /**
     * Applies a TypeHolder: type 1 rebuilds the group sections, type 0 updates the contacts title,
     * and either way the adapter is notified for that type and the sticky header is recomputed.
     */
    public void refreshContact(TypeHolder param) {
        Log.i("ContactOrgArchFragment", "receive one event in thread should be main,it is:" + Thread.currentThread().getName()
                + ",type:" + param.getType());
        if (adapter == null) {
            Log.w("ContactOrgArchFragment", "adapter is null do not continue");
            return;
        }
        // After sign-up the new-contact badge is shown only the first time; otherwise it is
        // hidden.
        if (AppConfigManager.getInstance().isSignUp()) {
            if (!newContacterShown) {
                newContacterShown = true;
                newContacterImage.setVisibility(View.VISIBLE);
            }
        } else {
            newContacterImage.setVisibility(View.GONE);
        }
        if (1 == param.getType()) {
            // The shared lists from emitNotOwnedGroups are copied into the lists bound to the
            // sections.
            joinedGroupList.clear();
            if (joinedGroups != null) {
                joinedGroupList.addAll(joinedGroups);
            }
            ownedGroupList.clear();
            if (ownedGroups != null) {
                ownedGroupList.addAll(ownedGroups);
            }
            int join_size = joinedGroupList.size() - ownedGroupList.size();
            Log.i("ContactOrgArchFragment", "join size:" + join_size);
            joinedSection.setTitle(joinedTitle + LocalizedStringUtil.getString(hostContext, StringIds.left_bracket_number_right_bracket,
                    join_size));
            ownedSection.setTitle(ownedTitle + LocalizedStringUtil.getString(hostContext, StringIds.left_bracket_number_right_bracket,
                    ownedGroupList.size()));
            // The joined title is written last from joinedGroupList.size(), so that is the count
            // shown, e.g. 4 joined groups gives the joined title plus the formatted 4.
            joinedSection.setTitle(joinedTitle + LocalizedStringUtil.getString(hostContext, StringIds.left_bracket_number_right_bracket,
                    joinedGroupList.size()));
            joinedSection.setItems(joinedGroupList);
            ownedSection.setItems(ownedGroupList);
        } else if (param.getType() == 0) {
            int contacts = UserManager.getInstance().getContactCount();
            Log.i("ContactOrgArchFragment", "contact size:" + contacts);
            contactsSection.setTitle(LocalizedStringUtil.getString(hostContext, StringIds.contacts_linkman)
                    + " ("
                    + contacts
                    + AppConfigManager.getInstance().showContacrsUi()
                    + ")");
        }
        adapter.notifyDataSetChanged(param.getType());
        updateStickyHeader();
    }

    private List<Group> joinedGroups;
    private List<Group> ownedGroups;
    /**
     * Ensures the new-contact badge is shown once per fragment instance.
     */
    boolean newContacterShown = false;

    /**
     * Shows or hides the channel and bot rows in the header from config; before onCreateView
     * builds the header it does nothing.
     */
    public void refreshHead() {
        if (headerView == null) return;
        View channelLayout = headerView.findViewById(ViewIds.rl_channel);
        if (!AppConfigManager.isSupportChannel()) {
            channelLayout.setVisibility(View.GONE);
        } else {
            channelLayout.setVisibility(View.VISIBLE);
            channelLayout.setOnClickListener(v -> onChannelClick(v));
        }
        View botLayout = headerView.findViewById(ViewIds.rl_bot);
        if (!AppConfigManager.isSupportBot()) {
            botLayout.setVisibility(View.GONE);
        } else {
            botLayout.setVisibility(View.VISIBLE);
            botLayout.setOnClickListener(v -> onBotClick(v));
        }
    }

    /**
     * Scrolls to the top, then scrolls again after 100 ms in case the first smooth scroll stopped
     * short.
     */
    public void scrollToHead() {
        contactsList.smoothScrollToPosition(0);
        contactsList.postDelayed(() -> scrollToTop(), 100);
    }

    /**
     * Result of splitGroups, carrying the two sorted lists from the IO thread to the main-thread
     * observer.
     */
    private static class GroupPartition {
        List<Group> joined;
        List<Group> owned;
    }

    public void showContactsView() {
        // Only the config flag is checked here, so this can show the row on a flavor where
        // onCreateView hid it.
        headerView.findViewById(ViewIds.address_book_tv).setVisibility(AppConfigManager.getInstance().isShowAddress() ? View.VISIBLE : View.GONE);
    }


}
