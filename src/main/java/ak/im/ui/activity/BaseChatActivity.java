/*
 * Shared base of the group and single chat screens. onCreate reads the chat target from the
 * intent, and initViews looks up the layout and wires the input panel, the recorder and the list.
 * The ChatMessageController in chatPresenter, which this class never assigns, drives the list
 * through the ChatView callbacks here: inflateAdapter, the notify methods and the positioning
 * methods. Outgoing text, voice, sticker, file, card and red packet messages are built for
 * getWith() and chatMode, then passed to the presenter's handleMsgPoolAfterSend and sendOneMessage
 * in that order. Main-thread EventBus events are forwarded to the presenter. Voice playback shares
 * one MediaPlayer whose state lives in isAudioPlaying and playingAudioId, and the proximity sensor
 * acts only while that state says playing.
 */
package ak.im.ui.activity;

import ak.im.adapter.AudioRecordHost;
import ak.im.adapter.AudioRecordView;
import ak.im.adapter.AudioSender;
import ak.im.adapter.ChatView;
import ak.im.adapter.ListAdapterView;
import ak.im.event.AttachSendProgressEvent;
import ak.im.module.AKSessionBean;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageBuilder;
import ak.im.module.ChatMessageItem;
import ak.im.module.Group;
import ak.im.module.IMMessage;
import ak.im.module.MsgLongClickMenuItem;
import ak.im.module.TranslateConfigData;
import ak.im.module.User;
import ak.im.listener2.MessageTouchListener;
import ak.im.presenter.ChatMessageController;
import ak.im.presenter.VoiceRecordController;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;
import ak.presenter.impl.IRecordAudioViewPresenterImpl;
import app.approval.RecordPopupController;
import app.handler.BuckGalneZaHandler;
import app.handler.GroupGalneZaMessageHandler;
import app.res.StringIds;
import app.res.ViewIds;
import app.user.DisplayNameHelper;
import im.ui.view.ChatUtilGridView;
import im.ui.view.FaceRelativeLayout;
import im.ui.view.MessageListAdapter;
import im.ui.view.PullDownList;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.baoyz.widget.PullRefreshLayout;

import app.smack.ReceiveMsgTranslateIQ;
import ak.im.schedule.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import observer.ResultObserver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;

/**
 * Base of the chat screens (group and single chat): the message list fed by the record presenter,
 * the input bar, voice playback and recording, and the message actions shared by both.
 */
