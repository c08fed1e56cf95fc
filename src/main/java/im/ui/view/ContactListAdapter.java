/*
 * Drives a ListView of phone contacts grouped under title rows, where each User's contact-friend
 * key chooses one of five row kinds: three headers and two contact rows. getContactType maps the
 * key to a view type, and getView inflates a row for that type and then fills it. The
 * SectionIndexer methods map first sort letters to positions. addOneFriend and deleteOneFriend
 * move one user between the "added" group and the "waiting to add" group by editing the held list
 * in place, creating the target group's header when none exists. The first header shows
 * unAddCount, so setUnAddCount has to run before the redraw that should display it.
 */
package im.ui.view;

import ak.im.module.User;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.LocalizedStringUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.res.AppConstants;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.Iterator;
import java.util.List;

public class ContactListAdapter extends BaseAdapter implements SectionIndexer {

	private Context context;
	
	private LayoutInflater inflater;
	
	private List<User> users;
	
	private View.OnClickListener listener;

	/**
	 * Number shown in the "waiting for add" header. Only setUnAddCount writes it; it is not
	 * counted from the list.
	 */
	private int unAddCount;
	
	public ContactListAdapter(Context context, List<User> users, View.OnClickListener listener) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.users = users;
		this.listener = listener;
	}
	@Override
	public int getCount() {
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Types 1 to 3 are header rows, and 5 and 7 are contact rows. Any key that matches none of the
	 * branches, including null and the friendUsersKey that addOneFriend assigns, falls through to
	 * 7, the already-added row.
	 */
	private int getContactType(User user) {
		String type = user.getContacFriend();
		if (AppConstants.contactUsersTitleKey.equals(type)) {
			return 1;
		} else if (AppConstants.phoneUsersTitleKey.equals(type)) {
			return 2;
		} else if (AppConstants.friendUsersTitleKey.equals(type)) {
			return 3;
		} else if (AppConstants.contactUsersKey.equals(type)) {
			return 5;
		} else {
			return 7;
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		User user = users.get(position);
		return getContactType(user);
	}
	
	@Override
	public int getPositionForSection(int section) {
        // Linear scan for the first user whose upper-cased first sort letter equals the section as
        // a char code. For section 66 ('B'), a user sorted as "bob" matches. Users with null sort
        // letters are skipped, and -1 means no match.
        for (int i = 0; i < getCount(); i++) {
        	User user = users.get(i);
            String sortStr = user.getSortLetters();
            if (sortStr != null) {
            	char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        }
        return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the char code of the first sort letter exactly as stored; for example, "M" gives
		// 77.
		return users.get(position).getSortLetters().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	class TitleViewHolder {
		TextView titleView;
	}

	class ContactViewHolder {
		TextView nameView;
		TextView phoneView;
		TextView addedButton;
		TextView requestButton;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so only the holder that fits the type gets created
		// and tagged.
		ContactViewHolder contactViewHolder = null;
		TitleViewHolder titleViewHolder = null;
		User user = users.get(position);
		int type = getItemViewType(position);
		switch (type) {
		case 1: {
			titleViewHolder = new TitleViewHolder();
			convertView = inflater.inflate(LayoutRes2.phone_content_title_item, null);
			titleViewHolder.titleView = (TextView) convertView.findViewById(ViewIds.content_title);
			// The header text is the x_contact_wait_for_add string formatted with unAddCount; for
			// example, a count of 3 is inserted into that string.
			titleViewHolder.titleView.setText(LocalizedStringUtil.getString(context, StringIds.x_contact_wait_for_add,unAddCount));
			convertView.setTag(titleViewHolder);
			break;
		}
		case 2: {
			titleViewHolder = new TitleViewHolder();
			convertView = inflater.inflate(LayoutRes2.phone_content_title_item, null);
			titleViewHolder.titleView = (TextView) convertView.findViewById(ViewIds.content_title);
			titleViewHolder.titleView.setText(LocalizedStringUtil.getString(context,StringIds.no_registered_users));
			convertView.setTag(titleViewHolder);
			break;
		}
		case 3: {
			titleViewHolder = new TitleViewHolder();
			convertView = inflater.inflate(LayoutRes2.phone_content_title_item, null);
			titleViewHolder.titleView = (TextView) convertView.findViewById(ViewIds.content_title);
			titleViewHolder.titleView.setText(LocalizedStringUtil.getString(context, StringIds.has_been_added));
			convertView.setTag(titleViewHolder);
			break;
		}
		case 5: {
			contactViewHolder = new ContactViewHolder();
			convertView = inflater.inflate(LayoutRes2.add_contact_item, null);
			contactViewHolder.nameView = (TextView) convertView.findViewById(ViewIds.tv_1);
			contactViewHolder.phoneView = (TextView) convertView.findViewById(ViewIds.tv_2);
			contactViewHolder.addedButton = (TextView) convertView.findViewById(ViewIds.have_added_btn);
			contactViewHolder.requestButton = (TextView) convertView.findViewById(ViewIds.request_btn);
			convertView.setTag(contactViewHolder);
			break;
		}
		case 7: {
			contactViewHolder = new ContactViewHolder();
			convertView = inflater.inflate(LayoutRes2.add_contact_item, null);
			contactViewHolder.nameView = (TextView) convertView.findViewById(ViewIds.tv_1);
			contactViewHolder.phoneView = (TextView) convertView.findViewById(ViewIds.tv_2);
			contactViewHolder.addedButton = (TextView) convertView.findViewById(ViewIds.have_added_btn);
			contactViewHolder.requestButton = (TextView) convertView.findViewById(ViewIds.request_btn);
			convertView.setTag(contactViewHolder);
			break;
		}
		}
		
		// This second pass fills only the contact rows, because the header types already received
		// their text above. A type 5 row carries its User as the request button's tag, so the
		// shared listener knows which contact was tapped. A type 7 row shows the added marker
		// instead.
		switch (type) {
		case 5: {
			contactViewHolder.nameView.setText(user.getDisplayName());
			contactViewHolder.phoneView.setText(LocalizedStringUtil.getString(context, StringIds.new_user_name_string,user.getPhoneName(), user.getPhoneNumber()));
			contactViewHolder.addedButton.setVisibility(View.GONE);
			contactViewHolder.requestButton.setVisibility(View.VISIBLE);
			contactViewHolder.requestButton.setTag(user);
			contactViewHolder.requestButton.setOnClickListener(listener);
			// Users whom UserManager already reports as added get the "add again" label instead of
			// "add".
			if (UserManager.getInstance().isAddedUser(user.getName())) {
				contactViewHolder.requestButton.setText(LocalizedStringUtil.getString(context,StringIds.add_again));
			} else {
				contactViewHolder.requestButton.setText(LocalizedStringUtil.getString(context,StringIds.add));
			}
			break;
		}
		case 7: {
			contactViewHolder.nameView.setText(user.getDisplayName());
			contactViewHolder.phoneView.setText(LocalizedStringUtil.getString(context,StringIds.new_user_name_string, user.getPhoneName(),user.getPhoneNumber()));
			contactViewHolder.addedButton.setVisibility(View.VISIBLE);
			contactViewHolder.requestButton.setVisibility(View.GONE);
			break;
		}
		}
		return convertView;
	}
	
	public void setUnAddCount(int unAddCount) {
		this.unAddCount = unAddCount;
	}

	/**
	 * Replaces the reference, so later calls to addOneFriend and deleteOneFriend edit this new
	 * list object.
	 */
	public void setUserList(List<User> userList) {
		users = userList;
		notifyDataSetChanged();
	}
	
	/**
	 * One pass remembers the "added" header and removes every user whose name equals newUser's,
	 * keeping the last match. That user is reinserted, tagged friendUsersKey, just after the
	 * header. Example: in [contactTitle, A, friendTitle, B], adding A first gives [contactTitle,
	 * friendTitle, B]; the header is then at index 1, so A goes to index 2. If no user matches,
	 * nothing is inserted.
	 */
	public void addOneFriend(User newUser) {
		User unAddTitleUsers = null;
		User added = null;
		Iterator<User> it = users.iterator();
		while (it.hasNext()) {
			User user = it.next();
			if (AppConstants.friendUsersTitleKey.equals(user.getContacFriend())) {
				unAddTitleUsers = user;
			}
			if (newUser.getName().equals(user.getName())) {
				added = user;
				it.remove();
			}
		}
		if (unAddTitleUsers != null) {
			int index = users.indexOf(unAddTitleUsers);
			if (added != null) {
				// This key falls through to type 7, so the moved row shows the added marker.
				added.setContacFriend(AppConstants.friendUsersKey);
				users.add(index + 1, added);
			}
		} else {
			if (added != null) {
				unAddTitleUsers = new User();
				unAddTitleUsers.setContacFriend(AppConstants.friendUsersTitleKey);
				users.add(unAddTitleUsers);

				// Drops the first character of the name to form the phone number; for example,
				// "u12345" becomes "12345".
				added.setPhoneNumber(added.getName().substring(1));
				added.setContacFriend(AppConstants.friendUsersKey);
				users.add(added);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Mirrors addOneFriend for the "waiting for add" group. The user is removed, tagged
	 * contactUsersKey (type 5, which has a request button) and placed right after the
	 * contactUsersTitleKey header. If that header is missing, a new one is placed at index 0 and
	 * the user at index 1, so the group leads the list.
	 */
	public void deleteOneFriend(User deletedUser) {
		User unAddTitleUsers = null;
		User added = null;
		Iterator<User> it = users.iterator();
		while (it.hasNext()) {
			User user = it.next();
			if (AppConstants.contactUsersTitleKey.equals(user.getContacFriend())) {
				unAddTitleUsers = user;
			}
			if (deletedUser.getName().equals(user.getName())) {
				added = user;
				it.remove();
			}
		}
		if (unAddTitleUsers != null) {
			int index = users.indexOf(unAddTitleUsers);
			if (added != null) {
				added.setContacFriend(AppConstants.contactUsersKey);
				users.add(index + 1, added);
			}
		} else {
			if (added != null) {

				unAddTitleUsers = new User();
				unAddTitleUsers.setContacFriend(AppConstants.contactUsersTitleKey);
				users.add(0, unAddTitleUsers);

				added.setPhoneNumber(added.getName().substring(1));
				added.setContacFriend(AppConstants.contactUsersKey);
				users.add(1, added);
			}
		}
		notifyDataSetChanged();
	}
}
