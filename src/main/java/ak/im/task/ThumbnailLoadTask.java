/*
 * Finds or downloads the thumbnail file for a chat message, or for the message it quotes, then
 * caches the path and posts a ThumbDownloadOverEvent. setCurrentMsg and setIsRefMsg must be called
 * before execute, because doInBackground reads those fields directly. For GIF images it also
 * resolves the full source file, and it may post the event early from a background or asynchronous
 * download path as well as at the end. A null path, a cancelled task or a missing size suppresses
 * the final event.
 */
package ak.im.task;

import ak.im.event.ThumbDownloadOverEvent;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import observer.ResultObserver;
import ak.im.schedule.Schedulers;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.ImageNameUtil;
import ak.im.utils.Log;

import android.text.TextUtils;

public class ThumbnailLoadTask extends BaseAsyncTask<Void,Void,String> {
	private int[] scaledSize;
	private ChatMessage message;
	private boolean refMsg;
	public String thumbKey;
	private boolean showOriginal;

	public ThumbnailLoadTask( boolean show) {
		showOriginal = show;
	}

	@Override
	protected String doInBackground(Void... voids) {
		String localPath = "";
		try {
			Log.i("BitmapWorkerTask", "msg is " + message.getUniqueId());

			Attachment att = null;
			String type = message.getType();
			// A quoted message carries its referenced attachment serialized in the ref body. That
			// body is parsed and given the ref header, and the ref type replaces the message type
			// for the path choices below.
			if (refMsg) {
				att = Attachment.loads(message.getAttachment().getRefBody());
				if (att != null) {
					att.setRefMsgHead(message.getAttachment().getRefMsgHead());
				}
				type = message.getAttachment().getRefMsgType();
			} else {
				att = message.getAttachment();
			}

			if (att == null) {
				Log.w("BitmapWorkerTask", "attachment is null cancel load thumbnail");
				return null;
			}
			thumbKey = att.getThumbKey();
			if (!TextUtils.isEmpty(thumbKey)) {
				thumbKey = ImageNameUtil.getLocalSrcImageNameByKey(thumbKey);
			}
			String mThumbUri = att.getThumbUri();
			boolean readOnly = att.isReadOnly();

			// When the stored thumb path is not valid, a path is rebuilt from the type. Video and
			// image use per-chat folders, and files use the user file folder when they are images
			// or have a thumb key; other types keep the stored path.
			if (!FileUtil.checkPathValid(mThumbUri)) {
				if ("video".equals(type)) {
					mThumbUri = FileUtil.getVideoPathByWith(message.getWith(), readOnly) + thumbKey;
				} else {
					if ("image".equals(type)) {
						mThumbUri = FileUtil.getImagePathByWith(message.getWith(), readOnly) + thumbKey;
					} else {
						if ("file".equals(type) && (message.isImageFile() || !TextUtils.isEmpty(thumbKey))) {
							mThumbUri = FileUtil.getUserFilePath() + thumbKey;
						}
					}
				}
				// Plain sent messages in unstable chats go back to the stored thumb path, and
				// channel or bot messages without a thumb key use the source path plus .thumb.
				if ("unstable".equals(message.getChatType()) && "plain".equals(message.getSecurity())
						&& "send_message".equals(message.getDir())) {
					mThumbUri = att.getThumbUri();
				} else if ("channel".equals(message.getChatType()) || "bot".equals(message.getChatType())) {
					if (TextUtils.isEmpty(thumbKey)) {
						mThumbUri = att.getSrcUri() + ".thumb";
					}
				}
			}
			if (FileUtil.checkPathValid(mThumbUri)) {
				localPath = mThumbUri;
				Log.i("BitmapWorkerTask", "thumbnail  exist in local,load it:" + mThumbUri);
			} else {
				String fakePath = null;
				Log.i("BitmapWorkerTask", "thumbnail does not exist in local download from:" + thumbKey);
				if (refMsg) {
					Log.i("BitmapWorkerTask", "load refer msg att:" + att);
					FileUtil.downloadReferenceMsgAttach(message, true);
				} else {
					Log.i("BitmapWorkerTask", "we download img thumbnail");
					fakePath = FileUtil.downloadMessageAttachment(message);
				}
				// For file messages the path comes from the download call, which stays null for a
				// quoted file because only the non-ref branch assigns it. Other types take the
				// rebuilt path as the download target.
				if ("file".equals(message.getType())) {
					localPath = fakePath;
				} else {
					localPath = mThumbUri;
				}
			}
			if (null == scaledSize) {
				scaledSize = AkeyChatUtils.calculateScaledSize(message);
			}
			try {
				if ("image".equals(type)) {
					boolean isGifImage = "image/gif".equals(att.getAkcType());
					// An image whose local source is already a GIF wins. Otherwise an attachment
					// typed image/gif is looked for at its source path and then at a generated
					// name, where encrypted messages use the shortened key name.
					if ("image".equals(message.getType()) && FileUtil.checkPathValid(att.getSrcUri()) && ImageNameUtil.isGifImage(att.getSrcUri())) {
						localPath = att.getSrcUri();
					} else if (isGifImage) {
						//gif img
						String mSrcUri = att.getSrcUri();
						if (FileUtil.checkPathValid(mSrcUri)) {
							Log.i("BitmapWorkerTask", "load img by local path:" + mSrcUri + ",k:" + att.getKey() + ",tk:" + att.getThumbKey());
							onImageLoaded(mSrcUri);
							localPath = mSrcUri;
						} else {
							String imagePathByWith = FileUtil.getImagePathByWith(message.getWith(), readOnly);
							StringBuilder gifSrcPath;
							if ("encryption".equals(message.getSecurity())) {
								gifSrcPath = new StringBuilder(imagePathByWith + ImageNameUtil.decreaseFileNameLength(att.getKey()));
							} else {
								gifSrcPath = new StringBuilder(imagePathByWith + ImageNameUtil.getLocalSrcImageNameByKey(att.getKey()));
							}
							if (FileUtil.checkPathValid(gifSrcPath.toString())) {
								Log.i("BitmapWorkerTask", "load img by generated path:" + gifSrcPath.toString());
								onImageLoaded(gifSrcPath.toString());
								localPath = gifSrcPath.toString();
							} else {
								Log.w("BitmapWorkerTask", "gif image is not download to local so download it now");
								// The download runs on the io scheduler and reports through
								// onImageLoaded when it emits. localPath still holds the thumbnail
								// path, so onPostExecute also posts an event for it.
								GlideImageManager.getInstance().downloadGifBitmapWithRX(message, refMsg)
										.subscribeOn(Schedulers.io())
										.subscribe(new ResultObserver<String>() {
											@Override
											public void onNext(String value) {
												onImageLoaded(value);
											}
										});

							}
						}
					}
				}
			} catch (Exception ex) {
				AkeyChatUtils.logException(ex);
			}
		} catch (Exception e){
			AkeyChatUtils.logException(e);
			return null;
		}
		return localPath;
	}

