package event;

/**
 * Posted when: lock mode failed. It carries nothing; subscribers tell it by its type.
 */
public class LockModeFailedEvent {
}
