package ak.im.event;

/**
 * Posted when the feedback sessions change; the feedback list reloads.
 */
public class EventMessage {
}
