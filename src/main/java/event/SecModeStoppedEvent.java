package event;

/**
 * Posted when: sec mode stopped. It carries nothing; subscribers tell it by its type.
 */
public class SecModeStoppedEvent {
}
