package event;

/**
 * Posted when: group refresh. It carries nothing; subscribers tell it by its type.
 */
public class GroupRefreshEvent {
}
