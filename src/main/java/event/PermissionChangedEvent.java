package event;

/**
 * Posted when: permission changed. It carries nothing; subscribers tell it by its type.
 */
public class PermissionChangedEvent {
}
