/*
 * Pairs a User with an int index, both set by the constructor.
 */
package ak.im.event;

import ak.im.module.User;

public class UserIndex {
    public User user;
    public int index;

    public UserIndex(User user, int index) {
        this.user = user;
        this.index = index;
    }
}
