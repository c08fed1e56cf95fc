package event;

/**
 * Posted when: user info refresh. It carries nothing; subscribers tell it by its type.
 */
public class UserInfoRefreshEvent {
}
