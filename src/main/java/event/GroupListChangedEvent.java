package event;

/**
 * Posted when: group list changed. It carries nothing; subscribers tell it by its type.
 */
public class GroupListChangedEvent {
}
