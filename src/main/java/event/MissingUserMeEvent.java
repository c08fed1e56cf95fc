package event;

/**
 * Posted when: missing user me. It carries nothing; subscribers tell it by its type.
 */
public class MissingUserMeEvent {
}
