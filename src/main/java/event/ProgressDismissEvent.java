package event;

/**
 * Posted when: progress dismiss. It carries nothing; subscribers tell it by its type.
 */
public class ProgressDismissEvent {
}
