package event;

/**
 * Posted when: role refresh. It carries nothing; subscribers tell it by its type.
 */
public class RoleRefreshEvent {
}
