/*
 * Wraps a User in a public field, which the no-argument constructor leaves null.
 */
package ak.im.event;

import ak.im.module.User;

public class UserHolder {
    public User user;

    public UserHolder(User u) {
        this.user = u;
    }

    public UserHolder() {
    }
}
