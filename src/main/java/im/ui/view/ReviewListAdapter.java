/*
 * Shows a group's review tasks in a RecyclerView. Each row has the originator's avatar and display
 * name, the subject, an open or closed label, a result total and a check button. The adapter
 * copies the passed list, so deleteOneItem removes rows only from its own copy and notifies each
 * removal. Binding stores each row's review on its check button and attaches one shared click
 * listener, which reads that tag to open ReviewInfoActivity for the review and the adapter's
 * group.
 */
package im.ui.view;

import ak.im.module.Group;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.ReviewInfoActivity;
import ak.im.utils.ResourceUtils;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat.MucReviewInfo;
import com.asim.protobuf.Akeychat.MucReviewResult;
import com.asim.protobuf.Akeychat.TaskStatus;

import app.res.ColorRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import app.user.DisplayNameHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReviewListAdapter extends RecyclerView.Adapter<ReviewListAdapter.ReviewViewHolder> {
    /**
     * Filled by copying in the constructor, so later changes to the caller's list are not seen.
     */
    private List<MucReviewInfo> reviews = new ArrayList<>();
    private Context context;
    private Group group;
    private View.OnClickListener clickListener = v -> onReviewClick(v);


    public ReviewListAdapter(List<MucReviewInfo> list, Context context, Group group) {
        this.reviews.addAll(list);
        this.context = context;
        this.group = group;
    }

    /**
     * Dispatches on view id; only the check button is handled, and only when its tag holds a
     * MucReviewInfo set during binding.
     */
    private void onReviewClick(View v) {
        Object obj = v.getTag();
        switch(v.getId()) {
            case ViewIds.tv_check_review_status:
                if(obj instanceof MucReviewInfo) {
                    MucReviewInfo info = (MucReviewInfo)obj;

                    Intent i = new Intent(context,ReviewInfoActivity.class);
                    // CLEAR_TOP closes any activities above an existing ReviewInfoActivity in the
                    // task instead of stacking further screens on top.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("review_id", info.getMucReviewId());
                    i.putExtra("come_from", "come_from_review_list");
                    // Passes the adapter's group by its simple name.
                    i.putExtra("aim_group", group.getSimpleName());
                    context.startActivity(i);
                }
                break;
        }
    }

    public void deleteOneItem(long reviewId) {
        Iterator<MucReviewInfo> it = reviews.iterator();
        while(it.hasNext()) {
            MucReviewInfo info = it.next();
            // The index is looked up before removal so notifyItemRemoved gets the row's current
            // position. The loop keeps going, so every item with this id is removed and each is
            // notified at its own position.
            if(reviewId == info.getMucReviewId()) {
                int position = reviews.indexOf(info);
                it.remove();
                notifyItemRemoved(position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return reviews == null?0:reviews.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ReviewViewHolder holder, int position) {
        MucReviewInfo info = reviews.get(position);
        User user ;
        boolean isSelf = false;
        // The originator is compared with the logged-in username to pick the local user object,
        // and isSelf later decides whether a total is shown.
        if(AppConfigManager.getInstance().getUsername().equals(info.getOriginator())) {
            user = UserManager.getInstance().getUserMe();
            isSelf = true;
        } else {
            user = UserManager.getInstance().getUserInfoByName(info.getOriginator());
        }

        holder.subjectView.setText(info.getSubject());

        // Any status other than Closed is shown as running.
        if(info.getStatus() == TaskStatus.Closed) {
            //closed
            holder.runningStatusView.setText(ResourceUtils.getString(context, StringIds.lng_vote_review_status_closed));
            holder.runningStatusView.setBackgroundColor(context.getResources().getColor(ColorRes2.gray_d8));
        } else {
            //running
            holder.runningStatusView.setText(ResourceUtils.getString(context, StringIds.lng_vote_review_status_running));
            holder.runningStatusView.setBackgroundColor(context.getResources().getColor(ColorRes2.red));
        }

        MucReviewResult result = info.getResult();
        // Three cases: no result, a result without the current user's verdict, and a result with
        // it. Only in the last case is the total shown to everyone; otherwise only the originator
        // sees it, with 0 when there is no result.
        if(result == null) {
            holder.checkStatusView.setText(ResourceUtils.getString(context, StringIds.review_right_now));
            if(isSelf) {
                holder.totalView.setText(String.format(ResourceUtils.getString(context, StringIds.review_total_x), 0));
                holder.totalView.setVisibility(View.VISIBLE);
            } else {
                holder.totalView.setVisibility(View.GONE);
            }

            holder.checkStatusView.setText(ResourceUtils.getString(context, StringIds.review_right_now));
        } else if(!result.hasMyReviewResult()) {
            if(isSelf) {
                holder.totalView.setText(String.format(ResourceUtils.getString(context, StringIds.review_total_x), result.getTotalCount()));
                holder.totalView.setVisibility(View.VISIBLE);
            } else {
                holder.totalView.setVisibility(View.GONE);
            }

            holder.checkStatusView.setText(ResourceUtils.getString(context, StringIds.review_right_now));
        } else {
            //current user has already posted a result
            holder.totalView.setText(String.format(ResourceUtils.getString(context, StringIds.review_total_x), result.getTotalCount()));
            holder.totalView.setVisibility(View.VISIBLE);
            holder.checkStatusView.setText(ResourceUtils.getString(context, StringIds.had_post_check_result));
        }

        // The tag links the button to this row's review for onReviewClick; setting it on every
        // bind keeps a recycled holder from opening a stale review.
        holder.checkStatusView.setTag(info);
        holder.checkStatusView.setOnClickListener(clickListener);
        holder.nicknameView.setText(DisplayNameHelper.getUserDisplayNameWithOrg(user));
        GlideImageManager.getInstance().displayUserAvatar(user.getName(), holder.avatarView);
    }

    @NonNull
    @Override
    public ReviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout root's own layout params are not applied.
        View v = inflater.inflate(LayoutRes2.group_review_item, null);
        return new ReviewViewHolder(v);
    }


    /**
     * Looks up the row's child views once per holder, so binding only sets their contents.
     */
    public static class ReviewViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nicknameView;
        private TextView subjectView;
        private TextView runningStatusView;
        private TextView totalView;
        private TextView checkStatusView;

        public ReviewViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(ViewIds.iv_avatar);
            nicknameView = itemView.findViewById(ViewIds.tv_nickname);
            runningStatusView = itemView.findViewById(ViewIds.tv_review_running_status);
            subjectView = itemView.findViewById(ViewIds.tv_review_subject);
            totalView = itemView.findViewById(ViewIds.tv_review_total);
            checkStatusView = itemView.findViewById(ViewIds.tv_check_review_status);
        }
    }
}
