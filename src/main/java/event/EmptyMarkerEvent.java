package event;

/**
 * Posted when: empty marker. It carries nothing; subscribers tell it by its type.
 */
public class EmptyMarkerEvent {
}
