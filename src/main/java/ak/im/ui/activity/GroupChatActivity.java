package ak.im.ui.activity;

import ak.application.AKApplication;
import ak.im.module.AKSessionBean;
import ak.im.module.AppAction;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IMMessage;
import ak.im.module.MsgLongClickMenuItem;
import ak.im.module.Server;
import ak.im.module.TempSaveMessage;
import ak.im.module.User;
import ak.im.modules.dlp.DLPManger;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.DownloadFileManager;
import ak.im.sdk.manager.EmoticonManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.NoticeManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.UserManager;
import ak.im.task.DownloadAudioTask;
import im.ui.view.ChatUtilGridView;
import im.ui.view.EmojiconTextView;
import im.ui.view.MessageListAdapter;
import im.ui.view.TextDrawable;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.DateUtils;
import ak.im.utils.EmotionUtil;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;
import ak.im.utils.ValueConverter;
import ak.im.adapter.AtMessageView;
import drawable.ChatBackgroundDrawable;
import ak.im.event.AddMemberResult;
import event.AlertDescriptionEvent;
import ak.im.event.ComposedGroupAvatarEvent;
import ak.im.event.ContactPair;
import ak.im.event.EventTypeHolder;
import ak.im.event.GroupForbiddenCheckMemberInfoEvent;
import ak.im.event.GroupHolder;
import ak.im.event.GroupInfoChangedEvent;
import event.GroupInfoReloadEvent;
import ak.im.event.GroupReceiptEvent;
import ak.im.event.LabeledPair;
import event.MemberBanSpeakEvent;
import event.MemberCountChangedEvent;
import event.MemberRemovedEvent;
import event.MessageChangedEvent;
import event.MessageOperationEvent;
import ak.im.event.ChatMessageFlags;
import ak.im.event.MessageWrapper;
import ak.im.event.MucChangedEvent;
import event.MucroomCountDisplayEvent;
import ak.im.event.NamedFlaggedValue;
import ak.im.event.NamedTimestamp;
import event.RefreshBanSpeakEvent;
import event.RemoveMessageEvent;
import ak.im.event.ResultEvent;
import event.SessionRemoteDestroyEvent;
import event.SessionRemovedEvent;
import ak.im.event.SignStatusEvent;
import ak.im.event.ToastEvent;
import ak.im.event.UserFlagState;
import event.WatermarkChangedEvent;
import ak.im.flavor.FlavorConfigKt;
import ak.im.doc.DensityUtils;
import ak.im.doc.DeviceUtils;
import ak.im.presenter2.GroupChatRecordPresenter;
import ak.im.listener2.MessageTouchListener;
import ak.im.presenter.ChatMessageController;
import app.res.AppConstants;
import app.res.AppContextHolder;
import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;
import observer.ResultObserver;
import app.user.DisplayNameHelper;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;
import com.jakewharton.rxbinding2.view.RxView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import ak.im.schedule.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.pjsip.pjsua2.app.VoIpManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Fields such as group, inputEditText, chatPresenter, atUserList, attentionState and burnMode are
 * not declared in this class, so they are inherited from BaseChatActivity and shared with it.
 * AtMessageView supplies the banner callbacks: generateAtTextView, clearAtMessageHint and
 * updateUIAttentionAfterModifiedIt.
 */
