package event;

/**
 * Posted when: online started. It carries nothing; subscribers tell it by its type.
 */
public class OnlineStartedEvent {
}
