package event;

/**
 * Posted when: call not found. It carries nothing; subscribers tell it by its type.
 */
public class CallNotFoundEvent {
}
