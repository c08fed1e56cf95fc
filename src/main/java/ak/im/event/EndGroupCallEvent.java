package ak.im.event;

/**
 * A sticky event naming a group whose call is to end: a call in a group whose simple name the
 * event's simple name begins with ends.
 */
public class EndGroupCallEvent {
    private final String name;
    private final String groupSimpleName;

    public EndGroupCallEvent(String name, String groupSimpleName) {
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
