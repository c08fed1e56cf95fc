package im.ui.view;

import ak.im.module.AKSessionBean;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IMMessage;
import ak.im.module.User;
import ak.im.modules.dlp.DLPManger;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.NewUnStableChatActivity;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.DateUtils;
import ak.im.utils.EmotionUtil;
import ak.im.utils.EventBusUtils;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

import ak.im.doc.DensityUtils;
import ak.im.event.EventMessage2;
import ak.im.event.ThumbDownloadOverEvent;
import ak.im.listener2.MessageTouchListener;
import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.ArrayList;

/**
 * RecyclerView adapter for chat message rows. Each bind method fills one holder type and wires the
 * adapter-wide listeners onto its views.
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder>  {

    private Context context;
    private View.OnLongClickListener longClickListener2 = null;
    private View.OnClickListener clickListener = null;
    private final int minDisplayWidth;
    private final int imageMaxHeight;

    private boolean showAvatar = true;
    private Group group;

    private MessageTouchListener forwardClickListener = null;
    private MessageTouchListener onRetryClickListener = null;
    private MessageTouchListener itemClickListener2 = null;
    // 文章点击事件
    private MessageTouchListener articleClickListener = null;
    private MessageTouchListener selectClickListener = null;
    private MessageTouchListener cardClickListener = null;
    private MessageTouchListener articleTouchListener = null;

    private View.OnLongClickListener longClickListener = null;
    private MessageTouchListener textClickListener = null;
    private MessageTouchListener audioClickListener = null;
    private MessageTouchListener fileClickListener = null;
    private MessageTouchListener videoClickListener = null;
    private MessageTouchListener imageClickListener = null;
    private MessageTouchListener extraClickListener = null;

    Drawable leftAnimDrawable = null;
    Drawable audioAnimationDrawable = null;

    /**
     * Holder for rows bound by bindSentText, including the review subject, option and extra text
     * views.
     */
    class MapMessageHolder extends BaseMessageHolder {
        private TextView timeText;
        private ImageView avatar;
        private ImageView referenceImage;
        private View container;
        private TextView receiptsText;
        private ImageView receiptsIcon;
        private ImageView contentImage;
        private TextView reviewSubjectText;
        private TextView reviewOp1Text;
        private TextView extraText;
        private ImageView encryptedIcon;
        private ImageView attenMsgIcon;

        public MapMessageHolder(View itemView, int position) {
            super(itemView, position);
        }

    }

    /**
     * article holder
     */
    class ArticleHolder2 extends BaseMessageHolder {

        private TextView timeText;
        private ImageView avatar;
        private ImageView referenceImage;
        private View container;
        private TextView receiptsText;
        private ImageView receiptsIcon;
        private ImageView contentImage;
        private ImageView encryptedIcon;
        private ImageView attenMsgIcon;
        private ImageView articleImage;
        private TextView articleTitle;
        private TextView articleAbstract;


        public ArticleHolder2(View itemView, int position) {
            super(itemView, position);
        }

    }

    /**
     * share 消息 holder
     */
    class ArticleHolder3 extends BaseMessageHolder {

        private TextView timeText;
        private ImageView avatar;
        private ImageView referenceImage;
        private View container;
        private TextView receiptsText;
        private ImageView receiptsIcon;
        private ImageView contentImage;
        private ImageView encryptedIcon;
        private ImageView attenMsgIcon;
        private TextView articleTitleText;
        private TextView appNameText;
        private ImageView articleImage;
        private TextView articleAbstractText;
        private ImageView appLogoIcon;


        public ArticleHolder3(View itemView, int position) {
            super(itemView, position);
        }

    }

    /**
     * Holder for rows bound by bindReceivedText, whose title, subtitle and extra text are filled
     * by bindVoteMessage.
     */
    class ReceivedTextHolder2 extends BaseMessageHolder {

        private TextView timeText;
        private ImageView avatar;
        private ImageView referenceImage;
        private View container;
        private TextView receiptsText;
        private ImageView receiptsIcon;
        private ImageView contentImage;
        private ImageView encryptedIcon;
        private ImageView attenMsgIcon;
        private TextView titleText;
        private TextView subtitleText;
        private TextView extraText;


        public ReceivedTextHolder2(View itemView, int position) {
            super(itemView, position);
        }

    }

    /**
     * Adds the quoted-reply views that bindReplyView shows or hides on every bind.
     */
    class BaseMessageHolder extends MessageViewHolder {

        protected TextView expandableText;
        protected TextView replyName;
        protected View contentView;
        protected ImageView replyImage;

        public BaseMessageHolder(View itemView, int position) {
            super(itemView, position);
        }

    }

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
            holder.identificationIcon.setSelected(false);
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
    private void bindSentText(final ChatMessage message, final MapMessageHolder holder, User sender) {
        // Show the right status
        updateMessageStatusIcons(message, holder.referenceImage, holder.contentImage,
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
    private void bindShare(ChatMessage message, ArticleHolder3 holder, User user) {
        updateMessageStatusIcons(message, holder.referenceImage, holder.contentImage,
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
    private void bindReceivedText(final ChatMessage message, final ReceivedTextHolder2 holder, User sender) {
        // Show the right status
        updateMessageStatusIcons(message, holder.referenceImage, holder.contentImage,
                holder.receiptsText, holder.receiptsIcon);
        updateBadges(message, holder.encryptedIcon, holder.attenMsgIcon);
        // Show avatar
        bindUserAvatar(holder.avatar, sender, NewUnStableChatActivity.class.isInstance(context), holder);
        // Load the parsed time
        bindVoteMessage(message, holder.titleText, holder.subtitleText, holder.extraText);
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

    private static void postEvent(EventMessage2 em, View v) {
        EventBusUtils.sendEvent(em);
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
    private void bindArticle(final ChatMessage message, final ArticleHolder2 holder, User sender) {
        // Show the right status
        updateMessageStatusIcons(message, holder.referenceImage, holder.contentImage,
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

}
