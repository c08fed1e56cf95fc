/*
 * Carries either a message string or an int messageRes. Each factory sets one of them and leaves
 * the other null or zero.
 */
package ak.im.event;

public class ToastEvent {
    public String message;
    public int messageRes;

    public static ToastEvent newToastEvent(int messageRes) {
        ToastEvent t = new ToastEvent();
        t.messageRes = messageRes;
        return t;
    }

    /**
     * Deprecated; newToastEvent(String) sets the same single field.
     */
    @Deprecated
    public ToastEvent(String message) {
        this.message = message;
    }

    public static ToastEvent newToastEvent(String message) {
        ToastEvent t = new ToastEvent();
        t.message = message;
        return t;
    }

    private ToastEvent() {

    }
}
