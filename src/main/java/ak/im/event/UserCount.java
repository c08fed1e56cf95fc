/*
 * Pairs a User with an int count, both public fields set by the constructor.
 */
package ak.im.event;

import ak.im.module.User;

public class UserCount {
    public User user;
    public int count;

    public UserCount(User u, int c) {
        this.user = u;
        this.count = c;
    }
}
