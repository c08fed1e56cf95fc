package ak.im.event;

/**
 * Feedback notices were loaded or changed; feedback lists reload.
 */
public class FeedbackNoticeEvent {
}
