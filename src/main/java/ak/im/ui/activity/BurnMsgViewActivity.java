/*
 * Shows one burn-after-reading message taken from MessageManager's temporary store by the unique
 * id in the intent. The window is secured against capture. The text fills a view that closes the
 * screen on tap, and an audio message with an attachment is also played and closes the screen when
 * playback ends. The finish override is the single exit: it releases the player and, for a
 * received message, deletes it and posts MessageChangedEvent.
 */
package ak.im.ui.activity;

import ak.im.module.ChatMessage;
import ak.im.sdk.manager.MessageManager;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import event.MessageChangedEvent;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Shows a burn-after-reading message ("message.im.key" in the message store): text is shown, a
 * voice message is played. A received one ("burn_message_left_or_right_tag" "left") is burnt when
 * the viewer closes.
 */
public class BurnMsgViewActivity extends SwipeBackActivity {
    private static final String TAG = "BurnMsgViewActivity";
    private ChatMessage message;
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FLAG_SECURE is added before super.onCreate, so the window is secured before any content
        // is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        message = MessageManager.getTmpMsg(getIntent().getStringExtra("message.im.key"));
        if (message == null) {
            Log.w(TAG, "burn message is null finish");
            finish();
            return;
        }
        TextView contentView = new TextView(this);
        contentView.setGravity(Gravity.CENTER);
        contentView.setText(message.getContent());
        contentView.setOnClickListener(v -> finish());
        setContentView(contentView);
        if ("audio".equals(message.getType()) && message.getAttachment() != null) {
            // A playback failure is only logged; the text stays on screen and a tap still closes
            // the viewer.
            try {
                player = new MediaPlayer();
                player.setDataSource(message.getAttachment().getSrcUri());
                player.prepare();
                player.setOnCompletionListener(mp -> finish());
                player.start();
            } catch (Exception e) {
                Log.w(TAG, "play burn audio failed:" + e.getMessage());
            }
        }
    }

    @Override
    public void finish() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Nulling message after the delete means a second finish, such as a tap after playback has
        // already ended, deletes nothing again; when onCreate found no message, nothing is deleted
        // at all.
        if (message != null && "left".equals(getIntent().getStringExtra("burn_message_left_or_right_tag"))) {
            MessageManager.getInstance().delMessageByUniqueId(message.getUniqueId());
            EventBusUtils.sendEvent(new MessageChangedEvent());
            message = null;
        }
        super.finish();
    }
}
