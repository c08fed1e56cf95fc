/*
 * Carries an action string. Both static factories return a new instance with a fixed action, built
 * by the private newEvent helper.
 */
package ak.im.event;

public class UiEvent {
    public static UiEvent getDefaultDownloadCompleteEvent() {
        return newEvent("dl_complete");
    }

    public static UiEvent getDefaultClearEvent() {
        return newEvent("clear_unread_hint");
    }
    private static UiEvent newEvent(String action) {
        UiEvent ce = new UiEvent();
        ce.action = action;
        return ce;
    }
    public String action;
}
