/*
 * Carries a single public boolean flag copied from the constructor argument.
 */
package ak.im.event;

public class EmoticonUploadResultEvent {
    public boolean flag;

    public EmoticonUploadResultEvent(boolean f) {
        this.flag = f;
    }
}
