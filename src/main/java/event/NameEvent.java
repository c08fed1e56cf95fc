/*
 * Holds the group's full name, fixed at construction and read through getName.
 */
package event;

/**
 * Something changed in the group with this full name.
 */
public class NameEvent {
    private String name;

    public NameEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
