/*
 * Runs the chat screen for a single user, bot or channel on top of the shared chat base. onCreate
 * resolves the chat target from the intent, lays out the screen, wires the utility grid and the
 * SingleChatRecordPresenter, then loads the stored messages. Row taps reach per-type handlers
 * through MessageTouchListener wrappers; those handlers open files, images, videos and burn
 * viewers, passing each message through MessageManager's temporary store by unique id. Long
 * presses build the message menu on an IO thread and show it on the main thread. onResume and
 * onPause register and unregister the proximity listener as a pair.
 */
package ak.im.ui.activity;

import ak.im.listener2.MessageTouchListener;
import ak.im.module.ChatMessage;
import ak.im.module.MsgLongClickMenuItem;
import ak.im.presenter2.SingleChatRecordPresenter;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.DownloadFileManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.task.DownloadAudioTask;
import ak.im.utils.FileUtil;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.schedule.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;
import im.ui.view.ChatUtilGridView;
import im.ui.view.MessageListAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

/**
 * The chat with one user, bot or channel ("aim_user", chat type "message.prop.chattype"): the
 * shared chat screen with the single-chat record presenter.
 */
public class ChatActivity extends BaseChatActivity {
    private static final String TAG = "ChatActivity";
    private String with;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is logged and closes the screen rather than leaving a
        // half-built chat.
        try {
            super.onCreate(savedInstanceState);
            with = getIntent().getStringExtra("aim_user");
            // a bot's or a channel's chat is with its JID (NAME@bot.DOMAIN, NAME@channel.DOMAIN)
            if ("bot".equals(chatMode)) with = AkeyChatUtils.getBotJid(with);
            else if ("channel".equals(chatMode)) with = AkeyChatUtils.getChannelJid(with);
            // A null target, whether from the extra or from the JID lookup, ends the screen before
            // any layout is set.
            if (with == null) {
                Log.w(TAG, "no chat target finish");
                finish();
                return;
            }
            setContentView(LayoutRes2.chat);
            initViews();
            // The grid gets the name part of the target and the chat mode, and offers file sending
            // only as the app config allows.
            getChatGridView().prepare(getIBaseActivity(), getName(), chatMode, AppConfigManager.getInstance().isSupportFileSend());
            // A user's chat offers voice and video calls, red packets and cards, as the group chat offers its conference, red packets and cards.
            getChatGridView().setChatAllowRedPacket(chatUser != null);
            // Only when chatUser is set do red packets and the voice, video and card operations
            // appear; otherwise refreshOP is not called here.
            if (chatUser != null) getChatGridView().refreshOP(new java.util.ArrayList<>(java.util.Arrays.asList(
                    ChatUtilGridView.VOICE_CALL_KEY, ChatUtilGridView.VIDEO_CALL_KEY, ChatUtilGridView.SEND_CARD_KEY)));
            chatPresenter = new SingleChatRecordPresenter(this, getIBaseActivity(), with, chatMode);
            initChatView();
            setupSwapClicks(swapFirstView, swapSecondView);
            initReadOnlyButton(readOnlyButton);
            bindClickListeners();
            // The more button gets a listener only in single mode; a bot's or channel's chat
            // leaves it unset here.
            if (moreButton != null && "single".equals(chatMode)) moreButton.setOnClickListener(v -> onMoreClick());
            setFastDownListener();
            if (backButton != null) backButton.setOnClickListener(v -> finish());
            if (sendButton != null) sendButton.setOnClickListener(v -> onSendClick());
            initTopic();
            // The message load comes last, once the presenter and every listener are in place.
            chatPresenter.loadMessageFromDatabase(true, true);
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
            finish();
        }
    }

    /** The title's "more": the chat's settings, as a group chat's opens its info; with oneself, the secret folders. */
    private void onMoreClick() {
        Intent intent = new Intent();
        // When the target is the user's own JID, the secret folders open and no target is passed.
        if (UserManager.getInstance().isUserMebyJID(with)) {
            intent.setClass(this, MiYunClassifyActivity.class);
        } else {
            intent.putExtra("aim_user", with);
            intent.setClass(this, SingleChatSettingActivity.class);
        }
        startActivity(intent);
    }

    private void onSendClick() {
        // The text passes through checkTextBeforeSend first; a null or empty result shows a toast,
        // sends nothing and keeps the input as typed.
        String text = AkeyChatUtils.checkTextBeforeSend(getInputText());
        if (text == null || text.isEmpty()) {
            showToast(StringIds.can_not_send_empty);
            return;
        }
        // A message being replied to travels as the reply view's tag; with no reply view, the text
        // goes out with no reply.
        ChatMessage reply = replyView == null ? null : (ChatMessage) replyView.getTag();
        sendTextMessage("", text, reply, burnMode, true, attentionState);
        clearInputText();
    }

    @Override
    protected String getWith() {
        return with;
    }

    @Override
    protected String getName() {
        // The name is the part before the first '@': for alice@host it is alice, and a target
        // without '@' is returned whole.
        return with == null ? null : with.split("@")[0];
    }

    @Override
    protected ChatUtilGridView getChatGridView() {
        return (ChatUtilGridView) findViewById(ViewIds.ll_add_operation);
    }

    @Override
    protected String getChatSubtitle() {
        return with;
    }

    @Override
    protected void setTitleName(String title) {
        if (mGroupName != null) mGroupName.setText(title);
    }

    @Override
    protected void refreshTitleBar() {
        if (subTitleView != null) subTitleView.setText(updateConnectionStatus(""));
    }

    @Override
    protected void handleMenuAction(int menuId) {
        // Every menu id is handled the same way: the selected messages are processed whatever the
        // id.
        processSelectedMessages();
    }

    @Override
    protected void handleMessageAction(ChatMessage msg) {
        playAudioMessage(msg, true);
    }

    @Override
    protected void handleLongClickMenuItem(ChatMessage message, MsgLongClickMenuItem item, View view) {
        // The popup closes first whatever the choice; an unknown operation type does nothing more.
        if (longClickPopup != null) longClickPopup.dismiss();
        switch (item.getmOpType()) {
            case MsgLongClickMenuItem.OP_REPLY:
                replyMessage(message, getDisplayName(), false);
                break;
            case MsgLongClickMenuItem.OP_COPY:
                copyText(message.getContent());
                break;
            case MsgLongClickMenuItem.OP_TRANSMIT:
                forwardMessage(message, view.getTag());
                break;
            case MsgLongClickMenuItem.OP_DELETE:
                deleteMessage(message);
                break;
            case MsgLongClickMenuItem.OP_MULTI_SELECT:
                multiSelectMessage(message);
                break;
            case MsgLongClickMenuItem.OP_COLLECT_TO_MIYUN:
                collectMessage(message, view.getTag());
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isGroupChat() {
        return false;
    }

    @Override
    protected boolean isMessageSelectable(ChatMessage message) {
        return message != null;
    }

    @Override
    protected void refreshMessageList2() {
        notifyDataChanged();
    }

    @Override
    protected void refreshMessageList2Internal() {
        refreshSecurityIcon();
        updateAKeyIcon();
    }

    @Override
    protected boolean isSecretChat() {
        return false;
    }

    @Override
    protected void initData2() {
        // The presenter's sync-finish handling runs only when the list is already at its bottom
        // and the presenter exists.
        if (isListAtBottom() && chatPresenter != null) chatPresenter.handleSyncAllFinishEvent();
    }

    @Override
    public void refreshServerBan() {
        refreshTitleBar();
    }

    @Override
    public void inflateTitle() {
        setTitleName(getDisplayName());
    }

    @Override
    public boolean isBlackBord() {
        return false;
    }

    @Override
    public String getDisplayName() {
        return chatUser == null ? getName() : chatUser.getDisplayName();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showPGDialog(String title, String message) {
        getIBaseActivity().showPGDialog(title, message);
    }

    @Override
    public void showPGDialog(String title, String message, boolean cancelable) {
        getIBaseActivity().showPGDialog(title, message, cancelable);
    }

    @Override
    public void dismissPGDialog() {
        getIBaseActivity().dismissPGDialog();
    }

    @Override
    public void bindListViewAdapter(MessageListAdapter adapter) {
        super.bindListViewAdapter(adapter);
        setupCardListener();
        setupShareWebListener();
        bindArticleClickListener();
        bindRedPacketListener();
        adapter.setMessageContentLongClickListener(this::onMessageLongClick);
        // The rows' taps, as the group and unstable chats bind them.
        adapter.setFileClickListener(onTap(this::onFileClick));
        adapter.setImageClickListener(onTap(this::onImageClick));
        adapter.setVideoClickListener(onTap(this::onVideoClick));
        adapter.setLeftAudioClickListener(onTap(this::handleMessageAction));
        // Left and right audio differ only in the flag given to playAudioMessage: true for left
        // rows, false for right ones.
        adapter.setRightAudioClickListener(onTap(msg -> playAudioMessage(msg, false)));
        adapter.setLeftBurnClickListener(onTap(msg -> onBurnClick(msg, "left")));
        adapter.setRightBurnClickListener(onTap(msg -> onBurnClick(msg, "right")));
        // The resend dialog appears only for messages whose status is "error"; a tap in any other
        // state does nothing.
        adapter.setSentFailedClickListener(onTap(msg -> {
            if ("error".equals(msg.getStatus())) showResendDialog(msg);
        }));
    }

    /**
     * Wraps a handler so that a row tap reaches it only when the listener does not ignore the
     * click and the tapped view carries a ChatMessage as its tag; other taps are dropped silently.
     */
    private MessageTouchListener onTap(java.util.function.Consumer<ChatMessage> handler) {
        return new MessageTouchListener(this) {
            @Override
            public void onClick(View v) {
                if (!isIgnoreClick() && v.getTag() instanceof ChatMessage) handler.accept((ChatMessage) v.getTag());
            }
        };
    }

    /** A file at hand opens (a received one is then read); else it comes down first. */
    private void onFileClick(ChatMessage msg) {
        // A file whose local path is valid is marked read before it opens. Otherwise a download is
        // added only if none is running for this unique id, and when adding it returns false, the
        // presenter's justReplaceThisMsg gets the message.
        if (FileUtil.checkPathValid(msg.getAttachment().getSrcUri())) {
            markMessageAsRead(msg);
            openFileMessage(msg);
        } else if (!DownloadFileManager.getInstance().isDownloading(msg.getUniqueId())
                && !DownloadFileManager.getInstance().addDownloadFileRunnable(msg, msg.getUniqueId(), this)) {
            chatPresenter.justReplaceThisMsg(msg);
        }
    }

    /** A kept image opens among the chat's images; any other alone. */
    private void onImageClick(ChatMessage msg) {
        Intent intent = new Intent();
        // Only a never_burn image opens in the gallery of every image in the chat, with the id
        // list and the clicked message passed along; any other image goes through the temporary
        // store to a single preview.
        if ("never_burn".equals(msg.getDestroy())) {
            ArrayList<String> ids = new ArrayList<>();
            for (ChatMessage image : getAllImageMessage()) ids.add(image.getUniqueId());
            intent.putStringArrayListExtra("message.im.key", ids).putExtra("message.im.key.count", msg).putExtra("unstable_chat", false);
            AkeyChatUtils.startActivityWithoutAnimation(this, intent.setClass(this, ChatImagePreviewActivity.class));
        } else {
            MessageManager.addOneMsgIntoTmp(msg);
            startActivity(intent.setClass(this, ImagePreviewActivity.class).putExtra("message.im.key", msg.getUniqueId()).putExtra("start_mode_key", true));
        }
    }

    private void onVideoClick(ChatMessage msg) {
        // The video is marked read before its preview opens, and is placed in the temporary store
        // under its unique id, which is all the intent carries.
        markMessageAsRead(msg);
        MessageManager.addOneMsgIntoTmp(msg);
        startActivity(new Intent(this, VideoPreviewActivity.class).putExtra("message.im.key", msg.getUniqueId()).putExtra("start_mode_key", true));
    }

    /** A burn-after-reading message opens in its viewer (a voice not yet here comes down first); a received one ("left") burns as the viewer closes. */
    private void onBurnClick(ChatMessage msg, String side) {
        String type = msg.getType();
        // An audio message with no valid local file returns without opening; its download starts
        // only if it has an attachment, and a later tap opens it once the file is there.
        if ("audio".equals(type) && (msg.getAttachment() == null || !FileUtil.checkPathValid(msg.getAttachment().getSrcUri()))) {
            if (msg.getAttachment() != null) DownloadAudioTask.downloadAudio(msg);
            return;
        }
        MessageManager.addOneMsgIntoTmp(msg);
        // Images and videos go to their own previews and everything else to BurnMsgViewActivity.
        // The side is passed so that BurnMsgViewActivity and ImagePreviewActivity delete only a
        // left one when they close.
        Intent intent = new Intent(this, "image".equals(type) ? ImagePreviewActivity.class : "video".equals(type) ? VideoPreviewActivity.class
                : BurnMsgViewActivity.class).putExtra("start_mode_key", true).putExtra("message.im.key", msg.getUniqueId())
                .putExtra("burn_message_left_or_right_tag", side).putExtra("burn_message_single_or_group_tag", "single");
        // Taps within a second of the last opened viewer are ignored. With lastClickTime at 0 ms,
        // a tap at 600 ms opens nothing, while one at 1200 ms opens and resets the clock. The
        // message is placed in the temporary store even when the tap is ignored.
        if (System.currentTimeMillis() - lastClickTime > 1000L) {
            lastClickTime = System.currentTimeMillis();
            startActivity(intent);
        }
    }

    /** A long press on a message opens its menu. */
    private boolean onMessageLongClick(View v) {
        // A view without a ChatMessage tag leaves the long press unhandled.
        if (!(v.getTag() instanceof ChatMessage)) return false;
        ChatMessage msg = (ChatMessage) v.getTag();
        // The menu items are built on an IO thread and shown on the main thread, and a failure is
        // only logged; the long press is consumed at once, before the menu is ready.
        createLongClickMenuItems(msg).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> showLongClickMenu(items, v, msg), e -> Log.w(TAG, "no menu: " + e.getMessage()));
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The proximity listener is registered only when both the sensor manager and the sensor
        // exist, and onPause unregisters it, so the two calls stay paired.
        if (sensorManager != null && proximitySensor != null)
            sensorManager.registerListener(this, proximitySensor, android.hardware.SensorManager.SENSOR_DELAY_NORMAL);
        updateAKeyIcon();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null) sensorManager.unregisterListener(this);
        // Leaving the screen also stops any audio that is playing.
        stopPlayAudio();
    }
}
