package event;

/**
 * Posted when: groups changed. It carries nothing; subscribers tell it by its type.
 */
public class GroupsChangedEvent {
}
