package event;

/**
 * Posted when: group storage changed. It carries nothing; subscribers tell it by its type.
 */
public class GroupStorageChangedEvent {
}
