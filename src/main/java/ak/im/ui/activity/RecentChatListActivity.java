/*
 * Lets the user pick one recent conversation, or several, as the destination for forwarding
 * messages, sending an incoming file or share content, or choosing a card target; the purpose
 * string from the launch intent drives most branches. Recent sessions are loaded off the main
 * thread by loadRecentChats and filtered by purpose, chat type, contact or group membership,
 * security mode and the search keyword. The results land in chatHisList, which the list adapter
 * shares. A single-choice tap goes through checkAndTransmit, which may show read-only warnings,
 * and then transmitToTarget, which either forwards through MessageManager.newTransform or returns
 * the chosen target with setResult and finishes. Multi-select keeps its selection in UserManager's
 * selected user list, and the create-chat button hands off to UserListActivity, whose results come
 * back in onActivityResult.
 */
package ak.im.ui.activity;

import ak.im.module.AKSessionBean;
import ak.im.module.Attachment;
import ak.im.module.ChatHisBean;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.IMMessage;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.ForwardHelperKt;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.UserManager;
import ak.im.task.CreateGroupTask;
import im.ui.view.HorizontalListView;
import im.ui.view.RecentChatListAdapter;
import im.ui.view.SelectedUserAdapter;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.view.AKeyDialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.forward.GroupCreatedListener;
import app.forward.TransformCallback;

import event.ForwardFinishedEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import ak.im.schedule.Schedulers;

import com.jakewharton.rxbinding2.widget.RxTextView;

import kotlin.Unit;

import ak.im.listener2.AddressBookSelectListener;
import ak.im.listener2.UserSelectListener;

import observer.ResultObserver;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import app.user.DisplayNameHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Extends SwipeBackActivity, which supplies the context field and getIBaseActivity(), used
 * throughout for toasts, dialogs and closing the keyboard.
 */
public class RecentChatListActivity extends SwipeBackActivity {
    private static final String TAG = "RecentChatListActivity";
    private ListView recentChatListView;
    private RecentChatListAdapter chatAdapter;
    /**
     * Shared by reference with chatAdapter. After init it is only cleared and refilled, never
     * replaced, so notifyDataSetChanged always shows its current contents.
     */
    private List<ChatHisBean> chatHisList;
    //multi select mode
    boolean multiSelectMode = false;
    private HorizontalListView selectedUserList;
    private UserSelectListener userSelectListener;
    private SelectedUserAdapter selectedUserAdapter;
    private TextView createChatButton;
    /**
     * Set both by the Enter key (trimmed) and by the throttled text watcher (untrimmed).
     * loadRecentChats matches it against display names ignoring case, and a null or empty value
     * disables the filter.
     */
    String searchKeyword;
    /**
     * reloadChatList disposes the previous observer before creating a new one, so only the latest
     * load is being observed.
     */
    private ResultObserver<List<ChatHisBean>> chatHisObserver;
    /**
     * Taken from the intent's purpose extra, or from the intent MIME type when that extra is
     * empty. Values are compared as literal strings.
     */
    private String purpose;
    private Intent launchIntent;
    /**
     * Set only for an outside send, from EXTRA_STREAM and the intent type. Both are passed to
     * newTransform and to the send helpers in onActivityResult.
     */
    private Uri sharedFileUri;
    private String sharedFileType;
    @Nullable
    private ChatMessage forwardMessage;
    private View ensureBtnLayout;
    private TextView confirmButton;

    private AtomicInteger requestCounter = new AtomicInteger(0);
    private TextView chooseStyleView;
    private TextView titleBackView;

    //region onClick listener
    //on left back clicked
    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Reuses the launch intent object itself, retargeted to UserListActivity, so the original
     * extras go along and the extras added here stay on launchIntent. Each purpose gets its own
     * request code: onActivityResult handles 26, 27 and 30 specially and simply relays any other
     * code.
     */
    private void onCreateChatClicked(View button) {
        Intent intent = launchIntent;
        intent.setClass(context, UserListActivity.class);
        intent.putExtra("is_from_recent", true);
        intent.putExtra("is_choose_more", multiSelectMode);
        if ("select_a_target_send_card".equals(purpose)) {
            intent.putExtra("purpose", purpose);
            startActivityForResult(intent, 26);
        } else if (AkeyChatUtils.isOutsideSend(purpose)) {
            intent.putExtra("purpose", "outside_send");
            startActivityForResult(intent, 27);
        }
        //AK Share action
        else if ("com.cipherchat.bonchat.ak_share_action".equals(purpose)) {
            intent.putExtra("purpose", purpose);
            intent.putExtra("ak-data", getIntent().getStringExtra("ak-data"));
            startActivityForResult(intent, 30);
        }
        //send card select a receiver
        else if ("send_card_select_a_target".equals(purpose)) {
            intent.putExtra("purpose", "send_card_select_a_target");
            startActivityForResult(intent, 54);
        } else if ("dHJhbnNtaXQtYQ==".equals(purpose)) {
            intent.putExtra("purpose", purpose);
            intent.putExtra("a-m-k", (IMMessage.ArticleMsgInfo) getIntent().getParcelableExtra("a-m-k"));
            startActivityForResult(intent, 29);
        } else if ("dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose)) {
            intent.putExtra("purpose", purpose);
            intent.putExtra("message.im.key", getIntent().getStringExtra("message.im.key"));
            startActivityForResult(intent, 31);
        } else if ("dHJhbnNtaXRfbXNncw==".equals(purpose)) {
            intent.putExtra("purpose", purpose);
            startActivityForResult(intent, 19);
        } else {
            intent.putExtra("purpose", purpose);
            intent.putExtra("message.im.key", getIntent().getStringExtra("message.im.key"));
            startActivityForResult(intent, 31);
        }
    }

