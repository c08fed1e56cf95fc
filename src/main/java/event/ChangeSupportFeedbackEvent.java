package event;

/**
 * Posted when: change support feedback. It carries nothing; subscribers tell it by its type.
 */
public class ChangeSupportFeedbackEvent {
}
