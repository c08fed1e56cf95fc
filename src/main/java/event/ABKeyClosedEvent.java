package event;

/**
 * Posted when: abkey closed. It carries nothing; subscribers tell it by its type.
 */
public class ABKeyClosedEvent {
}
