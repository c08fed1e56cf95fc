package ak.im.event;

/**
 * The feedback AI auto-reply was set for the scope this id names ("all" for every session).
 */
public class IdHolder2 {
    private final String id;

    public IdHolder2(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
