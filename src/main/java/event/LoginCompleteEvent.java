package event;

/**
 * Posted when: login complete. It carries nothing; subscribers tell it by its type.
 */
public class LoginCompleteEvent {
}
