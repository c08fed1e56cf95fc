package ak.im.event;

/**
 * The approval with this workflow id changed status.
 */
public class RefreshApprovalStatus {
    private final String workFlowId;

    public RefreshApprovalStatus(String workFlowId) {
        this.workFlowId = workFlowId;
    }

    public String getWorkFlowId() {
        return workFlowId;
    }
}
