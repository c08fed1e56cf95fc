package ak.im.event;

/**
 * Posted when a notification sound was played for a new message, so a screen showing the chat
 * can tell the ring went off.
 */
public class RingtoneEvent {
}
