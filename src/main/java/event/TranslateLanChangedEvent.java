package event;

/**
 * Posted when: translate lan changed. It carries nothing; subscribers tell it by its type.
 */
public class TranslateLanChangedEvent {
}
