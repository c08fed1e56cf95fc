/*
 * Shows a list of bots in a RecyclerView, each row with the bot's nickname and avatar, and its row
 * view tagged with its AKBot. Every row shares the one click listener, which reads the tapped bot
 * from the view's tag. The list comes from the constructor or from refreshData and is kept by
 * reference, so refreshData clears and refills a list the caller may also hold. The listener
 * should be set before rows are bound, because binding reads it at that moment.
 */
package im.ui.view;

import ak.im.module.AKBot;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.utils.Log;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class BotListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<AKBot> bots;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;

    public BotListAdapter(Context ctx, ArrayList<AKBot> al) {
        context = ctx;
        bots = al;
        inflater = LayoutInflater.from(ctx);
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can start without data and get its list
        // later through refreshData.
        return bots==null?0:bots.size();
    }

    /**
     * Scans from the top and returns the index of the first bot whose sort string starts with the
     * character whose code equals section, or -1 when none does. For example, section 66 matches
     * the first bot whose sort letters begin with 'B'. Every bot scanned must have non-empty sort
     * letters, since charAt(0) is read.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getItemCount(); i++) {
            char firstChar =bots.get(i).getSortLetters().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }
    public int getSectionForPosition(int position) {
        // The first sort character widened to int, which is the key getPositionForSection compares
        // against.
        return bots.get(position).getSortLetters().charAt(0);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BotViewHolder h = (BotViewHolder) holder;
        AKBot b =bots.get(position);
        h.nickView.setText(b.nick);
        // The avatar key picks the image, and the fallback drawable depends on isCustom: custom
        // bots get one placeholder and all others get the default bot drawable.
        GlideImageManager.getInstance().displayBot(b.avatarKey,h.avatarView,b.isCustom? DrawableRes2.ai_bot_head:DrawableRes2.ic_default_bot);
        getPositionForSection(getSectionForPosition(position));
        // the alphabetic header is never shown
        h.alphabeticLayout.setVisibility(View.GONE);
        // The tag carries the bound bot so the shared click listener can tell which row was
        // tapped.
        h.itemView.setTag(b);
        h.itemView.setOnClickListener(clickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BotViewHolder(inflater.inflate(LayoutRes2.simple_bot_item,null));
    }

    public static class BotViewHolder extends RecyclerView.ViewHolder {
        TextView nickView;
        ImageView avatarView;
        LinearLayout alphabeticLayout;
        TextView alphabeticView;
        View itemView;

        public BotViewHolder(View itemView) {
            super(itemView);
            nickView = itemView.findViewById(ViewIds.tv_nick);
            avatarView = itemView.findViewById(ViewIds.iv_avatar);
            // Placeholder set once when the holder is created; each bind then asks Glide to
            // replace it.
            avatarView.setImageResource(DrawableRes2.ic_default_bot);
            alphabeticLayout = itemView.findViewById(ViewIds.ll_alphabetic);
            alphabeticView = itemView.findViewById(ViewIds.tv_alphabetic);
            this.itemView= itemView;
        }
    }

    /**
     * A null list is ignored with a warning. Otherwise an existing list is cleared and refilled in
     * place unless the held list itself is passed, and a list is only adopted when none is held yet.
     */
    public void refreshData(ArrayList<AKBot> channels) {
        if (channels == null) {
             Log.w("BotListAdapter","channel is null cancel update");
             return;
        }
        if(this.bots ==null){
            this.bots =channels;
        }else if(this.bots != channels){
            this.bots.clear();
            this.bots.addAll(channels);
        }
        notifyDataSetChanged();
    }

    /**
     * The listener is read during binding, so rows that are already bound keep the previous
     * listener until they are bound again.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
