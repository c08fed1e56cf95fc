package ak.im.event;

/**
 * A sticky event naming a group that went away; a call in a group whose simple name the event's
 * simple name begins with ends.
 */
public class GroupGoneEvent {
    private final String name;
    private final String groupSimpleName;

    public GroupGoneEvent(String name, String groupSimpleName) {
        this.name = name;
        this.groupSimpleName = groupSimpleName;
    }

    public String getName() {
        return name;
    }

    public String getGroupSimpleName() {
        return groupSimpleName;
    }
}
