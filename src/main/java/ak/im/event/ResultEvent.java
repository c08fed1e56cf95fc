package ak.im.event;

/**
 * The result of a group operation ("success" or a failure), with the hint to show, the group's
 * simple name, the member it was about and who asked (comes).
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
