package event;

/**
 * Posted when: lock mode change failed. It carries nothing; subscribers tell it by its type.
 */
public class LockModeChangeFailedEvent {
}
