/*
 * Shows an approval workflow's operation records as a vertical timeline in a RecyclerView, one row
 * per record with avatar, display name, optional signature image, coloured status label, time and
 * reason. When the last record names a next operator, getItemCount adds one extra row and
 * onBindViewHolder builds a "processing" record for it from that name. The docApprovalAndSignature
 * flag changes only the label of accepted steps. Avatar clicks all go to one listener, which reads
 * the bound record from the view tag. The record list is shared by reference through refreshData,
 * which the constructor calls.
 */
package im.ui.view;

import ak.im.module.ApprovalDetailsBean;
import ak.im.module.User;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.DateUtils;
import ak.im.utils.LocalizedStringUtil;
import ak.view.CircleImageView;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class ApprovalStepAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty and is replaced by the caller's list in the constructor through refreshData;
     * from then on it is that list, held by reference.
     */
    private List<ApprovalDetailsBean.WorkflowBean.OpRecordBean> steps = new ArrayList<>();
    /**
     * Read on every bind in applyOperateStyle, so changing it shows only on rows bound afterwards.
     */
    private boolean docApprovalAndSignature = false;
    private LayoutInflater inflater;
    private View.OnClickListener commentCheckListener;
    private View.OnClickListener avatarClickListener;
    private Context context;


    /**
     * The steps list must be non-null, since refreshData stores it and getItemCount calls size on
     * it.
     */
    public ApprovalStepAdapter(Context context, List<ApprovalDetailsBean.WorkflowBean.OpRecordBean> steps,boolean docApprovalAndSignature) {

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.docApprovalAndSignature = docApprovalAndSignature;
        refreshData(steps);
    }

    public boolean isDocApprovalAndSignature() {
        return docApprovalAndSignature;
    }

    public void setDocApprovalAndSignature(boolean docApprovalAndSignature) {
        this.docApprovalAndSignature = docApprovalAndSignature;
    }

    @Override
    public int getItemCount() {
        // Example: three records whose last has next operator "bob" give 4 rows, and with an empty
        // next operator they give 3. An empty list gives 0, and the size check keeps get(size - 1)
        // from running on it.
        int count=0;
        if (steps.size()>0){
            count=steps.size();
            //最后一条记录有下一审批人时,多显示一个审批中的节点
            if (!TextUtils.isEmpty(steps.get(steps.size()-1).getNextoperator())){
                count++;
            }
        }

        return count;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        StepViewHolder vh = (StepViewHolder) holder;

        //头尾去线
        if (position == 0) {
            vh.lineTop.setVisibility(View.GONE);
        } else {
            vh.lineTop.setVisibility(View.VISIBLE);
        }

        // The last row, which is the extra processing row when there is one, hides its lower
        // connector so the timeline ends there.
        if (position == getItemCount() - 1) {
            vh.lineBottom.setVisibility(View.GONE);
        } else {
            vh.lineBottom.setVisibility(View.VISIBLE);
        }

        ApprovalDetailsBean.WorkflowBean.OpRecordBean entity;

        // Only the extra row reaches this branch, because real rows have positions 0 to size - 1.
        // Example: with 3 records, position 3 builds a record whose operator is
        // steps.get(2).getNextoperator(), with operate "processing" and empty time and reason.
        if (position == steps.size()) {
            entity = new ApprovalDetailsBean.WorkflowBean.OpRecordBean();
            entity.setOperator(steps.get(position - 1).getNextoperator());
            entity.setNextoperator("");
            entity.setOperate("processing");
            entity.setReason("");
            entity.setOperatetime("");
        } else {
            entity = steps.get(position);
        }
        GlideImageManager.getInstance().displayUserAvatar(entity.getOperator(), vh.avatar);
        // When no user is found, userName stays empty, so the row shows no name and the first
        // row's title is formatted with an empty string.
        User user = UserManager.getInstance().getUserInfoByName(entity.getOperator(),false,false);
        vh.avatar.setOnClickListener(avatarClickListener);
        // The tag gives the shared avatar listener the row's record; for the extra row it is the
        // built record, which is not in steps.
        vh.avatar.setTag(entity);

        String userName="";
        if (null != user) {
            userName = user.getNickName();
            //当前显示的用户是自己时显示为"我"
            if (TextUtils.equals(UserManager.getInstance().getUserMe().getName(),user.getName()))
                userName=LocalizedStringUtil.getString(context, StringIds.operate_me);
        }

        //第一个节点用标题格式显示发起人
        if (position == 0) {
            String title = LocalizedStringUtil.getString(context, StringIds.operate_title);
            // The localized title is a format string that takes the display name as its argument.
            title = String.format(title, userName);
            vh.operateName.setText(title);
        }else {//否则显示审批人的nickname

            vh.operateName.setText(userName);
        }

        String signaturePath = entity.getSignatureImgKey();
        // An empty key hides the signature view so that a reused row drops any earlier image.
        if (!TextUtils.isEmpty(signaturePath)) {
            vh.signature.setVisibility(View.VISIBLE);
            GlideImageManager.getInstance().displayImage(signaturePath, ColorRes2.image_loading, vh.signature);
        }else {
            vh.signature.setVisibility(View.GONE);
        }

        applyOperateStyle(entity.getOperate(), vh.operate);
        if (!TextUtils.isEmpty(entity.getOperatetime())) {
            // The time is stored as a numeric string; Long.parseLong throws NumberFormatException
            // if it is not one.
            vh.applyTime.setText(DateUtils.getMDHM(Long.parseLong(entity.getOperatetime())));
        }
        vh.reason.setText(entity.getReason());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(LayoutRes2.item_oprator_step, parent, false);
        return new StepViewHolder(view);
    }


    /**
     * Maps an operate code to a text colour and a localized label. Because a switch on a null
     * String throws NullPointerException, operate must be non-null. "forward" uses the same green
     * and agree label as a plain accept. "create" gives an empty gray label. Any unknown code
     * falls to default and looks like "processing".
     */
    private void applyOperateStyle(String operate, TextView tv) {

        String style = "";
        Context context = tv.getContext();

        switch (operate) {
            case "cancel"://撤回
                tv.setTextColor(ContextCompat.getColor(this.context, ColorRes2.gray_99));
                style = LocalizedStringUtil.getString(tv.getContext(), StringIds.opeate_undo);
                break;
            case "accept"://同意
                tv.setTextColor(ContextCompat.getColor(context, ColorRes2.green_68));
                style = docApprovalAndSignature ? LocalizedStringUtil.getString(tv.getContext(), StringIds.operate_had_sign) :LocalizedStringUtil.getString(tv.getContext(), StringIds.operate_agree);
                break;
            case "processing":
                tv.setTextColor(ContextCompat.getColor(context, ColorRes2.yellow_64));
                style = LocalizedStringUtil.getString(context, StringIds.under_approval);
                break;
            case "reject": //拒绝
                tv.setTextColor(ContextCompat.getColor(this.context, ColorRes2.red_f4));
                style = LocalizedStringUtil.getString(tv.getContext(), StringIds.operate_reject);
                break;
            case "forward": //转交
                tv.setTextColor(ContextCompat.getColor(context, ColorRes2.green_68));
                style = LocalizedStringUtil.getString(tv.getContext(), StringIds.operate_agree);
                break;
            case "create":
                tv.setTextColor(ContextCompat.getColor(this.context, ColorRes2.gray_99));
                style = "";
                break;
            default:
                tv.setTextColor(ContextCompat.getColor(context, ColorRes2.yellow_64));
                style = LocalizedStringUtil.getString(context, StringIds.under_approval);
        }

        tv.setText(style);
    }

    /**
     * Looks up the row's child views once when a row is inflated, so binding only sets their
     * content.
     */
    public static class StepViewHolder extends RecyclerView.ViewHolder {
        View root;
        CircleImageView avatar;
        TextView operateName;
        ImageView signature;
        TextView operate;
        TextView applyTime;
        TextView reason;
        View lineTop;
        View lineBottom;

        StepViewHolder(View view) {
            super(view);
            this.root = view;

            avatar = (CircleImageView) view.findViewById(ViewIds.img_apply_avatar);
            signature = (ImageView) view.findViewById(ViewIds.ivSignature);
            operate = (TextView) view.findViewById(ViewIds.tv_operate);
            operateName = (TextView) view.findViewById(ViewIds.tv_operate_name);
            applyTime = (TextView) view.findViewById(ViewIds.tv_apply_time);
            reason = (TextView) view.findViewById(ViewIds.tv_reason);
            lineTop = view.findViewById(ViewIds.line_top);
            lineBottom = view.findViewById(ViewIds.line_bottom);


            lineTop.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            lineBottom.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Does not notify the RecyclerView, so a caller passing new data must call a notify method
     * itself.
     */
    public void refreshData(List<ApprovalDetailsBean.WorkflowBean.OpRecordBean> steps) {

        // Passing the list the adapter already holds skips the clear, which would otherwise empty
        // the data just handed in.
        if (this.steps != steps) {
            this.steps.clear();
        }
        // An old list other than the new one is cleared before the reference is replaced. The new
        // list is kept by reference and must be non-null, because getItemCount calls size on it.
        this.steps = steps;

    }

    public void initCommentCheckListener(View.OnClickListener listener) {
        this.commentCheckListener = listener;
    }

    /**
     * One listener is shared by every row's avatar; it tells rows apart by the record in the
     * view's tag.
     */
    public void setAvatarOnClickListenter(View.OnClickListener listener){
        this.avatarClickListener = listener;
    }

}
