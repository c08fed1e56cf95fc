package event;

/**
 * Posted when: finish. It carries nothing; subscribers tell it by its type.
 */
public class FinishEvent {
}
