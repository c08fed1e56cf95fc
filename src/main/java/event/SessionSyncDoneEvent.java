package event;

/**
 * Posted when: session sync done. It carries nothing; subscribers tell it by its type.
 */
public class SessionSyncDoneEvent {
}
