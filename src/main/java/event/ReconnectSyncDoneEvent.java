package event;

/**
 * Posted when: reconnect sync done. It carries nothing; subscribers tell it by its type.
 */
public class ReconnectSyncDoneEvent {
}
