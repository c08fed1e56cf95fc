/*
 * Names a chat partner either as targetId with a User or as groupId with a Group, and each
 * constructor leaves the other pair null. A bare null second argument would match both
 * constructors, so it needs a cast to choose one.
 */
package ak.im.event;

import ak.im.module.Group;
import ak.im.module.User;

public class ChatTarget {
    public String targetId;
    public String groupId;
    public User user;
    public Group group;

    public ChatTarget(String targetId, User user) {
        this.targetId = targetId;
        this.user = user;
    }

    public ChatTarget(String groupId, Group group) {
        this.groupId = groupId;
        this.group = group;
    }
}
