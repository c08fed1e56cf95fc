package ak.im.event;

/**
 * The answer to changing a group's akey id: result is "success", "failed" or the server's message.
 */
public class AkeyIdModifyEvent {
    public final String result;
    public final String akeyId;
    public final String groupSimpleName;
    /** The same group simple name, under the name the group info screen reads. */
    public final String simpleName;

    public AkeyIdModifyEvent(String result, String akeyId, String groupSimpleName) {
        this.result = result;
        this.akeyId = akeyId;
        this.groupSimpleName = groupSimpleName;
        this.simpleName = groupSimpleName;
    }
}
