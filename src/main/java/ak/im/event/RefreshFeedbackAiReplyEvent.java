package ak.im.event;

/**
 * The feedback AI auto-reply was set for the scope this id names ("all" for every session).
 */
public class RefreshFeedbackAiReplyEvent {
    private final String id;

    public RefreshFeedbackAiReplyEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
