package im.ui.view;

import ak.im.module.AKSessionBean;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageItem;
import ak.im.module.ChatTimeStamp;
import ak.im.module.Group;
import ak.im.module.TranslateConfigData;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.BaseChatActivity;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.NewUnStableChatActivity;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.DateUtils;
import ak.im.utils.EmotionUtil;
import ak.im.utils.EventBusUtils;
import ak.im.utils.LinkPatterns;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;
import ak.im.utils.ScreenUtils;
import app.chat.ChatPageUtils;
import ak.im.event.EventMessage2;
import ak.im.event.MessageRef;
import ak.im.event.ReloadListEvent;
import ak.im.listener2.MessageTouchListener;
import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.StringIds;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.utils.AutoSizeUtils;

import org.greenrobot.eventbus.EventBus;
import org.pjsip.pjsua2.app.CallLog;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> {
    AKSessionBean currentSession;
    private String clickAudioMessageId = "";
    private View.OnLongClickListener longClickListener2 = null;
    private View.OnClickListener clickListener = null;
    private boolean selectMode = false;
    private boolean showAvatar = true;
    // received messages that were still unread when shown
    private List<ChatMessage> messages = new ArrayList<>();
    private View.OnLongClickListener avatarLongClickListener = null;
    private MessageTouchListener contentClickListener = null;
    //audio receive
    private MessageTouchListener audioClickListener = null;
    //audio send
    private MessageTouchListener sentAudioClickListener = null;
    //video
    private MessageTouchListener videoClickListener = null;
    //image
    private MessageTouchListener imageClickListener = null;
    //file
    private MessageTouchListener fileClickListener = null;
    //burn receive
    private MessageTouchListener burnClickListener = null;
    //burn send
    private MessageTouchListener sentBurnClickListener = null;
    //resend
    private MessageTouchListener resendClickListener = null;
    //receipt
    private MessageTouchListener receiptClickListener = null;
    private MessageTouchListener articleClickListener = null;
    private MessageTouchListener selectClickListener = null;
    private MessageTouchListener cardClickListener = null;
    private MessageTouchListener forwardClickListener = null;
    private View.OnLongClickListener longClickListener = null;
    //start call
    private MessageTouchListener callClickListener = null;
    private MessageTouchListener avatarClickListener = null;
    private MessageTouchListener itemClickListener = null;
    private MessageTouchListener articleTouchListener = null;
    private MessageTouchListener redPacketClickListener = null;
    private MessageTouchListener textClickListener = null;
    private MessageTouchListener linkClickListener = null;
    private View.OnLongClickListener copyOriginalContentListener = null;
    private ArrayList<BotLoadingDrawable> botLoadingDrawables = new ArrayList<>();
    Drawable defaultDrawable = null;
    Linkify.MatchFilter linkMatchFilter = (sequence, start, end) -> isNotLinkStart(sequence, start, end);
    private List<ChatMessageItem> items;
    private IBaseActivity host;
    private Context context;
    private String chatType;
    private Group group;
    private final int leftPadding;
    private final int baseOffset;
    private final int bottomPadding;
    private final int imageMaxHeight;
    private LayoutInflater inflater;
    private int screenWidth;
    private RecyclerView recyclerView;

    class ReceivedVoteHolder extends BaseMessageHolder {
        private ImageView avatarView;
        private TextView nicknameText;
        private ImageView securityIcon;
        private ImageView attentionIcon;
        private TextView titleText;
        private TextView contentText;
        private TextView timeText;
        private TextView bottomTimeText;
        private TextView receiptsText;
        private ImageView statusIcon;
        private View messageLayout;

        public ReceivedVoteHolder(View v, int viewType) {
            super(v, viewType);
        }
    }

    class CallRecordHolder extends BaseMessageHolder {
        private ImageView avatarView;
        private TextView nicknameText;
        private ImageView securityIcon;
        private TextView timeText;
        private ImageView callButton;
        private ImageView unreadHintIcon;
        private TextView callText;
        private View callLayout;

        public CallRecordHolder(View v, int viewType) {
            super(v, viewType);
        }
    }

    class ReceivedWebPageHolder extends BaseMessageHolder {
        private ImageView avatarView;
        private TextView nicknameText;
        private ImageView securityIcon;
        private TextView titleText;
        private TextView contentText;
        private TextView timeText;
        private TextView descriptionText;
        private ImageView attentionIcon;
        private View messageLayout;

        public ReceivedWebPageHolder(View v, int viewType) {
            super(v, viewType);
        }
    }

    class ReceivedArticleHolder extends BaseMessageHolder {
        private ImageView avatarView;
        private TextView nicknameText;
        private ImageView securityIcon;
        private TextView titleText;
        private TextView contentText;
        private TextView timeText;
        private TextView descriptionText;
        private ImageView attentionIcon;
        private View messageLayout;

        public ReceivedArticleHolder(View v, int viewType) {
            super(v, viewType);
        }
    }

    class ReceivedRedPacketHolder extends BaseMessageHolder {
        private ImageView avatarView;
        private TextView nicknameText;
        private ImageView securityIcon;
        private ImageView attentionIcon;
        private TextView titleText;
        private TextView contentText;
        private TextView timeText;
        private ImageView statusIcon;
        private TextView descriptionText;
        private ImageView coverImage;
        private View messageLayout;

        public ReceivedRedPacketHolder(View v, int viewType) {
            super(v, viewType);
        }
    }

    class ReceivedReviewHolder extends BaseMessageHolder {
        private ImageView avatarView;
        private TextView nicknameText;
        private ImageView securityIcon;
        private ImageView attentionIcon;
        private TextView titleText;
        private TextView contentText;
        private TextView timeText;
        private ImageView statusIcon;
        private View messageLayout;

        public ReceivedReviewHolder(View v, int viewType) {
            super(v, viewType);
        }
    }

    class ReceivedCardHolder extends BaseMessageHolder {
        private ImageView avatarView;
        private TextView nicknameText;
        private ImageView securityIcon;
        private ImageView attentionIcon;
        private TextView titleText;
        private TextView contentText;
        private TextView timeText;
        private TextView descriptionText;
        private ImageView coverImage;
        private View messageLayout;

        public ReceivedCardHolder(View v, int viewType) {
            super(v, viewType);
        }
    }

    public class FileReceiveHolder extends DownloadTaskView {
        public ImageView unreadIcon;
        private ImageView attentionIcon;
        private TextView nicknameText;
        private TextView attachmentTipText;
        private View openButton;
        private View actionButton;
        private View downloadButton;
        private View progressLayout;
        private View buttonLayout;
        private View statusLayout;
        public TextView fileNameText;
        public TextView fileSizeText;
        public ImageView fileIcon;
        public ImageView avatarView;
        public LinearLayout messageLayout;
        public ImageView securityIcon;
        public TextView timeText;

        public FileReceiveHolder(View v, int viewType) {
            super(v, viewType);
        }
    }

    class ReceivedVideoHolder extends BaseMessageHolder {
        private View playLayout;
        private TextView nicknameText;
        private ImageView avatarView;
        private ImageView videoImage;
        private ImageView securityIcon;
        private TextView timeText;
        private TextView attachmentTipText;
        private ImageView attentionIcon;
        private ImageView unreadIcon;

        public ReceivedVideoHolder(View v, int viewType) {
            super(v, viewType);
        }
    }

    class AudioViewHolder extends BaseMessageHolder {
        private TextView nicknameText;
        private ImageView iconView;
        private TextView audioButton;
        private ImageView securityIcon;
        private TextView timeText;
        private RelativeLayout audioLayout;
        private ImageView attenImage;
        private ImageView unreadImage;

        public AudioViewHolder(View v, int viewType) {
            super(v, viewType);
        }
    }

    class SentPlainNoticeHolder extends MessageViewHolder {
        private ImageView avatarView;
        private ImageView securityIcon;
        private TextView contentText;
        private TextView timeText;

        public SentPlainNoticeHolder(View v, int viewType) {
            super(v, viewType);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        int startIndex = position;
        boolean isUnstable = NewUnStableChatActivity.class.isInstance(context);
        int viewType = holder.viewType;
        ChatMessageItem item = items.get(position);
        String type = item.getType();
        String withJid;
        int unreadFlag;
        if (!"text".equals(type) && !"image".equals(type) && !"card".equals(type) && !"muc_vote".equals(type)
                && !"articles".equals(type) && !"webpage".equals(type) && !"muc_review".equals(type)
                && !"audio".equals(type) && !"ak_call".equals(type) && !"ak_mcu_call".equals(type)
                && !"video".equals(type) && !"file".equals(type) && !"screenshot".equals(type) && !"tips".equals(type)
                && !"tips_redpocket".equals(type) && !"mimo_text".equals(type) && !"redpocket".equals(type)
                && !ChatMessage.isCallType(type) && !"unknown".equals(type)) {
            withJid = "";
            unreadFlag = 0;
        } else {
            ChatMessage value = (ChatMessage) item.getValue();
            int unread;
            if ("recv_message".equals(value.getDir())
                    && ("unread".equals(value.getReadStatus()) || "peer_received".equals(value.getReadStatus()))) {
                unread = 1;
            } else {
                unread = 0;
            }
            if (unread != 0) {
                messages.add(value);
            }
            holder.messageId = value.getUniqueId();
            holder.message = value;
            withJid = value.getWith();
            unreadFlag = unread;
        }
        String sessionWith;
        boolean unstableChat;
        int itemViewType;
        int unreadMark;
        ChatMessageItem chatItem;
        String itemType;
        // move the session's read sequence forward to the shown message
        seqCheck: {
            if (!AkeyChatUtils.useOldLoadMsg(chatType)) {
                Activity activity = host.getActivity();
                if (activity instanceof BaseChatActivity) {
                    Object value = item.getValue();
                    AKSessionBean session = ((BaseChatActivity) activity).getCurrentSession();
                    currentSession = session;
                    if (session != null) {
                        long readServerSeq = session.getReadServerSeq();
                        if (value instanceof ChatMessage) {
                            long msgSeq = ((ChatMessage) value).getmSeqNO();
                            if (readServerSeq < msgSeq) {
                                int unread = currentSession.getUnread();
                                sessionWith = withJid;
                                long unreadCount = unread;
                                int totalCount;
                                int mySendCount;
                                if (unreadCount > 0L) {
                                    unstableChat = isUnstable;
                                    totalCount = 0;
                                    int sendCount = 0;
                                    int index = startIndex;
                                    while (true) {
                                        itemViewType = viewType;
                                        if (index < 0) {
                                            break;
                                        }
                                        Object itemValue = items.get(index).getValue();
                                        int savedFlag = unreadFlag;
                                        if (itemValue instanceof ChatMessage) {
                                            ChatMessage message = (ChatMessage) itemValue;
                                            if (message.getmSeqNO() > 0L && message.getmSeqNO() > readServerSeq) {
                                                String dir = message.getDir();
                                                totalCount++;
                                                if ("send_message".equals(dir) || "send".equals(dir)) {
                                                    sendCount++;
                                                }
                                            }
                                        }
                                        index--;
                                        viewType = itemViewType;
                                        unreadFlag = savedFlag;
                                    }
                                    unreadMark = unreadFlag;
                                    mySendCount = sendCount;
                                } else {
                                    itemViewType = viewType;
                                    unreadMark = unreadFlag;
                                    unstableChat = isUnstable;
                                    mySendCount = 0;
                                    totalCount = 0;
                                }
                                AKSessionBean bean = currentSession;
                                chatItem = item;
                                itemType = type;
                                Log.debug("MessageListAdapter",
                                        "msg show seq is " + msgSeq + ",session max is:"
                                        + bean.getLocalLastMessageSeq() + ",readServerSeq:" + readServerSeq
                                        + ",msgTotalNum:" + totalCount + ",mySendNum:" + mySendCount + ",unRead:" + unreadCount);
                                currentSession.setReadServerSeq(msgSeq);
                                currentSession.setUnread((int) (unreadCount - totalCount - mySendCount));
                                if (currentSession.getUnread() == 0) {
                                    currentSession.setPremierTime(DateUtils.getRightTime());
                                }
                                SessionManager.getInstance().updateSessionReadSeq(currentSession);
                                EventBusUtils.sendEvent(new ReloadListEvent(currentSession.getWith()));
                                break seqCheck;
                            }
                        }
                        itemViewType = viewType;
                        chatItem = item;
                        itemType = type;
                        unreadMark = unreadFlag;
                        sessionWith = withJid;
                        unstableChat = isUnstable;
                        break seqCheck;
                    }
                }
            }
            itemViewType = viewType;
            chatItem = item;
            itemType = type;
            unreadMark = unreadFlag;
            sessionWith = withJid;
            unstableChat = isUnstable;
        }
        holder.position = position;
        String msgType;
        if (!host.isStoped()) {
            msgType = itemType;
            if ("text".equals(msgType) || "image".equals(msgType) || "card".equals(msgType) || "muc_vote".equals(msgType)
                    || "articles".equals(msgType) || "webpage".equals(msgType) || "muc_review".equals(msgType)
                    || "screenshot".equals(msgType) || "tips".equals(msgType) || "redpocket".equals(msgType)
                    || "tips_redpocket".equals(msgType)) {
                ChatMessage value = (ChatMessage) chatItem.getValue();
                if (unreadMark != 0 && !"burn_after_read".equals(value.getDestroy())) {
                    EventBus.getDefault().post(new MessageRef(value));
                }
            }
        } else {
            msgType = itemType;
        }
        int kind = itemViewType;
        if (kind != 1) {
            if (kind != 4 && kind != 5) {
                if (kind != 6) {
                    if (kind != 7) {
                        bind: switch (kind) {
                            case 16:
                                {
                                    boolean unstable = unstableChat;
                                    ReceivedTextHolder textHolder = (ReceivedTextHolder) holder;
                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                    User user = getSenderUser(value);
                                    bindUserName(value, user, textHolder.nicknameText);
                                    bindReceivedExtras(textHolder, value);
                                    SpannableString expressionString;
                                    if (value.getContent() != null) {
                                        if (screenWidth >= 1080) {
                                            expressionString = EmotionUtil.getExpressionString(context,
                                                    value.getContent(), 80);
                                        } else {
                                            expressionString = EmotionUtil.getExpressionString(context,
                                                    value.getContent(), 60);
                                        }
                                        decorateContent(expressionString, textHolder.messageText, value);
                                        textHolder.messageText.setText(expressionString);
                                    } else {
                                        textHolder.messageText.setText("");
                                        expressionString = null;
                                    }
                                    textHolder.messageText.setTag(value);
                                    int statusIconRes = getStatusIconRes(value);
                                    if (statusIconRes != -1) {
                                        textHolder.statusIcon.setVisibility(0);
                                        textHolder.statusIcon.setImageResource(statusIconRes);
                                    } else {
                                        textHolder.statusIcon.setVisibility(8);
                                    }
                                    textHolder.longClickLayout.setTag(value);
                                    bindUserAvatar(textHolder.avatarView, user, unstable, textHolder);
                                    if (value.getSecurity().equals("encryption")) {
                                        textHolder.securityIcon.setVisibility(0);
                                    } else {
                                        textHolder.securityIcon.setVisibility(8);
                                    }
                                    if ("attention".equals(value.getmAttention())) {
                                        textHolder.attentionIcon.setVisibility(0);
                                    } else {
                                        textHolder.attentionIcon.setVisibility(8);
                                    }
                                    if (expressionString != null && expressionString.length() > 10) {
                                        textHolder.rightTimeText.setVisibility(8);
                                        textHolder.bottomTimeText.setVisibility(0);
                                        if (value.getSecurity().equals("encryption")) {
                                            textHolder.bottomSecurityIcon.setVisibility(0);
                                        } else {
                                            textHolder.bottomSecurityIcon.setVisibility(8);
                                        }
                                        textHolder.securityIcon.setVisibility(8);
                                        textHolder.bottomTimeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                    } else {
                                        textHolder.bottomTimeText.setVisibility(8);
                                        textHolder.rightTimeText.setVisibility(0);
                                        textHolder.bottomSecurityIcon.setVisibility(8);
                                        if (value.getSecurity().equals("encryption")) {
                                            textHolder.securityIcon.setVisibility(0);
                                        } else {
                                            textHolder.securityIcon.setVisibility(8);
                                        }
                                        textHolder.rightTimeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                    }
                                    int translateStatus = value.getTranslateStatus();
                                    textHolder.translateLayout.setOnClickListener(null);
                                    textHolder.translateLayout.setOnLongClickListener(null);
                                    textHolder.translateFailLayout.setVisibility(8);
                                    TranslateConfigData data = getTranslateConfig();
                                    if (translateStatus != 0 && translateStatus != 6
                                            && UserManager.getInstance().isSupportAiTranslate() && data != null
                                            && data.getOpenRcv()) {
                                        textHolder.translateLayout.setVisibility(0);
                                        textHolder.translateRetryView.setTag(value);
                                        textHolder.translateText.setTextIsSelectable(false);
                                        SpannableString string;
                                        if (translateStatus != 1) {
                                            if (translateStatus != 3 && translateStatus != 4) {
                                                if (translateStatus != 5) {
                                                    textHolder.translateText.setTextIsSelectable(true);
                                                    string = new SpannableString(value.getContent_translate());
                                                } else {
                                                    string = new SpannableString(value.getContent_translate());
                                                }
                                            } else {
                                                textHolder.translateFailLayout.setVisibility(0);
                                                textHolder.translateLayout.setVisibility(8);
                                                SpannableString failText = new SpannableString(new StringBuilder()
                                                        .append(LocalizedStringUtil.getString(context,
                                                        translateStatus == 4 ? StringIds.lng_aitranslate_state_fail_2
                                                        : StringIds.lng_aitranslate_state_fail_3)).append(" ").toString());
                                                textHolder.translateFailText.setText(failText);
                                                MessageListAdapter adapter = this;
                                                textHolder.translateRetryView.setOnClickListener(v -> adapter.onTranslateRetryClick(position, v));
                                                string = failText;
                                            }
                                        } else {
                                            string = new SpannableString(LocalizedStringUtil.getString(context,
                                                    StringIds.lng_aitranslate_state_translating));
                                        }
                                        textHolder.translateText.setText(string);
                                    } else {
                                        textHolder.translateLayout.setVisibility(8);
                                    }
                                    String chatType = value.getChatType();
                                    if (isSelectMode()) {
                                        textHolder.translateLayout.setOnClickListener(null);
                                        textHolder.translateLayout.setOnLongClickListener(null);
                                        textHolder.longClickLayout.setOnLongClickListener(null);
                                        textHolder.longClickLayout.setLongClickable(false);
                                        textHolder.longClickLayout.setOnClickListener(null);
                                        textHolder.longClickLayout.setClickable(false);
                                        textHolder.messageText.setOnLongClickListener(null);
                                        textHolder.messageText.setLongClickable(false);
                                        textHolder.messageText.setOnClickListener(null);
                                        textHolder.messageText.setClickable(false);
                                        textHolder.messageText.setEnabled(false);
                                        textHolder.messageText.setFocusable(false);
                                        AutoSize.autoConvertDensityOfGlobal(host.getActivity());
                                        if (!"single".equals(chatType) && !"unstable".equals(chatType)) {
                                            if (!"group".equals(value.getChatType())) {
                                                textHolder.avatarView.setVisibility(8);
                                                textHolder.messageText.setMaxWidth(AutoSizeUtils.dp2px(context, 260.0F));
                                                ((RelativeLayout.LayoutParams) textHolder.contentLayout.getLayoutParams()).width = AutoSizeUtils.dp2px(context,
                                                        240.0F);
                                            } else {
                                                textHolder.messageText.setMaxWidth(AutoSizeUtils.dp2px(context, 230.0F));
                                                ((RelativeLayout.LayoutParams) textHolder.contentLayout.getLayoutParams()).width = AutoSizeUtils.dp2px(context,
                                                        220.0F);
                                                textHolder.avatarView.setVisibility(0);
                                            }
                                        } else {
                                            textHolder.avatarView.setVisibility(8);
                                            textHolder.messageText.setMaxWidth(AutoSizeUtils.dp2px(context, 270.0F));
                                        }
                                    } else {
                                        if (longClickListener2 != null) {
                                            MessageListAdapter adapter = this;
                                            View.OnLongClickListener listener = v -> adapter.onTextLongClick(position, v);
                                            textHolder.longClickLayout.setOnLongClickListener(listener);
                                            textHolder.messageText.setOnLongClickListener(listener);
                                        }
                                        if (avatarLongClickListener != null) {
                                            textHolder.avatarView.setOnLongClickListener(avatarLongClickListener);
                                        }
                                        Linkify.addLinks(textHolder.messageText, LinkPatterns.plainLinkPattern, "");
                                        Linkify.addLinks(textHolder.messageText, LinkPatterns.webUrlPattern, "http://", linkMatchFilter, null);
                                        Linkify.addLinks(textHolder.messageText, LinkPatterns.getPattern(), "tel:");
                                        textHolder.messageText.setLinkTextColor(context.getResources().getColor(ColorRes2.title_bg));
                                        textHolder.messageText.setEnabled(true);
                                        textHolder.messageText.setFocusable(true);
                                        AutoSize.autoConvertDensityOfGlobal(host.getActivity());
                                        if (!"single".equals(chatType) && !"unstable".equals(chatType)) {
                                            if (!"group".equals(value.getChatType())) {
                                                textHolder.avatarView.setVisibility(8);
                                                textHolder.messageText.setMaxWidth(AutoSizeUtils.dp2px(context, 270.0F));
                                                ((RelativeLayout.LayoutParams) textHolder.contentLayout.getLayoutParams()).width = AutoSizeUtils.dp2px(context,
                                                        250.0F);
                                            } else {
                                                textHolder.messageText.setMaxWidth(AutoSizeUtils.dp2px(context, 240.0F));
                                                ((RelativeLayout.LayoutParams) textHolder.contentLayout.getLayoutParams()).width = AutoSizeUtils.dp2px(context,
                                                        230.0F);
                                                textHolder.avatarView.setVisibility(0);
                                            }
                                        } else {
                                            textHolder.avatarView.setVisibility(8);
                                            textHolder.messageText.setMaxWidth(AutoSizeUtils.dp2px(context, 280.0F));
                                        }
                                    }
                                    textHolder.longClickLayout.setTag(value);
                                    textHolder.messageText.setTag(value);
                                    Log.debug("MessageListAdapter", "bot_type is *" + value.getBot_type() + "*");
                                    // a bot that is still being created shows a loading animation instead of text
                                    if ("bot".equals(chatType) && "create".equals(value.getBot_type())) {
                                        textHolder.messageText.setVisibility(8);
                                        textHolder.botLoadingView.setVisibility(0);
                                        textHolder.bottomTimeText.setVisibility(8);
                                        textHolder.contentLayout.setVisibility(8);
                                        BotLoadingDrawable loadingDrawable = new BotLoadingDrawable();
                                        botLoadingDrawables.add(loadingDrawable);
                                        textHolder.botLoadingView.setImageDrawable(loadingDrawable);
                                        textHolder.rightTimeText.setVisibility(8);
                                        break;
                                    }
                                    textHolder.botLoadingView.setVisibility(8);
                                    BotLoadingDrawable drawable = (BotLoadingDrawable) textHolder.botLoadingView.getDrawable();
                                    if (drawable != null) {
                                        drawable.stopAnimation();
                                    }
                                    textHolder.messageText.setVisibility(0);
                                    break;
                                }
                            case 17:
                                {
                                    boolean unstable = unstableChat;
                                    ReceivedImageHolder imageHolder = (ReceivedImageHolder) holder;
                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                    User user = getSenderUser(value);
                                    bindUserName(value, user, imageHolder.nicknameText);
                                    if (!"group".equals(value.getChatType())) {
                                        imageHolder.avatarView.setVisibility(8);
                                    } else {
                                        imageHolder.avatarView.setVisibility(0);
                                    }
                                    bindUserAvatar(imageHolder.avatarView, user, unstable, imageHolder);
                                    bindReceivedExtras(imageHolder, value);
                                    if (isSelectMode()) {
                                        imageHolder.imageView.setOnClickListener(null);
                                        imageHolder.imageView.setOnTouchListener(null);
                                        imageHolder.imageView.setClickable(false);
                                        imageHolder.imageView.setOnLongClickListener(null);
                                        imageHolder.imageView.setLongClickable(false);
                                        imageHolder.longClickLayout.setOnClickListener(null);
                                        imageHolder.longClickLayout.setOnTouchListener(null);
                                        imageHolder.longClickLayout.setClickable(false);
                                        imageHolder.longClickLayout.setOnLongClickListener(null);
                                        imageHolder.longClickLayout.setLongClickable(false);
                                        imageHolder.avatarView.setOnLongClickListener(null);
                                        imageHolder.avatarView.setLongClickable(false);
                                    } else {
                                        if (imageClickListener != null) {
                                            imageHolder.imageView.setOnClickListener(imageClickListener);
                                            imageHolder.imageView.setOnTouchListener(imageClickListener);
                                            imageHolder.longClickLayout.setOnClickListener(imageClickListener);
                                            imageHolder.longClickLayout.setOnTouchListener(imageClickListener);
                                        }
                                        if (longClickListener2 != null) {
                                            imageHolder.imageView.setOnLongClickListener(longClickListener2);
                                            imageHolder.longClickLayout.setOnLongClickListener(longClickListener2);
                                        }
                                        if (avatarLongClickListener != null) {
                                            imageHolder.avatarView.setOnLongClickListener(avatarLongClickListener);
                                        }
                                    }
                                    imageHolder.timeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                    if ("encryption".equals(value.getSecurity())) {
                                        imageHolder.securityIcon.setVisibility(0);
                                    } else {
                                        imageHolder.securityIcon.setVisibility(8);
                                    }
                                    if ("attention".equals(value.getmAttention())) {
                                        imageHolder.attentionIcon.setVisibility(0);
                                    } else {
                                        imageHolder.attentionIcon.setVisibility(8);
                                    }
                                    int[] size = AkeyChatUtils.calculateScaledSize(value);
                                    applyReceivedImageSize(imageHolder, size, value);
                                    AkeyChatUtils.loadBitmap(value, imageHolder.imageView, getPlaceholderBitmap(), false, size);
                                    imageHolder.imageView.setTag(value);
                                    imageHolder.longClickLayout.setTag(value);
                                    bindAttachmentTip(imageHolder.attachmentTipText, value);
                                    break;
                                }
                            case 18:
                                {
                                    boolean unstable = unstableChat;
                                    AudioViewHolder audioHolder = (AudioViewHolder) holder;
                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                    User user = getSenderUser(value);
                                    bindUserName(value, user, audioHolder.nicknameText);
                                    if (!"group".equals(value.getChatType())) {
                                        audioHolder.iconView.setVisibility(8);
                                    } else {
                                        audioHolder.iconView.setVisibility(0);
                                    }
                                    bindReceivedExtras(audioHolder, value);
                                    if (isSelectMode()) {
                                        disableClicks(audioHolder.audioLayout, audioHolder.iconView);
                                    } else {
                                        if (audioClickListener != null) {
                                            audioHolder.audioLayout.setOnClickListener(audioClickListener);
                                            audioHolder.audioLayout.setOnTouchListener(audioClickListener);
                                        }
                                        if (longClickListener2 != null) {
                                            audioHolder.audioLayout.setOnLongClickListener(longClickListener2);
                                        }
                                        if (avatarLongClickListener != null) {
                                            audioHolder.iconView.setOnLongClickListener(avatarLongClickListener);
                                        }
                                    }
                                    bindUserAvatar(audioHolder.iconView, user, unstable, audioHolder);
                                    audioHolder.timeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                    audioHolder.audioButton.setText(DateUtils.getAudioDur(value.getAttachment().getAudioLength()));
                                    setAudioIcon(value.getUniqueId().equals(clickAudioMessageId), audioHolder);
                                    if (value.getSecurity().equals("encryption")) {
                                        audioHolder.securityIcon.setVisibility(0);
                                    } else {
                                        audioHolder.securityIcon.setVisibility(8);
                                    }
                                    if ("attention".equals(value.getmAttention())) {
                                        audioHolder.attenImage.setVisibility(0);
                                    } else {
                                        audioHolder.attenImage.setVisibility(8);
                                    }
                                    if ("unread".equals(value.getReadStatus())) {
                                        audioHolder.unreadImage.setVisibility(0);
                                    } else {
                                        audioHolder.unreadImage.setVisibility(8);
                                    }
                                    audioHolder.audioLayout.setTag(value);
                                    break;
                                }
                            case 19:
                                {
                                    boolean unstable = unstableChat;
                                    ReceivedVideoHolder videoHolder = (ReceivedVideoHolder) holder;
                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                    User user = getSenderUser(value);
                                    bindUserName(value, user, videoHolder.nicknameText);
                                    if (!"group".equals(value.getChatType())) {
                                        videoHolder.avatarView.setVisibility(8);
                                    } else {
                                        videoHolder.avatarView.setVisibility(0);
                                    }
                                    bindReceivedExtras(videoHolder, value);
                                    if (isSelectMode()) {
                                        disableClicks(videoHolder.videoImage, videoHolder.avatarView);
                                    } else {
                                        if (videoClickListener != null) {
                                            videoHolder.videoImage.setOnClickListener(videoClickListener);
                                        }
                                        if (longClickListener2 != null) {
                                            videoHolder.videoImage.setOnLongClickListener(longClickListener2);
                                        }
                                        if (avatarLongClickListener != null) {
                                            videoHolder.avatarView.setOnLongClickListener(avatarLongClickListener);
                                        }
                                    }
                                    int[] size = AkeyChatUtils.calculateScaledSize(value);
                                    ImageView imageView = videoHolder.videoImage;
                                    applyVideoSize(videoHolder.contentLayout, videoHolder.playLayout, imageView, size);
                                    bindUserAvatar(videoHolder.avatarView, user, unstable, videoHolder);
                                    videoHolder.timeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                    AkeyChatUtils.loadBitmap(value, imageView, getPlaceholderBitmap(), false, size);
                                    if ("encryption".equals(value.getSecurity())) {
                                        videoHolder.securityIcon.setVisibility(0);
                                    } else {
                                        videoHolder.securityIcon.setVisibility(8);
                                    }
                                    if ("attention".equals(value.getmAttention())) {
                                        videoHolder.attentionIcon.setVisibility(0);
                                    } else {
                                        videoHolder.attentionIcon.setVisibility(8);
                                    }
                                    try {
                                        if ("video".equals(value.getType())) {
                                            if ("unread".equals(value.getReadStatus())) {
                                                videoHolder.unreadIcon.setVisibility(0);
                                            } else {
                                                videoHolder.unreadIcon.setVisibility(8);
                                            }
                                        } else {
                                            videoHolder.unreadIcon.setVisibility(8);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.w("MessageListAdapter", "err happen video :" + e);
                                    }
                                    videoHolder.videoImage.setTag(value);
                                    bindAttachmentTip(videoHolder.attachmentTipText, value);
                                    break;
                                }
                            case 20:
                                {
                                    boolean unstable = unstableChat;
                                    FileReceiveHolder fileHolder = (FileReceiveHolder) holder;
                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                    User user = getSenderUser(value);
                                    bindReceivedExtras(fileHolder, value);
                                    bindUserName(value, user, fileHolder.nicknameText);
                                    if (!"group".equals(value.getChatType())) {
                                        fileHolder.avatarView.setVisibility(8);
                                    } else {
                                        fileHolder.avatarView.setVisibility(0);
                                    }
                                    bindUserAvatar(fileHolder.avatarView, user, unstable, fileHolder);
                                    fileHolder.timeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                    if (value.getSecurity().equals("encryption")) {
                                        fileHolder.securityIcon.setVisibility(0);
                                    } else {
                                        fileHolder.securityIcon.setVisibility(8);
                                    }
                                    if ("attention".equals(value.getmAttention())) {
                                        fileHolder.attentionIcon.setVisibility(0);
                                    } else {
                                        fileHolder.attentionIcon.setVisibility(8);
                                    }
                                    Attachment attachment = value.getAttachment();
                                    ChatMessage message;
                                    if (attachment != null) {
                                        if (value.isDirectory()) {
                                            fileHolder.fileNameText.setText(attachment.getFolderName());
                                        } else {
                                            String filename = value.getAttachment().getFilename();
                                            if (filename != null) {
                                                fileHolder.fileNameText.setText(filename);
                                            } else {
                                                fileHolder.fileNameText.setText(LocalizedStringUtil.getString(context, StringIds.cant_get_file_name));
                                            }
                                        }
                                        if (attachment.getFileSize() != null) {
                                            fileHolder.fileSizeText.setText(attachment.getFileSize());
                                        } else {
                                            fileHolder.fileSizeText.setText(LocalizedStringUtil.getString(context, StringIds.cant_get_file_name));
                                        }
                                        bindFileIcon(value, fileHolder.fileIcon, false);
                                        String fileStatus = value.getAttachment().getFileStatus();
                                        ProgressBar progressBar = fileHolder.progressBar;
                                        View progressLayout = fileHolder.progressLayout;
                                        View buttonLayout = fileHolder.buttonLayout;
                                        View downloadButton = fileHolder.downloadButton;
                                        View openButton = fileHolder.openButton;
                                        TextView progressText = fileHolder.progressText;
                                        message = value;
                                        updateFileStatus(progressBar, progressLayout, buttonLayout, downloadButton, openButton, progressText, fileStatus, null, null, false, null);
                                    } else {
                                        message = value;
                                    }
                                    if (isSelectMode()) {
                                        disableClicks(fileHolder.messageLayout, fileHolder.avatarView);
                                        fileHolder.downloadButton.setOnClickListener(null);
                                        fileHolder.openButton.setOnClickListener(null);
                                        fileHolder.actionButton.setOnClickListener(null);
                                        fileHolder.downloadButton.setClickable(false);
                                        fileHolder.openButton.setClickable(false);
                                        fileHolder.actionButton.setClickable(false);
                                    } else {
                                        View.OnLongClickListener longListener = longClickListener2;
                                        if (longListener != null) {
                                            fileHolder.messageLayout.setOnLongClickListener(longListener);
                                        }
                                        if (fileClickListener != null) {
                                            fileHolder.downloadButton.setOnClickListener(fileClickListener);
                                            fileHolder.openButton.setOnClickListener(fileClickListener);
                                            EventMessage2 event = new EventMessage2(message);
                                            fileHolder.actionButton.setOnClickListener(v -> onFileActionClick(event, v));
                                            fileHolder.downloadButton.setTag(message);
                                            fileHolder.openButton.setTag(message);
                                        }
                                        View.OnLongClickListener avatarListener = avatarLongClickListener;
                                        if (avatarListener != null) {
                                            fileHolder.avatarView.setOnLongClickListener(avatarListener);
                                        }
                                    }
                                    if ("unread".equals(message.getReadStatus())) {
                                        fileHolder.unreadIcon.setVisibility(0);
                                    } else {
                                        fileHolder.unreadIcon.setVisibility(8);
                                    }
                                    fileHolder.messageLayout.setTag(message);
                                    bindAttachmentTip(fileHolder.attachmentTipText, message);
                                    break;
                                }
                            case 21:
                                {
                                    boolean unstable = unstableChat;
                                    BurnLeftViewHolder burnHolder = (BurnLeftViewHolder) holder;
                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                    User user = getSenderUser(value);
                                    bindUserName(value, user, burnHolder.nicknameText);
                                    if (!"group".equals(value.getChatType())) {
                                        burnHolder.avatarView.setVisibility(8);
                                    } else {
                                        burnHolder.avatarView.setVisibility(0);
                                    }
                                    bindUserAvatar(burnHolder.avatarView, user, unstable, burnHolder);
                                    burnHolder.timeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                    if (value.getAttachment() != null && value.getAttachment().getAntiShot() == 1) {
                                        burnHolder.burnIcon.setImageResource(DrawableRes2.ic_noshot_message);
                                        burnHolder.burnTitleText.setText(LocalizedStringUtil.getString(context, StringIds.no_shot_msg_title));
                                    } else {
                                        burnHolder.burnIcon.setImageResource(DrawableRes2.ic_burn_message);
                                        burnHolder.burnTitleText.setText(LocalizedStringUtil.getString(context, StringIds.burn_after_read_msg_title));
                                    }
                                    if (isSelectMode()) {
                                        updateSelectState(burnHolder, isSelected(value));
                                        burnHolder.selectContainer.setVisibility(0);
                                        burnHolder.selectClickView.setTag(value);
                                        burnHolder.selectClickView.setOnClickListener(selectClickListener);
                                        disableClicks(burnHolder.burnLayout, burnHolder.avatarView);
                                    } else {
                                        burnHolder.selectContainer.setVisibility(8);
                                        burnHolder.selectIcon.setSelected(false);
                                        if (burnClickListener != null) {
                                            burnHolder.burnLayout.setOnClickListener(burnClickListener);
                                            burnHolder.burnLayout.setOnTouchListener(burnClickListener);
                                        }
                                        if (longClickListener2 != null) {
                                            burnHolder.burnLayout.setOnLongClickListener(longClickListener2);
                                        }
                                        if (avatarLongClickListener != null) {
                                            burnHolder.avatarView.setOnLongClickListener(avatarLongClickListener);
                                        }
                                    }
                                    if (value.getSecurity().equals("encryption")) {
                                        burnHolder.securityIcon.setVisibility(0);
                                    } else {
                                        burnHolder.securityIcon.setVisibility(8);
                                    }
                                    if ("attention".equals(value.getmAttention())) {
                                        burnHolder.attentionIcon.setVisibility(0);
                                    } else {
                                        burnHolder.attentionIcon.setVisibility(8);
                                    }
                                    burnHolder.burnLayout.setTag(value);
                                    break;
                                }
                            default:
                                switch (kind) {
                                    case 23:
                                        {
                                            ReceivedCardHolder cardHolder = (ReceivedCardHolder) holder;
                                            ChatMessage value = (ChatMessage) chatItem.getValue();
                                            bindReceivedCard(value, cardHolder);
                                            bindReceivedExtras(cardHolder, value);
                                            break bind;
                                        }
                                    case 24:
                                        {
                                            CallRecordHolder callHolder = (CallRecordHolder) holder;
                                            ChatMessage value = (ChatMessage) chatItem.getValue();
                                            User user = getSenderUser(value);
                                            bindUserName(value, user, callHolder.nicknameText);
                                            callHolder.callButton.setVisibility(0);
                                            bindUserAvatar(callHolder.avatarView, user, unstableChat || ChatActivity.class.isInstance(context), holder);
                                            callHolder.timeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                            callHolder.callText.setSelected(false);
                                            if (isSelectMode()) {
                                                updateSelectState(callHolder, isSelected(value));
                                                callHolder.selectClickView.setTag(value);
                                                callHolder.selectClickView.setOnClickListener(selectClickListener);
                                                callHolder.selectContainer.setVisibility(0);
                                                disableClicks(callHolder.callLayout, callHolder.avatarView);
                                            } else {
                                                callHolder.selectContainer.setVisibility(8);
                                                callHolder.selectIcon.setSelected(false);
                                                callHolder.selectClickView.setOnClickListener(null);
                                                callHolder.selectClickView.setClickable(false);
                                                if (callClickListener != null) {
                                                    callHolder.callLayout.setOnClickListener(callClickListener);
                                                }
                                                if (longClickListener2 != null) {
                                                    callHolder.callLayout.setOnLongClickListener(longClickListener2);
                                                }
                                            }
                                            if (value.getCallLog() != null) {
                                                CallLog callLog = value.getCallLog();
                                                int statusCode = callLog.getStatusCode();
                                                Log.i("MessageListAdapter", "left status code:" + statusCode);
                                                callHolder.callButton.setImageResource(DrawableRes2.ic_audio_call);
                                                if (callLog.getDuration() > 0L && callLog.isGoThrough()) {
                                                    callHolder.callText.setText(LocalizedStringUtil.getString(context, StringIds.call_duration_x,
                                                            DateUtils.getCallDurHms(callLog.getDuration())));
                                                } else if (statusCode == 8) {
                                                    callHolder.callText.setText(LocalizedStringUtil.getString(context, StringIds.call_not_accept));
                                                } else if (callLog.getStatusCode() == 7) {
                                                    callHolder.callText.setText(LocalizedStringUtil.getString(context, StringIds.passitive_cancel));
                                                } else if (callLog.getStatusCode() == 4) {
                                                    callHolder.callText.setText(LocalizedStringUtil.getString(context, StringIds.initiative_refuse));
                                                } else {
                                                    callHolder.callText.setText(LocalizedStringUtil.getString(context, StringIds.in_call_not_get));
                                                }
                                                callHolder.unreadHintIcon.setVisibility(8);
                                            } else if (value.getCallInfo() != null) {
                                                boolean isVideo = "video_p2p".equals(value.getCallInfo().getCallType());
                                                if (isVideo) {
                                                    callHolder.callButton.setImageResource(DrawableRes2.ic_video_call);
                                                } else {
                                                    callHolder.callButton.setImageResource(DrawableRes2.ic_audio_call);
                                                }
                                                if ("accepted".equals(value.getCallInfo().getCallStatus())) {
                                                    callHolder.callText.setText(LocalizedStringUtil.getString(context, StringIds.call_duration_x,
                                                            DateUtils.getCallDurHms(value.getCallInfo()
                                                            .getLength())));
                                                } else if ("cancel".equals(value.getCallInfo().getCallStatus())) {
                                                    callHolder.callText.setText(LocalizedStringUtil.getString(context, StringIds.passitive_cancel));
                                                } else if ("reject".equals(value.getCallInfo().getCallStatus())) {
                                                    callHolder.callText.setText(LocalizedStringUtil.getString(context, StringIds.initiative_refuse));
                                                } else if ("timeout".equals(value.getCallInfo().getCallStatus())) {
                                                    if (isVideo) {
                                                        callHolder.callText.setText(LocalizedStringUtil.getString(context, StringIds.video_call_not_accept));
                                                    } else {
                                                        callHolder.callText.setText(LocalizedStringUtil.getString(context, StringIds.call_not_accept));
                                                    }
                                                } else if ("mcu_audio_create"
                                                        .equals(value.getCallInfo().getCallStatus())) {
                                                    callHolder.callText.setText(LocalizedStringUtil.getString(context, StringIds.lng_sipmcu_created));
                                                } else {
                                                    callHolder.callText.setText(LocalizedStringUtil.getString(context, StringIds.call_opposite));
                                                }
                                                if ("unread".equals(value.getReadStatus())
                                                        && "timeout".equals(value.getCallInfo().getCallStatus())) {
                                                    callHolder.unreadHintIcon.setVisibility(0);
                                                } else {
                                                    callHolder.unreadHintIcon.setVisibility(8);
                                                }
                                            } else {
                                                callHolder.unreadHintIcon.setVisibility(8);
                                                callHolder.callButton.setImageResource(DrawableRes2.ic_audio_call);
                                                callHolder.callText.setText(LocalizedStringUtil.getString(context, StringIds.incoming_call));
                                            }
                                            if ("encryption".equals(value.getSecurity())) {
                                                callHolder.securityIcon.setVisibility(0);
                                            } else {
                                                callHolder.securityIcon.setVisibility(8);
                                            }
                                            callHolder.callLayout.setTag(value);
                                            break bind;
                                        }
                                    case 25:
                                        {
                                            ReceivedVoteHolder voteHolder = (ReceivedVoteHolder) holder;
                                            ChatMessage value = (ChatMessage) chatItem.getValue();
                                            bindReceivedVote(value, voteHolder);
                                            bindReceivedExtras(voteHolder, value);
                                            if (!"group".equals(value.getChatType())) {
                                                voteHolder.avatarView.setVisibility(8);
                                            } else {
                                                voteHolder.avatarView.setVisibility(0);
                                            }
                                            voteHolder.messageLayout.setTag(value);
                                            break bind;
                                        }
                                    case 26:
                                        {
                                            ReceivedArticleHolder articleHolder = (ReceivedArticleHolder) holder;
                                            ChatMessage value = (ChatMessage) chatItem.getValue();
                                            bindReceivedArticle(value, articleHolder);
                                            bindReceivedExtras(articleHolder, value);
                                            break bind;
                                        }
                                    case 27:
                                        {
                                            ReceivedWebPageHolder webPageHolder = (ReceivedWebPageHolder) holder;
                                            ChatMessage value = (ChatMessage) chatItem.getValue();
                                            bindReceivedWebPage(value, webPageHolder);
                                            bindReceivedExtras(webPageHolder, value);
                                            break bind;
                                        }
                                    case 28:
                                        {
                                            ReceivedReviewHolder reviewHolder = (ReceivedReviewHolder) holder;
                                            ChatMessage value = (ChatMessage) chatItem.getValue();
                                            bindReceivedReview(value, reviewHolder);
                                            bindReceivedExtras(reviewHolder, value);
                                            break bind;
                                        }
                                    case 29:
                                        {
                                            ReceivedRedPacketHolder redPacketHolder = (ReceivedRedPacketHolder) holder;
                                            ChatMessage value = (ChatMessage) chatItem.getValue();
                                            bindReceivedRedPacket(value, redPacketHolder);
                                            bindReceivedExtras(redPacketHolder, value);
                                            if (!"group".equals(value.getChatType())) {
                                                redPacketHolder.avatarView.setVisibility(8);
                                            } else {
                                                redPacketHolder.avatarView.setVisibility(0);
                                            }
                                            redPacketHolder.messageLayout.setTag(value);
                                            break bind;
                                        }
                                    case 30:
                                        {
                                            boolean unstable = unstableChat;
                                            BurnLeftViewHolder burnHolder = (BurnLeftViewHolder) holder;
                                            ChatMessage value = (ChatMessage) chatItem.getValue();
                                            User user = getSenderUser(value);
                                            bindUserName(value, user, burnHolder.nicknameText);
                                            if (!"group".equals(value.getChatType())) {
                                                burnHolder.avatarView.setVisibility(8);
                                            } else {
                                                burnHolder.avatarView.setVisibility(0);
                                            }
                                            bindUserAvatar(burnHolder.avatarView, user, unstable, burnHolder);
                                            burnHolder.timeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                            bindBurnTypeIcon(burnHolder.burnIcon, msgType, value);
                                            if (isSelectMode()) {
                                                updateSelectState(burnHolder, isSelected(value));
                                                burnHolder.selectContainer.setVisibility(0);
                                                burnHolder.selectClickView.setTag(value);
                                            } else {
                                                burnHolder.selectContainer.setVisibility(8);
                                                burnHolder.selectIcon.setSelected(false);
                                            }
                                            if (value.getSecurity().equals("encryption")) {
                                                burnHolder.securityIcon.setVisibility(0);
                                            } else {
                                                burnHolder.securityIcon.setVisibility(8);
                                            }
                                            if ("attention".equals(value.getmAttention())) {
                                                burnHolder.attentionIcon.setVisibility(0);
                                            } else {
                                                burnHolder.attentionIcon.setVisibility(8);
                                            }
                                            burnHolder.burnLayout.setTag(value);
                                            break bind;
                                        }
                                    case 31:
                                        {
                                            ReceivedPlainNoticeHolder noticeHolder = (ReceivedPlainNoticeHolder) holder;
                                            ChatMessage value = (ChatMessage) chatItem.getValue();
                                            User user = getSenderUser(value);
                                            noticeHolder.selectContainer.setVisibility(8);
                                            noticeHolder.selectIcon.setSelected(false);
                                            bindUserName(value, user, noticeHolder.nicknameText);
                                            noticeHolder.contentText.setText(value.getContent());
                                            noticeHolder.contentText.setTextColor(ContextCompat.getColor(context, ColorRes2.gray_99));
                                            noticeHolder.contentText.setTag(value);
                                            bindUserAvatar(noticeHolder.avatarView, user, unstableChat, noticeHolder);
                                            if (avatarLongClickListener != null) {
                                                noticeHolder.avatarView.setOnLongClickListener(avatarLongClickListener);
                                            }
                                            if (longClickListener2 != null) {
                                                noticeHolder.contentText.setOnLongClickListener(longClickListener2);
                                            }
                                            if (value.getSecurity().equals("encryption")) {
                                                noticeHolder.securityIcon.setVisibility(0);
                                            } else {
                                                noticeHolder.securityIcon.setVisibility(8);
                                            }
                                            noticeHolder.timeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                            break bind;
                                        }
                                    case 32:
                                        {
                                            String sessionJid = sessionWith;
                                            boolean unstable = unstableChat;
                                            SendMessageHolder sendHolder = (SendMessageHolder) holder;
                                            ChatMessage value = (ChatMessage) chatItem.getValue();
                                            if (!"group".equals(value.getChatType())) {
                                                sendHolder.icon.setVisibility(8);
                                                if (screenWidth >= 720) {
                                                    ((RelativeLayout.LayoutParams) sendHolder.contentLayout.getLayoutParams()).width = ScreenUtils.dip2px(230.0F);
                                                }
                                            } else {
                                                sendHolder.icon.setVisibility(0);
                                            }
                                            bindSentExtras(sendHolder, value);
                                            if ("error".equals(value.getStatus())) {
                                                ((AnimationDrawable) sendHolder.sendingProgressImage.getDrawable()).stop();
                                                sendHolder.sendingProgressImage.setVisibility(8);
                                                sendHolder.sentFailedImage.setVisibility(0);
                                                sendHolder.rightReceiptsIcon.setVisibility(8);
                                                sendHolder.bottomReceiptsIcon.setVisibility(8);
                                            } else if ("inprogress".equals(value.getStatus())) {
                                                sendHolder.sentFailedImage.setVisibility(8);
                                                sendHolder.sendingProgressImage.setVisibility(0);
                                                sendHolder.rightReceiptsIcon.setVisibility(8);
                                                sendHolder.bottomReceiptsIcon.setVisibility(8);
                                                AnimationDrawable drawable = (AnimationDrawable) sendHolder.sendingProgressImage.getDrawable();
                                                if (!drawable.isRunning()) {
                                                    drawable.start();
                                                }
                                            } else {
                                                ((AnimationDrawable) sendHolder.sendingProgressImage.getDrawable()).stop();
                                                sendHolder.sentFailedImage.setVisibility(8);
                                                sendHolder.sendingProgressImage.setVisibility(8);
                                                updateTextReceipts(sendHolder.receiptsText, sendHolder.rightReceiptsIcon, sendHolder.bottomReceiptsIcon, value, sessionJid, false);
                                            }
                                            if ("encryption".equals(value.getSecurity())) {
                                                sendHolder.securityImage.setVisibility(0);
                                            } else {
                                                sendHolder.securityImage.setVisibility(8);
                                            }
                                            if ("attention".equals(value.getmAttention())) {
                                                sendHolder.attenImage.setVisibility(0);
                                            } else {
                                                sendHolder.attenImage.setVisibility(8);
                                            }
                                            SpannableString expressionString;
                                            if (value.getContent() != null) {
                                                if (screenWidth >= 1080) {
                                                    expressionString = EmotionUtil.getExpressionString(context,
                                                            value.getContent(), 80);
                                                } else {
                                                    expressionString = EmotionUtil.getExpressionString(context,
                                                            value.getContent(), 60);
                                                }
                                                decorateContent(expressionString, sendHolder.messageText, value);
                                                sendHolder.messageText.setText(expressionString);
                                            } else {
                                                sendHolder.messageText.setText("");
                                                expressionString = null;
                                            }
                                            TranslateConfigData data = getTranslateConfig();
                                            if (!TextUtils.isEmpty(value.getOriginal_content())
                                                    && UserManager.getInstance().isSupportAiTranslate() && data != null
                                                    && data.getOpenSent()) {
                                                sendHolder.translateLayout.setVisibility(0);
                                                sendHolder.translateText.setText(value.getOriginal_content());
                                            } else {
                                                sendHolder.translateLayout.setVisibility(8);
                                            }
                                            int statusIconRes = getStatusIconRes(value);
                                            if (statusIconRes != -1) {
                                                sendHolder.statusIcon.setVisibility(0);
                                                sendHolder.statusIcon.setImageResource(statusIconRes);
                                            } else {
                                                sendHolder.statusIcon.setVisibility(8);
                                            }
                                            sendHolder.messageText.setTag(value);
                                            sendHolder.longClickLayout.setTag(value);
                                            bindUserAvatar(sendHolder.icon, UserManager.getInstance().getUserMe(), unstable, sendHolder);
                                            int hasReceipt;
                                            if (sendHolder.rightReceiptsIcon.getVisibility() != 0 && sendHolder.bottomReceiptsIcon.getVisibility() != 0) {
                                                hasReceipt = 0;
                                            } else {
                                                hasReceipt = 1;
                                            }
                                            // long text moves time and receipt to the bottom line
                                            if (expressionString != null && expressionString.length() > 8) {
                                                sendHolder.rightTimeText.setVisibility(8);
                                                if (hasReceipt != 0) {
                                                    sendHolder.rightReceiptsIcon.setVisibility(8);
                                                    sendHolder.bottomReceiptsIcon.setVisibility(0);
                                                }
                                                sendHolder.securityImage.setVisibility(8);
                                                if ("encryption".equals(value.getSecurity())) {
                                                    sendHolder.bottomSecurityImage.setVisibility(0);
                                                } else {
                                                    sendHolder.bottomSecurityImage.setVisibility(8);
                                                }
                                                sendHolder.bottomTimeText.setVisibility(0);
                                                sendHolder.bottomTimeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                            } else {
                                                if (hasReceipt != 0) {
                                                    sendHolder.rightReceiptsIcon.setVisibility(0);
                                                    sendHolder.bottomReceiptsIcon.setVisibility(8);
                                                }
                                                sendHolder.bottomTimeText.setVisibility(8);
                                                sendHolder.rightTimeText.setVisibility(0);
                                                if ("encryption".equals(value.getSecurity())) {
                                                    sendHolder.securityImage.setVisibility(0);
                                                } else {
                                                    sendHolder.securityImage.setVisibility(8);
                                                }
                                                sendHolder.bottomSecurityImage.setVisibility(8);
                                                sendHolder.rightTimeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                            }
                                            if (isSelectMode()) {
                                                disableSentClicks(sendHolder.messageText, sendHolder.rightReceiptsIcon, sendHolder.sentFailedImage);
                                                disableSentClicks(sendHolder.longClickLayout, sendHolder.bottomReceiptsIcon, sendHolder.sentFailedImage);
                                                sendHolder.messageText.setEnabled(false);
                                                AutoSize.autoConvertDensityOfGlobal(host.getActivity());
                                                if (!"group".equals(value.getChatType())) {
                                                    sendHolder.messageText.setMaxWidth(AutoSizeUtils.dp2px(context, 290.0F));
                                                } else {
                                                    sendHolder.messageText.setMaxWidth(AutoSizeUtils.dp2px(context, 190.0F));
                                                }
                                            } else {
                                                AutoSize.autoConvertDensityOfGlobal(host.getActivity());
                                                if (!"group".equals(value.getChatType())) {
                                                    sendHolder.messageText.setMaxWidth(AutoSizeUtils.dp2px(context, 300.0F));
                                                } else {
                                                    sendHolder.messageText.setMaxWidth(AutoSizeUtils.dp2px(context, 200.0F));
                                                }
                                                sendHolder.messageText.setEnabled(true);
                                                if (resendClickListener != null) {
                                                    sendHolder.sentFailedImage.setOnClickListener(resendClickListener);
                                                    sendHolder.sentFailedImage.setOnTouchListener(resendClickListener);
                                                }
                                                if (longClickListener2 != null) {
                                                    sendHolder.longClickLayout.setOnLongClickListener(longClickListener2);
                                                    sendHolder.messageText.setOnLongClickListener(longClickListener2);
                                                }
                                                if (receiptClickListener != null) {
                                                    sendHolder.rightReceiptsIcon.setOnClickListener(receiptClickListener);
                                                    sendHolder.rightReceiptsIcon.setOnTouchListener(receiptClickListener);
                                                    sendHolder.bottomReceiptsIcon.setOnClickListener(receiptClickListener);
                                                    sendHolder.bottomReceiptsIcon.setOnTouchListener(receiptClickListener);
                                                }
                                                Linkify.addLinks(sendHolder.messageText, LinkPatterns.plainLinkPattern, "");
                                                Linkify.addLinks(sendHolder.messageText, LinkPatterns.webUrlPattern, "http://", linkMatchFilter, null);
                                                Linkify.addLinks(sendHolder.messageText, LinkPatterns.getPattern(), "tel:");
                                            }
                                            sendHolder.messageText.setLinkTextColor(context.getResources().getColor(ColorRes2.login_anim_color));
                                            sendHolder.longClickLayout.setTag(value);
                                            sendHolder.messageText.setTag(value);
                                            sendHolder.sentFailedImage.setTag(value);
                                            sendHolder.nicknameText.setVisibility(8);
                                            if ("feedback".equals(value.getChatType())
                                                    && AppConfigManager.getInstance().canDealFeedback()
                                                    && "bot".equals(value.getFromHD())) {
                                                sendHolder.aiTagLayout.setVisibility(0);
                                            } else {
                                                sendHolder.aiTagLayout.setVisibility(8);
                                            }
                                            sendHolder.receiptsText.setVisibility(8);
                                            break bind;
                                        }
                                    case 33:
                                        {
                                            String sessionJid = sessionWith;
                                            boolean unstable = unstableChat;
                                            SentImageHolder sentImageHolder = (SentImageHolder) holder;
                                            ChatMessage value = (ChatMessage) chatItem.getValue();
                                            if ("error".equals(value.getStatus())) {
                                                ((AnimationDrawable) sentImageHolder.sendingIcon.getDrawable()).stop();
                                                sentImageHolder.sendingIcon.setVisibility(8);
                                                sentImageHolder.failedIcon.setVisibility(0);
                                                sentImageHolder.receiptIcon.setVisibility(8);
                                            } else if (value.getStatus().equals("inprogress")) {
                                                sentImageHolder.failedIcon.setVisibility(8);
                                                sentImageHolder.sendingIcon.setVisibility(0);
                                                sentImageHolder.receiptIcon.setVisibility(8);
                                                AnimationDrawable drawable = (AnimationDrawable) sentImageHolder.sendingIcon.getDrawable();
                                                if (!drawable.isRunning()) {
                                                    drawable.start();
                                                }
                                            } else {
                                                ((AnimationDrawable) sentImageHolder.sendingIcon.getDrawable()).stop();
                                                sentImageHolder.failedIcon.setVisibility(8);
                                                sentImageHolder.sendingIcon.setVisibility(8);
                                                updateReceipts(sentImageHolder.receiptsText, sentImageHolder.receiptIcon, value, sessionJid, true);
                                            }
                                            if ("encryption".equals(value.getSecurity())) {
                                                sentImageHolder.securityIcon.setVisibility(0);
                                            } else {
                                                sentImageHolder.securityIcon.setVisibility(8);
                                            }
                                            if ("attention".equals(value.getmAttention())) {
                                                sentImageHolder.attentionIcon.setVisibility(0);
                                            } else {
                                                sentImageHolder.attentionIcon.setVisibility(8);
                                            }
                                            sentImageHolder.bottomTimeText.setVisibility(8);
                                            bindSentExtras(sentImageHolder, value);
                                            if (isSelectMode()) {
                                                disableSentClicks(sentImageHolder.imageView, sentImageHolder.receiptIcon, sentImageHolder.failedIcon);
                                                disableSentClicks(sentImageHolder.messageLayout, sentImageHolder.receiptIcon, sentImageHolder.failedIcon);
                                            } else {
                                                if (resendClickListener != null) {
                                                    sentImageHolder.failedIcon.setOnClickListener(resendClickListener);
                                                    sentImageHolder.failedIcon.setOnTouchListener(resendClickListener);
                                                }
                                                if (imageClickListener != null) {
                                                    sentImageHolder.imageView.setOnClickListener(imageClickListener);
                                                    sentImageHolder.imageView.setOnTouchListener(imageClickListener);
                                                    sentImageHolder.messageLayout.setOnClickListener(imageClickListener);
                                                    sentImageHolder.messageLayout.setOnTouchListener(imageClickListener);
                                                }
                                                if (longClickListener2 != null) {
                                                    sentImageHolder.imageView.setOnLongClickListener(longClickListener2);
                                                    sentImageHolder.messageLayout.setOnLongClickListener(longClickListener2);
                                                }
                                                if (receiptClickListener != null) {
                                                    sentImageHolder.receiptIcon.setOnClickListener(receiptClickListener);
                                                    sentImageHolder.receiptIcon.setOnTouchListener(receiptClickListener);
                                                }
                                            }
                                            bindUserAvatar(sentImageHolder.avatarView, UserManager.getInstance().getUserMe(), unstable, sentImageHolder);
                                            sentImageHolder.timeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                            if (!"group".equals(value.getChatType())) {
                                                sentImageHolder.avatarView.setVisibility(8);
                                            } else {
                                                sentImageHolder.avatarView.setVisibility(0);
                                            }
                                            int[] size = AkeyChatUtils.calculateScaledSize(value);
                                            AkeyChatUtils.loadBitmap(value, sentImageHolder.imageView, getPlaceholderBitmap(), false, size);
                                            applySentImageSize(sentImageHolder, size, value);
                                            sentImageHolder.imageView.setTag(value);
                                            sentImageHolder.messageLayout.setTag(value);
                                            sentImageHolder.failedIcon.setTag(value);
                                            bindAttachmentTip(sentImageHolder.attachmentTipText, value);
                                            sentImageHolder.imageView.setAlpha(1.0F);
                                            sentImageHolder.receiptsText.setVisibility(8);
                                            break bind;
                                        }
                                    case 34:
                                        {
                                            String sessionJid = sessionWith;
                                            boolean unstable = unstableChat;
                                            SentAudioHolder sentAudioHolder = (SentAudioHolder) holder;
                                            ChatMessage value = (ChatMessage) chatItem.getValue();
                                            ChatMessage message;
                                            if ("error".equals(value.getStatus())) {
                                                ((AnimationDrawable) sentAudioHolder.sendingIcon.getDrawable()).stop();
                                                sentAudioHolder.sendingIcon.setVisibility(8);
                                                sentAudioHolder.failedIcon.setVisibility(0);
                                                sentAudioHolder.receiptIcon.setVisibility(8);
                                                message = value;
                                            } else if (!value.getStatus().equals("inprogress")) {
                                                ((AnimationDrawable) sentAudioHolder.sendingIcon.getDrawable()).stop();
                                                sentAudioHolder.failedIcon.setVisibility(8);
                                                sentAudioHolder.sendingIcon.setVisibility(8);
                                                TextView receiptsText = sentAudioHolder.receiptsText;
                                                ImageView receiptIcon = sentAudioHolder.receiptIcon;
                                                message = value;
                                                updateReceipts(receiptsText, receiptIcon, value, sessionJid, false);
                                            } else {
                                                sentAudioHolder.failedIcon.setVisibility(8);
                                                sentAudioHolder.sendingIcon.setVisibility(0);
                                                sentAudioHolder.receiptIcon.setVisibility(8);
                                                AnimationDrawable drawable = (AnimationDrawable) sentAudioHolder.sendingIcon.getDrawable();
                                                if (!drawable.isRunning()) {
                                                    drawable.start();
                                                }
                                                message = value;
                                            }
                                            if ("encryption".equals(message.getSecurity())) {
                                                sentAudioHolder.securityIcon.setVisibility(0);
                                            } else {
                                                sentAudioHolder.securityIcon.setVisibility(8);
                                            }
                                            if ("attention".equals(message.getmAttention())) {
                                                sentAudioHolder.attentionIcon.setVisibility(0);
                                            } else {
                                                sentAudioHolder.attentionIcon.setVisibility(8);
                                            }
                                            bindSentExtras(sentAudioHolder, message);
                                            if (isSelectMode()) {
                                                disableSentClicks(sentAudioHolder.audioLayout, sentAudioHolder.receiptIcon, sentAudioHolder.failedIcon);
                                            } else {
                                                if (resendClickListener != null) {
                                                    sentAudioHolder.failedIcon.setOnClickListener(resendClickListener);
                                                    sentAudioHolder.failedIcon.setOnTouchListener(resendClickListener);
                                                }
                                                if (sentAudioClickListener != null) {
                                                    sentAudioHolder.audioLayout.setOnClickListener(sentAudioClickListener);
                                                    sentAudioHolder.audioLayout.setOnTouchListener(sentAudioClickListener);
                                                }
                                                if (longClickListener2 != null) {
                                                    sentAudioHolder.audioLayout.setOnLongClickListener(longClickListener2);
                                                }
                                                if (receiptClickListener != null) {
                                                    sentAudioHolder.receiptIcon.setOnClickListener(receiptClickListener);
                                                    sentAudioHolder.receiptIcon.setOnTouchListener(receiptClickListener);
                                                }
                                            }
                                            bindUserAvatar(sentAudioHolder.avatarView, UserManager.getInstance().getUserMe(), unstable, holder);
                                            sentAudioHolder.timeText.setText(DateUtils.getHM(Long.parseLong(message.getTimestamp())));
                                            sentAudioHolder.durationText.setText(DateUtils.getAudioDur(message.getAttachment()
                                                    .getAudioLength()));
                                            setSentAudioIcon(message.getUniqueId().equals(clickAudioMessageId), sentAudioHolder);
                                            if (!"group".equals(message.getChatType())) {
                                                sentAudioHolder.avatarView.setVisibility(8);
                                            } else {
                                                sentAudioHolder.avatarView.setVisibility(0);
                                            }
                                            sentAudioHolder.audioLayout.setTag(message);
                                            sentAudioHolder.failedIcon.setTag(message);
                                            sentAudioHolder.receiptsText.setVisibility(8);
                                            break bind;
                                        }
                                    case 35:
                                        {
                                            String sessionJid = sessionWith;
                                            boolean unstable = unstableChat;
                                            SentVideoHolder sentVideoHolder = (SentVideoHolder) holder;
                                            ChatMessage value = (ChatMessage) chatItem.getValue();
                                            if ("error".equals(value.getStatus())) {
                                                ((AnimationDrawable) sentVideoHolder.sendingIcon.getDrawable()).stop();
                                                sentVideoHolder.sendingIcon.setVisibility(8);
                                                sentVideoHolder.progressView.setVisibility(8);
                                                sentVideoHolder.failedIcon.setVisibility(0);
                                                sentVideoHolder.receiptIcon.setVisibility(8);
                                            } else if ("inprogress".equals(value.getStatus())) {
                                                sentVideoHolder.failedIcon.setVisibility(8);
                                                sentVideoHolder.sendingIcon.setVisibility(0);
                                                sentVideoHolder.receiptIcon.setVisibility(8);
                                                AnimationDrawable drawable = (AnimationDrawable) sentVideoHolder.sendingIcon.getDrawable();
                                                if (!drawable.isRunning()) {
                                                    drawable.start();
                                                }
                                            } else {
                                                ((AnimationDrawable) sentVideoHolder.sendingIcon.getDrawable()).stop();
                                                sentVideoHolder.failedIcon.setVisibility(8);
                                                sentVideoHolder.sendingIcon.setVisibility(8);
                                                sentVideoHolder.progressView.setVisibility(8);
                                                updateReceipts(sentVideoHolder.receiptsText, sentVideoHolder.receiptIcon, value, sessionJid, true);
                                            }
                                            if ("encryption".equals(value.getSecurity())) {
                                                sentVideoHolder.securityIcon.setVisibility(0);
                                            } else {
                                                sentVideoHolder.securityIcon.setVisibility(8);
                                            }
                                            if ("attention".equals(value.getmAttention())) {
                                                sentVideoHolder.attentionIcon.setVisibility(0);
                                            } else {
                                                sentVideoHolder.attentionIcon.setVisibility(8);
                                            }
                                            bindSentExtras(sentVideoHolder, value);
                                            if (isSelectMode()) {
                                                disableSentClicks(sentVideoHolder.videoImage, sentVideoHolder.receiptIcon, sentVideoHolder.failedIcon);
                                            } else {
                                                if (resendClickListener != null) {
                                                    sentVideoHolder.failedIcon.setOnClickListener(resendClickListener);
                                                    sentVideoHolder.failedIcon.setOnTouchListener(resendClickListener);
                                                }
                                                if (videoClickListener != null) {
                                                    sentVideoHolder.videoImage.setOnClickListener(videoClickListener);
                                                    sentVideoHolder.videoImage.setOnTouchListener(videoClickListener);
                                                }
                                                if (longClickListener2 != null) {
                                                    sentVideoHolder.videoImage.setOnLongClickListener(longClickListener2);
                                                }
                                                if (receiptClickListener != null) {
                                                    sentVideoHolder.receiptIcon.setOnClickListener(receiptClickListener);
                                                    sentVideoHolder.receiptIcon.setOnTouchListener(receiptClickListener);
                                                }
                                            }
                                            int[] size = AkeyChatUtils.calculateScaledSize(value);
                                            ImageView imageView = sentVideoHolder.videoImage;
                                            applySentVideoSize(sentVideoHolder.contentLayout, sentVideoHolder.playLayout, imageView, size);
                                            bindUserAvatar(sentVideoHolder.avatarView, UserManager.getInstance().getUserMe(), unstable, sentVideoHolder);
                                            sentVideoHolder.timeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                            AkeyChatUtils.loadBitmap(value, imageView, getPlaceholderBitmap(), false, size);
                                            if (!"group".equals(value.getChatType())) {
                                                sentVideoHolder.avatarView.setVisibility(8);
                                            } else {
                                                sentVideoHolder.avatarView.setVisibility(0);
                                            }
                                            sentVideoHolder.videoImage.setTag(value);
                                            sentVideoHolder.failedIcon.setTag(value);
                                            bindAttachmentTip(sentVideoHolder.attachmentTipText, value);
                                            sentVideoHolder.receiptsText.setVisibility(8);
                                            break bind;
                                        }
                                    case 36:
                                        {
                                            String sessionJid = sessionWith;
                                            boolean unstable = unstableChat;
                                            SentFileHolder sentFileHolder = (SentFileHolder) holder;
                                            ChatMessage value = (ChatMessage) chatItem.getValue();
                                            ChatMessage message;
                                            if ("error".equals(value.getStatus())) {
                                                ((AnimationDrawable) sentFileHolder.sendingIcon.getDrawable()).stop();
                                                sentFileHolder.sendingIcon.setVisibility(8);
                                                sentFileHolder.failedIcon.setVisibility(0);
                                                sentFileHolder.receiptIcon.setVisibility(8);
                                                message = value;
                                            } else if (!"inprogress".equals(value.getStatus())) {
                                                ((AnimationDrawable) sentFileHolder.sendingIcon.getDrawable()).stop();
                                                sentFileHolder.failedIcon.setVisibility(8);
                                                sentFileHolder.sendingIcon.setVisibility(8);
                                                TextView receiptsText = sentFileHolder.receiptsText;
                                                ImageView receiptIcon = sentFileHolder.receiptIcon;
                                                message = value;
                                                updateReceipts(receiptsText, receiptIcon, value, sessionJid, false);
                                            } else {
                                                sentFileHolder.failedIcon.setVisibility(8);
                                                sentFileHolder.sendingIcon.setVisibility(0);
                                                sentFileHolder.receiptIcon.setVisibility(8);
                                                AnimationDrawable drawable = (AnimationDrawable) sentFileHolder.sendingIcon.getDrawable();
                                                if (!drawable.isRunning()) {
                                                    drawable.start();
                                                }
                                                message = value;
                                            }
                                            if (message.getSecurity().equals("encryption")) {
                                                sentFileHolder.securityIcon.setVisibility(0);
                                            } else {
                                                sentFileHolder.securityIcon.setVisibility(8);
                                            }
                                            if ("attention".equals(message.getmAttention())) {
                                                sentFileHolder.attentionIcon.setVisibility(0);
                                            } else {
                                                sentFileHolder.attentionIcon.setVisibility(8);
                                            }
                                            Attachment attachment = message.getAttachment();
                                            if (attachment != null) {
                                                if (message.isDirectory()) {
                                                    sentFileHolder.fileNameText.setText(attachment.getFolderName());
                                                } else {
                                                    String filename = attachment.getFilename();
                                                    if (filename != null) {
                                                        sentFileHolder.fileNameText.setText(filename);
                                                    } else {
                                                        sentFileHolder.fileNameText.setText(LocalizedStringUtil.getString(context, StringIds.cant_get_file_name));
                                                    }
                                                }
                                                if (message.getAttachment().getFileSize() != null) {
                                                    sentFileHolder.fileSizeText.setText(message.getAttachment().getFileSize());
                                                } else {
                                                    sentFileHolder.fileSizeText.setText("");
                                                }
                                                bindFileIcon(message, sentFileHolder.fileIcon, false);
                                            }
                                            bindSentExtras(sentFileHolder, message);
                                            if (isSelectMode()) {
                                                Log.debug("MessageListAdapter", "isSelectMode true");
                                                sentFileHolder.downloadButton.setOnClickListener(null);
                                                sentFileHolder.openButton.setOnClickListener(null);
                                                sentFileHolder.actionButton.setOnClickListener(null);
                                                sentFileHolder.downloadButton.setClickable(false);
                                                sentFileHolder.openButton.setClickable(false);
                                                sentFileHolder.actionButton.setClickable(false);
                                                disableSentClicks(sentFileHolder.messageLayout, sentFileHolder.receiptIcon, sentFileHolder.failedIcon);
                                            } else {
                                                Log.debug("MessageListAdapter", "isSelectMode false");
                                                if (resendClickListener != null) {
                                                    sentFileHolder.failedIcon.setOnClickListener(resendClickListener);
                                                }
                                                if (longClickListener2 != null) {
                                                    sentFileHolder.messageLayout.setOnLongClickListener(longClickListener2);
                                                }
                                                if (fileClickListener != null) {
                                                    sentFileHolder.messageLayout.setOnClickListener(fileClickListener);
                                                    sentFileHolder.messageLayout.setOnTouchListener(fileClickListener);
                                                }
                                                if (receiptClickListener != null) {
                                                    sentFileHolder.receiptIcon.setOnClickListener(receiptClickListener);
                                                    sentFileHolder.receiptIcon.setOnTouchListener(receiptClickListener);
                                                }
                                                sentFileHolder.downloadButton.setOnClickListener(fileClickListener);
                                                sentFileHolder.openButton.setOnClickListener(fileClickListener);
                                                EventMessage2 event = new EventMessage2(message);
                                                sentFileHolder.actionButton.setOnClickListener(v -> onSentFileActionClick(event, v));
                                                sentFileHolder.downloadButton.setTag(message);
                                                sentFileHolder.openButton.setTag(message);
                                            }
                                            bindUserAvatar(sentFileHolder.avatarView, UserManager.getInstance().getUserMe(), unstable, sentFileHolder);
                                            String fileStatus = message.getAttachment().getFileStatus();
                                            ProgressBar progressBar = sentFileHolder.progressBar;
                                            View progressLayout = sentFileHolder.progressLayout;
                                            View buttonLayout = sentFileHolder.buttonLayout;
                                            View downloadButton = sentFileHolder.downloadButton;
                                            View openButton = sentFileHolder.openButton;
                                            TextView progressText = sentFileHolder.progressText;
                                            View actionButton = sentFileHolder.actionButton;
                                            ChatMessage fileMessage = message;
                                            updateFileStatus(progressBar, progressLayout, buttonLayout, downloadButton, openButton, progressText, fileStatus, null, null, true, actionButton);
                                            if (!"group".equals(fileMessage.getChatType())) {
                                                sentFileHolder.avatarView.setVisibility(8);
                                            } else {
                                                sentFileHolder.avatarView.setVisibility(0);
                                            }
                                            sentFileHolder.timeText.setText(DateUtils.getHM(Long.parseLong(fileMessage.getTimestamp())));
                                            View messageLayout = sentFileHolder.messageLayout;
                                            ChatMessage tagMessage = fileMessage;
                                            messageLayout.setTag(tagMessage);
                                            sentFileHolder.failedIcon.setTag(tagMessage);
                                            bindAttachmentTip(sentFileHolder.attachmentTipText, tagMessage);
                                            sentFileHolder.receiptsText.setVisibility(8);
                                            break bind;
                                        }
                                    case 37:
                                        {
                                            String sessionJid = sessionWith;
                                            boolean unstable = unstableChat;
                                            BurnHolder sentBurnHolder = (BurnHolder) holder;
                                            ChatMessage value = (ChatMessage) chatItem.getValue();
                                            if ("error".equals(value.getStatus())) {
                                                ((AnimationDrawable) sentBurnHolder.sendingIcon.getDrawable()).stop();
                                                sentBurnHolder.sendingIcon.setVisibility(8);
                                                sentBurnHolder.burnStatusImage.setVisibility(8);
                                                sentBurnHolder.failedIcon.setVisibility(0);
                                                if (value.getAttachment() != null
                                                        && value.getAttachment().getAntiShot() == 1) {
                                                    sentBurnHolder.burnIcon.setImageResource(DrawableRes2.ic_noshot_message);
                                                    sentBurnHolder.burnTitleText.setText(LocalizedStringUtil.getString(context, StringIds.no_shot_msg_title));
                                                } else {
                                                    sentBurnHolder.burnIcon.setImageResource(DrawableRes2.ic_burn_message);
                                                    sentBurnHolder.burnTitleText.setText(LocalizedStringUtil.getString(context, StringIds.burn_after_read_msg_title));
                                                }
                                            } else if ("inprogress".equals(value.getStatus())) {
                                                sentBurnHolder.failedIcon.setVisibility(8);
                                                sentBurnHolder.sendingIcon.setVisibility(0);
                                                sentBurnHolder.burnStatusImage.setVisibility(8);
                                                if (value.getAttachment() != null
                                                        && value.getAttachment().getAntiShot() == 1) {
                                                    sentBurnHolder.burnIcon.setImageResource(DrawableRes2.ic_noshot_message);
                                                    sentBurnHolder.burnTitleText.setText(LocalizedStringUtil.getString(context, StringIds.no_shot_msg_title));
                                                } else {
                                                    sentBurnHolder.burnIcon.setImageResource(DrawableRes2.ic_burn_message);
                                                    sentBurnHolder.burnTitleText.setText(LocalizedStringUtil.getString(context, StringIds.burn_after_read_msg_title));
                                                }
                                                AnimationDrawable drawable = (AnimationDrawable) sentBurnHolder.sendingIcon.getDrawable();
                                                if (!drawable.isRunning()) {
                                                    drawable.start();
                                                }
                                            } else {
                                                ((AnimationDrawable) sentBurnHolder.sendingIcon.getDrawable()).stop();
                                                sentBurnHolder.failedIcon.setVisibility(8);
                                                sentBurnHolder.sendingIcon.setVisibility(8);
                                                if ("burn_after_read".equals(value.getDestroy())) {
                                                    if (AppConfigManager.getInstance().getPrivacyShowSwitch()
                                                            && shouldShowMessage(chatType, sessionJid)) {
                                                        sentBurnHolder.burnStatusImage.setVisibility(0);
                                                        if ("peer_received".equals(value.getReadStatus())) {
                                                            sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context, StringIds.recv_receipts));
                                                            sentBurnHolder.burnStatusImage.setImageResource(DrawableRes2.unread_single);
                                                        } else if ("peer_read".equals(value.getReadStatus())) {
                                                            sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context, StringIds.read_receipts));
                                                            sentBurnHolder.burnStatusImage.setImageResource(DrawableRes2.read_single);
                                                            sentBurnHolder.timeText.setTextColor(ContextCompat.getColor(context,
                                                                    ColorRes2.main_green));
                                                        } else if ("peer_destroyed".equals(value.getReadStatus())) {
                                                            sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context, StringIds.destroy_receipts));
                                                        } else if ("remote_destory_status".equals(value.getReadStatus())) {
                                                            sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context,
                                                                    StringIds.remote_destroy_status));
                                                        } else {
                                                            sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context, StringIds.sent_receipts));
                                                            sentBurnHolder.burnStatusImage.setImageResource(DrawableRes2.unread_single);
                                                        }
                                                        if (value.getAttachment() != null
                                                                && value.getAttachment().getAntiShot() == 1) {
                                                            sentBurnHolder.burnIcon.setImageResource(DrawableRes2.ic_noshot_message);
                                                            sentBurnHolder.burnTitleText.setText(LocalizedStringUtil.getString(context, StringIds.no_shot_msg_title));
                                                        } else {
                                                            sentBurnHolder.burnIcon.setImageResource(DrawableRes2.ic_burn_message);
                                                            sentBurnHolder.burnTitleText.setText(LocalizedStringUtil.getString(context,
                                                                    StringIds.burn_after_read_msg_title));
                                                        }
                                                    } else if (ChatPageUtils.isShowGroupReceipt(chatType, sessionJid)) {
                                                        sentBurnHolder.burnStatusImage.setVisibility(0);
                                                        if ("on_destroy".equals(value.getStatus())) {
                                                            if ("someone_remote_destroyed".equals(value.getReadStatus())) {
                                                                sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context, StringIds.someone_destroy));
                                                                sentBurnHolder.burnStatusImage.setImageResource(DrawableRes2.some_read_group);
                                                                sentBurnHolder.timeText.setTextColor(ContextCompat.getColor(context,
                                                                        ColorRes2.main_green));
                                                            } else if ("all_remote_destroyed"
                                                                    .equals(value.getReadStatus())) {
                                                                sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context, StringIds.all_destroy));
                                                                sentBurnHolder.burnStatusImage.setImageResource(DrawableRes2.all_read_group);
                                                                sentBurnHolder.timeText.setTextColor(ContextCompat.getColor(context,
                                                                        ColorRes2.main_green));
                                                            } else {
                                                                sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context, StringIds.all_undestroy));
                                                            }
                                                        } else {
                                                            if ("read".equals(value.getReadStatus())) {
                                                                sentBurnHolder.burnStatusImage.setImageResource(DrawableRes2.unread_group);
                                                                sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context, StringIds.all_unburn));
                                                            } else if ("someone_destroyed".equals(value.getReadStatus())) {
                                                                sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context, StringIds.someone_burn));
                                                                sentBurnHolder.burnStatusImage.setImageResource(DrawableRes2.some_read_group);
                                                                sentBurnHolder.timeText.setTextColor(ContextCompat.getColor(context,
                                                                        ColorRes2.main_green));
                                                            } else if ("all_destroyed".equals(value.getReadStatus())) {
                                                                sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context, StringIds.all_burn));
                                                                sentBurnHolder.burnStatusImage.setImageResource(DrawableRes2.all_read_group);
                                                                sentBurnHolder.timeText.setTextColor(ContextCompat.getColor(context,
                                                                        ColorRes2.main_green));
                                                            } else {
                                                                sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context, StringIds.someone_burn));
                                                                sentBurnHolder.burnStatusImage.setImageResource(DrawableRes2.some_read_group);
                                                                sentBurnHolder.timeText.setTextColor(ContextCompat.getColor(context,
                                                                        ColorRes2.main_green));
                                                            }
                                                            if (value.getAttachment() != null
                                                                    && value.getAttachment().getAntiShot() == 1) {
                                                                sentBurnHolder.burnIcon.setImageResource(DrawableRes2.ic_noshot_message);
                                                                sentBurnHolder.burnTitleText.setText(LocalizedStringUtil.getString(context,
                                                                        StringIds.no_shot_msg_title));
                                                            } else {
                                                                sentBurnHolder.burnIcon.setImageResource(DrawableRes2.ic_burn_message);
                                                                sentBurnHolder.burnTitleText.setText(LocalizedStringUtil.getString(context,
                                                                        StringIds.burn_after_read_msg_title));
                                                            }
                                                        }
                                                        sentBurnHolder.burnStatusImage.setTag(value);
                                                    } else {
                                                        sentBurnHolder.burnStatusImage.setVisibility(8);
                                                        if (value.getAttachment() != null
                                                                && value.getAttachment().getAntiShot() == 1) {
                                                            sentBurnHolder.burnIcon.setImageResource(DrawableRes2.ic_noshot_message);
                                                            sentBurnHolder.burnTitleText.setText(LocalizedStringUtil.getString(context, StringIds.no_shot_msg_title));
                                                        } else {
                                                            sentBurnHolder.burnIcon.setImageResource(DrawableRes2.ic_burn_message);
                                                            sentBurnHolder.burnTitleText.setText(LocalizedStringUtil.getString(context,
                                                                    StringIds.burn_after_read_msg_title));
                                                        }
                                                    }
                                                }
                                            }
                                            bindBurnContent(value, sentBurnHolder.securityIcon, sentBurnHolder.attenImage);
                                            if (isSelectMode()) {
                                                updateSelectState(sentBurnHolder, isSelected(value));
                                                sentBurnHolder.selectClickView.setOnClickListener(selectClickListener);
                                                sentBurnHolder.selectClickView.setTag(value);
                                                sentBurnHolder.selectContainer.setVisibility(0);
                                                disableSentClicks(sentBurnHolder.burnLayout, sentBurnHolder.burnStatusImage, sentBurnHolder.failedIcon);
                                            } else {
                                                sentBurnHolder.selectClickView.setOnClickListener(null);
                                                sentBurnHolder.selectClickView.setClickable(false);
                                                sentBurnHolder.selectContainer.setVisibility(8);
                                                sentBurnHolder.selectIcon.setSelected(false);
                                                if (resendClickListener != null) {
                                                    sentBurnHolder.failedIcon.setOnClickListener(resendClickListener);
                                                    sentBurnHolder.failedIcon.setOnTouchListener(resendClickListener);
                                                }
                                                if (sentBurnClickListener != null) {
                                                    sentBurnHolder.burnLayout.setOnClickListener(sentBurnClickListener);
                                                    sentBurnHolder.burnLayout.setOnTouchListener(sentBurnClickListener);
                                                }
                                                if (longClickListener2 != null) {
                                                    sentBurnHolder.burnLayout.setOnLongClickListener(longClickListener2);
                                                }
                                                if (receiptClickListener != null) {
                                                    sentBurnHolder.burnStatusImage.setOnClickListener(receiptClickListener);
                                                    sentBurnHolder.burnStatusImage.setOnTouchListener(receiptClickListener);
                                                }
                                            }
                                            bindUserAvatar(sentBurnHolder.avatarView, UserManager.getInstance().getUserMe(), unstable, holder);
                                            if (!"group".equals(value.getChatType())) {
                                                sentBurnHolder.avatarView.setVisibility(8);
                                            } else {
                                                sentBurnHolder.avatarView.setVisibility(0);
                                            }
                                            sentBurnHolder.timeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                            sentBurnHolder.burnLayout.setTag(value);
                                            sentBurnHolder.failedIcon.setTag(value);
                                            sentBurnHolder.receiptsText.setVisibility(8);
                                            break bind;
                                        }
                                    default:
                                        switch (kind) {
                                            case 39:
                                                {
                                                    SentCardHolder sentCardHolder = (SentCardHolder) holder;
                                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                                    bindSentCard(value, sentCardHolder, UserManager.getInstance().getUserMe());
                                                    bindSentExtras(sentCardHolder, value);
                                                    if (!"group".equals(value.getChatType())) {
                                                        sentCardHolder.avatarView.setVisibility(8);
                                                    } else {
                                                        sentCardHolder.avatarView.setVisibility(0);
                                                    }
                                                    sentCardHolder.nicknameText.setVisibility(8);
                                                    break bind;
                                                }
                                            case 40:
                                                {
                                                    CallHolder sentCallHolder = (CallHolder) holder;
                                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                                    bindUserAvatar(sentCallHolder.icon, UserManager.getInstance().getUserMe(), unstableChat, sentCallHolder);
                                                    sentCallHolder.callTitleText.setSelected(false);
                                                    if (value != null && value.getCallLog() != null) {
                                                        CallLog callLog = value.getCallLog();
                                                        sentCallHolder.callButton.setImageResource(DrawableRes2.ic_audio_call);
                                                        if (callLog.getDuration() > 0L && callLog.isGoThrough()) {
                                                            sentCallHolder.callTitleText.setText(LocalizedStringUtil.getString(context, StringIds.call_duration_x,
                                                                    DateUtils.getCallDurHms(callLog.getDuration())));
                                                        } else if (callLog.getStatusCode() == 3) {
                                                            sentCallHolder.callTitleText.setText(LocalizedStringUtil.getString(context, StringIds.passitive_refuse));
                                                        } else if (callLog.getStatusCode() == 6) {
                                                            sentCallHolder.callTitleText.setText(LocalizedStringUtil.getString(context, StringIds.initiative_cancel));
                                                        } else if (callLog.getStatusCode() == 8) {
                                                            sentCallHolder.callTitleText.setText(LocalizedStringUtil.getString(context, StringIds.call_stop));
                                                        } else {
                                                            sentCallHolder.callTitleText.setText(LocalizedStringUtil.getString(context, StringIds.void_cancle));
                                                        }
                                                    } else if (value != null && value.getCallInfo() != null) {
                                                        boolean isVideo = "video_p2p"
                                                                .equals(value.getCallInfo().getCallType());
                                                        if (isVideo) {
                                                            sentCallHolder.callButton.setImageResource(DrawableRes2.ic_video_call);
                                                        } else {
                                                            sentCallHolder.callButton.setImageResource(DrawableRes2.ic_audio_call);
                                                        }
                                                        if ("accepted".equals(value.getCallInfo().getCallStatus())) {
                                                            sentCallHolder.callTitleText.setText(LocalizedStringUtil.getString(context, StringIds.call_duration_x,
                                                                    DateUtils.getCallDurHms(value.getCallInfo()
                                                                    .getLength())));
                                                        } else if ("cancel".equals(value.getCallInfo().getCallStatus())) {
                                                            sentCallHolder.callTitleText.setText(LocalizedStringUtil.getString(context, StringIds.initiative_cancel));
                                                        } else if ("reject".equals(value.getCallInfo().getCallStatus())) {
                                                            sentCallHolder.callTitleText.setText(LocalizedStringUtil.getString(context, StringIds.passitive_refuse));
                                                        } else if ("timeout".equals(value.getCallInfo().getCallStatus())) {
                                                            if (isVideo) {
                                                                sentCallHolder.callTitleText.setText(LocalizedStringUtil.getString(context,
                                                                        StringIds.video_call_not_accept));
                                                            } else {
                                                                sentCallHolder.callTitleText.setText(LocalizedStringUtil.getString(context,
                                                                        StringIds.initiative_cancel));
                                                            }
                                                        } else if ("mcu_audio_create"
                                                                .equals(value.getCallInfo().getCallStatus())) {
                                                            sentCallHolder.callTitleText.setText(LocalizedStringUtil.getString(context, StringIds.lng_sipmcu_created));
                                                        } else {
                                                            sentCallHolder.callTitleText.setText(LocalizedStringUtil.getString(context, StringIds.call_opposite));
                                                        }
                                                    } else {
                                                        sentCallHolder.callButton.setImageResource(DrawableRes2.ic_audio_call);
                                                        sentCallHolder.callTitleText.setText(LocalizedStringUtil.getString(context, StringIds.call_opposite));
                                                    }
                                                    if ("encryption".equals(value.getSecurity())) {
                                                        sentCallHolder.securityImage.setVisibility(0);
                                                    } else {
                                                        sentCallHolder.securityImage.setVisibility(8);
                                                    }
                                                    if (isSelectMode()) {
                                                        updateSelectState(sentCallHolder, isSelected(value));
                                                        sentCallHolder.selectClickView.setOnClickListener(selectClickListener);
                                                        sentCallHolder.selectClickView.setTag(value);
                                                        sentCallHolder.selectContainer.setVisibility(0);
                                                        sentCallHolder.callView.setOnClickListener(null);
                                                        sentCallHolder.callView.setClickable(false);
                                                        sentCallHolder.callView.setOnLongClickListener(null);
                                                        sentCallHolder.callView.setLongClickable(false);
                                                    } else {
                                                        sentCallHolder.selectContainer.setVisibility(8);
                                                        sentCallHolder.selectIcon.setSelected(false);
                                                        sentCallHolder.selectClickView.setOnClickListener(null);
                                                        sentCallHolder.selectClickView.setLongClickable(false);
                                                        if (callClickListener != null) {
                                                            sentCallHolder.callView.setOnClickListener(callClickListener);
                                                        }
                                                        if (longClickListener2 != null) {
                                                            sentCallHolder.callView.setOnLongClickListener(longClickListener2);
                                                        }
                                                    }
                                                    sentCallHolder.timeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                                    if (!"group".equals(value.getChatType())) {
                                                        sentCallHolder.icon.setVisibility(8);
                                                    } else {
                                                        sentCallHolder.icon.setVisibility(0);
                                                    }
                                                    sentCallHolder.callView.setTag(value);
                                                    break bind;
                                                }
                                            case 41:
                                                {
                                                    SentVoteHolder sentVoteHolder = (SentVoteHolder) holder;
                                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                                    bindSentVote(value, sentVoteHolder, UserManager.getInstance().getUserMe());
                                                    bindSentExtras(sentVoteHolder, value);
                                                    if (!"group".equals(value.getChatType())) {
                                                        sentVoteHolder.avatarView.setVisibility(8);
                                                    } else {
                                                        sentVoteHolder.avatarView.setVisibility(0);
                                                    }
                                                    sentVoteHolder.messageLayout.setTag(value);
                                                    break bind;
                                                }
                                            case 42:
                                                {
                                                    SentArticleHolder sentArticleHolder = (SentArticleHolder) holder;
                                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                                    bindSentArticle(value, sentArticleHolder, UserManager.getInstance().getUserMe());
                                                    bindSentExtras(sentArticleHolder, value);
                                                    if (!"group".equals(value.getChatType())) {
                                                        sentArticleHolder.avatarView.setVisibility(8);
                                                    } else {
                                                        sentArticleHolder.avatarView.setVisibility(0);
                                                    }
                                                    sentArticleHolder.nicknameText.setVisibility(8);
                                                    break bind;
                                                }
                                            case 43:
                                                {
                                                    SentWebPageHolder sentWebPageHolder = (SentWebPageHolder) holder;
                                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                                    bindSentWebPage(value, sentWebPageHolder, UserManager.getInstance().getUserMe());
                                                    bindSentExtras(sentWebPageHolder, value);
                                                    if (!"group".equals(value.getChatType())) {
                                                        sentWebPageHolder.avatarView.setVisibility(8);
                                                    } else {
                                                        sentWebPageHolder.avatarView.setVisibility(0);
                                                    }
                                                    sentWebPageHolder.nicknameText.setVisibility(8);
                                                    break bind;
                                                }
                                            case 44:
                                                {
                                                    SentReviewHolder sentReviewHolder = (SentReviewHolder) holder;
                                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                                    bindSentReview(value, sentReviewHolder, UserManager.getInstance().getUserMe());
                                                    bindSentExtras(sentReviewHolder, value);
                                                    if (!"group".equals(value.getChatType())) {
                                                        sentReviewHolder.avatarView.setVisibility(8);
                                                    } else {
                                                        sentReviewHolder.avatarView.setVisibility(0);
                                                    }
                                                    sentReviewHolder.nicknameText.setVisibility(8);
                                                    break bind;
                                                }
                                            case 45:
                                                {
                                                    SentRedPacketHolder sentRedPacketHolder = (SentRedPacketHolder) holder;
                                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                                    bindSentRedPacket(value, sentRedPacketHolder, UserManager.getInstance().getUserMe());
                                                    bindSentExtras(sentRedPacketHolder, value);
                                                    if (!"group".equals(value.getChatType())) {
                                                        sentRedPacketHolder.avatarView.setVisibility(8);
                                                    } else {
                                                        sentRedPacketHolder.avatarView.setVisibility(0);
                                                    }
                                                    sentRedPacketHolder.messageLayout.setTag(value);
                                                    sentRedPacketHolder.nicknameText.setVisibility(8);
                                                    break bind;
                                                }
                                            case 46:
                                                {
                                                    boolean unstable = unstableChat;
                                                    BurnHolder sentBurnHolder = (BurnHolder) holder;
                                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                                    receipts: {
                                                        if ("error".equals(value.getStatus())) {
                                                            ((AnimationDrawable) sentBurnHolder.sendingIcon.getDrawable()).stop();
                                                            sentBurnHolder.sendingIcon.setVisibility(8);
                                                            sentBurnHolder.receiptsText.setVisibility(8);
                                                            sentBurnHolder.failedIcon.setVisibility(0);
                                                            bindBurnTypeIcon(sentBurnHolder.burnIcon, msgType, value);
                                                        } else if ("inprogress".equals(value.getStatus())) {
                                                            sentBurnHolder.failedIcon.setVisibility(8);
                                                            sentBurnHolder.sendingIcon.setVisibility(0);
                                                            sentBurnHolder.receiptsText.setVisibility(8);
                                                            bindBurnTypeIcon(sentBurnHolder.burnIcon, msgType, value);
                                                            AnimationDrawable drawable = (AnimationDrawable) sentBurnHolder.sendingIcon.getDrawable();
                                                            if (!drawable.isRunning()) {
                                                                drawable.start();
                                                            }
                                                        } else {
                                                            ((AnimationDrawable) sentBurnHolder.sendingIcon.getDrawable()).stop();
                                                            sentBurnHolder.failedIcon.setVisibility(8);
                                                            sentBurnHolder.sendingIcon.setVisibility(8);
                                                            if ("burn_after_read".equals(value.getDestroy())) {
                                                                String sessionJid;
                                                                if (AppConfigManager.getInstance()
                                                                        .getPrivacyShowSwitch()) {
                                                                    String currentChatType = chatType;
                                                                    sessionJid = sessionWith;
                                                                    if (shouldShowMessage(currentChatType, sessionJid)) {
                                                                        sentBurnHolder.receiptsText.setVisibility(0);
                                                                        if ("peer_received"
                                                                                .equals(value.getReadStatus())) {
                                                                            sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context,
                                                                                    StringIds.recv_receipts));
                                                                        } else if ("peer_read"
                                                                                .equals(value.getReadStatus())) {
                                                                            sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context,
                                                                                    StringIds.read_receipts));
                                                                        } else if ("peer_destroyed"
                                                                                .equals(value.getReadStatus())) {
                                                                            sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context,
                                                                                    StringIds.destroy_receipts));
                                                                        } else if ("remote_destory_status"
                                                                                .equals(value.getReadStatus())) {
                                                                            sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context,
                                                                                    StringIds.remote_destroy_status));
                                                                        } else {
                                                                            sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context,
                                                                                    StringIds.sent_receipts));
                                                                        }
                                                                        bindBurnTypeIcon(sentBurnHolder.burnIcon, msgType, value);
                                                                        break receipts;
                                                                    }
                                                                } else {
                                                                    sessionJid = sessionWith;
                                                                }
                                                                if (ChatPageUtils.isShowGroupReceipt(chatType, sessionJid)) {
                                                                    sentBurnHolder.receiptsText.setVisibility(0);
                                                                    if ("on_destroy".equals(value.getStatus())) {
                                                                        if ("someone_remote_destroyed"
                                                                                .equals(value.getReadStatus())) {
                                                                            sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context,
                                                                                    StringIds.someone_destroy));
                                                                        } else if ("all_remote_destroyed"
                                                                                .equals(value.getReadStatus())) {
                                                                            sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context,
                                                                                    StringIds.all_destroy));
                                                                        } else {
                                                                            sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context,
                                                                                    StringIds.all_undestroy));
                                                                        }
                                                                    } else {
                                                                        if ("read".equals(value.getReadStatus())) {
                                                                            sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context,
                                                                                    StringIds.all_unburn));
                                                                        } else if ("someone_destroyed"
                                                                                .equals(value.getReadStatus())) {
                                                                            sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context,
                                                                                    StringIds.someone_burn));
                                                                        } else if ("all_destroyed"
                                                                                .equals(value.getReadStatus())) {
                                                                            sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context, StringIds.all_burn));
                                                                        } else {
                                                                            sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context,
                                                                                    StringIds.someone_burn));
                                                                        }
                                                                        bindBurnTypeIcon(sentBurnHolder.burnIcon, msgType, value);
                                                                    }
                                                                    sentBurnHolder.receiptsText.setTag(value);
                                                                } else {
                                                                    sentBurnHolder.receiptsText.setVisibility(8);
                                                                }
                                                            } else {
                                                                String sessionJid = sessionWith;
                                                                if (AppConfigManager.getInstance()
                                                                        .getPrivacyShowSwitch() && shouldShowMessage(chatType, sessionJid)) {
                                                                    sentBurnHolder.receiptsText.setVisibility(0);
                                                                    if (value.getStatus().equals("on_destroy")
                                                                            && !value.getReadStatus()
                                                                            .equals("remote_destory_status")) {
                                                                        sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context,
                                                                                StringIds.on_remote_destroy));
                                                                    } else if (value.getReadStatus()
                                                                            .equals("peer_received")) {
                                                                        if (!"unstable".equals(value.getChatType())
                                                                                || !value.ispPrivacy()) {
                                                                            sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context,
                                                                                    StringIds.recv_receipts));
                                                                        }
                                                                    } else if (value.getReadStatus().equals("peer_read")) {
                                                                        sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context,
                                                                                StringIds.read_receipts));
                                                                    } else if (value.getReadStatus()
                                                                            .equals("peer_destroyed")) {
                                                                        sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context,
                                                                                StringIds.destroy_receipts));
                                                                    } else if (value.getReadStatus()
                                                                            .equals("remote_destory_status")) {
                                                                        sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context,
                                                                                StringIds.remote_destroy_status));
                                                                    } else {
                                                                        sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context,
                                                                                StringIds.sent_receipts));
                                                                    }
                                                                } else if (ChatPageUtils.isShowGroupReceipt(chatType, sessionJid)) {
                                                                    sentBurnHolder.receiptsText.setVisibility(0);
                                                                    if (value.getStatus().equals("on_destroy")) {
                                                                        if (value.getReadStatus()
                                                                                .equals("someone_remote_destroyed")) {
                                                                            sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context,
                                                                                    StringIds.someone_destroy));
                                                                        } else if (value.getReadStatus()
                                                                                .equals("all_remote_destroyed")) {
                                                                            sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context,
                                                                                    StringIds.all_destroy));
                                                                        } else {
                                                                            sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context,
                                                                                    StringIds.all_undestroy));
                                                                        }
                                                                    } else if (value.getReadStatus().equals("read")) {
                                                                        sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context,
                                                                                StringIds.all_unread));
                                                                    } else if (value.getReadStatus()
                                                                            .equals("someone_read")) {
                                                                        sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context,
                                                                                StringIds.someone_read));
                                                                    } else if (value.getReadStatus().equals("all_read")) {
                                                                        sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context, StringIds.all_read));
                                                                    } else {
                                                                        sentBurnHolder.receiptsText.setText(LocalizedStringUtil.getString(context,
                                                                                StringIds.someone_read));
                                                                    }
                                                                    sentBurnHolder.receiptsText.setTag(value);
                                                                } else {
                                                                    sentBurnHolder.receiptsText.setVisibility(8);
                                                                }
                                                            }
                                                        }
                                                    }
                                                    bindBurnContent(value, sentBurnHolder.securityIcon, sentBurnHolder.attenImage);
                                                    if (isSelectMode()) {
                                                        updateSelectState(sentBurnHolder, isSelected(value));
                                                        sentBurnHolder.selectClickView.setOnClickListener(selectClickListener);
                                                        sentBurnHolder.selectClickView.setTag(value);
                                                        sentBurnHolder.selectContainer.setVisibility(0);
                                                        disableSentClicks(sentBurnHolder.burnLayout, sentBurnHolder.receiptsText, sentBurnHolder.failedIcon);
                                                    } else {
                                                        sentBurnHolder.selectClickView.setOnClickListener(null);
                                                        sentBurnHolder.selectClickView.setClickable(false);
                                                        sentBurnHolder.selectContainer.setVisibility(8);
                                                        sentBurnHolder.selectIcon.setSelected(false);
                                                        if (receiptClickListener != null) {
                                                            sentBurnHolder.receiptsText.setOnClickListener(receiptClickListener);
                                                            sentBurnHolder.receiptsText.setOnTouchListener(receiptClickListener);
                                                        }
                                                    }
                                                    bindUserAvatar(sentBurnHolder.avatarView, UserManager.getInstance().getUserMe(), unstable, holder);
                                                    if (!"group".equals(value.getChatType())) {
                                                        sentBurnHolder.avatarView.setVisibility(8);
                                                    } else {
                                                        sentBurnHolder.avatarView.setVisibility(0);
                                                    }
                                                    sentBurnHolder.timeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                                    sentBurnHolder.burnLayout.setTag(value);
                                                    sentBurnHolder.failedIcon.setTag(value);
                                                    break bind;
                                                }
                                            case 47:
                                                {
                                                    SentPlainNoticeHolder sentNoticeHolder = (SentPlainNoticeHolder) holder;
                                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                                    User user = getSenderUser(value);
                                                    sentNoticeHolder.selectContainer.setVisibility(8);
                                                    sentNoticeHolder.selectIcon.setSelected(false);
                                                    sentNoticeHolder.contentText.setText(value.getContent());
                                                    sentNoticeHolder.contentText.setTextColor(ContextCompat.getColor(context, ColorRes2.gray_99));
                                                    sentNoticeHolder.contentText.setTag(value);
                                                    bindUserAvatar(sentNoticeHolder.avatarView, user, unstableChat, sentNoticeHolder);
                                                    if (longClickListener2 != null) {
                                                        sentNoticeHolder.contentText.setOnLongClickListener(longClickListener2);
                                                    }
                                                    if (avatarLongClickListener != null) {
                                                        sentNoticeHolder.avatarView.setOnLongClickListener(avatarLongClickListener);
                                                    }
                                                    if (value.getSecurity().equals("encryption")) {
                                                        sentNoticeHolder.securityIcon.setVisibility(0);
                                                    } else {
                                                        sentNoticeHolder.securityIcon.setVisibility(8);
                                                    }
                                                    sentNoticeHolder.timeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                                    break bind;
                                                }
                                            case 48:
                                                {
                                                    ReceivedTextHolderDLP dlpHolder = (ReceivedTextHolderDLP) holder;
                                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                                    dlpHolder.bindReceivedMsgDLP(unstableChat, value);
                                                    bindReceivedExtras(dlpHolder, value);
                                                    break bind;
                                                }
                                            case 49:
                                                {
                                                    SentMimoTextHolder mimoHolder = (SentMimoTextHolder) holder;
                                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                                    bindSentMimoText(value, mimoHolder, UserManager.getInstance().getUserMe());
                                                    bindSentExtras(mimoHolder, value);
                                                    if (!"group".equals(value.getChatType())) {
                                                        mimoHolder.avatarView.setVisibility(8);
                                                        break bind;
                                                    }
                                                    mimoHolder.avatarView.setVisibility(0);
                                                    break bind;
                                                }
                                            case 50:
                                                {
                                                    ForwardedMimoHolder forwardedHolder = (ForwardedMimoHolder) holder;
                                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                                    bindForwardedMimo(value, forwardedHolder, UserManager.getInstance().getUserMe());
                                                    bindUserName(value, getSenderUser(value), forwardedHolder.nicknameText);
                                                    bindSentExtras(forwardedHolder, value);
                                                    if (!"group".equals(value.getChatType())) {
                                                        forwardedHolder.avatarView.setVisibility(8);
                                                        break bind;
                                                    }
                                                    forwardedHolder.avatarView.setVisibility(0);
                                                    break bind;
                                                }
                                            case 51:
                                                {
                                                    ReceivedRichTextHolder richTextHolder = (ReceivedRichTextHolder) holder;
                                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                                    User user = getSenderUser(value);
                                                    richTextHolder.nicknameText.setText(user.getNickName());
                                                    richTextHolder.timeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                                    bindRichText(richTextHolder, value, user, unstableChat);
                                                    break bind;
                                                }
                                            case 52:
                                                {
                                                    SentRichTextHolder sentRichTextHolder = (SentRichTextHolder) holder;
                                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                                    sentRichTextHolder.timeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                                    bindRichText(sentRichTextHolder, value, UserManager.getInstance().getUserMe(), unstableChat);
                                                    break bind;
                                                }
                                            case 53:
                                                ((UnreadBannerHolder) holder).titleText
                                                        .setText(LocalizedStringUtil.getString(context,
                                                        StringIds.lng_message_unread_banner_title));
                                                break bind;
                                            default:
                                                break bind;
                                        }
                                }
                        }
                    } else {
                        ActionNoticeHolder actionHolder = (ActionNoticeHolder) holder;
                        ChatMessage value = (ChatMessage) chatItem.getValue();
                        bindActionNotice(value, actionHolder);
                        actionHolder.contentView.setTag(value);
                    }
                } else {
                    NoticeHolder noticeHolder = (NoticeHolder) holder;
                    bindNotice((ChatMessage) chatItem.getValue(), noticeHolder);
                }
            } else {
                ((TipHolder) holder).bindMessage((ChatMessage) chatItem.getValue());
            }
        } else {
            ((TimeViewHolder) holder).timeText.setText(((ChatTimeStamp) chatItem.getValue()).timeStampStr);
        }
    }
}
