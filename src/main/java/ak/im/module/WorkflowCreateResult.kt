package ak.im.module

import serialization.SerializedName

import app.api.ApiResponse

class WorkflowCreateResult : ApiResponse() {
	/**
	 * Reading workflowId before it is assigned throws UninitializedPropertyAccessException.
	 */
	@SerializedName("id")
	lateinit var workflowId: String
}
