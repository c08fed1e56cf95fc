/*
 * A Gson-mapped REST result whose return_code and description JSON keys fill two fields, exposed
 * through read-only getters.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

public class RestfulResult {
	@SerializedName("return_code")
    private int returnCode;
    @SerializedName("description")
    private String description;

	public String getDescription() {
		return description;
	}

	public int getReturnCode() {
		return returnCode;
	}
}
