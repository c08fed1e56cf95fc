/*
 * Parses the firmware server's JSON reply into a result code, a description and, when the code is
 * 0, an UpdateInfo. A missing key throws JSONException. A top-level value that is not an object
 * fails the cast with ClassCastException, and FirmwareRequest.exec catches both and yields null.
 */
package firmware;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RequestResult {
	private int resultCode;
	private String description;
	private UpdateInfo info;

	public static RequestResult parseJson(String jsonStr) throws JSONException {
		RequestResult result = new RequestResult();
		JSONTokener jsonTokener = new JSONTokener(jsonStr);
		JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
		result.setResult_code(jsonObject.getInt("result_code"));

		// "info" is read only on result_code 0, so for any other code info stays null and need not
		// be present.
		if (result.getResult_code() == 0) {
			result.setInfo(UpdateInfo.parseJson(jsonObject.getString("info")));
		}

		result.setDescription(jsonObject.getString("description"));
		return result;
	}

	public String getDescription() {
		return description;
	}

	public UpdateInfo getInfo() {
		return info;
	}

	public int getResult_code() {
		return resultCode;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setInfo(UpdateInfo info) {
		this.info = info;
	}

	public void setResult_code(int resultCode) {
		this.resultCode = resultCode;
	}

	@Override
	public String toString() {
		return "RequestResults [result_code=" + resultCode + ", description=" + description + ", info=" + info + "]";
	}

}
