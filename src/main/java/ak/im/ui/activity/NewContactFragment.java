/*
 * Shows three switchable lists on one screen: friends, bots, and groups split into ones the user
 * owns or manages and ones they only joined. onCreateView inflates the layout and runs initViews,
 * then clicks the contact button so the friend list loads first. The current list is held in the
 * searchMode string ("user_search", "l_b_search" or "group_search"). Each show*SearchMode method
 * returns early if its mode is already active, swaps the header buttons and layouts, and loads its
 * data. Friends and bots arrive through RxJava into a ContactTreeAdapter with a letter side bar;
 * groups are built on the calling thread into an expandable list with a pinned header. A broadcast
 * receiver exists between onResume and onPause and reloads the friend list on roster changes.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import ak.im.module.AKBot;
import ak.im.module.Group;
import ak.im.module.Role;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.BotManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.sdk.manager.UserManager;
import im.ui.view.AutoSideBar;
import im.ui.view.ContactExpandableAdapter;
import im.ui.view.ContactTreeAdapter;
import im.ui.view.PinnedHeaderExpandableListView;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.ContactComparator;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.res.AppConstants;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ak.im.schedule.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import observer.ResultObserver;

/**
 * The click and header listener methods serve only the pinned expandable group list; friend and
 * bot rows use itemClickListener instead.
 */
public class NewContactFragment extends BaseFragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, PinnedHeaderExpandableListView.OnHeaderUpdateListener {

    private Context context;

    View contactButton;
    View groupButton;
    View botButton;
    TextView modeNameText;
    private View rootView;
    ListView userListView;
    TextView joinSizeText;
    /**
     * Starts empty so that the first click on any mode button passes that mode's "already active"
     * guard and loads data.
     */
    String searchMode = "";
    View contactOrBotLayout;
    View newGroupListLayout;
    AutoSideBar sideBar;
    /**
     * Recorded once from contactOrBotLayout's height the first time the side bar gets letters; it
     * is never re-read once nonzero.
     */
    int sideBarHeight = 0;
    ContactTreeAdapter contactAdapter;
    /**
     * Shared by the friend and bot loaders, so a mode switch can dispose whichever load is still
     * pending before starting another.
     */
    ResultObserver<List<?>> searchSubscriber;
    /**
     * Null whenever no receiver is registered; registerReceiver and onPause rely on this to avoid
     * registering twice.
     */
    ContactChangeReceiver receiver;
    ContactExpandableAdapter groupAdapter;
    private View.OnClickListener itemClickListener = v -> onItemClick(v);
    PinnedHeaderExpandableListView pinnedListView;
    /**
     * Sorts the given list in place with ContactComparator and returns the same instance; it
     * declares Exception so it can be passed directly to an Rx map step.
     */
    private static List sortList(List list) throws Exception{
        Collections.sort(list, new ContactComparator());
        return list;
    }

    /**
     * Rebuilds the group adapter from scratch on every call, so refreshGroup simply calls it again
     * to pick up changes.
     */
    private void loadGroups() {
        ArrayList<Group> all = GroupManager.getInstance().getAllGroup();
        ArrayList yourG = new ArrayList();
        ArrayList joinedList = new ArrayList();
        String currentUsername = AppConfigManager.getInstance().getUsername();
        for (Group entry : all) {
            // Ownership is tested against the configured username; any group where the user is
            // neither owner nor manager goes into the joined list.
            if (entry.isOwnerOrManager(currentUsername)) //如果是自己的群
                yourG.add(entry);
            else {
                joinedList.add(entry);
            }
        }
           /*
            定义一个二维数组来保存分组信息
             */
        ArrayList<ArrayList<Group>> groups = new ArrayList<>();
        // Adapter index 0 is always the own/managed section and index 1 the joined section; the
        // title list below uses the same order.
        groups.add(yourG);
        groups.add(joinedList);
        ownGroupCount = yourG.size();
        joinedGroupCount = joinedList.size();
        ArrayList<String> groupsT = new ArrayList<>();
        // A count suffix is added only when the section is non-empty, e.g. 3 own groups gives the
        // label followed by "(3)", while 0 gives the bare label.
        groupsT.add(String.format("%s%s", LocalizedStringUtil.getString(context, StringIds.contacts_groups_own),
                ownGroupCount != 0 ? "(" + ownGroupCount + ")" : ""));
        groupsT.add(String.format("%s%s", LocalizedStringUtil.getString(context, StringIds.contacts_groups_in),
                joinedGroupCount != 0 ? "(" + joinedGroupCount + ")" : ""));

        groupAdapter = new ContactExpandableAdapter(getContext(), groupsT, groups);
        // pinnedListView is assigned in initViews, so it is null only if this runs before the
        // views exist.
        if (pinnedListView != null)
            pinnedListView.setAdapter(groupAdapter);

    }


