package im.ui.view;

import ak.im.module.AKBot;
import ak.im.module.ChatMessage;
import ak.im.module.User;
import ak.im.modules.redpacket.RedPacketMessageBody;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.BotManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.ui.activity.NewUnStableChatActivity;
import ak.im.utils.DateUtils;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;
import ak.im.utils.ValueConverter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;
import ak.im.listener2.MessageTouchListener;
import redpacket.RedPackageThemeData;
import redpacket.RedPacketThemes;
import app.res.DimenRes;
import app.res.DrawableRes2;
import app.res.ViewIds;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> {
    private View.OnLongClickListener longClickListener2 = null;
    private MessageTouchListener forwardClickListener = null;
    private MessageTouchListener onRetryClickListener = null;
    private MessageTouchListener itemClickListener2 = null;
    private MessageTouchListener articleClickListener2 = null;
    private MessageTouchListener redPacketClickListener = null;
    private MessageTouchListener extraClickListener = null;
    Drawable audioPlayDrawable = null;
    Drawable leftAnimDrawable = null;
    Drawable fallbackDrawable = null;

    private Context context;

    class ReceivedTextHolder2 extends BaseMessageViewHolder {
        private TextView titleText, subtitleText, receiptsText, extraText, timeText;
        private ImageView avatar, failedImage, progressImage, securityIcon, attenMsgIcon, receiptsIcon;
        private View container;

        public ReceivedTextHolder2(View itemView, int msgType) {
            super(itemView, msgType);
        }
    }

    /**
     * Wires a ReceivedTextHolder2 to the vote layout and stores it as the view's tag so it can be
     * fetched from the view later.
     */
    private ReceivedTextHolder2 createVoteHolder2(View view, int msgType) {
        ReceivedTextHolder2 holder = new ReceivedTextHolder2(view, msgType);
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
    private void bindReceivedMessage(ChatMessage message, ArticleMessageHolder holder, User user) {
        // Status, badges and avatar come first; the avatar call needs to know whether the host is
        // NewUnStableChatActivity.
        updateReceiptStatus(message, holder.progressImage, holder.failedImage, holder.receiptsText);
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

    class ArticleHolder3 extends BaseMessageViewHolder {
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

        public ArticleHolder3(View itemView, int msgType) {
            super(itemView, msgType);
        }
    }

    /**
     * Wires an ArticleHolder3 to the single-article layout, including app name and logo.
     */
    private ArticleHolder3 createArticleHolder2(View view, int msgType) {
        ArticleHolder3 holder = new ArticleHolder3(view, msgType);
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

    class ArticleHolder2 extends BaseMessageViewHolder {
        private TextView articleTitle, articleAbstract, timeText, receiptsText;
        private ImageView attenMsgIcon, articleImage, securityIcon, avatar, failedImage, progressImage, receiptsIcon;
        private View container;

        public ArticleHolder2(View itemView, int msgType) {
            super(itemView, msgType);
        }
    }

    /**
     * Same as createArticleHolder2, but without the app name and logo views.
     */
    private ArticleHolder2 createSingleArticleHolder2(View view, int msgType) {
        ArticleHolder2 holder = new ArticleHolder2(view, msgType);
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

    class ArticleMessageHolder extends BaseMessageViewHolder {

        private ImageView attenImage;
        private View articleView;
        private ImageView avatarIcon;
        private TextView receiptsText;
        private ImageView failedImage;
        private ImageView progressImage;
        private ImageView securityIcon;
        private ImageView articleImage;
        private TextView timeView;
        private TextView subjectText;
        private TextView fromView;
        private TextView articleTitleText;
        private TextView articleDescText;

        public ArticleMessageHolder(View itemView, int msgType) {
            super(itemView, msgType);
        }
    }

    class MapMessageHolder extends BaseMessageViewHolder {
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

        public MapMessageHolder(View itemView, int msgType) {
            super(itemView, msgType);
        }
    }

    /**
     * Wires a MapMessageHolder to the review layout; its subject and two option texts are the ones
     * bindReviewInfo fills.
     */
    private MapMessageHolder createReviewHolder(View view, int msgType) {
        MapMessageHolder holder = new MapMessageHolder(view, msgType);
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

    class AudioMessageHolder extends BaseMessageViewHolder {
        private TextView receiptsText;
        private TextView timeView;
        private ImageView avatarView;
        private ImageView iconView;
        private View cardView;
        private ImageView failedImage;
        private ImageView progressImage;
        private TextView nameView;
        private ImageView arrowView;
        private TextView articleAbstractText;
        private TextView appNameText;
        private ImageView attenMsgIcon;
        private ImageView receiptsIcon;

        public AudioMessageHolder(View itemView, int msgType) {
            super(itemView, msgType);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindSentMessage(ChatMessage message, AudioMessageHolder holder, User user) {
        // Sent cards also show a receipts icon, so this status update takes it as well as the
        // text.
        updateMessageStatusIcons(message, holder.progressImage, holder.failedImage, holder.receiptsText, holder.receiptsIcon);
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

    class ContactMessageHolder extends BaseMessageViewHolder {
        private TextView receiptsText;
        private RelativeLayout contentLayout;
        private TextView packetTitleText;

        private View actionView;
        private ImageView securityIcon;
        private ImageView avatarIcon;

        private ImageView bgView;
        private ImageView foregroundView;
        private ImageView failedImage;
        private ImageView progressImage;


        public ContactMessageHolder(View itemView, int messageType) {
            super(itemView, messageType);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindRedPacketMessage(ChatMessage message, ContactMessageHolder holder, User user) {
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
        updateReceiptStatus(message, holder.progressImage, holder.failedImage, holder.receiptsText);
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
}
