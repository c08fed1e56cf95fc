package event;

/**
 * Posted when: select finished. It carries nothing; subscribers tell it by its type.
 */
public class SelectFinishedEvent {
}
