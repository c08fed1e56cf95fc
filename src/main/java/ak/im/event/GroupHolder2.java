package ak.im.event;

import ak.im.module.Group;

/**
 * Posted when a group's information (settings, members, permissions) changed; subscribers refresh
 * what they show of that group.
 */
public class GroupHolder2 {
    public Group group;

    public GroupHolder2(Group g) {
        this.group = g;
    }
}
