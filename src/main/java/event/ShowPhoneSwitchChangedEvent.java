package event;

/**
 * Posted when: show phone switch changed. It carries nothing; subscribers tell it by its type.
 */
public class ShowPhoneSwitchChangedEvent {
}
