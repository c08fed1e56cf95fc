package ak.im.event;

/**
 * Asks the folder preview to close (the archive password input was left).
 */
public class CloseActivityEvent {
}
