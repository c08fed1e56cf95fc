package event;

/**
 * Posted when: phone visibility changed. It carries nothing; subscribers tell it by its type.
 */
public class PhoneVisibilityChangedEvent {
}
