package event;

/**
 * Posted when: phone visibility. It carries nothing; subscribers tell it by its type.
 */
public class PhoneVisibilityEvent {
}
