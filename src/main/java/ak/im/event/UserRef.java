/*
 * Holds one User reference in a public field set at construction.
 */
package ak.im.event;

import ak.im.module.User;

public class UserRef {
    public User user;

    public UserRef(User user) {
        this.user = user;
    }
}
