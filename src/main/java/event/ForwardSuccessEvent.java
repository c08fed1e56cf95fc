package event;

/**
 * Posted when: forward success. It carries nothing; subscribers tell it by its type.
 */
public class ForwardSuccessEvent {
}
