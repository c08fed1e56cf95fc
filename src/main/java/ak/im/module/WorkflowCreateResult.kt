/*
 * Carries the created workflow's id from the id key.
 */
package ak.im.module

import com.google.gson.annotations.SerializedName

import app.api.ApiResponse

class WorkflowCreateResult : ApiResponse() {
	/**
	 * Reading this before Gson sets it throws.
	 */
	@SerializedName("id")
	lateinit var workflowId: String
}
