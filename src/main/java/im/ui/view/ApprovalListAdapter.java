/*
 * Shows a paged list of approval workflows as cards. Each card has the author's avatar, a title
 * built from the author's nickname and the workflow name, an update time, a coloured status and a
 * nested list of field details. After refreshData or addData, a non-empty backing list ends with
 * one placeholder footer bean. getItemViewType treats the last position as the footer (type 2) and
 * every other position as a card (type 1). addData appends a page and moves the footer to the new
 * end, and notifyLoadStatusChanged rebinds the last row to update the footer text. A tap on a card
 * or on one of its detail rows fires the listener given to setClickListener, with the card's bean
 * as the view tag.
 */
package im.ui.view;

import ak.im.module.ApprovalListBean;
import ak.im.module.BaseWorkflow;
import ak.im.module.User;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.WorkflowManager;
import ak.im.utils.DateUtils;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.view.CircleImageView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.internal.LinkedTreeMap;

import app.res.ColorRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.List;

public class ApprovalListAdapter extends RecyclerView.Adapter {
    private List<ApprovalListBean.WorkflowlistBean> items;//审批列表数据源

    private LayoutInflater inflater;

    private Context context;

    private String currentUserId;

    private View.OnClickListener clickListener;//监听卡槽点击事件

    /**
     * 加载更多时加在列表末尾的footer标志物
     */
    private ApprovalListBean.WorkflowlistBean footerBean;
    /**
     * A value of -1 shows an empty footer, 1 shows the loading text and 2 shows the load-complete
     * text; any other value leaves the footer text as it was last bound.
     */
    private int loadStatus = -1;//加载更多的状态

