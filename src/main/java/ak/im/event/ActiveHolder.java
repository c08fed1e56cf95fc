/*
 * Wraps a single public boolean active flag that is set by the constructor and can change
 * afterwards.
 */
package ak.im.event;

public class ActiveHolder {
    public boolean active;

    public ActiveHolder(boolean active) {
        this.active = active;
    }
}
