package event;

/**
 * Posted when: approval count changed. It carries nothing; subscribers tell it by its type.
 */
public class ApprovalCountChangedEvent {
}
