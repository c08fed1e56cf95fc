package ak.im.event;

/**
 * Result of changing a group's akey id on the server: "success", "failed" or the server's message.
 */
public class AkeyIdModifyEvent {
    public final String result;
    public final String akeyId;
    public final String groupSimpleName;
    /**
     * The same group name, under the field name some screens read.
     */
    public final String simpleName;

    public AkeyIdModifyEvent(String result, String akeyId, String groupSimpleName) {
        this.result = result;
        this.akeyId = akeyId;
        this.groupSimpleName = groupSimpleName;
        this.simpleName = groupSimpleName;
    }
}
