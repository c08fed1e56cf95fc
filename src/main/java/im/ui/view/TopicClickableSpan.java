/*
 * Makes a piece of text open a topic's chat when tapped: the constructor wraps the activity in a
 * listener, onClick hands the span's topic to it, and the chat is started with the topic's with
 * field, a null second value, the source name and the topic itself. The text is drawn without an
 * underline.
 */
package im.ui.view;

import ak.im.module.AKTopic;
import ak.im.ui.activity.IBaseActivity;
import ak.im.utils.AkeyChatUtils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class TopicClickableSpan extends ClickableSpan {
    private OnTopicClickListener clickListener;
    private AKTopic topic;
    private String sourceName;
    public TopicClickableSpan(AKTopic topic, IBaseActivity mIBaseActivity,
                              String sourceName){
        this.topic = topic;
        this.sourceName = sourceName;
        clickListener = t -> openTopicChat(mIBaseActivity, t);
    }

    private void openTopicChat(IBaseActivity mIBaseActivity, AKTopic t){
        AkeyChatUtils.startChatActivity(mIBaseActivity.getActivity(),
                topic.with, null, sourceName,
                topic, null);
    }

    @Override
    public void onClick(View widget) {
        if(clickListener != null)
            clickListener.handleTopicClick(topic);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // ClickableSpan's default sets the link color and underline; not calling super keeps the
        // text's own color, and only the underline is turned off.
        ds.setUnderlineText(false);
    }

    public interface OnTopicClickListener{
        void handleTopicClick(AKTopic topic);
    }
}
