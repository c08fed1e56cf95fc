package event;

/**
 * Asks the chat screens to reload the messages of a session (with), or of the current one when null.
 */
public class MessageRefreshEvent {
    public String with;
    public boolean refresh;

    public MessageRefreshEvent(String with, boolean refresh) {
        this.with = with;
        this.refresh = refresh;
    }
}
