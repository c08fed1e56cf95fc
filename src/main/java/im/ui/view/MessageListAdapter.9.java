package im.ui.view;

import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageItem;
import ak.im.module.Group;
import ak.im.module.IMMessage;
import ak.im.module.Role;
import ak.im.module.ThumbLoadFailed;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import ak.im.listener2.MessageTouchListener;
import app.res.DrawableRes2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> {


    private RecyclerView recyclerView;
    private String chatType;
    private Group group;
    private View.OnLongClickListener avatarLongClickListener, longClickListener2;
    private View.OnClickListener itemClickListener;
    private  boolean  selectMode;
    private  boolean  showAvatar = true;

    private  List<ChatMessage>  messages = new ArrayList<>();



    private MessageTouchListener leftAvatarClickListener, onVideoClickListener,leftAudioClickListener,imageClickListener2,avatarClickListener,contentClickListener,onRetryClickListener;;
    private MessageTouchListener itemClickListener2, selectClickListener;
    private View.OnLongClickListener longClickListener;
    private MessageTouchListener redPacketClickListener, audioClickListener, fileClickListener, videoClickListener,imageClickListener,extraClickListener;
    private View.OnLongClickListener copyOriginalContentListener;
    private List<ChatMessageItem> items;
    private ArrayList<DotLoadingDrawable> articleItems = new ArrayList<DotLoadingDrawable>();
    private Context context;

    Drawable audioPlayDrawable = null;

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
     * Bounds are set to the drawable's minimum size so it has a size when it is drawn without a
     * view layout sizing it. Every call loads a fresh drawable and overwrites audioPlayDrawable.
     */
    Drawable loadAudioPlayDrawable() {
        Drawable drawable = context.getResources().getDrawable(DrawableRes2.audio_play_anim_left);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        audioPlayDrawable = drawable;
        return drawable;
    }

    /**
     * Sent as the notifyItemChanged payload so a bind can tell a selection toggle apart from a
     * full rebind.
     */
    public static class SelectPayload {
        boolean selected;
    }


    private String clickAudioMessageId = "";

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

    class BaseMessageHolder extends MessageViewHolder {

        protected ImageView replyImage;
        protected TextView expandableText;
        protected TextView replyName;
        protected  View contentView;

        public BaseMessageHolder(View itemView, int kind) {
            super(itemView, kind);
        }

    }



    public class FileHolder2 extends AttachmentViewHolder {
        public LinearLayout contentLayout;
        public ImageView attenIcon;
        public TextView fileNameView,fileSizeView;
        private TextView durationText,onlyReadStatusView;
        private ImageView burnIcon;
        public ImageView readView;
        public ImageView leftSecurityIcon;
        public TextView bodyText;
        private View avatarContainer;
        private View buttonLayout, downloadLayout,bubbleView;
        private View openButton, statusView;
        public ImageView progressLayout;

        public FileHolder2(View itemView, int kind) {
            super(itemView, kind);
        }
    }

    private HashMap<String,ThumbLoadFailed> loadFailedThumbs = new HashMap<>();

    /**
     * The mode is 0 for normal and 1 for select mode, as set by enterSelectMode and
     * exitSelectMode.
     */
    public  static  class  AdapterMode{
        private int mode = 0;

        public  int getMode(){
            return  mode;
        }

        public void setMode(int mode){
            this.mode = mode;

        }
    }
    AdapterMode currentMode = new AdapterMode();

    public AdapterMode getCurrentMode() {
        return currentMode;
    }

    class CardHolder extends BaseMessageHolder {
        private View container;
        private ImageView attentionIcon;
        private  TextView  readStatusText;
        private ImageView avatarView;
        private ImageView avatarView2;
        private  TextView  fileNameText;
        private  TextView  descView;
        private ImageView playIcon;
        private ImageView statusIcon;

        public CardHolder(View itemView, int kind) {
            super(itemView, kind);
        }
    }

    class AudioMessageHolder2 extends BaseMessageHolder {
        private View container;
        private TextView nameText,durationText,timeText;
        private ImageView resendIcon,burnIcon,avatarView,attenIcon;
        private LinearLayout bubbleLayout;
        private RelativeLayout contentLayout;

        public AudioMessageHolder2(View itemView, int kind) {
            super(itemView, kind);
        }
    }

    class EmojiMessageHolder extends BaseMessageHolder {

        private TextView timeBottomText,editedText,forwardText,translateText,readText;
        private ImageView avatarIcon,resendIcon,attentionIcon,favoriteIcon,burnIcon,selectIcon2;
        private EmojiconTextView contentText;
        private RelativeLayout bubbleLayout;
        private TextView nameText;
        private View translateDivider;
        private View statusIcon;

        public EmojiMessageHolder(View itemView, int kind) {
            super(itemView, kind);
        }
    }

    class NoticeHolder extends MessageViewHolder {
        private ImageView arrowView,avatarView;
        private TextView contentView,nicknameText,contentText;
        public NoticeHolder(View itemView, int kind) {
            super(itemView, kind);
        }
    }

    class FileHolder extends AttachmentViewHolder {
        private ImageView attenImage;
        private TextView fileNameText2;
        private TextView bodyText;
        private ImageView fileIcon;
        private TextView fileNameText;
        private ImageView downloadIcon;
        private TextView durationText2, durationText;
        private LinearLayout contentLayout;
        private ImageView burnView;
        private ImageView burnIcon;
        private View avatarContainer;
        private View buttonLayout, downloadLayout,bubbleView,failedLayout;
        private ImageView downloadProgress;
        private ImageView animationIcon;

        private FileHolder(View itemView, int kind) {
            super(itemView, kind);
        }
    }

    class LinkMessageHolder extends BaseMessageHolder {

        private TextView descriptionText,onlyReadStatusView,nameText,percentText;
        private ImageView burnIcon,readIcon,iconView,avatarIcon,attenMsgView,resendIcon,failedIcon;

        private View bubbleView;

        private LinkMessageHolder(View itemView, int kind) {
            super(itemView, kind);
        }
    }
    class CardMessageHolder extends BaseMessageHolder {

        private ImageView attenImage,avatarIcon,sentFailedImage,resendIcon,securityIcon,cardIcon;
        private TextView nameText, timeText,cardTitleText;
        private TextView bodyText;
        private ImageView burnIcon;
        private View container;
        private RelativeLayout cardLayout;
        private LinearLayout burnLayout;

        private CardMessageHolder(View itemView, int kind) {
            super(itemView, kind);
        }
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
        avatarClickListener = listener;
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


    /**
     * Each list maps id.hashCode() to the id of a selected message that blocks one action. A list
     * is created on its first add, and empty ids are ignored.
     */
    private  SparseArray<String> deleteProhibitedIds,dlpTexts,collectProhibitedIds,nickTexts;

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

        int res = getItemViewType2(item);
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

    private  Set<String> pendingIds = new HashSet<>();
    private HashMap<String, ChatMessage> chatMessageById;
    /**
     * Counts the selected messages for which JudgeReadMsgCantSave is true.
     */
    public int itemCount = 0;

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
    public EmojiMessageHolder findVisibleRcvTextViewByCompareVhId(String id) {
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            if (child != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                if (viewHolder instanceof EmojiMessageHolder) {
                    EmojiMessageHolder holder = (EmojiMessageHolder) viewHolder;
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
        } else if (holder instanceof AudioMessageHolder2) {
            AudioMessageHolder2 amh = (AudioMessageHolder2) holder;
            if (isRef) {
                rImageView = amh.replyImage;
            } else {
                rImageView = amh.resendIcon;
            }
        } else if (holder instanceof CardHolder) {
            CardHolder cardHolder = (CardHolder) holder;
            if (isRef) {
                rImageView = cardHolder.replyImage;
            } else {
                rImageView = cardHolder.statusIcon;
            }
        } else if (holder instanceof LinkMessageHolder) {
            LinkMessageHolder lmh = (LinkMessageHolder) holder;
            if (isRef) {
                rImageView = (lmh.replyImage);
            } else {
                rImageView = (lmh.readIcon);
            }
        } else if (holder instanceof FileHolder) {
            FileHolder fh = (FileHolder) holder;
            if (isRef) {
                rImageView = fh.replyImage;
            } else {
                rImageView = fh.fileIcon;
            }
        } else if (holder instanceof FileHolder2) {
            FileHolder2 fh = (FileHolder2) holder;
            if (!isRef) {
                rImageView = fh.progressLayout;
            } else {
                rImageView = fh.replyImage;
            }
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

}
