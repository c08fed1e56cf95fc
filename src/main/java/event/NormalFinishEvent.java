package event;

/**
 * Posted when: normal finish. It carries nothing; subscribers tell it by its type.
 */
public class NormalFinishEvent {
}
