/*
 * Shows the avatars of chosen targets, which may be User, GroupUser or Group objects kept together
 * in one list. add, remove, clear and contains change or read that list in place. None of them
 * notify the adapter, so callers must refresh the view themselves. getSelectedJids turns the
 * selection into identifier strings.
 */
package im.ui.view;

import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import ak.im.sdk.manager.GlideImageManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.res.LayoutRes2;
import app.res.ViewIds;

import java.util.ArrayList;

public class SelectedUserAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Held by reference, so every change here also changes the caller's list. getCount, getItem,
	 * getView and getSelectedJids use it without a null check.
	 */
	private ArrayList<Object> data;
	private Context context;

	public SelectedUserAdapter(Context context,
			ArrayList<Object> data) {
		super();
		this.context = context;
		this.data = data;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void add(User user) {
		if (data == null)
			return;
		data.add(user);
	}

	public void clear(){
		if (data == null)
			return;
		data.clear();
	}
	
	public boolean contains(User user) {
		if (data == null)
			return false;
		return data.contains(user);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	public ArrayList<Object> getData() {
		return data;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Users and GroupUsers give their JID and Groups give their name; objects of any other type
	 * are skipped. Example: a User and a Group give a list holding the User's JID and the Group's
	 * name.
	 */
	public ArrayList<String> getSelectedJids(){
		ArrayList<String> jids = new ArrayList<String>(data.size());
		for(Object o :data){
			if(o instanceof User)
				jids.add(((User)o).getJID());
			else if(o instanceof GroupUser)
				jids.add(((GroupUser)o).getJID());
			else if(o instanceof Group)
				jids.add(((Group)o).getName());
		}
		return jids;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object temp = data.get(position);
		SelectedUserViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new SelectedUserViewHolder();
			convertView = inflater.inflate(LayoutRes2.selected_user_item, null);
			viewHolder.avatar = (ImageView) convertView.findViewById(ViewIds.avatar_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SelectedUserViewHolder) convertView.getTag();
		}
		// Tagging the avatar with its item lets a click handler find which selected entry was
		// tapped.
		viewHolder.avatar.setTag(temp);
		if(temp instanceof User ){
			GlideImageManager.getInstance().displayUserAvatar(((User) temp).getName(),viewHolder.avatar);
		}
		else if(temp instanceof GroupUser){
			GlideImageManager.getInstance().displayUserAvatar(((GroupUser) temp).getName(),viewHolder.avatar);
		}else{
			GlideImageManager.getInstance().displayGroupAvatar((Group)temp,viewHolder.avatar);
		}
		return convertView;
	}

	public void remove(Object obj) {
		if (data == null)
			return;
		data.remove(obj);
	}

	/**
	 * Replaces the list by reference without notifying the view.
	 */
	public void setmTargets(ArrayList<Object> mTargets) {
		this.data = mTargets;
	}

	private static class SelectedUserViewHolder {
		private ImageView avatar;
	}
}
