/*
 * Holds a User with enabled and visible flags. The constructor never sets visible, so it starts
 * false.
 */
package ak.im.event;

import ak.im.module.User;

public class UserFlagState {
    public boolean enabled;
    public boolean visible;
    public User user;

    public UserFlagState(boolean enabled, User user) {
        this.enabled = enabled;
        this.user = user;
    }
}
