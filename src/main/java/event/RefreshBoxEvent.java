package event;

/**
 * Posted when: refresh box. It carries nothing; subscribers tell it by its type.
 */
public class RefreshBoxEvent {
}
