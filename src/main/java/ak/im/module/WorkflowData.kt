/*
 * Holds a workflow list response: raw JSON text, its MD5, an isSame flag and the parsed workflows.
 */
package ak.im.module

import app.api.ApiResponse

open class WorkflowData : ApiResponse() {
	lateinit var jsonData: String
	var resultMd5: String? = null
	var isSame = false
	var workflowList: List<BaseWorkflow>? = null

	/**
	 * jsonData is left out of this text.
	 */
	override fun toString(): String {
		return "WorkflowData(resultMd5=$resultMd5, isSame=$isSame, workflowList=$workflowList)"
	}

	/**
	 * JSON key names for reading the response; this class itself does not reference them.
	 */
	companion object {
		const val RETURN_CODE_KEY = "return_code"
		const val MD5_KEY = "result_md5"
		const val IS_SMAE_KEY = "is_same"
		const val DESCRIPTION_KEY = "description"
		const val WORKFLOW_LIST_KEY = "workflowdefinelist"
	}
}
