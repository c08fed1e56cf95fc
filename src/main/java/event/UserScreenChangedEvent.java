package event;

/**
 * Posted when: user screen changed. It carries nothing; subscribers tell it by its type.
 */
public class UserScreenChangedEvent {
}
