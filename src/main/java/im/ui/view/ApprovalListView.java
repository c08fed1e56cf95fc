/*
 * Callbacks a screen implements so approval-list logic can set the first page, append pages,
 * redraw, report load status from a page size and reach the hosting activity.
 */
package im.ui.view;

import ak.im.module.ApprovalListBean;
import ak.im.ui.activity.IBaseActivity;

import java.util.List;

/**
 * Descriptions 审批列表,用于界面刷新
 */
public interface ApprovalListView {
    void initAdapter(List<ApprovalListBean.WorkflowlistBean> workflowlist);
    void addData(List<ApprovalListBean.WorkflowlistBean> workflowlist);
    void notifyDataSetChanged();
    void setLoadStatus(int workflowlistSize);
    IBaseActivity getIBaseActivity();
}
