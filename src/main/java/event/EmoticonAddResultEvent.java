/*
 * Carries one result flag, fixed at construction; false means adding the emoticon failed.
 */
package event;

/**
 * Result of adding a favourite emoticon: b is true on success.
 */
public class EmoticonAddResultEvent {
    private boolean b;

    public EmoticonAddResultEvent(boolean b) {
        this.b = b;
    }

    public boolean getB() {
        return b;
    }
}
