package event;

/**
 * Posted when: security changed. It carries nothing; subscribers tell it by its type.
 */
public class SecurityChangedEvent {
}
