package ak.im.event;

/**
 * The number of pending box additions.
 */
public class PendingBoxCountEvent {
    private final int count;

    public PendingBoxCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
