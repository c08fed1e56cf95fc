/*
 * Base class for send handlers that turns byte counts into whole upload percentages and posts an
 * upload-progress event only when the percentage changes; subclasses supply the sent-result
 * callback.
 */
package ak.worker;

import app.handler.ChatMessageSentListener;

import ak.im.module.ChatMessage;
import ak.im.utils.EventBusUtils;

import ak.im.event.AttachSendProgressEvent;
import ak.im.event.OpResultHolder;

public abstract class ProgressReportingHandler implements ChatMessageSentListener {

    int lastPercent = 0;

    void reportProgress(long done, long total, ChatMessage msg) {
        if (total == 0L) {
            return;
        }
        // Integer division truncates, so 1023 of 2048 bytes gives 49.
        int progress = (int) (done * 100 / total);

        if (lastPercent == progress) {
            return;
        }
        lastPercent = progress;
        EventBusUtils.sendEvent(new AttachSendProgressEvent(AttachSendProgressEvent.STATE_UPLOAD, progress, msg));
    }

    @Override
    public abstract void onSentResult(ChatMessage message, OpResultHolder resultHolder);
}
