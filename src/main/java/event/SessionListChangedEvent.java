package event;

/**
 * Posted when: session list changed. It carries nothing; subscribers tell it by its type.
 */
public class SessionListChangedEvent {
}
