package event;

/**
 * Posted when: my role changed. It carries nothing; subscribers tell it by its type.
 */
public class MyRoleChangedEvent {
}
