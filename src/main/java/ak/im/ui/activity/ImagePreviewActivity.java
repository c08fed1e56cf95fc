/*
 * Shows one chat image, looked up in MessageManager's temporary store by the unique id in the
 * intent, and closes on a tap on the photo. showImage chooses between a local file, a
 * limit-download toast and loading the original; subclasses call it again to switch images. finish
 * deletes a received burn image and posts MessageChangedEvent before the screen closes.
 */
package ak.im.ui.activity;

import ak.im.module.ChatMessage;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.event.ToastEvent;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;
import event.MessageChangedEvent;
import im.ui.view.PhotoPreview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

/**
 * One image of a chat, opened by its unique id from the message store ("message.im.key"). A burn
 * image received ("burn_message_left_or_right_tag" "left") is burnt when the viewer closes.
 */
public class ImagePreviewActivity extends SwipeBackActivity {
    private static final String TAG = "ImagePreviewActivity";
    protected ChatMessage message;
    protected PhotoPreview photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Burn images must not be captured from the screen.
        if (getIntent().getStringExtra("burn_message_left_or_right_tag") != null) {
            // Any side tag secures the window, sent burn images included, and the flag is set
            // before super.onCreate.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_image_preview);
        photoView = (PhotoPreview) findViewById(ViewIds.photo_view);
        message = MessageManager.getTmpMsg(getIntent().getStringExtra("message.im.key"));
        // With no message in the temporary store the screen closes at once, and finish then
        // deletes nothing because message is null.
        if (message == null) {
            Log.w(TAG, "message is null finish");
            finish();
            return;
        }
        showImage(message);
        photoView.setOnClickListener(v -> finish());
    }

    /** A valid local file is shown at once; otherwise the original is loaded unless downloads are limited. */
    protected void showImage(ChatMessage msg) {
        // The photo view is given the message before any image source is chosen.
        photoView.initData(msg, "");
        String path = msg.getAttachment() == null ? null : msg.getAttachment().getSrcUri();
        if (!TextUtils.isEmpty(path) && FileUtil.checkPathValid(path)) {
            photoView.displayImageByPath(path);
        } else if (AppConfigManager.getInstance().needLimitDownload()) {
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.limit_download_hint));
        } else {
            photoView.loadOriginImage(msg);
        }
    }

    /**
     * Only the "left" side counts as received; "right" or no tag is never deleted.
     */
    protected boolean isReceivedBurn() {
        return "left".equals(getIntent().getStringExtra("burn_message_left_or_right_tag"));
    }

    @Override
    public void finish() {
        // A received burn message is gone once it has been seen.
        if (message != null && isReceivedBurn()) {
            MessageManager.getInstance().delMessageByUniqueId(message.getUniqueId());
            EventBusUtils.sendEvent(new MessageChangedEvent());
            // Clearing message means a repeated finish deletes nothing further.
            message = null;
        }
        super.finish();
    }
}
