/*
 * NoShot preview screen: refresh after a send succeeds, or open preview for a message.
 */
package ak.im.adapter;

import ak.im.module.ChatMessage;
import ak.im.ui.activity.IBaseActivity;

public interface NoShotPreviewView {
    IBaseActivity getIBaseActivity();

    void refreshUIAfterSendSuccess();

    void intentToNoShotPreview(ChatMessage message);
}
