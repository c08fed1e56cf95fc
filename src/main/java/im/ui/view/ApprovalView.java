/*
 * Single-method callback that receives a state code together with a selected index.
 */
package im.ui.view;

public interface ApprovalView {
	public void doChange(int state,int selected);
}
