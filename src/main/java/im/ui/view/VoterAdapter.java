/*
 * Shows group voters in a RecyclerView, binding the last item of the list differently from the
 * rest. That last item has its avatar hidden and its nickname shown as text, while every earlier
 * item shows only an avatar. Avatar rows are tagged with their GroupUser.
 */
package im.ui.view;

import ak.im.module.GroupUser;
import ak.im.sdk.manager.GlideImageManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ViewIds;

import java.util.List;

public class VoterAdapter extends RecyclerView.Adapter<VoterAdapter.VoterViewHolder> {
    private Context context;
    private List<GroupUser> users;
    private LayoutInflater inflater;
    private String logTag="VoterAdapter";

    public VoterAdapter(Context ctx, List<GroupUser> users) {
        context = ctx;
        this.users = users;
        inflater = LayoutInflater.from(ctx);
    }


    @Override
    public int getItemCount() {
        return users==null?0:users.size();
    }


    @Override
    public void onBindViewHolder(VoterViewHolder holder, int position) {
        GroupUser user =users.get(position);
        int size = users.size();
        // Only the last position takes the text branch. With five users, positions 0 to 3 show
        // avatars and position 4 shows text, and a one-item list shows just the text row. Both
        // branches set both visibilities because holders are reused across positions.
        if(position==size-1){
            holder.avatarView.setVisibility(View.GONE);
            holder.votedView.setVisibility(View.VISIBLE);
            holder.votedView.setText(user.getmNickname());
        }else{
            holder.avatarView.setVisibility(View.VISIBLE);
            holder.votedView.setVisibility(View.GONE);
            // Signed-out users and users no longer in the group get the generic avatar resource
            // instead of a load by name.
            boolean isDefaultAvatar = user.isSignOut()||!user.isInGroup();
            if (isDefaultAvatar) GlideImageManager.getInstance().displayResourceImage(holder.avatarView, DrawableRes2.ic_user_avatar);
            else GlideImageManager.getInstance().displayUserAvatar(user.getName(),holder.avatarView);
            // The tag is set only on avatar rows, so click handling can read the user back from
            // it.
            holder.itemView.setTag(user);
        }
    }

    @Override
    public VoterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VoterViewHolder(inflater.inflate(LayoutRes2.voter_item,null));
    }

    public static class VoterViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView votedView;
        View itemView;
        public VoterViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(ViewIds.iv_avatar);
            votedView=itemView.findViewById(ViewIds.tv_had_voted);
            this.itemView= itemView;
        }
    }
}
