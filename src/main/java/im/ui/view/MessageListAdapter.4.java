package im.ui.view;

import ak.im.module.AKSessionBean;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import ak.im.modules.dlp.DLPManger;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.NewUnStableChatActivity;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.DateUtils;
import ak.im.utils.EmotionUtil;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.StringUtils2;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import ak.im.listener2.MessageTouchListener;
import app.res.AppContextHolder;
import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.ArrayList;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> {
	private Context context;

	private View.OnLongClickListener longClickListener2 = null;
	private boolean showAvatar = true;
	private View.OnLongClickListener avatarLongClickListener = null;

	private MessageTouchListener contentClickListener = null;
	private MessageTouchListener articleClickListener2 = null;

	private MessageTouchListener selectClickListener = null;
	private MessageTouchListener cardClickListener = null;
	private MessageTouchListener articleTouchListener = null;
	private View.OnLongClickListener longClickListener = null;
	private MessageTouchListener textClickListener = null;
	private MessageTouchListener audioClickListener = null;
	private MessageTouchListener fileClickListener = null;
	private MessageTouchListener videoClickListener = null;
	private MessageTouchListener imageClickListener = null;
	private MessageTouchListener extraClickListener=null;

	private Group group;

	private ArrayList<DotLoadingDrawable> articleItems = new ArrayList<>();
	Drawable audioPlayDrawable = null;
	Drawable leftAnimDrawable = null;
	Drawable audioAnimationDrawable = null;

	AKSessionBean sessionBean;

	private final int imageMaxWidth;
	private final int imageMaxHeight;

	// Fills the quoted-message header of a bubble and wires its click handling.
	private void bindQuote(final BaseMessageHolder replyHolder, ChatMessage message) {
		// Holders are recycled and only the audio branch sets a drawable, so any leftover icon
		// from an earlier audio quote is cleared first.
		replyHolder.expandableText.setCompoundDrawablesRelative(null, null, null, null);
		MessageTouchListener clickListener = null;
		if (message.getAttachment() != null) {
			String refUid = message.getAttachment().getRefUid();
			String refSrc = message.getAttachment().getRefSrc();
			String refBody = message.getAttachment().getRefBody();
			String refMsgType = message.getAttachment().getRefMsgType();
			// When canShowReference is false, the recalled-quote text replaces the preview
			// whatever the quoted type, but the header is still shown.
			boolean isRefUnavailable = !canShowReference(message);
			// The header shows only when the quoted id, sender and body are all non-empty;
			// otherwise it is hidden at line 219.
			if (!TextUtils.isEmpty(refUid) && !TextUtils.isEmpty(refSrc)
					&& !TextUtils.isEmpty(refBody)) {
				replyHolder.contentView.setVisibility(View.VISIBLE);
				final Attachment refAtt;
				// Text quotes keep their body as plain text and leave refAtt null, so they fall
				// through to the else branch at line 152; a non-text body that loads to null lands
				// there too.
				if (!"text".equals(refMsgType)) {
					refAtt = Attachment.loads(refBody);
				} else
					refAtt = null;
				if (isRefUnavailable) {
					replyHolder.replyImage.setVisibility(View.GONE);
					replyHolder.expandableText
							.setText(LocalizedStringUtil.getString(context, StringIds.lng_replay_quoted_recalled));
				} else if (refAtt != null) {
					if ("video".equals(refMsgType) || "image".equals(refMsgType)) {
						replyHolder.replyImage.setVisibility(View.VISIBLE);
						// When the DLP check refuses the source, a placeholder icon and text
						// replace the thumbnail, but the click listener below is still attached.
						if (!DLPManger.showDLPSourceByAttachment(refAtt.getDLPInfo())) {
							GlideImageManager.getInstance().displayResourceImage(replyHolder.replyImage,
									DrawableRes2.ic_dlp_message);
							replyHolder.expandableText
									.setText(LocalizedStringUtil.getString(context, StringIds.dlp_message));
						} else {
							AkeyChatUtils.loadChatMessageBitmap(message, replyHolder.replyImage, getPlaceholderBitmap(),
									true, true,null);
							if ("video".equals(refMsgType)) {
								replyHolder.expandableText
										.setText(LocalizedStringUtil.getString(context, StringIds.ref_get_a_video));
							} else if ("image".equals(refMsgType)) {

								replyHolder.expandableText
										.setText(LocalizedStringUtil.getString(context, StringIds.ref_get_a_picture));
							}
						}
						// The listener follows the quoted type even when the preview was hidden by
						// DLP.
						if ("video".equals(refMsgType)) {
							clickListener = videoClickListener;
						} else {
							clickListener = imageClickListener;
						}
					} else if ("audio".equals(refMsgType) || "file".equals(refMsgType)) {
						if ("audio".equals(refMsgType)) {
							replyHolder.replyImage.setVisibility(View.GONE);
							// Only the start drawable is set; line 82 resets it for every other
							// type on rebind.
							replyHolder.expandableText.setCompoundDrawablesRelative(getLeftAnimDrawable(), null, null,
									null);
							// Duration comes first, then the localized label, joined by one space.
							replyHolder.expandableText.setText(String.format("%s %s",
									DateUtils.getAudioDur(refAtt.getAudioLength()),
									LocalizedStringUtil.getString(context, StringIds.lng_replay_quoted_audio)));
							clickListener = audioClickListener;
						} else if ("file".equals(refMsgType)) {
							replyHolder.replyImage.setVisibility(View.VISIBLE);
							if (!DLPManger.showDLPSourceByAttachment(refAtt.getDLPInfo())) {
								GlideImageManager.getInstance().displayResourceImage(replyHolder.replyImage,
										DrawableRes2.ic_dlp_message);
								replyHolder.expandableText
										.setText(LocalizedStringUtil.getString(context, StringIds.dlp_message));
							} else {
								replyHolder.expandableText.setText(refAtt.getFilename());
								GlideImageManager.getInstance().refreshFileIcon(message, replyHolder.replyImage,
										true);
							}
							clickListener = fileClickListener;
						}

					}
				} else {
					replyHolder.replyImage.setVisibility(View.GONE);
					// Card, vote and red packet quotes leave clickListener null, so no click
					// listener is attached to the header at line 243.
					if ("card".equals(refMsgType)) {
						replyHolder.expandableText
								.setText(LocalizedStringUtil.getString(context, StringIds.ref_get_a_card));
					} else if ("muc_vote".equals(refMsgType)) {
						replyHolder.expandableText
								.setText(LocalizedStringUtil.getString(context, StringIds.ref_get_a_vote));
					} else if ("text".equals(refMsgType)) {
						// Only text quotes get extraClickListener; the body is rendered with
						// emoticons rather than shown raw.
						SpannableString spannableString = EmotionUtil.getExpressionString(context, refBody,
								40);// 为字符串添加表情
						replyHolder.expandableText.setText(spannableString);
						clickListener = extraClickListener;
					} else if ("redpocket".equals(refMsgType)) {
						replyHolder.expandableText
								.setText(LocalizedStringUtil.getString(context, StringIds.ref_get_red_packet));
					}

				}
				// The sender name is resolved per chat type; the local account comes from
				// getUserMe, since refSrc is compared by username against the logged-in user.
				if ("single".equals(message.getChatType())) {
					String myUsername = AppConfigManager.getInstance().getUsername();
					Log.debug("MessageListAdapter", "jdoe is " + myUsername + ",ref " + refSrc);
					User user;
					// getUsername must return non-null here, or this comparison throws.
					if (myUsername.equals(UserManager.getInstance().getUserNameByJid(refSrc))) {
						user = UserManager.getInstance().getUserMe();
					} else
						user = UserManager.getInstance().getUserIncontacters(refSrc);
					if (user != null) {
						replyHolder.replyName.setText(user.getDisplayName());
					} else {
						Log.debug("MessageListAdapter", "jdoe is null," + refSrc);
					}
				} else if ("group".equals(message.getChatType())) {
					// The group field must be set before binding a group chat, or this line
					// throws.
					if (group.getMemberByJID(refSrc) != null) {
						GroupUser user = group.getMemberByJID(refSrc);
						if (user != null) replyHolder.replyName.setText(user.getDisplayName());
					}
				} else if ("feedback".equals(message.getChatType())) {
					String myUsername = AppConfigManager.getInstance().getUsername();
					Log.debug("MessageListAdapter", "jdoe is " + myUsername + ",ref " + refSrc);
					User user = null;
					if (myUsername.equals(UserManager.getInstance().getUserNameByJid(refSrc))) {
						user = UserManager.getInstance().getUserMe();
					} else {
						// Outside the local account, a User is only loaded for senders whose id
						// starts with "operator"; everyone else falls back to the feedback session
						// nickname.
						if (refSrc.startsWith("operator"))
							user = UserManager.getInstance().loadFeedBackUser();
					}
					String displayName;
					if (user != null)
						displayName = user.getDisplayName();
					else {
						// A missing session or feedback session yields an empty name instead of
						// failing.
						AKSessionBean akSessionBean = SessionManager.getInstance().getFeedbackSessionMap().get(
								UserManager.getFeedBackWithByJid(refSrc));
						if (akSessionBean != null && akSessionBean.getFeedbackSession() != null)
							displayName = akSessionBean.getFeedbackSession().getNickName();
						else
							displayName = "";
					}
					// When no name is found, replyName is left unchanged.
					if (user == null && TextUtils.isEmpty(displayName)) {
						Log.debug("MessageListAdapter", "jdoe is null," + refSrc);
					} else {
						replyHolder.replyName.setText(displayName);
					}
				} else {
					Log.w("MessageListAdapter", "other chat type:" + message.getChatType());
				}
			} else {
				replyHolder.contentView.setVisibility(View.GONE);
			}
		} else {
			replyHolder.contentView.setVisibility(View.GONE);
		}
		// In select mode, taps on the quote go to selectClickView with the message as its tag, and
		// long press is turned off so it cannot open the message menu.
		if (isSelectMode()) {
			replyHolder.contentView.setOnLongClickListener(null);
			replyHolder.contentView.setLongClickable(false);
			replyHolder.selectClickView.setOnClickListener(selectClickListener);
			replyHolder.selectClickView.setTag(message);
			updateSelectIcon(replyHolder, isSelected(message));
			replyHolder.selectIcon.setVisibility(View.VISIBLE);
		} else {
			replyHolder.selectIcon.setVisibility(View.GONE);
			// Clears the selected state a recycled holder may carry over from select mode.
			replyHolder.rootLayout.setSelected(false);
			if (longClickListener != null) {
				// The long-click listener reads the message from the view tag, so the tag is set
				// before attaching it.
				replyHolder.contentView.setTag(message);
				replyHolder.contentView.setOnLongClickListener(longClickListener);
			}

			// selectClickView is made non-clickable so taps reach contentView outside select mode.
			replyHolder.selectClickView.setOnClickListener(null);
			replyHolder.selectClickView.setClickable(false);
			if (clickListener != null) {
				try {
					replyHolder.contentView.setOnClickListener(clickListener);
				} catch (Exception e) {
				}
			}
		}

	}
	/**
	 * Quote-header views shared by every bubble type; each create*Holder method must assign all
	 * four, since bindQuote uses them without null checks.
	 */
	class BaseMessageHolder extends MessageViewHolder {
		protected View contentView;
		protected  TextView replyName;
		protected  ImageView replyImage;
		protected  TextView expandableText;

		public BaseMessageHolder(View view, int viewtype) {
			super(view, viewtype);
		}
	}
	class AudioMessageHolder extends BaseMessageHolder {
		private TextView nameView;
		private ImageView avatarView;
		private ImageView receiptsIcon;
		private ImageView failedImage;
		private ImageView progressImage;
		private ImageView iconView;
		private ImageView appLogoIcon;
		private ImageView arrowView;
		private TextView addressView;
		private TextView appNameText;
		private TextView timeView;
		private TextView articleAbstractText;
		private View cardView;

		public AudioMessageHolder(View view, int viewtype) {
			super(view, viewtype);
		}
	}

	/**
	 * Looks up every view by id once and stores the holder in the view's tag so the lookups are
	 * not repeated on rebind.
	 */
	private  AudioMessageHolder createCardHolder(View view, int viewType) {
		AudioMessageHolder cardHolder = new AudioMessageHolder(view, viewType);
		cardHolder.expandableText = view.findViewById(ViewIds.et_expandable_text);
		cardHolder.replyImage = view.findViewById(ViewIds.reply_pic);
		cardHolder.replyName = view.findViewById(ViewIds.reply_name);
		cardHolder.contentView = view.findViewById(ViewIds.ref_head);
		cardHolder.avatarView = view.findViewById(ViewIds.iv_icon);
		cardHolder.failedImage = view.findViewById(ViewIds.sent_failed_img);
		cardHolder.iconView = view.findViewById(ViewIds.security_img);
		cardHolder.appLogoIcon = view.findViewById(ViewIds.atten_msg_img);
		cardHolder.arrowView = view.findViewById(ViewIds.avatar_imgview);
		cardHolder.articleAbstractText = view.findViewById(ViewIds.akey_id_txt);
		cardHolder.receiptsIcon = view.findViewById(ViewIds.receipts_icon);
		cardHolder.appNameText = view.findViewById(ViewIds.card_type_txt);
		cardHolder.timeView = view.findViewById(ViewIds.timestamp_txt);
		cardHolder.progressImage = view.findViewById(ViewIds.sending_progress_img);
		cardHolder.cardView = view.findViewById(ViewIds.card_view);
		cardHolder.addressView = view.findViewById(ViewIds.nick_name_txt);
		cardHolder.nameView = view.findViewById(ViewIds.receipts_txt);
		view.setTag(cardHolder);
		return cardHolder;
	}

	/**
	 * Fills an article bubble; does nothing when the message has no attachment.
	 */
	private  void bindArticle(ChatMessage msg, TextView titleText, ImageView articleImg, TextView descriptionText, TextView urlText, TextView fromText) {
		final Attachment att = msg.getAttachment();
		if (att != null) {
			String articleUrl = att.getArticleContentUrl();
			// The source name is only set when an article URL exists; without one the message
			// content is shown as the URL text.
			if (!StringUtils2.isEmptyString(articleUrl)) {
				urlText.setText(articleUrl);
				fromText.setText(getSourceName(articleUrl));
			} else
				urlText.setText(msg.getContent());
			// Links are live only outside select mode; in select mode the URL view is disabled and
			// stripped of listeners so taps reach the selection handler.
			if (!isSelectMode()) {
				Linkify.addLinks(urlText, Linkify.WEB_URLS);
				urlText.setClickable(true);
				urlText.setLongClickable(true);
				urlText.setEnabled(true);
			} else {
				urlText.setOnClickListener(null);
				urlText.setClickable(false);
				urlText.setOnLongClickListener(null);
				urlText.setLongClickable(false);
				urlText.setEnabled(false);
			}
			String title = att.getArticleTitle();
			if (!StringUtils2.isEmptyString(title)) {
				titleText.setText(title);
				titleText.setVisibility(View.VISIBLE);
			} else {
				titleText.setVisibility(View.GONE);
			}

			String description = att.getArticleDescription();
			// An empty description leaves the view's previous text unchanged.
			if (!StringUtils2.isEmptyString(description)) {
				descriptionText.setText(att.getArticleDescription());
			}

			// Without a title image the view is hidden so the layout collapses instead of showing
			// an empty frame.
			String titleImgPath = att.getArticleTitleImg();
			if (!StringUtils2.isEmptyString(titleImgPath)) {
				articleImg.setVisibility(View.VISIBLE);
				RequestOptions requestOptions = new RequestOptions()
						.diskCacheStrategy(DiskCacheStrategy.c)
						.error(ColorRes2.image_loading)
						.placeholder(ColorRes2.image_loading);
				// Loading with the application context ties the Glide request to the application
				// lifecycle rather than the activity's.
				Glide.with(AppContextHolder.get())
						.load(att.getArticleTitleImg())
						.apply(requestOptions)
						.into(articleImg);
			} else {
				articleImg.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Binds name, badges, review info, avatar and time; click handlers are wired only when not in
	 * select mode.
	 */
	private void bindMediaMessage(ChatMessage msg, FileLeftHolder2 mediaHolder) {
		User user = getSenderUser(msg);
		bindUserName(msg, user, mediaHolder.nameView);
		updateBadges(msg, mediaHolder.pictureView, mediaHolder.attenIcon);
		bindReviewInfo(msg, mediaHolder.receiptView, mediaHolder.contentView2, mediaHolder.reviewOp2View);
		// The avatar flag is true only when the adapter lives in ChatActivity or
		// NewUnStableChatActivity.
		bindUserAvatar(mediaHolder.avatarView, user, NewUnStableChatActivity.class.isInstance(context) || ChatActivity.class.isInstance(context), mediaHolder);
		// The timestamp must be a numeric string; Long.parseLong throws on null or non-digits.
		mediaHolder.timeView.setText(DateUtils.getHM(Long.parseLong(msg.getTimestamp())));
		// Listeners read the message from the bubble's tag, so it is set before they are attached.
		mediaHolder.bubbleView.setTag(msg);
		if (isSelectMode()) {
			disableClicks(mediaHolder.bubbleView, mediaHolder.avatarView);
		} else {
			// Each listener is attached only when non-null.
			if (longClickListener2 != null)
				mediaHolder.bubbleView.setOnLongClickListener(longClickListener2);

			if (textClickListener != null) {
				mediaHolder.bubbleView.setOnClickListener(textClickListener);
				// The same listener handles both click and touch on the bubble.
				mediaHolder.bubbleView.setOnTouchListener(textClickListener);
			}
			if (avatarLongClickListener != null)
				mediaHolder.avatarView.setOnLongClickListener(avatarLongClickListener);
		}

	}

	/**
	 * Binds the received red packet views by id and keeps the holder in the view's tag.
	 */
	private  ReceiveRedPacketHolder createReceiveRedPacketHolder(View view, int viewType) {
		ReceiveRedPacketHolder holder = new ReceiveRedPacketHolder(view, viewType);
		holder.bgView = view.findViewById(ViewIds.iv_icon);
		holder.bgView2 = view.findViewById(ViewIds.iv_receive_red_package_bg);
		holder.attachmentImage = view.findViewById(ViewIds.iv_receive_red_package_foreground);
		holder.titleView = view.findViewById(ViewIds.tv_red_package_title);
		holder.contentView = view.findViewById(ViewIds.ref_head);
		holder.replyImage = view.findViewById(ViewIds.reply_pic);
		holder.replyName = view.findViewById(ViewIds.reply_name);
		holder.expandableText = view.findViewById(ViewIds.et_expandable_text);
		holder.bgView = view.findViewById(ViewIds.iv_icon);
		holder.nameView = view.findViewById(ViewIds.receipts_txt);
		holder.avatarView = view.findViewById(ViewIds.sent_failed_img);
		holder.coverImage = view.findViewById(ViewIds.sending_progress_img);
		holder.iconImage = view.findViewById(ViewIds.security_img);
		holder.cardView = view.findViewById(ViewIds.ll_red_package);
		holder.messageView = view.findViewById(ViewIds.msg_nickname);
		holder.bubbleLayout = view.findViewById(ViewIds.rl_white_bg);
		view.setTag(holder);
		return holder;
	}
	/**
	 * Binds a shared-content bubble; the container carries the message as its tag for the card
	 * listener.
	 */
	private void bindReferenceMessage(ChatMessage msg, ReferenceMessageHolder referenceMsgHolder) {
		User user = getSenderUser(msg);
		bindUserName(msg, user, referenceMsgHolder.nameView);
		referenceMsgHolder.container.setTag(msg);
		updateBadges(msg, referenceMsgHolder.pictureView, referenceMsgHolder.attenIcon);
		bindShareInfo(msg, referenceMsgHolder.titleView, referenceMsgHolder.singleArticleImage, referenceMsgHolder.abstractView, referenceMsgHolder.appNameView, referenceMsgHolder.appLogo);
		bindUserAvatar(referenceMsgHolder.avatarView, user, NewUnStableChatActivity.class.isInstance(context) || ChatActivity.class.isInstance(context), referenceMsgHolder);
		// Same timestamp rule as bindMediaMessage: a non-numeric value throws.
		referenceMsgHolder.timeView.setText(DateUtils.getHM(Long.parseLong(msg.getTimestamp())));

		if (isSelectMode()) {
			disableClicks(referenceMsgHolder.container, referenceMsgHolder.avatarView);
		} else {

			if (longClickListener2 != null)
				referenceMsgHolder.container.setOnLongClickListener(longClickListener2);

			// cardClickListener serves both click and touch on the container.
			if (cardClickListener != null) {
				referenceMsgHolder.container.setOnClickListener(cardClickListener);
				referenceMsgHolder.container.setOnTouchListener(cardClickListener);
			}

			if (avatarLongClickListener != null)
				referenceMsgHolder.avatarView.setOnLongClickListener(avatarLongClickListener);
		}
	}

	class ReferenceMessageHolder extends BaseMessageHolder {

		private ImageView singleArticleImage;
		private View container;
		private TextView titleView;
		private TextView abstractView;
		private ImageView appLogo;
		private TextView appNameView;
		private TextView nameView;
		private ImageView avatarView;
		private ImageView pictureView;
		private TextView timeView;
		private ImageView attenIcon;

		public ReferenceMessageHolder(View view, int viewType) {
			super(view, viewType);
		}

	}

	/**
	 * Binds article views by id and keeps the holder in the view's tag.
	 */
	private  ArticleMessageHolder createArticleHolder(View v, int viewType) {
		ArticleMessageHolder holder = new ArticleMessageHolder(v, viewType);
		holder.contentView = v.findViewById(ViewIds.ref_head);
		holder.replyImage = v.findViewById(ViewIds.reply_pic);
		holder.replyName = v.findViewById(ViewIds.reply_name);
		holder.expandableText = v.findViewById(ViewIds.et_expandable_text);
		holder.avatarIcon = v.findViewById(ViewIds.iv_icon);
		holder.receiptsText = v.findViewById(ViewIds.receipts_txt);
		holder.failedImage = v.findViewById(ViewIds.sent_failed_img);
		holder.progressImage = v.findViewById(ViewIds.sending_progress_img);
		holder.securityIcon = v.findViewById(ViewIds.security_img);
		holder.attenImage = v.findViewById(ViewIds.atten_msg_img);
		holder.articleImage = v.findViewById(ViewIds.article_img);
		holder.reviewOp1Text = v.findViewById(ViewIds.article_title);
		holder.reviewSubjectText = v.findViewById(ViewIds.article_url);
		holder.fromView = v.findViewById(ViewIds.article_from);
		holder.descView = v.findViewById(ViewIds.article_desc);
		holder.timeView = v.findViewById(ViewIds.timestamp_txt);
		holder.articleView = v.findViewById(ViewIds.article_view);
		v.setTag(holder);
		return holder;
	}

	class ContactMessageHolder extends BaseMessageHolder {
		private ImageView bgView;
		private ImageView foregroundView;
		private TextView packetTitleText;
		private ImageView avatarIcon;
		private ImageView securityIcon;
		private ImageView progressImage;
		private ImageView failedImage;
		private TextView receiptsText;
		private View actionView;
		private RelativeLayout contentLayout;


		public ContactMessageHolder(View view, int viewType) {
			super(view, viewType);
		}
	}
	/**
	 * Binds the sent red packet views by id and keeps the holder in the view's tag.
	 */
	private ContactMessageHolder createSendRedPacketHolder(View v, int viewType) {
		ContactMessageHolder holder = new ContactMessageHolder(v, viewType);
		holder.contentView = v.findViewById(ViewIds.ref_head);
		holder.replyImage = v.findViewById(ViewIds.reply_pic);
		holder.replyName = v.findViewById(ViewIds.reply_name);
		holder.expandableText = v.findViewById(ViewIds.et_expandable_text);
		holder.packetTitleText = v.findViewById(ViewIds.tv_red_package_title);
		holder.bgView = v.findViewById(ViewIds.iv_send_red_package_bg);
		holder.foregroundView = v.findViewById(ViewIds.iv_send_red_package_foreground);
		holder.avatarIcon = v.findViewById(ViewIds.iv_icon);
		holder.securityIcon = v.findViewById(ViewIds.security_img);
		holder.progressImage = v.findViewById(ViewIds.sending_progress_img);
		holder.avatarIcon = v.findViewById(ViewIds.iv_icon);
		holder.receiptsText = v.findViewById(ViewIds.receipts_txt);
		holder.failedImage = v.findViewById(ViewIds.sent_failed_img);
		holder.actionView = v.findViewById(ViewIds.ll_red_package);
		holder.contentLayout = v.findViewById(ViewIds.rl_green_bg);
		v.setTag(holder);
		return holder;
	}

	class ReceiveRedPacketHolder extends BaseMessageHolder{
		private ImageView bgView;
		private ImageView coverImage;
		private ImageView iconImage;
		private ImageView avatarView;
		private View cardView;
		private TextView nameView;
		private TextView messageView;
		private ImageView bgView2;
		private TextView titleView;
		private RelativeLayout bubbleLayout;
		private ImageView attachmentImage;


		public ReceiveRedPacketHolder(View view, int viewType) {
			super(view, viewType);
		}
	}

	class FileLeftHolder2 extends BaseMessageHolder {
		private TextView nameView;
		private TextView timeView;
		private TextView reviewOp2View;
		private  View bubbleView;
		private ImageView pictureView;
		private TextView contentView2;
		private ImageView attenIcon;
		private TextView receiptView;
		private ImageView avatarView;

		public FileLeftHolder2(View view, int viewType) {
			super(view, viewType);
		}
	}

	class FileLeftHolder extends BaseMessageHolder {
		private View bubbleView;
		private TextView bodyView;
		private ImageView pictureView;
		private ImageView thumbView;
		private TextView textView;
		private TextView nameView;
		private TextView quoteView;
		private ImageView avatarView;
		private TextView linkView;

		public FileLeftHolder(View view, int viewType) {
			super(view, viewType);
		}
	}

	/**
	 * Binds a vote bubble; the time goes into bodyView.
	 */
	private void bindFileMessage(ChatMessage msg, FileLeftHolder fileHolder) {
		User user = getSenderUser(msg);
		bindUserName(msg, user, fileHolder.nameView);
		updateBadges(msg, fileHolder.pictureView, fileHolder.thumbView);
		bindVoteMessage(msg, fileHolder.textView, fileHolder.quoteView, fileHolder.linkView);
		bindUserAvatar(fileHolder.avatarView, user, NewUnStableChatActivity.class.isInstance(context) || ChatActivity.class.isInstance(context), fileHolder);

		// The timestamp must parse as a long, or binding throws.
		fileHolder.bodyView.setText(DateUtils.getHM(Long.parseLong(msg.getTimestamp())));
		fileHolder.bubbleView.setTag(msg);
		if (isSelectMode()) {
			disableClicks(fileHolder.bubbleView, fileHolder.avatarView);
		} else {
			if (longClickListener2 != null)
				fileHolder.bubbleView.setOnLongClickListener(longClickListener2);

			if (articleClickListener2 != null) {
				fileHolder.bubbleView.setOnClickListener(articleTouchListener);
				fileHolder.bubbleView.setOnTouchListener(articleTouchListener);
			}

			// Avatar long press is wired only outside select mode; disableClicks covers the
			// select-mode case.
			if (avatarLongClickListener != null)
				fileHolder.avatarView.setOnLongClickListener(avatarLongClickListener);
		}

	}


	class ArticleMessageHolder extends BaseMessageHolder {
		private ImageView avatarIcon;
		private TextView receiptsText;
		private ImageView failedImage;
		private View articleView;
		private ImageView progressImage;
		private ImageView securityIcon;
		private ImageView attenImage;
		private ImageView articleImage;
		private TextView reviewOp1Text;
		private TextView reviewSubjectText;
		private TextView fromView;
		private TextView descView;
		private TextView timeView;


		public ArticleMessageHolder(View view, int viewType) {
			super(view, viewType);
		}
	}
}
