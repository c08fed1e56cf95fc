package ak.im.event;

/**
 * Posted when a notice about the user's feedback arrived, so the feedback screens refresh.
 */
public class FeedbackNoticeEvent {
}
