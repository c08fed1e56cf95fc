/*
 * Feeds channels into a RecyclerView where each row shows a channel's nick and avatar and carries
 * the channel as its tag for one shared click listener. The section helpers map between a position
 * and the first character of a channel's sort letters, used as an int code. refreshData copies new
 * channels into the existing list in place, so the list given to the constructor is also changed.
 */
package im.ui.view;

import ak.im.module.AKChannel;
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

public class ChannelListAdapter extends RecyclerView.Adapter{

	private List<AKChannel> channels;
	private View.OnClickListener clickListener;

	private LayoutInflater inflater;
	
	private Context context;

	public ChannelListAdapter(Context context, ArrayList<AKChannel> currentChannels) {
		super();
		this.context = context;
		this.channels = currentChannels;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Each bind attaches the current listener, so rows bound before this call keep the earlier
	 * one, possibly null, until they are rebound.
	 */
	public void setClickListener(View.OnClickListener clickListener){
		this.clickListener = clickListener;
	}

	@Override
	public int getItemCount() {
		return channels == null ? 0 : channels.size();
	}

	/**
	 * Linear scan for the first channel whose sort letters start with the character whose code
	 * equals section; for example section 65 matches the first entry starting with 'A'. Returns -1
	 * when none matches, and every sort-letters string must be non-empty for charAt(0).
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getItemCount(); i++) {
			AKChannel channel = channels.get(i);
			String letter = channel.getSortLetters();
			char firstChar = letter.charAt(0);

			if (firstChar == section) {
				return i;
			}

		}

		return -1;
	}


	/**
	 * Returns the first sort character as its int code, the inverse of getPositionForSection.
	 */
	public int getSectionForPosition(int position) {
		String sig = channels.get(position).getSortLetters();
		return sig.charAt(0);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated with a null parent, so the item layout's root layout params are not applied.
		return new ChannelViewHolder(inflater.inflate(LayoutRes2.simple_user_item,null));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ChannelViewHolder channelViewHolder =(ChannelViewHolder) holder;
		AKChannel currentChannel = channels.get(position);
		channelViewHolder.nickTxt.setText(currentChannel.nick);

		GlideImageManager.getInstance().displayChannel(currentChannel.avatarKey,channelViewHolder.avatarImg);
		// The channel tag is how the shared click listener tells which row was tapped.
		channelViewHolder.itemView.setTag(currentChannel);
		channelViewHolder.itemView.setOnClickListener(clickListener);

		int section = getSectionForPosition(position);
		int nextPosition = getPositionForSection(section);
		channelViewHolder.alphabeticLayout.setVisibility(View.GONE);
	}

	public void refreshData(ArrayList<AKChannel> currentChannels){
		// A null list is ignored and the current data stays on screen.
		if(currentChannels == null){
			Log.w("ChannelListAdapter","channel is null cancel update");
			return;
		}
		if(channels == null)
			channels = currentChannels;
		else {
			// Clearing and refilling keeps the same list object that the constructor received.
			channels.clear();
			channels.addAll(currentChannels);
		}
		notifyDataSetChanged();
	}

	public static class ChannelViewHolder extends RecyclerView.ViewHolder {
		TextView nickTxt;

		ImageView avatarImg;
        LinearLayout alphabeticLayout;
        TextView alphabeticTxt;
        View itemView;
		public ChannelViewHolder(View itemView) {
			super(itemView);
			nickTxt = itemView.findViewById(ViewIds.tv_nick);
			avatarImg = itemView.findViewById(ViewIds.iv_avatar);
			// The default channel image is set once at creation and shows until displayChannel
			// replaces it.
			avatarImg.setImageResource(DrawableRes2.ic_default_channel);
            alphabeticLayout = itemView.findViewById(ViewIds.ll_alphabetic);
            alphabeticTxt = itemView.findViewById(ViewIds.tv_alphabetic);
			this.itemView = itemView;
		}
	}
}
