/*
 * Holds the new mode string, fixed at construction and read through getMode.
 */
package event;

/**
 * The chat mode changed (for example to "feedback").
 */
public class ModeChangeEvent {
    private String mode;

    public ModeChangeEvent(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }
}
