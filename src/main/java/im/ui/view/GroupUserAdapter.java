/*
 * Lists a group's users followed by feedback entries in one RecyclerView. Positions below
 * users.size() are user rows (view type 1); the rest are feedback rows (type 2), indexed from the
 * end of the user list. The first feedback row also shows a hint header. Clicking a user row hands
 * its GroupUser to the listener through the view tag.
 */
package im.ui.view;

import ak.im.module.GroupUser;
import ak.im.modules.display_name.OrgDepartmentManger;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.utils.ValueConverter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.square.android.expandabletextview.ExpandableTextView;

import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ViewIds;
import app.user.DisplayNameHelper;

import java.util.ArrayList;
import java.util.List;

public class GroupUserAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private List<GroupUser> users;
    private List<FeedbackItem> feedbackItems;
    private View.OnClickListener clickListener;

    /**
     * 构造方法，传入数据
     *
     * @param users   数据集合
     */
    public GroupUserAdapter(Context context, ArrayList<GroupUser> users, ArrayList<FeedbackItem> feedbackItems) {
        this.users = users;
        this.feedbackItems = feedbackItems;

        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getItemCount() {
        // Feedback items are counted only when users is non-null. With null users the count is 0,
        // so getItemViewType is never asked to read a null list.
        int size = 0;
        if (users != null) {
            size += users.size();
            if (feedbackItems != null) size += feedbackItems.size();
        }
        return size;
    }


    @Override
    public int getItemViewType(int position) {
        // Example: 3 users and 2 feedback items give 5 rows; positions 0 to 2 are type 1 and
        // positions 3 and 4 are type 2.
        if (position < users.size()) return 1;
        else return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        int position = i;
        int type = getItemViewType(position);
        if (type == 1) {
            UserViewHolder holder = (UserViewHolder)viewHolder;
            GroupUser u = users.get(i);
            String name = DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(u);
            holder.nickText.setText(name);
            holder.orgText.setText(OrgDepartmentManger.getGroupUserSimpleOrgName(u));
            // Users no longer in the group get the default avatar drawable instead of their loaded
            // avatar.
            if (!u.isInGroup()) {
                GlideImageManager.getInstance().displayResourceImage(holder.avatar, DrawableRes2.ic_user_avatar);
            } else {
                GlideImageManager.getInstance().displayUserAvatar(u.getName(), holder.avatar);
            }
            // The shared click listener receives the row view and reads the GroupUser from its
            // tag.
            holder.itemView.setTag(u);
            holder.itemView.setOnClickListener(clickListener);
        } else {
            FeedbackViewHolder holder = (FeedbackViewHolder)viewHolder;
            // Only the first feedback row shows the hint, at 48dp. The other rows set height 0
            // explicitly, because a recycled holder may still carry the 48dp height.
            if (position == users.size()) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.hintView.getLayoutParams();
                params.height = ValueConverter.dip2px(48.0F);
                holder.hintView.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.hintView.getLayoutParams();
                params.height = 0;
                holder.hintView.setLayoutParams(params);
            }
            // In the example above, position 4 maps to feedbackItems index 1.
            FeedbackItem item = feedbackItems.get(position - users.size());
            holder.feedbackText.setText(item.label + " : " + item.value);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 1) {
            // only for user info view
            return new UserViewHolder(inflater.inflate(LayoutRes2.simple_user_item, null));
        } else {
            return new FeedbackViewHolder(inflater.inflate(LayoutRes2.vote_op_detail_feedback_item, null));
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public static class FeedbackViewHolder extends RecyclerView.ViewHolder {
        ExpandableTextView feedbackText;
        View hintView;
        View itemView;
        public FeedbackViewHolder(View itemView) {
            super(itemView);
            this.feedbackText = (ExpandableTextView)itemView.findViewById(ViewIds.tv_feedback);
            this.hintView = itemView.findViewById(ViewIds.tv_hint);
            this.itemView = itemView;
        }
    }

    /**
     * One label and value pair, shown as "label : value"; id is not read by this adapter.
     */
    public static class FeedbackItem {
        public String id;
        public String label;
        public String value;
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {
        TextView nickText;
        TextView orgText;
        ImageView avatar;
        View itemView;
        public UserViewHolder(View itemView) {
            super(itemView);
            nickText = (TextView)itemView.findViewById(ViewIds.tv_nick);
            orgText = (TextView)itemView.findViewById(ViewIds.tv_org);
            avatar = (ImageView)itemView.findViewById(ViewIds.iv_avatar);
            this.itemView = itemView;
        }
    }
}
