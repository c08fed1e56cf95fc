package ak.im.event;

/**
 * Posted with the name of a group whose settings changed on the server.
 */
public class GroupSettingsChangedEvent {
    public final String name;

    public GroupSettingsChangedEvent(String name) {
        this.name = name;
    }
}
