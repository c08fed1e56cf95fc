package event;

/**
 * Posted when: security info changed. It carries nothing; subscribers tell it by its type.
 */
public class SecurityInfoChangedEvent {
}
