package im.ui.view;

import ak.im.module.AKTopic;
import ak.im.module.ChatMessage;
import ak.im.module.DownloadInfo;
import ak.im.utils.Log;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import ak.im.listener2.MessageTouchListener;
import app.res.LayoutRes2;
import ak.im.doc.CommonStrings;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> {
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
  private SparseArray<String> collectProhibitedIds, dlpTexts, nickTexts, deleteProhibitedIds;
  private AKTopic topic;

  private LayoutInflater inflater;
  /**
   * Unique id of the audio message marked as clicked; empty means none.
   */
  private String clickAudioMessageId = "";

  /**
   * Payload sent by updateItemWhenSendingFile; extraType is the percent and chatId is the file
   * path.
   */
  private static class ExtraPayload {
    int extraType;
    String chatId;
  }

  /**
   * Payload sent by setmClickAudioMessageId: unread true goes to the newly clicked audio item, and
   * false goes to the one it replaces.
   */
  public static class ReadStatusPayload {
    boolean unread;
  }

  private View.OnClickListener clickListener = null;
  private boolean showAvatar = true;
  private MessageTouchListener onVideoClickListener = null;
  private MessageTouchListener onAudioClickListener = null;
  private MessageTouchListener fileClickListener2 = null;
  private MessageTouchListener forwardClickListener = null;
  private MessageTouchListener onRetryClickListener = null;
  private MessageTouchListener itemClickListener2 = null;
  private MessageTouchListener articleClickListener2 = null;
  private MessageTouchListener articleClickListener = null;
  private MessageTouchListener selectClickListener = null;
  private MessageTouchListener cardClickListener = null;
  private MessageTouchListener articleTouchListener = null;
  private View.OnLongClickListener longClickListener = null;
  private HashMap<String, ChatMessage> chatMessageById;
  private MessageTouchListener callClickListener = null;
  private MessageTouchListener textClickListener = null;

  /**
   * Keyed by message unique id. Holds the last send percent notified by updateItemWhenSendingFile.
   */
  HashMap<String, Integer> iconResIds = new HashMap<>();

  class CardMessageHolder extends BaseMessageHolder {
    private RelativeLayout cardLayout;
    private TextView cardTitleText;
    private ImageView cardIcon;
    private View container;
    private ImageView avatarIcon;
    private TextView nameText;
    private ImageView resendIcon;
    private ImageView sentFailedImage;
    private ImageView burnIcon;
    private ImageView securityIcon;
    private TextView timeText;
    private TextView bodyText;
    private ImageView attenImage;
    private LinearLayout burnLayout;

    private CardMessageHolder(View itemView, int kind) {
      super(itemView, kind);
    }
  }

  public class FileHolder2 extends AttachmentViewHolder {
    public TextView fileSizeView, fileNameView;
    public ImageView leftSecurityIcon, progressLayout;
    public ImageView fileIcon,burnIcon;
    private ImageView attenIcon;
    private TextView durationText, onlyReadStatusView;
    public LinearLayout contentLayout;
    private View readView;
    private View bubbleView;
    private View statusView;
    private View progressView;
    private View failedView;
    private View footerView;
    public TextView  bodyText;

    public FileHolder2(View itemView,int kind) {
      super(itemView,kind);
    }
  }

  class FileHolder extends AttachmentViewHolder {
    private ImageView animationIcon;
    private ImageView icon, downloadIcon;
    private View failedLayout;
    private View bubbleView;
    private View statusView;
    private View progressView;
    private View footerView;
    private LinearLayout contentLayout;
    private TextView fileNameText, fileNameText2, durationText;
    private ImageView burnIcon;
    private ImageView attenImage;
    private TextView bodyText,durationText2;
    private ImageView fileIcon;
    private ImageView burnView;

    private FileHolder(View itemView, int kind) {
      super(itemView, kind);
    }
  }

  class LinkMessageHolder extends BaseMessageHolder {

    private ImageView avatarIcon;
    private TextView nameText, percentText;
    private ImageView sentFailedImage;
    private ImageView resendIcon;
    private ImageView burnIcon;
    private ImageView readIcon;
    private TextView descriptionText;
    private ImageView iconView, attenMsgView;
    private TextView onlyReadStatusView;
    private View bubbleView;

    private LinkMessageHolder(View itemView, int kind) {
      super(itemView, kind);
    }
  }

  AdapterMode currentMode = new AdapterMode();
  public int itemCount = 0;

  private Set<String> pendingIds = new HashSet<>();

  /**
   * Linkify calls this for each candidate match; when acceptLinkMatch returns false, the match is
   * not turned into a link.
   */
  Linkify.MatchFilter linkMatchFilter = (sequence, start, end) -> acceptLinkMatch(sequence, start, end);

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
   * downloadInfo must be non-null, since its id is read at once. Only a visible FileHolder2 or
   * FileHolder gets the DownloadInfo as its payload. In every other case only a warning is logged.
   */
  public void updateItemWhenDownloadingFile(DownloadInfo downloadInfo) {
    String targetId = downloadInfo.getUniID();
    MessageViewHolder mch2 = findVisibleViewHolderByCompareVhId(targetId);
    if (mch2 instanceof FileHolder2) {
      notifyItemRangeChanged(((FileHolder2) mch2).itemKind, 1, downloadInfo);
    } else if (mch2 instanceof FileHolder) {
      notifyItemRangeChanged(((FileHolder) mch2).itemKind, 1, downloadInfo);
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
    // Only a visible CardMessageHolder, FileHolder or LinkMessageHolder is notified. Any other
    // holder type, or no visible holder, only logs a warning.
    if (mch2 instanceof CardMessageHolder) {
      notifyItemRangeChanged(((CardMessageHolder) mch2).itemKind, 1, payload);
    } else if (mch2 instanceof FileHolder) {
      notifyItemRangeChanged(((FileHolder) mch2).itemKind, 1, payload);
    }
    else if (mch2 instanceof LinkMessageHolder) {
      Log.i("MessageListAdapter","check right video:"+payload.chatId+","+payload.extraType);
      notifyItemRangeChanged(((LinkMessageHolder) mch2).itemKind, 1, payload);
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
        return createTextHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_SENT_IMAGE:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_image, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createImageHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_SENT_AUDIO:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_audio, vg,true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createRightAudioHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_SENT_VIDEO:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_video, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createReplyHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_SENT_FILE:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_file, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createFileHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_SENT_BURN:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_burn, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createRightBurnHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_SENT_SHARE_WEB:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_share_web, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createArticleHolder2(vg, viewType);

      case VIEW_TYPE_MESSAGE_SENT_CARD:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_card, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createCardHolder(vg, viewType);

      case VIEW_TYPE_VOTE_SEND:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_vote, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createVoteHolder2(vg, viewType);

      case VIEW_TYPE_MESSAGE_SENT_LINK:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_pure_link, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createArticleHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_SENT_REVIEW:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_review, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createReviewHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_SENT_UNKNOWN:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_unknown, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createBottomTimeTextHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_SENT_BURN_ENCRYPT:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_encrypted, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createBurnHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_RECEIVED_VIDEO:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        // Received types inflate the head ahead of the content; see the sent text case.
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_video, vg, true);
        return createLeftVideoHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_RECEIVED_REVIEW:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_review, vg, true);
        return createReviewHolder2(vg, viewType);

      case VIEW_TYPE_MESSAGE_RECEIVED_TEXT:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_text, vg, true);
        return createTranslateHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_RECEIVED_SHARE_WEB:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_share_web, vg, true);
        return createSingleArticleHolder3(vg, viewType);

      case VIEW_TYPE_MESSAGE_RECEIVED_LINK:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_pure_link, vg, true);
        return createArticleHolder3(vg, viewType);

      case VIEW_TYPE_MESSAGE_RECEIVED_IMAGE:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_image, vg, true);
        return createImageHolder2(vg, viewType);

      case VIEW_TYPE_VOTE:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_vote, vg, true);
        return createVoteHolder(vg, viewType);

      // Type 4 has no named constant and is built exactly like VIEW_TYPE_TIP.
      case 4:
      case VIEW_TYPE_TIP:
        // Tip, timestamp and hint rows inflate their layout straight into the parent, without
        // chat_msg_base or chat_msg_head.
        return createTipHolder(inflater.inflate(LayoutRes2.chat_msg_tips, parent, false), viewType);

      case VIEW_TYPE_TIMESTAMP:
        return createTimestampHolder(inflater.inflate(LayoutRes2.chat_msg_timestamp, parent, false), viewType);

      case VIEW_TYPE_HINT:
        return createHintViewHolder(inflater.inflate(LayoutRes2.chat_msg_history_msg_hint, parent, false), viewType);

      // Uses the same holder factory as VIEW_TYPE_HINT, with a different layout.
      case VIEW_TYPE_UNREAD_TIP:
        return createHintViewHolder(inflater.inflate(LayoutRes2.chat_msg_unread_tips, parent, false), viewType);

      case VIEW_TYPE_MESSAGE_RECEIVED_ENCRYPT:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_encrypted, vg, true);
        return createBurnLeftHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_SENT_CALL:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_call, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createCallHolder(vg, viewType);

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
        return createCallViewHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_RECEIVED_CARD:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_card, vg, true);
        return createCardViewHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_RECEIVED_AUDIO:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_audio, vg, true);
        return createAudioViewHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_RECEIVED_FILE:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_file, vg, true);
        return createReceivedFileHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_RECEIVED_BURN:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_burn, vg, true);
        return createBurnViewHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_RECEIVED_DLP:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_dlp, vg, true);
        return createBurnRightHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_SENT_SINGLE_ARTICLE:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_single_article, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createSingleArticleHolder2(vg, viewType);

      case VIEW_TYPE_MESSAGE_RECEIVED_SINGLE_ARTICLE:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_single_article, vg, true);
        return createReceivedSingleArticleHolder(vg, viewType);

      case VIEW_TYPE_CHANNEL_MULTI_ARTICLE:
        // Channel article rows get no chat_msg_head.
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.channel_article_multi_layout, vg, true);
        return createArticleMultiHolder(vg, viewType);

      case VIEW_TYPE_CHANNEL_SINGLE_ARTICLE:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.channel_article_single_layout, vg, true);
        return createSingleArticleHolder(vg, viewType);

      case VIEW_TYPE_SIGN_SEND:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_send_sign, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        return createTimeHolder2(vg, viewType);

      case VIEW_TYPE_SIGN:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_sign, vg, true);
        return createTimeHolder(vg, viewType);

      case VIEW_TYPE_MESSAGE_RECEIVED_UNKNOWN:
        vg = (ViewGroup) inflater.inflate(LayoutRes2.chat_msg_base, parent, false);
        inflater.inflate(LayoutRes2.chat_msg_head, vg, true);
        inflater.inflate(LayoutRes2.chat_msg_recv_unknown, vg, true);
        return createLeftIconHolder(vg, viewType);

      // A type not listed here logs a warning and yields null, so every view type returned for a
      // row needs a case above.
      default:
        Log.w("MessageListAdapter", "should not be here:" + viewType);
        break;
    }
    return null;
  }
}
