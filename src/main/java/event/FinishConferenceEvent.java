package event;

/**
 * Posted when: finish conference. It carries nothing; subscribers tell it by its type.
 */
public class FinishConferenceEvent {
}
