package ak.im.event;

import ak.im.module.Group;

public class GroupHolder2 {
    public Group group;

    /**
     * Stores the given group reference without a null check.
     */
    public GroupHolder2(Group g) {
        this.group = g;
    }
}
