/*
 * Both values are public fields, set at construction and read directly by subscribers with no
 * getters.
 */
package event;

/**
 * A chat session was removed; with names it, refresh asks open screens to reload.
 */
public class SessionRemovedEvent {
    public String with;
    public boolean refresh;

    public SessionRemovedEvent(String with, boolean refresh) {
        this.with = with;
        this.refresh = refresh;
    }
}