	/**
	 * Marks the message or its quoted part as GIF before caching the path, so the event handler
	 * sees the flag; this can run on a background thread.
	 */
	private void onImageLoaded(String localPath) {
		if (refMsg) {
			message.setRefGif(true);
		} else {
			message.setGif(true);
		}
		Log.i("BitmapWorkerTask", "check path:" + localPath + ",is ref:" + refMsg);
		
		GlideImageManager.getInstance().addCachedPath(message.getUniqueId(), refMsg, localPath);
		ThumbDownloadOverEvent event = new ThumbDownloadOverEvent(message, refMsg, showOriginal,
				scaledSize,false);
		EventBusUtils.sendEvent(event);
	}

	@Override
	protected void onPostExecute(String localPath) {
		// The early returns in doInBackground yield null, so a missing attachment or an exception
		// produces no event.
		if (isCancelled() || null == scaledSize || null == message || null == localPath) {
			Log.w("BitmapWorkerTask", "is cancel or params is null:" + scaledSize + "," + localPath);
			return;
		}
		Log.i("BitmapWorkerTask", "load success ,id:" + message.getUniqueId() + ",localPah:" + localPath + ",isExist:" + FileUtil.isFileExist(localPath));
		GlideImageManager.getInstance().addCachedPath(message.getUniqueId(), refMsg, localPath);
		ThumbDownloadOverEvent event = new ThumbDownloadOverEvent(message, refMsg, showOriginal,
				scaledSize,false);
		EventBusUtils.sendEvent(event);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	public void setWH(int[] wh) {
		scaledSize = wh;
	}

	public void setCurrentMsg(ChatMessage msg) {
		message = msg;
	}

	public void setIsRefMsg(boolean b) {
		refMsg = b;
	}
}
