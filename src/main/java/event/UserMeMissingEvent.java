package event;

/**
 * Posted when: user me missing. It carries nothing; subscribers tell it by its type.
 */
public class UserMeMissingEvent {
}
