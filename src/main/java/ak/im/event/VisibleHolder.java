/*
 * Wraps a single public boolean visible flag that is set by the constructor and can change
 * afterwards.
 */
package ak.im.event;

public class VisibleHolder {
    public boolean visible;

    public VisibleHolder(boolean visible) {
        this.visible = visible;
    }
}
