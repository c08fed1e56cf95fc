package event;

/**
 * Posted when: forward finished. It carries nothing; subscribers tell it by its type.
 */
public class ForwardFinishedEvent {
}
