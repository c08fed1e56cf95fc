package event;

/**
 * Posted when: login start. It carries nothing; subscribers tell it by its type.
 */
public class LoginStartEvent {
}
