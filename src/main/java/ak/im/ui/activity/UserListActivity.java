/*
 * Runs a multi-purpose contact picker: the "purpose" extra decides which people are listed, which
 * of them can be picked and what the confirm button does with the choice. In refresh, purpose
 * picks the source for dataList: friends, group members, read or burn lists, call participants or
 * an approval query. sortMembers then sorts a copy off the main thread, and the result goes to a
 * GroupMemberListAdapter. Picks are kept in UserManager's selected-user list, which
 * SelectedUserAdapter displays and selectListener updates. Confirm goes through forwardConfirm to
 * confirmSelection, which forwards messages, creates groups, starts or extends calls, or returns
 * results. EventBus events and broadcasts trigger reloads, or close the screen.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import ak.im.event.ContactPair;
import event.ForwardSuccessEvent;
import ak.im.event.EventTypeHolder;
import event.SelectFinishedEvent;
import event.MemberCountChangedEvent;
import ak.im.event.GroupInfoChangedEvent;
import ak.im.event.LabelPair;
import ak.im.event.NameHolder;
import event.PermissionChangedEvent;
import event.OwnerTransferredEvent;
import ak.im.event.ToastEvent;
import ak.im.listener2.AddressBookSelectListener;
import ak.im.listener2.UserClickListener;
import ak.im.listener2.UserSelectListener;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IMMessage;
import ak.im.module.Role;
import ak.im.module.ThreeTeeCall;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.AppLockHolder;
import ak.im.sdk.manager.ForwardHelperKt;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.UserManager;
import ak.im.schedule.Schedulers;
import ak.im.task.CreateGroupTask;
import ak.im.task.RunOperationTask;
import im.ui.view.GroupMemberListAdapter;
import im.ui.view.HorizontalListView;
import im.ui.view.SelectedUserAdapter;
import im.ui.view.SideBar;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.ContactComparator;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.StringUtils2;
import ak.view.AKeyDialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.forward.GroupCreatedListener;
import app.forward.TransformCallback;
import app.res.AppConstants;
import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;
import app.user.DisplayNameHelper;

import com.asim.protobuf.Akeychat;

import io.reactivex.BackpressureStrategy;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.jakewharton.rxbinding2.view.RxView;

import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.pjsip.pjsua2.app.CallParty;
import org.pjsip.pjsua2.app.SipCall;
import org.pjsip.pjsua2.app.VoIpManager;

import io.reactivex.functions.Function;
import io.reactivex.functions.Consumer;

import observer.ResultObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

/**
 * 联系人选择界面，多用途，provide with multiple purposes
 */
public class UserListActivity extends SwipeBackActivity {
    private static final String TAG = "UserListActivity";
    private TextView titleText = null;
    private TextView confirmButton = null;
    private TextView selectAllButton = null;
    private ListView contactsListView = null;
    /**
     * Rebuilt on every refresh call with that purpose's forbidden or excluded names, so any
     * reference held elsewhere goes stale after a reload.
     */
    private GroupMemberListAdapter contactAdapter = null;
    /**
     * Wraps UserManager's shared selected-user list, so its count and items always reflect what
     * the adapters and select listener have toggled.
     */
    private SelectedUserAdapter selectedAdapter = null;
    /**
     * Working list that refresh fills; sortMembers sorts a copy of it, not the list itself. It is
     * set to null in onDestroy, so nothing may read it after that.
     */
    private List<Object> dataList = new ArrayList<>();
    private SideBar sideBar = null;
    // 数据来源，数据来源有两种，一种是好友列表，一种是群组列表，默认好友列表
    // data source include two kinds:friend list and group list and default value is friend list
    private String dataSource = "ds_friend_list";
    // 是否移除自己，是否移除自己即加载好友列表或者群成员列表的时候决定是否包含自己
    // whether should be deleted self
    private boolean removeMe = false;
    /**
     * When false, updateAddressLink hides the "go to other" link whatever else decided its
     * visibility.
     */
    private boolean selectMore = true;
    // 是否是为了选择群列表，
    private boolean selectGroupFromMore = false;
    // is should display "only read" tag
    private boolean onlyReadSelected = false;

    /**
     * When set, back only calls finish and skips notifying the select listeners that clear the
     * shared selection.
     */
    private boolean fromRecent = false;

    // 选择所有
    boolean allSelected = false;
    // 搜索栏动作搜索
    String searchText;
    AKeyDialog loggedOffDialog;
    // 设置监听器
    private ResultObserver<Object> confirmObserver;
    /**
     * Subscribed only when the address-link condition in init holds; otherwise it stays null, and
     * onDestroy skips it.
     */
    private ResultObserver<Object> addressClickObserver;
    private ResultObserver<Object> groupClickObserver;
    /**
     * Shared by the address-book and group-list flows: its text tells updateAddressLink which flow
     * it is in, so the text must be set before updateAddressLink runs.
     */
    private TextView goToOther;
    @Nullable
    private ChatMessage tmpMessage;  // 用于单发这里需要判断一下类型的消息
    /**
     * Must be built before the first refreshList, because sortMembers uses it on a background
     * thread.
     */
    private ContactComparator sortComparator;
    private boolean radioMode; //单选还是多选模式，true是单选，false是多选
    /**
     * Switches loading to the approval-list query in refresh, skips loadDefaultData and caps the
     * selection count by level in onItemClick.
     */
    private boolean is61Suo; //is 61 suo
    /**
     * The level this screen is choosing for. It picks the title and the next level that a chosen
     * user is tagged with.
     */
    private String level61SuoLevel; //61 suo level
    /**
     * Passed to queryApprovalList to fetch the candidate users.
     */
    private String curUser61Suo; //cur user by 61 suo

    /**
     * Read once in init from the "purpose" extra. Nearly every branch in this class compares
     * against it, and a null value makes refresh fall back to the full friend list.
     */
    private String purpose; //目的
    /**
     * Looked up by simple name in init, and looked up again by several refresh branches and by the
     * group-refresh broadcast. A null value disables member-hiding and the owner/manager ordering.
     */
    private Group group;
    //select listener
    private UserSelectListener selectListener;
    /**
     * Toggles onlyReadSelected; its icon is the only visible sign of that flag.
     */
    private ImageView selectAllReadIcon;
    private View readLayout;

    /**
     * Rebuilt on each showConfirmDialog call; its click handlers close over the selected count
     * passed in at that time.
     */
    private AKeyDialog sendDialog;

    /**
     * Multi-forward mode: caps a selection at 50, hides the read-only row, and makes confirm
     * forward all messages in one newTransform call without building a target list.
     */
    private boolean chooseMore;
    /**
     * Holds a JID whose read-only status could not be set before sending; either transform
     * callback resets that status and clears this field.
     */
    public String pendingSessionJid = "";
    /**
     * Set at the start of every confirmSelection and cleared by the first createReadOnlySession
     * that acts on it.
     */
    boolean readOnlyPending = false;
    /**
     * True only until the first onResume finishes. The initial load shows a progress dialog, and
     * onResume skips a second reload straight after init.
     */
    private boolean firstResume = true;
    /**
     * Set when a child picker returns an unhandled result code; from then on both list click
     * handlers ignore taps.
     */
    private boolean hasChosen = false;

    /**
     * Replaces dataList with every member of the map. A null map leaves the current list untouched
     * rather than clearing it.
     */
    private void fillFromGroupMembers(ConcurrentMap<String, GroupUser> members) {
        if (members == null) return;
        dataList.clear();
        for (String name : members.keySet()) {
            GroupUser u = members.get(name);
            // An empty display name is logged, but the member is still added.
            if (StringUtils2.isEmptyString(u.getDisplayName())) {
                Log.w(TAG, "the user display name is empty:" + u.getUser().hashCode() + ",u:" + u);
            }
            dataList.add(u);
        }
    }

    /**
     * Null input returns early and keeps the old contents; a non-null list, even an empty one,
     * replaces them.
     */
    private void fillFromUsers(List<User> users) {
        if (users == null) return;
        dataList.clear();
        dataList.addAll(users);
    }

