package im.ui.view;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageItem;
import ak.im.module.IMMessage;
import ak.im.module.User;
import ak.im.modules.redpacket.RedPacketMessageBody;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.NewUnStableChatActivity;
import ak.im.utils.EventBusUtils;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;
import ak.im.utils.ValueConverter;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;
import ak.im.event.EventMessage2;
import ak.im.listener2.MessageTouchListener;
import ak.im.doc.CommonStrings;
import receipt.ReceiptHelper;
import app.res.DimenRes;
import app.res.DrawableRes2;
import app.res.StringIds;
import app.res.ViewIds;
import redpacket.RedPackageThemeData;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter for the chat message list. Each layout kind has its own holder, and optional listeners
 * are attached only when they are non-null.
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> {

    private View.OnLongClickListener longClickListener2 = null;
    private View.OnLongClickListener avatarLongClickListener = null;
    private MessageTouchListener contentClickListener = null;
    private MessageTouchListener articleClickListener = null;
    private MessageTouchListener selectClickListener = null;
    private MessageTouchListener cardClickListener = null;
    private MessageTouchListener redPacketClickListener = null;

    Drawable audioAnimationDrawable = null;
    HashMap<String, Integer> iconResIds = new HashMap<String, Integer>();
    AdapterMode currentMode = new AdapterMode();
    public int itemCount =0;
    private Set<String> pendingIds=new HashSet<>();
    private HashMap<String, ChatMessage> chatMessageById;

    private Context context;
    private String chatType;

    class AudioViewHolder  extends BaseMessageHolder{
        private RelativeLayout audioLayout;
        private TextView nicknameText;
        private ImageView iconView;
        private TextView audioButton;
        private ImageView securityIcon;
        private TextView timeText;
        private ImageView attenImage;
        private ImageView unreadImage;
        public AudioViewHolder(View itemView, int layoutId) {
            super(itemView, layoutId);
        }
    }
    class EmptyHolder extends MessageViewHolder {

        private TextView hintText;
        private View hintItemView;
        private EmptyHolder(View itemView, int layoutId) {
            super(itemView, layoutId);
        }
    }
    class CallRecordHolder extends  BaseMessageHolder{
        //语音视频通话消息
        private ImageView avatarView,callButton,securityIcon,unreadHintIcon;
        private TextView nicknameText,timeText,callText;
        private View callLayout;
        public CallRecordHolder(View itemView, int layoutId) {
            super(itemView, layoutId);
        }
    }
    class BurnLeftViewHolder extends  MessageViewHolder{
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
        public BurnLeftViewHolder(View itemView, int layoutId) {
            super(itemView, layoutId);
        }
    }
    /**
     * Holds the quote header shared by message layouts that can show a replied-to message. Each
     * create method must fill these fields itself.
     */
    class BaseMessageHolder extends MessageViewHolder{
        //引用头部，可以展开
        protected View contentView;
        //引用的图片
        protected ImageView replyImage;
        //被引用人昵称
        protected TextView replyName;
        //引用内容
        protected TextView expandableText;
        public BaseMessageHolder(View itemView, int layoutId) {
            super(itemView, layoutId);
        }
    }
    class CardViewHolder extends BaseMessageHolder{
        private ImageView avatarView,securityIcon,attenImage,avatarImage;
        private TextView nameView,nickNameText,akeyIdText,timeText,cardTypeText;
        private View cardLayout;

        public CardViewHolder(View itemView, int layoutId) {
            super(itemView, layoutId);
        }
    }
    class ArticleViewHolder  extends BaseMessageHolder{
        private ImageView avatarView,securityIcon,attenImage,articleImage;
        private TextView nameView,titleText,abstractText,timeText;
        private View articleLayout;

        public ArticleViewHolder(View itemView, int layoutId) {
            super(itemView, layoutId);
        }
    }
    class ReceiveRedPacketHolder extends BaseMessageHolder{
        private RelativeLayout bubbleLayout;
        private TextView nameView,titleView,messageView;
        private ImageView iconImage,bgView,bgView2,avatarView,coverImage,themeImage;
        private View cardView;
        public ReceiveRedPacketHolder(View itemView, int layoutId) {
            super(itemView, layoutId);
        }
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
            if (AppConfigManager.getInstance().getPrivacyShowSwitch() && isSingleChatReceipt(chatType, message.getWith())) {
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
            } else if (ReceiptHelper.isShowGroupReceipt(chatType, message.getWith())) {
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

    private static void postEvent(EventMessage2 eventMessage2,View v){
        EventBusUtils.sendEvent(eventMessage2);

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
            showReceiptStatus(receiptText, receiptImage, message, false);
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

    private EmptyHolder createHistoryHintHolder(View view, int layoutId) {
        EmptyHolder holder = new EmptyHolder(view, layoutId);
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

    private ArticleViewHolder createArticleHolder(View view, int layoutId) {
        ArticleViewHolder holder = new ArticleViewHolder(view, layoutId);
        holder.contentView = view.findViewById(ViewIds.ref_head);
        holder.replyImage = (ImageView) view.findViewById(ViewIds.reply_pic);
        holder.replyName = (TextView) view.findViewById(ViewIds.reply_name);
        holder.expandableText = (TextView) view.findViewById(ViewIds.et_expandable_text);
        holder.avatarView = (ImageView) view.findViewById(ViewIds.iv_icon);
        holder.securityIcon = (ImageView) view.findViewById(ViewIds.security_img);
        holder.attenImage = (ImageView) view.findViewById(ViewIds.atten_msg_img);
        holder.articleImage = (ImageView) view.findViewById(ViewIds.iv_single_article_img);
        holder.nameView = (TextView) view.findViewById(ViewIds.msg_nickname_txt);
        holder.titleText = (TextView) view.findViewById(ViewIds.tv_title);
        holder.abstractText = (TextView) view.findViewById(ViewIds.tv_abstract);
        holder.timeText = (TextView) view.findViewById(ViewIds.timestamp_txt);
        holder.articleLayout = view.findViewById(ViewIds.single_article_layout);
        view.setTag(holder);
        return holder;
    }

    /**
     * Maps a list item to a RecyclerView view type. Each layout kind needs its own number, because
     * RecyclerView only reuses a holder for items of the same view type. Sent content uses 32–52,
     * received content uses 16–31 plus 50 and 51, and rows that are not messages use 1, 4, 5, 38
     * and 53.
     */
    private int getItemViewType2(ChatMessageItem departmentItem) {
        int itemViewType = 0;
        String itemType = departmentItem.getType();
        if ("time".equals(itemType)) {

            itemViewType = 1;
        } else if ("unread_tips".equals(itemType)) {
            itemViewType = 53;
        } else if ("screenshot".equals(itemType)) {
            // just screen shot
            itemViewType = 4;
        } else if ("tips".equals(itemType)) {

            itemViewType = 5;
        }
        else if("history_msg_hint".equals(itemType)){
            itemViewType = 38;
        }

        else {
            boolean bIsChannelMessage = false;
            if("articles".equals(itemType)) {
                bIsChannelMessage = true;
            }else if ("tips_redpocket".equals(itemType)){
                // A red-packet tip reuses the plain tip type 5. It returns before the cast below,
                // so its value need not be a ChatMessage.
                return 5;
            }
            // Every item type not handled above must carry a ChatMessage as its value, or this
            // cast throws.
            ChatMessage item = (ChatMessage)departmentItem.getValue();
            // "articles" gets the channel layouts (6 or 7) only in channel or bot chats. In any
            // other chat it falls through to the direction branches and becomes 44 or 28.
            if (bIsChannelMessage && ("channel".equals(item.getChatType()) || "bot".equals(item.getChatType()))) {
                if (item.isMultipleArticleMsg()) {
                    itemViewType = 7;//频道(群发)消息
                } else {
                    itemViewType = 6;//频道(单篇)消息
                }
            } else if (("send_message").equals(item.getDir())) {
                // The burn-after-read check comes before the content type, so a sent burn message
                // gets 37 whatever its type, image or file included.
                if ("burn_after_read".equals(item.getDestroy()) ) {
                    return 37;
                }

                 Log.debug("查询","1 "+itemType);
                if ("text".equals(itemType)) {
                    StringUtils2.ifWebAddress(((ChatMessage) departmentItem.getValue()).getContent());
                    itemViewType = 32;
                }
                else if ("mimo_text".equals(itemType)) {
                    itemViewType = 32;
                }
                else if ("image".equals(itemType)) {
                    return 33;

                } else if ("audio".equals(itemType)) {

                    itemViewType = 34;
                } else if ("video".equals(itemType)) {
                    return 35;
                }
                else if ("file".equals(itemType)) {
                    return 36;
                } else if ("card".equals(itemType)) {
                    itemViewType = 39;
                }
                else if ("muc_vote".equals(itemType)) {
                    itemViewType = 42;
                }
                else if ("call".equals(itemType) || "sip_call".equals(itemType)
                        || "ak_call".equals(itemType) || "ak_mcu_call".equals(itemType) || "voip_call".equals(itemType) ) {
                    itemViewType = 40;
                }else if("muc_review".equals(itemType)){
                    itemViewType = 43;
                }
                else if ("articles".equals(itemType)) {
                    itemViewType = 44;
                }
                else if("webpage".equals(itemType)){
                    itemViewType = 45;
                }else if ("redpocket".equals(itemType)) {

                    itemViewType = 49;
                }
                else if("sign_in".equals(itemType)){
                    itemViewType = 52;
                }
                else {
                    // Any sent content type not listed falls back to 47. The received fallback
                    // below is 31.
                    itemViewType = 47;
                }
            } else {
                item = (ChatMessage)departmentItem.getValue();
                // Received burn-after-read messages are handled before the content type. They get
                // base type 21 for any content, passed through resolveMaxLength.
                if ("burn_after_read".equals(item.getDestroy())) {
                    return resolveMaxLength(21, item);
                }

                if ("text".equals(itemType)) {
                    StringUtils2.ifWebAddress(((ChatMessage) departmentItem.getValue()).getContent());
                    itemViewType = 16;
                } else if ("mimo_text".equals(itemType)) {
                    itemViewType = 16;
                } else if ("image".equals(itemType)) {
                    // Image, video and file on the receiving side return their base type (17, 19,
                    // 20) through resolveMaxLength instead of assigning it directly.
                    return resolveMaxLength(17, item);
                } else if ("audio".equals(itemType)) {

                    itemViewType = 18;
                } else if ("video".equals(itemType)) {
                    return resolveMaxLength(19, item);
                } else if ("file".equals(itemType)) {
                    return resolveMaxLength(20, item);
                } else if ("card".equals(itemType)) {
                    itemViewType = 23;
                }  else if ("call".equals(itemType) || "sip_call".equals(itemType)
                        || "ak_call".equals(itemType) || "ak_mcu_call".equals(itemType) || "voip_call".equals(itemType)) {
                    itemViewType = 24;
                }else if("muc_vote".equals(itemType)){
                    itemViewType = 26;
                } else if ("muc_review".equals(itemType)) {
                    itemViewType = 27;
                } else if ("articles".equals(itemType)) {
                    itemViewType = 28;
                } else if("webpage".equals(itemType)){
                    itemViewType = 29;
                } else if ("redpocket".equals(itemType)) {
                    itemViewType = 50;

                } else if("sign_in".equals(itemType)){
                    itemViewType = 51;
                }
                else {
                    itemViewType = 31;
                }

            }
        }

        return itemViewType;
    }

    private AudioViewHolder createAudioHolder(View view, int layoutId) {
        AudioViewHolder holder = new AudioViewHolder(view, layoutId);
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

    private BurnLeftViewHolder createBurnLeftHolder(View view, int layoutId) {
        BurnLeftViewHolder holder = new BurnLeftViewHolder(view, layoutId);
        holder.nicknameText = (TextView) view.findViewById(ViewIds.msg_nickname_burn);
        holder.avatarView = (ImageView) view.findViewById(ViewIds.iv_icon);
        holder.attenIcon = (ImageView) view.findViewById(ViewIds.btn_left_burn);
        holder.burnTitleText = (TextView) view.findViewById(ViewIds.left_burn_title);
        holder.burnLayout = (LinearLayout) view.findViewById(ViewIds.new_burn_left_view);
        holder.securityIcon = (ImageView) view.findViewById(ViewIds.security_img);
        holder.timeText = (TextView) view.findViewById(ViewIds.btn_left_time);
        holder.attenIcon2 = (ImageView) view.findViewById(ViewIds.atten_msg_img);
        view.setTag(holder);
        return holder;
    }

    /**
     * The playing drawable must be an AnimationDrawable with bounds already set.
     * setCompoundDrawables does not measure drawables, so one without bounds would draw nothing.
     */
    private void updateAudioAnimation(boolean isPlaying, AudioViewHolder holder) {
        if (isPlaying) {
            Drawable drawable = getAudioPlayingDrawable();
            holder.audioButton.setCompoundDrawables(drawable, null, null, null);
            ((AnimationDrawable) drawable).start();
        } else {
            holder.audioButton.setCompoundDrawables(getAudioStoppedDrawable(), null, null, null);
        }
    }

    /**
     * The quote-header fields inherited from BaseMessageHolder are not looked up here, so they
     * stay null for call records.
     */
    private CallRecordHolder createCallRecordHolder(View view, int layoutId) {
        CallRecordHolder holder = new CallRecordHolder(view, layoutId);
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
            holder.expandableText.setCompoundDrawables(getAudioStoppedDrawable(), null, null, null);
        }
    }

    private CardViewHolder createCardHolder(View view, int layoutId) {
        CardViewHolder holder = new CardViewHolder(view, layoutId);
        holder.contentView = view.findViewById(ViewIds.ref_head);
        holder.replyImage = (ImageView) view.findViewById(ViewIds.reply_pic);
        holder.replyName = (TextView) view.findViewById(ViewIds.reply_name);
        holder.expandableText = (TextView) view.findViewById(ViewIds.et_expandable_text);
        holder.avatarView = (ImageView) view.findViewById(ViewIds.iv_icon);
        holder.securityIcon = (ImageView) view.findViewById(ViewIds.security_img);
        holder.attenImage = (ImageView) view.findViewById(ViewIds.atten_msg_img);
        holder.avatarImage = (ImageView) view.findViewById(ViewIds.avatar_imgview);
        holder.nameView = (TextView) view.findViewById(ViewIds.msg_nickname_txt);
        holder.nickNameText = (TextView) view.findViewById(ViewIds.nick_name_txt);
        holder.cardTypeText = (TextView) view.findViewById(ViewIds.card_type_txt);
        holder.akeyIdText = (TextView) view.findViewById(ViewIds.akey_id_txt);
        holder.timeText = (TextView) view.findViewById(ViewIds.timestamp_txt);
        holder.cardLayout = view.findViewById(ViewIds.card_view);
        // INVISIBLE rather than GONE, so the id text still reserves its space in the card layout.
        holder.akeyIdText.setVisibility(View.INVISIBLE);
        view.setTag(holder);
        return holder;
    }
}
