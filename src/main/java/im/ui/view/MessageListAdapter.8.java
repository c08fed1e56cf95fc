package im.ui.view;

import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageItem;
import ak.im.module.DownloadInfo;
import ak.im.module.Group;
import ak.im.module.TranslateConfigData;
import ak.im.module.User;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.BaseChatActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.utils.AutoSizeUtils2;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

import ak.im.doc.CommonStrings;
import ak.im.listener2.MessageTouchListener;
import app.res.ColorRes2;
import app.res.DimenRes;
import app.res.ViewIds;
import app.res.StringIds;

import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> {

    private Context context;
    private List<ChatMessageItem> items;
    private Group group;
    private final int baseOffset;
    private MessageTouchListener avatarClickListener = null;

    private SparseArray<String> dlpTexts;
    private SparseArray<String> collectProhibitedIds;
    private SparseArray<String> deleteProhibitedIds;
    private SparseArray<String> nickTexts;
    private MessageTouchListener contentClickListener = null;

    private MessageTouchListener forwardClickListener = null;

    private MessageTouchListener onRetryClickListener = null;
    private MessageTouchListener itemClickListener2 = null;
    private IBaseActivity host;
    private View.OnLongClickListener longClickListener = null;
    private MessageTouchListener textClickListener = null;

    private MessageTouchListener redPacketClickListener = null;

    private RecyclerView recyclerView;
    AdapterMode currentMode = new AdapterMode();
    /**
     * Linkify keeps a match only when this filter returns true.
     */
    Linkify.MatchFilter linkMatchFilter = (sequence, start, end) -> isNotLinkStart(sequence, start, end);

    private void updateVoiceIcon(boolean select, MediaViewHolder curIm) {
        // setCompoundDrawables draws each drawable with the bounds it already has, so bounds must
        // be set before it is passed in.
        if (select) {
            Drawable right = getRightAnimDrawable();
            curIm.audioText.setCompoundDrawables(null, null, right, null);
            // The cast throws ClassCastException unless this drawable is an AnimationDrawable.
            AnimationDrawable rightAnimation = (AnimationDrawable) right;
            rightAnimation.start();
        } else {
            Drawable right = getAudioAnimationDrawable();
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

    private ReceivedTextHolder createBurnRightHolder(View view, int viewType) {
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

    private BurnLeftViewHolder createBurnLeftHolder(View view, int viewType) {
        BurnLeftViewHolder curHolder = new BurnLeftViewHolder(view, viewType);
        curHolder.nicknameText = (TextView) view.findViewById(ViewIds.msg_nickname_burn);
        curHolder.avatarView = (ImageView) view.findViewById(ViewIds.iv_icon);
        curHolder.attenIcon = (ImageView) view.findViewById(ViewIds.btn_left_burn);
        curHolder.burnTitleText = (TextView) view.findViewById(ViewIds.left_burn_title);
        curHolder.burnLayout = (LinearLayout) view.findViewById(ViewIds.new_burn_left_view);
        curHolder.securityIcon = (ImageView) view.findViewById(ViewIds.security_img);
        curHolder.timeText = (TextView) view.findViewById(ViewIds.btn_left_time);
        curHolder.attenIcon2 = (ImageView) view.findViewById(ViewIds.atten_msg_img);
        // Stored as the view's tag, as in the other create methods.
        view.setTag(curHolder);
        return curHolder;
    }

     private void refreshFileIcon2(ChatMessage chatMessage, ImageView imgFileIcon, boolean isMe) {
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
     private FileHolder2 createFileHolder2(View view, int viewType) {
         FileHolder2 curHolder = new FileHolder2(view, viewType);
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

    private AudioMessageHolder2 createImageHolder2(View view, int viewType) {
        AudioMessageHolder2 curHolder = new AudioMessageHolder2(view, viewType);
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

    private ArticleViewHolder2 createArticleHolder3(View view, int viewType) {
        ArticleViewHolder2 curHolder = new ArticleViewHolder2(view, viewType);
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

    private FileLeftHolder2 createReviewHolder2(View view, int viewType) {
        FileLeftHolder2 curHolder = new FileLeftHolder2(view, viewType);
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

    private void bindImageMessage(AudioMessageHolder2 curHolder, int[] measureSize, ChatMessage chatMessage) {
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

    private ReferenceMessageHolder createSingleArticleHolder3(View view, int viewType) {
        ReferenceMessageHolder curHolder = new ReferenceMessageHolder(view, viewType);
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
            h.setBackgroundColor(0);
            h.setPadding(0, h.getPaddingTop(), h.getPaddingRight(), h.getPaddingBottom());
            if (iv instanceof RoundImageView) {
                ((RoundImageView) iv).setMCornerType(1);
            }
        }
    }
    /**
     * File message holder. The fields are filled only by createFileHolder2.
     */
    public class FileHolder2 extends DownloadTaskView {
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
        public FileHolder2(View itemView, int viewType) {
            super(itemView, viewType);
        }
        private TextView onlyReadStatusView;
        private View avatarContainer;
        private View bubbleView;
        private View openButton;
        private View downloadLayout;
        private View buttonLayout;
        private View readView;
    }
    class AudioMessageHolder2 extends BaseMessageViewHolder {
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

        public AudioMessageHolder2(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }
    class BurnLeftViewHolder extends MessageViewHolder {
        private LinearLayout burnLayout;
        private TextView burnTitleText;
        private ImageView attenIcon;
        private ImageView attenIcon2;
        private TextView nicknameText;
        private ImageView securityIcon;
        private TextView timeText;
        private ImageView avatarView;

        public BurnLeftViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }
    class NoticeHolder extends MessageViewHolder {
        private ImageView avatarView;
        private TextView nicknameText;
        private TextView contentText;
        private TextView contentView;
        private ImageView arrowView;

        public NoticeHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }
    class CenterMessageViewHolder extends BaseMessageViewHolder {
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
    class MediaViewHolder extends BaseMessageViewHolder {
        private ImageView securityIcon;
        private ImageView attenIcon;
        private ImageView attentionIcon;
        private TextView nicknameView;
        private TextView timeText;
        private ImageView failedIcon;
        private ImageView avatarView;
        private RelativeLayout audioLayout;
        private ImageView receiptsIcon;
        private TextView audioText;

        private MediaViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class ReferenceMessageHolder extends BaseMessageViewHolder {
        private View container;
        private TextView nameView;
        private ImageView singleArticleImage;
        private TextView timeView;
        private ImageView attenIcon;
        private ImageView avatarView;
        private TextView appNameView;
        private ImageView appLogo;
        private ImageView pictureView;
        private TextView abstractView;
        private TextView titleView;
        public ReferenceMessageHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class FileLeftHolder2 extends BaseMessageViewHolder {
        private ImageView avatarView;
        private ImageView pictureView;
        private TextView nameView;
        private TextView contentView2;
        private ImageView attenIcon;
        private TextView receiptView;
        private TextView reviewOp2View;
        private TextView timeView;
        private View bubbleView;
        public FileLeftHolder2(View view, int viewType) {
            super(view, viewType);
        }
    }
    class ArticleViewHolder2 extends BaseMessageViewHolder {
        private TextView nameView;
        private TextView articleTitleView;
        private View articleView;
        private ImageView avatarView;
        private ImageView articleImage;
        private TextView timeView;
        private TextView articleDescView;
        private TextView articleUrlView;
        private ImageView attenIcon;
        private TextView articleFromView;
        private ImageView securityIcon;
        public ArticleViewHolder2(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }


}
