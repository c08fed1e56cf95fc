package im.ui.view;

import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageItem;
import ak.im.module.DownloadInfo;
import ak.im.module.IMMessage;
import ak.im.module.User;
import ak.im.utils.DateUtils;
import ak.im.utils.Log;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import ak.im.listener2.MessageTouchListener;
import app.res.ViewIds;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> {
    private List<ChatMessageItem> items;
    private View.OnLongClickListener longClickListener2 = null;
    private View.OnClickListener clickListener = null;
    private String chatType;
    private View.OnLongClickListener avatarLongClickListener = null;
    private MessageTouchListener contentClickListener = null;
    private MessageTouchListener audioClickListener = null;


    private static class ExtraPayload {
        String chatId;
        int extraType;
    }

    public static class SelectPayload {
        boolean selected;
    }

    public static class ReadStatusPayload {
        boolean unread;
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
                    // AudioViewHolder and MediaViewHolder both extend BaseMessageHolder, so they
                    // must be tested before the BaseMessageHolder branch or they would fall into
                    // it.
                    if(holder instanceof AudioViewHolder) {
                        ((AudioViewHolder)holder).unreadImage.setVisibility(View.GONE);
                        setAudioIcon(((ReadStatusPayload) payload).unread, (AudioViewHolder) holder);
                    } else if(holder instanceof MediaViewHolder) {
                        updateVoiceIcon(((ReadStatusPayload) payload).unread, (MediaViewHolder) holder);
                    } else if(holder instanceof BaseMessageHolder) {
                        setIconDrawable(((ReadStatusPayload) payload).unread, (BaseMessageHolder) holder);
                    }
                    return;
                } else if(payload instanceof DownloadInfo) {
                    DownloadInfo info = (DownloadInfo) payload;
                    ProgressBar progressBar = null;
                    ImageView progressImg = null;
                    FileHolder2 holder2 = null;
                    FileHolder holder1 = null;
                    if(holder instanceof FileHolder2) {
                        holder2 = (FileHolder2) holder;
                        progressBar = holder2.progressBar;
                        holder2.getmProgressTextView();
                        holder2.getmFilestate();
                        // Only FileHolder2 supplies a progress image. For FileHolder, progressImg
                        // stays null.
                        progressImg = holder2.progressLayout;
                    } else if(holder instanceof FileHolder){
                        holder1 = (FileHolder) holder;
                        progressBar = holder1.progressBar;
                        holder1.getmProgressTextView();
                        holder1.getmFilestate();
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
                    // FileHolder2 passes download, button and open views with flag false and no
                    // bubble. FileHolder passes download, failed and button views with flag true
                    // and its bubble view.
                    if(holder2 != null) {
                        updateDownloadState(progressBar, holder2.downloadLayout, holder2.buttonLayout, holder2.openButton, holder2.avatarContainer, holder2.fileState, statusTag, info, progressImg, false, null);
                    } else {
                        updateDownloadState(progressBar, holder1.downloadLayout, holder1.failedLayout, holder1.buttonLayout, holder1.avatarContainer, holder1.fileState, statusTag, info, progressImg, true, holder1.bubbleView);
                    }
                } else if (payload instanceof ChatMessage) {
                    // The payload carries only read state here. It drives one status image, and
                    // the image it uses depends on the holder type.
                    IMMessage msg = (ChatMessage)payload;
                    ImageView statusImg = null;
                    if(holder instanceof CardHolder) {
                        statusImg = ((CardHolder) holder).statusIcon;
                    } else if(holder instanceof AudioViewHolder) {
                        statusImg =  ((AudioViewHolder) holder).unreadImage;
                    } else if(holder instanceof FileHolder2) {
                        statusImg = ((FileHolder2) holder).progressLayout;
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
     * Holds an int mode that starts at 0.
     */
    public static class AdapterMode {
        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        private int mode = 0;
    }

    /**
     * Base holder for every message row. Views that a layout lacks stay null, and the checks below
     * allow for that.
     */
    public abstract class MessageViewHolder extends RecyclerView.ViewHolder {
        int position;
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

    class HeaderHolder extends MessageViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView abstractView;
        TextView viewAllView;
        View contentView;
        public HeaderHolder(@NonNull View itemView, int type) {
            super(itemView, type);
        }
    }

    class ArticleHolder extends MessageViewHolder {
        ArticleMultiView articleView;
        private ArticleHolder(@NonNull View itemView, int type) {
            super(itemView, type);

        }
    }

    class SignHolder extends CenterMessageViewHolder {
        private TextView timeText;
        private TextView nameText;

        public SignHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }
    }
    class BurnHolder extends  MessageViewHolder {
        private ImageView avatarView,burnIcon,sendingIcon,failedIcon,securityIcon;
        private TextView receiptsText,timeText,burnTitleText;
        private LinearLayout burnLayout;
        private ImageView attenImage,burnStatusImage;

        private BurnHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }

    }

    class BaseMessageHolder extends MessageViewHolder {
        protected TextView expandableText;
        protected ImageView replyImage;
        protected TextView replyName;
        protected View contentView;
        public BaseMessageHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }

    }

    class PassMessageHolder extends CenterMessageViewHolder {
        private TextView timeText;
        public PassMessageHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class CardHolder extends BaseMessageHolder {

        private TextView readStatusText;
        private TextView descView;
        private ImageView statusIcon,avatarView,attentionIcon,
        avatarView2;
        private View container;
        private ImageView playIcon;

        private TextView fileNameText;

        public CardHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class CallHolder extends BaseMessageHolder {
        private ImageView icon,securityImage,callButton;
        private View callView;
        private TextView callTitleText,timeText;

        public CallHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class ArticleViewHolder2 extends BaseMessageHolder{
        private View articleView;
        private ImageView attenIcon,avatarView,securityIcon,
                articleImage;
        private TextView articleTitleView,articleDescView,nameView,
        timeView,articleFromView,articleUrlView;

        public ArticleViewHolder2(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class AudioViewHolder extends BaseMessageHolder {
        private RelativeLayout audioLayout;
        private ImageView iconView,securityIcon,attenImage,unreadImage;
        private TextView nicknameText,timeText,audioButton;

        public AudioViewHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }
    }



    class EmptyHolder extends MessageViewHolder {

        private TextView hintText;
        private View hintItemView;
        private EmptyHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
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

    class FileHolder extends AttachmentViewHolder {

        private TextView bodyText;
        private ImageView icon;
        private ImageView animationIcon;
        private TextView durationText,fileNameText,durationText2,infoText;
        private ImageView burnIcon;
        private ImageView attenImage,fileIcon;
        private LinearLayout contentLayout;
        private ImageView burnView,downloadIcon;
        private View bubbleView,avatarContainer,failedLayout,downloadLayout,buttonLayout;
        private FileHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    public class FileHolder2 extends AttachmentViewHolder {

        public LinearLayout contentLayout;
        public ImageView leftSecurityIcon;
        public ImageView burnIcon;
        public TextView bodyText;
        public TextView fileNameView,fileSizeView;
        public ImageView fileIcon;
        private View downloadLayout;
        private View buttonLayout;
        private View openButton;
        public ImageView progressLayout;

        private View bubbleView, avatarContainer, readView;
        private TextView onlyReadStatusView, durationText;
        private ImageView attenIcon;

        public FileHolder2(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }
    }


    class MediaViewHolder extends BaseMessageHolder {
        private ImageView avatarView;
        private ImageView attentionIcon,securityIcon,
        attenIcon,receiptsIcon,failedIcon;
        private TextView nicknameView,audioText,timeText;
        private RelativeLayout audioLayout;
        private MediaViewHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }


    }

    class MapMessageHolder extends BaseMessageHolder {

        private ImageView avatar, receiptsIcon,encryptedIcon,attenMsgIcon;
        private TextView reviewSubjectText, extraText, reviewOp1Text,timeText,receiptsText;
        private ImageView referenceImage, contentImage;
        private View container;
        public MapMessageHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }
    }




    class SendMessageHolder extends BaseMessageHolder {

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
        private SendMessageHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }

    }

    class ArticleHolder2 extends BaseMessageHolder {

        private ImageView avatar, receiptsIcon,encryptedIcon,articleImage,attenMsgIcon;
        private TextView timeText, articleTitle, articleAbstract,receiptsText;
        private ImageView referenceImage, contentImage;
        private View container;
        public ArticleHolder2(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class ArticleHolder3 extends BaseMessageHolder {
        private ImageView avatar, receiptsIcon,encryptedIcon,attenMsgIcon,articleImage, referenceImage, contentImage ;
        private TextView timeText, articleTitleText,appNameText,articleAbstractText,receiptsText;
        private View container;
        private ImageView appLogoIcon;
        public ArticleHolder3(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class ContactMessageHolder extends BaseMessageHolder {

        private ImageView foregroundView, avatarIcon, bgView, securityIcon;
        private TextView packetTitleText;
        private RelativeLayout contentLayout;
        private View actionView;
        private TextView receiptsText;
        private ImageView sendingImage,failedImage;
        public ContactMessageHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class ReceiveRedPacketHolder extends BaseMessageHolder {

        private ImageView bgView, bgView2, avatarView, coverImage, iconImage, attachmentImage;
        private TextView nameView,titleView, messageView;
        private RelativeLayout bubbleLayout;
        private View cardView;
        public ReceiveRedPacketHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }
    }



    /**
     * Base for centred rows such as sign and pass messages. The selection checkbox is always
     * hidden here.
     */
    class CenterMessageViewHolder extends BaseMessageHolder {

        ImageView iconView;
        TextView passMessageView;
        View signRoot;
        TextView signTimesView;
        View selectCheckbox;
        public CenterMessageViewHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
            // This looks up the same id as selectIcon in the base class. It is used without a null
            // check, so every layout for this holder must contain that view.
            selectCheckbox = itemView.findViewById(ViewIds.iv_msg_select);
            selectCheckbox.setVisibility(View.GONE);
            signRoot = itemView.findViewById(ViewIds.sign_root);
            iconView = itemView.findViewById(ViewIds.iv_icon);
            passMessageView = itemView.findViewById(ViewIds.passMessage);
            signTimesView = itemView.findViewById(ViewIds.signTimes);
        }
    }

    class ArticleMessageHolder extends BaseMessageHolder {

        private ImageView receiptsIcon, avatarIcon, failedImage,
                referenceImage, attenImage,securityIcon,articleImage;
        private TextView receiptsText, timeView,fromView,
                reviewOp1Text,reviewSubjectText;
        private View articleView;
        public ArticleMessageHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class NoticeHolder extends MessageViewHolder {

        private TextView nicknameText;
        private TextView contentText;
        private TextView contentView;
        private ImageView avatarView;
        private ImageView arrowView;
        public NoticeHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }
    }



    class BottomTimeTextHolder extends MessageViewHolder {

        private ImageView bottomSecurityImage, icon;
        private TextView messageText,bottomTimeText;

        public BottomTimeTextHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class ReceivedTextHolder extends BaseMessageHolder {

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

    class BurnLeftViewHolder extends MessageViewHolder {
        private ImageView avatarView;
        private ImageView attentionIcon;
        private ImageView securityIcon;
        private ImageView attenIcon;
        private TextView timeText;
        private TextView nicknameText;
        private LinearLayout burnLayout;
        private TextView burnTitleText;

        public BurnLeftViewHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);

        }
    }

    class AudioMessageHolder extends BaseMessageHolder {

        private ImageView receiptsIcon, avatarView, failedImage, progressImage, iconView, arrowView;
        private TextView receiptsText, nameView, timeView, addressView;
        private TextView appNameText, articleAbstractText;
        private View cardView;

        public AudioMessageHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }
    }


    class EmojiMessageHolder extends BaseMessageHolder {

        private ImageView avatarIcon,attentionIcon,favoriteIcon,statusIcon,
                resendIcon,burnIcon;
        private TextView nameText,bottomTimeText,readText;
        private EmojiconTextView contentText;
        private TextView translateText, forwardText, editedText;
        private RelativeLayout bubbleLayout;
        private View translateDivider, bottomLayout;

        public EmojiMessageHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }
    }


    class ReferenceMessageHolder extends BaseMessageHolder {

        private ImageView avatarView, pictureView, attenIcon;
        private TextView timeView, nameView, appNameText, titleView, abstractView;
        private ImageView singleArticleImage;
        private ImageView appLogoIcon;
        private View container;

        public ReferenceMessageHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class LinkMessageHolder extends BaseMessageHolder {

        private TextView nameText, descriptionText, onlyReadStatusView, percentText;
        private ImageView iconView, failedIcon, readIcon, burnIcon, resendIcon;

        private View bubbleView;

        private ImageView avatarIcon, attenMsgView;

        private LinkMessageHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
        }


    }

    class CardMessageHolder extends BaseMessageHolder {

        private TextView nameText, timeText, bodyText;
        private ImageView securityIcon;
        private ImageView attenImage;
        private View container;
        private LinearLayout burnLayout;
        private RelativeLayout cardLayout;
        private TextView cardTitleText;
        private ImageView resendIcon,sentFailedImage,burnIcon;
        private ImageView cardIcon;
        private ImageView avatarIcon;
        private CardMessageHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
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
}
