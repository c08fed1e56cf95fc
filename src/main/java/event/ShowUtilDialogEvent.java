/*
 * Holds one permission flag, fixed at construction and read through getAllow.
 */
package event;

/**
 * Whether the util dialog may be shown.
 */
public class ShowUtilDialogEvent {
    private boolean allow;

    public ShowUtilDialogEvent(boolean allow) {
        this.allow = allow;
    }

    public boolean getAllow() {
        return allow;
    }
}
