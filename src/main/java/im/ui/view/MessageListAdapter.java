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
            return 48;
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
    private SignHolder createTimeHolder(View signView, int layoutType) {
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
    private EmojiMessageHolder createTranslateHolder(View emojiView, int layoutType) {
        EmojiMessageHolder holder = new EmojiMessageHolder(emojiView, layoutType);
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
    private Drawable getLeftAnimDrawable() {
        if (leftAnimDrawable != null) return leftAnimDrawable;
        Drawable bb = context.getResources().getDrawable(
                DrawableRes2.audio_animation_list_left_3);
        bb.setBounds(0, 0, bb.getMinimumWidth(), bb.getMinimumHeight());
        leftAnimDrawable = bb;
        return bb;
    }

    private NoticeHolder createLeftIconHolder(View noticeView, int layoutType) {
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


    private CardHolder createLeftVideoHolder(View videoView, int layoutType) {
        CardHolder holder = new CardHolder(videoView, layoutType);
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
     * Holders that are not CardMessageHolder, LinkMessageHolder or FileHolder are left untouched.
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
        } else if (holder instanceof LinkMessageHolder) {
            if (!AttachSendProgressEvent.STATE_UPLOAD.equals(msg.chatId)) return;
            if (msg.extraType == 100) {
                ((LinkMessageHolder) holder).percentText.setVisibility(View.GONE);
            } else {
                ((LinkMessageHolder) holder).percentText.setVisibility(View.VISIBLE);
                ((LinkMessageHolder) holder).percentText.setText(LocalizedStringUtil.getString(context, StringIds.default_percent, msg.extraType));
            }
        } else if (holder instanceof FileHolder) {
            // Every upload update, including one at 100, stops the loading animation and hides the
            // download progress text before the state branch runs.
            if (!AttachSendProgressEvent.STATE_UPLOAD.equals(msg.chatId)) return;
            ((AnimationDrawable) (((FileHolder) holder).animationIcon.getDrawable())).stop();
            ((FileHolder) holder).animationIcon.setVisibility(View.GONE);
            ((FileHolder) holder).downloadProgressText.setVisibility(View.GONE);
            // At 100 the transfer layout and bubble are hidden and the buttons come back. Below
            // 100 the bar is set to the raw percentage, so 42 sets progress 42.
            if (msg.extraType == 100) {
                ((FileHolder) holder).downloadLayout.setVisibility(View.GONE);
                ((FileHolder) holder).bubbleView.setVisibility(View.GONE);
                ((FileHolder) holder).buttonLayout.setVisibility(View.VISIBLE);
            } else {
                ((FileHolder) holder).downloadLayout.setVisibility(View.VISIBLE);
                ((FileHolder) holder).buttonLayout.setVisibility(View.GONE);
                ((FileHolder) holder).downloadProgress.setProgress(msg.extraType);
            }
        }
    }

    private Bitmap getPlaceholderBitmap() {
        return GlideImageManager.getInstance().getPlaceHolderImg(context);
    }

    private FileLeftHolder createVoteHolder(View voteView, int layoutType) {
        FileLeftHolder holder = new FileLeftHolder(voteView, layoutType);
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

    private MediaViewHolder createRightAudioHolder(View audioView, int layoutType) {
        MediaViewHolder holder = new MediaViewHolder(audioView, layoutType);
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

    private BurnHolder createRightBurnHolder(View burnView, int layoutType) {
        BurnHolder holder = new BurnHolder(burnView, layoutType);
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

    class FileHolder extends AttachmentViewHolder {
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

        private FileHolder(View fileView, int layoutType) {
            super(fileView, layoutType);
        }
    }

    class ArticleHolder extends MessageViewHolder {
        ArticleMultiView articleView;

        private ArticleHolder(View articleView, int layoutType) {
            super(articleView, layoutType);
        }
    }

    class BurnHolder extends MessageViewHolder {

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

        private BurnHolder(View burnView, int layoutType) {
            super(burnView, layoutType);
        }
    }

    class MediaViewHolder extends BaseMessageHolder {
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

        private MediaViewHolder(View mediaView, int layoutType) {
            super(mediaView, layoutType);
        }
    }

    class LinkMessageHolder extends BaseMessageHolder {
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

        private LinkMessageHolder(View linkView, int layoutType) {
            super(linkView, layoutType);
        }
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
    }

    class CardHolder extends BaseMessageHolder {
        private View container;
        private ImageView avatarView;
        private ImageView avatarView2;
        private ImageView playIcon;
        private TextView fileNameText;
        private TextView descView;
        private TextView readStatusText;
        private ImageView attentionIcon;
        private ImageView statusIcon;

        public CardHolder(View videoView, int layoutType) {
            super(videoView, layoutType);
        }
    }

    class FileLeftHolder extends BaseMessageHolder {
        private ImageView avatarView;
        private View bubbleView;
        private ImageView pictureView;
        private ImageView thumbView;
        private TextView nameView;
        private TextView linkView;
        private TextView bodyView;
        private TextView quoteView;
        private TextView textView;

        public FileLeftHolder(View voteView, int layoutType) {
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

    class EmojiMessageHolder extends BaseMessageHolder {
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


        public EmojiMessageHolder(View emojiView, int layoutType) {
            super(emojiView, layoutType);

        }
    }
}
