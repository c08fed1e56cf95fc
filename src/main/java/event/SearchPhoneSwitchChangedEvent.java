package event;

/**
 * Posted when: search phone switch changed. It carries nothing; subscribers tell it by its type.
 */
public class SearchPhoneSwitchChangedEvent {
}
