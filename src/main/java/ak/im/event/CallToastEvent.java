package ak.im.event;

/**
 * A text for the call screen to show as a toast.
 */
public class CallToastEvent {
    private final String des;

    public CallToastEvent(String des) {
        this.des = des;
    }

    public String getDes() {
        return des;
    }
}
