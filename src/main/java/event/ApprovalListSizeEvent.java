package event;

/**
 * Posted when: approval list size. It carries nothing; subscribers tell it by its type.
 */
public class ApprovalListSizeEvent {
}
