/*
 * Event object that carries one user's name; subscribers read it through getName to learn whose
 * settings changed.
 */
package event;

/**
 * Posted when the screen-protection settings toward a user changed; name is that user's.
 */
public class UserScreenChangedEvent {
    private final String name;

    public UserScreenChangedEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
