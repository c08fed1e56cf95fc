package ak.im.event;

/**
 * Posted once a complaint is submitted; the complaint screens close.
 */
public class ComplaintSubmittedEvent {
}