    /**
     * Returns the selected JIDs under "aim_user_list", then notifies listeners to finish. Passing
     * 0, 0 to overridePendingTransition removes the closing animation.
     */
    private void finishWithSelectedJids() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("aim_user_list", selectedAdapter.getSelectedJids());
        UserListActivity.this.setResult(Activity.RESULT_OK, resultIntent);
        finishAndClearSelectedData();
        overridePendingTransition(0, 0);
    }

    /**
     * Builds the messages to forward from the purpose. The first purpose loads one cached message
     * by its key extra, the second takes the whole waiting list, and the share action builds one
     * message from the intent. Any other purpose returns an empty list.
     */
    private List<ChatMessage> buildMessagesToTransmit() {
        List<ChatMessage> messagesToTransform = new ArrayList<>();
        if ("dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose)) {
            ChatMessage chatMessage = MessageManager.getTmpMsg(getIntent().getStringExtra("message.im.key"));
            messagesToTransform.add(chatMessage);
        } else if ("dHJhbnNtaXRfbXNncw==".equals(purpose)) {
            messagesToTransform = MessageManager.getInstance().getWaitingForTransmit();
        } else if ("com.cipherchat.bonchat.ak_share_action".equals(purpose)) {
            ChatMessage acMsg = AkeyChatUtils.generateAKShareMsgByIntent(
                    UserManager.getInstance().getUserMe().getJID(),
                    "single",
                    getIntent());
            messagesToTransform.add(acMsg);
        }
        return messagesToTransform;
    }

    /**
     * Runs the action for the current purpose on the selected items. It returns Unit.INSTANCE so
     * it can serve as the Kotlin callback given to forwardConfirm. Early returns after a toast
     * leave the selection and the screen as they are.
     */
    private Unit confirmSelection(int selectedUserCount) {
        readOnlyPending = true;
        // send forwarding message
        if ("dHJhbnNtaXQtYQ==".equals(purpose)) {
            IMMessage.ArticleMsgInfo articleMsgInfo = getIntent().getParcelableExtra("a-m-k");
            // One target forwards straight to it; the item is cast to User, so it must not be a
            // GroupUser here.
            if (selectedUserCount == 1) {
                newTransForm((User) selectedAdapter.getItem(0));
            } else {
                // Several targets: it collects their JIDs and creates a new group from them.
                // groupCallback then forwards to that group once it exists.
                ArrayList<String> selectedJids = new ArrayList<>();
                for (int i = 0; i < selectedUserCount; i++) {
                    Object object = selectedAdapter.getItem(i);
                    User user;
                    if (object instanceof User) {
                        user = (User) object;
                    } else if (object instanceof GroupUser) {
                        user = ((GroupUser) object).getUser();
                    } else {
                        Log.w(TAG, "illegal state");
                        continue;
                    }
                    //判断转发对象为小米助手或小助手则提示
                    if (AkeyChatUtils.isAKeyAssistant(user.getName()) ||
                            user.isFeedBackMaster()) {
                        EventBusUtils.sendEvent(ToastEvent.newToastEvent(String.format(LocalizedStringUtil.getString(context, StringIds.x_exclude_group_member), DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(user))));
                        return Unit.INSTANCE;
                    }
                    selectedJids.add(user.getJID());
                }
                // The article message is built for a group chat with a placeholder target, because
                // the real group does not exist yet.
                ChatMessage acMsg01 = MessageManager.generateOneArticleMessage(
                        articleMsgInfo,
                        "group",
                        "tmp-g");
                // The fourth argument is the inverse of chooseMore. groupCallback.onSuccess(Group)
                // calls newTransForm with the new group.
                CreateGroupTask createGroupTask = new CreateGroupTask(getIBaseActivity(), selectedJids, acMsg01, !chooseMore, groupCallback);
                createGroupTask.execute("createGroup");
            }
        } else if ("dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose)) {
            // Loaded before the count check, but only the multi-target branch uses it.
            ChatMessage msgToTransform = MessageManager.getTmpMsg(getIntent().getStringExtra("message.im.key"));
            if (selectedUserCount == 1) {
                newTransForm((User) selectedAdapter.getItem(0));
            } else {
                ArrayList<String> selectedJids = new ArrayList<>();
                for (int i = 0; i < selectedUserCount; i++) {
                    Object object = selectedAdapter.getItem(i);
                    User user;
                    if (object instanceof User) {
                        user = (User) object;
                    } else if (object instanceof GroupUser) {
                        user = ((GroupUser) object).getUser();
                    } else {
                        Log.w(TAG, "illegal state");
                        continue;
                    }
                    if (AkeyChatUtils.isAKeyAssistant(user.getName()) ||
                            user.isFeedBackMaster()) {
                        EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, StringIds.x_exclude_group_member, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(user))));
                        return Unit.INSTANCE;
                    }
                    selectedJids.add(user.getJID());
                }
                CreateGroupTask groupTask = new CreateGroupTask(
                        getIBaseActivity(),
                        selectedJids,
                        msgToTransform,
                        !chooseMore,
                        groupCallback
                );
                groupTask.execute("createGroup");
            }
        } else if ("dHJhbnNtaXRfbXNncw==".equals(purpose)) {
            if (selectedUserCount == 1) {
                newTransForm((User) selectedAdapter.getItem(0));
            } else {
                ArrayList<String> selectedJids = new ArrayList<>();
                for (int i = 0; i < selectedUserCount; i++) {
                    Object object = selectedAdapter.getItem(i);
                    User user;
                    if (object instanceof User) {
                        user = (User) object;
                    } else if (object instanceof GroupUser) {
                        user = ((GroupUser) object).getUser();
                    } else {
                        Log.w(TAG, "illegal state");
                        continue;
                    }
                    if (AkeyChatUtils.isAKeyAssistant(user.getName()) ||
                            user.isFeedBackMaster()) {
                        EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, StringIds.x_exclude_group_member, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(user))));
                        return Unit.INSTANCE;
                    }
                    selectedJids.add(user.getJID());
                }
                // Unlike the two branches above, no message is attached; the task gets this
                // purpose and a different execute tag instead.
                CreateGroupTask groupTask = new CreateGroupTask(
                        getIBaseActivity(),
                        selectedJids, null,
                        !chooseMore,
                        groupCallback
                );
                groupTask.setPurpose("dHJhbnNtaXRfbXNncw==");
                groupTask.execute("createGroup-for-transmit-more");
            }
        } else if ("select_a_user_transfer".equals(purpose)) {
            // Transfer needs exactly one target: more than one gives a toast, and zero does
            // nothing.
            if (selectedUserCount > 1) {
                getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.transfer_target_too_much));
            } else if (selectedUserCount == 1) {
                Object object = selectedAdapter.getItem(0);
                User user;
                if (object instanceof User) {
                    user = (User) object;
                } else if (object instanceof GroupUser) {
                    user = ((GroupUser) object).getUser();
                } else {
                    Log.w(TAG, "illegal state");
                    return Unit.INSTANCE;
                }
                // Maps the selection back to this group's member. startTransfer treats a null
                // result as "not in group" and closes the screen.
                GroupUser gu = group.getMemberByName(user.getName());
                startTransfer(gu);
            }
        } else if ("voip_call".equals(purpose)) {
            ArrayList<String> selectedNames = new ArrayList<>();
            boolean isVideoCall = getIntent().getBooleanExtra("is_video", false);
            // A conference allows at most 31 picked people; with 32 selected the toast names audio
            // or video and no call starts.
            if (selectedUserCount > 31) {
                String s = isVideoCall ? LocalizedStringUtil.getString(context, StringIds.video_conf) : LocalizedStringUtil.getString(context, StringIds.audio_conf);
                getIBaseActivity().showToast(String.format(LocalizedStringUtil.getString(context, StringIds.video_conf_people_count_limit_hint), s));
                return Unit.INSTANCE;
            }
            // GroupUser items give their own name; items of any other type are skipped silently.
            for (int i = 0; i < selectedUserCount; i++) {
                Object object = selectedAdapter.getItem(i);
                User user;
                if (object instanceof User) {
                    user = (User) object;
                    selectedNames.add(user.getName());
                } else if (object instanceof GroupUser) {
                    GroupUser gu = (GroupUser) object;
                    selectedNames.add(gu.getName());
                }
            }
            VoIpManager.getInstance().launchAVConference(selectedNames, getIntent().getStringExtra("aim_group"), isVideoCall, false);
            finishAndClearSelectedData();
        } else if ("voip_invite".equals(purpose)) {
            int callerCount = 0;
            // Either a SIP call or a three-party call must be active to invite into; with neither,
            // the user is told the conference is gone and the screen closes.
            SipCall call = VoIpManager.getInstance().getmCurrentCall();
            ThreeTeeCall threeTeeCall = VoIpManager.getInstance().getCurrentThreeTeeCall();
            if (threeTeeCall == null && call == null) {
                getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.voip_conf_gone));
                finishAndClearSelectedData();
                return Unit.INSTANCE;
            } else {
                // Existing participants: SIP callees when a SIP call exists, otherwise joined
                // users of the three-party call.
                callerCount = (call != null) ? call.callees.size() : threeTeeCall.getJoinedUser().size();
            }
            ArrayList<String> invitedUserList = new ArrayList<>();
            // Existing plus new must not exceed 31; for example 28 in the call plus 4 picked gives
            // 32, which is rejected.
            if ((callerCount + selectedUserCount) > 31) {
                String s = (call != null && call.isVideo) ?
                        LocalizedStringUtil.getString(context, StringIds.video_conf)
                        : ((threeTeeCall != null && threeTeeCall.isVideo()) ? LocalizedStringUtil.getString(context, StringIds.video_conf) : LocalizedStringUtil.getString(context, StringIds.audio_conf));
                getIBaseActivity().showToast(String.format(LocalizedStringUtil.getString(context, StringIds.video_conf_people_count_limit_hint), s));
                return Unit.INSTANCE;
            }
            for (int i = 0; i < selectedUserCount; i++) {
                Object object = selectedAdapter.getItem(i);
                User user;
                if (object instanceof User) {
                    user = (User) object;
                } else if (object instanceof GroupUser) {
                    user = ((GroupUser) object).getUser();
                } else {
                    continue;
                }
                invitedUserList.add(user.getName());
            }
            // Both call kinds are checked separately, so when both exist the same list is invited
            // into each.
            if (call != null) {
                VoIpManager.getInstance().
                        inviteNewMemberIntoSipCallConference(invitedUserList, call.simpleGroupName);
            }
            if (threeTeeCall != null) {
                VoIpManager.getInstance().inviteNewMemberIntoSipCallConference(invitedUserList, threeTeeCall.getSimpleName());
            }
            finishAndClearSelectedData();
        } else if ("broadcast".equals(purpose)) {
            finishWithSelectedJids();
        } else if ("block_users".equals(purpose)) {
            // Returns plain names under "choose_data" and calls finish directly, so the select
            // listeners are not notified and the shared selection is not cleared here.
            String ret[] = new String[selectedUserCount];
            for (int i = 0; i < selectedUserCount; i++) {
                ret[i] = ((User) selectedAdapter.getItem(i)).getName();
            }

            setResult(RESULT_OK,
                    new Intent()
                            .putExtra("choose_data", ret));
            finish();
        } else {
            // Generic path: it collects JIDs, and assistant or feedback accounts are rejected only
            // when more than one target is selected.
            ArrayList<String> selectedJids = new ArrayList<>();
            for (int i = 0; i < selectedUserCount; i++) {
                Object object = selectedAdapter.getItem(i);
                User user;
                if (object instanceof User) {
                    user = (User) object;
                } else if (object instanceof GroupUser) {
                    user = ((GroupUser) object).getUser();
                } else {
                    continue;
                }
                //判断转发对象为小米助手或小助手则不往下执行
                if ((AkeyChatUtils.isAKeyAssistant(user.getName())
                        || user.isFeedBackMaster())
                        && selectedUserCount > 1) {
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, StringIds.x_exclude_group_member, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(user))));
                    return Unit.INSTANCE;
                }
                selectedJids.add(user.getJID());
            }
            // Here the picker opened to start a group: the group is created without a message and
            // without groupCallback.
            if (selectGroupFromMore) {
                CreateGroupTask groupTask = new CreateGroupTask(getIBaseActivity(), selectedJids, (ChatMessage) null, true);
                groupTask.execute("createGroup");
            } else {
                // The result is set before the purpose checks, so outside-send and 61 paths return
                // the JIDs even though they finish differently.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("aim_user_list", selectedJids);
                UserListActivity.this.setResult(Activity.RESULT_OK, resultIntent);
                if (AkeyChatUtils.isOutsideSend(purpose)) {
                    // For outside send, the contact named "customerservice" may not be one of
                    // several targets; with it alone the send goes ahead.
                    User assistant = UserManager.getInstance().getContacterByUserName("customerservice");
                    if (selectedJids.size() > 1 &&
                            assistant != null &&
                            selectedJids.contains(assistant.getJID())) {
                        getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.multiple_forward_exclude_xiaomi));
                        Log.w(TAG, "can't contain akey assistant in multiple user transform");
                        return Unit.INSTANCE;
                    }
                    UserManager.getInstance().clearSelectedUserList();
                    UserListActivity.this.finish();
                } else if (is61Suo) {
                    UserManager.getInstance().clearSelectedUserList();
                    UserListActivity.this.finish();
                } else if ("add_group_member".equals(purpose)) {
                    // inviteMembers reports failures through runOnUiThread, and it calls
                    // finishAndClearSelectedData on success.
                    new RunOperationTask(
                            () -> inviteMembers(selectedJids),
                            StringIds.inviteing_group,
                            false,
                            getIBaseActivity()
                    ).execute("invite-member");
                } else {
                    finishAndClearSelectedData();
                }
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * True only when a group is set, the current user is neither owner nor manager, and the group
     * hides its members. A null group always yields false.
     */
    private boolean isMemberHidden() {
        return group != null && !group.isOwnerOrManager(UserManager.getInstance().getUserMe().getName())
                && group.isMemberHide();
    }

    private void showHint(String hint) {
        getIBaseActivity().showHintDialog(hint);
    }

    /**
     * invite members
     *
     * @param invitedMemberList invite member list
     */
    private void inviteMembers(ArrayList<String> invitedMemberList) {
        // Blocking call into GroupManager with the group's name and the invited usernames; any
        // exception is reported as a network failure.
        try {
            String result = GroupManager.getInstance().inviteMemberIntoExistGroup(
                    group.getName(), invitedMemberList
            );
            // A null result (no reply, or the request failed) is shown as the network failure hint.
            // Any other string but "success" is shown as the hint.
            if (result == null) {
                runOnUiThread(() -> showHint(LocalizedStringUtil.getString(context, StringIds.net_err_op_failed)));
            } else if (!"success".equals(result)) {
                runOnUiThread(() -> showHint(result));
                int maxMemberCount = AppConfigManager.getInstance().getmMaxMemberCount();
                // Trims selections beyond the member cap, e.g. 480 members plus 30 invited minus a
                // cap of 500 removes the last 10 selected users.
                resetSelectedData((group.getMemberMap().size() + invitedMemberList.size()) - maxMemberCount);
            } else {
                finishAndClearSelectedData();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            runOnUiThread(() -> showHint(LocalizedStringUtil.getString(context, StringIds.net_err_op_failed)));
        }
    }

    /**
     * Bound to the title text, which doubles as the back control.
     */
    private void onBackClick(View v) {
        if (fromRecent) {
            UserListActivity.this.finish();
        } else {
            finishAndClearSelectedData();
        }
    }

    /**
     * Toggles every list row and flips the button label; the button is shown only for broadcast
     * and add-member purposes.
     */
    private void onSelectAllClick(View v) {
        if (!allSelected) {
            allSelected = true;
            selectAllButton.setText(LocalizedStringUtil.getString(this, StringIds.deselect_all));
            contactAdapter.selectAll(false);
        } else {
            allSelected = false;
            selectAllButton.setText(LocalizedStringUtil.getString(this, StringIds.select_all));
            contactAdapter.deselectAll(false);
        }
        refreshConfirmButton();
    }

    /**
     * Enter performs a full refresh, which is the only way hidden group members get loaded.
     * Returning false leaves the key event unconsumed.
     */
    private boolean onSearchKey(EditText etSearch, View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    searchText = etSearch.getText().toString().trim();
                    refresh(true);
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Toggles one row after a chain of guards; each guard returns without changing the selection.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int selectedCount = selectedAdapter.getCount();
        // Transfer takes one target; a second tap while one is already selected is treated as a
        // double tap and ignored.
        if ("select_a_user_transfer".equals(purpose)) {
            if (selectedCount >= 1) {
                Log.w(TAG, "is fast click");
                return;
            }
        }
        Log.i(TAG, "item click");
        Object object = contactAdapter.getItem(position);
        User user = null;
        if (object instanceof User) {
            user = (User) object;
        } else if (object instanceof GroupUser) {
            user = ((GroupUser) object).getUser();
        }
        // Names with a "#" and text after it, such as "bob#s2", which splits into two parts,
        // cannot be chosen except for broadcast. "bob#" splits into one part and stays selectable.
        if (user != null) {
            if (!"broadcast".equals(purpose) &&
                    user.getName().contains("#") &&
                    user.getName().split("#").length > 1) {
                //is other server user,can't choose
                Log.i(TAG, "is other server user,can't choose");
                return;
            }
        }
        // Once a child picker has delivered a result, further taps are ignored.
        if (hasChosen) {
            Log.w(TAG, "has choose");
            return;
        }
        // Radio mode clears every selection before this tap applies, so at most one item stays
        // selected.
        if (radioMode) {
            //单选模式，去除所有选中
            UserManager.getInstance().clearAllSelectedUserInList();
        }
        // Blocked accounts cannot be picked for these purposes; the toast text depends on whether
        // it is a call, a broadcast or a group action.
        if ("broadcast".equals(purpose)
                || "voip_call".equals(purpose)
                || "voip_invite".equals(purpose)
                || ("create_group".equals(purpose))
                || ("add_group_member".equals(purpose))) {
            if (user != null && UserManager.getInstance()
                    .getBlockData().getData().contains(user.getName())) {
                if ("voip_invite".equals(purpose) ||
                        "voip_call".equals(purpose)) {
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(UserListActivity.this, StringIds.lng_account_block_alert_4)));
                } else if ("broadcast".equals(purpose)) {
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(UserListActivity.this, StringIds.lng_account_block_alert_5)));
                } else {
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(UserListActivity.this, StringIds.lng_account_block_alert_2)));
                }
                return;
            }
        }
        // The row's selection icon carries a status tag; "forbidden" rows cannot be selected.
        String status = (String) view.findViewById(ViewIds.is_select_img).getTag();
        if (!UserManager.getInstance().isUserSelected(user)) {
            // not selected
            if (chooseMore && selectedCount >= 50) {
                getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.new_transform_1));
                return;
            }
            // The cap depends on the current lock level: 3 for the two lowest levels and for any
            // unknown level, 2 for CHIEF_STAFF and 1 for the two director levels.
            String currentSuo = AppLockHolder.Companion.getInstance().getLevel61Suo();
            int maxNum;
            String nextSuo = null;
            if (Akeychat.Level.NO_OFFICIAL_POST.name().equals(currentSuo) ||
                    Akeychat.Level.ROOM_DIRECTOR.name().equals(currentSuo)) {
                maxNum = 3;
            } else if (Akeychat.Level.CHIEF_STAFF.name().equals(currentSuo)) {
                maxNum = 2;
            } else if (Akeychat.Level.CHARGE_DIRECTOR.name().equals(currentSuo)
                    || Akeychat.Level.INSTITUTE_DIRECTOR.name().equals(currentSuo)) {
                maxNum = 1;
            } else {
                maxNum = 3;
            }
            // The next level follows a fixed chain from the level being chosen for; the last level
            // and unknown levels leave nextSuo null.
            if (Akeychat.Level.NO_OFFICIAL_POST.name().equals(level61SuoLevel)) {
                nextSuo = Akeychat.Level.ROOM_DIRECTOR.name();
            } else if (Akeychat.Level.ROOM_DIRECTOR.name().equals(level61SuoLevel)) {
                nextSuo = Akeychat.Level.CHIEF_STAFF.name();
            } else if (Akeychat.Level.CHIEF_STAFF.name().equals(level61SuoLevel)) {
                nextSuo = Akeychat.Level.CHARGE_DIRECTOR.name();
            } else if (Akeychat.Level.CHARGE_DIRECTOR.name().equals(level61SuoLevel)) {
                nextSuo = Akeychat.Level.INSTITUTE_DIRECTOR.name();
            } else {
                Log.w(TAG, "other level ignore it");
            }
            // In 61 mode, a tap past the level cap is ignored; with CHIEF_STAFF the third tap
            // returns here.
            if (is61Suo && selectedCount >= maxNum) {
                //61 suo select only 3 people can choose
                Log.w(TAG, "61 suo select only 3 people can choose");
                return;
            }
            if ("forbidden".equals(status)) {
                Log.i(TAG, "status is:" + status);
                return;
            } else {
                // Marking the row goes through the adapter, which updates the shared selected list
                // that selectedAdapter reads.
                contactAdapter.updateSelection(position, true);
                if (is61Suo && user != null) {
                    user.setLevel61Suo(nextSuo);
                    // Opens the picker for the next level while room remains: with maxNum 2 and
                    // nothing selected yet, 0 < 1 launches it, but the second pick does not.
                    if (nextSuo != null && selectedCount < maxNum - 1) {
                        AkeyChatUtils.start61SuoSelectUserActivity(
                                getIBaseActivity(),
                                null,
                                1,
                                false,
                                nextSuo,
                                user.getName()
                        );
                    }
                }
                // The single-target purposes act on the first selection at once instead of waiting
                // for confirm.
                if (("select_a_user_transfer".equals(purpose)) && (selectedCount == 0)) {
                    startTransfer(object);
                } else if (("select_a_target_send_card".equals(purpose)) && (selectedCount == 0)) {
                    returnSingleUser(user);
                } else if (("send_card_select_a_target".equals(purpose)) && (selectedCount == 0)) {
                    returnSingleUser(user);
                }
            }
        } else {
            // Tapping an already selected user clears it.
            contactAdapter.updateSelection(position, false);
        }
        // Updates the count label and the enabled state, and redraws both lists after every path
        // that reaches here.
        refreshConfirmButton();
    }

    /**
     * Tapping a chip in the selected strip deselects that user through selectListener, whose
     * override refreshes the confirm button.
     */
    private void onSelectedItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (hasChosen) {
            Log.w(TAG, "has choose");
            return;
        }
        if (is61Suo) {
            return;
        }
        // The avatar view's tag holds the selected object, so the row's position is not used.
        Object object = view.findViewById(ViewIds.avatar_img).getTag();
        selectListener.callback(object, false);
    }

    /**
     * Treats the soft keyboard as open when the visible bottom is above two thirds of the window;
     * for a height of 1800, a bottom of 1000 is under 1200, so the side bar hides.
     */
    private void onGlobalLayout() {
        View mainView = getWindow().getDecorView();
        int height = mainView.getHeight();
        Rect rect = new Rect();
        mainView.getWindowVisibleDisplayFrame(rect);
        if ((height * 2 / 3) > rect.bottom) {
            //show keyboard
            sideBar.setVisibility(View.GONE);
        } else {
            //keyboard hidden
            sideBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Long-press handling needs the name view and the group, and the helper decides whether the
     * event is consumed.
     */
    private boolean onMemberLongClick(View v) {
        View nickTxt = v.findViewById(ViewIds.contact_name_txt);
        return AkeyChatUtils.handleGroupMemberLongClick(nickTxt, group, getIBaseActivity());
    }

    /**
     * Only the first character of the touched letter is used; -1 means no section starts with it,
     * and the list does not move.
     */
    private void scrollToSection(String s) {
        // scroll to selected letter.
        int position = contactAdapter.getPositionForSection(s.charAt(0));
        if (position != -1) {
            contactsListView.setSelection(position);
        }
    }

    /**
     * With more than one selection it clears them all and refuses. Otherwise it closes the dialog,
     * shows a progress dialog and posts a LabelPair with the group and target names. The
     * ContactPair handler dismisses that progress dialog.
     */
    private void confirmTransfer(AKeyDialog dialog, String userDisplayName, GroupUser gu, View v) {
        int selectedCount = selectedAdapter.getCount();
        if (selectedCount > 1) {
            for (int i = 0; i < selectedCount; i++) {
                Object object = selectedAdapter.getItem(i);
                User user = (User) object;
                gu = group.getMemberByName(user.getName());
                contactAdapter.updateSelection(gu, false);
            }
            selectedAdapter.clear();
            refreshConfirmButton();
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.transfer_target_too_much));
        } else {
            dialog.dismiss();
            if (group != null) {
                getIBaseActivity().showPGDialog(LocalizedStringUtil.getString(context, StringIds.transfering_group_owner) + userDisplayName);
                EventBus.getDefault().post(new LabelPair(group.getSimpleName(), gu.getName()));
            } else {
                getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.group_not_exist_transfer_failed));
            }
        }
    }

    /**
     * Cancel clears every selected row back to unselected, so the next tap can start a new
     * transfer.
     */
    private void cancelTransfer(AKeyDialog dialog, View v) {
        dialog.dismiss();
        int selectedCount = selectedAdapter.getCount();
        for (int i = 0; i < selectedCount; i++) {
            Object object = selectedAdapter.getItem(i);
            User user;
            if (object instanceof User) {
                user = (User) object;
            } else if (object instanceof GroupUser) {
                user = ((GroupUser) object).getUser();
            } else {
                Log.w(TAG, "error object:" + object);
                continue;
            }
            GroupUser gu = group.getMemberByName(user.getName());
            contactAdapter.updateSelection(gu, false);
        }
        selectedAdapter.clear();
        refreshConfirmButton();
    }

    private void dismissLoggedOff(View v) {
        loggedOffDialog.dismiss();
    }

    /**
     * Reads the extras, then wires the views. refreshList must come after confirmButton,
     * contactsListView and selectedAdapter exist, because refresh sets the list adapter and
     * refreshConfirmButton reads them.
     */
    private void init() {
        Intent intent = getIntent();
        String activityName;
        if (intent != null) {
            fromRecent = intent.getBooleanExtra("is_from_recent", false);
            purpose = intent.getStringExtra("purpose");
            selectGroupFromMore = intent.getBooleanExtra("select_a_group_from_more", false);
            radioMode = intent.getBooleanExtra("radioMode", false);
            is61Suo = intent.getBooleanExtra("is_61_suo", false);
            level61SuoLevel = intent.getStringExtra("key_61_suo_level");
            curUser61Suo = intent.getStringExtra("key_61_suo_cur_user");
            activityName = intent.getStringExtra("extra_back_text");
            //根据群名字取得群对象
            group = GroupManager.getInstance().
                    getGroupBySimpleName(intent.getStringExtra("aim_group"));
            removeMe = intent.getBooleanExtra("extra_remove_me", false);
            dataSource = intent.getStringExtra("extra_data_source");
            selectMore = intent.getBooleanExtra("extra_select_more", true);
            chooseMore = intent.getBooleanExtra("is_choose_more", false);

            // Loads tmpMessage before the first refresh, which checks whether it is a card
            // message.
            initData();
        } else {
            activityName = "";
        }
        Log.i(TAG, "mperpose is " + purpose);
        // A broadcast starts with an empty waiting-to-transmit list.
        if ("broadcast".equals(purpose)) {
            MessageManager.getInstance().clearWaitingTransmitList();
        }
        // Wraps the address-book listener so each selection change refreshes the confirm button.
        // UserManager notifies it once it is registered below.
        selectListener = new AddressBookSelectListener(UserListActivity.this, radioMode) {
            @Override
            public void callback(Object object, boolean isSelected) {
                super.callback(object, isSelected);
                refreshConfirmButton();
            }
        };
        // register EventBus
        EventBus.getDefault().register(this);
        // initiate title txt.
        titleText = (TextView) findViewById(ViewIds.tv_title_back);
        selectAllButton = (TextView) findViewById(ViewIds.tvSelectAll);
        readLayout = findViewById(ViewIds.read_layout);
        // The read-only row appears only when the feature is on, the purpose supports it, and this
        // is neither a broadcast nor a multi-forward.
        boolean needShowOnlyRead = AppConfigManager.getInstance().readOnlyFuncIsOpean() &&
                SessionManager.getInstance().isShowOnlyReadIconByPurpose(purpose)
                && !"broadcast".equals(purpose)
                && !chooseMore;
        readLayout.setVisibility(needShowOnlyRead ? View.VISIBLE : View.GONE);
        selectAllReadIcon = (ImageView) findViewById(ViewIds.select_all_read);
        // When the session is already read-only, a tap forces the flag on instead of toggling it.
        selectAllReadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfigManager.getInstance().isOnlyReadSession()) {
                    selectAllReadIcon.setImageResource(DrawableRes2.ic_user_selected);
                    onlyReadSelected = true;
                    return;
                }
                if (onlyReadSelected) {
                    selectAllReadIcon.setImageResource(DrawableRes2.ic_user_unselect);
                } else {
                    selectAllReadIcon.setImageResource(DrawableRes2.ic_user_selected);
                }
                onlyReadSelected = !onlyReadSelected;
            }
        });
        // Starts the flag from the session's current read-only state whenever the row is visible.
        if (needShowOnlyRead) {
            onlyReadSelected = AppConfigManager.getInstance().isOnlyReadSession();
            if (onlyReadSelected) {
                selectAllReadIcon.setImageResource(DrawableRes2.ic_user_selected);
            } else {
                selectAllReadIcon.setImageResource(DrawableRes2.ic_user_unselect);
            }
        }
        titleText.setText(LocalizedStringUtil.getString(this, StringIds.select_user));
        titleText.setOnClickListener(this::onBackClick);
        // In 61 mode the title comes from the level being chosen for; otherwise a non-empty
        // back-text extra replaces the default title.
        if (is61Suo) {
            if (Akeychat.Level.NO_OFFICIAL_POST.name().equals
                    (level61SuoLevel)) {
                titleText.setText(LocalizedStringUtil.getString(this, StringIds.select_room_director));

            } else if (Akeychat.Level.ROOM_DIRECTOR.name().equals(level61SuoLevel)) {
                titleText.setText(LocalizedStringUtil.getString(this, StringIds.select_chief_staff));

            } else if (Akeychat.Level.CHIEF_STAFF.name().equals(level61SuoLevel)) {
                titleText.setText(LocalizedStringUtil.getString(this, StringIds.select_charge_director));
            } else if (Akeychat.Level.CHARGE_DIRECTOR.name().equals(level61SuoLevel)) {
                titleText.setText(LocalizedStringUtil.getString(this, StringIds.select_institute_director));
            }
        } else if (!TextUtils.isEmpty(activityName)) {
            titleText.setText(activityName);
        }
        // Select-all is shown only for broadcast and add-member, where several targets are
        // expected.
        boolean showSelectAll = ("broadcast".equals(purpose) || "add_group_member".equals(purpose));
        if (showSelectAll) {
            selectAllButton.setVisibility(View.VISIBLE);
            selectAllButton.setOnClickListener(
                    this::onSelectAllClick
            );
        }
        LinearLayout ensureBtnLayout = (LinearLayout) findViewById(ViewIds.ensure_btn_layout);
        // These purposes act on a single tap or only display members, so the confirm bar is
        // hidden.
        if ("select_a_target_send_card".equals(purpose) || "display_whole_group_member".equals(purpose)
                || "display_unread_member".equals(purpose) || "display_read_member".equals(purpose)
                || "display_burn_member".equals(purpose) || "select_a_user_transfer".equals(purpose)
                || "display_unburn_member".equals(purpose)) {
            ensureBtnLayout.setVisibility(View.GONE);
        } else {
            ensureBtnLayout.setVisibility(View.VISIBLE);
        }
        EditText etSearch = (EditText) findViewById(ViewIds.et_search);
        etSearch.setOnKeyListener(
                (v, kc, e) -> onSearchKey(etSearch, v, kc, e)
        );
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text longer than 128 characters is cut to the first 128, and the cursor moves to
                // the end.
                String originalText = etSearch.getText().toString();
                if (originalText != null && originalText.length() > 128) {
                    getIBaseActivity().showToast(LocalizedStringUtil.getString(UserListActivity.this.context, StringIds.code_login_10,
                            128));
                    etSearch.setText(originalText.substring(0, 128));
                    etSearch.setSelection(etSearch.getText().length());
                }
            }
        });
        // Emits at most one search every 300 ms, keeping the latest text, and refreshes on the
        // main thread without a full refresh.
        clickDispoable = RxTextView.textChanges(etSearch)
                .toFlowable(BackpressureStrategy.LATEST)
                .throttleLast(300L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    // textChanges emits the current text as soon as it subscribes; that first
                    // value is skipped because init already loads the list.
                    boolean skipFirst = true;

                    @Override
                    public void accept(CharSequence charSequence) throws Exception {
                        if (skipFirst) {
                            skipFirst = false;
                            return;
                        }
                        if (charSequence == null) {
                            searchText = null;
                        } else {
                            searchText = charSequence.toString();
                        }
                        refreshList();
                    }
                });
        goToOther = (TextView) findViewById(ViewIds.go_to_other);
        TextView goToAddress = (TextView) findViewById(ViewIds.go_to_address);
        ImageView goToAddressLine = (ImageView) findViewById(ViewIds.go_to_address_line);
        // The single bar binds tighter than &&, so this holds only when selectGroupFromMore is
        // true and purpose is create_group or select_any_users.
        if ("create_group".equals(purpose) | "select_any_users".equals(purpose) && selectGroupFromMore) {
            addressClickObserver = new ResultObserver<Object>() {
                @Override
                public void onNext(Object o) {
                    Intent it = new Intent(UserListActivity.this.context, AddressBookActivity.class);
                    it.putExtra("purpose", purpose);
                    startActivity(it);
                }
            };
            RxView.clicks(goToAddress).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(addressClickObserver);
        }
        // Here the link opens the address book for a result: request code 16 for select_any_users
        // and 24 otherwise. Both codes land in the default case of onActivityResult.
        if ("add_group_member".equals(purpose) || "select_any_users".equals(purpose)) {
            if (!is61Suo) {
                goToOther.setText(LocalizedStringUtil.getString(context, StringIds.select_from_address));
            }
            if (!AppConfigManager.getInstance().isShowAddress()) {
                goToOther.setVisibility(View.GONE);
            }
            groupClickObserver = new ResultObserver<Object>() {
                @Override
                public void onNext(Object o) {
                    if (group == null) {
                        Log.w(TAG, "group is null");
                    }
                    // The add-member branch reads group.getSimpleName(), so it needs a group even
                    // though a null group is only logged.
                    Intent addressBookIntent = new Intent(UserListActivity.this, AddressBookActivity.class);
                    addressBookIntent.putExtra("purpose", purpose);
                    if ("select_any_users".equals(purpose)) {
                        addressBookIntent.putExtra("forbidden_list", intent.getStringArrayListExtra("forbidden_list"));
                        addressBookIntent.putExtra("radioMode", radioMode);
                        UserListActivity.this.startActivityForResult(addressBookIntent, 16);
                    } else {
                        addressBookIntent.putExtra("group_simplename", group.getSimpleName());
                        UserListActivity.this.startActivityForResult(addressBookIntent, 24);
                    }
                }
            };
            RxView.clicks(goToOther).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(groupClickObserver);
        } else {
            groupClickObserver = new ResultObserver<Object>() {
                @Override
                public void onNext(Object o) {
                    String type = getIntent().getStringExtra("message_type");
                    // Reuses the launching intent, so every original extra reaches the group list
                    // as well as the ones added here.
                    Intent groupListIntent = getIntent();
                    groupListIntent.setClass(context, GroupListActivity.class);
                    groupListIntent.putExtra("is_choose_more", chooseMore);
                    if (getIntent().getBooleanExtra("message_forwarding", false)) {
                        //转发消息或者单篇转发消息
                        groupListIntent.putExtra("message_forwarding", true);
                        groupListIntent.putExtra("message_type", type);
                        UserListActivity.this.startActivityForResult(groupListIntent, 22);
                    } else if ("select_a_target_send_card".equals(purpose)) {
                        groupListIntent.putExtra("purpose", "select_a_target_send_card");
                        UserListActivity.this.startActivityForResult(groupListIntent, 22);
                    } else if ("dHJhbnNtaXQtYQ==".equals(purpose)) {
                        groupListIntent.putExtra("purpose", purpose);
                        groupListIntent.putExtra("a-m-k", (IMMessage.ArticleMsgInfo) getIntent().getParcelableExtra("a-m-k"));
                        UserListActivity.this.startActivityForResult(groupListIntent, 29);
                    } else if ("dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose)) {
                        groupListIntent.putExtra("purpose", purpose);
                        groupListIntent.putExtra("message.im.key", getIntent().getStringExtra("message.im.key"));
                        UserListActivity.this.startActivityForResult(groupListIntent, 31);
                    } else if ("dHJhbnNtaXRfbXNncw==".equals(purpose)) {
                        groupListIntent.putExtra("purpose", purpose);
                        UserListActivity.this.startActivityForResult(groupListIntent, 19);
                    } else if ("send_card_select_a_target".equals(purpose)) {
                        groupListIntent.putExtra("purpose", "send_card_select_a_target");
                        UserListActivity.this.startActivityForResult(groupListIntent, 22);
                    } else if ("broadcast".equals(purpose)) {
                        groupListIntent.putExtra("purpose", purpose);
                        UserListActivity.this.startActivityForResult(groupListIntent, 6);
                    } else if ("outside_send".equals(purpose)) {
                        groupListIntent.putExtra("purpose", purpose);
                        UserListActivity.this.startActivityForResult(groupListIntent, 27);
                    } else if ("com.cipherchat.bonchat.ak_share_action".equals(purpose)) {
                        groupListIntent.putExtra("purpose", purpose);
                        groupListIntent.putExtra("ak-data", getIntent().getStringExtra("ak-data"));
                        UserListActivity.this.startActivityForResult(groupListIntent, 30);
                    } else {
                        // For unlisted purposes, the group list opens with code 22, and unless a
                        // group is being picked, this screen notifies its listeners to finish at
                        // once.
                        UserListActivity.this.startActivityForResult(groupListIntent, 22);

                        if (!selectGroupFromMore) {
                            finishAndClearSelectedData();
                        }
                    }
                }
            };
            RxView.clicks(goToOther).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(groupClickObserver);
        }

        // ----- initiate confirm button.
        confirmButton = (TextView) findViewById(ViewIds.confirm_btn);
        // Starts disabled until refreshConfirmButton sees a selection, or the purpose is
        // create_group.
        confirmButton.setClickable(false);
        confirmButton.setAlpha(0.7f);
        confirmObserver = new ResultObserver<Object>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Log.w(TAG, "check error");
            }

            @Override
            public void onNext(Object o) {
                // Only create_group may confirm with nothing selected. Without a connection
                // nothing happens.
                int selectedCount = selectedAdapter.getCount();
                if (!"create_group".equals(purpose) && selectedCount == 0) {
                    return;
                }
                if (!AkeyChatUtils.checkIsConnected()) {
                    return;
                }
                // Multi-forward sends every built message in one call, with no target list, and
                // closes the chooser on success.
                if (chooseMore) { // 转发多条
                    MessageManager instance = MessageManager.getInstance();
                    instance.newTransform(
                            UserListActivity.this,
                            buildMessagesToTransmit(),
                            new Object[]{
                                    getIntent().getType(),
                                    (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM),
                                    getIntent()
                            },
                            new TransformCallback() {
                                @Override
                                public void onSuccess() {
                                    runOnUiThread(this::showForwardSuccess);
                                }

                                @Override
                                public void onFailed() {
                                    runOnUiThread(this::showForwardFailed);
                                }

                                private void showForwardFailed() {
                                    getIBaseActivity().showToast(LocalizedStringUtil.getString(AKApplication.getResourceForString(), StringIds.forwarding_failed));
                                }


                                private void showForwardSuccess() {
                                    AKApplication.closeChooseMemberActivity();
                                    getIBaseActivity().showToast(LocalizedStringUtil.getString(UserListActivity.this.context, StringIds.new_transform_8));
                                }
                            }, null, chooseMore
                    );
                } else {
                    ChatMessage msgToTransform = MessageManager.getTmpMsg(getIntent()
                            .getStringExtra("message.im.key"));
                    // A name derived from the selected JIDs, used in the confirmation text and
                    // tip.
                    String chatName = ForwardHelperKt.getBroadcastName(selectedAdapter
                            .getSelectedJids());
                    Log.i(TAG, "will do call back");
                    try {
                        // For a read-only session, forwarding needs the files to be available
                        // locally, so attachments are checked first.
                        if (AppConfigManager.getInstance().isOnlyReadSession()) {
                            try {
                                //只有最外发才需要判断
                                if (msgToTransform != null) {
                                    //检查是否有未下载文件，如果有提示
                                    Attachment attachment = msgToTransform.getAttachment();
                                    //图片、视频消息转发判断
                                    if (attachment != null) {
                                        String fileName = attachment.getSrcUri();
                                        if (!TextUtils.isEmpty(fileName)) {
                                            // Image and video names get their extension added
                                            // before the check; other types are checked by their
                                            // stored name.
                                            if ("image".equals(msgToTransform
                                                    .getType())) {
                                                fileName = fileName + ".jpg";
                                            } else if ("video".equals
                                                    (msgToTransform.getType())) {
                                                fileName = fileName + ".mp4";
                                            }
                                            // A single message whose file fails the check stops
                                            // here with an info dialog, and nothing is sent.
                                            if (!FileUtil.judgeCanReviewByFileName(fileName,
                                                    "directory".equals
                                                            (attachment.getAkcType()))) {
                                                //文件没有下载完成
                                                AKeyDialog transDialog = new AKeyDialog(UserListActivity
                                                        .this);
                                                transDialog.setTitle(LocalizedStringUtil.getString(context, StringIds.transForm_dialog_hint_title));
                                                transDialog.setMessage(LocalizedStringUtil.getString(context, StringIds.transForm_dialog_hint_content1));
                                                transDialog.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.ok), dialog -> transDialog.dismiss());
                                                transDialog.show();
                                                return;
                                            }
                                        } else {
                                            Log.i(TAG, "readstatus filename is null or " + fileName);
                                        }
                                    } else {
                                        Log.i(TAG, "readstatus attachment is null or " + attachment);
                                    }
                                } else {
                                    //从waittransmit中取出来的数据需要检查所有的是否满足条件
                                    List<ChatMessage> dataList = MessageManager.getInstance()
                                            .getWaitingForTransmit();
                                    // Collects the waiting messages whose files fail the check, so
                                    // the user can choose to forward only the rest.
                                    List<ChatMessage> errList = new ArrayList<>();
                                    if (dataList != null && dataList.size() > 0) {
                                        for (ChatMessage chatMessage : dataList) {
                                            Attachment attachment = chatMessage.getAttachment();
                                            String fileName;
                                            if (attachment != null) {
                                                fileName = attachment.getFilename();
                                                if (!TextUtils.isEmpty(fileName)) {
                                                    if ("image".equals
                                                            (chatMessage.getType())) {
                                                        fileName = fileName + ".jpg";
                                                    } else if ("video".equals
                                                            (chatMessage.getType())) {
                                                        fileName = fileName + ".mp4";
                                                    }
                                                    if (!FileUtil.judgeCanReviewByFileName(fileName,
                                                            "directory".equals
                                                                    (attachment.getAkcType()))) {
                                                        errList.add(chatMessage);
                                                    }
                                                }
                                            }
                                        }
                                        if (errList.size() > 0) {
                                            //含有未下载成功
                                            AKeyDialog transDialog = new AKeyDialog(UserListActivity.this);
                                            // If every message fails, the user only gets a notice;
                                            // if some pass, the negative "transmit" button sends
                                            // the passing ones.
                                            if (errList.size() == dataList.size()) {
                                                transDialog.setTitle(LocalizedStringUtil.getString(context, StringIds.transForm_dialog_hint_title));
                                                transDialog.setMessage(LocalizedStringUtil.getString(context, StringIds.transForm_dialog_hint_content1));
                                                transDialog.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.ok), dialog -> transDialog.dismiss());
                                                transDialog.show();
                                                return;
                                            } else {
                                                transDialog.setTitle(LocalizedStringUtil.getString(context, StringIds.transForm_dialog_hint_title));
                                                transDialog.setMessage(LocalizedStringUtil.getString(context, StringIds.transForm_dialog_hint_content2));
                                                transDialog.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.cancel), dialog -> transDialog.dismiss());
                                                transDialog.setNegativeButton(LocalizedStringUtil.getString(context, StringIds.transmit), dialog -> {
                                                    transDialog.dismiss();
                                                    //过滤错误消息
                                                    dataList.removeAll(errList);
                                                    ForwardHelperKt.
                                                            forwardConfirm(getIBaseActivity(),
                                                                    chatName,
                                                                    purpose,
                                                                    msgToTransform,
                                                                    () -> {
                                                                        return confirmSelection(selectedCount);
                                                                    }
                                                            );
                                                });
                                                transDialog.show();
                                                return;
                                            }
                                        }
                                    } else {
                                        //活动分享转发文件检查
                                        Uri fileUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                                        // With no message in play, a shared file from the intent's
                                        // stream extra is checked the same way.
                                        if (fileUri != null) {
                                            String fileName = FileUtil.getPath(UserListActivity.this, fileUri);
                                            if (!FileUtil.judgeCanReviewByFileName(fileName, false)) {
                                                AKeyDialog transDialog = new AKeyDialog(UserListActivity.this);
                                                transDialog.setTitle(LocalizedStringUtil.getString(context, StringIds.transForm_dialog_hint_title));
                                                transDialog.setMessage(LocalizedStringUtil.getString(context, StringIds.send_dialog_hint_content1));
                                                transDialog.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.ok), dialog -> transDialog.dismiss());
                                                transDialog.show();
                                                return;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // An exception during these checks is only logged, and the flow
                                // goes on to send.
                                AkeyChatUtils.logException(e);
                            }
                        }
                        //是否需要去读发送
                        if (onlyReadSelected) {
                            // The tip text is built from the chat name; an empty tip, or one with
                            // the list separator, means several or no names, and the user's own
                            // nickname is put in front.
                            String tip = ForwardHelperKt.getConfirmTip(
                                    UserListActivity.this,
                                    purpose,
                                    msgToTransform,
                                    chatName,
                                    true);
                            if (TextUtils.isEmpty(tip) || tip.contains("、")) {
                                String name = UserManager.getInstance().getUserMe().getNickName() +
                                        "、" + tip;
                                // Names over 15 characters keep the first 12 plus "...", so a
                                // 20-character name shows as 15.
                                if (name.length() > 15) {
                                    //数据太长
                                    name = name.substring(0, 12)
                                            + "...";
                                }
                                tip = LocalizedStringUtil.getString(UserListActivity.this.context, StringIds.new_transform_4, name);
                            } else {
                                if (tip.length() > 15) {
                                    //数据太长
                                    tip = tip.substring(0, 12) + "...";
                                }
                                tip = LocalizedStringUtil.getString(UserListActivity.this.context, StringIds.only_read_send_one, tip);
                            }
                            // A null message makes showConfirmDialog use the tip as the whole
                            // prompt, and sending waits for that dialog.
                            showConfirmDialog(tip, null, selectedCount);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    // The usual path: forwardConfirm shows its own confirmation and then calls
                    // confirmSelection with the count read at click time.
                    ForwardHelperKt.
                            forwardConfirm(getIBaseActivity(),
                                    chatName,
                                    purpose,
                                    msgToTransform,
                                    () -> {
                                        return confirmSelection(selectedCount);
                                    }
                            );
                }
            }
        };
        // Taps within 2 seconds of an accepted tap are dropped, so the forward is not sent twice.
        RxView.clicks(confirmButton).throttleFirst(2000L, TimeUnit.MILLISECONDS).subscribe(confirmObserver);
        // ----initiate contacts list view
        contactsListView = (ListView) findViewById(ViewIds.contacts_list);
        contactsListView.setOnItemClickListener(this::onItemClick
        );
        // Registered before the first refresh so the adapter's selection changes reach
        // selectListener.
        UserManager.getInstance().registerUserSelectListener(selectListener);
        // ----initiate select user list.
        HorizontalListView selectedListView = (HorizontalListView) findViewById(ViewIds.selected_user_list);
        // The strip adapter and UserManager share the same list object, so no copy is kept in
        // sync.
        selectedAdapter = new SelectedUserAdapter(this, UserManager.getInstance().getSelectedUserList());
        selectedListView.setAdapter(selectedAdapter);
        selectedListView.setOnItemClickListener(
                (parent, view, position, id) -> onSelectedItemClick(parent, view, position, id)
        );
        sortComparator = new ContactComparator(true);
        // initiate data.
        refreshList();

        // Rechecked on every layout pass to show or hide the side bar as the keyboard opens and
        // closes.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                this::onGlobalLayout
        );

        // Needs contactAdapter, which refreshList created above.
        contactAdapter.setNeedShowOnlyRead(
                SessionManager.getInstance().isShowOnlyReadIconByPurpose(purpose)
        );
    }

    /**
     * The key may be absent, in which case the cached lookup result is what tmpMessage holds.
     */
    private void initData() {
        tmpMessage = MessageManager.getTmpMsg(getIntent().getStringExtra("message.im.key"));
    }

    // 在子线程中排序，群主和管理员排在最前
    private void sortMembers(ObservableEmitter<ArrayList<Object>> emitter) throws Exception {
        // get data list and sort.首先根据名称排列出来
        ArrayList<Object> tmpList = new ArrayList<>(dataList);
        // Sorts by name first, then moves the owner to the front and managers after it in their
        // sorted order. Sorted [A, B(mgr), C(owner), D(mgr)] becomes [C, B, D, A].
        Collections.sort(tmpList, sortComparator);
        List<GroupUser> ownerAndManagerUserList = null;
        if (group != null) {
            for (Object object : tmpList) {
                if (object instanceof GroupUser) {
                    if (group.isOwner(((GroupUser) object).getName())) {
                        if (ownerAndManagerUserList == null) {
                            ownerAndManagerUserList = new ArrayList<>();
                        }
                        ((GroupUser) object).setGroupRole("group_owner");
                        // The owner goes to index 0 even if managers came earlier in the sorted
                        // list.
                        ownerAndManagerUserList.add(0, ((GroupUser) object));
                    } else if (group.isOwnerOrManager(((GroupUser) object).getName())) {
                        if (ownerAndManagerUserList == null) {
                            ownerAndManagerUserList = new ArrayList<>();
                        }
                        ((GroupUser) object).setGroupRole("group_manager");
                        ownerAndManagerUserList.add(((GroupUser) object));
                    }
                }
            }
        }
        // removeAll then addAll at 0 moves these members to the head without duplicating them.
        if (ownerAndManagerUserList != null) {
            tmpList.removeAll(ownerAndManagerUserList);
            tmpList.addAll(0, ownerAndManagerUserList);
        }
        // Emits one list and completes, so loadSortedAsync's observer gets exactly one onNext per
        // load.
        emitter.onNext(tmpList);
        emitter.onComplete();
    }

    /*
        对于转发，拉取联系人列表
     */
    private void loadDefaultData() {
        // In 61 mode, data comes from the approval query in refresh, so nothing is loaded here.
        if (is61Suo) {
            return;
        }
        // A missing data-source extra means the friend list.
        if (TextUtils.isEmpty(dataSource)) {
            dataSource = "ds_friend_list";
        }
        switch (dataSource) {
            case "ds_friend_list":
                // get user list from UserManager.
                fillFromUsers(UserManager.getInstance().getFriendListExceptAKAssistantAndFeedBack());
                break;
            case "ds_group_members":
                // Without the group, it returns before removeSelf and leaves dataList as it was.
                if (group != null) {
                    fillFromGroupMembers(group.getMemberMap());
                } else {
                    Log.e(TAG, "the group is null groupkey is " + getIntent().getStringExtra
                            ("aim_group"));
                    return;
                }
                break;
        }
        // remove self
        if (removeMe) {
            // Removes only the first entry matching the configured username.
            removeSelf();
        }
    }

    /**
     * refresh confirm button.
     */
    private void refreshConfirmButton() {
        // Shows the count in the label when something is selected and enables the button;
        // create_group keeps it enabled even at zero.
        String text;
        int selectedCount = selectedAdapter.getCount();
        if (selectedCount > 0) {
            text = String.format(LocalizedStringUtil.getString(context, StringIds.confirm_x), selectedCount);
        } else {
            text = LocalizedStringUtil.getString(context, StringIds.confirm);
        }
        confirmButton.setText(text);
        if ("create_group".equals(purpose)) {
            confirmButton.setClickable(true);
            confirmButton.setAlpha(1.f);
        } else {
            if (selectedCount == 0) {
                confirmButton.setClickable(false);
                confirmButton.setAlpha(0.7f);
            } else {
                confirmButton.setClickable(true);
                confirmButton.setAlpha(1.f);
            }
        }
        // Redraws both lists so row checkmarks and the selected strip match the shared list.
        contactAdapter.notifyDataSetChanged();
        selectedAdapter.notifyDataSetChanged();
    }

    /**
     * Used by the search stream, the roster and group broadcasts and init; only the Enter key asks
     * for a full refresh.
     */
    private void refreshList() {
        refresh(false);
    }

    /**
     * refresh contact/group list.
     *
     * @param fullRefresh true only if user click enter to search.
     */
    private void refresh(boolean fullRefresh) {
        // Reloads dataList for the purpose, filters it by the search text, builds a new contact
        // adapter, sets visibility and starts the async sort. A null purpose shows the full friend
        // list.
        int flag = 0;
        boolean isVoipCall = "voip_call".equals(purpose);
        //  group conversation
        if (purpose != null) {
            // The group is looked up again from the extra on each refresh, then its members load
            // with the current user removed.
            if ("select_a_user_at".equals(purpose) ||
                    ("select_a_user_transfer".equals(purpose))) {
                group = GroupManager.getInstance().getGroupBySimpleName(getIntent().getStringExtra
                        ("aim_group"));
                fillFromGroupMembers(group.getMemberMap());
                removeSelf();
            } else if ("display_whole_group_member".equals(purpose)) {
                group = GroupManager.getInstance().getGroupBySimpleName(getIntent().getStringExtra
                        ("aim_group"));
                if (group != null) {
                    fillFromGroupMembers(group.getMemberMap());
                }
                // The title shows the member count against the configured maximum only when public
                // count display is on.
                int maxSize = AppConfigManager.getInstance().getmMaxMemberCount();
                if (AppConfigManager.getInstance().isPublicDisplayMucroomCount()) {
                    titleText.setText(
                            String.format(
                                    LocalizedStringUtil.getString(context, StringIds.all_group_member),
                                    dataList.size(),
                                    maxSize
                            )
                    );
                } else {
                    titleText.setText(LocalizedStringUtil.getString(context, StringIds.all_group_member_no));
                }
                flag = 0;
            } else if ("display_read_member".equals(purpose)) {
                group = GroupManager.getInstance().getGroupBySimpleName(getIntent().getStringExtra
                        ("aim_group"));
                dataList.clear();
                // The flag is handed to the adapter, combined with 1, in the display branch
                // further down.
                flag = 768;
                dataList.addAll(GroupManager.getInstance().getTmepList1()); // 已读人员数据
                titleText.setText(
                        String.format(LocalizedStringUtil.getString(context, StringIds.unread_preson_counts), dataList.size())
                );
            } else if ("display_unread_member".equals(purpose)) {
                group = GroupManager.getInstance().getGroupBySimpleName(getIntent().getStringExtra
                        ("aim_group"));
                dataList.clear();
                flag = 256;
                dataList.addAll(GroupManager.getInstance().getTmepList2()); // 未读人员数据
                titleText.setText(
                        String.format(LocalizedStringUtil.getString(context, StringIds.read_preson_counts), dataList.size())
                );
            } else if ("display_unburn_member".equals(purpose)) {
                group = GroupManager.getInstance().getGroupBySimpleName(getIntent().getStringExtra
                        ("aim_group"));
                dataList.clear();
                flag = 1024;
                dataList.addAll(GroupManager.getInstance().getTmepList1());
                titleText.setText(
                        String.format(LocalizedStringUtil.getString(context, StringIds.unburn_preson_counts), dataList.size())
                );
            } else if ("display_burn_member".equals(purpose)) {
                group = GroupManager.getInstance().getGroupBySimpleName(getIntent().getStringExtra
                        ("aim_group"));
                dataList.clear();
                dataList.addAll(GroupManager.getInstance().getTmepList2());
                titleText.setText(
                        String.format(LocalizedStringUtil.getString(context, StringIds.burn_preson_counts), dataList.size())
                );
                flag = 512;
            } else if ("for_expedite".equals(purpose)) {
                group = GroupManager.getInstance().getGroupBySimpleName(getIntent().getStringExtra
                        ("aim_group"));
                dataList.clear();
                // Limits the list to the users named in the names_key extra.
                ArrayList<String> userArrayList = getIntent().getStringArrayListExtra("names_key");
                dataList.addAll(UserManager.getInstance().getUserListByNameList(userArrayList));
                titleText.setText(LocalizedStringUtil.getString(context, StringIds.select_user));
            } else if ("select_a_target_send_card".equals(purpose)) {
                fillFromUsers(UserManager.getInstance().getFriendListExceptAKAssistantAndFeedBack());

            } else if ("dHJhbnNtaXRfbXNncw==".equals(purpose)) {
                fillFromUsers(UserManager.getInstance().getFriendListExceptAKAssistantAndFeedBack());
            } else if ("broadcast".equals(purpose)) {
                fillFromUsers(UserManager.getInstance().getFriendListExceptAKAssistantAndFeedBack());
            } else if ("send_card_select_a_target".equals(purpose)) {
                fillFromUsers(UserManager.getInstance().getFriendListExceptAKAssistantAndFeedBack());
            } else if ("dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose) && (tmpMessage != null) && "card".equals(tmpMessage.getType())) {
                //单发不能给小助手发
                fillFromUsers(UserManager.getInstance().getFriendListExceptAKAssistantAndFeedBack());
            } else if ("outside_send".equals(purpose)) {
                // Outside send lists the whole friend list, unlike the other forwarding purposes,
                // which leave out assistant and feedback accounts.
                fillFromUsers(UserManager.getInstance().getFriendList());
            } else if (isVoipCall) {
                // Without a group extra, friends are offered; with one, group members are offered,
                // minus the caller.
                String groupJid = getIntent().getStringExtra("aim_group");
                if (TextUtils.isEmpty(groupJid)) {
                    //invite group member
                    fillFromUsers(UserManager.getInstance().getFriendListExceptAKAssistantAndFeedBack());
                } else {
                    group = GroupManager.getInstance().getGroupBySimpleName(groupJid);
                    // Hidden member lists load only on a full refresh, so these users see nothing
                    // until they press Enter on a search.
                    if (fullRefresh || !isMemberHidden()) {
                        fillFromGroupMembers(group.getMemberMap());
                        //remove self,because we are trying to make a call
                        dataList.remove(group.getMemberByName(AppConfigManager.getInstance().getUsername()));
                    }
                }
            } else if ("voip_invite".equals(purpose)) {
                String groupJid = getIntent().getStringExtra("aim_group");
                if (TextUtils.isEmpty(groupJid)) {
                    //invite friend
                    fillFromUsers(UserManager.getInstance().getFriendListExceptAKAssistantAndFeedBack());
                } else {
                    group = GroupManager.getInstance().getGroupBySimpleName(groupJid);
                    if (fullRefresh || !isMemberHidden()) {
                        fillFromGroupMembers(group.getMemberMap());
                        //remove self,because we are trying to make a call
                        dataList.remove(group.getMemberByName(AppConfigManager.getInstance()
                                .getUsername()));
                    }
                }
            } else {
                // Add-member needs the group set before loadDefaultData so the group-member data
                // source and the forbidden names work.
                if ("add_group_member".equals(purpose)) {
                    group = GroupManager.getInstance()
                            .getGroupBySimpleName(getIntent().getStringExtra("aim_group"));
                }
                loadDefaultData();
            }
        } else {
            fillFromUsers(UserManager.getInstance().getFriendList());
        }
        // Looked up again on each refresh; onGlobalLayout uses this field, and it is null until
        // the first refresh.
        sideBar = (SideBar) findViewById(ViewIds.sidebar_view);
        // 对数据进行筛选
        if (!TextUtils.isEmpty(searchText)) {
            // Filters in place; with empty search text nothing is removed.
            for (Iterator<Object> iterator = dataList.iterator(); iterator.hasNext(); ) {
                Object object = iterator.next();
                String text;
                if (object instanceof GroupUser) {
                    GroupUser member = (GroupUser) object;
                    text = member.getDisplayName();
                } else if (object instanceof User) {
                    User u = (User) object;
                    // A User whose phone contains the lower-cased search text is kept whatever its
                    // display name.
                    if (u.getPhone() != null && u.getPhone().contains(searchText.toLowerCase()))
                        continue;
                    text = u.getDisplayName();
                } else {
                    continue;
                }
                // For a call in a hidden group after Enter, a member is kept only when the text
                // equals its remark, group nickname or nickname, ignoring case; voip_invite uses
                // the substring rule instead.
                if (isMemberHidden() && fullRefresh && isVoipCall) {
                    if (object instanceof GroupUser) {
                        GroupUser gu = (GroupUser) object;
                        String remarkName = gu.getUser().getRemarkNickName();
                        String groupName = gu.getmNickname();
                        String nickName = gu.getUser().getNickName();
                        if (!searchText.equalsIgnoreCase(remarkName) && !searchText.equalsIgnoreCase
                                (groupName) && !searchText.equalsIgnoreCase(nickName)) {
                            iterator.remove();
                        }
                    } else {
                        Log.debug(TAG, "obj is not GroupUser");
                    }
                } else if (!text.toLowerCase().contains(searchText.toLowerCase())) {
                    // Otherwise a case-insensitive substring test on the display name decides.
                    iterator.remove();
                }
            }
        }
        if (group != null && "add_group_member".equals(purpose)) {
            ArrayList<String> nameList = group.getMemberListName();
            // Current members and blocked accounts both become forbidden rows, so neither can be
            // added again.
            nameList.addAll(UserManager.getInstance().getBlockData().getData());
            contactAdapter = new GroupMemberListAdapter(this, dataList, 2, null, nameList, group);
        } else if ("select_any_users".equals(purpose)) {
            //取出来禁选列表
            ArrayList<String> forbiddenList = getIntent().getStringArrayListExtra("forbidden_list");
            contactAdapter = new GroupMemberListAdapter(this, dataList, 2, null, forbiddenList, group);
        } else if ("for_expedite".equals(purpose)) {
            ArrayList<String> forbiddenList = getIntent().getStringArrayListExtra("forbidden_list");
            contactAdapter = new GroupMemberListAdapter(this, dataList, 2, null, forbiddenList, group);
        } else if ("select_a_user_at".equals(purpose)) {
            ArrayList<String> atGrpMemList = getIntent().getStringArrayListExtra("forbidden_list");
            contactAdapter = new GroupMemberListAdapter(this, dataList, 2, null, atGrpMemList, group);
        } else if ("voip_invite".equals(purpose)) {
            // For an invite, people already in the call and blocked accounts cannot be picked.
            SipCall call = VoIpManager.getInstance().getmCurrentCall();
            ThreeTeeCall threeTeeCall = VoIpManager.getInstance().getCurrentThreeTeeCall();
            ArrayList<String> excludedList = new ArrayList<>();
            if ((call != null) && (call.callees != null)) {
                for (CallParty party : call.callees) {
                    // SIP callees count only while in the room; for a three-party call every
                    // joined user is excluded.
                    if (party.isInRoom()) {
                        excludedList.add(party.name);
                    }
                }
            } else if ((threeTeeCall != null) && (threeTeeCall.getJoinedUser() != null)) {
                for (CallParty callParty : threeTeeCall.getJoinedUser()) {
                    excludedList.add(callParty.name);
                }
            }
            excludedList.addAll(UserManager.getInstance().getBlockData().getData());
            contactAdapter = new GroupMemberListAdapter(this, dataList, 2, null, excludedList, group);
        } else if ((group != null) && ("display_whole_group_member".equals(purpose) || "display_read_member".equals(purpose)
                || "display_unread_member".equals(purpose) || "display_unburn_member".equals(purpose) || "display_burn_member".equals(purpose))) {
            String key = getIntent().getStringExtra("msg_key");
            // The display purposes get read times for the message key, owner and manager split,
            // long-press and click handlers, with muted members passed as the name list.
            contactAdapter = new GroupMemberListAdapter(this, dataList, flag | 1, null, group.getBanSpeakMembers(), group);
            contactAdapter.initTimeMap(MessageManager.getInstance().getTimestampData(key));
            contactAdapter.setSplitGroupOwnerAndManager(true);
            contactAdapter.setGroupMemberLongClickListener(this::onMemberLongClick);
            contactAdapter.setOnClickListener(new UserClickListener(UserListActivity.this, group.getName()));
        } else if ("block_users".equals(purpose) || "voip_call".equals(purpose)
                || "broadcast".equals(purpose)) {
            // Calls, broadcast and block lists pass blocked accounts as forbidden rows and give
            // the adapter no group.
            contactAdapter = new GroupMemberListAdapter(this, dataList,
                    2, null,
                    new ArrayList<>(
                            UserManager.getInstance()
                                    .getBlockData().getData()
                    ), null);
            if ("broadcast".equals(purpose)) {
                contactAdapter.setBroadCast(true);
            }
        } else {
            contactAdapter = new GroupMemberListAdapter(this, dataList, 2, null, null, group);
        }
        LinearLayout noContactsLayout = (LinearLayout) findViewById(ViewIds.no_contacts_layout);
        // 如果没有联系人
        // if no contact item showing "no items" text.
        if (getIntent().getBooleanExtra("select_a_group", false) ||
                getIntent().getBooleanExtra("message_forwarding", false) ||
                ("outside_send".equals(purpose) || "broadcast".equals(purpose)
                        || "select_a_target_send_card".equals(purpose))) {
            // In these forwarding modes the list stays visible even when empty; the side bar hides
            // only when there is exactly one item.
            if (dataList.size() == 1) {
                sideBar.setVisibility(View.GONE);
            } else {
                sideBar.setVisibility(View.VISIBLE);
            }
            updateAddressLink();
        } else {
            // An empty list replaces the list and side bar with the "no contacts" view.
            if (dataList.size() == 0) {
                noContactsLayout.setVisibility(View.VISIBLE);
                sideBar.setVisibility(View.GONE);
                contactsListView.setVisibility(View.GONE);
            } else {
                noContactsLayout.setVisibility(View.GONE);
                sideBar.setVisibility(View.VISIBLE);
                contactsListView.setVisibility(View.VISIBLE);
            }
            // Forwarding and group-pick purposes show the address link, subject to
            // updateAddressLink's rules.
            if (selectGroupFromMore || "send_card_select_a_target".equals(purpose) ||
                    "dHJhbnNtaXQtYQ==".equals(purpose) || "dHJhbnNtaXRfbXNncw==".equals
                    (purpose) || "dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose)) {
                updateAddressLink();
            } else if (("add_group_member".equals(purpose)) || "select_any_users".equals(purpose)) {
                if (is61Suo) {
                    goToOther.setVisibility(View.GONE);
                } else {
                    updateAddressLink();
                }
            } else {
                goToOther.setVisibility(View.GONE);
            }
        }
        if (!is61Suo) {
            contactAdapter.setNeedShowOnlyRead(
                    SessionManager.getInstance().isShowOnlyReadIconByPurpose(purpose)
            );
            // set adapter.
            contactsListView.setAdapter(contactAdapter);
            // Only the first load shows the progress dialog; later reloads sort quietly.
            loadSortedAsync(firstResume);
        } else {
            //如果是61所，加载数据
            getIBaseActivity().showPGDialog(StringIds.waiting);
            // In 61 mode the candidates come from a query run on io; the adapter is built in
            // onNext on the main thread, and onComplete dismisses the waiting dialog.
            UserManager.getInstance().queryApprovalList(curUser61Suo)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResultObserver<List<User>>() {
                        @Override
                        public void onNext(List<User> users) {
                            // Search filtering is not applied to these results; the query output
                            // replaces dataList as it is.
                            dataList.clear();
                            dataList.addAll(users);
                            ArrayList<String> forbiddenList =
                                    getIntent().getStringArrayListExtra
                                            ("forbidden_list");
                            contactAdapter = new GroupMemberListAdapter(UserListActivity.this,
                                    dataList, 2, null, forbiddenList,
                                    group);
                            contactAdapter.setNeedShowOnlyRead(SessionManager.getInstance()
                                    .isShowOnlyReadIconByPurpose(purpose));
                            contactsListView.setAdapter(contactAdapter);
                            contactsListView.setVisibility(View.VISIBLE);
                            noContactsLayout.setVisibility(View.GONE);
                            sideBar.setVisibility(View.VISIBLE);
                            loadSortedAsync(firstResume);
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            getIBaseActivity().dismissPGDialog();
                        }
                    });
        }
        //show the first letter of user name when user select a member.
        TextView alphaBetTxt = (TextView) findViewById(ViewIds.alphabetic_txt);
        // The side bar shows the touched letter in this text view and scrolls the list to its
        // section.
        sideBar.setTextView(alphaBetTxt);
        sideBar.setOnTouchingLetterChangedListener(
                this::scrollToSection
        );
        refreshConfirmButton();
    }

    /**
     * Colours the title bar and back text for the current key security state; the receiver calls
     * it again when that state changes.
     */
    private void updateTitleBarColor() {
        View titleView = findViewById(ViewIds.main_head);
        if (AKeyManager.isSecurity()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                titleView.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress, null));
            } else {
                titleView.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            }
            titleText.setBackgroundResource(DrawableRes2.sec_title_selector);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                titleView.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress, null));
            } else {
                titleView.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            }
            titleText.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }

    /**
     * remove self.
     */
    private void removeSelf() {
        // Finds the first entry whose user name equals the configured username and removes it; if
        // none matches, the list is unchanged.
        User user = null;
        int removeIndex = -1;
        for (int i = 0; i < dataList.size(); i++) {
            Object obj = dataList.get(i);
            if (obj instanceof User) {
                user = (User) obj;
            } else if (obj instanceof GroupUser) {
                user = ((GroupUser) obj).getUser();
            }
            if (user != null && user.getName().equals(AppConfigManager.getInstance().getUsername())) {
                removeIndex = i;
                break;
            }
        }
        if (-1 != removeIndex) {
            dataList.remove(removeIndex);
        }
    }

    /**
     * 返回一个user
     *
     * @param u the selected user.
     */
    private void returnSingleUser(User u) {
        // Returns the user's name as a single chat unless it is the assistant. finish is called in
        // every case, so an assistant or null user leaves Android's default cancelled result.
        if (u != null) {
            if (!AkeyChatUtils.isAKeyAssistant(u.getName())) {
                Intent intent = new Intent();
                intent.putExtra("ucg-n", u.getName());
                intent.putExtra("select_a_chat", "single");
                setResult(Activity.RESULT_OK, intent);
            }
        }
        finish();
    }

    /**
     * Later checks override earlier ones: the link is hidden in address-book mode and 61 mode,
     * when picking a group, when selectMore is off, and when address display is off in
     * address-book mode.
     */
    private void updateAddressLink() {
        if (!LocalizedStringUtil.getString(context, StringIds.select_from_address).equals(goToOther.getText().toString()) && !is61Suo) {
            goToOther.setVisibility(View.VISIBLE);
        } else {
            goToOther.setVisibility(View.GONE);
        }
        if (selectGroupFromMore) {
            goToOther.setVisibility(View.GONE);
        }
        if (!selectMore) {
            goToOther.setVisibility(View.GONE);
        }
        if (!AppConfigManager.getInstance().isShowAddress() &&
                LocalizedStringUtil.getString(context, StringIds.select_from_address).
                        equals(goToOther.getText().toString())) {
            goToOther.setVisibility(View.GONE);
        }
    }

    // 所有选人群发时选择提示框，
    private void showConfirmDialog(String tipStr, String message, int selectedUserCount) {

        // The Send button first tries to mark a single target's session read-only and then runs
        // confirmSelection with the count captured here.
        sendDialog = new AKeyDialog(UserListActivity.this);
        if (TextUtils.isEmpty(message)) {
            sendDialog.setTip(tipStr);
        } else {
            sendDialog.setTitle(tipStr);
            sendDialog.setMessage(message);
        }
        sendDialog.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.send), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If marking the session fails, the JID is kept in pendingSessionJid and reset
                    // after the forward succeeds or fails.
                    if (onlyReadSelected && selectedUserCount == 1) {
                        Object object = selectedAdapter.getItem(0);
                        User user = (User) object;
                        if (!SessionManager.getInstance()
                                .updateSessionReadStatusForCreate(user.getJID(), true)) {
                            pendingSessionJid = user.getJID();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "updateSessionReadStatusForCreate error is " + e.getMessage());
                }
                // send forwarding message
                confirmSelection(selectedUserCount);
                // Closed after confirmSelection, so a toast from an early return shows while the
                // dialog closes.
                sendDialog.dismiss();
            }
        });
        sendDialog.setNegativeButton(LocalizedStringUtil.getString(context, StringIds.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendDialog.dismiss();
                    }
                });
        sendDialog.show();
    }

    /**
     * Asks for confirmation naming the member; tapping outside does not close it, so the user must
     * choose yes or cancel.
     */
    private void showTransferDialog(GroupUser gu) {
        final String userDisplayName = gu.getDisplayName();
        AKeyDialog transferDialog = new AKeyDialog(this);
        transferDialog.setTip(LocalizedStringUtil.getString(context, StringIds.ensure_transfer_to_x) + userDisplayName + "?");
        transferDialog.setCanceledOnTouchOutside(false).setPositiveButton(LocalizedStringUtil.getString(context, StringIds.yes),
                v1 -> confirmTransfer(transferDialog, userDisplayName, gu, v1)).
                setNegativeButton(LocalizedStringUtil.getString(context, StringIds.cancel), v -> cancelTransfer(transferDialog, v));
        transferDialog.show();
    }

    /**
     * Built once and reused; each call also clears the selection, so the cancelled account is
     * unselected.
     */
    private void showLoggedOffDialog() {
        if (loggedOffDialog == null) {
            loggedOffDialog = new AKeyDialog(UserListActivity.this);
            loggedOffDialog.setTip(LocalizedStringUtil.getString(context, StringIds.logged_off));
            loggedOffDialog.setCanceledOnTouchOutside(true).
                    setPositiveButton(LocalizedStringUtil.getString(context, StringIds.cancel), this::dismissLoggedOff);
        }
        selectedAdapter.clear();
        refreshConfirmButton();
        loggedOffDialog.show();
    }


    /**
     * Sorts a snapshot of dataList on io and hands the result to whatever contactAdapter exists
     * when it arrives, dismissing any progress dialog either way.
     */
    private void loadSortedAsync(boolean shouldLoading) {
        if (shouldLoading) {
            getIBaseActivity().showPGDialog(LocalizedStringUtil.getString(UserListActivity.this.context, StringIds.loading));
        }
        Observable.<ArrayList<Object>>create(this::sortMembers)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<ArrayList<Object>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        getIBaseActivity().dismissPGDialog();
                        Log.w(TAG, "sort error");
                    }

                    @Override
                    public void onNext(ArrayList<Object> list) {
                        getIBaseActivity().dismissPGDialog();
                        // contactAdapter can be replaced by a later refresh before this runs; the
                        // list goes to the current one.
                        if (contactAdapter != null) {
                            contactAdapter.refreshList(list);
                        }
                    }
                });
    }

    /**
     * A friend's account status comes from local data; for others it is fetched on io. A cancelled
     * account gets the logged-off dialog instead of the transfer prompt.
     */
    private void startTransfer(Object object) {
        GroupUser gu = (GroupUser) object;
        if (gu != null) {
            if (UserManager.getInstance().isMyFriend(gu.getName())) {
                User u = UserManager.getInstance().getUserInfoByJid(gu.getJID());
                if (u != null &&
                        Akeychat.UserStatusType.CANCELEDUSER.name().equals(u.getAccountStatus())) {
                    //用户已注销
                    showLoggedOffDialog();
                } else {
                    showTransferDialog(gu);
                }
            } else {
                getIBaseActivity().showPGDialog(LocalizedStringUtil.getString(context, StringIds.please_wait));
                Observable.just(gu.getName())
                        .map(new Function<String, User>() {
                            @Override
                            public User apply(String val) throws Exception {
                                return UserManager.getInstance().getUserByName(val, false);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResultObserver<User>() {
                            @Override
                            public void onError(Throwable e) {
                                getIBaseActivity().dismissPGDialog();
                                e.printStackTrace();
                                Log.e(TAG, "getUserByName failed ,message is " + e.getMessage());
                                // If the lookup fails, the transfer prompt still appears, so the
                                // failure does not block it.
                                showTransferDialog(gu);
                            }

                            @Override
                            public void onNext(User u) {
                                getIBaseActivity().dismissPGDialog();
                                if (u != null &&
                                        Akeychat.UserStatusType.CANCELEDUSER.name().equals(u.getAccountStatus())) {
                                    //用户已注销
                                    showLoggedOffDialog();
                                } else {
                                    showTransferDialog(gu);
                                }
                            }
                        });
            }
        } else {
            // A null member means the target is not in this group: it shows a toast, notifies
            // listeners to finish, and marks the result cancelled.
            Log.w(TAG, "transfer error with unknow name ");
            getIBaseActivity().showToast(LocalizedStringUtil.getString(UserListActivity.this.context, StringIds.mem_not_in_group_transfer_forbiden));
            finishAndClearSelectedData();
            setResult(Activity.RESULT_CANCELED, null);
        }
    }

    /**
     * Acts once per confirm: only when read-only was chosen and a confirm is pending. A session
     * not created yet is recorded in the temp map for when it appears.
     */
    public void createReadOnlySession(String u) {
        if (onlyReadSelected && readOnlyPending) {
            if (SessionManager.getInstance().getAKSession(u) == null) {
                SessionManager.getInstance().getTempSessionWithMap().put(u, true);
            } else {
                SessionManager.getInstance().updateSessionReadStatus(u, true);
            }
            readOnlyPending = false;
        }
    }

    /**
     * Closes the soft keyboard before every finish path.
     */
    @Override
    public void finish() {
        getIBaseActivity().closeInput();
        super.finish();
    }

    /**
     * close input first, and notify the select listeners to finish and
     * clear the users which were selected by user.
     */
    public void finishAndClearSelectedData() {
        // The activity itself does not call finish here; each registered listener, including this
        // screen's, handles finishing and clearing.
        getIBaseActivity().closeInput();
        ArrayList<UserSelectListener> selectListeners = UserManager.getInstance().getUserSelectListeners();
        if (selectListeners != null) {
            for (UserSelectListener l : selectListeners) {
                l.finishActivityAndClearSelectedData();
            }
        }
    }

    // 转发链接
    public void newTransForm(Object object) {
        // Wraps one target in a list for the list overload.
        ArrayList<Object> userList = new ArrayList<>();
        userList.add(object);
        newTransForm(userList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are ignored. Codes 22 and 6 have their own handling, and every other code
        // passes the child's data through and blocks further taps.
        Log.i(TAG, "check activity result:" + data);
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                // Group list result: card purposes return the chosen group as a group chat,
                // picking a group opens its chat, and anything else returns the group for
                // forwarding.
                case 22:
                    Intent i = new Intent();
                    if ("select_a_target_send_card".equals(purpose)) {
                        i.putExtra("ucg-n", data.getStringExtra("aim_group"));
                        i.putExtra("select_a_chat", "group");
                        i.putExtra("aim_group", data.getStringExtra("aim_group"));
                        setResult(Activity.RESULT_OK, i);
                        this.finish();
                    } else if ("send_card_select_a_target".equals(purpose)) {
                        i.putExtra("ucg-n", data.getStringExtra("aim_group"));
                        i.putExtra("select_a_chat", "group");
                        i.putExtra("aim_group", data.getStringExtra("aim_group"));
                        setResult(Activity.RESULT_OK, i);
                        this.finish();
                    } else {
                        if (selectGroupFromMore) {
                            // start chat activity
                            AkeyChatUtils.startChatActivity(this, data.getStringExtra("aim_group"),
                                    null, "group", null);
                        } else {
                            //进行转发
                            i.putExtra("message_forwarding", true);
                            i.putExtra("aim_group", data.getStringExtra("aim_group"));
                            setResult(Activity.RESULT_OK, i);
                        }

                        finishAndClearSelectedData();
                    }
                    break;
                // Group list for broadcast: the friends selected here are returned instead of the
                // group result.
                case 6:
                    finishWithSelectedJids();
                    break;
                default:
                    hasChosen = true;
                    setResult(Activity.RESULT_OK, data);
                    if (is61Suo) {
                        UserListActivity.this.finish();
                    } else {
                        finishAndClearSelectedData();
                    }
            }
        }
    }

    /**
     * onSuccess(Group) forwards the pending messages to the group that CreateGroupTask just
     * created.
     */
    GroupCreatedListener groupCallback = new GroupCreatedListener() {

        //这是需要自定义信息发送群组的监听回调
        @Override
        public void onSuccess(@NotNull Group group) {
            ArrayList<Object> userList = new ArrayList<>();
            userList.add(group);
            newTransForm(userList);
        }

        @Override
        public void onSuccess(@NotNull Group group, @NotNull ChatMessage message) {
            //这是群组构建，未进行消息发送
        }

        @Override
        public void onFailed() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before the content view is set, so this
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.user_list_layout);
        init();
    }

    @Override
    protected void onDestroy() {
        // Disposes the click subscriptions, unregisters the select listener and EventBus, and
        // clears the shared selected list so the next picker starts empty.
        if (dataList != null) {
            dataList.clear();
            dataList = null;
        }
        if (confirmObserver != null && !confirmObserver.isDisposed()) {
            confirmObserver.dispose();
        }
        if (groupClickObserver != null && !groupClickObserver.isDisposed()) {
            groupClickObserver.dispose();
        }
        if (addressClickObserver != null && !addressClickObserver.isDisposed()) {
            addressClickObserver.dispose();
        }
        UserManager.getInstance().unregisterUserSelectListener(selectListener);
        UserManager.getInstance().clearSelectedUserList();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 当前群更新时，重新加载群成员列表
     *
     * @param holder group holder
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupInfoChangedEvent holder) {
        // Only events for the group shown here reload; the members come from this activity's own
        // group object.
        if ((holder != null) && (holder.group != null) && (group != null) && holder.group.getSimpleName().equals(group.getSimpleName())) {
            fillFromGroupMembers(group.getMemberMap());
            loadSortedAsync(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and unregistered in onStop, so broadcasts are missed while
        // the screen is stopped.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.auKeyStatusUpdateAction);
        intentFilter.addAction(AppConstants.rosterPresenceChangedAction);
        intentFilter.addAction(AppConstants.refreshGroupInfoAction);
        AkeyChatUtils.registerNewReceiver(this, sessionReceiver, intentFilter);
        updateTitleBarColor();
        // The first resume follows init's own load, so only later resumes re-sort and refresh the
        // buttons.
        if (!firstResume) {
            loadSortedAsync(false);
            // refresh buttons.
            refreshConfirmButton();
        }
        firstResume = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unregisterReceiver throws if the receiver is not registered; that exception is only
        // printed.
        try {
            unregisterReceiver(sessionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Roster changes reload the list; a group refresh looks the group up again and closes the
     * screen if the user is no longer in it.
     */
    private BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            String action = intent.getAction();

            if (AppConstants.auKeyStatusUpdateAction.equals(action)) {
                updateTitleBarColor();
            } else if (AppConstants.rosterPresenceChangedAction.equals(action)) {
                refreshList();
            } else if (AppConstants.refreshGroupInfoAction.equals(action)) {
                if (group != null) {
                    group = GroupManager.getInstance().getGroupBySimpleName(group.getSimpleName());
                    if (group == null) {
                        getIBaseActivity().showToast(LocalizedStringUtil.getString(mContext, StringIds.you_not_in_group));
                        finishAndClearSelectedData();
                        return;
                    }
                    // initiate data.
                    refreshList();
                }
            }
        }
    };

    /**
     * 转发重置，将该次用户选择的数据清空
     *
     * @param bound the number of list items to remove from the end of the list.
     */
    public void resetSelectedData(int bound) {
        // Removes bound items from the end of the shared selected list when it holds at least that
        // many, then broadcasts a group refresh. A zero or negative bound removes nothing but
        // still broadcasts.
        getIBaseActivity().closeInput();
        ArrayList<Object> selectedUserList = UserManager.getInstance().getSelectedUserList();
        if (selectedUserList.size() >= bound) {
            for (int i = 0; i < bound; i++) {
                selectedUserList.remove(selectedUserList.size() - 1);
            }
            sendBroadcast(new Intent(AppConstants.refreshGroupInfoAction));
        }
    }


    /**
     * 转发
     *
     * @param arrayList new transform
     */
    public void newTransForm(ArrayList<Object> arrayList) {
        // Forwards the messages from buildMessagesToTransmit to the given targets. Both callbacks
        // reset any pending read-only JID before switching to the UI thread.
        MessageManager instance = MessageManager.getInstance();
        instance.newTransform(
                this,
                buildMessagesToTransmit(),
                new Object[]{
                        getIntent().getType(),
                        (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM),
                        getIntent()
                },
                new TransformCallback() {
                    @Override
                    public void onSuccess() {
                        if (!TextUtils.isEmpty(pendingSessionJid)) {
                            SessionManager.getInstance().updateSessionReadStatusForCreate
                                    (pendingSessionJid, false);
                            pendingSessionJid = "";
                        }
                        runOnUiThread(this::showForwardSuccess);
                    }

                    @Override
                    public void onFailed() {
                        if (!TextUtils.isEmpty(pendingSessionJid)) {
                            SessionManager.getInstance().updateSessionReadStatusForCreate
                                    (pendingSessionJid, false);
                            pendingSessionJid = "";
                        }
                        runOnUiThread(this::showForwardFailed);
                    }

                    private void showForwardFailed() {
                        getIBaseActivity().showToast(LocalizedStringUtil.getString(AKApplication.getResourceForString(), StringIds.forwarding_failed));
                    }


                    private void showForwardSuccess() {
                        EventBusUtils.sendEvent(new ForwardSuccessEvent());
                        AKApplication.closeChooseMemberActivity();
                        getIBaseActivity().showToast(LocalizedStringUtil.getString(UserListActivity.this.context, StringIds.new_transform_8));
                    }
                }, arrayList, chooseMore
        );
    }

    /**
     * 处理转让群主的结果：提示结果，并清除该成员的选中状态
     *
     * @param gu transfer result and the name of the target member.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ContactPair gu) {
        // Shows the transfer result for the named member, clears that member from both lists and
        // dismisses the progress dialog; success also posts OwnerTransferredEvent and notifies
        // listeners to finish.
        String result = gu.first;
        // The member is looked up in this screen's group, so a ContactPair for another group finds
        // nothing and only logs.
        GroupUser groupUser = group.getMemberByName(gu.second);
        if (groupUser != null) {
            User user = groupUser.getUser();
            if (user != null) {
                if ("success".equals(result)) {
                    EventBusUtils.sendEvent(new OwnerTransferredEvent());
                    getIBaseActivity().showToast(LocalizedStringUtil.getString(UserListActivity.this.context, StringIds.transfer_success) + groupUser.getDisplayName());
                    finishAndClearSelectedData();
                } else if (result != null) {
                    getIBaseActivity().showToast(result);
                } else {
                    getIBaseActivity().showToast(LocalizedStringUtil.getString(UserListActivity.this.context, StringIds.unknow_err_transfer_failed));
                }
                if (selectedAdapter.contains(user)) {
                    selectedAdapter.remove(user);
                    //清除掉勾选
                    contactAdapter.updateSelection(user, false);
                }
            } else {
                Log.w(TAG, " user is null,transfer exception," + gu.second + ",result:" + gu.first);
            }
        } else {
            Log.w(TAG, "g user is null,transfer excp:" + gu.second + ",result:" + gu.first);
        }
        refreshConfirmButton();
        getIBaseActivity().dismissPGDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SelectFinishedEvent action) {
        // Another part of the app asked selection to end: it returns OK with no data and notifies
        // listeners to finish.
        setResult(RESULT_OK, null);
        finishAndClearSelectedData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventTypeHolder eventTypeHolder) {
        // Closes the screen when one of event types 1, 2 or 3 arrives for the group shown here.
        if ((group != null) && eventTypeHolder != null) {
            int eventType = eventTypeHolder.getmEventType();
            String simpleName = eventTypeHolder.getmGroupSimpleName();
            if (group.getSimpleName().equals(simpleName) && ((1 == eventType) || (3 == eventType) || (2 == eventType))) {
                this.finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PermissionChangedEvent ack) {
        // Redraws rows for the new permissions; a broadcast screen closes when the user's role no
        // longer allows group sending.
        contactAdapter.notifyDataSetChanged();
        if ("broadcast".equals(purpose)) {
            Role role = RoleManager.getInstance().getRoleByIdFromDam(UserManager.getInstance()
                    .getUserMe().getUser_role_id());
            if (role != null && !role.isAllow_group_send()) {
                this.finish();
            }
        }
    }

    /**
     * @param nameHolder 非空的处理已不在这里判断
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NameHolder nameHolder) {
        // Creates or updates the read-only session for the named user if a confirm is still
        // pending.
        createReadOnlySession(nameHolder.getName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MemberCountChangedEvent frevent) {
        // Only the whole-member view shows a count in its title, taken from the current dataList
        // size.
        if ("display_whole_group_member".equals(purpose)) {
            if (AppConfigManager.getInstance().isPublicDisplayMucroomCount()) {
                titleText.setText(
                        String.format(
                                LocalizedStringUtil.getString(context, StringIds.all_group_member),
                                dataList.size(),
                                AppConfigManager.getInstance().getmMaxMemberCount()
                        )
                );
            } else {
                titleText.setText(LocalizedStringUtil.getString(context, StringIds.all_group_member_no));
            }
        }
    }
}
