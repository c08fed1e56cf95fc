package event;

/**
 * Posted when: member count changed. It carries nothing; subscribers tell it by its type.
 */
public class MemberCountChangedEvent {
}
