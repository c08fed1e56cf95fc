/*
 * Shows the user's groups as a list split into groups they own or manage and groups they only
 * belong to, and lets them pick one or several as targets for forwarding, sharing or sending a
 * card. init reads the purpose and multi-select flag from the launching Intent and sets up the
 * adapters, search box and listeners. refreshGroups reloads the groups from GroupManager, filters
 * them by the search keyword and rebuilds the sectioned items. A tap on a group goes through
 * onGroupClick, which applies read-only session checks before a forward confirmation that ends in
 * sendToGroup; sendToGroup returns the group as a result, toggles it in multi-select mode, or
 * hands it to newTransForm. Selection state is shared through UserManager's selected list and its
 * registered select listeners.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import ak.im.module.AKSessionBean;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.IMMessage;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.ForwardHelperKt;
import ak.im.sdk.manager.UserManager;
import ak.im.task.CreateGroupTask;
import im.ui.view.HorizontalListView;
import im.ui.view.GroupListAdapter;
import im.ui.view.SelectedUserAdapter;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.GroupPinyinComparator;
import ak.im.utils.EventBusUtils;
import ak.im.utils.LocalizedStringUtil;
import ak.view.AKeyDialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import event.ForwardSuccessEvent;

import io.reactivex.BackpressureStrategy;

import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.ViewIds;
import app.res.AppConstants;
import app.res.LayoutRes2;
import app.res.StringIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.forward.TransformCallback;

import com.jakewharton.rxbinding2.widget.RxTextView;

import ak.im.listener2.UserSelectListener;
import ak.im.listener2.AddressBookSelectListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import kotlin.Unit;

public class GroupListActivity extends SwipeBackActivity {

    private LinearLayout noGroupsLayout = null;
    /**
     * Groups left after the last refresh and keyword filter. refreshGroups replaces it as a whole,
     * and the select-all handler iterates it.
     */
    private ArrayList<Group> groups = new ArrayList<Group>();
    private ListView listView;

    private Context activityContext;
    private GroupListAdapter groupAdapter;

    /**
     * Mode string taken from the launching Intent's "purpose" extra, and forced to "broadcast"
     * when multi-select is on. Button state, header setup and most branches in onGroupClick and
     * sendToGroup switch on it.
     */
    private String purpose;
    private TextView titleBackView = null;
    private View headerView;
    private TextView searchHeaderText = null;
    private SelectedUserAdapter selectedAdapter = null;
    private HorizontalListView selectedUserList = null;
    private TextView confirmButton;
    private TextView selectAllButton = null;
    /**
     * Records whether select-all was applied last, so the same button alternates between selecting
     * and clearing all groups.
     */
    boolean allSelected = false;
    /**
     * Kept in a field so onDestroy can unregister the listener that init registered with
     * UserManager in broadcast mode.
     */
    UserSelectListener selectListener;
    TextView emptyTextView;
    private EditText searchEdit;

    /**
     * Multi-select forwarding flag from the "is_choose_more" extra. When it is true, confirming
     * forwards to all selected targets at once and only owned or managed groups can be picked.
     */
    private boolean chooseMore = false;
    private View.OnClickListener itemClickListener;
    /**
     * Current filter text. Null or empty means refreshGroups shows every group.
     */
    String searchKeyword;

    /**
     * Closes the screen and reports cancellation to the caller.
     */
    private void onBackClick(View view) {
        finish();
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * Opens the group search screen with the "group_search" kind. The search view in the same
     * header does the same thing.
     */
    private void onHeaderSearchClick(View view) {
        AkeyChatUtils.startSearchActivity(GroupListActivity.this, "group_search", true);
    }

    private void onSearchViewClick(View view) {
        AkeyChatUtils.startSearchActivity(GroupListActivity.this, "group_search", true);
    }

    /**
     * In multi-select mode this forwards the pending messages through newTransForm with no
     * explicit target list. Otherwise it returns the selected JIDs under "aim_user_list" as an OK
     * result and closes without a transition animation.
     */
    private void onConfirmClick(View view) {
        if (chooseMore) {
            newTransForm(null);
        } else {
            Intent intent = new Intent();
            ArrayList<String> selectedJids = selectedAdapter.getSelectedJids();
            intent.putExtra("aim_user_list", selectedJids);
            setResult(Activity.RESULT_OK, intent);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Handles taps in the horizontal strip of selected targets, identifying the item by the avatar
     * view's tag. A Group is toggled in the group adapter, and any other tag is reported as
     * deselected. In both cases every select listener is notified.
     */
    private void onSelectedItemClick(AdapterView parent, View view, int position, long id) {
        View avatarView = view.findViewById(ViewIds.avatar_img);
        Object value = avatarView.getTag();
        boolean selected;
        if (value instanceof Group) {
            Group group = (Group) value;
            selected = groupAdapter.switchSelectedState(group);
        } else {
            selected = false;
        }
        notifySelectChanged(value, selected);
    }

    /**
     * The Enter key applies the trimmed search text at once. It returns false so the key event
     * still gets default handling.
     */
    private boolean onSearchKey(View v, int keyCode, KeyEvent event) {
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                String searchText = searchEdit.getText().toString().trim();
                searchKeyword = searchText;
                refreshGroups();
            }
        }
        return false;
    }

    /**
     * Called from the throttled text-change stream. Unlike the Enter path it keeps the text
     * untrimmed, and a null sequence clears the filter.
     */
    private void onSearchTextChanged(CharSequence charSequence) throws Exception {
        if (charSequence == null) {
            searchKeyword = null;
        } else {
            searchKeyword = charSequence.toString();
        }
        refreshGroups();
    }


    /**
     * Handles a tap on a group row, taking the group from the name view's tag. Permission and
     * selection-limit checks come first. Read-only session rules may then show a blocking dialog
     * or a custom send confirmation; otherwise the flow reaches the standard forward confirmation
     * at the end.
     */
    private void onGroupClick(View view) {
        View nameView = view.findViewById(ViewIds.group_name);
        Group group = (Group) nameView.getTag();
        boolean canBroadcast = group.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
        boolean allow;
        // Same as canBroadcast || !chooseMore. In multi-select mode only groups the user owns or
        // manages can be picked; in single mode any group is allowed.
        allow = !(!canBroadcast && chooseMore);
        if (allow) {
            // isSelected lets a group that is already selected be tapped again, to deselect it,
            // even when the limit has been reached.
            boolean isSelected = UserManager.getInstance().isUserSelected(group);
            // 已选数量达到50个时不允许继续多选
            if (chooseMore && !isSelected && selectedAdapter.getCount() >= 50) {
                getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.new_transform_1));
            } else {
                // message is null when no temporary message is stored under this key. The
                // read-only branch below treats that as the multi-message case.
                String imKey = getIntent().getStringExtra("message.im.key");
                String msgType = getIntent().getStringExtra("message_type");
                ChatMessage message = MessageManager.getTmpMsg(imKey);
                // Read-only state is looked up on the target group's own session, using the
                // group's name.
                AKSessionBean akSession = SessionManager.getInstance().getAKSession(group.getName());
                boolean msgOnlyReadValid = akSession != null && akSession.isReadStatus(); //本地判断只读会话是否生效
                // 多选转发(chooseMore)不进行只读判断
                if (msgOnlyReadValid && !chooseMore) {
                    // Any exception in the read-only checks is logged, and the flow then falls
                    // through to the standard forward confirmation.
                    try {
                        if (message != null) { //单选走的逻辑
                            Attachment attachment = message.getAttachment();
                            if (attachment != null) {
                                String fileName = attachment.getFilename();
                                if (!TextUtils.isEmpty(fileName)) {
                                    // Image and video attachments get an extension appended
                                    // because the preview check works from the file name. For
                                    // example, a video attachment named "abc" is checked as
                                    // "abc.mp4".
                                    if ("image".equals(message.getType())) {
                                        fileName = fileName + ".jpg";
                                    } else if ("video".equals(message.getType())) {
                                        fileName = fileName + ".mp4";
                                    }

                                    // True when the file can be previewed; directories are flagged
                                    // through the attachment's akc type. When the current session
                                    // is itself read-only, a file that cannot be previewed is
                                    // refused with the dialog below.
                                    boolean idOnlyReadSend = FileUtil.judgeCanReviewByFileName(fileName, "directory".equals(attachment.getAkcType()));
                                    //只读会话中不能预览的文件不能转发
                                    if (AppConfigManager.getInstance().isOnlyReadSession() && !idOnlyReadSend) {
                                        AKeyDialog reviewMessageDialog = new AKeyDialog(GroupListActivity.this);
                                        reviewMessageDialog.setTitle(LocalizedStringUtil.getString(context, StringIds.transForm_dialog_hint_title));
                                        reviewMessageDialog.setMessage(LocalizedStringUtil.getString(context, StringIds.transForm_dialog_hint_content1));
                                        reviewMessageDialog.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.ok), v -> {
                                            reviewMessageDialog.dismiss();
                                        });
                                        reviewMessageDialog.show();
                                        return;
                                    }
                                    // Default confirmation text. It is replaced with the
                                    // group-specific wording only when the file can be previewed
                                    // and was itself sent as read-only.
                                    String message1 = LocalizedStringUtil.getString(context, StringIds.only_read_send_two);
                                    //必须是文件只读且本身是只读文件，将默认弹出窗进行修改
                                    if (idOnlyReadSend && attachment.isSendReadOnly()) message1 = LocalizedStringUtil.getString(context, StringIds.only_read_send_one, group.getNickName());
                                    // This custom confirmation takes the place of the standard
                                    // forward confirmation, so the method returns right after it.
                                    showSendConfirm(message1, group, msgType);
                                    //已经记录可以进行转发，不进行下面的代码披露。
                                    return;
                                } else {
                                    Log.i(GroupListActivity.class.getSimpleName(), "readstatus filename is null or " + fileName);
                                }
                            } else {
                                Log.i(GroupListActivity.class.getSimpleName(), "readstatus attachment is null or " + attachment);
                            }
                        } else { //多选逻辑
                            // Multi-message path. Each waiting message's attachment is checked;
                            // the ones that cannot be previewed are collected, and the loop tracks
                            // whether every attachment is both previewable and marked read-only.
                            List<ChatMessage> messages = MessageManager.getInstance().getWaitingForTransmit();
                            if (messages != null) {
                                List<ChatMessage> chatMessageList = new ArrayList<>();
                                boolean allOnlyRead = true;

                                for (ChatMessage chatMessage : messages) {
                                    Attachment attachment = chatMessage.getAttachment();
                                    if (attachment != null) {
                                        String fileName = attachment.getFilename();
                                        if (!TextUtils.isEmpty(fileName)) {
                                            if ("image".equals(chatMessage.getType())) {
                                                fileName = fileName + ".jpg";
                                            } else if ("video".equals(chatMessage.getType())) {
                                                fileName = fileName + ".mp4";
                                            }
                                            boolean idOnlyReadSend = FileUtil.judgeCanReviewByFileName(fileName, "directory".equals(attachment.getAkcType()));
                                            if (!idOnlyReadSend) {
                                                chatMessageList.add(chatMessage);
                                            }
                                            // allOnlyRead stays true only while every attachment
                                            // seen so far is previewable and sent read-only. The
                                            // first attachment that is not turns it false for
                                            // good. Messages with no attachment or an empty file
                                            // name affect neither result.
                                            if (allOnlyRead && idOnlyReadSend && attachment.isSendReadOnly()) {
                                                allOnlyRead = true;
                                            } else {
                                                allOnlyRead = false;
                                            }
                                        }
                                    }
                                }
                                // In a read-only session, messages that cannot be previewed are
                                // not forwarded. If that is all of them, only an OK dialog is
                                // shown; otherwise the user can choose to forward the rest.
                                if (AppConfigManager.getInstance().isOnlyReadSession()) { //只读会话
                                    AKeyDialog chatFilePowerTransformDialog = new AKeyDialog(GroupListActivity.this);
                                    // Compares counts. For example, 3 waiting messages that all
                                    // cannot be previewed block the forward entirely, while 3 with
                                    // 1 such message leave 2 to forward.
                                    if (chatMessageList.size() == messages.size()) { //全部都不能预览
                                        chatFilePowerTransformDialog.setTitle(LocalizedStringUtil.getString(context, StringIds.transForm_dialog_hint_title));
                                        chatFilePowerTransformDialog.setMessage(LocalizedStringUtil.getString(context, StringIds.transForm_dialog_hint_content1));
                                        chatFilePowerTransformDialog.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.ok), v -> {
                                            chatFilePowerTransformDialog.dismiss();
                                        });
                                    } else {
                                        //移除不能预览的消息后转发其余消息
                                        chatFilePowerTransformDialog.setTitle(LocalizedStringUtil.getString(context, StringIds.transForm_dialog_hint_title));
                                        chatFilePowerTransformDialog.setMessage(LocalizedStringUtil.getString(context, StringIds.transForm_dialog_hint_content2));
                                        chatFilePowerTransformDialog.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.cancel), v -> {
                                            chatFilePowerTransformDialog.dismiss();
                                        });
                                        chatFilePowerTransformDialog.setNegativeButton(LocalizedStringUtil.getString(context, StringIds.transmit),v->{
                                            chatFilePowerTransformDialog.dismiss();
                                            // Removes the messages that cannot be previewed from
                                            // the list returned by getWaitingForTransmit before
                                            // the confirmation is shown.
                                            messages.removeAll(chatMessageList);
                                            ForwardHelperKt.forwardConfirm(getIBaseActivity(), group.getNickName(), purpose, message, () -> {
                                                return sendToGroup(group, msgType);
                                            });
                                        });
                                    }
                                    chatFilePowerTransformDialog.show();
                                } else {
                                    // Outside a read-only session the send is allowed, and
                                    // allOnlyRead chooses the wording of the confirmation.
                                    String message1 = LocalizedStringUtil.getString(context, StringIds.only_read_send_two);
                                    //必须是文件只读且本身是只读文件，将默认弹出窗进行修改
                                    if (allOnlyRead) message1 = LocalizedStringUtil.getString(context, StringIds.only_read_send_one, group.getNickName());
                                    showSendConfirm(message1, group, msgType);
                                }
                                //已经记录可以进行转发，不进行下面的代码披露。
                                return;
                            }else {
                                // With no waiting messages, the item may come from an external
                                // share. Its stream URI is resolved to a file path and checked for
                                // preview; a shared file that cannot be previewed is refused with
                                // a dialog.
                                Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                                if (uri != null) {
                                    final String path = FileUtil.getPath(GroupListActivity.this, uri);
                                    boolean fileIsCanOpen = FileUtil.judgeCanReviewByFileName(path, false);
                                    if (!fileIsCanOpen) {
                                        AKeyDialog fileIsCanForwardingDialog = new AKeyDialog(GroupListActivity.this);
                                        fileIsCanForwardingDialog.setTitle(LocalizedStringUtil.getString(context, StringIds.transForm_dialog_hint_title));
                                        fileIsCanForwardingDialog.setMessage(LocalizedStringUtil.getString(context, StringIds.send_dialog_hint_content1));
                                        fileIsCanForwardingDialog.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.ok), v -> {
                                            fileIsCanForwardingDialog.dismiss();
                                        });
                                        fileIsCanForwardingDialog.show();
                                        return;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        AkeyChatUtils.logException(e);
                    }
                }
                // Standard path: shows the forward confirmation for this group. Its callback runs
                // sendToGroup and returns its Unit result to the Kotlin helper.
                ForwardHelperKt.forwardConfirm(getIBaseActivity(),group.getNickName(), purpose, message,()->{
                    return sendToGroup(group, msgType);
                });
            }
        }
    }

    /**
     * Select-all toggle. Selecting notifies listeners only for groups where the user is not muted
     * and may speak (owner or manager, or the group is not owner-voice-only), then asks the
     * adapter to select all. Clearing notifies every group as deselected.
     */
    private void onSelectAllClick(View view) {
        if (!allSelected) {
            allSelected = true;
            selectAllButton.setText(LocalizedStringUtil.getString(this, StringIds.deselect_all));
            for (Object group : groups) {
                Group g = (Group) group;
                if (!g.isMemberBanSpeak(AppConfigManager.getInstance().getUsername())) {
                    if (g.isOwnerOrManager(AppConfigManager.getInstance().getUsername())
                            || !g.isOnlyOwnerVoice()) {
                        notifySelectChanged(group, true);
                    }
                }
            }
            groupAdapter.selectAll();
        } else {
            allSelected = false;
            selectAllButton.setText(LocalizedStringUtil.getString(this, StringIds.select_all));
            for (Object group : groups) {
                notifySelectChanged(group, false);
            }
            groupAdapter.deselectAll();
        }
    }


    /**
     * Reloads every group and drops those whose nickname does not contain the keyword as a
     * case-sensitive substring. It then shows either the sectioned list or the empty layout.
     * bSearchMatchFailure records whether filtering removed anything. For example, 5 groups with
     * no match show the not-found text with the keyword, while 0 groups show the plain no-groups
     * tip.
     */
    private void refreshGroups() {
        boolean bSearchMatchFailure = false;
        groups = GroupManager.getInstance().getAllGroup();
        if (!TextUtils.isEmpty(searchKeyword)) {
            Iterator<Group> iterator = groups.iterator();
            while (iterator.hasNext()) {
                Group group = iterator.next();
                if (!group.getNickName().contains(searchKeyword)) {
                    iterator.remove();
                    bSearchMatchFailure = true;
                }
            }
        }
        if (!groups.isEmpty()) {
            groupAdapter.refreshList(buildGroupItems(groups));
            noGroupsLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            noGroupsLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            if (bSearchMatchFailure) {
                emptyTextView.setText(LocalizedStringUtil.getString(context, StringIds.not_find_specified_nickname_s_group, searchKeyword));
            } else {
                emptyTextView.setText(LocalizedStringUtil.getString(context, StringIds.no_group_tips));
            }
            Log.i(GroupListActivity.class.getSimpleName(), "groupList is emp1ty.");
        }
        // The title style is applied again on every refresh so it follows the current security
        // state.
        updateTitleStyle();
    }

    /**
     * The label shows the selected count; with 3 selected, for example, confirm_x is formatted
     * with 3. The create_group purpose keeps the button always clickable. Other purposes disable
     * it and dim it to 0.7 alpha when nothing is selected. Both adapters are then refreshed so the
     * strip and the list redraw with the current selection.
     */
    private void updateConfirmButton() {
        int count = selectedAdapter.getCount();
        if (count > 0) {
            confirmButton.setText(String.format(LocalizedStringUtil.getString(context, StringIds.confirm_x), count));
        } else {
            confirmButton.setText(LocalizedStringUtil.getString(context, StringIds.confirm));
        }

        if ("create_group".equals(purpose)) {
            confirmButton.setClickable(true);
            confirmButton.setAlpha(1f);
        } else if (count == 0) {
            confirmButton.setClickable(false);
            confirmButton.setAlpha(0.7f);
        } else {
            confirmButton.setClickable(true);
            confirmButton.setAlpha(1f);
        }
        selectedAdapter.notifyDataSetChanged();
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * Chooses the title bar color and the back-button selector according to
     * AKeyManager.isSecurity().
     */
    private void updateTitleStyle() {
        View mainHead = findViewById(ViewIds.main_head);
        if (AKeyManager.isSecurity()) {
            mainHead.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableRes2.sec_title_selector);
        } else {
            mainHead.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }

    }


    /**
     * Two-button alert. Send calls sendToGroup directly, skipping the standard forward
     * confirmation; Cancel only dismisses the dialog.
     */
    private void showSendConfirm(String tips, final Group group, final String msgType) {
        getIBaseActivity().showAlertDialog(tips, LocalizedStringUtil.getString(context, StringIds.send),
                LocalizedStringUtil.getString(context, StringIds.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendToGroup(group, msgType);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getIBaseActivity().dismissAlertDialog();
                    }
                });
    }

    /**
     * Must run after setContentView because it looks up views. purpose and chooseMore are read
     * first because they decide which views and adapter are set up.
     */
    private void init() {
        Intent intent = getIntent();
        if (intent != null) {
            purpose = intent.getStringExtra("purpose");
            chooseMore = intent.getBooleanExtra("is_choose_more", false);
            // Multi-select always runs in broadcast mode, which turns on the select-all button and
            // the selection strip below.
            if (chooseMore) purpose = "broadcast";
        }
        getIBaseActivity().setBackText(StringIds.user_group);
        noGroupsLayout = (LinearLayout) findViewById(ViewIds.no_groups_layout);
        emptyTextView = (TextView) findViewById(ViewIds.mTVEmpty);
        noGroupsLayout.setBackgroundColor(getResources().getColor(ColorRes2.white6));
        titleBackView = (TextView) findViewById(ViewIds.tv_title_back);
        selectAllButton = (TextView) findViewById(ViewIds.tvSelectAll);
        titleBackView.setOnClickListener(view -> onBackClick(view));

        // One click listener, shared by all rows and passed to the adapter, routes every row tap
        // to onGroupClick.
        itemClickListener = (view) -> onGroupClick(view);

        if ("broadcast".equals(purpose)) {
            selectAllButton.setVisibility(View.VISIBLE);
            selectAllButton.setOnClickListener(view -> onSelectAllClick(view));
        }

        listView = (ListView) findViewById(ViewIds.groups_list);
        // The search header is always inflated but is only attached to the list for the preview
        // purpose.
        headerView = LayoutInflater.from(context).inflate(LayoutRes2.search_header, null);
        if ("normal_group_list_preview".equals(purpose)) {
            listView.addHeaderView(headerView);
            searchHeaderText = headerView.findViewById(ViewIds.search_txt);
            searchHeaderText.setHint(LocalizedStringUtil.getString(context, StringIds.search_group));
            searchHeaderText.setOnClickListener(view -> onHeaderSearchClick(view));
            headerView.findViewById(ViewIds.search_view).setOnClickListener(view -> {
                onSearchViewClick(view);
            });
        }
        if ("broadcast".equals(purpose)) {
            // groups is still empty at this point, so the adapter starts with no items. It is
            // filled when refreshGroups runs in onResume.
            groupAdapter = new GroupListAdapter(activityContext, buildGroupItems(groups), (short) 1, chooseMore);
            selectedUserList = (HorizontalListView) findViewById(ViewIds.selected_user_list);
            confirmButton = (TextView) findViewById(ViewIds.confirm_btn);
            confirmButton.setOnClickListener(view -> onConfirmClick(view));
            findViewById(ViewIds.view_select_targets).setVisibility(View.VISIBLE);
            // The selection strip is backed by UserManager's selected user list.
            selectedAdapter = new SelectedUserAdapter(this, UserManager.getInstance().getSelectedUserList());
            selectedUserList.setAdapter(selectedAdapter);
            updateConfirmButton();
            // Extends the address-book listener so it also redraws the strip on every selection
            // change. It is registered with UserManager so that notifySelectChanged reaches it.
            selectListener = new AddressBookSelectListener(this, false) {
                @Override
                public void callback(Object obj, boolean isSelected) {
                    super.callback(obj, isSelected);
                    selectedAdapter.notifyDataSetChanged();
                }
            };
            UserManager.getInstance().registerUserSelectListener(selectListener);
            selectedUserList.setOnItemClickListener((parent, view, position, id) -> {
                onSelectedItemClick(parent, view, position, id);
            });
        } else {
            groupAdapter = new GroupListAdapter(activityContext, buildGroupItems(groups));
        }
        groupAdapter.setOnClickListener(itemClickListener);
        listView.setAdapter(groupAdapter);
        searchEdit = (EditText) findViewById(ViewIds.et_search);
        // Limits the search text to 128 characters. When an insert would go past the limit, a
        // toast appears and the inserted text is cut to what fits; 120 existing characters plus 20
        // typed, for example, keep 8. The length test adds the whole current text to the inserted
        // text and does not subtract the replaced range dstart..dend.
        searchEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence charSequence = searchEdit.getText();
                if (charSequence.length() + source.length() > 128) {
                    getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.code_login_10, 128));
                    // keep only as much of the input as still fits into 128 characters
                    int remaining = Math.max(0, 128 - charSequence.length());
                    source = source.subSequence(0, remaining);
                }
                return source;
            }
        }});
        searchEdit.setOnKeyListener((v, keyCode, event) -> onSearchKey(v, keyCode, event));

        // Text changes are throttled to one refresh per 300 ms window, keeping the latest value.
        // They are delivered on the main thread because refreshGroups updates views. RxBinding
        // also emits the current text on subscribe, which triggers a refresh straight away.
        clickDispoable = RxTextView.textChanges(searchEdit)
                .toFlowable(BackpressureStrategy.LATEST)
                .throttleLast(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(charSequence -> {
                    onSearchTextChanged(charSequence);
                });
        // Whether rows show the read-only icon depends on the purpose, as decided by
        // SessionManager.
        groupAdapter.setNeedShowOnlyRead(SessionManager.getInstance().isShowOnlyReadIconByPurpose(purpose));
    }


    /**
     * Splits the groups into owned or managed and joined, and sorts each part with
     * GroupPinyinComparator. It returns a flat list in which a localized section title string
     * comes before each non-empty part. For example, 2 owned and 3 joined give [ownTitle, o1, o2,
     * inTitle, j1, j2, j3]. Empty input gives an empty list, and the extra capacity of 2 covers
     * the two titles.
     */
    private ArrayList<Object> buildGroupItems(ArrayList<Group> groups) {
        GroupPinyinComparator gpc = new GroupPinyinComparator();
        ArrayList<Group> ownerGroups = null;
        ArrayList<Group> inGroups = null;
        String username = AppConfigManager.getInstance().getUsername();
        for (Group group : groups) {
            if (group.isOwnerOrManager(username)) {
                if (ownerGroups == null) {
                    ownerGroups = new ArrayList<Group>();
                }
                ownerGroups.add(group);
            } else {
                if (inGroups == null) {
                    inGroups = new ArrayList<Group>();
                }
                inGroups.add(group);
            }
        }
        ArrayList<Object> items = new ArrayList<Object>(groups.size() + 2);
        if (ownerGroups != null) {
            Collections.sort(ownerGroups, gpc);
            items.add(LocalizedStringUtil.getString(context, StringIds.contacts_groups_own));
            items.addAll(ownerGroups);
        }
        if (inGroups != null) {
            Collections.sort(inGroups, gpc);
            items.add(LocalizedStringUtil.getString(context, StringIds.contacts_groups_in));
            items.addAll(inGroups);
        }
        return items;
    }

    /**
     * Collects the messages newTransForm forwards, according to the mode. Multi-select prefers a
     * single temporary message stored under "message.im.key" and falls back to the
     * waiting-for-transmit list. Two purpose values select either the temporary message or the
     * waiting list. An external share builds one message from the Intent with the current user as
     * sender. Any other purpose gives an empty list.
     */
    private List<ChatMessage> getTransmitMessages() {
        List<ChatMessage> messages = new ArrayList<>();
        if (chooseMore) {
            //合并转发的单聊信息
            String imKey = getIntent().getStringExtra("message.im.key");
            ChatMessage tmpMsg = MessageManager.getTmpMsg(imKey);
            if (null != tmpMsg) {
                messages.add(tmpMsg);
                return messages;
            }
            messages = MessageManager.getInstance().getWaitingForTransmit();
        } else if ("dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose)) {
            String imKey = getIntent().getStringExtra("message.im.key");
            ChatMessage tmpMsg = MessageManager.getTmpMsg(imKey);
            messages.add(tmpMsg);
        } else if ("dHJhbnNtaXRfbXNncw==".equals(purpose)) {
            messages = MessageManager.getInstance().getWaitingForTransmit();
        } else if ("com.cipherchat.bonchat.ak_share_action".equals(purpose)) { //外部分享进来的
            String from = UserManager.getInstance().getUserMe().getJID();
            Intent intet = getIntent();
            messages.add(AkeyChatUtils.generateAKShareMsgByIntent(from, "single", intet));
        }
        return messages;
    }

    /**
     * Passes a selection change to every registered select listener, including this screen's own,
     * then updates the confirm button's count and state.
     */
    private void notifySelectChanged(Object obj, boolean isSelected) {
        List<UserSelectListener> listeners = UserManager.getInstance().getUserSelectListeners();
        for (UserSelectListener listener : listeners) {
            listener.callback(obj, isSelected);
        }
        updateConfirmButton();
    }

    // 发群聊消息
    private Unit sendToGroup(final Group group, String msgType) {
        Intent intent = new Intent();
        if ("select_a_target_send_card".equals(purpose) || "send_card_select_a_target".equals(purpose)) {
            intent.putExtra("aim_group", group.getName());
            // Keeps the part before the first "@"; a name "g1@x", for example, gives "g1".
            intent.putExtra("ucg-n", group.getName().split("@")[0]);
            intent.putExtra("select_a_chat", "group");
            setResult(RESULT_OK, intent);
            finish();
        } else if ("broadcast".equals(purpose)) {
            notifySelectChanged(group, groupAdapter.switchSelectedState(group));
        } else if (!getIntent().getBooleanExtra("message_forwarding", false) && !"outside_send".equals(purpose)) {
            if ("dHJhbnNtaXQtYQ==".equals(purpose)) {
                newTransFormSingle(group);
            } else if ("dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose)) {
                String imKey = getIntent().getStringExtra("message.im.key");
                IMMessage transmitMessage = MessageManager.getTmpMsg(imKey);
                // A missing destroy type counts as empty, so the equals check below never runs on
                // null.
                String destroyType = transmitMessage.getDestroy() == null ? "" : transmitMessage.getDestroy();
                if (destroyType.equals("burn_after_read") && group.isForbiddenBurn()) {
                    getIBaseActivity().showToast(
                            String.format(LocalizedStringUtil.getString(context, StringIds.unsupport_burn_msg), group.getNickName()));
                } else if (transmitMessage.getType().equals("card") && !group.isAllowSendCard() && !group.isOwnerOrManager(UserManager.getInstance().getUserMe().getName())) { //群置禁阻止成员发送卡片
                    getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.forbidden_send_card));
                } else {
                    newTransFormSingle(group);
                }
            } else if ("dHJhbnNtaXRfbXNncw==".equals(purpose)) {
                List<ChatMessage> msgList = MessageManager.getInstance().getWaitingForTransmit();
                // A single burn-after-read message is enough to refuse the whole batch for a group
                // that forbids burn messages.
                boolean granted = true;
                for (ChatMessage msg : msgList) {
                    if ("burn_after_read".equals(msg.getDestroy()) && group.isForbiddenBurn()) {
                        getIBaseActivity().showToast(String.format(
                                LocalizedStringUtil.getString(context, StringIds.unsupport_burn_msg), group.getNickName()));
                        granted = false;
                        break;
                    }
                }
                if (granted) newTransFormSingle(group);
            } else {
                newTransFormSingle(group);
            }

        } else {
            // 添加权限判断
            boolean isGranted = true;
            // Owner-voice-only groups refuse senders who are neither owner nor manager. Audio-only
            // groups accept only msgType "audio", whether or not they are also owner-voice-only.
            // For example, an owner sending an image to an owner-voice, audio-only group gets the
            // audio toast.
            if (group.isOnlyOwnerVoice()) {
                Log.i("GroupListActivity", "group owner is:" + group.getOwner() + ",is owner:" + group.isOwner(AppConfigManager.getInstance().getUsername()));
                if (!group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())) {
                    getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.group_banned_select_mode));
                    isGranted = false;
                } else if (group.isOnlyAudio() && !"audio".equals(msgType)) {
                    getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.group_audio_select_mode));
                    isGranted = false;
                }
            } else if (group.isOnlyAudio() && !"audio".equals(msgType)) {
                getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.group_audio_select_mode));
                isGranted = false;
            }
            if (isGranted) newTransFormSingle(group);
        }
        return Unit.INSTANCE;
    }

    /**
     * desc: 进行转发处理。
     */
    public void newTransForm(ArrayList<Object> chooseTarget) {
        // Passes the messages, the Intent's type, its stream URI and the Intent itself to
        // MessageManager.newTransform, together with the targets and the multi-select flag.
        // Callback results are posted to the UI thread. On success a ForwardSuccessEvent is sent,
        // the member chooser is closed and a toast is shown; on failure only a failure toast is
        // shown.
        MessageManager.getInstance().newTransform(this, getTransmitMessages(),
                new Object[]{this.getIntent().getType(), (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM), getIntent()}, new TransformCallback() {

                    private void showFailure() {
                        getIBaseActivity().showToast(LocalizedStringUtil.getString(AKApplication.getResourceForString(), StringIds.forwarding_failed));
                    }

                    private void showSuccess() {
                        EventBusUtils.sendEvent(new ForwardSuccessEvent());
                        AKApplication.closeChooseMemberActivity();
                        getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.new_transform_8));
                    }

                    @Override
                    public void onFailed() {
                        runOnUiThread(() -> showFailure());
                    }

                    @Override
                    public void onSuccess() {
                        runOnUiThread(() -> showSuccess());
                    }
                }, chooseTarget, chooseMore);
    }

    /**
     * Puts a single target into a list so it can go through newTransForm.
     */
    public void newTransFormSingle(Object chooseTarget) {
        ArrayList<Object> chooseTargets = new ArrayList<Object>();
        chooseTargets.add(chooseTarget);
        newTransForm(chooseTargets);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 20) {
                ArrayList<String> selectedJids = intent.getStringArrayListExtra("aim_user_list");
                new CreateGroupTask(getIBaseActivity(), selectedJids, null, true).execute(new String[]{"CreateGroup"});
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before any content is set, which is why this
        // comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.groupslist);
        // Set before init, because the group adapters are built with this context.
        activityContext = this;
        init();
    }

    @Override
    protected void onDestroy() {
        // selectListener is set only in broadcast mode, so other modes have nothing to unregister.
        if (selectListener != null) {
            UserManager.getInstance().unregisterUserSelectListener(selectListener);
        }
        super.onDestroy();
    }

    /**
     * Refreshes the list on key-status updates and group-list refresh broadcasts. It is registered
     * in onResume and unregistered in onPause, so updates are applied only while the screen is in
     * front.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshGroups();
        }

    };

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (noGroupsLayout != null) {
            Log.d("GroupListActivity", "noGroupsLayout visibility:" + (noGroupsLayout.getVisibility() == View.VISIBLE) + ",noGroupsLayout.getVisibility():" + noGroupsLayout.getVisibility());
        }
        if (listView != null) {
            Log.d("GroupListActivity", "groupList visibility:" + (listView.getVisibility() == View.VISIBLE) + ",groupList.getVisibility():" + listView.getVisibility());
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        filter.addAction(AppConstants.refreshGroupListAction);
        AkeyChatUtils.registerNewReceiver(this, receiver, filter);
        // Every resume reloads the groups, and this is also what first fills the list, which init
        // left empty.
        refreshGroups();
    }
}
