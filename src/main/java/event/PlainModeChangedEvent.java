package event;

/**
 * Posted when: plain mode changed. It carries nothing; subscribers tell it by its type.
 */
public class PlainModeChangedEvent {
}