public class GroupChatActivity extends BaseChatActivity implements AtMessageView {
    private static final String TAG = "GroupChatActivity";
    // key of the User stored as tag on avatar views
    private static final int AVATAR_USER_TAG_KEY = -835572091;
    /**
     * The same object as chatPresenter, assigned in initVariables, and kept under the concrete
     * type so that group-only calls such as checkAtMessage, autoSign and modifyAttentionMsg need
     * no cast.
     */
    private GroupChatRecordPresenter groupPresenter;
    /**
     * Snapshot of the group flags at the last input-bar refresh. isModeChanged compares the live
     * values against these, and refreshMode rewrites them only after it decides a refresh is due,
     * so repeated events with no real change do not rebuild the input bar.
     */
    private boolean lastOnlyOwnerVoice = false;
    private boolean lastBanMe = false;
    private boolean lastOnlyAudio = false;
    private boolean destroyed = false;
    /**
     * Set when '@' opens the member picker so that a second '@' cannot open another picker while
     * the first is still showing. onActivityResult clears it for request code 23, on both the OK
     * and the cancelled path.
     */
    private boolean atTriggered = false;
    /**
     * A single watcher instance, so insertAtSpan can detach and reattach exactly this listener
     * around its setText call.
     */
    private AtTextWatcher atWatcher = new AtTextWatcher();
    /**
     * Throttle for handleVideoClick only. It is kept apart from lastClickTime, so a recent burn or
     * receipt tap does not block a video from opening.
     */
    long lastVideoClickTime = 0L;
    /**
     * Long-press handler for message bodies and quoted heads. It builds the menu items off the
     * main thread and shows the popup once they arrive. It always returns true, so the press is
     * consumed even before the menu exists.
     */
    View.OnLongClickListener messageLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            long curLongClck = System.currentTimeMillis();
            // lastClickTime is written by the burn and receipt click handlers. A long press less
            // than 500 ms after one of those clicks is swallowed, so one gesture cannot both open
            // a viewer and pop a menu.
            if (curLongClck - lastClickTime < 500L) {
                Log.w(TAG, "frenquently long click ignore");
                return true;
            }
            getIBaseActivity().closeInput();
            Object objectTag = v.getTag();
            // Views inside an article message are tagged with ArticleMsgInfo rather than with the
            // message, so the ChatMessage is read from the parent view's tag instead.
            if (objectTag instanceof IMMessage.ArticleMsgInfo) {
                objectTag = ((View) v.getParent()).getTag();
            }
            long start = System.currentTimeMillis();
            ChatMessage msg = (ChatMessage) objectTag;
            // createLongClickMenuItems can be slow, so it is subscribed on the io scheduler and
            // observed on the main thread. showLongClickMenu therefore always runs on the UI
            // thread with the view and message captured here.
            Observable<ArrayList<MsgLongClickMenuItem>> obs = createLongClickMenuItems(msg);
            obs.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(bindAutoDispose())
                    .subscribe(new ResultObserver<ArrayList<MsgLongClickMenuItem>>() {
                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(ArrayList<MsgLongClickMenuItem> items) {
                            // start is captured before the subscription, so this logs how long
                            // building the menu items took in milliseconds.
                            Log.i(TAG, "check time:" + (System.currentTimeMillis() - start));
                            showLongClickMenu(items, v, msg);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
            return true;
        }
    };

    /**
     * Holds at most one pending "consume top message" request. consumeTopMessage disposes the old
     * one before replacing it, and onDestroy disposes and clears it.
     */
    protected ResultObserver<String> atMessageObserver;

    /**
     * Number of layout lines the banner content takes when it is unlimited, as measured by
     * measureBlackboardLines. Above 5, expandInputBox lets the scroll view scroll, and
     * expandInputLines caps the height at 5 lines.
     */
    private int lineCount;
    /**
     * The shortened banner text shown while the banner is collapsed. It is either the whole
     * contentSpannable or its cut prefix followed by "...".
     */
    private CharSequence collapsedText;
    /**
     * Reacts to the refresh-group-info broadcast for this chat only. It reloads the group from
     * GroupManager, finishes when the group is gone, and otherwise refreshes the member filter,
     * banner, title, operation menu and input mode. It is registered in onResume and unregistered
     * in onDestroy.
     */
    private BroadcastReceiver groupChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AppConstants.refreshGroupInfoAction.equals(action)) {
                String groupName = intent.getStringExtra("aim_group");
                // getWith returns the group's full name, so a broadcast carrying another group's
                // name, or no name at all, is ignored.
                if (groupName == null || !groupName.equals(getWith())) {
                    Log.w(TAG, "rabbish ignore,groupName:" + groupName);
                    return;
                }
                // The group is looked up again by simple name instead of reusing the old
                // reference. A null result means the group was destroyed or the user left, and the
                // screen closes.
                group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(getWith()));
                if (group == null) {
                    Log.i(TAG, "group is destroyed or I have been kicked, so close the chat view");
                    finish();
                } else {
                    boolean pub = group.isPublicOfSign();
                    Log.d(TAG, "mGroup changed :" + pub);
                    // If the member whose messages are being filtered ("only watch somebody") has
                    // left, the filter is cleared before the list reloads, so the view does not
                    // stay pinned to a missing member.
                    if (group.getMemberByJID(sessionName) == null) {
                        sessionName = null;
                        setOnlyWatchSomebody(null);
                        updateTitleName();
                    }
                    Log.w(TAG, "refresh msg list for kicking something");
                    // Passing false re-displays the message pool and then re-checks the pinned @
                    // message through refreshTopMessages.
                    refreshTopMessages(false);
                    //update group name
                    String gName = group.getNickName();
                    if (!mGroupName.getText().equals(gName))
                        mGroupName.setText(StringUtils2.dealNameWithLimit(gName, 30));

                    // The menu is rebuilt before the input mode, because both depend on the
                    // freshly loaded group flags.
                    refreshOperationMenu();
                    refreshMode();
                }
            }
        }
    };

    /**
     * Builds the list of option keys for the "more" grid from the server config and the group
     * flags, and hands it to refreshOP. Example: the server has audio MCU, the group is a MUC, MUC
     * audio is allowed, voting is on, sign-in is off, card sending is off and the user is a plain
     * member. The result is VOICE_CALL, GROUP_VOTE and GROUP_REVIEW.
     */
    private void refreshOperationMenu() {
        ChatUtilGridView chatUtilGridView = (ChatUtilGridView) findViewById(ViewIds.ll_add_operation);
        chatUtilGridView.setGroup(true);
        chatUtilGridView.prepare(getIBaseActivity(), getName(), chatMode, AppConfigManager.getInstance().isSupportFileSend());
        chatUtilGridView.setChatAllowRedPacket(true);
        ArrayList<Integer> optionKeys = new ArrayList<>();
        // Video calls need MCU video support and a three-tee video server, and they are hidden
        // when member info is forbidden for this user.
        if (VoIpManager.getInstance().isSupportVideoMcu() && !isMemberInfoForbidden()) {
            if (VoIpManager.getInstance().isThreeTeeVideoServer()) {
                optionKeys.add(ChatUtilGridView.VIDEO_CALL_KEY);
            }
        }
        if (!isMemberInfoForbidden()) {
            // With no server config, voice calls are offered by default. When a config exists,
            // voice is offered only if it reports audio MCU.
            Server server = AppConfigManager.getInstance().getServer();
            if (server != null) {
                if (server.isAudioMcu()) {
                    optionKeys.add(ChatUtilGridView.VOICE_CALL_KEY);
                }
            } else {
                optionKeys.add(ChatUtilGridView.VOICE_CALL_KEY);
            }
        }
        // A voice call is removed again when the group is not a MUC group or when MUC audio is
        // turned off, whichever check added it above.
        if (group != null && !group.isGroupMuc() || !AppConfigManager.getInstance().isCanMucAudio()) {
            // The cast to Integer selects List.remove(Object), so the key value is removed.
            // Without it, remove(int) would treat the key as an index.
            optionKeys.remove((Integer) ChatUtilGridView.VOICE_CALL_KEY);
        }
        // Allowing votes adds both the vote and the review entries together.
        if (group.getAllowMembersVote()) {
            optionKeys.add(ChatUtilGridView.GROUP_VOTE_KEY);
            optionKeys.add(ChatUtilGridView.GROUP_REVIEW_KEY);
        }
        if (group.isOpenOfSign()) {
            optionKeys.add(ChatUtilGridView.SIGN_KEY);
        }
        // Managers and the owner can always send cards. Everyone else can do so only when the
        // group allows it.
        if (group.isAllowSendCard() || isOwnerOrManager()) {
            optionKeys.add(ChatUtilGridView.SEND_CARD_KEY);
        }
        chatUtilGridView.refreshOP(optionKeys);
    }

    /**
     * Refreshes the cached group from GroupManager. It finishes the activity when the group no
     * longer resolves; otherwise it rebuilds the operation menu, since sign-in and member settings
     * may have changed.
     */
    private void reloadGroup() {
        group = GroupManager.getInstance().getGroupBySimpleName(
                GroupManager.getInstance().getSimpleNameByGroupname(getWith()));
        if (group == null) {
            Log.i(TAG, "group is destroyed or I have been kicked, so close the chat view");
            finish();
            return;
        }
        refreshOperationMenu();
    }

    /**
     * Ignores null users and users already present, as judged by equals. It also does nothing
     * while atUserList is still null, so callers create the list before calling.
     */
    private void addAtUser(User u) {
        if (u == null) return;
        if (atUserList == null) return;
        if (!atUserList.contains(u))
            atUserList.add(u);
    }

    private int insertAtMention(String contactId, User contact) {
        //check id avialable
        if (!group.isMemberInGroup(contact.getName())) {
            Log.w(TAG, "user had leave group:" + contactId);
            return -1;
        }
        GroupUser fromMember = group.getMemberByJID(contactId);
        StringBuilder mentionText = new StringBuilder();
        mentionText.append('@');
        if (fromMember != null && !TextUtils.isEmpty(fromMember.getmNickname()))
            mentionText.append(fromMember.getmNickname());
        else mentionText.append(contact.getNickName());
        // Character 32 is a space; it closes the mention so the text typed next is not joined to
        // the name.
        mentionText.append((char) 32);
        String text = mentionText.toString();

        // The mention is refused when its length reaches five times the content size limit. For
        // example, with a limit of 100, any mention of 500 characters or more returns -2.
        if (text.length() >= AppConfigManager.getInstance().contentSizeLimit() * 5) {
            Log.w(TAG, "too much content,at cancel");
            return -2;
        }
        if (atUserList == null) atUserList = new ArrayList<>();
        // A position of -1 makes insertAtSpan append the chip after the existing text instead of
        // splitting it.
        insertAtSpan(contact, text, -1);

        inputEditText.setSelection(inputEditText.getText().length());
        addAtUser(contact);
        return 0;
    }

    // removes the character before the cursor and returns the old cursor position
    private int deleteAtCharacter() {
        // Requires a cursor position of at least 1; a cursor at 0 would make subSequence(0, -1)
        // throw. Example: in "hi @" with the cursor at 4, the text becomes "hi ", the cursor moves
        // to 3, and 4 is returned. The caller subtracts 1 to get the index where the '@' stood.
        int insertIndex = inputEditText.getSelectionStart();
        CharSequence original = inputEditText.getText();
        SpannableStringBuilder replacement = new SpannableStringBuilder();
        replacement.append(original.subSequence(0, insertIndex - 1));
        replacement.append(original.subSequence(insertIndex, original.length()));
        // atWatcher stays attached here, so replacing the text runs it. If no '@' is left,
        // afterTextChanged rebuilds atUserList from the remaining chips.
        inputEditText.setText(replacement);
        inputEditText.setSelection(insertIndex - 1);
        return insertIndex;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void expandInputBox() {
        if (lineCount > 5) {
            atScrollView.setOnTouchListener((v, event) -> ignoreTouch(v, event));
        }
        if (lineCount == 1)
            return;
        atContentView.setText(contentSpannable);
        atContentView.setLines(lineCount);
        // The height is computed in a posted runnable, because getLineHeight and the sender view's
        // height are reliable only after the new text has been laid out.
        atContentView.post(this::expandInputLines);
    }

    /**
     * The full banner content with emoticons already converted, built in generateAtTextView.
     * expandInputBox shows it, and measureBlackboardLines cuts it down for the collapsed state.
     */
    SpannableString contentSpannable;

    /**
     * Posts the adapter refresh to the UI thread, so it can be called from the ASYNC EventBus
     * subscriber. It does nothing while no adapter is bound.
     */
    private void refreshMessageList() {
        if (chatAdapter != null) {
            runOnUiThread(this::notifyListChanged);
        } else {
            Log.w(TAG, "error staus,give up refresh");
        }
    }

    private void onFileClick(View v) {
        ChatMessage msg = (ChatMessage) v.getTag();
        handleFileClick(msg);

    }


    /**
     * Right-side avatars read their User from the AVATAR_USER_TAG_KEY tag. When the group forbids
     * viewing member info, only the owner or a manager gets through to the user info screen.
     */
    private void onRightAvatarClick(View v) {
        if (group.isForbiddenCheckMemInfo() && !group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())) {
            Log.w(TAG, "is not owner or manager and forbidden check my info");
            return;
        }
        AkeyChatUtils.startUserInfoActivity(GroupChatActivity.this, ((User) v.getTag(AVATAR_USER_TAG_KEY)).getJID(),
                1, group.getSimpleName());
    }

    /**
     * Watches the input for '@'. A single typed '@' opens the member picker, and chips are kept in
     * step with atUserList. containsAt is also set by insertAtSpan, because that method detaches
     * this watcher while it rewrites the text.
     */
    private class AtTextWatcher implements TextWatcher {
        boolean containsAt;

        @Override
        public void afterTextChanged(Editable s) {
            // Once no '@' remains anywhere in the text, no chip can remain either, so the list is
            // pruned against the spans right away.
            if (s.toString().contains("@")) {
                containsAt = true;
            } else {
                containsAt = false;
                removeStaleAtUsers(s);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Members may be picked when the user is owner or manager, or when the group does not
            // hide its member list.
            boolean chatSwitch = group.isOwnerOrManager(AppConfigManager.getInstance().getUsername()) || !group.isMemberHide();
            // The picker opens only when the character inserted at start is '@', exactly one
            // character was added, and no picker is already open. Pasting a longer string that
            // contains '@', or deleting text, does not open it.
            if (start < s.length() && s.charAt(start) == '@' && count == 1 && !atTriggered && chatSwitch) {
                // An '@' placed right after an ASCII letter or digit looks like part of an email
                // address. For example, "name@" does not open the picker, while "hi @" or an '@'
                // at the very start does.
                if (start > 0) {
                    char lastChar = s.charAt(start - 1);
                    if ((lastChar >= 'A' && lastChar <= 'Z') || (lastChar >= 'a' && lastChar <= 'z') || (lastChar >= '0' && lastChar <= '9')) {
                        Log.w(TAG, "maybe email do not trigger @ action");
                        return;
                    }
                }
                atTriggered = true;
                Intent intent = new Intent();
                intent.setClass(context, UserListActivity.class);
                intent.putExtra("purpose", "select_a_user_at");
                intent.putExtra("aim_group", group.getSimpleName());
                // Request code 23 is matched in onActivityResult, which replaces the typed '@'
                // with the chosen members.
                startActivityForResult(intent, 23);

            }
            // containsAt reflects the previous afterTextChanged. While the text already held an
            // '@', every edit re-syncs atUserList with the chips, so deleting a chip drops its
            // user.
            if (containsAt)
                removeStaleAtUsers(s);
        }
    }

    /**
     * A TextDrawable that also remembers the user name of the chip it draws. removeStaleAtUsers
     * relies on this to map ImageSpans in the text back to group users.
     */
    class UserNameDrawable extends TextDrawable {
        public UserNameDrawable(Context context, String userName) {
            super(context);
            this.userName = userName;
        }

        String userName;
    }

    /**
     * Rebuilds atUserList from the text. Null text empties the list; text that is not a
     * SpannableStringBuilder leaves the list untouched; otherwise the list is cleared and refilled
     * from every UserNameDrawable span. Two chips for the same user yield one entry, and names
     * that no longer resolve in the group are dropped.
     */
    private void removeStaleAtUsers(CharSequence newText) {
        if (atUserList == null) return;
        if (newText == null) {
            atUserList.clear();
            return;
        }
        if (newText instanceof SpannableStringBuilder) {
            //remove all from recs
            atUserList.clear();
            // Spans are scanned over the whole text, so the order of atUserList follows getSpans
            // rather than the order in which users were picked.
            SpannableStringBuilder sb = (SpannableStringBuilder) newText;
            //re-insert user which is exist
            ImageSpan[] dspans = sb.getSpans(0, newText.length(), ImageSpan.class);
            ImageSpan dspan;
            for (int i = 0; i < dspans.length; i++) {
                dspan = dspans[i];
                Drawable dw = dspan.getDrawable();
                if (dw instanceof UserNameDrawable) {
                    UserNameDrawable ud = (UserNameDrawable) dw;
                    addAtUser(group.getUserByName(ud.userName));
                }
            }

        }
    }

    /**
     * A file message either opens or starts downloading. With a valid local path it marks received
     * messages read, sets the status to "download", persists the source through MessageManager's
     * handler and opens a folder preview or the file. Without one it queues a download unless one
     * is already running; if queueing fails, only the row is replaced.
     */
    private void handleFileClick(ChatMessage msg) {
        if (msg == null) {
            Log.w(TAG, "message is null do not handle file click");
            return;
        }
        String path = msg.getAttachment().getSrcUri();
        if (FileUtil.checkPathValid(path)) {
            // Only incoming files count as read when opened; the user's own sent files are never
            // marked.
            if ("recv_message".equals(msg.getDir())) {
                markMessageAsRead(msg);
            }
            Log.i(TAG, "downloaded and open file");
            msg.getAttachment().setFileStatus("download");
            // The database update is handed to MessageManager.executeHandler, while
            // notifyDataChanged redraws the row right away from the in-memory status.
            MessageManager.getInstance().executeHandler(() -> updateFileSource(msg));
            notifyDataChanged();
            if ("directory".equals(msg.getAttachment().getAkcType())) {
                // The message is put in MessageManager's temporary store and only its unique id
                // travels in the intent. The same pattern recurs before the other preview screens.
                MessageManager.addOneMsgIntoTmp(msg);
                AkeyChatUtils.startFolderPreviewActivity(getIBaseActivity(), msg.getUniqueId(), null, msg.getAttachment().isReadOnly());
            } else {
                openFileMessage(msg);
            }
        } else {
            if (DownloadFileManager.getInstance().isDownloading(msg.getUniqueId())) {
                Log.i(TAG, "isDownloading");
            } else {
                // addDownloadFileRunnable returns false when it did not queue a download. The row
                // is then replaced with the current message state.
                boolean finRunnable = DownloadFileManager.getInstance().addDownloadFileRunnable(msg, msg.getUniqueId(), this);
                Log.i(TAG, "not isDownloading:" + finRunnable);
                if (!finRunnable) {
                    chatPresenter.justReplaceThisMsg(msg);
                }
            }
        }
    }

    /**
     * Images that are not burn messages open a gallery that can page through every image in the
     * chat; the tapped message goes in the "message.im.key.count" extra. Burn images open a
     * single-image preview instead.
     */
    private void handleImageClick(ChatMessage msg) {
        if (msg == null) {
            Log.w(TAG, "message is null");
            return;
        }
        if ("never_burn".equals(msg.getDestroy())) {
            Intent intent = new Intent();
            ArrayList<String> uniqueIdList = new ArrayList<>();
            for (ChatMessage msgchild : getAllImageMessage()) {
                uniqueIdList.add(msgchild.getUniqueId());
            }
            intent.putStringArrayListExtra("message.im.key", uniqueIdList);
            intent.putExtra("message.im.key.count", msg);
            intent.putExtra("unstable_chat", false);
            intent.setClass(context, ChatImagePreviewActivity.class);
            AkeyChatUtils.startActivityWithoutAnimation(GroupChatActivity.this, intent);
        } else {
            Intent intent = new Intent();
            MessageManager.addOneMsgIntoTmp(msg);
            intent.putExtra("message.im.key", msg.getUniqueId());
            intent.setClass(context, ImagePreviewActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Installs every click listener on the message adapter. Each click listener is a
     * MessageTouchListener that first asks isIgnoreClick and returns early when it says so.
     * Long-press handlers are installed only when readOnlyTag is null, so a read-only view offers
     * no long-press menus.
     */
    private void bindAdapterListeners(MessageListAdapter adapter) {
        if (adapter == null) {
            Log.w(TAG, "mAdapter is null implement listener failed");
            return;
        }
        if (readOnlyTag == null) {
            adapter.setmRefHeadLongClickListener(messageLongClickListener);
            adapter.setMessageContentLongClickListener(messageLongClickListener);
            adapter.setAvatarLongClickListener(avatarLongClickListener);
        }
        // Left avatars belong to other members and right avatars to the user's own messages. The
        // two need different permission checks, so they get different handlers.
        adapter.setLeftAvatarClickListener(new MessageTouchListener(this) {
            @Override
            public void onClick(View v) {
                if (isIgnoreClick())
                    return;
                onLeftAvatarClick(v);
            }
        });
        adapter.setRightAvatarClickListener(new MessageTouchListener(this) {
            @Override
            public void onClick(View v) {
                if (isIgnoreClick())
                    return;
                onRightAvatarClick(v);
            }
        });
        adapter.setSentFailedClickListener(new MessageTouchListener(this) {
            @Override
            public void onClick(View v) {
                if (isIgnoreClick())
                    return;
                onSentFailedClick(v);
            }
        });
        adapter.setFileClickListener(new MessageTouchListener(this) {
            @Override
            public void onClick(View v) {
                if (isIgnoreClick())
                    return;
                onFileClick(v);
            }
        });

        adapter.setLeftAudioClickListener(new MessageTouchListener(this) {
            @Override
            public void onClick(View v) {
                if (isIgnoreClick())
                    return;
                onLeftAudioClick(v);
            }
        });

        adapter.setRightAudioClickListener(new MessageTouchListener(this) {
            @Override
            public void onClick(View v) {
                if (isIgnoreClick())
                    return;
                onRightAudioClick(v);
            }
        });
        adapter.setImageClickListener(new MessageTouchListener(this) {
            @Override
            public void onClick(View v) {
                if (isIgnoreClick())
                    return;
                onImageClick(v);
            }
        });
        adapter.setVideoClickListener(new MessageTouchListener(this) {
            @Override
            public void onClick(View v) {
                if (isIgnoreClick())
                    return;
                onVideoClick(v);
            }
        });
        adapter.setRightBurnClickListener(new MessageTouchListener(this) {
            @Override
            public void onClick(View v) {
                if (isIgnoreClick())
                    return;
                onRightBurnClick(v);
            }
        });
        adapter.setLeftBurnClickListener(new MessageTouchListener(this) {
            @Override
            public void onClick(View v) {
                if (isIgnoreClick())
                    return;
                onLeftBurnClick(v);
            }
        });
        adapter.setmReceiptClickListener(new MessageTouchListener(this) {
            @Override
            public void onClick(View v) {
                if (isIgnoreClick())
                    return;
                onReceiptClick(v);
            }
        });
        // Card, shared web page, article, vote and red packet clicks are set up by helper methods
        // rather than inline here.
        setupCardListener();
        setupShareWebListener();
        bindArticleClickListener();
        bindVoteListener();
        bindRedPacketListener();
        chatAdapter.setmReviewClickListener(new MessageTouchListener(this) {
            @Override
            public void onClick(View v) {
                if (isIgnoreClick())
                    return;
                ChatMessage msg = (ChatMessage) v.getTag();
                openReviewInfo(msg);

            }
        });
    }

    /**
     * Opens a burn-after-read message received from someone else. Images and videos go to their
     * preview screens, and text and other types go to BurnMsgViewActivity. Every intent carries
     * "left", "group", the group name and the message id.
     */
    private void handleLeftBurnClick(ChatMessage msg) {
        if (msg == null) {
            Log.w(TAG, "msg is null do not handle left burn click ");
            return;
        }
        String tWith = getWith();
        Intent intent = new Intent();
        intent.putExtra("start_mode_key", true);//ignore burn time
        String type = msg.getType();
        if ("image".equals(type)) {
            intent.setClass(context, ImagePreviewActivity.class);
            intent.putExtra("burn_message_left_or_right_tag",
                    "left");
            intent.putExtra(
                    "burn_message_single_or_group_tag",
                    "group");
            intent.putExtra("burn_message_group_tag", tWith);
            intent.putExtra("message.im.key",
                    msg.getUniqueId());
        } else if ("video".equals(type)) {
            intent.setClass(context, VideoPreviewActivity.class);
            intent.putExtra("burn_message_left_or_right_tag",
                    "left");
            intent.putExtra(
                    "burn_message_single_or_group_tag",
                    "group");
            intent.putExtra("burn_message_group_tag", tWith);
            intent.putExtra("message.im.key",
                    msg.getUniqueId());
        } else if ("audio".equals(type)) {
            // A burn audio message needs a local file before it can be viewed. Without one, the
            // method either shows the download-limit toast or starts a download and returns, so
            // the user taps again once the file exists.
            Attachment attachment = msg.getAttachment();
            if (attachment == null) {
                Log.e(TAG, "click burn audio >> attachment=null");
                return;
            }
            String localPath = attachment.getSrcUri();
            if (!FileUtil.checkPathValid(localPath)) {
                if (AppConfigManager.getInstance().needLimitDownload()) {
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.limit_download_hint));
                    return;
                }
                DownloadAudioTask.downloadAudio(msg);
                return;
            }
            intent.setClass(context, BurnMsgViewActivity.class);
            intent.putExtra("burn_message_left_or_right_tag",
                    "left");
            intent.putExtra(
                    "burn_message_single_or_group_tag",
                    "group");
            Log.d(TAG, "groupId :" + getWith());
            intent.putExtra("burn_message_group_tag", tWith);
            intent.putExtra("message.im.key",
                    msg.getUniqueId());
        } else {
            intent.setClass(context, BurnMsgViewActivity.class);
            intent.putExtra("burn_message_left_or_right_tag",
                    "left");
            intent.putExtra("burn_message_single_or_group_tag",
                    "group");
            Log.d(TAG, "groupId :" + getWith());
            intent.putExtra("burn_message_group_tag", tWith);
            intent.putExtra("message.im.key", msg.getUniqueId());
        }
        // The message is stored in the temporary store even when the throttle below then blocks
        // the launch.
        MessageManager.addOneMsgIntoTmp(msg);
        // A second tap within 1000 ms of the last recorded click does not start another activity;
        // the timestamp updates only when a launch happens.
        if (System.currentTimeMillis() - lastClickTime > 1000L) {
            lastClickTime = System.currentTimeMillis();
            startActivity(intent);
        }
    }

    /**
     * The cast works because initVariables always assigns a GroupChatRecordPresenter to
     * chatPresenter.
     */
    private void setSpecialAttention(String state) {
        ((GroupChatRecordPresenter) chatPresenter).setmSpecialAttentionSwitch(state);
    }

    /**
     * Opening an unread video marks it read in three places, in this order: the message object,
     * the list row through justReplaceThisMsg, and the server through setReadToServer with the
     * group name and type "group".
     */
    private void handleVideoClick(ChatMessage msg) {
        if (msg == null) {
            Log.w(TAG, "msg is null do not handle video click");
            return;
        }
        if ("unread".equals(msg.getReadStatus())) {
            msg.setReadStatus("read");
            chatPresenter.justReplaceThisMsg(msg);
            ArrayList<String> uniqueIds = new ArrayList<>();
            uniqueIds.add(msg.getUniqueId());
            MessageManager.setReadToServer(uniqueIds, group.getName(), "group");
        }
        MessageManager.addOneMsgIntoTmp(msg);
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra("message.im.key", msg.getUniqueId());
        // Uses its own 1000 ms throttle, lastVideoClickTime, so a double tap does not open two
        // players.
        if (System.currentTimeMillis() - lastVideoClickTime > 1000L) {
            lastVideoClickTime = System.currentTimeMillis();
            startActivity(intent);
        }
    }

    private void onImageClick(View v) {
        ChatMessage msg = (ChatMessage) v.getTag();
        handleImageClick(msg);
    }

    /**
     * Builds an @ chip and inserts it into the input. The label is trimmed one character at a time
     * until it fits the input width, an ellipsis is added if anything was cut, and the label is
     * drawn into a UserNameDrawable wrapped in an ImageSpan. The text is then spliced with the
     * watcher detached, and the cursor is placed after the chip. The span is returned.
     */
    private ImageSpan insertAtSpan(User contact, String text, int pos) {
        ImageSpan span;
        CharSequence old = inputEditText.getText();
        String oldContent = old.toString();
        Paint paint = inputEditText.getPaint();
        int insertIndex = inputEditText.getSelectionStart();
        // A non-negative pos overrides the current cursor as the insertion point; -1 keeps the
        // cursor.
        if (pos >= 0) insertIndex = pos;
        // offset is the measured width of "@  " passed through dip2px, reserved so the trimmed
        // label leaves room at the edge.
        float offset = ValueConverter.dip2px(paint.measureText("@  "));

        Rect rect = new Rect();
        paint.getTextBounds(oldContent, 0, insertIndex, rect);
        int widthLimit = inputEditText.getWidth();
        String ellipsizeText = text;
        boolean margin = false;
        boolean reduced = false;
        // Each pass measures the label and drops its last character while it reaches widthLimit
        // minus offset. Example: with an input 600 px wide and an offset of 40, a label measuring
        // 700 px loses characters until its bounds fit under 560 px.
        do {
            paint.getTextBounds(ellipsizeText, 0, ellipsizeText.length(), rect);
            if (paint.measureText(ellipsizeText) >= widthLimit - offset) {
                ellipsizeText = ellipsizeText.substring(0, Math.max(ellipsizeText.length() - 1, 0));
                // margin records that trimming happened, so the ellipsis is appended exactly once
                // after the loop.
                if (!margin) margin = true;
                // reduced is set only when the chip is not at position 0, and only once. It later
                // makes the method append a line break before the chip.
                if (insertIndex > 0 && !reduced) {
                    widthLimit = inputEditText.getWidth();//re-compute width limit
                    reduced = true;
                }

            }
        } while (widthLimit - offset < rect.width());

        // The drawable keeps contact.getName(), which removeStaleAtUsers passes to
        // group.getUserByName to restore the user.
        UserNameDrawable niceDrawable = new UserNameDrawable(this, contact.getName());
        if (margin) ellipsizeText += "\u2026";
        SpannableString spannableString = new SpannableString(ellipsizeText);
        // Emoji in the label are converted through DeviceUtils.handleEmoji before the text is
        // given to the drawable.
        DeviceUtils.handleEmoji(GroupChatActivity.this, spannableString, inputEditText);
        niceDrawable.setText(spannableString);
        Rect bounds = new Rect();  //存放TextView 1行的Rect
        inputEditText.getLineBounds(0, bounds);


        // The chip's text size follows the EditText's paint size, converted with px2dip.
        niceDrawable.setTextSize(ValueConverter.px2dip(paint.getTextSize()));
        niceDrawable.setTextColor(getResources().getColor(ColorRes2.black_33));
        // The width is the drawable's own minimum width, and the height comes from the text bounds
        // measured in the loop.
        niceDrawable.setBounds(0, 0, niceDrawable.getMinimumWidth(), rect.height());
        niceDrawable.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        span = new ImageSpan(niceDrawable, ImageSpan.ALIGN_BASELINE);
        // The span covers the full, untrimmed mention text. The screen shows the possibly
        // shortened chip, while the editable's string, which the send button reads through
        // toString, keeps the complete "@nickname ".
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The line break is appended before the splice, so it is added to the input ahead of the
        // chip.
        if (reduced) {
            inputEditText.append("\n");
        }
        SpannableStringBuilder msg;
        // An empty input becomes just the chip. A pos of -1 or past the end appends it. Any other
        // pos splits the old text: "hi there" with pos 3 and "@Ann " becomes "hi @Ann there".
        if (old.length() > 0) {
            if (pos > old.length()) {
                msg = new SpannableStringBuilder(old);
                msg.append(spannable);
            } else if (pos == -1) {
                msg = new SpannableStringBuilder(old);
                msg.append(spannable);
            } else {
                CharSequence part1 = old.subSequence(0, pos);
                msg = new SpannableStringBuilder(part1);
                msg.append(spannable);
                CharSequence part2 = old.subSequence(pos, old.length());
                msg.append(part2);
            }
        } else {
            msg = new SpannableStringBuilder(spannable);
        }
        // The watcher is detached so that replacing the whole text neither re-triggers the picker
        // nor prunes atUserList before the caller adds the new user. containsAt is set true so the
        // next real edit re-syncs the list.
        inputEditText.removeTextChangedListener(atWatcher);
        atWatcher.containsAt = true;
        inputEditText.setText(msg);
        // The cursor moves past the whole mention text. Example: a cursor at 3 plus "@Ann " of
        // length 5 gives 8.
        insertIndex += spannable.length();
        inputEditText.addTextChangedListener(atWatcher);
        inputEditText.setSelection(insertIndex);
        return span;
    }

    /**
     * Opens one of the user's own burn messages; it mirrors handleLeftBurnClick but tags the
     * intent "right". For audio, an empty or missing local path starts a download and returns,
     * without the download-limit check that the left side applies.
     */
    private void onRightBurnClick(View v) {
        ChatMessage msg = (ChatMessage) v.getTag();
        String mGroup = getWith();
        Intent intent = new Intent();
        intent.putExtra("start_mode_key", true);//ignore burn time
        if (msg.getType().equals("image")) {
            intent.setClass(context, ImagePreviewActivity.class);
            intent.putExtra("burn_message_left_or_right_tag",
                    "right");
            intent.putExtra(
                    "burn_message_single_or_group_tag",
                    "group");
            intent.putExtra("burn_message_group_tag", mGroup);
            MessageManager.addOneMsgIntoTmp(msg);
            intent.putExtra("message.im.key",
                    msg.getUniqueId());
        } else if (msg.getType().equals("video")) {
            intent.setClass(context, VideoPreviewActivity.class);
            intent.putExtra("burn_message_left_or_right_tag",
                    "right");
            intent.putExtra(
                    "burn_message_single_or_group_tag",
                    "group");
            intent.putExtra("burn_message_group_tag", mGroup);
            MessageManager.addOneMsgIntoTmp(msg);
            intent.putExtra("message.im.key",
                    msg.getUniqueId());
        } else if ("audio".equals(msg.getType())) {
            Attachment attachment = msg.getAttachment();
            if (attachment == null) {
                android.util.Log.e(TAG, "click burn audio >> attachment=null");
                return;
            }
            String localPath = attachment.getSrcUri();
            if (StringUtils2.isEmptyString(localPath) || !FileUtil.isFileExist(localPath)) {
                Log.w(TAG, "rightBurnClickImpl: no audio file , download...");
                DownloadAudioTask.downloadAudio(msg);
                return;
            }
            intent.setClass(context, BurnMsgViewActivity.class);
            intent.putExtra("burn_message_left_or_right_tag",
                    "right");
            intent.putExtra(
                    "burn_message_single_or_group_tag",
                    "group");
            intent.putExtra("burn_message_group_tag", mGroup);
            MessageManager.addOneMsgIntoTmp(msg);
            intent.putExtra("message.im.key",
                    msg.getUniqueId());
        } else {
            intent.setClass(context, BurnMsgViewActivity.class);
            intent.putExtra("burn_message_left_or_right_tag",
                    "right");
            intent.putExtra("burn_message_single_or_group_tag",
                    "group");
            intent.putExtra("burn_message_group_tag", mGroup);
            MessageManager.addOneMsgIntoTmp(msg);
            intent.putExtra("message.im.key",
                    msg.getUniqueId());
        }
        // The same 1000 ms lastClickTime throttle as the left-side burn click, shared with
        // onReceiptClick.
        if (System.currentTimeMillis() - lastClickTime > 1000L) {
            lastClickTime = System.currentTimeMillis();
            startActivity(intent);
        }
    }

    /**
     * Builds the input bar mode as OR-ed bits, one per condition: off-server model 0x20000, only
     * audio 0x1, only owner voice 0x10, app not in security mode 0x100, blackboard forbidden while
     * in attention state 0x1000, and the user banned 0x10000. Example: an only-audio group outside
     * security mode yields 0x101.
     */
    private int computeInputMode() {
        int mode = 0;
        if (AppConfigManager.getInstance().isOffServerModel()) mode |= 0x20000;
        if (group.isOnlyAudio())
            mode |= 0x1;
        if (group.isOnlyOwnerVoice())
            mode |= 0x10;
        if (!AKeyManager.isSecurity())
            mode |= 0x100;
        if (group.isForbiddenBlackBoard()) {
            // The attention bit needs both conditions: the group forbids the blackboard and the
            // screen is currently in "attention" state.
            if ("attention".equals(attentionState)) mode = mode | 0x1000;
        }
        if (group.isMemberBanSpeak(AppConfigManager.getInstance().getUsername()))
            mode |= 0x10000;
        return mode;
    }

    /**
     * Handles a tap on a failed message's error marker, but only for status "error". Without a
     * connection it shows the send-failure toast. Otherwise it decides between a resend dialog and
     * a toast from the group's voice modes.
     */
    private void onSentFailedClick(View v) {
        ChatMessage msg = (ChatMessage) v.getTag();
        if (msg.getStatus().equals("error")) {
            Log.i(TAG, "group get with :" + msg.getWith());
            Log.i(TAG, "group  :" + group.getNickName());
            Log.i(TAG, "group isJoin before:" + group.isJoined());
            if (isConnectionEffective()) {
                Log.i(TAG, "group isJoin after:" + group.isJoined());
                // In only-owner-voice groups, only the owner can resend; the check compares
                // against the owner and does not include managers. If the group is also
                // only-audio, even the owner can resend only audio messages; a text message shows
                // the resend-in-audio-mode toast.
                if (group.isOnlyOwnerVoice()) {
                    if (group.isOnlyAudio()) {
                        if (AppConfigManager.getInstance().getUsername().equals(group.getOwner()))
                            if (!"audio".equals(msg.getType())) {
                                getIBaseActivity().showToast(StringIds.group_audio_select_mode_resend);
                            } else {
                                showResendDialog(msg);
                            }
                        else {
                            getIBaseActivity().showToast(StringIds.group_banned_select_mode);
                        }
                    } else {
                        if (AppConfigManager.getInstance().getUsername()
                                .equals(group.getOwner())) {
                            showResendDialog(msg);
                        } else {
                            getIBaseActivity().showToast(StringIds.group_banned_select_mode);
                        }
                    }
                } else if (group.isOnlyAudio()) {
                    // Only-audio without the owner restriction lets anyone resend audio messages;
                    // other types get the audio-mode toast.
                    if (!"audio".equals(msg.getType())) {
                        getIBaseActivity().showToast(StringIds.group_audio_select_mode_resend);
                    } else {
                        showResendDialog(msg);
                    }
                } else {
                    showResendDialog(msg);
                }
            } else {
                showToast(StringIds.send_file_failure);
            }
        }
    }

    /**
     * The owner always sees the online icon, and other members see it only in a security group. A
     * missing owner hides it. For a non-owner in a non-security group, the visibility is left as
     * it was.
     */
    private void updateOwnerVisibility() {
        String owner = group.getOwner();
        if (owner != null) {
            if (AppConfigManager.getInstance().getUsername().equals(owner)) {
                akeyOnlineImage.setVisibility(View.VISIBLE);
            } else {
                if (group.isSecurity()) {
                    akeyOnlineImage.setVisibility(View.VISIBLE);
                }
            }
        } else {
            akeyOnlineImage.setVisibility(View.GONE);
        }
    }

    /**
     * Sets only the "unchosen" icon for the current security mode, and only when the state is not
     * "attention".
     */
    private void updateAttentionIcon() {
        if (!TextUtils.equals(attentionState, "attention") && AKeyManager.isSecurity()) {
            attentionImageView.setImageResource(DrawableRes2.attention_msg_img_unchose);
        } else if (!TextUtils.equals(attentionState, "attention") && !AKeyManager.isSecurity()) {
            attentionImageView.setImageResource(DrawableRes2.ic_attention_unchose_unse);
        }
    }

    /**
     * A tap on the banner expands it unless it is already expanded, and then opens the message
     * like a tap in the list.
     */
    private void onBlackboardClick(ChatMessage m, View v) {
        if (!atSenderView.isSelected()) expandInputBox();
        dispatchMessageClick(m);
    }

    /**
     * The sender line toggles the banner: if selected (expanded), it collapses; otherwise it
     * expands. Either way the message is then opened.
     */
    private void onSenderHintClick(ChatMessage message, View view) {
        if (atSenderView.isSelected()) {
            restoreInputCollapsed();
        } else {
            expandInputBox();
        }
        dispatchMessageClick(message);
    }

    private void onBlackboardTextClick(ChatMessage message, View view) {
        if (!atSenderView.isSelected()) expandInputBox();
        dispatchMessageClick(message);
    }

    /**
     * Lines shown while the banner is collapsed: 2 by default. trimSenderHint lowers it to 1 when
     * the sender line itself needs more than one line.
     */
    private int maxLines = 2;
    private View closeBlackboardView;

    /**
     * Collapses the banner. The scroll view's touch listener now consumes every touch so the
     * clipped text cannot scroll, and the height is set to one line height plus vertical padding
     * plus the sender view height plus 10. Example: 40 + 16 + 30 + 10 = 96 px.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void restoreInputCollapsed() {
        atScrollView.setOnTouchListener((v, event) -> consumeTouch(v, event));
        atContentView.setText(collapsedText);
        atContentView.setLines(maxLines);
        ViewGroup.LayoutParams params = blackboardLayout.getLayoutParams();
        int lineHeight = atContentView.getLineHeight();
        int padding = blackboardLayout.getPaddingTop() + blackboardLayout.getPaddingBottom();
        params.height = lineHeight + padding + atSenderView.getHeight() + 10;
        blackboardLayout.setLayoutParams(params);
        atSenderView.setSelected(false);
    }

    /**
     * Sizes the expanded banner for at most 5 content lines. Example: 8 lines of 40 px, a sender
     * view of 30 and padding of 16 give 30 + 5 × 40 + 16 = 246 px; the rest is reached by
     * scrolling.
     */
    private void expandInputLines() {
        ViewGroup.LayoutParams params = blackboardLayout.getLayoutParams();
        int lines = lineCount > 5 ? 5 : lineCount;
        int lineHeight = atContentView.getLineHeight();
        params.height = atSenderView.getHeight() + lines * lineHeight + blackboardLayout.getPaddingTop() + blackboardLayout.getPaddingBottom();
        blackboardLayout.setLayoutParams(params);
        atSenderView.setSelected(true);
    }

    /**
     * Returning false leaves the event to the ScrollView, which is what lets the expanded banner
     * scroll.
     */
    private static boolean ignoreTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Returning true swallows every touch, so the collapsed banner never scrolls.
     */
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * The close button's tag is the banner message set in generateAtTextView; closing it reports
     * that message as consumed.
     */
    private void onCloseBlackboardClick(View v) {
        ChatMessage tag = (ChatMessage) v.getTag();

        consumeTopMessage(tag);

    }

    /**
     * Inserts a picked member as a chip at insertPos and returns the mention length so the caller
     * can place the next one. When contactIdProvided is false, the contact argument is ignored and
     * the user is looked up by JID; a miss returns -3. A mention that is too long returns -2.
     */
    private int insertAtText(String contactId, boolean contactIdProvided, User contact, boolean closeAtFlag, boolean shouldAtFlag, int insertPos) {
        GroupUser fromMember = group.getMemberByJID(contactId);
        if (!contactIdProvided) {
            contact = group.getUserByJid(contactId);
        }
        if (contact == null) {
            Log.w(TAG, "cant find user in contacters");
            return -3;
        }
        // The prefix depends on the flags: '@' when an id was provided, another '@' for
        // closeAtFlag, and a space for shouldAtFlag. The picker passes false, true and false, so
        // the result is "@" + name + " ".
        StringBuilder mentionText = new StringBuilder();
        if (contactIdProvided) {
            mentionText.append('@');
        }
        if (closeAtFlag) {
            mentionText.append('@');
        }
        if (shouldAtFlag) {
            mentionText.append(' ');
        }
        if (fromMember != null && !TextUtils.isEmpty(fromMember.getmNickname()))
            mentionText.append(fromMember.getmNickname());
        else mentionText.append(contact.getNickName());
        mentionText.append((char) 32);
        String text = mentionText.toString();

        // The same five-times-the-content-limit cap as insertAtMention applies.
        if (text.length() >= AppConfigManager.getInstance().contentSizeLimit() * 5) {
            Log.w(TAG, "too much content,at cancel");
            return -2;
        }
        if (atUserList == null) atUserList = new ArrayList<>();
        insertAtSpan(contact, text, insertPos);
        addAtUser(contact);
        // The count includes the trailing space. For "@Ann " it returns 5, so the next chip starts
        // 5 characters later.
        return mentionText.length();
    }

    /**
     * Reports the pinned message as consumed through MessageManager using the session id, peer and
     * the message's sequence number. On success it clears the notification and logs the action.
     * Without a session bean nothing is sent, although the observer is still replaced.
     */
    private void consumeTopMessage(ChatMessage msg) {
        // Only the latest close request may deliver, so a previous subscription is disposed first.
        if (atMessageObserver != null) atMessageObserver.dispose();
        atMessageObserver = new ResultObserver<String>() {
            @Override
            public void onComplete() {
                Log.i(TAG, "consume at message complete");
            }

            @Override
            public void onError(Throwable e) {
                Log.w(TAG, "consume at message error");
                e.printStackTrace();
            }

            @Override
            public void onNext(String s) {
                NoticeManager.getInstance().clearMessageNotify();
                // With the new top-message provider the recheck follows the confirmation (NamedTimestamp).
                if (!AKCAppConfiguration.INSTANCE.newTopMessageProvider())
                    groupPresenter.checkAtMessage(Boolean.FALSE);
                AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_72, "", 0L);
            }
        };
        AKSessionBean akb = SessionManager.getInstance().getAKSession(getWith());
        if (akb == null) {
            Log.w(TAG, "akb is null do not consume check top msg");
            return;
        }
        // The work is subscribed on the io scheduler and the results are observed on the main
        // thread, so the UI calls in onNext run on the UI thread.
        MessageManager.getInstance().consumeOneTopMessageWithRX(akb.getSessionId(), akb.getWith(), msg.getmSeqNO())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(atMessageObserver);

    }

    /**
     * True when any of the four cached values differ from the live state: only owner voice, only
     * audio, the user's own ban, or the off-server flag held in sendingFlag.
     */
    private boolean isModeChanged() {
        return (lastOnlyOwnerVoice != group.isOnlyOwnerVoice() ||
                lastOnlyAudio != group.isOnlyAudio() || lastBanMe != group.isMemberBanSpeak(AppConfigManager.getInstance().getUsername())
                || this.sendingFlag != AppConfigManager.getInstance().isOffServerModel());

    }


    private void onVideoClick(View v) {
        ChatMessage msg = (ChatMessage) v.getTag();
        handleVideoClick(msg);
    }

    /**
     * True when the group hides member info and the current user is neither owner nor manager.
     */
    private boolean isMemberInfoForbidden() {
        return this.group.isForbiddenCheckMemInfo() && !this.isOwnerOrManager();
    }

    /**
     * Opens a message tapped in the banner. The DLP check comes first and can refuse with a toast.
     * Burn-after-read takes priority over the type and then also closes the banner. Other types
     * open their viewers; types not listed, such as plain text, do nothing here.
     */
    private void dispatchMessageClick(@Nullable ChatMessage msg) {
        if (msg == null) {
            Log.w(TAG, "message is null");
            return;
        }
        String type = msg.getType();
        if (!DLPManger.showDLPSourceFile(msg)) {
            showToast(StringIds.dlp_message);
            return;
        }
        if ("burn_after_read".equals(msg.getDestroy())) {
            handleLeftBurnClick(msg);
            // performClick on the close button reuses onCloseBlackboardClick, so a burn message
            // viewed from the banner is also reported as consumed.
            closeBlackboardView.performClick();
        } else if ("image".equals(type)) {
            handleImageClick(msg);
        } else if ("audio".equals(type)) {
            playAudioMessage(msg, false);
        } else if ("video".equals(type)) {
            handleVideoClick(msg);
        } else if ("file".equals(type)) {
            handleFileClick(msg);
        } else if ("card".equals(type)) {
            //do card click
            handleCardClick(msg);
        } else if ("muc_vote".equals(type)) {
            openVoteInfo(msg);
        }
    }

    /**
     * True only while the message is not yet read and not already being destroyed. onReceiptClick
     * uses it to decide whether receipt details may open.
     */
    private boolean canWithdrawOrBurn(ChatMessage msg) {
        boolean readStatus = !msg.getReadStatus().equals("read");
        boolean onDestroy = !msg.getStatus().equals("on_destroy");
        return readStatus && onDestroy;
    }

    /**
     * Writes the attachment's source URI or download status back by the message's unique id; it
     * runs through MessageManager.executeHandler.
     */
    private static void updateFileSource(ChatMessage msg) {
        MessageManager.getInstance().updateFileSrcUriOrDownloadStatus(msg.getUniqueId(), msg.getAttachment());
    }

    /**
     * Callback of the confirmation dialog shown by handleMenuAction; it acts on the messages
     * currently selected.
     */
    private void onDestroyGroupConfirm(View v) {
        processSelectedMessages();
    }

    /**
     * Opens the group info screen with the full group name in "aim_group", the same as a tap on
     * the title.
     */
    private void onGroupMoreClick(View view) {
        FlavorConfigKt.isFlavor("boxtalk");
        Intent intent = new Intent();
        intent.putExtra("aim_group", getWith());
        intent.setClass(this, NewGroupInfoActivity.class);
        startActivity(intent);
    }


    private void onOwnerIconClick(View v) {
        onFloatActionClick();
    }


    /**
     * The back button unwinds in stages: first it clears a member filter, then it turns special
     * attention off, and only then does it hide the keyboard and close the screen. Each stage
     * reloads messages through refreshMessages.
     */
    private void onBackClick(View view) {

        if (isWatchingSomebody()) {
            sessionName = null;
            updateTitleName();
            refreshMessages();
        } else if (TextUtils.equals(specialAttentionState, "spec_attn_on")) {
            specialAttentionState = "spec_attn_off";
            refreshMessages();
        } else {
            getIBaseActivity().closeInput();
            finish();
        }
    }


    private void onTitleClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("aim_group", getWith());
        intent.setClass(this, NewGroupInfoActivity.class);
        startActivity(intent);
    }


    /**
     * The order matters: initVariables finds the views and creates the presenter that initData
     * uses.
     */
    private void init() {
        initVariables();
        initData();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initData() {
        initChatView();

        String content = inputEditText.getText().toString();
        inputEditText.setSelection(content.length(), content.length());
        inputEditText.setText(content);

        // The two swap views and the read-only button are wired by helpers before the title-bar
        // listeners below.
        setupSwapClicks(swapFirstView, swapSecondView);
        //read only button
        initReadOnlyButton(readOnlyButton);
        attentionImageView.setVisibility(View.VISIBLE);
        // The attention toggle is taken from RxBinding clicks, delayed by 200 ms and delivered on
        // the main thread. It flips attentionState between "" and "attention" with a toast. Any
        // other state leaves the value alone but still refreshes the input bar and the list, since
        // the attention filter changes both.
        RxView.clicks(attentionImageView).
                delay(200L, TimeUnit.MILLISECONDS).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Object>() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        if ("".equals(attentionState)) {
                            setAttentionState(true);
                            getIBaseActivity().showToast(LocalizedStringUtil.getString(GroupChatActivity.this, StringIds.attention_msg_mode));
                        } else if ("attention".equals(attentionState)) {
                            setAttentionState(false);
                            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.general_msg_mode));
                        }
                        boolean isOwnerOrMgr = group.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
                        boolean isOwner = group.isOwner(AppConfigManager.getInstance().getUsername());
                        // The mode bits depend on attentionState, so the bar is refreshed right
                        // after the state flips.
                        inputPanel.refreshInputBar(computeInputMode(), isOwnerOrMgr, isOwner);
                        refreshMessages();
                    }
                });
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(view -> onGroupMoreClick(view));
        //ak_online image
        akeyOnlineImage.setOnClickListener(v -> onOwnerIconClick(v));

        backButton.setOnClickListener(v -> onBackClick(v));
        groupAvatarView.setOnClickListener(view -> onTitleClick(view));
        groupAvatarView.setVisibility(View.VISIBLE);
        bindClickListeners();
        closeBlackboardView.setOnClickListener(v -> onCloseBlackboardClick(v));


        // Sends the typed text. It skips empty input, refuses outside security mode, normalises
        // the text and lets translation intercept it. It swaps in the translated text when needed,
        // blocks sensitive text, and then sends in chunks when the text is too long. On success
        // the input and this chat's saved drafts are cleared; on failure the unsent text is put
        // back.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(inputEditText.getText())) return;
                if (!AKeyManager.isSecurity()) {
                    Log.w(TAG, "normal mode ,forbidden send msg");
                    getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.no_sec_mode_forbidden_send_msg));
                    return;
                }
                // checkTextBeforeSend can turn non-empty input into an empty string, which then
                // falls to the "can not send empty" toast.
                String msg = AkeyChatUtils.checkTextBeforeSend(inputEditText.getText().toString());
                String originMsg = "";
                Log.debug(TAG, "send nessage is " + msg);
                if (!TextUtils.isEmpty(msg)) {
                    // interceptForTranslate returns false when it takes over the send itself, so
                    // this path stops there.
                    if (!interceptForTranslate(msg)) {
                        Log.i(TAG, "toTranslateSendMsg");
                        return;
                    }
                    // set translate text
                    if (isAiTranslateAvailable() && translateConfig != null && translateConfig.getOpenSent() &&
                            !TextUtils.isEmpty(getInputText())) {
                        // With outgoing translation on, originMsg keeps the typed text and msg
                        // becomes the translated input; both are passed to the send calls.
                        originMsg = msg;
                        msg = getInputText();
                    }

                    try {
                        // The sensitive-word check runs on the text that will actually be sent,
                        // which may be the translated one.
                        if (AppConfigManager.getInstance().checkSensitive(msg)) {
                            getIBaseActivity().showToast(StringIds.lng_sensitive_text_fobid_send_info);
                            return;
                        }
                        // isGroupMode is reused as the loop flag of the chunking loop below; any
                        // branch that sends the last piece sets it false.
                        isGroupMode = true;
                        String attention = attentionState;
                        if ("attention".equals(attention))
                            AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_70, "", 0L);
                        if (msg != null && msg.startsWith("@"))
                            AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_71, "", 0L);
                        // The reply target is read again on each pass, so every chunk is sent as a
                        // reply to the same message while the reply bar stays open.
                        while (isGroupMode) {
                            ChatMessage tag = null;
                            if (replyView.getTag() != null) {
                                tag = (ChatMessage) replyView.getTag();
                            }
                            // Chunking applies only when there is no originMsg, so a translated
                            // message goes out as one piece regardless of length.
                            if (msg.length() > AppConfigManager.getInstance().contentSizeLimit() && TextUtils.isEmpty(originMsg)) {
                                // cutFlag is string2Asii of the last 4 characters before the
                                // limit, and it decides where the chunk ends. Example: with a
                                // limit of 1000 and a cutFlag of 2, the chunk is 1000 − 4 + 2 =
                                // 998 characters and the rest loops again.
                                int cutFlag = StringUtils2.string2Asii(msg.substring(AppConfigManager.getInstance().contentSizeLimit() - 4, AppConfigManager.getInstance().contentSizeLimit()));
                                if (cutFlag == 4) {//判断是不是4个字节
                                    // d83d and d83c are UTF-16 high surrogates. If the character
                                    // at the limit is one of them, the chunk ends one character
                                    // early so the surrogate pair stays whole in the next chunk.
                                    String tmp = StringUtils2.string2Unicode(msg.substring(AppConfigManager.getInstance().contentSizeLimit() - 1, AppConfigManager.getInstance().contentSizeLimit()));
                                    if ("d83d".equals(tmp) || "d83c".equals(tmp)) {//判断是断了emoji
                                        if (tag != null) {
                                            sendTextMessage(originMsg, msg.substring(0, AppConfigManager.getInstance().contentSizeLimit() - 1), tag, burnMode, true, attention);
                                            msg = msg.substring(AppConfigManager.getInstance().contentSizeLimit() - 1, msg.length());
                                        } else {
                                            sendTextWithCheck(originMsg, msg.substring(0, AppConfigManager.getInstance().contentSizeLimit() - 1), burnMode, true, attention);
                                            msg = msg.substring(AppConfigManager.getInstance().contentSizeLimit() - 1, msg.length());
                                        }
                                    } else {
                                        if (tag != null) {
                                            sendTextMessage(originMsg, msg.substring(0, AppConfigManager.getInstance().contentSizeLimit()), tag, burnMode, true, attention);
                                            msg = msg.substring(AppConfigManager.getInstance().contentSizeLimit(), msg.length());
                                        } else {
                                            sendTextWithCheck(originMsg, msg.substring(0, AppConfigManager.getInstance().contentSizeLimit()), burnMode, true, attention);
                                            msg = msg.substring(AppConfigManager.getInstance().contentSizeLimit(), msg.length());
                                        }
                                    }
                                } else {
                                    if (tag != null) {
                                        sendTextMessage(originMsg, msg.substring(0, AppConfigManager.getInstance().contentSizeLimit() - 4 + cutFlag), tag, burnMode, true, attention);
                                        msg = msg.substring(AppConfigManager.getInstance().contentSizeLimit() - 4 + cutFlag, msg.length());
                                    } else {
                                        sendTextWithCheck(originMsg, msg.substring(0, AppConfigManager.getInstance().contentSizeLimit() - 4 + cutFlag), burnMode, true, attention);
                                        msg = msg.substring(AppConfigManager.getInstance().contentSizeLimit() - 4 + cutFlag, msg.length());
                                    }
                                }
                                // In "antiShot" burn mode, only the first chunk is sent, a toast
                                // is shown and the loop ends; the rest of the text is not sent.
                                if ("antiShot".equals(burnMode)) {
                                    getIBaseActivity().showToast(StringIds.noshot_limit4words);
                                    isGroupMode = false;
                                }
                            } else {
                                // The remainder fits the limit, so this pass sends it and ends the
                                // loop.
                                isGroupMode = false;
                                if (tag != null) {
                                    sendTextMessage(originMsg, msg, tag, burnMode, true, attention);
                                } else {
                                    sendTextWithCheck(originMsg, msg, burnMode, true, attention);
                                }
                            }
                        }
                        // After a full send, the input and all three saved draft maps for this
                        // chat are cleared, so onPause and the next initData do not bring the text
                        // back.
                        inputEditText.setText("");
                        clearInputText();
                        TempSaveMessage.getInstance().getTempSaveMapList().remove(getWith());
                        TempSaveMessage.getInstance().getTempSaveForBurnList().remove(getWith());
                        TempSaveMessage.getInstance().getTempSaveForAtMessageUserList().remove(getWith());

                        if (replyView.getTag() != null) {
                            setReplyVisible(false, null);
                        }
                    } catch (Exception e) {
                        getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.send_message_failure));
                        e.printStackTrace();
                        // msg holds whatever remained unsent when the exception happened, so only
                        // that part returns to the input.
                        inputEditText.setText(msg);
                        if (replyView.getTag() != null) {
                            setReplyVisible(false, null);
                        }
                    }
                } else {
                    getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.can_not_send_empty));
                }
            }
        });
        // init operation
        refreshOperationMenu();
        //watermark setup
        updateWatermarkSetup();
        //obtain watch sb msg content
        sessionName = getIntent().getStringExtra("watch_sb_msg_key");
        // Both filters can arrive with the launching intent. refreshMessages passes them to the
        // presenter before the first load.
        specialAttentionState = getIntent().getStringExtra("watch_special_attention_key");
        // Restores a draft saved by onPause: the text with the cursor at its end, the saved burn
        // mode and icon, and the saved @ users.
        CharSequence e = TempSaveMessage.getInstance().getTempSaveMapList().get(getWith());
        if (e != null) {
            inputEditText.setText(e);
            inputEditText.setSelection(e.length(), e.length());
            String savedMode = TempSaveMessage.getInstance().getTempSaveForBurnList().get(getWith());
            if (savedMode != null) {
                burnMode = savedMode;
                setSwitchImg();
            } else {
                TempSaveMessage.getInstance().getTempSaveForBurnList().remove(getWith());
            }
            List<User> savedAtUser = TempSaveMessage.getInstance().getTempSaveForAtMessageUserList().get(getWith());
            if (savedAtUser != null) {
                // The saved list must be an ArrayList, or this cast throws.
                atUserList = (ArrayList<User>) savedAtUser;
            } else {
                TempSaveMessage.getInstance().getTempSaveForAtMessageUserList().remove(getWith());
            }
        } else {
            TempSaveMessage.getInstance().getTempSaveMapList().remove(getWith());
        }

        hideBurnButtons();
        // The watcher is attached only after the draft is restored, so restoring text containing
        // '@' does not open the picker.
        inputEditText.addTextChangedListener(atWatcher);
        setFastDownListener();
        initTopic();
        //refresh  loading
        refreshMessages(true);


        // refresh service menu
        inputPanel.handleSecondLineToolIcon("group");
    }

    /**
     * Finds the banner views and creates the presenter. It finishes early when there is no group,
     * so no presenter is created in that case.
     */
    private void initVariables() {
        initViews();
        // The watermark is drawn at startup only when group watermarks are supported;
        // updateWatermark later also handles the plain case.
        if (AppConfigManager.getInstance().isSupportGroupWatermark()) {
            updateWatermark();
        }
        attentionImageView = (ImageView) findViewById(ViewIds.blackboard_switch_img);
        atContentView = (EmojiconTextView) findViewById(ViewIds.somebody_at_you);
        blackboardLayout = findViewById(ViewIds.rl_blackboard);
        closeBlackboardView = findViewById(ViewIds.iv_close_blackboard);
        if (group == null) {
            Log.w(TAG, "group is null finish activity");
            finish();
            return;
        }
        // One presenter serves both references. groupPresenter exposes the group-specific calls.
        GroupChatRecordPresenter presenter = new GroupChatRecordPresenter(this, this, getIBaseActivity(), group);
        chatPresenter = presenter;
        groupPresenter = presenter;
        // The presenter receives currentFilePath as its pendingUid.
        presenter.pendingUid = currentFilePath;
    }

    /**
     * Checks the role using UserManager's current user name, while most other checks here use
     * AppConfigManager's username.
     */
    private boolean isOwnerOrManager() {
        return this.group.isOwnerOrManager(UserManager.getInstance().getUserMe().getName());
    }

    @Override
    protected ChatUtilGridView getChatGridView() {
        return (ChatUtilGridView) findViewById(ViewIds.ll_add_operation);
    }

    /**
     * 刷新消息记录
     */
    protected void refreshMessages() {
        refreshMessages(false);
    }

    /**
     * Reloads the list from the database. The special attention and member filters are handed to
     * the presenter first, because loadMessageFromDatabase applies them. In the old loading mode
     * the list is then scrolled to the bottom.
     */
    protected void refreshMessages(boolean init) {
        Log.i(TAG, "new message action refresh message list in g-chat,att:" + attentionState);
        if (group != null) {
            setSpecialAttention(specialAttentionState);
            setOnlyWatchSomebody(sessionName);
            updateTitleName();
            chatPresenter.loadMessageFromDatabase(true, init);
            if (AkeyChatUtils.useOldLoadMsg(chatMode))
                groupPresenter.jumpToMessageListBottom();
        } else {
            Log.w(TAG, "error status,do not refresh");
        }
    }

    /**
     * Shows every message in the pool and then asks the presenter to re-check the pinned @ message
     * with TRUE.
     */
    protected void refreshTopMessages(boolean init) {
        chatPresenter.displayAllMessageInPool();
        Log.i("TOP MESSAGE", "b refresh");
        groupPresenter.checkAtMessage(Boolean.TRUE);

    }


    @Override
    protected String getChatSubtitle() {
        return getWith();
    }

    protected void updateTitleName() {
        if (group != null) {
            if (isWatchingSomebody()) {
                if (group.getMemberByJID(sessionName) != null) {
                    GroupUser user = group.getMemberByJID(sessionName);
                    if (user != null) {
                        LocalizedStringUtil.getString(context, StringIds.only_check_x_msg, user.getDisplayName());
                    }
                }
            } else {
                String gName = group.getNickName();
                if (gName.length() > 10) {
                    new StringBuilder().append(gName.substring(0, 10)).append("...");
                }
            }
        }
    }

    void setPlainBackground() {
        chatBackgroundView.setBackgroundColor(getResources().getColor(ColorRes2.chat_bg));
    }

    protected void setOnlyWatchSomebody(String userJid) {
        ((GroupChatRecordPresenter) chatPresenter).setOnlyWatchSomebody(userJid);
    }

    private void notifyListChanged() {
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Left empty on purpose in practice: the title is set by inflateTitle and by the broadcast
     * receiver instead.
     */
    @Override
    protected void setTitleName(String title) {
    }

    /**
     * The member count is shown only when the user is owner or manager, or the server allows
     * public counts, and the view is not read-only. Example: a plain member with public counts off
     * sees no count. The subtitle always shows the connection status.
     */
    @Override
    protected void refreshTitleBar() {
        boolean readOnly = readOnlyTag != null;
        boolean hideCount = !((this.isOwnerOrManager() || AppConfigManager.getInstance().isPublicDisplayMucroomCount()) && !readOnly);
        subTitleView.setVisibility(View.VISIBLE);
        if (hideCount) {
            memberCountView.setVisibility(View.GONE);
        } else {
            memberCountView.setVisibility(View.VISIBLE);
            memberCountView.setText("" + group.getMemberMap().size());
        }
        subTitleView.setText(updateConnectionStatus(LocalizedStringUtil.getString(context, StringIds.chat_set_6)));
    }

    /**
     * Supplies the bitmap to draw the watermark on: the current background bitmap when it is a
     * BitmapDrawable, otherwise a new ARGB_4444 bitmap the size of the background view. It emits
     * exactly one item and completes.
     */
    private void renderBackground(ObservableEmitter<Bitmap> emitter) throws Exception {
        Drawable dw = chatBackgroundView.getBackground();
        if (dw instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) dw).getBitmap();
            emitter.onNext(bitmap);
        } else {
            emitter.onNext(Bitmap.createBitmap(chatBackgroundView.getWidth(), chatBackgroundView.getHeight(), Bitmap.Config.ARGB_4444));
        }
        emitter.onComplete();
    }

    /**
     * Builds the watermark text from the member's watermark name in this group, falling back to
     * the user's own profile, plus the phone's last four digits. Drawing is posted to the
     * background view so its size is known.
     */
    void drawWatermarkText() {
        String userName = AppConfigManager.getInstance().getUsername();
        GroupUser user = this.group.getMemberByName(userName);
        String displayName = "";
        String mobile = "";
        if (user != null) {
            displayName = DisplayNameHelper.getWatermarkName(user);
            mobile = user.getUser().getPhone();
        } else {
            User me = UserManager.getInstance().getUserMe();
            if (me != null) {
                mobile = me.getPhone();
                displayName = DisplayNameHelper.getWatermarkName(me);
            }
        }
        // Math.max keeps a short phone whole: "12345678" gives "5678", and "12" stays "12".
        // Example result: "Ann - 5678".
        String watermarkText = displayName + " - " + mobile.substring(Math.max(mobile.length() - 4, 0));
        chatBackgroundView.post(() -> drawWatermark(watermarkText));
    }

    /**
     * Fills the bitmap with the chat background color on the main thread and then sets a
     * ChatBackgroundDrawable that combines the bitmap with the text.
     */
    private void drawWatermark(String watermarkText) {
        Observable.<Bitmap>create(this::renderBackground)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Bitmap>() {
                    @Override
                    public void onNext(Bitmap bitmap) {
                        Canvas canvas = new Canvas(bitmap);
                        int color = getResources().getColor(ColorRes2.chat_bg);
                        canvas.drawColor(color);
                        ChatBackgroundDrawable drawable = new ChatBackgroundDrawable(GroupChatActivity.this, bitmap, watermarkText);
                        chatBackgroundView.setBackground(drawable);
                    }

                });
    }

    /**
     * Every menuId shows the same destroy confirmation; confirming calls onDestroyGroupConfirm.
     */
    @Override
    protected void handleMenuAction(int menuId) {
        View.OnClickListener clickListener = v -> onDestroyGroupConfirm(v);
        getIBaseActivity().showTIPAlertDialogReverseColor(LocalizedStringUtil.getString(context, StringIds.dialog_group_destroy_alert),
                null, clickListener);
    }

    @Override
    protected void handleMessageAction(ChatMessage msg) {
        playAudioMessage(msg, true);
    }

    /**
     * Dispatches a long-press menu choice by its op type. -1 does nothing; otherwise the popup
     * closes, then the base class's common items get the first chance, and the remaining types are
     * matched here. Types 7 and 19 fall to the final branch, which destroys or withdraws the
     * message.
     */
    @Override
    protected void handleLongClickMenuItem(ChatMessage message, MsgLongClickMenuItem item, View view) {
        int opType = item.getmOpType();
        Log.i(TAG, "getmOpType is " + opType);
        if (opType == -1) {
            return;
        }
        PopupWindow popup = longClickPopup;
        if (popup != null) {
            popup.dismiss();
        }
        if (handleCommonMenuItem(opType)) {
            return;
        }
        String displayName = "";
        // Type 0 replies, then scrolls to the bottom, fills the reply bar with the sender's
        // display name and opens the keyboard.
        if (opType == 0) {
            // Reply is blocked for plain members of only-owner-voice groups, because they could
            // not send the reply anyway.
            if (group.isOnlyOwnerVoice() && !group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())) {
                Log.i(TAG, "reply msg,but only owner voice");
                return;
            }
            chatPresenter.jumpToMessageListBottom();
            if (group.getMemberByJID(message.getFrom()) != null) {
                GroupUser member = group.getMemberByJID(message.getFrom());
                if (member != null) {
                    displayName = member.getDisplayName();
                }
            }
            replyMessage(message, displayName, false);
            inputEditText.requestFocus();
            inputMethodManager.showSoftInput(inputEditText, 0);
        } else if (21 == opType) {
            if (group.isOnlyOwnerVoice() && !group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())) {
                Log.i(TAG, "reply msg,but only owner voice");
                return;
            }
            chatPresenter.jumpToMessageListBottom();
            if (group.getMemberByJID(message.getFrom()) != null) {
                GroupUser member = group.getMemberByJID(message.getFrom());
                if (member != null) {
                    displayName = member.getDisplayName();
                }
            }
            // Type 21 follows the same path as type 0 but passes true to replyMessage and does not
            // open the keyboard.
            replyMessage(message, displayName, true);
        } else if (2 == opType) {
            copyText(message.getContent());
        } else if (5 == opType) {
            forwardMessage(message, view.getTag());
        } else if (6 == opType) {
            // An aggregated item, which stands for more than one message, is deleted as a group.
            if (item.aggregate > 1) {
                deleteAggregatedMessages(message);
            } else {
                deleteMessage(message);
            }
        } else if (7 != opType && 19 != opType) {
            if (20 == opType) {
                // Type 20 shows the unique id, the storage value and the attachment dump in a
                // dialog.
                String attachInfo = message.getAttachment() != null ? message.getAttachment().dumps(true) : "";
                getIBaseActivity().showAlertDialog(message.getUniqueId() + " " + message.getMsgStorage() + attachInfo,
                        v -> onDebugInfoDismiss(v));
            } else if (1 == opType) {
                Log.i(TAG, "translate general msg to attention msg");
                // The direction is chosen by the menu label: if it reads as the cancel-attention
                // text, isSpecial is true.
                modifyAttention((ChatMessage) view.getTag(),
                        item.getContent().equals(LocalizedStringUtil.getString(context, StringIds.cancel_atten_msg)));
            } else if (8 == opType) {
                Log.i(TAG, "only sb  msg");
                sessionName = message.getFrom();
                specialAttentionState = "spec_attn_off";
                refreshMessages();
            } else if (9 == opType) {
                Log.i(TAG, "special attention");
                if (LocalizedStringUtil.getString(context, StringIds.add_attention_list).equals(item.getContent())) {
                    // The member name is the part of the sender JID before '@', e.g. "u1@server"
                    // gives "u1". The label decides whether to add or cancel.
                    GroupManager.getInstance().addGroupMemebrIntoSpecialAttentionList(group, message.getFrom().split("@")[0],
                            "GroupChatActivity");
                } else if (LocalizedStringUtil.getString(context, StringIds.cancel_attention_list).equals(item.getContent())) {
                    GroupManager.getInstance().cancelGroupMemebrIntoSpecialAttentionList(group, message.getFrom().split("@")[0],
                            "GroupChatActivity");
                }
            } else if (10 == opType) {
                Log.i(TAG, "save as");
                if (!chatPresenter.beforeOpCheckMessageAttach(message, true)) {
                    return;
                }
                // Saves right away if write permission is held. Otherwise, if
                // handlePermissionDenied returns true, it requests media permissions on API 33 and
                // later, or the storage pair below that, and saves in onStoragePermissionResult
                // once they are granted.
                if (AkeyChatUtils.judgeThePermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    AkeyChatUtils.saveAsMsgAttachment(message);
                } else if (AkeyChatUtils.handlePermissionDenied(getIBaseActivity(),
                        LocalizedStringUtil.getString(context, StringIds.boxtalk_request_store, AKApplication.getAppName()),
                        "android.permission.WRITE_EXTERNAL_STORAGE", true)) {
                    RxPermissions rxPermissions = getIBaseActivity().getRxPermissions();
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                            ? rxPermissions.request("android.permission.READ_MEDIA_IMAGES",
                            "android.permission.READ_MEDIA_VIDEO")
                            : rxPermissions.request("android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE")).as(bindAutoDispose())
                            .subscribe(granted -> onStoragePermissionResult(message, granted));
                }
            } else if (11 == opType) {
                if (group != null) {
                    // A member who is no longer in the group cannot be kicked. Picking one's own
                    // message opens the owner dialog instead of the member dialog.
                    String memberName = message.getFrom().split("@")[0];
                    GroupUser member = group.getMemberByName(memberName);
                    if (member == null) {
                        getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.not_in_group));
                        return;
                    }
                    if (AppConfigManager.getInstance().getUsername().equals(memberName)) {
                        AkeyChatUtils.showKickOwnerDialog(member, getIBaseActivity(), group.getName());
                    } else {
                        AkeyChatUtils.showKickMemberDialog(member, group, getIBaseActivity());
                    }
                }
            } else if (12 == opType) {
                // Type 12 needs a downloaded file and a listened-to audio before it posts the
                // MessageOperationEvent.
                if ("file".equals(message.getType()) && !"download".equals(message.getStatus())) {
                    getIBaseActivity().showToast(StringIds.first_download);
                    return;
                }
                if ("audio".equals(message.getType()) && "unread".equals(message.getReadStatus())) {
                    getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.first_listen));
                    return;
                }
                EventBus.getDefault().post(new MessageOperationEvent(this, message, group));
            } else if (14 == opType) {
                collectMessage(message, view.getTag());
            } else if (15 == opType) {
                String path = getQRCodeImagePath(message);
                if (path == null) {
                    Log.w(TAG, "check failed");
                }
                AkeyChatUtils.recogniseQRCode(path, getIBaseActivity(), this);
            } else if (16 == opType) {
                multiSelectMessage(message);
            } else if (17 == opType) {
                translateMessage(message);
            } else if (18 == opType) {
                // Adding an image as an emoticon passes four checks in order: the download limit,
                // an attachment, a non-empty size, and a parseable size no larger than
                // maxEmoticonSize. Any failure shows a toast and stops.
                if (AppConfigManager.getInstance().needLimitDownload()) {
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.limit_download_hint));
                    return;
                }
                if (message.getAttachment() == null) {
                    Log.d(TAG, "download img failed,img getAttachment is empty");
                    getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.emoticon_add_failed));
                    return;
                }
                if (TextUtils.isEmpty(message.getAttachment().getSize())) {
                    Log.d(TAG, "download img failed,img size is empty");
                    getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.emoticon_add_failed));
                    return;
                }
                try {
                    if (Long.parseLong(message.getAttachment().getSize()) > AppConstants.maxEmoticonSize) {
                        getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.emoticon_choose_out));
                        return;
                    }
                } catch (NumberFormatException e) {
                    getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.emoticon_add_failed));
                    e.printStackTrace();
                    Log.d(TAG, "download img failed,size is ilg");
                    return;
                }
                // just("") only triggers uploadEmoticon on the io scheduler. A false result or an
                // error shows the add-failed toast on the main thread.
                Observable.just("").observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).map(s -> uploadEmoticon(message, s))
                        .observeOn(AndroidSchedulers.mainThread()).as(bindAutoDispose()).subscribe(new ResultObserver<Boolean>() {
                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                Log.d(TAG, " failed " + e.getMessage());
                                getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.emoticon_add_failed));
                            }

                            @Override
                            public void onNext(Boolean success) {
                                if (!success) {
                                    getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.emoticon_add_failed));
                                }
                            }
                        });
            } else if (22 == opType) {
                quoteMessage(message, view);
            }
        } else {
            Log.d(TAG, "destroy,hide message id " + message.getUniqueId());
            // Age in milliseconds of the message against the corrected clock from DateUtils.
            // Withdrawing (type 19) is refused past 300000 ms, which is five minutes: a message
            // sent 6 minutes ago gives 360000 and only a toast. Type 7 has no time limit.
            long elapsed = DateUtils.getRightTime() - Long.parseLong(message.getTimestamp());
            if (19 == opType && elapsed > 300000L) {
                getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.five_withdraw_hint));
                return;
            }
            destroyMessage(message);
            // After a withdraw, a dialog offers to put the message's content back into the input
            // through onWithdrawReEdit.
            if (19 == opType) {
                getIBaseActivity().showAlertDialog(LocalizedStringUtil.getString(context, StringIds.withdraw_alart_content),
                        v -> onWithdrawReEdit(message, v));
            }
        }
    }

    /**
     * Draws the watermark when group watermarks are supported, and otherwise falls back to the
     * plain chat background color.
     */
    void updateWatermark() {
        if (AppConfigManager.getInstance().isSupportGroupWatermark()) {
            drawWatermarkText();
        } else
            setPlainBackground();
    }

    /**
     * The second argument to playAudioMessage is true only for unread audio.
     */
    private void onLeftAudioClick(View v) {
        ChatMessage msg = (ChatMessage) v.getTag();
        playAudioMessage(msg, "unread".equals(msg.getReadStatus()));
    }


    /**
     * Left avatars carry their User under User.userKeyHash. When member info is forbidden and the
     * user is neither owner nor manager, a logged-out non-member gets a toast; anyone else is
     * queried as a stranger and reported through a UserFlagState event, without opening their
     * profile. Otherwise members open their group profile and non-members are queried first.
     */
    private void onLeftAvatarClick(View v) {
        final User u = (User) v.getTag(User.userKeyHash);
        if (u == null) {
            Log.w(TAG, "user is null some error happened");
            return;
        }

        if (group.isForbiddenCheckMemInfo() && !group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())) {
            Log.w(TAG, "is not owner or manager and forbidden check member info");
            // A non-member already marked "logout" gets a toast without a server query.
            if (!group.isMemberInGroup(u.getName()) && "logout".equals(u.getUserStatus())) {
                Log.w(TAG, "status is logout");
                getIBaseActivity().showToast(StringIds.the_account_was_logout);
                return;
            }
            List<String> queryArray = new ArrayList<>();
            queryArray.add(u.getName());
            UserManager.getInstance().queryStrangerUser(queryArray)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(bindAutoDispose())
                    .subscribe(new ResultObserver<List<User>>() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            Log.e(TAG, "queryStrangerUser failed user name u.getName()");
                        }

                        @Override
                        public void onNext(List<User> users) {
                            if (users.isEmpty()) {
                                getIBaseActivity().showToast(StringIds.the_account_was_logout);
                            } else {
                                Log.i(TAG, "queryStrangerUser success user name u.getName()");
                                UserManager.getInstance().addOrUpdateStrangerInRamAndDB(users.get(0));
                                // The event is posted with visible false after the stranger is
                                // stored in memory and in the database.
                                UserFlagState mEvent = new UserFlagState(false, users.get(0));
                                mEvent.visible = false;//不用跳转
                                EventBus.getDefault().post(mEvent);
                            }
                        }
                    });
            return;
        }
        if (group.isMemberInGroup(u.getName())) {
            AkeyChatUtils.startUserInfoActivity(GroupChatActivity.this, u.getJID(),
                    1, group.getSimpleName());
        } else {
            // A non-member already known as logged out gets a toast. Otherwise a progress dialog
            // covers the query, and an empty result marks the user logged out through
            // checkStrangerStatus.
            if ("logout".equals(u.getUserStatus())) {
                Log.w(TAG, "status is logout");
                getIBaseActivity().showToast(StringIds.the_account_was_logout);
            } else {
                List<String> request = new ArrayList<>();
                request.add(u.getName());

                getIBaseActivity().showPGDialog(StringIds.please_wait);
                UserManager.getInstance().queryStrangerUser(request)
                        .subscribeOn(Schedulers.io())
                        .map(us -> checkStrangerStatus(u, us))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResultObserver<List<User>>() {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                getIBaseActivity().dismissPGDialog();
                                Log.w(TAG, "query user error:" + u.getName());
                            }

                            @Override
                            public void onNext(List<User> users) {
                                getIBaseActivity().dismissPGDialog();
                                if (users.isEmpty()) {
                                    getIBaseActivity().showToast(StringIds.the_account_was_logout);
                                } else {
                                    AkeyChatUtils.startUserInfoActivity(GroupChatActivity.this, u.getJID());
                                }
                            }
                        });
            }
        }
    }

    /**
     * Runs on the io scheduler. An empty query result marks the tapped user "logout" and stores
     * that, so the next tap stops at the logout check without querying. The list passes through
     * unchanged.
     */
    private static List<User> checkStrangerStatus(User u, List<User> us) throws Exception {
        if (us.isEmpty()) {
            u.setUserStatus("logout");
            UserManager.getInstance().addOneStrangerOrUpdateInDB(u);
        }
        return us;
    }

    /**
     * Runs on the io scheduler and returns whether an upload was started. The user's own sent
     * image is uploaded from its local file when that exists. Otherwise the image is downloaded
     * and the resulting path used; a download failure or an empty path returns FALSE.
     */
    private static Boolean uploadEmoticon(ChatMessage message, String ignored) throws Exception {
        if (message.getDir().equals("send_message")) {
            String srcUri = message.getAttachment().getSrcUri();
            if (FileUtil.isFileExist(srcUri)) {
                Log.d(TAG, "add local ,img is exist");
                EmoticonManager.Companion.getInstance().upLoadToServer(srcUri);
                return Boolean.TRUE;
            }
            Log.d(TAG, "add local ,img is not exist");
        }
        if (FileUtil.downloadImageSource(message)) {
            String imgPath = FileUtil.getImgPath(message);
            if (TextUtils.isEmpty(imgPath)) {
                Log.d(TAG, "img path is empty");
                return Boolean.FALSE;
            }
            Log.d(TAG, "start add emoticon ");
            // Removes the 5-character ".encr" suffix, e.g. "a.jpg.encr" becomes "a.jpg". If that
            // file does not exist, the attachment's source URI is used instead.
            if (imgPath.endsWith(".encr")) {
                imgPath = imgPath.substring(0, imgPath.length() - 5);
            }
            if (!FileUtil.isFileExist(imgPath) && message.getAttachment() != null) {
                imgPath = message.getAttachment().getSrcUri();
                Log.d(TAG, "lwx new path is " + imgPath);
            }
            EmoticonManager.Companion.getInstance().upLoadToServer(imgPath);
            return Boolean.TRUE;
        }
        Log.d(TAG, "download img failed");
        return Boolean.FALSE;
    }

    private void onWithdrawReEdit(ChatMessage message, View view) {
        getIBaseActivity().dismissAlertDialog();
        reEditMessage(message.getContent());
    }

    private void onDebugInfoDismiss(View view) {
        getIBaseActivity().dismissAlertDialog();
    }

    private static void onStoragePermissionResult(ChatMessage message, Boolean granted) throws Exception {
        if (granted) {
            AkeyChatUtils.saveAsMsgAttachment(message);
        }
    }

    private void onAlertKnowClick(View view) {
        getIBaseActivity().dismissAlertDialog();
    }

    private void onLeftBurnClick(View v) {
        ChatMessage msg = (ChatMessage) v.getTag();
        handleLeftBurnClick(msg);

    }

    /**
     * Returns GroupManager.isAllowGalneZa for this group and the current username.
     */
    @Override
    protected boolean isGroupChat() {
        return GroupManager.getInstance().isAllowGalneZa(getWith(), AppConfigManager.getInstance().getUsername());
    }

    /**
     * Toggles a message's attention flag through GroupManager and shows a cancelable progress
     * dialog while it runs. A null observable means nothing is sent and no dialog appears.
     */
    private void modifyAttention(ChatMessage message, boolean isSpecial) {
        Observable<Integer> modifyObservable = GroupManager.getInstance().modifyAttentionMsg(message, isSpecial);
        if (modifyObservable == null) {
            Log.w(TAG, "obs is null do not continue");
            return;
        }
        getIBaseActivity().showPGDialog(null, LocalizedStringUtil.getString(context, StringIds.please_wait), true);
        modifyObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Integer>() {
                    @Override
                    public void onComplete() {
                        getIBaseActivity().dismissAlertDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        getIBaseActivity().dismissPGDialog();
                        super.onError(e);
                    }

                    @Override
                    public void onNext(Integer integer) {
                        getIBaseActivity().dismissPGDialog();
                    }
                });
    }

    /**
     * Receipt details open only while the message is unread and not being destroyed, and they are
     * throttled by the shared 1000 ms lastClickTime.
     */
    private void onReceiptClick(View v) {
        ChatMessage msg = (ChatMessage) v.getTag();
        if (canWithdrawOrBurn(msg)) {
            Intent intent = new Intent(context, GroupReceiptDetailsActivity.class);
            MessageManager.addOneMsgIntoTmp(msg);
            intent.putExtra("message.im.key", msg.getUniqueId());
            intent.putExtra("aim_group", getWith());
            if (System.currentTimeMillis() - lastClickTime > 1000L) {
                lastClickTime = System.currentTimeMillis();
                startActivity(intent);
            }

        }
    }


    /**
     * 长按头像的监听器
     * 添加消息到@列表
     */
    View.OnLongClickListener avatarLongClickListener = v -> onAvatarLongClick(v);


    /**
     * Long-pressing an avatar adds that member as an @ chip. It always returns true so the press
     * is consumed, including when the group's voice mode forbids mentions. The result of
     * insertAtMention is not checked.
     */
    private boolean onAvatarLongClick(View view) {
        if (group.isOnlyAudio()) {
            Log.w(TAG, "had only audio,what do you at?");
            return true;
        }
        if (group.isOnlyOwnerVoice() && !group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())) {
            Log.w(TAG, "had only owner voice,what do you at?");
            return true;
        }
        // Uses the same tag key as the right-avatar click to find the User.
        User user = (User) view.getTag(AVATAR_USER_TAG_KEY);
        insertAtMention(user.getJID(), user);
        return true;
    }

    /**
     * Decides whether a message may be multi-selected, checking in this order: a missing group or
     * message is never selectable; owners and managers can select anything; a forbidden blackboard
     * or only-owner-voice allows nothing; only-audio allows audio; otherwise only one's own
     * messages, judged by the sender JID's prefix before '@'.
     */
    @Override
    protected boolean isMessageSelectable(ChatMessage cmessage) {
        if (group == null || cmessage == null) return false;
        String username = AppConfigManager.getInstance().getUsername();
        if (group.isOwnerOrManager(username)) return true;
        if (group.isForbiddenBlackBoard()) return false;
        if (group.isOnlyOwnerVoice())
            return false;
        if (group.isOnlyAudio()) {
            return "audio".equals(cmessage.getType());
        } else {
            String from = cmessage.getFrom();
            String userName = from.split("@")[0];
            return userName.equals(username);
        }
    }

    @Override
    protected void refreshMessageList2() {
        refreshMode();
    }

    /**
     * The base class binds the adapter first, and then the group-specific listeners are installed
     * on it.
     */
    @Override
    public void bindListViewAdapter(MessageListAdapter adapter) {
        super.bindListViewAdapter(adapter);
        bindAdapterListeners(adapter);
    }

    /**
     * Restyles the title bar for security or normal mode. The normal-mode branch also recomputes
     * the input mode, stops recording for non-managers and resets any selection title. Both
     * branches end by refreshing the security and key icons.
     */
    @Override
    protected void refreshMessageList2Internal() {
        if (group == null) {
            Log.w(TAG, "sorry group is null do not update view");
            return;
        }
        updateOwnerVisibility();
        updateAttentionIcon();
        Log.w(TAG, "group is security:" + group.isSecurity() + ",app sec:" + AKeyManager.isSecurity());
        // The back icon is bounded to 25 by 23 dp, converted to pixels once for both branches.
        int width = DensityUtils.dipToPx(this, 25.0F);
        int height = DensityUtils.dipToPx(this, 23.0F);
        if (AKeyManager.isSecurity()) {
            //sec title view
            bodyView.setBackgroundColor(getResources().getColor(ColorRes2.bonchat_chat_title_color));
            backButton.setBackgroundResource(DrawableRes2.bonchat_title_btn_selector);
            //reset bounds for back button
            Drawable backDrawable = ContextCompat.getDrawable(this, DrawableRes2.btn_title_back_selector);
            backDrawable.setBounds(0, 0, width, height);
            // The relative setter puts the icon at the start edge, which is the right side in
            // right-to-left layouts. The normal-mode branch below uses the absolute left position.
            backButton.setCompoundDrawablesRelative(backDrawable, null, null, null);
            mGroupName.setTextColor(ContextCompat.getColor(this, ColorRes2.sec_title_txt_color));
            refreshTitleBar();
            moreButton.setImageResource(DrawableRes2.group_more);
            securityView.setVisibility(View.VISIBLE);
            attentionImageView.setBackgroundResource(DrawableRes2.bonchat_title_btn_selector);
            moreButton.setBackgroundResource(DrawableRes2.bonchat_title_btn_selector);
        } else {
            //unsec title view
            bodyView.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            backButton.setBackgroundResource(DrawableRes2.unsec_title_selector);
            Drawable backDrawable = ContextCompat.getDrawable(this, DrawableRes2.ic_back_white);
            backDrawable.setBounds(0, 0, width, height);
            backButton.setCompoundDrawables(backDrawable, null, null, null);
            mGroupName.setTextColor(ContextCompat.getColor(this, ColorRes2.unsec_title_txt_color));
            subTitleView.setTextColor(ContextCompat.getColor(this, ColorRes2.unsec_title_txt_color));
            moreButton.setImageResource(DrawableRes2.group_more);
            securityView.setVisibility(View.GONE);
            attentionImageView.setBackgroundResource(DrawableRes2.unsec_title_selector);
            moreButton.setBackgroundResource(DrawableRes2.unsec_title_selector);
            boolean isOwnerOrMgr = group.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
            boolean isOwner = group.isOwner(AppConfigManager.getInstance().getUsername());
            int modeflag = computeInputMode();
            // Non-managers have any running recording stopped without sending before the bar
            // changes. Exceptions are only printed, so the bar still refreshes.
            if (!isOwnerOrMgr) {
                try {
                    stopRecordAndSend(false, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            inputPanel.refreshInputBar(modeflag, isOwnerOrMgr, isOwner);
            cancelSelectOrResetTitle();
        }
        refreshSecurityIcon();
        updateAKeyIcon();
    }


    /**
     * A secret chat here means the group forbids burn messages and the user is neither owner nor
     * manager.
     */
    @Override
    protected boolean isSecretChat() {
        return group != null && group.isForbiddenBurn() && !group.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
    }

    /**
     * Handles picker results. On OK the face, voice and "more" panels close first. Request 23
     * replaces the typed '@' with chips for each picked member; request 20 goes to
     * handleSelectUsers. A cancelled request 23 only re-arms the '@' trigger.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            inputPanel.hideFaceView();
            inputPanel.hideVoiceView();
            inputPanel.hideAddMoreView();
            ChatMessage replyChat = null;
            if (replyView.getTag() != null) {
                replyChat = (ChatMessage) replyView.getTag();
            }

            switch (requestCode) {
                case 23: {
                    ArrayList<String> userNames = data.getStringArrayListExtra("aim_user_list");
                    if (userNames.size() == 0) {
                        Log.w(TAG, "select user count is 0");
                        return;
                    }
                    // offset starts where the typed '@' was. Example: "hi @" gives 4 − 1 = 3;
                    // "@Ann " is inserted at 3 and returns 5, so the next member goes in at 8.
                    int offset = deleteAtCharacter() - 1;
                    for (int i = 0; i < userNames.size(); i++) {
                        int atPos = insertAtText(userNames.get(i), false, null, true, false, offset);
                        // A negative return (unknown user or an over-long mention) stops the loop;
                        // the chips already inserted stay.
                        if (atPos < 0)
                            break;
                        offset += atPos;
                    }
                    atTriggered = false;
                }
                break;
                case 20: {
                    AkeyChatUtils.handleSelectUsers(getIBaseActivity(), data, selectUsersHandler);
                }
                break;
                default:
                    break;
            }
        } else if (requestCode == 23) {
            // Without this reset, the next '@' typed after cancelling the picker would not open it
            // again.
            atTriggered = false;
        }
    }

    /**
     * Delivered on a background thread. refreshMessageList hops to the UI thread before touching
     * the adapter.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(UserFlagState event) {
        if (group != null) {
            // Only changes to members of this group trigger a list refresh.
            GroupUser user = group.getMemberByName(event.user.getName());
            if (user != null)
                refreshMessageList();
        }
    }

    /**
     * Receipt changes alter only the row contents, so the whole list is redrawn without a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupReceiptEvent event) {
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Besides redrawing, the burn mode is reset.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageChangedEvent event) {
        chatAdapter.notifyDataSetChanged();
        this.resetBurnMode();
    }

    /**
     * Only a "success" result re-checks the input mode, and that call still returns early when no
     * flag changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ContactPair event) {
        if ("success".equals(event.first))
            refreshMode();
    }

    /**
     * Matches a confirmation of a consumed top message to the banner. The event's name is a
     * session id and its timestamp is compared with the banner message's sequence number. On a
     * match the @ message is re-checked, which pairs with the new-provider path in
     * consumeTopMessage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NamedTimestamp event) {
        if (event == null) {
            Log.w(TAG, "empty event");
            return;
        }
        String sessionId = event.name;
        long timestamp = event.timestamp;
        AKSessionBean akb = SessionManager.getInstance().getAKSessionBySessionId(sessionId);
        if (akb == null)//may be closed
        {
            Log.w(TAG, "akb is null do not handle it");
            return;
        }
        // This runs only while the banner's close button is visible and tagged with a ChatMessage.
        if (closeBlackboardView != null && closeBlackboardView.getVisibility() != View.GONE) {
            Object v = closeBlackboardView.getTag();
            if (!(v instanceof ChatMessage)) {
                return;
            }
            ChatMessage msg = (ChatMessage) v;
            if (msg.getWith().equals(akb.getWith()) && msg.getmSeqNO() == timestamp) {
                groupPresenter.checkAtMessage(Boolean.FALSE);
            }
        }
    }

    /**
     * Applies an attention flag change to a message in this chat, identified by its time. Events
     * for other chats are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NamedFlaggedValue event) {
        if (event == null) {
            Log.w(TAG, "empty event");
            return;
        }
        String with = event.name;
        long timestamp = event.time;
        boolean flag = event.flag;

        if (!getWith().equals(with)) {
            Log.w(TAG, "akb is null do not handle it");
            return;
        }
        groupPresenter.modifyAttentionMsg(timestamp, with, flag);
    }


    /**
     * Each cleanup step sits inside try, and super.onDestroy runs in finally. unregisterReceiver
     * throws IllegalArgumentException for a receiver that was never registered, and the catch
     * keeps that from skipping the rest.
     */
    @Override
    public void onDestroy() {
        try {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            if (inputMethodManager != null) {
                Log.d(TAG, "hide soft input in mimm is not null");
                inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
            destroyed = true;
            unregisterReceiver(groupChangeReceiver);
            if (atMessageObserver != null) {
                atMessageObserver.dispose();
                atMessageObserver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.onDestroy();
        }


    }

    /**
     * Any exception during setup is logged and the screen closes instead of showing a half-built
     * chat.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(LayoutRes2.chat);
            init();
        } catch (Exception e) {
            Log.i(TAG, "GroupChatActivity onCreate");
            AkeyChatUtils.logException(e);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventTypeHolder event) {
        if (null == group || event == null)
            return;
        int eventType = event.getmEventType();
        // Event types 1, 2 and 3 for this group close the screen; other types or other groups are
        // ignored.
        if ((group.getSimpleName().equals(event.getmGroupSimpleName())) && (1 == eventType || 3 == eventType || 2 == eventType)) {
            Log.w(TAG, "be kicked or exit it finish activity");
            finish();
        }

    }


    /**
     * The hardware back key clears a member filter first, reloading and pushing up the record
     * through the presenter, then turns off special attention. Only after both does the default
     * back handling run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isWatchingSomebody()) {
            sessionName = null;
            setOnlyWatchSomebody(null);
            updateTitleName();
            chatPresenter.loadMessageFromDatabase(true);
            chatPresenter.pushUpChatRecord();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && TextUtils.equals("spec_attn_on", specialAttentionState)) {
            specialAttentionState = "spec_attn_off";
            refreshMessages();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Releases what onResume took: the audio mode, proximity sensor, player, audio state and
     * recording. It also clears the current chat user and saves the draft.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }

        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }

        if (isAudioPlaying) {
            isAudioPlaying = false;
        }
        updateAKeyIcon();
        if (chatAdapter != null) {
            if (!TextUtils.isEmpty(chatAdapter.getClickAudioMessageId())) {
                resetAudioState();
            }
        }
        // A recording whose finger is still down is stopped with true as the second argument, and
        // the touch state is reset; otherwise it is stopped with false.
        try {
            if (audioRecorder.isTouchDown()) {
                stopRecordAndSend(false, true);
                audioRecorder.setTouchDown(false);
            } else {
                stopRecordAndSend(false, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        AKApplication.setsCurrentChatUser(null);


        //保存 临时保存输入框信息
        CharSequence s = inputEditText.getText();
        // Non-blank input is saved with its burn mode and @ users for this chat. Blank input
        // deletes any saved draft or saved @ users, so a cleared input does not come back.
        if (!s.toString().trim().isEmpty()) {
            TempSaveMessage.getInstance().saveMessage(getWith(), s, burnMode, atUserList, true);
        } else if (s.toString().trim().isEmpty() && TempSaveMessage.getInstance().getTempSaveMapList().containsKey(getWith())) {
            TempSaveMessage.getInstance().removeList(getWith());
        } else if (s.toString().trim().isEmpty() && TempSaveMessage.getInstance().getTempSaveForAtMessageUserList().containsKey(getWith())) {
            TempSaveMessage.getInstance().removeList(getWith());
        }
    }

    /**
     * Finishes when the group is missing or no longer exists. Otherwise it auto-signs when sign-in
     * is open and automatic, registers the group receiver, refreshes mode, owner icon, title and
     * key icon, marks this chat as current, starts the proximity sensor and redraws the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean groupKicked = group != null && !GroupManager.getInstance().groupExists(group.getName());
        if (group == null || groupKicked) {
            finish();
            Log.w(TAG, "group is null?" + (group == null) + ",group doesn't exist:" + groupKicked);
            return;
        }
        boolean pub = group.isPublicOfSign();
        Log.d(TAG, "mGroup changed :" + pub);
        if (group.isAutoOfSign() && group.isOpenOfSign())
            groupPresenter.autoSign();

        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.refreshGroupInfoAction);
        AkeyChatUtils.registerNewReceiver(this, groupChangeReceiver, filter);
        refreshMode();
        updateOwnerVisibility();
        updateTitleName();
        updateAKeyIcon();

        // onPause sets this back to null, so it names the chat only while the screen is in the
        // foreground.
        AKApplication.setsCurrentChatUser(group.getName());

        sensorManager.registerListener(this, proximitySensor,
                SensorManager.SENSOR_DELAY_NORMAL);

        refreshMessageList();
        initChatView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (inputMethodManager != null && inputEditText != null) {
            inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Rebuilds the input bar only when isModeChanged reports a difference. It caches the new flags
     * first, stops recording for non-managers, and pushes the mode bits and roles to the input
     * panel. Example: when the owner turns on only-audio, the cached false differs from true and
     * the bar refreshes; a repeated event then returns early.
     */
    public void refreshMode() {
        Log.d(TAG, "refresh banned :" + group.isOnlyOwnerVoice() + " audio :" + group.isOnlyAudio() + ",group name is " + group.getName());
        if (!isModeChanged()) {
            Log.w(TAG, "mode is not changed");
            return;
        }
        lastOnlyOwnerVoice = group.isOnlyOwnerVoice();
        lastOnlyAudio = group.isOnlyAudio();
        lastBanMe = group.isMemberBanSpeak(AppConfigManager.getInstance().getUsername());

        Log.i(TAG, "status_banned is " + lastOnlyOwnerVoice + ",status_audio is " + lastOnlyAudio + ",statusBanMe is " + lastBanMe);
        int modeflag = computeInputMode();
        boolean isOwnerOrMgr = group.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
        boolean isOwner = group.isOwner(AppConfigManager.getInstance().getUsername());
        if (!isOwnerOrMgr) {
            try {
                stopRecordAndSend(false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        inputPanel.refreshInputBar(modeflag, isOwnerOrMgr, isOwner);
        // sendingFlag is updated last, so the next isModeChanged compares against the state just
        // applied.
        this.sendingFlag = AppConfigManager.getInstance().isOffServerModel();
    }

    @Override
    public void refreshServerBan() {
        refreshMode();
    }

    @Override
    public void refreshTitle() {
        if (readOnlyTag != null) {
            return;
        }
        updateTitleName();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AddMemberResult event) {
        String hintConet = event.getmResultHintConet();
        String from = event.getComes();
        // Toasts are shown only for results raised from this screen, identified by TAG.
        if (hintConet != null && TAG.equals(from))
            getIBaseActivity().showToast(hintConet);
    }

    @Override
    public void showToast(int messageId) {
        getIBaseActivity().showToast(messageId);
    }

    @Override
    public void showPGDialog(String title, String message) {
        getIBaseActivity().showPGDialog(title, message);
    }

    @Override
    public void dismissPGDialog() {
        getIBaseActivity().dismissPGDialog();
    }

    @Override
    public boolean isBlackBord() {
        return "attention".equals(attentionState);
    }

    /**
     * Redraws only the one row at position after its attention flag changes.
     */
    @Override
    public void updateUIAttentionAfterModifiedIt(int position) {
        chatAdapter.notifyItemRangeChanged(position, 1);
    }

    /**
     * Closes the reply bar when the reported message is the one being replied to.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageWrapper messageWrapper) {
        if (messageWrapper.message == null) return;
        if (replyView.getTag() != null) {
            ChatMessage msg = (ChatMessage) replyView.getTag();
            if (messageWrapper.message.getUniqueId().equals(msg.getUniqueId())) {
                /**
                 * 用户取消对某条信息的引用回复
                 */
                setReplyVisible(false, null);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SessionRemovedEvent event) {
        String with = event.with;
        // Acts only when this chat's session is actually gone. With refresh set, the presenter
        // reloads; otherwise the screen closes.
        if (getWith().equals(with) && SessionManager.getInstance().getAKSession(getWith()) == null) {
            if (event.refresh) {
                ChatMessageController controller = chatPresenter;
                if (controller != null) {
                    controller.handleRefreshEvent(new ChatMessageFlags(null, false));
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Removal of the current user from this group closes the screen. Removal of anyone else only
     * redraws the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MemberRemovedEvent event) {
        String name = event.getmName();
        String groupSimpleName = event.getmGroupSimpleName();
        if (group != null && name != null && groupSimpleName != null && groupSimpleName.equals(group.getSimpleName())) {
            if (AppConfigManager.getInstance().getUsername().equals(name)) {
                Log.w(TAG, "kicked me finish current chat activity");
                finish();
            } else {
                notifyDataChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MucChangedEvent event) {
        refreshOperationMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupForbiddenCheckMemberInfoEvent event) {
        refreshOperationMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SignStatusEvent event) {
        reloadGroup();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupHolder event) {
        // Reference equality: only an event carrying this exact group object updates the
        // watermark.
        if (group == event.getG()) {
            updateWatermarkSetup();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        if (TAG.equals(event.getComes()) && event.hint != null) {
            getIBaseActivity().showToast(event.hint);
        }
        // After a successful change, special attention mode turns off if the attention list is now
        // empty. The member filter is cleared and messages reload.
        if ("success".equals(event.result) && "spec_attn_on".equals(specialAttentionState)) {
            JSONArray attentionList = group.getmAttentionList();
            if (attentionList == null || attentionList.size() == 0) {
                specialAttentionState = "spec_attn_off";
            }
            sessionName = null;
            refreshMessages();
        }
    }

    /**
     * The presenter handles the remote destroy first, and then the banner is hidden when the event
     * names this group.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SessionRemoteDestroyEvent event) {
        chatPresenter.handleSessionGalneZa(event);
        String simpleName = event.groupSimpleName;
        if (group != null && simpleName != null && group.getSimpleName().equals(simpleName)) {
            clearAtMessageHint();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupInfoChangedEvent event) {
        if (event.group != null) {
            if (group.getSimpleName().equals(event.group.getSimpleName()) && "attention".equals(attentionState)) {
                refreshMode();
            }
        }
        // For an event about this group, the input bar and the group avatar are refreshed. The
        // watermark and title bar are refreshed for any event.
        if (event.group != null && group.getSimpleName().equals(event.group.getSimpleName())) {
            inputPanel.refreshInputBar(computeInputMode(), group.isOwnerOrManager(AppConfigManager.getInstance().getUsername()),
                    group.isOwner(AppConfigManager.getInstance().getUsername()));
            GlideImageManager.getInstance().displayGroupAvatar(group, groupAvatarView);
        }
        updateWatermarkSetup();
        refreshTitleBar();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MemberBanSpeakEvent event) {
        if (group != null && event != null && group.getSimpleName().equals(event.groupSimpleName)) {
            String username = AppConfigManager.getInstance().getUsername();
            // The mode is re-checked only when someone else changed the current user's own ban.
            // The group reloads in every case.
            if (!event.operator.equals(username) && event.target.equals(username)) {
                refreshMode();
            }
        }
        reloadGroup();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LabeledPair event) {
        if (group != null && group.getSimpleName().equals(event.label) && chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshBanSpeakEvent event) {
        Log.i(TAG, "receive RefreshBanSpeakEvent");
        refreshMode();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WatermarkChangedEvent event) {
        updateWatermark();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MemberCountChangedEvent event) {
        refreshTitleBar();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MucroomCountDisplayEvent event) {
        refreshTitleBar();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ComposedGroupAvatarEvent event) {
        if (event.getG() == group) {
            GlideImageManager.getInstance().displayGroupAvatar(group, groupAvatarView);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RemoveMessageEvent event) {
        ChatMessage chatMessage = event.getChatMessage();
        chatPresenter.removeMessage(chatMessage);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AlertDescriptionEvent event) {
        getIBaseActivity().showAlertDialog(event.getDes(), LocalizedStringUtil.getString(context, StringIds.know),
                v -> onAlertKnowClick(v), true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupInfoReloadEvent event) {
        reloadGroup();
    }

    @Override
    public String getDisplayName() {
        return group == null ? "" : group.getNickName();
    }

    /**
     * getName returns the group's simple name and getWith its full name; both return null when
     * there is no group.
     */
    @Override
    protected String getName() {
        if (group == null) {
            Log.e(TAG, "mGroup is null \uff01");
            return null;
        }
        return group.getSimpleName();
    }

    @Override
    protected String getWith() {
        if (group == null) {
            Log.e(TAG, "mGroup is null \uff01");
            return null;
        }
        return group.getName();
    }

    /**
     * The nickname is shortened through dealNameWithLimit with 30 before it goes into the title.
     */
    @Override
    public void inflateTitle() {
        if (group != null) {
            GlideImageManager.getInstance().displayGroupAvatar(group, groupAvatarView);
            String nickName = group.getNickName();
            mGroupName.setText(StringUtils2.dealNameWithLimit(nickName, 30));
        }
    }

    @Override
    public void showPGDialog(String title, String message, boolean cancelable) {
        getIBaseActivity().showPGDialog(title, message, cancelable);
    }

    /**
     * Fills the pinned banner for a message that mentions, replies to or flags the user. It builds
     * the sender line and the content text, shows the banner, and measures both after layout
     * through posted runnables. It then attaches click handlers and tags the close button with the
     * message. Read-only views and null messages show nothing.
     */
    @Override
    public void generateAtTextView(ChatMessage message) {
        //设置 at 文本
        if (readOnlyTag != null) return;
        if (null == message) {
            return;
        } else {
            StringBuilder hint = new StringBuilder();
            String somebody, content;
            hint.append(LocalizedStringUtil.getString(context, StringIds.left_rect_quote));
            String fromJid = message.getFrom();
            // The sender name comes from the group member's main name. For someone no longer in
            // the group it falls back to their user display name, and then to the "somebody" text.
            GroupUser gu = this.group.getMemberByJID(fromJid);
            if (gu == null) {
                Log.w(TAG, "user not in group:" + fromJid);
                User u = UserManager.getInstance().getUserInfoByJid(fromJid);
                somebody = u != null ? DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(u) : "";
                if (StringUtils2.isEmptyString(somebody))
                    somebody = LocalizedStringUtil.getString(context, StringIds.somebody);
                hint.append(somebody);
            } else {
                somebody = gu.getMainName();
                hint.append(somebody);
            }
            content = message.getContent();
            String contentType = message.getType();
            // Empty content is used as is; only non-empty content is turned into a per-type
            // summary.
            if (!StringUtils2.empty(content)) {
                // "replyMe" messages get the "referenced you" wording, with summaries for card,
                // article, web page and red packet messages. Tabs in any other content become
                // spaces.
                if ("replyMe".equals(message.getReplyInfo())) {
                    hint.append(LocalizedStringUtil.getString(context, StringIds.x_at_ref_you));
                    hint.append(LocalizedStringUtil.getString(context, StringIds.right_rect_quote));
                    if ("card".equals(contentType)) {
                        content = LocalizedStringUtil.getString(context, StringIds.you_recv_a_card_msg);
                    } else if ("articles".equals(contentType)) {
                        content = String.format(LocalizedStringUtil.getString(context, StringIds.atten_msg_article_hint),
                                message.getArticleTitle());
                    } else if ("webpage".equals(contentType)) {
                        Akeychat.AKWebShare share = message.getShareInfo();
                        content = String.format(LocalizedStringUtil.getString(context, StringIds.session_share_web_hint), share.getTitle());
                    } else if ("redpocket".equals(contentType)) {
                        content = LocalizedStringUtil.getString(context, StringIds.ref_get_red_packet);
                    } else {
                        content = content.replaceAll("\\t", " ");
                    }
                } else {
                    // Other messages read either as an attention message or as an @ of the user. A
                    // burn-after-read message shows a fixed notice instead of its content.
                    String attenStatus = message.getmAttention();
                    if ("attention".equals(attenStatus)) {
                        hint.append(" ");
                        hint.append(LocalizedStringUtil.getString(context, StringIds.send_a_attention_msg));
                        hint.append(LocalizedStringUtil.getString(context, StringIds.right_rect_quote));
                    } else {
                        hint.append(" @ " + LocalizedStringUtil.getString(context, StringIds.x_at_you) + LocalizedStringUtil.getString(context, StringIds.right_rect_quote));
                    }
                    if ("burn_after_read".equals(message.getDestroy())) {
                        content = LocalizedStringUtil.getString(context, StringIds.this_is_should_burn_msg);
                    } else if ("card".equals(contentType)) {
                        content = LocalizedStringUtil.getString(context, StringIds.get_a_card);
                    } else if ("articles".equals(contentType)) {
                        content = String.format(LocalizedStringUtil.getString(context, StringIds.atten_msg_article_hint),
                                message.getArticleTitle());
                    } else if ("webpage".equals(contentType)) {
                        Akeychat.AKWebShare share = message.getShareInfo();
                        content = String.format(LocalizedStringUtil.getString(context, StringIds.session_share_web_hint), share.getTitle());
                    } else {
                        content = content.replaceAll("\\t", " ");
                    }
                }
            }

            if (atScrollView == null) {
                atScrollView = (ScrollView) findViewById(ViewIds.scrollview_content);
            }
            blackboardLayout.setVisibility(View.VISIBLE);
            if (atSenderView == null)
                atSenderView = (TextView) findViewById(ViewIds.tv_msg_sender);

            // Balanced line breaking exists from API 23 on, so it is set only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                atSenderView.setBreakStrategy(Layout.BREAK_STRATEGY_BALANCED);
            }
            atSenderView.setText(hint.toString());
            //recompute and truncate exceed text
            String finalSomebody = somebody;
            // The sender line is trimmed after layout, because line counts exist only then.
            // finalSomebody gives the lambda an effectively final copy.
            atSenderView.post(() -> trimSenderHint(hint, finalSomebody));

            // contentSpannable keeps the full converted content, from which collapsedText is later
            // cut.
            contentSpannable = EmotionUtil.getExpressionString(AppContextHolder.get(), content, 0, 50);
            atContentView.setText(contentSpannable);
            atContentView.setMaxLines(2);

            // Measuring is posted, so it runs after trimSenderHint has set maxLines.
            atContentView.post(() -> measureBlackboardLines());
            atSenderView.setSelected(false);
            blackboardLayout.setOnClickListener(v -> onBlackboardClick(message, v));
            atSenderView.setOnClickListener(v -> onSenderHintClick(message, v));
            atContentView.setOnClickListener(v -> onBlackboardTextClick(message, v));
            // The close button's tag is read by onCloseBlackboardClick and by the NamedTimestamp
            // subscriber.
            findViewById(ViewIds.iv_close_blackboard).setTag(message);
        }
    }

    /**
     * When the sender line wraps past one line, part of it is replaced with "..." and maxLines
     * drops to 1, so the banner height stays about the same. Otherwise maxLines returns to 2.
     */
    private void trimSenderHint(StringBuilder hint, String somebody) {
        Layout layout = atSenderView.getLayout();
        int lineCount = atSenderView.getLineCount();
        Log.i(TAG, "check lint count:" + lineCount);
        if (lineCount > 1) {//trim exceed chars
            int overflowStart = atSenderView.getLayout().getLineEnd(1);
            // trimIndex is the end of the second line minus the length of the text around the
            // name. Example: a 40-character hint with a 20-character name and a second line ending
            // at 35 gives 15.
            int trimIndex = overflowStart - (hint.length() - somebody.length());
            if (somebody.length() > trimIndex && trimIndex > 3) {
                // Continuing that example, 20 > 15 > 3 holds, so characters 11 up to 19 of the
                // hint are replaced by "...".
                hint.replace(trimIndex - 3 - 1, somebody.length() - 1, "...");
                SpannableString spannableString = new SpannableString(hint.toString());
                atSenderView.setText(spannableString);
            }
            maxLines = 1;
        } else {
            maxLines = 2;//revert
        }
    }

    /**
     * Removes the line limit to count the real lines, builds collapsedText, and then collapses the
     * banner. Example: with maxLines 2 and the second line ending at 48, collapsedText is the
     * first 46 characters plus "...".
     */
    private void measureBlackboardLines() {
        atContentView.setMaxLines(Integer.MAX_VALUE);
        lineCount = atContentView.getLineCount();
        if (lineCount > maxLines) {
            int endIndex = atContentView.getLayout().getLineEnd(maxLines - 1);
            // The 2-character back-off makes room for the "..."; ends of 2 or less give an empty
            // prefix.
            collapsedText = contentSpannable.subSequence(0, endIndex > 2 ? endIndex - 2 : 0) + "...";
        } else {
            collapsedText = contentSpannable;
        }
        restoreInputCollapsed();
    }

    /**
     * Hides the banner. If the content view carries a message tag, the group @ notification for
     * that sender is cleared. In the new loading mode, the session's last top sync is cleared too.
     */
    @Override
    public void clearAtMessageHint() {
        Log.debug(TAG, "clearAtMessageHint");
        blackboardLayout.setVisibility(View.GONE);
        ChatMessage mesg = (ChatMessage) atContentView.getTag();
        if (mesg != null) {
            NoticeManager.getInstance().clearGroupAtMessageNotify(group.getName(), mesg.getFrom().split("@")[0]);
        }
        if (!AkeyChatUtils.useOldLoadMsg(chatMode))
            SessionManager.getInstance().clearSessionLastTopSync(getWith());
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Runs after a full sync. It closes the screen when the group is missing or no longer exists.
     * Otherwise the presenter handles the sync only while the list is at the bottom, so a user
     * reading older messages is not moved.
     */
    @Override
    protected void initData2() {
        if (null == group) {
            Log.w(TAG, "sync all finish mgroup is null finish group chat");
            finish();
        } else {
            if (!GroupManager.getInstance().isGroupExist(group.getSimpleName())) {
                Log.w(TAG, "group is not exist:" + group.getSimpleName() + ",finish g-c-a");
                finish();
                return;
            }
            Log.i(TAG, "handle all sync finish event in group-chat");
            if (isListAtBottom())
                chatPresenter.handleSyncAllFinishEvent();
        }
    }
}
