package ak.im.event;

/**
 * Posted when sending files becomes allowed or forbidden: chat screens show or hide their file entry.
 */
public class AllowStatus {
    private final boolean allow;

    public AllowStatus(boolean allow) {
        this.allow = allow;
    }

    public boolean getAllow() {
        return allow;
    }
}
