package ak.im.event;

import ak.im.module.Group;

/**
 * Posted when a group's information (settings, members, permissions) changed; subscribers refresh
 * what they show of that group.
 */
public class GroupInfoChangedEvent {
    public Group group;

    public GroupInfoChangedEvent(Group g) {
        this.group = g;
    }
}
