/*
 * Carries the group's simple name in a public field that subscribers read directly.
 */
package event;

/**
 * The other side destroyed the session of a group.
 */
public class SessionRemoteDestroyEvent {
    public String groupSimpleName;

    public SessionRemoteDestroyEvent(String groupSimpleName) {
        this.groupSimpleName = groupSimpleName;
    }
}
