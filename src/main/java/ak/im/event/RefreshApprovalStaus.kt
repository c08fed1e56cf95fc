/*
 * Data class holding a workFlowId string, so two instances with equal ids are equal.
 */
package ak.im.event

data class RefreshApprovalStaus(val workFlowId: String)
