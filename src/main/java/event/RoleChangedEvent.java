package event;

/**
 * Posted when: role changed. It carries nothing; subscribers tell it by its type.
 */
public class RoleChangedEvent {
}
