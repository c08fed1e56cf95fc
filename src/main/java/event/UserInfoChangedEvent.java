package event;

/**
 * Posted when: user info changed. It carries nothing; subscribers tell it by its type.
 */
public class UserInfoChangedEvent {
}
