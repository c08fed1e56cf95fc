/*
 * Video player screen. onCreate looks up the message and then does one of three things: plays the
 * attachment's local file, stops at a download-limit toast, or downloads the video on an I/O
 * thread and plays the returned path. download writes the fetched bytes into the chat's video
 * folder. Plain messages are written directly; encrypted ones go through a temporary file and
 * AKeyManager decryption. finish deletes received burn messages through MessageManager and
 * announces the deletion with a MessageChangedEvent.
 */
package ak.im.ui.activity;

import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.HttpURLTools;
import ak.im.utils.Log;
import ak.im.event.ToastEvent;
import app.res.StringIds;
import event.MessageChangedEvent;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * One video of a chat, opened by its unique id from the message store ("message.im.key"). A video
 * not on this device yet is downloaded (and decrypted) first. A burn video received
 * ("burn_message_left_or_right_tag" "left") is burnt when the player closes.
 */
public class VideoPreviewActivity extends SwipeBackActivity {
    private static final String TAG = "VideoPreviewActivity";
    protected ChatMessage message;
    protected VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Burn videos must not be captured from the screen.
        if (getIntent().getStringExtra("burn_message_left_or_right_tag") != null) {
            // The flag is added before super.onCreate, so it is in place before any content is
            // shown. Any tag value, sent or received, sets it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xff000000);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        message = MessageManager.getTmpMsg(getIntent().getStringExtra("message.im.key"));
        // The screen closes at once when there is nothing to play; with no message at all, finish
        // also has nothing to delete.
        if (message == null || message.getAttachment() == null) {
            Log.w(TAG, "message is null finish");
            finish();
            return;
        }
        String path = message.getAttachment().getSrcUri();
        if (!TextUtils.isEmpty(path) && FileUtil.checkPathValid(path)) {
            play(path);
        } else if (AppConfigManager.getInstance().needLimitDownload()) {
            // With downloads limited, only the toast is sent and the screen stays open with an
            // empty player.
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.limit_download_hint));
        } else {
            getIBaseActivity().showPGDialog(StringIds.waiting_pls);
            Observable.fromCallable(() -> download(message))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(bindAutoDispose())
                    .subscribe(p -> {
                        getIBaseActivity().dismissPGDialog();
                        message.getAttachment().setSrcUri(p);
                        play(p);
                    }, e -> {
                        Log.w(TAG, "video download failed: " + e.getMessage());
                        getIBaseActivity().dismissPGDialog();
                        getIBaseActivity().showToast(StringIds.download_failed);
                    });
        }
    }

    protected void play(String path) {
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(path);
        videoView.start();
    }

    /** Fetches the message's video into the chat's video folder; an encrypted one is decrypted there. */
    private static String download(ChatMessage msg) throws Exception {
        Attachment att = msg.getAttachment();
        String dir = FileUtil.getVideoPathByWith(msg.getWith(), att.isReadOnly());
        FileUtil.createDir(new File(dir));
        byte[] data = HttpURLTools.getBytesFromHttpsUrl(FileUtil.getDownloadUrlByKey(att.getKey()), 10 * 60 * 1000,
                AppConfigManager.getInstance().getAccessToken(), AppConfigManager.getInstance().getServerIdFromChatMessage(msg));
        if (data == null || data.length == 0) throw new IOException("nothing downloaded for " + att.getKey());
        // The file name is the attachment key with every character other than letters, digits,
        // dot, underscore and hyphen replaced by _. For example, key a/b:c.mp4 becomes a_b_c.mp4,
        // which keeps the file inside dir.
        String dest = dir + att.getKey().replaceAll("[^A-Za-z0-9._-]", "_");
        // Only a security value of exactly "encryption" takes the decrypting path; null or any
        // other value writes the bytes as they came.
        if (!"encryption".equals(msg.getSecurity())) {
            FileUtil.write(new File(dest), new ByteArrayInputStream(data));
            return dest;
        }
        String temp = dest + ".dltmp";
        FileUtil.write(new File(temp), new ByteArrayInputStream(data));
        String sender = UserManager.getInstance().getUserNameByJid(msg.getFrom());
        // The decryption is given the sender's user record: one's own record when the sender name
        // equals the signed-in username, otherwise the contact looked up by name.
        User user = AppConfigManager.getInstance().getUsername().equals(sender)
                ? UserManager.getInstance().getUserMe() : UserManager.getInstance().getUserInfoByName(sender, false, true);
        // The attachment's declared size is preferred, and an empty one falls back to the
        // downloaded byte count; for example, a 5000-byte body with no size gives 5000. A
        // non-numeric size throws and ends in the download-failed toast.
        long size = TextUtils.isEmpty(att.getSize()) ? data.length : Long.parseLong(att.getSize());
        boolean ok = AKeyManager.getInstance().decryptNewAndOldEncryptedFile(user, size, temp, dest, msg);
        // The temporary file is removed whether or not decryption succeeded.
        FileUtil.deleteFile(temp);
        if (!ok) throw new IOException("decrypt failed for " + att.getKey());
        return dest;
    }

    @Override
    public void finish() {
        // A received burn message is gone once it has been seen.
        if (message != null && "left".equals(getIntent().getStringExtra("burn_message_left_or_right_tag"))) {
            MessageManager.getInstance().delMessageByUniqueId(message.getUniqueId());
            EventBusUtils.sendEvent(new MessageChangedEvent());
            // Clearing message keeps a second finish call from deleting the message again.
            message = null;
        }
        super.finish();
    }
}
