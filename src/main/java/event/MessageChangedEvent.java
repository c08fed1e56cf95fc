package event;

/**
 * Posted when: message changed. It carries nothing; subscribers tell it by its type.
 */
public class MessageChangedEvent {
}
