package event;

/**
 * Posted when: sec mode changed. It carries nothing; subscribers tell it by its type.
 */
public class SecModeChangedEvent {
}
