package ak.im.event;

/**
 * Posted when the message list of the chat with {@code with} must be reloaded from the store.
 */
public class ReloadListEvent {
    private final String with;

    public ReloadListEvent(String with) {
        this.with = with;
    }

    public String getWith() {
        return with;
    }
}
