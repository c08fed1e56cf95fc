package event;

/**
 * Posted when: cancel input password. It carries nothing; subscribers tell it by its type.
 */
public class CancelInputPasswordEvent {
}
