/*
 * Presenter contract for starting a chat under a given role and for resolving a role for a
 * stranger from a jid, a user and a source.
 */
package ak.im.presenter;

import ak.im.module.Role;
import ak.im.module.User;
import ak.im.ui.activity.IBaseActivity;

public interface UserInfoPresenter {
    void chatByRole(Role role, IBaseActivity context);
    Role getStrangerResult(String jid,User user,String source);
}