    public ApprovalListAdapter(Context context, String currentUserId, List<ApprovalListBean.WorkflowlistBean> datas) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.currentUserId = currentUserId;
        refreshData(datas);
    }

    /**
     * 在数据结尾添加一个footer
     */
    private void addFooter() {
        // One footer bean is created lazily and reused, so each call appends the same instance.
        if (footerBean == null) {
            footerBean = new ApprovalListBean.WorkflowlistBean();
        }
        // An empty list gets no footer, so getItemCount stays 0 and no footer row appears.
        if (items.size() == 0) {
            Log.w("ApprovalListAdapter", "empty do not add footer");
            return;
        }
        //检查最后一条是否为空数据，如果是就不再添加
        if (items.get(items.size() - 1) == null) {
            Log.w("ApprovalListAdapter", "had bottom do not add repeat");
            return;
        }
        items.add(footerBean);
    }

    public static class ApprovalViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;//发起审批的用户头像
        TextView titleText;//发起审批的标题用户xx发起了xx审批
        TextView statusText;//审批状态
        TextView timeText;//发起审批的时间
        RecyclerView detailsList;//审批详情列表
        View rootView;//根视图

        ApprovalViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.avatar = (CircleImageView) rootView.findViewById(ViewIds.img_apply_avatar);
            this.titleText = (TextView) rootView.findViewById(ViewIds.tv_operate);
            this.timeText = (TextView) rootView.findViewById(ViewIds.tv_apply_time);
            this.detailsList = (RecyclerView) rootView.findViewById(ViewIds.rvApprovalDetails);
            this.statusText = (TextView) rootView.findViewById(ViewIds.tv_approval_status);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView footerText;

        FooterViewHolder(View convertView) {
            super(convertView);
            footerText = (TextView) convertView.findViewById(ViewIds.tv_footer);
        }
    }

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is recognised only by its position: whatever entry is last is bound as a
        // footer.
        if (position == getItemCount() - 1) {
            return 2;
        } else {
            return 1;
        }
    }

    public void notifyLoadStatusChanged(int loadStatus) {
        this.loadStatus = loadStatus;
        // Only the last row is rebound, and it is the footer as long as one was appended.
        notifyItemChanged(getItemCount() - 1);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (1 == type) {
            ApprovalViewHolder viewHolder = (ApprovalViewHolder) holder;
            ApprovalListBean.WorkflowlistBean bean = items.get(position);
            GlideImageManager.getInstance().displayUserAvatar(bean.getAuthor(), viewHolder.avatar);
            BaseWorkflow workflow = WorkflowManager.Companion.getInstance().getBaseWorkflowById(bean.getWorkflowdefineid());//根据id找出工作流类型
            String workflowName = workflow != null ? workflow.getName() : "";
            User user = UserManager.getInstance().getUserInfoByName(bean.getAuthor(), false, false);//根据名字找出用户
            String userName = user != null ? user.getNickName() : "";//取出用户的名字
            String titleStr = String.format(LocalizedStringUtil.getString(context, StringIds.workflow_list_title), userName, workflowName);
            viewHolder.titleText.setText(titleStr);
            viewHolder.timeText.setText(DateUtils.getDisplayTime(context, bean.getUpdateTime()));//将时间转换为易读的格式
            bindStatus(bean.getStatus(), viewHolder.statusText);
            // A new layout manager and a new details adapter are made on every bind, so a recycled
            // card does not keep the previous approval's rows.
            viewHolder.detailsList.setLayoutManager(new LinearLayoutManager(context));
            String workflowId = items.get(position).getWorkflowdefineid();//获取工作流的id
            // getData is cast to Gson's LinkedTreeMap, and the details adapter reads field values
            // from it by field id.
            LinkedTreeMap linkedTreeMap = (LinkedTreeMap) items.get(position).getData();//获取工作流详情
            ApprovalDetailsAdapter approvalDetailsAdapter = new ApprovalDetailsAdapter(
                    context, linkedTreeMap, workflowId);

            viewHolder.detailsList.setAdapter(approvalDetailsAdapter);

            approvalDetailsAdapter.notifyDataSetChanged();

            // Taps on detail rows are forwarded to the card's root view, so they reach the same
            // clickListener as a tap on the card itself.
            approvalDetailsAdapter.setClickListener(view -> {
                performHolderClick(viewHolder, view);
            });

            // The bean is stored in the root view's tag so the shared clickListener can tell which
            // approval was tapped.
            viewHolder.rootView.setTag(bean);
            viewHolder.rootView.setOnClickListener(clickListener);
        } else {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            if (loadStatus == -1) {
                footerViewHolder.footerText.setText("");
            } else if (1 == loadStatus) {
                footerViewHolder.footerText.setText(LocalizedStringUtil.getString(context, StringIds.loading));
            } else if (2 == loadStatus) {
                footerViewHolder.footerText.setText(LocalizedStringUtil.getString(context, StringIds.load_complete));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 1 inflates a card, and any other value, which in practice is the footer's 2,
        // inflates the footer layout.
        if (1 == viewType) {
            View view = inflater.inflate(LayoutRes2.item_oa_approval, parent, false);
            return new ApprovalViewHolder(view);
        } else {
            View view = inflater.inflate(LayoutRes2.recycler_view_footer, null);
            return new FooterViewHolder(view);
        }
    }

    /**
     * 点击详情条目时直接调用卡槽的点击事件
     */
    private static void performHolderClick(ApprovalViewHolder vh, View eventView) {
        // performClick runs the root's OnClickListener with the root as its view, so the listener
        // sees the card's bean tag rather than the detail row.
        vh.rootView.performClick();
    }

    /**
     * 通过状态获取相应的状态文字 比如审批中，已撤回等文字
     */
    private void bindStatus(String status, TextView statusTxt) {
        String showStatus;
        Context context = statusTxt.getContext();
        // status must be non-null, because a switch on a null String throws NullPointerException.
        // Each known value sets both a colour and a localized label; an unknown status is shown as
        // the raw string and no colour is set.
        switch (status) {
            case "processing":
                //审批中
                statusTxt.setTextColor(ContextCompat.getColor(context, ColorRes2.yellow_64));
                if ("processing".equals(currentUserId)) {
                    showStatus = LocalizedStringUtil.getString(context, StringIds.workflow_list_wait_my_approval);
                } else {
                    showStatus = LocalizedStringUtil.getString(context, StringIds.workflow_list_wait_for_approval);
                }
                break;
            case "rejected":
                //驳回
                statusTxt.setTextColor(ContextCompat.getColor(this.context, ColorRes2.red_f4));
                showStatus = LocalizedStringUtil.getString(statusTxt.getContext(), StringIds.workflow_list_reject);
                break;
            case "canceled":
                //撤回
                statusTxt.setTextColor(ContextCompat.getColor(this.context, ColorRes2.gray_99));
                showStatus = LocalizedStringUtil.getString(statusTxt.getContext(), StringIds.workflow_list_withdraw);
                break;
            case "accepted":
                //通过
                statusTxt.setTextColor(ContextCompat.getColor(context, ColorRes2.green_68));
                showStatus = LocalizedStringUtil.getString(statusTxt.getContext(), StringIds.workflow_list_accepted);
                break;
            default:
                showStatus = status;
                break;
        }
        statusTxt.setText(showStatus);
    }

    /**
     * 设置卡片根视图点击事件
     */
    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * 替换全部数据并添加footer
     */
    public void refreshData(List<ApprovalListBean.WorkflowlistBean> data) {
        // The first non-null list passed in becomes the backing list itself, so the footer is
        // appended to the caller's list, and later calls copy into that same list. A null argument
        // is logged and changes nothing.
        if (data == null) {
            Log.w("ApprovalListAdapter", "ApprovalList is null cancel update");
            return;
        } else if (items == null) {
            items = data;
        } else {
            items.clear();
            items.addAll(data);
        }
        addFooter();
        notifyDataSetChanged();
    }

    /**
     * Appends a page after the current items; for example, 5 items plus the footer make 6, so
     * index is 5, the footer is removed, 3 new beans give 8, the footer is re-added for 9, and
     * rows 5 to 8 are reported as inserted.
     */
    public void addData(List<ApprovalListBean.WorkflowlistBean> data) {
        if (data == null) {
            Log.w("ApprovalListAdapter", "ApprovalList is null cancel update");
        } else if (items == null) {
            items = data;
            addFooter();
            notifyDataSetChanged();
        } else {
            // This assumes the last entry is the footer that addFooter placed; the removal and the
            // notifications below all work from that position.
            int index = getItemCount() - 1;//要自己处理footer的位置
            items.remove(index);
            items.addAll(data);
            notifyItemRemoved(index);
            notifyItemChanged(index - 1);
            addFooter();
            notifyItemRangeInserted(index, items.size() - index);
        }
    }

    public void deleteItemById(String id) {
        for (int i = 0; i < items.size(); i++) {
            // TextUtils.equals treats two nulls as equal, and each removal is reported at the
            // index the bean had when it was removed.
            if (TextUtils.equals(items.get(i).getWorkflowid(), id)) {
                items.remove(i);
                notifyItemRemoved(i);
            }
        }
    }
}
