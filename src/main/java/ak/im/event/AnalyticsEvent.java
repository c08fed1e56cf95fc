package ak.im.event;

/**
 * A link tapped in a text: the type names the page the top screen opens.
 */
public class AnalyticsEvent {
    private final String type;

    public AnalyticsEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
