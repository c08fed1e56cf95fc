/*
 * Shows a group's votes from a list the adapter copies into its own, so later changes to the
 * caller's list do not reach it. refreshData replaces the whole list and redraws everything, while
 * deleteOneItem removes one row and notifies just that position. Each bound row looks up the
 * originator's display name, loads the avatar and marks the status image selected while the vote
 * runs. A tap opens VoteInfoActivity with the vote id and group name.
 */
package app.ui.adapter;

import ak.im.module.Group;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.VoteInfoActivity;
import ak.im.module.User;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;

import app.res.LayoutRes2;
import app.res.ViewIds;

/**
 * A group's votes: each row shows who launched the vote, its subject and whether it still runs; a
 * tap opens the vote's details.
 */
public class GroupVoteAdapter extends RecyclerView.Adapter<GroupVoteAdapter.VoteHolder> {
    private final Activity activity;
    private final Group group;
    /**
     * The adapter's own copy, never null; a null list from a caller leaves it empty.
     */
    private final List<Akeychat.MucVoteInfo> votes = new ArrayList<>();

    public GroupVoteAdapter(Activity activity, Group group, List<Akeychat.MucVoteInfo> votes) {
        this.activity = activity;
        this.group = group;
        if (votes != null) this.votes.addAll(votes);
    }

    public void refreshData(List<Akeychat.MucVoteInfo> list) {
        votes.clear();
        if (list != null) votes.addAll(list);
        notifyDataSetChanged();
    }

    /** Removes the vote with this id (a deleted vote). */
    public void deleteOneItem(long voteId) {
        // Linear search by id. Only the first match is removed, and nothing happens when no vote
        // has that id.
        for (int i = 0; i < votes.size(); i++) {
            if (votes.get(i).getMucVoteId() == voteId) {
                votes.remove(i);
                // Removing before notifying keeps the list and the adapter's positions in step; i
                // is the index just removed.
                notifyItemRemoved(i);
                return;
            }
        }
    }

    @NonNull
    @Override
    public VoteHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VoteHolder(LayoutInflater.from(activity).inflate(LayoutRes2.group_vote_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VoteHolder holder, int position) {
        Akeychat.MucVoteInfo vote = votes.get(position);
        User launcher = UserManager.getInstance().getUserInfoByName(vote.getOriginator());
        // Falls back to the raw originator name when the user is not known locally.
        holder.launcherText.setText(launcher != null ? launcher.getDisplayName() : vote.getOriginator());
        GlideImageManager.getInstance().displayUserAvatar(vote.getOriginator(), holder.launcherImage);
        holder.subjectText.setText(vote.getSubject());
        // The selected state drives the image; any status other than Running shows unselected.
        holder.statusImage.setSelected(vote.getStatus() == Akeychat.TaskStatus.Running);
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(activity, VoteInfoActivity.class);
            // The vote is captured from this bind. The extras "vote_id" and "aim_group" carry its
            // id and the group's simple name.
            intent.putExtra("vote_id", vote.getMucVoteId());
            intent.putExtra("aim_group", group.getSimpleName());
            activity.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return votes.size();
    }

    static class VoteHolder extends RecyclerView.ViewHolder {
        final ImageView launcherImage;
        final TextView launcherText;
        final TextView subjectText;
        final ImageView statusImage;

        VoteHolder(View itemView) {
            super(itemView);
            launcherImage = itemView.findViewById(ViewIds.iv_vote_launcher);
            launcherText = itemView.findViewById(ViewIds.tv_vote_launcher);
            subjectText = itemView.findViewById(ViewIds.tv_vote_subject);
            statusImage = itemView.findViewById(ViewIds.iv_vote_running_status);
        }
    }
}