    /**
     * Returns false so the event is not consumed and normal EditText handling still runs. Only the
     * ACTION_DOWN of Enter triggers an immediate reload with the trimmed text.
     */
    private boolean onSearchKey(EditText searchEditText, View view, int i, KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (i == KeyEvent.KEYCODE_ENTER) {
                searchKeyword = searchEditText.getText().toString().trim();
                reloadChatList();
            }
        }
        return false;
    }

    private void onConfirmClicked(View v) {
        transmitWithList(v, null);
    }

    /**
     * Passes the tag stored on the tapped avatar back to userSelectListener with isFromAddressBook
     * false. The overridden callback then refreshes the selection strip.
     */
    private void onSelectedUserItemClicked(AdapterView<?> parent, View view, int position, long id) {
        Object tag = view.findViewById(ViewIds.avatar_img).getTag();
        userSelectListener.callback(tag, false);
    }

    /**
     * Branches on the mode being left, and the flag is flipped only afterwards. Leaving
     * multi-select hides the confirm bar and restores single choice. Entering it shows the bar,
     * relabels the create button, and makes the toggle show the other mode's label.
     */
    private void toggleMultiSelect(View clicked) {
        if (multiSelectMode) {
            this.chooseStyleView.setText(LocalizedStringUtil.getString(context, StringIds.multi_select));
            this.ensureBtnLayout.setVisibility(View.GONE);
            this.chatAdapter.setSingleChoose(true);
            this.createChatButton.setText(LocalizedStringUtil.getString(context, StringIds.create_new_chat));
        } else {
            this.createChatButton.setText(LocalizedStringUtil.getString(context, StringIds.more_contacts));
            this.chooseStyleView.setText(LocalizedStringUtil.getString(context, StringIds.vote_type_single));
            this.ensureBtnLayout.setVisibility(View.VISIBLE);
            this.chatAdapter.setSingleChoose(false);
        }
        multiSelectMode = !multiSelectMode;
        //clone an old list then set it
        List<ChatHisBean> chatHisBeans = new ArrayList<>(this.chatHisList);
        this.chatHisList.clear();
        this.chatHisList.addAll(chatHisBeans);
        this.chatAdapter.notifyDataSetChanged();
    }

    /**
     * Branches on the adapter's choice mode, not on multiSelectMode. In single-choice mode the
     * row's transform_view tag supplies the target name used in the warning texts.
     */
    private void onChatItemClicked(AdapterView<?> parent, View view, int position, long id) {
        ChatHisBean chatHisBean = this.chatHisList.get(position);
        if (!chatAdapter.isSingleChoose()) {
            if (this.chatAdapter.updateSelection(chatHisBean)) {
                //clone an old list then set it
                List<ChatHisBean> chatHisBeans = new ArrayList<>(this.chatHisList);
                this.chatHisList.clear();
                this.chatHisList.addAll(chatHisBeans);
                this.chatAdapter.notifyDataSetChanged();
                refreshSelectedUsers();
            } else if (selectedUserAdapter.getCount() >= 50) {
                getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.new_transform_1));
            }
        } else {
            // A feedback row opens the feedback session list instead of forwarding, but only when
            // the config allows dealing with feedback. The result returns under request code 27.
            if ("feedback".equals(chatHisBean.getChatType()) && AppConfigManager.getInstance().canDealFeedback()) {
                //enter feedback session list
                Intent intent = new Intent(this, FeedSessionListActivity.class);
                intent.putExtra("com.cipherchat.bonchat.ak_share_action", true);
                startActivityForResult(intent, 27);
            } else {
                checkAndTransmit(chatHisBean, (String) view.getTag(ViewIds.transform_view));
            }
        }
    }

    //endregion

    private void loadRecentChats(final ObservableEmitter<List<ChatHisBean>> emitter) throws Exception {
        List<ChatHisBean> beans = MessageManager.getInstance().getRecentChat();
        int[] indexShouldRemove = new int[beans.size()];
        int size = beans.size();
        int removedCount = 0;
        for (int i = 0; i < size; i++) {
            indexShouldRemove[i] = -1;
        }
        int i = 0;
        // Display name used by the empty-name and search checks below, taken from the contact or
        // the group when one is found.
        String obj = "";
        for (int j = 0; j < beans.size(); j++) {
            ChatHisBean chatHisBean = beans.get(j);
            if (chatHisBean == null) {
                Log.w(TAG, "chat his bean is null" + j);
                indexShouldRemove[i++] = j;
                continue;
            }
            String with = chatHisBean.getWith();
            String chatType = chatHisBean.getChatType();
            String destroy = null;
            String type = "";
            // Read from the single forwarded message. Without one, type stays empty, so the card
            // filter below cannot match.
            if (this.forwardMessage != null) {
                destroy = this.forwardMessage.getDestroy();
                type = this.forwardMessage.getType();
            }
            boolean isBurn = false;
            if (!TextUtils.isEmpty(destroy)) {
                isBurn = "never_burn".equals(destroy) ? false : true;
            }
            // When choosing a card target, any chat for which isUserMebyJID(with) is true is
            // dropped.
            if ("select_a_target_send_card".equals(purpose)) {
                if (UserManager.getInstance().isUserMebyJID(with)) {
                    Log.w(TAG, "filter customer service:" + with);
                    indexShouldRemove[i++] = j;
                    continue;
                }
            }

            // When forwarding a card message with purpose dHJhbnNtaXQtbmV3LW1zZw==, chats whose
            // target passes isAKeyAssistant are dropped.
            if ("dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose) && "card".equals(type) && AkeyChatUtils.isAKeyAssistant(with)) {
                Log.w(TAG, "filter customer service:" + with);
                indexShouldRemove[i++] = j;
                continue;
            }
            // A single chat is kept only if its JID is a contact or passes isUserMebyJID.
            if ("single".equals(chatType)) {
                if (!UserManager.getInstance().contactersContainsKey(with)
                        && !UserManager.getInstance().isUserMebyJID(with)) {
                    Log.w(TAG, "filter not in friends list user:" + with);
                    indexShouldRemove[i++] = j;
                    continue;
                } else {
                    String userName = UserManager.getInstance().getUserNameByJid(with);
                    // The user's own chat is kept and skips the security, display-name and search
                    // checks below. The exception is the two forwarding purposes: there it is
                    // dropped when the first forwarded message both comes from and belongs to the
                    // current user's JID.
                    if (AppConfigManager.getInstance().getUsername().equals(userName)) {
                        if (getForwardMessages().size() > 0) {
                            ChatMessage m = getForwardMessages().get(0);
                            User u = UserManager.getInstance().getUserMe();
                            //drop the chat with myself when the message goes from me to me
                            if (m != null && ("dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose) || "dHJhbnNtaXRfbXNncw==".equals(purpose))
                                    && u.getJID().equals(m.getFrom()) && u.getJID().equals(m.getWith())) {
                                indexShouldRemove[i++] = j;
                                continue;
                            }
                        }
                        continue;
                    }
                    User u = UserManager.getInstance().getContacterByUserName(userName);
                    if (u != null) {
                        obj = DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(u);
                    }
                }
            } else if ("group".equals(chatType)) {
                // A group chat must exist in GroupManager. Its display name is looked up by the
                // part of the JID before @; for example, 'abc@host' looks up 'abc'.
                if (!GroupManager.getInstance().groupExists(with)) {
                    Log.w(TAG, "filter not in groups list group:" + with);
                    indexShouldRemove[i++] = j;
                    continue;
                } else {
                    Group group = GroupManager.getInstance().getGroupBySimpleName(with.split("@")[0]);
                    if (group != null) {
                        obj = group.getNickName();
                    }
                }
            } else if ("channel".equals(chatType)) {
                //filter channel chat
                indexShouldRemove[i++] = j;
                continue;
            } else if ("bot".equals(chatType)) {
                //filter bot chat
                indexShouldRemove[i++] = j;
                continue;
            } else {
                Log.w(TAG, "other type remove it:" + chatType);
                indexShouldRemove[i++] = j;
                continue;
            }
            // In non-security mode only assistant chats can survive. A row without a display name
            // is then dropped. A non-empty keyword keeps only names containing it ignoring case;
            // for example, 'AN' keeps 'Anna'.
            if (!AKeyManager.isSecurity() && !AkeyChatUtils.isAKeyAssistant(with)) {
                indexShouldRemove[i++] = j;
            } else if (TextUtils.isEmpty(obj)) {
                Log.w(TAG, "display name is empty so remove it:" + with);
                indexShouldRemove[i++] = j;
            } else if (!TextUtils.isEmpty(searchKeyword)) {
                if (!obj.toLowerCase().contains(searchKeyword.toLowerCase())) {
                    indexShouldRemove[i++] = j;
                }
            }
        }
        // Each removal shifts later items left by one, so each stored index is reduced by the
        // number removed before it. For example, marks 1 and 3 remove index 1 and then index
        // 3-1=2, which is the item originally at 3. This works because the forward scan writes
        // marks in ascending order.
        for (int j = 0; j < size; j++) {
            if (-1 != indexShouldRemove[j]) {
                beans.remove(indexShouldRemove[j] - removedCount);
                removedCount++;
            }
        }
        emitter.onNext(beans);
        emitter.onComplete();
    }

    /**
     * Returns Unit so it can serve as the body of the Kotlin function lambda passed to
     * forwardConfirm after the transmit dialog.
     */
    private Unit forwardToChat(ChatHisBean chatHisBean, String stringExtra, Intent intent, String chatType) {
        return transmitToTarget(chatHisBean, stringExtra, intent, chatType);
    }

    /**
     * Dismisses the dialog and removes the rejected messages (kickList) from the list returned by
     * getWaitingForTransmit. It then continues through forwardConfirm just as an unchecked send
     * would.
     */
    private void onTransmitConfirmed(AKeyDialog dialog, List<ChatMessage> waitingForTransmit, List<ChatMessage> kickList,
                                     String currentSelectedUserName, ChatHisBean chatHisBean, String stringExtra,
                                     Intent intent, String chatType, View v) {
        dialog.dismiss();
        waitingForTransmit.removeAll(kickList);
        ForwardHelperKt.forwardConfirm(getIBaseActivity(), currentSelectedUserName, purpose, forwardMessage,
                () -> forwardToChat(chatHisBean, stringExtra, intent, chatType));
    }

    /**
     * Same delegation as forwardToChat, used for the forwardConfirm call at the end of
     * checkAndTransmit.
     */
    private Unit forwardToChatDeferred(ChatHisBean chatHisBean, String stringExtra, Intent intent, String chatType) {
        return transmitToTarget(chatHisBean, stringExtra, intent, chatType);
    }

    /**
     * One static handler per hint dialog; each only closes its dialog and sends nothing.
     */
    private static void dismissReadOnlyHint(AKeyDialog b, View view){
        b.dismiss();
    }
    private static void dismissTransmitHint(AKeyDialog b,View view){
        b.dismiss();
    }
    private static void dismissCancelHint(AKeyDialog b,View view){
        b.dismiss();
    }
    /**
     * Called from init, on Enter and on every throttled text change. The old observer is disposed
     * first, so only the newest observer writes chatHisList on the main thread.
     */
    private void reloadChatList() {
        if (chatHisObserver != null) {
            chatHisObserver.dispose();//first dispose old
        }
        chatHisObserver = new ResultObserver<List<ChatHisBean>>() {
            @Override
            public void onComplete() {
                Log.i(TAG, "load chat session complete");
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Log.w(TAG, "load recent chat session error:" + e.getMessage());
            }

            @Override
            public void onNext(List<ChatHisBean> returns) {
                // Clears before adding so the list mirrors exactly the latest emission.
                chatHisList.clear();

                // For outside sends with feedback support, the first cached feedback session is
                // inserted as the second row, or appended when nothing else survived. For example,
                // [A, B] with feedback F becomes [A, F, B]. With login by feedback the recent
                // chats are cleared first, so F stands alone.
                if (AkeyChatUtils.isOutsideSend(purpose) && AppConfigManager.getInstance().supportFeedback()) {
                    //判断当前的是否外部发送,获取当前的缓存
                    List<ChatHisBean> tmpFeedChatHisBeans = SessionManager.getInstance().getRecentFeedbackChatHisBean();
                    Log.i(TAG, "recentFeedbackChatHisBean size is " + tmpFeedChatHisBeans.size());

                    if (AppConfigManager.getInstance().isLoginByFeedBack()) {
                        returns.clear();
                    }

                    if (tmpFeedChatHisBeans.size() > 0) {
                        if (returns.size() > 0) {
                            returns.add(1, tmpFeedChatHisBeans.get(0));
                        } else {
                            returns.add(tmpFeedChatHisBeans.get(0));
                        }
                    }
                }

                chatHisList.addAll(returns);
                chatAdapter.notifyDataSetChanged();
            }
        };
        // Filtering runs on the io scheduler, and results are delivered on the Android main thread
        // because onNext updates the adapter.
        Observable.create(this::loadRecentChats)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(chatHisObserver);
    }

    /**
     * Runs for a single-choice tap before anything is sent. Depending on whether a batch, a single
     * message or a shared file is going out, it may show a read-only dialog and return. Every
     * other path, including an exception during the checks, ends at forwardConfirm with
     * transmitToTarget as the deferred action.
     */
    private void checkAndTransmit(ChatHisBean chatHisBean, String targetName) {
        // The launch intent's message_type, later used to enforce audio-only groups.
        final String stringExtra = launchIntent != null ? launchIntent.getStringExtra("message_type") : null;
        Intent intent = new Intent();

        String chatType = chatHisBean.getChatType();
        AKSessionBean aksessionBean = SessionManager.getInstance().getAKSession(chatHisBean.getWith());
        boolean isMe = UserManager.getInstance().isUserMebyJID(chatHisBean.getWith());
        // True for the current user or the assistant. Such targets skip the read-only confirmation
        // for batched files below.
        boolean isAkeyChat = UserManager.getInstance().isMeOrAssistant(chatHisBean.getWith());
        try {
            // No single message and no shared file means the waiting-for-transmit batch is being
            // sent. It is inspected only when the target is the current user or a session with
            // read status.
            if (forwardMessage == null && sharedFileUri == null) {
                // messages waiting for transmit are only checked for myself or a read-only session
                if (isMe || (aksessionBean != null && aksessionBean.isReadStatus())) {
                    List<ChatMessage> waitingForTransmit = MessageManager.getInstance().getWaitingForTransmit();
                    if (waitingForTransmit != null) {
                        boolean isOnlyRead = true;
                        boolean isContainFile = false;
                        List<ChatMessage> viewRange = new ArrayList<>();
                        for (ChatMessage item : waitingForTransmit) {
                            Attachment attachment = item.getAttachment();
                            if (attachment != null) {
                                String fileName = attachment.getFilename();
                                boolean b = TextUtils.isEmpty(fileName);
                                if (!b) {
                                    // Image and video names get .jpg or .mp4 appended before they
                                    // are passed to judgeCanReviewByFileName.
                                    if ("image".equals(item.getType())) {
                                        fileName = fileName + ".jpg";
                                    } else if ("video".equals(item.getType())) {
                                        fileName = fileName + ".mp4";
                                    }

                                    boolean isInRange = FileUtil.judgeCanReviewByFileName(fileName, "directory".equals(attachment.getAkcType()));
                                    // viewRange collects the attachments that
                                    // judgeCanReviewByFileName rejects. isOnlyRead stays true only
                                    // while every named attachment is both accepted and marked
                                    // send-read-only. For example, an accepted read-only image
                                    // followed by a rejected document gives a viewRange of size 1
                                    // and isOnlyRead false.
                                    if (!isInRange) {
                                        viewRange.add(item);
                                    }

                                    if (isOnlyRead && isInRange && attachment.isSendReadOnly()) {
                                        isOnlyRead = true;
                                    } else {
                                        isOnlyRead = false;
                                    }
                                }
                                // Set for any attachment, including one with an empty file name,
                                // which skips both checks above.
                                isContainFile = true;
                            }
                        }
                        // In an only-read session the batch is either offered without its rejected
                        // items or blocked. If at least one message is acceptable, the transmit
                        // button drops viewRange from the waiting list and continues to
                        // forwardConfirm. If all are rejected, only an OK hint appears. Note that
                        // the positive button is labelled cancel and the negative one transmit.
                        if (AppConfigManager.getInstance().isOnlyReadSession()) {
                            AKeyDialog dialog = new AKeyDialog(this);
                            if (viewRange.size() != waitingForTransmit.size()) {
                                dialog.setTitle(LocalizedStringUtil.getString(context, StringIds.transForm_dialog_hint_title));
                                dialog.setMessage(LocalizedStringUtil.getString(context, StringIds.transForm_dialog_hint_content2));
                                dialog.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.cancel),
                                        view -> dismissCancelHint(dialog, view));
                                dialog.setNegativeButton(LocalizedStringUtil.getString(context, StringIds.transmit),
                                        view -> onTransmitConfirmed(dialog, waitingForTransmit, viewRange, targetName,
                                                chatHisBean, stringExtra, intent, chatType, view));
                            } else {
                                String contentHit = LocalizedStringUtil.getString(context, StringIds.transForm_dialog_hint_content1);
                                dialog.setTitle(LocalizedStringUtil.getString(context, StringIds.transForm_dialog_hint_title));
                                dialog.setMessage(contentHit);
                                dialog.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.ok),
                                        view -> dismissTransmitHint(dialog, view));
                            }

                            dialog.show();
                            return;
                        }
                        // Outside only-read sessions, sending files to a read-status session asks
                        // for confirmation, unless the target is the current user or the
                        // assistant. The text names the target only when every file passed the
                        // read-only check.
                        if (isContainFile && aksessionBean != null
                                && aksessionBean.isReadStatus() && !isAkeyChat) {
                            String contentHit;
                            if (isOnlyRead) {
                                contentHit = LocalizedStringUtil.getString(context, StringIds.only_read_send_one, targetName);
                            } else {
                                contentHit = LocalizedStringUtil.getString(context, StringIds.only_read_send_two);
                            }
                            showReadOnlyConfirm(contentHit, chatHisBean, stringExtra, intent, chatType);
                            return;
                        }
                    }
                }
            } else if (aksessionBean != null && aksessionBean.isReadStatus()) {
                String target;
                Attachment ke;
                if (sharedFileUri != null) {
                    target = FileUtil.getPath(this, sharedFileUri);
                    ke = null;
                } else {
                    ke = forwardMessage.getAttachment();
                    if (ke != null) {
                        target = ke.getFilename();
                        if ("image".equals(forwardMessage.getType())) {
                            target = target + ".jpg";
                        } else if ("video".equals(forwardMessage.getType())) {
                            target = target + ".mp4";
                        }
                    } else {
                        target = null;
                    }
                }
                // With no name (no attachment, or no path resolved), control falls through to the
                // normal forward confirmation.
                if (!TextUtils.isEmpty(target)) {
                    boolean isDir = ke != null && "directory".equals(ke.getAkcType());
                    boolean judgeCanReviewByFileName = FileUtil.judgeCanReviewByFileName(target, isDir);
                    // In an only-read session a file that fails judgeCanReviewByFileName cannot be
                    // sent at all. The hint text differs for a shared file and a forwarded
                    // message.
                    if (AppConfigManager.getInstance().isOnlyReadSession() && !judgeCanReviewByFileName) {
                        String contentTip;
                        AKeyDialog dialog = new AKeyDialog(this);
                        dialog.setTitle(LocalizedStringUtil.getString(context, StringIds.transForm_dialog_hint_title));
                        if (sharedFileUri != null) {
                            contentTip = LocalizedStringUtil.getString(context, StringIds.send_dialog_hint_content1);
                        } else {
                            contentTip = LocalizedStringUtil.getString(context, StringIds.transForm_dialog_hint_content1);
                        }
                        dialog.setMessage(contentTip);
                        dialog.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.ok),
                                view -> dismissReadOnlyHint(dialog, view));
                        dialog.show();
                        return;
                    }
                    String contentHit;
                    // A shared file has no attachment, so a rejected one gets the generic text. A
                    // rejected forwarded attachment still gets the target-specific text if it is
                    // marked send-read-only.
                    if (!judgeCanReviewByFileName && (ke == null || !ke.isSendReadOnly())) {
                        contentHit = LocalizedStringUtil.getString(context, StringIds.only_read_send_two);
                    } else {
                        contentHit = LocalizedStringUtil.getString(context, StringIds.only_read_send_one, targetName);
                    }
                    showReadOnlyConfirm(contentHit, chatHisBean, stringExtra, intent, chatType);
                    return;
                }
                Log.i(TAG, "readstatus filename is null or " + target);
            }
        } catch (Exception exp) {
            AkeyChatUtils.logException(exp);
        }
        // Passes forwardConfirm a callback that performs the actual transmission, so the send
        // happens only when that helper invokes it.
        ForwardHelperKt.forwardConfirm(getIBaseActivity(), targetName, purpose, forwardMessage,
                () -> forwardToChatDeferred(chatHisBean, stringExtra, intent, chatType));
    }

    //call when transmit one or more msg by RecentChatListActivity
    private void transmitWithList(View v, ArrayList<Object> readList) {
        transmitWithMessages(v, readList, getForwardMessages());
    }

    private void transmitWithMessages(View v, ArrayList<Object> readList, List<ChatMessage> chatMessages) {
        startTransform(v, readList, chatMessages, false);
    }

    /**
     * All list-based forwarding passes through here. newTransform receives the messages, then the
     * shared file type, Uri and launch intent packed in that order, then the targets and the
     * current multi-select flag. finishOnSuccess is true only when called from transmitWithFlag.
     */
    private void startTransform(View v, ArrayList<Object> readList, List<ChatMessage> chatMessages, boolean finishOnSuccess) {
        MessageManager.getInstance().newTransform(this, chatMessages, new Object[]{sharedFileType, sharedFileUri, launchIntent}, new TransformCallback() {
            private void showForwardingFailed() {
                getIBaseActivity().showToast(LocalizedStringUtil.getString(RecentChatListActivity.this, StringIds.forwarding_failed));
            }

            // Shows success, posts ForwardFinishedEvent and normally finishes. When
            // finishOnSuccess is set and the first target is a User named operator, the feedback
            // screen opens and this activity stays. readList is read only when finishOnSuccess is
            // true, so the null list from the confirm button is never indexed.
            private void onForwardSucceeded(boolean finishOnSuccess, ArrayList readList) {
                getIBaseActivity().showToast(LocalizedStringUtil.getString(RecentChatListActivity.this.context, StringIds.new_transform_8));
                EventBusUtils.sendEvent(new ForwardFinishedEvent());
                boolean shouldFinish = true;
                if (finishOnSuccess) {
                    Object record = readList.get(0);
                    if (record instanceof User) {
                        User user = (User) record;
                        if ("operator".equals(user.getName())) {
                            AkeyChatUtils.startFeedBackActivity(RecentChatListActivity.this, user.getName(), "", null);
                            shouldFinish = false;
                        }
                    }
                }
                if (shouldFinish) {
                    RecentChatListActivity.this.finish();
                }
            }

            @Override
            public void onFailed() {
                // Both outcomes are posted with runOnUiThread, so toasts and finish run on the
                // main thread whichever thread reports the result.
                RecentChatListActivity.this.runOnUiThread(this::showForwardingFailed);
            }

            @Override
            public void onSuccess() {
                RecentChatListActivity.this.runOnUiThread(() -> onForwardSucceeded(finishOnSuccess, readList));
            }
        }, readList, multiSelectMode);
    }

    private void transmitWithFlag(View v, ArrayList<Object> readList, boolean finishOnSuccess) {
        startTransform(v, readList, getForwardMessages(), finishOnSuccess);
    }

    /**
     * Re-reads the shared selected list from UserManager. The confirm label shows the count; for
     * example, 3 targets format confirm_x with 3. Confirm is disabled and dimmed to 0.7 alpha at
     * zero, except for create_group, where it stays enabled.
     */
    private void refreshSelectedUsers() {
        selectedUserAdapter.setmTargets(UserManager.getInstance().getSelectedUserList());
        int size = selectedUserAdapter.getCount();
        if (size > 0) {
            confirmButton.setText(String.format(LocalizedStringUtil.getString(context, StringIds.confirm_x), size));
        } else {
            confirmButton.setText(LocalizedStringUtil.getString(context, StringIds.confirm));
        }
        if ("create_group".equals(purpose)) {
            confirmButton.setClickable(true);
            confirmButton.setAlpha(1.0f);
        } else if (size == 0) {
            confirmButton.setClickable(false);
            confirmButton.setAlpha(0.7f);
        } else {
            confirmButton.setClickable(true);
            confirmButton.setAlpha(1.0f);
        }

        selectedUserAdapter.notifyDataSetChanged();
    }


    /**
     * Called from onResume, so the header and back button follow the current security mode each
     * time the screen comes back to the front.
     */
    private void updateTitleStyle() {
        View titleView = findViewById(ViewIds.main_head);
        if (AKeyManager.isSecurity()) {
            int secLabel = DrawableRes2.sec_title_selector;
            titleView.setBackgroundResource(secLabel);
            titleBackView.setBackgroundResource(secLabel);
        } else {
            int normalTileColor = getResources().getColor(ColorRes2.unsec_title_unpress);
            titleView.setBackgroundColor(normalTileColor);
            titleBackView.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }


    /**
     * Send runs transmitToTarget before closing the alert; cancel only closes it.
     */
    private void showReadOnlyConfirm(String contentHit, ChatHisBean chatHisBean,
                                     String stringExtra, Intent intent, String chatType) {
        getIBaseActivity().showAlertDialog(contentHit,
                LocalizedStringUtil.getString(context, StringIds.send),
                LocalizedStringUtil.getString(context, StringIds.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        transmitToTarget(chatHisBean, stringExtra, intent, chatType);
                        getIBaseActivity().dismissAlertDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getIBaseActivity().dismissAlertDialog();
                    }
                });
    }

    /**
     * Sends, or returns the chosen target, branching on chat type and then on purpose. A failed
     * guard shows a toast and returns Unit.INSTANCE without finishing. Card and plain selection
     * purposes set a result and finish. Forwarding purposes pass the target object to
     * transmitWithList.
     */
    private Unit transmitToTarget(ChatHisBean chatHisBean, String messageType, Intent intent, String chatType) {
        ArrayList<Object> transmitList = new ArrayList<>();//for multi select send im
        if ("group".equals(chatType)) {
            // The group is looked up by the simple name derived from the full group name. The
            // forwarding purposes add the result to transmitList as it is.
            Group group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(chatHisBean.getWith()));
            transmitList.add(group);
            if ("select_a_target_send_card".equals(purpose)) {
                transmitToGroup(chatHisBean);
            } else if ("dHJhbnNtaXQtYQ==".equals(purpose)) {
                transmitWithList(new View(this), transmitList);
            } else if ("dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose)) {
                ChatMessage msg = MessageManager.getTmpMsg
                        (getIntent().getStringExtra("message.im.key"));
                // A null destroy counts as empty. Burn-after-read messages cannot go to a group
                // that forbids burn. Cards cannot go to a group that disallows them unless the
                // current user is owner or manager.
                String destroy = msg.getDestroy() == null ? "" : msg.getDestroy();
                if (destroy.equals("burn_after_read")) {
                    if (group != null && group.isForbiddenBurn()) {
                        getIBaseActivity().showToast(String.format(LocalizedStringUtil.getString(context, StringIds.unsupport_burn_msg), group.getNickName()));
                        return Unit.INSTANCE;
                    }
                }
                if (group!=null&& !group.isAllowSendCard() && msg.getType().equals("card")
                        && !group.isOwnerOrManager(UserManager.getInstance().getUserMe().getName())) {
                    getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.forbidden_send_card));
                    return Unit.INSTANCE;
                }
                transmitWithList(new View(this), transmitList);
            } else if ("dHJhbnNtaXRfbXNncw==".equals(purpose)) {
                // The same two rules are checked for each waiting message, and the first offending
                // message stops the whole send.
                List<ChatMessage> cms = MessageManager.getInstance().getWaitingForTransmit();
                for (ChatMessage msg : cms) {
                    String destroy = msg.getDestroy();
                    if (destroy != null && "burn_after_read".equals(destroy)) {
                        if (group != null && group.isForbiddenBurn()) {
                            getIBaseActivity().showToast(String.format(LocalizedStringUtil.getString(context, StringIds.unsupport_burn_msg), group.getNickName()));
                            return Unit.INSTANCE;
                        }
                    }
                    if (group!=null&& !group.isAllowSendCard() && msg.getType().equals("card")
                            && !group.isOwnerOrManager(UserManager.getInstance().getUserMe().getName())) {
                        getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.forbidden_send_card));
                        return Unit.INSTANCE;
                    }
                }

                transmitWithList(new View(this), transmitList);
            } else {
                // Default purpose: the group goes back to the caller through transmitToGroup,
                // subject to talk rules. In owner-only groups the user must be owner or manager.
                // In audio-only groups the launch message_type must be audio, or only a toast
                // appears.
                if (group == null) {
                    getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.not_in_this_chat));
                    return Unit.INSTANCE;
                }
                if (group.isOnlyOwnerVoice()) {
                    if (!group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())) {
                        getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.group_banned_select_mode));
                        return Unit.INSTANCE;
                    } else {
                        if (group.isOnlyAudio()) {
                            if (!"audio".equals(messageType)) {
                                getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.group_audio_select_mode));
                            } else {
                                transmitToGroup(chatHisBean);
                            }
                        } else {
                            transmitToGroup(chatHisBean);
                        }
                    }
                } else {
                    if (group.isOnlyAudio()) {
                        if (!"audio".equals(messageType)) {
                            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.group_audio_select_mode));
                        } else {
                            transmitToGroup(chatHisBean);
                        }
                    } else {
                        transmitToGroup(chatHisBean);
                    }
                }
            }
        } else if ("single".equals(chatHisBean.getChatType())) {
            String username = UserManager.getInstance().getUserNameByJid(chatHisBean.getWith());
            User u = UserManager.getInstance().getUserInfoByName(username);
            // Card target choice returns the user name in ucg-n and finishes. An assistant that is
            // in the contacts is ignored without a result.
            if ("select_a_target_send_card".equals(purpose)) {
                User uk = UserManager.getInstance().getUserIncontacters(username);
                if (AkeyChatUtils.isAKeyAssistant(username)) {
                    if (uk != null) {
                        return Unit.INSTANCE;
                    }
                }
                intent.putExtra("ucg-n", username);
                intent.putExtra("select_a_chat", "single");
                setResult(RESULT_OK, intent);
                finish();
            } else if ("send_card_select_a_target".equals(purpose)) {
                // Same as the case above, but ucg-n carries the full JID instead of the user name.
                User uk = UserManager.getInstance().getUserIncontacters(username);
                if (AkeyChatUtils.isAKeyAssistant(username)) {
                    if (uk != null) {
                        return Unit.INSTANCE;
                    }
                }
                intent.putExtra("ucg-n", chatHisBean.getWith());
                intent.putExtra("select_a_chat", "single");
                setResult(RESULT_OK, intent);
                finish();
            } else if (AkeyChatUtils.isOutsideSend(purpose) || "com.cipherchat.bonchat.ak_share_action".equals(purpose)
                    || "dHJhbnNtaXQtYQ==".equals(purpose)
                    || "dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose)
                    || "dHJhbnNtaXRfbXNncw==".equals(purpose)) {
                transmitList.add(u);
                transmitWithList(new View(this), transmitList);
            } else {
                // Otherwise the JID is returned in aim_user_list if it is a contact or the current
                // user. If not, a toast is shown with RESULT_CANCELED. The activity finishes
                // either way.
                if (!UserManager.getInstance().contactersContainsKey(chatHisBean.getWith())
                        && !UserManager.getInstance().isUserMebyJID(chatHisBean.getWith())) {
                    getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.not_in_this_chat));
                    setResult(RESULT_CANCELED);
                } else {
                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.add(chatHisBean.getWith());
                    intent.putExtra("aim_user_list", arrayList);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        } else if ("feedback".equals(chatHisBean.getChatType())) {
            // Feedback masters pick a session in FeedSessionListActivity (request 27). Others send
            // to the persisted feedback user, only for outside send or share, with finishOnSuccess
            // so an operator target opens the feedback screen.
            if (AppConfigManager.getInstance().isFeedBackMaster()) {
                //enter feedback session list
                Intent feedbackIntent = new Intent(this, FeedSessionListActivity.class);
                feedbackIntent.putExtra("com.cipherchat.bonchat.ak_share_action", true);
                startActivityForResult(feedbackIntent, 27);
            } else {
                User persistUser = UserManager.getInstance().loadFeedBackUser();
                if (AkeyChatUtils.isOutsideSend(purpose) || "com.cipherchat.bonchat.ak_share_action".equals(purpose)) {
                    transmitList.add(persistUser);
                    transmitWithFlag(new View(this), transmitList, true);
                }
            }
        } else if ("channel".equals(chatType)) {
            // Channel targets are sent directly by AkeyChatUtils for the three forwarding
            // purposes; any other purpose does nothing.
            if ("dHJhbnNtaXQtYQ==".equals(purpose)) {
                AkeyChatUtils.doTransmitArticle((IMMessage.ArticleMsgInfo) getIntent().getParcelableExtra("a-m-k"),
                        chatHisBean.getWith(), this, chatType);
            } else if ("dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose)) {
                ChatMessage msg = MessageManager.getTmpMsg
                        (getIntent().getStringExtra("message.im.key"));
                AkeyChatUtils.doTransmitMsg(msg,
                        chatHisBean.getWith(), this, chatType, false);
            } else if ("dHJhbnNtaXRfbXNncw==".equals(purpose)) {
                List<ChatMessage> cms = MessageManager.getInstance().getWaitingForTransmit();
                AkeyChatUtils.doTransmitMessages(cms,
                        chatHisBean.getWith(), getIBaseActivity(), chatType);
            }
        } else if ("bot".equals(chatType)) {
            // Bot targets follow exactly the same three purpose branches as channels.
            if ("dHJhbnNtaXQtYQ==".equals(purpose)) {
                AkeyChatUtils.doTransmitArticle((IMMessage.ArticleMsgInfo) getIntent().getParcelableExtra("a-m-k"),
                        chatHisBean.getWith(), this, chatType);
            } else if ("dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose)) {
                ChatMessage msg = MessageManager.getTmpMsg
                        (getIntent().getStringExtra("message.im.key"));
                AkeyChatUtils.doTransmitMsg(msg,
                        chatHisBean.getWith(), this, chatType, false);
            } else if ("dHJhbnNtaXRfbXNncw==".equals(purpose)) {
                List<ChatMessage> cms = MessageManager.getInstance().getWaitingForTransmit();
                AkeyChatUtils.doTransmitMessages(cms,
                        chatHisBean.getWith(), getIBaseActivity(), chatType);
            }
        } else {
            Log.w(TAG, "not supported chat type");
        }
        return Unit.INSTANCE;
    }


    /**
     * Must run after setContentView. Reads purpose and the shared file before anything branches on
     * them. It loads forwardMessage through initData before the first reload, because
     * loadRecentChats reads that field.
     */
    private void init() {
        launchIntent = getIntent();
        if (launchIntent != null) {
            purpose = launchIntent.getStringExtra("purpose");
            if (TextUtils.isEmpty(purpose)) {
                // Falls back to the intent's MIME type, so an intent without a purpose extra gets
                // its type as the purpose.
                purpose = launchIntent.getType();
            }
        }
        Log.i(TAG, AkeyChatUtils.isOutsideSend(purpose) + " pur is:" + purpose);
        if (AkeyChatUtils.isOutsideSend(purpose)) {
            sharedFileUri = launchIntent.getParcelableExtra(Intent.EXTRA_STREAM);
            sharedFileType = launchIntent.getType();
        }
        if ("select_a_target_send_card".equals(purpose)) {
            // Choosing a card target starts with an empty waiting-for-transmit list.
            MessageManager.getInstance().clearWaitingTransmitList();
        }
        initData();
        titleBackView = (TextView) findViewById(ViewIds.tv_title_back);
        titleBackView.setOnClickListener(this::onBackClicked);
        createChatButton = (TextView) findViewById(ViewIds.select_a_user_or_group);
        // Feedback logins hide the create-chat button, and further down the search box and the
        // mode toggle.
        if (AppConfigManager.getInstance().isLoginByFeedBack()) {
            createChatButton.setVisibility(View.GONE);
        }
        if ("dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose)
                || AkeyChatUtils.isOutsideSend(purpose) || "dHJhbnNtaXRfbXNncw==".equals(purpose)) {
            createChatButton.setText(LocalizedStringUtil.getString(context, StringIds.create_new_chat));
        }
        createChatButton.setOnClickListener(this::onCreateChatClicked);
        EditText searchEditText = (EditText) findViewById(ViewIds.et_search);
        if (AppConfigManager.getInstance().isLoginByFeedBack()) {
            findViewById(ViewIds.search_layout).setVisibility(View.GONE);
        }
        searchEditText.setOnKeyListener((View view, int keyCode, KeyEvent action) -> onSearchKey(searchEditText, view, keyCode, action));
        // Reloads on text changes, keeping only the last value in each 300 ms window. RxBinding's
        // textChanges also emits the current text on subscribe, so this triggers a load as well as
        // the one at the end of init. Disposal is left to bindAutoDispose().
        RxTextView.textChanges(searchEditText)
                .throttleLast(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new ResultObserver<CharSequence>() {
                    @Override
                    public void onNext(CharSequence charSequence) {
                        if (charSequence == null) {
                            searchKeyword = null;
                        } else {
                            searchKeyword = charSequence.toString();
                        }
                        reloadChatList();
                    }
                });
        ensureBtnLayout = findViewById(ViewIds.ensure_btn_layout);
        // Refreshes the selection strip after each selection callback. It is registered with
        // UserManager below and unregistered in onDestroy.
        userSelectListener = new AddressBookSelectListener(this, false) {
            @Override
            public void callback(Object obj, boolean isFromAddressBook) {
                super.callback(obj, isFromAddressBook);
                refreshSelectedUsers();
            }
        };
        confirmButton = (TextView) findViewById(ViewIds.confirm_btn);
        confirmButton.setOnClickListener(this::onConfirmClicked);
        // Disabled and dimmed until refreshSelectedUsers sees a selection or the purpose is
        // create_group.
        confirmButton.setClickable(false);
        confirmButton.setAlpha(0.7f);
        selectedUserList = (HorizontalListView) findViewById(ViewIds.selected_user_list);
        selectedUserAdapter = new SelectedUserAdapter(this, UserManager.getInstance().getSelectedUserList());
        selectedUserList.setAdapter(selectedUserAdapter);
        selectedUserList.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> onSelectedUserItemClicked(parent, view, position, id));
        UserManager.getInstance().registerUserSelectListener(userSelectListener);


        chooseStyleView = (TextView) findViewById(ViewIds.choose_style);
        // The single/multi toggle appears only for the forwarding and outside-send purposes.
        if ("dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose) || "dHJhbnNtaXRfbXNncw==".equals(purpose)
                || AkeyChatUtils.isOutsideSend(purpose) || "dHJhbnNtaXQtYQ==".equals(purpose)) {
            chooseStyleView.setVisibility(View.VISIBLE);
        } else {
            chooseStyleView.setVisibility(View.GONE);
        }
        if (AppConfigManager.getInstance().isLoginByFeedBack()) {
            chooseStyleView.setVisibility(View.GONE);
        }
        chooseStyleView.setOnClickListener(this::toggleMultiSelect);
        recentChatListView = (ListView) findViewById(ViewIds.recent_chat_list);
        // Kept if it already exists, so the adapter created next shares this exact list object.
        if (chatHisList == null)
            chatHisList = new ArrayList<>();
        else
            chatHisList.clear();
        chatAdapter = new RecentChatListAdapter(context, chatHisList);
        // Read-only icons are hidden only when choosing a card target.
        chatAdapter.setNeedHideOnlyReadIcon(shouldHideOnlyReadIcon());
        recentChatListView.setAdapter(chatAdapter);
        recentChatListView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> onChatItemClicked(parent, view, position, id));
        reloadChatList();
    }

    /**
     * Looks up the message by the message.im.key extra. The code that reads forwardMessage checks
     * it for null.
     */
    private void initData() {
        forwardMessage = MessageManager.getTmpMsg(getIntent().getStringExtra("message.im.key"));
    }

    /**
     * Builds the message list by purpose: the single temporary message, the list returned by
     * getWaitingForTransmit, or a share message generated from the launch intent and addressed to
     * the current user's JID. Any other purpose gives an empty list.
     */
    private List<ChatMessage> getForwardMessages() {
        List<ChatMessage> messageList = new ArrayList<>();
        if ("dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose)) {
            messageList.add(MessageManager.getTmpMsg
                    (getIntent().getStringExtra("message.im.key")));
        } else if ("dHJhbnNtaXRfbXNncw==".equals(purpose)) {
            messageList = MessageManager.getInstance().getWaitingForTransmit();
        } else if ("com.cipherchat.bonchat.ak_share_action".equals(purpose)) {
            messageList.add(AkeyChatUtils.generateAKShareMsgByIntent(UserManager.getInstance().getUserMe().getJID(), "single", launchIntent));
        }
        return messageList;
    }


    /**
     * For forwarding and share purposes, sends to the group through transmitWithList; the target
     * list is empty if the group is not found. Card selection returns the part before @ in ucg-n
     * and the full name in aim_group; for example, 'team@conf' gives 'team'. The default returns
     * aim_group with message_forwarding set to true.
     */
    private void transmitToGroup(ChatHisBean chatHisBean) {
        Intent intent = new Intent();
        String userNameOrGroupName = chatHisBean.getWith();
        Group group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(chatHisBean.getWith()));
        ArrayList<Object> transmitList = new ArrayList<>();

        if (AkeyChatUtils.isOutsideSend(purpose) || "com.cipherchat.bonchat.ak_share_action".equals(purpose)
                || "dHJhbnNtaXQtYQ==".equals(purpose)
                || "dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose)
                || "dHJhbnNtaXRfbXNncw==".equals(purpose)) {

            if (group != null)
                transmitList.add(group);
            transmitWithList(new View(this), transmitList);
        } else if ("select_a_target_send_card".equals(purpose)) {
            intent.putExtra("ucg-n", userNameOrGroupName.split("@")[0]);
            intent.putExtra("select_a_chat", "group");
            intent.putExtra("aim_group", userNameOrGroupName);
            setResult(RESULT_OK, intent);
            finish();
        } else if ("send_card_select_a_target".equals(purpose)) {
            intent.putExtra("ucg-n", userNameOrGroupName.split("@")[0]);
            intent.putExtra("select_a_chat", "group");
            intent.putExtra("aim_group", userNameOrGroupName);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            intent.putExtra("message_forwarding", true);
            intent.putExtra("aim_group", userNameOrGroupName);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private boolean shouldHideOnlyReadIcon() {
        return "select_a_target_send_card".equals(purpose);
    }


    /**
     * Closes the keyboard, then asks every registered select listener, this activity's own
     * included, to finish its activity and clear the selected data.
     */
    public void finishAndClearSelectedData() {
        getIBaseActivity().closeInput();

        ArrayList<UserSelectListener> arr = UserManager.getInstance().getUserSelectListeners();
        if (arr != null) {
            for (UserSelectListener listener : arr) {
                listener.finishActivityAndClearSelectedData();
            }
        }
    }

    /**
     * Only RESULT_OK acts, a result code of -2 just finishes, and any other code is ignored.
     * Request 26 relays a card target, 27 sends the shared file, 30 sends share content, and any
     * other request passes the data straight back and finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            // A 26 result without ucg-n is not returned here and falls through to the generic
            // relay at the end.
            if (requestCode == 26 && data != null) {
                String userNameOrGroupName = data.getStringExtra("ucg-n");
                if (!TextUtils.isEmpty(userNameOrGroupName)) {
                    Intent intent = new Intent();
                    intent.putExtra("ucg-n", userNameOrGroupName);
                    intent.putExtra("select_a_chat", data.getStringExtra("select_a_chat"));
                    setResult(RESULT_OK, intent);
                    finishAndClearSelectedData();

                    return;
                }
            }
            ArrayList<String> userNameList = null;
            String groupName = null;
            GroupCreatedListener listener;
            if (data != null) {
                userNameList = data.getStringArrayListExtra("aim_user_list");
                groupName = data.getStringExtra("aim_group");
            }
            // Used when the file or share goes to several users. CreateGroupTask makes a group,
            // and on success that group becomes the target of a transmit with an empty message
            // list; the shared file data comes from the activity fields.
            listener = new GroupCreatedListener() {
                @Override
                public void onSuccess(@NotNull Group group) {

                }

                @Override
                public void onSuccess(@NotNull Group group, @NotNull ChatMessage chatMessage) {
                    ArrayList<Object> list = new ArrayList<>();
                    list.add(group);
                    ArrayList<ChatMessage> chatMessages = new ArrayList<>();
                    transmitWithMessages(new View(RecentChatListActivity.this), list, chatMessages);
                }

                @Override
                public void onFailed() {

                }
            };
            if (27 == requestCode) {
                if (userNameList != null) {//forward to one or more
                    int siz = userNameList.size();
                    // In non-security mode only the assistant may receive, judged by the first
                    // name in the list.
                    if (!AKeyManager.isSecurity() && siz > 0) {//plain , forbidden send chat message
                        Log.w(TAG, "plain mode forbidden send chat message");
                        if (!AkeyChatUtils.isAKeyAssistant(userNameList.get(0))) {
                            getIBaseActivity().showToast(LocalizedStringUtil.getString
                                    (context, StringIds.no_sec_mode_forbidden_send_msg));
                            return;
                        }
                    }
                    // One recipient is sent to directly, as a feedback chat when the name contains
                    // 'feedback'. A list of any other size goes through CreateGroupTask with
                    // setDontGo(true).
                    if (siz == 1) {//forward to one
                        String forwardTo = userNameList.get(0);
                        AkeyChatUtils.sendAkeyIMMessage(this,
                                forwardTo, sharedFileUri, sharedFileType,
                                forwardTo.contains("feedback") ? "feedback" : "single",
                                launchIntent, AppConfigManager.getInstance().isSupportFileSend());
                    } else {//forward to more
                        CreateGroupTask task = new CreateGroupTask(getIBaseActivity(),
                                userNameList, sharedFileUri, sharedFileType, false, launchIntent);
                        task.setDontGo(true);
                        task.setListener(listener);
                        task.execute(new String[]{"outside-send-file"});
                    }


                } else if (!TextUtils.isEmpty(groupName)) {//transmit to group
                    // Group targets are refused outright in non-security mode.
                    if (!AKeyManager.isSecurity()) {//plain , forbidden send chat message
                        getIBaseActivity().showToast(LocalizedStringUtil.getString
                                (context, StringIds.no_sec_mode_forbidden_send_msg));
                        return;
                    }
                    AkeyChatUtils.sendAkeyIMMessage(this, groupName,
                            sharedFileUri, sharedFileType, "group", launchIntent, AppConfigManager.getInstance().isSupportFileSend());
                }
            } else if (30 == requestCode) {
                // Same flow as request 27, but for share content: a direct send for one recipient,
                // a new group otherwise, and group targets only in security mode.
                if (userNameList != null) {
                    int siz = userNameList.size();
                    if (!AKeyManager.isSecurity() && siz > 0) {//plain , forbidden send chat message
                        Log.w(TAG, "plain mode forbidden send chat message1");
                        if (!AkeyChatUtils.isAKeyAssistant(userNameList.get(0))) {
                            getIBaseActivity().showToast(LocalizedStringUtil.getString
                                    (context, StringIds.no_sec_mode_forbidden_send_msg));
                            return;
                        }
                    }

                    if (siz == 1) {
                        String forwardTo = userNameList.get(0);
                        AkeyChatUtils.sendAKShareContent(this, forwardTo,
                                forwardTo.contains("feedback") ?
                                        "feedback" : "single", launchIntent);
                    } else {
                        CreateGroupTask task = new CreateGroupTask(getIBaseActivity(),
                                userNameList, "com.cipherchat.bonchat.ak_share_action", false, launchIntent);
                        task.setDontGo(true);
                        task.setListener(listener);
                        task.execute(new String[]{"ak-share"});
                    }
                } else if (!TextUtils.isEmpty(groupName)) {
                    if (!AKeyManager.isSecurity()) {//plain , forbidden send chat message
                        getIBaseActivity().showToast(LocalizedStringUtil.getString
                                (context, StringIds.no_sec_mode_forbidden_send_msg));
                        return;
                    }
                    AkeyChatUtils.sendAKShareContent(this, groupName,
                            "group", launchIntent);

                }
            } else {
                // Codes such as 19, 29, 31 and 54 pass the child's result up unchanged and close
                // this picker too.
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (resultCode == -2) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before setContentView, and init needs the inflated
        // layout for findViewById.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.recent_chat_list);
        init();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in init and empties the shared selection so it does not
        // carry over into the next picker.
        UserManager.getInstance().unregisterUserSelectListener(userSelectListener);
        UserManager.getInstance().clearSelectedUserList();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen leaves the foreground.
        getIBaseActivity().closeInput();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTitleStyle();
        // The selection lives in UserManager and may have changed while another screen was in
        // front, so multi-select mode re-reads it on return.
        if (multiSelectMode) {
            selectedUserAdapter.notifyDataSetChanged();
            refreshSelectedUsers();
        }
    }

}
