/*
 * Receives a download's true or false outcome on the poster's Handler.
 */
package firmware;

public interface OnDownloadCompleteListener {

	public void onDownloadComplete(boolean success);
	
}
