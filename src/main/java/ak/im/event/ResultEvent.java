package ak.im.event;

/**
 * The outcome of a special-attention change in a group: result ("success" or not), the hint to
 * show, the group's simple name, the member's name and the screen tag it comes from.
 */
public class ResultEvent {
    public final String result;
    public final String hint;
    public final String groupSimpleName;
    public final String memberName;
    private final String comes;

    public ResultEvent(String result, String hint, String groupSimpleName, String memberName, String comes) {
        this.result = result;
        this.hint = hint;
        this.groupSimpleName = groupSimpleName;
        this.memberName = memberName;
        this.comes = comes;
    }

    public String getComes() {
        return comes;
    }
}
