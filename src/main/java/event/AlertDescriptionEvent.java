/*
 * Holds one description string, fixed at construction and read back through getDes.
 */
package event;

/**
 * A description to show the user in an alert dialog.
 */
public class AlertDescriptionEvent {
    private String des;

    public AlertDescriptionEvent(String des) {
        this.des = des;
    }

    public String getDes() {
        return des;
    }
}
