package event;

/**
 * Posted when: feedback sync done. It carries nothing; subscribers tell it by its type.
 */
public class FeedbackSyncDoneEvent {
}
