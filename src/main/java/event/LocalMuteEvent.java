package event;

/**
 * Posted when: local mute. It carries nothing; subscribers tell it by its type.
 */
public class LocalMuteEvent {
}