public abstract class BaseChatActivity extends SwipeBackActivity
        implements ChatView, ListAdapterView, SensorEventListener, AudioRecordHost, AudioSender {
    private static final String TAG = "BaseChatActivity";

    /**
     * Set in onCreate from the aim_group and aim_user extras. Each stays null when its extra is
     * absent or the manager lookup finds nothing. inflateAdapter hands group to the adapter in
     * group mode and chatUser otherwise.
     */
    protected Group group;
    protected User chatUser;
    /**
     * Either the intent's message.prop.chattype or the default that onCreate picks from whichever
     * target extra is present. It goes into every message builder and read receipt here and
     * chooses the adapter's peer.
     */
    protected String chatMode;
    /**
     * Not assigned in this class, so the subclass must set it. Until then, most calls that go
     * through it are skipped by their null checks.
     */
    protected ChatMessageController chatPresenter;
    /**
     * Created on the first inflateAdapter call. While it is null, the notify methods and the
     * listener setters do nothing.
     */
    protected MessageListAdapter chatAdapter;
    protected PullDownList messageList;
    protected PullRefreshLayout pullRefreshLayout;
    protected FaceRelativeLayout inputPanel;
    protected EditText inputEditText;
    protected TextView atSenderView;
    protected TextView atContentView;
    protected View blackboardLayout;
    protected ScrollView atScrollView;
    /**
     * Members picked with "@". sendTextMessage copies their names into each outgoing text message
     * but does not clear this list.
     */
    protected ArrayList<User> atUserList;
    protected ImageView attentionImageView;
    protected ImageView moreButton;
    protected ImageView groupAvatarView;
    protected ImageView akeyOnlineImage;
    protected TextView backButton;
    protected TextView mGroupName;
    protected TextView subTitleView;
    protected TextView memberCountView;
    protected View bodyView;
    protected View securityView;
    protected View chatBackgroundView;
    protected View replyView;
    protected View sendButton;
    protected View swapFirstView;
    protected View swapSecondView;
    protected View readOnlyButton;
    protected View fastDownView;
    protected PopupWindow longClickPopup;
    protected InputMethodManager inputMethodManager;
    /**
     * proximitySensor is null when there is no sensor service or the device has no proximity
     * sensor, which turns onSensorChanged into a no-op.
     */
    protected SensorManager sensorManager;
    protected Sensor proximitySensor;
    protected AudioManager audioManager;
    /**
     * One player serves every voice message. It is created in onCreate and released in onDestroy,
     * and playAudioMessage resets it before each new source.
     */
    protected MediaPlayer mediaPlayer;
    /**
     * Created in initViews. dispatchTouchEvent calls it without a null check whenever the voice
     * panel shows, so initViews must run before such touches arrive.
     */
    protected VoiceRecordController audioRecorder;
    protected AudioRecordView recordAudioView;
    protected TranslateConfigData translateConfig;
    /** The card message to send to the users picked with request code 20. */
    protected ChatMessage selectUsersHandler;
    /** "never_burn", "burn_after_read" or "antiShot": the destroy mode of what is sent next. */
    protected String burnMode = "never_burn";
    /** "" for normal messages, "attention" while sending blackboard messages. */
    protected String attentionState = "";
    protected String specialAttentionState;
    /** The member whose messages alone are shown, or null for all. */
    protected String sessionName;
    /** Set when the chat was opened read-only (from history or a record). */
    protected String readOnlyTag;
    protected String currentFilePath;
    protected boolean sendingFlag;
    protected boolean isGroupMode;
    /**
     * True only from a successful start in playAudioMessage until resetAudioState runs.
     * onSensorChanged acts only while it is true.
     */
    protected boolean isAudioPlaying;
    protected long lastClickTime;
    /** 0 while the typed text has no translation yet, 1 once the translation is shown. */
    int translateState = 0;
    /**
     * Unique id of the voice message now playing, or null. A second click on that id stops
     * playback, and afterRemoveMessage stops it when that message leaves the list.
     */
    private String playingAudioId;
    /**
     * Filled by multiSelectMessage and emptied by cancelSelectOrResetTitle.
     * processSelectedMessages destroys each entry.
     */
    private final List<ChatMessage> selectedMessages = new ArrayList<>();
    /**
     * True while multi-select is active. cancelSelectOrResetTitle returns at once when it is
     * false, so that call is harmless outside selection.
     */
    private boolean selecting;

    /**
     * Peer of the chat. It is the "with" of every outgoing message built here, the key of
     * getCurrentSession, the target of read receipts, and the filter for red packet events.
     */
    protected abstract String getWith();

    protected abstract String getName();

    protected abstract ChatUtilGridView getChatGridView();

    protected abstract String getChatSubtitle();

    protected abstract void setTitleName(String title);

    /**
     * Reached through refreshTitle from the presenter, and again after multi-select ends.
     */
    protected abstract void refreshTitleBar();

    /** Runs the title menu action of the chat (group: destroy the selected messages). */
    protected abstract void handleMenuAction(int menuId);

    /** Runs the action of a message picked from a notice or the blackboard. */
    protected abstract void handleMessageAction(ChatMessage msg);

    protected abstract void handleLongClickMenuItem(ChatMessage message, MsgLongClickMenuItem item, View view);

    protected abstract boolean isGroupChat();

    /**
     * Decides both whether the long-press menu offers multi-select and whether the pressed message
     * joins the selection.
     */
    protected abstract boolean isMessageSelectable(ChatMessage message);

    protected abstract void refreshMessageList2();

    protected abstract void refreshMessageList2Internal();

    /**
     * When true, resetBurnMode and hideBurnButtons force burnMode back to never_burn.
     */
    protected abstract boolean isSecretChat();

    protected abstract void initData2();

    public abstract void refreshServerBan();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        chatMode = intent.getStringExtra("message.prop.chattype");
        readOnlyTag = intent.getStringExtra("read_only_tag");
        currentFilePath = intent.getStringExtra("message.im.key");
        String aimGroup = intent.getStringExtra("aim_group");
        if (aimGroup != null) {
            if (chatMode == null) chatMode = "group";
            group = GroupManager.getInstance().getGroupBySimpleName(
                    GroupManager.getInstance().getSimpleNameByGroupname(aimGroup));
        }
        String aimUser = intent.getStringExtra("aim_user");
        if (aimUser != null) {
            if (chatMode == null) chatMode = "single";
            chatUser = UserManager.getInstance().getUserInfoByJid(aimUser);
        }
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Guarded because getSystemService may return null, in which case no sensor is looked up.
        proximitySensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        // Registered last. From here on the @Subscribe handlers below may run, and each checks
        // chatPresenter before using it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        try {
            if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
            if (chatPresenter != null) chatPresenter.destroy();
            if (mediaPlayer != null) mediaPlayer.release();
            if (audioRecorder != null) audioRecorder.destroy();
        } finally {
            super.onDestroy();
        }
    }

    /** Looks up the views of the chat layout shared by the chat screens. */
    protected void initViews() {
        // Any of these may be null in a layout without that id. The methods below null-check the
        // views they touch, though some do not.
        messageList = (PullDownList) findViewById(ViewIds.chat_list);
        pullRefreshLayout = (PullRefreshLayout) findViewById(ViewIds.pullRefreshLayout);
        inputPanel = (FaceRelativeLayout) findViewById(ViewIds.chat_input_layout);
        inputEditText = (EditText) findViewById(ViewIds.chat_content);
        sendButton = findViewById(ViewIds.chat_normal_sendbtn);
        replyView = findViewById(ViewIds.reply_layout);
        backButton = (TextView) findViewById(ViewIds.btn_back);
        mGroupName = (TextView) findViewById(ViewIds.group_name);
        subTitleView = (TextView) findViewById(ViewIds.action_bar_subtitle);
        memberCountView = (TextView) findViewById(ViewIds.group_member_count);
        moreButton = (ImageView) findViewById(ViewIds.more_btn);
        groupAvatarView = (ImageView) findViewById(ViewIds.group_avatar_img);
        akeyOnlineImage = (ImageView) findViewById(ViewIds.aukey_online_img);
        bodyView = findViewById(ViewIds.rl_title_bar);
        securityView = findViewById(ViewIds.security_img);
        chatBackgroundView = findViewById(ViewIds.rl_chat_bg);
        swapFirstView = findViewById(ViewIds.chat_voice_btn);
        swapSecondView = findViewById(ViewIds.chat_emoji_btn);
        readOnlyButton = findViewById(ViewIds.iv_only_read);
        fastDownView = findViewById(ViewIds.fast_down);
        // The recorder finds its popup in the chat layout, so it is made once the layout is set.
        audioRecorder = new IRecordAudioViewPresenterImpl(this);
        if (inputPanel != null) inputPanel.setActivityContext(this);
        // Stickers tapped in the emoji panel reach sendEmoticon.
        if (inputPanel != null) inputPanel.setEmoticonSender(this::sendEmoticon);
        if (messageList != null) {
            // A LinearLayoutManager is required. layoutManager() returns null for any other kind,
            // which turns the positioning and visibility methods into no-ops or zeros.
            LinearLayoutManager manager = new LinearLayoutManager(this);
            messageList.setLayoutManager(manager);
        }
    }

    /** Lays out the list again and refreshes the title and the security look of the chat. */
    @Override
    public void initChatView() {
        refreshMessageList2Internal();
        inflateTitle();
    }

    protected void initTopic() {
        // Acts only when the intent carries a non-empty topic and the presenter already exists. It
        // must therefore run after chatPresenter is set, or the topic is dropped.
        String topic = getIntent().getStringExtra(ak.im.module.AKTopic.TOPIC_KEY);
        if (!TextUtils.isEmpty(topic) && chatPresenter != null) {
            ak.im.module.AKTopic akTopic = new ak.im.module.AKTopic();
            akTopic.topic = topic;
            akTopic.with = getWith();
            chatPresenter.setTopic(akTopic);
        }
    }

    /** The first view shows the voice bar, the second the emoji panel, the input's "+" the tools; each hides the others. */
    protected void setupSwapClicks(View first, View second) {
        if (first != null) first.setOnClickListener(v -> {
            if (inputPanel == null) return;
            if (inputPanel.isVoiceViewVisible()) inputPanel.hideVoiceView();
            else inputPanel.displayVoiceView();
        });
        if (second != null) second.setOnClickListener(v -> {
            if (inputPanel == null) return;
            if (inputPanel.isFaceViewVisible()) inputPanel.hideFaceView();
            else inputPanel.displayFaceView();
        });
        View more = findViewById(ViewIds.chat_add_more_btn);
        if (more != null) more.setOnClickListener(v -> {
            if (inputPanel == null) return;
            if (inputPanel.isAddMoreViewVisible()) inputPanel.hideAddMoreView();
            else inputPanel.displayAddMoreView();
        });
    }

    /**
     * Time of the last ACTION_DOWN seen by dispatchTouchEvent. The matching release compares
     * against it to tell a tap from a hold.
     */
    private long touchDownTime;

    /**
     * A tap shorter than 550 ms in the message list closes the input's panels, as AChatActivity's does. While the voice
     * panel shows, the touches go to the recorder as AChatActivity.onTouchEvent hands them on: a press held on the voice
     * control records, its release sends. They are handed on here since the voice control takes the touch itself.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This runs before super, so the recorder sees the touch even when a child view consumes
        // it. Audio focus is muted on every event while the voice panel shows.
        if (inputPanel != null && inputPanel.isVoiceViewVisible()) {
            AkeyChatUtils.muteAudioFocus(this, true);
            // A down is handed to the recorder only when recordFlag() is 1. Other downs just pass
            // on to the views.
            if (ev.getAction() == MotionEvent.ACTION_DOWN && audioRecorder.recordFlag() == 1) audioRecorder.handleRecordDownEvent(ev);
            else if (ev.getAction() == MotionEvent.ACTION_UP) {
                // the release that ended a recording is no tap: the voice control gets it as a cancel, the panel stays
                if (audioRecorder.recordFlag() == 2) ev.setAction(MotionEvent.ACTION_CANCEL);
                audioRecorder.handleRecordUpEvent(ev);
            }
            else if (ev.getAction() == MotionEvent.ACTION_MOVE) audioRecorder.handleTouchEvent(ev);
        }
        // Recorded for every down, whether or not the voice panel shows.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) touchDownTime = System.currentTimeMillis();
        if (ev.getAction() == MotionEvent.ACTION_UP && inputPanel != null && messageList != null
                && System.currentTimeMillis() - touchDownTime < 550) {
            int[] at = new int[2];
            messageList.getLocationInWindow(at);
            // Only releases inside the list's vertical span close the panels. For example, with
            // the list at window y 200 and height 1000, a 300 ms tap released at raw y 650 closes
            // all three panels, while one at y 1300 on the input bar does not. The event still
            // goes on to super either way.
            if (ev.getRawY() > at[1] && ev.getRawY() < at[1] + messageList.getHeight()) {
                inputPanel.hideFaceView();
                inputPanel.hideAddMoreView();
                inputPanel.hideVoiceView();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Back first closes an open panel of the input. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The || chain short-circuits. hideFaceView is tried first, and the voice and tools panels
        // are asked to hide only when the earlier calls returned false, so one back press closes
        // at most one panel before back finishes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && inputPanel != null
                && (inputPanel.hideFaceView() || inputPanel.hideVoiceView() || inputPanel.hideAddMoreView())) return true;
        return super.onKeyDown(keyCode, event);
    }

    /** In a read-only chat the input bar is replaced by the read-only button, which closes it. */
    protected void initReadOnlyButton(View button) {
        if (button == null) return;
        // Without a read_only_tag extra the chat is normal: the button is hidden and the input bar
        // stays.
        if (readOnlyTag == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        if (inputPanel != null) inputPanel.setVisibility(View.GONE);
        button.setOnClickListener(v -> finish());
    }

    protected void bindClickListeners() {
        // The button jumps to the newest message through the presenter. setFastDownListener and
        // the presenter's displayFastDown callback decide when the button shows.
        if (fastDownView != null) fastDownView.setOnClickListener(v -> {
            if (chatPresenter != null) chatPresenter.jumpToMessageListBottom();
        });
    }

    protected void setFastDownListener() {
        if (messageList == null) return;
        // Only upward scrolls (dy < 0) report the first and last visible positions to the
        // presenter. Reaching the bottom from any direction hides the fast-down button.
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (chatPresenter == null) return;
                if (dy < 0) chatPresenter.handleUpDragEvent(getFirstVisibleItemPosition(), getLastVisibleItemPosition());
                if (isListAtBottom()) hideFastDown();
            }
        });
    }

    protected void setupCardListener() {
        // Like the other listener setters here, this needs the adapter, so it has to run after
        // inflateAdapter has created it. Each clicked view's tag holds its ChatMessage.
        if (chatAdapter == null) return;
        chatAdapter.setmCardListener(new MessageTouchListener(this) {
            @Override
            public void onClick(View v) {
                if (isIgnoreClick()) return;
                handleCardClick((ChatMessage) v.getTag());
            }
        });
    }

    protected void setupShareWebListener() {
        if (chatAdapter == null) return;
        // Opens the message's text content as a web page. A row with empty content does nothing.
        chatAdapter.setShareWebListener(new MessageTouchListener(this) {
            @Override
            public void onClick(View v) {
                if (isIgnoreClick()) return;
                ChatMessage msg = (ChatMessage) v.getTag();
                if (msg != null && !TextUtils.isEmpty(msg.getContent())) {
                    AkeyChatUtils.startWebActivity(msg.getContent(), BaseChatActivity.this);
                }
            }
        });
    }

    protected void bindArticleClickListener() {
        if (chatAdapter == null) return;
        // Only a tag that is an ArticleMsgInfo opens anything: the channel chat named in it. Any
        // other tag is ignored.
        chatAdapter.setmArticleListener(new MessageTouchListener(this) {
            @Override
            public void onClick(View v) {
                if (isIgnoreClick()) return;
                Object tag = v.getTag();
                if (tag instanceof IMMessage.ArticleMsgInfo) {
                    AkeyChatUtils.startChannelChatActivity(BaseChatActivity.this, ((IMMessage.ArticleMsgInfo) tag).channelName, null, null);
                }
            }
        });
    }

    protected void bindVoteListener() {
        if (chatAdapter == null) return;
        // The vote row's tag is passed to openVoteInfo, which returns on a null tag.
        chatAdapter.setmVoteListener(new MessageTouchListener(this) {
            @Override
            public void onClick(View v) {
                if (isIgnoreClick()) return;
                openVoteInfo((ChatMessage) v.getTag());
            }
        });
    }

    /**
     * A red packet row: an unopened packet from the other side opens in ReceiveRedPacketDialog (the
     * packet claimed, its sender told by a tip, the row greyed); any other shows its details.
     */
    protected void bindRedPacketListener() {
        if (chatAdapter == null) return;
        chatAdapter.setRedPacketClickListener(new MessageTouchListener(this) {
            @Override
            public void onClick(View v) {
                if (isIgnoreClick() || !(v.getTag() instanceof ChatMessage)) return;
                ChatMessage msg = (ChatMessage) v.getTag();
                ak.im.modules.redpacket.RedPacketMessageBody body = msg.getRedPacketMessageBody();
                // In a single chat no group is passed. The details screen then gets a null group
                // name and the dialog a null group.
                Group in = "group".equals(chatMode) ? group : null;
                if (body == null) return;
                // For example, the user's own packet (direction not recv_message), or a received
                // one whose status is not canopen, goes to the details screen instead of the
                // dialog.
                if (!"recv_message".equals(msg.getDir()) || !"canopen".equals(body.getStatus())) {
                    ak.im.modules.redpacket.RedPackageDetailActivity.start(BaseChatActivity.this, in == null ? null : in.getSimpleName(), body);
                    return;
                }
                redpacket.ReceiveRedPacketDialog.newInstance(getIBaseActivity(), in, body, () -> {
                    redpacket.RedPacketTipsBody tips = new redpacket.RedPacketTipsBody();
                    tips.setCreater(body.getCreater());
                    tips.setReceiver(UserManager.getInstance().getUserMe().getName());
                    tips.setMessageId(msg.getUniqueId());
                    tips.setWalletid(body.getWalletid());
                    redpacket.RedPacketMessageManager.newInstance().sendRedPacketTipsMessage(tips, getWith(), chatMode);
                    redpacket.RedPacketMessageManager.newInstance().updateRedPacketStatus(msg, "aparted");
                    // The callback is a Kotlin function type, so the Java lambda must return Unit.
                    return kotlin.Unit.INSTANCE;
                });
            }
        });
    }

    protected void openVoteInfo(ChatMessage msg) {
        // The message is parked with MessageManager.addOneMsgIntoTmp before the screen opens, and
        // its unique id goes in the intent under message.im.key. vote_id is added only when the
        // message carries vote info.
        if (msg == null) return;
        Intent intent = new Intent(this, VoteInfoActivity.class);
        intent.putExtra("aim_group", getWith());
        intent.putExtra("message.im.key", msg.getUniqueId());
        if (msg.getmVoteInfo() != null) intent.putExtra("vote_id", msg.getmVoteInfo().getMucVoteId());
        MessageManager.addOneMsgIntoTmp(msg);
        startActivity(intent);
    }

    protected void openReviewInfo(ChatMessage msg) {
        // Same hand-over as openVoteInfo: the message is parked in the temporary store and its id
        // and review id go in the intent.
        if (msg == null) return;
        Intent intent = new Intent(this, ReviewInfoActivity.class);
        intent.putExtra("aim_group", getWith());
        intent.putExtra("message.im.key", msg.getUniqueId());
        intent.putExtra("review_id", msg.getmReviewInfo().getMucReviewId());
        MessageManager.addOneMsgIntoTmp(msg);
        startActivity(intent);
    }

    /** A card opens the page of the user, group, channel or bot it names. */
    protected void handleCardClick(ChatMessage msg) {
        // A card with an empty or missing name does nothing.
        if (msg == null) return;
        IMMessage.CardInfo info = msg.getCardInfo();
        String card = info == null ? null : info.name;
        if (TextUtils.isEmpty(card)) return;
        // Only the "group" card type opens a chat, the group chat named by the card. Every other
        // type opens the user info screen for that name.
        if ("group".equals(info.cardType)) {
            AkeyChatUtils.startChatActivity(this, card, null, "group", null);
        } else {
            AkeyChatUtils.startUserInfoActivity(this, card);
        }
    }

    protected void openFileMessage(ChatMessage msg) {
        // Opens the attachment's source path. A message without an attachment is ignored.
        if (msg == null || msg.getAttachment() == null) return;
        AkeyChatUtils.openFile(this, msg.getAttachment().getSrcUri());
    }

    /** Marks a received message read here and on the server. */
    protected void markMessageAsRead(ChatMessage msg) {
        // Only messages still marked "unread" pass, so repeat calls send no second receipt. The
        // change goes to memory, then to the store by unique id, then to the server as a one-id
        // list, and finally the presenter redraws just that row.
        if (msg == null || !"unread".equals(msg.getReadStatus())) return;
        msg.setReadStatus("read");
        MessageManager.getInstance().updateReadStatusByUniqueId(msg.getUniqueId(), "read");
        ArrayList<String> ids = new ArrayList<>();
        ids.add(msg.getUniqueId());
        MessageManager.setReadToServer(ids, getWith(), chatMode);
        if (chatPresenter != null) chatPresenter.justReplaceThisMsg(msg);
    }

    /** The voice messages of the chat play through the media player; a second click stops them. */
    protected void playAudioMessage(ChatMessage msg, boolean markRead) {
        if (msg == null || msg.getAttachment() == null) return;
        // A second click on the message already playing stops it instead of restarting it.
        if (isAudioPlaying && msg.getUniqueId().equals(playingAudioId)) {
            stopPlayAudio();
            return;
        }
        String path = msg.getAttachment().getSrcUri();
        // When the local file is missing or invalid, a download starts and nothing plays on this
        // call.
        if (!FileUtil.checkPathValid(path)) {
            ak.im.task.DownloadAudioTask.downloadAudio(msg);
            return;
        }
        try {
            // stopPlayAudio clears the previous message's state first. reset then returns the
            // player to the idle state that MediaPlayer requires before setDataSource.
            stopPlayAudio();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            // prepare is the synchronous form and blocks the calling thread until the file is
            // ready.
            mediaPlayer.prepare();
            // The state clears by itself when the clip ends, so the row stops showing as playing.
            mediaPlayer.setOnCompletionListener(mp -> stopPlayAudio());
            mediaPlayer.start();
            isAudioPlaying = true;
            playingAudioId = msg.getUniqueId();
            if (chatAdapter != null) chatAdapter.setmClickAudioMessageId(playingAudioId);
            if (markRead) markMessageAsRead(msg);
            notifyDataChanged();
        } catch (Exception e) {
            Log.w(TAG, "play audio failed:" + e.getMessage());
            resetAudioState();
        }
    }

    @Override
    public void stopPlayAudio() {
        // stop is called only on a playing player. The shared state is reset in every case,
        // including when nothing was playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.stop();
        resetAudioState();
    }

    /**
     * Undoes everything playAudioMessage set. It clears the playing id here and in the adapter,
     * puts the audio mode back to normal after onSensorChanged may have switched it to the
     * earpiece, and redraws the list.
     */
    protected void resetAudioState() {
        isAudioPlaying = false;
        playingAudioId = null;
        if (chatAdapter != null) chatAdapter.setmClickAudioMessageId(ak.im.doc.CommonStrings.getEmptyString());
        if (audioManager != null) audioManager.setMode(AudioManager.MODE_NORMAL);
        notifyDataChanged();
    }

    @Override
    public String getPlayingAudioUniqueId() {
        return playingAudioId;
    }

    /** Ends a voice recording; with send the recording goes out, with delete its file is dropped. */
    protected void stopRecordAndSend(boolean send, boolean delete) {
        if (audioRecorder == null) return;
        audioRecorder.stopRecord(send, delete);
    }

    @Override
    public void updateAKeyIcon() {
        if (akeyOnlineImage == null) return;
        akeyOnlineImage.setSelected(AKeyManager.isSecurity());
    }

    protected void refreshSecurityIcon() {
        if (securityView != null) securityView.setVisibility(AKeyManager.isSecurity() ? View.VISIBLE : View.GONE);
    }

    protected void updateWatermarkSetup() {
        if (chatBackgroundView == null) return;
        chatBackgroundView.setBackgroundColor(getResources().getColor(app.res.ColorRes2.chat_bg));
    }

    protected boolean isWatchingSomebody() {
        // True while the list is limited to the member named in sessionName.
        return !TextUtils.isEmpty(sessionName);
    }

    protected void setAttentionState(boolean attention) {
        // The value is stamped on the voice, sticker, file and card messages built here. Text
        // messages take their attention value from the caller instead.
        attentionState = attention ? "attention" : "";
    }

    protected void setSwitchImg() {
        if (inputPanel != null) inputPanel.refreshEmoticon();
    }

    /** Burn buttons stay hidden in chats where burning is forbidden. */
    protected void hideBurnButtons() {
        if (isSecretChat()) burnMode = "never_burn";
    }

    protected void resetBurnMode() {
        if (isSecretChat()) burnMode = "never_burn";
    }

    protected String getInputText() {
        // Gives an empty string when the layout has no input field.
        return inputEditText == null ? "" : inputEditText.getText().toString();
    }

    protected void clearInputText() {
        // Resetting translateState means the next text sent with send translation on is translated
        // first again.
        translateState = 0;
        if (inputEditText != null) inputEditText.setText("");
    }

    protected void reEditMessage(String content) {
        if (inputEditText == null || content == null) return;
        inputEditText.setText(content);
        // Puts the cursor after the restored text so the user can keep typing.
        inputEditText.setSelection(content.length());
    }

    protected void setReplyVisible(boolean visible, ChatMessage msg) {
        if (replyView == null) return;
        // The bar's tag holds the message being replied to. Hiding the bar also clears the tag.
        replyView.setTag(visible ? msg : null);
        replyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows the reply bar over the input; quoting also puts the name into the text. */
    protected void replyMessage(ChatMessage msg, String displayName, boolean quote) {
        setReplyVisible(true, msg);
        TextView name = replyView == null ? null : (TextView) replyView.findViewById(ViewIds.reply_name);
        if (name != null) name.setText(displayName);
        TextView content = replyView == null ? null : (TextView) replyView.findViewById(ViewIds.reply_content);
        // msg must not be null here, since its content fills the bar.
        if (content != null) content.setText(msg.getContent());
        if (quote && inputEditText != null && !TextUtils.isEmpty(displayName)) {
            inputEditText.append("@" + displayName + " ");
        }
    }

    protected void quoteMessage(ChatMessage msg, View view) {
        // The sender's address is cut at the first "@" for the name. For example, "user1@host/res"
        // shows "user1". quote is false, so nothing is added to the input.
        replyMessage(msg, msg.getFrom() == null ? "" : msg.getFrom().split("@")[0], false);
    }

    protected void copyText(String text) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // No toast is shown when the clipboard service is unavailable.
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
            getIBaseActivity().showToast(StringIds.copy_success);
        }
    }

    protected void forwardMessage(ChatMessage msg, Object tag) {
        // tag is not used. AkeyChatUtils.prepareTransmitMsg handles the forwarding.
        AkeyChatUtils.prepareTransmitMsg(msg, this);
    }

    /** Collects a copy of the message into the secret folders' collection folder. */
    protected void collectMessage(ChatMessage msg, Object tag) {
        if (chatPresenter == null || !chatPresenter.beforeOpCheckCollect(msg, true, false)) return;
        // The collect runs on the io scheduler and the toast shows on the main thread. An error
        // shows the same failure toast as a false result.
        MessageManager.getInstance().collectToMiyun(msg).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> showToast(ok ? StringIds.collect_success : StringIds.collect_fail), e -> showToast(StringIds.collect_fail));
    }

    protected void deleteMessage(ChatMessage msg) {
        // Removes the message only on this device: the presenter's check runs first, then the
        // store deletes it by unique id and the list drops it. Unlike destroyMessage, nothing goes
        // to the other side.
        if (chatPresenter == null || msg == null) return;
        if (!chatPresenter.beforeOpCheckDelete(msg, isGroupChat())) return;
        MessageManager.getInstance().delMessageByUniqueId(msg.getUniqueId());
        chatPresenter.removeMessage(msg);
    }

    protected void deleteAggregatedMessages(ChatMessage msg) {
        // Deletes only the given message, through deleteMessage.
        deleteMessage(msg);
    }

    /** Destroys (withdraws) a sent message on both sides. */
    protected void destroyMessage(ChatMessage msg) {
        if (chatPresenter == null || msg == null) return;
        if (!chatPresenter.checkMessageCanBeDestroyed(msg)) return;
        // A group uses the group handler with the message. A single chat sends a one-id list under
        // session_singlechat addressed to the message's own peer. Local deletion follows right
        // after execute returns.
        if (isGroupChat()) new GroupGalneZaMessageHandler(msg).execute();
        else new BuckGalneZaHandler("session_singlechat", msg.getWith(), Collections.singletonList(msg.getUniqueId())).execute();
        MessageManager.getInstance().delMessageByUniqueId(msg.getUniqueId());
        chatPresenter.removeMessage(msg);
    }

    protected void multiSelectMessage(ChatMessage msg) {
        // Each call starts the selection afresh. Earlier picks are dropped, and the pressed
        // message is kept only if isMessageSelectable allows it.
        selecting = true;
        selectedMessages.clear();
        if (isMessageSelectable(msg)) selectedMessages.add(msg);
        notifyDataChanged();
    }

    /** Destroys every selected message, then leaves the selection. */
    protected void processSelectedMessages() {
        // Iterates over a copy of the list. Each message still has to pass destroyMessage's
        // checks, so some may remain.
        for (ChatMessage m : new ArrayList<>(selectedMessages)) destroyMessage(m);
        cancelSelectOrResetTitle();
    }

    protected void cancelSelectOrResetTitle() {
        // Leaves multi-select: it empties the picks, redraws the rows and restores the title
        // through the subclass.
        if (!selecting) return;
        selecting = false;
        selectedMessages.clear();
        notifyDataChanged();
        refreshTitle();
    }

    protected void translateMessage(ChatMessage msg) {
        if (msg == null) return;
        // Stops with a toast unless the user supports AI translation and a translate config is
        // loaded.
        if (!isAiTranslateAvailable()) {
            getIBaseActivity().showToast(StringIds.add_new_user_failure);
            return;
        }
        List<ChatMessage> msgs = new ArrayList<>();
        msgs.add(msg);
        // The config is captured in a local so the background lambda uses the value read now, even
        // if the field changes later.
        TranslateConfigData config = translateConfig;
        // A single ReceiveMsgTranslateIQ carries this one message with the configured source and
        // target languages. It is sent on the io scheduler, and the list redraws on the main
        // thread once it returns.
        Observable.fromCallable(() -> XMPPConnectionManager.Companion.getInstance().sendIQDirectly(new ReceiveMsgTranslateIQ(config,
                        msgs, false, config.getSourceLan(), config.getTranslateToLan())))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new ResultObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        notifyDataChanged();
                    }
                });
    }

    protected boolean isAiTranslateAvailable() {
        return UserManager.getInstance().isSupportAiTranslate() && translateConfig != null;
    }

    /**
     * False when the send is taken over by the translation: with send translation on, a text not
     * translated yet is translated first and sent on the next press.
     */
    protected boolean interceptForTranslate(String msg) {
        // Example with send translation on: on the first press translateState is 0, so it becomes
        // 1, a waiting dialog shows and false is returned. On the second press it is 1, so true is
        // returned and the text goes out. clearInputText sets it back to 0.
        if (!isAiTranslateAvailable() || !translateConfig.getOpenSent()) return true;
        if (translateState == 1) return true;
        translateState = 1;
        getIBaseActivity().showPGDialog(LocalizedStringUtil.getString(this, StringIds.waiting));
        return false;
    }

    public TranslateConfigData getTranslateConfigData() {
        return translateConfig;
    }

    public AKSessionBean getCurrentSession() {
        // Looks up the session keyed by getWith().
        return SessionManager.getInstance().getAKSession(getWith());
    }

    /** Called by the record presenter while loading, before the messages are shown. */
    public void maybeTransformMessage() {
        Log.i(TAG, "transform message for " + getWith());
    }

    protected String getQRCodeImagePath(ChatMessage msg) {
        // Gives null unless the image's source path is a valid local file.
        if (msg == null || msg.getAttachment() == null) return null;
        String path = msg.getAttachment().getSrcUri();
        return FileUtil.checkPathValid(path) ? path : null;
    }

    public List<ChatMessage> getAllImageMessage() {
        // Gives an empty list when there is no presenter.
        return chatPresenter == null ? new ArrayList<>() : chatPresenter.getAllImageMessage();
    }

    protected boolean handleCommonMenuItem(int opType) {
        // The base version handles no item, and false tells the caller the item is not taken here.
        return false;
    }

    /** The long-press menu of a message: reply, copy, forward, delete and the chat's own items. */
    protected Observable<ArrayList<MsgLongClickMenuItem>> createLongClickMenuItems(ChatMessage msg) {
        // fromCallable defers building the items until subscription, on whatever scheduler the
        // caller chooses.
        return Observable.fromCallable(() -> buildLongClickMenuItems(msg));
    }

    private ArrayList<MsgLongClickMenuItem> buildLongClickMenuItems(ChatMessage msg) {
        ArrayList<MsgLongClickMenuItem> items = new ArrayList<>();
        // A null message gives an empty list, which showLongClickMenu ignores.
        if (msg == null) return items;
        // The order of the adds is the order of the menu: reply first, copy only for text, then
        // transmit and delete, then the conditional items.
        items.add(new MsgLongClickMenuItem(MsgLongClickMenuItem.OP_REPLY, LocalizedStringUtil.getString(this, StringIds.reply)));
        if ("text".equals(msg.getType()))
            items.add(new MsgLongClickMenuItem(MsgLongClickMenuItem.OP_COPY, LocalizedStringUtil.getString(this, StringIds.copy)));
        items.add(new MsgLongClickMenuItem(MsgLongClickMenuItem.OP_TRANSMIT, LocalizedStringUtil.getString(this, StringIds.transmit)));
        items.add(new MsgLongClickMenuItem(MsgLongClickMenuItem.OP_DELETE, LocalizedStringUtil.getString(this, StringIds.delete)));
        // Offered only when the presenter's collect check passes for this message.
        if (chatPresenter != null && chatPresenter.beforeOpCheckCollect(msg, false, false))
            items.add(new MsgLongClickMenuItem(MsgLongClickMenuItem.OP_COLLECT_TO_MIYUN, LocalizedStringUtil.getString(this, StringIds.collect_to_miyun)));
        if (isMessageSelectable(msg))
            items.add(new MsgLongClickMenuItem(MsgLongClickMenuItem.OP_MULTI_SELECT, LocalizedStringUtil.getString(this, StringIds.multi_select)));
        // add to stickers: the group chat's handler takes it (uploadEmoticon)
        if (isGroupChat() && "image".equals(msg.getType()))
            items.add(new MsgLongClickMenuItem(MsgLongClickMenuItem.OP_ADD_EMOTICON, LocalizedStringUtil.getString(this, StringIds.emoticon_msg_add)));
        return items;
    }

    protected void showLongClickMenu(ArrayList<MsgLongClickMenuItem> items, View anchor, ChatMessage msg) {
        // An empty or null list shows no popup.
        if (items == null || items.isEmpty()) return;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (MsgLongClickMenuItem item : items) {
            TextView tv = new TextView(this);
            tv.setText(item.getContent());
            // Every row hands the message and its anchor to the subclass's
            // handleLongClickMenuItem.
            tv.setOnClickListener(v -> handleLongClickMenuItem(msg, item, anchor));
            layout.addView(tv);
        }
        // The last constructor argument makes the popup focusable. The field keeps only the newest
        // popup.
        longClickPopup = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        longClickPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    protected void showResendDialog(ChatMessage msg) {
        getIBaseActivity().showAlertDialog(LocalizedStringUtil.getString(this, StringIds.resend_msg_confim), v -> {
            getIBaseActivity().dismissAlertDialog();
            // The message is marked inprogress and redrawn before it is resent, so its row shows
            // the sending state.
            msg.setStatus("inprogress");
            if (chatPresenter != null) {
                chatPresenter.justReplaceThisMsg(msg);
                chatPresenter.sendOneMessage(msg);
            }
        });
    }

    protected boolean isConnectionEffective() {
        return AkeyChatUtils.checkIsConnected();
    }

    protected void onFloatActionClick() {
        // Only reports whether security mode is running.
        getIBaseActivity().showToast(AKeyManager.isSecurity() ? StringIds.sec_mode_running : StringIds.sec_mode_stop);
    }

    protected void onRightAudioClick(View v) {
        ChatMessage msg = (ChatMessage) v.getTag();
        // Plays without marking the message read.
        playAudioMessage(msg, false);
    }

    /** Adds the connection state to a subtitle while the connection is down. */
    protected String updateConnectionStatus(String title) {
        // For example, a subtitle "Title" stays as it is while connected, and becomes "Title"
        // followed by the localized connecting text while disconnected.
        if (isConnectionEffective()) return title;
        return title + LocalizedStringUtil.getString(this, StringIds.connecting);
    }

    protected void sendTextWithCheck(String originMsg, String msg, String destroy, boolean clearReply, String attention) {
        // No replied-to message is passed, so clearReply has no effect on this path.
        sendTextMessage(originMsg, msg, null, destroy, clearReply, attention);
    }

    /** Builds a text message for this chat (with the message it replies to) and sends it. */
    protected void sendTextMessage(String originMsg, String msg, ChatMessage reply, String destroy, boolean clearReply,
                                   String attention) {
        // The message text is msg. originMsg only appears in the log below.
        ChatMessage message = MessageManager.generateOneTextMessage(MessageManager.generateDefaultTextMessageBuilder(msg)
                .setWith(getWith()).setChatType(chatMode).setDestroy(destroy)
                .setAttention(attention == null ? "" : attention).setReplyedMessage(reply), msg);
        // The members picked with "@" go as the message's at list, by user name (as the receivers read it).
        if (atUserList != null && !atUserList.isEmpty()) {
            JSONArray at = new JSONArray();
            for (User u : atUserList) at.add(u.getName());
            message.setmBeAtJidsList(at);
        }
        if (!TextUtils.isEmpty(originMsg)) Log.i(TAG, "send translated text of:" + originMsg);
        if (chatPresenter != null) {
            // handleMsgPoolAfterSend comes before sendOneMessage, as in every send path here.
            // Without a presenter the message is built but not sent.
            chatPresenter.handleMsgPoolAfterSend(message);
            chatPresenter.sendOneMessage(message);
        }
        // The reply bar closes only when the caller asks and a reply was attached.
        if (clearReply && reply != null) setReplyVisible(false, null);
    }

    protected boolean isListAtBottom() {
        // canScrollVertically(1) is false when no content lies below. A missing list counts as
        // being at the bottom.
        return messageList == null || !messageList.canScrollVertically(1);
    }

    // ChatView

    @Override
    public PullRefreshLayout getPullRefreshLayout() {
        return pullRefreshLayout;
    }

    @Override
    public void notifyDataChanged() {
        if (chatAdapter != null) chatAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDataChanged(boolean refresh) {
        // With refresh set, the list also jumps to the last item after the redraw.
        notifyDataChanged();
        if (refresh) scrollToBottom();
    }

    @Override
    public void notifyItemChanged(int position) {
        if (chatAdapter != null) chatAdapter.notifyItemChanged(position);
    }

    @Override
    public void notifyItemDeleted(int position) {
        if (chatAdapter != null) chatAdapter.notifyItemRemoved(position);
    }

    @Override
    public void notifyItemAdded(int position) {
        if (chatAdapter != null) chatAdapter.notifyItemInserted(position);
        // The check runs right after the insert notice, before the list lays out the new row, so
        // it reflects where the user was. The list follows the new message only if the user was
        // already at the bottom.
        if (isListAtBottom()) scrollToBottom();
    }

    @Override
    public void notifyItemAdded(int position, int count) {
        // Unlike the single-item version, this never scrolls.
        if (chatAdapter != null) chatAdapter.notifyItemRangeInserted(position, count);
    }

    protected void scrollToBottom() {
        // Scrolls to index count - 1. An empty adapter is skipped, which avoids a position of -1.
        if (messageList != null && chatAdapter != null && chatAdapter.getItemCount() > 0) {
            messageList.scrollToPosition(chatAdapter.getItemCount() - 1);
        }
    }

    @Override
    public boolean checkIsLastItemCompleteVisible() {
        LinearLayoutManager lm = layoutManager();
        // A missing manager or adapter counts as true. For example, with 20 items the check is
        // true when the last completely visible position is 19 and false when it is 17.
        return lm == null || chatAdapter == null
                || lm.findLastCompletelyVisibleItemPosition() >= chatAdapter.getItemCount() - 1;
    }

    @Override
    public void updateItemView(int pos, int totalCount) {
        // Redraws just that row.
        notifyItemChanged(pos);
    }

    @Override
    public void refreshTitle() {
        refreshTitleBar();
    }

    @Override
    public boolean isPlaintChat() {
        // A chat is plain whenever security mode is off.
        return !AKeyManager.isSecurity();
    }

    @Override
    public void notifyMessageReadStatusChanged(int count, ChatMessage message) {
        notifyDataChanged();
    }

    @Override
    public void addTipsMessage(ChatMessageItem message) {
        notifyDataChanged();
    }

    @Override
    public void loadMsgComplete(boolean complete) {
        // Stops the pull-to-refresh spinner whether or not loading completed.
        if (pullRefreshLayout != null) pullRefreshLayout.setRefreshing(false);
    }

    private LinearLayoutManager layoutManager() {
        if (messageList == null) return null;
        RecyclerView.LayoutManager lm = messageList.getLayoutManager();
        // Gives null unless the list uses a LinearLayoutManager, as set in initViews.
        return lm instanceof LinearLayoutManager ? (LinearLayoutManager) lm : null;
    }

    @Override
    public int getFirstVisibleItemPosition() {
        LinearLayoutManager lm = layoutManager();
        // Gives 0 when there is no manager.
        return lm == null ? 0 : lm.findFirstVisibleItemPosition();
    }

    @Override
    public View getFirstVisibleItemView(int position) {
        LinearLayoutManager lm = layoutManager();
        return lm == null ? null : lm.findViewByPosition(position);
    }

    @Override
    public int getLastVisibleItemPosition() {
        LinearLayoutManager lm = layoutManager();
        return lm == null ? 0 : lm.findLastVisibleItemPosition();
    }

    @Override
    public void positioningForAfterLoadOnePage(int prevFirstVisiblePosition, int currentFirstVisiblePos) {
        LinearLayoutManager lm = layoutManager();
        // Puts currentFirstVisiblePos at the top edge with no offset, so the view stays on the
        // same message after a page of older ones is added above.
        if (lm != null) lm.scrollToPositionWithOffset(currentFirstVisiblePos, 0);
    }

    @Override
    public void positioningMessageListView(int count, boolean itemBottomAfterShowSoftKeyboard, int childViewTop) {
        LinearLayoutManager lm = layoutManager();
        // count is used as the adapter position to scroll to, and childViewTop as its pixel offset
        // from the top.
        if (lm != null) lm.scrollToPositionWithOffset(count, childViewTop);
    }

    @Override
    public RecyclerView getRecyclerView() {
        return messageList;
    }

    @Override
    public int getAllChildViewsCount() {
        return chatAdapter == null ? 0 : chatAdapter.getItemCount();
    }

    @Override
    public void inflateAdapter(List<ChatMessageItem> items) {
        // The first call builds the adapter with the items and the peer, then attaches it. Later
        // calls only redraw: the items argument is not handed over again.
        if (chatAdapter == null) {
            MessageListAdapter adapter = new MessageListAdapter(getIBaseActivity(), items, chatMode,
                    "group".equals(chatMode) ? group : chatUser, messageList);
            chatAdapter = adapter;
            bindListViewAdapter(adapter);
        } else {
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setStackFromEnd(boolean stackFromEnd) {
        LinearLayoutManager lm = layoutManager();
        // A no-op when the list has no LinearLayoutManager.
        if (lm != null) lm.setStackFromEnd(stackFromEnd);
    }

    /** The presenter hands over the upload's percent (in position) and its state (in progress). */
    @Override
    public void updateSendProgress(int position, ChatMessage message, String progress) {
        if (chatAdapter != null) chatAdapter.updateItemWhenSendingFile(position, message, progress);
    }

    /** The upload progress the send handlers post goes through the presenter to updateSendProgress. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttachSendProgressEvent event) {
        if (chatPresenter != null) chatPresenter.handleAttachSendProgressEvent(event);
    }

    /** A red packet message the send screen made for this chat is shown and sent as the chat's own. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(redpacket.MessageHolder holder) {
        // Messages for other chats are ignored by comparing the message's peer with getWith(). A
        // red packet for this chat goes through the same presenter steps as the other send paths
        // here.
        if (chatPresenter == null || !holder.getMsg().getWith().equals(getWith())) return;
        chatPresenter.handleMsgPoolAfterSend(holder.getMsg());
        chatPresenter.sendOneMessage(holder.getMsg());
    }

    /** A message received, read or changed in this chat shows through the presenter. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ak.im.event.ChatMessageFlags flags) {
        if (chatPresenter != null) chatPresenter.handleRefreshEvent(flags);
    }

    /** A sent message's new status (sent, failed) from the reliability manager. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ak.im.event.MessageTitle title) {
        // The message is wrapped in a ChatMessageFlags with both flags false, so it takes the same
        // refresh path as the other message events.
        if (chatPresenter != null) chatPresenter.handleRefreshEvent(new ak.im.event.ChatMessageFlags(title.message, false, false));
    }

    /** Stickers added or deleted (on the manage screen) show in the open sticker panel. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(event.EmoticonRefreshEvent event) {
        if (inputPanel != null) inputPanel.refreshEmoticon();
    }

    @Override
    public void afterRemoveMessage(ChatMessage msg) {
        // If the removed message is the one playing, playback stops.
        if (msg != null && msg.getUniqueId().equals(playingAudioId)) stopPlayAudio();
    }

    @Override
    public View getChildView(int pos) {
        // pos is an index among the views attached now, not an adapter position.
        return messageList == null ? null : messageList.getChildAt(pos);
    }

    @Override
    public int getChildCount() {
        return messageList == null ? 0 : messageList.getChildCount();
    }

    @Override
    public int firstMessageItemFromTop() {
        View first = getChildView(0);
        // Top pixel of the first attached row, or 0 when there is none.
        return first == null ? 0 : first.getTop();
    }

    @Override
    public void hideFastDown() {
        if (fastDownView != null) fastDownView.setVisibility(View.GONE);
    }

    @Override
    public void displayFastDown() {
        if (fastDownView != null) fastDownView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showOrHideStopBtn(boolean show) {
        if (inputPanel == null) return;
        // The presenter's stop-button request shows or hides the voice hint of the input panel.
        if (show) inputPanel.displayVoiceHint();
        else inputPanel.hideVoiceHint();
    }

    @Override
    public void bindListViewAdapter(MessageListAdapter adapter) {
        // Called once from inflateAdapter when the adapter is first created.
        if (messageList != null) messageList.setAdapter(adapter);
    }

    @Override
    public MessageListAdapter getAdapter() {
        return chatAdapter;
    }

    public void showToast(String text) {
        getIBaseActivity().showToast(text);
    }

    public void showToast(int messageId) {
        getIBaseActivity().showToast(messageId);
    }

    // voice recording

    @Override
    public AudioRecordView getRecordAudioView() {
        // Created on first use, then the same popup controller is reused.
        if (recordAudioView == null) recordAudioView = new RecordPopupController(getIBaseActivity());
        return recordAudioView;
    }

    @Override
    public int getCancelBound() {
        // As NewBroadcastActivity: the recording popup sits just above the input row (its bottom
        // margin is that row's height).
        View popup = findViewById(ViewIds.rcChat_popup);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) popup.getLayoutParams();
        lp.bottomMargin = inputPanel.getHeight();
        popup.setLayoutParams(lp);
        // Each call also sets the popup's bottom margin, which is why the input panel must be laid
        // out by then. The return value is always 0.
        return 0;
    }

    @Override
    public AudioSender getAudioSend() {
        // The finished recording comes back to sendAudioMessage.
        return this;
    }

    @Override
    public void sendAudioMessage(String audioPath, int audioDuration) {
        // Takes the burnMode and attentionState in force when the recording ends.
        ChatMessage message = MessageManager.generateOneAudioMessage(MessageManager
                .generateDefaultAudioMessageBuilder(audioPath, audioDuration).setWith(getWith()).setChatType(chatMode)
                .setDestroy(burnMode).setAttention(attentionState));
        if (chatPresenter != null) {
            chatPresenter.handleMsgPoolAfterSend(message);
            chatPresenter.sendOneMessage(message);
        }
    }

    /** A sticker tapped in the emoji panel: an image message marked isEmoticon, as BroadcastPresenterImpl.broadcastImage builds one. */
    private void sendEmoticon(String path) {
        ChatMessageBuilder builder = MessageManager.generateDefaultImageMessageBuilder(path).setWith(getWith()).setChatType(chatMode)
                .setDestroy(burnMode).setAttention(attentionState);
        // The emoticon flag is set on the builder after the common fields, before the message is
        // generated.
        builder.setEmoticon(true);
        ChatMessage message = MessageManager.generateOneImageMessage(builder);
        chatPresenter.handleMsgPoolAfterSend(message);
        chatPresenter.sendOneMessage(message);
    }

    /** The file picked after the "+" panel's "Send file" (AkeyChatUtils.handleFileSendAction), or the user or group picked after its "Send card" (26), sent to the chat. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result closes the tools panel, whatever the request.
        if (resultCode == RESULT_OK && inputPanel != null) inputPanel.hideAddMoreView();
        if (requestCode == 26 && resultCode == RESULT_OK && data != null) sendCardMessage(data.getStringExtra("ucg-n"), data.getStringExtra("select_a_chat"));
        if (requestCode != AkeyChatUtils.REQUEST_PICK_FILE) return;
        ak.application.AKApplication.isKeyReady = false;
        // A cancelled pick or a result without data gives a null path, and nothing is sent.
        String path = resultCode == RESULT_OK && data != null ? FileUtil.getPath(this, data.getData()) : null;
        if (TextUtils.isEmpty(path) || chatPresenter == null) return;
        ChatMessage message = MessageManager.generateOneFileMessage(MessageManager.generateDefaultFileMessageBuilder(path, false)
                .setWith(getWith()).setChatType(chatMode).setDestroy(burnMode).setAttention(attentionState));
        chatPresenter.handleMsgPoolAfterSend(message);
        chatPresenter.sendOneMessage(message);
    }

    /** The card of a group the user is in, of a friend or of the user, as AChatActivity sends one; refused with its toast otherwise. */
    private void sendCardMessage(String name, String cardType) {
        // Unlike the other builders here, no burn mode is applied to cards.
        ChatMessageBuilder builder = MessageManager.generateDefaultCardMessageBuilder(name, cardType).setWith(getWith()).setChatType(chatMode).setAttention(attentionState);
        if ("group".equals(cardType)) {
            Group card = GroupManager.getInstance().getGroupBySimpleName(name.split("@")[0]);
            if (card == null) {
                showToast(StringIds.exclude_in_group_cannt_snd_card_msg);
                return;
            }
            builder.setCardNickname(card.getNickName()).setCardAKeyID(card.getAkeyId()).setCardAvatarUrl(card.getAvatarUrl());
        } else {
            // The user's own name gives the user's own card. Any other name must be found among
            // contacts, or a toast refuses it.
            User u = AppConfigManager.getInstance().getUsername().equals(name) ? UserManager.getInstance().getUserMe() : UserManager.getInstance().getUserIncontacters(name);
            if (u == null) {
                showToast(StringIds.not_friend_ship_snd_card_msg_failed);
                return;
            }
            builder.setCardNickname(DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(u)).setCardAKeyID(u.getAkeyId()).setCardAvatarUrl(u.getHeadImgThumb());
        }
        ChatMessage message = MessageManager.generateOneCardMessage(builder);
        chatPresenter.handleMsgPoolAfterSend(message);
        chatPresenter.sendOneMessage(message);
    }

    // proximity sensor: near the ear the voice goes to the earpiece

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Acts only while a voice message plays and a proximity sensor exists.
        if (audioManager == null || !isAudioPlaying || proximitySensor == null) return;
        // values[0] is the reported distance, and any reading below the sensor's maximum range
        // counts as near. For example, with a 5 cm maximum, a reading of 0 routes audio to the
        // earpiece mode and a reading of 5 returns it to normal.
        boolean near = event.values[0] < proximitySensor.getMaximumRange();
        audioManager.setMode(near ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
