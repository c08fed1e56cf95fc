/*
 * Extends ApiResponse with seqNo, read from JSON key "seqno", 0 when absent.
 */
package ak.im.module

import app.api.ApiResponse

import com.google.gson.annotations.SerializedName

class ParallelApprovalPermission : ApiResponse() {
    @SerializedName("seqno")
    var seqNo = 0
}
