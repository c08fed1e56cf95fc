/*
 * Lists the vote-type choices for a poll with optionCount options, one row for each allowed number
 * of votes from 1 up to optionCount, each with a description and a checkbox icon. initItems builds
 * the rows at construction. The click listener from setmClick gets the row's VoteTypeItem as the
 * view tag, and selectOneItem only changes selected flags, so the caller must notify the adapter
 * for the icons to redraw.
 */
package im.ui.view;

import ak.im.utils.StringUtils2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.ArrayList;

public class VoteTypeAdapter extends RecyclerView.Adapter<VoteTypeAdapter.VoteTypeViewHolder> {

    public static class VoteTypeViewHolder extends RecyclerView.ViewHolder {
        TextView descText;
        ImageView checkIcon;
        View rootView;

        public VoteTypeViewHolder(View itemView) {
            super(itemView);
            descText = itemView.findViewById(ViewIds.tv_vote_type_des);
            checkIcon = itemView.findViewById(ViewIds.iv_vote_type_select);
            // The per-row vote-count text in this layout is always hidden.
            itemView.findViewById(ViewIds.tv_vote_x_ticket).setVisibility(View.GONE);
            this.rootView = itemView;
        }
    }

    public static class VoteTypeItem {
        public int voteType;//同时也是每个人最多可以投票的票数
        public String description;
        public boolean selected;
        /**
         * Set by onBindViewHolder, so it holds a value only after the item has been bound.
         */
        public int position;
    }

    private ArrayList<VoteTypeItem> items;
    private Context context;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;
    private int voteType;
    private int optionCount;

    public VoteTypeAdapter(Context context, int optionCnt, int currentVoteType) {
        this.context = context;
        // -1 becomes 2, giving the two choices single and no limit.
        if (optionCnt == -1) {
            optionCount = 2;
        } else {
            optionCount = optionCnt;
        }
        this.voteType = currentVoteType;
        initItems();
    }

    private void initItems() {
        items = new ArrayList<>(optionCount);
        VoteTypeItem temp;
        // Adds types 1 to optionCount-1, then optionCount as the last row; e.g. optionCount 4
        // gives 1 (single), 2 and 3 (up to x votes) and 4 (no limit). A row is selected when its
        // type equals the current voteType, and optionCount 0 or 1 leaves the list empty.
        for (int i = 0; i < optionCount - 1; i++) {
            temp = new VoteTypeItem();
            temp.voteType = i + 1;
            temp.selected = (voteType - 1) == i;
            temp.description = getDescriptionByVoteType(i + 1,optionCount);
            items.add(temp);
        }
        if (optionCount>=2) {
            temp = new VoteTypeItem();
            temp.voteType = optionCount;
            temp.selected = voteType == optionCount;
            temp.description = getDescriptionByVoteType(optionCount,optionCount);
            items.add(temp);
        }
        // Created here, so onCreateViewHolder relies on the constructor having run initItems.
        inflater = LayoutInflater.from(context);
    }

    /**
     * Type 1 maps to the single-vote text even when it equals optionCount; only other types equal
     * to optionCount get the no-limit text, and the rest are formatted into the up-to-x text.
     */
    public static String getDescriptionByVoteType(int voteType,int optionCount){
        if (voteType == 1){
            return StringUtils2.getStrByResId(StringIds.vote_type_single);
        }else if (voteType == optionCount){
            return StringUtils2.getStrByResId(StringIds.vote_type_multi_no_limit);
        }else{
            return String.format(StringUtils2.getStrByResId(StringIds.vote_type_multi_x),voteType);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Selects only the row at position and clears the others; an out-of-range position clears
     * every row.
     */
    public void selectOneItem(int position) {
        int iLen = items.size();
        for (int i = 0; i < iLen; i++) {
            items.get(i).selected = i == position;
        }
    }


    public void setmClick(View.OnClickListener mClick) {
        this.clickListener = mClick;
    }

    @Override
    public void onBindViewHolder(VoteTypeViewHolder holder, int position) {
        VoteTypeItem temp = items.get(position);
        // Position is stored on the item, which becomes the root view's tag, so the shared click
        // listener receives both the item and its row through the tag.
        temp.position = position;
        holder.descText.setText(temp.description);
        if (temp.selected) {
            holder.checkIcon.setImageResource(DrawableRes2.content_checkbox_focused);
        } else {
            holder.checkIcon.setImageResource(DrawableRes2.content_checkbox_empty);
        }
        holder.rootView.setTag(temp);
        holder.rootView.setOnClickListener(clickListener);
    }

    @Override
    public VoteTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout parameters declared on the item layout's root
        // are not applied.
        View vView = inflater.inflate(LayoutRes2.vote_type_item, null);
        return new VoteTypeViewHolder(vView);
    }
}
