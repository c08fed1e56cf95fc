package ak.im.event;

/**
 * Posted once the phone number change is accepted; screens waiting on it close.
 */
public class PhoneChangeAcceptedEvent {
}
