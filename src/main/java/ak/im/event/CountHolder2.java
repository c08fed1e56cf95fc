package ak.im.event;

/**
 * The number of pending box additions.
 */
public class CountHolder2 {
    private final int count;

    public CountHolder2(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
