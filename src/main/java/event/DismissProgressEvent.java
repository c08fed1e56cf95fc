package event;

/**
 * Posted when: dismiss progress. It carries nothing; subscribers tell it by its type.
 */
public class DismissProgressEvent {
}
