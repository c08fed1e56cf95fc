package im.ui.view;

import ak.im.module.AKTopic;
import ak.im.module.ChatMessage;
import ak.im.module.IMMessage;
import ak.im.module.User;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.IBaseActivity;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.StringUtils2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import ak.im.listener2.MessageTouchListener;
import app.res.ColorRes2;
import app.res.DimenRes;
import app.res.DrawableRes2;
import app.res.StringIds;
import app.res.ViewIds;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder>{
    private Context context;
    private View.OnLongClickListener longClickListener2 = null;
    private MessageTouchListener selectClickListener = null;
    private MessageTouchListener callClickListener = null;
    private MessageTouchListener redPacketClickListener = null;
    private MessageTouchListener audioClickListener = null;
    private MessageTouchListener fileClickListener = null;
    private MessageTouchListener videoClickListener = null;
    private MessageTouchListener imageClickListener = null;
    private MessageTouchListener extraClickListener = null;
    private IBaseActivity host;
    private AKTopic topic;
    private View.OnLongClickListener copyOriginalContentListener = null;
    /**
     * Filled lazily by loadAudioPlayDrawable and shared after that.
     */
    Drawable audioAnimationDrawable = null;

    class TextHolder extends BaseMessageHolder {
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

        private TextHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class ImageHolder extends BaseMessageHolder {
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

        private ImageHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class PassMessageHolder extends CenterMessageViewHolder{
        private TextView timeText;

        public PassMessageHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class ArticleHolder extends MessageViewHolder {
        ArticleMultiView articleView;

        private ArticleHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    /**
     * 阅后即焚
     */
    class BurnHolder extends MessageViewHolder {

        private ImageView avatarView; // 头像
        private TextView receiptsText; // 回执
        private ImageView burnIcon; // 阅后即焚图标
        private TextView burnTitleText; //阅后即焚的标题
        private LinearLayout burnLayout; // 阅后即焚的背景
        private ImageView failedIcon; //消息发送失败的图标
        private ImageView sendingIcon; //消息发送中的图标
        private ImageView securityIcon; //加密状态图标
        private ImageView attenImage; // 焦点消息图标
        private TextView timeText;
        private ImageView burnStatusImage;

        private BurnHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    /**
     * 呼叫消息
     */
    class CallHolder extends BaseMessageHolder {

        private ImageView icon; //头像
        private ImageView callButton; //呼叫按钮
        private TextView callTitleText; //呼叫标题
        private ImageView securityImage; //加密状态图标
        private TextView timeText;
        private View callView;

        public CallHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class FileHolder extends AttachmentViewHolder {

        private ImageView fileIcon; //文件图标
        private ImageView icon; //头像
        private TextView receiptsText; //回执
        private LinearLayout fileLayout; //文件信息的背景
        private TextView fileNameText; //文件名称
        private TextView fileSizeText; //文件大小
        private ImageView sentFailedImage; //消息发送失败的图标
        private ImageView sendingProgressImage; //消息发送中的图标
        private ImageView securityImage; //加密状态图标
        private ImageView attenImage; // 焦点消息图标

        private TextView timeText; //发送时间

        private TextView readOnlyText; //只读状态的显示
        private ImageView receiptsIcon; //回执图标

        private View downloadButton; //文件的下载按钮
        private View saveButton; //另存为按钮
        private View openButton; //打开按钮
        private View downloadLayout; //文件下载区域
        private View buttonLayout; //另存为和打开按钮的背景

        private FileHolder(View itemView, int viewType) {
            super(itemView, viewType);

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
    private TextHolder createTextHolder(View holder, int viewType) {
        // findViewById returns null for any id missing from the inflated layout. Right-side and
        // bottom-side variants of time, receipt and security views are all looked up, so bind code
        // must allow for whichever ones are absent.
        TextHolder textHolder = new TextHolder(holder, viewType);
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
    private PassMessageHolder createTimeHolder2(View holder, int viewType) {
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
    private FileHolder createFileHolder(View view, int viewType) {
        FileHolder fileHolder = new FileHolder(view, viewType);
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
    private ImageHolder createImageHolder(View view, int viewType) {
        ImageHolder imageHolder = new ImageHolder(view, viewType);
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

    private CallHolder createCallHolder(View view,int viewType){
        CallHolder callHolder = new CallHolder(view,viewType);
        callHolder.icon = (ImageView)view.findViewById(ViewIds.iv_icon);
        callHolder.callButton = (ImageView)view.findViewById(ViewIds.btn_right_call);
        callHolder.callTitleText = (TextView)view.findViewById(ViewIds.right_call_title);
        callHolder.securityImage = (ImageView)view.findViewById(ViewIds.security_img);
        callHolder.timeText = (TextView)view.findViewById(ViewIds.btn_right_time);
        callHolder.callView = view.findViewById(ViewIds.right_call_view);
        view.setTag(callHolder);

        return callHolder;
    }

    private BurnHolder createBurnHolder(View view,int viewType){
        BurnHolder burnHolder = new BurnHolder(view,viewType);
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
        loadCardAvatar(cardInfo, cardIcon);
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
    private void bindArticleHolder(ChatMessage m, ArticleHolder holder) {//Articles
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

}
