package im.ui.view;

import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.User;
import ak.im.modules.redpacket.RedPacketMessageBody;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.NewUnStableChatActivity;
import ak.im.utils.DateUtils;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import app.api.ApiResultObserver;
import app.api.WealedgerApiFactory;
import app.chat.ChatPageUtils;
import ak.im.listener2.MessageTouchListener;
import redpacket.RedPackageThemeData;
import redpacket.RedPackageThemeResponse;
import redpacket.RedPacketThemes;
import app.res.DrawableRes2;
import app.res.StringIds;
import app.res.ViewIds;
import ak.im.rx.RxTransformers;

import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Binds chat messages to one holder class per layout, and wires each one's clicks from the
 * listener fields below according to whether select mode is on.
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private String chatType;
    private final int imageMaxWidth, imageMaxHeight;

    private View.OnLongClickListener longClickListener2 = null;

    private View.OnClickListener clickListener = null;
    private RecyclerView recyclerView;
    private boolean selectMode = false;
    private Group group;
    private boolean showAvatar = true;
    private View.OnLongClickListener avatarLongClickListener = null;
    private MessageTouchListener contentClickListener = null;
    private MessageTouchListener onRetryClickListener = null;

    class TextViewHolder extends MessageViewHolder {
        private TextView messageText;

        private TextViewHolder(View v, int viewType) {
            super(v, viewType);
        }
    }

    class ArticleHolder extends MessageViewHolder {
        ArticleMultiView articleView;

        private ArticleHolder(View v, int viewType) {
            super(v, viewType);
        }
    }

    private MessageTouchListener articleClickListener2 = null;
    private MessageTouchListener articleClickListener = null;
    private MessageTouchListener selectClickListener = null;
    private MessageTouchListener audioClickListener = null;
    private MessageTouchListener extraClickListener = null;
    Drawable defaultDrawable = null;

    class LinkMessageHolder extends BaseMessageHolder {

        private ImageView avatarIcon;
        private ImageView failedIcon;
        private ImageView readIcon, burnIcon;
        private ImageView iconView;

        private TextView percentText, nameText, descriptionText, onlyReadStatusView;
        private View bubbleView;
        private ImageView attenMsgView, resendIcon;

        private LinkMessageHolder(View preHolder, int viewType) {
            super(preHolder, viewType);
        }
    }

    class NoticeHolder extends MessageViewHolder {
        private ImageView avatarView;
        private TextView contentView, nicknameText, contentText;
        private ImageView arrowView;

        public NoticeHolder(View contentView, int viewType) {
            super(contentView, viewType);
        }
    }

    class HeaderHolder extends MessageViewHolder {
        public HeaderHolder(View contentView, int viewType) {
            super(contentView, viewType);
        }

        TextView titleView, abstractView, viewAllView;
        ImageView imageView;
        View contentView;
    }

    class AudioMessageHolder extends BaseMessageHolder {
        private ImageView avatarView, failedImage, arrowView, receiptsIcon, progressImage;
        private View cardView;
        private TextView nameView, timeView, addressView, appNameText, articleAbstractText;
        private ImageView iconView, appLogoIcon;

        public AudioMessageHolder(View v, int viewType) {
            super(v, viewType);
        }
    }

    class CardHolder extends BaseMessageHolder {
        private TextView descView, fileNameText;
        private TextView readStatusText;
        private ImageView statusIcon;
        private ImageView attentionIcon;
        private ImageView avatarView;
        private View container;
        private ImageView avatarView2, playIcon;

        public CardHolder(View v, int viewType) {
            super(v, viewType);
        }
    }

    class FileLeftHolder extends BaseMessageHolder {
        private ImageView avatarView;
        private TextView nameView, textView, quoteView;
        private ImageView pictureView, thumbView;
        private TextView bodyView;
        private TextView linkView;
        private View bubbleView;

        public FileLeftHolder(View view, int mImgVtype) {
            super(view, mImgVtype);
        }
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
    }

    class ArticleViewHolder2 extends BaseMessageHolder {
        private ImageView avatarView, articleImage, attenIcon, securityIcon;
        private View articleView;
        private TextView nameView, timeView,
                articleTitleView, articleDescView, articleUrlView, articleFromView;

        public ArticleViewHolder2(View preHolder, int viewType) {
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
        if (AppConfigManager.getInstance().getPrivacyShowSwitch() && shouldShowMessage(chatType, singleOrGroup)) {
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
    private void bindSingleArticle(ChatMessage chatMessage, final HeaderHolder holder) {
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
    private LinkMessageHolder createReplyHolder(View view, int viewType) {
        LinkMessageHolder holder = new LinkMessageHolder(view, viewType);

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

    private void bindLeftMessage(ChatMessage chatMessage, ArticleViewHolder holder) {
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

    private TextViewHolder createTimeTipHolder(View view, int viewType) {
        TextViewHolder holder = new TextViewHolder(view, viewType);
        holder.messageText = view.findViewById(ViewIds.tv_time_tip);
        view.setTag(holder);
        return holder;
    }

    private void bindRightMessage(ChatMessage chatMessage, CardViewHolder holder) {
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

    private void bindArticleMessage(ChatMessage chatMessage, ArticleViewHolder2 holder) {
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
    private ArticleHolder createArticleMultiHolder(View view, int viewType) {
        ArticleHolder holder = new ArticleHolder(view, viewType);
        holder.articleView = view.findViewById(ViewIds.amv_id);
        holder.articleView.setArticleClickListener(this.articleClickListener);
        holder.articleView.setArticleLongClickListener(this.longClickListener2);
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
                    .subscribe(new ApiResultObserver<RedPackageThemeResponse>() {
                        @Override
                        protected void onHandleError(@Nullable String msg) {
                            super.onHandleError(msg);
                            // If the request fails, only the title and the default image set above
                            // remain on this holder.
                            Log.i("MessageListAdapter", "wealeder load theme failed msg is " + msg);
                        }

                        @Override
                        protected void onHandleSuccess(@NotNull RedPackageThemeResponse response) {
                            // The shared theme list is cleared and refilled in place, not
                            // replaced, so every caller of getRedPackageThemeList sees the new
                            // themes.
                            List<RedPackageThemeData> data = RedPacketThemes.getRedPackageThemeList();
                            data.clear();
                            data.addAll(response.getData());

                            // This runs when the response arrives, against the holder captured at
                            // request time.
                            bindRedPacketMessage(chatMessage, holder, "", "", senderUser, body, data);
                            Log.i("MessageListAdapter", "wealeder load new theme  success");
                        }
                    });
        } else {
            // The theme is already known, so binding happens at once, on this call.
            bindRedPacketMessage(chatMessage, holder, "", "", senderUser, body, data);
        }
    }

    private HeaderHolder createSingleArticleHolder(View view, int viewType) {
        HeaderHolder holder = new HeaderHolder(view, viewType);
        holder.imageView = view.findViewById(ViewIds.iv_single_article_img);
        holder.titleView = view.findViewById(ViewIds.tv_single_title);
        holder.viewAllView = view.findViewById(ViewIds.tv_view_all);
        holder.abstractView = view.findViewById(ViewIds.tv_single_abstract);
        // The whole item view serves as contentView, so the clicks set in bindSingleArticle cover
        // the entire row.
        holder.contentView = view;
        view.setTag(holder);
        return holder;
    }
}
