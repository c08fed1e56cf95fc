/*
 * Lists topics as single text rows in a RecyclerView. Each row's text view carries its AKTopic as
 * a tag and shares one click listener, which reads the tag to learn which topic was tapped.
 * refreshTopics replaces the content with a copy of the given list and redraws everything. The
 * holder sets width, colour and text size once when the view is created, so binding only sets
 * text, tag, listener and gravity.
 */
package im.ui.view;

import ak.im.module.AKTopic;
import ak.im.utils.AkeyChatUtils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorRes2;
import app.res.LayoutRes2;
import app.res.ViewIds;

import java.util.ArrayList;

public class TopicListAdapter extends RecyclerView.Adapter<TopicListAdapter.TopicViewHolder> {
    private View.OnClickListener clickListener;
    private ArrayList<AKTopic> topics;
    private LayoutInflater inflater;

    public TopicListAdapter(Context context,ArrayList<AKTopic> topics) {
        this.topics = topics;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getItemCount() {
        return (topics == null) ? 0 : topics.size();
    }

    public void refreshTopics(ArrayList<AKTopic> topicList) {
        // The first fill copies the list.
        if(topics == null){
            topics = new ArrayList<>(topicList);
            notifyDataSetChanged();
        }else{
            // Copied first, so passing the list already held here keeps its items.
            ArrayList<AKTopic> newTopics = new ArrayList<>(topicList);
            topics.clear();
            topics.addAll(newTopics);
            notifyDataSetChanged();
        }

    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, int position) {
        AKTopic topic = topics.get(position);
        holder.topicView.setText(topic.topic);
        holder.topicView.setOnClickListener(clickListener);
        holder.topicView.setTag(topic);
        // Gravity is set on every bind, so the text sits at the start edge and is centred
        // vertically.
        holder.topicView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(LayoutRes2.text_item, parent,false);
        return new TopicViewHolder(view);
    }

    /**
     * The id equals the position, so the same topic can get a different id after a refresh.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    protected static class TopicViewHolder extends RecyclerView.ViewHolder {
        TextView topicView;

        private TopicViewHolder(View view) {
            super(view);
            topicView = (TextView) view.findViewById(ViewIds.tv_op_item);
            ViewGroup.LayoutParams layoutParams = topicView.getLayoutParams();
            // Forces the text view to fill the row width, whatever the inflated layout specified,
            // so the whole row width belongs to the clickable view.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            topicView.setLayoutParams(layoutParams);
            AkeyChatUtils.setTextColor(topicView,ColorRes2.topic_color);
            // A plain setTextSize value is read as scaled pixels.
            topicView.setTextSize(16);
        }

    }

}
