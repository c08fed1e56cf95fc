/*
 * Fills an adapter view with group elements, where each item is either a GroupUser or a String. A
 * GroupUser is shown as avatar, name and an optional role identification badge, and the String
 * "invite_member" is shown as an invite button. getView decides how to bind an item with
 * instanceof checks. It also places the item in the avatar view's tag under ViewIds.url and
 * attaches the public click and long-click listeners there, so those listeners find the tapped
 * element from that tag. Both listeners are public fields that are read at bind time, so they must
 * be assigned before rows are drawn.
 */
package im.ui.view;

import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.Role;
import ak.im.module.User;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.AppContextHolder;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;
import app.user.DisplayNameHelper;

import java.util.ArrayList;

public class GroupElementAdapter extends BaseAdapter {
    public View.OnClickListener clickListener;
    public View.OnLongClickListener longClickListener;
    private String logTag = "GroupElementAdapter";
    private ArrayList<Object> elements;
    private Group group;

    public GroupElementAdapter(ArrayList<Object> elements, Group g) {
        this.elements = elements;
        group = g;
    }


    @Override
    public int getCount() {
        return elements == null ? 0 : elements.size();
    }

    @Override
    public Object getItem(int position) {
        // With no list this returns null, and getView treats that as an item to skip.
        return elements == null ? null : elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object o = getItem(position);
        if (o == null) {
            Log.w(logTag, "item is null return");
            // A null item is logged, and whatever view was passed in is returned unbound.
            return convertView;
        }
        ElementViewHolder holder = null;
        if (convertView == null) {
            // The row is inflated against the parent without being attached, and the holder caches
            // the four child views so later binds skip findViewById.
            convertView = LayoutInflater.from(AppContextHolder.get()).inflate(LayoutRes2.circle_avatar_layout, parent, false);
            holder = new ElementViewHolder();
            holder.avatarView = convertView.findViewById(ViewIds.group_element_avatar_img);
            holder.nicknameView = convertView.findViewById(ViewIds.group_element_nickname);
            holder.identificationIconView = convertView.findViewById(ViewIds.identification_icon);
            holder.identificationTextView = convertView.findViewById(ViewIds.identification_txt);
            convertView.setTag(holder);
        } else {
            holder = (ElementViewHolder) convertView.getTag();
        }

        if (o instanceof GroupUser) {
            GroupUser guser = (GroupUser) o;
            User u = guser.getUser();
            if (u == null) {
                Log.w(logTag, "some err happened,user is null");
                // If the member has no User, the row is returned before any image, text, tag or
                // listener is set on it.
                return convertView;
            }
            GlideImageManager.getInstance().displayUserAvatar(u,holder.avatarView);
            // The current user is found by comparing JIDs and gets the localized "me" label in
            // place of a display name.
            if (UserManager.getInstance().getUserMe().getJID().equals(u.getJID())) {
                //me
                holder.nicknameView.setText(StringUtils2.getStrByResId(StringIds.me));
            } else {
                // The group is passed along with the member so the helper can build the
                // group-specific display name.
                holder.nicknameView.setText(DisplayNameHelper.getUserDisplayNameWithGroupProhibit(guser, group));
            }
            // The member is stored under the ViewIds.url key so the click and long-click listeners
            // can tell who was tapped.
            holder.avatarView.setTag(ViewIds.url, guser);
            if (longClickListener != null) {
                holder.avatarView.setOnLongClickListener(longClickListener);
            }
            // The badge appears only if three things hold: the user has a role id, that role is
            // found, and identification is open for it. Every other path hides both badge views,
            // so a recycled row never keeps a badge from an earlier member.
            if (!TextUtils.isEmpty(u.getUser_role_id())) {
                Role r = RoleManager.getInstance().getRoleByIdFromDam(u.getUser_role_id());
                if (r != null) {
                    if (RoleManager.getInstance().isOpenIdentification(r)) {
                        GlideImageManager.getInstance().displayUserIdentification(r,holder.identificationIconView);
                        // A null or empty head shot name shows empty text, while the icon is still
                        // made visible.
                        holder.identificationTextView.setText(TextUtils.isEmpty(r.getHead_shot_name())?
                                "":
                                r.getHead_shot_name());
                        holder.identificationTextView.setVisibility(View.VISIBLE);
                        holder.identificationIconView.setVisibility(View.VISIBLE);
                    } else {
                        holder.identificationTextView.setVisibility(View.GONE);
                        holder.identificationIconView.setVisibility(View.GONE);
                    }
                } else {
                    holder.identificationTextView.setVisibility(View.GONE);
                    holder.identificationIconView.setVisibility(View.GONE);
                }
            }else {
                holder.identificationTextView.setVisibility(View.GONE);
                holder.identificationIconView.setVisibility(View.GONE);
            }
        } else if (o instanceof String) {
            String str = (String) o;
            // Only the exact string "invite_member" gets an image, a cleared name and a tag; any
            // other string just has its badge hidden.
            if ("invite_member".equals(str)) {
                GlideImageManager.getInstance().loadImageFromResource(holder.avatarView, DrawableRes2.invite_group_member);
                holder.nicknameView.setText(null);
                holder.avatarView.setTag(ViewIds.url, str);
                convertView.setTag(holder);
            }
            // String items never show a badge.
            holder.identificationTextView.setVisibility(View.GONE);
            holder.identificationIconView.setVisibility(View.GONE);
        }
        // The click listener is attached for both kinds of item, while the long-click listener is
        // attached only to member rows.
        if (clickListener != null) {
            holder.avatarView.setOnClickListener(clickListener);
        }
        return convertView;
    }

    public void refreshList(ArrayList<Object> list) {
        if (list == null) {
            elements = new ArrayList<>();
        }
        // A null argument ends up stored as null, which getCount reports as zero items.
        elements = list;
        notifyDataSetChanged();
    }

    private class ElementViewHolder {
        private ImageView avatarView;
        private TextView nicknameView;
        private ImageView identificationIconView;
        private TextView identificationTextView;
    }
}
