package ak.im.event;

/**
 * A group owner answered a request notice; group notices redraw.
 */
public class GroupOwnerReplyEvent {
}
