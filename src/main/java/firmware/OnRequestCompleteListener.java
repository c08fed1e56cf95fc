/*
 * Receives all firmware query results, in request order, possibly null.
 */
package firmware;

import java.util.List;

public interface OnRequestCompleteListener {

	public void onRequestComplete(List<RequestResult> results);
	
}
