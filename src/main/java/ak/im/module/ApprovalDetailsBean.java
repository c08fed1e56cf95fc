/*
 * Models the server's answer for one approval: ApiResponse's fields plus one workflow, whose step
 * records keep their list order. WorkflowBean and OpRecordBean are filled by deserialization.
 * approvalTitle is the one value built locally; until setApprovalTitle is called it reads as null.
 */
package ak.im.module;

import java.util.List;

import app.api.ApiResponse;

/**
 * The details of one approval: the workflow instance with its filled-in fields and the record of
 * each step taken on it.
 */
public class ApprovalDetailsBean extends ApiResponse {
    /**
     * Declared with the raw WorkflowBean type, so getData returns Object and callers cast it
     * themselves; null when the answer carries no workflow.
     */
    private WorkflowBean workflow;

    public WorkflowBean getWorkflow() {
        return workflow;
    }

    /**
     * One workflow instance. approveType "parallel" lets several approvers act on the same step;
     * seqNo grows with every change on the server. approvalTitle is not sent: it is filled in
     * locally from the author and the workflow name.
     */
    public static class WorkflowBean<T> {
        private String workflowid;
        private String workflowdefineid;
        private String author;
        private String status;
        private String approveType;
        private long seqNo;
        private T data;
        /**
         * Step records in the order they arrive; null when the server sends none, so check it
         * before iterating.
         */
        private List<OpRecordBean> opRecord;
        /**
         * transient keeps this locally built title out of serialization, so a parse never fills
         * it.
         */
        private transient String approvalTitle;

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

        public String getApproveType() {
            return approveType;
        }

        public long getSeqNo() {
            return seqNo;
        }

        public T getData() {
            return data;
        }

        public List<OpRecordBean> getOpRecord() {
            return opRecord;
        }

        public String getApprovalTitle() {
            return approvalTitle;
        }

        public void setApprovalTitle(String approvalTitle) {
            this.approvalTitle = approvalTitle;
        }

        /**
         * One step: who acted (operator), what they did (operate: "processing", "accept",
         * "reject", ...), when (operatetime, milliseconds as text), why (reason), who acts next
         * (nextoperator), the parallel approvers' state (operateContent) and the key of the
         * signature image, if one was drawn.
         */
        public static class OpRecordBean {
            private String operator;
            private String nextoperator;
            private String operate;
            /**
             * Text, so it needs Long.parseLong before use as a time, and that call throws on empty
             * or non-numeric text.
             */
            private String operatetime;
            private String reason;
            /**
             * operateContent and signatureImgKey have no setters; their values come from the
             * parsed answer.
             */
            private String operateContent;
            private String signatureImgKey;

            public String getOperator() {
                return operator;
            }

            public void setOperator(String operator) {
                this.operator = operator;
            }

            public String getNextoperator() {
                return nextoperator;
            }

            public void setNextoperator(String nextoperator) {
                this.nextoperator = nextoperator;
            }

            public String getOperate() {
                return operate;
            }

            public void setOperate(String operate) {
                this.operate = operate;
            }

            public String getOperatetime() {
                return operatetime;
            }

            public void setOperatetime(String operatetime) {
                this.operatetime = operatetime;
            }

            public String getReason() {
                return reason;
            }

            public void setReason(String reason) {
                this.reason = reason;
            }

            public String getOperateContent() {
                return operateContent;
            }

            public String getSignatureImgKey() {
                return signatureImgKey;
            }
        }
    }
}
