package event;

/**
 * Posted when: change feedback master. It carries nothing; subscribers tell it by its type.
 */
public class ChangeFeedbackMasterEvent {
}
