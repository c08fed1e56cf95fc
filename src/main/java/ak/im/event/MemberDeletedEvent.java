package ak.im.event;

/**
 * Posted when a box-talk member was deleted.
 */
public class MemberDeletedEvent {
}
