/*
 * Displays approval notification messages as RecyclerView rows. Each row binds one ChatMessage's
 * approval notice info to a cached holder: author avatar, a title built from the author's nickname
 * and the workflow definition name, time, type icon, either agree/reject buttons or a status line,
 * and a nested details list. Listeners are stored through setters and attached on each bind, and
 * tags on the root and buttons let those listeners find the clicked item. The list is replaced by
 * refreshData, appended by addData, and trimmed by workflow id or sequence number. Binding a
 * received unread message marks it read and posts a MessageRef on the default EventBus.
 */
package ak.im.ui.view;

import ak.im.module.BaseWorkflow;
import ak.im.module.ChatMessage;
import ak.im.module.IMMessage;
import ak.im.module.User;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.WorkflowManager;
import ak.im.utils.DateUtils;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.view.CircleImageView;
import im.ui.view.ApprovalDetailsAdapter;
import im.ui.view.RoundImageView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.internal.LinkedTreeMap;

import ak.im.event.MessageRef;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;
import app.resources.StringResources;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChatView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener agreeClickListener;
    private View.OnClickListener rejectClickListener;
    private View.OnLongClickListener contentLongClickListener;
    /**
     * Scratch field shared by deleteItemById and onBindViewHolder; it only holds whichever notice
     * info was read last.
     */
    private IMMessage.ApprovalNoticeInfo approvalNoticeInfo;
    /**
     * Starts non-null, so refreshData (and thus the constructor) copies the given messages into
     * this list instead of keeping the caller's list.
     */
    private List<ChatMessage> messages=new ArrayList<>();

    public ChatView(Context context, List<ChatMessage> messages) {
        this.context = context;
        refreshData(messages);
    }

    /**
     * Forwards a click from the nested details list to the row root, so the row's item listener
     * fires as if the row itself was tapped.
     */
    private static void performItemClick(ApprovalViewHolder holder, View view) {
        holder.rootView.performClick();
    }

    private static boolean performItemLongClick(ApprovalViewHolder holder, View view) {
        return holder.rootView.performLongClick();
    }

    /**
     * Status "accepted" picks between two strings by whether the author is the current user's
     * name. "someone_accepted" formats in the operator's nickname, or an empty name if that user
     * is unknown. Any status not listed leaves the view's current text as it is.
     */
    private void setApprovalStatusText(TextView view, String status, String author, String operator) {
        switch (status) {
            case "accepted":
                if (author.equals(UserManager.getInstance().getUserMe().getName()))
                    view.setText(LocalizedStringUtil.getString(this.context, StringIds.aapproval_notification_list_agreed));// apply agreed by other
                else
                    view.setText(LocalizedStringUtil.getString(this.context, StringIds.approval_notification_list_agreed_cc));// cc message agreed by other
                break;
            case "someone_accepted":
                User userInfo = UserManager.getInstance().getUserInfoByName(operator, false, false);
                String name = "";
                if (userInfo != null) {
                    name = userInfo.getNickName();
                }
                view.setText(LocalizedStringUtil.getString(view.getContext(), StringIds.approval_notification_hint_so_agreed, name));
                break;
            case "rejected":
                view.setText(LocalizedStringUtil.getString(this.context, StringIds.approval_notification_rejected));// apply rejected
                break;
        }
    }

    /**
     * If the list is null, the caller's list is adopted directly, so the caller's later changes to
     * it show up here. Otherwise the items are appended. Either way, every row is redrawn.
     */
    public void addData(List<ChatMessage> messageList) {
        if (this.messages == null) {
            this.messages = messageList;
            notifyDataSetChanged();
        } else {
            this.messages.addAll(messageList);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes every message whose notice workflow id matches, and every message must have notice
     * info. The pos-- makes the element that shifts into the freed slot get checked too. With ids
     * [A, B, B] and id B, pos 1 is removed, pos drops to 0, and the loop moves to 1, where the
     * second B now sits and is removed.
     */
    public void deleteItemById(String id) {
        int pos;
        for (pos = 0; pos < messages.size(); pos++) {
            approvalNoticeInfo = messages.get(pos).getApprovalNoticeInfo();
            if (TextUtils.equals(approvalNoticeInfo.getWorkflowid(), id)) {
                this.messages.remove(pos);
                notifyItemRemoved(pos);
                pos--;
            }
        }
    }

    /**
     * Removes entries whose sequence number matches, notifying RecyclerView of each removed
     * position.
     */
    public void deleteItemBySeqNO(Long seqNo) {
        int pos;
        for (pos = 0; pos < messages.size(); pos++) {
            if (seqNo == messages.get(pos).getmSeqNO()) {
                this.messages.remove(pos);
                notifyItemRemoved(pos);
            }
        }
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds only ApprovalViewHolder rows.
        ApprovalViewHolder approvalHolder = (ApprovalViewHolder) holder;
        ChatMessage message = messages.get(position);
        new com.google.gson.Gson();
        approvalNoticeInfo = message.getApprovalNoticeInfo();

        // The avatar is loaded before the workflow lookup, so rows with no definition still show
        // the author's avatar.
        GlideImageManager.getInstance().displayUserAvatar(message.getApprovalNoticeInfo().getAuthor(),approvalHolder.avatar);
        BaseWorkflow baseWorkflow = WorkflowManager.Companion.getInstance().getBaseWorkflowById(approvalNoticeInfo.getWorkflowdefineid());
        // Without a workflow definition, binding stops here after clearing the recycled holder's
        // text, buttons and button tags and listeners; the root is tagged with this message.
        if(baseWorkflow == null) {
            approvalHolder.applicantName.setText("");
            approvalHolder.typeName.setText("");
            approvalHolder.timeText.setText("");
            approvalHolder.statusText.setText("");
            approvalHolder.layout.setVisibility(View.GONE);
            approvalHolder.detailsList.setAdapter(null);
            approvalHolder.rootView.setTag(message);
            approvalHolder.agreeButton.setTag(null);
            approvalHolder.rejectButton.setTag(null);
            approvalHolder.agreeButton.setOnClickListener(null);
            approvalHolder.rejectButton.setOnClickListener(null);
            return;
        }
        String approvalTypeName = baseWorkflow.getName();
        User userInfo = UserManager.getInstance().getUserInfoByName(approvalNoticeInfo.getAuthor(), false, false);
        String creatorName="";
        if(userInfo!=null){
            creatorName = userInfo.getNickName();
        }
        // The localized title pattern takes the creator nickname first and the workflow name
        // second. An unknown user gives an empty nickname rather than null.
        String applyTitle = String.format(LocalizedStringUtil.getString(this.context, StringIds.workflow_list_title), creatorName, approvalTypeName);
        approvalHolder.applicantName.setText(applyTitle);
        approvalHolder.timeText.setText(DateUtils.getDisplayTime(context,message.getTimestamp()));
        approvalHolder.typeName.setText(approvalTypeName);
        // The workspace drawable is the fallback while the workflow icon URL loads or if it fails.
        GlideImageManager.getInstance().displayImage(baseWorkflow.getIconUrl(), DrawableRes2.ic_workspace_selected,approvalHolder.typeIcon);

        //show status text or buttons
        switch (approvalNoticeInfo.getStatus()) {
            // Holders are recycled, so each branch sets both button texts and visibilities every
            // time. A document approval and signature workflow shows only the agree button,
            // labelled for signing. Other workflows show agree and reject.
            case "processing":
                approvalHolder.layout.setVisibility(View.VISIBLE);
                if (baseWorkflow.isDocApprovalAndSignature()) {
                    approvalHolder.agreeButton.setText(StringResources.sign_and_authorize);
                    approvalHolder.rejectButton.setVisibility(View.GONE);
                }else{
                    approvalHolder.agreeButton.setText(LocalizedStringUtil.getString(this.context,StringIds.approval_agree));
                    approvalHolder.rejectButton.setVisibility(View.VISIBLE);
                }
                approvalHolder.statusText.setVisibility(View.GONE);
                break;
            // Every non-processing status hides the buttons and shows the status line filled by
            // setApprovalStatusText.
            default:
                approvalHolder.layout.setVisibility(View.GONE);
                approvalHolder.statusText.setVisibility(View.VISIBLE);
                String author = approvalNoticeInfo.getAuthor();
                String operator = approvalNoticeInfo.getOperator();
                setApprovalStatusText(approvalHolder.statusText, approvalNoticeInfo.getStatus(), author, operator);
                break;
        }

        approvalHolder.detailsList.setLayoutManager(new LinearLayoutManager(context));
        // The workflow definition id is what the details adapter receives as its form definition.
        String jsonFormDefine = approvalNoticeInfo.getWorkflowdefineid();
        // The data must be the LinkedTreeMap that Gson produces for a JSON object; any other
        // runtime type fails this cast.
        LinkedTreeMap<String, ArrayList> jsonData = (LinkedTreeMap) approvalNoticeInfo.getData();
        ApprovalDetailsAdapter detailsAdapter = new ApprovalDetailsAdapter(context, jsonData, jsonFormDefine);
        approvalHolder.detailsList.setAdapter(detailsAdapter);
        detailsAdapter.notifyDataSetChanged();
        // Clicks and long clicks inside the nested list are relayed to the row root, so they reach
        // the root's listeners set just below.
        detailsAdapter.setClickListener(view -> performItemClick(approvalHolder, view));
        detailsAdapter.setContentOnLongClickListener(view -> performItemLongClick(approvalHolder, view));

        // Listeners read these tags to learn which message, or which notice info for agree/reject,
        // the click belongs to.
        approvalHolder.rootView.setTag(message);
        approvalHolder.agreeButton.setTag(approvalNoticeInfo);
        approvalHolder.rejectButton.setTag(approvalNoticeInfo);

        // Listeners are attached at bind time, so a setter called after binding only affects rows
        // bound later.
        approvalHolder.rootView.setOnClickListener(itemClickListener);
        approvalHolder.agreeButton.setOnClickListener(agreeClickListener);
        approvalHolder.rejectButton.setOnClickListener(rejectClickListener);
        approvalHolder.rootView.setOnLongClickListener(contentLongClickListener);

        // Only received unread messages are marked, so each is reported once, on its first bind.
        // getReadStatus must not be null for received messages.
        if("recv_message".equals(message.getDir()) && message.getReadStatus().equals("unread")) {
            message.setReadStatus("read");
            EventBus.getDefault().post(new MessageRef(message));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A single layout serves every row, matching the unconditional cast in onBindViewHolder.
        return new ApprovalViewHolder(LayoutInflater.from(context).inflate(LayoutRes2.item_approval_notification, parent, false));
    }

    /**
     * A null list is ignored with a warning. Otherwise the contents are copied into the existing
     * list, so later changes to the caller's list are not reflected until the next refresh.
     */
    public void refreshData(List<ChatMessage> list) {
        if (list == null) {
            Log.w("ApprovalListAdapter", "ApprovalList is null cancel update");
            return;
        }
        if (messages == null) {
            messages = list;
        } else {
            messages.clear();
            messages.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setContentOnLongClickListener(View.OnLongClickListener longClickListener) {
        this.contentLongClickListener = longClickListener;
    }

    public void setOnAgreeClickListener(View.OnClickListener listener) {
        this.agreeClickListener = listener;
    }

    public void setOnRejectCLickListener(View.OnClickListener listener) {
        this.rejectClickListener = listener;
    }

    /**
     * Looks up each child view once per inflated row, so binds only set values on cached
     * references.
     */
    public static class ApprovalViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        TextView applicantName;
        RoundImageView typeIcon;
        TextView typeName;
        TextView timeText;
        RecyclerView detailsList;
        ConstraintLayout layout;
        Button agreeButton;
        Button rejectButton;
        TextView statusText;
        View rootView;

        ApprovalViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            typeIcon = itemView.findViewById(ViewIds.ivApprovalType);
            typeName = itemView.findViewById(ViewIds.tvApprovalTypeName);
            timeText = itemView.findViewById(ViewIds.tvNoticeTime);
            avatar = itemView.findViewById(ViewIds.ivApplyAvatar);
            applicantName = itemView.findViewById(ViewIds.tvApprovalName);
            detailsList = itemView.findViewById(ViewIds.rvApprovalDetails);
            layout = itemView.findViewById(ViewIds.layoutApproval);
            agreeButton = itemView.findViewById(ViewIds.btnAgree);
            rejectButton = itemView.findViewById(ViewIds.btnReject);
            statusText = itemView.findViewById(ViewIds.tvStatus);

        }
    }

}
