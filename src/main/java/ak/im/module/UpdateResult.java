/*
 * Adds the offered upgrade to the base response; updateBean stays null until it is set, so callers
 * must check it before use.
 */
package ak.im.module;

import app.api.ApiResponse;

/** The server's answer to an upgrade check: its return code and description, and the upgrade offered. */
public class UpdateResult extends ApiResponse {
    private UpdateBean updateBean;

    public UpdateBean getUpdateBean() { return updateBean; }
    public void setUpdateBean(UpdateBean updateBean) { this.updateBean = updateBean; }
}
