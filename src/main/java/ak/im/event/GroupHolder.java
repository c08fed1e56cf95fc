package ak.im.event;

import ak.im.module.Group;

public class GroupHolder {
    public Group group;

    /**
     * Stores the given group reference without a null check.
     */
    public GroupHolder(Group g) {
        this.group = g;
    }
}
