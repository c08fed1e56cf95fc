/*
 * Fills a grid of emoji cells from a list of ChatEmoji, with the item count fixed when the adapter
 * is built. Each cell is one of three kinds: the delete key, found by comparing the emoji id with
 * the delete drawable; an empty cell, when the emoji has no character; or an emoji. An emoji is
 * drawn as text, or as an image in the button view when imageMode is set. Cells are reused through
 * a holder kept in the view tag.
 */
package im.ui.view;

import ak.im.module.ChatEmoji;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ViewIds;

import java.util.List;

public class EmojiGridAdapter extends BaseAdapter {
	private int count = 0;
	private List<ChatEmoji> emojis;
	private LayoutInflater inflater;
	private boolean imageMode = false;

	public EmojiGridAdapter(Context context, List<ChatEmoji> data,
			int faceImgSize, boolean imageMode) {
		this.inflater = LayoutInflater.from(context);
		this.emojis = data;
		// The size is taken once, so items added to or removed from the list later do not change
		// getCount; the list must be non-null here.
		count = emojis.size();
		this.imageMode = imageMode;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return emojis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmojiViewHolder viewHolder = null;
		ChatEmoji bean = emojis.get(position);

		if (convertView == null) {
			viewHolder = new EmojiViewHolder();
			convertView = inflater.inflate(LayoutRes2.item_face, null);
			viewHolder.emojiText = (EmojiconTextView) convertView
					.findViewById(ViewIds.item_iv_face);
			viewHolder.deleteButton = (ImageView) convertView
					.findViewById(ViewIds.delete_emoji_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (EmojiViewHolder) convertView.getTag();
		}
		// The delete key reuses the button view to show its own drawable and clears the text.
		if (bean.getId() == DrawableRes2.emoji_delete_default) {
			viewHolder.emojiText.setText("");
			viewHolder.deleteButton.setVisibility(View.VISIBLE);
			viewHolder.deleteButton.setImageResource(bean.getId());
		} else if (TextUtils.isEmpty(bean.getCharacter())) {
			// Clearing the background as well blanks a reused cell completely, since it may have
			// held an emoji before.
			viewHolder.emojiText.setText("");
			viewHolder.emojiText.setBackgroundResource(0);
			viewHolder.deleteButton.setVisibility(View.GONE);
		} else {
			// Text mode writes the emoji character into the text view. Image mode hides the text
			// view and shows the emoji's drawable in the button view, selected by its id. Both
			// modes tag the text view with the emoji.
			if (!imageMode) {
				viewHolder.emojiText.setTag(bean);
				viewHolder.deleteButton.setVisibility(View.GONE);
				viewHolder.emojiText.setText(bean.getCharacter());
			} else {
				viewHolder.emojiText.setTag(bean);
				viewHolder.emojiText.setVisibility(View.GONE);
				viewHolder.deleteButton.setVisibility(View.VISIBLE);
				viewHolder.deleteButton.setImageResource(bean.getId());
			}
		}
		return convertView;
	}

	class EmojiViewHolder {
		public EmojiconTextView emojiText;
		public ImageView deleteButton;
	}

}