    private void registerReceiver() {

        // Registers only when no receiver is held; onPause unregisters and clears the field, so
        // each resume registers exactly once.
        if (receiver == null) {
            receiver = new ContactChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AppConstants.rosterDeletedAction);
            intentFilter.addAction(AppConstants.rosterPresenceChangedAction);
            intentFilter.addAction(AppConstants.rosterSubscribeAction);
            intentFilter.addAction(AppConstants.sysMsgAction);
            intentFilter.addAction(AppConstants.auKeyStatusUpdateAction);
            AkeyChatUtils.registerNewReceiver(context, receiver, intentFilter);
        }
    }

    /**
     * Unlike the friend loader, this leaves modeNameText alone because showBotSearchMode has
     * already set the bot label.
     */
    private void loadBotList() {
        searchSubscriber = new ResultObserver<List<?>>() {
            @Override
            public void onNext(List<?> botList) {
                // Runs on the main thread and replaces the adapter, so each load discards the
                // previous list's positions and letter map.
                contactAdapter = new ContactTreeAdapter(context, botList);
                contactAdapter.setItemClick(itemClickListener);
                userListView.setAdapter(contactAdapter);
                // Collects the distinct, non-empty sort letters of User and AKBot items; items of
                // any other type add no letter.
                Set<String> letterSet = new HashSet<>();
                for (Object contactItem : botList) {
                    String letter = "";
                    if (contactItem instanceof User)
                        letter = ((User) contactItem).getSortLetters();
                    else if (contactItem instanceof AKBot)
                        letter = ((AKBot) contactItem).getSortLetters();
                    if (!TextUtils.isEmpty(letter))
                        letterSet.add(letter);
                }
                updateSideBar(letterSet);
            }


        };
        // The whole manager call is subscribed on the io scheduler, and results are delivered on
        // the main thread where the views are touched.
        BotManager.getSingleton().getSortedBotListByNickname().
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(searchSubscriber);
    }

    private void updateAddButton() {
        // Only group mode uses this button as "create group"; in other modes its visibility is set
        // by the mode methods.
        if (!searchMode.equals("group_search"))
            return;
        View addFriendOrGroup = rootView.findViewById(ViewIds.add_friend_or_group);
        Role role = RoleManager.getInstance().getRoleByIdFromDam(UserManager.getInstance().getUserMe().getUser_role_id());
        // A missing role counts as permission, so the button is hidden only when a role is found
        // and it forbids creating groups.
        if (role == null || role.isAllow_create_group())
            addFriendOrGroup.setVisibility(View.VISIBLE);
        else
            addFriendOrGroup.setVisibility(View.GONE);
    }

    private void loadContactList() {

        searchSubscriber = new ResultObserver<List<?>>() {
            @Override
            public void onNext(List<?> contactList) {

                contactAdapter = new ContactTreeAdapter(context, contactList);
                contactAdapter.setItemClick(itemClickListener);
                userListView.setAdapter(contactAdapter);
                // The count in the label comes from UserManager.getContactCount(), not from the
                // size of the list just received.
                modeNameText.setText(String.format("%s (%d)", LocalizedStringUtil.getString(context, StringIds.search_friend), UserManager.getInstance().getContactCount()));
                Set<String> letterSet = new HashSet<>();
                for (Object contactItem : contactList) {
                    String letter = "";
                    if (contactItem instanceof User)
                        letter = ((User) contactItem).getSortLetters();
                    else if (contactItem instanceof AKBot)
                        letter = ((AKBot) contactItem).getSortLetters();
                    if (!TextUtils.isEmpty(letter))
                        letterSet.add(letter);
                }
                updateSideBar(letterSet);
            }
        };
        // The friend list is read when the chain is built. Only the sort runs on the Schedulers.io()
        // scheduler, and the results arrive through AndroidSchedulers.mainThread().
        Observable.just(UserManager.getInstance().getFriendListExceptAKAssistantAndFeedBack())
                .<List<?>>map(userList -> sortList(userList))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(searchSubscriber);

    }

    /**
     * 如果字典项没用名称为letter中包含某个字母，则在字典项中将其移除，并且更新布局
     *
     */
    private void updateSideBar(final Set<String> letterList) {
        // The side bar is hidden when no item has a sort letter, e.g. an empty friend list.
        if (sideBar == null)
            return;
        if (letterList.isEmpty()) {
            sideBar.setVisibility(View.GONE);
            return;
        }
        sideBar.setVisibility(View.VISIBLE);
        // The array has one slot per collected letter and is filled in AutoSideBar.LETTERS order,
        // so the bar's letters follow that order no matter how the set iterates.
        String[] bs = new String[letterList.size()];
        for (int i = 0, index = 0; i < AutoSideBar.LETTERS.length; i++) {
            String cLetter = AutoSideBar.LETTERS[i];
            if (letterList.contains(cLetter)) {
                bs[index] = cLetter;
                index++;
            }
        }
        // 通知父布局重新渲染
        if (sideBarHeight == 0)
            sideBarHeight = contactOrBotLayout.getHeight();
        sideBar.setLetters(bs);
        sideBar.requestLayout();
    }

    /**
     * Needs rootView to be inflated already; every later method depends on the fields assigned
     * here.
     */
    private void initViews() {
        contactButton = rootView.findViewById(ViewIds.contact_btn);
        groupButton = rootView.findViewById(ViewIds.group_btn);
        botButton = rootView.findViewById(ViewIds.bot_btn);
        newGroupListLayout = rootView.findViewById(ViewIds.new_group_list_layout);
        pinnedListView = rootView.findViewById(ViewIds.pinListView);
        pinnedListView.setOnHeaderUpdateListener(this);
        pinnedListView.setOnGroupClickListener(this);
        pinnedListView.setOnChildClickListener(this);
        pinnedListView.setGroupIndicator(null);
        View addFriendOrGroup = rootView.findViewById(ViewIds.add_friend_or_group);
        View line_l = rootView.findViewById(ViewIds.line_l);

        View line_r = rootView.findViewById(ViewIds.line_r);
        ImageView add_img = rootView.findViewById(ViewIds.add_img);
        TextView add_txt = rootView.findViewById(ViewIds.add_txt);

        // Starting state matches friend mode: the divider beside the bot button is shown and the
        // one on the left is hidden.
        line_l.setVisibility(View.GONE);
        line_r.setVisibility(View.VISIBLE);
        contactOrBotLayout = rootView.findViewById(ViewIds.contact_or_bot_layout);
        modeNameText = rootView.findViewById(ViewIds.mode_name);
        add_img.setImageResource(DrawableRes2.add_friend_vs);
        add_txt.setText(LocalizedStringUtil.getString(getActivity(), StringIds.add_user));
        // This label is only an initial placeholder; the first friend load replaces it with the
        // search_friend label and count.
        String h = LocalizedStringUtil.getString(context, StringIds.search_user) + " (" + UserManager.getInstance().getContactCount() + AppConfigManager.getInstance().showContacrsUi() + ")";
        modeNameText.setText(h);
        joinSizeText = rootView.findViewById(ViewIds.Join_size);
        rootView.findViewById(ViewIds.search_btn).setOnClickListener(v -> {
            onSearchClick(v);
        });
        // The add button, icon, text and dividers are local views captured here, so the mode
        // methods receive them as parameters instead of fields.
        contactButton.setOnClickListener(v -> {
            showUserSearchMode(addFriendOrGroup, add_img, add_txt, line_r, line_l, v);
        });
        botButton.setOnClickListener(v -> {
            showBotSearchMode(addFriendOrGroup, line_l, line_r, v);
        });
        groupButton.setOnClickListener(v -> {
            showGroupSearchMode(addFriendOrGroup, add_img, add_txt, line_r, line_l, v);
        });
        rootView.findViewById(ViewIds.add_more_btn).setOnClickListener(v -> {
            onAddMoreClick(v);
        });

        userListView =  rootView.findViewById(ViewIds.userList);
        sideBar =  rootView.findViewById(ViewIds.sidebar);
        TextView alphabeticTxt =  rootView.findViewById(ViewIds.alphabeticTxt);
        sideBar.setTextView(alphabeticTxt);
        // Touching a letter on the side bar jumps the friend or bot list to the first row for that
        // letter.
        sideBar.setOnTouchingLetterChangedListener(letter -> {
            scrollToLetter(letter);
        });

    }

    private void onSearchClick(View v) {
        // The active mode string is passed on, so the search screen matches the list being shown.
        AkeyChatUtils.startSearchActivity(getActivity(), searchMode, true);
    }

    private void onAddFriendClick(View v) {
        // In off-server mode a dialog is shown instead of opening the add-user screen;
        // onCreateGroupClick uses the same check.
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(context);
            return;
        }
        context.startActivity(new Intent(context, AddUserActivity.class));
    }

    private void showUserSearchMode(View addFriendOrGroup, ImageView add_img, TextView add_txt, View line_r, View line_l, View v) {
        // The guard also prevents reloading when the already-selected button is clicked again.
        if (searchMode.equals("user_search")) // 避免重复刷新
            return;
        // Disposing the pending bot or friend load keeps its late onNext from replacing the
        // adapter after the mode changes.
        if (searchSubscriber != null)
            searchSubscriber.dispose();
        groupButton.setBackground(null);
        botButton.setBackground(null);
        contactButton.setBackgroundResource(DrawableRes2.bg_white_6);
        searchMode = "user_search";
        addFriendOrGroup.setVisibility(View.VISIBLE);
        addFriendOrGroup.setOnClickListener(v2 -> onAddFriendClick(v2));
        add_img.setImageResource(DrawableRes2.add_friend_vs);
        add_txt.setText(LocalizedStringUtil.getString(getActivity(), StringIds.add_user));
        contactOrBotLayout.setVisibility(View.VISIBLE);
        // The right-hand divider is shown only together with the bot button, so hiding bots also
        // hides it.
        if (AppConfigManager.isSupportBot()) {
            line_r.setVisibility(View.VISIBLE);
            line_l.setVisibility(View.GONE);
            botButton.setVisibility(View.VISIBLE);
        } else {
            line_r.setVisibility(View.GONE);
            line_l.setVisibility(View.GONE);
            botButton.setVisibility(View.GONE);
        }
        newGroupListLayout.setVisibility(View.GONE);
        loadContactList();
    }
    private void showBotSearchMode(View addFriendOrGroup, View line_l, View line_r, View v) {
        // Bot mode hides the add button entirely and shows the left divider instead of the right
        // one.
        if (searchMode.equals("l_b_search")) // 避免重复刷新
            return;
        if (searchSubscriber != null)
            searchSubscriber.dispose();
        groupButton.setBackground(null);
        contactButton.setBackground(null);
        botButton.setBackgroundResource(DrawableRes2.bg_white_6);
        modeNameText.setText(LocalizedStringUtil.getString(context, StringIds.search_bot));
        searchMode = "l_b_search";
        addFriendOrGroup.setVisibility(View.GONE);
        contactOrBotLayout.setVisibility(View.VISIBLE);
        line_l.setVisibility(View.VISIBLE);
        line_r.setVisibility(View.GONE);
        newGroupListLayout.setVisibility(View.GONE);
        loadBotList();
    }

    private void onCreateGroupClick(View v) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(context);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, UserListActivity.class);
        intent.putExtra("purpose", "create_group");
        intent.putExtra("select_a_group_from_more", true);
        startActivity(intent);
    }

    private void showGroupSearchMode(View addFriendOrGroup, ImageView add_img, TextView add_txt, View line_r, View line_l, View v) {
        // Group mode does not use searchSubscriber; it hides the friend/bot layout and shows the
        // group list.
        if (searchMode.equals("group_search")) // 避免重复刷新
            return;
        contactButton.setBackground(null);
        botButton.setBackground(null);
        groupButton.setBackgroundResource(DrawableRes2.bg_white_6);
        modeNameText.setText(LocalizedStringUtil.getString(context, StringIds.search_groups));
        // searchMode must be set before updateAddButton, which returns early unless the mode is
        // already "group_search".
        searchMode = "group_search";
        updateAddButton();
        addFriendOrGroup.setOnClickListener(v2 -> onCreateGroupClick(v2));
        add_img.setImageResource(DrawableRes2.add_group_vs);
        add_txt.setText(LocalizedStringUtil.getString(getActivity(), StringIds.pop_ctrate_group_chat));
        contactOrBotLayout.setVisibility(View.GONE);
        newGroupListLayout.setVisibility(View.VISIBLE);
        line_r.setVisibility(View.GONE);
        line_l.setVisibility(View.GONE);
        // Clearing the friend/bot adapter also sets contactAdapter's list aside, but
        // scrollToLetter still reads contactAdapter's map.
        if (userListView != null)
            userListView.setAdapter(null);
        loadGroups();
    }

    private static void onAddMoreClick(View v) {
        // Nothing happens when no main activity is registered; otherwise it is cast to
        // MainActivity to open its "more" popup.
        Activity activity = AKApplication.getMainActivity();
        if (activity != null) {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.popupMoreWindow();
        }
    }

    private class ContactChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null)
                Log.i("NewContactFragment", "action:" + action);
            // Only the key-status and three roster actions trigger a refresh; any other received
            // action, such as sysMsgAction, is only logged.
            boolean dataChanged = AppConstants.auKeyStatusUpdateAction.equals(action) || AppConstants.rosterDeletedAction.equals(action)
                    || AppConstants.rosterPresenceChangedAction.equals(action) || AppConstants.rosterSubscribeAction.equals(action);
            if (dataChanged)
                refreshContact();
        }

    }

    private void scrollToLetter(String letter) {
        if (contactAdapter == null || contactAdapter.getMap() == null)
            return;
        HashMap<String, Integer> map = contactAdapter.getMap();
        // The letter is lower-cased before lookup, so the adapter map is expected to use
        // lower-case keys; unknown letters and negative positions are ignored.
        letter = letter.toLowerCase();
        if (map.containsKey(letter)) {
            Integer pos = map.get(letter);
            if (pos != null && pos >= 0)
                userListView.setSelection(pos);
        }
    }

    private void onItemClick(View v) {
        // The clicked row's tag decides the target: a User opens its profile with its JID under
        // "aim_user", an AKBot opens a bot chat by name, and any other tag is ignored.
        Object contactItem = v.getTag();
        if (contactItem instanceof User) {
            User user = (User) contactItem;
            Intent intent = new Intent();
            intent.putExtra("aim_user", user.getJID());
            intent.setClass(context, NewUserInfoActivity.class);
            startActivity(intent);
        } else if (contactItem instanceof AKBot) {
            AKBot bot = (AKBot) contactItem;
            AkeyChatUtils.startBotChatActivity(getActivity(), bot.name, null, null);
        }
    }

    @Override
    public View getPinnedHeader() {
        // Inflating with a null parent drops the XML root's layout params, so full-width,
        // wrap-height params are set by hand.
        View headerView = getLayoutInflater().inflate(LayoutRes2.new_group_head_layout, null);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return headerView;
    }
    /**
     * Set by loadGroups and used only to build the section titles there.
     */
    int ownGroupCount = 0;
    int joinedGroupCount = 0;
    /**设置group布局的内容**/
    @Override
    public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
        // Failures are swallowed, e.g. before group mode has created groupAdapter, or for a
        // position the adapter does not have.
        try {
            String groupData = groupAdapter.getGroup(firstVisibleGroupPos);
            TextView firstVisibleGroup = (TextView) headerView.findViewById(ViewIds.Join_size);
            ImageView img = (ImageView) headerView.findViewById(ViewIds.join_img);
            // The arrow points down when the first visible section is expanded and right when it
            // is collapsed.
            img.setImageResource(pinnedListView.isGroupExpanded(firstVisibleGroupPos) ? DrawableRes2.down_sv_black : DrawableRes2.right_sv_black);
            firstVisibleGroup.setText(groupData);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i("NewContactFragment", "on attach");
    }

    /**
     * Opens the group's info screen with its name under "aim_group"; returning false leaves
     * default child-click handling in place.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (groupAdapter != null) {
            Group group = groupAdapter.getChild(groupPosition, childPosition);
            if (group != null) {
                Intent intent = new Intent();
                intent.setClass(context, NewGroupInfoActivity.class);
                intent.putExtra("aim_group", group.getName());
                startActivity(intent);
            }
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("NewContactFragment", "on create");
    }

    /**
     * context is assigned before initViews because the label and loaders read it, and the
     * contact-button click loads the friend list before the view is returned.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i("NewContactFragment", "NewContactFragment onCreateView");
        context = getActivity();
        rootView = inflater.inflate(LayoutRes2.new_contacts_fragment, container, false);
        initViews();
        contactButton.performClick();
        return rootView;
    }

    @Override
    public void onDestroy() {
        Log.i("NewContactFragment", "on destroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("NewContactFragment", "on destroy view");

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("NewContactFragment", "on detach");

    }

    /**
     * The field is cleared so the next onResume registers a fresh receiver.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (receiver != null)
            context.unregisterReceiver(receiver);
        receiver = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();
        // roster broadcasts sent while paused (a friend accepted on another screen) were not heard
        refreshContact();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Public so other screens can request a reload; it does nothing outside friend mode and
     * disposes any pending load first.
     */
    public void refreshContact() {
        if (!"user_search".equals(searchMode))
            return;

        // 取消所有监听
        if (searchSubscriber != null) {
            searchSubscriber.dispose();
        }
        loadContactList();
    }

    /**
     * Returning false lets the ExpandableListView expand or collapse the clicked section itself.
     */
    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
        return false;
    }

    /**
     * Reloads the groups only while the group list is showing; otherwise the next switch to group
     * mode loads them anyway.
     */
    public void refreshGroup() {
        if (!"group_search".equals(searchMode))
            return;
        loadGroups();
    }

    /**
     * 根据机器人配置更新头部
     */
    public void refreshHead() {
        // botButton is null until initViews has run, so calls before the view exists are ignored.
        if (botButton == null)
            return;
        if (AppConfigManager.isSupportBot()) {
            botButton.setVisibility(View.VISIBLE);
        } else {
            botButton.setVisibility(View.GONE);
            // If bots were turned off while the bot list was showing, the screen falls back to the
            // friend list by clicking the contact button.
            if ("l_b_search".equals(searchMode))
                contactButton.performClick();
        }
    }
}
