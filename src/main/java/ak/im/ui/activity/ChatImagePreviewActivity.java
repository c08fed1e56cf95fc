/*
 * Opens a gallery of chat images on top of ImagePreviewActivity by rewriting the intent before the
 * parent's onCreate reads it. The id list may arrive under either key and is stored back under
 * message.im.key.ids. message.im.key is then replaced by a single unique id, the clicked message's
 * or the first in the list, because the parent reads that key as a string. Taps step forward
 * through the list.
 */
package ak.im.ui.activity;

import ak.im.module.ChatMessage;
import ak.im.sdk.manager.MessageManager;
import ak.im.utils.Log;

import android.os.Bundle;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * The images of a chat as a gallery: the unique ids of every image message ("message.im.key"),
 * opened at the one clicked ("message.im.key.count"). A tap moves to the next image and past the
 * last one closes the gallery.
 */
public class ChatImagePreviewActivity extends ImagePreviewActivity {
    private static final String TAG = "ChatImagePreviewActivity";
    private ArrayList<String> uniqueIds;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getBooleanExtra("unstable_chat", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        ChatMessage current = getIntent().getParcelableExtra("message.im.key.count");
        uniqueIds = getIntent().getStringArrayListExtra("message.im.key.ids");
        if (uniqueIds == null) uniqueIds = getIntent().getStringArrayListExtra("message.im.key");
        if (uniqueIds == null) uniqueIds = new ArrayList<>();
        // Keeping the list under message.im.key.ids preserves it after message.im.key is
        // overwritten.
        getIntent().putStringArrayListExtra("message.im.key.ids", uniqueIds);
        if (current != null) {
            MessageManager.addOneMsgIntoTmp(current);
            // A clicked message that is missing from the list opens at position 0.
            position = Math.max(uniqueIds.indexOf(current.getUniqueId()), 0);
            getIntent().putExtra("message.im.key", current.getUniqueId());
        } else if (!uniqueIds.isEmpty()) {
            getIntent().putExtra("message.im.key", uniqueIds.get(0));
        }
        super.onCreate(savedInstanceState);
        if (photoView != null) photoView.setOnClickListener(v -> showNext());
    }

    private void showNext() {
        ChatMessage next = null;
        // Ids whose message is no longer found are skipped: with ids a, b, c at position 0 and b
        // gone, the next tap shows c, and a tap at c closes the gallery.
        while (next == null && position + 1 < uniqueIds.size()) {
            position++;
            next = MessageManager.getInstance().getOneMessageByUniqueId(uniqueIds.get(position));
        }
        if (next == null) {
            finish();
            return;
        }
        Log.i(TAG, "show image " + position + "/" + uniqueIds.size());
        // Setting message makes the parent's finish act on the image now shown.
        message = next;
        showImage(next);
    }
}
