package event;

/**
 * Posted when: role update. It carries nothing; subscribers tell it by its type.
 */
public class RoleUpdateEvent {
}
