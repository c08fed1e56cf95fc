/*
 * Holds one page of the approval list on top of ApiResponse's fields. count is the server's total,
 * so comparing it with the entries already loaded tells whether another page remains.
 */
package ak.im.module;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiResponse;

/**
 * One page of the approval list: the total count on the server and the workflows of this page, in
 * the server's order. The last workflow's id is the cursor for the next page.
 */
public class ApprovalListBean extends ApiResponse {
    private int count;
    /**
     * Starts empty, but deserialization may replace it with null.
     */
    private List<WorkflowlistBean> workflowlist = new ArrayList<>();

    public int getCount() {
        return count;
    }

    public List<WorkflowlistBean> getWorkflowlist() {
        // Never returns null: a null list gives a fresh empty one on each call, which is not
        // stored, so items added to it are lost.
        return workflowlist == null ? new ArrayList<>() : workflowlist;
    }

    /**
     * One workflow instance: its id, the id of the workflow definition it follows, its author,
     * its status ("processing", "reject", "withdraw", "accepted", ...), its last update time in
     * milliseconds as text, and its filled-in fields (data, a map of field id to value).
     */
    public static class WorkflowlistBean<T> {
        private String workflowid;
        private String workflowdefineid;
        private String author;
        private String status;
        /**
         * Parse before comparing: as text "999" sorts after "1000", while as numbers it comes
         * first.
         */
        private String updatetime;
        private T data;

        public String getWorkflowid() {
            return workflowid;
        }

        public String getWorkflowdefineid() {
            return workflowdefineid;
        }

        public String getAuthor() {
            return author;
        }

        public String getStatus() {
            return status;
        }

        public String getUpdateTime() {
            return updatetime;
        }

        public T getData() {
            return data;
        }
    }
}
