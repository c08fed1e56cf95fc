/*
 * Wraps an ImageView in a ScrollView that fills the frame. The image keeps its aspect ratio at
 * full width, so a tall picture becomes scrollable. initData shows the thumbnail first, and
 * loadOriginImage fetches the original off the main thread and replaces the thumbnail once the
 * file is local.
 */
package im.ui.view;

import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import com.bumptech.glide.Glide;
import java.io.File;

/**
 * Shows one picture at the full width of the screen, scrolled when it is taller than the screen
 * (long pictures): first the message's thumbnail, then a local file or the original.
 */
public class PhotoPreview extends FrameLayout {
    private final ImageView imageView;
    private ChatMessage message;

    public PhotoPreview(Context context) {
        this(context, null);
    }

    public PhotoPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScrollView scroll = new ScrollView(context);
        imageView = new ImageView(context);
        // adjustViewBounds with a WRAP_CONTENT height lets the view grow to the picture's scaled
        // height instead of squeezing it into the screen.
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        scroll.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Keeps the message shown and puts up its thumbnail while the picture loads. */
    public void initData(ChatMessage message, String purpose) {
        this.message = message;
        Attachment attachment = message == null ? null : message.getAttachment();
        // With no attachment or thumbnail URI the ImageView keeps what it showed, and only the
        // message is recorded.
        if (attachment != null && attachment.getThumbUri() != null) {
            GlideImageManager.getInstance().displayImage(attachment.getThumbUri(), imageView);
        }
    }

    public ChatMessage getMessage() {
        return message;
    }

    /** The picture of a local file. */
    public void displayImageByPath(String path) {
        Glide.with(imageView).load(new File(path)).into(imageView);
    }

    /** The original picture of the message, brought down from the server when it is not here (as saving one does), then shown. */
    public void loadOriginImage(ChatMessage message) {
        this.message = message;
        // message must not be null. A message without an attachment is only stored.
        if (message.getAttachment() == null) return;
        // FileUtil.downloadImageSource runs on an io scheduler, and its boolean result arrives on
        // the main thread, where the view may be touched. On false or on an error, the thumbnail
        // stays.
        io.reactivex.Observable.fromCallable(() -> FileUtil.downloadImageSource(message))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(here -> {
                    if (here) displayImageByPath(message.getAttachment().getSrcUri());
                }, e -> Log.w("PhotoPreview", "no picture: " + e.getMessage()));
    }
}
