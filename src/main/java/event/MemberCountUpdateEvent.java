package event;

/**
 * Posted when: member count update. It carries nothing; subscribers tell it by its type.
 */
public class MemberCountUpdateEvent {
}
