package im.ui.view;

import ak.im.module.AKSessionBean;
import ak.im.module.AKTopic;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageItem;
import ak.im.module.Group;
import ak.im.module.ThumbLoadFailed;
import ak.im.module.User;
import ak.im.modules.dlp.DLPManger;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.ui.activity.IBaseActivity;
import ak.im.utils.Log;
import ak.im.utils.ScreenUtils;
import ak.im.utils.LocalizedStringUtil;
import ak.im.doc.DensityUtils;
import ak.im.event.AttachSendProgressEvent;
import ak.im.listener2.MessageTouchListener;
import app.user.DisplayNameHelper;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import app.res.DimenRes;
import app.res.DrawableRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import ak.im.module.IMMessage;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.StringUtils2;
import android.annotation.SuppressLint;
import android.os.Build;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.ProgressBar;
import app.res.ColorRes2;
import ak.im.modules.redpacket.RedPacketMessageBody;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.NewUnStableChatActivity;
import ak.im.utils.DateUtils;
import ak.im.utils.ResourceUtils;
import app.api.ApiResultObserver;
import app.api.WealedgerApiFactory;
import app.chat.ChatPageUtils;
import redpacket.RedPackageThemeData;
import redpacket.RedPackageTheme;
import redpacket.RedPacketThemes;
import ak.im.rx.RxTransformers;
import org.jetbrains.annotations.NotNull;
import ak.im.module.Attachment;
import ak.im.module.GroupUser;
import ak.im.sdk.manager.SessionManager;
import ak.im.utils.EmotionUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import app.res.AppContextHolder;
import ak.im.module.AKBot;
import ak.im.sdk.manager.BotManager;
import ak.im.utils.ValueConverter;
import androidx.core.content.ContextCompat;
import com.asim.protobuf.Akeychat;

import ak.im.utils.EventBusUtils;
import android.graphics.Paint;
import android.graphics.Rect;
import ak.im.event.SaveFileMessageEvent;
import ak.im.event.ThumbDownloadOverEvent;
import ak.im.doc.CommonStrings;
import ak.im.module.DownloadInfo;
import ak.im.module.TranslateConfigData;
import ak.im.ui.activity.BaseChatActivity;
import ak.im.utils.AutoSizeUtils2;
import android.app.Activity;
import androidx.recyclerview.widget.LinearLayoutManager;

import ak.im.module.Role;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.RoleManager;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import app.res.LayoutRes2;
import ak.im.module.ChatTimeStamp;
import ak.im.utils.LinkPatterns;
import ak.im.event.MessageRef;
import ak.im.event.ReloadListEvent;
import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.utils.AutoSizeUtils;
import org.greenrobot.eventbus.EventBus;
import org.pjsip.pjsua2.app.CallLog;
import androidx.annotation.NonNull;
import android.text.Spanned;
import redpacket.RedPacketMessageManager;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> {

    private final int imageMaxHeight;
    private final int avatarSize;
    private final int baseOffset;
    private final int bottomPadding;
    private String  clickAudioMessageId = "";

    AKSessionBean sessionBean;
    private AKTopic topic;
    private SparseArray<String> cachedStrings;
    private SparseArray<String> cachedLabels;
    private SparseArray<String> cachedNames;
    private SparseArray<String> cachedValues;

    private LayoutInflater inflater;
    private Context context;
    private List<ChatMessage> messages = new ArrayList<>();
    private String chatType = null;
    private Group group = null;
    private IBaseActivity host;

    private View.OnLongClickListener longClickListener = null;
    private View.OnLongClickListener longClickListener2 = null;
    private View.OnClickListener clickListener = null;
    private View.OnClickListener itemClickListener=null;

    private View.OnLongClickListener copyOriginalContentListener = null;
    private View.OnLongClickListener avatarLongClickListener = null;

    private boolean selectMode = false;
    private boolean showAvatar = true;

    private MessageTouchListener audioClickListener = null;
    private MessageTouchListener fileClickListener = null;
    private MessageTouchListener videoClickListener = null;
    private MessageTouchListener imageClickListener = null;
    private MessageTouchListener imageClickListener2 = null;
    private MessageTouchListener leftAvatarClickListener = null;
    private MessageTouchListener onVideoClickListener = null;
    private MessageTouchListener leftAudioClickListener = null;
    private MessageTouchListener onAudioClickListener = null;
    private MessageTouchListener onRetryClickListener = null;
    private MessageTouchListener fileClickListener2 = null;
    private MessageTouchListener contentClickListener = null;
    private MessageTouchListener forwardClickListener = null;
    private MessageTouchListener itemClickListener2 = null;
    private MessageTouchListener avatarClickListener = null;
    private MessageTouchListener articleClickListener2 = null;
    private MessageTouchListener articleClickListener = null;
    private MessageTouchListener selectClickListener = null;
    private MessageTouchListener cardClickListener = null;
    private MessageTouchListener textClickListener = null;
    private MessageTouchListener audioClickListener2 = null;
    private MessageTouchListener callClickListener = null;
    private MessageTouchListener redPacketClickListener = null;
    private MessageTouchListener articleTouchListener = null;
    private int screenHeight;

    /**
     * Messages looked up by id. Each id maps to at most one message.
     */
    private HashMap<String, ChatMessage> chatMessageById;
    private RecyclerView recyclerView;
    private ArrayList<DotLoadingDrawable> articleItems = new ArrayList<>();
    Drawable audioPlayDrawable = null;
    Drawable leftAnimDrawable = null;
    Drawable fallbackDrawable = null;
    Drawable audioAnimationDrawable = null;
    HashMap<String, Integer> iconResIds = new HashMap<>();

    /**
     * The mode starts at 0 until setMode is called.
     */
    public static class AdapterMode {
        private int mode = 0;

        public int getMode() {
            return mode;
        }

        public void setMode(int m) {
            mode = m;
        }
    }

    /**
     * Entries are keyed by string, so each key holds at most one failure record.
     */
    private HashMap<String, ThumbLoadFailed> loadFailedThumbs = new HashMap<>();

    AdapterMode currentMode = new AdapterMode();
    public int itemCount = 0;
    private Set<String> stringKeys = new HashSet<>();

    private List<ChatMessageItem> items;

    public MessageListAdapter(IBaseActivity host, List<ChatMessageItem> items,
                              String chatType, Object chatObjectOrGroup,
                              PullDownList pullDownList) {
        this.items = items;
        this.host = host;
        this.context = host.getContext();
        this.chatType = chatType;
        // chatObjectOrGroup is cast only when chatType is exactly "group". Then it must be a Group
        // or the cast throws. For every other chat type group stays null, and getDisplayName
        // relies on that.
        if ("group".equals(chatType)) {
            group = (Group) chatObjectOrGroup;
        }
        // The sizes are converted from dp to pixels once, here. The avatar is 50dp and the image
        // height cap is 30dp. The two zero offsets always come out as 0 px.
        avatarSize = DensityUtils.dipToPx(context, 50);
        imageMaxHeight = DensityUtils.dipToPx(context, 30);
        // An image under 30dp on either side counts as too small to show in a bubble.
        minDisplayWidth = DensityUtils.dipToPx(context, 30);
        baseOffset = DensityUtils.dipToPx(context, 0);
        bottomPadding = DensityUtils.dipToPx(context, 0);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The width returned by ScreenUtils.screenWidth() is the value stored in screenHeight.
        screenHeight = ScreenUtils.screenWidth();
        // pullDownList is stored in the RecyclerView field, so PullDownList has to be a
        // RecyclerView type.
        this.recyclerView = pullDownList;
    }

    /**
     * When DLPManger.showDLPSourceFile allows the source file, the caller's layoutType comes back
     * unchanged. Otherwise the result is always 48.
     */
    private int resolveMaxLength(int layoutType, ChatMessage msg) {
        if (DLPManger.showDLPSourceFile(msg))
            return layoutType;
        else
            return VIEW_TYPE_MESSAGE_RECEIVED_DLP;
    }

    /**
     * Linkify keeps a match only when this filter returns true, so a match is linked only when
     * isNotLinkStart accepts that span.
     */
    Linkify.MatchFilter linkFilter = (s, start, end) -> {
        return isNotLinkStart(s, start, end);
    };

    /**
     * The holder is stored as the view's tag so the same view can give back its holder later. A
     * field whose id is missing from the inflated layout stays null.
     */
    private SignHolder createSignHolder(View signView, int layoutType) {
        SignHolder holder = new SignHolder(signView, layoutType);

        holder.timeText = (TextView) signView.findViewById(ViewIds.time);
        holder.nameText = (TextView) signView.findViewById(ViewIds.name);
        signView.setTag(holder);

        return holder;
    }

    /**
     * A null holder is ignored. A holder without a select icon logs a warning and is left alone.
     * The selected state is set on the icon's parent so the whole row reflects the choice, not
     * just the icon.
     */
    private void updateSelectIcon(MessageViewHolder holder, boolean isSelected) {
        if (holder == null) return;
        View selectLayout = holder.selectIcon;
        if (selectLayout == null) {
            Log.w("MessageListAdapter", "mvh select icon is null:" + holder);
            return;
        }
        if (isSelected) {
            ((View) selectLayout.getParent()).setSelected(true);
            holder.selectIcon.setImageResource(DrawableRes2.content_checkbox_focused);
        } else {
            ((View) selectLayout.getParent()).setSelected(false);
            holder.selectIcon.setImageResource(DrawableRes2.ic_user_unselect);
        }
    }

    /**
     * Every view lookup is done once, when the holder is created. Binding then reads the fields
     * and does not call findViewById again.
     */
    private LeftTextHolder createLeftTextHolder(View emojiView, int layoutType) {
        LeftTextHolder holder = new LeftTextHolder(emojiView, layoutType);
        holder.contentView=emojiView.findViewById(ViewIds.ref_head);
        holder.replyImage=emojiView.findViewById(ViewIds.reply_pic);
        holder.replyName=emojiView.findViewById(ViewIds.reply_name);
        holder.expandableText=emojiView.findViewById(ViewIds.et_expandable_text);
        holder.avatarIcon = (ImageView) emojiView.findViewById(ViewIds.iv_icon);
        holder.nameText = (TextView) emojiView.findViewById(ViewIds.msg_nickname_txt);
        holder.contentText = (EmojiconTextView) emojiView.findViewById(ViewIds.btn_left_text);
        holder.timeBottomText = (TextView) emojiView.findViewById(ViewIds.btn_left_time_bottom);
        holder.readText= (TextView) emojiView.findViewById(ViewIds.btn_left_time_right);
        holder.resendIcon = (ImageView) emojiView.findViewById(ViewIds.security_img);
        holder.burnIcon = (ImageView) emojiView.findViewById(ViewIds.security_img_bottom);
        holder.attentionIcon = (ImageView) emojiView.findViewById(ViewIds.atten_msg_img);
        holder.favoriteIcon = (ImageView) emojiView.findViewById(ViewIds.mimoTypeIV);
        holder.bubbleLayout = emojiView.findViewById(ViewIds.btn_left_text_long_click_id);
        holder.selectIcon2 = (ImageView) emojiView.findViewById(ViewIds.waiting_img);
        holder.translateText=emojiView.findViewById(ViewIds.content_translate_txt);
        holder.statusIcon=emojiView.findViewById(ViewIds.content_translate_layout);
        holder.editedText=emojiView.findViewById(ViewIds.translate_retry);
        holder.forwardText=emojiView.findViewById(ViewIds.content_translate_error_txt);
        holder.translateDivider=emojiView.findViewById(ViewIds.content_translate_error_layout);

        emojiView.setTag(holder);
        return holder;
    }

    /**
     * 图片消息保留气泡背景，只调整右侧内边距和上边距
     *
     * @param picView       图片
     * @param contentLayout 消息内容容器
     * @param timeLayout    时间
     */
    private void applyRightBubble(ImageView picView, View contentLayout, int[] wh, View timeLayout, boolean cancelBgResUse) {
        // Both image variants use corner type 1. This one keeps the sent bubble background and
        // only replaces the right padding and top margin.
        if (picView instanceof RoundImageView) {
            RoundImageView riv = (RoundImageView) picView;
            riv.setMCornerType(1);
        }

        contentLayout.setPadding(contentLayout.getPaddingLeft(), contentLayout.getPaddingTop(), context.getResources().getDimensionPixelOffset(DimenRes.send_bubble_padding_right2), contentLayout.getPaddingBottom());
        ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
        // The top margin is changed only for LinearLayout parents. Other parent types keep their
        // existing margin.
        if (lp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lp;
            llp.topMargin = context.getResources().getDimensionPixelOffset(DimenRes.send_bubble_margin_top);
        }
        // true selects the right-side time layout. The final true is passed the same way by both
        // bubble variants.
        applyTimeLayout(timeLayout, wh, true, picView, cancelBgResUse, true);
    }

    /**
     * 图片消息不再使用气泡背景
     *
     * @param picView       图片
     * @param contentLayout 消息内容容器
     * @param timeLayout    时间
     */
    private void applyLeftBubble(ImageView picView, View contentLayout, int[] wh, View timeLayout, boolean cancelBgResUse) {
        if (picView instanceof RoundImageView) {
            RoundImageView riv = (RoundImageView) picView;
            riv.setMCornerType(1);
        }

        // The right padding drops to 0, and resource 0 removes the bubble background entirely, so
        // the image sits bare.
        contentLayout.setPadding(contentLayout.getPaddingLeft(), contentLayout.getPaddingTop(), 0, contentLayout.getPaddingBottom());
        contentLayout.setBackgroundResource(0);
        ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lp;
            llp.topMargin = context.getResources().getDimensionPixelOffset(DimenRes.send_bubble_margin_top2);
        }
        // false selects the left-side time layout for the background-less image.
        applyTimeLayout(timeLayout, wh, false, picView, cancelBgResUse, true);
    }

    /**
     * The drawable is loaded and bounded once, then reused on later calls. Its bounds are set to
     * its minimum size so it can be drawn without a layout pass.
     */
    /**
     * The playing animation of a received voice message. A new drawable each time, so every
     * playing row runs its own animation.
     */
    private Drawable getAudioPlayingDrawable() {
        Drawable bb = context.getResources().getDrawable(DrawableRes2.audio_play_anim_left);
        bb.setBounds(0, 0, bb.getMinimumWidth(), bb.getMinimumHeight());
        return bb;
    }

    private Drawable getLeftAnimDrawable() {
        if (leftAnimDrawable != null) return leftAnimDrawable;
        Drawable bb = context.getResources().getDrawable(
                DrawableRes2.audio_animation_list_left_3);
        bb.setBounds(0, 0, bb.getMinimumWidth(), bb.getMinimumHeight());
        leftAnimDrawable = bb;
        return bb;
    }

    private NoticeHolder createNoticeHolder(View noticeView, int layoutType) {
        NoticeHolder holder = new NoticeHolder(noticeView, layoutType);
        holder.avatarView = (ImageView) noticeView.findViewById(ViewIds.iv_icon);
        holder.nicknameText = (TextView) noticeView.findViewById(ViewIds.msg_nickname_txt);
        holder.contentText = (TextView) noticeView.findViewById(ViewIds.btn_left_text);
        holder.contentView = (TextView) noticeView.findViewById(ViewIds.btn_left_time_bottom);
        holder.arrowView = (ImageView) noticeView.findViewById(ViewIds.security_img_bottom);

        noticeView.setTag(holder);
        return holder;
    }

    /**
     * Returns -1 for a missing or unlisted channel type. Callers must check for -1 before using
     * the result as a drawable resource. The local chatType is the message's channel, not the
     * adapter's chatType field.
     */
    private int getMimoChannelIcon(ChatMessage msg) {
        String chatType = msg.getMimoTalkChatType();
        if ("mimo_wechat".equals(chatType)) return DrawableRes2.ic_msg_wechat;
        if ("mimo_sms".equals(chatType)) return DrawableRes2.ic_msg_sms;
        if ("mimo_email".equals(chatType)) return DrawableRes2.ic_msg_email;
        if ("mimo_thuraya".equals(chatType)) return DrawableRes2.ic_msg__thuraya;
        if ("mimo_bd".equals(chatType)) return DrawableRes2.ic_msg_big_dipper;
        if ("mimo_whatsapp".equals(chatType)) return DrawableRes2.ic_msg_whatsapp;
        return -1;
    }

    private LeftVideoHolder createLeftVideoHolder(View videoView, int layoutType) {
        LeftVideoHolder holder = new LeftVideoHolder(videoView, layoutType);
        holder.contentView=videoView.findViewById(ViewIds.ref_head);
        holder.replyImage=videoView.findViewById(ViewIds.reply_pic);
        holder.replyName=videoView.findViewById(ViewIds.reply_name);
        holder.expandableText=videoView.findViewById(ViewIds.et_expandable_text);
        holder.container = videoView.findViewById(ViewIds.layout_left_video_bg);
        holder.fileNameText = (TextView) videoView.findViewById(ViewIds.msg_nickname_video);
        holder.avatarView = (ImageView) videoView.findViewById(ViewIds.iv_icon);
        holder.avatarView2 = (ImageView) videoView.findViewById(ViewIds.iv_left_video_thumb);
        holder.playIcon = (ImageView) videoView.findViewById(ViewIds.security_img);
        holder.attentionIcon = (ImageView) videoView.findViewById(ViewIds.atten_msg_img);
        holder.descView = (TextView) videoView.findViewById(ViewIds.btn_left_time);
        holder.statusIcon = (ImageView) videoView.findViewById(ViewIds.unread_videomsg_img);
        holder.readStatusText = (TextView) videoView.findViewById(ViewIds.only_read_status);

        videoView.setTag(holder);
        return holder;
    }

    /**
     * The payload arrives untyped and is cast to ExtraPayload, so any other object throws
     * ClassCastException here. extraType is read as a percentage and chatId as the transfer state.
     * Holders that are not CardMessageHolder, RightVideoHolder or RightFileHolder are left untouched.
     */
    private void updateSendProgress(Object messages, MessageViewHolder holder) {
        ExtraPayload msg = (ExtraPayload) messages;

        if (holder instanceof CardMessageHolder) {
            // Only the upload state updates the view; any other state returns with the progress
            // display as it was.
            if (!AttachSendProgressEvent.STATE_UPLOAD.equals(msg.chatId)) return;
            // 100 means the upload is done, so the percent label is hidden and the resend icon
            // returns to full opacity. Any other value shows the label. For example, 42 formats
            // default_percent with 42 and dims the icon to 0.2.
            if (msg.extraType == 100) {
                ((CardMessageHolder) holder).bodyText.setVisibility(View.GONE);
                ((CardMessageHolder) holder).resendIcon.setAlpha(1f);
            } else {
                ((CardMessageHolder) holder).bodyText.setVisibility(View.VISIBLE);
                ((CardMessageHolder) holder).resendIcon.setAlpha(0.2f);
                ((CardMessageHolder) holder).bodyText.setText(LocalizedStringUtil.getString(context, StringIds.default_percent, msg.extraType));
            }
        } else if (holder instanceof RightVideoHolder) {
            if (!AttachSendProgressEvent.STATE_UPLOAD.equals(msg.chatId)) return;
            if (msg.extraType == 100) {
                ((RightVideoHolder) holder).percentText.setVisibility(View.GONE);
            } else {
                ((RightVideoHolder) holder).percentText.setVisibility(View.VISIBLE);
                ((RightVideoHolder) holder).percentText.setText(LocalizedStringUtil.getString(context, StringIds.default_percent, msg.extraType));
            }
        } else if (holder instanceof RightFileHolder) {
            // Every upload update, including one at 100, stops the loading animation and hides the
            // download progress text before the state branch runs.
            if (!AttachSendProgressEvent.STATE_UPLOAD.equals(msg.chatId)) return;
            ((AnimationDrawable) (((RightFileHolder) holder).animationIcon.getDrawable())).stop();
            ((RightFileHolder) holder).animationIcon.setVisibility(View.GONE);
            ((RightFileHolder) holder).downloadProgressText.setVisibility(View.GONE);
            // At 100 the transfer layout and bubble are hidden and the buttons come back. Below
            // 100 the bar is set to the raw percentage, so 42 sets progress 42.
            if (msg.extraType == 100) {
                ((RightFileHolder) holder).downloadLayout.setVisibility(View.GONE);
                ((RightFileHolder) holder).bubbleView.setVisibility(View.GONE);
                ((RightFileHolder) holder).buttonLayout.setVisibility(View.VISIBLE);
            } else {
                ((RightFileHolder) holder).downloadLayout.setVisibility(View.VISIBLE);
                ((RightFileHolder) holder).buttonLayout.setVisibility(View.GONE);
                ((RightFileHolder) holder).downloadProgress.setProgress(msg.extraType);
            }
        } else if (holder instanceof SentImageHolder) {
            // the sent image row: as CardMessageHolder, its thumbnail dimmed under the percent
            if (!AttachSendProgressEvent.STATE_UPLOAD.equals(msg.chatId)) return;
            SentImageHolder h = (SentImageHolder) holder;
            h.progressText.setVisibility(msg.extraType == 100 ? View.GONE : View.VISIBLE);
            h.imageView.setAlpha(msg.extraType == 100 ? 1f : 0.2f);
            h.progressText.setText(LocalizedStringUtil.getString(context, StringIds.default_percent, msg.extraType));
        } else if (holder instanceof SentVideoHolder) {
            // the sent video row: as RightVideoHolder
            if (!AttachSendProgressEvent.STATE_UPLOAD.equals(msg.chatId)) return;
            SentVideoHolder h = (SentVideoHolder) holder;
            h.progressView.setVisibility(msg.extraType == 100 ? View.GONE : View.VISIBLE);
            h.progressView.setText(LocalizedStringUtil.getString(context, StringIds.default_percent, msg.extraType));
        } else if (holder instanceof SentFileHolder) {
            // the sent file row: as RightFileHolder
            if (!AttachSendProgressEvent.STATE_UPLOAD.equals(msg.chatId)) return;
            SentFileHolder h = (SentFileHolder) holder;
            ((AnimationDrawable) h.sendingIcon.getDrawable()).stop();
            h.sendingIcon.setVisibility(View.GONE);
            h.progressText.setVisibility(View.GONE);
            h.progressLayout.setVisibility(msg.extraType == 100 ? View.GONE : View.VISIBLE);
            h.buttonLayout.setVisibility(msg.extraType == 100 ? View.VISIBLE : View.GONE);
            if (msg.extraType != 100) h.progressBar.setProgress(msg.extraType);
        }
    }

    private Bitmap getPlaceholderBitmap() {
        return GlideImageManager.getInstance().getPlaceHolderImg(context);
    }

    private LeftVoteHolder createLeftVoteHolder(View voteView, int layoutType) {
        LeftVoteHolder holder = new LeftVoteHolder(voteView, layoutType);
        holder.contentView=voteView.findViewById(ViewIds.ref_head);
        holder.replyImage=voteView.findViewById(ViewIds.reply_pic);
        holder.replyName=voteView.findViewById(ViewIds.reply_name);
        holder.expandableText=voteView.findViewById(ViewIds.et_expandable_text);
        holder.avatarView = (ImageView) voteView.findViewById(ViewIds.iv_icon);
        holder.pictureView = (ImageView) voteView.findViewById(ViewIds.security_img);
        holder.thumbView = (ImageView) voteView.findViewById(ViewIds.atten_msg_img);
        holder.nameView = (TextView) voteView.findViewById(ViewIds.msg_nickname_txt);
        holder.textView = (TextView) voteView.findViewById(ViewIds.tv_vote_subject);
        holder.quoteView = (TextView) voteView.findViewById(ViewIds.tv_vote_op1);
        holder.linkView = (TextView) voteView.findViewById(ViewIds.tv_vote_op2);
        holder.bodyView = (TextView) voteView.findViewById(ViewIds.timestamp_txt);
        holder.bubbleView = voteView.findViewById(ViewIds.card_view);
        voteView.setTag(holder);
        return holder;
    }

    /**
     * An image judged too small is laid out like one with a quoted message. Its result also goes
     * separately as the last argument. The reference check reads the quote header's current
     * visibility, so that header must already be set before this runs.
     */
    private void bindRightVideo(CardMessageHolder holder, int[] maxWH, ChatMessage msg) {
        ImageView image = holder.resendIcon;
        View rootView = holder.contentView;
        View contentView = holder.container;
        RelativeLayout rl = holder.cardLayout;
        LinearLayout leftBurnLayout = holder.burnLayout;
        boolean hasReferenceMsg = rootView.getVisibility() == View.VISIBLE;

        boolean b = isImageTooSmall(msg);
        resizeMedia(rootView, contentView, rl, image, leftBurnLayout, maxWH, hasReferenceMsg | b, true, b);
    }

    /**
     * Inside a group with a known user, the name comes from the group member record, with the
     * group's prohibit rules applied. Outside a group, or when u is null, the org-based helper
     * receives u as given.
     */
    private SpannableString getDisplayName(@Nullable User u) {
        if (group != null && u != null) {
            return SpannableString.valueOf(DisplayNameHelper.getUserDisplayNameWithGroupProhibit(group.getMemberByName(u.getName()), group));
        } else {
            return DisplayNameHelper.getUserDisplayNameWithOrg(u);
        }

    }

    private RightAudioHolder createRightAudioHolder(View audioView, int layoutType) {
        RightAudioHolder holder = new RightAudioHolder(audioView, layoutType);
        holder.contentView=audioView.findViewById(ViewIds.ref_head);
        holder.replyImage=audioView.findViewById(ViewIds.reply_pic);
        holder.replyName=audioView.findViewById(ViewIds.reply_name);
        holder.expandableText=audioView.findViewById(ViewIds.et_expandable_text);
        holder.audioLayout = (RelativeLayout) audioView.findViewById(ViewIds.rl_right_audio);
        holder.avatarView = (ImageView) audioView.findViewById(ViewIds.iv_icon);
        holder.nicknameView = (TextView) audioView.findViewById(ViewIds.receipts_txt);
        holder.audioText = (TextView) audioView.findViewById(ViewIds.btn_right_audio);
        holder.failedIcon = (ImageView) audioView.findViewById(ViewIds.sent_failed_img);
        holder.securityIcon = (ImageView) audioView.findViewById(ViewIds.sending_progress_img);
        holder.attenIcon = (ImageView) audioView.findViewById(ViewIds.security_img);
        holder.attentionIcon = (ImageView) audioView.findViewById(ViewIds.atten_msg_img);
        holder.timeText = (TextView) audioView.findViewById(ViewIds.btn_right_time);
        holder.receiptsIcon = (ImageView) audioView.findViewById(ViewIds.receipts_icon);

        audioView.setTag(holder);
        return holder;
    }

    /**
     * @param ref      引用消息模块
     * @param bodyView 消息view的容器：ll
     * @param resizeWH 宽、高
     */
    private void applyRightBubbleState(View ref, View bodyView, ImageView image, int[] resizeWH) {
        ViewGroup.LayoutParams bodyLayoutParams = bodyView.getLayoutParams();
        // A visible quote block decides the style. With a quote, the image keeps the green bubble,
        // the wider right padding and the first top margin. Without one, the bubble and padding
        // are removed and the second margin is used.
        if (ref.getVisibility() == View.VISIBLE) {
            // The quote block is sized to the resized media width and height so it lines up with
            // the image under it.
            applyWidth(ref, resizeWH);

            //图片设置圆角
            if (image instanceof RoundImageView) {
                RoundImageView riv = (RoundImageView) image;
                riv.setMCornerType(1);
            }
            //容器设置背景、paddingRight
            bodyView.setPadding(bodyView.getPaddingLeft(), bodyView.getPaddingTop(), context.getResources().getDimensionPixelOffset(DimenRes.send_bubble_padding_right2), bodyView.getPaddingBottom());
            bodyView.setBackgroundResource(DrawableRes2.message_right_green_bg);
            if (bodyLayoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) bodyLayoutParams;
                llp.topMargin = context.getResources().getDimensionPixelOffset(DimenRes.send_bubble_margin_top);
            }
        } else {
            bodyView.setPadding(bodyView.getPaddingLeft(), bodyView.getPaddingTop(), 0, bodyView.getPaddingBottom());
            if (image instanceof RoundImageView) {
                RoundImageView riv = (RoundImageView) image;
                riv.setMCornerType(1);
            }
            bodyView.setBackgroundResource(0);
            if (bodyLayoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) bodyLayoutParams;
                llp.topMargin = context.getResources().getDimensionPixelOffset(DimenRes.send_bubble_margin_top2);
            }
        }
    }

    /**
     * Unlike the left variant, this loads a new drawable on every call and overwrites
     * audioPlayDrawable each time.
     */
    private Drawable getRightAnimDrawable() {
        Drawable bb = context.getResources().getDrawable(
                DrawableRes2.audio_play_anim_right);
        bb.setBounds(0, 0, bb.getMinimumWidth(), bb.getMinimumHeight());
        audioPlayDrawable = bb;
        return bb;
    }

    private SentBurnHolder createSentBurnHolder(View burnView, int layoutType) {
        SentBurnHolder holder = new SentBurnHolder(burnView, layoutType);
        holder.avatarView = (ImageView) burnView.findViewById(ViewIds.iv_icon);
        holder.receiptsText = (TextView) burnView.findViewById(ViewIds.receipts_txt);
        holder.burnIcon = (ImageView) burnView.findViewById(ViewIds.btn_right_burn);
        holder.burnTitleText = (TextView) burnView.findViewById(ViewIds.right_burn_title);
        holder.burnLayout = (LinearLayout) burnView.findViewById(ViewIds.new_burn_right_view);
        holder.failedIcon = (ImageView) burnView.findViewById(ViewIds.sent_failed_img);
        holder.sendingIcon = (ImageView) burnView.findViewById(ViewIds.sending_progress_img);
        holder.securityIcon = (ImageView) burnView.findViewById(ViewIds.security_img);
        holder.attenImage = (ImageView) burnView.findViewById(ViewIds.atten_msg_img);
        holder.timeText = (TextView) burnView.findViewById(ViewIds.btn_right_time);
        holder.burnStatusImage = (ImageView) burnView.findViewById(ViewIds.receipts_icon);

        burnView.setTag(holder);
        return holder;
    }

    /**
     * This carries an upload update: extraType is the percentage from 0 to 100, and chatId holds
     * the transfer state compared against STATE_UPLOAD.
     */
    private static class ExtraPayload {
        int extraType;
        String chatId;
    }

    class SignHolder extends CenterMessageViewHolder {
        private TextView timeText;
        private TextView nameText;

        public SignHolder(View signView, int layoutType) {
            super(signView, layoutType);
        }
    }

    class RightFileHolder extends AttachmentViewHolder {
        TextView downloadProgressText;
        TextView fileStateText;
        private ImageView fileIcon;
        private TextView fileNameText;
        private TextView durationText;
        private LinearLayout contentLayout;
        private ImageView icon;
        private View avatarContainer;

        private View downloadLayout;
        private ImageView animationIcon;
        private ImageView stateIcon;
        private ImageView burnView;
        private ImageView downloadIcon;
        private View failedLayout;
        private TextView bodyText;
        private ImageView attenImage;
        private View buttonLayout;
        private View bubbleView;
        private TextView fileNameText2;
        private TextView durationText2;

        private RightFileHolder(View fileView, int layoutType) {
            super(fileView, layoutType);
        }
 //头像
        private TextView receiptsText; //回执
        private LinearLayout fileLayout; //文件名称
        private TextView fileSizeText; //文件大小
        private ImageView sentFailedImage; //消息发送失败的图标
        private ImageView sendingProgressImage; //消息发送中的图标
        private ImageView securityImage; // 焦点消息图标

        private TextView timeText; //发送时间

        private TextView readOnlyText; //只读状态的显示
        private ImageView receiptsIcon; //回执图标

        private View downloadButton; //文件的下载按钮
        private View saveButton; //另存为按钮
        private View openButton;

        private ImageView burnIcon;
        private ProgressBar downloadProgress;

    private View statusView;
    private View progressView;
    private View footerView;

        private TextView infoText;
    }

    class ChannelMultiArticleHolder extends MessageViewHolder {
        View selectLayout;
        ArticleMultiView articleView;

        private ChannelMultiArticleHolder(View articleView, int layoutType) {
            super(articleView, layoutType);
        }
    }

    class SentBurnHolder extends MessageViewHolder {
        View selectClickView;
        View selectContainer;

        private LinearLayout burnLayout;
        private ImageView attenImage;
        private ImageView burnIcon;
        private TextView burnTitleText;
        private ImageView sendingIcon;
        private ImageView securityIcon;
        private TextView timeText;
        private ImageView failedIcon;
        private ImageView burnStatusImage;
        private TextView receiptsText;
        private ImageView avatarView;

        private SentBurnHolder(View burnView, int layoutType) {
            super(burnView, layoutType);
            // in select mode the row takes the taps and shows its checkbox
            selectClickView = rootLayout;
            selectContainer = selectIcon;
        }
    }

    class RightAudioHolder extends BaseMessageHolder {
        private ImageView avatarView;
        private TextView nicknameView;
        private TextView timeText;
        private ImageView receiptsIcon;
        private RelativeLayout audioLayout;
        private TextView audioText;
        private ImageView failedIcon;
        private ImageView securityIcon;
        private ImageView attenIcon;
        private ImageView attentionIcon;

        private RightAudioHolder(View mediaView, int layoutType) {
            super(mediaView, layoutType);
        }
    }

    class RightVideoHolder extends BaseMessageHolder {
        private ImageView avatarIcon;
        private TextView percentText;
        private ImageView iconView;
        private TextView nameText;
        private TextView descriptionText;
        private ImageView attenMsgView;
        private ImageView readIcon;
        private ImageView failedIcon;
        private ImageView resendIcon;
        private ImageView burnIcon;
        private TextView onlyReadStatusView;
        private View bubbleView;

        private RightVideoHolder(View linkView, int layoutType) {
            super(linkView, layoutType);
        }

    private ImageView sentFailedImage;
    }

    class CardMessageHolder extends BaseMessageHolder {
        private View container;
        private ImageView avatarIcon;
        private ImageView iconView;
        private TextView bodyText;
        private TextView nameText;
        private ImageView attenImage;
        private ImageView sentFailedImage;
        private ImageView burnIcon;
        private TextView cardTitleText;
        private TextView timeText;
        private RelativeLayout cardLayout;
        private ImageView securityIcon;
        private ImageView resendIcon;
        private LinearLayout burnLayout;

        private CardMessageHolder(View cardView, int layoutType) {
            super(cardView, layoutType);
        }

        private ImageView cardIcon;
    }

    class LeftVideoHolder extends BaseMessageHolder {
        private View container;
        private ImageView avatarView;
        private ImageView avatarView2;
        private ImageView playIcon;
        private TextView fileNameText;
        private TextView descView;
        private TextView readStatusText;
        private ImageView attentionIcon;
        private ImageView statusIcon;

        public LeftVideoHolder(View videoView, int layoutType) {
            super(videoView, layoutType);
        }
    }

    class LeftVoteHolder extends BaseMessageHolder {
        private ImageView avatarView;
        private View bubbleView;
        private ImageView pictureView;
        private ImageView thumbView;
        private TextView nameView;
        private TextView linkView;
        private TextView bodyView;
        private TextView quoteView;
        private TextView textView;

        public LeftVoteHolder(View voteView, int layoutType) {
            super(voteView, layoutType);
        }
    }

    class NoticeHolder extends MessageViewHolder {
        private ImageView avatarView;
        private TextView nicknameText;
        private TextView contentText;
        private TextView contentView;
        private ImageView arrowView;

        public NoticeHolder(View noticeView, int layoutType) {
            super(noticeView,layoutType);
        }
    }

    class LeftTextHolder extends BaseMessageHolder {
        private ImageView avatarIcon;
        private TextView nameText;
        private EmojiconTextView contentText;
        private TextView timeBottomText;
        private ImageView resendIcon;
        private ImageView burnIcon;
        private ImageView favoriteIcon;
        private RelativeLayout bubbleLayout;
        private ImageView selectIcon2;
        private TextView readText;
        private ImageView attentionIcon;
        private TextView editedText;
        private TextView translateText;
        private View statusIcon;
        private TextView forwardText;
        private View translateDivider;

        public LeftTextHolder(View emojiView, int layoutType) {
            super(emojiView, layoutType);

        }

        private TextView bottomTimeText;
        private View bottomLayout;
    }

    private MessageTouchListener extraClickListener = null;

    class RightTextHolder extends BaseMessageHolder {
        private ImageView icon;
        private LinearLayout aiTagLayout;
        private View translateLayout;
        private TextView translateText;
        private EmojiconTextView messageText;
        private ImageView rightReceiptsIcon;
        private ImageView bottomReceiptsIcon;
        private ImageView sentFailedImage;
        private ImageView sendingProgressImage;
        private ImageView securityImage;
        private ImageView bottomSecurityImage;
        private TextView mimoSenderText;
        private TextView receiptsText;
        private ImageView mimoTypeImage;
        private RelativeLayout longClickLayout;
        private TextView rightTimeText;
        private TextView bottomTimeText;
        private ImageView attenImage;

        private RightTextHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class RightImageHolder extends BaseMessageHolder {
        private View container;
        private ImageView avatarIcon;
        private ImageView resendIcon;
        private ImageView sentFailedImage;
        private ImageView burnIcon;
        private ImageView securityIcon;
        private ImageView attenImage;
        private TextView nameText;
        private TextView bodyText;
        private TextView timeText;

        private LinearLayout burnLayout;
        private RelativeLayout cardLayout;
        private TextView cardTitleText;
        private ImageView cardIcon;

        private RightImageHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class PassMessageHolder extends CenterMessageViewHolder{
        private TextView timeText;

        public PassMessageHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    /**
     * 呼叫消息
     */
    class SentCallHolder extends BaseMessageHolder {
        View selectContainer;

        private ImageView icon; //头像
        private ImageView callButton; //呼叫按钮
        private TextView callTitleText; //呼叫标题
        private ImageView securityImage; //加密状态图标
        private TextView timeText;
        private View callView;

        public SentCallHolder(View itemView, int viewType) {
            super(itemView, viewType);
            selectContainer = selectIcon; // shown in select mode
        }
    }

    /**
     * 底部时间
     */
    class BottomTimeTextHolder extends MessageViewHolder {

        private ImageView icon; //头像
        private TextView messageText; //消息内容
        private ImageView bottomSecurityImage; //加密状态图标
        private TextView bottomTimeText; //底部时间

        public BottomTimeTextHolder(View itemView,int viewType) {
            super(itemView,viewType);
        }
    }

    /**
     * 创建消息（Hold）的控件
     */
    private RightTextHolder createRightTextHolder(View holder, int viewType) {
        // findViewById returns null for any id missing from the inflated layout. Right-side and
        // bottom-side variants of time, receipt and security views are all looked up, so bind code
        // must allow for whichever ones are absent.
        RightTextHolder textHolder = new RightTextHolder(holder, viewType);
        // 内容布局
        textHolder.contentView = holder.findViewById(ViewIds.ref_head);
        textHolder.replyImage = (ImageView) holder.findViewById(ViewIds.reply_pic);
        textHolder.expandableText = (TextView) holder.findViewById(ViewIds.et_expandable_text);

        //内容显示
        textHolder.replyName = (TextView) holder.findViewById(ViewIds.reply_name);
        textHolder.messageText = holder.findViewById(ViewIds.btn_right_text);

        //头像
        textHolder.icon = holder.findViewById(ViewIds.iv_icon);

        //回执
        textHolder.receiptsText = holder.findViewById(ViewIds.receipts_txt);

        textHolder.mimoSenderText = holder.findViewById(ViewIds.mimoSenderTV);

        //发送失败与发送中图标
        textHolder.sentFailedImage = holder.findViewById(ViewIds.sent_failed_img);
        textHolder.sendingProgressImage = holder.findViewById(ViewIds.sending_progress_img);
        textHolder.bottomSecurityImage = holder.findViewById(ViewIds.security_img_bottom);
        textHolder.securityImage = holder.findViewById(ViewIds.security_img);
        textHolder.attenImage = holder.findViewById(ViewIds.atten_msg_img);
        textHolder.mimoTypeImage = holder.findViewById(ViewIds.mimoTypeIV);
        //底部和右侧时间
        textHolder.rightTimeText = holder.findViewById(ViewIds.btn_right_time_right);
        textHolder.bottomTimeText = holder.findViewById(ViewIds.btn_right_time_bottom);

        textHolder.longClickLayout = holder.findViewById(ViewIds.btn_right_text_long_click_id);
        textHolder.aiTagLayout = holder.findViewById(ViewIds.ai_tag);
        textHolder.rightReceiptsIcon = holder.findViewById(ViewIds.receipts_icon_right);
        textHolder.bottomReceiptsIcon = holder.findViewById(ViewIds.receipts_icon_bottom);
        textHolder.translateText = holder.findViewById(ViewIds.content_translate_txt);
        textHolder.translateLayout = holder.findViewById(ViewIds.content_translate_layout);

        // The holder is stored as the root view's tag so it can be recovered from the view alone.
        // Every create method here does the same.
        holder.setTag(textHolder);
        return textHolder;
    }

    /**
     * 创建消息（Hold）的控件
     */
    private PassMessageHolder createPassMessageHolder(View holder, int viewType) {
        // Only the time view is bound. All other views come from CenterMessageViewHolder.
        PassMessageHolder timeHolder = new PassMessageHolder(holder, viewType);
        timeHolder.timeText = holder.findViewById(ViewIds.time);
        holder.setTag(timeHolder);
        return timeHolder;
    }

    private BottomTimeTextHolder createBottomTimeTextHolder(View view,int viewType){
        BottomTimeTextHolder dhHolder = new BottomTimeTextHolder(view,viewType);
        dhHolder.icon = view.findViewById(ViewIds.iv_icon);
        dhHolder.messageText = view.findViewById(ViewIds.btn_right_text);
        dhHolder.bottomTimeText = view.findViewById(ViewIds.btn_right_time_bottom);
        dhHolder.bottomSecurityImage = view.findViewById(ViewIds.security_img_bottom);

        view.setTag(dhHolder);
        return dhHolder;
    }

    /**
     * 创建文件类型（Hold）的控件
     */
    private RightFileHolder createRightFileHolder(View view, int viewType) {
        RightFileHolder fileHolder = new RightFileHolder(view, viewType);
        //ref_head
        fileHolder.contentView = view.findViewById(ViewIds.ref_head);
        fileHolder.replyImage = (ImageView) view.findViewById(ViewIds.reply_pic);
        fileHolder.replyName = (TextView) view.findViewById(ViewIds.reply_name);
        fileHolder.expandableText = (TextView) view.findViewById(ViewIds.et_expandable_text);

        fileHolder.icon = (ImageView) view.findViewById(ViewIds.iv_icon);
        fileHolder.fileIcon = (ImageView) view.findViewById(ViewIds.right_file_icon);
        fileHolder.receiptsText = (TextView) view.findViewById(ViewIds.rightfile_receipts_txt);
        fileHolder.fileNameText = (TextView) view.findViewById(ViewIds.right_filename);
        fileHolder.fileSizeText = (TextView) view.findViewById(ViewIds.right_filesize);
        fileHolder.fileLayout = (LinearLayout) view.findViewById(ViewIds.btn_right_file);
        fileHolder.timeText = (TextView) view.findViewById(ViewIds.btn_right_time);
        fileHolder.sentFailedImage = (ImageView) view.findViewById(ViewIds.rightfile_sent_failed_img);
        fileHolder.sendingProgressImage = (ImageView) view.findViewById(ViewIds.rightfile_sending_progress_img);
        fileHolder.securityImage = (ImageView) view.findViewById(ViewIds.rightfile_security_img);
        fileHolder.attenImage = (ImageView) view.findViewById(ViewIds.atten_msg_img);

        //消息的状态
        fileHolder.fileStateText = (TextView) view.findViewById(ViewIds.right_filestate);
        //下载进度条
        fileHolder.downloadProgress = (ProgressBar) view.findViewById(ViewIds.right_download_progress);
        //下载的进度百分比
        fileHolder.downloadProgressText = (TextView) view.findViewById(ViewIds.right_download_progress_txt);
        //只读属性
        fileHolder.readOnlyText = (TextView) view.findViewById(ViewIds.only_read_status);
        fileHolder.receiptsIcon = (ImageView) view.findViewById(ViewIds.receipts_icon);
        //下载按钮
        fileHolder.downloadButton = view.findViewById(ViewIds.file_download_btn);
        //另存为按钮
        fileHolder.saveButton = view.findViewById(ViewIds.file_save_btn);
        //打开
        fileHolder.openButton = view.findViewById(ViewIds.file_open_btn);
        fileHolder.downloadLayout = view.findViewById(ViewIds.file_download_layout);
        fileHolder.buttonLayout = view.findViewById(ViewIds.file_btn_layout);

        view.setTag(fileHolder);
        return fileHolder;
    }

    /**
     * 创建图片类型（Hold）的控件
     */
    @SuppressLint("ClickableViewAccessibility")
    private RightImageHolder createRightImageHolder(View view, int viewType) {
        RightImageHolder imageHolder = new RightImageHolder(view, viewType);
        imageHolder.contentView = view.findViewById(ViewIds.ref_head);
        imageHolder.replyImage = (ImageView) view.findViewById(ViewIds.reply_pic);
        imageHolder.replyName = (TextView) view.findViewById(ViewIds.reply_name);
        imageHolder.expandableText = (TextView) view.findViewById(ViewIds.et_expandable_text);
        // Locals are looked up first and copied to the holder below. Field names follow the holder
        // rather than the view ids: for example, burnIcon holds sending_progress_img and nameText
        // holds receipts_txt.
        View container = view.findViewById(ViewIds.layout_right_image_bg);
        //头像
        ImageView avatarIcon = view.findViewById(ViewIds.iv_icon);
        //缩略图
        ImageView resendIcon = view.findViewById(ViewIds.iv_right_image_thumb);
        ImageView sentFailedImage = view.findViewById(ViewIds.sent_failed_img);
        ImageView burnIcon = view.findViewById(ViewIds.sending_progress_img);
        ImageView securityIcon = view.findViewById(ViewIds.security_img);
        //回执
        TextView nameText = view.findViewById(ViewIds.receipts_txt);
        //图片下载百分比
        TextView bodyText = view.findViewById(ViewIds.progress_txt);
        //发送时间
        TextView timeText = view.findViewById(ViewIds.btn_right_time);

        ImageView attenImage = view.findViewById(ViewIds.atten_msg_img);

        LinearLayout burnLayout = view.findViewById(ViewIds.ll_msg_time);

        RelativeLayout cardLayout = view.findViewById(ViewIds.rl_img_root);
        // The card title and card icon reuse the only_read_status and receipts_icon ids, which the
        // file holder binds to its read-only text and receipt icon.
        TextView cardTitleText = view.findViewById(ViewIds.only_read_status);
        ImageView cardIcon = view.findViewById(ViewIds.receipts_icon);

        imageHolder.container = container;
        imageHolder.avatarIcon = avatarIcon;
        imageHolder.nameText = nameText;
        imageHolder.resendIcon = resendIcon;
        imageHolder.sentFailedImage = sentFailedImage;
        imageHolder.burnIcon = burnIcon;
        imageHolder.securityIcon = securityIcon;
        imageHolder.bodyText = bodyText;
        imageHolder.timeText = timeText;
        imageHolder.attenImage = attenImage;

        imageHolder.burnLayout = burnLayout;
        imageHolder.cardLayout = cardLayout;
        imageHolder.cardTitleText = cardTitleText;
        imageHolder.cardIcon = cardIcon;
        view.setTag(imageHolder);
        return imageHolder;
    }

    private SentCallHolder createSentCallHolder(View view,int viewType){
        SentCallHolder callHolder = new SentCallHolder(view,viewType);
        callHolder.icon = (ImageView)view.findViewById(ViewIds.iv_icon);
        callHolder.callButton = (ImageView)view.findViewById(ViewIds.btn_right_call);
        callHolder.callTitleText = (TextView)view.findViewById(ViewIds.right_call_title);
        callHolder.securityImage = (ImageView)view.findViewById(ViewIds.security_img);
        callHolder.timeText = (TextView)view.findViewById(ViewIds.btn_right_time);
        callHolder.callView = view.findViewById(ViewIds.right_call_view);
        view.setTag(callHolder);

        return callHolder;
    }

    private SentBurnHolder createSentEncryptedBurnHolder(View view,int viewType){
        SentBurnHolder burnHolder = new SentBurnHolder(view,viewType);
        burnHolder.avatarView = (ImageView)view.findViewById(ViewIds.iv_icon);
        burnHolder.receiptsText = (TextView)view.findViewById(ViewIds.receipts_txt);
        burnHolder.burnIcon = (ImageView)view.findViewById(ViewIds.btn_right_burn);
        burnHolder.burnTitleText = (TextView)view.findViewById(ViewIds.right_burn_title);
        burnHolder.burnLayout = (LinearLayout)view.findViewById(ViewIds.new_burn_right_view);
        burnHolder.failedIcon = (ImageView)view.findViewById(ViewIds.sent_failed_img);
        burnHolder.sendingIcon = (ImageView)view.findViewById(ViewIds.sending_progress_img);
        burnHolder.securityIcon = (ImageView)view.findViewById(ViewIds.security_img);
        burnHolder.attenImage = (ImageView)view.findViewById(ViewIds.atten_msg_img);
        burnHolder.timeText = (TextView)view.findViewById(ViewIds.btn_right_time);
        view.setTag(burnHolder);
        return burnHolder;
    }

    // 根据有无背景、是否按图片排列以及发送方向，调整时间布局与分隔视图的位置和边距
    private void applyTimeLayout(View timeLayout, int[] widths, boolean haveBg, View splitView, boolean isImage, boolean isSelf) {
        // Both views must sit directly in a RelativeLayout, or these casts throw
        // ClassCastException. Holders are recycled, so each branch sets its own rules and also
        // clears, with addRule(verb, 0), every rule another branch may have left on the same
        // params. Dropping a clearing call lets an old anchor leak into the new layout.
        RelativeLayout.LayoutParams timeLayoutParams = (RelativeLayout.LayoutParams) timeLayout.getLayoutParams();
        RelativeLayout.LayoutParams splitViewParams = (RelativeLayout.LayoutParams) splitView.getLayoutParams();
        // With no bubble background, the time is pinned to the parent's bottom-right corner. Its
        // right and bottom margins differ for sent (isSelf) and received messages.
        if (!haveBg) {
            // CENTER_IN_PARENT stands in for the two single-axis centre rules, so those are
            // cleared to keep a stale one from taking effect.
            splitViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            splitViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            splitViewParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            timeLayoutParams.leftMargin = 0;
            timeLayoutParams.topMargin = 0;
            // Sent and received rows read separate dimension resources, so each direction can be
            // tuned independently.
            int rightMargin = isSelf ? context.getResources().getDimensionPixelSize(DimenRes.send_img_time_layout_mr_without_bg) : context.getResources().getDimensionPixelSize(DimenRes.rcv_img_time_layout_mr_without_bg);
            int bottomMargin = isSelf ? context.getResources().getDimensionPixelSize(DimenRes.send_img_time_layout_mb_without_bg) : context.getResources().getDimensionPixelSize(DimenRes.rcv_img_time_layout_mb_without_bg);
            timeLayoutParams.rightMargin = rightMargin;
            timeLayoutParams.bottomMargin = bottomMargin;
            timeLayoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
            timeLayoutParams.addRule(RelativeLayout.BELOW, 0);
            timeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            timeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            timeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            timeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        } else {

            timeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            timeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            // For images with a background, the time is placed next to splitView instead of at a
            // parent corner. The corner rules were just cleared above.
            if (isImage) {
                // When isWidthAtLeastHeight(widths) holds, the time goes right of splitView and is
                // centred vertically, with only a left margin. Otherwise it goes below splitView
                // and is centred horizontally, with only a top margin.
                if (isWidthAtLeastHeight(widths)) {
                    timeLayoutParams.addRule(RelativeLayout.RIGHT_OF, splitView.getId());
                    timeLayoutParams.addRule(RelativeLayout.BELOW, 0);
                    timeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    timeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                    // In the side-by-side case the time is spaced from splitView by a left margin,
                    // using the with_bg_small dimension for the message's direction.
                    timeLayoutParams.leftMargin = isSelf ? context.getResources().getDimensionPixelSize(DimenRes.send_img_time_layout_mr_with_bg_small) : context.getResources().getDimensionPixelSize(DimenRes.rcv_img_time_layout_mr_with_bg_small);
                    timeLayoutParams.topMargin = 0;
                    timeLayoutParams.rightMargin = 0;
                    timeLayoutParams.bottomMargin = 0;
                    splitViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    splitViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                } else {
                    timeLayoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
                    timeLayoutParams.addRule(RelativeLayout.BELOW, splitView.getId());
                    timeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                    timeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    timeLayoutParams.leftMargin = 0;
                    timeLayoutParams.topMargin = isSelf ? context.getResources().getDimensionPixelSize(DimenRes.send_img_time_layout_mb_with_bg) : context.getResources().getDimensionPixelSize(DimenRes.rcv_img_time_layout_mb_with_bg);
                    timeLayoutParams.rightMargin = 0;
                    timeLayoutParams.bottomMargin = 0;
                    splitViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    splitViewParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                }
                // splitView is centred on one axis in each image case, so the two-axis centring
                // from the other branches must be removed.
                splitViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                timeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                timeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            } else {
                splitViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                splitViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                splitViewParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                timeLayoutParams.leftMargin = 0;
                timeLayoutParams.topMargin = 0;
                int rightMargin = isSelf ? context.getResources().getDimensionPixelSize(DimenRes.send_img_time_layout_mr_with_bg_normal) : context.getResources().getDimensionPixelSize(DimenRes.rcv_img_time_layout_mr_with_bg_normal);
                int bottomMargin = isSelf ? context.getResources().getDimensionPixelSize(DimenRes.send_img_time_layout_mb_with_bg) : context.getResources().getDimensionPixelSize(DimenRes.rcv_img_time_layout_mb_with_bg);
                timeLayoutParams.rightMargin = rightMargin;
                timeLayoutParams.bottomMargin = bottomMargin;
                timeLayoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
                timeLayoutParams.addRule(RelativeLayout.BELOW, 0);
                timeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                timeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                timeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                timeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            }
        }
    }

    /**
     * Created once per adapter and then reused for every call. The bounds are set to the
     * drawable's minimum size because a drawable with empty bounds draws nothing.
     */
    private Drawable loadAudioPlayDrawable() {
        if (audioAnimationDrawable != null) {
            return audioAnimationDrawable;
        }
        audioAnimationDrawable = context.getResources().getDrawable(DrawableRes2.audio_animation_list_right_3);
        audioAnimationDrawable.setBounds(0, 0, audioAnimationDrawable.getMinimumWidth(), audioAnimationDrawable.getMinimumHeight());
        return audioAnimationDrawable;
    }

    /**
     * A width of 0 or less leaves the view's current layout width as it is. The same array is
     * returned, so the call can be chained.
     */
    private int[] applyWidth(View view, int[] size) {
        if (size[0] > 0) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = size[0];
            view.setLayoutParams(layoutParams);
        }
        return size;
    }

    @Nullable
    private User getSenderUser(ChatMessage m) {
        if (m == null) {
            Log.w("MessageListAdapter","msg is null,return null:u");
            return null;
        }
        String from = UserManager.getInstance().getUserNameByJid(m.getFrom());
        User u;
        if (UserManager.getInstance().isUserMebyJID(from) && UserManager.getInstance().isUserMebyJID(m.getWith())) {
            u = UserManager.getInstance().getPrivateCloud();
        } else {
            u = UserManager.getInstance().getUserInfoByName(from, false, true);
        }
        return u;
    }

    /**
     * m must be non-null. Burn-after-read wins over the message type: it shows the no-screenshot
     * icon when the attachment's antiShot is 1, and the burn icon otherwise. Any type not listed,
     * including null, falls back to the text icon.
     */
    private void setEncryptedIcon(ImageView iv, String msgType, ChatMessage m) {
        if ("burn_after_read".equals(m.getDestroy())) {
            if (m.getAttachment() != null && m.getAttachment().getAntiShot() == 1) {
                iv.setImageResource(DrawableRes2.ic_encrypted_noshot);
            } else {
                iv.setImageResource(DrawableRes2.ic_encrypted_burn);
            }
        } else if ("video".equals(msgType)) {
            iv.setImageResource(DrawableRes2.ic_encrypted_video);
        } else if ("audio".equals(msgType)) {
            iv.setImageResource(DrawableRes2.ic_encrypted_audio);
        } else if ("file".equals(msgType)) {
            iv.setImageResource(DrawableRes2.ic_encrypted_file);
        } else if ("image".equals(msgType)) {
            iv.setImageResource(DrawableRes2.ic_encrypted_img);
        } else {
            iv.setImageResource(DrawableRes2.ic_encrypted_txt);
        }
    }

    private void updateReadOnlyStatus(TextView tv, ChatMessage m) {
        // A message with no attachment is treated as not read-only, and the view is hidden.
        tv.setVisibility(m.getAttachment() != null && m.getAttachment().isReadOnly() ? View.VISIBLE : View.GONE);
    }

    /**
     * msg.getFrom() must be non-null. The name is hidden when from equals with, and hidden in
     * unstable chats.
     */
    private void bindUserName(ChatMessage msg, User user, TextView userNameText) {
        boolean showSenderName = !msg.getFrom().equals(msg.getWith()) && !"unstable".equals(msg.getChatType());
        if (showSenderName) {
            userNameText.setText(getDisplayName(user));
            userNameText.setVisibility(View.VISIBLE);
        } else {
            userNameText.setVisibility(View.GONE);
        }
    }

    /**
     * The same icon is passed for both icon slots, so layouts with a single security icon can use
     * the full overload.
     */
    private void bindReceiptStatus(TextView tv, ImageView securityIcon, ChatMessage msg, String friendJID, boolean isTextOutDirection) {
        bindReceiptStatus(tv, securityIcon, securityIcon, msg, friendJID, isTextOutDirection);
    }

    /**
     * The chat partner, msg.getWith(), is used as the friend JID.
     */
    private void bindReceiptStatusWithSender(TextView tv, ImageView securityIcon, ChatMessage msg, boolean isTextOutDirection) {
        bindReceiptStatus(tv, securityIcon, securityIcon, msg, msg.getWith(), isTextOutDirection);
    }

    /**
     * The contact text starts INVISIBLE. bindCardType then sets it GONE, showing it again only for
     * a known card type with a non-empty akeyId. nameText is overwritten only when the nickname is
     * non-empty. The avatar is loaded even when cardInfo is null.
     */
    private void bindCardInfo(ChatMessage msg, TextView cardTitleText, ImageView cardIcon, TextView nameText, TextView isAKeyContactText) {
        IMMessage.CardInfo cardInfo = msg.getCardInfo();
        isAKeyContactText.setVisibility(View.INVISIBLE);
        if (cardInfo != null) {
            if (!StringUtils2.isEmptyString(cardInfo.nickname)) {
                nameText.setText(cardInfo.nickname);
            }
            bindCardType(cardInfo, cardTitleText, isAKeyContactText);
        }
        bindCardAvatar(cardInfo, cardIcon);
    }

    /**
     * cardInfo must be non-null. An unknown or null cardType keeps resType at -1, which leaves the
     * title text untouched and the akeyId hidden.
     */
    private void bindCardType(IMMessage.CardInfo cardInfo, TextView cardTitleText, TextView isAKeyContactText) {
        String cardType = cardInfo.cardType;
        int resType = -1;
        isAKeyContactText.setVisibility(View.GONE);
        if ("single".equals(cardType)) {
            resType = StringIds.user_card;
        } else if ("group".equals(cardType)) {
            resType = StringIds.group_card;
        } else if ("channel".equals(cardType)) {
            resType = StringIds.channel_card;
        } else if ("bot".equals(cardType)) {
            resType = StringIds.bot_card;
        }
        if (resType != -1) {
            cardTitleText.setText(LocalizedStringUtil.getString(context, resType));
            if (!TextUtils.isEmpty(cardInfo.akeyId)) {
                isAKeyContactText.setText(cardInfo.akeyId);
                isAKeyContactText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * In select mode the article view loses its long-click and article listeners. Taps go to
     * selectLayout, tagged with the message so selectClickListener can tell which one was hit.
     */
    private void bindChannelMultiArticle(ChatMessage m, ChannelMultiArticleHolder holder) {//Articles
        holder.articleView.inflateArticles(m);
        if (isSelectMode()) {
            holder.articleView.setOnLongClickListener(null);
            holder.articleView.setLongClickable(false);
            updateSelectIcon(holder, isSelected(m));
            holder.selectLayout.setTag(m);
            holder.articleView.clearListener();
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.selectLayout.setOnClickListener(selectClickListener);
        } else {
            holder.selectLayout.setOnClickListener(null);
            holder.selectLayout.setClickable(false);
            holder.selectIcon.setVisibility(View.GONE);
            holder.rootLayout.setSelected(false);
            // The long-click listener is optional. When it is null the article view keeps whatever
            // long-click listener it already had.
            if (longClickListener2 != null)
                holder.articleView.setOnLongClickListener(longClickListener2);
            holder.articleView.setListener();
        }
    }

    /**
     * The topic is styled only for chat types other than channel, bot and unstable, and not in a
     * single chat with the assistant. In select mode nothing is added, so the text is neither
     * coloured nor clickable.
     */
    private void applyTopicSpan(SpannableString ss, TextView messageText, ChatMessage m) {
        String chatType = m.getChatType();
        if (!"channel".equals(chatType) && !"bot".equals(chatType) && !"unstable".equals(chatType) && !("single".equals(chatType) && AkeyChatUtils.isAKeyAssistant(m.getWith()))) {
            if (isSelectMode()) {
                return;
            }
            // Both spans cover [0, tp.length()) of ss. The content must begin with the topic text
            // and ss must be at least that long, or setSpan throws IndexOutOfBoundsException.
            String tp = AKTopic.findTopic(m.getContent());
            if (tp != null) {
                // A topic name with no known AKTopic for this chat (getWith()) is left as plain
                // text.
                AKTopic akt = MessageManager.getInstance().getTopic(tp, m.getWith());
                if (akt != null) {
                    // The clickable span is added only when this adapter has no topic of its own.
                    // The colour below is applied either way.
                    if (topic == null) {
                        ss.setSpan(new TopicClickableSpan(akt, host, m.getChatType()), 0, tp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // On M and later the theme-aware getColor overload is used. Older versions
                    // only have the single-argument one.
                    int color = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? host.getContext().getResources().getColor(ColorRes2.topic_color, null) :
                            host.getContext().getResources().getColor(ColorRes2.topic_color);
                    ss.setSpan(new ForegroundColorSpan(color), 0, tp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Without LinkMovementMethod the TopicClickableSpan would receive no clicks.
                    messageText.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }
    }

    private int imageMaxWidth;

    class TimeTipHolder extends MessageViewHolder {
        private TextView messageText;

        private TimeTipHolder(View v, int viewType) {
            super(v, viewType);
        }
    }
    Drawable defaultDrawable = null;

    class ChannelSingleArticleHolder extends MessageViewHolder {
        View itemLayout;
        public ChannelSingleArticleHolder(View contentView, int viewType) {
            super(contentView, viewType);
        }

        TextView titleView, abstractView, viewAllView;
        ImageView imageView;
        View contentView;
    }

    class RightCardHolder extends BaseMessageHolder {
        private ImageView avatarView, failedImage, arrowView, receiptsIcon, progressImage;
        private View cardView;
        private TextView nameView, timeView, addressView, appNameText, articleAbstractText;
        private ImageView iconView, appLogoIcon;

        public RightCardHolder(View v, int viewType) {
            super(v, viewType);
        }

        private TextView receiptsText;
        private ImageView attenMsgIcon;
    }

    /**
     * receive red packet holder
     */
    class ReceiveRedPacketHolder extends BaseMessageHolder {

        private TextView titleView, messageView;
        private View cardView;
        private ImageView avatarView, coverImage,
                bgView, bgView2, iconImage, attachmentImage;
        private RelativeLayout bubbleLayout;
        private TextView nameView;

        public ReceiveRedPacketHolder(View view, int mImgVtype) {
            super(view, mImgVtype);
        }

        private ImageView themeImage;
    }

    /**
     * article message holder
     */
    class ArticleViewHolder extends BaseMessageHolder {
        private ImageView avatarView, articleImage, attenImage, securityIcon;
        private TextView receiptView, nameView;
        private TextView abstractText, timeText;
        private View articleLayout;

        public ArticleViewHolder(View view, int mImgVtype) {
            super(view, mImgVtype);
        }

        private TextView titleText;
    }

    /**
     * card message holder
     */
    class CardViewHolder extends BaseMessageHolder {
        private ImageView avatarView, avatarImage, attenImage, securityIcon;
        private TextView bodyView, nickNameText, akeyIdText, nameView;
        private TextView timeText;
        private View cardLayout;

        public CardViewHolder(View view, int mImgVtype) {
            super(view, mImgVtype);
        }

        private TextView cardTypeText;
    }

    class ReceivedLinkHolder extends BaseMessageHolder {
        private ImageView avatarView, articleImage, attenIcon, securityIcon;
        private View articleView;
        private TextView nameView, timeView,
                articleTitleView, articleDescView, articleUrlView, articleFromView;

        public ReceivedLinkHolder(View preHolder, int viewType) {
            super(preHolder, viewType);
        }
    }

    /**
     * Picks one of three receipt modes. First, one-to-one receipts when the privacy switch is on
     * and shouldShowMessage allows it. Second, group receipts when ChatPageUtils allows them.
     * Otherwise both icons are hidden. isShowGroupMessage only swaps in the white icon variants
     * for unreadImg.
     */
    private void bindReceiptStatus(TextView receiptView, ImageView readImg, ImageView unreadImg, ChatMessage message, String singleOrGroup, boolean isShowGroupMessage) {
        // Both icons start as visible single-unread here, so any status below that does not set
        // them keeps that look.
        if (AppConfigManager.getInstance().getPrivacyShowSwitch() && isSingleMessageNotAiBot(chatType, singleOrGroup)) {
            readImg.setVisibility(View.VISIBLE);
            unreadImg.setVisibility(View.VISIBLE);
            int unreadSingle = DrawableRes2.unread_single;
            readImg.setImageResource(unreadSingle);
            unreadImg.setImageResource(isShowGroupMessage ? DrawableRes2.unread_single_white : unreadSingle);
            // A message being destroyed shows the remote-destroy text ahead of any read status,
            // unless the read status already says the remote side destroyed it.
            if ("on_destroy".equals(message.getStatus()) && !"remote_destory_status".equals(message.getReadStatus())) {
                receiptView.setText(ResourceUtils.getString(context, StringIds.on_remote_destroy));
            } else if ("peer_received".equals(message.getReadStatus())) {
                // For a privacy message in an unstable chat, neither text nor icons are touched
                // here, so the unread icons set above remain.
                if (!"unstable".equals(message.getChatType()) || !message.ispPrivacy()) {
                    receiptView.setText(ResourceUtils.getString(context, StringIds.recv_receipts));
                    readImg.setImageResource(unreadSingle);
                    unreadImg.setImageResource(isShowGroupMessage ? DrawableRes2.unread_single_white : unreadSingle);
                }
            } else if ("peer_read".equals(message.getReadStatus())) {
                receiptView.setText(ResourceUtils.getString(context, StringIds.read_receipts));
                int readSingle = DrawableRes2.read_single;
                readImg.setImageResource(readSingle);
                unreadImg.setImageResource(isShowGroupMessage ? DrawableRes2.read_single_white : readSingle);
            } else if ("peer_destroyed".equals(message.getReadStatus())) {
                receiptView.setText(ResourceUtils.getString(context, StringIds.destroy_receipts));
            } else if ("remote_destory_status".equals(message.getReadStatus())) {
                receiptView.setText(ResourceUtils.getString(context, StringIds.remote_destroy_status));
            } else {
                receiptView.setText(ResourceUtils.getString(context, StringIds.sent_receipts));
                readImg.setVisibility(View.GONE);
                unreadImg.setVisibility(View.GONE);
            }
        } else if (ChatPageUtils.isShowGroupReceipt(chatType, singleOrGroup)) {
            readImg.setVisibility(View.VISIBLE);
            unreadImg.setVisibility(View.VISIBLE);
            // In group mode the destroy state also takes priority over read counts. Any destroy
            // status other than the two listed counts as nobody having destroyed it.
            if ("on_destroy".equals(message.getStatus())) {
                if ("someone_remote_destroyed".equals(message.getReadStatus())) {
                    receiptView.setText(ResourceUtils.getString(context, StringIds.someone_destroy));
                } else if ("all_remote_destroyed".equals(message.getReadStatus())) {
                    receiptView.setText(ResourceUtils.getString(context, StringIds.all_destroy));
                } else {
                    receiptView.setText(ResourceUtils.getString(context, StringIds.all_undestroy));
                }
            } else {
                int unreadGroup;
                // Both "read" and "unread" are shown as all unread here. Only "someone_read" and
                // "all_read" show read progress.
                if ("read".equals(message.getReadStatus()) || "unread".equals(message.getReadStatus())) {
                    receiptView.setText(ResourceUtils.getString(context, StringIds.all_unread));
                    unreadGroup = DrawableRes2.unread_group;
                    readImg.setImageResource(unreadGroup);
                    unreadImg.setImageResource(isShowGroupMessage ? DrawableRes2.unread_group_white : unreadGroup);
                } else {
                    if ("someone_read".equals(message.getReadStatus())) {
                        receiptView.setText(ResourceUtils.getString(context, StringIds.someone_read));
                        int someReadGroup = DrawableRes2.some_read_group;
                        readImg.setImageResource(someReadGroup);
                        unreadImg.setImageResource(isShowGroupMessage ? DrawableRes2.some_read_group_white : someReadGroup);
                    } else if ("all_read".equals(message.getReadStatus())) {
                        int allReadGroup = DrawableRes2.all_read_group;
                        receiptView.setText(ResourceUtils.getString(context, StringIds.all_read));
                        readImg.setImageResource(allReadGroup);
                        unreadImg.setImageResource(isShowGroupMessage ? DrawableRes2.all_read_group_white : allReadGroup);
                    } else {
                        // Any other group status, including null, falls back to the someone-read
                        // text and icon.
                        receiptView.setText(ResourceUtils.getString(context, StringIds.someone_read));
                        int someReadGroup = DrawableRes2.some_read_group;
                        readImg.setImageResource(someReadGroup);
                        unreadImg.setImageResource(isShowGroupMessage ? DrawableRes2.some_read_group_white : someReadGroup);
                    }
                }
            }
            // The message is attached only in group mode, so code reading the tag on these icons
            // gets the message only for group receipts.
            readImg.setTag(message);
            unreadImg.setTag(message);
        } else {
            // Group and privacy receipts both off: nothing is shown, and the text view is left as
            // it was.
            readImg.setVisibility(View.GONE);
            unreadImg.setVisibility(View.GONE);
        }
    }

    /**
     * Select mode hands the whole row to selectClickListener and strips the content view's own
     * clicks. Normal mode restores the content listeners.
     */
    private void bindChannelSingleArticle(ChatMessage chatMessage, final ChannelSingleArticleHolder holder) {
        bindArticleInfo(chatMessage, holder.titleView, holder.imageView, holder.abstractView);
        holder.contentView.setTag(chatMessage);
        if (isSelectMode()) {
            updateSelectIcon(holder, isSelected(chatMessage));
            holder.contentView.setOnLongClickListener(null);
            holder.contentView.setLongClickable(false);
            holder.contentView.setOnClickListener(null);
            holder.contentView.setClickable(false);
            holder.itemLayout.setOnClickListener(this.selectClickListener);
            holder.itemLayout.setTag(chatMessage);
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
            // Clears the selected highlight that select mode may have left on a reused row.
            holder.rootLayout.setSelected(false);
            holder.itemLayout.setOnClickListener(null);
            holder.itemLayout.setClickable(false);
            // A null listener is skipped rather than cleared, so whatever the reused view held
            // before stays attached.
            if (this.longClickListener2 != null)
                holder.contentView.setOnLongClickListener(longClickListener2);
            if (this.articleClickListener != null)
                holder.contentView.setOnClickListener(articleClickListener);
        }
    }

    /**
     * These lookups must match the reply layout ids. A missing id leaves that field null, and
     * binding will then fail on it.
     */
    private RightVideoHolder createRightVideoHolder(View view, int viewType) {
        RightVideoHolder holder = new RightVideoHolder(view, viewType);

        holder.contentView = view.findViewById(ViewIds.ref_head);
        holder.replyImage = view.findViewById(ViewIds.reply_pic);
        holder.replyName = view.findViewById(ViewIds.reply_name);
        holder.expandableText = view.findViewById(ViewIds.et_expandable_text);
        holder.bubbleView = view.findViewById(ViewIds.layout_right_video_bg);
        holder.iconView = view.findViewById(ViewIds.iv_icon);
        holder.descriptionText = view.findViewById(ViewIds.receipts_txt);
        holder.resendIcon = view.findViewById(ViewIds.iv_right_video_thumb);
        holder.burnIcon = view.findViewById(ViewIds.sent_failed_img);
        holder.readIcon = view.findViewById(ViewIds.sending_progress_img);
        holder.percentText = view.findViewById(ViewIds.progress_txt);
        holder.failedIcon = view.findViewById(ViewIds.security_img);
        holder.attenMsgView = view.findViewById(ViewIds.atten_msg_img);
        holder.nameText = view.findViewById(ViewIds.btn_right_time);
        holder.onlyReadStatusView = view.findViewById(ViewIds.only_read_status);
        holder.avatarIcon = view.findViewById(ViewIds.receipts_icon);
        // Stores the holder on the view so code that only has the view can recover it.
        view.setTag(holder);
        return holder;
    }

    private void bindArticleView(ChatMessage chatMessage, ArticleViewHolder holder) {
        User senderUser = getSenderUser(chatMessage);
        bindUserName(chatMessage, senderUser, holder.nameView);
        updateBadges(chatMessage, holder.securityIcon, holder.attenImage);
        bindArticleInfo(chatMessage, holder.receiptView, holder.articleImage, holder.abstractText);
        // This local shadows the adapter's showAvatar field. The avatar here depends only on the
        // hosting activity being one of the two chat screens.
        boolean showAvatar = NewUnStableChatActivity.class.isInstance(context) || ChatActivity.class.isInstance(context);
        bindUserAvatar(holder.avatarView, senderUser, showAvatar, holder);
        // The timestamp is parsed as a long. A null or non-numeric value throws
        // NumberFormatException and aborts the bind.
        holder.timeText.setText(DateUtils.getHM(Long.parseLong(chatMessage.getTimestamp())));
        holder.articleLayout.setTag(chatMessage);
        if (this.isSelectMode()) {
            disableClicks(holder.articleLayout, holder.avatarView);
        } else {
            if (this.longClickListener2 != null)
                holder.articleLayout.setOnLongClickListener(longClickListener2);
            // The same listener is used for both click and touch, so it can react to presses as
            // well as taps.
            if (this.articleClickListener != null) {
                holder.articleLayout.setOnClickListener(articleClickListener);
                holder.articleLayout.setOnTouchListener(articleClickListener);
            }
            if (avatarLongClickListener != null) {
                holder.avatarView.setOnLongClickListener(avatarLongClickListener);
            }
        }
    }

    private TimeTipHolder createTimeTipHolder(View view, int viewType) {
        TimeTipHolder holder = new TimeTipHolder(view, viewType);
        holder.messageText = view.findViewById(ViewIds.tv_time_tip);
        view.setTag(holder);
        return holder;
    }

    private void bindCardView(ChatMessage chatMessage, CardViewHolder holder) {
        User senderUser = getSenderUser(chatMessage);
        bindUserName(chatMessage, senderUser, holder.nameView);
        updateBadges(chatMessage, holder.securityIcon, holder.attenImage);
        bindCardInfo(chatMessage, holder.bodyView, holder.avatarImage, holder.nickNameText, holder.akeyIdText);
        boolean showAvatar = NewUnStableChatActivity.class.isInstance(context) || ChatActivity.class.isInstance(context);
        bindUserAvatar(holder.avatarView, senderUser, showAvatar, holder);
        holder.timeText.setText(DateUtils.getHM(Long.parseLong(chatMessage.getTimestamp())));
        holder.cardLayout.setTag(chatMessage);
        if (this.isSelectMode()) {
            disableClicks(holder.cardLayout, holder.avatarView);
        } else {
            if (this.longClickListener2 != null)
                holder.cardLayout.setOnLongClickListener(longClickListener2);
            // Cards use articleClickListener2, not articleClickListener, for click and touch.
            if (this.articleClickListener2 != null) {
                holder.cardLayout.setOnClickListener(articleClickListener2);
                holder.cardLayout.setOnTouchListener(articleClickListener2);
            }
            if (avatarLongClickListener != null) {
                holder.avatarView.setOnLongClickListener(avatarLongClickListener);

            }
        }
    }

    /**
     * Sets a plain tips background at once, so the bubble is never drawn without one.
     */
    private TipHolder createTipHolder(View view, int viewType) {
        TipHolder holder = new TipHolder(view, viewType);
        holder.messageText = view.findViewById(ViewIds.tv_tips);
        holder.messageText.setBackgroundResource(DrawableRes2.bonchat_tips_bg);
        // Deferred with post so updateTipsBackground runs on a later main-thread pass, after the
        // text view has been laid out.
        holder.messageText.post(() -> updateTipsBackground(holder));
        view.setTag(holder);
        return holder;
    }

    private void bindReceivedLink(ChatMessage chatMessage, ReceivedLinkHolder holder) {
        User senderUser = getSenderUser(chatMessage);
        bindUserName(chatMessage, senderUser, holder.nameView);
        updateBadges(chatMessage, holder.securityIcon, holder.attenIcon);
        bindArticle(chatMessage, holder.articleTitleView, holder.articleImage, holder.articleDescView, holder.articleUrlView, holder.articleFromView);
        bindUserAvatar(holder.avatarView, senderUser, NewUnStableChatActivity.class.isInstance(context) || ChatActivity.class.isInstance(context), holder);
        holder.timeView.setText(DateUtils.getHM(Long.parseLong(chatMessage.getTimestamp())));
        holder.articleView.setTag(chatMessage);
        if (this.isSelectMode()) {
            holder.articleView.setOnLongClickListener(null);
            holder.articleView.setLongClickable(false);
            holder.avatarView.setOnLongClickListener(null);
            holder.avatarView.setLongClickable(false);
        } else {
            // Select mode does not touch the URL view, so it keeps the state it had from its last
            // normal-mode bind.
            holder.articleUrlView.setEnabled(true);
            holder.articleUrlView.setClickable(true);
            if (longClickListener2 != null)
                holder.articleView.setOnLongClickListener(longClickListener2);
            if (avatarLongClickListener != null) {
                holder.avatarView.setOnLongClickListener(avatarLongClickListener);
            }
        }
    }

    /**
     * The listeners are read once, at creation. Replacing articleClickListener or
     * longClickListener2 later does not reach holders already created.
     */
    private ChannelMultiArticleHolder createChannelMultiArticleHolder(View view, int viewType) {
        ChannelMultiArticleHolder holder = new ChannelMultiArticleHolder(view, viewType);
        holder.articleView = view.findViewById(ViewIds.amv_id);
        holder.articleView.setArticleClickListener(this.articleClickListener);
        holder.articleView.setArticleLongClickListener(this.longClickListener2);
        holder.selectLayout = holder.rootLayout; // the row takes the taps of select mode
        view.setTag(holder);
        return holder;
    }

    /**
     * The user parameter is not used. The sender is looked up again from the message.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindRedPacket(ChatMessage chatMessage, ReceiveRedPacketHolder holder, User user) {
        // The default red-packet image is drawn before the body check. Even a message without a
        // body, or one whose theme is still loading, shows that image instead of a recycled one.
        GlideImageManager.getInstance().displayImage("", DrawableRes2.ic_default_red_packet_message, holder.bgView2);
        User senderUser = getSenderUser(chatMessage);
        RedPacketMessageBody body = chatMessage.getRedPacketMessageBody();
        if (body == null) return;

        holder.titleView.setText(body.getTitle());

        List<RedPackageThemeData> data = RedPacketThemes.getRedPackageThemeList();
        // Theme ids are turned into strings because the body's theme id is compared as a String.
        // For example, id 7 becomes "7".
        List<String> ids = new ArrayList<>();
        for (RedPackageThemeData themeData : data) {
            ids.add("" + themeData.getId());
        }
        // A theme id missing from the cached list triggers a fetch of all themes. Every bind of
        // such a message starts its own request.
        if (!ids.contains(body.getThemeid())) {
            WealedgerApiFactory.getWealedgerAPI().getPocketTheme()
                    .compose(RxTransformers.applyObservableAsync())
                    .subscribe(new ApiResultObserver<RedPackageTheme>() {
                        @Override
                        protected void onHandleFail(@Nullable String msg) {
                            super.onHandleFail(msg);
                            // If the request fails, only the title and the default image set above
                            // remain on this holder.
                            Log.i("MessageListAdapter", "wealeder load theme failed msg is " + msg);
                        }

                        @Override
                        protected void onHandleSuccess(@NotNull RedPackageTheme response) {
                            // The shared theme list is cleared and refilled in place, not
                            // replaced, so every caller of getRedPackageThemeList sees the new
                            // themes.
                            List<RedPackageThemeData> data = RedPacketThemes.getRedPackageThemeList();
                            data.clear();
                            data.addAll(response.getData());

                            // This runs when the response arrives, and binds only while the holder
                            // captured at request time still shows this message.
                            if (chatMessage == holder.message)
                                bindRedPacket(chatMessage, holder, "", "", senderUser, body, data);
                            Log.i("MessageListAdapter", "wealeder load new theme  success");
                        }
                    });
        } else {
            // The theme is already known, so binding happens at once, on this call.
            bindRedPacket(chatMessage, holder, "", "", senderUser, body, data);
        }
    }

    private ChannelSingleArticleHolder createChannelSingleArticleHolder(View view, int viewType) {
        ChannelSingleArticleHolder holder = new ChannelSingleArticleHolder(view, viewType);
        holder.imageView = view.findViewById(ViewIds.iv_single_article_img);
        holder.titleView = view.findViewById(ViewIds.tv_single_title);
        holder.viewAllView = view.findViewById(ViewIds.tv_view_all);
        holder.abstractView = view.findViewById(ViewIds.tv_single_abstract);
        // The whole item view serves as contentView, so the clicks set in bindChannelSingleArticle cover
        // the entire row.
        holder.contentView = view;
        holder.itemLayout = holder.rootLayout; // the row takes the taps of select mode
        view.setTag(holder);
        return holder;
    }

	// Fills the quoted-message header of a bubble and wires its click handling.
	private void bindQuote(final BaseMessageHolder replyHolder, ChatMessage message) {
		// Holders are recycled and only the audio branch sets a drawable, so any leftover icon
		// from an earlier audio quote is cleared first.
		replyHolder.expandableText.setCompoundDrawablesRelative(null, null, null, null);
		MessageTouchListener clickListener = null;
		if (message.getAttachment() != null) {
			String refUid = message.getAttachment().getRefUid();
			String refSrc = message.getAttachment().getRefSrc();
			String refBody = message.getAttachment().getRefBody();
			String refMsgType = message.getAttachment().getRefMsgType();
			// When canShowReference is false, the recalled-quote text replaces the preview
			// whatever the quoted type, but the header is still shown.
			boolean isRefUnavailable = !canShowReference(message);
			// The header shows only when the quoted id, sender and body are all non-empty;
			// otherwise it is hidden at line 219.
			if (!TextUtils.isEmpty(refUid) && !TextUtils.isEmpty(refSrc)
					&& !TextUtils.isEmpty(refBody)) {
				replyHolder.contentView.setVisibility(View.VISIBLE);
				final Attachment refAtt;
				// Text quotes keep their body as plain text and leave refAtt null, so they fall
				// through to the else branch at line 152; a non-text body that loads to null lands
				// there too.
				if (!"text".equals(refMsgType)) {
					refAtt = Attachment.loads(refBody);
				} else
					refAtt = null;
				if (isRefUnavailable) {
					replyHolder.replyImage.setVisibility(View.GONE);
					replyHolder.expandableText
							.setText(LocalizedStringUtil.getString(context, StringIds.lng_replay_quoted_recalled));
				} else if (refAtt != null) {
					if ("video".equals(refMsgType) || "image".equals(refMsgType)) {
						replyHolder.replyImage.setVisibility(View.VISIBLE);
						// When the DLP check refuses the source, a placeholder icon and text
						// replace the thumbnail, but the click listener below is still attached.
						if (!DLPManger.showDLPSourceByAttachment(refAtt.getDLPInfo())) {
							GlideImageManager.getInstance().displayResourceImage(replyHolder.replyImage,
									DrawableRes2.ic_dlp_message);
							replyHolder.expandableText
									.setText(LocalizedStringUtil.getString(context, StringIds.dlp_message));
						} else {
							AkeyChatUtils.loadChatMessageBitmap(message, replyHolder.replyImage, getPlaceholderBitmap(),
									true, true,null);
							if ("video".equals(refMsgType)) {
								replyHolder.expandableText
										.setText(LocalizedStringUtil.getString(context, StringIds.ref_get_a_video));
							} else if ("image".equals(refMsgType)) {

								replyHolder.expandableText
										.setText(LocalizedStringUtil.getString(context, StringIds.ref_get_a_picture));
							}
						}
						// The listener follows the quoted type even when the preview was hidden by
						// DLP.
						if ("video".equals(refMsgType)) {
							clickListener = videoClickListener;
						} else {
							clickListener = imageClickListener;
						}
					} else if ("audio".equals(refMsgType) || "file".equals(refMsgType)) {
						if ("audio".equals(refMsgType)) {
							replyHolder.replyImage.setVisibility(View.GONE);
							// Only the start drawable is set; line 82 resets it for every other
							// type on rebind.
							replyHolder.expandableText.setCompoundDrawablesRelative(getLeftAnimDrawable(), null, null,
									null);
							// Duration comes first, then the localized label, joined by one space.
							replyHolder.expandableText.setText(String.format("%s %s",
									DateUtils.getAudioDur(refAtt.getAudioLength()),
									LocalizedStringUtil.getString(context, StringIds.lng_replay_quoted_audio)));
							clickListener = audioClickListener;
						} else if ("file".equals(refMsgType)) {
							replyHolder.replyImage.setVisibility(View.VISIBLE);
							if (!DLPManger.showDLPSourceByAttachment(refAtt.getDLPInfo())) {
								GlideImageManager.getInstance().displayResourceImage(replyHolder.replyImage,
										DrawableRes2.ic_dlp_message);
								replyHolder.expandableText
										.setText(LocalizedStringUtil.getString(context, StringIds.dlp_message));
							} else {
								replyHolder.expandableText.setText(refAtt.getFilename());
								GlideImageManager.getInstance().refreshFileIcon(message, replyHolder.replyImage,
										true);
							}
							clickListener = fileClickListener;
						}

					}
				} else {
					replyHolder.replyImage.setVisibility(View.GONE);
					// Card, vote and red packet quotes leave clickListener null, so no click
					// listener is attached to the header at line 243.
					if ("card".equals(refMsgType)) {
						replyHolder.expandableText
								.setText(LocalizedStringUtil.getString(context, StringIds.ref_get_a_card));
					} else if ("muc_vote".equals(refMsgType)) {
						replyHolder.expandableText
								.setText(LocalizedStringUtil.getString(context, StringIds.ref_get_a_vote));
					} else if ("text".equals(refMsgType)) {
						// Only text quotes get extraClickListener; the body is rendered with
						// emoticons rather than shown raw.
						SpannableString spannableString = EmotionUtil.getExpressionString(context, refBody,
								40);// 为字符串添加表情
						replyHolder.expandableText.setText(spannableString);
						clickListener = extraClickListener;
					} else if ("redpocket".equals(refMsgType)) {
						replyHolder.expandableText
								.setText(LocalizedStringUtil.getString(context, StringIds.ref_get_red_packet));
					}

				}
				// The sender name is resolved per chat type; the local account comes from
				// getUserMe, since refSrc is compared by username against the logged-in user.
				if ("single".equals(message.getChatType())) {
					String myUsername = AppConfigManager.getInstance().getUsername();
					Log.debug("MessageListAdapter", "jdoe is " + myUsername + ",ref " + refSrc);
					User user;
					// getUsername must return non-null here, or this comparison throws.
					if (myUsername.equals(UserManager.getInstance().getUserNameByJid(refSrc))) {
						user = UserManager.getInstance().getUserMe();
					} else
						user = UserManager.getInstance().getUserIncontacters(refSrc);
					if (user != null) {
						replyHolder.replyName.setText(user.getDisplayName());
					} else {
						Log.debug("MessageListAdapter", "jdoe is null," + refSrc);
					}
				} else if ("group".equals(message.getChatType())) {
					// The group field must be set before binding a group chat, or this line
					// throws.
					if (group.getMemberByJID(refSrc) != null) {
						GroupUser user = group.getMemberByJID(refSrc);
						if (user != null) replyHolder.replyName.setText(user.getDisplayName());
					}
				} else if ("feedback".equals(message.getChatType())) {
					String myUsername = AppConfigManager.getInstance().getUsername();
					Log.debug("MessageListAdapter", "jdoe is " + myUsername + ",ref " + refSrc);
					User user = null;
					if (myUsername.equals(UserManager.getInstance().getUserNameByJid(refSrc))) {
						user = UserManager.getInstance().getUserMe();
					} else {
						// Outside the local account, a User is only loaded for senders whose id
						// starts with "operator"; everyone else falls back to the feedback session
						// nickname.
						if (refSrc.startsWith("operator"))
							user = UserManager.getInstance().loadFeedBackUser();
					}
					String displayName;
					if (user != null)
						displayName = user.getDisplayName();
					else {
						// A missing session or feedback session yields an empty name instead of
						// failing.
						AKSessionBean akSessionBean = SessionManager.getInstance().getFeedbackSessionMap().get(
								UserManager.getFeedBackWithByJid(refSrc));
						if (akSessionBean != null && akSessionBean.getFeedbackSession() != null)
							displayName = akSessionBean.getFeedbackSession().getNickName();
						else
							displayName = "";
					}
					// When no name is found, replyName is left unchanged.
					if (user == null && TextUtils.isEmpty(displayName)) {
						Log.debug("MessageListAdapter", "jdoe is null," + refSrc);
					} else {
						replyHolder.replyName.setText(displayName);
					}
				} else {
					Log.w("MessageListAdapter", "other chat type:" + message.getChatType());
				}
			} else {
				replyHolder.contentView.setVisibility(View.GONE);
			}
		} else {
			replyHolder.contentView.setVisibility(View.GONE);
		}
		// In select mode, taps on the quote go to selectClickView with the message as its tag, and
		// long press is turned off so it cannot open the message menu.
		if (isSelectMode()) {
			replyHolder.contentView.setOnLongClickListener(null);
			replyHolder.contentView.setLongClickable(false);
			replyHolder.selectClickView.setOnClickListener(selectClickListener);
			replyHolder.selectClickView.setTag(message);
			updateSelectIcon(replyHolder, isSelected(message));
			replyHolder.selectIcon.setVisibility(View.VISIBLE);
		} else {
			replyHolder.selectIcon.setVisibility(View.GONE);
			// Clears the selected state a recycled holder may carry over from select mode.
			replyHolder.rootLayout.setSelected(false);
			if (longClickListener != null) {
				// The long-click listener reads the message from the view tag, so the tag is set
				// before attaching it.
				replyHolder.contentView.setTag(message);
				replyHolder.contentView.setOnLongClickListener(longClickListener);
			}

			// selectClickView is made non-clickable so taps reach contentView outside select mode.
			replyHolder.selectClickView.setOnClickListener(null);
			replyHolder.selectClickView.setClickable(false);
			if (clickListener != null) {
				try {
					replyHolder.contentView.setOnClickListener(clickListener);
				} catch (Exception e) {
				}
			}
		}

	}
	/**
	 * Quote-header views shared by every bubble type; each create*Holder method must assign all
	 * four, since bindQuote uses them without null checks.
	 */
	class BaseMessageHolder extends MessageViewHolder {
        View selectClickView;
        View selectLayout;
		protected View contentView;
		protected  TextView replyName;
		protected  ImageView replyImage;
		protected  TextView expandableText;

		public BaseMessageHolder(View view, int viewtype) {
			super(view, viewtype);
			// the whole row takes the taps of select mode
			selectLayout = selectClickView = rootLayout;
		}
	}

	/**
	 * Looks up every view by id once and stores the holder in the view's tag so the lookups are
	 * not repeated on rebind.
	 */
	private  RightCardHolder createRightCardHolder(View view, int viewType) {
		RightCardHolder cardHolder = new RightCardHolder(view, viewType);
		cardHolder.expandableText = view.findViewById(ViewIds.et_expandable_text);
		cardHolder.replyImage = view.findViewById(ViewIds.reply_pic);
		cardHolder.replyName = view.findViewById(ViewIds.reply_name);
		cardHolder.contentView = view.findViewById(ViewIds.ref_head);
		cardHolder.avatarView = view.findViewById(ViewIds.iv_icon);
		cardHolder.failedImage = view.findViewById(ViewIds.sent_failed_img);
		cardHolder.iconView = view.findViewById(ViewIds.security_img);
		cardHolder.appLogoIcon = view.findViewById(ViewIds.atten_msg_img);
		cardHolder.arrowView = view.findViewById(ViewIds.avatar_imgview);
		cardHolder.articleAbstractText = view.findViewById(ViewIds.akey_id_txt);
		cardHolder.receiptsIcon = view.findViewById(ViewIds.receipts_icon);
		cardHolder.appNameText = view.findViewById(ViewIds.card_type_txt);
		cardHolder.timeView = view.findViewById(ViewIds.timestamp_txt);
		cardHolder.progressImage = view.findViewById(ViewIds.sending_progress_img);
		cardHolder.cardView = view.findViewById(ViewIds.card_view);
		cardHolder.addressView = view.findViewById(ViewIds.nick_name_txt);
		cardHolder.nameView = view.findViewById(ViewIds.receipts_txt);
		view.setTag(cardHolder);
		return cardHolder;
	}

	/**
	 * Fills an article bubble; does nothing when the message has no attachment.
	 */
	private  void bindArticle(ChatMessage msg, TextView titleText, ImageView articleImg, TextView descriptionText, TextView urlText, TextView fromText) {
		final Attachment att = msg.getAttachment();
		if (att != null) {
			String articleUrl = att.getArticleContentUrl();
			// The source name is only set when an article URL exists; without one the message
			// content is shown as the URL text.
			if (!StringUtils2.isEmptyString(articleUrl)) {
				urlText.setText(articleUrl);
				fromText.setText(getShareSourceName(articleUrl));
			} else
				urlText.setText(msg.getContent());
			// Links are live only outside select mode; in select mode the URL view is disabled and
			// stripped of listeners so taps reach the selection handler.
			if (!isSelectMode()) {
				Linkify.addLinks(urlText, Linkify.WEB_URLS);
				urlText.setClickable(true);
				urlText.setLongClickable(true);
				urlText.setEnabled(true);
			} else {
				urlText.setOnClickListener(null);
				urlText.setClickable(false);
				urlText.setOnLongClickListener(null);
				urlText.setLongClickable(false);
				urlText.setEnabled(false);
			}
			String title = att.getArticleTitle();
			if (!StringUtils2.isEmptyString(title)) {
				titleText.setText(title);
				titleText.setVisibility(View.VISIBLE);
			} else {
				titleText.setVisibility(View.GONE);
			}

			String description = att.getArticleDescription();
			// An empty description leaves the view's previous text unchanged.
			if (!StringUtils2.isEmptyString(description)) {
				descriptionText.setText(att.getArticleDescription());
			}

			// Without a title image the view is hidden so the layout collapses instead of showing
			// an empty frame.
			String titleImgPath = att.getArticleTitleImg();
			if (!StringUtils2.isEmptyString(titleImgPath)) {
				articleImg.setVisibility(View.VISIBLE);
				RequestOptions requestOptions = new RequestOptions()
						.diskCacheStrategy(DiskCacheStrategy.DATA)
						.error(ColorRes2.image_loading)
						.placeholder(ColorRes2.image_loading);
				// Loading with the application context ties the Glide request to the application
				// lifecycle rather than the activity's.
				Glide.with(AppContextHolder.get())
						.load(att.getArticleTitleImg())
						.apply(requestOptions)
						.into(articleImg);
			} else {
				articleImg.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Binds name, badges, review info, avatar and time; click handlers are wired only when not in
	 * select mode.
	 */
	private void bindLeftReview(ChatMessage msg, LeftReviewHolder reviewHolder) {
		User user = getSenderUser(msg);
		bindUserName(msg, user, reviewHolder.nameView);
		updateBadges(msg, reviewHolder.pictureView, reviewHolder.attenIcon);
		bindReviewInfo(msg, reviewHolder.receiptView, reviewHolder.contentView2, reviewHolder.reviewOp2View);
		// The avatar flag is true only when the adapter lives in ChatActivity or
		// NewUnStableChatActivity.
		bindUserAvatar(reviewHolder.avatarView, user, NewUnStableChatActivity.class.isInstance(context) || ChatActivity.class.isInstance(context), reviewHolder);
		// The timestamp must be a numeric string; Long.parseLong throws on null or non-digits.
		reviewHolder.timeView.setText(DateUtils.getHM(Long.parseLong(msg.getTimestamp())));
		// Listeners read the message from the bubble's tag, so it is set before they are attached.
		reviewHolder.bubbleView.setTag(msg);
		if (isSelectMode()) {
			disableClicks(reviewHolder.bubbleView, reviewHolder.avatarView);
		} else {
			// Each listener is attached only when non-null.
			if (longClickListener2 != null)
				reviewHolder.bubbleView.setOnLongClickListener(longClickListener2);

			if (textClickListener != null) {
				reviewHolder.bubbleView.setOnClickListener(textClickListener);
				// The same listener handles both click and touch on the bubble.
				reviewHolder.bubbleView.setOnTouchListener(textClickListener);
			}
			if (avatarLongClickListener != null)
				reviewHolder.avatarView.setOnLongClickListener(avatarLongClickListener);
		}

	}

	/**
	 * Binds the received red packet views by id and keeps the holder in the view's tag.
	 */
	private  ReceiveRedPacketHolder createReceiveRedPacketHolder(View view, int viewType) {
		ReceiveRedPacketHolder holder = new ReceiveRedPacketHolder(view, viewType);
		holder.bgView = view.findViewById(ViewIds.iv_icon);
		holder.bgView2 = view.findViewById(ViewIds.iv_receive_red_package_bg);
		holder.themeImage = view.findViewById(ViewIds.iv_receive_red_package_foreground);
		holder.titleView = view.findViewById(ViewIds.tv_red_package_title);
		holder.contentView = view.findViewById(ViewIds.ref_head);
		holder.replyImage = view.findViewById(ViewIds.reply_pic);
		holder.replyName = view.findViewById(ViewIds.reply_name);
		holder.expandableText = view.findViewById(ViewIds.et_expandable_text);
		holder.bgView = view.findViewById(ViewIds.iv_icon);
		holder.nameView = view.findViewById(ViewIds.receipts_txt);
		holder.avatarView = view.findViewById(ViewIds.iv_icon);
		holder.coverImage = view.findViewById(ViewIds.iv_receive_red_package_bg);
		holder.iconImage = view.findViewById(ViewIds.security_img);
		holder.cardView = view.findViewById(ViewIds.ll_red_package);
		holder.messageView = view.findViewById(ViewIds.msg_nickname);
		holder.bubbleLayout = view.findViewById(ViewIds.rl_white_bg);
		view.setTag(holder);
		return holder;
	}
	/**
	 * Binds a shared-content bubble; the container carries the message as its tag for the card
	 * listener.
	 */
	private void bindLeftShare(ChatMessage msg, LeftShareHolder shareHolder) {
		User user = getSenderUser(msg);
		bindUserName(msg, user, shareHolder.nameView);
		shareHolder.container.setTag(msg);
		updateBadges(msg, shareHolder.pictureView, shareHolder.attenIcon);
		bindShareInfo(msg, shareHolder.titleView, shareHolder.singleArticleImage, shareHolder.abstractView, shareHolder.appNameView, shareHolder.appLogo);
		bindUserAvatar(shareHolder.avatarView, user, NewUnStableChatActivity.class.isInstance(context) || ChatActivity.class.isInstance(context), shareHolder);
		// Same timestamp rule as bindLeftReview: a non-numeric value throws.
		shareHolder.timeView.setText(DateUtils.getHM(Long.parseLong(msg.getTimestamp())));

		if (isSelectMode()) {
			disableClicks(shareHolder.container, shareHolder.avatarView);
		} else {

			if (longClickListener2 != null)
				shareHolder.container.setOnLongClickListener(longClickListener2);

			// cardClickListener serves both click and touch on the container.
			if (cardClickListener != null) {
				shareHolder.container.setOnClickListener(cardClickListener);
				shareHolder.container.setOnTouchListener(cardClickListener);
			}

			if (avatarLongClickListener != null)
				shareHolder.avatarView.setOnLongClickListener(avatarLongClickListener);
		}
	}

	class LeftShareHolder extends BaseMessageHolder {

		private ImageView singleArticleImage;
		private View container;
		private TextView titleView;
		private TextView abstractView;
		private ImageView appLogo;
		private TextView appNameView;
		private TextView nameView;
		private ImageView avatarView;
		private ImageView pictureView;
		private TextView timeView;
		private ImageView attenIcon;

		public LeftShareHolder(View view, int viewType) {
			super(view, viewType);
		}

        private TextView appNameText;
        private ImageView appLogoIcon;
	}

	/**
	 * Binds article views by id and keeps the holder in the view's tag.
	 */
	private  SentLinkHolder createSentLinkHolder(View v, int viewType) {
		SentLinkHolder holder = new SentLinkHolder(v, viewType);
		holder.contentView = v.findViewById(ViewIds.ref_head);
		holder.replyImage = v.findViewById(ViewIds.reply_pic);
		holder.replyName = v.findViewById(ViewIds.reply_name);
		holder.expandableText = v.findViewById(ViewIds.et_expandable_text);
		holder.avatarIcon = v.findViewById(ViewIds.iv_icon);
		holder.receiptsText = v.findViewById(ViewIds.receipts_txt);
		holder.failedImage = v.findViewById(ViewIds.sent_failed_img);
		holder.progressImage = v.findViewById(ViewIds.sending_progress_img);
		holder.securityIcon = v.findViewById(ViewIds.security_img);
		holder.attenImage = v.findViewById(ViewIds.atten_msg_img);
		holder.articleImage = v.findViewById(ViewIds.article_img);
		holder.reviewOp1Text = v.findViewById(ViewIds.article_title);
		holder.reviewSubjectText = v.findViewById(ViewIds.article_url);
		holder.fromView = v.findViewById(ViewIds.article_from);
		holder.descView = v.findViewById(ViewIds.article_desc);
		holder.timeView = v.findViewById(ViewIds.timestamp_txt);
		holder.articleView = v.findViewById(ViewIds.article_view);
		v.setTag(holder);
		return holder;
	}

	class SentRedPacketHolder extends BaseMessageHolder {
		private ImageView bgView;
		private ImageView foregroundView;
		private TextView packetTitleText;
		private ImageView avatarIcon;
		private ImageView securityIcon;
		private ImageView progressImage;
		private ImageView failedImage;
		private TextView receiptsText;
		private View actionView;
		private RelativeLayout contentLayout;

		public SentRedPacketHolder(View view, int viewType) {
			super(view, viewType);
		}

        private ImageView sendingImage;
	}
	/**
	 * Binds the sent red packet views by id and keeps the holder in the view's tag.
	 */
	private SentRedPacketHolder createSendRedPacketHolder(View v, int viewType) {
		SentRedPacketHolder holder = new SentRedPacketHolder(v, viewType);
		holder.contentView = v.findViewById(ViewIds.ref_head);
		holder.replyImage = v.findViewById(ViewIds.reply_pic);
		holder.replyName = v.findViewById(ViewIds.reply_name);
		holder.expandableText = v.findViewById(ViewIds.et_expandable_text);
		holder.packetTitleText = v.findViewById(ViewIds.tv_red_package_title);
		holder.bgView = v.findViewById(ViewIds.iv_send_red_package_bg);
		holder.foregroundView = v.findViewById(ViewIds.iv_send_red_package_foreground);
		holder.avatarIcon = v.findViewById(ViewIds.iv_icon);
		holder.securityIcon = v.findViewById(ViewIds.security_img);
		holder.progressImage = v.findViewById(ViewIds.sending_progress_img);
		holder.avatarIcon = v.findViewById(ViewIds.iv_icon);
		holder.receiptsText = v.findViewById(ViewIds.receipts_txt);
		holder.failedImage = v.findViewById(ViewIds.sent_failed_img);
		holder.actionView = v.findViewById(ViewIds.ll_red_package);
		holder.contentLayout = v.findViewById(ViewIds.rl_green_bg);
		v.setTag(holder);
		return holder;
	}

	class LeftReviewHolder extends BaseMessageHolder {
		private TextView nameView;
		private TextView timeView;
		private TextView reviewOp2View;
		private  View bubbleView;
		private ImageView pictureView;
		private TextView contentView2;
		private ImageView attenIcon;
		private TextView receiptView;
		private ImageView avatarView;

		public LeftReviewHolder(View view, int viewType) {
			super(view, viewType);
		}
	}

	/**
	 * Binds a vote bubble; the time goes into bodyView.
	 */
	private void bindLeftVote(ChatMessage msg, LeftVoteHolder voteHolder) {
		User user = getSenderUser(msg);
		bindUserName(msg, user, voteHolder.nameView);
		updateBadges(msg, voteHolder.pictureView, voteHolder.thumbView);
		bindVoteInfo(msg, voteHolder.textView, voteHolder.quoteView, voteHolder.linkView);
		bindUserAvatar(voteHolder.avatarView, user, NewUnStableChatActivity.class.isInstance(context) || ChatActivity.class.isInstance(context), voteHolder);

		// The timestamp must parse as a long, or binding throws.
		voteHolder.bodyView.setText(DateUtils.getHM(Long.parseLong(msg.getTimestamp())));
		voteHolder.bubbleView.setTag(msg);
		if (isSelectMode()) {
			disableClicks(voteHolder.bubbleView, voteHolder.avatarView);
		} else {
			if (longClickListener2 != null)
				voteHolder.bubbleView.setOnLongClickListener(longClickListener2);

			if (articleClickListener2 != null) {
				voteHolder.bubbleView.setOnClickListener(articleTouchListener);
				voteHolder.bubbleView.setOnTouchListener(articleTouchListener);
			}

			// Avatar long press is wired only outside select mode; disableClicks covers the
			// select-mode case.
			if (avatarLongClickListener != null)
				voteHolder.avatarView.setOnLongClickListener(avatarLongClickListener);
		}

	}

	class SentLinkHolder extends BaseMessageHolder {
		private ImageView avatarIcon;
		private TextView receiptsText;
		private ImageView failedImage;
		private View articleView;
		private ImageView progressImage;
		private ImageView securityIcon;
		private ImageView attenImage;
		private ImageView articleImage;
		private TextView reviewOp1Text;
		private TextView reviewSubjectText;
		private TextView fromView;
		private TextView descView;
		private TextView timeView;

		public SentLinkHolder(View view, int viewType) {
			super(view, viewType);
		}

        private TextView subjectText;
        private TextView articleTitleText;
        private TextView articleDescText;

        private ImageView receiptsIcon;
        private ImageView referenceImage;
	}

    class RightVoteHolder extends BaseMessageHolder {
        private TextView titleText, subtitleText, receiptsText, extraText, timeText;
        private ImageView avatar, failedImage, progressImage, securityIcon, attenMsgIcon, receiptsIcon;
        private View container;

        public RightVoteHolder(View itemView, int msgType) {
            super(itemView, msgType);
        }

        private ImageView referenceImage;
        private ImageView contentImage;
        private ImageView encryptedIcon;
    }

    /**
     * Wires a RightVoteHolder to the vote layout and stores it as the view's tag so it can be
     * fetched from the view later.
     */
    private RightVoteHolder createRightVoteHolder(View view, int msgType) {
        RightVoteHolder holder = new RightVoteHolder(view, msgType);
        holder.contentView = view.findViewById(ViewIds.ref_head);
        holder.replyImage = view.findViewById(ViewIds.reply_pic);
        holder.replyName = view.findViewById(ViewIds.reply_name);
        holder.expandableText = view.findViewById(ViewIds.et_expandable_text);
        holder.avatar = view.findViewById(ViewIds.iv_icon);
        holder.receiptsText = view.findViewById(ViewIds.receipts_txt);
        holder.failedImage = view.findViewById(ViewIds.sent_failed_img);
        holder.progressImage = view.findViewById(ViewIds.sending_progress_img);
        holder.securityIcon = view.findViewById(ViewIds.security_img);
        holder.attenMsgIcon = view.findViewById(ViewIds.atten_msg_img);
        holder.titleText = view.findViewById(ViewIds.tv_vote_subject);
        holder.subtitleText = view.findViewById(ViewIds.tv_vote_op1);
        holder.extraText = view.findViewById(ViewIds.tv_vote_op2);
        holder.timeText = view.findViewById(ViewIds.timestamp_txt);
        holder.container = view.findViewById(ViewIds.vote_view);
        holder.receiptsIcon = view.findViewById(ViewIds.receipts_icon);
        view.setTag(holder);
        return holder;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindSentLink(ChatMessage message, SentLinkHolder holder, User user) {
        // Status, badges and avatar come first; the avatar call needs to know whether the host is
        // NewUnStableChatActivity.
        bindReceiptStatus(message, holder.progressImage, holder.failedImage, holder.receiptsText);
        updateBadges(message, holder.securityIcon, holder.attenImage);
        bindUserAvatar(holder.avatarIcon, user, NewUnStableChatActivity.class.isInstance(context), holder);

        bindArticle(message, holder.articleTitleText, holder.articleImage, holder.articleDescText, holder.subjectText, holder.fromView);
        // The timestamp must be a decimal string of a long; anything else throws
        // NumberFormatException here.
        holder.timeView.setText(DateUtils.getHM(Long.parseLong(message.getTimestamp())));

        holder.receiptsText.setTag(message);
        holder.failedImage.setTag(message);
        holder.articleView.setTag(message);

        // In select mode, touches on the article, receipts and failure views are disabled instead
        // of routed to the listeners below.
        if (isSelectMode()) {
            disableTouch(holder.articleView, holder.receiptsText, holder.failedImage);
        } else {
            // Each listener is used for both click and touch, and is attached only if one was set.
            if (null != itemClickListener2) {
                holder.receiptsText.setOnClickListener(itemClickListener2);
                holder.receiptsText.setOnTouchListener(itemClickListener2);
            }
            // Only a long press is attached to the article view here; a plain tap on it is not
            // handled.
            if (null != longClickListener2) {
                holder.articleView.setOnLongClickListener(longClickListener2);
            }
        }
    }

    /**
     * Fills the review card from the message's review info and trims the option rows to fit the
     * subject; with no review info the views are left untouched.
     */
    private void bindReviewInfo(ChatMessage message, TextView reviewSubjectText, TextView reviewOp1Text, TextView extraText) {
        Akeychat.MucReviewMessageInfo info = message.getmReviewInfo();
        if (info != null) {
            reviewSubjectText.setText(info.getSubject());
            // Estimated wrap count: measured subject width over the body width less 90dp reserved
            // beside the text. For example, a 600px body at density 2 leaves 600 - 180 = 420px, so
            // a 700px subject gives ceil(700.5 / 420) = 2 lines.
            float txtWidth = reviewSubjectText.getPaint().measureText(info.getSubject());
            int lines = 0;
            // Only "recv_message" uses the received body width; any other direction uses the sent
            // one.
            if ("recv_message".equals(message.getDir())) {
                float textWidth = context.getResources().getDimension(DimenRes.recv_review_vote_body_width);
                int iconWidth = ValueConverter.dip2px(90.0F);
                lines = (int) Math.ceil((txtWidth + 0.5f) / (textWidth - iconWidth));
            } else {
                float textWidth = context.getResources().getDimension(DimenRes.send_review_vote_body_width);
                int iconWidth = ValueConverter.dip2px(90.0F);
                lines = (int) Math.ceil((txtWidth + 0.5f) / (textWidth - iconWidth));
            }

            // Only the first two attachments are shown
            if (info.getAttachmentListCount() > 0) {
                int index = 0;
                for (Akeychat.AttachmentInfo item : info.getAttachmentListList()) {
                    // The first attachment goes to reviewOp1Text, the second to extraText, and the
                    // loop stops at the third.
                    if (index < 2) {
                        if (index == 0) {
                            reviewOp1Text.setText(item.getAttachmentName());
                        } else {
                            extraText.setText(item.getAttachmentName());
                        }
                    } else {
                        break;
                    }
                    index++;
                }
            }

            // The more lines the subject wraps to, the fewer option rows stay visible: one line
            // shows both, two lines shows only the first, more shows none. Any non-empty subject
            // gives at least one line, since the 0.5 offset keeps ceil above zero.
            if (lines <= 1) {
                reviewOp1Text.setVisibility(View.VISIBLE);
                extraText.setVisibility(View.VISIBLE);
            } else if (lines <= 2) {
                reviewOp1Text.setVisibility(View.VISIBLE);
                extraText.setVisibility(View.GONE);
            } else {
                reviewOp1Text.setVisibility(View.GONE);
                extraText.setVisibility(View.GONE);
            }
        }
    }

    class RightShareHolder extends BaseMessageHolder {
        private ImageView attenMsgIcon;
        private View container;
        private ImageView receiptsIcon;
        private ImageView avatar;
        private TextView receiptsText;
        private ImageView failedImage;
        private ImageView progressImage;
        private ImageView securityIcon;
        private ImageView articleImage;
        private TextView timeText;
        private TextView articleTitleText;
        private TextView articleAbstractText;
        private TextView appNameText;
        private ImageView appLogoIcon;

        public RightShareHolder(View itemView, int msgType) {
            super(itemView, msgType);
        }

        private ImageView referenceImage;
        private ImageView contentImage;
        private ImageView encryptedIcon;
    }

    /**
     * Wires a RightShareHolder to the single-article layout, including app name and logo.
     */
    private RightShareHolder createRightShareHolder(View view, int msgType) {
        RightShareHolder holder = new RightShareHolder(view, msgType);
        holder.contentView = view.findViewById(ViewIds.ref_head);
        holder.replyImage = view.findViewById(ViewIds.reply_pic);
        holder.replyName = view.findViewById(ViewIds.reply_name);
        holder.expandableText = view.findViewById(ViewIds.et_expandable_text);
        holder.avatar = view.findViewById(ViewIds.iv_icon);
        holder.receiptsText = view.findViewById(ViewIds.receipts_txt);
        holder.failedImage = view.findViewById(ViewIds.sent_failed_img);
        holder.progressImage = view.findViewById(ViewIds.sending_progress_img);
        holder.securityIcon = view.findViewById(ViewIds.security_img);
        holder.attenMsgIcon = view.findViewById(ViewIds.atten_msg_img);
        holder.articleImage = view.findViewById(ViewIds.iv_single_article_img);
        holder.articleTitleText = view.findViewById(ViewIds.tv_title);
        holder.articleAbstractText = view.findViewById(ViewIds.tv_abstract);
        holder.timeText = view.findViewById(ViewIds.timestamp_txt);
        holder.appNameText = view.findViewById(ViewIds.tv_app_name);
        holder.appLogoIcon = view.findViewById(ViewIds.iv_app_logo);
        holder.container = view.findViewById(ViewIds.single_article_layout);
        holder.receiptsIcon = view.findViewById(ViewIds.receipts_icon);
        view.setTag(holder);
        return holder;
    }

    class RightArticleHolder extends BaseMessageHolder {
        private TextView articleTitle, articleAbstract, timeText, receiptsText;
        private ImageView attenMsgIcon, articleImage, securityIcon, avatar, failedImage, progressImage, receiptsIcon;
        private View container;

        public RightArticleHolder(View itemView, int msgType) {
            super(itemView, msgType);
        }

        private ImageView referenceImage;
        private ImageView contentImage;
        private ImageView encryptedIcon;
    }

    /**
     * Same as createRightShareHolder, but without the app name and logo views.
     */
    private RightArticleHolder createRightArticleHolder(View view, int msgType) {
        RightArticleHolder holder = new RightArticleHolder(view, msgType);
        holder.contentView = view.findViewById(ViewIds.ref_head);
        holder.replyImage = view.findViewById(ViewIds.reply_pic);
        holder.replyName = view.findViewById(ViewIds.reply_name);
        holder.expandableText = view.findViewById(ViewIds.et_expandable_text);
        holder.avatar = view.findViewById(ViewIds.iv_icon);
        holder.receiptsText = view.findViewById(ViewIds.receipts_txt);
        holder.failedImage = view.findViewById(ViewIds.sent_failed_img);
        holder.progressImage = view.findViewById(ViewIds.sending_progress_img);
        holder.securityIcon = view.findViewById(ViewIds.security_img);
        holder.attenMsgIcon = view.findViewById(ViewIds.atten_msg_img);
        holder.articleImage = view.findViewById(ViewIds.iv_single_article_img);
        holder.articleTitle = view.findViewById(ViewIds.tv_title);
        holder.articleAbstract = view.findViewById(ViewIds.tv_abstract);
        holder.timeText = view.findViewById(ViewIds.timestamp_txt);
        holder.container = view.findViewById(ViewIds.single_article_layout);
        holder.receiptsIcon = view.findViewById(ViewIds.receipts_icon);
        view.setTag(holder);
        return holder;
    }

    class RightReviewHolder extends BaseMessageHolder {
        private ImageView receiptsIcon;
        private ImageView avatar;
        private TextView receiptsText;
        private ImageView failedImage;
        private ImageView progressImage;
        private ImageView securityIcon;
        private TextView timeText;
        private TextView reviewSubjectText;
        private TextView reviewOp1Text;
        private TextView extraText;
        private ImageView attenMsgIcon;
        private View container;

        public RightReviewHolder(View itemView, int msgType) {
            super(itemView, msgType);
        }

        private ImageView referenceImage;
        private ImageView contentImage;
        private ImageView encryptedIcon;
    }

    /**
     * Wires a RightReviewHolder to the review layout; its subject and two option texts are the ones
     * bindReviewInfo fills.
     */
    private RightReviewHolder createRightReviewHolder(View view, int msgType) {
        RightReviewHolder holder = new RightReviewHolder(view, msgType);
        holder.contentView = view.findViewById(ViewIds.ref_head);
        holder.replyImage = view.findViewById(ViewIds.reply_pic);
        holder.replyName = view.findViewById(ViewIds.reply_name);
        holder.expandableText = view.findViewById(ViewIds.et_expandable_text);
        holder.avatar = view.findViewById(ViewIds.iv_icon);
        holder.receiptsText = view.findViewById(ViewIds.receipts_txt);
        holder.failedImage = view.findViewById(ViewIds.sent_failed_img);
        holder.progressImage = view.findViewById(ViewIds.sending_progress_img);
        holder.securityIcon = view.findViewById(ViewIds.security_img);
        holder.attenMsgIcon = view.findViewById(ViewIds.atten_msg_img);
        holder.reviewSubjectText = view.findViewById(ViewIds.tv_review_subject);
        holder.reviewOp1Text = view.findViewById(ViewIds.tv_review_op1);
        holder.extraText = view.findViewById(ViewIds.tv_review_op2);
        holder.timeText = view.findViewById(ViewIds.timestamp_txt);
        holder.container = view.findViewById(ViewIds.review_view);
        holder.receiptsIcon = view.findViewById(ViewIds.receipts_icon);
        view.setTag(holder);

        return holder;
    }

    /**
     * Bot chats with a custom bot, and feedback chats when this client is not the feedback master,
     * are never single chats here. An unknown bot name falls through to the generalized
     * single-message check.
     */
    private boolean isSingleMessageNotAiBot(String type, String with) {
        if ("bot".equals(type)) {
            AKBot bot = BotManager.getSingleton().getBotByName(StringUtils2.getUserNameByJid(with));
            Log.debug("MessageListAdapter", "isSingleMessageNotAiBot with is " + with + "," + bot);
            if (bot != null && bot.isCustom) {
                Log.debug("MessageListAdapter", "isSingleMessageNotAiBot false");
                return false;
            }
        } else if ("feedback".equals(type) && !AppConfigManager.getInstance().isFeedBackMaster()) {
            return false;
        }
        return ChatMessage.isGeneralizedSingleMessage(type);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindRightCard(ChatMessage message, RightCardHolder holder, User user) {
        // Sent cards also show a receipts icon, so this status update takes it as well as the
        // text.
        bindReceiptStatusWithImage(message, holder.progressImage, holder.failedImage, holder.receiptsText, holder.receiptsIcon);
        updateBadges(message, holder.iconView, holder.attenMsgIcon);
        bindUserAvatar(holder.avatarView, user, NewUnStableChatActivity.class.isInstance(context), holder);
        bindCardInfo(message, holder.articleAbstractText, holder.arrowView, holder.nameView, holder.appNameText);
        holder.timeView.setText(DateUtils.getHM(Long.parseLong(message.getTimestamp())));

        holder.receiptsIcon.setTag(message);
        holder.failedImage.setTag(message);
        holder.cardView.setTag(message);

        // In select mode the card, receipts icon and failure image are disabled instead of wired.
        if (isSelectMode()) {
            disableTouch(holder.cardView, holder.receiptsIcon, holder.failedImage);
        } else {
            // Tapping the failure image retries the send.
            if (null != onRetryClickListener) {
                holder.failedImage.setOnClickListener(onRetryClickListener);
                holder.failedImage.setOnTouchListener(onRetryClickListener);
            }
            if (null != longClickListener2) {
                holder.cardView.setOnLongClickListener(longClickListener2);
            }
            // A tap on the card opens it, and a long press goes to the shared long-click handler.
            if (null != articleClickListener2) {
                holder.cardView.setOnClickListener(articleClickListener2);
                holder.cardView.setOnTouchListener(articleClickListener2);
            }
            // The receipts icon, not the text, takes the item tap on sent cards.
            if (null != itemClickListener2) {
                holder.receiptsIcon.setOnClickListener(itemClickListener2);
                holder.receiptsIcon.setOnTouchListener(itemClickListener2);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindSentRedPacket(ChatMessage message, SentRedPacketHolder holder, User user) {
        RedPacketMessageBody body = message.getRedPacketMessageBody();
        if (body != null) {
            String packetUrl = "";
            String packetBgUrl = "";
            for (RedPackageThemeData theme : RedPacketThemes.getRedPackageThemeList()) {
                // Theme ids are matched as strings against the body's theme id; if several themes
                // match, the last one in the list wins.
                if (TextUtils.equals("" + theme.getId(), body.getThemeid())) {
                    // Opened or expired packets use the alternate theme images
                    if (
                        "aparted".equals(body.getStatus())
                            || "expried".equals(body.getStatus())
                    ) {
                        packetUrl = theme.getUrl().getX6();

                        packetBgUrl = theme.getUrl().getX7();
                    } else {
                        packetUrl = theme.getUrl().getX4();

                        packetBgUrl = theme.getUrl().getX5();
                    }
                }
            }

            // With no matching theme both URLs stay empty, so the background shows the default
            // red-packet drawable.
            GlideImageManager.getInstance().displayImage(packetUrl, DrawableRes2.ic_default_red_packet_message, holder.bgView);
            GlideImageManager.getInstance().displayImage(packetBgUrl, -1, holder.foregroundView);
            holder.packetTitleText.setText(body.getTitle());
        }

        // Receipt status and avatar are bound even when the message has no red-packet body, so the
        // row still shows its state.
        bindReceiptStatus(message, holder.progressImage, holder.failedImage, holder.receiptsText);
        bindUserAvatar(holder.avatarIcon, user, NewUnStableChatActivity.class.isInstance(context), holder);

        // The message is stored as each view's tag so the shared listeners can tell which message
        // was touched; tags are set before any listener is attached.
        holder.receiptsText.setTag(message);
        holder.failedImage.setTag(message);
        holder.actionView.setTag(message);
        holder.bgView.setTag(message);
        holder.itemView.setTag(message);

        // In select mode the row only takes selection, so message-specific touches are disabled.
        if (isSelectMode()) {
            disableTouch(holder.itemView, holder.receiptsText, holder.failedImage);
        } else {
            if (null != onRetryClickListener) {
                holder.failedImage.setOnClickListener(onRetryClickListener);
                holder.failedImage.setOnTouchListener(onRetryClickListener);
            }
            // The action view, background image and whole row all open the packet, so any tap on
            // the card reaches the same listener.
            if (null != longClickListener2) {
                holder.actionView.setOnLongClickListener(longClickListener2);
                holder.bgView.setOnLongClickListener(longClickListener2);
            }
            if (null != redPacketClickListener) {
                holder.actionView.setOnClickListener(redPacketClickListener);
                holder.actionView.setOnTouchListener(redPacketClickListener);

                holder.bgView.setOnClickListener(redPacketClickListener);
                holder.bgView.setOnTouchListener(redPacketClickListener);
                holder.itemView.setOnClickListener(redPacketClickListener);
                holder.itemView.setOnTouchListener(redPacketClickListener);
            }
            if (null != itemClickListener2) {
                holder.receiptsText.setOnClickListener(itemClickListener2);
                holder.receiptsText.setOnTouchListener(itemClickListener2);
            }
        }

        // Only messages with an attachment get the green bubble background; otherwise the
        // background is cleared.
        if (message.getAttachment() == null) {
            holder.contentLayout.setBackground(null);
        } else {
            Drawable drawable = ContextCompat.getDrawable(context, DrawableRes2.message_right_green_bg);
            holder.contentLayout.setBackground(drawable);
        }
    }

    private final int minDisplayWidth;

    /**
     * Shows or hides the quoted reply for a message and picks the click listener that matches the
     * quoted type. Every visible state is reset here because holders are reused.
     */
    private void bindReplyView(BaseMessageHolder holder, ChatMessage message) {

        MessageTouchListener mtl = null;
        // Clears any audio icon left by an earlier bind of this recycled holder; only the audio
        // branch below sets a left drawable again.
        holder.expandableText.setCompoundDrawablesRelative(null, null, null, null);

        if (message.getAttachment() != null) {
            String refUid = message.getAttachment().getRefUid();
            String refSrc = message.getAttachment().getRefSrc();
            String refBody = message.getAttachment().getRefBody();
            String refMsg = message.getAttachment().getRefMsgType();
            boolean canHide = !canShowReference(message);

            // A message counts as a reply only when refUid, refSrc and refBody are all non-empty;
            // if any one is missing, the quote area is hidden.
            if (TextUtils.isEmpty(refUid) || TextUtils.isEmpty(refSrc) || TextUtils.isEmpty(refBody)) {
                //这不是回复消息，不显示
                holder.contentView.setVisibility(View.GONE);
            } else {
                Log.i("MessageListAdapter", "this is reply msg, start show reply view. refUid is:" + refUid + "refMsgType is:" + refMsg + ",needHide:" + canHide);
                holder.contentView.setVisibility(View.VISIBLE);

                Attachment atta = null;
                // Only non-text references carry a serialized Attachment in refBody. Text bodies
                // are shown as they are, so atta stays null for them and they fall through to the
                // plain-text branch.
                if (!"text".equals(refMsg)) {
                    atta = Attachment.loads(refBody);
                }

                // A reference that may not be shown replaces every kind of preview with the
                // recalled text. The reply name below is still resolved.
                if (canHide) {
                    holder.replyImage.setVisibility(View.GONE);
                    holder.expandableText.setText(LocalizedStringUtil.getString(context, StringIds.lng_replay_quoted_recalled));
                } else if (atta != null) {//视屏或者图片类型,音频消息和文件消息需特殊处理。
                    if ("video".equals(refMsg) || "image".equals(refMsg)) {
                        Log.i("MessageListAdapter", "refMsgType is video or image, show pic.");
                        holder.replyImage.setVisibility(View.VISIBLE);
                        // When the DLP info forbids showing the source, a placeholder icon and
                        // text replace the real preview. The click listener below is still chosen
                        // from the message type.
                        if (!DLPManger.showDLPSourceByAttachment(atta.getDLPInfo())) {
                            GlideImageManager.getInstance().displayResourceImage(holder.replyImage, DrawableRes2.ic_dlp_message);
                            holder.expandableText.setText(LocalizedStringUtil.getString(context, StringIds.dlp_message));
                        } else {
                            AkeyChatUtils.loadChatMessageBitmap(message, holder.replyImage, getPlaceholderBitmap(), true, true, null);
                            if ("video".equals(refMsg)) {
                                holder.expandableText.setText(LocalizedStringUtil.getString(context, StringIds.ref_get_a_video));

                            } else if ("image".equals(refMsg)) {
                                holder.expandableText.setText(LocalizedStringUtil.getString(context, StringIds.ref_get_a_picture));
                            }
                        }

                        if ("video".equals(refMsg)) {
                            mtl = videoClickListener;
                        } else {
                            mtl = imageClickListener;
                        }
                    } else if ("audio".equals(refMsg)) {

                        holder.expandableText.setCompoundDrawablesRelative(getLeftAnimDrawable(), null, null, null);

                        holder.expandableText.setText(String.format(
                                "%s %s",
                                DateUtils.getAudioDur(atta.getAudioLength()),
                                LocalizedStringUtil.getString(context, StringIds.lng_replay_quoted_audio)
                        ));
                        holder.replyImage.setVisibility(View.GONE);
                        mtl = audioClickListener;
                    } else if ("file".equals(refMsg)//这里文件消息是复合消息类型。需特殊处理
                    ) {
                        holder.replyImage.setVisibility(View.VISIBLE);
                        if (!DLPManger.showDLPSourceByAttachment(atta.getDLPInfo())) {
                            GlideImageManager.getInstance().displayResourceImage(holder.replyImage, DrawableRes2.ic_dlp_message);
                            holder.expandableText.setText(LocalizedStringUtil.getString(context, StringIds.dlp_message));
                        } else {
                            GlideImageManager.getInstance().refreshFileIcon(message, holder.replyImage, true);
                            holder.expandableText.setText(atta.getFilename());
                        }
                        mtl = fileClickListener;
                    }

                } else {//纯文本,卡片
                    Log.i("MessageListAdapter", "refMsgType is card or nickname, not show pic.");
                    holder.replyImage.setVisibility(View.GONE);
                    if ("card".equals(refMsg)) {
                        holder.expandableText.setText(LocalizedStringUtil.getString(context, StringIds.ref_get_a_card));
                    } else if ("text".equals(refMsg)) {
                        SpannableString sps = EmotionUtil.getExpressionString(context, refBody, 40);
                        holder.expandableText.setText(sps);
                        mtl = extraClickListener;
                    } else if ("redpocket".equals(refMsg)) {
                        holder.expandableText.setText(LocalizedStringUtil.getString(context, StringIds.ref_get_red_packet));
                    }
                }

                if ("single".equals(message.getChatType())) {
                    // For single chats, a reference from the current account uses its own user
                    // record; other senders are looked up among contacts only. If no user is
                    // found, replyName is not changed.
                    String username = AppConfigManager.getInstance().getUsername();
                    Log.debug("MessageListAdapter", "devu is " + username + ",ref " + refSrc);
                    User auser = null;
                    if (username.equals(UserManager.getInstance().getUserNameByJid(refSrc))) {
                        auser = UserManager.getInstance().getUserMe();
                    } else {
                        auser = UserManager.getInstance().getUserIncontacters(refSrc);
                    }
                    if (auser != null) {
                        holder.replyName.setText(auser.getDisplayName());
                    } else {
                        Log.debug("MessageListAdapter", "devu is null," + refSrc);
                    }

                } else if ("group".equals(message.getChatType())) {
                    // Group chats dereference the group field, so it must be set before any group
                    // message is bound.
                    if (group.getMemberByJID(refSrc) != null) {
                        GroupUser agu = group.getMemberByJID(refSrc);
                        if (agu != null) {
                            holder.replyName.setText(agu.getDisplayName());
                        }
                    }
                } else if ("feedback".equals(message.getChatType())) {
                    String username = AppConfigManager.getInstance().getUsername();
                    Log.debug("MessageListAdapter", "devu is " + username + ",ref " + refSrc);
                    User auser = null;
                    if (username.equals(UserManager.getInstance().getUserNameByJid(refSrc))) {
                        auser = UserManager.getInstance().getUserMe();
                    } else {
                        // Outside the current account, only senders whose JID starts with
                        // "operator" are loaded as the feedback user. Others fall back to the
                        // nickname of the feedback session found under getFeedBackWithByJid.
                        if (refSrc.startsWith("operator")) {
                            auser = UserManager.getInstance().loadFeedBackUser();
                        }
                    }
                    String disPlayName = "";
                    if (auser != null) {
                        disPlayName = auser.getDisplayName();
                    } else {
                        String feedbackKey = UserManager.getFeedBackWithByJid(refSrc);
                        AKSessionBean akSessionBean = SessionManager.getInstance().getFeedbackSessionMap().get(feedbackKey);
                        if (akSessionBean != null && akSessionBean.getFeedbackSession() != null) {
                            disPlayName = akSessionBean.getFeedbackSession().getNickName();
                        }
                    }
                    // A resolved user sets the name even when its display name is empty. Without a
                    // user, the session nickname is used only if it is non-empty.
                    if (auser != null || !TextUtils.isEmpty(disPlayName)) {
                        holder.replyName.setText(disPlayName);
                    } else {
                        Log.debug("MessageListAdapter", "devu is null," + refSrc);
                    }

                } else {
                    // An unknown chat type clears the name, so a recycled row does not show the
                    // previous sender.
                    holder.replyName.setText(null);
                    Log.w("MessageListAdapter", "ChatTape is error!");

                }
            }
        } else {
            holder.contentView.setVisibility(View.GONE);
        }

        // In select mode, taps on the content must reach only the select layout, so its own
        // listeners are removed. The message is tagged on selectLayout for selectClickListener.
        if (isSelectMode()) {
            holder.contentView.setOnLongClickListener(null);
            holder.contentView.setLongClickable(false);
            holder.contentView.setOnClickListener(null);

            holder.selectLayout.setOnClickListener(selectClickListener);
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.selectLayout.setTag(message);
            updateSelectIcon(holder, isSelected(message));
        } else {
            holder.selectIcon.setVisibility(View.GONE);
            holder.rootLayout.setSelected(false);
            holder.selectLayout.setOnClickListener(null);
            holder.selectLayout.setClickable(false);

            if (longClickListener != null) {
                holder.contentView.setTag(message);
                holder.contentView.setOnLongClickListener(longClickListener);
            }
            // The message tag is needed only when a listener will read it. Passing a null mtl
            // still replaces any click listener left by a previous bind.
            if (mtl != null) {
                holder.contentView.setTag(message);
            }
            holder.contentView.setOnClickListener(mtl);
        }
    }

    /**
     * Returns true when either dimension is below its bound. The height bound is imageMaxHeight.
     * Example: bounds 100×200 and an image 150×150 give true, because 150 < 200. The message must
     * have an attachment.
     */
    private boolean isImageTooSmall(ChatMessage message) {
        int minWidth = minDisplayWidth;
        int minHeight = imageMaxHeight;
        Log.i("devpng", "MIN_DISPLAY_IMG_WIDTH is " + minWidth + ",MIN_DISPLAY_IMG_HEIGHT is" + minHeight + ",msg width is " + message.getAttachment().getWidth() + ",msg height is " + message.getAttachment().getHeight());
        boolean result = false;
        if (minWidth > message.getAttachment().getWidth() || minHeight > message.getAttachment().getHeight()) {
            result = true;
        }

        return result;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindRightReview(final ChatMessage message, final RightReviewHolder holder, User sender) {
        // Show the right status
        bindReceiptStatusWithImage(message, holder.referenceImage, holder.contentImage,
                holder.receiptsText, holder.receiptsIcon);
        updateBadges(message, holder.encryptedIcon, holder.attenMsgIcon);
        bindUserAvatar(holder.avatar, sender, NewUnStableChatActivity.class.isInstance(context), holder);
        bindReviewInfo(message, holder.reviewSubjectText, holder.reviewOp1Text, holder.extraText);
        // Load the parsed time
        holder.timeText.setText(DateUtils.getHM(Long.parseLong(message.getTimestamp())));
        // Attach click listeners
        // Store the message instance in view tags for later use
        holder.receiptsIcon.setTag(message);
        holder.contentImage.setTag(message);
        holder.container.setTag(message);

        // Retry for offline messages
        if (isSelectMode()) {
            disableTouch(holder.container, holder.receiptsIcon, holder.contentImage);
        } else {
            // Each MessageTouchListener is set as both click and touch listener. A null listener
            // leaves whatever the view already had.
            if (onRetryClickListener != null) {
                holder.contentImage.setOnClickListener(onRetryClickListener);
                holder.contentImage.setOnTouchListener(onRetryClickListener);
            }
            // Long click listener
            if (longClickListener2 != null) {
                holder.container.setOnLongClickListener(longClickListener2);
            }
            // 点击文本消息时间
            if (textClickListener != null) {
                holder.container.setOnClickListener(textClickListener);
                holder.container.setOnTouchListener(textClickListener);
            }
            // 发送状态
            if (itemClickListener2 != null) {
                holder.receiptsIcon.setOnClickListener(itemClickListener2);
                holder.receiptsIcon.setOnTouchListener(itemClickListener2);
            }
        }
    }

    /**
     * dim holds width at index 0 and height at index 1. A square counts as true.
     */
    private boolean isWidthAtLeastHeight(int[] dim) {
        return dim[0] >= dim[1];
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindShare(ChatMessage message, RightShareHolder holder, User user) {
        bindReceiptStatusWithImage(message, holder.referenceImage, holder.contentImage,
                holder.receiptsText, holder.receiptsIcon);
        updateBadges(message, holder.encryptedIcon, holder.attenMsgIcon);
        // Show avatar
        bindUserAvatar(holder.avatar, user, NewUnStableChatActivity.class.isInstance(context), holder);
        // Load the parsed time
        bindShareInfo(message, holder.articleTitleText, holder.articleImage, holder.articleAbstractText,
                holder.appNameText,
                holder.appLogoIcon);
        holder.timeText.setText(DateUtils.getHM(Long.parseLong(message.getTimestamp())));
        holder.receiptsIcon.setTag(message);
        holder.contentImage.setTag(message);
        holder.container.setTag(message);
        // Retry for offline messages
        if (isSelectMode()) {
            disableTouch(holder.container, holder.receiptsIcon, holder.contentImage);
        } else {
            if (onRetryClickListener != null) {
                holder.contentImage.setOnClickListener(onRetryClickListener);
                holder.contentImage.setOnTouchListener(onRetryClickListener);
            }
            // Long click listener
            if (longClickListener2 != null) {
                holder.container.setOnLongClickListener(longClickListener2);
            }
            // click event listener
            if (cardClickListener != null) {
                holder.container.setOnClickListener(cardClickListener);
                holder.container.setOnTouchListener(cardClickListener);
            }
            // 发送状态
            if (itemClickListener2 != null) {
                holder.receiptsIcon.setOnClickListener(itemClickListener2);
                holder.receiptsIcon.setOnTouchListener(itemClickListener2);
            }
        }
    }

    private void updateTipsBackground(TipHolder holder) {
        // Compares the current laid-out height with 30dp converted to pixels. Before the first
        // layout the height is 0, so the smaller background is chosen.
        if (holder.messageText.getHeight() > DensityUtils.dipToPx(context, 30.0F)) {
            holder.messageText.setBackgroundResource(DrawableRes2.bonchat_tips_bg_bigger);
        } else {
            holder.messageText.setBackgroundResource(DrawableRes2.bonchat_tips_bg);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindRightVote(final ChatMessage message, final RightVoteHolder holder, User sender) {
        // Show the right status
        bindReceiptStatusWithImage(message, holder.referenceImage, holder.contentImage,
                holder.receiptsText, holder.receiptsIcon);
        updateBadges(message, holder.encryptedIcon, holder.attenMsgIcon);
        // Show avatar
        bindUserAvatar(holder.avatar, sender, NewUnStableChatActivity.class.isInstance(context), holder);
        // Load the parsed time
        bindVoteInfo(message, holder.titleText, holder.subtitleText, holder.extraText);
        holder.timeText.setText(DateUtils.getHM(Long.parseLong(message.getTimestamp())));
        holder.receiptsIcon.setTag(message);
        holder.contentImage.setTag(message);
        holder.container.setTag(message);
        // Retry for offline messages
        if (isSelectMode()) {
            disableTouch(holder.container, holder.receiptsIcon, holder.contentImage);
        } else {
            if (onRetryClickListener != null) {
                holder.contentImage.setOnClickListener(onRetryClickListener);
                holder.contentImage.setOnTouchListener(onRetryClickListener);
            }
            // Long click listener
            if (longClickListener2 != null) {
                holder.container.setOnLongClickListener(longClickListener2);
            }
            // Content listener
            if (articleTouchListener != null) {
                holder.container.setOnClickListener(articleTouchListener);
                holder.container.setOnTouchListener(articleTouchListener);
            }
            // 发送状态
            if (itemClickListener2 != null) {
                holder.receiptsIcon.setOnClickListener(itemClickListener2);
                holder.receiptsIcon.setOnTouchListener(itemClickListener2);
            }
        }
    }

    private static void sendMessageEvent(ChatMessage chatMessage, boolean isSend, boolean isArticle, int[] wh) {
        // Posts the thumbnail download result on the event bus, carrying the message, its
        // direction, the article flag and the width/height pair.
        ThumbDownloadOverEvent dfle = new ThumbDownloadOverEvent(chatMessage, isSend, isArticle, wh, true);
        EventBusUtils.sendEvent(dfle);
    }

    /**
     * 判断start之前的文本是否以"://"结尾
     *
     * @param s     text
     * @param start text start index
     * @param end   text end index
     * @return boolean value
     */
    private static boolean isNotLinkStart(CharSequence s, int start, int end) {
        return start <= 3 || !s.toString().substring(0, start).endsWith("://");
    }

    private void updateBadges(ChatMessage msg, ImageView encryptedIcon, ImageView attenMsgIcon) {
        // A null message hides both badges instead of keeping those of a recycled row.
        if (msg == null) {
            encryptedIcon.setVisibility(View.GONE);
            attenMsgIcon.setVisibility(View.GONE);
            Log.w("MessageListAdapter", "msg is null some err happed,pls fix-br-inflate-s-a");
            return;
        }
        // Matching is exact and case-sensitive; any other value hides the badge.
        if ("encryption".equals(msg.getSecurity())) {
            encryptedIcon.setVisibility(View.VISIBLE);
        } else {
            encryptedIcon.setVisibility(View.GONE);
        }

        if ("attention".equals(msg.getmAttention())) {
            attenMsgIcon.setVisibility(View.VISIBLE);
        } else {
            attenMsgIcon.setVisibility(View.GONE);
        }

    }

    private void bindShareInfo(ChatMessage message, TextView mWebTitle, ImageView mWebReview, TextView mWebAbstract, TextView mAppName, ImageView mAppLogo) {
        Akeychat.AKWebShare webShare = message.getShareInfo();
        // Nothing is bound when the message has no share info.
        if (webShare != null) {
            //网页标题
            mWebTitle.setText(webShare.getTitle());
            mWebAbstract.setText(webShare.getDescription());
            //应用名称
            mAppName.setText(webShare.getAppName());
            //应用logo
            GlideImageManager.getInstance().displayImage(webShare.getAppSmallIcon(), ColorRes2.image_loading, mAppLogo);
            //网页预览图
            GlideImageManager.getInstance().displayImage(webShare.getWebLogoUrl(), ColorRes2.image_loading, mWebReview);
        }

    }

    private static void postEvent(SaveFileMessageEvent em, View v) {
        EventBusUtils.sendEvent(em);
    }

    private void onFileActionClick(SaveFileMessageEvent em, View v) {
        postEvent(em, v);
    }

    private void onSentFileActionClick(SaveFileMessageEvent em, View v) {
        postEvent(em, v);
    }

    private void bindArticleInfo(ChatMessage message, TextView articleTitleText, ImageView articleImage, TextView articleAbstractText) {

        ArrayList<IMMessage.ArticleMsgInfo> articlesInfo = message.getArticlesInfo();

        // Only the first article of the list is shown; a null or empty list only logs a warning.
        if (articlesInfo != null && articlesInfo.size() >= 1) {
            IMMessage.ArticleMsgInfo ami = articlesInfo.get(0);
            if (ami != null) {
                String articleTitle = ami.articleTitle;
                if (!StringUtils2.isEmptyString(articleTitle)) {
                    articleTitleText.setText(articleTitle);
                    Paint paint = articleTitleText.getPaint();
                    Rect bounds = new Rect();
                    articleTitleText.getLayoutParams();
                    paint.getTextBounds(articleTitle, 0, articleTitle.length(), bounds);
                } else {
                    // Empty titles set "" so text from a recycled row does not remain.
                    articleTitleText.setText("");
                }
                GlideImageManager.getInstance().displayImage(ami.articleImgKey, ColorRes2.image_loading, articleImage);
                String articleAbstract = ami.articleAbstract;
                if (!StringUtils2.isEmptyString(articleAbstract)) {
                    articleAbstractText.setText(articleAbstract);
                    Paint paint = articleAbstractText.getPaint();
                    Rect bounds = new Rect();
                    articleAbstractText.getLayoutParams();
                    paint.getTextBounds(articleAbstract, 0, articleAbstract.length(), bounds);
                } else {
                    // Empty abstracts set "" for the same reason as the title.
                    articleAbstractText.setText("");
                }
            }

        } else {
            Log.w("MessageListAdapter", "illegal article msg");
        }
    }

    /**
     * The row position is stored on the view under ViewIds.message_position so the shared
     * clickListener can tell which message was tapped. clickListener must be set before this is
     * called.
     */
    private void translateMessage(int position, View v){
        Log.i("MessageListAdapter", "translateSingleMsg");
        v.setTag(ViewIds.message_position, position);
        clickListener.onClick(v);
    }

    /**
     * Returns false regardless of what the listener returns, so the long press is not reported as
     * consumed. longClickListener2 must be non-null.
     */
    private boolean onMessageLongClick(int position, View v){
        v.setTag(ViewIds.message_position, position);
        longClickListener2.onLongClick(v);
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindArticle(final ChatMessage message, final RightArticleHolder holder, User sender) {
        // Show the right status
        bindReceiptStatusWithImage(message, holder.referenceImage, holder.contentImage,
                holder.receiptsText, holder.receiptsIcon);
        updateBadges(message, holder.encryptedIcon, holder.attenMsgIcon);
        // Show avatar
        bindUserAvatar(holder.avatar, sender, NewUnStableChatActivity.class.isInstance(context), holder);
        // Load the parsed time
        bindArticleInfo(message, holder.articleTitle, holder.articleImage, holder.articleAbstract);
        holder.timeText.setText(DateUtils.getHM(Long.parseLong(message.getTimestamp())));
        holder.receiptsIcon.setTag(message);
        holder.contentImage.setTag(message);
        holder.container.setTag(message);
        // Retry for offline messages
        if (isSelectMode()) {
            disableTouch(holder.container, holder.receiptsIcon, holder.contentImage);
        } else {
            if (onRetryClickListener != null) {
                holder.contentImage.setOnClickListener(onRetryClickListener);
                holder.contentImage.setOnTouchListener(onRetryClickListener);
            }
            // Long click listener
            if (longClickListener2 != null) {
                holder.container.setOnLongClickListener(longClickListener2);
            }
            // Content listener
            if (articleClickListener != null) {
                holder.container.setOnClickListener(articleClickListener);
                holder.container.setOnTouchListener(articleClickListener);
            }
            // 发送状态
            if (itemClickListener2 != null) {
                holder.receiptsIcon.setOnClickListener(itemClickListener2);
                holder.receiptsIcon.setOnTouchListener(itemClickListener2);
            }
        }
    }

    private Set<String> pendingIds=new HashSet<>();

    class ReceivedAudioHolder  extends BaseMessageHolder{
        private RelativeLayout audioLayout;
        private TextView nicknameText;
        private ImageView iconView;
        private TextView audioButton;
        private ImageView securityIcon;
        private TextView timeText;
        private ImageView attenImage;
        private ImageView unreadImage;
        public ReceivedAudioHolder(View itemView, int layoutId) {
            super(itemView, layoutId);
        }
    }
    class HistoryHintHolder extends MessageViewHolder {

        private TextView hintText;
        private View hintItemView;
        private HistoryHintHolder(View itemView, int layoutId) {
            super(itemView, layoutId);
        }
    }
    class ReceivedCallHolder extends  BaseMessageHolder{
        View selectContainer;
        //语音视频通话消息
        private ImageView avatarView,callButton,securityIcon,unreadHintIcon;
        private TextView nicknameText,timeText,callText;
        private View callLayout;
        public ReceivedCallHolder(View itemView, int layoutId) {
            super(itemView, layoutId);
            selectContainer = selectIcon; // shown in select mode
        }
    }
    class ReceivedBurnHolder extends  MessageViewHolder{
        ImageView burnIcon;
        View selectClickView;
        View selectContainer;
        //昵称
        private TextView nicknameText;
        //头像
        private ImageView avatarView;
        //阅后即焚图标
        private ImageView attenIcon;
        //安全图标
        private ImageView securityIcon;
        //时间
        private TextView timeText;
        //提醒图标
        private ImageView attenIcon2;
        //阅后即焚标题
        private TextView burnTitleText;
        //阅后即焚布局
        private LinearLayout burnLayout;
        public ReceivedBurnHolder(View itemView, int layoutId) {
            super(itemView, layoutId);
            // in select mode the row takes the taps and shows its checkbox
            selectClickView = rootLayout;
            selectContainer = selectIcon;
        }

        private ImageView attentionIcon;
    }

    /**
     * Shows send progress, failure, or a text receipt for one message. The progress image must
     * hold an AnimationDrawable, or the casts below throw.
     */
    private void bindReceiptStatus(ChatMessage message, ImageView progressImage, ImageView failedImage, TextView receiptText) {
        // On a null message only progress and failure are hidden. The receipt text keeps whatever
        // the recycled view last showed.
        if (message == null) {
            progressImage.setVisibility(View.GONE);
            failedImage.setVisibility(View.GONE);
            Log.w("MessageListAdapter", "msg is null some err happed,pls fix-br-inflate-m-v-c");
            return;
        }
        // The status must not be null, since "error" and "inprogress" are compared on it directly.
        if (message.getStatus().equals("error")) {
            ((AnimationDrawable) progressImage.getDrawable()).stop();
            progressImage.setVisibility(View.GONE);
            failedImage.setVisibility(View.VISIBLE);
            receiptText.setVisibility(View.GONE);
        } else if (message.getStatus().equals("inprogress")) {
            progressImage.setVisibility(View.VISIBLE);
            failedImage.setVisibility(View.GONE);
            receiptText.setVisibility(View.GONE);
            AnimationDrawable drawable = (AnimationDrawable) progressImage.getDrawable();
            // Checking isRunning means rebinding the same in-progress row leaves its running
            // animation alone.
            if (!drawable.isRunning()) {
                drawable.start();
            }
        } else {
            ((AnimationDrawable) progressImage.getDrawable()).stop();
            progressImage.setVisibility(View.GONE);
            failedImage.setVisibility(View.GONE);
            // Single-chat receipts need the privacy display switch on. Group receipts are
            // considered only when the single-chat check fails.
            if (AppConfigManager.getInstance().getPrivacyShowSwitch() && isSingleMessageNotAiBot(chatType, message.getWith())) {
                //单聊回执
                receiptText.setVisibility(View.VISIBLE);
                // A local "on_destroy" status takes precedence over every read status. The
                // exception is a read status that is already "remote_destory_status", which shows
                // its own text below.
                if ("on_destroy".equals(message.getStatus()) && !"remote_destory_status".equals(message.getReadStatus())) {
                    receiptText.setText(LocalizedStringUtil.getString(context, StringIds.on_remote_destroy));
                } else if ("peer_received".equals(message.getReadStatus())) {
                    // For a private unstable chat the text is not set here, so the view keeps its
                    // previous string.
                    if (!"unstable".equals(message.getChatType()) || !message.ispPrivacy()) {
                        receiptText.setText(LocalizedStringUtil.getString(context, StringIds.recv_receipts));
                    }
                } else if ("peer_read".equals(message.getReadStatus())) {
                    receiptText.setText(LocalizedStringUtil.getString(context, StringIds.read_receipts));
                } else if ("peer_destroyed".equals(message.getReadStatus())) {
                    receiptText.setText(LocalizedStringUtil.getString(context, StringIds.destroy_receipts));
                } else if ("remote_destory_status".equals(message.getReadStatus())) {
                    receiptText.setText(LocalizedStringUtil.getString(context, StringIds.remote_destroy_status));
                } else {
                    receiptText.setText(LocalizedStringUtil.getString(context, StringIds.sent_receipts));
                }
            } else if (ChatPageUtils.isShowGroupReceipt(chatType, message.getWith())) {
                //群聊回执
                receiptText.setVisibility(View.VISIBLE);
                // In groups, "on_destroy" is checked before any read status, so a destroyed
                // message never shows a read count.
                if ("on_destroy".equals(message.getStatus())) {
                    if ("someone_remote_destroyed".equals(message.getReadStatus())) {
                        receiptText.setText(LocalizedStringUtil.getString(context, StringIds.someone_destroy));
                    } else if ("all_remote_destroyed".equals(message.getReadStatus())) {
                        receiptText.setText(LocalizedStringUtil.getString(context, StringIds.all_destroy));
                    } else {
                        receiptText.setText(LocalizedStringUtil.getString(context, StringIds.all_undestroy));
                    }
                } else if ("read".equals(message.getReadStatus())) {
                    receiptText.setText(LocalizedStringUtil.getString(context, StringIds.all_unread));
                } else if ("unread".equals(message.getReadStatus())) {
                    receiptText.setText(LocalizedStringUtil.getString(context, StringIds.all_unread));
                } else if ("someone_read".equals(message.getReadStatus())) {
                    receiptText.setText(LocalizedStringUtil.getString(context, StringIds.someone_read));
                } else if ("all_read".equals(message.getReadStatus())) {
                    receiptText.setText(LocalizedStringUtil.getString(context, StringIds.all_read));
                } else {
                    receiptText.setText(LocalizedStringUtil.getString(context, StringIds.someone_read));
                }
                // Only group receipts carry the message as a tag on the receipt view.
                receiptText.setTag(message);
            } else {
                // If neither receipt kind applies, the receipt text is hidden.
                receiptText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same progress and failure handling as bindReceiptStatus. The settled state is passed to
     * showReceiptStatus, which also gets the receipt image.
     */
    private void bindReceiptStatusWithImage(ChatMessage message, ImageView progressImage, ImageView failedImage, TextView receiptText, ImageView receiptImage) {
        if (message == null) {
            progressImage.setVisibility(View.GONE);
            failedImage.setVisibility(View.GONE);
            Log.w("MessageListAdapter", "msg is null some err happed,pls fix-br-inflate-m-v-c");
            return;
        }
        if (message.getStatus().equals("error")) {
            ((AnimationDrawable) progressImage.getDrawable()).stop();
            progressImage.setVisibility(View.GONE);
            failedImage.setVisibility(View.VISIBLE);
            receiptImage.setVisibility(View.GONE);
        } else if (message.getStatus().equals("inprogress")) {
            progressImage.setVisibility(View.VISIBLE);
            failedImage.setVisibility(View.GONE);
            receiptImage.setVisibility(View.GONE);
            AnimationDrawable drawable = (AnimationDrawable) progressImage.getDrawable();
            if (!drawable.isRunning()) {
                drawable.start();
            }
        } else {
            ((AnimationDrawable) progressImage.getDrawable()).stop();
            progressImage.setVisibility(View.GONE);
            failedImage.setVisibility(View.GONE);
            bindReceiptStatusWithSender(receiptText, receiptImage, message, false);
        }
    }

    /**
     * Falls back to a default avatar when the card has no avatar URL. A single-user card looks up
     * the user. An unknown user shows the male default, and a gender other than "Female" or "Male"
     * shows the generic avatar.
     */
    private void bindCardAvatar(IMMessage.CardInfo info, ImageView avatarView) {
        if (avatarView != null && info != null) {
            if (StringUtils2.isEmptyString(info.avatarUrl)) {
                //没有头像地址时使用默认头像
                if ("single".equals(info.cardType)) {
                    User user = UserManager.getInstance().getUserInfoByName(info.name, false, false);
                    if (user == null) {
                        avatarView.setImageResource(DrawableRes2.ic_default_male);
                    } else if ("Female".equals(user.getGender())) {
                        avatarView.setImageResource(DrawableRes2.ic_default_female);
                    } else if ("Male".equals(user.getGender())) {
                        avatarView.setImageResource(DrawableRes2.ic_default_male);
                    } else {
                        avatarView.setImageResource(DrawableRes2.ic_user_avatar);
                    }
                    return;
                }
                if ("group".equals(info.cardType)) {
                    avatarView.setImageResource(DrawableRes2.ic_default_group);
                } else {
                    // Channel and bot cards return after setting their default, so no remote load
                    // follows.
                    if ("channel".equals(info.cardType)) {
                        avatarView.setImageResource(DrawableRes2.ic_default_channel);
                        return;
                    }
                    if ("bot".equals(info.cardType)) {
                        avatarView.setImageResource(DrawableRes2.ic_default_bot);
                        return;
                    }
                }
            }
            GlideImageManager.getInstance().displayAvatar(info.cardType, info.avatarUrl, avatarView, info.name);
            return;
        }
        // Reached only when the view or the card info is null.
        Log.w("MessageListAdapter", "some var is null set card avatarUrl failed,card:" + info);
    }

    private void bindVoteInfo(ChatMessage message, TextView subjectText, TextView firstOptionText, TextView secondOptionText) {
        Akeychat.MucVoteMessageInfo info = message.getmVoteInfo();
        if (info != null) {
            // At most the first two options are shown. With fewer options, the unused option views
            // keep their earlier text.
            int optionListCount = info.getOptionListCount();
            if (optionListCount > 0) {
                firstOptionText.setText(info.getOptionList(0));
            }
            if (optionListCount > 1) {
                secondOptionText.setText(info.getOptionList(1));
            }
            subjectText.setText(info.getSubject());
            float measureText = subjectText.getPaint().measureText(info.getSubject());
            float dimension;
            int dip2px;
            // Both directions subtract the same 90dp; only the body-width resource differs.
            if ("recv_message".equals(message.getDir())) {
                dimension = context.getResources().getDimension(DimenRes.recv_review_vote_body_width);
                dip2px = ValueConverter.dip2px(90.0F);
            } else {
                dimension = context.getResources().getDimension(DimenRes.send_review_vote_body_width);
                dip2px = ValueConverter.dip2px(90.0F);
            }
            //主题占的行数越多，显示的选项越少
            int lineCount = (int) Math.ceil((measureText + 0.5F) / (dimension - dip2px));
            if (lineCount <= 1) {
                firstOptionText.setVisibility(View.VISIBLE);
                secondOptionText.setVisibility(View.VISIBLE);
            } else if (lineCount <= 2) {
                firstOptionText.setVisibility(View.VISIBLE);
                secondOptionText.setVisibility(View.GONE);
            } else {
                firstOptionText.setVisibility(View.GONE);
                secondOptionText.setVisibility(View.GONE);
            }
        }
    }

    private void bindRedPacket(ChatMessage message, ReceiveRedPacketHolder holder, String coverUrl, String themeUrl, User user, RedPacketMessageBody body,
            List<RedPackageThemeData> themes) {
        // The loop does not stop at the first match, so if several themes share the id, the last
        // one wins. The theme id is a number compared as text against the body's string id.
        for (RedPackageThemeData theme : themes) {
            if (TextUtils.equals("" + theme.getId(), body.getThemeid())) {
                //已拆开或已过期的红包使用另一组主题图
                if (!"aparted".equals(body.getStatus()) && !"expried".equals(body.getStatus())) {
                    coverUrl = theme.getUrl().getX4();
                    themeUrl = theme.getUrl().getX5();
                    continue;
                }
                coverUrl = theme.getUrl().getX6();
                themeUrl = theme.getUrl().getX7();
            }
        }
        GlideImageManager.getInstance().displayImage(coverUrl, DrawableRes2.ic_default_red_packet_message, holder.coverImage);
        GlideImageManager.getInstance().displayImage(themeUrl, -1, holder.themeImage);
        // The third argument is true only when the context is ChatActivity or
        // NewUnStableChatActivity.
        bindUserAvatar(holder.avatarView, user, NewUnStableChatActivity.class.isInstance(context) || ChatActivity.class.isInstance(context), holder);
        // The message is tagged on the cover, the card and the whole row, so whichever of them
        // gets the event can read it back.
        holder.coverImage.setTag(message);
        holder.cardView.setTag(message);
        holder.itemView.setTag(message);
        // Listeners are attached only outside select mode, and each one only when it has been set.
        if (isSelectMode()) {
            disableClicks(holder.itemView, holder.avatarView);
        } else {
            if (longClickListener2 != null) {
                holder.cardView.setOnLongClickListener(longClickListener2);
                holder.coverImage.setOnLongClickListener(longClickListener2);
            }
            if (redPacketClickListener != null) {
                // The same listener serves as both click and touch listener on the card, the cover
                // and the row, so a tap anywhere on the packet reaches it.
                holder.cardView.setOnClickListener(redPacketClickListener);
                holder.cardView.setOnTouchListener(redPacketClickListener);
                holder.coverImage.setOnClickListener(redPacketClickListener);
                holder.coverImage.setOnTouchListener(redPacketClickListener);
                holder.itemView.setOnClickListener(redPacketClickListener);
                holder.itemView.setOnTouchListener(redPacketClickListener);
            }
            if (avatarLongClickListener != null) {
                holder.avatarView.setOnLongClickListener(avatarLongClickListener);
            }
        }
        // The bubble background is set in both branches because holders are recycled. Without the
        // explicit null, a reused row would keep the white background.
        if (message.getAttachment() == null) {
            holder.bubbleLayout.setBackground(null);
        } else {
            Drawable drawable = ContextCompat.getDrawable(context, DrawableRes2.message_left_white_bg);
            holder.bubbleLayout.setBackground(drawable);
        }
    }

    private HistoryHintHolder createHistoryHintHolder(View view, int layoutId) {
        HistoryHintHolder holder = new HistoryHintHolder(view, layoutId);
        holder.hintText = (TextView) view.findViewById(ViewIds.history_msg_hint);
        holder.hintItemView = view.findViewById(ViewIds.item_view);
        // The holder is stored as the view's tag so it can be fetched back from the view.
        view.setTag(holder);
        return holder;
    }

    /**
     * Matches by substring, and the first match wins, so a URL containing both "sina" and "weixin"
     * is labelled as Sina. The URL must not be null. An unknown source yields an empty label.
     */
    private String getShareSourceName(String url) {
        if (url.contains("sina")) {
            return LocalizedStringUtil.getString(context, StringIds.xinlang);
        }
        if (url.contains("weixin")) {
            return LocalizedStringUtil.getString(context, StringIds.weixin);
        }
        if (url.contains("github.com")) {
            return LocalizedStringUtil.getString(context, StringIds.github);
        }
        return CommonStrings.getEmptyString();
    }

    /**
     * Maps a list item to a RecyclerView view type. Each layout kind needs its own number, because
     * RecyclerView only reuses a holder for items of the same view type. Sent content uses 32–52,
     * received content uses 16–31 plus 50 and 51, and rows that are not messages use 1, 4, 5, 38
     * and 53.
     */
    private int getItemViewTypeOf(ChatMessageItem departmentItem) {
        int itemViewType = 0;
        String itemType = departmentItem.getType();
        if ("time".equals(itemType)) {

            itemViewType = VIEW_TYPE_TIMESTAMP;
        } else if ("unread_tips".equals(itemType)) {
            itemViewType = VIEW_TYPE_UNREAD_TIP;
        } else if ("screenshot".equals(itemType)) {
            // just screen shot
            itemViewType = 4;
        } else if ("tips".equals(itemType)) {

            itemViewType = VIEW_TYPE_TIP;
        }
        else if("history_msg_hint".equals(itemType)){
            itemViewType = VIEW_TYPE_HINT;
        }

        else {
            boolean bIsChannelMessage = false;
            if("articles".equals(itemType)) {
                bIsChannelMessage = true;
            }else if ("tips_redpocket".equals(itemType)){
                // A red-packet tip reuses the plain tip type 5. It returns before the cast below,
                // so its value need not be a ChatMessage.
                return VIEW_TYPE_TIP;
            }
            // Every item type not handled above must carry a ChatMessage as its value, or this
            // cast throws.
            ChatMessage item = (ChatMessage)departmentItem.getValue();
            // "articles" gets the channel layouts (6 or 7) only in channel or bot chats. In any
            // other chat it falls through to the direction branches and becomes 44 or 28.
            if (bIsChannelMessage && ("channel".equals(item.getChatType()) || "bot".equals(item.getChatType()))) {
                if (item.isMultipleArticleMsg()) {
                    itemViewType = VIEW_TYPE_CHANNEL_MULTI_ARTICLE;//频道(群发)消息
                } else {
                    itemViewType = VIEW_TYPE_CHANNEL_SINGLE_ARTICLE;//频道(单篇)消息
                }
            } else if (("send_message").equals(item.getDir())) {
                // The burn-after-read check comes before the content type, so a sent burn message
                // gets 37 whatever its type, image or file included.
                if ("burn_after_read".equals(item.getDestroy()) ) {
                    return VIEW_TYPE_MESSAGE_SENT_BURN;
                }

                 Log.debug("查询","1 "+itemType);
                if ("text".equals(itemType)) {
                    StringUtils2.ifWebAddress(((ChatMessage) departmentItem.getValue()).getContent());
                    itemViewType = VIEW_TYPE_MESSAGE_SENT_TEXT;
                }
                else if ("mimo_text".equals(itemType)) {
                    itemViewType = VIEW_TYPE_MESSAGE_SENT_TEXT;
                }
                else if ("image".equals(itemType)) {
                    return VIEW_TYPE_MESSAGE_SENT_IMAGE;

                } else if ("audio".equals(itemType)) {

                    itemViewType = VIEW_TYPE_MESSAGE_SENT_AUDIO;
                } else if ("video".equals(itemType)) {
                    return VIEW_TYPE_MESSAGE_SENT_VIDEO;
                }
                else if ("file".equals(itemType)) {
                    return VIEW_TYPE_MESSAGE_SENT_FILE;
                } else if ("card".equals(itemType)) {
                    itemViewType = VIEW_TYPE_MESSAGE_SENT_CARD;
                }
                else if ("muc_vote".equals(itemType)) {
                    itemViewType = VIEW_TYPE_VOTE_SEND;
                }
                else if ("call".equals(itemType) || "sip_call".equals(itemType)
                        || "ak_call".equals(itemType) || "ak_mcu_call".equals(itemType) || "voip_call".equals(itemType) ) {
                    itemViewType = VIEW_TYPE_MESSAGE_SENT_CALL;
                }else if("muc_review".equals(itemType)){
                    itemViewType = VIEW_TYPE_MESSAGE_SENT_REVIEW;
                }
                else if ("articles".equals(itemType)) {
                    itemViewType = VIEW_TYPE_MESSAGE_SENT_SINGLE_ARTICLE;
                }
                else if("webpage".equals(itemType)){
                    itemViewType = VIEW_TYPE_MESSAGE_SENT_SHARE_WEB;
                }else if ("redpocket".equals(itemType)) {

                    itemViewType = VIEW_TYPE_MESSAGE_SENT_RED_PACKET;
                }
                else if("sign_in".equals(itemType)){
                    itemViewType = VIEW_TYPE_SIGN_SEND;
                }
                else {
                    // Any sent content type not listed falls back to 47. The received fallback
                    // below is 31.
                    itemViewType = VIEW_TYPE_MESSAGE_SENT_UNKNOWN;
                }
            } else {
                item = (ChatMessage)departmentItem.getValue();
                // Received burn-after-read messages are handled before the content type. They get
                // base type 21 for any content, passed through resolveMaxLength.
                if ("burn_after_read".equals(item.getDestroy())) {
                    return resolveMaxLength(VIEW_TYPE_MESSAGE_RECEIVED_BURN, item);
                }

                if ("text".equals(itemType)) {
                    StringUtils2.ifWebAddress(((ChatMessage) departmentItem.getValue()).getContent());
                    itemViewType = VIEW_TYPE_MESSAGE_RECEIVED_TEXT;
                } else if ("mimo_text".equals(itemType)) {
                    itemViewType = VIEW_TYPE_MESSAGE_RECEIVED_TEXT;
                } else if ("image".equals(itemType)) {
                    // Image, video and file on the receiving side return their base type (17, 19,
                    // 20) through resolveMaxLength instead of assigning it directly.
                    return resolveMaxLength(VIEW_TYPE_MESSAGE_RECEIVED_IMAGE, item);
                } else if ("audio".equals(itemType)) {

                    itemViewType = VIEW_TYPE_MESSAGE_RECEIVED_AUDIO;
                } else if ("video".equals(itemType)) {
                    return resolveMaxLength(VIEW_TYPE_MESSAGE_RECEIVED_VIDEO, item);
                } else if ("file".equals(itemType)) {
                    return resolveMaxLength(VIEW_TYPE_MESSAGE_RECEIVED_FILE, item);
                } else if ("card".equals(itemType)) {
                    itemViewType = VIEW_TYPE_MESSAGE_RECEIVED_CARD;
                }  else if ("call".equals(itemType) || "sip_call".equals(itemType)
                        || "ak_call".equals(itemType) || "ak_mcu_call".equals(itemType) || "voip_call".equals(itemType)) {
                    itemViewType = VIEW_TYPE_MESSAGE_RECEIVED_CALL;
                }else if("muc_vote".equals(itemType)){
                    itemViewType = VIEW_TYPE_VOTE;
                } else if ("muc_review".equals(itemType)) {
                    itemViewType = VIEW_TYPE_MESSAGE_RECEIVED_REVIEW;
                } else if ("articles".equals(itemType)) {
                    itemViewType = VIEW_TYPE_MESSAGE_RECEIVED_SINGLE_ARTICLE;
                } else if("webpage".equals(itemType)){
                    itemViewType = VIEW_TYPE_MESSAGE_RECEIVED_SHARE_WEB;
                } else if ("redpocket".equals(itemType)) {
                    itemViewType = VIEW_TYPE_MESSAGE_RECEIVED_RED_PACKET;

                } else if("sign_in".equals(itemType)){
                    itemViewType = VIEW_TYPE_SIGN;
                }
                else {
                    itemViewType = VIEW_TYPE_MESSAGE_RECEIVED_UNKNOWN;
                }

            }
        }

        return itemViewType;
    }

    private ReceivedAudioHolder createReceivedAudioHolder(View view, int layoutId) {
        ReceivedAudioHolder holder = new ReceivedAudioHolder(view, layoutId);
        holder.contentView = view.findViewById(ViewIds.ref_head);
        holder.replyImage = (ImageView) view.findViewById(ViewIds.reply_pic);
        holder.replyName = (TextView) view.findViewById(ViewIds.reply_name);
        holder.expandableText = (TextView) view.findViewById(ViewIds.et_expandable_text);
        holder.audioLayout = (RelativeLayout) view.findViewById(ViewIds.rl_left_audio);
        holder.nicknameText = (TextView) view.findViewById(ViewIds.msg_nickname_audio);
        holder.iconView = (ImageView) view.findViewById(ViewIds.iv_icon);
        holder.audioButton = (TextView) view.findViewById(ViewIds.btn_left_audio);
        holder.securityIcon = (ImageView) view.findViewById(ViewIds.security_img);
        holder.timeText = (TextView) view.findViewById(ViewIds.btn_left_time);
        holder.attenImage = (ImageView) view.findViewById(ViewIds.atten_msg_img);
        holder.unreadImage = (ImageView) view.findViewById(ViewIds.unread_msg_img);
        view.setTag(holder);
        return holder;
    }

    /**
     * A message without an attachment can always show its reference. Membership in the manager's
     * hide set overrides the attachment's own flag.
     */
    private boolean canShowReference(ChatMessage message) {
        if (message.getAttachment() == null) {
            return true;
        }
        String uniqueId = message.getUniqueId();
        if (MessageManager.getInstance().getNeedHideRefSet().contains(uniqueId)) {
            return false;
        }
        return message.getAttachment().isRefCanShow();
    }

    private ReceivedBurnHolder createReceivedBurnHolder(View view, int layoutId) {
        ReceivedBurnHolder holder = new ReceivedBurnHolder(view, layoutId);
        holder.nicknameText = (TextView) view.findViewById(ViewIds.msg_nickname_burn);
        holder.avatarView = (ImageView) view.findViewById(ViewIds.iv_icon);
        holder.attenIcon = (ImageView) view.findViewById(ViewIds.btn_left_burn);
        holder.burnTitleText = (TextView) view.findViewById(ViewIds.left_burn_title);
        holder.burnLayout = (LinearLayout) view.findViewById(ViewIds.new_burn_left_view);
        holder.securityIcon = (ImageView) view.findViewById(ViewIds.security_img);
        holder.timeText = (TextView) view.findViewById(ViewIds.btn_left_time);
        holder.attenIcon2 = (ImageView) view.findViewById(ViewIds.atten_msg_img);
        // the binder reads them as the burn icon and the attention icon
        holder.burnIcon = holder.attenIcon;
        holder.attentionIcon = holder.attenIcon2;
        view.setTag(holder);
        return holder;
    }

    /**
     * The playing drawable must be an AnimationDrawable with bounds already set.
     * setCompoundDrawables does not measure drawables, so one without bounds would draw nothing.
     */
    private void updateAudioAnimation(boolean isPlaying, ReceivedAudioHolder holder) {
        if (isPlaying) {
            Drawable drawable = getAudioPlayingDrawable();
            holder.audioButton.setCompoundDrawables(drawable, null, null, null);
            ((AnimationDrawable) drawable).start();
        } else {
            holder.audioButton.setCompoundDrawables(getLeftAnimDrawable(), null, null, null);
        }
    }

    /**
     * The quote-header fields inherited from BaseMessageHolder are not looked up here, so they
     * stay null for call records.
     */
    private ReceivedCallHolder createReceivedCallHolder(View view, int layoutId) {
        ReceivedCallHolder holder = new ReceivedCallHolder(view, layoutId);
        holder.avatarView = (ImageView) view.findViewById(ViewIds.iv_icon);
        holder.nicknameText = (TextView) view.findViewById(ViewIds.msg_nickname_txt);
        holder.callButton = (ImageView) view.findViewById(ViewIds.btn_left_call);
        holder.callText = (TextView) view.findViewById(ViewIds.txt_left_call);
        holder.securityIcon = (ImageView) view.findViewById(ViewIds.security_img);
        holder.timeText = (TextView) view.findViewById(ViewIds.left_time);
        holder.unreadHintIcon = (ImageView) view.findViewById(ViewIds.unreadHintIV);
        holder.callLayout = view.findViewById(ViewIds.left_call_view);
        view.setTag(holder);
        return holder;
    }

    /**
     * Same as updateAudioAnimation, but for the audio icon in the quoted-message header.
     */
    private void updateQuotedAudioAnimation(boolean isPlaying, BaseMessageHolder holder) {
        if (isPlaying) {
            Drawable drawable = getAudioPlayingDrawable();
            holder.expandableText.setCompoundDrawables(drawable, null, null, null);
            ((AnimationDrawable) drawable).start();
        } else {
            holder.expandableText.setCompoundDrawables(getLeftAnimDrawable(), null, null, null);
        }
    }

    private SparseArray<String> dlpTexts;
    private SparseArray<String> collectProhibitedIds;
    private SparseArray<String> deleteProhibitedIds;
    private SparseArray<String> nickTexts;
    /**
     * Linkify keeps a match only when this filter returns true.
     */
    Linkify.MatchFilter linkMatchFilter = (sequence, start, end) -> isNotLinkStart(sequence, start, end);

    private void updateVoiceIcon(boolean select, RightAudioHolder curIm) {
        // setCompoundDrawables draws each drawable with the bounds it already has, so bounds must
        // be set before it is passed in.
        if (select) {
            Drawable right = getRightAnimDrawable();
            curIm.audioText.setCompoundDrawables(null, null, right, null);
            // The cast throws ClassCastException unless this drawable is an AnimationDrawable.
            AnimationDrawable rightAnimation = (AnimationDrawable) right;
            rightAnimation.start();
        } else {
            Drawable right = loadAudioPlayDrawable();
            curIm.audioText.setCompoundDrawables(null, null, right, null);
        }
    }

    private void setMode(int mode) {
        currentMode.setMode(mode);
        // A full rebind is used because every row may change its look when the mode switches.
        notifyDataSetChanged();
    }

    /**
     * Returns null when the host activity is not a BaseChatActivity, so callers must handle null.
     */
    private TranslateConfigData getTranslateConfig() {
        Activity activity = host.getActivity();
        if (activity instanceof BaseChatActivity) {
            return ((BaseChatActivity) activity).getTranslateConfigData();
        }
        return null;
    }

    private ReceivedTextHolder createReceivedDlpHolder(View view, int viewType) {
        ReceivedTextHolder curHolder = new ReceivedTextHolder(view, viewType);
        curHolder.contentView = view.findViewById(ViewIds.ref_head);
        curHolder.replyImage = (ImageView) view.findViewById(ViewIds.reply_pic);
        curHolder.replyName = (TextView) view.findViewById(ViewIds.reply_name);
        curHolder.expandableText = (TextView) view.findViewById(ViewIds.et_expandable_text);
        curHolder.bubbleLayout = (TextView) view.findViewById(ViewIds.msg_nickname_burn);
        curHolder.groupIcon = (ImageView) view.findViewById(ViewIds.iv_icon);
        curHolder.burnButton = (ImageView) view.findViewById(ViewIds.btn_left_burn);
        curHolder.burnTitleText = (TextView) view.findViewById(ViewIds.left_burn_title);
        curHolder.burnLayout = (RelativeLayout) view.findViewById(ViewIds.new_burn_left_view);
        curHolder.securityIcon = (ImageView) view.findViewById(ViewIds.security_img);
        curHolder.timeText = (TextView) view.findViewById(ViewIds.btn_left_time);
        curHolder.attenMsgIcon = (ImageView) view.findViewById(ViewIds.atten_msg_img);
        // bindReceivedMsgDLP reads them as the attention icon and the content layout
        curHolder.attentionIcon = curHolder.attenMsgIcon;
        curHolder.contentLayout = curHolder.burnLayout;
        // The holder is also stored as the view's tag so that code holding only the view can reach
        // it. Each cast must match the widget type in the inflated layout, or it throws
        // ClassCastException.
        view.setTag(curHolder);
        return curHolder;
    }

    // shows the views that belong to the given download status of a file message
    private void updateDownloadState(ProgressBar progressBar, View loadingParent, View stateLayout, View optLayout, View failImg,
                        TextView stateTxt, String status, DownloadInfo downloadInfo,
                        ImageView imgFileIcon, boolean isDecrypText, View leftSecurityImg) {
        // Every state starts from red state text. Branches that do not set the text keep what the
        // previous binding left.
        stateTxt.setTextColor(ContextCompat.getColor(context, ColorRes2.red));
        // Status matching is exact and case-sensitive. A null status falls through to the last
        // branch.
        if ("download".equals(status)) {
            Log.i("MessageListAdapter","set download");
            progressBar.setProgress(0);
            loadingParent.setVisibility(View.GONE);
            stateLayout.setVisibility(View.VISIBLE);
            optLayout.setVisibility(View.VISIBLE);
            failImg.setVisibility(View.GONE);
            // imgFileIcon may be null, and only this branch hides it. leftSecurityImg is touched
            // only when isDecrypText is true, so it may be null otherwise.
            if (imgFileIcon!=null)imgFileIcon.setVisibility(View.GONE);
            if (isDecrypText) leftSecurityImg.setVisibility(View.GONE);
        } else if ("undownload".equals(status)) {
            Log.i("MessageListAdapter","set un-download");
            progressBar.setProgress(0);
            loadingParent.setVisibility(View.GONE);
            stateLayout.setVisibility(View.VISIBLE);
            optLayout.setVisibility(View.GONE);
            failImg.setVisibility(View.VISIBLE);
            if (isDecrypText) leftSecurityImg.setVisibility(View.VISIBLE);
        } else if ("file_decryping".equals(status)){
            Log.i("MessageListAdapter","set dec-file");
            progressBar.setProgress(0);
            loadingParent.setVisibility(View.GONE);
            stateLayout.setVisibility(View.GONE);
        }else if ("inprogress".equals(status)) {
            if (downloadInfo != null) {
                loadingParent.setVisibility(View.VISIBLE);
                stateLayout.setVisibility(View.GONE);
                // The progress value is passed to the bar as is, so it must use the bar's range.
                progressBar.setProgress(downloadInfo.progress);
            } else {
                // Without download info, an in-progress file is shown the same way as a file that
                // was not downloaded.
                Log.i("MessageListAdapter","set downloading-file-2");
                stateTxt.setText(LocalizedStringUtil.getString(context, StringIds.file_undownload));
                progressBar.setProgress(0);
                loadingParent.setVisibility(View.GONE);
                stateLayout.setVisibility(View.VISIBLE);
                optLayout.setVisibility(View.GONE);
                failImg.setVisibility(View.VISIBLE);
            }
        } else {
            // Any unknown or null status shows empty state text and the failure image.
            Log.i("MessageListAdapter","set empty");
            stateTxt.setText(CommonStrings.getEmptyString());
            progressBar.setProgress(0);
            loadingParent.setVisibility(View.GONE);
            stateLayout.setVisibility(View.VISIBLE);
            optLayout.setVisibility(View.GONE);
            failImg.setVisibility(View.VISIBLE);
        }
    }

    private void bindSignInInfo(CenterMessageViewHolder holder, ChatMessage chatMessage, User user, boolean isSelf) {
        bindUserAvatar(holder.iconView, user, isSelf, holder);
        // In select mode a long press must not open the message menu, so the listener is removed.
        if (isSelectMode()) {
            holder.signRoot.setOnLongClickListener(null);
        } else {
            // The tag carries the message to the shared long-click listener.
            holder.signRoot.setTag(chatMessage);
            holder.signRoot.setOnLongClickListener(longClickListener);
        }
        Akeychat.MucSignInInfo inInfo = chatMessage.getInInfo();
        if (inInfo != null) {
            holder.passMessageView.setText(inInfo.getSigninMessage());
            // The plain success text is shown only when the group's sign-in counts are not public,
            // the current user is not the owner, and the message was not sent by this device.
            // Everyone else sees the continuous and total counts. group and chatMessage.getDir()
            // must both be non-null here.
            if (!group.isPublicOfSign()&&!group.isOwner(UserManager.getInstance().
                    getUserMe().getJID())&&!chatMessage.getDir().equals("send_message")) {
                holder.signTimesView.setText(LocalizedStringUtil.getString(host.getContext(),StringIds.group_sign_in_success));
            }else {
                holder.signTimesView.setText(LocalizedStringUtil.getString(host.getContext(),StringIds.group_sign_in_time,inInfo.getContinuousSigninCount(),inInfo.getAllSigninCount()));
            }
        } else {
            // Recycled rows would otherwise show the previous message's sign-in texts.
            holder.passMessageView.setText("");
            holder.signTimesView.setText("");
        }
    }

     private void refreshFileIcon(ChatMessage chatMessage, ImageView imgFileIcon, boolean isMe) {
         GlideImageManager.getInstance().refreshFileIcon(chatMessage, imgFileIcon, isMe);
     }
     /**
      * Clears every click, touch and long-click handler so that a recycled row cannot fire the
      * previous message's actions. View.setOnClickListener and setOnLongClickListener turn
      * clickability back on even when given null, so the setClickable(false) and
      * setLongClickable(false) calls must stay after them. imgFileIcon must not be null.
      */
     private void disableClicks(View containerOfIconAndText, ImageView imgFileIcon) {
         containerOfIconAndText.setOnClickListener(null);
         containerOfIconAndText.setOnTouchListener(null);
         containerOfIconAndText.setClickable(false);

         containerOfIconAndText.setOnLongClickListener(null);
         containerOfIconAndText.setLongClickable(false);
         imgFileIcon.setOnLongClickListener(null);
         imgFileIcon.setLongClickable(false);
     }

     @SuppressLint("ClickableViewAccessibility")
     private LeftFileHolder createLeftFileHolder(View view, int viewType) {
         LeftFileHolder curHolder = new LeftFileHolder(view, viewType);
         curHolder.contentView = view.findViewById(ViewIds.ref_head);
         curHolder.replyImage = (ImageView) view.findViewById(ViewIds.reply_pic);
         curHolder.replyName = (TextView) view.findViewById(ViewIds.reply_name);
         curHolder.expandableText = (TextView) view.findViewById(ViewIds.et_expandable_text);
         curHolder.contentLayout = (LinearLayout) view.findViewById(ViewIds.btn_left_file);
         curHolder.burnIcon = (ImageView) view.findViewById(ViewIds.iv_icon);
         curHolder.leftSecurityIcon = (ImageView) view.findViewById(ViewIds.left_security_img);
         curHolder.attenIcon = (ImageView) view.findViewById(ViewIds.atten_msg_img);
         curHolder.bodyText = (TextView) view.findViewById(ViewIds.btn_left_time);
         curHolder.fileIcon = (ImageView) view.findViewById(ViewIds.left_file_icon);
         curHolder.fileNameView = (TextView) view.findViewById(ViewIds.left_filename);
         curHolder.fileSizeView = (TextView) view.findViewById(ViewIds.left_filesize);
         curHolder.durationText = (TextView) view.findViewById(ViewIds.left_msg_nickname_file);
         curHolder.fileStateText = (TextView) view.findViewById(ViewIds.left_filestate);
         curHolder.progressLayout = (ImageView) view.findViewById(ViewIds.unread_file_img);
         curHolder.downloadProgress = (ProgressBar) view.findViewById(ViewIds.download_progress);
         curHolder.downloadProgressText = (TextView) view.findViewById(ViewIds.download_progress_txt);
         curHolder.onlyReadStatusView = (TextView) view.findViewById(ViewIds.only_read_status);
         curHolder.avatarContainer = view.findViewById(ViewIds.file_download_btn);
         curHolder.bubbleView = view.findViewById(ViewIds.file_save_btn);
         curHolder.openButton = view.findViewById(ViewIds.file_open_btn);
         curHolder.downloadLayout = view.findViewById(ViewIds.file_download_layout);
         curHolder.buttonLayout = view.findViewById(ViewIds.file_btn_layout);
         curHolder.readView = view.findViewById(ViewIds.file_stop_download_icon);
         // Stored as the view's tag. Several ids are bound to fields of another kind, so use the
         // id, not the field name, to find the widget.
         view.setTag(curHolder);
         return curHolder;
     }

    // sizes the media view, keeping the aspect ratio when room for the timestamp is added,
    // and never letting it take more than a third of the screen height
    private void resizeMedia(View container, View withoutIconAndTextView,
                             View timeLayout, ImageView imageView, View imageContainer,
                             int[] measureSize,
                             boolean leftOrRight, boolean isShowGroupName, boolean isLeftMsg) {
        int[] finalSize = new int[2];
        // Only left messages are enlarged to leave room for the timestamp. Any other message keeps
        // exactly its measured size.
        if (isLeftMsg) {
            boolean tooSmall = isWidthAtLeastHeight(measureSize);
            if (tooSmall) {
                // Wide or square media grows sideways: width = timestamp X offset + measured width
                // + baseOffset. With measureSize {200, 100}, an offset of 40 and a baseOffset of
                // 10, the width becomes 250.
                finalSize[0] = context.getResources().getDimensionPixelSize(DimenRes.chat_item_timestamp_offsetX)+measureSize[0]+baseOffset;
                // The height follows by the same ratio, so the example gives 250 / 200 * 100 =
                // 125. A measured width of 0 makes the ratio 1.0, which leaves the height as
                // measured.
                finalSize[1] = (int) ((measureSize[0]>0?(double)finalSize[0]/measureSize[0]:1.0)*measureSize[1]);
            }else {
                // Tall media grows downward instead: height = timestamp minimum height + measured
                // height + baseOffset. The width below is scaled by the same ratio and falls back
                // to a ratio of 1.0 when the measured height is 0.
                finalSize[1] = context.getResources().getDimensionPixelSize(DimenRes.chat_item_timestamp_min_h)+measureSize[1]+baseOffset;
                finalSize[0] = (int) ((measureSize[1]>0?(double)finalSize[1]/measureSize[1]:1.0)*measureSize[0]);
            }
        }else {
            finalSize[0] = measureSize[0];
            finalSize[1] = measureSize[1];
        }

        int screenHeight = AutoSizeUtils2.getScreenHeight(context);
        int multiple = screenHeight / 3;
        // Only the height is clamped, to a third of the screen (a 1920 px screen gives 640). The
        // width keeps its computed value, so a clamped item no longer keeps its aspect ratio.
        if (finalSize[1] >= multiple) {
            finalSize[1] = multiple;
        }
        // The time layout gets the final size, while the bubble helpers below still receive the
        // unscaled measureSize.
        timeLayout.getLayoutParams().width = finalSize[0];
        timeLayout.getLayoutParams().height = finalSize[1];
        // The helpers take (image, container, size, time layout). Here withoutIconAndTextView
        // fills their container slot and imageContainer fills their time-layout slot.
        if (leftOrRight) {
            if (isShowGroupName) {
                applyRightBubble(imageView, withoutIconAndTextView,measureSize,imageContainer, isLeftMsg);
            } else {
                applyRecvBubble(imageView, withoutIconAndTextView,measureSize,imageContainer, isLeftMsg);
            }
        } else {
            if (isShowGroupName) {
                applyLeftBubble(imageView,withoutIconAndTextView,measureSize ,imageContainer,isLeftMsg);
            }else {
                applyNoBubble(imageView, withoutIconAndTextView,measureSize ,imageContainer,isLeftMsg);
            }
        }
        // applyWidth runs only for a visible container, so a hidden header keeps whatever width it
        // had before.
        if (container.getVisibility() == View.VISIBLE) {
            applyWidth(container,finalSize);
        }
    }

    /**
     * Same ordering rule as disableClicks. Only v loses its long click, while iconAndTextView and
     * v1 keep theirs.
     */
    private void disableTouch(View v, View v1,View iconAndTextView) {
        iconAndTextView.setOnClickListener(null);
        iconAndTextView.setOnTouchListener(null);
        iconAndTextView.setClickable(false);

        v.setOnTouchListener(null);
        v.setOnClickListener(null);
        v.setClickable(false);
        v.setOnLongClickListener(null);
        v.setLongClickable(false);

        v1.setOnClickListener(null);
        v1.setOnTouchListener(null);
        v1.setClickable(false);
    }

    private LeftImageHolder createLeftImageHolder(View view, int viewType) {
        LeftImageHolder curHolder = new LeftImageHolder(view, viewType);
        curHolder.contentView = view.findViewById(ViewIds.ref_head);
        curHolder.replyImage = (ImageView) view.findViewById(ViewIds.reply_pic);
        curHolder.replyName = (TextView) view.findViewById(ViewIds.reply_name);
        curHolder.expandableText = (TextView) view.findViewById(ViewIds.et_expandable_text);
        curHolder.container = view.findViewById(ViewIds.layout_left_image_bg);
        curHolder.durationText = (TextView) view.findViewById(ViewIds.msg_nickname_image);
        curHolder.avatarView = (ImageView) view.findViewById(ViewIds.iv_icon);
        curHolder.resendIcon = (ImageView) view.findViewById(ViewIds.iv_left_image_thumb);
        curHolder.burnIcon = (ImageView) view.findViewById(ViewIds.security_img);
        curHolder.timeText = (TextView) view.findViewById(ViewIds.btn_left_time);
        curHolder.attenIcon = (ImageView) view.findViewById(ViewIds.atten_msg_img);
        curHolder.bubbleLayout = (LinearLayout) view.findViewById(ViewIds.ll_msg_time);
        curHolder.contentLayout = (RelativeLayout) view.findViewById(ViewIds.rl_img_root);
        curHolder.nameText = (TextView) view.findViewById(ViewIds.only_read_status);
        view.setTag(curHolder);
        return curHolder;
    }

    private void applyRecvBubble(ImageView imageView, View imageContainer, int[] measureSize,
                                 View timeLayout,boolean isLeftMsg) {
        imageContainer.setPadding(context.getResources().getDimensionPixelOffset(DimenRes.recv_bubble_padding_left2), imageContainer.getPaddingTop(),
                imageContainer.getPaddingRight(), imageContainer.getPaddingBottom());
        // Corner type 1 is used on every bubble path shown, so these paths differ only in padding,
        // background and the time layout flag.
        if (imageView instanceof RoundImageView) {
            ((RoundImageView) imageView).setMCornerType(1);
        }
        // true marks the bubble variant for the time layout, unlike applyNoBubble which passes
        // false.
        applyTimeLayout(timeLayout,measureSize,true,imageView,isLeftMsg,false);
    }

    private  int getFirstVisiblePosition() {
        // Returns -1 without a layout manager, the same value findFirstVisibleItemPosition gives
        // when nothing is visible. The cast requires a LinearLayoutManager.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            return llm.findFirstVisibleItemPosition();
        } else {
            return -1;
        }
    }

    private ReceivedLinkHolder createReceivedLinkHolder(View view, int viewType) {
        ReceivedLinkHolder curHolder = new ReceivedLinkHolder(view, viewType);
        curHolder.contentView = view.findViewById(ViewIds.ref_head);
        curHolder.replyImage = (ImageView) view.findViewById(ViewIds.reply_pic);
        curHolder.replyName = (TextView) view.findViewById(ViewIds.reply_name);
        curHolder.expandableText = (TextView) view.findViewById(ViewIds.et_expandable_text);
        curHolder.avatarView = (ImageView) view.findViewById(ViewIds.iv_icon);
        curHolder.nameView = (TextView) view.findViewById(ViewIds.msg_nickname_txt);
        curHolder.articleTitleView = (TextView) view.findViewById(ViewIds.article_title);
        curHolder.articleDescView = (TextView) view.findViewById(ViewIds.article_desc);
        curHolder.articleImage = (ImageView) view.findViewById(ViewIds.article_img);
        curHolder.attenIcon = (ImageView) view.findViewById(ViewIds.atten_msg_img);
        curHolder.articleFromView = (TextView) view.findViewById(ViewIds.article_from);
        curHolder.articleUrlView = (TextView) view.findViewById(ViewIds.article_url);
        curHolder.securityIcon = (ImageView) view.findViewById(ViewIds.security_img);
        curHolder.timeView = (TextView) view.findViewById(ViewIds.timestamp_txt);
        curHolder.articleView = view.findViewById(ViewIds.article_view);
        view.setTag(curHolder);
        return curHolder;
    }

    private void applyNoBubble(ImageView imageView, View imageContainer, int[] measureSize
            , View timeLayout,Boolean isLeftMsg) {
        // Resource 0 removes the background. Only the left padding is cleared, and the other sides
        // stay as laid out.
        imageContainer.setBackgroundResource(0);
        imageContainer.setPadding(0, imageContainer.getPaddingTop(), imageContainer.getPaddingRight(), imageContainer.getPaddingBottom());
        if (imageView instanceof RoundImageView) {
            ((RoundImageView) imageView).setMCornerType(1);
        }
        applyTimeLayout(timeLayout,measureSize,false,imageView,isLeftMsg,false);
    }

    private int getLastVisiblePosition() {
        // Same rules as getFirstVisiblePosition: -1 when there is no layout manager or no visible
        // item.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int position;
        if (layoutManager != null) {
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            position = llm.findLastVisibleItemPosition();
        } else {
            position = -1;
        }
        return position;
    }

    private LeftReviewHolder createLeftReviewHolder(View view, int viewType) {
        LeftReviewHolder curHolder = new LeftReviewHolder(view, viewType);
        curHolder.contentView = view.findViewById(ViewIds.ref_head);
        curHolder.replyImage = (ImageView) view.findViewById(ViewIds.reply_pic);
        curHolder.replyName = (TextView) view.findViewById(ViewIds.reply_name);
        curHolder.expandableText = (TextView) view.findViewById(ViewIds.et_expandable_text);
        curHolder.avatarView = (ImageView) view.findViewById(ViewIds.iv_icon);
        curHolder.pictureView = (ImageView) view.findViewById(ViewIds.security_img);
        curHolder.attenIcon = (ImageView) view.findViewById(ViewIds.atten_msg_img);
        curHolder.nameView = (TextView) view.findViewById(ViewIds.msg_nickname_txt);
        curHolder.receiptView = (TextView) view.findViewById(ViewIds.tv_review_subject);
        curHolder.contentView2 = (TextView) view.findViewById(ViewIds.tv_review_op1);
        curHolder.reviewOp2View = (TextView) view.findViewById(ViewIds.tv_review_op2);
        curHolder.timeView = (TextView) view.findViewById(ViewIds.timestamp_txt);
        curHolder.bubbleView = view.findViewById(ViewIds.review_view);
        view.setTag(curHolder);
        return curHolder;
    }

    private void bindImageMessage(LeftImageHolder curHolder, int[] measureSize, ChatMessage chatMessage) {
        ImageView withoutIconAndTextView = curHolder.resendIcon;
        View containerView = curHolder.contentView;
        View imageContainer = curHolder.container;
        RelativeLayout timeLayout = curHolder.contentLayout;
        LinearLayout imageHead = curHolder.bubbleLayout;
        // The header's visibility must already be set for this message, because it decides the
        // bubble path below.
        boolean isShowGroupName = containerView.getVisibility() == View.VISIBLE;
        boolean isImageTooSmall = isImageTooSmall(chatMessage);
        Log.i("imagepng","isSmall is "+isImageTooSmall);
        // The isShowGroupName argument is always false here, so only applyRecvBubble or
        // applyNoBubble can run. The timestamp enlargement happens only for images that
        // isImageTooSmall reports as small.
        resizeMedia(containerView, imageContainer,
                timeLayout, withoutIconAndTextView, imageHead,
                measureSize,isShowGroupName | isImageTooSmall, false, isImageTooSmall);
    }

    private ChatMessageItem findMessageItem(String messageId) {
        ChatMessageItem found = null;
        // Returns null for a null or empty list or a null id. Only ChatMessage values are matched,
        // by unique id, and the first match wins.
        if (this.items != null && !this.items.isEmpty()&&messageId!=null) {
            List<ChatMessageItem> newItems = this.items;
            for(ChatMessageItem curItem:newItems){
                if (curItem.getValue() instanceof ChatMessage) {
                    if (messageId.equals(((ChatMessage)curItem.getValue()).getUniqueId())) {
                        found = curItem;
                        break;
                    }
                }
            }
            // The warning is logged only when the search actually ran and found nothing.
            if (found==null){
                Log.w("MessageListAdapter","not found:"+messageId);
            }
        }
        return found;
    }

    private LeftShareHolder createLeftShareHolder(View view, int viewType) {
        LeftShareHolder curHolder = new LeftShareHolder(view, viewType);
        curHolder.contentView = view.findViewById(ViewIds.ref_head);
        curHolder.replyImage = (ImageView) view.findViewById(ViewIds.reply_pic);
        curHolder.replyName = (TextView) view.findViewById(ViewIds.reply_name);
        curHolder.expandableText = (TextView) view.findViewById(ViewIds.et_expandable_text);
        curHolder.avatarView = (ImageView) view.findViewById(ViewIds.iv_icon);
        curHolder.pictureView = (ImageView) view.findViewById(ViewIds.security_img);
        curHolder.attenIcon = (ImageView) view.findViewById(ViewIds.atten_msg_img);
        curHolder.singleArticleImage = (ImageView) view.findViewById(ViewIds.iv_single_article_img);
        curHolder.nameView = (TextView) view.findViewById(ViewIds.msg_nickname_txt);
        curHolder.titleView = (TextView) view.findViewById(ViewIds.tv_title);
        curHolder.abstractView = (TextView) view.findViewById(ViewIds.tv_abstract);
        curHolder.timeView = (TextView) view.findViewById(ViewIds.timestamp_txt);
        curHolder.appNameView = (TextView) view.findViewById(ViewIds.tv_app_name);
        curHolder.appLogo = (ImageView) view.findViewById(ViewIds.iv_app_logo);
        curHolder.container = view.findViewById(ViewIds.single_article_layout);
        view.setTag(curHolder);
        return curHolder;
    }

    // a visible header gets the receive bubble padding, otherwise the bubble background is cleared
    private void applyBubbleLayout(View container, View h, ImageView iv, int[] initSize) {
        if (container.getVisibility() == View.VISIBLE) {
            applyWidth(container, initSize);
            h.setPadding(context.getResources().getDimensionPixelOffset(DimenRes.recv_bubble_padding_left2), h.getPaddingTop(),
                    h.getPaddingRight(), h.getPaddingBottom());
            if (iv instanceof RoundImageView) {
                ((RoundImageView) iv).setMCornerType(1);
            }
        } else {
            // Color 0 is fully transparent, which hides the bubble while keeping the view in
            // place.
            h.setBackgroundColor(Color.TRANSPARENT);
            h.setPadding(0, h.getPaddingTop(), h.getPaddingRight(), h.getPaddingBottom());
            if (iv instanceof RoundImageView) {
                ((RoundImageView) iv).setMCornerType(1);
            }
        }
    }
    /**
     * File message holder. The fields are filled only by createLeftFileHolder.
     */
    public class LeftFileHolder extends AttachmentViewHolder {
        ProgressBar downloadProgress;
        TextView downloadProgressText;
        TextView fileStateText;
        public ImageView progressLayout;
        public ImageView fileIcon;
        public ImageView burnIcon;
        public LinearLayout contentLayout;
        public ImageView leftSecurityIcon;
        public TextView bodyText;
        public TextView fileNameView;
        public TextView fileSizeView;
        private TextView durationText;
        private ImageView attenIcon;
        public LeftFileHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
        private TextView onlyReadStatusView;
        private View avatarContainer;
        private View bubbleView;
        private View openButton;
        private View downloadLayout;
        private View buttonLayout;
        private View readView;

        private View statusView;

    private View progressView;
    private View failedView;
    private View footerView;
    }
    class LeftImageHolder extends BaseMessageHolder {
        private View container;
        private ImageView burnIcon;
        private TextView durationText;
        private TextView timeText;
        private ImageView resendIcon;
        private ImageView avatarView;
        private ImageView attenIcon;
        private LinearLayout bubbleLayout;
        private RelativeLayout contentLayout;
        private TextView nameText;

        public LeftImageHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }
    class CenterMessageViewHolder extends BaseMessageHolder {
        TextView passMessageView, signTimesView;
        ImageView iconView;
        View signRoot, selectCheckbox;

        public CenterMessageViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            // The selection checkbox starts hidden for sign-in rows.
            selectCheckbox = itemView.findViewById(ViewIds.iv_msg_select);
            selectCheckbox.setVisibility(View.GONE);
            signRoot = itemView.findViewById(ViewIds.sign_root);
            iconView = (ImageView) itemView.findViewById(ViewIds.iv_icon);
            passMessageView = (TextView) itemView.findViewById(ViewIds.passMessage);
            signTimesView = (TextView) itemView.findViewById(ViewIds.signTimes);
        }
    }

    /**
     * With a null user the view is left untouched. With hideAvatar the view is only hidden and
     * gets no tag or listener. Holders are recycled, so every branch sets both badge views
     * explicitly; otherwise a badge from the previously bound user would stay visible. Any
     * exception is printed and the bind stops where it failed.
     */
    protected void bindUserAvatar(ImageView view, User user, boolean hideAvatar,MessageViewHolder holder) {
        if (user == null) {
            Log.w("MessageListAdapter", "user is null some error happened");
            return;
        }
        try {
            if(hideAvatar)
            {
                view.setVisibility(View.GONE);
            } else{
                if("group".equals(chatType)&&group!=null)
                {
                    // Someone no longer in the group gets the default avatar and no badge, even if
                    // they have a role.
                    if(!group.isMemberInGroup(user.getName()))
                    {
                        // 非群成员头像、胸牌都不显示
                        GlideImageManager.getInstance().displayImage("",DrawableRes2.ic_user_avatar,view);
                        holder.identificationIcon.setVisibility(View.INVISIBLE);
                        holder.userIdentificationView.setVisibility(View.INVISIBLE);
                    }else {
                        GlideImageManager.getInstance().displayUserAvatar(user,view);
                        String user_role_id=user.getUser_role_id();
                        if(!TextUtils.isEmpty(user_role_id)){
                          Role role= RoleManager.getInstance().getRoleByIdFromDam(user_role_id);
                          if(role!=null)
                          {
                              //只有在开关打开的情况下，才显示胸牌
                             if(RoleManager.getInstance().isOpenIdentification(role))
                             {
                                 holder.identificationIcon.setVisibility(View.VISIBLE);
                                 if(!TextUtils.isEmpty(role.getHead_shot_name())){
                                     holder.userIdentificationView.setText(role.getHead_shot_name());
                                     holder.userIdentificationView.setVisibility(View.VISIBLE);
                                 }
                                 if(!TextUtils.isEmpty(role.getHead_shot_url()))
                                 {
                                     holder.identificationIcon.setVisibility(View.VISIBLE);
                                     GlideImageManager.getInstance().displayUserIdentification(role,holder.identificationIcon);
                                 }
                             }else {
                                 holder.identificationIcon.setVisibility(View.INVISIBLE);
                                 holder.userIdentificationView.setVisibility(View.INVISIBLE);
                             }

                          }else {
                              holder.identificationIcon.setVisibility(View.INVISIBLE);
                              holder.userIdentificationView.setVisibility(View.INVISIBLE);
                          }

                        }else {
                            holder.identificationIcon.setVisibility(View.INVISIBLE);
                            holder.userIdentificationView.setVisibility(View.INVISIBLE);
                        }
                    }

                }else {
                    GlideImageManager.getInstance().displayUserAvatar(user,view);
                    String user_role_id=user.getUser_role_id();
                    if(!TextUtils.isEmpty(user_role_id))
                    {
                        Role role=RoleManager.getInstance().getRoleByIdFromDam(user_role_id);
                        if(role!=null)
                        {

                            if (RoleManager.getInstance().isOpenIdentification(role)) {
                                holder.identificationIcon.setVisibility(View.VISIBLE);
                                if(!TextUtils.isEmpty(role.getHead_shot_name())){
                                    holder.userIdentificationView.setText(role.getHead_shot_name());
                                    holder.userIdentificationView.setVisibility(View.VISIBLE);
                                }
                                if(!TextUtils.isEmpty(role.getHead_shot_url()))
                                {
                                    holder.identificationIcon.setVisibility(View.VISIBLE);
                                    GlideImageManager.getInstance().displayUserIdentification(role,holder.identificationIcon);
                                }
                            } else {
                                holder.identificationIcon.setVisibility(View.INVISIBLE);
                                holder.userIdentificationView.setVisibility(View.INVISIBLE);
                            }
                        }else {
                            holder.identificationIcon.setVisibility(View.INVISIBLE);
                            holder.userIdentificationView.setVisibility(View.INVISIBLE);

                        }
                    }  else {
                        holder.identificationIcon.setVisibility(View.INVISIBLE);
                        holder.userIdentificationView.setVisibility(View.INVISIBLE);
                    }
                }

                // The tag replaces any user stored by an earlier bind of this recycled view.
                view.setTag(User.userKeyHash,user);

                // In select mode the avatar takes no clicks, so a tap goes to the row instead.
                if (isSelectMode()) {
                    view.setOnLongClickListener(null);
                    view.setOnClickListener(null);
                    view.setLongClickable(false);
                    view.setClickable(false);
                } else {
                    // Other users' avatars get leftAvatarClickListener and the logged-in user's
                    // own avatar gets onVideoClickListener. When the matching listener is null,
                    // the view's listener is not changed.
                    if (!AppConfigManager.getInstance().getUsername().equals(user.getName()) && leftAvatarClickListener != null) {
                        view.setOnClickListener(leftAvatarClickListener);
                    } else if (AppConfigManager.getInstance().getUsername().equals(user.getName()) && onVideoClickListener != null) {
                        if (isSelectMode()) {
                            view.setOnClickListener(null);
                        } else {
                            view.setOnClickListener(onVideoClickListener);
                        }
                    }

                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Sent as the notifyItemChanged payload so a bind can tell a selection toggle apart from a
     * full rebind.
     */
    public static class SelectPayload {
        boolean selected;
    }

    public String getClickAudioMessageId() {
        return clickAudioMessageId;
    }

    public void setOpenTranslateSendListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void setListInIdle(boolean idle) {
        showAvatar = idle;
    }

    public boolean isListInIdle() {
        return showAvatar;
    }

    /**
     * This writes the selectMode field, but isSelectMode reads currentMode, so this setter does
     * not change select mode.
     */
    public void setLoadImageWhenListInIdleMode(boolean load) {
        selectMode = load;
    }

    public boolean isLoadImageWhenListInIdleMode() {
        return selectMode;
    }

    public AdapterMode getCurrentMode() {
        return currentMode;
    }

    public void setRefImageClickListener(MessageTouchListener refImageClickListener) {
        this.imageClickListener = refImageClickListener;
    }

    public void setRefVideoCLickListener(MessageTouchListener refVideoCLickListener) {
        this.videoClickListener = refVideoCLickListener;
    }

    public void setRefAudioCLickListener(MessageTouchListener refAudioCLickListener) {
        this.audioClickListener = refAudioCLickListener;
    }

    public void setImageClickListener(MessageTouchListener listener) {
        this.imageClickListener2 = listener;
    }

    public void setRefFileCLickListener(MessageTouchListener refFileCLickListener) {
        this.fileClickListener = refFileCLickListener;
    }

    public void setRefTextClickListener(MessageTouchListener refTextClickListener) {
        this.extraClickListener = refTextClickListener;
    }

    public void setRedPacketClickListener(MessageTouchListener listener) {
        this.redPacketClickListener = listener;
    }

    public void setAvatarLongClickListener(View.OnLongClickListener listener) {
        this.avatarLongClickListener = listener;
    }

    public void setCopyOriginalContentListener(View.OnLongClickListener copyOriginalContentListener) {
        this.copyOriginalContentListener = copyOriginalContentListener;
    }

    public void setLeftBurnClickListener(MessageTouchListener listener) {
        this.contentClickListener = listener;
    }

    public void setLeftAvatarClickListener(MessageTouchListener listener) {
        leftAvatarClickListener = listener;
    }

    public void setLeftAudioClickListener(MessageTouchListener listener) {
        leftAudioClickListener = listener;
    }

    public void setFileClickListener(MessageTouchListener listener) {
        fileClickListener = listener;
    }
    /**
     * 单聊 群聊回话列表会话窗口 注释:此处只设置监听,未设置具体的监听事件
     */
    public void setMessageContentLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener2 = listener;
    }

    public Object getItem(int index) {
        return items.get(index);
    }

    public  void addCollectProhibitedId(String id){
        if (TextUtils.isEmpty(id))return;
        if (collectProhibitedIds == null){
            collectProhibitedIds = new SparseArray<>();
        }

        collectProhibitedIds.put(id.hashCode(),id);

    }

    public  void removeCollectProhibitedId(String id){
        if (TextUtils.isEmpty(id))return;
        if (collectProhibitedIds == null){
            return;
        }

        collectProhibitedIds.remove(id.hashCode());
    }

    /**
     * Collecting is allowed only while no selected message blocks it; a single entry disables it.
     */
    public  boolean isAllowCollect(){
        return collectProhibitedIds == null || collectProhibitedIds.size() <= 0;
    }

    public  void addDeleteProhibitedId(String id){
        if (TextUtils.isEmpty(id))return;
        if (deleteProhibitedIds == null){
            deleteProhibitedIds = new SparseArray<>();
        }

        deleteProhibitedIds.put(id.hashCode(),id);

    }

    public  void removeDeleteProhibitedId(String id){
        if (TextUtils.isEmpty(id))return;
        if (deleteProhibitedIds == null){
            return;
        }

        deleteProhibitedIds.remove(id.hashCode());
    }

    public  boolean isAllowDelete(){
        return deleteProhibitedIds == null || deleteProhibitedIds.size() <= 0;
    }

    /**
     * Forwarding blocks are kept in dlpTexts.
     */
    public  void addTransmitProhibitedId(String id){
        if (TextUtils.isEmpty(id))return;
        if (dlpTexts == null){
            dlpTexts = new SparseArray<>();
        }

        dlpTexts.put(id.hashCode(),id);

    }

    public  void removeTransmitProhibitedId(String id){
        if (TextUtils.isEmpty(id))return;
        if (dlpTexts == null){
            return;
        }

        dlpTexts.remove(id.hashCode());
    }

    public  boolean isAllowTransmit(){
        return dlpTexts == null || dlpTexts.size() <= 0;
    }

    /**
     * Remote-destroy blocks are kept in nickTexts.
     */
    public  void addGalneZaProhibitedId(String id){
        if (TextUtils.isEmpty(id))return;
        if (nickTexts == null){
            nickTexts = new SparseArray<>();
        }

        nickTexts.put(id.hashCode(),id);

    }

    public  void removeGalneZaProhibitedId(String id){
        if (TextUtils.isEmpty(id))return;
        if (nickTexts == null){
            return;
        }

        nickTexts.remove(id.hashCode());
    }

    public  boolean isAllowGalneZa(){
        return nickTexts == null || nickTexts.size() <= 0;
    }

    @Override
    public int getItemCount() {
        // A null item list counts as empty, so the adapter can be attached before items are set.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView only asks for positions below getItemCount, so items is not null here.
        ChatMessageItem item = items.get(position);

        int res = getItemViewTypeOf(item);
        if(item.getValue() instanceof  ChatMessage) {
            AKeyManager.isSecurity();
        }
        return  res;
    }

    public void enterSelectMode() {
        setMode(1);
    }

    /**
     * Mode goes back to 0 before the selection state is cleared. pendingIds and itemCount only
     * ever change after chatMessageById exists, so clearing them inside that check is enough. The
     * map is cleared, not nulled, so getSelectedMessage returns an empty list after the first
     * exit.
     */
    public void exitSelectMode() {
        setMode(0);
        if(chatMessageById != null){
            itemCount = 0 ;
            pendingIds.clear();
            chatMessageById.clear();
        }
        // The prohibition lists describe the messages that were selected, so they are emptied
        // together with the selection.
        if (deleteProhibitedIds != null)
            deleteProhibitedIds.clear();

        if (dlpTexts != null)
            dlpTexts.clear();

        if (collectProhibitedIds != null)
            collectProhibitedIds.clear();

        if (nickTexts != null)
            nickTexts.clear();
    }

    public boolean isSelectMode() {
        return currentMode.getMode() == 1;
    }

    public int getSelectedCount() {
        if (chatMessageById == null)
            return 0;
        return chatMessageById.size();
    }

    /**
     * pendingIds holds the selected ids whose status is not normal according to
     * IMMessage.isNormalStatus.
     */
    public boolean hadSelectedSendFailedMsg() {
        return pendingIds.size() > 0;
    }

    /**
     * This only acts when a text holder with this id is attached; an off-screen message is left to
     * its next normal bind. holder.itemKind is passed as the position, and the null payload asks
     * for a full rebind of that one row.
     */
    public void changeTranslateMessageStatus(String id) {
        MessageViewHolder holder = findVisibleRcvTextViewByCompareVhId(id);
        if (holder != null) {
            notifyItemRangeChanged(holder.itemKind, 1, null);
            Log.i("MessageListAdapter", "check p-handle-old:" + holder.itemKind + ",total:" + getItemCount());
        }
    }

    /**
     * Only attached child views are scanned, so a message scrolled out of view gives null. id must
     * not be null.
     */
    public LeftTextHolder findVisibleRcvTextViewByCompareVhId(String id) {
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            if (child != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                if (viewHolder instanceof LeftTextHolder) {
                    LeftTextHolder holder = (LeftTextHolder) viewHolder;
                    if (id.equals(holder.messageId)) {
                        return holder;
                    }
                }
            } else {
                Log.w("MessageListAdapter", "want find but view is null for:" + id);
            }
        }
        return null;
    }

    public MessageViewHolder findVisibleViewHolderByCompareVhId(String id) {
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            if (child != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                if (viewHolder instanceof MessageViewHolder) {
                    MessageViewHolder holder = (MessageViewHolder) viewHolder;
                    if (id.equals(holder.messageId)) {
                        return holder;
                    }
                }
            } else {
                Log.w("MessageListAdapter", "want find but view is null for:" + id);
            }
        }
        return null;
    }

    public ArrayList<DotLoadingDrawable> getChangingDrawables() {
        return articleItems;
    }

    /**
     * The values are copied into a separate list first because loadThumbAfterDownloadIt removes
     * entries from loadFailedThumbs, and removing while iterating the map's entry set directly
     * would throw ConcurrentModificationException. Each retry passes isResend as true, so a retry
     * that fails again is recorded again but schedules no further delayed attempt.
     */
    public void handleLoadFailed() {
        Log.i("MessageListAdapter", "start handle load failed data:" + loadFailedThumbs.size());
        ArrayList<ThumbLoadFailed> tempFailed = new ArrayList<>();
        for (Map.Entry<String,ThumbLoadFailed>  entry : loadFailedThumbs.entrySet()) {
            tempFailed.add(entry.getValue());
        }
        for(ThumbLoadFailed thumbLoadFailed : tempFailed) {
            loadThumbAfterDownloadIt(thumbLoadFailed.getMsg(), thumbLoadFailed.isRef(), thumbLoadFailed.getDoNotScale(), thumbLoadFailed.getWh(), true);
        }
    }

    public List<ChatMessageItem> getItems() {
        return items;
    }

    /**
     * Finds the visible holder for the message and loads its thumbnail into the image view that
     * holder type uses. When isRef is set, the reply image is used; otherwise each holder type has
     * its own target view. If no usable holder is found, the request is stored in loadFailedThumbs
     * under the message's unique id for handleLoadFailed, and on a first attempt it is retried
     * once after 200 ms.
     */
    public void loadThumbAfterDownloadIt(ChatMessage message, boolean isRef, boolean doNotScale, int[] wh, boolean isResend) {
        RecyclerView.ViewHolder holder = findVisibleViewHolderByCompareVhId(message.getUniqueId());
        // The item is looked up before the holder check because it is only needed when the id scan
        // over the attached children fails.
        ChatMessageItem item = findMessageItem(message.getUniqueId());
        if (holder == null) {
            Log.w("MessageListAdapter", "find by compare failed and find it again:" + message.getmSeqNO());
            // A missing item gives null, indexOf returns -1 for it, and the method stops without
            // recording a failure.
            int position = getItems().indexOf(item);
            if (position < 0) {
                Log.w("MessageListAdapter", "illegal index:" + position);
                return;
            } else {
                Log.i("MessageListAdapter", "check fp:" + getFirstVisiblePosition() + ",lp:" + getLastVisiblePosition() + ",index:" + position);
            }
            // This returns null when the position is not laid out, and null falls through to the
            // branch that records the failure.
            holder = recyclerView.findViewHolderForAdapterPosition(position);
        }
        ImageView rImageView = null;
        if (holder instanceof CardMessageHolder) {
            CardMessageHolder cdh = (CardMessageHolder) holder;
            if (isRef) {
                rImageView = cdh.replyImage;
            } else {
                rImageView = cdh.sentFailedImage;
            }
        } else if (holder instanceof LeftImageHolder) {
            LeftImageHolder amh = (LeftImageHolder) holder;
            if (isRef) {
                rImageView = amh.replyImage;
            } else {
                rImageView = amh.resendIcon;
            }
        } else if (holder instanceof LeftVideoHolder) {
            LeftVideoHolder cardHolder = (LeftVideoHolder) holder;
            if (isRef) {
                rImageView = cardHolder.replyImage;
            } else {
                rImageView = cardHolder.statusIcon;
            }
        } else if (holder instanceof RightVideoHolder) {
            RightVideoHolder lmh = (RightVideoHolder) holder;
            if (isRef) {
                rImageView = (lmh.replyImage);
            } else {
                rImageView = (lmh.readIcon);
            }
        } else if (holder instanceof RightFileHolder) {
            RightFileHolder fh = (RightFileHolder) holder;
            if (isRef) {
                rImageView = fh.replyImage;
            } else {
                rImageView = fh.fileIcon;
            }
        } else if (holder instanceof LeftFileHolder) {
            LeftFileHolder fh = (LeftFileHolder) holder;
            if (!isRef) {
                rImageView = fh.progressLayout;
            } else {
                rImageView = fh.replyImage;
            }
        } else if (holder instanceof SentImageHolder) {
            rImageView = isRef ? ((SentImageHolder) holder).replyImage : ((SentImageHolder) holder).imageView;
        } else if (holder instanceof ReceivedImageHolder) {
            rImageView = isRef ? ((ReceivedImageHolder) holder).replyImage : ((ReceivedImageHolder) holder).imageView;
        } else if (holder instanceof SentVideoHolder) {
            rImageView = isRef ? ((SentVideoHolder) holder).replyImage : ((SentVideoHolder) holder).videoImage;
        } else if (holder instanceof ReceivedVideoHolder) {
            rImageView = isRef ? ((ReceivedVideoHolder) holder).replyImage : ((ReceivedVideoHolder) holder).videoImage;
        } else if (holder instanceof SentFileHolder) {
            rImageView = isRef ? ((SentFileHolder) holder).replyImage : ((SentFileHolder) holder).fileIcon;
        } else if (holder instanceof FileReceiveHolder) {
            rImageView = isRef ? ((FileReceiveHolder) holder).replyImage : ((FileReceiveHolder) holder).fileIcon;
        } else if (holder instanceof  BaseMessageHolder) {
            if (isRef) {
                rImageView = ((BaseMessageHolder) holder).replyImage;
            } else {
                Log.w("MessageListAdapter", "illegal state");
                return;
            }
        } else {
            loadFailedThumbs.put(message.getUniqueId(), new ThumbLoadFailed(message, isRef, doNotScale, wh));
            Log.w("MessageListAdapter", "return other:" + holder + ",id:" + message.getUniqueId() + ",att:" + message.getmSeqNO() + ",is resend:" + isResend + ",is ref:" + isRef);
            // Only a first attempt schedules the delayed retry, so retries never chain; isResend
            // is true when called from handleLoadFailed.
            if (!isResend) {
                // the holder is not bound yet, so retry a little later
                recyclerView.postDelayed(() -> sendMessageEvent(message, isRef, doNotScale, wh), 200);
            }
            return;
        }
        // A successful bind clears any earlier failure record for this id, so handleLoadFailed
        // does not load it again.
        if (loadFailedThumbs.containsKey(message.getUniqueId())) {
            Log.w("MessageListAdapter", "we remove failed task:" + message.getmSeqNO());
            loadFailedThumbs.remove(message.getUniqueId());
        }

        // File messages refresh a file-type icon instead of decoding a bitmap.
        if ("file".equals(message.getType())) {
            GlideImageManager.getInstance().refreshFileIcon(message, rImageView, isRef);
        } else {
            AkeyChatUtils.loadChatMessageBitmap(message, rImageView, getPlaceholderBitmap(), isRef, doNotScale, wh);
        }
    }

    /**
     * Mirrors addASelectedMsgIntoRAM. JudgeReadMsgCantSave must give the same answer as when the
     * message was added, or itemCount drifts; it is never allowed to drop below 0.
     */
    public void removeASelectedMsgIntoRAM(ChatMessage msg) {
        if (msg == null || TextUtils.isEmpty(msg.getUniqueId())) {
            Log.w("MessageListAdapter", "illegal msg:" + msg);
            return;
        }
        if (chatMessageById == null) {
            return;
        }
        chatMessageById.remove(msg.getUniqueId());
        if (UserManager.getInstance().JudgeReadMsgCantSave(msg)) {
            if (itemCount > 0) {
                itemCount--;
            }
        }
        if (!IMMessage.isNormalStatus(msg.getStatus())) {
            Log.i("MessageListAdapter", "tempSelectedFailedMsgSet is " + msg.getUniqueId());
            pendingIds.remove(msg.getUniqueId());
        }
    }

    /**
     * Toggles the message's selection and returns the new state. The SelectPayload is sent with
     * the change so a payload-aware bind can update only the selection mark; holder.itemKind is
     * passed as the position.
     */
    public boolean handleItemClickInSelectMode(ChatMessage msg, RecyclerView.ViewHolder holder) {
        boolean selected = false;
        SelectPayload payload = new SelectPayload();
        if (isSelected(msg)) {
            removeASelectedMsgIntoRAM(msg);
            selected = false;
            payload.selected = false;
        } else {
            addASelectedMsgIntoRAM(msg);
            selected = true;
            payload.selected = true;
        }
        if (holder instanceof MessageViewHolder) {
            notifyItemChanged(((MessageViewHolder) holder).itemKind, payload);
        }
        return selected;
    }

    /**
     * Call this only for a message that is not yet selected. A repeated put keeps the id's first
     * position in the LinkedHashMap, but itemCount is still incremented on every call. The map is
     * created lazily on the first selection.
     */
    public  void addASelectedMsgIntoRAM(ChatMessage message) {
        if (message == null || TextUtils.isEmpty(message.getUniqueId())) {
            Log.w("MessageListAdapter", "illegal msg:" + message);
            return;
        }
        if (this.chatMessageById == null) {
            this.chatMessageById = new LinkedHashMap<>();
        }
        this.chatMessageById.put(message.getUniqueId(), message);
        if (UserManager.getInstance().JudgeReadMsgCantSave(message)) {
            itemCount++;
        }
        if (!IMMessage.isNormalStatus(message.getStatus())) {
            Log.i("MessageListAdapter", "tempSelectedFailedMsgSet is " + message.getUniqueId());
            this.pendingIds.add(message.getUniqueId());
        }
    }

    public  boolean isSelected(String id) {
        if (TextUtils.isEmpty(id) || chatMessageById == null || chatMessageById.size() == 0) {
            return false;
        }
        return chatMessageById.containsKey(id);
    }

    /**
     * This returns null only if nothing has been selected since the adapter was built; otherwise
     * it returns a new list in selection order. Changing the list does not change the selection.
     */
    public List<ChatMessage> getSelectedMessage() {
        if (chatMessageById == null) {
            return null;
        }
        List<ChatMessage> selectedMessages = new ArrayList<>(getSelectedCount());
        Iterator<Map.Entry<String, ChatMessage>> it = chatMessageById.entrySet().iterator();
        while (it.hasNext()) {
            selectedMessages.add(it.next().getValue());
        }
        return selectedMessages;
    }

    public List<ChatMessage> getUnreadMsgs() {
        return messages;
    }

    /**
     * This scans the selected messages themselves rather than trusting itemCount, so it stays
     * correct even if that counter has drifted.
     */
    public boolean hasOnlyReadMessageInSelectedList() {
        if (chatMessageById != null) {
            for (Map.Entry<String, ChatMessage> entry : chatMessageById.entrySet()) {
                ChatMessage message = entry.getValue();
                if (UserManager.getInstance().JudgeReadMsgCantSave(message)) {
                    return true;
                }
            }
        }
        return false;
    }

  /**
   * View type ids. Each must stay unique because RecyclerView pools and reuses holders by this
   * value, and a holder built for one type is only rebound to rows of that type.
   */
  private static final int VIEW_TYPE_MESSAGE_SENT_TEXT = 32;
  private static final int VIEW_TYPE_MESSAGE_SENT_IMAGE = 33;
  private static final int VIEW_TYPE_MESSAGE_SENT_AUDIO = 34;
  private static final int VIEW_TYPE_MESSAGE_SENT_VIDEO = 35;
  private static final int VIEW_TYPE_MESSAGE_SENT_FILE = 36;
  private static final int VIEW_TYPE_MESSAGE_SENT_BURN = 37;
  private static final int VIEW_TYPE_MESSAGE_SENT_CARD = 39;
  private static final int VIEW_TYPE_MESSAGE_SENT_LINK = 41;
  private static final int VIEW_TYPE_MESSAGE_SENT_REVIEW = 43;
  private static final int VIEW_TYPE_MESSAGE_SENT_SINGLE_ARTICLE = 44;
  private static final int VIEW_TYPE_MESSAGE_SENT_SHARE_WEB = 45;
  private static final int VIEW_TYPE_MESSAGE_SENT_BURN_ENCRYPT = 46;
  private static final int VIEW_TYPE_MESSAGE_SENT_UNKNOWN = 47;
  private static final int VIEW_TYPE_MESSAGE_SENT_RED_PACKET = 49;
  private static final int VIEW_TYPE_MESSAGE_RECEIVED_TEXT = 16;
  private static final int VIEW_TYPE_MESSAGE_RECEIVED_IMAGE = 17;
  private static final int VIEW_TYPE_MESSAGE_RECEIVED_AUDIO = 18;
  private static final int VIEW_TYPE_MESSAGE_RECEIVED_VIDEO = 19;
  private static final int VIEW_TYPE_MESSAGE_RECEIVED_FILE = 20;
  private static final int VIEW_TYPE_MESSAGE_RECEIVED_BURN = 21;
  private static final int VIEW_TYPE_MESSAGE_RECEIVED_CARD = 23;
  private static final int VIEW_TYPE_MESSAGE_RECEIVED_REVIEW = 27;
  private static final int VIEW_TYPE_MESSAGE_RECEIVED_LINK = 25;
  private static final int VIEW_TYPE_MESSAGE_RECEIVED_SHARE_WEB = 29;
  private static final int VIEW_TYPE_CHANNEL_MULTI_ARTICLE = 7;
  private static final int VIEW_TYPE_CHANNEL_SINGLE_ARTICLE = 6;
  private static final int VIEW_TYPE_MESSAGE_RECEIVED_SINGLE_ARTICLE = 28;
  private static final int VIEW_TYPE_MESSAGE_RECEIVED_ENCRYPT = 30;
  private static final int VIEW_TYPE_MESSAGE_RECEIVED_UNKNOWN = 31;
  private static final int VIEW_TYPE_MESSAGE_RECEIVED_RED_PACKET = 50;
  private static final int VIEW_TYPE_MESSAGE_RECEIVED_CALL = 24;
  private static final int VIEW_TYPE_MESSAGE_RECEIVED_DLP = 48;
  private static final int VIEW_TYPE_VOTE = 26;
  private static final int VIEW_TYPE_VOTE_SEND = 42;
  private static final int VIEW_TYPE_SIGN = 51;
  private static final int VIEW_TYPE_SIGN_SEND = 52;
  private static final int VIEW_TYPE_TIMESTAMP = 1;
  private static final int VIEW_TYPE_TIP = 5;
  private static final int VIEW_TYPE_HINT = 38;
  private static final int VIEW_TYPE_UNREAD_TIP = 53;
  private static final int VIEW_TYPE_MESSAGE_SENT_CALL = 40;

  /**
   * Payload sent by setmClickAudioMessageId: unread true goes to the newly clicked audio item, and
   * false goes to the one it replaces.
   */
  public static class ReadStatusPayload {
    boolean unread;
  }

  /**
   * A null message counts as not selected; otherwise the lookup goes by unique id.
   */
  public boolean isSelected(ChatMessage cm) {

    if (cm == null) {
      return false;
    }
    return isSelected(cm.getUniqueId());
  }

  public void setRightAudioClickListener(MessageTouchListener rightAudioClickListener) {
    this.onAudioClickListener = rightAudioClickListener;
  }

  /**
   * The listener is stored in onVideoClickListener, so code that reads that field gets this avatar
   * listener.
   */
  public void setRightAvatarClickListener(MessageTouchListener rightAvatarClickListener) {
    this.onVideoClickListener = rightAvatarClickListener;
  }

  /**
   * Stored in forwardClickListener, not in a field named for burn.
   */
  public void setRightBurnClickListener(MessageTouchListener rightBurnClickListener) {
    this.forwardClickListener = rightBurnClickListener;
  }

  public void setSelectListener(MessageTouchListener selectListener) {
    this.selectClickListener = selectListener;
  }

  public void setSentFailedClickListener(MessageTouchListener sentFailedClickListener) {
    this.onRetryClickListener = sentFailedClickListener;
  }

  /**
   * Stored in cardClickListener.
   */
  public void setShareWebListener(MessageTouchListener shareWebClickListener) {
    this.cardClickListener = shareWebClickListener;
  }

  public void setTopic(AKTopic topic) {
    this.topic = topic;
  }

  /**
   * Stored in the general clickListener field.
   */
  public void setTranslateRetryListener(View.OnClickListener translateRetryListener) {
    this.clickListener = translateRetryListener;
  }

  /**
   * Stored in fileClickListener2, so it is the listener that code reading that field receives.
   */
  public void setVideoClickListener(MessageTouchListener videoClickListener) {
    fileClickListener2 = videoClickListener;
  }

  public void setmArticleListener(MessageTouchListener articleClickListener) {
    this.articleClickListener = articleClickListener;
  }

  public void setmCallClickListener(MessageTouchListener callClickListener) {
    this.callClickListener = callClickListener;
  }

  /**
   * Stored in articleClickListener2, not in cardClickListener.
   */
  public void setmCardListener(MessageTouchListener mCardListener) {
    this.articleClickListener2 = mCardListener;
  }

  public void setmRefHeadLongClickListener(View.OnLongClickListener refHeadClickListener) {
    this.longClickListener = refHeadClickListener;
  }

  /**
   * Stored in textClickListener.
   */
  public void setmReviewClickListener(MessageTouchListener mReviewClickListener) {
    this.textClickListener = mReviewClickListener;
  }

  /**
   * Stored in articleTouchListener.
   */
  public void setmVoteListener(MessageTouchListener voteListener) {
    this.articleTouchListener = voteListener;
  }

  /**
   * Stored in itemClickListener2.
   */
  public void setmReceiptClickListener(MessageTouchListener mReceiptClickListener) {
    this.itemClickListener2 = mReceiptClickListener;
  }

  /**
   * Moves the audio mark from the previously clicked message to the given one. Empty means none:
   * an empty previous id skips the clear step, and an empty new id leaves nothing marked. If the
   * new id equals the old one, that item is notified twice, first with unread false and then with
   * unread true.
   */
  public void setmClickAudioMessageId(String mClickAudioMessageId) {

    final String previousId = this.clickAudioMessageId;
    if (!TextUtils.isEmpty(previousId)) {                        //handle previously clicked item
      // The field is emptied before the old holder is notified, and the new id is set only after
      // that step.
      this.clickAudioMessageId = CommonStrings.getEmptyString();
      MessageViewHolder mch2 = findVisibleViewHolderByCompareVhId(previousId);
      if (mch2 != null) {
        ReadStatusPayload payload = new ReadStatusPayload();
        payload.unread = false;
        // The payload reaches onBindViewHolder's payload list, so only one item is changed, not
        // the whole list.
        notifyItemRangeChanged(mch2.itemKind, 1,payload);
        Log.i("MessageListAdapter", "check p-handle-old:" + mch2.itemKind + ",total:" + getItemCount());
      }
    }

    // Set new audio click message ID
    this.clickAudioMessageId = mClickAudioMessageId;

    if (!TextUtils.isEmpty(clickAudioMessageId)) {
      // A message with no visible holder gets no notify here.
      MessageViewHolder mch = findVisibleViewHolderByCompareVhId(this.clickAudioMessageId);
      if (mch != null) {
        ReadStatusPayload payload = new ReadStatusPayload();
        payload.unread = true;
        notifyItemRangeChanged(mch.itemKind, 1,payload);
        Log.i("MessageListAdapter", "check p-handle-new:" + mch.itemKind + ",total:" + getItemCount());
      }
    }
  }

  /**
   * downloadInfo must be non-null, since its id is read at once. Only a visible LeftFileHolder or
   * RightFileHolder gets the DownloadInfo as its payload. In every other case only a warning is logged.
   */
  public void updateItemWhenDownloadingFile(DownloadInfo downloadInfo) {
    String targetId = downloadInfo.getUniID();
    MessageViewHolder mch2 = findVisibleViewHolderByCompareVhId(targetId);
    if (mch2 instanceof LeftFileHolder) {
      notifyItemRangeChanged(((LeftFileHolder) mch2).itemKind, 1, downloadInfo);
    } else if (mch2 instanceof RightFileHolder) {
      notifyItemRangeChanged(((RightFileHolder) mch2).itemKind, 1, downloadInfo);
    } else if (mch2 instanceof FileReceiveHolder || mch2 instanceof SentFileHolder) {
      notifyItemRangeChanged(mch2.itemKind, 1, downloadInfo);
    } else {
      Log.w("MessageListAdapter", "not found item:" + downloadInfo);
    }
  }

  /**
   * Pushes send progress for one message. iconResIds holds the last percent notified per unique
   * id, and a repeat of a positive percent is dropped: 40 then 40 notifies once. Zero is never
   * dropped, so 0 then 0 notifies twice.
   */
  public void updateItemWhenSendingFile(int percent, ChatMessage message, String path) {
    // message must be non-null; its unique id is the key for both the percent record and the
    // holder lookup.
    Integer iconResId = iconResIds.get(message.getUniqueId());
    if (iconResId != null && percent == iconResId && percent > 0) return;   // do not notify same percent

    // The percent is recorded before the holder lookup, so it is stored even when the message has
    // no visible holder. A later call with the same positive percent is then skipped as well.
    iconResIds.put(message.getUniqueId(), percent);
    MessageViewHolder mch2 = findVisibleViewHolderByCompareVhId(message.getUniqueId());
    // extraType carries the percent and chatId carries the path, not a chat id.
    ExtraPayload payload = new ExtraPayload();
    payload.extraType = percent;
    payload.chatId = path;
    // Only a visible CardMessageHolder, RightFileHolder or RightVideoHolder is notified. Any other
    // holder type, or no visible holder, only logs a warning.
    if (mch2 instanceof CardMessageHolder) {
      notifyItemRangeChanged(((CardMessageHolder) mch2).itemKind, 1, payload);
    } else if (mch2 instanceof RightFileHolder) {
      notifyItemRangeChanged(((RightFileHolder) mch2).itemKind, 1, payload);
    }
    else if (mch2 instanceof RightVideoHolder) {
      Log.i("MessageListAdapter","check right video:"+payload.chatId+","+payload.extraType);
      notifyItemRangeChanged(((RightVideoHolder) mch2).itemKind, 1, payload);
    }
    else if (mch2 instanceof SentImageHolder || mch2 instanceof SentVideoHolder || mch2 instanceof SentFileHolder) {
      notifyItemRangeChanged(mch2.itemKind, 1, payload);
    }
    else {
      Log.w("MessageListAdapter", "not found item:" + payload.extraType);
    }
  }

  /**
   * index goes straight to RecyclerView as an adapter position and must be within 0 to
   * getItemCount() - 1. The message itself is the payload.
   */
  public void updateMessageReadStatus(int index, ChatMessage message) {
    this.notifyItemRangeChanged(index, 1, message);
  }

  @Override
  public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    switch (viewType) {
      case VIEW_TYPE_MESSAGE_SENT_TEXT:
        // Sent rows add their content layout before chat_msg_head. Received rows add chat_msg_head
        // first. The child order inside chat_msg_base therefore differs by direction, so keep that
        // order when adding a type.
        ViewGroup vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_text, vg,true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createSentTextHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_SENT_IMAGE:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_image, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createSentImageHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_SENT_AUDIO:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_audio, vg,true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createSentAudioHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_SENT_VIDEO:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_video, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createSentVideoHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_SENT_FILE:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_file, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createSentFileHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_SENT_BURN:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_burn, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createSentBurnHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_SENT_SHARE_WEB:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_share_web, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createSentWebPageHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_SENT_CARD:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_card, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createSentCardHolder(vg, viewType);

      case VIEW_TYPE_VOTE_SEND:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_vote, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createSentVoteHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_SENT_LINK:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_pure_link, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createSentLinkHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_SENT_REVIEW:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_review, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createSentReviewHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_SENT_UNKNOWN:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_unknown, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createSentPlainNoticeHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_SENT_BURN_ENCRYPT:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_encrypted, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createSentEncryptedBurnHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_RECEIVED_VIDEO:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        // Received types inflate the head ahead of the content; see the sent text case.
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_video, vg, true);
        return createReceivedVideoHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_RECEIVED_REVIEW:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_review, vg, true);
        return createReceivedReviewHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_RECEIVED_TEXT:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_text, vg, true);
        return createReceivedTextHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_RECEIVED_SHARE_WEB:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_share_web, vg, true);
        return createReceivedWebPageHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_RECEIVED_LINK:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_pure_link, vg, true);
        return createReceivedLinkHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_RECEIVED_IMAGE:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_image, vg, true);
        return createReceivedImageHolder(vg, viewType);

      case VIEW_TYPE_VOTE:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_vote, vg, true);
        return createReceivedVoteHolder(vg, viewType);

      // Type 4 has no named constant and is built exactly like VIEW_TYPE_TIP.
      case 4:
      case VIEW_TYPE_TIP:
        // Tip, timestamp and hint rows inflate their layout straight into the parent, without
        // chat_msg_base or chat_msg_head.
        return createTipHolder(inflater.inflate(LayoutRes2.chat_msg_tips, parent, false), viewType);

      case VIEW_TYPE_TIMESTAMP:
        return createTimeTipHolder(inflater.inflate(LayoutRes2.chat_msg_timestamp, parent, false), viewType);

      case VIEW_TYPE_HINT:
        return createHistoryHintHolder(inflater.inflate(LayoutRes2.chat_msg_history_msg_hint, parent, false), viewType);

      // Uses the same holder factory as VIEW_TYPE_HINT, with a different layout.
      case VIEW_TYPE_UNREAD_TIP:
        return createHistoryHintHolder(inflater.inflate(LayoutRes2.chat_msg_unread_tips, parent, false), viewType);

      case VIEW_TYPE_MESSAGE_RECEIVED_ENCRYPT:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_encrypted, vg, true);
        return createReceivedBurnHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_SENT_CALL:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_call, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createSentCallHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_SENT_RED_PACKET:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_red_packet, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createSendRedPacketHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_RECEIVED_RED_PACKET:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_red_packet, vg, true);
        return createReceiveRedPacketHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_RECEIVED_CALL:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_call, vg, true);
        return createReceivedCallHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_RECEIVED_CARD:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_card, vg, true);
        return createReceivedCardHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_RECEIVED_AUDIO:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_audio, vg, true);
        return createReceivedAudioHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_RECEIVED_FILE:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_file, vg, true);
        return createReceivedFileHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_RECEIVED_BURN:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_burn, vg, true);
        return createReceivedBurnHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_RECEIVED_DLP:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_dlp, vg, true);
        return createReceivedDlpHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_SENT_SINGLE_ARTICLE:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_single_article, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createSentArticleHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_RECEIVED_SINGLE_ARTICLE:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_single_article, vg, true);
        return createReceivedSingleArticleHolder(vg, viewType);

      case VIEW_TYPE_CHANNEL_MULTI_ARTICLE:
        // Channel article rows get no chat_msg_head.
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.channel_article_multi_layout, vg, true);
        return createChannelMultiArticleHolder(vg, viewType);

      case VIEW_TYPE_CHANNEL_SINGLE_ARTICLE:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.channel_article_single_layout, vg, true);
        return createChannelSingleArticleHolder(vg, viewType);

      case VIEW_TYPE_SIGN_SEND:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_sign, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createSentRichTextHolder(vg, viewType);

      case VIEW_TYPE_SIGN:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_sign, vg, true);
        return createReceivedRichTextHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_RECEIVED_UNKNOWN:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_unknown, vg, true);
        return createReceivedPlainNoticeHolder(vg, viewType);

      // A type not listed here logs a warning and yields null, so every view type returned for a
      // row needs a case above.
      default:
        Log.w("MessageListAdapter", "should not be here:" + viewType);
        break;
    }
    return null;
  }

    AKSessionBean currentSession;
    //audio send
    private MessageTouchListener sentAudioClickListener = null;
    //burn receive
    private MessageTouchListener burnClickListener = null;
    //burn send
    private MessageTouchListener sentBurnClickListener = null;
    //resend
    private MessageTouchListener resendClickListener = null;
    //receipt
    private MessageTouchListener receiptClickListener = null;
    private MessageTouchListener linkClickListener = null;
    private ArrayList<DotLoadingDrawable> botLoadingDrawables = new ArrayList<>();
    private int leftPadding;
    private int screenWidth;

    /**
     * A received file row: the quote header, sender, file name, size and icon, the download,
     * save and open buttons with their progress, and the security, attention and unread marks.
     */
    private FileReceiveHolder createReceivedFileHolder(View view, int viewType) {
        FileReceiveHolder holder = new FileReceiveHolder(view, viewType);
        holder.contentView = view.findViewById(ViewIds.ref_head);
        holder.replyImage = (ImageView) view.findViewById(ViewIds.reply_pic);
        holder.replyName = (TextView) view.findViewById(ViewIds.reply_name);
        holder.expandableText = (TextView) view.findViewById(ViewIds.et_expandable_text);
        holder.avatarView = (ImageView) view.findViewById(ViewIds.iv_icon);
        holder.nicknameText = (TextView) view.findViewById(ViewIds.left_msg_nickname_file);
        holder.messageLayout = (LinearLayout) view.findViewById(ViewIds.btn_left_file);
        holder.securityIcon = (ImageView) view.findViewById(ViewIds.left_security_img);
        holder.attentionIcon = (ImageView) view.findViewById(ViewIds.atten_msg_img);
        holder.timeText = (TextView) view.findViewById(ViewIds.btn_left_time);
        holder.fileIcon = (ImageView) view.findViewById(ViewIds.left_file_icon);
        holder.fileNameText = (TextView) view.findViewById(ViewIds.left_filename);
        holder.fileSizeText = (TextView) view.findViewById(ViewIds.left_filesize);
        holder.fileState = (TextView) view.findViewById(ViewIds.left_filestate);
        holder.unreadIcon = (ImageView) view.findViewById(ViewIds.unread_file_img);
        holder.progressBar = (ProgressBar) view.findViewById(ViewIds.download_progress);
        holder.progressText = (TextView) view.findViewById(ViewIds.download_progress_txt);
        holder.attachmentTipText = (TextView) view.findViewById(ViewIds.only_read_status);
        // the bind shows downloadButton once the file is downloaded and openButton until then (the
        // slots createLeftFileHolder gives its open and download buttons): so they hold those two
        holder.downloadButton = view.findViewById(ViewIds.file_open_btn);
        holder.actionButton = view.findViewById(ViewIds.file_save_btn);
        holder.openButton = view.findViewById(ViewIds.file_download_btn);
        holder.progressLayout = view.findViewById(ViewIds.file_download_layout);
        holder.buttonLayout = view.findViewById(ViewIds.file_btn_layout);
        holder.statusLayout = view.findViewById(ViewIds.file_stop_download_icon);
        view.setTag(holder);
        return holder;
    }

    /** A sent text row: the quote header, the text with its times, receipts and marks, the translation. */
    private SentTextHolder createSentTextHolder(View view, int viewType) {
        SentTextHolder holder = new SentTextHolder(view, viewType);
        holder.contentView = view.findViewById(ViewIds.ref_head);
        holder.replyImage = view.findViewById(ViewIds.reply_pic);
        holder.replyName = view.findViewById(ViewIds.reply_name);
        holder.expandableText = view.findViewById(ViewIds.et_expandable_text);
        holder.icon = view.findViewById(ViewIds.iv_icon);
        holder.nicknameText = view.findViewById(ViewIds.msg_nickname_txt);
        holder.contentLayout = view.findViewById(ViewIds.message_content_view);
        holder.longClickLayout = view.findViewById(ViewIds.btn_right_text_long_click_id);
        holder.messageText = view.findViewById(ViewIds.btn_right_text);
        holder.statusIcon = view.findViewById(ViewIds.mimoTypeIV);
        holder.receiptsText = view.findViewById(ViewIds.receipts_txt);
        holder.sentFailedImage = view.findViewById(ViewIds.sent_failed_img);
        holder.sendingProgressImage = view.findViewById(ViewIds.sending_progress_img);
        holder.securityImage = view.findViewById(ViewIds.security_img);
        holder.bottomSecurityImage = view.findViewById(ViewIds.security_img_bottom);
        holder.attenImage = view.findViewById(ViewIds.atten_msg_img);
        holder.rightTimeText = view.findViewById(ViewIds.btn_right_time_right);
        holder.bottomTimeText = view.findViewById(ViewIds.btn_right_time_bottom);
        holder.rightReceiptsIcon = view.findViewById(ViewIds.receipts_icon_right);
        holder.bottomReceiptsIcon = view.findViewById(ViewIds.receipts_icon_bottom);
        holder.aiTagLayout = view.findViewById(ViewIds.ai_tag);
        holder.translateLayout = view.findViewById(ViewIds.content_translate_layout);
        holder.translateText = view.findViewById(ViewIds.content_translate_txt);
        view.setTag(holder);
        return holder;
    }

    /** A received text row: sender, the text with its times and marks, the translation and its retry, the bot's loading dots. */
    private ReceivedTextHolder createReceivedTextHolder(View view, int viewType) {
        ReceivedTextHolder holder = new ReceivedTextHolder(view, viewType);
        holder.contentView = view.findViewById(ViewIds.ref_head);
        holder.replyImage = view.findViewById(ViewIds.reply_pic);
        holder.replyName = view.findViewById(ViewIds.reply_name);
        holder.expandableText = view.findViewById(ViewIds.et_expandable_text);
        holder.avatarView = view.findViewById(ViewIds.iv_icon);
        holder.nicknameText = view.findViewById(ViewIds.msg_nickname_txt);
        holder.contentLayout = view.findViewById(ViewIds.message_content_view);
        holder.longClickLayout = view.findViewById(ViewIds.btn_left_text_long_click_id);
        holder.messageText = view.findViewById(ViewIds.btn_left_text);
        holder.statusIcon = view.findViewById(ViewIds.mimoTypeIV);
        holder.securityIcon = view.findViewById(ViewIds.security_img);
        holder.bottomSecurityIcon = view.findViewById(ViewIds.security_img_bottom);
        holder.attentionIcon = view.findViewById(ViewIds.atten_msg_img);
        holder.rightTimeText = view.findViewById(ViewIds.btn_left_time_right);
        holder.bottomTimeText = view.findViewById(ViewIds.btn_left_time_bottom);
        holder.botLoadingView = view.findViewById(ViewIds.loading);
        holder.translateLayout = view.findViewById(ViewIds.content_translate_layout);
        holder.translateText = view.findViewById(ViewIds.content_translate_txt);
        holder.translateFailLayout = view.findViewById(ViewIds.content_translate_error_layout);
        holder.translateFailText = view.findViewById(ViewIds.content_translate_error_txt);
        holder.translateRetryView = view.findViewById(ViewIds.translate_retry);
        view.setTag(holder);
        return holder;
    }

    /** A received image row: sender, the thumbnail, time, marks and the read-only tip. */
    private ReceivedImageHolder createReceivedImageHolder(View view, int viewType) {
        ReceivedImageHolder holder = new ReceivedImageHolder(view, viewType);
        holder.contentView = view.findViewById(ViewIds.ref_head);
        holder.replyImage = view.findViewById(ViewIds.reply_pic);
        holder.replyName = view.findViewById(ViewIds.reply_name);
        holder.expandableText = view.findViewById(ViewIds.et_expandable_text);
        holder.avatarView = view.findViewById(ViewIds.iv_icon);
        holder.nicknameText = view.findViewById(ViewIds.msg_nickname_image);
        holder.longClickLayout = view.findViewById(ViewIds.layout_left_image_bg);
        holder.imageView = view.findViewById(ViewIds.iv_left_image_thumb);
        holder.timeText = view.findViewById(ViewIds.btn_left_time);
        holder.securityIcon = view.findViewById(ViewIds.security_img);
        holder.attentionIcon = view.findViewById(ViewIds.atten_msg_img);
        holder.attachmentTipText = view.findViewById(ViewIds.only_read_status);
        view.setTag(holder);
        return holder;
    }

    /** A sent image row: the thumbnail, times, sending state, receipts, marks and the read-only tip. */
    private SentImageHolder createSentImageHolder(View view, int viewType) {
        SentImageHolder holder = new SentImageHolder(view, viewType);
        holder.contentView = view.findViewById(ViewIds.ref_head);
        holder.replyImage = view.findViewById(ViewIds.reply_pic);
        holder.replyName = view.findViewById(ViewIds.reply_name);
        holder.expandableText = view.findViewById(ViewIds.et_expandable_text);
        holder.avatarView = view.findViewById(ViewIds.iv_icon);
        holder.messageLayout = view.findViewById(ViewIds.layout_right_image_bg);
        holder.imageView = view.findViewById(ViewIds.iv_right_image_thumb);
        holder.progressText = view.findViewById(ViewIds.progress_txt);
        holder.sendingIcon = view.findViewById(ViewIds.sending_progress_img);
        holder.failedIcon = view.findViewById(ViewIds.sent_failed_img);
        holder.receiptIcon = view.findViewById(ViewIds.receipts_icon);
        holder.receiptsText = view.findViewById(ViewIds.receipts_txt);
        holder.securityIcon = view.findViewById(ViewIds.security_img);
        holder.attentionIcon = view.findViewById(ViewIds.atten_msg_img);
        holder.timeText = view.findViewById(ViewIds.btn_right_time);
        holder.bottomTimeText = view.findViewById(ViewIds.btn_right_time_bottom);
        holder.attachmentTipText = view.findViewById(ViewIds.only_read_status);
        view.setTag(holder);
        return holder;
    }

    /** A sent voice row: the voice bubble with its length, time, sending state, receipts and marks. */
    private SentAudioHolder createSentAudioHolder(View view, int viewType) {
        SentAudioHolder holder = new SentAudioHolder(view, viewType);
        holder.contentView = view.findViewById(ViewIds.ref_head);
        holder.replyImage = view.findViewById(ViewIds.reply_pic);
        holder.replyName = view.findViewById(ViewIds.reply_name);
        holder.expandableText = view.findViewById(ViewIds.et_expandable_text);
        holder.avatarView = view.findViewById(ViewIds.iv_icon);
        holder.audioLayout = view.findViewById(ViewIds.rl_right_audio);
        holder.durationText = view.findViewById(ViewIds.btn_right_audio);
        holder.sendingIcon = view.findViewById(ViewIds.sending_progress_img);
        holder.failedIcon = view.findViewById(ViewIds.sent_failed_img);
        holder.receiptIcon = view.findViewById(ViewIds.receipts_icon);
        holder.receiptsText = view.findViewById(ViewIds.receipts_txt);
        holder.securityIcon = view.findViewById(ViewIds.security_img);
        holder.attentionIcon = view.findViewById(ViewIds.atten_msg_img);
        holder.timeText = view.findViewById(ViewIds.btn_right_time);
        view.setTag(holder);
        return holder;
    }

    /** A sent file row: name, size and icon, the download, save and open buttons with their progress, sending state and receipts. */
    private SentFileHolder createSentFileHolder(View view, int viewType) {
        SentFileHolder holder = new SentFileHolder(view, viewType);
        holder.contentView = view.findViewById(ViewIds.ref_head);
        holder.replyImage = view.findViewById(ViewIds.reply_pic);
        holder.replyName = view.findViewById(ViewIds.reply_name);
        holder.expandableText = view.findViewById(ViewIds.et_expandable_text);
        holder.avatarView = view.findViewById(ViewIds.iv_icon);
        holder.messageLayout = view.findViewById(ViewIds.btn_right_file);
        holder.fileIcon = view.findViewById(ViewIds.right_file_icon);
        holder.fileNameText = view.findViewById(ViewIds.right_filename);
        holder.fileSizeText = view.findViewById(ViewIds.right_filesize);
        holder.sendingIcon = view.findViewById(ViewIds.rightfile_sending_progress_img);
        holder.failedIcon = view.findViewById(ViewIds.rightfile_sent_failed_img);
        holder.receiptIcon = view.findViewById(ViewIds.receipts_icon);
        holder.receiptsText = view.findViewById(ViewIds.rightfile_receipts_txt);
        holder.securityIcon = view.findViewById(ViewIds.rightfile_security_img);
        holder.attentionIcon = view.findViewById(ViewIds.atten_msg_img);
        holder.timeText = view.findViewById(ViewIds.btn_right_time);
        holder.progressBar = view.findViewById(ViewIds.right_download_progress);
        holder.progressText = view.findViewById(ViewIds.right_download_progress_txt);
        holder.attachmentTipText = view.findViewById(ViewIds.only_read_status);
        // the bind shows downloadButton once the file is downloaded and openButton until then (the
        // slots createLeftFileHolder gives its open and download buttons): so they hold those two
        holder.downloadButton = view.findViewById(ViewIds.file_open_btn);
        holder.actionButton = view.findViewById(ViewIds.file_save_btn);
        holder.openButton = view.findViewById(ViewIds.file_download_btn);
        holder.progressLayout = view.findViewById(ViewIds.file_download_layout);
        holder.buttonLayout = view.findViewById(ViewIds.file_btn_layout);
        view.setTag(holder);
        return holder;
    }

    /** A received video row: sender, the thumbnail with its play mark, time, marks, unread and read-only tip. */
    private ReceivedVideoHolder createReceivedVideoHolder(View view, int viewType) {
        ReceivedVideoHolder holder = new ReceivedVideoHolder(view, viewType);
        holder.contentView = view.findViewById(ViewIds.ref_head);
        holder.replyImage = view.findViewById(ViewIds.reply_pic);
        holder.replyName = view.findViewById(ViewIds.reply_name);
        holder.expandableText = view.findViewById(ViewIds.et_expandable_text);
        holder.avatarView = view.findViewById(ViewIds.iv_icon);
        holder.nicknameText = view.findViewById(ViewIds.msg_nickname_video);
        holder.contentLayout = view.findViewById(ViewIds.layout_left_video_bg);
        holder.playLayout = view.findViewById(ViewIds.iv_left_video_play);
        holder.videoImage = view.findViewById(ViewIds.iv_left_video_thumb);
        holder.timeText = view.findViewById(ViewIds.btn_left_time);
        holder.securityIcon = view.findViewById(ViewIds.security_img);
        holder.attentionIcon = view.findViewById(ViewIds.atten_msg_img);
        holder.unreadIcon = view.findViewById(ViewIds.unread_videomsg_img);
        holder.attachmentTipText = view.findViewById(ViewIds.only_read_status);
        view.setTag(holder);
        return holder;
    }

    /** A sent video row: the thumbnail with its play mark, upload progress, sending state, receipts and marks. */
    private SentVideoHolder createSentVideoHolder(View view, int viewType) {
        SentVideoHolder holder = new SentVideoHolder(view, viewType);
        holder.contentView = view.findViewById(ViewIds.ref_head);
        holder.replyImage = view.findViewById(ViewIds.reply_pic);
        holder.replyName = view.findViewById(ViewIds.reply_name);
        holder.expandableText = view.findViewById(ViewIds.et_expandable_text);
        holder.avatarView = view.findViewById(ViewIds.iv_icon);
        holder.contentLayout = view.findViewById(ViewIds.layout_right_video_bg);
        holder.playLayout = view.findViewById(ViewIds.iv_right_video_play);
        holder.videoImage = view.findViewById(ViewIds.iv_right_video_thumb);
        holder.progressView = view.findViewById(ViewIds.progress_txt);
        holder.sendingIcon = view.findViewById(ViewIds.sending_progress_img);
        holder.failedIcon = view.findViewById(ViewIds.sent_failed_img);
        holder.receiptIcon = view.findViewById(ViewIds.receipts_icon);
        holder.receiptsText = view.findViewById(ViewIds.receipts_txt);
        holder.securityIcon = view.findViewById(ViewIds.security_img);
        holder.attentionIcon = view.findViewById(ViewIds.atten_msg_img);
        holder.timeText = view.findViewById(ViewIds.btn_right_time);
        holder.attachmentTipText = view.findViewById(ViewIds.only_read_status);
        view.setTag(holder);
        return holder;
    }

    /** A sent contact card row: card type, the card's name and id, its avatar, time and marks. */
    private SentCardHolder createSentCardHolder(View view, int viewType) {
        SentCardHolder holder = new SentCardHolder(view, viewType);
        holder.contentView = view.findViewById(ViewIds.ref_head);
        holder.replyImage = view.findViewById(ViewIds.reply_pic);
        holder.replyName = view.findViewById(ViewIds.reply_name);
        holder.expandableText = view.findViewById(ViewIds.et_expandable_text);
        holder.avatarView = view.findViewById(ViewIds.iv_icon);
        holder.nicknameText = view.findViewById(ViewIds.msg_nickname_txt);
        holder.securityIcon = view.findViewById(ViewIds.security_img);
        holder.attentionIcon = view.findViewById(ViewIds.atten_msg_img);
        holder.titleText = view.findViewById(ViewIds.card_type_txt);
        holder.contentText = view.findViewById(ViewIds.nick_name_txt);
        holder.descriptionText = view.findViewById(ViewIds.akey_id_txt);
        holder.coverImage = view.findViewById(ViewIds.avatar_imgview);
        holder.timeText = view.findViewById(ViewIds.timestamp_txt);
        holder.messageLayout = view.findViewById(ViewIds.card_view);
        view.setTag(holder);
        return holder;
    }

    /** A sent vote row: the vote's subject and options, time and marks. */
    private SentVoteHolder createSentVoteHolder(View view, int viewType) {
        SentVoteHolder holder = new SentVoteHolder(view, viewType);
        holder.contentView = view.findViewById(ViewIds.ref_head);
        holder.replyImage = view.findViewById(ViewIds.reply_pic);
        holder.replyName = view.findViewById(ViewIds.reply_name);
        holder.expandableText = view.findViewById(ViewIds.et_expandable_text);
        holder.avatarView = view.findViewById(ViewIds.iv_icon);
        holder.securityIcon = view.findViewById(ViewIds.security_img);
        holder.attentionIcon = view.findViewById(ViewIds.atten_msg_img);
        holder.titleText = view.findViewById(ViewIds.tv_vote_subject);
        holder.contentText = view.findViewById(ViewIds.tv_vote_op1);
        holder.timeText = view.findViewById(ViewIds.timestamp_txt);
        holder.messageLayout = view.findViewById(ViewIds.vote_view);
        view.setTag(holder);
        return holder;
    }

    /** A sent review row: the review's subject and first attachment, time and marks. */
    private SentReviewHolder createSentReviewHolder(View view, int viewType) {
        SentReviewHolder holder = new SentReviewHolder(view, viewType);
        holder.contentView = view.findViewById(ViewIds.ref_head);
        holder.replyImage = view.findViewById(ViewIds.reply_pic);
        holder.replyName = view.findViewById(ViewIds.reply_name);
        holder.expandableText = view.findViewById(ViewIds.et_expandable_text);
        holder.avatarView = view.findViewById(ViewIds.iv_icon);
        holder.nicknameText = view.findViewById(ViewIds.msg_nickname_txt);
        holder.securityIcon = view.findViewById(ViewIds.security_img);
        holder.attentionIcon = view.findViewById(ViewIds.atten_msg_img);
        holder.titleText = view.findViewById(ViewIds.tv_review_subject);
        holder.contentText = view.findViewById(ViewIds.tv_review_op1);
        holder.timeText = view.findViewById(ViewIds.timestamp_txt);
        holder.messageLayout = view.findViewById(ViewIds.review_view);
        view.setTag(holder);
        return holder;
    }

    /** A sent single-article row: the article's image, title and abstract, time and marks. */
    private SentArticleHolder createSentArticleHolder(View view, int viewType) {
        SentArticleHolder holder = new SentArticleHolder(view, viewType);
        holder.contentView = view.findViewById(ViewIds.ref_head);
        holder.replyImage = view.findViewById(ViewIds.reply_pic);
        holder.replyName = view.findViewById(ViewIds.reply_name);
        holder.expandableText = view.findViewById(ViewIds.et_expandable_text);
        holder.avatarView = view.findViewById(ViewIds.iv_icon);
        holder.nicknameText = view.findViewById(ViewIds.msg_nickname_txt);
        holder.securityIcon = view.findViewById(ViewIds.security_img);
        holder.attentionIcon = view.findViewById(ViewIds.atten_msg_img);
        holder.coverImage = view.findViewById(ViewIds.iv_single_article_img);
        holder.titleText = view.findViewById(ViewIds.tv_title);
        holder.descriptionText = view.findViewById(ViewIds.tv_abstract);
        holder.timeText = view.findViewById(ViewIds.timestamp_txt);
        holder.messageLayout = view.findViewById(ViewIds.single_article_layout);
        view.setTag(holder);
        return holder;
    }

    /** A sent web page row: the page's picture, title and description, the sharing app, time and marks. */
    private SentWebPageHolder createSentWebPageHolder(View view, int viewType) {
        SentWebPageHolder holder = new SentWebPageHolder(view, viewType);
        holder.contentView = view.findViewById(ViewIds.ref_head);
        holder.replyImage = view.findViewById(ViewIds.reply_pic);
        holder.replyName = view.findViewById(ViewIds.reply_name);
        holder.expandableText = view.findViewById(ViewIds.et_expandable_text);
        holder.avatarView = view.findViewById(ViewIds.iv_icon);
        holder.nicknameText = view.findViewById(ViewIds.msg_nickname_txt);
        holder.securityIcon = view.findViewById(ViewIds.security_img);
        holder.attentionIcon = view.findViewById(ViewIds.atten_msg_img);
        holder.coverImage = view.findViewById(ViewIds.iv_single_article_img);
        holder.titleText = view.findViewById(ViewIds.tv_title);
        holder.descriptionText = view.findViewById(ViewIds.tv_abstract);
        holder.appNameText = view.findViewById(ViewIds.tv_app_name);
        holder.appLogoImage = view.findViewById(ViewIds.iv_app_logo);
        holder.timeText = view.findViewById(ViewIds.timestamp_txt);
        holder.messageLayout = view.findViewById(ViewIds.single_article_layout);
        view.setTag(holder);
        return holder;
    }

    /** A sent message of a type this version does not know: its text in grey, time and encryption mark. */
    private SentPlainNoticeHolder createSentPlainNoticeHolder(View view, int viewType) {
        SentPlainNoticeHolder holder = new SentPlainNoticeHolder(view, viewType);
        holder.selectContainer = holder.selectIcon;
        holder.avatarView = view.findViewById(ViewIds.iv_icon);
        holder.contentText = view.findViewById(ViewIds.btn_right_text);
        holder.timeText = view.findViewById(ViewIds.btn_right_time_bottom);
        holder.securityIcon = view.findViewById(ViewIds.security_img_bottom);
        view.setTag(holder);
        return holder;
    }

    /** A sent group sign-in row: its message and counts (found by CenterMessageViewHolder) and its time. */
    private SentRichTextHolder createSentRichTextHolder(View view, int viewType) {
        SentRichTextHolder holder = new SentRichTextHolder(view, viewType);
        holder.timeText = view.findViewById(ViewIds.time);
        view.setTag(holder);
        return holder;
    }

    /** A received contact card row: sender, card type, the card's name and id, its avatar. */
    private ReceivedCardHolder createReceivedCardHolder(View view, int viewType) {
        ReceivedCardHolder holder = new ReceivedCardHolder(view, viewType);
        holder.contentView = view.findViewById(ViewIds.ref_head);
        holder.replyImage = view.findViewById(ViewIds.reply_pic);
        holder.replyName = view.findViewById(ViewIds.reply_name);
        holder.expandableText = view.findViewById(ViewIds.et_expandable_text);
        holder.avatarView = view.findViewById(ViewIds.iv_icon);
        holder.nicknameText = view.findViewById(ViewIds.msg_nickname_txt);
        holder.securityIcon = view.findViewById(ViewIds.security_img);
        holder.attentionIcon = view.findViewById(ViewIds.atten_msg_img);
        holder.titleText = view.findViewById(ViewIds.card_type_txt);
        holder.contentText = view.findViewById(ViewIds.nick_name_txt);
        holder.descriptionText = view.findViewById(ViewIds.akey_id_txt);
        holder.coverImage = view.findViewById(ViewIds.avatar_imgview);
        holder.timeText = view.findViewById(ViewIds.timestamp_txt);
        holder.messageLayout = view.findViewById(ViewIds.card_view);
        view.setTag(holder);
        return holder;
    }

    /** A received single-article row: sender, the article's image, title and abstract. */
    private ReceivedArticleHolder createReceivedSingleArticleHolder(View view, int viewType) {
        ReceivedArticleHolder holder = new ReceivedArticleHolder(view, viewType);
        holder.contentView = view.findViewById(ViewIds.ref_head);
        holder.replyImage = view.findViewById(ViewIds.reply_pic);
        holder.replyName = view.findViewById(ViewIds.reply_name);
        holder.expandableText = view.findViewById(ViewIds.et_expandable_text);
        holder.avatarView = view.findViewById(ViewIds.iv_icon);
        holder.nicknameText = view.findViewById(ViewIds.msg_nickname_txt);
        holder.securityIcon = view.findViewById(ViewIds.security_img);
        holder.attentionIcon = view.findViewById(ViewIds.atten_msg_img);
        holder.coverImage = view.findViewById(ViewIds.iv_single_article_img);
        holder.titleText = view.findViewById(ViewIds.tv_title);
        holder.descriptionText = view.findViewById(ViewIds.tv_abstract);
        holder.contentText = view.findViewById(ViewIds.tv_app_name);
        holder.timeText = view.findViewById(ViewIds.timestamp_txt);
        holder.messageLayout = view.findViewById(ViewIds.single_article_layout);
        view.setTag(holder);
        return holder;
    }

    /** A received vote row: sender, the vote's subject and its options. */
    private ReceivedVoteHolder createReceivedVoteHolder(View view, int viewType) {
        ReceivedVoteHolder holder = new ReceivedVoteHolder(view, viewType);
        holder.contentView = view.findViewById(ViewIds.ref_head);
        holder.replyImage = view.findViewById(ViewIds.reply_pic);
        holder.replyName = view.findViewById(ViewIds.reply_name);
        holder.expandableText = view.findViewById(ViewIds.et_expandable_text);
        holder.avatarView = view.findViewById(ViewIds.iv_icon);
        holder.nicknameText = view.findViewById(ViewIds.msg_nickname_txt);
        holder.securityIcon = view.findViewById(ViewIds.security_img);
        holder.attentionIcon = view.findViewById(ViewIds.atten_msg_img);
        holder.titleText = view.findViewById(ViewIds.tv_vote_subject);
        holder.contentText = view.findViewById(ViewIds.tv_vote_op1);
        holder.timeText = view.findViewById(ViewIds.timestamp_txt);
        holder.messageLayout = view.findViewById(ViewIds.card_view);
        view.setTag(holder);
        return holder;
    }

    /** A received group review row: sender, the review's subject and its first attachment. */
    private ReceivedReviewHolder createReceivedReviewHolder(View view, int viewType) {
        ReceivedReviewHolder holder = new ReceivedReviewHolder(view, viewType);
        holder.contentView = view.findViewById(ViewIds.ref_head);
        holder.replyImage = view.findViewById(ViewIds.reply_pic);
        holder.replyName = view.findViewById(ViewIds.reply_name);
        holder.expandableText = view.findViewById(ViewIds.et_expandable_text);
        holder.avatarView = view.findViewById(ViewIds.iv_icon);
        holder.nicknameText = view.findViewById(ViewIds.msg_nickname_txt);
        holder.securityIcon = view.findViewById(ViewIds.security_img);
        holder.attentionIcon = view.findViewById(ViewIds.atten_msg_img);
        holder.titleText = view.findViewById(ViewIds.tv_review_subject);
        holder.contentText = view.findViewById(ViewIds.tv_review_op1);
        holder.timeText = view.findViewById(ViewIds.timestamp_txt);
        holder.messageLayout = view.findViewById(ViewIds.review_view);
        view.setTag(holder);
        return holder;
    }

    /** A received shared web page row: sender, the page's title and description, the app's name. */
    private ReceivedWebPageHolder createReceivedWebPageHolder(View view, int viewType) {
        ReceivedWebPageHolder holder = new ReceivedWebPageHolder(view, viewType);
        holder.contentView = view.findViewById(ViewIds.ref_head);
        holder.replyImage = view.findViewById(ViewIds.reply_pic);
        holder.replyName = view.findViewById(ViewIds.reply_name);
        holder.expandableText = view.findViewById(ViewIds.et_expandable_text);
        holder.avatarView = view.findViewById(ViewIds.iv_icon);
        holder.nicknameText = view.findViewById(ViewIds.msg_nickname_txt);
        holder.securityIcon = view.findViewById(ViewIds.security_img);
        holder.attentionIcon = view.findViewById(ViewIds.atten_msg_img);
        holder.titleText = view.findViewById(ViewIds.tv_title);
        holder.descriptionText = view.findViewById(ViewIds.tv_abstract);
        holder.contentText = view.findViewById(ViewIds.tv_app_name);
        holder.timeText = view.findViewById(ViewIds.timestamp_txt);
        holder.messageLayout = view.findViewById(ViewIds.single_article_layout);
        view.setTag(holder);
        return holder;
    }

    /** A received message of a type this version does not know: sender and the message's text. */
    private ReceivedPlainNoticeHolder createReceivedPlainNoticeHolder(View view, int viewType) {
        ReceivedPlainNoticeHolder holder = new ReceivedPlainNoticeHolder(view, viewType);
        holder.selectContainer = holder.selectIcon; // shown in select mode
        holder.avatarView = view.findViewById(ViewIds.iv_icon);
        holder.nicknameText = view.findViewById(ViewIds.msg_nickname_txt);
        holder.contentText = view.findViewById(ViewIds.btn_left_text);
        holder.securityIcon = view.findViewById(ViewIds.security_img);
        holder.timeText = view.findViewById(ViewIds.timestamp_txt);
        view.setTag(holder);
        return holder;
    }

    /** A received group sign-in row: sender and time; its sign-in views are found by CenterMessageViewHolder. */
    private ReceivedRichTextHolder createReceivedRichTextHolder(View view, int viewType) {
        ReceivedRichTextHolder holder = new ReceivedRichTextHolder(view, viewType);
        holder.nicknameText = view.findViewById(ViewIds.name);
        holder.timeText = view.findViewById(ViewIds.time);
        view.setTag(holder);
        return holder;
    }

    /** Gives a view the scaled width and height of a picture; a size of 0 or less leaves it as it is. */
    private void applySize(View view, int[] size) {
        if (view == null || size[0] <= 0 || size[1] <= 0) return;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = size[0];
        lp.height = size[1];
        view.setLayoutParams(lp);
    }

    /** A received picture at its scaled size, with the bubble style chosen by its quote header. */
    private void applyReceivedImageSize(ReceivedImageHolder holder, int[] size, ChatMessage message) {
        applySize(holder.imageView, size);
        applyBubbleLayout(holder.contentView, holder.longClickLayout, holder.imageView, size);
    }

    /** A sent picture at its scaled size, with the bubble style chosen by its quote header. */
    private void applySentImageSize(SentImageHolder holder, int[] size, ChatMessage message) {
        applySize(holder.imageView, size);
        applyRightBubbleState(holder.contentView, holder.messageLayout, holder.imageView, size);
    }

    /** A video's thumbnail and play overlay at the video's scaled size, its container as wide. */
    private void applyVideoSize(View contentLayout, View playLayout, ImageView imageView, int[] size) {
        applySize(imageView, size);
        applySize(playLayout, size);
        applyWidth(contentLayout, size);
    }

    /** The voice icon of a sent voice message: animated while it plays, still otherwise. */
    private void setSentAudioIcon(boolean playing, SentAudioHolder holder) {
        Drawable icon = playing ? getRightAnimDrawable() : loadAudioPlayDrawable();
        holder.durationText.setCompoundDrawables(null, null, icon, null);
        if (playing) {
            ((AnimationDrawable) icon).start();
        }
    }

    /** The retry button of a failed translation hands the tap to the screen's retry listener. */
    private void onTranslateRetryClick(int position, View v) {
        Log.i("MessageListAdapter", "retry translation at " + position);
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    /** A long press on a received text goes to the screen's long-click listener. */
    private boolean onTextLongClick(int position, View v) {
        Log.i("MessageListAdapter", "long click on text at " + position);
        return longClickListener2 != null && longClickListener2.onLongClick(v);
    }

    /**
     * The own avatar of a sent row (the caller hides it outside groups), and the row tagged with
     * its message for the long-click and select listeners.
     */
    private void bindSentRow(ChatMessage message, ImageView avatarView, User me, MessageViewHolder holder,
                             View content, MessageTouchListener listener) {
        bindUserAvatar(avatarView, me, false, holder);
        holder.itemView.setTag(message);
        if (isSelectMode()) {
            updateSelectIcon(holder, isSelected(message));
        }
        bindRowClicks(content, avatarView, listener);
    }

    /** The tap, long press and avatar long press of a row, wired as the app's other rows wire them; none in select mode. */
    private void bindRowClicks(View content, ImageView avatarView, MessageTouchListener listener) {
        if (isSelectMode()) {
            disableClicks(content, avatarView);
            return;
        }
        if (longClickListener2 != null) content.setOnLongClickListener(longClickListener2);
        if (listener != null) {
            content.setOnClickListener(listener);
            content.setOnTouchListener(listener);
        }
        if (avatarLongClickListener != null) avatarView.setOnLongClickListener(avatarLongClickListener);
    }

    private void bindSentCard(ChatMessage message, SentCardHolder holder, User me) {
        bindSentRow(message, holder.avatarView, me, holder, holder.messageLayout, articleClickListener2);
        holder.timeText.setText(DateUtils.getHM(Long.parseLong(message.getTimestamp())));
        updateBadges(message, holder.securityIcon, holder.attentionIcon);
        bindCardInfo(message, holder.titleText, holder.coverImage, holder.contentText, holder.descriptionText);
        holder.messageLayout.setTag(message);
    }

    /** A sent vote: its subject and its options one per line, as a received one. */
    private void bindSentVote(ChatMessage message, SentVoteHolder holder, User me) {
        bindSentRow(message, holder.avatarView, me, holder, holder.messageLayout, articleTouchListener);
        holder.timeText.setText(DateUtils.getHM(Long.parseLong(message.getTimestamp())));
        updateBadges(message, holder.securityIcon, holder.attentionIcon);
        Akeychat.MucVoteMessageInfo info = message.getmVoteInfo();
        if (info == null) return;
        holder.titleText.setText(info.getSubject());
        holder.contentText.setText(TextUtils.join("\n", info.getOptionListList()));
    }

    /** A sent channel article: its title, image and abstract. */
    private void bindSentArticle(ChatMessage message, SentArticleHolder holder, User me) {
        bindSentRow(message, holder.avatarView, me, holder, holder.messageLayout, articleClickListener);
        holder.timeText.setText(DateUtils.getHM(Long.parseLong(message.getTimestamp())));
        updateBadges(message, holder.securityIcon, holder.attentionIcon);
        bindArticleInfo(message, holder.titleText, holder.coverImage, holder.descriptionText);
        holder.messageLayout.setTag(message);
    }

    /** A sent web page: title, picture, description and the sharing app. */
    private void bindSentWebPage(ChatMessage message, SentWebPageHolder holder, User me) {
        bindSentRow(message, holder.avatarView, me, holder, holder.messageLayout, cardClickListener);
        holder.timeText.setText(DateUtils.getHM(Long.parseLong(message.getTimestamp())));
        updateBadges(message, holder.securityIcon, holder.attentionIcon);
        bindShareInfo(message, holder.titleText, holder.coverImage, holder.descriptionText, holder.appNameText, holder.appLogoImage);
        holder.messageLayout.setTag(message);
    }

    /** A sent group review: its subject, and the name of its first attachment. */
    private void bindSentReview(ChatMessage message, SentReviewHolder holder, User me) {
        bindSentRow(message, holder.avatarView, me, holder, holder.messageLayout, textClickListener);
        holder.timeText.setText(DateUtils.getHM(Long.parseLong(message.getTimestamp())));
        updateBadges(message, holder.securityIcon, holder.attentionIcon);
        holder.messageLayout.setTag(message);
        Akeychat.MucReviewMessageInfo info = message.getmReviewInfo();
        if (info == null) return;
        holder.titleText.setText(info.getSubject());
        holder.contentText.setText(info.getAttachmentListCount() > 0 ? info.getAttachmentList(0).getAttachmentName() : "");
    }

    /** A rich-text row is a group sign-in: its message and counts. */
    private void bindRichText(CenterMessageViewHolder holder, ChatMessage message, User user, boolean unstable) {
        bindSignInInfo(holder, message, user, unstable);
    }

    /** Sender name and avatar, time, the encryption and attention marks and the clicks, the same on every received row. */
    private void bindReceivedHeader(ChatMessage message, MessageViewHolder holder, ImageView avatarView, TextView nicknameText,
                                    TextView timeText, ImageView securityIcon, ImageView attentionIcon,
                                    View content, MessageTouchListener listener) {
        bindUserName(message, getSenderUser(message), nicknameText);
        bindUserAvatar(avatarView, getSenderUser(message), false, holder);
        bindRowClicks(content, avatarView, listener);
        timeText.setText(DateUtils.getHM(Long.parseLong(message.getTimestamp())));
        updateBadges(message, securityIcon, attentionIcon);
    }

    /** A vote: its subject, and its options one per line. */
    private void bindReceivedVote(ChatMessage message, ReceivedVoteHolder holder) {
        bindReceivedHeader(message, holder, holder.avatarView, holder.nicknameText, holder.timeText, holder.securityIcon,
                holder.attentionIcon, holder.messageLayout, articleTouchListener);
        Akeychat.MucVoteMessageInfo info = message.getmVoteInfo();
        if (info == null) return;
        holder.titleText.setText(info.getSubject());
        holder.contentText.setText(TextUtils.join("\n", info.getOptionListList()));
    }

    /** A channel article: its title, abstract and source name. */
    private void bindReceivedArticle(ChatMessage message, ReceivedArticleHolder holder) {
        bindReceivedHeader(message, holder, holder.avatarView, holder.nicknameText, holder.timeText, holder.securityIcon,
                holder.attentionIcon, holder.messageLayout, articleClickListener);
        bindArticleInfo(message, holder.titleText, holder.coverImage, holder.descriptionText);
        ArrayList<IMMessage.ArticleMsgInfo> articles = message.getArticlesInfo();
        holder.contentText.setText(articles == null || articles.isEmpty() || articles.get(0) == null ? "" : articles.get(0).channelNick);
        holder.messageLayout.setTag(message);
    }

    /** A shared web page: title, description and the sharing app's name. */
    private void bindReceivedWebPage(ChatMessage message, ReceivedWebPageHolder holder) {
        bindReceivedHeader(message, holder, holder.avatarView, holder.nicknameText, holder.timeText, holder.securityIcon,
                holder.attentionIcon, holder.messageLayout, cardClickListener);
        Akeychat.AKWebShare webShare = message.getShareInfo();
        if (webShare != null) {
            holder.titleText.setText(webShare.getTitle());
            holder.descriptionText.setText(webShare.getDescription());
            holder.contentText.setText(webShare.getAppName());
        }
        holder.messageLayout.setTag(message);
    }

    /** A group review: its subject, and the name of its first attachment in the content line. */
    private void bindReceivedReview(ChatMessage message, ReceivedReviewHolder holder) {
        bindReceivedHeader(message, holder, holder.avatarView, holder.nicknameText, holder.timeText, holder.securityIcon,
                holder.attentionIcon, holder.messageLayout, textClickListener);
        holder.messageLayout.setTag(message);
        Akeychat.MucReviewMessageInfo info = message.getmReviewInfo();
        if (info == null) return;
        holder.titleText.setText(info.getSubject());
        holder.contentText.setText(info.getAttachmentListCount() > 0 ? info.getAttachmentList(0).getAttachmentName() : "");
    }

    /** A contact card: card type, the card's name and id, its avatar. */
    private void bindReceivedCard(ChatMessage message, ReceivedCardHolder holder) {
        bindReceivedHeader(message, holder, holder.avatarView, holder.nicknameText, holder.timeText, holder.securityIcon,
                holder.attentionIcon, holder.messageLayout, articleClickListener2);
        bindCardInfo(message, holder.titleText, holder.coverImage, holder.contentText, holder.descriptionText);
        holder.messageLayout.setTag(message);
    }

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
        private ImageView coverImage;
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

    public class FileReceiveHolder extends AttachmentViewHolder {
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
        View contentLayout;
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


    class ForwardedMimoHolder extends BaseMessageHolder {
        ImageView avatarView;
        TextView nicknameText;

        ForwardedMimoHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class ReceivedImageHolder extends BaseMessageHolder {
        TextView nicknameText;
        ImageView avatarView;
        ImageView imageView;
        View longClickLayout;
        TextView timeText;
        ImageView securityIcon;
        ImageView attentionIcon;
        TextView attachmentTipText;

        ReceivedImageHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class ReceivedPlainNoticeHolder extends BaseMessageHolder {
        View selectContainer;
        TextView nicknameText;
        TextView contentText;
        ImageView avatarView;
        ImageView securityIcon;
        TextView timeText;

        ReceivedPlainNoticeHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class ReceivedRichTextHolder extends CenterMessageViewHolder {
        TextView nicknameText;
        TextView timeText;

        ReceivedRichTextHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class SentArticleHolder extends BaseMessageHolder {
        ImageView avatarView;
        TextView nicknameText;
        ImageView coverImage;
        TextView titleText;
        TextView descriptionText;
        TextView timeText;
        ImageView securityIcon;
        ImageView attentionIcon;
        View messageLayout;

        SentArticleHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class SentAudioHolder extends BaseMessageHolder {
        ImageView sendingIcon;
        ImageView failedIcon;
        ImageView receiptIcon;
        TextView receiptsText;
        ImageView securityIcon;
        ImageView attentionIcon;
        View audioLayout;
        ImageView avatarView;
        TextView timeText;
        TextView durationText;

        SentAudioHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class SentCardHolder extends BaseMessageHolder {
        ImageView avatarView;
        TextView nicknameText;
        TextView titleText;
        ImageView coverImage;
        TextView contentText;
        TextView descriptionText;
        TextView timeText;
        ImageView securityIcon;
        ImageView attentionIcon;
        View messageLayout;

        SentCardHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class SentFileHolder extends BaseMessageHolder {
        ImageView sendingIcon;
        ImageView failedIcon;
        ImageView receiptIcon;
        TextView receiptsText;
        ImageView securityIcon;
        ImageView attentionIcon;
        TextView fileNameText;
        TextView fileSizeText;
        ImageView fileIcon;
        View downloadButton;
        View openButton;
        View actionButton;
        View messageLayout;
        ImageView avatarView;
        ProgressBar progressBar;
        View progressLayout;
        View buttonLayout;
        TextView progressText;
        TextView timeText;
        TextView attachmentTipText;

        SentFileHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class SentImageHolder extends BaseMessageHolder {
        ImageView sendingIcon;
        ImageView failedIcon;
        ImageView receiptIcon;
        TextView receiptsText;
        ImageView securityIcon;
        ImageView attentionIcon;
        TextView bottomTimeText;
        ImageView imageView;
        View messageLayout;
        ImageView avatarView;
        TextView timeText;
        TextView attachmentTipText;
        TextView progressText;

        SentImageHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class SentMimoTextHolder extends BaseMessageHolder {
        ImageView avatarView;

        SentMimoTextHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class SentReviewHolder extends BaseMessageHolder {
        ImageView avatarView;
        TextView nicknameText;
        TextView titleText;
        TextView contentText;
        TextView timeText;
        ImageView securityIcon;
        ImageView attentionIcon;
        View messageLayout;

        SentReviewHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class SentRichTextHolder extends CenterMessageViewHolder {
        TextView timeText;

        SentRichTextHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class SentVideoHolder extends BaseMessageHolder {
        ImageView sendingIcon;
        TextView progressView;
        ImageView failedIcon;
        ImageView receiptIcon;
        TextView receiptsText;
        ImageView securityIcon;
        ImageView attentionIcon;
        ImageView videoImage;
        View contentLayout;
        View playLayout;
        ImageView avatarView;
        TextView timeText;
        TextView attachmentTipText;

        SentVideoHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class SentVoteHolder extends BaseMessageHolder {
        ImageView avatarView;
        View messageLayout;
        TextView titleText;
        TextView contentText;
        TextView timeText;
        ImageView securityIcon;
        ImageView attentionIcon;

        SentVoteHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class SentWebPageHolder extends BaseMessageHolder {
        ImageView avatarView;
        TextView nicknameText;
        TextView titleText;
        ImageView coverImage;
        TextView descriptionText;
        TextView appNameText;
        ImageView appLogoImage;
        TextView timeText;
        ImageView securityIcon;
        ImageView attentionIcon;
        View messageLayout;

        SentWebPageHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }



    class SentPlainNoticeHolder extends MessageViewHolder {
        View selectContainer;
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
                                currentSession.setUnread((int) (unreadCount - (totalCount - mySendCount)));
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
        holder.itemKind = position;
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
        if (kind != VIEW_TYPE_TIMESTAMP) {
            if (kind != 4 && kind != VIEW_TYPE_TIP) {
                if (kind != VIEW_TYPE_CHANNEL_SINGLE_ARTICLE) {
                    if (kind != VIEW_TYPE_CHANNEL_MULTI_ARTICLE) {
                        bind: switch (kind) {
                            case VIEW_TYPE_MESSAGE_RECEIVED_TEXT:
                                {
                                    boolean unstable = unstableChat;
                                    ReceivedTextHolder textHolder = (ReceivedTextHolder) holder;
                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                    User user = getSenderUser(value);
                                    bindUserName(value, user, textHolder.nicknameText);
                                    bindReplyView(textHolder, value);
                                    SpannableString expressionString;
                                    if (value.getContent() != null) {
                                        if (screenWidth >= 1080) {
                                            expressionString = EmotionUtil.getExpressionString(context,
                                                    value.getContent(), 80);
                                        } else {
                                            expressionString = EmotionUtil.getExpressionString(context,
                                                    value.getContent(), 60);
                                        }
                                        applyTopicSpan(expressionString, textHolder.messageText, value);
                                        textHolder.messageText.setText(expressionString);
                                    } else {
                                        textHolder.messageText.setText("");
                                        expressionString = null;
                                    }
                                    textHolder.messageText.setTag(value);
                                    int statusIconRes = getMimoChannelIcon(value);
                                    if (statusIconRes != -1) {
                                        textHolder.statusIcon.setVisibility(View.VISIBLE);
                                        textHolder.statusIcon.setImageResource(statusIconRes);
                                    } else {
                                        textHolder.statusIcon.setVisibility(View.GONE);
                                    }
                                    textHolder.longClickLayout.setTag(value);
                                    bindUserAvatar(textHolder.avatarView, user, unstable, textHolder);
                                    if (value.getSecurity().equals("encryption")) {
                                        textHolder.securityIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        textHolder.securityIcon.setVisibility(View.GONE);
                                    }
                                    if ("attention".equals(value.getmAttention())) {
                                        textHolder.attentionIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        textHolder.attentionIcon.setVisibility(View.GONE);
                                    }
                                    if (expressionString != null && expressionString.length() > 10) {
                                        textHolder.rightTimeText.setVisibility(View.GONE);
                                        textHolder.bottomTimeText.setVisibility(View.VISIBLE);
                                        if (value.getSecurity().equals("encryption")) {
                                            textHolder.bottomSecurityIcon.setVisibility(View.VISIBLE);
                                        } else {
                                            textHolder.bottomSecurityIcon.setVisibility(View.GONE);
                                        }
                                        textHolder.securityIcon.setVisibility(View.GONE);
                                        textHolder.bottomTimeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                    } else {
                                        textHolder.bottomTimeText.setVisibility(View.GONE);
                                        textHolder.rightTimeText.setVisibility(View.VISIBLE);
                                        textHolder.bottomSecurityIcon.setVisibility(View.GONE);
                                        if (value.getSecurity().equals("encryption")) {
                                            textHolder.securityIcon.setVisibility(View.VISIBLE);
                                        } else {
                                            textHolder.securityIcon.setVisibility(View.GONE);
                                        }
                                        textHolder.rightTimeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                    }
                                    int translateStatus = value.getTranslateStatus();
                                    textHolder.translateLayout.setOnClickListener(null);
                                    textHolder.translateLayout.setOnLongClickListener(null);
                                    textHolder.translateFailLayout.setVisibility(View.GONE);
                                    TranslateConfigData data = getTranslateConfig();
                                    if (translateStatus != 0 && translateStatus != 6
                                            && UserManager.getInstance().isSupportAiTranslate() && data != null
                                            && data.getOpenRcv()) {
                                        textHolder.translateLayout.setVisibility(View.VISIBLE);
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
                                                textHolder.translateFailLayout.setVisibility(View.VISIBLE);
                                                textHolder.translateLayout.setVisibility(View.GONE);
                                                SpannableString failText = new SpannableString(new StringBuilder()
                                                        .append(LocalizedStringUtil.getString(context,
                                                        translateStatus == 4 ? StringIds.lng_aitranslate_state_fail_2
                                                        : StringIds.lng_aitranslate_state_fail_3)).append(" ").toString());
                                                textHolder.translateFailText.setText(failText);
                                                textHolder.translateRetryView.setOnClickListener(v -> onTranslateRetryClick(position, v));
                                                string = failText;
                                            }
                                        } else {
                                            string = new SpannableString(LocalizedStringUtil.getString(context,
                                                    StringIds.lng_aitranslate_state_translating));
                                        }
                                        textHolder.translateText.setText(string);
                                    } else {
                                        textHolder.translateLayout.setVisibility(View.GONE);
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
                                                textHolder.avatarView.setVisibility(View.GONE);
                                                textHolder.messageText.setMaxWidth(AutoSizeUtils.dp2px(context, 260.0F));
                                                ((RelativeLayout.LayoutParams) textHolder.contentLayout.getLayoutParams()).width = AutoSizeUtils.dp2px(context,
                                                        240.0F);
                                            } else {
                                                textHolder.messageText.setMaxWidth(AutoSizeUtils.dp2px(context, 230.0F));
                                                ((RelativeLayout.LayoutParams) textHolder.contentLayout.getLayoutParams()).width = AutoSizeUtils.dp2px(context,
                                                        220.0F);
                                                textHolder.avatarView.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            textHolder.avatarView.setVisibility(View.GONE);
                                            textHolder.messageText.setMaxWidth(AutoSizeUtils.dp2px(context, 270.0F));
                                        }
                                    } else {
                                        if (longClickListener2 != null) {
                                            View.OnLongClickListener listener = v -> onTextLongClick(position, v);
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
                                                textHolder.avatarView.setVisibility(View.GONE);
                                                textHolder.messageText.setMaxWidth(AutoSizeUtils.dp2px(context, 270.0F));
                                                ((RelativeLayout.LayoutParams) textHolder.contentLayout.getLayoutParams()).width = AutoSizeUtils.dp2px(context,
                                                        250.0F);
                                            } else {
                                                textHolder.messageText.setMaxWidth(AutoSizeUtils.dp2px(context, 240.0F));
                                                ((RelativeLayout.LayoutParams) textHolder.contentLayout.getLayoutParams()).width = AutoSizeUtils.dp2px(context,
                                                        230.0F);
                                                textHolder.avatarView.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            textHolder.avatarView.setVisibility(View.GONE);
                                            textHolder.messageText.setMaxWidth(AutoSizeUtils.dp2px(context, 280.0F));
                                        }
                                    }
                                    textHolder.longClickLayout.setTag(value);
                                    textHolder.messageText.setTag(value);
                                    Log.debug("MessageListAdapter", "bot_type is *" + value.getBot_type() + "*");
                                    // a bot that is still being created shows a loading animation instead of text
                                    if ("bot".equals(chatType) && "create".equals(value.getBot_type())) {
                                        textHolder.messageText.setVisibility(View.GONE);
                                        textHolder.botLoadingView.setVisibility(View.VISIBLE);
                                        textHolder.bottomTimeText.setVisibility(View.GONE);
                                        textHolder.contentLayout.setVisibility(View.GONE);
                                        DotLoadingDrawable loadingDrawable = new DotLoadingDrawable();
                                        botLoadingDrawables.add(loadingDrawable);
                                        textHolder.botLoadingView.setImageDrawable(loadingDrawable);
                                        textHolder.rightTimeText.setVisibility(View.GONE);
                                        break;
                                    }
                                    textHolder.botLoadingView.setVisibility(View.GONE);
                                    DotLoadingDrawable drawable = (DotLoadingDrawable) textHolder.botLoadingView.getDrawable();
                                    if (drawable != null) {
                                        drawable.stopAnimation();
                                    }
                                    textHolder.messageText.setVisibility(View.VISIBLE);
                                    break;
                                }
                            case VIEW_TYPE_MESSAGE_RECEIVED_IMAGE:
                                {
                                    boolean unstable = unstableChat;
                                    ReceivedImageHolder imageHolder = (ReceivedImageHolder) holder;
                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                    User user = getSenderUser(value);
                                    bindUserName(value, user, imageHolder.nicknameText);
                                    if (!"group".equals(value.getChatType())) {
                                        imageHolder.avatarView.setVisibility(View.GONE);
                                    } else {
                                        imageHolder.avatarView.setVisibility(View.VISIBLE);
                                    }
                                    bindUserAvatar(imageHolder.avatarView, user, unstable, imageHolder);
                                    bindReplyView(imageHolder, value);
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
                                        if (imageClickListener2 != null) {
                                            imageHolder.imageView.setOnClickListener(imageClickListener2);
                                            imageHolder.imageView.setOnTouchListener(imageClickListener2);
                                            imageHolder.longClickLayout.setOnClickListener(imageClickListener2);
                                            imageHolder.longClickLayout.setOnTouchListener(imageClickListener2);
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
                                        imageHolder.securityIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        imageHolder.securityIcon.setVisibility(View.GONE);
                                    }
                                    if ("attention".equals(value.getmAttention())) {
                                        imageHolder.attentionIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        imageHolder.attentionIcon.setVisibility(View.GONE);
                                    }
                                    int[] size = AkeyChatUtils.calculateScaledSize(value);
                                    applyReceivedImageSize(imageHolder, size, value);
                                    AkeyChatUtils.loadBitmap(value, imageHolder.imageView, getPlaceholderBitmap(), false, size);
                                    imageHolder.imageView.setTag(value);
                                    imageHolder.longClickLayout.setTag(value);
                                    updateReadOnlyStatus(imageHolder.attachmentTipText, value);
                                    break;
                                }
                            case VIEW_TYPE_MESSAGE_RECEIVED_AUDIO:
                                {
                                    boolean unstable = unstableChat;
                                    ReceivedAudioHolder audioHolder = (ReceivedAudioHolder) holder;
                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                    User user = getSenderUser(value);
                                    bindUserName(value, user, audioHolder.nicknameText);
                                    if (!"group".equals(value.getChatType())) {
                                        audioHolder.iconView.setVisibility(View.GONE);
                                    } else {
                                        audioHolder.iconView.setVisibility(View.VISIBLE);
                                    }
                                    bindReplyView(audioHolder, value);
                                    if (isSelectMode()) {
                                        disableClicks(audioHolder.audioLayout, audioHolder.iconView);
                                    } else {
                                        if (leftAudioClickListener != null) {
                                            audioHolder.audioLayout.setOnClickListener(leftAudioClickListener);
                                            audioHolder.audioLayout.setOnTouchListener(leftAudioClickListener);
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
                                    updateAudioAnimation(value.getUniqueId().equals(clickAudioMessageId), audioHolder);
                                    if (value.getSecurity().equals("encryption")) {
                                        audioHolder.securityIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        audioHolder.securityIcon.setVisibility(View.GONE);
                                    }
                                    if ("attention".equals(value.getmAttention())) {
                                        audioHolder.attenImage.setVisibility(View.VISIBLE);
                                    } else {
                                        audioHolder.attenImage.setVisibility(View.GONE);
                                    }
                                    if ("unread".equals(value.getReadStatus())) {
                                        audioHolder.unreadImage.setVisibility(View.VISIBLE);
                                    } else {
                                        audioHolder.unreadImage.setVisibility(View.GONE);
                                    }
                                    audioHolder.audioLayout.setTag(value);
                                    break;
                                }
                            case VIEW_TYPE_MESSAGE_RECEIVED_VIDEO:
                                {
                                    boolean unstable = unstableChat;
                                    ReceivedVideoHolder videoHolder = (ReceivedVideoHolder) holder;
                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                    User user = getSenderUser(value);
                                    bindUserName(value, user, videoHolder.nicknameText);
                                    if (!"group".equals(value.getChatType())) {
                                        videoHolder.avatarView.setVisibility(View.GONE);
                                    } else {
                                        videoHolder.avatarView.setVisibility(View.VISIBLE);
                                    }
                                    bindReplyView(videoHolder, value);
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
                                        videoHolder.securityIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        videoHolder.securityIcon.setVisibility(View.GONE);
                                    }
                                    if ("attention".equals(value.getmAttention())) {
                                        videoHolder.attentionIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        videoHolder.attentionIcon.setVisibility(View.GONE);
                                    }
                                    try {
                                        if ("video".equals(value.getType())) {
                                            if ("unread".equals(value.getReadStatus())) {
                                                videoHolder.unreadIcon.setVisibility(View.VISIBLE);
                                            } else {
                                                videoHolder.unreadIcon.setVisibility(View.GONE);
                                            }
                                        } else {
                                            videoHolder.unreadIcon.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.w("MessageListAdapter", "err happen video :" + e);
                                    }
                                    videoHolder.videoImage.setTag(value);
                                    updateReadOnlyStatus(videoHolder.attachmentTipText, value);
                                    break;
                                }
                            case VIEW_TYPE_MESSAGE_RECEIVED_FILE:
                                {
                                    boolean unstable = unstableChat;
                                    FileReceiveHolder fileHolder = (FileReceiveHolder) holder;
                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                    User user = getSenderUser(value);
                                    bindReplyView(fileHolder, value);
                                    bindUserName(value, user, fileHolder.nicknameText);
                                    if (!"group".equals(value.getChatType())) {
                                        fileHolder.avatarView.setVisibility(View.GONE);
                                    } else {
                                        fileHolder.avatarView.setVisibility(View.VISIBLE);
                                    }
                                    bindUserAvatar(fileHolder.avatarView, user, unstable, fileHolder);
                                    fileHolder.timeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                    if (value.getSecurity().equals("encryption")) {
                                        fileHolder.securityIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        fileHolder.securityIcon.setVisibility(View.GONE);
                                    }
                                    if ("attention".equals(value.getmAttention())) {
                                        fileHolder.attentionIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        fileHolder.attentionIcon.setVisibility(View.GONE);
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
                                        refreshFileIcon(value, fileHolder.fileIcon, false);
                                        String fileStatus = value.getAttachment().getFileStatus();
                                        ProgressBar progressBar = fileHolder.progressBar;
                                        View progressLayout = fileHolder.progressLayout;
                                        View buttonLayout = fileHolder.buttonLayout;
                                        View downloadButton = fileHolder.downloadButton;
                                        View openButton = fileHolder.openButton;
                                        TextView progressText = fileHolder.progressText;
                                        message = value;
                                        updateDownloadState(progressBar, progressLayout, buttonLayout, downloadButton, openButton, progressText, fileStatus, null, null, false, null);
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
                                            SaveFileMessageEvent event = new SaveFileMessageEvent(message);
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
                                        fileHolder.unreadIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        fileHolder.unreadIcon.setVisibility(View.GONE);
                                    }
                                    fileHolder.messageLayout.setTag(message);
                                    updateReadOnlyStatus(fileHolder.attachmentTipText, message);
                                    break;
                                }
                            case VIEW_TYPE_MESSAGE_RECEIVED_BURN:
                                {
                                    boolean unstable = unstableChat;
                                    ReceivedBurnHolder burnHolder = (ReceivedBurnHolder) holder;
                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                    User user = getSenderUser(value);
                                    bindUserName(value, user, burnHolder.nicknameText);
                                    if (!"group".equals(value.getChatType())) {
                                        burnHolder.avatarView.setVisibility(View.GONE);
                                    } else {
                                        burnHolder.avatarView.setVisibility(View.VISIBLE);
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
                                        updateSelectIcon(burnHolder, isSelected(value));
                                        burnHolder.selectContainer.setVisibility(View.VISIBLE);
                                        burnHolder.selectClickView.setTag(value);
                                        burnHolder.selectClickView.setOnClickListener(selectClickListener);
                                        disableClicks(burnHolder.burnLayout, burnHolder.avatarView);
                                    } else {
                                        burnHolder.selectContainer.setVisibility(View.GONE);
                                        burnHolder.rootLayout.setSelected(false);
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
                                        burnHolder.securityIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        burnHolder.securityIcon.setVisibility(View.GONE);
                                    }
                                    if ("attention".equals(value.getmAttention())) {
                                        burnHolder.attentionIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        burnHolder.attentionIcon.setVisibility(View.GONE);
                                    }
                                    burnHolder.burnLayout.setTag(value);
                                    break;
                                }
                            default:
                                switch (kind) {
                                    case VIEW_TYPE_MESSAGE_RECEIVED_CARD:
                                        {
                                            ReceivedCardHolder cardHolder = (ReceivedCardHolder) holder;
                                            ChatMessage value = (ChatMessage) chatItem.getValue();
                                            bindReceivedCard(value, cardHolder);
                                            bindReplyView(cardHolder, value);
                                            break bind;
                                        }
                                    case VIEW_TYPE_MESSAGE_RECEIVED_CALL:
                                        {
                                            ReceivedCallHolder callHolder = (ReceivedCallHolder) holder;
                                            ChatMessage value = (ChatMessage) chatItem.getValue();
                                            User user = getSenderUser(value);
                                            bindUserName(value, user, callHolder.nicknameText);
                                            callHolder.callButton.setVisibility(View.VISIBLE);
                                            bindUserAvatar(callHolder.avatarView, user, unstableChat || ChatActivity.class.isInstance(context), holder);
                                            callHolder.timeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                            callHolder.callText.setSelected(false);
                                            if (isSelectMode()) {
                                                updateSelectIcon(callHolder, isSelected(value));
                                                callHolder.selectClickView.setTag(value);
                                                callHolder.selectClickView.setOnClickListener(selectClickListener);
                                                callHolder.selectContainer.setVisibility(View.VISIBLE);
                                                disableClicks(callHolder.callLayout, callHolder.avatarView);
                                            } else {
                                                callHolder.selectContainer.setVisibility(View.GONE);
                                                callHolder.rootLayout.setSelected(false);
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
                                                callHolder.unreadHintIcon.setVisibility(View.GONE);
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
                                                    callHolder.unreadHintIcon.setVisibility(View.VISIBLE);
                                                } else {
                                                    callHolder.unreadHintIcon.setVisibility(View.GONE);
                                                }
                                            } else {
                                                callHolder.unreadHintIcon.setVisibility(View.GONE);
                                                callHolder.callButton.setImageResource(DrawableRes2.ic_audio_call);
                                                callHolder.callText.setText(LocalizedStringUtil.getString(context, StringIds.incoming_call));
                                            }
                                            if ("encryption".equals(value.getSecurity())) {
                                                callHolder.securityIcon.setVisibility(View.VISIBLE);
                                            } else {
                                                callHolder.securityIcon.setVisibility(View.GONE);
                                            }
                                            callHolder.callLayout.setTag(value);
                                            break bind;
                                        }
                                    case VIEW_TYPE_VOTE:
                                        {
                                            ReceivedVoteHolder voteHolder = (ReceivedVoteHolder) holder;
                                            ChatMessage value = (ChatMessage) chatItem.getValue();
                                            bindReceivedVote(value, voteHolder);
                                            bindReplyView(voteHolder, value);
                                            if (!"group".equals(value.getChatType())) {
                                                voteHolder.avatarView.setVisibility(View.GONE);
                                            } else {
                                                voteHolder.avatarView.setVisibility(View.VISIBLE);
                                            }
                                            voteHolder.messageLayout.setTag(value);
                                            break bind;
                                        }
                                    case VIEW_TYPE_MESSAGE_RECEIVED_SINGLE_ARTICLE:
                                        {
                                            ReceivedArticleHolder articleHolder = (ReceivedArticleHolder) holder;
                                            ChatMessage value = (ChatMessage) chatItem.getValue();
                                            bindReceivedArticle(value, articleHolder);
                                            bindReplyView(articleHolder, value);
                                            break bind;
                                        }
                                    case VIEW_TYPE_MESSAGE_RECEIVED_SHARE_WEB:
                                        {
                                            ReceivedWebPageHolder webPageHolder = (ReceivedWebPageHolder) holder;
                                            ChatMessage value = (ChatMessage) chatItem.getValue();
                                            bindReceivedWebPage(value, webPageHolder);
                                            bindReplyView(webPageHolder, value);
                                            break bind;
                                        }
                                    case VIEW_TYPE_MESSAGE_RECEIVED_REVIEW:
                                        {
                                            ReceivedReviewHolder reviewHolder = (ReceivedReviewHolder) holder;
                                            ChatMessage value = (ChatMessage) chatItem.getValue();
                                            bindReceivedReview(value, reviewHolder);
                                            bindReplyView(reviewHolder, value);
                                            break bind;
                                        }
                                    case VIEW_TYPE_MESSAGE_RECEIVED_RED_PACKET:
                                        {
                                            ReceiveRedPacketHolder redPacketHolder = (ReceiveRedPacketHolder) holder;
                                            ChatMessage value = (ChatMessage) chatItem.getValue();
                                            bindRedPacket(value, redPacketHolder, getSenderUser(value));
                                            bindReplyView(redPacketHolder, value);
                                            if (!"group".equals(value.getChatType())) {
                                                redPacketHolder.avatarView.setVisibility(View.GONE);
                                            } else {
                                                redPacketHolder.avatarView.setVisibility(View.VISIBLE);
                                            }
                                            redPacketHolder.cardView.setTag(value);
                                            break bind;
                                        }
                                    case VIEW_TYPE_MESSAGE_RECEIVED_ENCRYPT:
                                        {
                                            boolean unstable = unstableChat;
                                            ReceivedBurnHolder burnHolder = (ReceivedBurnHolder) holder;
                                            ChatMessage value = (ChatMessage) chatItem.getValue();
                                            User user = getSenderUser(value);
                                            bindUserName(value, user, burnHolder.nicknameText);
                                            if (!"group".equals(value.getChatType())) {
                                                burnHolder.avatarView.setVisibility(View.GONE);
                                            } else {
                                                burnHolder.avatarView.setVisibility(View.VISIBLE);
                                            }
                                            bindUserAvatar(burnHolder.avatarView, user, unstable, burnHolder);
                                            burnHolder.timeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                            setEncryptedIcon(burnHolder.burnIcon, msgType, value);
                                            if (isSelectMode()) {
                                                updateSelectIcon(burnHolder, isSelected(value));
                                                burnHolder.selectContainer.setVisibility(View.VISIBLE);
                                                burnHolder.selectClickView.setTag(value);
                                            } else {
                                                burnHolder.selectContainer.setVisibility(View.GONE);
                                                burnHolder.rootLayout.setSelected(false);
                                            }
                                            if (value.getSecurity().equals("encryption")) {
                                                burnHolder.securityIcon.setVisibility(View.VISIBLE);
                                            } else {
                                                burnHolder.securityIcon.setVisibility(View.GONE);
                                            }
                                            if ("attention".equals(value.getmAttention())) {
                                                burnHolder.attentionIcon.setVisibility(View.VISIBLE);
                                            } else {
                                                burnHolder.attentionIcon.setVisibility(View.GONE);
                                            }
                                            burnHolder.burnLayout.setTag(value);
                                            break bind;
                                        }
                                    case VIEW_TYPE_MESSAGE_RECEIVED_UNKNOWN:
                                        {
                                            ReceivedPlainNoticeHolder noticeHolder = (ReceivedPlainNoticeHolder) holder;
                                            ChatMessage value = (ChatMessage) chatItem.getValue();
                                            User user = getSenderUser(value);
                                            noticeHolder.selectContainer.setVisibility(View.GONE);
                                            noticeHolder.rootLayout.setSelected(false);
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
                                                noticeHolder.securityIcon.setVisibility(View.VISIBLE);
                                            } else {
                                                noticeHolder.securityIcon.setVisibility(View.GONE);
                                            }
                                            noticeHolder.timeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                            break bind;
                                        }
                                    case VIEW_TYPE_MESSAGE_SENT_TEXT:
                                        {
                                            String sessionJid = sessionWith;
                                            boolean unstable = unstableChat;
                                            SentTextHolder sendHolder = (SentTextHolder) holder;
                                            ChatMessage value = (ChatMessage) chatItem.getValue();
                                            if (!"group".equals(value.getChatType())) {
                                                sendHolder.icon.setVisibility(View.GONE);
                                                if (screenWidth >= 720) {
                                                    ((RelativeLayout.LayoutParams) sendHolder.contentLayout.getLayoutParams()).width = ScreenUtils.dip2px(230.0F);
                                                }
                                            } else {
                                                sendHolder.icon.setVisibility(View.VISIBLE);
                                            }
                                            bindReplyView(sendHolder, value);
                                            if ("error".equals(value.getStatus())) {
                                                ((AnimationDrawable) sendHolder.sendingProgressImage.getDrawable()).stop();
                                                sendHolder.sendingProgressImage.setVisibility(View.GONE);
                                                sendHolder.sentFailedImage.setVisibility(View.VISIBLE);
                                                sendHolder.rightReceiptsIcon.setVisibility(View.GONE);
                                                sendHolder.bottomReceiptsIcon.setVisibility(View.GONE);
                                            } else if ("inprogress".equals(value.getStatus())) {
                                                sendHolder.sentFailedImage.setVisibility(View.GONE);
                                                sendHolder.sendingProgressImage.setVisibility(View.VISIBLE);
                                                sendHolder.rightReceiptsIcon.setVisibility(View.GONE);
                                                sendHolder.bottomReceiptsIcon.setVisibility(View.GONE);
                                                AnimationDrawable drawable = (AnimationDrawable) sendHolder.sendingProgressImage.getDrawable();
                                                if (!drawable.isRunning()) {
                                                    drawable.start();
                                                }
                                            } else {
                                                ((AnimationDrawable) sendHolder.sendingProgressImage.getDrawable()).stop();
                                                sendHolder.sentFailedImage.setVisibility(View.GONE);
                                                sendHolder.sendingProgressImage.setVisibility(View.GONE);
                                                bindReceiptStatus(sendHolder.receiptsText, sendHolder.rightReceiptsIcon, sendHolder.bottomReceiptsIcon, value, sessionJid, false);
                                            }
                                            if ("encryption".equals(value.getSecurity())) {
                                                sendHolder.securityImage.setVisibility(View.VISIBLE);
                                            } else {
                                                sendHolder.securityImage.setVisibility(View.GONE);
                                            }
                                            if ("attention".equals(value.getmAttention())) {
                                                sendHolder.attenImage.setVisibility(View.VISIBLE);
                                            } else {
                                                sendHolder.attenImage.setVisibility(View.GONE);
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
                                                applyTopicSpan(expressionString, sendHolder.messageText, value);
                                                sendHolder.messageText.setText(expressionString);
                                            } else {
                                                sendHolder.messageText.setText("");
                                                expressionString = null;
                                            }
                                            TranslateConfigData data = getTranslateConfig();
                                            if (!TextUtils.isEmpty(value.getOriginal_content())
                                                    && UserManager.getInstance().isSupportAiTranslate() && data != null
                                                    && data.getOpenSent()) {
                                                sendHolder.translateLayout.setVisibility(View.VISIBLE);
                                                sendHolder.translateText.setText(value.getOriginal_content());
                                            } else {
                                                sendHolder.translateLayout.setVisibility(View.GONE);
                                            }
                                            int statusIconRes = getMimoChannelIcon(value);
                                            if (statusIconRes != -1) {
                                                sendHolder.statusIcon.setVisibility(View.VISIBLE);
                                                sendHolder.statusIcon.setImageResource(statusIconRes);
                                            } else {
                                                sendHolder.statusIcon.setVisibility(View.GONE);
                                            }
                                            sendHolder.messageText.setTag(value);
                                            sendHolder.longClickLayout.setTag(value);
                                            bindUserAvatar(sendHolder.icon, UserManager.getInstance().getUserMe(), unstable, sendHolder);
                                            int hasReceipt;
                                            if (sendHolder.rightReceiptsIcon.getVisibility() != View.VISIBLE && sendHolder.bottomReceiptsIcon.getVisibility() != View.VISIBLE) {
                                                hasReceipt = 0;
                                            } else {
                                                hasReceipt = 1;
                                            }
                                            // long text moves time and receipt to the bottom line
                                            if (expressionString != null && expressionString.length() > 8) {
                                                sendHolder.rightTimeText.setVisibility(View.GONE);
                                                if (hasReceipt != 0) {
                                                    sendHolder.rightReceiptsIcon.setVisibility(View.GONE);
                                                    sendHolder.bottomReceiptsIcon.setVisibility(View.VISIBLE);
                                                }
                                                sendHolder.securityImage.setVisibility(View.GONE);
                                                if ("encryption".equals(value.getSecurity())) {
                                                    sendHolder.bottomSecurityImage.setVisibility(View.VISIBLE);
                                                } else {
                                                    sendHolder.bottomSecurityImage.setVisibility(View.GONE);
                                                }
                                                sendHolder.bottomTimeText.setVisibility(View.VISIBLE);
                                                sendHolder.bottomTimeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                            } else {
                                                if (hasReceipt != 0) {
                                                    sendHolder.rightReceiptsIcon.setVisibility(View.VISIBLE);
                                                    sendHolder.bottomReceiptsIcon.setVisibility(View.GONE);
                                                }
                                                sendHolder.bottomTimeText.setVisibility(View.GONE);
                                                sendHolder.rightTimeText.setVisibility(View.VISIBLE);
                                                if ("encryption".equals(value.getSecurity())) {
                                                    sendHolder.securityImage.setVisibility(View.VISIBLE);
                                                } else {
                                                    sendHolder.securityImage.setVisibility(View.GONE);
                                                }
                                                sendHolder.bottomSecurityImage.setVisibility(View.GONE);
                                                sendHolder.rightTimeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                            }
                                            if (isSelectMode()) {
                                                disableTouch(sendHolder.messageText, sendHolder.rightReceiptsIcon, sendHolder.sentFailedImage);
                                                disableTouch(sendHolder.longClickLayout, sendHolder.bottomReceiptsIcon, sendHolder.sentFailedImage);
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
                                            sendHolder.nicknameText.setVisibility(View.GONE);
                                            if ("feedback".equals(value.getChatType())
                                                    && AppConfigManager.getInstance().canDealFeedback()
                                                    && "bot".equals(value.getFromHD())) {
                                                sendHolder.aiTagLayout.setVisibility(View.VISIBLE);
                                            } else {
                                                sendHolder.aiTagLayout.setVisibility(View.GONE);
                                            }
                                            sendHolder.receiptsText.setVisibility(View.GONE);
                                            break bind;
                                        }
                                    case VIEW_TYPE_MESSAGE_SENT_IMAGE:
                                        {
                                            String sessionJid = sessionWith;
                                            boolean unstable = unstableChat;
                                            SentImageHolder sentImageHolder = (SentImageHolder) holder;
                                            ChatMessage value = (ChatMessage) chatItem.getValue();
                                            if ("error".equals(value.getStatus())) {
                                                ((AnimationDrawable) sentImageHolder.sendingIcon.getDrawable()).stop();
                                                sentImageHolder.sendingIcon.setVisibility(View.GONE);
                                                sentImageHolder.failedIcon.setVisibility(View.VISIBLE);
                                                sentImageHolder.receiptIcon.setVisibility(View.GONE);
                                            } else if (value.getStatus().equals("inprogress")) {
                                                sentImageHolder.failedIcon.setVisibility(View.GONE);
                                                sentImageHolder.sendingIcon.setVisibility(View.VISIBLE);
                                                sentImageHolder.receiptIcon.setVisibility(View.GONE);
                                                AnimationDrawable drawable = (AnimationDrawable) sentImageHolder.sendingIcon.getDrawable();
                                                if (!drawable.isRunning()) {
                                                    drawable.start();
                                                }
                                            } else {
                                                ((AnimationDrawable) sentImageHolder.sendingIcon.getDrawable()).stop();
                                                sentImageHolder.failedIcon.setVisibility(View.GONE);
                                                sentImageHolder.sendingIcon.setVisibility(View.GONE);
                                                bindReceiptStatus(sentImageHolder.receiptsText, sentImageHolder.receiptIcon, value, sessionJid, true);
                                            }
                                            if ("encryption".equals(value.getSecurity())) {
                                                sentImageHolder.securityIcon.setVisibility(View.VISIBLE);
                                            } else {
                                                sentImageHolder.securityIcon.setVisibility(View.GONE);
                                            }
                                            if ("attention".equals(value.getmAttention())) {
                                                sentImageHolder.attentionIcon.setVisibility(View.VISIBLE);
                                            } else {
                                                sentImageHolder.attentionIcon.setVisibility(View.GONE);
                                            }
                                            sentImageHolder.bottomTimeText.setVisibility(View.GONE);
                                            bindReplyView(sentImageHolder, value);
                                            if (isSelectMode()) {
                                                disableTouch(sentImageHolder.imageView, sentImageHolder.receiptIcon, sentImageHolder.failedIcon);
                                                disableTouch(sentImageHolder.messageLayout, sentImageHolder.receiptIcon, sentImageHolder.failedIcon);
                                            } else {
                                                if (resendClickListener != null) {
                                                    sentImageHolder.failedIcon.setOnClickListener(resendClickListener);
                                                    sentImageHolder.failedIcon.setOnTouchListener(resendClickListener);
                                                }
                                                if (imageClickListener2 != null) {
                                                    sentImageHolder.imageView.setOnClickListener(imageClickListener2);
                                                    sentImageHolder.imageView.setOnTouchListener(imageClickListener2);
                                                    sentImageHolder.messageLayout.setOnClickListener(imageClickListener2);
                                                    sentImageHolder.messageLayout.setOnTouchListener(imageClickListener2);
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
                                                sentImageHolder.avatarView.setVisibility(View.GONE);
                                            } else {
                                                sentImageHolder.avatarView.setVisibility(View.VISIBLE);
                                            }
                                            int[] size = AkeyChatUtils.calculateScaledSize(value);
                                            AkeyChatUtils.loadBitmap(value, sentImageHolder.imageView, getPlaceholderBitmap(), false, size);
                                            applySentImageSize(sentImageHolder, size, value);
                                            sentImageHolder.imageView.setTag(value);
                                            sentImageHolder.messageLayout.setTag(value);
                                            sentImageHolder.failedIcon.setTag(value);
                                            updateReadOnlyStatus(sentImageHolder.attachmentTipText, value);
                                            sentImageHolder.imageView.setAlpha(1.0F);
                                            sentImageHolder.receiptsText.setVisibility(View.GONE);
                                            break bind;
                                        }
                                    case VIEW_TYPE_MESSAGE_SENT_AUDIO:
                                        {
                                            String sessionJid = sessionWith;
                                            boolean unstable = unstableChat;
                                            SentAudioHolder sentAudioHolder = (SentAudioHolder) holder;
                                            ChatMessage value = (ChatMessage) chatItem.getValue();
                                            ChatMessage message;
                                            if ("error".equals(value.getStatus())) {
                                                ((AnimationDrawable) sentAudioHolder.sendingIcon.getDrawable()).stop();
                                                sentAudioHolder.sendingIcon.setVisibility(View.GONE);
                                                sentAudioHolder.failedIcon.setVisibility(View.VISIBLE);
                                                sentAudioHolder.receiptIcon.setVisibility(View.GONE);
                                                message = value;
                                            } else if (!value.getStatus().equals("inprogress")) {
                                                ((AnimationDrawable) sentAudioHolder.sendingIcon.getDrawable()).stop();
                                                sentAudioHolder.failedIcon.setVisibility(View.GONE);
                                                sentAudioHolder.sendingIcon.setVisibility(View.GONE);
                                                TextView receiptsText = sentAudioHolder.receiptsText;
                                                ImageView receiptIcon = sentAudioHolder.receiptIcon;
                                                message = value;
                                                bindReceiptStatus(receiptsText, receiptIcon, value, sessionJid, false);
                                            } else {
                                                sentAudioHolder.failedIcon.setVisibility(View.GONE);
                                                sentAudioHolder.sendingIcon.setVisibility(View.VISIBLE);
                                                sentAudioHolder.receiptIcon.setVisibility(View.GONE);
                                                AnimationDrawable drawable = (AnimationDrawable) sentAudioHolder.sendingIcon.getDrawable();
                                                if (!drawable.isRunning()) {
                                                    drawable.start();
                                                }
                                                message = value;
                                            }
                                            if ("encryption".equals(message.getSecurity())) {
                                                sentAudioHolder.securityIcon.setVisibility(View.VISIBLE);
                                            } else {
                                                sentAudioHolder.securityIcon.setVisibility(View.GONE);
                                            }
                                            if ("attention".equals(message.getmAttention())) {
                                                sentAudioHolder.attentionIcon.setVisibility(View.VISIBLE);
                                            } else {
                                                sentAudioHolder.attentionIcon.setVisibility(View.GONE);
                                            }
                                            bindReplyView(sentAudioHolder, message);
                                            if (isSelectMode()) {
                                                disableTouch(sentAudioHolder.audioLayout, sentAudioHolder.receiptIcon, sentAudioHolder.failedIcon);
                                            } else {
                                                if (resendClickListener != null) {
                                                    sentAudioHolder.failedIcon.setOnClickListener(resendClickListener);
                                                    sentAudioHolder.failedIcon.setOnTouchListener(resendClickListener);
                                                }
                                                if (onAudioClickListener != null) {
                                                    sentAudioHolder.audioLayout.setOnClickListener(onAudioClickListener);
                                                    sentAudioHolder.audioLayout.setOnTouchListener(onAudioClickListener);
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
                                                sentAudioHolder.avatarView.setVisibility(View.GONE);
                                            } else {
                                                sentAudioHolder.avatarView.setVisibility(View.VISIBLE);
                                            }
                                            sentAudioHolder.audioLayout.setTag(message);
                                            sentAudioHolder.failedIcon.setTag(message);
                                            sentAudioHolder.receiptsText.setVisibility(View.GONE);
                                            break bind;
                                        }
                                    case VIEW_TYPE_MESSAGE_SENT_VIDEO:
                                        {
                                            String sessionJid = sessionWith;
                                            boolean unstable = unstableChat;
                                            SentVideoHolder sentVideoHolder = (SentVideoHolder) holder;
                                            ChatMessage value = (ChatMessage) chatItem.getValue();
                                            if ("error".equals(value.getStatus())) {
                                                ((AnimationDrawable) sentVideoHolder.sendingIcon.getDrawable()).stop();
                                                sentVideoHolder.sendingIcon.setVisibility(View.GONE);
                                                sentVideoHolder.progressView.setVisibility(View.GONE);
                                                sentVideoHolder.failedIcon.setVisibility(View.VISIBLE);
                                                sentVideoHolder.receiptIcon.setVisibility(View.GONE);
                                            } else if ("inprogress".equals(value.getStatus())) {
                                                sentVideoHolder.failedIcon.setVisibility(View.GONE);
                                                sentVideoHolder.sendingIcon.setVisibility(View.VISIBLE);
                                                sentVideoHolder.receiptIcon.setVisibility(View.GONE);
                                                AnimationDrawable drawable = (AnimationDrawable) sentVideoHolder.sendingIcon.getDrawable();
                                                if (!drawable.isRunning()) {
                                                    drawable.start();
                                                }
                                            } else {
                                                ((AnimationDrawable) sentVideoHolder.sendingIcon.getDrawable()).stop();
                                                sentVideoHolder.failedIcon.setVisibility(View.GONE);
                                                sentVideoHolder.sendingIcon.setVisibility(View.GONE);
                                                sentVideoHolder.progressView.setVisibility(View.GONE);
                                                bindReceiptStatus(sentVideoHolder.receiptsText, sentVideoHolder.receiptIcon, value, sessionJid, true);
                                            }
                                            if ("encryption".equals(value.getSecurity())) {
                                                sentVideoHolder.securityIcon.setVisibility(View.VISIBLE);
                                            } else {
                                                sentVideoHolder.securityIcon.setVisibility(View.GONE);
                                            }
                                            if ("attention".equals(value.getmAttention())) {
                                                sentVideoHolder.attentionIcon.setVisibility(View.VISIBLE);
                                            } else {
                                                sentVideoHolder.attentionIcon.setVisibility(View.GONE);
                                            }
                                            bindReplyView(sentVideoHolder, value);
                                            if (isSelectMode()) {
                                                disableTouch(sentVideoHolder.videoImage, sentVideoHolder.receiptIcon, sentVideoHolder.failedIcon);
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
                                            applyVideoSize(sentVideoHolder.contentLayout, sentVideoHolder.playLayout, imageView, size);
                                            bindUserAvatar(sentVideoHolder.avatarView, UserManager.getInstance().getUserMe(), unstable, sentVideoHolder);
                                            sentVideoHolder.timeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                            AkeyChatUtils.loadBitmap(value, imageView, getPlaceholderBitmap(), false, size);
                                            if (!"group".equals(value.getChatType())) {
                                                sentVideoHolder.avatarView.setVisibility(View.GONE);
                                            } else {
                                                sentVideoHolder.avatarView.setVisibility(View.VISIBLE);
                                            }
                                            sentVideoHolder.videoImage.setTag(value);
                                            sentVideoHolder.failedIcon.setTag(value);
                                            updateReadOnlyStatus(sentVideoHolder.attachmentTipText, value);
                                            sentVideoHolder.receiptsText.setVisibility(View.GONE);
                                            break bind;
                                        }
                                    case VIEW_TYPE_MESSAGE_SENT_FILE:
                                        {
                                            String sessionJid = sessionWith;
                                            boolean unstable = unstableChat;
                                            SentFileHolder sentFileHolder = (SentFileHolder) holder;
                                            ChatMessage value = (ChatMessage) chatItem.getValue();
                                            ChatMessage message;
                                            if ("error".equals(value.getStatus())) {
                                                ((AnimationDrawable) sentFileHolder.sendingIcon.getDrawable()).stop();
                                                sentFileHolder.sendingIcon.setVisibility(View.GONE);
                                                sentFileHolder.failedIcon.setVisibility(View.VISIBLE);
                                                sentFileHolder.receiptIcon.setVisibility(View.GONE);
                                                message = value;
                                            } else if (!"inprogress".equals(value.getStatus())) {
                                                ((AnimationDrawable) sentFileHolder.sendingIcon.getDrawable()).stop();
                                                sentFileHolder.failedIcon.setVisibility(View.GONE);
                                                sentFileHolder.sendingIcon.setVisibility(View.GONE);
                                                TextView receiptsText = sentFileHolder.receiptsText;
                                                ImageView receiptIcon = sentFileHolder.receiptIcon;
                                                message = value;
                                                bindReceiptStatus(receiptsText, receiptIcon, value, sessionJid, false);
                                            } else {
                                                sentFileHolder.failedIcon.setVisibility(View.GONE);
                                                sentFileHolder.sendingIcon.setVisibility(View.VISIBLE);
                                                sentFileHolder.receiptIcon.setVisibility(View.GONE);
                                                AnimationDrawable drawable = (AnimationDrawable) sentFileHolder.sendingIcon.getDrawable();
                                                if (!drawable.isRunning()) {
                                                    drawable.start();
                                                }
                                                message = value;
                                            }
                                            if (message.getSecurity().equals("encryption")) {
                                                sentFileHolder.securityIcon.setVisibility(View.VISIBLE);
                                            } else {
                                                sentFileHolder.securityIcon.setVisibility(View.GONE);
                                            }
                                            if ("attention".equals(message.getmAttention())) {
                                                sentFileHolder.attentionIcon.setVisibility(View.VISIBLE);
                                            } else {
                                                sentFileHolder.attentionIcon.setVisibility(View.GONE);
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
                                                refreshFileIcon(message, sentFileHolder.fileIcon, false);
                                            }
                                            bindReplyView(sentFileHolder, message);
                                            if (isSelectMode()) {
                                                Log.debug("MessageListAdapter", "isSelectMode true");
                                                sentFileHolder.downloadButton.setOnClickListener(null);
                                                sentFileHolder.openButton.setOnClickListener(null);
                                                sentFileHolder.actionButton.setOnClickListener(null);
                                                sentFileHolder.downloadButton.setClickable(false);
                                                sentFileHolder.openButton.setClickable(false);
                                                sentFileHolder.actionButton.setClickable(false);
                                                disableTouch(sentFileHolder.messageLayout, sentFileHolder.receiptIcon, sentFileHolder.failedIcon);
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
                                                SaveFileMessageEvent event = new SaveFileMessageEvent(message);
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
                                            updateDownloadState(progressBar, progressLayout, buttonLayout, downloadButton, openButton, progressText, fileStatus, null, null, true, actionButton);
                                            if (!"group".equals(fileMessage.getChatType())) {
                                                sentFileHolder.avatarView.setVisibility(View.GONE);
                                            } else {
                                                sentFileHolder.avatarView.setVisibility(View.VISIBLE);
                                            }
                                            sentFileHolder.timeText.setText(DateUtils.getHM(Long.parseLong(fileMessage.getTimestamp())));
                                            View messageLayout = sentFileHolder.messageLayout;
                                            ChatMessage tagMessage = fileMessage;
                                            messageLayout.setTag(tagMessage);
                                            sentFileHolder.failedIcon.setTag(tagMessage);
                                            updateReadOnlyStatus(sentFileHolder.attachmentTipText, tagMessage);
                                            sentFileHolder.receiptsText.setVisibility(View.GONE);
                                            break bind;
                                        }
                                    case VIEW_TYPE_MESSAGE_SENT_BURN:
                                        {
                                            String sessionJid = sessionWith;
                                            boolean unstable = unstableChat;
                                            SentBurnHolder sentBurnHolder = (SentBurnHolder) holder;
                                            ChatMessage value = (ChatMessage) chatItem.getValue();
                                            if ("error".equals(value.getStatus())) {
                                                ((AnimationDrawable) sentBurnHolder.sendingIcon.getDrawable()).stop();
                                                sentBurnHolder.sendingIcon.setVisibility(View.GONE);
                                                sentBurnHolder.burnStatusImage.setVisibility(View.GONE);
                                                sentBurnHolder.failedIcon.setVisibility(View.VISIBLE);
                                                if (value.getAttachment() != null
                                                        && value.getAttachment().getAntiShot() == 1) {
                                                    sentBurnHolder.burnIcon.setImageResource(DrawableRes2.ic_noshot_message);
                                                    sentBurnHolder.burnTitleText.setText(LocalizedStringUtil.getString(context, StringIds.no_shot_msg_title));
                                                } else {
                                                    sentBurnHolder.burnIcon.setImageResource(DrawableRes2.ic_burn_message);
                                                    sentBurnHolder.burnTitleText.setText(LocalizedStringUtil.getString(context, StringIds.burn_after_read_msg_title));
                                                }
                                            } else if ("inprogress".equals(value.getStatus())) {
                                                sentBurnHolder.failedIcon.setVisibility(View.GONE);
                                                sentBurnHolder.sendingIcon.setVisibility(View.VISIBLE);
                                                sentBurnHolder.burnStatusImage.setVisibility(View.GONE);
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
                                                sentBurnHolder.failedIcon.setVisibility(View.GONE);
                                                sentBurnHolder.sendingIcon.setVisibility(View.GONE);
                                                if ("burn_after_read".equals(value.getDestroy())) {
                                                    if (AppConfigManager.getInstance().getPrivacyShowSwitch()
                                                            && isSingleMessageNotAiBot(chatType, sessionJid)) {
                                                        sentBurnHolder.burnStatusImage.setVisibility(View.VISIBLE);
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
                                                        sentBurnHolder.burnStatusImage.setVisibility(View.VISIBLE);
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
                                                        sentBurnHolder.burnStatusImage.setVisibility(View.GONE);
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
                                            updateBadges(value, sentBurnHolder.securityIcon, sentBurnHolder.attenImage);
                                            if (isSelectMode()) {
                                                updateSelectIcon(sentBurnHolder, isSelected(value));
                                                sentBurnHolder.selectClickView.setOnClickListener(selectClickListener);
                                                sentBurnHolder.selectClickView.setTag(value);
                                                sentBurnHolder.selectContainer.setVisibility(View.VISIBLE);
                                                disableTouch(sentBurnHolder.burnLayout, sentBurnHolder.burnStatusImage, sentBurnHolder.failedIcon);
                                            } else {
                                                sentBurnHolder.selectClickView.setOnClickListener(null);
                                                sentBurnHolder.selectClickView.setClickable(false);
                                                sentBurnHolder.selectContainer.setVisibility(View.GONE);
                                                sentBurnHolder.rootLayout.setSelected(false);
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
                                                sentBurnHolder.avatarView.setVisibility(View.GONE);
                                            } else {
                                                sentBurnHolder.avatarView.setVisibility(View.VISIBLE);
                                            }
                                            sentBurnHolder.timeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                            sentBurnHolder.burnLayout.setTag(value);
                                            sentBurnHolder.failedIcon.setTag(value);
                                            sentBurnHolder.receiptsText.setVisibility(View.GONE);
                                            break bind;
                                        }
                                    default:
                                        switch (kind) {
                                            case VIEW_TYPE_MESSAGE_SENT_CARD:
                                                {
                                                    SentCardHolder sentCardHolder = (SentCardHolder) holder;
                                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                                    bindSentCard(value, sentCardHolder, UserManager.getInstance().getUserMe());
                                                    bindReplyView(sentCardHolder, value);
                                                    if (!"group".equals(value.getChatType())) {
                                                        sentCardHolder.avatarView.setVisibility(View.GONE);
                                                    } else {
                                                        sentCardHolder.avatarView.setVisibility(View.VISIBLE);
                                                    }
                                                    sentCardHolder.nicknameText.setVisibility(View.GONE);
                                                    break bind;
                                                }
                                            case VIEW_TYPE_MESSAGE_SENT_CALL:
                                                {
                                                    SentCallHolder sentCallHolder = (SentCallHolder) holder;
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
                                                        sentCallHolder.securityImage.setVisibility(View.VISIBLE);
                                                    } else {
                                                        sentCallHolder.securityImage.setVisibility(View.GONE);
                                                    }
                                                    if (isSelectMode()) {
                                                        updateSelectIcon(sentCallHolder, isSelected(value));
                                                        sentCallHolder.selectClickView.setOnClickListener(selectClickListener);
                                                        sentCallHolder.selectClickView.setTag(value);
                                                        sentCallHolder.selectContainer.setVisibility(View.VISIBLE);
                                                        sentCallHolder.callView.setOnClickListener(null);
                                                        sentCallHolder.callView.setClickable(false);
                                                        sentCallHolder.callView.setOnLongClickListener(null);
                                                        sentCallHolder.callView.setLongClickable(false);
                                                    } else {
                                                        sentCallHolder.selectContainer.setVisibility(View.GONE);
                                                        sentCallHolder.rootLayout.setSelected(false);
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
                                                        sentCallHolder.icon.setVisibility(View.GONE);
                                                    } else {
                                                        sentCallHolder.icon.setVisibility(View.VISIBLE);
                                                    }
                                                    sentCallHolder.callView.setTag(value);
                                                    break bind;
                                                }
                                            case VIEW_TYPE_VOTE_SEND:
                                                {
                                                    SentVoteHolder sentVoteHolder = (SentVoteHolder) holder;
                                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                                    bindSentVote(value, sentVoteHolder, UserManager.getInstance().getUserMe());
                                                    bindReplyView(sentVoteHolder, value);
                                                    if (!"group".equals(value.getChatType())) {
                                                        sentVoteHolder.avatarView.setVisibility(View.GONE);
                                                    } else {
                                                        sentVoteHolder.avatarView.setVisibility(View.VISIBLE);
                                                    }
                                                    sentVoteHolder.messageLayout.setTag(value);
                                                    break bind;
                                                }
                                            case VIEW_TYPE_MESSAGE_SENT_SINGLE_ARTICLE:
                                                {
                                                    SentArticleHolder sentArticleHolder = (SentArticleHolder) holder;
                                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                                    bindSentArticle(value, sentArticleHolder, UserManager.getInstance().getUserMe());
                                                    bindReplyView(sentArticleHolder, value);
                                                    if (!"group".equals(value.getChatType())) {
                                                        sentArticleHolder.avatarView.setVisibility(View.GONE);
                                                    } else {
                                                        sentArticleHolder.avatarView.setVisibility(View.VISIBLE);
                                                    }
                                                    sentArticleHolder.nicknameText.setVisibility(View.GONE);
                                                    break bind;
                                                }
                                            case VIEW_TYPE_MESSAGE_SENT_SHARE_WEB:
                                                {
                                                    SentWebPageHolder sentWebPageHolder = (SentWebPageHolder) holder;
                                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                                    bindSentWebPage(value, sentWebPageHolder, UserManager.getInstance().getUserMe());
                                                    bindReplyView(sentWebPageHolder, value);
                                                    if (!"group".equals(value.getChatType())) {
                                                        sentWebPageHolder.avatarView.setVisibility(View.GONE);
                                                    } else {
                                                        sentWebPageHolder.avatarView.setVisibility(View.VISIBLE);
                                                    }
                                                    sentWebPageHolder.nicknameText.setVisibility(View.GONE);
                                                    break bind;
                                                }
                                            case VIEW_TYPE_MESSAGE_SENT_REVIEW:
                                                {
                                                    SentReviewHolder sentReviewHolder = (SentReviewHolder) holder;
                                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                                    bindSentReview(value, sentReviewHolder, UserManager.getInstance().getUserMe());
                                                    bindReplyView(sentReviewHolder, value);
                                                    if (!"group".equals(value.getChatType())) {
                                                        sentReviewHolder.avatarView.setVisibility(View.GONE);
                                                    } else {
                                                        sentReviewHolder.avatarView.setVisibility(View.VISIBLE);
                                                    }
                                                    sentReviewHolder.nicknameText.setVisibility(View.GONE);
                                                    break bind;
                                                }
                                            case VIEW_TYPE_MESSAGE_SENT_RED_PACKET:
                                                {
                                                    SentRedPacketHolder sentRedPacketHolder = (SentRedPacketHolder) holder;
                                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                                    bindSentRedPacket(value, sentRedPacketHolder, UserManager.getInstance().getUserMe());
                                                    bindReplyView(sentRedPacketHolder, value);
                                                    if (!"group".equals(value.getChatType())) {
                                                        sentRedPacketHolder.avatarIcon.setVisibility(View.GONE);
                                                    } else {
                                                        sentRedPacketHolder.avatarIcon.setVisibility(View.VISIBLE);
                                                    }
                                                    sentRedPacketHolder.actionView.setTag(value);
                                                    sentRedPacketHolder.itemView.findViewById(ViewIds.msg_nickname_txt).setVisibility(View.GONE);
                                                    break bind;
                                                }
                                            case VIEW_TYPE_MESSAGE_SENT_BURN_ENCRYPT:
                                                {
                                                    boolean unstable = unstableChat;
                                                    SentBurnHolder sentBurnHolder = (SentBurnHolder) holder;
                                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                                    receipts: {
                                                        if ("error".equals(value.getStatus())) {
                                                            ((AnimationDrawable) sentBurnHolder.sendingIcon.getDrawable()).stop();
                                                            sentBurnHolder.sendingIcon.setVisibility(View.GONE);
                                                            sentBurnHolder.receiptsText.setVisibility(View.GONE);
                                                            sentBurnHolder.failedIcon.setVisibility(View.VISIBLE);
                                                            setEncryptedIcon(sentBurnHolder.burnIcon, msgType, value);
                                                        } else if ("inprogress".equals(value.getStatus())) {
                                                            sentBurnHolder.failedIcon.setVisibility(View.GONE);
                                                            sentBurnHolder.sendingIcon.setVisibility(View.VISIBLE);
                                                            sentBurnHolder.receiptsText.setVisibility(View.GONE);
                                                            setEncryptedIcon(sentBurnHolder.burnIcon, msgType, value);
                                                            AnimationDrawable drawable = (AnimationDrawable) sentBurnHolder.sendingIcon.getDrawable();
                                                            if (!drawable.isRunning()) {
                                                                drawable.start();
                                                            }
                                                        } else {
                                                            ((AnimationDrawable) sentBurnHolder.sendingIcon.getDrawable()).stop();
                                                            sentBurnHolder.failedIcon.setVisibility(View.GONE);
                                                            sentBurnHolder.sendingIcon.setVisibility(View.GONE);
                                                            if ("burn_after_read".equals(value.getDestroy())) {
                                                                String sessionJid;
                                                                if (AppConfigManager.getInstance()
                                                                        .getPrivacyShowSwitch()) {
                                                                    String currentChatType = chatType;
                                                                    sessionJid = sessionWith;
                                                                    if (isSingleMessageNotAiBot(currentChatType, sessionJid)) {
                                                                        sentBurnHolder.receiptsText.setVisibility(View.VISIBLE);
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
                                                                        setEncryptedIcon(sentBurnHolder.burnIcon, msgType, value);
                                                                        break receipts;
                                                                    }
                                                                } else {
                                                                    sessionJid = sessionWith;
                                                                }
                                                                if (ChatPageUtils.isShowGroupReceipt(chatType, sessionJid)) {
                                                                    sentBurnHolder.receiptsText.setVisibility(View.VISIBLE);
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
                                                                        setEncryptedIcon(sentBurnHolder.burnIcon, msgType, value);
                                                                    }
                                                                    sentBurnHolder.receiptsText.setTag(value);
                                                                } else {
                                                                    sentBurnHolder.receiptsText.setVisibility(View.GONE);
                                                                }
                                                            } else {
                                                                String sessionJid = sessionWith;
                                                                if (AppConfigManager.getInstance()
                                                                        .getPrivacyShowSwitch() && isSingleMessageNotAiBot(chatType, sessionJid)) {
                                                                    sentBurnHolder.receiptsText.setVisibility(View.VISIBLE);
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
                                                                    sentBurnHolder.receiptsText.setVisibility(View.VISIBLE);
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
                                                                    sentBurnHolder.receiptsText.setVisibility(View.GONE);
                                                                }
                                                            }
                                                        }
                                                    }
                                                    updateBadges(value, sentBurnHolder.securityIcon, sentBurnHolder.attenImage);
                                                    if (isSelectMode()) {
                                                        updateSelectIcon(sentBurnHolder, isSelected(value));
                                                        sentBurnHolder.selectClickView.setOnClickListener(selectClickListener);
                                                        sentBurnHolder.selectClickView.setTag(value);
                                                        sentBurnHolder.selectContainer.setVisibility(View.VISIBLE);
                                                        disableTouch(sentBurnHolder.burnLayout, sentBurnHolder.receiptsText, sentBurnHolder.failedIcon);
                                                    } else {
                                                        sentBurnHolder.selectClickView.setOnClickListener(null);
                                                        sentBurnHolder.selectClickView.setClickable(false);
                                                        sentBurnHolder.selectContainer.setVisibility(View.GONE);
                                                        sentBurnHolder.rootLayout.setSelected(false);
                                                        if (receiptClickListener != null) {
                                                            sentBurnHolder.receiptsText.setOnClickListener(receiptClickListener);
                                                            sentBurnHolder.receiptsText.setOnTouchListener(receiptClickListener);
                                                        }
                                                    }
                                                    bindUserAvatar(sentBurnHolder.avatarView, UserManager.getInstance().getUserMe(), unstable, holder);
                                                    if (!"group".equals(value.getChatType())) {
                                                        sentBurnHolder.avatarView.setVisibility(View.GONE);
                                                    } else {
                                                        sentBurnHolder.avatarView.setVisibility(View.VISIBLE);
                                                    }
                                                    sentBurnHolder.timeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                                    sentBurnHolder.burnLayout.setTag(value);
                                                    sentBurnHolder.failedIcon.setTag(value);
                                                    break bind;
                                                }
                                            case VIEW_TYPE_MESSAGE_SENT_UNKNOWN:
                                                {
                                                    SentPlainNoticeHolder sentNoticeHolder = (SentPlainNoticeHolder) holder;
                                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                                    User user = getSenderUser(value);
                                                    sentNoticeHolder.selectContainer.setVisibility(View.GONE);
                                                    sentNoticeHolder.rootLayout.setSelected(false);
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
                                                        sentNoticeHolder.securityIcon.setVisibility(View.VISIBLE);
                                                    } else {
                                                        sentNoticeHolder.securityIcon.setVisibility(View.GONE);
                                                    }
                                                    sentNoticeHolder.timeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                                    break bind;
                                                }
                                            case VIEW_TYPE_MESSAGE_RECEIVED_DLP:
                                                {
                                                    ReceivedTextHolder dlpHolder = (ReceivedTextHolder) holder;
                                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                                    dlpHolder.bindReceivedMsgDLP(unstableChat, value);
                                                    bindReplyView(dlpHolder, value);
                                                    break bind;
                                                }
                                            case VIEW_TYPE_SIGN:
                                                {
                                                    ReceivedRichTextHolder richTextHolder = (ReceivedRichTextHolder) holder;
                                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                                    User user = getSenderUser(value);
                                                    richTextHolder.nicknameText.setText(user.getNickName());
                                                    richTextHolder.timeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                                    bindRichText(richTextHolder, value, user, unstableChat);
                                                    break bind;
                                                }
                                            case VIEW_TYPE_SIGN_SEND:
                                                {
                                                    SentRichTextHolder sentRichTextHolder = (SentRichTextHolder) holder;
                                                    ChatMessage value = (ChatMessage) chatItem.getValue();
                                                    sentRichTextHolder.timeText.setText(DateUtils.getHM(Long.parseLong(value.getTimestamp())));
                                                    bindRichText(sentRichTextHolder, value, UserManager.getInstance().getUserMe(), unstableChat);
                                                    break bind;
                                                }
                                            case VIEW_TYPE_UNREAD_TIP:
                                                ((HistoryHintHolder) holder).hintText
                                                        .setText(LocalizedStringUtil.getString(context,
                                                        StringIds.lng_message_unread_banner_title));
                                                break bind;
                                            default:
                                                break bind;
                                        }
                                }
                        }
                    } else {
                        ChannelMultiArticleHolder actionHolder = (ChannelMultiArticleHolder) holder;
                        ChatMessage value = (ChatMessage) chatItem.getValue();
                        bindChannelMultiArticle(value, actionHolder);
                        actionHolder.articleView.setTag(value);
                    }
                } else {
                    ChannelSingleArticleHolder noticeHolder = (ChannelSingleArticleHolder) holder;
                    bindChannelSingleArticle((ChatMessage) chatItem.getValue(), noticeHolder);
                }
            } else {
                ((TipHolder) holder).bindMessage((ChatMessage) chatItem.getValue());
            }
        } else {
            ((TimeTipHolder) holder).messageText.setText(((ChatTimeStamp) chatItem.getValue()).timeStampStr);
        }
    }

    // Applies partial updates; an unknown payload falls back to the default bind.
    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind. The base three-argument overload forwards to
        // the two-argument bind.
        if(payloads == null || payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            Log.i("MessageListAdapter", "check payload size:" + payloads.size());
            // Once any payload is not recognised, this stays false, so a full bind runs after
            // every payload has been applied.
            boolean handled = true;
            for(Object payload : payloads) {
                // A ReadStatusPayload ends processing at once: later payloads in the same list are
                // not applied, and no full bind follows.
                if(payload instanceof ReadStatusPayload) {
                    // ReceivedAudioHolder and RightAudioHolder both extend BaseMessageHolder, so they
                    // must be tested before the BaseMessageHolder branch or they would fall into
                    // it.
                    if(holder instanceof ReceivedAudioHolder) {
                        ((ReceivedAudioHolder)holder).unreadImage.setVisibility(View.GONE);
                        updateAudioAnimation(((ReadStatusPayload) payload).unread, (ReceivedAudioHolder) holder);
                    } else if(holder instanceof RightAudioHolder) {
                        updateVoiceIcon(((ReadStatusPayload) payload).unread, (RightAudioHolder) holder);
                    } else if(holder instanceof SentAudioHolder) {
                        setSentAudioIcon(((ReadStatusPayload) payload).unread, (SentAudioHolder) holder);
                    } else if(holder instanceof BaseMessageHolder) {
                        updateQuotedAudioAnimation(((ReadStatusPayload) payload).unread, (BaseMessageHolder) holder);
                    }
                    return;
                } else if(payload instanceof DownloadInfo) {
                    DownloadInfo info = (DownloadInfo) payload;
                    ProgressBar progressBar = null;
                    ImageView progressImg = null;
                    LeftFileHolder holder2 = null;
                    RightFileHolder holder1 = null;
                    FileReceiveHolder holder3 = null;
                    SentFileHolder holder4 = null;
                    if(holder instanceof LeftFileHolder) {
                        holder2 = (LeftFileHolder) holder;
                        progressBar = holder2.progressBar;
                        holder2.getmProgressTextView();
                        holder2.getmFilestate();
                        // Only LeftFileHolder supplies a progress image. For RightFileHolder, progressImg
                        // stays null.
                        progressImg = holder2.progressLayout;
                    } else if(holder instanceof RightFileHolder){
                        holder1 = (RightFileHolder) holder;
                        progressBar = holder1.progressBar;
                        holder1.getmProgressTextView();
                        holder1.getmFilestate();
                    } else if(holder instanceof FileReceiveHolder) {
                        holder3 = (FileReceiveHolder) holder;
                        progressBar = holder3.progressBar;
                        progressImg = holder3.unreadIcon;
                    } else if(holder instanceof SentFileHolder) {
                        holder4 = (SentFileHolder) holder;
                        progressBar = holder4.progressBar;
                    } else {
                        Log.w("MessageListAdapter", "not found:" + info);
                        return;
                    }
                    Log.debug("MessageListAdapter", "download "+info.what);

                    String statusTag = null;
                    // Maps info.what to a status tag: 2 gives "inprogress", 3 gives "download", 4
                    // gives "file_decryping". Any other value leaves the tag null.
                    if(2 == info.what) {
                        statusTag = "inprogress";
                    } else if(3 == info.what) {
                        // On completion, the downloaded path is written into the attachment of the
                        // item at this bind position. That item's value must be a ChatMessage with
                        // a non-null attachment, or the cast or call throws.
                        ChatMessageItem item = items.get(position);
                        ChatMessage msgbean = (ChatMessage)item.getValue();
                        msgbean.getAttachment().setSrcUri(info.srcPath);
                        statusTag = "download";
                    } else if(4 == info.what) {
                        statusTag = "file_decryping";
                    }

                    // The two holder kinds pass different views in the third to fifth slots.
                    // LeftFileHolder passes download, button and open views with flag false and no
                    // bubble. RightFileHolder passes download, failed and button views with flag true
                    // and its bubble view.
                    if(holder2 != null) {
                        updateDownloadState(progressBar, holder2.downloadLayout, holder2.buttonLayout, holder2.openButton, holder2.avatarContainer, holder2.fileState, statusTag, info, progressImg, false, null);
                    } else if(holder3 != null) {
                        // the views in the slots the received file's bind gives them
                        updateDownloadState(progressBar, holder3.progressLayout, holder3.buttonLayout, holder3.downloadButton, holder3.openButton, holder3.progressText, statusTag, info, progressImg, false, null);
                    } else if(holder4 != null) {
                        updateDownloadState(progressBar, holder4.progressLayout, holder4.buttonLayout, holder4.downloadButton, holder4.openButton, holder4.progressText, statusTag, info, null, true, holder4.actionButton);
                    } else {
                        updateDownloadState(progressBar, holder1.downloadLayout, holder1.failedLayout, holder1.buttonLayout, holder1.avatarContainer, holder1.fileState, statusTag, info, progressImg, true, holder1.bubbleView);
                    }
                } else if (payload instanceof ChatMessage) {
                    // The payload carries only read state here. It drives one status image, and
                    // the image it uses depends on the holder type.
                    IMMessage msg = (ChatMessage)payload;
                    ImageView statusImg = null;
                    if(holder instanceof LeftVideoHolder) {
                        statusImg = ((LeftVideoHolder) holder).statusIcon;
                    } else if(holder instanceof ReceivedAudioHolder) {
                        statusImg =  ((ReceivedAudioHolder) holder).unreadImage;
                    } else if(holder instanceof LeftFileHolder) {
                        statusImg = ((LeftFileHolder) holder).progressLayout;
                    } else if(holder instanceof ReceivedVideoHolder) {
                        statusImg = ((ReceivedVideoHolder) holder).unreadIcon;
                    } else if(holder instanceof FileReceiveHolder) {
                        statusImg = ((FileReceiveHolder) holder).unreadIcon;
                    }
                    // The image is shown only when the read status equals "unread"; a null status
                    // hides it. Holders with none of these three types have no status image and
                    // are left unchanged.
                    if (!"unread".equals(msg.getReadStatus())) {
                        if(statusImg != null) {
                            statusImg.setVisibility(View.GONE);
                        }
                    } else {
                        if(statusImg != null) {
                            statusImg.setVisibility(View.VISIBLE);
                        }
                    }
                }else if (payload instanceof SelectPayload) {
                    // Toggles only the selection indicator, without rebinding content.
                    SelectPayload pl = (SelectPayload)payload;
                    updateSelectIcon(holder, pl.selected);
                } else if(payload instanceof ExtraPayload) {
                    updateSendProgress(payload, holder);
                } else {
                    Log.i("MessageListAdapter", "is other payload:" + payload);
                    handled = false;
                }
            }
            // Every payload was recognised, so the partial updates stand and no full bind is
            // needed.
            if(handled) {
                return;
            }

            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * The id is the adapter position. It moves with the row when items above it are inserted or
     * removed, so it does not follow a particular message.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Base holder for every message row. Views that a layout lacks stay null, and the checks below
     * allow for that.
     */
    public abstract class MessageViewHolder extends RecyclerView.ViewHolder {
        int itemKind;
        protected View itemView;
        public String messageId;
        public ChatMessage message;
        int viewType;
        TextView userIdentificationView;
        protected ImageView selectIcon;
        protected ImageView identificationIcon;
        protected View rootLayout;
        /**
         * chatType is read from the adapter when the holder is created, so header visibility
         * reflects the chat type at that moment.
         */
        public MessageViewHolder(@NonNull View itemView, int type) {
            super(itemView);
            this.itemView = itemView;
            selectIcon = itemView.findViewById(ViewIds.iv_msg_select);
            viewType = type;
            identificationIcon = itemView.findViewById(ViewIds.identification_icon);
            userIdentificationView = itemView.findViewById(ViewIds.user_identification);
            View head = itemView.findViewById(ViewIds.head_layout);
            if(head != null){
                // The head layout is shown only for "group". A null, empty or any other chat type
                // hides it.
                if(!TextUtils.isEmpty(chatType)) {
                    if (chatType.equals("group")) {
                        head.setVisibility(View.VISIBLE);
                    } else {
                        head.setVisibility(View.GONE);
                    }
                } else {
                    head.setVisibility(View.GONE);
                }
            }
            // The identification views are hidden only when the layout has both of them.
            if(identificationIcon != null && userIdentificationView != null) {
                identificationIcon.setVisibility(View.GONE);
                userIdentificationView.setVisibility(View.GONE);
            }
            rootLayout = itemView.findViewById(ViewIds.root_layout);
            // A recycled root view could keep a selected state, so it starts unselected.
            if(rootLayout != null) {
                rootLayout.setSelected(false);
            }
        }

        /**
         * Adds the concrete holder class to the default text, so log lines show which row type is
         * involved.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(super.toString());
            sb.append(",class:");
            sb.append(this.getClass().getCanonicalName());
            return sb.toString();
        }
    }

    public class AttachmentViewHolder extends BaseMessageHolder {

        public TextView getmFilestate() {
            return fileState;
        }

        public TextView getmProgressTextView() {
            return progressText;
        }

        public TextView fileState;
        protected TextView progressText;
        public ProgressBar progressBar;
        private AttachmentViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }


    class SentTextHolder extends BaseMessageHolder {
        View contentLayout;
        TextView nicknameText;
        ImageView statusIcon;

        private ImageView icon;
        private View translateLayout;
        private TextView translateText;
        private TextView mimoSenderText,rightTimeText,bottomTimeText,receiptsText;
        private ImageView rightReceiptsIcon,bottomReceiptsIcon,mimoTypeImage;
        private EmojiconTextView messageText;
        private RelativeLayout longClickLayout;
        private ImageView sentFailedImage,attenImage;
        private ImageView sendingProgressImage,securityImage,bottomSecurityImage;
        private LinearLayout aiTagLayout;
        private SentTextHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }

    }

    class ReceivedTextHolder extends BaseMessageHolder {
        ImageView attenMsgIcon;
        ImageView avatarView;
        ImageView botLoadingView;
        ImageView bottomSecurityIcon;
        TextView bottomTimeText;
        ImageView burnButton;
        RelativeLayout burnLayout;
        TextView burnTitleText;
        View longClickLayout;
        EmojiconTextView messageText;
        TextView nicknameText;
        TextView rightTimeText;
        ImageView statusIcon;
        View translateFailLayout;
        TextView translateFailText;
        View translateLayout;
        View translateRetryView;
        TextView translateText;

        private ImageView groupIcon;
        private ImageView attentionIcon;
        private ImageView securityIcon;
        private ImageView attenIcon;
        private TextView timeText;
        private TextView nameText,bubbleLayout;
        private RelativeLayout contentLayout;
        public ReceivedTextHolder(@NonNull View itemView, int type) {
            super(itemView, type);
        }

        /**
         * Binds a received message row: sender name, avatar, time, selection state, security and
         * attention marks, and click handling.
         */
        public void bindReceivedMsgDLP(boolean showAvatar, ChatMessage msg) {
            User user = getSenderUser(msg);
            bindUserName(msg, user, bubbleLayout);

            // The group icon is visible only for "group" chats. bindUserAvatar below runs
            // afterwards and receives the same view.
            if("group".equals(msg.getChatType())){
                groupIcon.setVisibility(View.VISIBLE);
            } else {
                groupIcon.setVisibility(View.GONE);
            }

            bindUserAvatar(groupIcon, user, showAvatar, this);

            // The timestamp must be a decimal string of epoch milliseconds. A null or non-numeric
            // value throws NumberFormatException.
            timeText.setText(DateUtils.getHM(Long.parseLong(msg.getTimestamp())));

            // In select mode, the row is tagged with its message so a tap on it can resolve which
            // message to toggle.
            if(isSelectMode()) {
                updateSelectIcon(this, isSelected(msg));
                selectIcon.setVisibility(View.VISIBLE);
                itemView.setTag(msg);
            } else {
                selectIcon.setVisibility(View.GONE);
                // Outside select mode, the root must be cleared, because a recycled row may still
                // show the selection highlight.
                rootLayout.setSelected(false);
            }

            // getSecurity() must not be null here. Only the exact value "encryption" shows the
            // icon.
            if (msg.getSecurity().equals("encryption")) {
                securityIcon.setVisibility(View.VISIBLE);
            } else {
                securityIcon.setVisibility(View.GONE);
            }

            if("attention".equals(msg.getmAttention())) {
                attentionIcon.setVisibility(View.VISIBLE);
            } else {
                attentionIcon.setVisibility(View.GONE);
            }

            // In select mode, content and avatar clicks are disabled so taps do selection instead.
            if(isSelectMode()) {
                disableClicks(contentLayout, groupIcon);
            } else {
                // A listener is attached only when one is set. A null listener leaves the content
                // view as it was.
                if(longClickListener2 != null) {
                    contentLayout.setOnLongClickListener(longClickListener2);
                }
                if(avatarLongClickListener != null) {
                    groupIcon.setOnLongClickListener(avatarLongClickListener);
                }
            }

            // Tagged in both modes, so the long-click listener can read the message from the view.
            contentLayout.setTag(msg);
        }
    }

    class CompactCardHolder extends BaseMessageHolder {
        private ImageView avatarView;
        private TextView nameText;
        private ImageView iconView;
        private TextView titleText;
        private ImageView securityIcon;
        private ImageView attenIcon;
        private TextView timeText;
        private View container;

        public CompactCardHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class InfoCardHolder extends BaseMessageHolder {
        private ImageView avatarView;
        private TextView nameText;
        private ImageView iconView;
        private TextView titleText;
        private TextView descText;
        private TextView fromText;
        private TextView timeText;
        private ImageView attenIcon;
        private View container;

        public InfoCardHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class ReceivedInfoCardHolder extends BaseMessageHolder {
        private ImageView avatarView;
        private TextView nameText;
        private ImageView iconView;
        private TextView titleText;
        private TextView descText;
        private TextView fromText;
        private TextView timeText;
        private ImageView attenIcon;
        private View container;

        public ReceivedInfoCardHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class SummaryCardHolder extends BaseMessageHolder {
        private ImageView avatarView;
        private TextView nameText;
        private ImageView iconView;
        private ImageView securityIcon;
        private TextView titleText;
        private TextView descText;
        private TextView timeText;
        private ImageView attenIcon;
        private View container;

        public SummaryCardHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class DetailCardHolder extends BaseMessageHolder {
        private ImageView avatarView;
        private TextView nameText;
        private ImageView iconView;
        private ImageView securityIcon;
        private TextView titleText;
        private TextView descText;
        private TextView fromText;
        private TextView timeText;
        private ImageView attenIcon;
        private View container;

        public DetailCardHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class BubbleLayoutHolder extends BaseMessageHolder {
        private View container;
        private TextView nameText;
        private ImageView avatarView;
        private ImageView securityIcon;
        private ImageView attenIcon;
        private TextView timeText;
        private LinearLayout contentLayout;
        private RelativeLayout bubbleLayout;
        private ImageView iconView;
        private TextView titleText;

        public BubbleLayoutHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class MapMessageHolder2 extends BaseMessageHolder {

        private ImageView avatar, receiptsIcon,encryptedIcon,attenMsgIcon;
        private TextView reviewSubjectText, extraText, reviewOp1Text,timeText,receiptsText;
        private ImageView referenceImage, contentImage;
        private View container;
        public MapMessageHolder2(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    /**
     * Binds system tip rows: red packet tips, screenshot notices for sent and received messages,
     * and the translate failure prompt.
     */
    class TipHolder extends MessageViewHolder {
        private TipHolder(View itemView, int type) {
            super(itemView, type);
        }

        private TextView messageText;

        private void bindMessage(ChatMessage message) {
            String ts = message.getTimestamp();
            // The timestamp must be a decimal long string. Long.parseLong throws on null or
            // non-numeric text, and nothing below this line then runs.
            long timestamp = Long.parseLong(ts);
            String time = DateUtils.getMDHM(timestamp);
            // Holders are recycled, so a listener set for an earlier row is cleared here. Only the
            // translate_tips branch sets it again.
            messageText.setOnClickListener(null);
            // getType() must be non-null here, because equals is called on it.
            if (message.getType().equals("tips_redpocket")){
                messageText.setText(RedPacketMessageManager.newInstance().getTipsContent(
                        message,group,messageText.getContext()));
            }else if (message.getContent() != null &&
                    "send_message".equals(message.getDir())) {
                // For a sent notice, the localized "you" fills the name slot of the same hint used
                // for received ones.
                String format = LocalizedStringUtil.getString(context,StringIds.you);
                String data = LocalizedStringUtil.getString(context,StringIds.new_screenshot_hint, format,time);
                messageText.setText(data);
            } else if (message.getContent() != null &&
                    "recv_message".equals(message.getDir())) {
                GroupUser gu;
                User user = null;
                // One-to-one chats resolve the sender from contacts, and group chats resolve the
                // sender from the group's members. Otherwise both stay null, and the name-based
                // branches then leave the text as it was.
                if ("single".equals(message.getChatType()) || "unstable".equals(message.getChatType())){
                    user = UserManager.getInstance().getUserIncontacters(message.getFrom());
                    gu = null;
                }else if ("group".equals(message.getChatType())){
                    gu = group.getMemberByJID(message.getFrom());
                }else{
                    gu = null;
                }
                // Screenshot notices are recognised by comparing the stored content with localized
                // strings. Content that matches none of them is shown verbatim.
                if (LocalizedStringUtil.getString(context,StringIds.you_recv_a_screenshot_single).equals(message.getContent()) ||
                        LocalizedStringUtil.getString(context,StringIds.you_recv_a_screenshot_unstable).equals(message.getContent())) {
                    try {
                        if (user != null) {
                            String name = user.getDisplayName();
                            String format = LocalizedStringUtil.getString(context,StringIds.new_screenshot_hint, name, time);
                            messageText.setText(format);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (LocalizedStringUtil.getString(context,StringIds.you_recv_a_screenshot_burn).equals(message.getContent())) {
                    if (user != null) {
                        String name = user.getDisplayName();
                        String format = LocalizedStringUtil.getString(context,StringIds.screenshot_burn, name, time);
                        messageText.setText(format);
                    } else if (gu != null) {
                        String name = gu.getDisplayName();
                        String format = LocalizedStringUtil.getString(context,StringIds.screenshot_burn, name, time);
                        messageText.setText(format);
                    }
                } else if (LocalizedStringUtil.getString(context,StringIds.you_recv_a_screenshot_group).equals(message.getContent())) {
                    if (gu != null) {
                        String name = gu.getDisplayName();
                        String format = LocalizedStringUtil.getString(context,StringIds.new_screenshot_hint, name, time);
                        messageText.setText(format);
                    } else {
                        try {
                            // The sender is not a known group member: resolve the name from the JID's last segment
                            String fromJid = message.getFrom();
                            String[] split = fromJid.split("/");
                            int length = split.length;
                            // The last "/" segment is taken. For example, "a@b/c" splits into
                            // ["a@b", "c"], giving "c". A JID without "/" yields itself as the
                            // single element.
                            String s  = split[length-1];
                            String mFrom = StringUtils2.getUserNameByJid(s);
                            User userByNameFromLoacl = UserManager.getInstance().getUserByNameFromLoacl(mFrom);
                            // If the local lookup yields null, this call throws and the catch
                            // below shows empty text.
                            String name = userByNameFromLoacl.getDisplayName();
                            String format = LocalizedStringUtil.getString(context,StringIds.new_screenshot_hint, name, time);
                            messageText.setText(format);
                        } catch (Exception e) {
                            e.printStackTrace();
                            messageText.setText("");
                        }
                    }
                } else {
                    messageText.setText(message.getContent());
                }

            } else if (message.getContent() != null &&
                    "translate_tips".equals(message.getDir())) {
                    String failedText = LocalizedStringUtil.getString(context,StringIds.lng_aitranslate_state_fail_1);
                    String yesStr = LocalizedStringUtil.getString(context,StringIds.lng_setting_general_aitranslate_start);
                    SpannableString content = new SpannableString(failedText + " " + yesStr);
                    // The coloured span covers only yesStr, the last part of the text. For
                    // example, failedText "Failed" (6) and yesStr "Retry" (5) give "Failed Retry"
                    // of length 12, so the span runs from 7 to 12.
                    int start = content.length()-yesStr.length();
                    int end = content.length();
                    ForegroundColorSpan blueSpan = new ForegroundColorSpan(host.getContext().getResources().getColor(ColorRes2.blue_bonchat));
                    content.setSpan(blueSpan,start,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Only the translate failure tip is clickable. The whole text view uses the
                    // adapter's itemClickListener.
                    messageText.setOnClickListener(itemClickListener);
                    messageText.setText(content);
            }

        }

    }
}
