/*
 * Lists public groups, one row per Group. Each row shows the avatar, nickname, the owner's display
 * name, the member count, a security icon, an id line, and a marker when the signed-in user is
 * already a member. Rows are recycled through a GroupViewHolder kept in the view's plain tag,
 * while the Group itself is stored under a keyed tag. currentView, holder and group are fields
 * that each getView call overwrites, so they only hold the row currently being bound.
 */
package im.ui.view;

import ak.im.module.Group;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.utils.LocalizedStringUtil;
import ak.im.doc.CommonStrings;
import app.user.DisplayNameHelper;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.List;

public class PublicGroupAdapter extends BaseAdapter {
    /**
     * The hashCode of this string is used as the id of the keyed tag under which each row stores
     * its Group.
     */
    public static String VIEW_TAG_KEY = "view_tag_key";
    View currentView = null;
    GroupViewHolder holder = null;
    private LayoutInflater inflater;
    private List<Group> groups;
    private Group group;
    private Context context;

    public PublicGroupAdapter(Context c, List<Group> groups) {
        this.groups = groups;
        this.inflater = LayoutInflater.from(c);
        context = c;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Group getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        group = getItem(position);
        if (convertView == null) {
            // A fresh row looks up its child views once and caches them in a holder, while a
            // recycled row takes its holder from the tag.
            currentView = inflater.inflate(LayoutRes2.item_public_group_, null);
            holder = new GroupViewHolder();
            holder.avatar = (ImageView) currentView.findViewById(ViewIds.public_group_avatar);
            holder.nicknameText = (TextView) currentView.findViewById(ViewIds.public_group_nickname_txt);
            holder.memberText = (TextView) currentView.findViewById(ViewIds.public_group_ismember_txt);
            holder.ownerText = (TextView) currentView.findViewById(ViewIds.public_group_owner_name);
            holder.totalText = (TextView) currentView.findViewById(ViewIds.public_group_total_num);
            holder.securityIcon = (ImageView) currentView.findViewById(ViewIds.public_group_security_img);
            holder.asimIdText = (TextView) currentView.findViewById(ViewIds.public_group_asimid);
            holder.asimIdLayout = currentView.findViewById(ViewIds.asim_id_layout);
            currentView.setTag(holder);
        } else {
            currentView = convertView;
            holder = (GroupViewHolder) convertView.getTag();
        }
        GlideImageManager.getInstance().displayGroupAvatar(group,holder.avatar);
        // Membership is checked by looking up the configured username against the group's name.
        if (GroupManager.getInstance().isMemberInGroupByName(AppConfigManager.getInstance().getUsername(), group.getName())) {
            holder.memberText.setVisibility(View.VISIBLE);
            holder.memberText.setText(LocalizedStringUtil.getString(context, StringIds.public_group_ismember));
        } else {
            // For non-members the marker is hidden and its text emptied, so a recycled row does
            // not carry a marker over from another group.
            holder.memberText.setVisibility(View.GONE);
            holder.memberText.setText(CommonStrings.getEmptyString());
        }

        if (group.getNickName() != null) {
            String nickname = group.getNickName();
            holder.nicknameText.setText(nickname);
        }
        User owner = group.getmOwner();
        if (owner != null) {
            holder.ownerText.setText(DisplayNameHelper.getUserDisplayNameWithOrg(owner));
        }
        // The member count is formatted into a localized bracketed string.
        holder.totalText.setText(LocalizedStringUtil.getString(context, StringIds.left_bracket_x_people_right_bracket, group.getMemberCount()));
        if (group.isSecurity()) {
            holder.securityIcon.setVisibility(View.VISIBLE);
            holder.securityIcon.setImageResource(DrawableRes2.skey_gray);
        } else {
            // INVISIBLE keeps the icon's space, unlike GONE, so the row layout does not shift
            // between secure and other groups.
            holder.securityIcon.setVisibility(View.INVISIBLE);
        }
        //添加显示群组的asim组号
        if (!TextUtils.isEmpty(group.getAkeyId())) {
            holder.asimIdLayout.setVisibility(View.VISIBLE);
            holder.asimIdText.setText(group.getAkeyId());
        } else {
            // A null or empty id clears the text and hides the whole layout that holds it.
            holder.asimIdText.setText(CommonStrings.getEmptyString());
            holder.asimIdLayout.setVisibility(View.GONE);
        }

        // The Group is tagged under the key so click handlers can read it back from the row, while
        // the holder stays in the plain tag.
        currentView.setTag(VIEW_TAG_KEY.hashCode(), group);
        return currentView;
    }

    class GroupViewHolder {
        ImageView avatar;
        TextView nicknameText;
        TextView memberText;
        TextView ownerText;
        TextView totalText;
        ImageView securityIcon;
        TextView asimIdText;
        View asimIdLayout;
    }

}
