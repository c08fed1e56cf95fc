/*
 * Lists the members of a box talk in a ListView, each row with an avatar, a nickname, and a label
 * that appears only on the member whose username equals the box master name from AppConfigManager.
 * Rows are recycled through a MemberViewHolder stored in the row view's tag. The member list is
 * held by reference and must not be null, because getCount reads its size directly.
 */
package im.ui.view;

import ak.im.module.BoxTalkMember;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.utils.LocalizedStringUtil;

import android.content.Context;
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

public class BoxTalkMemberAdapter extends BaseAdapter {
    private List<BoxTalkMember> members;
    private Context context;

    public BoxTalkMemberAdapter(List<BoxTalkMember> members, Context context) {
        this.members = members;
        this.context = context;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BoxTalkMember member = members.get(position);
        MemberViewHolder holder = null;
        if (convertView == null){
            // A new row is inflated with no parent, and its holder is created once and then reused
            // through the tag.
            convertView = LayoutInflater.from(context)
                    .inflate(LayoutRes2.boxtalk_member_list_layout,null);
            holder = new MemberViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (MemberViewHolder) convertView.getTag();
        }
        // The master name is read again for every row, and equals is called on it, so it must be
        // non-null.
        String boxName = AppConfigManager.getInstance().getBoxMasterName();
        String masterName = member.getUsername();
        if (boxName.equals(masterName)){
            holder.masterView.setText(LocalizedStringUtil.getString(context,StringIds.boxtalk_manage_9));
        }else {
            // The label is cleared for other members because a recycled row may still show the
            // label from the master's row.
            holder.masterView.setText("");
        }
        holder.nameView.setText(member.getNickname());
        // The thumbnail URL is loaded with the default male drawable as its placeholder.
        GlideImageManager.getInstance().displayImage(member.getPhoto_thumb_url(), DrawableRes2.ic_default_male,holder.headView);
        return convertView;
    }

    final class MemberViewHolder{
        ImageView headView;
        TextView nameView;
        TextView masterView;
        public MemberViewHolder(View view){
            headView = view.findViewById(ViewIds.head);
            nameView = view.findViewById(ViewIds.name);
            masterView = view.findViewById(ViewIds.master);
        }
    }
}
